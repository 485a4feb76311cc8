/*
 * Assigns the given UserPreferences straight to StandardLoginFragment's public field, which the
 * fragment's onViewCreated reads.
 */
package com.velrotor.reader.login;

import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * Assigns injected dependencies straight into StandardLoginFragment fields.
 */
public final class StandardLoginFragment_MembersInjector {
  public static void injectUserPreferences(StandardLoginFragment instance, UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }
}
