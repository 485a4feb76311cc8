package com.velrotor.reader.base.network.api;

/**
 * Retrofit interface of the cache server.
 */
public interface CacheApi {
}
