package com.velrotor.reader.base.utils.android;

import com.velrotor.reader.base.utils.Screen;

/**
 * Rules that depend on the kind of device.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    public static boolean isTablet() {
        return Screen.isTablet();
    }

    /** On tablets the kiosk is closed once the reader has been opened from it. */
    public static boolean shouldCloseKiosk() {
        // Tied to the tablet check, so the rule follows Screen's smallest-width threshold of 600
        // dp.
        return isTablet();
    }
}
