// Stand-in for org.chromium.customtabsclient.shared.KeepAliveService of the Custom Tabs client sample (source only, in no package registry): the service a browser binds to keep the app alive.
package org.chromium.customtabsclient.shared;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Does nothing but be bound: while a browser holds it, the app's process is kept.
 */
public class KeepAliveService extends Service {
    private static final Binder BINDER = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
