package com.velrotor.reader.base.utils;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Response;

/**
 * Small helpers without a better home.
 */
public final class Utils {
    private Utils() {
    }

    /** Closes a stream, response or other resource, ignoring null and errors while closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a resource that fails to close
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeResponse(Response response) {
        closeQuietly(response);
    }
}
