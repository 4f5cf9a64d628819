/*
 * Collects references to the controls of a scrolling settings form under a RelativeLayout root:
 * spinners, text views, an edit text, switches, linear layouts, an image button and an ad view. As
 * in the other bindings, both inflate methods end in bind. bind is all-or-nothing: it looks up
 * each id in a fixed order, and the first absent one aborts with a NullPointerException that names
 * it. An instance holds only these final references and the root, which getRoot returns typed as
 * RelativeLayout.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;
import com.google.android.gms.ads.AdView;

/**
 * Every public field is final and non-null once constructed, so callers can read them directly
 * without null checks; this class sets no listeners, text or state on any of them.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The fields FrameRateSpin, OrientationSpin, ResolutionSpin and ResolutionText begin with a
   * capital letter, unlike the rest, and callers must use that exact spelling.
   */
  @NonNull
  public final Spinner FrameRateSpin;

  @NonNull
  public final Spinner OrientationSpin;

  @NonNull
  public final Spinner ResolutionSpin;

  @NonNull
  public final TextView ResolutionText;

  @NonNull
  public final AdView adview3;

  @NonNull
  public final Spinner audioBitRateSpin;

  @NonNull
  public final TextView audioBitrateText;

  @NonNull
  public final Spinner audioSampleRateSpin;

  @NonNull
  public final TextView audioSampleRateText;

  @NonNull
  public final ImageButton backSetting;

  @NonNull
  public final TextView customNotification;

  /**
   * filename is the only text input in this binding; its content is neither read nor checked here.
   */
  @NonNull
  public final EditText filename;

  @NonNull
  public final TextView frameRateText;

  @NonNull
  public final TextView notDisturb;

  @NonNull
  public final TextView orientationText;

  @NonNull
  public final TextView saveDirectory;

  @NonNull
  public final TextView scheduleVideo;

  /**
   * scrollView is a descendant found by id, not the root; getRoot still returns the enclosing
   * RelativeLayout.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * These linear layouts are stored as plain containers, with nothing attached to them here.
   */
  @NonNull
  public final LinearLayout shortCutVideoBack;

  @NonNull
  public final LinearLayout shortCutVideoFront;

  @NonNull
  public final LinearLayout shortcutFotoBack;

  @NonNull
  public final LinearLayout shortcutFotoFront;

  @NonNull
  public final LinearLayout shortcutVideoFlash;

  @NonNull
  public final TextView shortcutfotoBackText;

  @NonNull
  public final TextView shortcutfotoFrontText;

  @NonNull
  public final TextView shortcutvideoBackText;

  @NonNull
  public final TextView shortcutvideoFlashText;

  @NonNull
  public final TextView shortcutvideoFrontText;

  @NonNull
  public final SwitchCompat switchDisturb;

  @NonNull
  public final SwitchCompat switchVolumeUp;

  @NonNull
  public final TextView volumeUpText;

  /**
   * Parameters follow the same order as the lookups in bind and are stored unchanged; swapping two
   * arguments of the same type, such as two TextViews, would still compile and silently cross the
   * fields, so this order must stay aligned with the call in bind.
   */
  private ActivitySettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull Spinner FrameRateSpin, @NonNull Spinner OrientationSpin,
      @NonNull Spinner ResolutionSpin, @NonNull TextView ResolutionText, @NonNull AdView adview3,
      @NonNull Spinner audioBitRateSpin, @NonNull TextView audioBitrateText,
      @NonNull Spinner audioSampleRateSpin, @NonNull TextView audioSampleRateText,
      @NonNull ImageButton backSetting, @NonNull TextView customNotification,
      @NonNull EditText filename, @NonNull TextView frameRateText, @NonNull TextView notDisturb,
      @NonNull TextView orientationText, @NonNull TextView saveDirectory,
      @NonNull TextView scheduleVideo, @NonNull ScrollView scrollView,
      @NonNull LinearLayout shortCutVideoBack, @NonNull LinearLayout shortCutVideoFront,
      @NonNull LinearLayout shortcutFotoBack, @NonNull LinearLayout shortcutFotoFront,
      @NonNull LinearLayout shortcutVideoFlash, @NonNull TextView shortcutfotoBackText,
      @NonNull TextView shortcutfotoFrontText, @NonNull TextView shortcutvideoBackText,
      @NonNull TextView shortcutvideoFlashText, @NonNull TextView shortcutvideoFrontText,
      @NonNull SwitchCompat switchDisturb, @NonNull SwitchCompat switchVolumeUp,
      @NonNull TextView volumeUpText) {
    this.rootView = rootView;
    this.FrameRateSpin = FrameRateSpin;
    this.OrientationSpin = OrientationSpin;
    this.ResolutionSpin = ResolutionSpin;
    this.ResolutionText = ResolutionText;
    this.adview3 = adview3;
    this.audioBitRateSpin = audioBitRateSpin;
    this.audioBitrateText = audioBitrateText;
    this.audioSampleRateSpin = audioSampleRateSpin;
    this.audioSampleRateText = audioSampleRateText;
    this.backSetting = backSetting;
    this.customNotification = customNotification;
    this.filename = filename;
    this.frameRateText = frameRateText;
    this.notDisturb = notDisturb;
    this.orientationText = orientationText;
    this.saveDirectory = saveDirectory;
    this.scheduleVideo = scheduleVideo;
    this.scrollView = scrollView;
    this.shortCutVideoBack = shortCutVideoBack;
    this.shortCutVideoFront = shortCutVideoFront;
    this.shortcutFotoBack = shortcutFotoBack;
    this.shortcutFotoFront = shortcutFotoFront;
    this.shortcutVideoFlash = shortcutVideoFlash;
    this.shortcutfotoBackText = shortcutfotoBackText;
    this.shortcutfotoFrontText = shortcutfotoFrontText;
    this.shortcutvideoBackText = shortcutvideoBackText;
    this.shortcutvideoFlashText = shortcutvideoFlashText;
    this.shortcutvideoFrontText = shortcutvideoFrontText;
    this.switchDisturb = switchDisturb;
    this.switchVolumeUp = switchVolumeUp;
    this.volumeUpText = volumeUpText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Overrides ViewBinding.getRoot, which declares View, with a narrower return type, so callers
    // get the RelativeLayout without a cast.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout params for, so the
    // root's XML layout attributes are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the parent only shapes the root's layout params,
    // and addView below attaches it when asked, which fails with a NullPointerException if parent
    // is null.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // addView places the root after any children the parent already has.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The lookup order decides which id is named when several are missing: a layout lacking both
      // filename and volumeUpText reports only filename, because the first break skips every later
      // lookup.
      id = R.id.FrameRateSpin;
      // findChildViewById searches the views below rootView and skips rootView itself, so an id
      // carried by the root would not satisfy any of these lookups.
      Spinner FrameRateSpin = ViewBindings.findChildViewById(rootView, id);
      if (FrameRateSpin == null) {
        break missingId;
      }

      id = R.id.OrientationSpin;
      Spinner OrientationSpin = ViewBindings.findChildViewById(rootView, id);
      if (OrientationSpin == null) {
        break missingId;
      }

      id = R.id.ResolutionSpin;
      Spinner ResolutionSpin = ViewBindings.findChildViewById(rootView, id);
      if (ResolutionSpin == null) {
        break missingId;
      }

      id = R.id.ResolutionText;
      TextView ResolutionText = ViewBindings.findChildViewById(rootView, id);
      if (ResolutionText == null) {
        break missingId;
      }

      // The ad view is required like every other view, so a layout without adview3 cannot be bound
      // at all.
      id = R.id.adview3;
      AdView adview3 = ViewBindings.findChildViewById(rootView, id);
      if (adview3 == null) {
        break missingId;
      }

      id = R.id.audioBitRateSpin;
      Spinner audioBitRateSpin = ViewBindings.findChildViewById(rootView, id);
      if (audioBitRateSpin == null) {
        break missingId;
      }

      id = R.id.audioBitrateText;
      TextView audioBitrateText = ViewBindings.findChildViewById(rootView, id);
      if (audioBitrateText == null) {
        break missingId;
      }

      id = R.id.audioSampleRateSpin;
      Spinner audioSampleRateSpin = ViewBindings.findChildViewById(rootView, id);
      if (audioSampleRateSpin == null) {
        break missingId;
      }

      id = R.id.audioSampleRateText;
      TextView audioSampleRateText = ViewBindings.findChildViewById(rootView, id);
      if (audioSampleRateText == null) {
        break missingId;
      }

      id = R.id.backSetting;
      ImageButton backSetting = ViewBindings.findChildViewById(rootView, id);
      if (backSetting == null) {
        break missingId;
      }

      id = R.id.customNotification;
      TextView customNotification = ViewBindings.findChildViewById(rootView, id);
      if (customNotification == null) {
        break missingId;
      }

      id = R.id.filename;
      EditText filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.frameRateText;
      TextView frameRateText = ViewBindings.findChildViewById(rootView, id);
      if (frameRateText == null) {
        break missingId;
      }

      id = R.id.notDisturb;
      TextView notDisturb = ViewBindings.findChildViewById(rootView, id);
      if (notDisturb == null) {
        break missingId;
      }

      id = R.id.orientationText;
      TextView orientationText = ViewBindings.findChildViewById(rootView, id);
      if (orientationText == null) {
        break missingId;
      }

      id = R.id.saveDirectory;
      TextView saveDirectory = ViewBindings.findChildViewById(rootView, id);
      if (saveDirectory == null) {
        break missingId;
      }

      id = R.id.scheduleVideo;
      TextView scheduleVideo = ViewBindings.findChildViewById(rootView, id);
      if (scheduleVideo == null) {
        break missingId;
      }

      // The ScrollView is looked up like any other child; the views after it are still found by id
      // from the root, whichever container holds them.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shortCutVideoBack;
      LinearLayout shortCutVideoBack = ViewBindings.findChildViewById(rootView, id);
      if (shortCutVideoBack == null) {
        break missingId;
      }

      id = R.id.shortCutVideoFront;
      LinearLayout shortCutVideoFront = ViewBindings.findChildViewById(rootView, id);
      if (shortCutVideoFront == null) {
        break missingId;
      }

      id = R.id.shortcutFotoBack;
      LinearLayout shortcutFotoBack = ViewBindings.findChildViewById(rootView, id);
      if (shortcutFotoBack == null) {
        break missingId;
      }

      id = R.id.shortcutFotoFront;
      LinearLayout shortcutFotoFront = ViewBindings.findChildViewById(rootView, id);
      if (shortcutFotoFront == null) {
        break missingId;
      }

      id = R.id.shortcutVideoFlash;
      LinearLayout shortcutVideoFlash = ViewBindings.findChildViewById(rootView, id);
      if (shortcutVideoFlash == null) {
        break missingId;
      }

      id = R.id.shortcutfotoBackText;
      TextView shortcutfotoBackText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutfotoBackText == null) {
        break missingId;
      }

      id = R.id.shortcutfotoFrontText;
      TextView shortcutfotoFrontText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutfotoFrontText == null) {
        break missingId;
      }

      id = R.id.shortcutvideoBackText;
      TextView shortcutvideoBackText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutvideoBackText == null) {
        break missingId;
      }

      id = R.id.shortcutvideoFlashText;
      TextView shortcutvideoFlashText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutvideoFlashText == null) {
        break missingId;
      }

      id = R.id.shortcutvideoFrontText;
      TextView shortcutvideoFrontText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutvideoFrontText == null) {
        break missingId;
      }

      id = R.id.switchDisturb;
      SwitchCompat switchDisturb = ViewBindings.findChildViewById(rootView, id);
      if (switchDisturb == null) {
        break missingId;
      }

      id = R.id.switchVolumeUp;
      SwitchCompat switchVolumeUp = ViewBindings.findChildViewById(rootView, id);
      if (switchVolumeUp == null) {
        break missingId;
      }

      id = R.id.volumeUpText;
      TextView volumeUpText = ViewBindings.findChildViewById(rootView, id);
      if (volumeUpText == null) {
        break missingId;
      }

      // The root cast comes only after all lookups have succeeded, so a root of the wrong type
      // surfaces as ClassCastException rather than as the missing-view message.
      return new ActivitySettingsBinding((RelativeLayout) rootView, FrameRateSpin, OrientationSpin,
          ResolutionSpin, ResolutionText, adview3, audioBitRateSpin, audioBitrateText,
          audioSampleRateSpin, audioSampleRateText, backSetting, customNotification, filename,
          frameRateText, notDisturb, orientationText, saveDirectory, scheduleVideo, scrollView,
          shortCutVideoBack, shortCutVideoFront, shortcutFotoBack, shortcutFotoFront,
          shortcutVideoFlash, shortcutfotoBackText, shortcutfotoFrontText, shortcutvideoBackText,
          shortcutvideoFlashText, shortcutvideoFrontText, switchDisturb, switchVolumeUp,
          volumeUpText);
    }
    // For example, if only switchVolumeUp is absent, id holds R.id.switchVolumeUp at the break,
    // and getResourceName renders it as a full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind either returns a binding with every field set
    // or none at all, so no caller ever holds a binding with a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
