// Stand-in for the headless consent SDK (a commercial SDK that no registry serves). It keeps the user's
// choice and each consent group's status on the device, shows a plain banner and preference centre,
// fires the listener's events and broadcasts each group's status under the group id as the action, when it
// is set up and when a choice is saved.
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    /** Extra of the group broadcast: the group's status, 1 granted, 0 refused. */
    public static final String EXTRA_GROUP_STATUS = "OT_GROUP_STATUS";
    static final String PREFERENCES = "ot_consent";
    static final String KEY_CHOICE_MADE = "choice_made";
    /** Strictly necessary, performance, functional, targeting, social media. */
    static final String[] GROUPS = {"C0001", "C0002", "C0003", "C0004", "C0005"};
    static final String[] GROUP_NAMES = {"Strictly necessary", "Performance", "Functional", "Targeting", "Social media"};

    private final Context context;
    private final SharedPreferences preferences;
    private OTEventListener listener;
    private JSONObject sdkData;
    private View banner;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void addEventListener(OTEventListener listener) {
        this.listener = listener;
    }

    /** Sets the SDK up for a domain and language; answers on the main thread, as the download would. */
    public void initOTSDKData(String domainUrl, String domainId, String languageCode, Object params, OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isEmpty(domainUrl) || isEmpty(domainId) || isEmpty(languageCode)) {
                callback.onFailure(new OTResponse("OT_ERROR", 400, "domain URL, domain id and language are required", null));
                return;
            }
            try {
                sdkData = new JSONObject().put("domainUrl", domainUrl).put("domainId", domainId)
                        .put("language", languageCode).put("groups", groupStatuses());
            } catch (JSONException e) {
                callback.onFailure(new OTResponse("OT_ERROR", 500, e.getMessage(), null));
                return;
            }
            broadcastStatuses();
            callback.onSuccess(new OTResponse("OT_SUCCESS", 200, "data set up", sdkData.toString()));
        });
    }

    public JSONObject getOTSDKData() {
        return sdkData;
    }

    /** The banner shows while the user has made no choice yet. */
    public boolean shouldShowBanner() {
        return !preferences.getBoolean(KEY_CHOICE_MADE, false);
    }

    /** Status of a consent group: 1 granted, 0 refused, -1 unknown. */
    public int getConsentStatusForGroupId(String groupId) {
        return preferences.getInt(groupId, -1);
    }

    /** Shows the banner at the bottom of the activity when the user has not chosen yet. */
    public void setupUI(FragmentActivity activity, int uiType) {
        // uiType is ignored and only the banner is shown here, while the SDK uses uiType to choose
        // which view to show.
        if (!shouldShowBanner() || banner != null) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(33, 33, 33));
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText("We use cookies and similar technologies to measure and improve the app. Choose whether you allow them.");
        layout.addView(text);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(activity, "Reject all", v -> {
            saveChoice(false);
            removeBanner();
            listener.onBannerClickedRejectAll();
            bannerHidden("Banner - Reject All");
        }));
        buttons.addView(button(activity, "Accept all", v -> {
            saveChoice(true);
            removeBanner();
            listener.onBannerClickedAcceptAll();
            bannerHidden("Banner - Allow All");
        }));
        layout.addView(buttons);
        banner = layout;
        activity.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A listener must be added before this, while the SDK itself runs without one.
        listener.onShowBanner();
    }

    /** Shows each optional group with its status; confirming stores the checked ones. */
    public void showPreferenceCenterUI(FragmentActivity activity) {
        String[] names = new String[GROUPS.length - 1];
        boolean[] checked = new boolean[GROUPS.length - 1];
        for (int i = 1; i < GROUPS.length; i++) {
            names[i - 1] = GROUP_NAMES[i];
            checked[i - 1] = getConsentStatusForGroupId(GROUPS[i]) == 1;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy preferences")
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    checked[which] = isChecked;
                    listener.onPreferenceCenterPurposeConsentChanged(GROUPS[which + 1], isChecked ? 1 : 0);
                })
                .setPositiveButton("Confirm my choices", (dialog, which) -> {
                    int[] statuses = new int[GROUPS.length];
                    statuses[0] = 1;
                    for (int i = 1; i < GROUPS.length; i++) {
                        statuses[i] = checked[i - 1] ? 1 : 0;
                    }
                    save(statuses);
                    listener.onPreferenceCenterConfirmChoices();
                })
                .setOnDismissListener(dialog -> listener.onHidePreferenceCenter())
                .show();
        listener.onShowPreferenceCenter();
    }

    /** A script that hands the stored consent to a web page. */
    public String getOTConsentJSForWebView() {
        return "window.OTExternalConsent = " + groupStatuses() + ";";
    }

    private void saveChoice(boolean acceptAll) {
        int[] statuses = new int[GROUPS.length];
        for (int i = 0; i < GROUPS.length; i++) {
            statuses[i] = acceptAll || i == 0 ? 1 : 0;
        }
        save(statuses);
    }

    private void save(int[] statuses) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean(KEY_CHOICE_MADE, true);
        for (int i = 0; i < GROUPS.length; i++) {
            editor.putInt(GROUPS[i], statuses[i]);
        }
        editor.apply();
        broadcastStatuses();
    }

    /** Broadcasts each group's stored status, under the group id as the action. */
    private void broadcastStatuses() {
        for (String group : GROUPS) {
            context.sendBroadcast(new Intent(group).putExtra(EXTRA_GROUP_STATUS, getConsentStatusForGroupId(group)));
        }
    }

    private JSONObject groupStatuses() {
        JSONObject groups = new JSONObject();
        try {
            for (String group : GROUPS) {
                groups.put(group, getConsentStatusForGroupId(group));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return groups;
    }

    private void removeBanner() {
        ((ViewGroup) banner.getParent()).removeView(banner);
        banner = null;
    }

    /** As the SDK does after a banner button: the banner is hidden, and with it every SDK view. */
    private void bannerHidden(String interactionType) {
        listener.onHideBanner();
        listener.allSDKViewsDismissed(interactionType);
    }

    private static Button button(Context context, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
