/*
 * Static setters that put an AudioRepository, AppPrefs and AppResources into a
 * SplashScreenActivity's package-visible fields; SplashScreenActivity.injectDependencies calls all
 * three with objects taken from the core component.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.preferences.AppPrefs;

public final class SplashScreenActivity_MembersInjector {
  private SplashScreenActivity_MembersInjector() {
  }

  public static void injectAudioRepository(SplashScreenActivity instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectAppPrefs(SplashScreenActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAppResources(SplashScreenActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
