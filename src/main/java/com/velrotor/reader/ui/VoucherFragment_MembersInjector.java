/*
 * Two static setters write an AuthenticateManager and a UserPreferences into a VoucherFragment;
 * its check reads the manager and its onAccepted reads the preferences, so both must be assigned
 * before either runs.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * Assigns injected dependencies straight into VoucherFragment fields.
 */
public final class VoucherFragment_MembersInjector {
  public static void injectAuthenticateManager(VoucherFragment instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  public static void injectUserPreferences(VoucherFragment instance, UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }
}
