/*
 * Wraps the utils layout, whose only exposed view is its ConstraintLayout root. inflate loads
 * R.layout.activity_utils, and bind casts the given view and stores it.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welvirio.videorecorder.R;

public final class ActivityUtilsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ActivityUtilsBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUtilsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUtilsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is added to parent by hand rather than by the inflater, so the view returned
        // here stays the layout root. A null parent combined with true fails at addView.
        View root = inflater.inflate(R.layout.activity_utils, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUtilsBinding bind(@NonNull View rootView) {
        // Null is rejected up front because nothing else in bind touches rootView before the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any type other than ConstraintLayout throws a ClassCastException here.
        return new ActivityUtilsBinding((ConstraintLayout) rootView);
    }
}
