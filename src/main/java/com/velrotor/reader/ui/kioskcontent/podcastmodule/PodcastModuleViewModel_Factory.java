/*
 * Builds PodcastModuleViewModel instances for Dagger. The factory keeps one Provider for each
 * constructor argument. On every get it draws a value from each provider and passes the six
 * values, in a fixed order, to the view model constructor. create is a static way to build the
 * factory from the same providers. newInstance builds a view model straight from values that are
 * already resolved, without touching any provider.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PodcastModuleViewModel_Factory implements Factory<PodcastModuleViewModel> {
    /**
     * The providers are stored unresolved. Nothing is fetched until get is called.
     */
    private final Provider<AppResources> appResourcesProvider;
    private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;
    private final Provider<AudioRepository> audioRepositoryProvider;
    private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;
    private final Provider<AudioPlayerManager> audioPlayerManagerProvider;
    private final Provider<Navigator> navigatorProvider;

    public PodcastModuleViewModel_Factory(Provider<AppResources> appResourcesProvider,
                                          Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AudioRepository> audioRepositoryProvider,
                                          Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioPlayerManager> audioPlayerManagerProvider,
                                          Provider<Navigator> navigatorProvider) {
        this.appResourcesProvider = appResourcesProvider;
        this.podcastDaoHelperProvider = podcastDaoHelperProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.audioPlayerManagerProvider = audioPlayerManagerProvider;
        this.navigatorProvider = navigatorProvider;
    }

    @Override
    public PodcastModuleViewModel get() {
        // Each call produces a new view model and calls every provider once. Whether the
        // dependencies are shared between view models depends on each provider.
        return newInstance(appResourcesProvider.get(), podcastDaoHelperProvider.get(), audioRepositoryProvider.get(), audioPlayerHelperProvider.get(), audioPlayerManagerProvider.get(), navigatorProvider.get());
    }

    /**
     * create does the same as the constructor and takes its providers in the same order.
     */
    public static PodcastModuleViewModel_Factory create(Provider<AppResources> appResourcesProvider,
                                                        Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AudioRepository> audioRepositoryProvider,
                                                        Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioPlayerManager> audioPlayerManagerProvider,
                                                        Provider<Navigator> navigatorProvider) {
        return new PodcastModuleViewModel_Factory(appResourcesProvider, podcastDaoHelperProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider, navigatorProvider);
    }

    /**
     * The argument order must match PodcastModuleViewModel's constructor. No null checks are made
     * here.
     */
    public static PodcastModuleViewModel newInstance(AppResources appResources,
                                                     PodcastDaoHelper podcastDaoHelper, AudioRepository audioRepository,
                                                     AudioPlayerHelper audioPlayerHelper, AudioPlayerManager audioPlayerManager,
                                                     Navigator navigator) {
        return new PodcastModuleViewModel(appResources, podcastDaoHelper, audioRepository, audioPlayerHelper, audioPlayerManager, navigator);
    }
}
