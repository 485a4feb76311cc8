package com.velrotor.reader.base.utils;

import android.content.res.Configuration;

import com.velrotor.reader.base.ContextHolder;

/**
 * The device's screen, from the current configuration.
 */
public final class Screen {
    /** Smallest width from which the layouts treat the device as a tablet (dp). */
    private static final int TABLET_MIN_WIDTH_DP = 600;
    /** Smallest width of a large (10 inch) tablet (dp). */
    private static final int LARGE_TABLET_MIN_WIDTH_DP = 720;

    private Screen() {
    }

    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device counts as a tablet in
        // both orientations.
        return configuration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isLargeTablet() {
        return configuration().smallestScreenWidthDp >= LARGE_TABLET_MIN_WIDTH_DP;
    }

    public static boolean isLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static Configuration configuration() {
        // Read anew on every call rather than cached.
        return ContextHolder.Companion.getInstance().getContext().getResources().getConfiguration();
    }
}
