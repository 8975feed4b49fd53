// Stand-in for Google Mobile Ads' MobileAds (not served here): there is no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static boolean initialized;
    public static RequestConfiguration requestConfiguration;
    /**
     * With no ad to serve, every load fails with AdRequest.ERROR_CODE_NO_FILL. Only a test sets
     * it.
     */
    public static boolean noFill;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
