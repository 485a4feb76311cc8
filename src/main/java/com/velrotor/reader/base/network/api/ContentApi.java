package com.velrotor.reader.base.network.api;

/**
 * Retrofit interface of the content server.
 */
public interface ContentApi {
}
