/*
 * Supplies AudioUniverseViewModel to Dagger. It holds one provider for each of the four
 * constructor dependencies: audio repository, audio preferences, app resources and navigator. get
 * resolves them and constructs the view model, while the static methods offer the same steps
 * separately.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioUniverseViewModel_Factory implements Factory<AudioUniverseViewModel> {
  private final Provider<AudioRepository> repositoryProvider;

  private final Provider<AudioPreferences> preferencesProvider;

  private final Provider<AppResources> resourcesProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioUniverseViewModel_Factory(Provider<AudioRepository> repositoryProvider,
      Provider<AudioPreferences> preferencesProvider, Provider<AppResources> resourcesProvider,
      Provider<Navigator> navigatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.resourcesProvider = resourcesProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public AudioUniverseViewModel get() {
    // Resolves all four providers on every call, in constructor order, and returns a new view
    // model; no instance is kept or reused by this factory.
    return newInstance(repositoryProvider.get(), preferencesProvider.get(), resourcesProvider.get(), navigatorProvider.get());
  }

  /**
   * Only wraps the four providers; none of them is queried until get runs.
   */
  public static AudioUniverseViewModel_Factory create(
      Provider<AudioRepository> repositoryProvider,
      Provider<AudioPreferences> preferencesProvider, Provider<AppResources> resourcesProvider,
      Provider<Navigator> navigatorProvider) {
    return new AudioUniverseViewModel_Factory(repositoryProvider, preferencesProvider, resourcesProvider, navigatorProvider);
  }

  /**
   * Builds the view model directly from values that are already resolved, taken in the same order
   * as the constructor's parameters.
   */
  public static AudioUniverseViewModel newInstance(AudioRepository repository,
      AudioPreferences preferences, AppResources resources, Navigator navigator) {
    return new AudioUniverseViewModel(repository, preferences, resources, navigator);
  }
}
