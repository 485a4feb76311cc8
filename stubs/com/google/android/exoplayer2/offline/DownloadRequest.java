// Stand-in for ExoPlayer's com.google.android.exoplayer2.offline.DownloadRequest (ExoPlayer is served by no
// registry here): what to download (a URI) under which id, and the cache key its bytes are kept under.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import androidx.annotation.Nullable;

public final class DownloadRequest {
    public final String id;
    public final Uri uri;
    /** The key of the bytes in the cache; null means the URI. */
    @Nullable
    public final String customCacheKey;

    private DownloadRequest(String id, Uri uri, @Nullable String customCacheKey) {
        this.id = id;
        this.uri = uri;
        this.customCacheKey = customCacheKey;
    }

    public static final class Builder {
        private final String id;
        private final Uri uri;
        @Nullable
        private String customCacheKey;

        public Builder(String id, Uri uri) {
            this.id = id;
            this.uri = uri;
        }

        public Builder setCustomCacheKey(@Nullable String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(id, uri, customCacheKey);
        }
    }
}
