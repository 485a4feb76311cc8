package com.velrotor.reader.receivers;

// TEMP placeholder (account group): the kiosk group owns CloudMessagingUtilities.
public final class CloudMessagingUtilities {
    public static void register() {
    }

    public static void unregister() {
    }
}
