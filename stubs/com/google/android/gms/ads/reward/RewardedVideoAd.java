// Stand-in for Google Mobile Ads' RewardedVideoAd (not served here): a load marks it loaded, show
// plays the video's callbacks through to the reward, and destroy drops the listener. No ad network.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    public RewardedVideoAdListener listener;
    public String adUnitId;
    public boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        AdRequest.answer(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (MobileAds.noFill) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        // A RewardItem with no type or amount here; the SDK's reward carries both.
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }
}
