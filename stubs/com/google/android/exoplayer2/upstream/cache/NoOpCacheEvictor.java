// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor (ExoPlayer is served by
// no registry here): an evictor that never drops anything, as a cache of downloads needs.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {
}
