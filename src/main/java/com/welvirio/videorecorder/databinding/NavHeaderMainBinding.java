/*
 * Binds the navigation header layout's TextView and ImageView to typed public fields under a
 * RelativeLayout root. inflate creates the view tree and passes it to bind, which looks up both
 * children by id. If either child is missing, bind throws an exception naming the first id it
 * could not find.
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

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appNameHeader;

  @NonNull
  public final ImageView logoHeader;

  private NavHeaderMainBinding(@NonNull RelativeLayout rootView, @NonNull TextView appNameHeader,
      @NonNull ImageView logoHeader) {
    this.rootView = rootView;
    this.appNameHeader = appNameHeader;
    this.logoHeader = logoHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. It is attached to only through the addView
    // below, and only when requested.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error can name the missing view.
    int id;
    // appNameHeader is looked up before logoHeader. A null lookup leaves id on that view and jumps
    // past the return, so if both are missing, the message names appNameHeader.
    missingId: {
      id = R.id.appNameHeader;
      TextView appNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (appNameHeader == null) {
        break missingId;
      }

      id = R.id.logoHeader;
      ImageView logoHeader = ViewBindings.findChildViewById(rootView, id);
      if (logoHeader == null) {
        break missingId;
      }

      // Runs only when both children were found, and requires the root to be a RelativeLayout.
      return new NavHeaderMainBinding((RelativeLayout) rootView, appNameHeader, logoHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
