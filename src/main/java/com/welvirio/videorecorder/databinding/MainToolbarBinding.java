/*
 * Binds the main_toolbar layout, a RelativeLayout holding one TextView, nameActivity. bind can
 * also be pointed at a copy of this layout that was already inflated elsewhere, as long as that
 * tree contains the nameActivity ID.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;

public final class MainToolbarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private MainToolbarBinding(
        @NonNull RelativeLayout rootView,
        @NonNull TextView nameActivity
    ) {
        this.rootView = rootView;
        this.nameActivity = nameActivity;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainToolbarBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is not attached during inflation, so the toolbar root itself, not parent,
        // reaches bind. Asking to attach with a null parent throws at addView.
        View root = inflater.inflate(R.layout.main_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainToolbarBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // With a single lookup, any failure here means nameActivity is absent under rootView.
        missingId: {
            id = R.id.nameActivity;
            TextView nameActivity = ViewBindings.findChildViewById(rootView, id);
            if (nameActivity == null) {
                break missingId;
            }

            // Throws a ClassCastException if the toolbar root is not a RelativeLayout.
            return new MainToolbarBinding((RelativeLayout) rootView, nameActivity);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public final TextView nameActivity;
}
