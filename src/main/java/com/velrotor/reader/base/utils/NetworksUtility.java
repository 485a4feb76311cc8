/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. It
 * looks this up again on each call through the context that ContextHolder holds, and keeps no
 * state between calls.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.base.ContextHolder;

/**
 * The device's network connection.
 */
public final class NetworksUtility {
    private NetworksUtility() {
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isOffline() {
        return !isConnected();
    }

    /** The ConnectivityManager.TYPE_* of the active network, or -1 without one. */
    public static int getConnectionType() {
        NetworkInfo info = activeNetwork();
        return info != null ? info.getType() : -1;
    }

    /**
     * Null when the system service is missing or no network is active; isConnected turns this into
     * false and getConnectionType into -1.
     */
    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ContextHolder.Companion.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
