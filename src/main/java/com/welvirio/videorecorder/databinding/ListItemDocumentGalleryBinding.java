/*
 * Binds one document-gallery row laid out as a LinearLayout. bind finds the ImageViews deleteFoto
 * and previewFotoinFolder and the TextView textviewFoto, in that order. If any is absent it throws
 * a NullPointerException naming that ID, so a returned binding always has all three. inflate loads
 * R.layout.list_item_document_gallery and delegates to bind.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;

public final class ListItemDocumentGalleryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ListItemDocumentGalleryBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView deleteFoto,
        @NonNull ImageView previewFotoinFolder,
        @NonNull TextView textviewFoto
    ) {
        this.rootView = rootView;
        this.deleteFoto = deleteFoto;
        this.previewFotoinFolder = previewFotoinFolder;
        this.textviewFoto = textviewFoto;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemDocumentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemDocumentGalleryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is not attached here, so the returned view is the row itself. When
        // attachToParent is true, the row is added manually, and parent must then be non-null.
        View root = inflater.inflate(R.layout.list_item_document_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemDocumentGalleryBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // The ID of the failed lookup survives the break because id is declared outside this
        // block.
        missingId: {
            id = R.id.deleteFoto;
            ImageView deleteFoto = ViewBindings.findChildViewById(rootView, id);
            if (deleteFoto == null) {
                break missingId;
            }

            id = R.id.previewFotoinFolder;
            ImageView previewFotoinFolder = ViewBindings.findChildViewById(rootView, id);
            if (previewFotoinFolder == null) {
                break missingId;
            }

            id = R.id.textviewFoto;
            TextView textviewFoto = ViewBindings.findChildViewById(rootView, id);
            if (textviewFoto == null) {
                break missingId;
            }

            // Throws a ClassCastException if the row's root element is not a LinearLayout.
            return new ListItemDocumentGalleryBinding((LinearLayout) rootView, deleteFoto,
                previewFotoinFolder, textviewFoto);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Located per row. Click handling, if any, has to be set on this row's own instance, because
     * each row inflates a separate copy with the same ID.
     */
    @NonNull
    public final ImageView deleteFoto;

    @NonNull
    public final ImageView previewFotoinFolder;

    @NonNull
    public final TextView textviewFoto;
}
