/*
 * Assembles the object graph for the reader app's activities and fragments from a single
 * CoreComponent. A caller gets a Builder, supplies the CoreComponent and calls build(), which runs
 * initialize() once to wire providers together. The inject methods then push dependencies into
 * screen instances. Almost every dependency is read from CoreComponent when it is needed. The
 * ForegroundBackgroundListener and the ViewModelFactory are the only objects cached inside the
 * component. The kiosk and teaser repositories are constructed anew on every request, so two
 * screens never share one of those instances through this class.
 */
package com.velrotor.reader.core.di.app;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.DebugSettingsActivity;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.DynamicActivityViewModel;
import com.velrotor.reader.DynamicActivityViewModel_Factory;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.ForegroundBackgroundListener;
import com.velrotor.reader.ForegroundBackgroundListener_Factory;
import com.velrotor.reader.ImageGalleryActivity;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.SplashScreenActivity_MembersInjector;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment_MembersInjector;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel_Factory;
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
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.fragments.DebugSettingsFragment;
import com.velrotor.reader.fragments.DebugSettingsFragment_MembersInjector;
import com.velrotor.reader.login.StandardLoginFragment;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.login.StandardLoginFragmentViewModel_Factory;
import com.velrotor.reader.login.StandardLoginFragment_MembersInjector;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.BuyFragment;
import com.velrotor.reader.ui.BuyFragment_MembersInjector;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskActivity_MembersInjector;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.LoginBuyActivity_MembersInjector;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.SubscriptionFragment;
import com.velrotor.reader.ui.SubscriptionFragment_MembersInjector;
import com.velrotor.reader.ui.VoucherFragment;
import com.velrotor.reader.ui.VoucherFragment_MembersInjector;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibraryFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel_Factory;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * Entry point holding only static access to the Builder; the private constructor stops callers
 * from making instances, so the only way to obtain the graph is builder().build().
 */
public final class DaggerGenericComponent {
  private DaggerGenericComponent() {
  }

  /**
   * Each call returns an independent Builder, so two components built from two builders share
   * nothing except whatever the CoreComponent instances themselves share.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single required upstream dependency before the component is created; the graph
   * cannot be built without it because every bridging provider reads from it.
   */
  public static final class Builder {
    /**
     * Stays null until coreComponent(...) is called; build() depends on it being set first.
     */
    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Order of calls matters: coreComponent(...) must run before build(), otherwise the
     * requirement check below throws instead of producing a half-wired component.
     */
    public GenericComponent build() {
      // Dagger's checkBuilderRequirement throws an IllegalStateException naming CoreComponent when
      // the field is still null, which turns a forgotten setter call into an immediate,
      // descriptive failure.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      // Builds a fresh GenericComponentImpl on each call, so calling build() twice gives two
      // components with separate cached listener and view model factory instances.
      return new GenericComponentImpl(coreComponent);
    }

    /**
     * Fluent setter; returning this lets calls chain, and a second call simply replaces the
     * earlier CoreComponent.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      // A null argument is rejected here with a NullPointerException, so the field can only ever
      // be null because the setter was never called, which build() then reports.
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }
  }

  /**
   * Concrete graph: fields hold providers built once in initialize(), and each injectXMembers
   * method reads from them or from coreComponent to fill a screen's fields.
   */
  private static final class GenericComponentImpl implements GenericComponent {
    /**
     * Kept alongside the providers because the inject methods and repository factories call its
     * getters directly rather than going through the bridging providers.
     */
    private final CoreComponent coreComponent;

    private final GenericComponentImpl self = this;

    /**
     * Wrapped in DoubleCheck in initialize(), so every get() after the first returns the same
     * listener for the life of this component.
     */
    private Provider<ForegroundBackgroundListener> foregroundBackgroundListenerProvider;

    /**
     * Bridging provider; it holds no instance itself and asks coreComponent each time get() is
     * called.
     */
    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<Navigator> navigatorProvider;

    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<KioskNarratedArticleViewModel> kioskNarratedArticleViewModelProvider;

    private Provider<DynamicActivityViewModel> dynamicActivityViewModelProvider;

    private Provider<AuthenticateManager> authenticateManagerProvider;

