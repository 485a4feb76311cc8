package com.velrotor.reader;

import android.os.Environment;

import com.velrotor.areader.Onetrust;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import standin.server.ReaderServer;

/**
 * The manifest's Application as the tests start it: each test is a new process (Robolectric keeps
 * static singletons from test to test, so they are dropped first), and the app talks to the server
 * stand-in on a free loopback port.
 */
public class TestApplication extends Application {
    /**
     * Port 0 lets the system pick a free port. The chosen base URL comes from getBaseUrl().
     */
    public static final ReaderServer SERVER = ReaderServer.start(0);

    @Override
    public void onCreate() {
        // the device's shared storage is mounted, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Singletons are cleared before super.onCreate, so the app's startup builds new ones.
        forget(CoreComponentWrapper.class);
        forget(GenericComponentWrapper.class);
        forget(DatabaseHelper.class);
        forget(Onetrust.class);
        super.onCreate();
        // Set after super.onCreate, so the app's setup has run before the base URL is written.
        AppPrefs.Companion.getInstance().setServerUrl(SERVER.getBaseUrl());
    }

    /** Drops a singleton, as a new process would not have it. */
    public static void forget(Class<?> singleton) {
        try {
            // Needs a static field named "instance". Any reflection failure becomes an
            // IllegalStateException.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
