/*
 * Navigation drawer entry that opens a URL and then records a screen view. The URL opens either in
 * the app's own web screen, with a fallback URL, title and link-handling flags, or externally. Its
 * settings arrive through setters, and launchActivity reads them when it is called.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.ui.WebActivity;

public class NavDrawerItemWeb extends NavDrawerItemLayout {

    protected String fallbackUrl;
    protected boolean useInternalBrowser;
    protected boolean webViewHandlesLinks;
    protected boolean forceUseWebView;
    protected String webTitle;
    protected String tracking;
    protected String url;
    protected boolean fullScreen;
    protected boolean allowFileAccess;
    protected boolean allowFileAccessFromFileUrls;

    public NavDrawerItemWeb(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This field has no initializer, so a title assigned while the superclass constructor runs
        // is kept. Only a title that is still null gets the default string resource.
        if (webTitle == null) {
            webTitle = Application.getVolatileResources().getString(R.string.web_default_title);
        }
    }

    @Override
    public void launchActivity() {
        // The external path receives only url; the fallback, title and flags apply only to the
        // internal browser.
        if (useInternalBrowser) {
            WebActivity.startInternal(activity, url, fallbackUrl, webTitle, webViewHandlesLinks, forceUseWebView);
        } else {
            WebActivity.startExternal(activity, url);
        }

        trackOpen();
    }

    /**
     * Uses the explicit tracking name when one is set, otherwise the item title if it is
     * non-empty. With neither, no screen view is recorded.
     */
    protected void trackOpen() {
        if (tracking != null) {
            TrackingUtilities.INSTANCE.trackScreenView(tracking);
        } else if (!TextUtils.isEmpty(title)) {
            TrackingUtilities.INSTANCE.trackScreenView(title);
        }
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public void setForceUseWebView(boolean forceUseWebView) {
        this.forceUseWebView = forceUseWebView;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseInternalBrowser(boolean useInternalBrowser) {
        this.useInternalBrowser = useInternalBrowser;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public void setWebViewHandlesLinks(boolean webViewHandlesLinks) {
        this.webViewHandlesLinks = webViewHandlesLinks;
    }
}
