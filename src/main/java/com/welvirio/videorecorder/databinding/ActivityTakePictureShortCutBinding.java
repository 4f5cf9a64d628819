/*
 * Wraps the shortcut layout, which exposes no child views by ID. The binding therefore holds only
 * the RelativeLayout root, and bind does no lookups.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welvirio.videorecorder.R;

public final class ActivityTakePictureShortCutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ActivityTakePictureShortCutBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTakePictureShortCutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTakePictureShortCutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // If attachToParent is true and parent is null, addView throws a NullPointerException
        // after inflation has already happened.
        View root = inflater.inflate(R.layout.activity_take_picture_short_cut, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTakePictureShortCutBinding bind(@NonNull View rootView) {
        // With no ID lookups here, this explicit check is the only thing that rejects a null root.
        // The message gives just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws a ClassCastException if the layout root is not a RelativeLayout.
        return new ActivityTakePictureShortCutBinding((RelativeLayout) rootView);
    }
}
