/*
 * Frame layout that holds a custom-template native ad and the name of the asset the item shows.
 * Clicks and impressions are forwarded to the stored ad and do nothing until setNativeAd has
 * supplied one.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class NativeCustomKioskAdView extends FrameLayout {

    private NativeCustomTemplateAd nativeAd;
    /**
     * Holds the chosen image asset name, or "html_url" / "html" when web content is shown.
     */
    private String assetName;


    public NativeCustomKioskAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void performAssetClick(String assetName) {
        if (nativeAd != null) {
            nativeAd.performClick(assetName);
        }
    }

    public void recordImpression() {
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }

    public String getAssetName() {
        return this.assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setNativeAd(NativeCustomTemplateAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
