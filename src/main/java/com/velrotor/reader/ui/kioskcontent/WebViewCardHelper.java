/*
 * Sets up a WebView inside a kiosk card and decides where each tapped link goes. bind reads the
 * web view options from the volatile resources and shows the progress bar until the first page
 * finishes. It then installs a second client that, when URL overriding is on, sends every link to
 * handleUrl. handleUrl picks a target by URL prefix: an app tab, the app's own intent handling, an
 * external app, a mail app or a WebActivity. A touch listener uses the shared
 * touchStartX/touchStartY fields to decide whether the parent list or the web view gets a drag.
 * All cards bound through one helper write the same two fields.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.WebActivity;

/**
 * Web card creation
 */
public class WebViewCardHelper {

    private static final String logTag = WebViewCardHelper.class.getSimpleName();
    // Position of the last ACTION_DOWN, used to decide whether the parent may intercept a move
    float touchStartY = 0;
    float touchStartX = 0;

    public BaseActivity activity;

    /**
     * Fetched once in the constructor; bind and handleUrl read their values from it on every call.
     */
    private final VolatileResources resources;

    public WebViewCardHelper(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.resources = Application.getVolatileResources();
    }

    /**
     * Opens the tab given by gototab if it is set, otherwise opens the url in a web activity.
     */
    private void handleVlinternalUrl(String url, String title, String gototabParam) {
        // A gototab value wins over url. A non-numeric value such as "abc" throws
        // NumberFormatException, which is only logged, so nothing opens at all.
        if (gototabParam != null) {
            try {
                int item = Integer.parseInt(gototabParam);
                activity.gotoTab(item);
            } catch (NumberFormatException e) {
                L.i(logTag, e.getMessage(), e);
            }
        } else {
            // url and title are passed as parsed from the query and may be null when those
            // parameters are absent.
            WebActivity.openUrl(activity, url, null, title, true, false);
        }

    }

    /**
     * Handles a link from the web card. If a whitelist value is set, links that don't contain it are ignored.
     *
     * @return always true
     */
    protected boolean handleUrl(String url, boolean external) {

        // The whole resource value is used as one substring. If it is "example", a link is handled
        // only when it contains "example". An empty value lets every link through.
        String whitelistSeparated = resources.getString(R.string.editorial_whitelist_url);

        if (whitelistSeparated.length() > 0) {

            if (!url.contains(whitelistSeparated)) {
                // Returning true marks the load as handled, so the web view neither loads the link
                // nor opens anything else.
                return true;
            }
        }

        try {
            // The checks run in order, and the first match wins. Because external is tested before
            // mailto, an external mailto link is opened with ACTION_VIEW rather than
            // ACTION_SENDTO.
            if (url.startsWith("vlinternal://")) {
                Uri uri = Uri.parse(url);
                String i_gototab = uri.getQueryParameter("gototab");
                String i_title = uri.getQueryParameter("title");
                String i_url = uri.getQueryParameter("url");
                handleVlinternalUrl(i_url, i_title, i_gototab);
            } else if (url.startsWith(resources.getString(R.string.app_url_scheme) + "://")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.handleAppIntent(i);
            } else if (external) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            } else if (url.startsWith("mailto:")) {
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                activity.startActivity(i);
            } else {
                WebActivity.openUrl(activity, url, null, null, true, false);
            }
        } catch (ActivityNotFoundException exception) {
            Context context = Application.getAppContext();
            Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            L.i(logTag, exception.getMessage(), exception);
        }

