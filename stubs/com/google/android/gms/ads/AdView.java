// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a banner slot of an ad
// service that never serves an ad, so it stays an empty FrameLayout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served: the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "no ad served for the banner");
    }
}
