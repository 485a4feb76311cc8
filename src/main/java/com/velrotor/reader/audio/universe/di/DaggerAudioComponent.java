/*
 * Builds the AudioComponent object graph for the audio screens from a CoreComponent supplied
 * through Builder. A caller gets a Builder from builder(), passes the CoreComponent to
 * setCoreComponent and calls build, which creates AudioComponentImpl. Its constructor runs
 * initialize, which wires providers that read services from CoreComponent into five ViewModel
 * factories. Those factories are collected in a class-keyed map behind one cached
 * ViewModelFactory. Each inject method then fills a screen's fields with that ViewModelFactory
 * plus services fetched from CoreComponent at the time of the call, and a null service throws an
 * exception.
 */
package com.velrotor.reader.audio.universe.di;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.AudioUniverseActivity_MembersInjector;
import com.velrotor.reader.audio.universe.AudioUniverseFragment;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel_Factory;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel_Factory;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment_MembersInjector;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel_Factory;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

/**
 * The only entry point is the static builder(); the private constructor keeps this holder class
 * from being instantiated.
 */
public final class DaggerAudioComponent {
    private DaggerAudioComponent() {
    }

    /**
     * Returns a fresh Builder on each call, so a CoreComponent set on one builder never reaches
     * another.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Holds the wiring for one component; the provider fields are assigned only in initialize,
     * during construction, and are only read afterwards.
     */
    private static final class AudioComponentImpl implements AudioComponent {
        /**
         * Read by every populate method; it is assigned last in initialize because it is built
         * over the ViewModel map.
         */
        private javax.inject.Provider<ViewModelFactory> viewModelFactoryProvider;

        /**
         * Kept so the populate methods can query CoreComponent directly on each injection, apart
         * from the provider wrappers used by the ViewModel factories.
         */
        private final CoreComponent coreComponent;
        /**
         * Reference to this instance; it is assigned but never read.
         */
        private final AudioComponentImpl self = this;

        private javax.inject.Provider<AudioRepository> audioRepositoryProvider;

        private javax.inject.Provider<AudioPlayerHelper> audioPlayerHelperProvider;

        private javax.inject.Provider<Navigator> navigatorProvider;

        private javax.inject.Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

        private javax.inject.Provider<AudioPreferences> audioPreferencesProvider;

        private javax.inject.Provider<AppResources> appResourcesProvider;

        private javax.inject.Provider<AudioUniverseViewModel> audioUniverseViewModelProvider;

        private javax.inject.Provider<AudioPlayerManager> audioPlayerManagerProvider;

        private javax.inject.Provider<PodcastDaoHelper> podcastDaoHelperProvider;

        /**
         * Not wrapped in SingleCheck, so each get() builds a new PodcastOverviewViewModel, as
         * PodcastOverviewViewModel_Factory.get shows.
         */
        private javax.inject.Provider<PodcastOverviewViewModel> podcastOverviewViewModelProvider;

        private javax.inject.Provider<AudioQueueViewModel> audioQueueViewModelProvider;

        /**
         * Maps each ViewModel class to the provider that builds it; ViewModelFactory receives this
         * provider of the map rather than a map built up front.
         */
        private javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<BaseViewModel<?>>>> viewModelMapProvider;

