// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.cache.CacheEvictor (ExoPlayer is served by no
// registry here): decides what a cache drops when it grows; the stand-in cache asks it nothing.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
