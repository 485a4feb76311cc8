/*
 * Builds and holds the app's dependency graph. A builder takes the Application, and the component
 * then wires providers for resources, databases, network APIs, the audio cache, downloads and
 * player, and view models, handing them out through getters and inject methods. initialize must
 * assign providers in dependency order, because each factory receives the provider fields it needs
 * at that moment, and a field not yet assigned would be passed as null. Most providers are wrapped
 * in DoubleCheck, so each yields one lazily built instance per component. Repositories and the
 * player UI view model are unwrapped and give a new object per request.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.AnalyticsResources;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioPlayerHelper_Factory;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.AudioRepository_Factory;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadService;
import com.velrotor.reader.base.audio.download.AudioDownloadService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet_MembersInjector;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager_Factory;
import com.velrotor.reader.base.audio.utils.AudioStreamingService;
import com.velrotor.reader.base.audio.utils.AudioStreamingService_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager_Factory;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper_Factory;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadJobService_MembersInjector;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.network.DownloadService_MembersInjector;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.KioskRepository_Factory;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository_Factory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerCoreComponent {
  /**
   * The private constructor leaves builder() as the only way in.
   */
  private DaggerCoreComponent() {
  }

  /**
   * Each call returns a fresh builder, and each build() makes a separate graph, so the cached
   * instances are shared within one component, not across components.
   */
  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  /**
   * setApplication must be called before build; the Application is the only input the graph needs
   * from outside.
   */
  private static final class Builder implements CoreComponent.Builder {
    private Application application;

    @Override
    public Builder setApplication(Application application) {
      // A null Application is rejected here with a NullPointerException, so build never sees a
      // null that was passed in explicitly.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public CoreComponent build() {
      // If setApplication was never called, this throws IllegalStateException naming Application
      // instead of letting a null reach the factories.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // The three modules are created here with their no-argument constructors; callers cannot
      // supply their own module instances.
      return new CoreComponentImpl(new CoreModule(), new CoreNetworkModule(), new CoreAudioModule(), application);
    }
  }

  /**
   * Holds one provider per binding, all assigned once in initialize and only read afterwards; the
   * getters and inject methods all go through these fields.
   */
  private static final class CoreComponentImpl implements CoreComponent {
    private final Application application;

    private final CoreComponentImpl coreComponentImpl = this;

    /**
     * Feeds the Application into factories that need it.
     */
    private Provider<Application> applicationProvider;

    private Provider<VolatileResources> provideVolatileResourcesProvider;

    private Provider<AppResources> provideAppResourcesProvider;

    private Provider<com.google.android.exoplayer2.database.DatabaseProvider> provideAudioDatabaseProvider;

    private Provider<Cache> provideAudioCacheProvider;

    private Provider<AudioPreferences> provideAudioPreferencesProvider;

    private Provider<DatabaseHelper> provideDatabaseHelperProvider;

    private Provider<VelrotorDatabase> provideRoomDatabaseProvider;

    private Provider<Storage> provideStorageProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Moshi.Builder> provideMoshiBuilderProvider;

    private Provider<AppPrefs> provideAppPrefProvider;

    private Provider<Retrofit.Builder> provideRetrofitBaseProvider;

    private Provider<ContentApi> provideContentApiProvider;

    private Provider<TeaserRepository> teaserRepositoryProvider;

    private Provider<CacheApi> provideCacheApiProvider;

    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<AuthenticateApi> provideAuthenticateApiProvider;

    private Provider<KioskRepository> kioskRepositoryProvider;

    private Provider<Navigator> provideNavigatorProvider;

    private Provider<UserPreferences> provideUserPreferencesProvider;

    private Provider<AuthenticateManager> authenticateManagerProvider;

    private Provider<OkHttpClient> getAudioHttpClientProvider;

    private Provider<DefaultDataSourceFactory> provideDefaultDataSourceFactoryProvider;

    private Provider<DownloadManager> provideAudioDownloadManagerProvider;

    private Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    /**
     * Maps each view model class to a provider of its instance; ViewModelFactory receives this map
     * and looks models up by class.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private Provider<AnalyticsResources> analyticsResourcesProvider;

    /**
     * The application is stored before initialize runs, then all providers are wired in one pass;
     * nothing is created yet, since DoubleCheck providers build lazily.
     */
    private CoreComponentImpl(CoreModule coreModuleParam, CoreNetworkModule coreNetworkModuleParam,
        CoreAudioModule coreAudioModuleParam, Application applicationParam) {
      this.application = applicationParam;
      initialize(coreModuleParam, coreNetworkModuleParam, coreAudioModuleParam, applicationParam);
    }

    /**
     * Creates a new TeaserRepository on every call while reusing the cached content API, app
     * resources and database helper.
     */
    private TeaserRepository teaserRepository() {
      return new TeaserRepository(provideContentApiProvider.get(), provideAppResourcesProvider.get(), provideDatabaseHelperProvider.get());
    }

    /**
     * Like teaserRepository, a new KioskRepository per call, and each one also gets its own new
     * TeaserRepository.
     */
    private KioskRepository kioskRepository() {
      return new KioskRepository(provideContentApiProvider.get(), provideDatabaseHelperProvider.get(), teaserRepository(), provideAppResourcesProvider.get());
    }

    private void initialize(final CoreModule coreModuleParam, final CoreNetworkModule coreNetworkModuleParam,
        final CoreAudioModule coreAudioModuleParam, final Application applicationParam) {
      // InstanceFactory wraps the already existing Application, so get() always returns that same
      // object and it can be passed to other factories like any provider.
      this.applicationProvider = InstanceFactory.create(applicationParam);
      // DoubleCheck creates the value on the first get() and returns the cached one afterwards,
      // locking so concurrent first calls still produce one instance; for example,
      // getVolatileResources called twice returns the same object.
      this.provideVolatileResourcesProvider = DoubleCheck.provider(CoreModule_ProvideVolatileResourcesFactory.create(coreModuleParam, applicationProvider));
      this.provideAppResourcesProvider = DoubleCheck.provider(CoreModule_ProvideAppResourcesFactory.create(coreModuleParam, applicationProvider, provideVolatileResourcesProvider));
      this.provideAudioDatabaseProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDatabaseProviderFactory.create(coreAudioModuleParam, applicationProvider));
      // The audio cache depends on app resources and the audio database provider, so both are
      // assigned on the lines above.
      this.provideAudioCacheProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioCacheFactory.create(coreAudioModuleParam, provideAppResourcesProvider, provideAudioDatabaseProvider));
      this.provideAudioPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideAudioPreferencesFactory.create(coreModuleParam, applicationProvider));
      this.provideDatabaseHelperProvider = DoubleCheck.provider(CoreModule_ProvideDatabaseHelperFactory.create(coreModuleParam));
      this.provideRoomDatabaseProvider = DoubleCheck.provider(CoreModule_ProvideRoomDatabaseFactory.create(coreModuleParam, applicationProvider));
      this.provideStorageProvider = DoubleCheck.provider(CoreModule_ProvideStorageFactory.create(coreModuleParam));
      // PodcastDaoHelper shares the same cache instance as getMediaCache and the download manager,
      // since all read provideAudioCacheProvider.
      this.podcastDaoHelperProvider = DoubleCheck.provider(PodcastDaoHelper_Factory.create(provideRoomDatabaseProvider, provideAudioPreferencesProvider, provideStorageProvider, provideAudioCacheProvider));
      this.provideOkHttpClientProvider = DoubleCheck.provider(CoreNetworkModule_ProvideOkHttpClientFactory.create(coreNetworkModuleParam));
      this.provideMoshiBuilderProvider = DoubleCheck.provider(CoreModule_ProvideMoshiBuilderFactory.create(coreModuleParam));
      this.provideAppPrefProvider = DoubleCheck.provider(CoreModule_ProvideAppPrefFactory.create(coreModuleParam));
      // The Retrofit builder combines the shared OkHttpClient, Moshi builder, app resources and
      // app prefs; the three API providers below each build from this one base.
      this.provideRetrofitBaseProvider = DoubleCheck.provider(CoreNetworkModule_ProvideRetrofitBaseFactory.create(coreNetworkModuleParam, provideOkHttpClientProvider, provideAppResourcesProvider, provideMoshiBuilderProvider, provideAppPrefProvider));
      this.provideContentApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideContentApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
      // Not wrapped in DoubleCheck, so every get() returns a new TeaserRepository.
      this.teaserRepositoryProvider = TeaserRepository_Factory.create(provideContentApiProvider, provideAppResourcesProvider, provideDatabaseHelperProvider);
      this.provideCacheApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideCacheApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
      // Also unscoped; each get() yields a new AudioRepository built on a new TeaserRepository
      // from teaserRepositoryProvider.
      this.audioRepositoryProvider = AudioRepository_Factory.create(provideDatabaseHelperProvider, podcastDaoHelperProvider, provideAppResourcesProvider, teaserRepositoryProvider, provideCacheApiProvider, provideAudioPreferencesProvider);
      // AudioPlayerHelper is cached, so it keeps the single AudioRepository it received when first
      // created, even though audioRepositoryProvider itself is unscoped.
      this.audioPlayerHelperProvider = DoubleCheck.provider(AudioPlayerHelper_Factory.create(provideAudioCacheProvider, applicationProvider, provideAudioPreferencesProvider, audioRepositoryProvider, provideRoomDatabaseProvider));
      this.provideAuthenticateApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideAuthenticateApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
      this.kioskRepositoryProvider = KioskRepository_Factory.create(provideContentApiProvider, provideDatabaseHelperProvider, teaserRepositoryProvider, provideAppResourcesProvider);
      this.provideNavigatorProvider = DoubleCheck.provider(CoreModule_ProvideNavigatorFactory.create(coreModuleParam, applicationProvider));
      this.provideUserPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideUserPreferencesFactory.create(coreModuleParam));
      // AuthenticateManager is cached but gets kioskRepositoryProvider, which hands out a new
      // KioskRepository on each get().
      this.authenticateManagerProvider = DoubleCheck.provider(AuthenticateManager_Factory.create(provideAuthenticateApiProvider, kioskRepositoryProvider, provideNavigatorProvider, provideUserPreferencesProvider, provideAppResourcesProvider));
      // The audio HTTP client is built from the shared OkHttpClient plus user preferences, so it
      // must come after both of those providers.
      this.getAudioHttpClientProvider = DoubleCheck.provider(CoreAudioModule_GetAudioHttpClientFactory.create(coreAudioModuleParam, provideOkHttpClientProvider, provideUserPreferencesProvider));
      this.provideDefaultDataSourceFactoryProvider = DoubleCheck.provider(CoreAudioModule_ProvideDefaultDataSourceFactoryFactory.create(coreAudioModuleParam, applicationProvider, getAudioHttpClientProvider));
      // The download manager uses the same audio database provider and cache as playback, so
      // downloaded media ends up in the cache that getMediaCache returns.
      this.provideAudioDownloadManagerProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDownloadManagerFactory.create(coreAudioModuleParam, applicationProvider, provideAudioDatabaseProvider, provideAudioCacheProvider, provideDefaultDataSourceFactoryProvider));
      this.audioDownloadTrackerProvider = DoubleCheck.provider(AudioDownloadTracker_Factory.create(provideAudioDownloadManagerProvider));
      // AudioPlayerManager is assigned last among the audio objects because it draws on
      // authentication, the player helper, the kiosk repository, both databases, preferences and
      // the download tracker.
      this.audioPlayerManagerProvider = DoubleCheck.provider(AudioPlayerManager_Factory.create(authenticateManagerProvider, audioPlayerHelperProvider, kioskRepositoryProvider, provideRoomDatabaseProvider, podcastDaoHelperProvider, provideAudioPreferencesProvider, audioDownloadTrackerProvider));
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, provideNavigatorProvider);
      // The map is sized for its two entries. The raw Provider cast lets a
      // Provider<AudioPlayerUIViewModel> sit in a map whose values are typed
      // Provider<BaseViewModel<?>>. The floating player view model's factory takes no
      // dependencies.
      this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.builder(2).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, FloatingAudioPlayerViewModel_Factory.create()).build();
      // SingleCheck caches without locking, so concurrent first calls could each build a
      // ViewModelFactory, but after that one instance is kept.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
      // The AnalyticsResources constructor reference is used directly as a provider, and
      // DoubleCheck turns it into a single lazily created instance.
      this.analyticsResourcesProvider = DoubleCheck.provider(AnalyticsResources::new);
    }

    /**
     * The first call builds the Navigator from the Application; later calls return that same
     * instance.
     */
    @Override
    public Navigator getNavigator() {
      return provideNavigatorProvider.get();
    }

    @Override
    public Cache getMediaCache() {
      // Returns the cache shared by PodcastDaoHelper, AudioPlayerHelper and the download manager.
      return provideAudioCacheProvider.get();
    }

    @Override
    public VolatileResources getVolatileResources() {
      return provideVolatileResourcesProvider.get();
    }

    @Override
    public UserPreferences getUserPreferences() {
      return provideUserPreferencesProvider.get();
    }

    @Override
    public AudioPlayerManager getAudioPlayerManager() {
      // The first call triggers creation of the whole chain AudioPlayerManager depends on,
      // including the authentication manager and download tracker, unless those already exist.
      return audioPlayerManagerProvider.get();
    }

    @Override
    public PodcastDaoHelper getPodcastDaoHelper() {
      return podcastDaoHelperProvider.get();
    }

    @Override
    public AudioPlayerHelper getAudioPlayerHelper() {
      return audioPlayerHelperProvider.get();
    }

    @Override
    public ContentApi getContentApi() {
      return provideContentApiProvider.get();
    }

    @Override
    public AudioPreferences getAudioPreferences() {
      return provideAudioPreferencesProvider.get();
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
      return provideDatabaseHelperProvider.get();
    }

    @Override
    public AuthenticateManager getAuthenticateManager() {
      return authenticateManagerProvider.get();
    }

    @Override
    public AudioDownloadTracker getAudioDownloadTracker() {
      return audioDownloadTrackerProvider.get();
    }

    @Override
    public AudioRepository getAudioRepository() {
      // Builds a new AudioRepository on each call with its own new TeaserRepository, alongside the
      // cached singletons. It does not go through audioRepositoryProvider, but it uses the same
      // set of dependencies.
      return new AudioRepository(provideDatabaseHelperProvider.get(), podcastDaoHelperProvider.get(), provideAppResourcesProvider.get(), teaserRepository(), provideCacheApiProvider.get(), provideAudioPreferencesProvider.get());
    }

    @Override
    public AppResources getAppResources() {
      return provideAppResourcesProvider.get();
    }

    @Override
    public AnalyticsResources analyticsResources() {
      return analyticsResourcesProvider.get();
    }

    @Override
    public AppPrefs getAppPrefs() {
      return provideAppPrefProvider.get();
    }

    /**
     * Each public inject method delegates to a private helper that sets fields on an instance the
     * caller already created; the helper's return value is not used here.
     */
    @Override
    public void injectDownloadJobService(DownloadJobService downloadJobService) {
      injectDownloadJobService2(downloadJobService);
    }

    @Override
    public void injectDownloadService(DownloadService downloadService) {
      injectDownloadService2(downloadService);
    }

    @Override
    public void injectAudioDownloadQueueService(
        AudioDownloadQueueService audioDownloadQueueService) {
      injectAudioDownloadQueueService2(audioDownloadQueueService);
    }

    @Override
    public void injectAudioDownloadService(AudioDownloadService audioDownloadService) {
      injectAudioDownloadService2(audioDownloadService);
    }

    @Override
    public void injectAudioPlayerUIBottomSheet(AudioPlayerUIBottomSheet audioPlayerUIBottomSheet) {
      injectAudioPlayerUIBottomSheet2(audioPlayerUIBottomSheet);
    }

    @Override
    public void injectAudioStreamingService(AudioStreamingService audioStreamingService) {
      injectAudioStreamingService2(audioStreamingService);
    }

    private DownloadService injectDownloadService2(DownloadService instance) {
      // Only the cached AuthenticateManager is set, so every DownloadService instance shares it.
      DownloadService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
      return instance;
    }

    private DownloadJobService injectDownloadJobService2(DownloadJobService instance) {
      // Each injected DownloadJobService gets its own new KioskRepository, while the authenticate
      // manager and resources are shared singletons.
      DownloadJobService_MembersInjector.injectKioskRepository(instance, kioskRepository());
      DownloadJobService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
      DownloadJobService_MembersInjector.injectAppResources(instance, provideAppResourcesProvider.get());
      return instance;
    }

    private AudioDownloadService injectAudioDownloadService2(AudioDownloadService instance) {
      // The download manager and player helper are shared singletons, but the AudioRepository is
      // newly built for this service.
      AudioDownloadService_MembersInjector.injectDownloadManager(instance, provideAudioDownloadManagerProvider.get());
      AudioDownloadService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioDownloadService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
      return instance;
    }

    private AudioPlayerUIBottomSheet injectAudioPlayerUIBottomSheet2(AudioPlayerUIBottomSheet instance) {
      // All four values set on the bottom sheet are cached singletons, so each bottom sheet sees
      // the same helper, DAO helper, resources and preferences.
      AudioPlayerUIBottomSheet_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectPodcastDaoHelper(instance, podcastDaoHelperProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectAppResources(instance, provideAppResourcesProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectAudioPreferences(instance, provideAudioPreferencesProvider.get());
      return instance;
    }

    private AudioStreamingService injectAudioStreamingService2(AudioStreamingService instance) {
      // The streaming service shares the cached player helper and navigator but receives its own
      // new AudioRepository.
      AudioStreamingService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioStreamingService_MembersInjector.injectNavigator(instance, provideNavigatorProvider.get());
      AudioStreamingService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
      return instance;
    }

    private AudioDownloadQueueService injectAudioDownloadQueueService2(
        AudioDownloadQueueService instance) {
      // The queue service gets the cached Room database and a new AudioRepository per injection.
      AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, provideRoomDatabaseProvider.get());
      AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
      return instance;
    }
  }
}
