package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

/**
 * Values set on the debug settings screen.
 */
public final class DebugPrefsUtil {
    public static final String KEY_DEBUG_REGION_TITLE = "debug_region_title";

    private DebugPrefsUtil() {
    }

    /** The title to show as an extra region in the region picker, or null when none is set. */
    public static String getDebugRegionTitle() {
        // Null is the default, so a key that was never written reads as no extra region.
        return ReaderPreferenceUtilities.getString(KEY_DEBUG_REGION_TITLE, null);
    }
}
