/*
 * Builds AudioPlayerUIViewModel objects from the audio repository, the player helper and the
 * navigator. get resolves the three providers in order and forwards the values to newInstance,
 * which calls the constructor. Only provider references are stored, so each get creates a new view
 * model.
 */
package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerUIViewModel_Factory implements Factory<AudioPlayerUIViewModel> {
  /**
   * The repository and helper providers are the same types consumed by
   * AudioQueueViewModel_Factory; sharing of the actual instances is decided by whoever supplies
   * these providers.
   */
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioPlayerUIViewModel_Factory(Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public AudioPlayerUIViewModel get() {
    // Resolves the repository first, then the helper, then the navigator. An exception from an
    // earlier provider stops the later ones and no view model is returned.
    return newInstance(audioRepositoryProvider.get(), audioPlayerHelperProvider.get(), navigatorProvider.get());
  }

  public static AudioPlayerUIViewModel_Factory create(Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider) {
    return new AudioPlayerUIViewModel_Factory(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
  }

  /**
   * Direct construction path that skips the providers, so a caller can pass in objects it already
   * holds.
   */
  public static AudioPlayerUIViewModel newInstance(AudioRepository audioRepository,
      AudioPlayerHelper audioPlayerHelper, Navigator navigator) {
    return new AudioPlayerUIViewModel(audioRepository, audioPlayerHelper, navigator);
  }
}
