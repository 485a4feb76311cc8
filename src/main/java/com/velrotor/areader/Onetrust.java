/*
 * Wraps the consent SDK in one process-wide instance that follows whichever activity was passed to
 * it last. getInstance creates it or rebinds the activity. init builds the SDK, attaches a
 * listener that moves a splash screen on to the main screen once the user has answered the banner
 * or preference center, then loads consent data and shows the UI. The other methods use the same
 * SDK field, so init (run from the constructor) comes first. The broadcast receiver re-reads the
 * consent groups and turns tracking and Firebase analytics collection on or off to match.
 */
package com.velrotor.areader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.VolatileResources;

import ie.irishtimes.reader.R;

public class Onetrust {


    /**
     * Replaced on every init() call; every method except logConsentStatus goes through this field.
     */
    private OTPublishersHeadlessSDK sdk;
    /**
     * Static, so it keeps a reference to the last activity given to getInstance for as long as the
     * process lives.
     */
    private static Onetrust instance;

    /**
     * The listener and callbacks read this field when they fire, not when init ran, so they act on
     * whichever activity is bound at that moment.
     */
    BaseActivity activity;
    /**
     * Set by registerCategoryReceiver and used by unregisterReceivers; it is registered on the
     * activity bound at registration time.
     */
    private BroadcastReceiver consentReceiver;

    /**
     * Runs init at once, so sdk is set before any other method can run.
     */
    public Onetrust(BaseActivity activity) {
        this.activity = activity;
        init();
    }

    /**
     * The first call creates the instance and starts SDK initialisation. Later calls only rebind
     * the activity, except that a new splash screen shown while consent is still pending runs
     * init() again, so the banner is set up on it.
     */
    public static Onetrust getInstance(BaseActivity activity) {
        if (instance == null)
            instance = new Onetrust(activity);
        else if (instance.activity != activity && activity instanceof OneTrustSplachScreenActivity && instance.shouldShowBanner()) {
            instance.activity = activity;
            instance.init();
        } else
            instance.activity = activity;
        return instance;
    }


    /**
     * Each call creates a new SDK object, adds a new listener to it and starts a new data load.
     * Nothing from the previous object is carried over.
     */
    public void init() {
        VolatileResources volatileRes = Application.getVolatileResources();


        // These three resource values are passed unchanged to initOTSDKData as domain URL, domain
        // id and language code.
        String onetrust_domain_url =  volatileRes.getString(R.string.onetrust_domain_url);
        String onetrust_domain_id =  volatileRes.getString(R.string.onetrust_domain_id);
        String onetrust_language_code =  volatileRes.getString(R.string.onetrust_language_code);



        // The SDK is created with the activity that was current when init() ran. Rebinding the
        // activity later does not replace this SDK.
        sdk = new OTPublishersHeadlessSDK(activity);

        sdk.addEventListener(new OTEventListener() {
            @Override
            public void allSDKViewsDismissed(final String value) {
                L.log("OneTrust", "allSDKViewsDismissed: " + value);

                // If the bound activity is no longer a splash screen when this fires, nothing
                // happens, and the event is only recorded.
                if (activity instanceof OneTrustSplachScreenActivity) {
                  ((OneTrustSplachScreenActivity)activity).continueToMain();
                        }
                    }




            @Override
            public void onBannerClickedAcceptAll() {
                L.log("OneTrust", "onBannerClickedAcceptAll");
                if (activity instanceof OneTrustSplachScreenActivity) {
                   ((OneTrustSplachScreenActivity) activity).continueToMain();
                }
            }

            @Override
            public void onBannerClickedRejectAll() {
                L.log("OneTrust", "onBannerClickedRejectAll");
                if (activity instanceof OneTrustSplachScreenActivity) {
                    ((OneTrustSplachScreenActivity) activity).continueToMain();
                }
            }

            @Override
            public void onHideBanner() {
                L.log("OneTrust", "onHideBanner");
                if (activity instanceof OneTrustSplachScreenActivity) {
                    ((OneTrustSplachScreenActivity) activity).continueToMain();
                }
            }

            // Hiding the preference center does not continue to main; only its accept-all,
            // reject-all and confirm callbacks do.
            @Override
            public void onHidePreferenceCenter() {
                L.log("OneTrust", "onHidePreferenceCenter");
            }

            @Override
            public void onHideVendorList() {
                L.log("OneTrust", "onHideVendorList");
            }

            @Override
            public void onPreferenceCenterAcceptAll() {
                L.log("OneTrust", "onPreferenceCenterAcceptAll");
                if (activity instanceof OneTrustSplachScreenActivity) {
                    ((OneTrustSplachScreenActivity) activity).continueToMain();
                }

            }

            @Override
            public void onPreferenceCenterConfirmChoices() {
                L.log("OneTrust", "onPreferenceCenterConfirmChoices");
                if (activity instanceof OneTrustSplachScreenActivity) {
                    ((OneTrustSplachScreenActivity) activity).continueToMain();
                }
            }



            // The purpose id and status arguments are ignored here and in the other
            // consent-changed callbacks below.
            @Override
            public void onPreferenceCenterPurposeConsentChanged(String s, int i) {
                L.log("OneTrust", "onPreferenceCenterPurposeConsentChanged");
            }

            @Override
            public void onPreferenceCenterPurposeLegitimateInterestChanged(String s, int i) {
                L.log("OneTrust", "onPreferenceCenterPurposeLegitimateInterestChanged");
            }

            @Override
            public void onPreferenceCenterRejectAll() {
                L.log("OneTrust", "onPreferenceCenterRejectAll");
                if (activity instanceof OneTrustSplachScreenActivity) {
                    ((OneTrustSplachScreenActivity) activity).continueToMain();
                }
            }

            @Override
            public void onShowBanner() {
                L.log("OneTrust", "onShowBanner");
            }

            @Override
            public void onShowPreferenceCenter() {
                L.log("OneTrust", "onShowPreferenceCenter");
            }

            @Override
            public void onShowVendorList() {
                L.log("OneTrust", "onShowVendorList");
            }

            @Override
            public void onVendorConfirmChoices() {
                L.log("OneTrust", "onVendorConfirmChoices");
            }

            @Override
            public void onVendorListVendorConsentChanged(String s, int i) {
                L.log("OneTrust", "onVendorListVendorConsentChanged");
            }

            @Override
            public void onVendorListVendorLegitimateInterestChanged(String s, int i) {
                L.log("OneTrust", "onVendorListVendorLegitimateInterestChanged");
            }

        });


        sdk.initOTSDKData(onetrust_domain_url, onetrust_domain_id, onetrust_language_code, null, new OTCallback() {
            @Override
            public void onSuccess(OTResponse otResponse) {
                L.log("Onetrust", "otData " + sdk.getOTSDKData());
                // setupUI gets the activity bound when the data arrives, which can differ from the
                // one the SDK was built with.
                sdk.setupUI(activity, 0);
            }

            @Override
            public void onFailure(OTResponse otResponse) {
                Log.d("Onetrust", otResponse.toString());
                // On a failed load the splash screen still continues to main, so it is not left
                // waiting for a banner that will not appear.
                if (activity instanceof OneTrustSplachScreenActivity) {
                    ((OneTrustSplachScreenActivity) activity).continueToMain();
                }

            }
        });
    }


