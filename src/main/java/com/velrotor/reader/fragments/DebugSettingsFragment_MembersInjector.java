/*
 * Static helpers that each assign one supplied collaborator straight into the matching field of a
 * DebugSettingsFragment. The calls are independent and can run in any order, and no value is
 * checked before it is stored.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.VolatileResources;

public final class DebugSettingsFragment_MembersInjector {
  public static void injectAuthenticateManager(DebugSettingsFragment instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  public static void injectAppPrefs(DebugSettingsFragment instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectVolatileResources(DebugSettingsFragment instance,
      VolatileResources volatileResources) {
    instance.volatileResources = volatileResources;
  }
}
