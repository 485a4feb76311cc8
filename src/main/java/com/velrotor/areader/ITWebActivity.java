/*
 * Routes web links to a Chrome custom tab, to this in-app WebView activity, or to another app
 * through ACTION_VIEW. openUrl resolves the link with URLHelper and, if it or the fallback can be
 * loaded, uses a custom tab when the static useCustomTabs flag is on, the link is not a file: URL,
 * the device is online and in-app use isn't forced. Otherwise it starts this activity with the
 * link, fallback, title and link-handling flag as extras. Inside the activity, consent is applied
 * to the WebView at each page start, and handleLink either opens a numbered page or sends the link
 * back through openUrl.
 */
package com.velrotor.areader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.WebActivity;

import ie.irishtimes.reader.R;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class ITWebActivity extends WebActivity {
    /**
     * Static and shared by every caller of openUrl; when false, loadable links always open in this
     * activity instead of a custom tab.
     */
    public static boolean useCustomTabs;
    private static final String logTag = "ITWebActivity";
    /**
     * Set to this in onCreate so the anonymous WebViewClient can pass it to Onetrust.getInstance;
     * it is null before onCreate.
     */
    public BaseActivity activity;
    /**
     * Builds the explicit intent for this activity; link and fallback go in as extras, and either
     * may be null.
     */
    public static Intent createIntent(Context context, String link, String linkFallback) {
        Intent intent = new Intent(context, ITWebActivity.class);
        intent.putExtra(EXTRA_LINK, link);
        intent.putExtra(EXTRA_LINK_FALLBACK, linkFallback);
        return intent;
    }

    public static void openUrl(Activity activity, String url, String fallback, String title, boolean webViewHandlesLinks, boolean forceInApp) {

        final String resolvedLink = URLHelper.resolveUrl(url);
        // If neither the resolved link nor the fallback can be loaded, nothing opens and a
        // no-network toast is shown instead.
        if (WebActivity.canLoadUrl(resolvedLink) || WebActivity.canLoadUrl(fallback)) {
            // Open custom tab?
            if ((!resolvedLink.startsWith("file:")) && useCustomTabs && !NetworksUtility.isOffline() && !forceInApp) {
                // Reached only for non-file links with custom tabs enabled, online and not forced
                // in-app; file: links and offline use fall through to the in-app activity below.
                final VolatileResources appResources = Application.getVolatileResources();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
                builder.setToolbarColor(appResources.getColor(R.color.theme_primary))
                        .setShowTitle(true);
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(appResources.getResources(), R.drawable.ic_arrow_back_png));
                final CustomTabsIntent customTabsIntent = builder.build();
                CustomTabsHelper.addKeepAliveExtra(activity, customTabsIntent.intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + activity.getPackageName()));
                }
                customTabsIntent.launchUrl(activity, Uri.parse(resolvedLink));
            } else {
                // The in-app path gets the resolved link, while the fallback is passed on
                // unchanged.
                Intent intent = createIntent(activity, resolvedLink, fallback);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(EXTRA_WEB_VIEW_HANDLES_LINKS, webViewHandlesLinks);
                activity.startActivity(intent);
                // Open without transition animation
                activity.overridePendingTransition(0, 0);
            }
        } else {
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
        }
    }

    public static void openExternally(Context context, String link) {
        // Make sure we have complete link missing ://-token...
        if (link != null && !link.contains("://")) {
            link = "http://" + link;
        }
        // ...and don't try to open local urls where there is no application to open them
        if (link != null && link.startsWith("file://")) {
            L.warn(logTag, "Can't open url externally: " + link);
        } else {
            // Resolve URLs.
            link = URLHelper.resolveUrl(link);
            // The scheme is added before resolving, so resolveUrl sees the completed link.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectWebActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Runs after super.onCreate, which must have created webView; activity is assigned first
        // because the client's onPageStarted reads it.
        webView.setWebViewClient(createWebViewClient());
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default WebViewClient behaviour, so URL loading is not intercepted
                // here.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Apply the Consent Properties to WebView
                Onetrust tracker = Onetrust.getInstance(activity);
                // Runs before each page starts loading, so every navigation in this WebView gets
                // the current consent state.
                tracker.applyConsentToWebView(view);
                super.onPageStarted(view, url, favicon);
            }
        };
    }

    @Override
    protected void handleLink(String link, String target, String pageString) {
            // A page number takes priority over the link; a non-numeric pageString is only logged
            // and nothing opens.
            if (pageString != null)
            {
                try
                {
                    openPage(Integer.parseInt(pageString));
                }
                catch(NumberFormatException nfe)
                {
                    L.i(logTag, nfe.getMessage(), nfe);
                }
            }
            else
            {
                // The target is passed as the title and the WebView handles links inside the page;
                // forceInApp is false, so a custom tab may still be used.
                ITWebActivity.openUrl(this, link, null, target, true, false);
            }
    }
}
