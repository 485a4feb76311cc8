package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills AudioPlayerUIBottomSheet's injected fields.
 */
public final class AudioPlayerUIBottomSheet_MembersInjector implements MembersInjector<AudioPlayerUIBottomSheet> {
  /**
   * Providers are kept rather than instances, so each injectMembers call asks every binding anew,
   * and the binding's scope decides whether instances are shared.
   */
  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  public AudioPlayerUIBottomSheet_MembersInjector(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPreferences> audioPreferencesProvider) {
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
  }

  public static MembersInjector<AudioPlayerUIBottomSheet> create(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPreferences> audioPreferencesProvider) {
    return new AudioPlayerUIBottomSheet_MembersInjector(audioPlayerHelperProvider, podcastDaoHelperProvider, appResourcesProvider, audioPreferencesProvider);
  }

  /**
   * Sets the four fields in declaration order. Code in the bottom sheet may use them only after
   * this has run.
   */
  @Override
  public void injectMembers(AudioPlayerUIBottomSheet instance) {
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectPodcastDaoHelper(instance, podcastDaoHelperProvider.get());
    injectAppResources(instance, appResourcesProvider.get());
    injectAudioPreferences(instance, audioPreferencesProvider.get());
  }

  /**
   * Static so a component can set one field without building an injector. It writes the field
   * directly, so that field may not become private.
   */
  public static void injectAudioPlayerHelper(AudioPlayerUIBottomSheet instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectPodcastDaoHelper(AudioPlayerUIBottomSheet instance, PodcastDaoHelper podcastDaoHelper) {
    instance.podcastDaoHelper = podcastDaoHelper;
  }

  public static void injectAppResources(AudioPlayerUIBottomSheet instance, AppResources appResources) {
    instance.appResources = appResources;
  }

  public static void injectAudioPreferences(AudioPlayerUIBottomSheet instance, AudioPreferences audioPreferences) {
    instance.audioPreferences = audioPreferences;
  }
}
