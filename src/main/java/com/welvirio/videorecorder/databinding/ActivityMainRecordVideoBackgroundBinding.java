/*
 * Wraps an inflated layout whose root is a DrawerLayout and gives direct references to its camera
 * preview, three image buttons, navigation view and ad view, so callers skip repeated id lookups.
 * Both inflate methods end in bind, which resolves every view once and stores it in a final field.
 * The object keeps no other state.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

public final class ActivityMainRecordVideoBackgroundBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AdView adview1;

  @NonNull
  public final ImageButton camera;

  @NonNull
  public final PreviewView cameraView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageButton flash;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ImageButton start;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument reaching it is
   * null.
   */
  private ActivityMainRecordVideoBackgroundBinding(@NonNull DrawerLayout rootView,
      @NonNull AdView adview1, @NonNull ImageButton camera, @NonNull PreviewView cameraView,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageButton flash,
      @NonNull NavigationView navView, @NonNull ImageButton start) {
    this.rootView = rootView;
    this.adview1 = adview1;
    this.camera = camera;
    this.cameraView = cameraView;
    this.drawerLayout = drawerLayout;
    this.flash = flash;
    this.navView = navView;
    this.start = start;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainRecordVideoBackgroundBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container type to build the root's layout params for, so
    // the root's XML layout attributes are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainRecordVideoBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root, and
    // attaching is always left to the next step; passing true with a null parent fails at addView
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main_record_video_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainRecordVideoBackgroundBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adview1;
      AdView adview1 = ViewBindings.findChildViewById(rootView, id);
      if (adview1 == null) {
        break missingId;
      }

      id = R.id.camera;
      ImageButton camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.cameraView;
      PreviewView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      // The root is the drawer itself, so drawerLayout and getRoot() return the same object; this
      // cast throws ClassCastException for any other root type, but only after the three lookups
      // above have succeeded.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.flash;
      ImageButton flash = ViewBindings.findChildViewById(rootView, id);
      if (flash == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.start;
      ImageButton start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      return new ActivityMainRecordVideoBackgroundBinding((DrawerLayout) rootView, adview1, camera,
          cameraView, drawerLayout, flash, navView, start);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
