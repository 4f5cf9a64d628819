/*
 * Holds references to a time picker, two switches, a button, a list view and a linear layout found
 * under a RelativeLayout root. Both inflate methods end in bind, which checks each id in turn and
 * either builds the binding with every view or throws. It never returns a partly filled binding.
 * The fields are final and set only in the constructor.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;

public final class ActivityScheduledVideoRecorderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchCompat cameraSwitch;

  @NonNull
  public final Button confirmScheduleButton;

  @NonNull
  public final SwitchCompat flashSwitch;

  @NonNull
  public final LinearLayout layoutSpinner;

  @NonNull
  public final ListView listAlarm;

  @NonNull
  public final TimePicker picker;

  /**
   * Receives views that bind has already proven non-null; rootView stays private and is reached
   * only through getRoot.
   */
  private ActivityScheduledVideoRecorderBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat cameraSwitch, @NonNull Button confirmScheduleButton,
      @NonNull SwitchCompat flashSwitch, @NonNull LinearLayout layoutSpinner,
      @NonNull ListView listAlarm, @NonNull TimePicker picker) {
    this.rootView = rootView;
    this.cameraSwitch = cameraSwitch;
    this.confirmScheduleButton = confirmScheduleButton;
    this.flashSwitch = flashSwitch;
    this.layoutSpinner = layoutSpinner;
    this.listAlarm = listAlarm;
    this.picker = picker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScheduledVideoRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScheduledVideoRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root here; attaching is done by addView
    // below, so true with a null parent ends in a NullPointerException.
    View root = inflater.inflate(R.layout.activity_scheduled_video_recorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScheduledVideoRecorderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in declaration order and the first miss breaks out, so a layout lacking both
      // cameraSwitch and picker reports only cameraSwitch.
      id = R.id.cameraSwitch;
      SwitchCompat cameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitch == null) {
        break missingId;
      }

      id = R.id.confirmScheduleButton;
      Button confirmScheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmScheduleButton == null) {
        break missingId;
      }

      id = R.id.flashSwitch;
      SwitchCompat flashSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flashSwitch == null) {
        break missingId;
      }

      id = R.id.layoutSpinner;
      LinearLayout layoutSpinner = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpinner == null) {
        break missingId;
      }

      id = R.id.listAlarm;
      ListView listAlarm = ViewBindings.findChildViewById(rootView, id);
      if (listAlarm == null) {
        break missingId;
      }

      id = R.id.picker;
      TimePicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      // The root cast comes only after every child was found, so a root of the wrong type surfaces
      // as ClassCastException rather than as the missing-view message.
      return new ActivityScheduledVideoRecorderBinding((RelativeLayout) rootView, cameraSwitch,
          confirmScheduleButton, flashSwitch, layoutSpinner, listAlarm, picker);
    }
    // For example, a layout without listAlarm leaves id at R.id.listAlarm, and the message becomes
    // "Missing required view with ID: " followed by that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
