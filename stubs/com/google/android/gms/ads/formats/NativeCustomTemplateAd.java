// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): a native ad of a custom template, with its named text and image assets.
package com.google.android.gms.ads.formats;

import java.util.List;

public interface NativeCustomTemplateAd {
    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    String getCustomTemplateId();

    List<String> getAvailableAssetNames();

    /** The text asset, or null when the ad has none of that name. */
    CharSequence getText(String assetName);

    /** The image asset, or null when the ad has none of that name. */
    NativeAd.Image getImage(String assetName);

    void performClick(String assetName);

    void recordImpression();

    void destroy();
}
