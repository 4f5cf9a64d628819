/*
 * Wraps the dialog_rater layout, which exposes no child views by ID. The binding keeps only its
 * LinearLayout root, reached through getRoot.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welvirio.videorecorder.R;

public final class DialogRaterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private DialogRaterBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRaterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRaterBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent but not attaching lets LayoutParams come from parent while the inflater
        // still returns the layout root. A null parent with attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.dialog_rater, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRaterBinding bind(@NonNull View rootView) {
        // This check is the only null guard, since bind performs no child lookups.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws a ClassCastException unless the layout root is a LinearLayout.
        return new DialogRaterBinding((LinearLayout) rootView);
    }
}
