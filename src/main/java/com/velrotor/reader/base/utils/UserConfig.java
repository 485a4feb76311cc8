package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's choices within the configured kiosks: the current kiosk, the region and tab chosen in
 * each kiosk, and the titles picked in the title picker. The titles a kiosk shows are those of the
 * chosen region when it has any, otherwise the kiosk's own.
 */
public final class UserConfig {
    static final String KEY_CURRENT_KIOSK = "user_config.current_kiosk";
    /**
     * Prefix; the kiosk id is appended, so each kiosk keeps its own region.
     */
    static final String KEY_REGION = "user_config.region.";
    /**
     * Prefix; the kiosk id is appended, so each kiosk keeps its own tab position.
     */
    static final String KEY_TAB_POSITION = "user_config.tab_position.";
    static final String KEY_USER_TITLES = "user_config.user_titles";

    private UserConfig() {
    }

    public static void setCurrentKiosk(String kioskId) {
        ReaderPreferenceUtilities.putString(KEY_CURRENT_KIOSK, kioskId);
    }

    /**
     * Id of the current kiosk; until one is set, the default kiosk: the one whose "numeric_id" is the
     * configuration's "kiosk_id", else the first configured kiosk.
     */
    public static String getCustomer() {
        String kioskId = ReaderPreferenceUtilities.getString(KEY_CURRENT_KIOSK, null);
        if (kioskId != null) {
            return kioskId;
        }
        // A kiosk without "numeric_id" reads as 0, so the -1 default matches no such kiosk and the
        // first kiosk is taken.
        int defaultId = AppConfig.getInstance().getConfig().optInt("kiosk_id", -1);
        for (int i = 0; kiosks().getKioskAt(i) != null; i++) {
            if (kiosks().getKioskAt(i).optInt("numeric_id") == defaultId) {
                return kiosks().getKioskAt(i).optString("id");
            }
        }
        return kiosks().getKioskAt(0).optString("id");
    }

    /** Numeric id ("numeric_id") of the kiosk set as current, or the default when none is set. */
    public static int getSelectedKioskId(int defaultId) {
        String kioskId = ReaderPreferenceUtilities.getString(KEY_CURRENT_KIOSK, null);
        if (kioskId == null) {
            return defaultId;
        }
        // A stored kiosk that lacks "numeric_id" also yields the default.
        return kiosks().getKiosk(kioskId).optInt("numeric_id", defaultId);
    }

    /** The titles (customer ids) the kiosk shows. */
    public static String[] getTitles(String kioskId) {
        JSONObject kiosk = kiosks().getKiosk(kioskId);
        int regionId = getRegionId(kiosk.optString("id"));
        JSONArray regions = kiosk.optJSONArray("regions");
        // Region 0 means none chosen. A chosen region that is not listed, or whose titles are
        // missing or empty, falls back to the kiosk's own titles.
        if (regionId > 0 && regions != null) {
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.optJSONObject(i);
                if (region != null && region.optInt("id") == regionId) {
                    String[] titles = toArray(region.optJSONArray("titles"));
                    if (titles.length > 0) {
                        return titles;
                    }
                }
            }
        }
        return toArray(kiosk.optJSONArray("titles"));
    }

    /** The titles of the current kiosk. */
    public static String[] getTitles() {
        return getTitles(getCustomer());
    }

    /** The titles of all kiosks, each once. */
    public static String[] getAllTitles() {
        // LinkedHashSet drops titles that several kiosks share and keeps the order of first
        // appearance.
        Set<String> titles = new LinkedHashSet<>();
        JSONArray kiosks = AppConfig.getInstance().getConfig().optJSONArray("kiosks");
        for (int i = 0; kiosks != null && i < kiosks.length(); i++) {
            JSONObject kiosk = kiosks.optJSONObject(i);
            if (kiosk != null) {
                for (String title : getTitles(kiosk.optString("id"))) {
                    titles.add(title);
                }
            }
        }
        return titles.toArray(new String[0]);
    }

    /** The current kiosk's own titles, before any region choice. */
    public static String[] getDefaultTitles() {
        return toArray(kiosks().getKiosk(getCustomer()).optJSONArray("titles"));
    }

    /** Titles picked by the user, comma-separated, or null when the user picked none. */
    public static String getUserTitles() {
        return ReaderPreferenceUtilities.getString(KEY_USER_TITLES, null);
    }

    /** The picked titles as an array, or null when there are none. */
    public static String[] toTitleArray(String userTitles) {
        // An empty string counts as no pick, like null.
        if (userTitles == null || userTitles.isEmpty()) {
            return null;
        }
        return splitValues(userTitles);
    }

    /** The comma-separated values; an empty value for null. */
    public static String[] splitValues(String values) {
        // split drops trailing empty values but keeps inner ones: "a,b," gives [a, b], "a,,b"
        // gives [a, "", b].
        return values == null ? new String[]{""} : values.split(",");
    }

    /** The region chosen in the kiosk, or 0 when none is chosen. */
    public static int getRegionId(String kioskId) {
        // 0 means no region, so getTitles only looks for regions with a positive id.
        return ReaderPreferenceUtilities.getInt(KEY_REGION + kioskId, 0);
    }

    public static void setRegion(int regionId, String kioskId) {
        ReaderPreferenceUtilities.putInt(KEY_REGION + kioskId, regionId);
    }

    public static int getTabPosition(String kioskId, int defaultPosition) {
        return ReaderPreferenceUtilities.getInt(KEY_TAB_POSITION + kioskId, defaultPosition);
    }

    public static void setTabPosition(int position, String kioskId) {
        ReaderPreferenceUtilities.putInt(KEY_TAB_POSITION + kioskId, position);
    }

    private static AppConfig.Kiosks kiosks() {
        return AppConfig.getInstance().getKiosks();
    }

    private static String[] toArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // Entries that are numbers come out as their text, e.g. 12 as "12".
            strings[i] = array.optString(i);
        }
        return strings;
    }
}