    private Provider<AppResources> appResourcesProvider;

    private Provider<UserPreferences> userPreferencesProvider;

    private Provider<StandardLoginFragmentViewModel> standardLoginFragmentViewModelProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<PodcastModuleViewModel> podcastModuleViewModelProvider;

    private Provider<ConsentSharedViewModel> consentSharedViewModelProvider;

    private Provider<Consent3SharedViewModel> consent3SharedViewModelProvider;

    /**
     * Built from the eight view model providers and handed to the ViewModelFactory; its keys are
     * view model classes and its values are providers typed loosely as BaseViewModel providers.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

    /**
     * Wrapped in SingleCheck, so every activity and fragment injected by this component receives
     * the same ViewModelFactory instance once the first one has been created.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * The constructor stores the CoreComponent before wiring so the inject methods, which read the
     * field, see it; initialize() itself only uses the parameter.
     */
    private GenericComponentImpl(CoreComponent coreComponentParam) {
      this.coreComponent = coreComponentParam;
      // All providers must be assigned before any inject method runs, since those methods
      // dereference viewModelFactoryProvider; doing this in the constructor guarantees it.
      initialize(coreComponentParam);
    }

    /**
     * Wires providers in dependency order: bridging providers first, then view model factories
     * that take them, then the class map, then the ViewModelFactory that takes the map. None of
     * the CoreComponent getters are called here, so nothing upstream is resolved until something
     * asks for a value.
     */
    private void initialize(final CoreComponent coreComponentParam) {
      // DoubleCheck caches the first instance and uses locking so concurrent first calls still
      // yield a single listener.
      this.foregroundBackgroundListenerProvider = DoubleCheck.provider(ForegroundBackgroundListener_Factory.create());
      // Each bridging provider captures the CoreComponent reference, so the dependency is resolved
      // lazily on every get() rather than once at wiring time.
      this.audioRepositoryProvider = new AudioRepositoryProvider(coreComponentParam);
      this.audioPlayerHelperProvider = new AudioPlayerHelperProvider(coreComponentParam);
      this.navigatorProvider = new NavigatorProvider(coreComponentParam);
      // These three providers must already be assigned: Java reads the field values at this point,
      // so moving this line above their assignments would pass nulls into the factory.
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
      this.audioPlayerManagerProvider = new AudioPlayerManagerProvider(coreComponentParam);
      // Reuses the same audio repository provider as the player UI view model, so both read from
      // the same CoreComponent getter.
      this.kioskNarratedArticleViewModelProvider = KioskNarratedArticleViewModel_Factory.create(audioRepositoryProvider, audioPlayerManagerProvider);
      // Shares the audio player manager provider assigned just above; that assignment has to
      // precede this line.
      this.dynamicActivityViewModelProvider = DynamicActivityViewModel_Factory.create(audioPlayerManagerProvider, audioPlayerHelperProvider);
      this.authenticateManagerProvider = new AuthManagerProvider(coreComponentParam);
      this.appResourcesProvider = new AppResourcesProvider(coreComponentParam);
      this.userPreferencesProvider = new UserPrefsProvider(coreComponentParam);
      // Login view model depends on three bridging providers created on the preceding three lines;
      // the same order rule applies.
      this.standardLoginFragmentViewModelProvider = StandardLoginFragmentViewModel_Factory.create(authenticateManagerProvider, appResourcesProvider, userPreferencesProvider);
      this.podcastDaoHelperProvider = new PodcastDaoHelperProvider(coreComponentParam);
      // Widest dependency set in the graph: six providers, all assigned earlier in this method,
      // covering resources, the podcast DAO helper, audio and navigation.
      this.podcastModuleViewModelProvider = PodcastModuleViewModel_Factory.create(appResourcesProvider, podcastDaoHelperProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider, navigatorProvider);
      // Both consent view models take only the resources provider, so they resolve nothing else
      // from CoreComponent.
      this.consentSharedViewModelProvider = ConsentSharedViewModel_Factory.create(appResourcesProvider);
      // This is the last view model provider the map below needs; every map entry must be assigned
      // before the map is built, or the map would capture a null provider.
      this.consent3SharedViewModelProvider = Consent3SharedViewModel_Factory.create(appResourcesProvider);
      // View model class -> provider map backing the ViewModelFactory
      this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(8).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(KioskNarratedArticleViewModel.class, (Provider) kioskNarratedArticleViewModelProvider).put(DynamicActivityViewModel.class, (Provider) dynamicActivityViewModelProvider).put(StandardLoginFragmentViewModel.class, (Provider) standardLoginFragmentViewModelProvider).put(PodcastModuleViewModel.class, (Provider) podcastModuleViewModelProvider).put(ConsentSharedViewModel.class, (Provider) consentSharedViewModelProvider).put(Consent3SharedViewModel.class, (Provider) consent3SharedViewModelProvider).build();
      // The class map is fixed once built, so adding a new view model means adding a provider
      // field, assigning it above, putting it into the map and raising the builder size (now 8,
      // one per put call). SingleCheck caches the first factory it gets without the full locking
      // DoubleCheck uses.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
    }

