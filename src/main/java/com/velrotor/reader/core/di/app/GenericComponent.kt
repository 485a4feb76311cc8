/*
 * A Dagger component layered on CoreComponent, whose implementation is generated at build time.
 * Only CoreComponent's provision methods are visible to this graph, so anything used here from the
 * core graph must be exposed there. The no-argument methods hand objects straight to callers, and
 * each inject method fills the annotated members of the instance passed in. A screen gets
 * injection only through a method here, so a new activity or fragment needs its own entry.
 * DebugSettingsFragment reaches this graph through GenericComponentWrapper.obtainComponent.
 */
package com.velrotor.reader.core.di.app

import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.DebugSettingsActivity
import com.velrotor.reader.DynamicActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.ForegroundBackgroundListener
import com.velrotor.reader.ImageGalleryActivity
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.fragments.DebugSettingsFragment
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.GridActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.PagesOverviewActivity
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.SectionsOverviewActivity
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.SubscriptionFragment
import com.velrotor.reader.ui.VoucherFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import com.velrotor.reader.ui.fragment.LibraryFragment
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import dagger.Component

/**
 * The screens' graph on top of the core graph: fills the activities' and fragments' injected fields
 * and makes their view models (implemented by DaggerGenericComponent).
 */
@Component(dependencies = [CoreComponent::class])
interface GenericComponent {
    /**
     * Provision methods: callers get these objects from the graph without an injection target, and
     * generation fails at build time if one cannot be built from this graph's or the core graph's
     * bindings.
     */
    fun getForegroundBackgroundListener(): ForegroundBackgroundListener
    fun getAuthenticateManager(): AuthenticateManager
    fun getUserPreferences(): UserPreferences
    /**
     * Named with "provide" unlike the getters above; Dagger matches provision methods only by
     * having no parameters and a non-void return type, so the name plays no part.
     */
    fun provideKioskRepository(): KioskRepository

    /**
     * Members-injection methods: each injects by the parameter's declared type, so a subclass
     * passed here gets only the members declared in the listed class and its supertypes, not its
     * own.
     */
    fun injectArticlesActivity(activity: ArticlesActivity)
    fun injectLibraryActivity(activity: LibraryActivity)
    fun injectKioskActivity(activity: KioskActivity)
    fun injectRssActivity(activity: RssActivity)
    fun injectYoutubeOverviewActivity(activity: YoutubeOverviewActivity)
    fun injectSectionsOverviewActivity(activity: SectionsOverviewActivity)
    fun injectRssDetailActivity(activity: RssDetailActivity)
    fun injectGridActivity(activity: GridActivity)
    fun injectDynamicActivity(activity: DynamicActivity)
    fun injectPagesOverviewActivity(activity: PagesOverviewActivity)
    fun injectDynamicArticleActivity(activity: DynamicArticleActivity)
    fun injectSpreadActivity(activity: SpreadActivity)
    fun injectBookmarksActivity(activity: BookmarksActivity)
    fun injectArchiveSearchActivity(activity: ArchiveSearchActivity)
    fun injectSplashScreenActivity(activity: SplashScreenActivity)
    fun injectImageGalleryActivity(activity: ImageGalleryActivity)
    fun injectSettingsActivity(activity: SettingsActivity)
    fun injectLoginBuyActivity(activity: LoginBuyActivity)
    fun injectWebActivity(activity: WebActivity)
    fun injectDebugSettingsActivity(activity: DebugSettingsActivity)
    fun injectVersionActivity(activity: VersionActivity)

    /**
     * Fragments follow the same rule; DebugSettingsFragment calls its method from onAttach, which
     * runs before onCreateView and onViewCreated.
     */
    fun injectDebugSettingsFragment(fragment: DebugSettingsFragment)
    fun injectLibraryFragment(libraryFragment: LibraryFragment)
    fun injectKioskContentFragment(kioskContentFragment: KioskContentFragment)
    fun injectStandardLoginFragment(standardLoginFragment: StandardLoginFragment)
    fun injectBuyFragment(buyFragment: BuyFragment)
    fun injectKioskGridFragment(fragment: KioskGridFragment)
    fun injectSubscriptionFragment(subscriptionFragment: SubscriptionFragment)
    fun injectVoucherFragment(voucherFragment: VoucherFragment)
    /**
     * Parameter names differ from method to method but have no effect on the generated code.
     */
    fun injectKioskNarratedArticleFragment(kioskNarratedArticleFragment: KioskNarratedArticleFragment)
}
