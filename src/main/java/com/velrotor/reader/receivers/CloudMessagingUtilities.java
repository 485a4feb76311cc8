package com.velrotor.reader.receivers;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UserConfig;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Push messages: the device's messaging token (from the messaging service) and the titles it gets
 * messages for, sent to the push server (R.string.push_registration_path).
 */
public final class CloudMessagingUtilities {
    private static final String TAG = "CloudMessagingUtilities";

    private CloudMessagingUtilities() {
    }

    /** The device's messaging token, or null while the messaging service has none. */
    public static String getToken() {
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // This doesn't wait for the task. An unfinished or failed task gives null.
        return token.isSuccessful() ? token.getResult() : null;
    }

    /**
     * Registers the token for the titles of all kiosks while push messages are on (the choice the settings
     * save); true when the server took it.
     */
    public static boolean registerTitles(String token) {
        // The stored choice wins; when nothing is stored, the R.bool default decides.
        if (!ReaderPreferenceUtilities.getBoolean("com.velrotor.reader.google_push_messaging",
                Application.getVolatileResources().getBoolean(R.bool.push_messaging_default))) {
            return false;
        }
        // All titles go as one comma-separated value.
        return send(token, StringHelper.join(UserConfig.getAllTitles(), ","));
    }

    /**
     * Turns push messages on: registers the titles, off the main thread, when there is a token. Registrations
     * go out one at a time, in the order asked, on the serial queue the kiosk's registration also uses.
     */
    public static void register() {
        final String token = getToken();
        if (token != null) {
            // The token is read on the caller's thread; only the network call is queued. The
            // true/false result is dropped.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> registerTitles(token));
        }
    }

    /** Turns push messages off: registers the token for no titles, off the main thread. */
    public static void unregister() {
        final String token = getToken();
        if (token != null) {
            // Registering the token for an empty title list is how push messages are turned off.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> send(token, ""));
        }
    }

    private static boolean send(String token, String titles) {
        String url = URLHelper.resolveUrl(Application.getVolatileResources().getString(R.string.push_registration_path));
        Request request = new Request.Builder().url(url)
                .post(new FormBody.Builder().add("token", token).add("titles", titles).add("platform", "android").build())
                .build();
        // try-with-resources closes the response and its body on every path.
        try (Response response = OkHttpFactory.INSTANCE.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                L.warn(TAG, "Push registration refused: " + response.code());
            }
            // Only a 2xx code counts as taken. I/O failures are logged and returned as false, not
            // thrown.
            return response.isSuccessful();
        } catch (IOException e) {
            L.warn(TAG, "Push registration failed: " + e.getMessage());
            return false;
        }
    }
}
