package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.res.Resources;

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

    public boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }

    public int getInteger(int id) {
        return getResources().getInteger(id);
    }
}
