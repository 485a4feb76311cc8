package com.velrotor.reader.base.model.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads org.json arrays of the app's configuration; a missing (null) array reads as empty.
 */
public final class JSONHelper {
    private JSONHelper() {
    }

    public static String[] toStringArray(JSONArray array) {
        if (array == null) {
            // A missing array reads as empty, so callers can loop without a null check.
            return new String[0];
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // Numbers and booleans come back as their text.
            strings[i] = array.optString(i);
        }
        return strings;
    }

    /** The array's objects; entries that aren't objects are left out. */
    public static Iterable<JSONObject> objectIterator(JSONArray array) {
        // A fresh list is built on each call, so changing it leaves the array untouched.
        List<JSONObject> objects = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    objects.add(object);
                }
            }
        }
        return objects;
    }
}