    //  Passes the current OneTrust consent state to the page loaded in the web view
    public void applyConsentToWebView(WebView webView) {
        // Needs sdk to be set. The script is prefixed with "javascript:" and run with no result
        // callback, so failures in the page are not reported back.
        String javascript = sdk.getOTConsentJSForWebView();
        Log.d("OneTrust", "jsToPass: " + javascript);

        webView.evaluateJavascript("javascript:" + javascript, null);
     }

    public void registerCategoryReceiver() {
        L.log("Onetrust", "registerReceiver ");
        // Each call builds a new receiver and overwrites the field, so only the latest one can
        // later be unregistered.
        consentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Onetrust", " categor2Receiver trigged ");
                logConsentStatus();
           }
        };
        // Matches broadcasts whose action is "C0002", the same id that logConsentStatus reads as
        // the performance group.
        activity.registerReceiver(consentReceiver, new IntentFilter("C0002"));
    }




    public boolean shouldShowBanner() {
        return sdk.shouldShowBanner();
    }

    public void showPreferenceCenter(){
        // Opens the preference center on the activity bound now. Its outcome arrives through the
        // listener added in init.
        sdk.showPreferenceCenterUI(activity);
    }



    public void logConsentStatus() {

        // Each group is read through a new SDK object built on the bound activity rather than
        // through the sdk field. Only the value for "C0002" affects tracking; the other groups are
        // only logged.
        L.log("Onetrust", "statusForOneTrustCategorys  necessaryCookies (C0001) " + new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0001"));
        int perfCookies = new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0002");
        L.log("Onetrust", "statusForOneTrustCategorys  performanceCookies (C0002) " + perfCookies );
        L.log("Onetrust", "statusForOneTrustCategorys  functionalCookies (C0003) " + new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0003"));
        L.log("Onetrust", "statusForOneTrustCategorys  targetingCookies (C0004) " + new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0004"));
        L.log("Onetrust", "statusForOneTrustCategorys  socialMediaCookies (C0005) " + new OTPublishersHeadlessSDK(activity).getConsentStatusForGroupId("C0005"));


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // 1 means the performance cookie group has been consented to
        if(perfCookies == 1)
        {
            activity.tracker.setTrackingEnabled(true);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            // The user id is set only when collection is turned on; the off branch leaves whatever
            // id was set earlier.
            firebaseAnalytics.setUserId(User.getUserId());
            L.log("Onetrust", "statusForOneTrustCategorys  firebaseAnalytics  Collection enabled ");
        }
        else {
            activity.tracker.setTrackingEnabled(false);
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            L.log("Onetrust", "statusForOneTrustCategorys  firebaseAnalytics  Collection disabled ");
        }

    }

    public void unregisterReceivers() {
        L.log("Onetrust", "unregisterReceivers ");
        // Removes the receiver from the activity bound now. Android throws
        // IllegalArgumentException if that receiver was never registered on it, so
        // registerCategoryReceiver must have run on the same activity first.
        activity.unregisterReceiver(consentReceiver);

    }


}
