/*
 * Builds DynamicActivityViewModel objects for dependency injection. get() asks both providers for
 * an audio manager and helper, then hands them to newInstance, which calls the constructor. create
 * only wraps the two providers and does no work.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

public final class DynamicActivityViewModel_Factory implements Factory<DynamicActivityViewModel> {
  private final javax.inject.Provider<AudioPlayerManager> managerProvider;

  private final javax.inject.Provider<AudioPlayerHelper> helperProvider;

  public DynamicActivityViewModel_Factory(
      javax.inject.Provider<AudioPlayerManager> managerProvider,
      javax.inject.Provider<AudioPlayerHelper> helperProvider) {
    this.managerProvider = managerProvider;
    this.helperProvider = helperProvider;
  }

  public static DynamicActivityViewModel_Factory create(
      javax.inject.Provider<AudioPlayerManager> managerProvider,
      javax.inject.Provider<AudioPlayerHelper> helperProvider) {
    return new DynamicActivityViewModel_Factory(managerProvider, helperProvider);
  }

  public static DynamicActivityViewModel newInstance(AudioPlayerManager manager,
      AudioPlayerHelper helper) {
    return new DynamicActivityViewModel(manager, helper);
  }

  @Override
  public DynamicActivityViewModel get() {
    // Each call makes a new view model. Whether the manager and helper are shared between view
    // models depends on what the providers return.
    return newInstance(managerProvider.get(), helperProvider.get());
  }
}
