package com.velrotor.reader.base.network

import com.velrotor.reader.base.ContextHolder
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

/**
 * The one HTTP client of the helpers that fetch without Retrofit; its disk cache serves the
 * cache-control headers those requests set.
 */
object OkHttpFactory {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of cached responses, in the "http" folder of the app's
     * cache directory.
     */
    private const val CACHE_SIZE = 10L * 1024 * 1024

    /**
     * Built once, on first use, so all helpers share one cache and connection pool. ContextHolder
     * must hold the context by then.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(Cache(File(ContextHolder.getInstance().context.cacheDir, "http"), CACHE_SIZE))
            .build()
    }
}
