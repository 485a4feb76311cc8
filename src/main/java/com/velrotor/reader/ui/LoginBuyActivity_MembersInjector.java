/*
 * Copies the injected AuthenticateManager into LoginBuyActivity's public field, which onPurchased
 * later reads.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

/**
 * Assigns injected dependencies straight into LoginBuyActivity fields.
 */
public final class LoginBuyActivity_MembersInjector {
  public static void injectAuthenticateManager(LoginBuyActivity instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
