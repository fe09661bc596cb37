package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardItem (play-services-ads, not served by any
 * registry). The app reads nothing from it.
 */
public interface RewardItem {
}
