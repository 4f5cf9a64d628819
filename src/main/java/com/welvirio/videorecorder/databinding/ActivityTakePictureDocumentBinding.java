/*
 * Binds the document-photo layout, whose RelativeLayout root holds a CameraX PreviewView and two
 * ImageViews. inflate delegates to bind, which finds buttonTakeFoto, previewFoto and
 * torciaTakePictureDocument in that order. If one is absent, bind throws a NullPointerException
 * naming the first missing ID. The preview is only located here; connecting a camera to it is up
 * to the caller.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;

public final class ActivityTakePictureDocumentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ActivityTakePictureDocumentBinding(
        @NonNull RelativeLayout rootView,
        @NonNull ImageView buttonTakeFoto,
        @NonNull PreviewView previewFoto,
        @NonNull ImageView torciaTakePictureDocument
    ) {
        this.rootView = rootView;
        this.buttonTakeFoto = buttonTakeFoto;
        this.previewFoto = previewFoto;
        this.torciaTakePictureDocument = torciaTakePictureDocument;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTakePictureDocumentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTakePictureDocumentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false and adding the root afterwards keeps the returned
        // view equal to the layout root. That is the view bind needs to search and cast.
        View root = inflater.inflate(R.layout.activity_take_picture_document, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTakePictureDocumentBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // After a break out of this block, id still holds the ID that failed, and that ID builds
        // the exception message.
        missingId: {
            id = R.id.buttonTakeFoto;
            ImageView buttonTakeFoto = ViewBindings.findChildViewById(rootView, id);
            if (buttonTakeFoto == null) {
                break missingId;
            }

            id = R.id.previewFoto;
            PreviewView previewFoto = ViewBindings.findChildViewById(rootView, id);
            if (previewFoto == null) {
                break missingId;
            }

            id = R.id.torciaTakePictureDocument;
            ImageView torciaTakePictureDocument = ViewBindings.findChildViewById(rootView, id);
            if (torciaTakePictureDocument == null) {
                break missingId;
            }

            // Requires a RelativeLayout root; any other root type throws a ClassCastException
            // after the three lookups succeed.
            return new ActivityTakePictureDocumentBinding((RelativeLayout) rootView, buttonTakeFoto,
                previewFoto, torciaTakePictureDocument);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public final ImageView buttonTakeFoto;

    /**
     * This preview surface shows nothing until a CameraX Preview use case is given its surface
     * provider.
     */
    @NonNull
    public final PreviewView previewFoto;

    @NonNull
    public final ImageView torciaTakePictureDocument;
}
