package com.velrotor.reader.base.utils;

import android.content.Context;

import com.velrotor.reader.base.ContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * The app's configuration that ships with it (assets/app_config.json): its kiosks with their titles,
 * regions and tabs, and the app-wide settings around them.
 */
public final class AppConfig {
    public static final String FILE_NAME = "app_config.json";

    /**
     * Built once, on the first getInstance. The lock there makes every caller get the same object.
     */
    private static AppConfig instance;

    private final JSONObject json;
    private final Configuration configuration;
    private final Kiosks kiosks;

    private AppConfig(JSONObject json) {
        this.json = json;
        // Both views read this same JSONObject, so a change to it shows everywhere.
        this.configuration = new Configuration();
        this.kiosks = new Kiosks();
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(read(ContextHolder.Companion.getInstance().getContext()));
        }
        return instance;
    }

    /** The whole configuration. */
    public JSONObject getConfig() {
        return json;
    }

    /** Whether the library shows its issues in a grid rather than a list. */
    public boolean useGridLayout() {
        // A missing key gives false.
        return getConfig().optBoolean("use_grid_layout");
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Kiosks getKiosks() {
        return kiosks;
    }

    private static JSONObject read(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            return new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or malformed file fails getInstance. The instance stays null, so the next
            // call tries again.
            throw new IllegalStateException("Can't read " + FILE_NAME, e);
        }
    }

    /** Views of the configuration for the screens. */
    public final class Configuration {
        public JSONObject getJson() {
            return json;
        }

        /** The configuration of the kiosk with the given id, which also serves as its customer key. */
        public JSONObject getCustomerConfig(String customer) {
            return kiosks.getKiosk(customer);
        }
    }

    /** The configured kiosks, in their order. */
    public final class Kiosks {
        private JSONArray list() {
            JSONArray list = json.optJSONArray("kiosks");
            // Without a "kiosks" array the list is empty, and getKioskAt then gives null.
            return list != null ? list : new JSONArray();
        }

        public JSONObject getKioskAt(int index) {
            // An index out of range gives null.
            return list().optJSONObject(index);
        }

        /** The kiosk with the given id; the first kiosk when no kiosk has that id (e.g. for null). */
        public JSONObject getKiosk(String id) {
            JSONArray list = list();
            for (int i = 0; i < list.length(); i++) {
                JSONObject kiosk = list.optJSONObject(i);
                // A null id never matches, because equals(null) is false, so it falls through to
                // the first kiosk.
                if (kiosk != null && kiosk.optString("id").equals(id)) {
                    return kiosk;
                }
            }
            // Null when there are no kiosks.
            return getKioskAt(0);
        }
    }
}
