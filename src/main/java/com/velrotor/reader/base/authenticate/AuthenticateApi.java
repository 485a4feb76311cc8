package com.velrotor.reader.base.authenticate;

/**
 * Retrofit interface of the authentication server.
 */
public interface AuthenticateApi {
}
