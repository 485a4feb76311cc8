/*
 * Fills a kiosk grid item with a custom-template Ad Manager native ad. bindAd picks the ad unit
 * and wraps the holder in a listener that reveals or hides the ad card, then loadNativeAd wires
 * the item's image view and WebView and sends the request with publication targeting and consent
 * extras. When the template ad arrives, its most specific image asset for the screen is shown,
 * else a remote html_url, else inline html, else the caller is told the load failed. The
 * NativeCustomKioskAdView inside the item keeps the ad and the chosen asset name so later clicks
 * and the impression reach the right asset.
 */
package com.velrotor.reader.dfp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DfpKioskHelper {

    private static final String TAG = "DfpKioskHelper";

    /**
     * Passed as the Context for the AdLoader in bindAd.
     */
    private BaseActivity activity;

    private VolatileResources resources;

    /**
     * Boxed flag; onAdLoaded stretches the item across all grid columns only when this and
     * Screen.isTablet() are both true.
     */
    private Boolean tabletMode;

    public DfpKioskHelper(BaseActivity activity, Boolean tabletMode) {

        this.activity = activity;
        resources = Application.getVolatileResources();
        this.tabletMode = tabletMode;

        // The string resource s0 counts as set only when it is neither empty nor equal to T0.
        boolean has_dfp_application_id = !(resources.getString(R.string.s0).equals("") || resources.getString(R.string.s0).equals(resources.getString(R.string.T0)));
        // A test app id starting with "vlqa" is accepted in place of a real application id
        boolean uses_vlqa_test_app_id = resources.getString(R.string.k0).startsWith("vlqa");
        // Construction fails with an AssertionError unless one of the two checks passes, so a
        // build without a usable id cannot create the helper at all.
        if (!has_dfp_application_id && !uses_vlqa_test_app_id) {
            throw new AssertionError("You need to set dfp_application_id to your apps com.google.android.gms.ads.APPLICATION_ID instead of generic_dfp_application_id or empty string");
        }
    }

    /**
     * Runs once per bind: the holder view must contain e1, which in turn holds v1, h5 and G4. The
     * template format id comes from resource k1, and results arrive later through the template
     * callback rather than as a return value.
     */
    private void loadNativeAd(Context context, String adID, final AdListener adListener, View holderView) {

        AdLoader.Builder builder;
        AdLoader adLoader;
        String adFormatID = resources.getString(R.string.k1);
        final NativeCustomKioskAdView adView = holderView.findViewById(R.id.e1);

        final ImageView imageView = adView.findViewById(R.id.v1);
        final WebView webView = adView.findViewById(R.id.h5);
        configureWebView(webView);

        // The click goes to whichever asset name was last stored on the ad view; before an ad
        // loads, both the name and the ad are null and performAssetClick does nothing, yet
        // adListener.onAdClicked still fires.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String assetName = adView.getAssetName();
                adView.performAssetClick(assetName);

                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });

        final TextView headlineView = adView.findViewById(R.id.G4);

        builder = new AdLoader.Builder(context, adID);
        // The null second argument registers no custom-click listener; SDK-level events such as a
        // failed request go only to the logging listener from createAdListener, never to
        // adListener.
        adLoader = builder.forCustomTemplateAd(adFormatID, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
            @Override
            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {

                L.debug(TAG, "Native custom template ad loaded");

                // Stored first so that recordImpression and performAssetClick, triggered later by
                // the listener and by clicks, reach this ad.
                adView.setNativeAd(ad);
                boolean isTablet = Screen.isTablet();
                boolean isLandscape = Screen.isLandscape();

                // Asset names from the most to the least specific
                List<String> assetNames = new ArrayList<>(3);
                assetNames.add((isLandscape ? "landscape" : "portrait") + "_" + (isTablet ? "tablet" : "phone"));
                assetNames.add("any_" + (isTablet ? "tablet" : "phone"));
                assetNames.add("any");

                NativeAd.Image image = null;
                Uri imageUri = null;
                String assetName;
                // Stops at the first name whose image has a URI. For example, a tablet in
                // landscape tries landscape_tablet, then any_tablet, then any, and the winning
                // name is kept for click reporting.
                for (Iterator<String> iterator = assetNames.iterator(); iterator.hasNext();) {
                    assetName = iterator.next();
                    image = ad.getImage(assetName);
                    if (image != null && image.getUri() != null) {
                        adView.setAssetName(assetName);
                        imageUri = image.getUri();
                        break;
                    }
                    image = null;
                }

                // A text field the template lacks (an image-only ad) counts as empty.
                String htmlUrl = Objects.toString(ad.getText("html_url"), "");
                String html = Objects.toString(ad.getText("html"), "");

                if (imageUri != null) {
                    // There is a matching image. We always want to show this over web content (if present)
                    webView.setVisibility(View.GONE);
                    // Right, glide up that image
                    RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).placeholder(R.drawable.p);
                    // SIZE_ORIGINAL loads the image at its source dimensions, and the placeholder
                    // drawable shows until it arrives; using the application context ties the
                    // request to the app rather than the activity.
                    Glide.with(Application.getAppContext())
                            .load(imageUri)
                            .apply(options)
                            .into(imageView);
                } else if (!TextUtils.isEmpty(htmlUrl)) {
                    // Since there is no image, show web content instead
                    imageView.setVisibility(View.GONE);
                    headlineView.setVisibility(View.GONE);
                    adView.setAssetName("html_url");
                    // loadUrl fetches the page remotely, while the html branch below renders the
                    // string itself as UTF-8 text/html.
                    webView.loadUrl(htmlUrl);
                } else if (!TextUtils.isEmpty(html)) {
                    imageView.setVisibility(View.GONE);
                    headlineView.setVisibility(View.GONE);
                    adView.setAssetName("html");
                    webView.loadData(html, "text/html", "UTF-8");
                } else {
                    L.debug(TAG, "No image matching orientation and size");
                    if (adListener != null) {
                        // No usable asset: the caller gets a synthetic error with code 0, which in
                        // bindAd hides the card, and the return skips the headline, tag and
                        // onAdLoaded steps below.
                        adListener.onAdFailedToLoad(new LoadAdError(0, null, null, null, null));
                    }
                    return;
                }

                // setText does not change visibility, so the headline stays visible only for image
                // ads with a non-empty Headline; the web branches have already hidden it.
                if (!TextUtils.isEmpty(ad.getText("Headline"))) {
                    headlineView.setText(ad.getText("Headline"));
				} else {
					headlineView.setVisibility(View.GONE);
				}

				// The tag is set before onAdLoaded runs, so the view is already marked when the
				// caller reacts.
				adView.setTag("SUCCESS");

				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
        }, null).withAdListener(createAdListener())
				.withNativeAdOptions(new NativeAdOptions.Builder()
				.setReturnUrlsForImageAssets(true)
				.build())
                .build();

        AdManagerAdRequest.Builder adBuilder = new AdManagerAdRequest.Builder();
        // When the boolean resource M0 is true, the first value of
        // UserConfig.splitValues(UserConfig.getUserTitles()) is split at its first slash. For
        // example, "news/17" yields issue "news" and folderid "17"; a key without a slash adds no
        // targeting.
        if (resources.getBoolean(R.bool.M0)) {
            String publicationKey = UserConfig.splitValues(UserConfig.getUserTitles())[0];
            int sep = publicationKey.indexOf("/");
            if (sep >= 0) {
                String issue = publicationKey.substring(0, sep);
                String folderId = publicationKey.substring(sep + 1);
                adBuilder.addCustomTargeting("issue", issue);
                adBuilder.addCustomTargeting("folderid", folderId);
            }
        }
        // Request non-personalized ads unless targeting is allowed
        if (!AppPrefs.Companion.getInstance().isPersonalizedAdsEnabled() || !ConsentPreferences.Companion.getInstance().isCategoryAccepted("targeting")) {
            // Personalized ads need both the app setting and accepted targeting consent; if either
            // fails, npa=1 is sent in the AdMob adapter's extras bundle.
            Bundle adExtras = new Bundle();
            adExtras.putString("npa", "1");
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, adExtras);
        }

        AdManagerAdRequest adRequest = adBuilder.build();
        adLoader.loadAd(adRequest);

    }

    /**
     * This listener is handed to the AdLoader itself; it only logs and never touches the views. It
     * maps the four known AdRequest error codes to messages and prints the whole error for any
     * other code.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                L.debug(TAG, "Dfp ad closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                L.debug(TAG, "DFP interstitial couldn't load");
                if (errorCode.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    L.warn(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                } else if (errorCode.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    L.warn(TAG, "The ad request was unsuccessful due to network connectivity.");
                } else if (errorCode.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    L.warn(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (errorCode.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    L.warn(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else {
                    L.warn(TAG, "Error. Reason: " + errorCode);
                }

            }

            @Override
            public void onAdLoaded() {
                L.debug(TAG, "Dfp ad loaded");
            }

            @Override
            public void onAdOpened() {
                L.debug(TAG, "Dfp ad opened");
            }
        };
    }

    /**
     * Called before each request so the WebView is ready for either html branch; JavaScript stays
     * on while file and content access are turned off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Enables JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Links clicked inside the ad are opened in an external browser
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the ad page in place; the WebView never loads the clicked
                // url itself.
                openLink(view.getContext(), url);
                return true;
            }
        });

        if(L.isLoggingEnabled()) {
            // When logging is on, this replaces the plain WebChromeClient set above, so page
            // console output, with its line and source, is passed to L.debug.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    L.debug(TAG, cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    return true;
                }
            });
        }

        // This switch is static and applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(L.isLoggingEnabled());
	}

    private static void openLink(Context context, String url) {
        launchBrowser(context, url);
	}

	private static void launchBrowser(Context context, String url) {
        if (url != null && !url.contains("://")) {
            url = "https://" + url;
        }
        // The url goes through URLHelper.resolveUrl before an ACTION_VIEW intent is started, so
        // the system chooses the app that handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.resolveUrl(url)));
        context.startActivity(intent);
    }

    /**
     * Entry point for a kiosk item holding an ad slot; holder.containerView must contain the
     * CardView d1, with the ad view e1 inside it.
     */
    public void bindAd(final ViewHolder holder) {
	    AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Reached from the synthetic failure in the template callback, which hides the
                // whole card.
                holder.containerView.findViewById(R.id.d1).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                if(tabletMode && Screen.isTablet()) {
                    applyFullSpan(holder);
                }

                CardView cardView = holder.containerView.findViewById(R.id.d1);
                if(cardView != null) {
                    cardView.setVisibility(View.VISIBLE);
                }
                // The impression is recorded only after the card is made visible and only when the
                // ad view is found; it forwards to the ad stored by setNativeAd.
                NativeCustomKioskAdView adView = cardView != null ? cardView.findViewById(R.id.e1) : null;
                if (adView != null) {
                    adView.recordImpression();
                }
            }
        };

        // Uses ad unit l1 when the boolean resource F is set and the device is a tablet; otherwise
        // it uses m1.
        String adId = (resources.getBoolean(R.bool.F) && Screen.isTablet()) ? resources.getString(R.string.l1) : resources.getString(R.string.m1);
        loadNativeAd(activity, adId, adListener, holder.containerView);
    }

    /**
     * Assumes the item's layout params come from StaggeredGridLayoutManager, as the cast requires;
     * full span makes the ad take a whole row of the grid.
     */
    protected void applyFullSpan(ViewHolder viewHolder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }
}
