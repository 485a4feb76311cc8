/*
 * Assigns a Navigator to the navigator field of an existing activity.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.navigator.Navigator;

public final class AudioUniverseActivity_MembersInjector {
  public static void injectNavigator(AudioUniverseActivity instance,
      Navigator navigator) {
    instance.navigator = navigator;
  }
}
