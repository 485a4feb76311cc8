/*
 * Creates PodcastDaoHelper objects from the app database, audio preferences, a Storage object and
 * the media Cache. get resolves the four providers in order and passes the values to newInstance,
 * which calls the helper constructor. Each get returns a new helper.
 */
package com.velrotor.reader.base.database.dao;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.utils.storage.Storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastDaoHelper_Factory implements Factory<PodcastDaoHelper> {
  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<Storage> storageProvider;

  /**
   * The Cache provider has the same type as the one in AudioPlayerHelper_Factory; whether both
   * receive one instance depends on the provider bindings.
   */
  private final Provider<Cache> cacheProvider;

  public PodcastDaoHelper_Factory(Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> cacheProvider) {
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.storageProvider = storageProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public PodcastDaoHelper get() {
    // Providers are queried database first and cache last; if one throws, the rest are skipped and
    // no helper is built.
    return newInstance(velrotorDatabaseProvider.get(), audioPreferencesProvider.get(), storageProvider.get(), cacheProvider.get());
  }

  public static PodcastDaoHelper_Factory create(Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> cacheProvider) {
    return new PodcastDaoHelper_Factory(velrotorDatabaseProvider, audioPreferencesProvider, storageProvider, cacheProvider);
  }

  /**
   * Builds the helper directly from supplied objects with no provider lookup and no argument
   * checks.
   */
  public static PodcastDaoHelper newInstance(VelrotorDatabase velrotorDatabase,
      AudioPreferences audioPreferences, Storage storage, Cache cache) {
    return new PodcastDaoHelper(velrotorDatabase, audioPreferences, storage, cache);
  }
}
