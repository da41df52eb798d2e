package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' reward item; the library only logs it.
 */
public interface RewardItem {
}
