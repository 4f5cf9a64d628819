/*
 * Binds the splash-screen layout. inflate loads R.layout.activity_splash_screen and hands its root
 * to bind. bind requires an ImageView SplashLogo and a TextView title under a RelativeLayout root
 * before it constructs the binding.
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

public final class ActivitySplashScreenBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ActivitySplashScreenBinding(
        @NonNull RelativeLayout rootView,
        @NonNull ImageView SplashLogo,
        @NonNull TextView title
    ) {
        this.rootView = rootView;
        this.SplashLogo = SplashLogo;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching, then adds the root only when asked. This way
        // bind always receives the layout root rather than parent, and a null parent is only an
        // error when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        // SplashLogo is looked up first, so if both views are absent the exception names
        // SplashLogo.
        missingId: {
            id = R.id.SplashLogo;
            ImageView SplashLogo = ViewBindings.findChildViewById(rootView, id);
            if (SplashLogo == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Throws a ClassCastException if the layout's root element is not a RelativeLayout.
            return new ActivitySplashScreenBinding((RelativeLayout) rootView, SplashLogo, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public final ImageView SplashLogo;

    /**
     * The generic ID title may also occur in other layouts. The lookup only searches below this
     * root, so a title elsewhere on screen cannot be picked up by mistake.
     */
    @NonNull
    public final TextView title;
}
