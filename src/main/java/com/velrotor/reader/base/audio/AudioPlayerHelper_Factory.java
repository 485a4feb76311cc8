/*
 * Creates AudioPlayerHelper objects from a media Cache, the Application, audio preferences, the
 * audio repository and the app database. get resolves each provider once per call, in constructor
 * order, and passes the results to newInstance, which runs the constructor. The factory only holds
 * provider references, so each get yields a new helper.
 */
package com.velrotor.reader.base.audio;

import android.app.Application;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerHelper_Factory implements Factory<AudioPlayerHelper> {
  /**
   * The Cache type comes from the ExoPlayer upstream cache package. PodcastDaoHelper_Factory takes
   * a provider of the same type, and whether both end up with one shared instance depends on how
   * the supplied providers are bound, not on this class.
   */
  private final Provider<Cache> cacheProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  public AudioPlayerHelper_Factory(Provider<Cache> cacheProvider, Provider<Application> applicationProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<AudioRepository> audioRepositoryProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider) {
    this.cacheProvider = cacheProvider;
    this.applicationProvider = applicationProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
  }

  @Override
  public AudioPlayerHelper get() {
    // Calls every provider on each invocation and caches nothing, so a provider that builds new
    // objects gives each helper its own copies. If any provider throws, the later ones are
    // skipped.
    return newInstance(cacheProvider.get(), applicationProvider.get(), audioPreferencesProvider.get(), audioRepositoryProvider.get(), velrotorDatabaseProvider.get());
  }

  public static AudioPlayerHelper_Factory create(Provider<Cache> cacheProvider,
      Provider<Application> applicationProvider, Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider) {
    return new AudioPlayerHelper_Factory(cacheProvider, applicationProvider, audioPreferencesProvider, audioRepositoryProvider, velrotorDatabaseProvider);
  }

  /**
   * Lets a caller build the helper from objects it already has, with no provider lookups.
   * Arguments reach the constructor in the same order they are listed here.
   */
  public static AudioPlayerHelper newInstance(Cache cache, Application application,
      AudioPreferences audioPreferences, AudioRepository audioRepository,
      VelrotorDatabase velrotorDatabase) {
    return new AudioPlayerHelper(cache, application, audioPreferences, audioRepository, velrotorDatabase);
  }
}