    /**
     * Fills a KioskActivity: first the five fields every base activity gets, then the two fields
     * the kiosk screen declares itself. Each checkNotNullFromComponent throws a
     * NullPointerException if CoreComponent hands back null, so a missing upstream binding fails
     * during injection, not later in the screen.
     */
    private KioskActivity injectKioskActivityMembers(KioskActivity instance) {
      // Calls get() on the SingleCheck provider, so after the first injection this is the same
      // ViewModelFactory shared with all other screens.
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      // A new TeaserRepository is constructed for this activity on each injection; it is not
      // shared with KioskContentFragment or with the KioskRepository instances.
      KioskActivity_MembersInjector.injectTeaserRepository(instance, createTeaserRepository());
      // The kiosk screen has its own audio repository field in addition to the base one, so
      // CoreComponent's getter is called a second time to fill it.
      KioskActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Grid screen needs only the five base activity dependencies; like the other plain screens,
     * its result is the same instance passed in.
     */
    private GridActivity injectGridActivityMembers(GridActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Same five base activity fields as the grid screen; the DynamicActivityViewModel wired in
     * initialize() is reached later through the injected ViewModelFactory, not injected here.
     */
    private DynamicActivity injectDynamicActivityMembers(DynamicActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Base activity fields only; parameters wrap onto a second line but the body matches the other
     * plain screens.
     */
    private DynamicArticleActivity injectDynamicArticleActivityMembers(
        DynamicArticleActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Library activity receives the base set only; the separate LibraryFragment has its own
     * injector further down.
     */
    private LibraryActivity injectLibraryActivityMembers(LibraryActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private YoutubeOverviewActivity injectYoutubeOverviewActivityMembers(YoutubeOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private RssActivity injectRssActivityMembers(RssActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private RssDetailActivity injectRssDetailActivityMembers(RssDetailActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private SectionsOverviewActivity injectSectionsOverviewActivityMembers(
        SectionsOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private ArticlesActivity injectArticlesActivityMembers(ArticlesActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private PagesOverviewActivity injectPagesOverviewActivityMembers(PagesOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private BookmarksActivity injectBookmarksActivityMembers(BookmarksActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private ArchiveSearchActivity injectArchiveSearchActivityMembers(ArchiveSearchActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private SpreadActivity injectSpreadActivityMembers(SpreadActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Fills the base fields first and then the splash screen's own audio repository, preferences
     * and resources fields; both rounds call the same CoreComponent getters, so both sets of
     * fields end up holding whatever those getters return on each call.
     */
    private SplashScreenActivity injectSplashScreenActivityMembers(SplashScreenActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      // Runs after the base injection, so if the two injectors write to the same underlying field,
      // this later value is the one that remains.
      SplashScreenActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      SplashScreenActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      SplashScreenActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      return instance;
    }

    private ImageGalleryActivity injectImageGalleryActivityMembers(ImageGalleryActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private SettingsActivity injectSettingsActivityMembers(SettingsActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Base activity set plus the authentication manager, which the login and purchase screen needs
     * on top of the shared dependencies.
     */
    private LoginBuyActivity injectLoginBuyActivityMembers(LoginBuyActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      // Resolved straight from CoreComponent, not through authenticateManagerProvider, so it does
      // not go through the login view model's provider.
      LoginBuyActivity_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      return instance;
    }

    private WebActivity injectWebActivityMembers(WebActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private DebugSettingsActivity injectDebugSettingsActivityMembers(DebugSettingsActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private VersionActivity injectVersionActivityMembers(VersionActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Fragments use a smaller base set than activities: only the view model factory and resources,
     * then the fragment's own fields.
     */
    private BuyFragment injectBuyFragmentMembers(BuyFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      // provideKioskRepository() builds a new KioskRepository, which in turn builds its own new
      // TeaserRepository, so each BuyFragment gets an unshared pair.
      BuyFragment_MembersInjector.injectKioskRepository(instance, provideKioskRepository());
      return instance;
    }

    /**
     * Debug settings fragment skips the base fragment injector entirely, so it receives no
     * ViewModelFactory and no resources from that path; only its three own fields are filled.
     */
    private DebugSettingsFragment injectDebugSettingsFragmentMembers(DebugSettingsFragment instance) {
      // Volatile resources are requested only here in the whole component, making this fragment
      // the sole consumer of that CoreComponent getter.
      DebugSettingsFragment_MembersInjector.injectVolatileResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getVolatileResources()));
      DebugSettingsFragment_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      DebugSettingsFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      return instance;
    }

    /**
     * Base fragment fields plus the authentication manager, taken directly from CoreComponent on
     * every injection.
     */
    private LibraryFragment injectLibraryFragmentMembers(LibraryFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      LibraryFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      return instance;
    }

    /**
     * Like KioskActivity, this fragment receives a newly constructed TeaserRepository each time it
     * is injected.
     */
    private KioskContentFragment injectKioskContentFragmentMembers(KioskContentFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      KioskContentFragment_MembersInjector.injectTeaserRepository(instance, createTeaserRepository());
      return instance;
    }

    /**
     * Same pattern as BuyFragment: a fresh KioskRepository per injection via the public
     * provideKioskRepository().
     */
    private KioskGridFragment injectKioskGridFragmentMembers(KioskGridFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      KioskGridFragment_MembersInjector.injectKioskRepository(instance, provideKioskRepository());
      return instance;
    }

    /**
     * Adds user preferences to the base fragment set; the StandardLoginFragmentViewModel is
     * reached through the factory instead.
     */
    private StandardLoginFragment injectStandardLoginFragmentMembers(StandardLoginFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      StandardLoginFragment_MembersInjector.injectUserPreferences(instance, Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences()));
      return instance;
    }

    /**
     * Subscription and voucher fragments both add the authentication manager and user preferences,
     * in that order, after the base fragment fields.
     */
    private SubscriptionFragment injectSubscriptionFragmentMembers(SubscriptionFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      SubscriptionFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      SubscriptionFragment_MembersInjector.injectUserPreferences(instance, Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences()));
      return instance;
    }

    private VoucherFragment injectVoucherFragmentMembers(VoucherFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      VoucherFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      VoucherFragment_MembersInjector.injectUserPreferences(instance, Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences()));
      return instance;
    }

    /**
     * Adds the audio player helper read from CoreComponent; the narrated article view model itself
     * comes through the injected factory.
     */
    private KioskNarratedArticleFragment injectKioskNarratedArticleFragmentMembers(
        KioskNarratedArticleFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      KioskNarratedArticleFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      return instance;
    }

    /**
     * Constructs a new repository on every call, so the callers (KioskActivity,
     * KioskContentFragment and provideKioskRepository) each get a distinct instance. Arguments go
     * to the constructor as content API, resources and database helper; each is null-checked
     * first, so a null from CoreComponent throws here rather than inside the repository.
     */
    private TeaserRepository createTeaserRepository() {
      return new TeaserRepository(Preconditions.checkNotNullFromComponent(coreComponent.getContentApi()), Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()), Preconditions.checkNotNullFromComponent(coreComponent.getDatabaseHelper()));
    }

    /**
     * Returns the DoubleCheck-cached listener, the same object on every call for this component.
     */
    @Override
    public ForegroundBackgroundListener getForegroundBackgroundListener() {
      return foregroundBackgroundListenerProvider.get();
    }

    /**
     * Forwards to CoreComponent on each call; nothing is cached here, so the result is whatever
     * CoreComponent currently returns, with null turned into a NullPointerException.
     */
    @Override
    public AuthenticateManager getAuthenticateManager() {
      return Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager());
    }

    /**
     * Pass-through to CoreComponent with the same null check and no caching.
     */
    @Override
    public UserPreferences getUserPreferences() {
      return Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences());
    }

    /**
     * Public entry for callers; it delegates to the private member injector and discards the
     * returned instance, since the fields are set on the object passed in.
     */
    @Override
    public void injectArticlesActivity(ArticlesActivity activity) {
      injectArticlesActivityMembers(activity);
    }

    @Override
    public void injectLibraryActivity(LibraryActivity activity) {
      injectLibraryActivityMembers(activity);
    }

    @Override
    public void injectKioskActivity(KioskActivity activity) {
      injectKioskActivityMembers(activity);
    }

    @Override
    public void injectRssActivity(RssActivity activity) {
      injectRssActivityMembers(activity);
    }

    @Override
    public void injectYoutubeOverviewActivity(YoutubeOverviewActivity activity) {
      injectYoutubeOverviewActivityMembers(activity);
    }

    @Override
    public void injectSectionsOverviewActivity(SectionsOverviewActivity activity) {
      injectSectionsOverviewActivityMembers(activity);
    }

    @Override
    public void injectRssDetailActivity(RssDetailActivity activity) {
      injectRssDetailActivityMembers(activity);
    }

    @Override
    public void injectGridActivity(GridActivity activity) {
      injectGridActivityMembers(activity);
    }

    @Override
    public void injectDynamicActivity(DynamicActivity activity) {
      injectDynamicActivityMembers(activity);
    }

    @Override
    public void injectPagesOverviewActivity(PagesOverviewActivity activity) {
      injectPagesOverviewActivityMembers(activity);
    }

    @Override
    public void injectDynamicArticleActivity(DynamicArticleActivity activity) {
      injectDynamicArticleActivityMembers(activity);
    }

    @Override
    public void injectSpreadActivity(SpreadActivity activity) {
      injectSpreadActivityMembers(activity);
    }

    @Override
    public void injectBookmarksActivity(BookmarksActivity activity) {
      injectBookmarksActivityMembers(activity);
    }

    @Override
    public void injectArchiveSearchActivity(ArchiveSearchActivity activity) {
      injectArchiveSearchActivityMembers(activity);
    }

    @Override
    public void injectSplashScreenActivity(SplashScreenActivity activity) {
      injectSplashScreenActivityMembers(activity);
    }

    @Override
    public void injectImageGalleryActivity(ImageGalleryActivity activity) {
      injectImageGalleryActivityMembers(activity);
    }

    @Override
    public void injectSettingsActivity(SettingsActivity activity) {
      injectSettingsActivityMembers(activity);
    }

    @Override
    public void injectLoginBuyActivity(LoginBuyActivity activity) {
      injectLoginBuyActivityMembers(activity);
    }

    @Override
    public void injectWebActivity(WebActivity activity) {
      injectWebActivityMembers(activity);
    }

    @Override
    public void injectDebugSettingsActivity(DebugSettingsActivity activity) {
      injectDebugSettingsActivityMembers(activity);
    }

    @Override
    public void injectVersionActivity(VersionActivity activity) {
      injectVersionActivityMembers(activity);
    }

    @Override
    public void injectDebugSettingsFragment(DebugSettingsFragment fragment) {
      injectDebugSettingsFragmentMembers(fragment);
    }

    @Override
    public void injectLibraryFragment(LibraryFragment libraryFragment) {
      injectLibraryFragmentMembers(libraryFragment);
    }

    @Override
    public void injectKioskContentFragment(KioskContentFragment kioskContentFragment) {
      injectKioskContentFragmentMembers(kioskContentFragment);
    }

    @Override
    public void injectStandardLoginFragment(StandardLoginFragment standardLoginFragment) {
      injectStandardLoginFragmentMembers(standardLoginFragment);
    }

    @Override
    public void injectBuyFragment(BuyFragment buyFragment) {
      injectBuyFragmentMembers(buyFragment);
    }

    @Override
    public void injectKioskGridFragment(KioskGridFragment fragment) {
      injectKioskGridFragmentMembers(fragment);
    }

    @Override
    public void injectSubscriptionFragment(SubscriptionFragment subscriptionFragment) {
      injectSubscriptionFragmentMembers(subscriptionFragment);
    }

    /**
     * Exposed on the component so callers can obtain a repository directly. Each call builds a
     * KioskRepository plus a new TeaserRepository, for example two calls yield two KioskRepository
     * objects and two TeaserRepository objects.
     */
    @Override
    public KioskRepository provideKioskRepository() {
      // Constructor argument order here is content API, database helper, teaser repository,
      // resources, which differs from TeaserRepository's order; keep it aligned with the
      // KioskRepository constructor when editing.
      return new KioskRepository(Preconditions.checkNotNullFromComponent(coreComponent.getContentApi()), Preconditions.checkNotNullFromComponent(coreComponent.getDatabaseHelper()), createTeaserRepository(), Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
    }

    @Override
    public void injectVoucherFragment(VoucherFragment voucherFragment) {
      injectVoucherFragmentMembers(voucherFragment);
    }

    @Override
    public void injectKioskNarratedArticleFragment(
        KioskNarratedArticleFragment kioskNarratedArticleFragment) {
      injectKioskNarratedArticleFragmentMembers(kioskNarratedArticleFragment);
    }

    /**
     * Bridges one CoreComponent getter into a Provider so view model factories can take it; get()
     * defers the lookup and null check until a view model is actually created.
     */
    private static final class AudioRepositoryProvider implements Provider<AudioRepository> {
      private final CoreComponent coreComponent;

      AudioRepositoryProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      /**
       * Calls the getter on every get(), so if CoreComponent returns a new object each time, so
       * does this provider.
       */
      @Override
      public AudioRepository get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository());
      }
    }

    /**
     * Same lazy bridging pattern for the audio player helper, shared by the player UI, dynamic
     * activity and podcast module view model factories.
     */
    private static final class AudioPlayerHelperProvider implements Provider<AudioPlayerHelper> {
      private final CoreComponent coreComponent;

      AudioPlayerHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerHelper get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper());
      }
    }

    /**
     * Lazy bridge for the navigator; used by the player UI and podcast module view model
     * factories.
     */
    private static final class NavigatorProvider implements Provider<Navigator> {
      private final CoreComponent coreComponent;

      NavigatorProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public Navigator get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getNavigator());
      }
    }

    /**
     * Lazy bridge for the audio player manager, passed to three view model factories in
     * initialize().
     */
    private static final class AudioPlayerManagerProvider implements Provider<AudioPlayerManager> {
      private final CoreComponent coreComponent;

      AudioPlayerManagerProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerManager get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerManager());
      }
    }

    /**
     * Lazy bridge for the authentication manager, used only by the login view model factory; the
     * inject methods read CoreComponent directly instead.
     */
    private static final class AuthManagerProvider implements Provider<AuthenticateManager> {
      private final CoreComponent coreComponent;

      AuthManagerProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AuthenticateManager get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager());
      }
    }

    /**
     * Lazy bridge for app resources; it feeds four view model factories, more than any other
     * bridge here.
     */
    private static final class AppResourcesProvider implements Provider<AppResources> {
      private final CoreComponent coreComponent;

      AppResourcesProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AppResources get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAppResources());
      }
    }

    /**
     * Lazy bridge for user preferences, used only by the login view model factory.
     */
    private static final class UserPrefsProvider implements Provider<UserPreferences> {
      private final CoreComponent coreComponent;

      UserPrefsProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public UserPreferences get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences());
      }
    }

    /**
     * Lazy bridge for the podcast DAO helper, consumed only by the podcast module view model
     * factory; a null from CoreComponent surfaces here as a NullPointerException when that view
     * model is created.
     */
    private static final class PodcastDaoHelperProvider implements Provider<PodcastDaoHelper> {
      private final CoreComponent coreComponent;

      PodcastDaoHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public PodcastDaoHelper get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getPodcastDaoHelper());
      }
    }
  }
}
