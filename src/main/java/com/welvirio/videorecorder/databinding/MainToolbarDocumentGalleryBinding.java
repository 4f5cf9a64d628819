/*
 * Binds the document-gallery toolbar layout, whose RelativeLayout root holds a TextView
 * nameActivity and two ImageViews, savePdf and viewPdf. bind finds them in that order and throws a
 * NullPointerException naming the first missing ID. inflate loads
 * R.layout.main_toolbar_document_gallery and passes its root to bind.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;

public final class MainToolbarDocumentGalleryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private MainToolbarDocumentGalleryBinding(
        @NonNull RelativeLayout rootView,
        @NonNull TextView nameActivity,
        @NonNull ImageView savePdf,
        @NonNull ImageView viewPdf
    ) {
        this.rootView = rootView;
        this.nameActivity = nameActivity;
        this.savePdf = savePdf;
        this.viewPdf = viewPdf;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainToolbarDocumentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainToolbarDocumentGalleryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The toolbar root is returned unattached and then added to parent by hand when requested.
        // parent must be non-null in that case.
        View root = inflater.inflate(R.layout.main_toolbar_document_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainToolbarDocumentGalleryBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // nameActivity is also used by the main_toolbar layout. This lookup only searches below
        // rootView, so it cannot pick up the other toolbar's view.
        missingId: {
            id = R.id.nameActivity;
            TextView nameActivity = ViewBindings.findChildViewById(rootView, id);
            if (nameActivity == null) {
                break missingId;
            }

            id = R.id.savePdf;
            ImageView savePdf = ViewBindings.findChildViewById(rootView, id);
            if (savePdf == null) {
                break missingId;
            }

            id = R.id.viewPdf;
            ImageView viewPdf = ViewBindings.findChildViewById(rootView, id);
            if (viewPdf == null) {
                break missingId;
            }

            // Requires a RelativeLayout root, otherwise a ClassCastException is thrown.
            return new MainToolbarDocumentGalleryBinding((RelativeLayout) rootView, nameActivity,
                savePdf, viewPdf);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public final TextView nameActivity;

    @NonNull
    public final ImageView savePdf;

    @NonNull
    public final ImageView viewPdf;
}
