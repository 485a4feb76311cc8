/*
 * Shows one feed article in a WebView. newInstance packs the FullRSS item into the arguments,
 * onCreate reads it back, and onCreateView configures the web view and then calls loadContent.
 * loadContent uses a stored local copy when one exists, with images removed while offline, and
 * otherwise the article's remote URL. Tapped links go to an external app and set openedExternally,
 * which suppresses tap-to-close until onResume clears it. viewAttached limits web view access to
 * the span between onCreateView and onDestroyView. The item is marked read on resume or when it
 * becomes visible to the user.
 */
package com.velrotor.reader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.ui.share.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.Charsets;

public class RssDetailFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = RssDetailFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private WebView mWebView;
    private FullRSS rss;

    private GestureDetector gestureDetector;

    /**
     * True from onCreateView until onDestroyView; getActiveWebView and therefore loadContent
     * depend on it.
     */
    private boolean viewAttached;
    /**
     * Set when a link is handed to an external app and cleared in onResume, so the tap that opened
     * a link does not also close the article.
     */
    private boolean openedExternally;

    /**
     * A confirmed single tap is one the detector has decided is not part of a double tap; only
     * then is closing by tap considered.
     */
    class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Closing needs both conditions: no external link opened since the last resume, and
            // the rss_tap_to_close resource flag set.
            if (!openedExternally && Application.getVolatileResources().getBoolean(R.bool.rss_tap_to_close)) {
                navigateBack();
            }
            return true;
        }

    }

    /**
     * Returns true only when a history step was taken inside the page, so the caller can leave its
     * own back handling out.
     */
    public boolean goBackInWebView() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Delegates to the host activity's back handling; does nothing once the fragment is detached.
     */
    protected void navigateBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) activity.onBackPressed();
    }

    public static RssDetailFragment newInstance(FullRSS rss) {
        RssDetailFragment fragment = new RssDetailFragment();
        Bundle bundle = new Bundle();
        // Stored under the same key that onCreate reads back.
        bundle.putSerializable("extra_rss_item", rss);
        fragment.setArguments(bundle);
        return fragment;
    }

    static String getLogTag() {
        return TAG;
    }

    /**
     * Loads a local article as inline HTML with every img tag removed, e.g. "<p>a<img src=x>b</p>"
     * becomes "<p>ab</p>". On IOException the error is only logged and nothing is loaded.
     */
    private void loadStrippedHtml(File htmlFile) {
        try {
            FileInputStream is = new FileInputStream(htmlFile);
            // The file is read in a single call into a buffer sized by available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String html = new String(buffer);
            Pattern pattern = Pattern.compile("<img[^>]+>", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(html);

            // appendReplacement with an empty replacement drops each match, and appendTail then
            // adds the text after the last match.
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(sb, "");
            }
            matcher.appendTail(sb);

            html = sb.toString();
            // Loaded as data with the MIME type from resources and UTF-8 encoding, and with no
            // history URL.
            getActiveWebView().loadDataWithBaseURL("", html,
                    Application.getVolatileResources().getString(R.string.html_mime_type), Charsets.UTF_8.name(), null);

        } catch (IOException e) {
            L.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the web view while the fragment's view exists, otherwise null
     */
    public WebView getActiveWebView() {
        if (viewAttached) {
            return mWebView;
        }
        else {
            return null;
        }

    }

    /**
     * Returns without loading when the view is not attached. File access is enabled only for the
     * stored-copy path and disabled before a remote URL is loaded.
     */
    public synchronized void loadContent() {
        String filenameToDisplay = rss.getFileName();
        WebView webView = getActiveWebView();
        if (webView == null) {
            return;
        }

        if (Storage.getInstance().exists(filenameToDisplay)) {
            webView.getSettings().setAllowFileAccess(true);
            File articleFile = Storage.getInstance().getFile(filenameToDisplay);
            if (!NetworksUtility.isConnected()) {
                loadStrippedHtml(articleFile);
            } else {
                L.debug(TAG, "Loading local RSS url " + articleFile.getAbsolutePath());
                webView.loadUrl("file://" + articleFile.getAbsolutePath());
            }
        } else {
            L.debug(TAG, "Loading RSS url " + rss.getUrl());
            webView.getSettings().setAllowFileAccess(false);
            webView.loadUrl(rss.getUrl());
        }
    }

    public void shareRss() {
        ShareDialog shareDialog = new ShareDialog();
        // Hands the current activity and the article to the share dialog.
        shareDialog.share(getActivity(), rss);
    }

    /**
     * The new zoom is clamped to 50..200 percent; e.g. current 180 plus 30 gives 200, current 60
     * minus 20 gives 50. The stored value is the resulting zoom; without a web view nothing changes.
     */
    public void changeTextZoom(int changeZoom) {
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            if (settings.getTextZoom() + changeZoom < 50) {
                changeZoom = 50; //set smallest zoom value
            } else if (settings.getTextZoom() + changeZoom < 200) {
                // From here on changeZoom holds the new absolute zoom rather than the delta,
                // because the same variable is stored below.
                changeZoom += settings.getTextZoom();
            } else {
                changeZoom = 200; //set biggest zoom value
            }
            settings.setTextZoom(changeZoom);
            // Saved under the key that onCreateView reads, so the next article view starts at this
            // zoom.
            ReaderPreferenceUtilities.putInt("com.velrotor.areader.web.view.text.zoom_value",
                    changeZoom);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the fragment was built through newInstance; without arguments, args is null and
        // this line throws.
        rss = (FullRSS) args.getSerializable("extra_rss_item");
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.gestureDetector = new GestureDetector(Application.getAppContext(), new WebViewGestureListener());

        View fragmentView = inflater.inflate(R.layout.fragment_rss_detail, container, false);

        progressBar = fragmentView.findViewById(R.id.rss_progress);
        // The spinner shows and the page stays hidden until onPageFinished swaps their visibility.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        mWebView = fragmentView.findViewById(R.id.rss_web_view);

        mWebView.setVisibility(View.GONE);
        mWebView.setOnTouchListener(this);
        // Must be set before the loadContent call at the end of this method, or getActiveWebView
        // returns null and nothing loads.
        viewAttached = true;
        WebSettings webSettings = mWebView.getSettings();
        // Pages may load files, but a file URL may not read other files or reach other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);

        // Restores the saved zoom and falls back to the web view's current zoom when nothing has
        // been saved.
        webSettings.setTextZoom(ReaderPreferenceUtilities
                .getInt("com.velrotor.areader.web.view.text.zoom_value",
                        webSettings.getTextZoom()));

        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);

        // This plain client is replaced below when logging is enabled.
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (mWebView != null) mWebView.setVisibility(View.VISIBLE);
            }

            // Opens every link in an external app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The flag is set before launching, so even a failed launch blocks tap-to-close
                // until the next resume. Returning true stops the web view from loading the link
                // itself.
                openedExternally = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    // Covers cases such as no app handling the URL; the failure is only logged.
                    L.warn(getLogTag(), "Unable to open URL " + url);
                }
                return true;
            }
        });

        // With logging on, page console messages go to the debug log and web contents debugging is
        // switched on for the process.
        if (L.isLoggingEnabled()) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    L.debug(TAG, consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                    return true;
                }
            });
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Application.shouldClearCache()) {
            mWebView.clearCache(true);
        }

        // Runs only after viewAttached and all settings above are in place.
        loadContent();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Destroying and nulling the web view here makes the null checks in changeTextZoom and
            // onPageFinished skip it afterwards.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // After this, getActiveWebView returns null and loadContent does nothing, even though
        // mWebView stays set until onDestroy.
        viewAttached = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view together with the fragment.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        // Cleared on return from an external app, so tap-to-close works again.
        openedExternally = false;
        // Marks the item read only when the fragment is flagged visible to the user;
        // setUserVisibleHint covers the case where it becomes visible later.
        if (getUserVisibleHint()) {
            rss.markAsRead();
        }
        mWebView.onResume();
        super.onResume();
    }

    /**
     * Passes touches on the web view to the gesture detector
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded stops marking while the fragment is not attached to an activity.
        if (isVisibleToUser && isAdded()) {
            rss.markAsRead();
        }
    }
}
