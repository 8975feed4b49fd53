// Stand-in for Google Mobile Ads' AdLoader (not served here): a native load hands the listener a
// plain test ad, with no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.noFill) {
                    if (builder.adListener != null) {
                        builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                builder.nativeAdListener.onUnifiedNativeAdLoaded(
                        new UnifiedNativeAd("Test Ad", "A native test ad.", "Open"));
            }
        });
    }

    public static class Builder {
        public final String adUnitId;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        AdListener adListener;
        NativeAdOptions options;

        /**
         * The context is ignored in this stub, unlike the ads SDK, which loads ads with it.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
