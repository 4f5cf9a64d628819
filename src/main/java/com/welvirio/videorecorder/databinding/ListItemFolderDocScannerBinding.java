/*
 * Binds one folder row of the document scanner list, with a RelativeLayout root. bind finds the
 * ImageViews deleteFolder and pdfIcon and the TextView textviewFolder, in that order. A missing ID
 * aborts with a NullPointerException naming it, so a returned binding has every field set. inflate
 * loads R.layout.list_item_folder_doc_scanner and delegates to bind.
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

public final class ListItemFolderDocScannerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ListItemFolderDocScannerBinding(
        @NonNull RelativeLayout rootView,
        @NonNull ImageView deleteFolder,
        @NonNull ImageView pdfIcon,
        @NonNull TextView textviewFolder
    ) {
        this.rootView = rootView;
        this.deleteFolder = deleteFolder;
        this.pdfIcon = pdfIcon;
        this.textviewFolder = textviewFolder;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemFolderDocScannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemFolderDocScannerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches the row, so the returned view is the row root. If
        // attachToParent is true, the row is added afterwards, which throws if parent is null.
        View root = inflater.inflate(R.layout.list_item_folder_doc_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemFolderDocScannerBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // deleteFolder is looked up first, so a layout lacking all three views reports
        // deleteFolder.
        missingId: {
            id = R.id.deleteFolder;
            ImageView deleteFolder = ViewBindings.findChildViewById(rootView, id);
            if (deleteFolder == null) {
                break missingId;
            }

            id = R.id.pdfIcon;
            ImageView pdfIcon = ViewBindings.findChildViewById(rootView, id);
            if (pdfIcon == null) {
                break missingId;
            }

            id = R.id.textviewFolder;
            TextView textviewFolder = ViewBindings.findChildViewById(rootView, id);
            if (textviewFolder == null) {
                break missingId;
            }

            // Requires a RelativeLayout row root; any other root type throws a ClassCastException.
            return new ListItemFolderDocScannerBinding((RelativeLayout) rootView, deleteFolder,
                pdfIcon, textviewFolder);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public final ImageView deleteFolder;

    @NonNull
    public final ImageView pdfIcon;

    @NonNull
    public final TextView textviewFolder;
}
