package com.velrotor.reader.base.utils;

import java.io.Closeable;
import java.io.IOException;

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
            // Only IOException is swallowed; a runtime exception from close() still reaches the
            // caller.
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a resource that fails to close
        }
    }
}
