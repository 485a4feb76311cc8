package com.velrotor.reader.utilities.android;

import android.content.res.Resources;
import android.util.TypedValue;

import com.velrotor.reader.Application;

/**
 * The app's resources for code without a context.
 */
public final class ResourcesUtilities {
    private ResourcesUtilities() {
    }

    public static String getString(int id) {
        // Reads through the volatile resources. The other getters read the app context's resources
        // directly.
        return Application.getVolatileResources().getString(id);
    }

    /** The text with its styling. */
    public static CharSequence getText(int id) {
        return resources().getText(id);
    }

    /** Whether the text holds anything. */
    public static boolean hasValue(String value) {
        return value != null && value.length() > 0;
    }

    /** A float resource (a unitless dimen item). */
    public static float getFloat(int id) {
        TypedValue value = new TypedValue();
        // true resolves resource references down to the final value. getFloat is meaningful only
        // when that value is a float.
        resources().getValue(id, value, true);
        return value.getFloat();
    }

    /** Height of the system status bar in pixels. */
    public static int getStatusBarHeight() {
        // The platform dimen is looked up by name. getIdentifier returns 0 when it is absent, and
        // the height is then 0.
        int id = resources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources().getDimensionPixelSize(id) : 0;
    }

    /** Height of the action bar (toolbar, tab strip) in pixels. */
    public static int getActionBarHeight() {
        TypedValue value = new TypedValue();
        // Resolved against the app context's theme. The method returns 0 when the theme has no
        // action bar size.
        if (Application.getAppContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, resources().getDisplayMetrics());
        }
        return 0;
    }

    private static Resources resources() {
        return Application.getAppContext().getResources();
    }
}