        /**
         * Order matters: each create call captures the provider fields as they are at that moment,
         * so the CoreComponent-backed providers must be assigned before the factories that take
         * them; moving a factory earlier would hand it a null provider that fails only when a
         * ViewModel is first requested.
         */
        private void initialize(final CoreComponent coreComponent) {
            // Each wrapper keeps only the CoreComponent reference; constructing it calls no
            // CoreComponent getter yet.
            this.audioRepositoryProvider = new AudioRepositoryProvider(coreComponent);
            this.audioPlayerHelperProvider = new AudioPlayerHelperProvider(coreComponent);
            this.navigatorProvider = new NavigatorProvider(coreComponent);
            // The AudioRepository, AudioPlayerHelper and Navigator wrappers made above are reused
            // by the later factories, so several ViewModel factories share the same wrapper
            // objects.
            this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(this.audioRepositoryProvider, this.audioPlayerHelperProvider, this.navigatorProvider);
            this.audioPreferencesProvider = new AudioPrefsProvider(coreComponent);
            this.appResourcesProvider = new AppResourcesProvider(coreComponent);
            this.audioUniverseViewModelProvider = AudioUniverseViewModel_Factory.create(this.audioRepositoryProvider, this.audioPreferencesProvider, this.appResourcesProvider, this.navigatorProvider);
            this.audioPlayerManagerProvider = new AudioPlayerManagerProvider(coreComponent);
            this.podcastDaoHelperProvider = new PodcastDaoHelperProvider(coreComponent);
            this.podcastOverviewViewModelProvider = PodcastOverviewViewModel_Factory.create(this.appResourcesProvider, this.audioPlayerManagerProvider, this.audioPlayerHelperProvider, this.podcastDaoHelperProvider, this.navigatorProvider, this.audioPreferencesProvider);
            this.audioQueueViewModelProvider = AudioQueueViewModel_Factory.create(this.appResourcesProvider, this.audioPreferencesProvider, this.audioRepositoryProvider, this.audioPlayerHelperProvider, this.audioPlayerManagerProvider);
            // builder(5) sizes the map for the five entries that follow. The raw
            // javax.inject.Provider casts are needed because generics are invariant: a
            // Provider<AudioQueueViewModel> is not a Provider<BaseViewModel<?>>, so put would not
            // accept it without them. FloatingAudioPlayerViewModel's factory takes no providers
            // and is not kept in a field.
            MapProviderFactory.Builder<Class<? extends ViewModel>, BaseViewModel<?>> mapBuilder = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(5).put(AudioPlayerUIViewModel.class, (javax.inject.Provider) this.audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (javax.inject.Provider) FloatingAudioPlayerViewModel_Factory.create()).put(AudioUniverseViewModel.class, (javax.inject.Provider) this.audioUniverseViewModelProvider).put(PodcastOverviewViewModel.class, (javax.inject.Provider) this.podcastOverviewViewModelProvider).put(AudioQueueViewModel.class, (javax.inject.Provider) this.audioQueueViewModelProvider);
            // build() freezes the five entries; the resulting provider is what
            // ViewModelFactory_Factory is created over below.
            this.viewModelMapProvider = mapBuilder.build();
            // The ViewModelFactory is wrapped by SingleCheck.provider, so every screen injected by this component
            // receives the one factory instance built over the map above.
            this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(this.viewModelMapProvider));
        }

