// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError: why no ad was loaded.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    /** Made by InterstitialAd.load (another package). */
    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
