/*
 * Wraps a context and reads each resource value from it on every call instead of holding it, so a
 * value is whatever the context's resources return at that moment. Every getter goes through
 * getResources(), except getColor, which passes the context itself to ContextCompat.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

/**
 * Resource values that a configuration may change while the app runs (URLs, flags, numbers).
 */
public class VolatileResources {
    private final Context context;

    public VolatileResources(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public String getFormattedString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    /**
     * Only forwards to getFormattedString, so both names give the same text for the same
     * arguments; a call with just an id still resolves to getString(int), because Java prefers the
     * non-varargs overload.
     */
    public String getString(int id, Object... formatArgs) {
        return getFormattedString(id, formatArgs);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    /** The resource's name without package and type, e.g. "nav_drawer_info". */
    public String getResourceEntryName(int id) throws Resources.NotFoundException {
        return getResources().getResourceEntryName(id);
    }

    public boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }

    public int getInteger(int id) {
        return getResources().getInteger(id);
    }
}
