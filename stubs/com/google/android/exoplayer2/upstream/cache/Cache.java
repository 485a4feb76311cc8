// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.cache.Cache (ExoPlayer is served by no registry
// here): keeps media bytes on the device under a key per resource.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface Cache {
    /** A file to write the bytes of key from position on; they count once commitFile is called. */
    File startFile(String key, long position, long length) throws CacheException;

    /** Adds a file written after startFile to the cache. */
    void commitFile(File file, long length) throws CacheException;

    class CacheException extends java.io.IOException {
        public CacheException(String message) {
            super(message);
        }
    }
}
