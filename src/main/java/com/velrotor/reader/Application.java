package com.velrotor.reader;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * The reader's application: builds the core graph once and hands its resources to the screens.
 */
public class Application extends android.app.Application {
    private static VolatileResources volatileResources;

    @Override
    public void onCreate() {
        super.onCreate();
        CoreComponent core = CoreComponentWrapper.Companion.getComponent(this);
        volatileResources = core.getVolatileResources();
        ContextHolder.Companion.init(this, core.getAppResources());
    }

    public static VolatileResources getVolatileResources() {
        return volatileResources;
    }
}
