// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.cache.SimpleCache (ExoPlayer is served by no
// registry here). Each resource is one file in the cache folder, written whole from position 0 and named after
// its key; the real one keeps spans of resources and an index in the database.
package com.google.android.exoplayer2.upstream.cache;

import android.util.Base64;

import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;

public final class SimpleCache implements Cache {
    private static final String SUFFIX = ".exo";
    private static final String TEMP_SUFFIX = ".tmp";

    private final File cacheDir;

    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        // Evictor and database are ignored; unlike ExoPlayer, a second cache on one folder doesn't
        // throw.
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    @Override
    public synchronized File startFile(String key, long position, long length) throws CacheException {
        if (position != 0) {
            throw new CacheException("This cache keeps resources whole, from position 0");
        }
        cacheDir.mkdirs();
        return new File(cacheDir, fileName(key) + TEMP_SUFFIX);
    }

    @Override
    public synchronized void commitFile(File file, long length) throws CacheException {
        String name = file.getName();
        if (!name.endsWith(TEMP_SUFFIX) || file.length() != length) {
            throw new CacheException("Not a file from startFile, or of another length: " + file);
        }
        File target = new File(cacheDir, name.substring(0, name.length() - TEMP_SUFFIX.length()));
        if (!file.renameTo(target)) {
            throw new CacheException("Cannot commit " + file);
        }
    }

    private static String fileName(String key) {
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + SUFFIX;
    }
}
