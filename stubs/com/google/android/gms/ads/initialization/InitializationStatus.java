// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus:
// the (empty) status MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
