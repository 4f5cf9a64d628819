/*
 * Binds the list_item row layout. bind requires an ImageButton ListImageButton and a TextView
 * listTextView under a RelativeLayout root. inflate delegates to bind, so both paths yield a
 * binding with both fields set, or throw a NullPointerException naming the first missing ID.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;

public final class ListItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ListItemBinding(
        @NonNull RelativeLayout rootView,
        @NonNull ImageButton ListImageButton,
        @NonNull TextView listTextView
    ) {
        this.rootView = rootView;
        this.ListImageButton = ListImageButton;
        this.listTextView = listTextView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // For list rows, calling the three-argument inflate with the list as parent and
        // attachToParent false gives the row LayoutParams from the list without adding it. The
        // list then adds the row itself.
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // ListImageButton is checked before listTextView, so a layout missing both reports
        // ListImageButton.
        missingId: {
            id = R.id.ListImageButton;
            ImageButton ListImageButton = ViewBindings.findChildViewById(rootView, id);
            if (ListImageButton == null) {
                break missingId;
            }

            id = R.id.listTextView;
            TextView listTextView = ViewBindings.findChildViewById(rootView, id);
            if (listTextView == null) {
                break missingId;
            }

            // Requires the row root to be a RelativeLayout, otherwise a ClassCastException is
            // thrown.
            return new ListItemBinding((RelativeLayout) rootView, ListImageButton, listTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public final ImageButton ListImageButton;

    /**
     * Lookups only search below this row's root, so each row binding gets its own listTextView
     * even though every row uses the same ID.
     */
    @NonNull
    public final TextView listTextView;
}