        return true;
    }

    /**
     * Each call replaces the clients and the touch listener on the holder's web view, so a
     * recycled holder is fully reset. The URL load comes last, after every setting is in place.
     */
    public void bind(final String url, final WebCardViewHolder holder) {

        final boolean overrideUrls = resources.getBoolean(R.bool.webview_override_urls);
        final boolean touchIntercept = resources.getBoolean(R.bool.webview_touch_intercept);
        final boolean hardwareLayer = resources.getBoolean(R.bool.webview_hardware_layer);
        final boolean disableCache = resources.getBoolean(R.bool.webview_disable_cache);
        // A negative value skips setInitialScale and keeps the web view's default zoom.
        final int initialScale = resources.getInteger(R.integer.webview_initial_scale);
        // The page stays hidden behind the progress bar until onPageFinished swaps their
        // visibility.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.webView.setVisibility(View.INVISIBLE);
        holder.webView.setWebChromeClient(new WebChromeClient());
        holder.webView.getSettings().setJavaScriptEnabled(true);
        holder.webView.getSettings().setDomStorageEnabled(true);
        holder.webView.getSettings().setAllowFileAccess(true);
        holder.webView.getSettings().setAllowContentAccess(true);

        if (initialScale >= 0) {
            holder.webView.setInitialScale(initialScale);
        }

        holder.webView.getSettings().setCacheMode(disableCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);

        // With the hardware layer turned off, the web view draws in software. Otherwise the
        // default layer type is kept.
        if (!hardwareLayer) {
            holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // This is a static switch that covers every WebView in the process. It is on only when the
        // app carries the debuggable flag.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //noinspection deprecation
        holder.webView.setWebViewClient(new WebViewClient() {

            // Only the first page finish reaches this client, because it replaces itself below.
            // Later finishes never touch the progress bar again.
            @Override
            public void onPageFinished(WebView view, String url) {

                holder.progressBar.setVisibility(View.GONE);
                holder.webView.setVisibility(View.VISIBLE);

                // Link handling is attached only after the first page has loaded. Navigations
                // before that use the default client's behaviour, so the initial page and its
                // redirects are not sent to handleUrl.
                holder.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // When overriding is off, the default result lets the web view load the
                        // link itself.
                        if (!overrideUrls) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        return handleUrl(url, false);
                    }

                    // This is the request-based overload used from API 21. It applies the same
                    // rule to the request's URL.
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView
                                                                    v, WebResourceRequest request) {
                        if (!overrideUrls) {
                            return super.shouldOverrideUrlLoading(v, request);
                        }
                        return handleUrl(request.getUrl().toString(), false);
                    }

                });
            }

        });

        holder.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View
                                               v, MotionEvent event) {

                // In intercept mode every MOVE is consumed, so the web view never receives drags,
                // while DOWN and UP pass through and taps still work.
                if (touchIntercept) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                } else {
                    ViewParent parent = v.getParent();
                    // This branch always returns false, so the web view gets every event. It only
                    // changes whether the parent may take the gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            touchStartY = event.getY();
                            touchStartX = event.getX();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {

                            // If the finger has stayed within 25 px of the start vertically, the
                            // parent is barred from intercepting. Starting at Y=100, a move to
                            // Y=120 passes (75 < 120 < 125), and the web view keeps the drag.
                            if (touchStartY - 25 < event.getY() && event.getY() < touchStartY + 25) {
                                parent.requestDisallowInterceptTouchEvent(true);
                                return false;
                            }

                            // When the vertical movement is 25 px or more but the horizontal drift
                            // is under 10 px, the parent may intercept and scroll the list. If
                            // both limits are exceeded, the earlier request stays as it was.
                            if (touchStartX - 10 < event.getX() && event.getX() < touchStartX + 10) {
                                parent.requestDisallowInterceptTouchEvent(false);
                                return false;
                            }

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            // A cancelled gesture gives interception back to the parent.
                            parent.requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                    }
                    return false;
                }
            }
        });

        holder.webView.setVerticalScrollBarEnabled(false);
        holder.webView.setHorizontalScrollBarEnabled(false);
        // The web view is made non-focusable so it does not take focus from the surrounding list.
        holder.webView.setFocusable(false);
        holder.webView.setFocusableInTouchMode(false);
        // The URL passes through URLHelper.replaceParameters before loading.
        holder.webView.loadUrl(URLHelper.replaceParameters(url));
        holder.webView.setBackgroundColor(Color.TRANSPARENT);

        holder.webView.setContentDescription("Kiosk web card");

    }

}
