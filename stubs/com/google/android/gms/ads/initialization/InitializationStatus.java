package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus (play-services-ads, not served by
 * any registry). The app reads nothing from it.
 */
public interface InitializationStatus {
}
