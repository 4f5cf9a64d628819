/*
 * Binds the IP-camera settings layout to typed fields. Either inflate overload loads
 * R.layout.activity_settings_ip_camera and passes its root to bind. bind looks up nine child views
 * by ID, four Spinners, four TextViews and an AdView, and hands them with the RelativeLayout root
 * to the private constructor. If any ID is absent, bind throws before an instance exists, so a
 * binding the caller holds always has every field set.
 */
package com.welvirio.videorecorder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvirio.videorecorder.R;
import com.google.android.gms.ads.AdView;

public final class ActivitySettingsIpCameraBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Private, so an instance can only come from bind, which has already found every argument in
     * the same view tree. The parameter order must match the call in bind.
     */
    private ActivitySettingsIpCameraBinding(
        @NonNull RelativeLayout rootView,
        @NonNull Spinner FrameRateSpinIpCamera,
        @NonNull Spinner ResolutionSpinIpCamera,
        @NonNull TextView ResolutionTextIpCamera,
        @NonNull AdView adview7,
        @NonNull Spinner audioBitRateSpinIpCamera,
        @NonNull TextView audioBitrateTextIpCamera,
        @NonNull Spinner audioSampleRateSpinIpCamera,
        @NonNull TextView audioSampleRateTextIpCamera,
        @NonNull TextView frameRateTextIpCamera
    ) {
        this.rootView = rootView;
        this.FrameRateSpinIpCamera = FrameRateSpinIpCamera;
        this.ResolutionSpinIpCamera = ResolutionSpinIpCamera;
        this.ResolutionTextIpCamera = ResolutionTextIpCamera;
        this.adview7 = adview7;
        this.audioBitRateSpinIpCamera = audioBitRateSpinIpCamera;
        this.audioBitrateTextIpCamera = audioBitrateTextIpCamera;
        this.audioSampleRateSpinIpCamera = audioSampleRateSpinIpCamera;
        this.audioSampleRateTextIpCamera = audioSampleRateTextIpCamera;
        this.frameRateTextIpCamera = frameRateTextIpCamera;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsIpCameraBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsIpCameraBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with false so the inflater can build LayoutParams from parent and
        // still return the layout root itself. Passing true would return parent instead, and bind
        // would then search the wrong root. If attachToParent is true, parent must be non-null, or
        // addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_settings_ip_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also accepts a view inflated elsewhere, as long as its tree holds the nine IDs. Lookups run
     * in the order written, so when several views are missing, the exception names the first one,
     * for example FrameRateSpinIpCamera rather than adview7.
     */
    @NonNull
    public static ActivitySettingsIpCameraBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // id is declared before the labeled block so that after a break it still holds the ID
        // whose lookup returned null.
        missingId: {
            id = R.id.FrameRateSpinIpCamera;
            Spinner FrameRateSpinIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (FrameRateSpinIpCamera == null) {
                break missingId;
            }

            id = R.id.ResolutionSpinIpCamera;
            Spinner ResolutionSpinIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (ResolutionSpinIpCamera == null) {
                break missingId;
            }

            id = R.id.ResolutionTextIpCamera;
            TextView ResolutionTextIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (ResolutionTextIpCamera == null) {
                break missingId;
            }

            id = R.id.adview7;
            AdView adview7 = ViewBindings.findChildViewById(rootView, id);
            if (adview7 == null) {
                break missingId;
            }

            id = R.id.audioBitRateSpinIpCamera;
            Spinner audioBitRateSpinIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (audioBitRateSpinIpCamera == null) {
                break missingId;
            }

            id = R.id.audioBitrateTextIpCamera;
            TextView audioBitrateTextIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (audioBitrateTextIpCamera == null) {
                break missingId;
            }

            id = R.id.audioSampleRateSpinIpCamera;
            Spinner audioSampleRateSpinIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (audioSampleRateSpinIpCamera == null) {
                break missingId;
            }

            id = R.id.audioSampleRateTextIpCamera;
            TextView audioSampleRateTextIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (audioSampleRateTextIpCamera == null) {
                break missingId;
            }

            id = R.id.frameRateTextIpCamera;
            TextView frameRateTextIpCamera = ViewBindings.findChildViewById(rootView, id);
            if (frameRateTextIpCamera == null) {
                break missingId;
            }

            // The cast needs the layout root to be a RelativeLayout. Any other root type throws a
            // ClassCastException here, even after all nine lookups succeeded.
            return new ActivitySettingsIpCameraBinding((RelativeLayout) rootView,
                FrameRateSpinIpCamera, ResolutionSpinIpCamera, ResolutionTextIpCamera, adview7,
                audioBitRateSpinIpCamera, audioBitrateTextIpCamera, audioSampleRateSpinIpCamera,
                audioSampleRateTextIpCamera, frameRateTextIpCamera);
        }
        // getResourceName turns the numeric ID into its package:type/entry name, so the message
        // ends in something like id/adview7 instead of a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public final Spinner FrameRateSpinIpCamera;

    @NonNull
    public final Spinner ResolutionSpinIpCamera;

    @NonNull
    public final TextView ResolutionTextIpCamera;

    /**
     * Binding only locates the ad view; requesting and loading an ad is left to the caller.
     */
    @NonNull
    public final AdView adview7;

    @NonNull
    public final Spinner audioBitRateSpinIpCamera;

    @NonNull
    public final TextView audioBitrateTextIpCamera;

    @NonNull
    public final Spinner audioSampleRateSpinIpCamera;

    @NonNull
    public final TextView audioSampleRateTextIpCamera;

    @NonNull
    public final TextView frameRateTextIpCamera;
}
