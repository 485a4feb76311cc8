package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * The reader's application: builds the resource wrappers once and hands them to the screens.
 */
public class Application extends android.app.Application {
    private static VolatileResources volatileResources;

    @Override
    public void onCreate() {
        super.onCreate();
        volatileResources = new VolatileResources(this);
        ContextHolder.Companion.init(this, new AppResources(this, volatileResources));
    }

    public static VolatileResources getVolatileResources() {
        return volatileResources;
    }
}
