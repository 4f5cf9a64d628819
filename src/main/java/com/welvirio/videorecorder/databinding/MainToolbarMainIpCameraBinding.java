/*
 * Binds the toolbar layout's three required child views, two ImageViews and a TextView under a
 * RelativeLayout root, to typed public fields. Both inflate overloads end in bind, which looks up
 * each view by id and either builds the binding or throws an exception naming the first view it
 * could not find. The one-argument overload inflates without a parent and never attaches.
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

public final class MainToolbarMainIpCameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView infoIpCamera;

  @NonNull
  public final TextView nameActivity;

  @NonNull
  public final ImageView settingsIpCamera;

  private MainToolbarMainIpCameraBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView infoIpCamera, @NonNull TextView nameActivity,
      @NonNull ImageView settingsIpCamera) {
    this.rootView = rootView;
    this.infoIpCamera = infoIpCamera;
    this.nameActivity = nameActivity;
    this.settingsIpCamera = settingsIpCamera;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainToolbarMainIpCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarMainIpCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to inflate with attachment off, so it only supplies layout parameters.
    // Attaching happens only through the explicit addView below, and only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.main_toolbar_main_ip_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarMainIpCameraBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error can name the missing view.
    int id;
    // Lookups run in field order. A null result breaks out of this labeled block while id still
    // holds that view's id, so the throw below names the first missing view. For example, if only
    // settingsIpCamera is absent, its resource name appears in the message.
    missingId: {
      id = R.id.infoIpCamera;
      ImageView infoIpCamera = ViewBindings.findChildViewById(rootView, id);
      if (infoIpCamera == null) {
        break missingId;
      }

      id = R.id.nameActivity;
      TextView nameActivity = ViewBindings.findChildViewById(rootView, id);
      if (nameActivity == null) {
        break missingId;
      }

      id = R.id.settingsIpCamera;
      ImageView settingsIpCamera = ViewBindings.findChildViewById(rootView, id);
      if (settingsIpCamera == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views. The root must be a RelativeLayout, or
      // this cast throws.
      return new MainToolbarMainIpCameraBinding((RelativeLayout) rootView, infoIpCamera,
          nameActivity, settingsIpCamera);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
