/*
 * Creates PodcastOverviewViewModel instances from six dependency providers. create or the
 * constructor stores the providers without calling them. Each get() then asks every provider for a
 * value in constructor-argument order and passes the results to newInstance, which calls the
 * ViewModel constructor. Nothing is cached, so two get() calls yield two separate ViewModels and
 * fetch every dependency twice. newInstance can also be called directly when the dependencies are
 * already at hand.
 */
package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastOverviewViewModel_Factory implements Factory<PodcastOverviewViewModel> {
    private final Provider<AppResources> appResources;
    private final Provider<AudioPlayerManager> audioPlayerManager;
    private final Provider<AudioPlayerHelper> audioPlayerHelper;
    private final Provider<PodcastDaoHelper> podcastDaoHelper;
    private final Provider<Navigator> navigator;
    private final Provider<AudioPreferences> audioPreferences;


    /**
     * Providers are stored as given with no null check; a null provider fails only when get()
     * reaches it.
     */
    public PodcastOverviewViewModel_Factory(Provider<AppResources> appResources, Provider<AudioPlayerManager> audioPlayerManager, Provider<AudioPlayerHelper> audioPlayerHelper, Provider<PodcastDaoHelper> podcastDaoHelper, Provider<Navigator> navigator, Provider<AudioPreferences> audioPreferences) {
        this.appResources = appResources;
        this.audioPlayerManager = audioPlayerManager;
        this.audioPlayerHelper = audioPlayerHelper;
        this.podcastDaoHelper = podcastDaoHelper;
        this.navigator = navigator;
        this.audioPreferences = audioPreferences;
    }

    public static PodcastOverviewViewModel_Factory create(Provider<AppResources> appResources, Provider<AudioPlayerManager> audioPlayerManager, Provider<AudioPlayerHelper> audioPlayerHelper, Provider<PodcastDaoHelper> podcastDaoHelper, Provider<Navigator> navigator, Provider<AudioPreferences> audioPreferences) {
        return new PodcastOverviewViewModel_Factory(appResources, audioPlayerManager, audioPlayerHelper, podcastDaoHelper, navigator, audioPreferences);
    }

    public static PodcastOverviewViewModel newInstance(AppResources appResources, AudioPlayerManager audioPlayerManager, AudioPlayerHelper audioPlayerHelper, PodcastDaoHelper podcastDaoHelper, Navigator navigator, AudioPreferences audioPreferences) {
        return new PodcastOverviewViewModel(appResources, audioPlayerManager, audioPlayerHelper, podcastDaoHelper, navigator, audioPreferences);
    }

    @Override
    public PodcastOverviewViewModel get() {
        // Providers are resolved left to right, so an exception from one stops the later ones from
        // being asked.
        return newInstance(appResources.get(), audioPlayerManager.get(), audioPlayerHelper.get(), podcastDaoHelper.get(), navigator.get(), audioPreferences.get());
    }


}