        /**
         * Fills the fields AudioQueueActivity inherits from BaseKtActivity. The CoreComponent
         * values go through Preconditions.checkNotNullFromComponent before injection, so a null from CoreComponent fails
         * here rather than later in the screen.
         */
        private AudioQueueActivity populateAudioQueueActivity(AudioQueueActivity audioQueueActivity) {
            // The ViewModelFactory is set first; the other four fields come straight from
            // CoreComponent on every call, not through the provider fields built in initialize.
            BaseKtActivity_MembersInjector.injectViewModelFactory(audioQueueActivity, this.viewModelFactoryProvider.get());
            BaseKtActivity_MembersInjector.injectAppResources(audioQueueActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAppResources()));
            BaseKtActivity_MembersInjector.injectAnalyticsResources(audioQueueActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.analyticsResources()));
            BaseKtActivity_MembersInjector.injectAudioPlayerHelper(audioQueueActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioPlayerHelper()));
            BaseKtActivity_MembersInjector.injectAudioRepository(audioQueueActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioRepository()));
            return audioQueueActivity;
        }

        /**
         * Fragments get the ViewModelFactory and AppResources through
         * BaseFragment_MembersInjector, then AudioRepository and AudioPlayerHelper through the
         * fragment's own injector; a null from CoreComponent throws before the later fields are
         * set, leaving the fragment partly filled.
         */
        private AudioQueueFragment populateAudioQueueFragment(AudioQueueFragment audioQueueFragment) {
            BaseFragment_MembersInjector.injectViewModelFactory(audioQueueFragment, this.viewModelFactoryProvider.get());
            BaseFragment_MembersInjector.injectAppResources(audioQueueFragment, Preconditions.checkNotNullFromComponent(this.coreComponent.getAppResources()));
            AudioQueueFragment_MembersInjector.injectAudioRepository(audioQueueFragment, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioRepository()));
            AudioQueueFragment_MembersInjector.injectAudioPlayerHelper(audioQueueFragment, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioPlayerHelper()));
            return audioQueueFragment;
        }

        /**
         * Sets the same base-activity fields as the other activities, plus Navigator, which only
         * this screen receives among the six injected here.
         */
        private AudioUniverseActivity populateAudioUniverseActivity(AudioUniverseActivity audioUniverseActivity) {
            BaseKtActivity_MembersInjector.injectViewModelFactory(audioUniverseActivity, this.viewModelFactoryProvider.get());
            BaseKtActivity_MembersInjector.injectAppResources(audioUniverseActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAppResources()));
            BaseKtActivity_MembersInjector.injectAnalyticsResources(audioUniverseActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.analyticsResources()));
            BaseKtActivity_MembersInjector.injectAudioPlayerHelper(audioUniverseActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioPlayerHelper()));
            BaseKtActivity_MembersInjector.injectAudioRepository(audioUniverseActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioRepository()));
            AudioUniverseActivity_MembersInjector.injectNavigator(audioUniverseActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getNavigator()));
            return audioUniverseActivity;
        }

        /**
         * Only the two BaseFragment fields are set; no fragment-specific injector is called for
         * this screen.
         */
        private AudioUniverseFragment populateAudioUniverseFragment(AudioUniverseFragment audioUniverseFragment) {
            BaseFragment_MembersInjector.injectViewModelFactory(audioUniverseFragment, this.viewModelFactoryProvider.get());
            BaseFragment_MembersInjector.injectAppResources(audioUniverseFragment, Preconditions.checkNotNullFromComponent(this.coreComponent.getAppResources()));
            return audioUniverseFragment;
        }

        /**
         * Sets the same fields as populateAudioQueueActivity, with no activity-specific injector
         * call.
         */
        private PodcastOverviewActivity populatePodcastOverviewActivity(PodcastOverviewActivity podcastOverviewActivity) {
            BaseKtActivity_MembersInjector.injectViewModelFactory(podcastOverviewActivity, this.viewModelFactoryProvider.get());
            BaseKtActivity_MembersInjector.injectAppResources(podcastOverviewActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAppResources()));
            BaseKtActivity_MembersInjector.injectAnalyticsResources(podcastOverviewActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.analyticsResources()));
            BaseKtActivity_MembersInjector.injectAudioPlayerHelper(podcastOverviewActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioPlayerHelper()));
            BaseKtActivity_MembersInjector.injectAudioRepository(podcastOverviewActivity, Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioRepository()));
            return podcastOverviewActivity;
        }

        /**
         * Like populateAudioUniverseFragment, sets only the ViewModelFactory and AppResources.
         */
        private PodcastOverviewFragment populatePodcastOverviewFragment(PodcastOverviewFragment podcastOverviewFragment) {
            BaseFragment_MembersInjector.injectViewModelFactory(podcastOverviewFragment, this.viewModelFactoryProvider.get());
            BaseFragment_MembersInjector.injectAppResources(podcastOverviewFragment, Preconditions.checkNotNullFromComponent(this.coreComponent.getAppResources()));
            return podcastOverviewFragment;
        }

        /**
         * Each inject method delegates to its populate method and discards the returned value,
         * which is just the argument itself.
         */
        @Override
        public void injectAudioUniverseActivity(AudioUniverseActivity audioUniverseActivity) {
            populateAudioUniverseActivity(audioUniverseActivity);
        }

        @Override
        public void injectPodcastOverviewFragment(PodcastOverviewFragment podcastOverviewFragment) {
            populatePodcastOverviewFragment(podcastOverviewFragment);
        }

        @Override
        public void injectAudioUniverseFragment(AudioUniverseFragment audioUniverseFragment) {
            populateAudioUniverseFragment(audioUniverseFragment);
        }

        @Override
        public void injectAudioQueueFragment(AudioQueueFragment audioQueueFragment) {
            populateAudioQueueFragment(audioQueueFragment);
        }

        @Override
        public void injectPodcastOverviewActivity(PodcastOverviewActivity podcastOverviewActivity) {
            populatePodcastOverviewActivity(podcastOverviewActivity);
        }

        @Override
        public void injectAudioQueueActivity(AudioQueueActivity audioQueueActivity) {
            populateAudioQueueActivity(audioQueueActivity);
        }

        /**
         * coreComponent is stored before initialize runs; initialize reads only its parameter,
         * while the populate methods later rely on the field.
         */
        private AudioComponentImpl(CoreComponent coreComponent) {
            this.coreComponent = coreComponent;
            initialize(coreComponent);
        }

        /**
         * Each of these small providers keeps the CoreComponent and calls its getter on every
         * get(), caching nothing; a null result makes checkNotNullFromComponent throw
         * NullPointerException at the moment a ViewModel is being built.
         */
        private static final class AudioPlayerHelperProvider implements javax.inject.Provider<AudioPlayerHelper> {
            private final CoreComponent coreComponent;

            AudioPlayerHelperProvider(CoreComponent coreComponent) {
                this.coreComponent = coreComponent;
            }

            @Override
            public AudioPlayerHelper get() {
                return Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioPlayerHelper());
            }
        }

        /**
         * Serves AudioPlayerManager to the PodcastOverview and AudioQueue factories only.
         */
        private static final class AudioPlayerManagerProvider implements javax.inject.Provider<AudioPlayerManager> {
            private final CoreComponent coreComponent;

            AudioPlayerManagerProvider(CoreComponent coreComponent) {
                this.coreComponent = coreComponent;
            }

            @Override
            public AudioPlayerManager get() {
                return Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioPlayerManager());
            }
        }

        /**
         * Serves AudioPreferences to the AudioUniverse, PodcastOverview and AudioQueue factories.
         */
        private static final class AudioPrefsProvider implements javax.inject.Provider<AudioPreferences> {
            private final CoreComponent coreComponent;

            AudioPrefsProvider(CoreComponent coreComponent) {
                this.coreComponent = coreComponent;
            }

            @Override
            public AudioPreferences get() {
                return Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioPreferences());
            }
        }

        /**
         * Serves AppResources to the three screen ViewModel factories; the populate methods fetch
         * AppResources from CoreComponent directly instead.
         */
        private static final class AppResourcesProvider implements javax.inject.Provider<AppResources> {
            private final CoreComponent coreComponent;

            AppResourcesProvider(CoreComponent coreComponent) {
                this.coreComponent = coreComponent;
            }

            @Override
            public AppResources get() {
                return Preconditions.checkNotNullFromComponent(this.coreComponent.getAppResources());
            }
        }

        /**
         * Serves Navigator to the AudioPlayerUI, AudioUniverse and PodcastOverview factories.
         */
        private static final class NavigatorProvider implements javax.inject.Provider<Navigator> {
            private final CoreComponent coreComponent;

            NavigatorProvider(CoreComponent coreComponent) {
                this.coreComponent = coreComponent;
            }

            @Override
            public Navigator get() {
                return Preconditions.checkNotNullFromComponent(this.coreComponent.getNavigator());
            }
        }

        /**
         * Serves AudioRepository to the AudioPlayerUI, AudioUniverse and AudioQueue factories.
         */
        private static final class AudioRepositoryProvider implements javax.inject.Provider<AudioRepository> {
            private final CoreComponent coreComponent;

            AudioRepositoryProvider(CoreComponent coreComponent) {
                this.coreComponent = coreComponent;
            }

            @Override
            public AudioRepository get() {
                return Preconditions.checkNotNullFromComponent(this.coreComponent.getAudioRepository());
            }
        }

        /**
         * Used only by the PodcastOverviewViewModel factory.
         */
        private static final class PodcastDaoHelperProvider implements javax.inject.Provider<PodcastDaoHelper> {
            private final CoreComponent coreComponent;

            PodcastDaoHelperProvider(CoreComponent coreComponent) {
                this.coreComponent = coreComponent;
            }

            @Override
            public PodcastDaoHelper get() {
                return Preconditions.checkNotNullFromComponent(this.coreComponent.getPodcastDaoHelper());
            }
        }
    }

    /**
     * Collects the single required CoreComponent; build may be called more than once, and each
     * call yields a separate AudioComponentImpl with its own cached ViewModelFactory.
     */
    public static final class Builder {
        private CoreComponent coreComponent;

        private Builder() {
        }

        public AudioComponent build() {
            // Throws IllegalStateException naming CoreComponent if setCoreComponent was never
            // called, before any wiring starts.
            Preconditions.checkBuilderRequirement(this.coreComponent, CoreComponent.class);
            return new AudioComponentImpl(this.coreComponent);
        }

        public Builder setCoreComponent(CoreComponent coreComponent) {
            // Preconditions.checkNotNull rejects null at the setter, so the error points at the caller that
            // passed it.
            this.coreComponent = Preconditions.checkNotNull(coreComponent);
            // Returns this builder so the setter can be chained with build.
            return this;
        }
    }
}
