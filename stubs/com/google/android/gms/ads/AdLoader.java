// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): loads native custom-template ads of an ad unit; they come from standin.ads.AdInventory, where none are unless a test puts one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import standin.ads.AdInventory;

public class AdLoader {
    private final Builder builder;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Answers on the main thread: the ad for the unit and template, or a no-fill error. */
    public void loadAd(AdRequest request) {
        loading = true;
        // The request is ignored; unlike the SDK, targeting never changes which ad comes.
        final NativeCustomTemplateAd ad = AdInventory.find(builder.adUnitId, builder.templateId);
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (ad != null && builder.templateListener != null) {
                builder.templateListener.onCustomTemplateAdLoaded(ad);
            } else if (builder.adListener != null) {
                builder.adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.",
                        "com.google.android.gms.ads", null, null));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener templateListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.templateListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // Dropped here; the SDK applies these options to returned ads.
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
