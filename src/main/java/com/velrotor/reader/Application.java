package com.velrotor.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/**
 * The reader's application: builds the core graph and the screens' graph once and hands their resources to the
 * screens.
 */
public class Application extends android.app.Application {
    private static Application instance;
    private static VolatileResources volatileResources;
    private static AppResources appResources;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before initialize. ensureInitialized later reaches initialize through
        // it, so that method works only once onCreate has run.
        instance = this;
        initialize();
        // The screens' graph over the core graph; it also follows whether the app is in front.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(
                GenericComponentWrapper.Companion.obtainComponent(this).getForegroundBackgroundListener());
    }

    private void initialize() {
        CoreComponent core = CoreComponentWrapper.Companion.getComponent(this);
        volatileResources = core.getVolatileResources();
        appResources = core.getAppResources();
        // ContextHolder gets appResources only after it has been read from the core graph just
        // above.
        ContextHolder.Companion.init(this, appResources);
    }

    /** Sets up the app's shared state if that has not happened yet. */
    public static synchronized void ensureInitialized() {
        // The method is synchronized on the class, so two callers cannot both run initialize here.
        // A non-null volatileResources marks that initialize has run.
        if (volatileResources == null) {
            instance.initialize();
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    public static VolatileResources getVolatileResources() {
        return volatileResources;
    }

    public static AppResources getAppResources() {
        return appResources;
    }

    public static boolean isPhone() {
        return !Screen.isTablet();
    }

    public static boolean isDebuggable() {
        // FLAG_DEBUGGABLE is one bit of the flags mask, so other set bits do not affect the
        // result.
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Whether the kiosk keeps the toolbar's title shown over the header photo. */
    public static boolean isToolbarTitleAlwaysVisible() {
        // This reads volatileResources, which stays null until initialize has run.
        return volatileResources.getBoolean(R.bool.toolbar_title_always_visible);
    }

    /** Whether the library shows each issue's top story next to its cover. */
    public static boolean isTopStoryCoversEnabled() {
        return volatileResources.getBoolean(R.bool.top_story_covers_enabled);
    }

    /** Whether web views drop their cache before loading. */
    public static boolean shouldClearCache() {
        return volatileResources.getBoolean(R.bool.clear_web_view_cache);
    }
}
