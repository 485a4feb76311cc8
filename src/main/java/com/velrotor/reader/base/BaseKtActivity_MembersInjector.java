/*
 * Static setters for BaseKtActivity's injected fields, one per field; each writes the protected
 * field directly, so a call from a screen's injectDependencies replaces what onCreate took from
 * the core graph.
 */
package com.velrotor.reader.base;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

public final class BaseKtActivity_MembersInjector {
  private BaseKtActivity_MembersInjector() {
  }

  /**
   * A non-null factory here makes getViewModel use it instead of the default ViewModelProvider
   * factory.
   */
  public static void injectViewModelFactory(BaseKtActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Replaces the AppResources that onCreate read from the core graph.
   */
  public static void injectAppResources(BaseKtActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }

  public static void injectAnalyticsResources(BaseKtActivity instance,
      AnalyticsResources analyticsResources) {
    instance.analyticsResources = analyticsResources;
  }

  public static void injectAppPrefs(BaseKtActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAudioPlayerHelper(BaseKtActivity instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectAudioRepository(BaseKtActivity instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
