package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;

import java.io.File;

/**
 * In-app browser: shows a link in a WebView, or its fallback (an offline copy) when the link can't
 * load. Links in the page open in the WebView itself when it handles links, else through handleLink.
 */
public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";

    public static final String EXTRA_LINK = "com.velrotor.reader.link";
    public static final String EXTRA_LINK_FALLBACK = "com.velrotor.reader.link_fallback";
    public static final String EXTRA_TITLE = "com.velrotor.reader.title";
    public static final String EXTRA_WEB_VIEW_HANDLES_LINKS = "com.velrotor.reader.web_view_handles_links";
    public static final String EXTRA_ALLOW_FILE_ACCESS = "com.velrotor.reader.allow_file_access";
    public static final String EXTRA_ALLOW_FILE_ACCESS_FROM_FILE_URLS = "com.velrotor.reader.allow_file_access_from_file_urls";
    /** Result extra: the page of the issue a link in the page asked for. */
    public static final String EXTRA_PAGE = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";

    /** Scheme of the app's own links in pages: vlinternal://?page=N, vlinternal://?url=..&title=.. */
    private static final String INTERNAL_SCHEME = "vlinternal";

    protected WebView webView;
    protected String link;
    protected String linkFallback;
    protected boolean webViewHandlesLinks;
    private ProgressBar progress;

    /** Opens the link in the in-app browser, or tells that there is no network when neither it nor the fallback can load. */
    public static void openUrl(Activity activity, String url, String fallback, String title, boolean webViewHandlesLinks, boolean forceInApp) {
        // The same resolved form is checked here and passed on to the activity.
        String resolvedLink = URLHelper.resolveUrl(url);
        // Opens when either the link or the fallback can load. Otherwise only the toast shows and
        // no activity starts.
        if (canLoadUrl(resolvedLink) || canLoadUrl(fallback)) {
            activity.startActivity(createIntent(activity, WebActivity.class, resolvedLink, fallback, title, webViewHandlesLinks));
            // 0, 0 switches off the transition animation.
            activity.overridePendingTransition(0, 0);
        } else {
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
        }
    }

    public static void start(Activity activity, String url, String title) {
        // No fallback, and the WebView follows links itself.
        openUrl(activity, url, null, title, true, false);
    }

    public static void open(Activity activity, String url, String title) {
        start(activity, url, title);
    }

    public static void startInternal(Activity activity, String url, String fallbackUrl, String title, boolean webViewHandlesLinks, boolean forceUseWebView) {
        openUrl(activity, url, fallbackUrl, title, webViewHandlesLinks, forceUseWebView);
    }

    /** Opens the link in the device's browser. */
    public static void startExternal(Activity activity, String url) {
        String resolvedLink = URLHelper.resolveUrl(url);
        // A null or empty resolved link opens nothing; only a warning is logged.
        if (resolvedLink == null || resolvedLink.isEmpty()) {
            L.warn(TAG, "No link to open externally");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resolvedLink)));
    }

    /**
     * A file URL can load when its file (or app asset) is there; any other URL when the device is
     * online.
     */
    public static boolean canLoadUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        if (url.startsWith("file:")) {
            String path = Uri.parse(url).getPath();
            return path != null && (path.startsWith("/android_asset/") || new File(path).exists());
        }
        // This checks only that the device is online, not that the host answers. A failing link is
        // handled later by onReceivedError.
        return NetworksUtility.isConnected();
    }

    protected static Intent createIntent(Context context, Class<? extends WebActivity> activityClass, String link,
                                         String fallback, String title, boolean webViewHandlesLinks) {
        // The file access extras are not set here, so file access then depends only on the link
        // and fallback being file URLs.
        return new Intent(context, activityClass)
                .putExtra(EXTRA_LINK, link)
                .putExtra(EXTRA_LINK_FALLBACK, fallback)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_WEB_VIEW_HANDLES_LINKS, webViewHandlesLinks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        link = URLHelper.resolveUrl(intent.getStringExtra(EXTRA_LINK));
        linkFallback = intent.getStringExtra(EXTRA_LINK_FALLBACK);
        // Links stay in the WebView when the extra is absent.
        webViewHandlesLinks = intent.getBooleanExtra(EXTRA_WEB_VIEW_HANDLES_LINKS, true);
        String title = intent.getStringExtra(EXTRA_TITLE);

        navigationDrawerEnabled = false;
        useDefaultTitle = false;
        setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title != null ? title : getString(R.string.web_default_title));
        }

        progress = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File access is on whenever the link or the fallback is a file URL. Otherwise only the
        // extra turns it on.
        settings.setAllowFileAccess(isFileUrl(link) || isFileUrl(linkFallback)
                || intent.getBooleanExtra(EXTRA_ALLOW_FILE_ACCESS, false));
        // File access from file URLs is on only through the extra, never from the link itself.
        settings.setAllowFileAccessFromFileURLs(intent.getBooleanExtra(EXTRA_ALLOW_FILE_ACCESS_FROM_FILE_URLS, false));
        if (Application.shouldClearCache()) {
            // true also deletes the disk cache, not just memory.
            webView.clearCache(true);
        }
        // The client is set before the first load so that load's progress and error callbacks
        // reach it.
        webView.setWebViewClient(createWebViewClient());

        // restoreState returns null when the bundle holds no WebView state, and then the page
        // loads fresh.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            // The link is loaded when it can load or there is no fallback; otherwise the fallback
            // is loaded.
            webView.loadUrl(canLoadUrl(link) || linkFallback == null ? link : linkFallback);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView history is saved so Back still walks it after a configuration change.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only at its start.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private static boolean isFileUrl(String url) {
        return url != null && url.startsWith("file:");
    }

    /**
     * Shows the progress while a page loads, loads the fallback when the link fails, and hands
     * links to handleLink unless the WebView handles them.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (INTERNAL_SCHEME.equals(uri.getScheme())) {
                    handleLink(uri.getQueryParameter("url"), uri.getQueryParameter("title"), uri.getQueryParameter("page"));
                    return true;
                }
                if (webViewHandlesLinks) {
                    // false lets the WebView load the URL itself.
                    return false;
                }
                handleLink(url, null, null);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the exact link string switches to the fallback. Failures of
                // the fallback or of other pages load nothing more.
                if (linkFallback != null && failingUrl != null && failingUrl.equals(link)) {
                    view.loadUrl(linkFallback);
                }
            }
        };
    }

    /**
     * A link of a page: a page number opens that page of the issue, any other link opens in the
     * device's browser.
     */
    protected void handleLink(String link, String target, String pageString) {
        // A page number wins over a URL. A page that is not a number is only logged, and nothing
        // opens.
        if (pageString != null) {
            try {
                openPage(Integer.parseInt(pageString));
            } catch (NumberFormatException e) {
                L.i(TAG, e.getMessage(), e);
            }
        } else {
            startExternal(this, link);
        }
    }

    /** Goes back to the reader at the page (the result carries it in EXTRA_PAGE). */
    public void openPage(int page) {
        // The result is set before finish so the caller that started this activity for a result
        // receives the page.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAGE, page));
        finish();
    }
}
