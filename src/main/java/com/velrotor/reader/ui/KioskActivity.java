/*
 * Runs the kiosk screen that lists issues, RSS items and videos, driven by this kiosk's JSON
 * config. It asks the provisional repository for issue items, then chains optional audio, video,
 * RSS and demo-issue lookups into a list of positive change codes; that list decides whether the
 * pager adapter is rebuilt or a snackbar offers the reload. Grid and title-picker kiosks instead
 * show a single fragment in a container and hide the pager and tabs. Fragments report scroll
 * offsets through onScrolled, which moves a parallax top photo and shrinks, slides and recolours
 * the header. The photo also pans sideways with an endless animator that is paused on pause, in
 * power-save mode and when the header turns solid. Fields such as provisionalItems, rssItems,
 * youtubeItems, currentPosition and the header and photo offsets are shared by these paths, and
 * they are copied into KioskFragmentPagerAdapterArguments whenever an adapter is built, so they
 * must be set before createAdapter runs.
 */
package com.velrotor.reader.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;
import com.velrotor.reader.model.network.UpdateTeasersAndCatalogTask;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.kioskcontent.IKioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel;
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.HackyViewPager;

import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the region picker (page selection and close), to the tab strip's page offset (to
 * slide the top photo between the picker page and the content) and to fragment scrolls (to drive
 * the header and photo).
 */
public class KioskActivity extends BaseActivity implements RegionPickerFragment.RegionPickerCallBack, SlidingTabLayout.SlidingTabLayoutPageOffsetListener, KioskFragment.OnScrolledListener {

    private static final String TAG = "KioskActivity";

    /**
     * Window size in pixels, measured in initViews. The fields are static, so all instances share
     * the values measured last.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Length of one sweep of the sideways photo pan in milliseconds. It is set in initViews from
     * the duration integer times the multiplier dimension.
     */
    protected static int topPhotoAnimationDuration;

    /**
     * Zero, used as a position, a count and a "nothing new" change code. With regions, position
     * NONE is the region picker page, so NONE + 1 is the first content page.
     */
    public static final int NONE = 0;

    /**
     * Read from the kiosk config in initViews. It is the key for the stored tab position, the
     * region and the current kiosk.
     */
    public String kioskId;

    /**
     * Null until the first createAdapter call. Many methods read a null adapter as "no content has
     * been shown yet".
     */
    protected KioskFragmentAdapter pagerAdapter;
    private HackyViewPager viewPager;
    private FrameLayout topPhotoContainer;
    private ImageView topPhotoView;
    protected SlidingTabLayout tabLayout;
    protected RelativeLayout headerContainer;
    private ProgressBar progressBar;
    protected Toolbar toolbar;

    /**
     * URL last handed to Glide. loadTopPhoto skips a request for the same URL.
     */
    private String topPhotoUrl;

    /**
     * Used as the header's top padding and in every header height sum, because the window is laid
     * out behind the status bar.
     */
    protected int statusBarHeight;

    /**
     * Largest header height. It starts as the kiosk_header_height dimension and is replaced by
     * computeHeaderHeight in grid and title modes. Outside grid mode, setHeaderHeight caps any
     * request at this value.
     */
    protected int headerHeight;
    /**
     * Screen height divided by the kiosk_top_photo_fraction integer. For example, 1920 px with
     * fraction 3 gives 640 px.
     */
    private int topPhotoMaxHeight;
    /**
     * Vertical photo offset, 0 or negative. The container is moved by 0.8 times this value for the
     * parallax effect.
     */
    private int topPhotoTranslationY = 0;
    /**
     * Scale for the photo matrix. The default is replaced in initViews by computeTopPhotoScale.
     */
    private float topPhotoScale = 2f;
    /**
     * Vertical shift of the scaled photo: the header offset dimension plus the tab height.
     */
    private float topPhotoOffsetY;
    /**
     * Created with the first loaded photo. Its null state tells onTopPhotoLoaded whether to set up
     * and start the pan or only resume it.
     */
    private Matrix topPhotoMatrix;
    /**
     * Reused rectangle that holds the drawable bounds after they are mapped through the matrix.
     */
    private RectF topPhotoRect = new RectF();
    /**
     * Header slide offset. Scroll handling keeps it between minus the header height and 0.
     */
    protected int headerTranslationY = 0;
    /**
     * Passed to setTabsVisible in onCreate, so the toolbar text views start visible only when the
     * app keeps the toolbar title always visible.
     */
    protected boolean transparentHeader = false;

    /**
     * Endless pan animator. It is replaced each time animateTopPhotoIn runs and is kept so it can
     * be paused and resumed.
     */
    private ValueAnimator topPhotoAnimator;
    /**
     * The header background alpha fade that is currently running. It is cancelled before a new
     * fade starts, so two fades never set the alpha at once.
     */
    protected ValueAnimator headerFadeAnimator;
    /**
     * Reload snackbar. Scrolling shows or dismisses it again, and dismissSnackbar forgets it once
     * it has been dismissed.
     */
    protected Snackbar snackbar;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver powerSaveReceiver;

    /**
     * Main-thread handler used for delayed title updates, the photo shrink and the ad download.
     */
    protected final Handler handler = new Handler();

    /**
     * Issue items currently shown. The list starts empty and immutable, so size checks need no
     * null test, and it is replaced only when hasNewProvisionals sees a change.
     */
    protected List<ProvisionalKt.ProvisionalItem> provisionalItems = Collections.emptyList();
    /**
     * First item found for the demo title matcher, or null when no demo is held.
     */
    protected ProvisionalKt.ProvisionalItem demoProvisional = null;

    /**
     * Last parsed feed items. fetchRssUpdates compares a new fetch against this list to decide
     * whether to emit change code 8.
     */
    protected List<FullRSS> rssItems = Collections.emptyList();
    /**
     * Last fetched video items. fetchYoutubeUpdates compares a new fetch against this list to
     * decide whether to emit change code 4.
     */
    protected List<YoutubeContentItem> youtubeItems = Collections.emptyList();

    protected boolean gridLayout;
    protected boolean showSectionsUnderCover;
    protected boolean hasRegions;
    /**
     * Selected pager page. It is restored from saved state or the stored tab position, and the
     * page change listener updates it.
     */
    protected int currentPosition = 0;
    /**
     * Title ids used for provisional queries. loadKioskData replaces them with the selected
     * region's titles.
     */
    protected String[] titles;
    /**
     * True when the audio lookup for the first item returned at least one track.
     */
    protected boolean hasAudio;
    /**
     * Set when teaser cards are enabled and one of the first two items has imported articles. It
     * goes back to false only when a region is selected.
     */
    protected boolean showTeaserCards;

    /**
     * This kiosk's config, fetched in initViews before any other use. Most flags fall back to a
     * boolean resource when the key is missing.
     */
    protected JSONObject kioskConfig;

    /**
     * True while the header shows over the photo, false once it has turned solid. It is saved
     * across recreation.
     */
    protected boolean toolbarTransparent = true;
    /**
     * Records which status bar colour was last animated to, so each colour switch runs once.
     */
    private boolean statusBarDefault = true;

    /**
     * Checked in onResume and onStop. When it is null, onResume treats the task as FINISHED.
     */
    protected AsyncTask<Void, Void, Integer> loadDataTask;
    /**
     * The running load pipeline. It is disposed before loadKioskData starts a new one, so only the
     * latest load acts.
     */
    private Disposable loadDataSubscription;

    /**
     * Set in onSaveInstanceState so that onDestroy keeps the article data holder for the recreated
     * activity.
     */
    private boolean savingState;
    /**
     * True only when the saved state is less than 10 s old. It lets setupPagerAdapter keep the
     * restored fragments once.
     */
    private boolean keepAdapterState;

    /**
     * Set by requestCredentials so that onConnected issues a credential request only when one was
     * asked for. It is cleared when the result arrives.
     */
    private boolean waitingForCredentials;

    /**
     * The system animation setting, read in onCreate. The pan starts or resumes only when it is
     * true.
     */
    private boolean animationsEnabled;
    /**
     * When true, the photo starts at full screen height and shrinks to topPhotoMaxHeight after it
     * loads.
     */
    private boolean showHeaderAnimation = false;

    /**
     * Kept so that a newer registration or download can cancel the previous task.
     */
    private AsyncTask pushTitlesTask;
    private AsyncTask adDownloadTask;

    /**
     * Both repositories are filled by injectDependencies through the application's component.
     */
    TeaserRepository teaserRepository;
    AudioRepository audioRepository;


    /**
     * Rebuilds the shared matrix on every frame: scale, then translate by the animated x and a
     * fixed y. Because the class is static, it holds only the matrix and the view, not the
     * activity.
     */
    private static class TopPhotoAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final Matrix matrix;
        private final ImageView imageView;
        private final float scale;
        private float translateY;

        public TopPhotoAnimatorUpdateListener(Matrix matrix, ImageView imageView, float scale, float translateY) {
            this.matrix = matrix;
            this.imageView = imageView;
            this.scale = scale;
            this.translateY = translateY;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The reset is needed because without it each frame's scale and translation would
            // stack on the previous frame's.
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((float) animation.getAnimatedValue(), translateY);
            imageView.setImageMatrix(matrix);
        }
    }


    /**
     * Fills teaserRepository and audioRepository from the component obtained for this application.
     */
    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectKioskActivity(this);
    }

    /**
     * Runs only with shown teaser cards and a first item whose articles are imported. The update
     * check runs on the io scheduler, and a positive mask goes to onNewDataMask, which offers a
     * snackbar instead of reloading.
     */
    @SuppressLint("CheckResult")
    protected void updateTeasersAndCatalog() {
        if (provisionalItems.size() > 0) {

            ProvisionalKt.ProvisionalItem provisionalItem = provisionalItems.get(0);

            if (showTeaserCards && provisionalItem.isArticlesImported()) {
                UpdateTeasersAndCatalogTask updateTeasersAndCatalogTask = new UpdateTeasersAndCatalogTask(provisionalItem, teaserRepository);
                // defer postpones the check until subscription, so it runs on the io scheduler and
                // not on the calling thread. bindToLifecycle ties it to the activity's lifecycle.
                Single.defer(updateTeasersAndCatalogTask::checkForUpdates)
                        .compose(this.bindToLifecycle())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onNewDataMask, KioskActivity::logUpdateError);
            }
        }
    }

    /**
     * Lifecycle-bound streams end with a CancellationException when the activity goes away, so
     * that case is not logged.
     */
    private static void logUpdateError(Throwable t) {
        if (!(t instanceof CancellationException)) {
            L.logException(TAG, "Error while trying to get updates", t);
        }
    }

    /**
     * A mask above zero, for example 2, is wrapped in a one-element list for showNewDataSnackbar
     * with animate false.
     */
    private void onNewDataMask(Integer newDataMask) {
        L.debug(TAG, "Has new data mask is " + newDataMask);
        if (newDataMask > 0) {
            showNewDataSnackbar(false, Collections.singletonList(newDataMask));
        }
    }

    public String getKioskId() {
        return kioskId;
    }

    /**
     * When the network is lost, opens the library screen with the no-network message as an extra
     * and closes the kiosk. Regaining the network does nothing here.
     */
    @Override
    protected void onNetworkStateChanged(boolean connected) {
        if (!connected) {
            Intent intent = new Intent(KioskActivity.this, LibraryActivity.class);
            intent.putExtra("com.velrotor.areader.info.message.to.display.in.kiosk", appResources.getString(R.string.no_network_text));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no network at start, the library screen is opened and the kiosk is finished.
        if (NetworksUtility.isOffline()) {
            L.debug(TAG, getString(R.string.no_network_text));
            startActivity(new Intent(this, LibraryActivity.class));
            finish(); // Close the current screen after redirection
        }

        // Lays the content out behind the status bar. The statusBarHeight padding on the header
        // makes up for this.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.kiosk_activity);
        // Opens the kiosk without a transition animation.
        overridePendingTransition(0, 0);
        // initViews must come before the rest: it loads kioskConfig and kioskId, finds the views
        // and measures the screen that the code below uses.
        initViews();

        UserConfig.setCurrentKiosk(kioskId);

        // Stored titles for this kiosk. In loadKioskData a selected region replaces them.
        titles = UserConfig.getTitles(kioskId);
        readConfigFlags();

        if (Application.isToolbarTitleAlwaysVisible()) {
            transparentHeader = true;
        }

        // The toolbar text views start invisible unless the title is always visible. They appear
        // when scrolling turns the header solid.
        setTabsVisible(transparentHeader);
        topPhotoMaxHeight = screenHeight / appResources.getInteger(R.integer.kiosk_top_photo_fraction);
        // With the header animation, the photo first fills the screen and onTopPhotoLoaded later
        // shrinks it to topPhotoMaxHeight.
        setTopPhotoHeight(showHeaderAnimation ? screenHeight : topPhotoMaxHeight);
        int backgroundColor = UIHelper.toOpaqueColor(appResources.getColor(R.color.kiosk_background));
        // Tints the empty photo view with the opaque kiosk background until a photo arrives.
        topPhotoView.setColorFilter(UIHelper.createColorFilter(backgroundColor));

        if (savedInstanceState != null) {
            // The region picker was showing, so restore the solid toolbar
            if (savedInstanceState.getBoolean("com.velrotor.areader.show.solid.toolbar", false)) {
                makeToolbarSolid();
                collapseHeader(false);
            } else {
                // Rebuilds the header height as headerHeight minus the saved first-item offset
                // plus the saved container height. For example, with 300, 200 and 100 this gives
                // 200.
                int headerContainerHeight = headerHeight - savedInstanceState.getInt("kiosk_first_item_offset");
                headerContainerHeight += savedInstanceState.getInt("kiosk_header_container_height");
                int standardHeaderHeight = computeHeaderHeight();
                // Below the standard toolbar-plus-tabs height, the header keeps the standard
                // height and slides up by the difference instead. For example, 120 against 136
                // slides it up 16 px, so it looks as short as before.
                if (headerContainerHeight < standardHeaderHeight) {
                    setHeaderHeight(standardHeaderHeight);
                    headerTranslationY -= standardHeaderHeight - headerContainerHeight;
                    headerContainer.setTranslationY(headerTranslationY);
                } else {
                    setHeaderHeight(headerContainerHeight);
                }
            }
            // Restores the page that was selected before the save. The stored tab position can
            // still override it in loadKioskData.
            currentPosition = savedInstanceState.getInt("kiosk_view_pager_position", currentPosition);

            // Only state saved within the last 10000 ms lets the adapter keep its restored
            // fragments. Older state leaves keepAdapterState false.
            if (savedInstanceState.getLong("kiosk_save_state_time", 0) > System.currentTimeMillis() - 10000) {
                keepAdapterState = savedInstanceState.getBoolean("kiosk_keep_adapter_state", keepAdapterState);
            }

        } else {
            setHeaderHeight(headerHeight);
            if (hasRegions) {
                // Reads the stored tab, defaulting to the first content page after the region
                // picker.
                currentPosition = UserConfig.getTabPosition(getKioskId(), NONE + 1);
                // On the first kiosk's first start, the region picker page is shown with a solid
                // toolbar. The preference is then cleared, so this happens only once.
                if (isFirstKiosk() && ReaderPreferenceUtilities.getBoolean("com.velrotor.areader.show.region.picker.first.start", true)) {
                    currentPosition = NONE;
                    showSolidToolbar();
                    ReaderPreferenceUtilities.putBoolean("com.velrotor.areader.show.region.picker.first.start", false);
                }
            }
        }

        showProgress(true);
        // Grid kiosks load their items into a grid fragment. Title-picker kiosks show titles
        // without loading items here. Every other kiosk runs the full pager load with animate,
        // auto load and region refresh all on.
        if (gridLayout) {
            loadProvisionalGrid();
        } else if (kioskConfig.optBoolean("title_picker")) {
            showTitleFragment();
        } else {
            loadKioskData(true, true, true);
        }
        registerPowerSaveReceiver();

        animationsEnabled = UIHelper.areAnimationsEnabled(getContentResolver());


        // A user who is not logged in gets a saved-credential lookup.
        if (!User.isLoggedIn()) {
            requestCredentials();
        }

        // A missing push_titles preference means the titles were never stored for push
        // registration.
        if (ReaderPreferenceUtilities.getString("push_titles") == null) {
            registerPushTitles();
        }

        // Pre-warm the WebView (slow first-time instantiation)
        if (kioskConfig.has("web_views")) {
            // The WebView is built only to warm it up and is thrown away, so any failure is
            // swallowed.
            try {
                new WebView(this);
            } catch (Throwable t) {
                // ignored
            }
        }
    }

    /**
     * Reads the title and the boolean flags from the kiosk config
     */
    private void readConfigFlags() {
        // Sets the title to the toolbar title if one exists, otherwise uses the title
        setTitle(kioskConfig.optString("toolbar_title", kioskConfig.optString("title")));
        // Does this kiosk have region selection
        hasRegions = kioskConfig.has("regions");
        //Check for grid
        gridLayout = kioskConfig.optBoolean("grid_layout");
        // Check if we show sections with the cover section in grid
        showSectionsUnderCover = kioskConfig.optBoolean("show_sections_under_cover_card", appResources.getBoolean(R.bool.one_section_under_cover_card));
        // Each support flag uses the kiosk's value when it is present, and otherwise the matching
        // boolean resource.
        supportsLogin = kioskConfig.optBoolean("supports_login", appResources.getBoolean(R.bool.supports_login));
        supportsSubscriptionNumber = kioskConfig.optBoolean("supports_subscription_number", appResources.getBoolean(R.bool.supports_subscription_number));
        supportsBuy = kioskConfig.optBoolean("supports_buy", appResources.getBoolean(R.bool.supports_buy));
        supportsVoucher = kioskConfig.optBoolean("supports_voucher", appResources.getBoolean(R.bool.supports_voucher));
    }

    /**
     * Runs from onCreate right after setContentView. It fetches this kiosk's config by
     * getKioskConfigId, computes the photo scale and offset from resources, finds the views and
     * measures the display.
     */
    protected void initViews() {
        // Fetch kiosk config
        kioskConfig = AppConfig.getInstance().getKiosks().getKiosk(getKioskConfigId());
        kioskId = kioskConfig.optString("id");
        topPhotoScale = computeTopPhotoScale();
        topPhotoOffsetY = computeHeaderOffset();

        // Init the toolbar
        toolbar = setupToolbar();
        // The toolbar background stays transparent so the top photo shows through until the header
        // turns solid.
        toolbar.setBackgroundColor(appResources.getColor(R.color.transparent_kiosk_tab_background));

        headerContainer = findViewById(R.id.kiosk_header_container);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabViewIds(R.layout.tab_indicator, android.R.id.text1);

        headerHeight = appResources.getDimensionPixelSize(R.dimen.kiosk_header_height);

        tabLayout.setSelectedIndicatorColors(appResources.getColor(R.color.redspot_red));
        // Moves the top photo along with the tab offset
        tabLayout.setPageOffsetListener(this);
        topPhotoView = findViewById(R.id.kiosk_top_photo);
        topPhotoContainer = findViewById(R.id.top_photo_frame);
        // Computed here, before any photo loads, because animateTopPhoto reads it when it builds
        // the pan.
        topPhotoAnimationDuration = computeTopPhotoDuration();

        // Keeps two pages alive on each side of the current one when the heap limit is at least
        // 128 MB, and one page otherwise. For example, a 256 MB limit gives 2.
        int pageLimit = Runtime.getRuntime().maxMemory() / 1024 / 1024 >= 128 ? 2 : 1;
        viewPager = findViewById(R.id.kiosk_view_pager);
        viewPager.setOffscreenPageLimit(pageLimit);

        progressBar = findViewById(R.id.progress_bar);

        Point size = new Point();
        // Display size in pixels. It feeds topPhotoMaxHeight, the title overlay padding and the
        // sideways photo offset.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;

        // Must be read before applyStatusBarPadding, which uses it.
        statusBarHeight = ResourcesUtilities.getStatusBarHeight();

        applyStatusBarPadding();
    }

    /**
     * Pushes the header content below the status bar while keeping the other three paddings.
     * Subclasses may override it.
     */
    protected void applyStatusBarPadding() {
        headerContainer.setPadding(headerContainer.getPaddingLeft(), statusBarHeight, headerContainer.getPaddingRight(), headerContainer.getPaddingBottom());
    }

    // Show new content via a Snackbar with the text matching the kind of update
    protected void showNewDataSnackbar(final boolean animate, List<Integer> newDataMask) {
        // The text is chosen by the first match in the order 4, 2, 8, falling back to the
        // new-issue text. For example, [1, 8] gives the new-and-updated-RSS text and [4, 8] the
        // new-and-updated-issues text.
        String text = appResources.getString(R.string.newissueavailable);
        if (newDataMask.contains(4)) {
            text = appResources.getString(R.string.new_and_updated_issues_available);
        } else if (newDataMask.contains(2)) {
            text = appResources.getString(R.string.updated_issues_available);
        } else if (newDataMask.contains(8)) {
            text = appResources.getString(R.string.new_and_updated_rss_available);
        }
        // Indefinite snackbar on the root view, replacing the one stored in the field. Its action
        // calls reloadAdapter through onLoadNewIssuesClicked with the same animate flag.
        snackbar = Snackbar.make(findViewById(R.id.root), text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.load_new_issues, v -> {
                    onLoadNewIssuesClicked(animate, v);
                });
        snackbar.show();
    }

    /**
     * Checks that the first content fragment (index 1 with regions, 0 without) shows the same
     * catalog as the first given item. If the fragment, its item or the list is missing, it
     * returns true, so missing data alone never forces a reload.
     */
    protected boolean isFirstFragmentCurrent(List<ProvisionalKt.ProvisionalItem> provisionalItems) {
        Fragment firstFragment = pagerAdapter.getRegisteredFragment(hasRegions ? 1 : 0);
        if (firstFragment != null && firstFragment instanceof IKioskContentFragment) {
            ProvisionalKt.ProvisionalItem kioskFirstProvisional = ((IKioskContentFragment) firstFragment).getProvisionalItem();
            if (provisionalItems != null && provisionalItems.size() > 0 && kioskFirstProvisional != null) {
                if (provisionalItems.get(0).getCatalog() == kioskFirstProvisional.getCatalog()) {
                    return true;
                } else {
                    L.debug(TAG, "First fragment did not have first provisional");
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Refreshes the RSS teasers only in the fragment of the visible page, for example to show
     * newly read items. Other pages are not touched.
     */
    protected void updateCurrentRssTeasers() {
        if (pagerAdapter != null) {
            int currentPosition = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getRegisteredFragment(currentPosition);
            if (fragment != null && fragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment) fragment).updateRssTeasers();
            }
        }
    }

    /**
     * Same as updateCurrentRssTeasers, but for article teasers.
     */
    protected void updateCurrentArticleTeasers() {
        if (pagerAdapter != null) {
            int currentPosition = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getRegisteredFragment(currentPosition);
            if (fragment != null && fragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment) fragment).updateArticleTeasers();
            }
        }
    }

    /**
     * Grid mode runs a single provisional query on io and shows the result on the main thread.
     * doFinally hides the spinner after success, error or disposal.
     */
    protected void loadProvisionalGrid() {
        buildProvisionalObservable()
                .compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(this::hideLoadingSpinner)
                .subscribe(this::showProvisionalGrid, this::onProvisionalError);
    }

    private void hideLoadingSpinner() {
        showProgress(false);
    }

    /**
     * Swaps the pager and tabs for the fragment container and adds the grid fragment. An empty
     * result shows the no-content overlay instead.
     */
    private void showProvisionalGrid(ProvisionalKt provisional) {
        List<ProvisionalKt.ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
        if (provisionalItems.size() > 0) {
            try {
                View container = findViewById(R.id.kiosk_fragment_container);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);

                // Computed after the tabs are hidden, so it is only the action bar plus the status
                // bar.
                headerHeight = computeHeaderHeight();

                // The tag check avoids adding a second grid fragment when one was restored with
                // the activity.
                if (getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG") == null) {
                    KioskGridFragment kioskGridFragment = createGridFragment(buildArchiveArguments(titles, provisionalItems, kioskConfig.optBoolean("archive", appResources.getBoolean(R.bool.show_archive_button)), demoProvisional, showSectionsUnderCover, NONE));
                    getSupportFragmentManager().beginTransaction().replace(R.id.kiosk_fragment_container, kioskGridFragment, "com.velrotor.areader.KIOSK_FRAGMENT_TAG").commit();
                }
            } catch (IllegalStateException e) {
                // Committing after the state has been saved throws IllegalStateException. The
                // exception is logged and the screen stays as it is.
                L.warnException(TAG, e.getMessage(), e);
            }
        } else {
            showNoProvisionals();
        }
    }

    protected void showTitleFragment() {
        View container = findViewById(R.id.kiosk_fragment_container);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);


        // Recomputed after hiding the tabs, as in grid mode.
        headerHeight = computeHeaderHeight();

        if (getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG") == null) {
            KioskTitleFragment titleFragment = createTitleFragment(buildTitleArguments(titles, showSectionsUnderCover, NONE));
            getSupportFragmentManager().beginTransaction().replace(R.id.kiosk_fragment_container, titleFragment, "com.velrotor.areader.KIOSK_FRAGMENT_TAG").commit();
        }
    }

    /**
     * Posts to the UI thread because it is also called from onLoadedData, which runs on the io
     * scheduler.
     */
    protected void showNoProvisionals() {
        runOnUiThread(this::showTitleOverlay);
    }

    /**
     * Shows the no-content message. The overlay's top padding uses the same formula as
     * topPhotoMaxHeight, so the text sits below the photo area.
     */
    private void showTitleOverlay() {
        View titleOverLay = findViewById(R.id.kiosk_title_overlay);
        if (titleOverLay != null) {
            titleOverLay.setVisibility(View.VISIBLE);
            int topOffset = screenHeight / appResources.getInteger(R.integer.kiosk_top_photo_fraction);
            titleOverLay.setPadding(0, topOffset, 0, 0);

            TextView alertText = findViewById(R.id.txt_info_alert_message);
            if (alertText != null) {
                alertText.setText(ResourcesUtilities.getText(R.string.nocontent_text));
            }
        }
    }

    /**
     * Grid mode treats any failure like an empty result: the no-content overlay is shown and
     * nothing is logged.
     */
    private void onProvisionalError(Throwable t) {
        showNoProvisionals();
    }

    /**
     * Pager mode logs the failure and shows an error message, except for the cancellation caused
     * by the lifecycle binding.
     */
    private void onProvisionalLoadError(Throwable t) {
        if (!(t instanceof CancellationException)) {
            L.logException(TAG, "getProvisionalRx error " + t.getMessage(), t);
            showMessage(R.string.error_loading_kiosk);
        }
    }

    /**
     * Subclasses can override these factories to supply their own fragment types.
     */
    protected KioskTitleFragment createTitleFragment(Bundle args) {
        return KioskTitleFragment.newInstance(args);
    }

    protected KioskGridFragment createGridFragment(Bundle args) {
        return KioskGridFragment.newInstance(args);
    }

    /**
     * Arguments for the title fragment. Cover loading on tab selection defaults to false when the
     * config has no value.
     */
    protected Bundle buildTitleArguments(String[] titles, final boolean showSectionsUnderCover, final int currentPosition) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putBoolean("extra_load_cover_image_on_tab_selection", kioskConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", showSectionsUnderCover);
        args.putInt("extra_position", currentPosition);
        return args;
    }

    /**
     * Arguments for the grid fragment. Cover loading on tab selection defaults to the grid_layout
     * flag here, unlike the title bundle.
     */
    protected Bundle buildArchiveArguments(String[] titles, List<ProvisionalKt.ProvisionalItem> list, boolean fromArchive, ProvisionalKt.ProvisionalItem demoProvisional, final boolean showSectionsUnderCover, final int currentPosition) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        args.putBoolean("com.velrotor.areader.enable_archive", fromArchive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", kioskConfig.optBoolean("load_cover_image_on_tab_selection", kioskConfig.optBoolean("grid_layout")));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", showSectionsUnderCover);
        args.putInt("extra_position", currentPosition);
        if (list != null) {
            // Copied into an ArrayList, which is Serializable, before it is stored in the bundle.
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", new ArrayList<>(list));
        }
        return args;
    }

    /**
     * Pager-mode load. It disposes any running load, checks the region if asked, restores the
     * stored tab, applies the region's titles, then runs the query and its follow-up lookups.
     * autoLoad lets new non-issue data rebuild the adapter without the snackbar, and animate is
     * passed on to reloadAdapter.
     */
    protected void loadKioskData(boolean animate, boolean autoLoad, boolean refreshRegion) {
        if (loadDataSubscription != null && !loadDataSubscription.isDisposed()) {
            loadDataSubscription.dispose();
        }

        L.debug(TAG, "executeLoadKioskData, smoothScrollToCurrentItem=" + animate
                + ", autoRefresh=" + autoLoad
                + ", refreshRegionContent=" + refreshRegion);

        if (hasRegions && refreshRegion) {
            //Check if we need to refresh region. (for example after region picker is closed)
            refreshRegion();
        }

        // The stored tab position takes priority, and currentPosition is only the default. For
        // example, a stored 3 replaces a restored 1.
        currentPosition = UserConfig.getTabPosition(getKioskId(), currentPosition);

        try {
            // A selected region supplies its own titles and toolbar title. The title update is
            // posted to the handler and runs after this call returns.
            JSONObject region = findCurrentRegion();
            if (region != null) {
                titles = JSONHelper.toStringArray(region.optJSONArray("titles"));
                String regionName = region.optString("title");
                handler.post(() -> updateTitle(regionName));
            }
        } catch (Exception e) {
            // Any failure while reading the region stops the load before the query is built and
            // shows the kiosk error message.
            L.error(TAG, "IOException: " + e.getMessage(), e);
            showMessage(R.string.error_loading_kiosk);
            return;
        }

        // Pipeline: the provisional query, then buildLoadObservable's concatenated codes. Only
        // positive codes are kept, they are collected into a list, and onLoadedData acts on that
        // list on the io thread. The spinner hides on the main thread at the end. For example, new
        // issues plus new RSS give [1, 8].
        loadDataSubscription = buildProvisionalObservable()
                .compose(bindToLifecycle())
                .flatMapPublisher(this::buildLoadObservable)
                .filter(KioskActivity::isPositive)
                .toList()
                .flatMapCompletable(mask -> onLoadedData(autoLoad, animate, mask))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(this::hideSpinnerAfterLoad)
                .subscribe(this::onKioskDataLoaded, this::onProvisionalLoadError);

    }

    private void updateTitle(String title) {
        setTitle(title);
    }

    private void hideSpinnerAfterLoad() {
        showProgress(false);
    }

    /**
     * related_only kiosks ask for items related by tags, at most 30. Other kiosks query their
     * titles with the "tomorrow" argument and the config count, which is 0 when missing.
     */
    private Single<ProvisionalKt> buildProvisionalObservable() {
        if (kioskConfig.optBoolean("related_only")) {
            return provisionalRepository.getRelatedProvisionals(titles, new String[0],
                    kioskConfig.optString("related_tags"),
                    kioskConfig.optString("related_match_tags"),
                    kioskConfig.optString("related_tags_mode"), 30);
        }

        // optInt returns 0 when "count" is missing, and that 0 is what the repository receives.
        int count = kioskConfig.optInt("count");
        return provisionalRepository.getProvisionals(titles, "tomorrow", count);

    }

    /**
     * Runs on io once the query returns. Each part is concatenated in this order: 1 for new
     * issues, then audio (no code, only hasAudio), video (4 or 0), RSS (8 or 0) and demo (0). Side
     * effects on provisionalItems, showTeaserCards and demoProvisional are done before
     * onLoadedData reads them.
     */
    private org.reactivestreams.Publisher<Integer> buildLoadObservable(ProvisionalKt provisional) {
        List<ProvisionalKt.ProvisionalItem> newProvisionals = provisional.getProvisionalItems();

        Flowable<Integer> concatObservable = Flowable.empty();
        if (hasNewProvisionals(newProvisionals)) {
            // provisionalItems is replaced at once, while the 1 is emitted only when the
            // concatenated stream is consumed.
            concatObservable = concatObservable.concatWith(Single.just(1));
            provisionalItems = newProvisionals;
        }

        // The following checks use the current list, which is still the old one when nothing new
        // arrived.
        if (!provisionalItems.isEmpty()) {
            ProvisionalKt.ProvisionalItem first = provisionalItems.get(0);
            boolean teaserCardsEnabled = kioskConfig.optBoolean("show_teaser_cards", appResources.getBoolean(R.bool.teaser_cards_by_default));
            // For example, a first item without imported articles and a second item with them
            // still turn teaser cards on. Once on, the flag is not turned off here.
            if (teaserCardsEnabled) {
                if (first.isArticlesImported()) {
                    showTeaserCards = true;
                } else if (provisionalItems.size() > 1 && provisionalItems.get(1).isArticlesImported()) {
                    showTeaserCards = true;
                }
            }

            if (appResources.getBoolean(R.bool.enable_audio)) {
                concatObservable = concatObservable.concatWith(buildAudioObservable(first));
            }
        }

        // Video defaults to on when a channel id string is configured.
        boolean showVideo = kioskConfig.optBoolean("show_video", !TextUtils.isEmpty(appResources.getString(R.string.youtube_channel_id)));
        if (showVideo) {
            concatObservable = concatObservable.concatWith(buildYoutubeObservable());
        }

        if (appResources.getBoolean(R.bool.enable_rss)) {
            concatObservable = concatObservable.concatWith(buildRssObservable());
        }

        // The demo lookup runs only while the demo is enabled, not yet downloaded, and not yet
        // held. When the demo is off or already downloaded, the held demo is dropped.
        boolean showDemoIssue = kioskConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.show_demo_issue));
        if (showDemoIssue && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false)) {
            if (demoProvisional == null) {
                concatObservable = concatObservable.concatWith(buildDemoObservable());
            }
        } else {
            demoProvisional = null;
        }

        return concatObservable;
    }

    // True when the list differs from the shown provisionals or the adapter does not show them
    private boolean hasNewProvisionals(List<ProvisionalKt.ProvisionalItem> newProvisionals) {
        // An empty result never counts as new, so an empty response keeps the old items on screen.
        // Equal lists count as new only when the adapter was built from another list instance or
        // its first fragment shows another catalog.
        if (newProvisionals.size() > 0) {
            if (provisionalItems.size() != 0 && newProvisionals.equals(provisionalItems)) {
                // A reference comparison: the adapter must hold this very list object, not just an
                // equal list.
                if ((pagerAdapter == null || pagerAdapter.getProvisionalItems() == provisionalItems) && (pagerAdapter == null || isFirstFragmentCurrent(newProvisionals))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Contributes no code and only sets hasAudio from the tracks of the first item's customer and
     * catalog. An error here travels down the concatenated stream to onProvisionalLoadError.
     */
    private io.reactivex.Completable buildAudioObservable(ProvisionalKt.ProvisionalItem provisionalItem) {
        return audioRepository.getAudioTracks(provisionalItem.getCustomer(), provisionalItem.getCatalog())
                .doOnSuccess(this::onAudioTracksLoaded)
                .ignoreElement();
    }

    private void onAudioTracksLoaded(List list) {
        hasAudio = !list.isEmpty();
    }

    /**
     * Always yields 0, so finding a demo never triggers a reload on its own. The result is used
     * only through demoProvisional.
     */
    private Single<Integer> buildDemoObservable() {
        if (!ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false)) {
            String matcher = kioskConfig.optString("demo_title", appResources.getString(R.string.demo_title_matcher));
            // An empty matcher means no demo query at all.
            if (matcher.isEmpty()) {
                return Single.just(0);
            }
            return provisionalRepository.getProvisionals(new String[]{matcher}, "tomorrow", 1).map(this::storeFirstProvisional);
        }
        return Single.just(0);
    }

    /**
     * Keeps the first matching item as the demo, or leaves demoProvisional unchanged when the
     * query found none.
     */
    private Integer storeFirstProvisional(ProvisionalKt provisional) {
        List<ProvisionalKt.ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
        if (provisionalItems.size() > 0) {
            demoProvisional = provisionalItems.get(0);
        }
        return 0;
    }

    /**
     * Drops the zeros that lookups emit when nothing changed.
     */
    private static boolean isPositive(Integer i) {
        return i > 0;
    }

    /**
     * Runs on the io thread with the collected positive codes. With items present or tabs
     * configured, it reloads, shows the snackbar or does nothing. Otherwise it shows the
     * no-content overlay.
     */
    private io.reactivex.CompletableSource onLoadedData(boolean autoLoad, boolean animate, List list) {
        if (provisionalItems != null && provisionalItems.size() > 0 || kioskConfig.has("tabs")) {
            // If we received new data or have no adapter yet
            if (!list.isEmpty() || pagerAdapter == null) {
                // It reloads on auto load, on new issues (code 1) or when no adapter exists. For
                // example, with autoLoad false, a list of [8] and an existing adapter, the RSS
                // snackbar is shown instead.
                boolean hasNewIssues = list.contains(1);
                // If we have not allowed auto load and we have no new issues
                // then we do not reload and show a snackbar instead
                if (autoLoad || hasNewIssues || pagerAdapter == null) {
                    reloadAdapter(animate);
                } else {
                    showNewDataSnackbar(animate, list);
                }
            } else {
                L.debug(TAG, "No new data");
            }

            // A first tab still titled with the tomorrow matcher while the first item is dated
            // today has a stale label, so the adapter is rebuilt.
            KioskFragment firstFragment = pagerAdapter != null ? ((KioskFragment) pagerAdapter.getRegisteredFragment(hasRegions ? 1 : 0)) : null;
            if (firstFragment != null) {
                if (appResources.getString(R.string.tomorrow_title_matcher).equals(firstFragment.getTitle())) {
                    if (DateHelper.getToday().equals(provisionalItems.get(0).getPublicationDate())) {
                        L.debug(TAG, "Recreating adapter due to wrong Tomorrow title in tab");
                        reloadAdapter(animate);
                    }
                }
            }
        } else {
            L.warning(TAG, "Unable to load provisionals");
            showNoProvisionals();
        }
        // Completes at once, because the work above is synchronous.
        return io.reactivex.Completable.complete();
    }

    /**
     * Follow-ups on the main thread after a successful load: the template manifest prefetch, the
     * teaser and catalog update check, then the one-time auto-delete dialog.
     */
    private void onKioskDataLoaded() {
        L.debug(TAG, "Done loading kiosk data");
        loadTemplateManifest();
        updateTeasersAndCatalog();
        showAutoDeleteDialog();

    }

    /**
     * The photo comes from the kiosk_top_photograph string or, when that is empty, from the first
     * item's cover. The photo is applied on the UI thread. The adapter is created on the calling
     * thread and attached on the UI thread through setupPagerOnUi.
     */
    protected void reloadAdapter(boolean animate) {
        if (isDestroyed()) {
            return;
        }
        try {
            String topPhotoUrl = appResources.getString(R.string.kiosk_top_photograph);
            if (TextUtils.isEmpty(topPhotoUrl) && provisionalItems.size() > 0) {
                topPhotoUrl = provisionalItems.get(0).getCoverImageUrl();
            }
            // Copied into an effectively final local so the lambda can capture it.
            String url = topPhotoUrl;
            runOnUiThread(() -> applyTopPhoto(url));
            createAdapter(!animate);
        } catch (IllegalStateException e) {
            L.warnException(TAG, e.getMessage(), e);
        }
    }

    /**
     * Runs in the background. When the database has the first item's catalog, it loads that
     * catalog's article data. Otherwise it loads only the template manifest, skipping this if the
     * holder already has the manifest for the same customer and folder.
     */
    protected void loadTemplateManifest() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AbstractCatalogData catalog = null;
                ProvisionalKt.ProvisionalItem firstProvisionalItem = null;

                if (provisionalItems != null && provisionalItems.size() > 0) {
                    firstProvisionalItem = provisionalItems.get(0);
                    catalog = DatabaseHelper.getInstance().getCatalog(firstProvisionalItem.getCustomer(), firstProvisionalItem.getCatalog());
                }

                if (null != catalog) {
                    ArticleDataHolder.getInstance().load(catalog.getCustomer(), catalog.getCatalogId(), catalog.getFolderId(), true, 1, true, true, true, null);
                } else if (null != firstProvisionalItem) {
                    // Load the template manifest unless the holder already has the one for this folder
                    final ArticleDataHolder dataHolder = ArticleDataHolder.getInstance();
                    // The folder ids are compared as strings, because the manifest keeps its
                    // folder id as text while the item has a long.
                    if (dataHolder.getManifest() == null
                            || (!firstProvisionalItem.getCustomer().equals(dataHolder.getManifest().getCustomer())
                            || !Long.toString(firstProvisionalItem.getFolderId()).equals(dataHolder.getManifest().getFolderId()))) {
                        try {
                            dataHolder.setManifest(TemplateManifest.load(firstProvisionalItem.getCustomer(), Long.toString(firstProvisionalItem.getFolderId())));
                            L.debug(TAG, "Loaded template manifest to ArticleDataHolder");
                        } catch (FileNotFoundException e) {
                            L.debug(TAG, "Template manifest file not found");
                        } catch (IOException e) {
                            L.logException(TAG, "IOException: " + e.getMessage(), e);
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For the first photo it builds the scale-and-offset matrix, switches to MATRIX scaling and,
     * on devices above year class 2010 outside power-save mode, starts the pan. Later photos reuse
     * the matrix and only resume the pan. Every call also fades in the colour filter over one
     * second.
     */
    protected void onTopPhotoLoaded(Drawable drawable) {
        topPhotoView.setImageDrawable(drawable);
        if (topPhotoMatrix == null) {
            topPhotoMatrix = new Matrix();
            topPhotoMatrix.postScale(topPhotoScale, topPhotoScale);
            topPhotoMatrix.postTranslate(0f, topPhotoOffsetY);

            topPhotoView.setScaleType(ImageView.ScaleType.MATRIX);
            topPhotoView.setImageMatrix(topPhotoMatrix);

            // pauseTopPhotoAnimation stops any earlier pan before animateTopPhotoIn replaces it
            // with a new animator.
            if (com.facebook.device.yearclass.YearClass.get(Application.getAppContext()) > 2010 && !((PowerManager) getSystemService(POWER_SERVICE)).isPowerSaveMode()) {
                // Animate the top photo only on devices newer than year class 2010
                pauseTopPhotoAnimation();
                animateTopPhotoIn();
            }
        } else {
            resumeTopPhotoAnimation();
        }

        int backgroundColor = UIHelper.toOpaqueColor(appResources.getColor(R.color.kiosk_background));
        // Animates from 0 to the configured photo alpha and passes each value, with the opaque
        // background colour, to createFadeColorFilter.
        ValueAnimator topPhotoColorAnimator = ValueAnimator.ofFloat(0, ResourcesUtilities.getFloat(R.dimen.top_photograph_alpha));
        topPhotoColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topPhotoView.setColorFilter(UIHelper.createFadeColorFilter(backgroundColor, (float) animation.getAnimatedValue()));
            }
        });
        topPhotoColorAnimator.setDuration(1000);
        topPhotoColorAnimator.start();

        // With the header animation, the photo shrinks from full height to topPhotoMaxHeight 300
        // ms later.
        if (showHeaderAnimation) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTopPhotoHeight();
                }
            }, 300);
        }
    }

    /**
     * Endless linear pan that reverses between minX and maxX. The animator is always created, so
     * resumeTopPhotoAnimation can find it later, but it starts only with animations on and a
     * positive configured duration.
     */
    private void animateTopPhoto(float minX, float maxX) {
        topPhotoAnimator = ValueAnimator.ofFloat(minX, maxX);
        topPhotoAnimator.setInterpolator(new LinearInterpolator());
        topPhotoAnimator.addUpdateListener(new TopPhotoAnimatorUpdateListener(topPhotoMatrix, topPhotoView, topPhotoScale, topPhotoOffsetY));
        topPhotoAnimator.setDuration(topPhotoAnimationDuration);
        topPhotoAnimator.setRepeatCount(ValueAnimator.INFINITE);
        topPhotoAnimator.setRepeatMode(ValueAnimator.REVERSE);

        if (animationsEnabled && appResources.getInteger(R.integer.kiosk_top_photo_animation_duration) > 0) {
            topPhotoAnimator.start();
        }
    }

    /**
     * Safe to call before any photo has loaded, because there may be no animator yet.
     */
    protected void pauseTopPhotoAnimation() {
        if (topPhotoAnimator != null) {
            topPhotoAnimator.pause();
        }
    }

    /**
     * Starts an animator that has never run, or resumes a paused one, under the same animation and
     * duration rules as the first start.
     */
    protected void resumeTopPhotoAnimation() {
        if (topPhotoAnimator != null && animationsEnabled && appResources.getInteger(R.integer.kiosk_top_photo_animation_duration) > 0) {
            if (!topPhotoAnimator.isRunning()) {
                topPhotoAnimator.start();
            } else {
                topPhotoAnimator.resume();
            }
        }
    }

    /**
     * Truncates the float product to an int. For example, a duration of 20000 with a multiplier of
     * 1.5 gives 30000 ms.
     */
    protected int computeTopPhotoDuration() {
        TypedValue value = new TypedValue();
        appResources.getValue(R.dimen.kiosk_top_photo_animation_multiplier, value, true);
        float animationDuration = appResources.getInteger(R.integer.kiosk_top_photo_animation_duration) * value.getFloat();
        L.verbose(TAG, "Top photo animation duration " + animationDuration);
        return (int) animationDuration;
    }

    /**
     * Product of two float dimension resources. For example, a maximum of 2.0 times a factor of
     * 1.2 gives 2.4.
     */
    protected float computeTopPhotoScale() {
        TypedValue heightScaleMultiplier = new TypedValue();
        appResources.getValue(R.dimen.hightlighted_image_scale_factor, heightScaleMultiplier, true);

        TypedValue sizeFactor = new TypedValue();
        appResources.getValue(R.dimen.hightlighted_image_scale_max, sizeFactor, true);

        float topPhotoScaleFactor = sizeFactor.getFloat() * heightScaleMultiplier.getFloat();
        L.verbose(TAG, "Top photo scaled by " + topPhotoScaleFactor);
        return topPhotoScaleFactor;
    }

    /**
     * Moves the scaled photo down by the header offset plus one tab height.
     */
    protected float computeHeaderOffset() {
        return appResources.getDimension(R.dimen.kiosk_header_offset_height) + appResources.getDimension(R.dimen.kiosk_tab_height);
    }

    /**
     * Only with regions: as the pager moves between the picker page and the first content page,
     * the photo slides in from the right. On phones the offset is the remaining fraction of the
     * width; for example, 1080 px at offset 0.25 gives 810 px. Tablets use a third of that, 267.3
     * px.
     */
    public void onPageOffsetTranslate(float positionOffset) {
        if (hasRegions) {
            float offsetX;
            if (Screen.isTablet()) {
                offsetX = (screenWidth - (positionOffset * screenWidth)) * 0.33f;
            } else {
                offsetX = screenWidth - (positionOffset * screenWidth);
            }
            // Values under 2 px snap to 0, so the photo does not rest slightly off the left edge.
            if (offsetX < 2) {
                offsetX = 0;
            }
            topPhotoContainer.setTranslationX(offsetX);
        }
    }

    /**
     * After the picker closes, scrolls smoothly to the first content page.
     */
    @Override
    public void onPickerClosed() {
        currentPosition = NONE + 1;
        viewPager.setCurrentItem(currentPosition, true);
    }

    /**
     * Pans from the photo's mapped left edge leftwards by how far the scaled image extends past
     * the screen's right edge. For example, left 0 and right 2400 on a 1080 px screen pan from 0
     * to -1320.
     */
    protected void animateTopPhotoIn() {
        updateTopPhotoBounds();
        float offset = topPhotoRect.left;
        // Animate from the current position to the scaled top photo's right edge
        float distance = topPhotoRect.right - Application.getAppContext().getResources().getDisplayMetrics().widthPixels;
        animateTopPhoto(offset, offset - distance);
    }

    /**
     * Needs a drawable and topPhotoMatrix to be set. It maps the drawable's intrinsic bounds
     * through the matrix to get the scaled bounds.
     */
    private void updateTopPhotoBounds() {
        topPhotoRect.set(0, 0, topPhotoView.getDrawable().getIntrinsicWidth(), topPhotoView.getDrawable().getIntrinsicHeight());
        topPhotoMatrix.mapRect(topPhotoRect);
    }

    /**
     * Called on the UI thread from reloadAdapter. A rebuilt adapter makes the reload snackbar
     * pointless, so the snackbar is dismissed.
     */
    private void applyTopPhoto(final String kioskTopPhotograph) {
        loadTopPhoto(kioskTopPhotograph);
        dismissSnackbar();
    }

    /**
     * Action bar height, plus a second action bar height when the tabs are visible, plus the
     * status bar. For example, 56 + 56 + 24 = 136 with tabs and 80 without.
     */
    public int computeHeaderHeight() {
        return ResourcesUtilities.getActionBarHeight() + (tabLayout.getVisibility() == View.VISIBLE ? ResourcesUtilities.getActionBarHeight() : NONE) + statusBarHeight;
    }

    /**
     * Keeps the pan in step with power-save mode while the activity exists: paused when the mode
     * turns on, resumed when it turns off.
     */
    private void registerPowerSaveReceiver() {

        powerSaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                L.debug(TAG, "Power save mode changed");

                // The mode is read again on every broadcast, because the intent itself is not
                // inspected.
                if (!((PowerManager) getSystemService(POWER_SERVICE)).isPowerSaveMode()) {
                    resumeTopPhotoAnimation();
                } else {
                    pauseTopPhotoAnimation();
                }

            }
        };

        registerReceiver(powerSaveReceiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    /**
     * Marks a request as pending, then either connects the client, after which onConnected
     * follows, or calls onConnected directly when the client is already connected.
     */
    private void requestCredentials() {
        waitingForCredentials = true;
        // The client is created on first use and reused afterwards.
        if (googleApiClient == null) {
            googleApiClient = new standin.gms.LocalGoogleApiClient(this);
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            onConnected(null);
        }

    }

    /**
     * When a request is pending, asks for saved password credentials for the app's account type.
     * Success logs the user in and marks the demo downloaded. Other statuses go to
     * resolveCredentialStatus.
     */
    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);

        if (waitingForCredentials) {
            CredentialRequest credentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes("https://www.reader.example")
                    .build();

            Auth.CredentialsApi.request(googleApiClient, credentialRequest).setResultCallback(new ResultCallback<CredentialRequestResult>() {
                @Override
                public void onResult(CredentialRequestResult credentialRequestResult) {

                    com.google.android.gms.common.api.Status status = credentialRequestResult.getStatus();
                    if (status.isSuccess()) {
                        Credential credential = credentialRequestResult.getCredential();
                        onCredentialRetrieved(credential);
                        markDemoDownloaded();

                    } else {
                        resolveCredentialStatus(status);
                    }
                    // Cleared after each result, so a later reconnect does not ask again.
                    waitingForCredentials = false;
                }
            });
        }
    }

    private void resolveCredentialStatus(com.google.android.gms.common.api.Status status) {
        // Status code 6: resolution required
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            // Prompt the user to choose a saved credential
            try {
                // The picker's answer returns through onActivityResult with request code 1001.
                status.startResolutionForResult(KioskActivity.this, 1001);
            } catch (IntentSender.SendIntentException e) {
                L.logException(TAG, "STATUS: Failed to send resolution.", e);
            }
        } else {
            L.debug(TAG, "STATUS: Unsuccessful credential request.");
        }
    }

    /**
     * A non-empty id with a non-empty password logs in with credentials. An id alone logs in as a
     * subscription number, but only when the resource supports it. The local broadcast and the
     * login state refresh run in every case, even when neither branch matched.
     */
    private void onCredentialRetrieved(Credential credential) {
        if (credential.getId() != null && credential.getId().length() > 0 && credential.getPassword() != null && credential.getPassword().length() > 0) {
            User.setCredentials(credential.getId(), credential.getPassword());
            User.setLoggedIn(true);

            // Send login event
            TrackingUtilities.INSTANCE.trackLogin();

        } else if (credential.getId() != null && credential.getId().length() > 0 && appResources.getBoolean(R.bool.supports_subscription_number)) {
            User.setSubscriptionNumber(credential.getId());
            User.setLoggedIn(true);

            // Send login event
            TrackingUtilities.INSTANCE.trackLogin();
        }
        // Tells other components in the process that the credential lookup has finished.
        Intent i = new Intent("com.velrotor.reader.action.CREDENTIALS_RETRIEVED");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        refreshLoginState();
    }

    /**
     * Handles several request codes: login/buy, settings (7001), the credential picker (1001) and
     * the RSS screens (1002, 1003). The base class is called at the end for all codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login or purchase, reopens what the user had chosen: a catalog item
        // first, else the RSS entry with the matching guid. The spinner stays on when an item is
        // opened and is hidden on every other path.
        if (requestCode == REQUEST_LOGIN_BUY) {
            showProgress(true);
            if (resultCode == RESULT_OK) {
                refreshLoginState();

                if (data != null) {
                    final ProvisionalKt.ProvisionalItem provisionalItem = (ProvisionalKt.ProvisionalItem) data.getSerializableExtra("loginbuy.provisional_key");
                    final String refId = data.getStringExtra("refid");
                    final int pageToOpenOnStart = data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1);
                    final boolean reorderArticle = data.getBooleanExtra("extra_reorder_article_to_front", false);
                    final String rssUrl = data.getStringExtra("extra_rss_guid");
                    final ArrayList<FullRSS> rssList = (ArrayList) data.getSerializableExtra("extra_rss_list");
                    // Defaults: page 1, no reordering and a null ref id if the extras are absent.
                    if (provisionalItem != null) {
                        // After login, open the chosen catalog
                        openItem(provisionalItem, refId, reorderArticle, pageToOpenOnStart);
                    } else if (rssList != null) {
                        // Or open the chosen RSS item
                        for (FullRSS rss : rssList) {
                            if (rss.getGuid().equals(rssUrl)) {
                                openRss(rss, rssList);
                            }
                        }
                        showProgress(false);
                    } else {
                        showProgress(false);
                    }
                } else {
                    showProgress(false);
                }
                // A successful login marks the demo downloaded, which also rebuilds the adapter.
                markDemoDownloaded();
            } else {
                showProgress(false);
            }
        }
        // Returning from settings while logged in counts as a login for the demo flag.
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK && User.isLoggedIn()) {
                markDemoDownloaded();
            }
        }
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // The credential chosen in the picker arrives as a parcelable extra under the
                // credentials library's key.
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                onCredentialRetrieved(credential);
                markDemoDownloaded();
            }
        }
        // Both 1002 and 1003 show again which RSS items have been read. 1003, from the RSS
        // detail, also shows again which articles have been read.
        if (requestCode == 1002 || requestCode == 1003) {
            updateCurrentRssTeasers();
        }

        if (requestCode == 1003) {
            updateCurrentArticleTeasers();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts once: it sets the flag and rebuilds the adapter only when the demo is enabled and not
     * yet marked. Later calls do nothing.
     */
    protected void markDemoDownloaded() {
        boolean showDemoIssue = kioskConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.show_demo_issue));

        if (showDemoIssue && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded")) {
            ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
            reloadAdapter(false);
        }
    }

    /**
     * Restores the scroll-dependent state once the views exist: the photo offset at 0.8 parallax,
     * the toolbar transparency, and the header translation. The translation is added to whatever
     * onCreate may already have set.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Translate top photo
            topPhotoTranslationY = savedInstanceState.getInt("kiosk_top_photo_translation");
            // The stored value is the unscaled offset, so the 0.8 parallax factor is applied again
            // here.
            topPhotoContainer.setTranslationY(topPhotoTranslationY * 0.8F);

            toolbarTransparent = savedInstanceState.getBoolean("kiosk_header_container_transparent");
            // Added, not assigned, because onCreate may already have moved the header to keep a
            // short restored height.
            headerTranslationY += savedInstanceState.getInt("kiosk_header_container_translation");
            headerContainer.setTranslationY(headerTranslationY);
            if (!toolbarTransparent) {
                // Makes toolbar solid mainly used after a orientation change
                headerContainer.setBackgroundColor(appResources.getColor(R.color.kiosk_background));
                setTabsVisible(true);
            }
        }
        // Asked for by Navigator.openMenu (the audio screens' menu button).
        if (getIntent().getBooleanExtra(Navigator.EXTRA_OPEN_MENU, false)) {
            openNavigationDrawer();
        }
    }

    /**
     * Runs on every return to the screen: tracking, one-shot messages, the pan, a possible reload,
     * the consent dialog and a refresh of the current fragment.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The tracked screen name falls back to "Coverflow" when the config has none.
        TrackingUtilities.INSTANCE.trackScreenView(kioskConfig.optString("tracking", "Coverflow"));

        SharedPreferences prefs = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // A message left by auto-download is shown once as a toast and then cleared with a
        // synchronous commit.
        String message = prefs.getString("auto_download_finished_message", "");
        if (message != null && !message.equals("")) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            prefs.edit().putString("auto_download_finished_message", "").commit();
        }

        showPushNotificationIfAny();
        showPullNotification();

        com.bumptech.glide.Glide.with(this).resumeRequests();

        resumeTopPhotoAnimation();
        // With no task, the status counts as FINISHED.
        AsyncTask.Status loadTaskStatus = loadDataTask != null ? loadDataTask.getStatus() : AsyncTask.Status.FINISHED;
        L.debug(TAG, "Load data task status: " + loadTaskStatus);
        L.debug(TAG, "mPagerAdapter exists " + (pagerAdapter != null));
        // If loadKioskData has NOT been called already or has finished and
        // Adapter is null and Kiosk is not created from grid.
        if ((titles != null && loadTaskStatus == AsyncTask.Status.FINISHED) || (loadTaskStatus != AsyncTask.Status.RUNNING && pagerAdapter == null)) {
            if (!gridLayout) {
                loadKioskData(false, false, false);
            }
        }

        // The consent dialog is shown whenever the consent preferences ask for it.
        if (ConsentPreferences.Companion.getInstance().shouldShowConsentDialog()) {
            showConsentDialog();
        }
        // Reloads the visible content fragment each time the screen resumes.
        refreshCurrentFragment();
    }

    /**
     * Shows a push message carried by the launching intent. The title defaults to the capitalized
     * push_default_title.
     */
    private void showPushNotificationIfAny() {
        String title = "", message = "";
        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null && (intent.getExtras().getString("com.velrotor.reader.push_notification_message") != null)) {
            title = intent.getExtras().getString("com.velrotor.reader.push_notification_title", StringHelper.capitalize(appResources.getString(R.string.push_default_title).toLowerCase()));
            message = intent.getExtras().getString("com.velrotor.reader.push_notification_message", "");

            // The extra is removed after reading, so a later resume with the same intent does not
            // show the dialog again.
            intent.removeExtra("com.velrotor.reader.push_notification_message");
        }

        // If there's a message, show dialog
        if (message.length() > 0) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // Clears the matching system notification once its message is shown in the dialog.
            notificationManager.cancel(1337);
        }
    }

    /**
     * Asks the notifications endpoint in the background, using the last stored id. A response with
     * a numeric id stores that id and returns its message, which is shown in a dialog only while
     * the activity is alive. Any error is logged and yields an empty message.
     */
    protected void showPullNotification() {
        int id = ReaderPreferenceUtilities.getInt("PULL_NOTIFICATION_ID", 0);
        // With a stored id of 42, "ID" in the path becomes "42". With none stored, it becomes an
        // empty string.
        final String urlParam = id > 0 ? "" + id : "";
        final String url = URLHelper.buildUrl(Replace.of(appResources.getString(R.string.kiosk_notifications_path)).replace("ID", urlParam)).build().toString();
        L.debug(TAG, "showPullNotification url=" + url);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Response response = null;
                String idStr;
                try {
                    response = URLHelper.fetch(url);
                    String jsonString = response.body().string();
                    L.debug(TAG, "showPullNotification response=" + jsonString);
                    if (jsonString != null && jsonString.length() > 0) {
                        JSONObject json = new JSONObject(jsonString);
                        // A missing id gives the string "null", which is treated like a JSON null
                        // and ends with an empty result.
                        idStr = json.optString("id", "null");
                        if (!"null".equalsIgnoreCase(idStr)) {
                            int id = Integer.parseInt(idStr);
                            ReaderPreferenceUtilities.putInt("PULL_NOTIFICATION_ID", id);
                            return json.getString("message");
                        }
                    }
                } catch (Exception e) {
                    L.error(TAG, e.getMessage() + ", url=" + url, e);
                } finally {
                    Utils.closeQuietly(response);
                }
                // An empty string means there is nothing to show, because onPostExecute checks the
                // length.
                return "";
            }

            @Override
            protected void onPostExecute(String message) {
                // The activity may have been closed while the request ran, so the dialog is shown
                // only while it is alive.
                if (message.length() > 0 && !ActivityUtility.isFinishingOrDestroyed(KioskActivity.this)) {
                    new AlertDialog.Builder(KioskActivity.this).setTitle(R.string.notification_text).setMessage(message).setPositiveButton(R.string.ok, null).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Skips the load when the URL is unchanged or the configured photo alpha is 0 or less.
     * Otherwise it clears the view, paints the opaque background and loads the image, handing the
     * result to onTopPhotoLoaded.
     */
    public void loadTopPhoto(String topPhotoString) {
        if ((topPhotoUrl == null || !topPhotoUrl.equals(topPhotoString)) && ResourcesUtilities.getFloat(R.dimen.top_photograph_alpha) > 0) {
            topPhotoUrl = topPhotoString;

            L.debug(TAG, "Loading top photo: " + topPhotoUrl);
            topPhotoView.setImageDrawable(null);

            int backgroundColor = UIHelper.toOpaqueColor(appResources.getColor(R.color.kiosk_background));
            topPhotoView.setBackgroundColor(backgroundColor);

            // Loads with the application context, so the request is not tied to this activity's
            // Glide lifecycle.
            com.bumptech.glide.Glide.with(Application.getAppContext())
                    .load(topPhotoUrl)
                    .into(new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            onTopPhotoLoaded(resource);
                        }

                    });

        }
    }

    /**
     * Cancels the previous ad download task before starting another. The lock on AdUtility.class
     * keeps downloads serial, and the cancellation check inside the lock lets a task that waited
     * there give up.
     */
    protected void downloadAds() {
        if (adDownloadTask != null) {
            adDownloadTask.cancel(false);
        }

        adDownloadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                try {
                    // The lock is shared with any other code that synchronizes on AdUtility.class.
                    synchronized (AdUtility.class) {
                        if (!isCancelled()) {
                            AdUtility.download(AdUtility.getAdUrl());
                        }
                    }

                } catch (IOException e) {
                    L.logException(TAG, "Error downloading: " + e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Null-safe, so callers may use it before initViews has found the bar.
     */
    @Override
    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.bumptech.glide.Glide.with(this).onStart();
    }

    /**
     * Animates from the transparent tab colour to green, and setStatusBarColorLight animates back.
     * Each runs only when statusBarDefault shows the other colour is current.
     */
    protected void setStatusBarColorDark() {
        if (statusBarDefault) {
            UIHelper.animateStatusBarColor(getWindow(), R.color.transparent_kiosk_tab_background, R.color.green);
            statusBarDefault = false;
        }
    }

    protected void setStatusBarColorLight() {
        if (!statusBarDefault) {
            UIHelper.animateStatusBarColor(getWindow(), R.color.green, R.color.transparent_kiosk_tab_background);
            statusBarDefault = true;
        }
    }

    /**
     * Builds the adapter on the calling thread, which copies the current fields into
     * KioskFragmentPagerAdapterArguments, then attaches it on the UI thread. Later field changes
     * reach the pager only through another createAdapter call.
     */
    public void createAdapter(boolean animate) {
        L.verbose(TAG, "Creating new adapter");
        pagerAdapter = createPagerAdapter();
        setupPagerOnUi(animate);
    }

    /**
     * Unless the activity is restoring right after a save, clears the fragments the adapter had
     * registered and resets the photo offset. The restore path is used once and then turned off.
     */
    private void setupPagerAdapter(boolean animate) {
        if (!keepAdapterState) {
            L.debug(TAG, "Avoid adapter restore");
            pagerAdapter.clearRegisteredFragments();
            setTopPhotoOffset(0, 0);
        } else {
            L.debug(TAG, "Use adapter restore, due to orientation change");
            keepAdapterState = false;
        }

        viewPager.setAdapter(pagerAdapter);
        // Selects the page restored or stored earlier. The flag decides whether the change scrolls
        // smoothly.
        viewPager.setCurrentItem(currentPosition, animate);

        // With a single page the tab strip is hidden, and computeHeaderHeight then leaves out the
        // tab row.
        if (pagerAdapter.getCount() > 1) {
            tabLayout.setViewPager(viewPager);
            tabLayout.setTabAdapter(pagerAdapter);

            tabLayout.setOnPageChangeListener(createPageChangeListener());

        } else {
            tabLayout.setVisibility(View.GONE);
        }

        showProgress(false);

    }

    private void setupPagerOnUi(final boolean animate) {
        runOnUiThread(() -> setupPagerAdapter(animate));
    }

    protected KioskFragmentAdapter createPagerAdapter() {

        return new KioskFragmentPagerAdapter(getSupportFragmentManager(), new KioskFragmentPagerAdapterArguments(), this);

    }

    /**
     * Records the selected page and, when save_tab_selection is on, stores it so that
     * loadKioskData restores it next time.
     */
    protected ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                if (kioskConfig.optBoolean("save_tab_selection")) {
                    UserConfig.setTabPosition(i, getKioskId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
    }

    /**
     * Sets the title only on the support action bar, and only when there is one. The framework
     * title is not passed to super.
     */
    @Override
    public void setTitle(CharSequence title) {
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Snapshot of the activity state handed to the pager adapter.
     */
    public class KioskFragmentPagerAdapterArguments {
        /**
         * The field initializers copy the activity's values when the instance is created. The
         * lists are shared references, so later list replacements in the activity are not seen
         * here.
         */
        public final JSONObject config = kioskConfig;
        public final List<ProvisionalKt.ProvisionalItem> provisionalItems = KioskActivity.this.provisionalItems;
        public final boolean showTeaserCards = KioskActivity.this.showTeaserCards;
        public final boolean showArchive;
        public final List<FullRSS> rssItems = KioskActivity.this.rssItems;
        public final List<YoutubeContentItem> youtubeItems = KioskActivity.this.youtubeItems;
        public final boolean hasRegions = KioskActivity.this.hasRegions;
        public final int headerHeight = KioskActivity.this.headerHeight;
        public final int currentPosition = KioskActivity.this.currentPosition;
        public final ProvisionalKt.ProvisionalItem demoProvisional = KioskActivity.this.demoProvisional;
        public final boolean showSectionsUnderCover = KioskActivity.this.showSectionsUnderCover;
        public final boolean hasAudio = KioskActivity.this.hasAudio;

        public KioskFragmentPagerAdapterArguments() {
            boolean hasArchiveSettings = AppConfigExtensionsKt.getArchiveSettings(AppConfig.getInstance()) != null;
            // The archive tab needs both the enable_archive_tab resource and archive settings in
            // the app config.
            showArchive = appResources.getBoolean(R.bool.enable_archive_tab) && hasArchiveSettings;
        }

    }

    /**
     * Fragments report scrolls with their page index. Only the current page's scroll moves the
     * header and photo, so off-screen pages cannot shift them.
     */
    @Override
    public void onScrolled(int i, int offset, int scrollDiff) {
        if (i == currentPosition) {
            onScrolledInternal(offset, scrollDiff);
        } else {
            L.verbose(TAG, "Ignoring scroll from fragment at position " + i);
        }
    }

    /**
     * Passes every trim level to Glide. From TRIM_MEMORY_MODERATE upwards it also clears the
     * article data holder.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        L.verbose(TAG, "onTrimMemory: " + level);
        com.bumptech.glide.Glide.get(this).onTrimMemory(level);
        // TRIM_MEMORY_COMPLETE is higher than MODERATE, so it clears the holder as well.
        if (level >= TRIM_MEMORY_MODERATE) {
            ArticleDataHolder.getInstance().clear();
        }

    }

    /**
     * Skips setLayoutParams when the height is unchanged, which avoids extra layout passes during
     * the per-frame height animation.
     */
    protected void setTopPhotoHeight(int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) topPhotoContainer.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            topPhotoContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Changes only TextView children of the toolbar, such as the title. INVISIBLE keeps their
     * space, so the toolbar layout does not shift.
     */
    public void setTabsVisible(boolean visible) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                toolbar.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Ignores scrolls on the region picker page (index 0 with regions). Otherwise it moves the
     * photo, then the header.
     */
    public void onScrolledInternal(int offset, int scrollDiff) {
        if (hasRegions && viewPager.getCurrentItem() == 0) {
            // Don't listen to scrolls on region picker fragment
            return;
        }

        // A positive diff, scrolling down, hides the reload snackbar. A zero or negative diff
        // shows it again.
        if (snackbar != null) {
            if (scrollDiff > 0) {
                snackbar.dismiss();
            } else {
                snackbar.show();
            }
        }

        setTopPhotoOffset(offset, scrollDiff);

        onTopPhotoScroll(offset, scrollDiff);
    }

    /**
     * Fades the toolbar text views out over 400 ms and marks them invisible at the end, because
     * the alpha animation does not keep its final state. It is skipped when the title is always
     * visible.
     */
    protected void animateTitlesOut() {
        if (!Application.isToolbarTitleAlwaysVisible()) {
            Animation a = new AlphaAnimation(1.00f, 0.00f); // Fade out
            a.setDuration(400);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setTabsVisible(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof TextView) {
                    toolbar.getChildAt(i).startAnimation(a);
                }
            }
        }
    }

    /**
     * Parallax offset for the photo. For example, offset 200 gives -200, and the container moves
     * -160.
     */
    protected void setTopPhotoOffset(final int offset, int scrollDiff) {
        // Parallax animation (How fast the top photography moves when scrolling)
        topPhotoTranslationY = -offset;
        // A negative offset from overscrolling would push the photo down, so it is clamped to 0.
        if (topPhotoTranslationY > 0) {
            topPhotoTranslationY = 0;
        }
        topPhotoContainer.setTranslationY(topPhotoTranslationY * 0.8F);
    }

    /**
     * The header height follows the first item: headerHeight minus the offset. For example, with
     * headerHeight 300, a standard height of 136 and offset 100, the header shrinks to 200 with no
     * slide. With offset 250 the value is 50: the header keeps 136, turns solid below 80 (status
     * bar plus tabs) and slides with the scroll.
     */
    public void onTopPhotoScroll(int offset, int scrollDiff) {
        int updatedHeaderHeight = headerHeight - offset;
        int standardHeaderHeight = computeHeaderHeight();
        // If you have scrolled the first item further down than the standard header + tab height
        if (updatedHeaderHeight >= standardHeaderHeight) {
            L.verbose(TAG, "First item is still further down than the standard toolbar + tab height");
            // Scrolling back above the standard height turns a solid header transparent again and
            // restarts the photo pan.
            if (!toolbarTransparent) {
                makeToolbarTransparent();
                animateTitlesOut();
                setStatusBarColorLight();
                resumeTopPhotoAnimation();
            }
            updatedHeaderHeight = updatedHeaderHeight < standardHeaderHeight ? standardHeaderHeight : updatedHeaderHeight;
            setHeaderHeight(updatedHeaderHeight);
            // Reset the header translation y
            headerTranslationY = 0;
        } else {
            // Threshold for turning solid: the status bar plus one action bar height when the tabs
            // are visible.
            int tabHeaderHeight = statusBarHeight + (tabLayout.getVisibility() == View.VISIBLE ? ResourcesUtilities.getActionBarHeight() : NONE);
            // Below the threshold the header turns solid at once, without a fade, and the pan
            // pauses because the photo is covered.
            if (updatedHeaderHeight < tabHeaderHeight) {
                setStatusBarColorDark();
                if (toolbarTransparent) {
                    if (headerFadeAnimator != null && headerFadeAnimator.isRunning()) {
                        headerFadeAnimator.cancel();
                    }
                    headerContainer.setBackgroundColor(appResources.getColor(R.color.kiosk_background));
                    setTabsVisible(true);
                    toolbarTransparent = false;
                    pauseTopPhotoAnimation();
                }
            }
            // On the first call below the standard height, the header may still have another
            // height. It is set to the standard height and moved by the difference; for example,
            // from 120 to 136 it moves up 16 px, so its bottom edge stays put.
            int toolbarHeight = headerContainer.getHeight();
            if (toolbarHeight != standardHeaderHeight) {
                setHeaderHeight(standardHeaderHeight);
                if (updatedHeaderHeight > 0) {
                    headerTranslationY -= standardHeaderHeight - toolbarHeight;
                }
            }
            // A positive diff, scrolling down, slides the header up, and a negative diff brings it
            // back.
            headerTranslationY -= scrollDiff;
            if (headerTranslationY > 0) {
                headerTranslationY = 0;
            }
            // Sliding is limited to the header's own height, so it never goes further above the
            // screen than fully hidden.
            if (-headerTranslationY > headerContainer.getHeight()) {
                headerTranslationY = -headerContainer.getHeight();
            }
        }
        headerContainer.setTranslationY(headerTranslationY);
    }

    /**
     * Grid mode always uses the action bar plus the status bar, whatever is asked. Other modes cap
     * the request at headerHeight; for example, 420 becomes 300. Null-safe before initViews.
     */
    protected void setHeaderHeight(int height) {
        if (headerContainer != null) {
            if (gridLayout) {
                height = ResourcesUtilities.getActionBarHeight() + statusBarHeight;
            } else if (height > headerHeight) {
                height = headerHeight;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerContainer.getLayoutParams();
            layoutParams.height = height;
            headerContainer.setLayoutParams(layoutParams);
            L.verbose(TAG, "Header height set to " + height);
        }
    }

    /**
     * Acts only when the header is transparent. It sets the background colour at alpha 0, fades it
     * to 255 over 250 ms and shows the toolbar text.
     */
    public void makeToolbarSolid() {
        if (toolbarTransparent) {
            if (headerFadeAnimator != null && headerFadeAnimator.isRunning()) {
                headerFadeAnimator.cancel();
            }
            headerContainer.setBackgroundColor(appResources.getColor(R.color.kiosk_background));
            // The alpha is set on the colour drawable that setBackgroundColor has just installed.
            headerContainer.getBackground().setAlpha(0);
            headerFadeAnimator = ValueAnimator.ofInt(0, 255);
            headerFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    headerContainer.getBackground().setAlpha((int) animation.getAnimatedValue());
                }
            });
            headerFadeAnimator.setDuration(250);
            headerFadeAnimator.start();
            toolbarTransparent = false;
            setTabsVisible(true);
        }
    }

    /**
     * Fades the current background drawable from 255 to 0 and restores the light status bar.
     * Unlike makeToolbarSolid, it runs even when the header is already transparent, and callers
     * hide the titles themselves.
     */
    protected void makeToolbarTransparent() {
        if (headerFadeAnimator != null && headerFadeAnimator.isRunning()) {
            headerFadeAnimator.cancel();
        }
        headerFadeAnimator = ValueAnimator.ofInt(255, 0);
        headerFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                headerContainer.getBackground().setAlpha((int) animation.getAnimatedValue());
            }
        });
        headerFadeAnimator.setDuration(250);
        headerFadeAnimator.start();
        toolbarTransparent = true;
        setStatusBarColorLight();
    }

    /**
     * Animates the header to headerHeight over 250 ms through setHeaderHeight, so its grid and cap
     * rules apply on every frame.
     */
    protected void animateHeaderHeight() {
        final int currentHeight = headerContainer.getHeight();
        if (currentHeight != headerHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(currentHeight, headerHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    setHeaderHeight(animatedValue);
                }
            });
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Animates the photo from its current height, for example full screen, down to
     * topPhotoMaxHeight over 200 ms.
     */
    protected void animateTopPhotoHeight() {
        final int currentHeight = topPhotoContainer.getHeight();
        if (currentHeight != topPhotoMaxHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(currentHeight, topPhotoMaxHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    setTopPhotoHeight(animatedValue);
                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Returns the header to full height with no slide and animates the photo offset back to 0.
     * With collapseNotification set and a solid toolbar, the header also turns transparent and the
     * titles fade out.
     */
    public void collapseHeader(boolean collapseNotification) {
        animateHeaderHeight();
        resetHeaderTranslation();
        // With a solid toolbar, the photo first jumps to match the header's bottom edge; for
        // example, 640 - 136 gives -504. When transparent, an offset beyond the photo height is
        // cut to -topPhotoMaxHeight before animating.
        if (topPhotoTranslationY != 0) {
            if (!toolbarTransparent) {
                topPhotoTranslationY = -(topPhotoMaxHeight - headerContainer.getHeight());
                topPhotoContainer.setTranslationY(topPhotoTranslationY * 0.8F);
            } else if (topPhotoTranslationY < -topPhotoMaxHeight) {
                topPhotoTranslationY = -topPhotoMaxHeight;
                topPhotoContainer.setTranslationY(topPhotoTranslationY * 0.8F);
            }
            ValueAnimator animator = ValueAnimator.ofInt(topPhotoTranslationY, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    topPhotoTranslationY = (int) animation.getAnimatedValue();
                    topPhotoContainer.setTranslationY(topPhotoTranslationY * 0.8F);
                }
            });
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        // Only a solid toolbar is faded out, and only when the caller asks for it.
        if (!toolbarTransparent && collapseNotification) {
            makeToolbarTransparent();
            animateTitlesOut();
        }
    }

    public void showSolidToolbar() {
        makeToolbarSolid();
        resetHeaderTranslation();
    }

    /**
     * The photo counts as scrolled past the top once its offset reaches minus its height. For
     * example, with a 640 px photo, -640 or less qualifies.
     */
    public void showSolidToolbarIfScrolled() {
        // Has the top photo been scrolled past the top
        if (topPhotoTranslationY <= -topPhotoMaxHeight) {
            showSolidToolbar();
        }
    }

    /**
     * Slides the header back to 0 over 250 ms, updating the field on every frame so scroll
     * handling continues from the animated value.
     */
    public void resetHeaderTranslation() {
        if (headerTranslationY != 0) {
            ValueAnimator animator = ValueAnimator.ofInt(headerTranslationY, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    headerTranslationY = (int) animation.getAnimatedValue();
                    headerContainer.setTranslationY(headerTranslationY);
                }
            });
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    @Override
    protected String getNavigationDrawerItemKey() {
        return "nav_drawer_item_start";
    }

    /**
     * Leaves without a transition animation, matching how the screen opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Only a visible snackbar is dismissed and forgotten. A hidden one stays referenced and
     * scrolling can show it again.
     */
    protected void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Saves the page, the header and photo offsets, and a timestamp that onCreate uses to decide
     * whether restored fragments may be kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current position in the list of items.
        outState.putInt("kiosk_view_pager_position", currentPosition);

        // Always asks to keep the adapter state. onCreate honours this only within 10 s of saving.
        outState.putBoolean("kiosk_keep_adapter_state", true);
        outState.putLong("kiosk_save_state_time", System.currentTimeMillis());

        boolean isFinishing = !isChangingConfigurations();
        // Also dropped when no adapter exists yet, so no restored pager fragments come back
        // without one.
        if (pagerAdapter == null || isFinishing) {
            // Drop the saved fragment and view states unless this is a configuration change
            outState.remove("android:support:fragments");
            outState.remove("android:viewHierarchyState");
        }

        outState.putBoolean("kiosk_header_container_transparent", toolbarTransparent);
        outState.putInt("kiosk_header_container_translation", headerTranslationY);
        // Read back in onCreate to rebuild the header height.
        outState.putInt("kiosk_header_container_height", headerContainer.getHeight());
        outState.putInt("kiosk_top_photo_translation", topPhotoTranslationY);

        // saving if solid toolbar is set before orientation change
        if (hasRegions && viewPager.getCurrentItem() == 0) {
            outState.putBoolean("com.velrotor.areader.show.solid.toolbar", true);
        }


        // Tells onDestroy that state was saved, so the article data holder is kept.
        savingState = true;
    }

    /**
     * Cancels the load task and hides the spinner. The Rx loads are bound to the lifecycle
     * separately.
     */
    @Override
    protected void onStop() {
        super.onStop();
        com.bumptech.glide.Glide.with(this).onStop();
        cancelLoadTask();
        showProgress(false);
    }

    /**
     * cancel(false) only flags a running task as cancelled; it does not interrupt it.
     */
    protected void cancelLoadTask() {
        if (loadDataTask != null && loadDataTask.getStatus() != AsyncTask.Status.FINISHED && !loadDataTask.isCancelled()) {
            loadDataTask.cancel(false);
        }
    }

    /**
     * Pauses the pan and Glide requests while the screen is hidden. onResume restarts both.
     */
    @Override
    protected void onPause() {
        super.onPause();

        pauseTopPhotoAnimation();

        com.bumptech.glide.Glide.with(this).pauseRequests();
    }

    /**
     * Releases what this activity registered or started: the data holder in one case, the
     * animator's listeners, the receiver and the API client connection.
     */
    @Override
    protected void onDestroy() {

        // The holder is cleared only when no state was saved and the activity is not finishing.
        // The flag is reset afterwards.
        if (!savingState && !isFinishing()) {
            // Release the ArticleDataHolder
            ArticleDataHolder.getInstance().clear();
        }
        savingState = false;

        // Removing the listeners stops the endless animator from touching the matrix and view
        // after destruction.
        if (topPhotoAnimator != null) {
            topPhotoAnimator.removeAllListeners();
            topPhotoAnimator.removeAllUpdateListeners();
        }

        // Paired with registerPowerSaveReceiver in onCreate.
        unregisterReceiver(powerSaveReceiver);

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        L.debug(TAG, "onDestroy called");
        super.onDestroy();
    }

    /**
     * Keyboard shortcuts. Space opens the first item, L opens login/buy, S opens settings for
     * result 7001, and M logs out when possible or else opens login. Space with no items falls
     * through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_SPACE == keyCode) {
            if (provisionalItems.size() > 0) {
                showProgress(true);
                openItem(provisionalItems.get(0), null, false, NONE);
                return true;
            }
        } else if (KeyEvent.KEYCODE_L == keyCode) {
            openLoginBuy(null, NONE, null, null);
            return true;
        } else if (KeyEvent.KEYCODE_S == keyCode) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 7001);
            return true;
        } else if (KeyEvent.KEYCODE_M == keyCode) {
            if (canLogOut()) {
                logOut();
            } else {
                openLogin();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Stores the comma-joined titles first, so the onCreate check treats them as stored even when
     * no token exists yet. With a token, it replaces any pending registration with a new task on
     * the default serial executor.
     */
    protected void registerPushTitles() {
        ReaderPreferenceUtilities.putString("push_titles", buildPushTitlesString());
        // An empty or missing token means the cloud registration is skipped this time.
        String token = CloudMessagingUtilities.getToken();
        if (!TextUtils.isEmpty(token)) {
            if (pushTitlesTask != null) {
                pushTitlesTask.cancel(false);
            }

            pushTitlesTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {
                    if (!isCancelled() && !ActivityUtility.isFinishingOrDestroyed(KioskActivity.this)) {
                        CloudMessagingUtilities.registerTitles(token);
                    }
                    return null;
                }
            }.execute();

        }
    }

    /**
     * Joins every stored title with commas. For example, titles a and b give "a,b".
     */
    protected String buildPushTitlesString() {
        return StringHelper.join(UserConfig.getAllTitles(), ",");
    }

    /**
     * When no stored region matches, it switches to the picker page with a solid toolbar, saves
     * the first configured region as the default and registers the push titles again. A valid
     * stored region leaves everything unchanged.
     */
    public void refreshRegion() {
        // get current region
        if (findCurrentRegion() == null) {
            currentPosition = NONE;
            runOnUiThread(this::showSolidToolbar);
            // Find default region
            JSONArray regions = kioskConfig.optJSONArray("regions");
            if (regions != null && regions.length() > 0) {
                JSONObject region = regions.optJSONObject(0);
                if (region != null) {
                    // Save the default region for the Kiosk
                    UserConfig.setRegion(region.optInt("id"), kioskConfig.optString("id"));
                }
            }
            // Register new titles for push notifications
            registerPushTitles();
        }
    }

    /**
     * Returns the configured region whose id equals the stored one. For example, stored 3 with
     * region ids [1, 3] returns the second region. A stored id of 0 or less, no regions or no
     * match gives null.
     */
    public JSONObject findCurrentRegion() {
        JSONArray regions = kioskConfig.optJSONArray("regions");
        if (regions != null && regions.length() > 0) {
            int selectedRegion = UserConfig.getRegionId(kioskConfig.optString("id"));
            if (selectedRegion > 0) {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject region = regions.optJSONObject(i);
                    if (region != null && selectedRegion == region.optInt("id")) {
                        return region;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores the region, turns teaser cards off, sets the title, moves to the first content page
     * and reloads with auto load on and region refresh off.
     */
    @Override
    public void onRegionSelected(int region, String title) {
        showProgress(true);
        UserConfig.setRegion(region, getKioskId());
        showTeaserCards = false;

        setTitle(title);
        // The ad download starts 3000 ms later through the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadAds();
            }
        }, 3000);
        currentPosition = NONE + 1;

        String sectionsPath = appResources.getString(R.string.full_rss_json_sections_idz);
        if (sectionsPath.contains("customer") || sectionsPath.contains("%s") || sectionsPath.contains("%1$s")) {
            // Reset the RSS download timestamp when the sections path depends on the customer
            ReaderPreferenceUtilities.remove("com.velrotor.reader.full_rss_xml_last_downloaded_key" + FullRSS.getCustomerKey());
        }

        // Push registration follows the new region's titles.
        registerPushTitles();
        loadKioskData(false, true, false);
    }

    /**
     * Only a KioskContentFragment on the current page is reloaded.
     */
    protected void refreshCurrentFragment() {
        if (pagerAdapter != null) {
            int currentPosition = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getRegisteredFragment(currentPosition);
            if (fragment != null && fragment instanceof KioskContentFragment) {
                ((KioskContentFragment) fragment).reload();
            }
        }
    }

    /**
     * Compares this kiosk's config id with the id of the first kiosk in the app config.
     */
    public boolean isFirstKiosk() {
        return getKioskConfigId().equals(AppConfig.getInstance().getKiosks().getKioskAt(0).optString("id"));
    }

    /**
     * RSS is needed when the kiosk flag is on (default from a resource), when any kiosk tab has
     * show_rss, or when any tab of the selected region has it.
     */
    private boolean hasRssContent() {
        if (kioskConfig.optBoolean("show_rss", appResources.getBoolean(R.bool.default_show_rss_bar))) {
            return true;
        }

        if (hasRssTab(kioskConfig)) {
            return true;
        }

        JSONObject region = findCurrentRegion();
        if (region != null) {
            return hasRssTab(region);
        }
        return false;
    }

    /**
     * True when any tab object in the config's "tabs" array has show_rss set. A missing or empty
     * array gives false.
     */
    private boolean hasRssTab(JSONObject config) {
        JSONArray tabs = config.optJSONArray("tabs");
        if (tabs != null && tabs.length() > 0) {
            for (int j = 0; j < tabs.length(); j++) {
                JSONObject tab = tabs.optJSONObject(j);
                if (tab != null && tab.optBoolean("show_rss")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPageOffset(float offset) {
        onPageOffsetTranslate(offset);
    }

    /**
     * fetchRssUpdates runs on subscription, which is on the io scheduler in the load chain.
     */
    protected Single<Integer> buildRssObservable() {
        return Single.create(this::fetchRssUpdates);

    }

    /**
     * Without RSS content it clears the list and emits 0. Otherwise it fetches and parses the
     * feed; a new result replaces the list, is saved in the background and emits 8. Parsing errors
     * are passed to the emitter as an error.
     */
    private void fetchRssUpdates(SingleEmitter<Integer> e) {
        if (!hasRssContent()) {
            rssItems = Collections.emptyList();
            e.onSuccess(NONE);
            return;
        }

        try {
            FullRSSParser parser = FullRSS.fetchFeed();
            List<FullRSS> newRssItems = parser.parse();
            // More items than before, or a different first guid, counts as new. For example, 10
            // stored and 12 fetched gives 8, while the same count and the same first guid gives 0.
            if (rssItems.size() < newRssItems.size() || (newRssItems.size() > 0 && rssItems.size() > 0 && !newRssItems.get(0).getGuid().equals(rssItems.get(0).getGuid()))) {
                // We received new content
                L.debug(TAG, "Found new RSS items, was: " + rssItems.size() + ", now: " + newRssItems.size());
                if (newRssItems.size() > 0 && rssItems.size() > 0) {
                    L.debug(TAG, "Found new RSS items, first item was: " + rssItems.get(0).getGuid() + ", now: " + newRssItems.get(0).getGuid());
                }
                rssItems = newRssItems;
                saveRssAsync(parser);
                e.onSuccess(8);
            }
        } catch (IOException e2) {
            L.error(TAG, "IOException: " + e2.getMessage(), e2);
            e.onError(e2);
        }
        // A Single takes only its first signal, so after 8 or an error this call has no effect.
        // Otherwise it reports 0.
        e.onSuccess(NONE);

    }

    /**
     * Writes the parsed feed in the background. An IOException is only logged, and the items
     * already in memory stay.
     */
    private void saveRssAsync(final FullRSSParser parser) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FullRSS.saveFeed(parser);
                } catch (IOException e) {
                    L.logException(TAG, e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * fetchYoutubeUpdates runs on subscription, on the io scheduler in the load chain.
     */
    protected Single<Integer> buildYoutubeObservable() {
        return Single.create(this::fetchYoutubeUpdates);
    }

    /**
     * The first fetch with results, or a different first video id, replaces youtubeItems and emits
     * 4. An empty fetch keeps the old list.
     */
    private void fetchYoutubeUpdates(SingleEmitter<Integer> e) {
        YoutubeContentLoader youtubeContentLoader = new YoutubeContentLoader();
        List<YoutubeContentItem> items = youtubeContentLoader.fetchPlaylistItems(null);

        if (items.size() > 0) {
            boolean foundNew = youtubeItems.size() == 0;
            if (!foundNew) {
                foundNew |= !items.get(0).getVideoId().equals(youtubeItems.get(0).getVideoId());
            }

            if (foundNew) {
                L.debug(TAG, "Found new YouTube items, was: " + youtubeItems.size() + ", now: " + items.size());
                youtubeItems = items;
                e.onSuccess(4);
            }
        }
        // As with RSS, this 0 counts only when 4 was not emitted above.
        e.onSuccess(NONE);
    }

    private void onLoadNewIssuesClicked(boolean animate, View v) {
        reloadAdapter(animate);
    }

    /**
     * Request code 1003 refreshes both RSS and article teasers on return.
     */
    protected void openRssDetail(FullRSS rss, ArrayList<FullRSS> rssList) {
        Intent intent = new Intent(this, RssDetailActivity.class);
        intent.putExtra("extra_rss_guid", rss.getGuid());
        intent.putExtra("extra_rss_list", rssList);
        startActivityForResult(intent, 1003);
    }

    /**
     * With the browser option and an HTTP URL, opens the link in the in-app web screen or an
     * external viewer, falling back to the detail screen when no activity can handle it. The item
     * is then marked read and article teasers are refreshed. Otherwise only items in the current
     * rssItems list open the detail screen.
     */
    protected void openRss(FullRSS rss, ArrayList<FullRSS> rssList) {
        if (appResources.getBoolean(R.bool.open_rss_in_browser) && URLHelper.isHttpUrl(rss.getUrl())) {
            try {
                TrackingUtilities.INSTANCE.trackRssOpened(rss);
                if (Application.getVolatileResources().getBoolean(R.bool.open_rss_in_web_activity)) {
                    WebActivity.start(this, rss.getUrl(), Application.getVolatileResources().getString(R.string.rss_web_title));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rss.getUrl())));
                }
            } catch (ActivityNotFoundException e) {
                openRssDetail(rss, rssList);
            }
            rss.markAsRead();
            updateCurrentArticleTeasers();
        } else {
            // An item missing from the current list opens nothing.
            for (int i = 0; i < rssItems.size(); i++) {
                if (rssItems.get(i).equals(rss)) {
                    openRssDetail(rss, rssList);
                    return;
                }
            }
        }
    }

    /**
     * Builds the consent dialog class named by a string resource through its static newInstance,
     * unless one is already showing. A reflection failure is printed and skipped. Either way, it
     * subscribes to the shared view model's events.
     */
    public void showConsentDialog() {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("GDPR3ConsentDialog") == null) {
            GDPR3ConsentDialog consentDialog;
            try {
                consentDialog = (GDPR3ConsentDialog) getClassLoader().loadClass(appResources.getString(R.string.gdpr3_consent_dialog)).getMethod("newInstance").invoke(null);
                if (consentDialog != null) {
                    consentDialog.show(fragmentManager, "GDPR3ConsentDialog");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // throttleFirst passes only the first event in each 100 ms window, so a double-delivered
        // finish is handled once.
        Consent3SharedViewModel viewModel = getViewModel(Consent3SharedViewModel.class);
        viewModel.getEventStream()
                .compose(bindToLifecycle())
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(result -> onConsentEvent(result));
    }

    /**
     * On a finished flow it enables tracking if allowed, stores the consent texts, groups and
     * links, marks consent as given with today's date, stops the dialog from showing again and
     * restarts the app.
     */
    private void onConsentEvent(Consent3SharedViewModel.ViewModelEvents result) {
        if (result instanceof Consent3SharedViewModel.ViewModelEvents.FinishedFlow) {
            if (((Consent3SharedViewModel.ViewModelEvents.FinishedFlow) result).getAllowTracking()) {
                TrackingUtilities.INSTANCE.trackScreenView("Splash");
                getUserPreferences().setTrackingAllowed(true);
            }

            //Save all current consent response texts and links
            ConsentPreferences consentPreferences = ConsentPreferences.Companion.getInstance();
            // Stores the concatenated texts that were shown.
            consentPreferences.setConsentTexts(appResources.getString(R.string.GDPR_intro)
                    + appResources.getString(R.string.GDPR_text_pageOne)
                    + appResources.getString(R.string.GDPR_text_pageTwo)
                    + appResources.getString(R.string.GDPR_text_pageThree)
                    + appResources.getString(R.string.GDPR_intro_2)
                    + appResources.getString(R.string.GDPR_text_pageFive)
                    + appResources.getString(R.string.GDPR_exit_app)
                    + appResources.getString(R.string.GDPR_text_pageSeven)
                    + appResources.getString(R.string.GDPR_manage)
                    + appResources.getString(R.string.GDPR_accept_all)
                    + appResources.getString(R.string.GDPR_deny_all));

            // Missing groups or links are stored as null.
            JSONArray groups = AppConfig.getInstance().getConfig().optJSONArray("consent_groups");
            if (groups != null) {
                consentPreferences.setConsentGroups(groups.toString());
            } else {
                consentPreferences.setConsentGroups(null);
            }
            JSONArray links = AppConfig.getInstance().getConfig().optJSONArray("consent_links");
            if (links != null) {
                consentPreferences.setConsentLinks(links.toString());
            } else {
                consentPreferences.setConsentLinks(null);
            }

            getUserPreferences().setConsentGiven(true);
            Calendar c = Calendar.getInstance();
            Date date = c.getTime();
            // The date is stored as day/month/year, with two digits for the day and the month.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String formattedDate = df.format(date);

            ConsentPreferences.Companion.getInstance().setConsentDate(formattedDate);
            ConsentPreferences.Companion.getInstance().setShowConsentDialog(false);

            // Restarts the application so the new consent and tracking choices take effect, then
            // closes this screen.
            ActivityUtility.restartApplication(this);
            finish();
        }
    }

    /**
     * Shown once each time the flag is set: the flag is removed before the dialog is built. Both
     * buttons record that the suggestion was shown, and "yes" also opens settings at the
     * auto-delete section.
     */
    protected void showAutoDeleteDialog() {
        if (ReaderPreferenceUtilities.getBoolean("auto_delete_suggestion_display_message", false)) {
            ReaderPreferenceUtilities.remove("auto_delete_suggestion_display_message");

            AlertDialog autoDeleteDialog = new AlertDialog.Builder(this).create();
            autoDeleteDialog.setTitle(StringHelper.capitalize(appResources.getFormattedString(R.string.auto_delete_suggestion_title, appResources.getString(R.string.reader_name))));
            // Tapping outside does not close the dialog, so the user answers through one of the
            // two buttons.
            autoDeleteDialog.setCanceledOnTouchOutside(false);

            String readerName = appResources.getString(R.string.reader_name);
            int numberOfTimes = appResources.getInteger(R.integer.auto_delete_number_of_reads_to_auto_delete);
            autoDeleteDialog.setMessage(appResources.getFormattedString(R.string.auto_delete_suggestion_message, numberOfTimes, readerName, readerName));

            // The "yes" label is trimmed before use, while the "no" label is used as it is.
            autoDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, appResources.getString(R.string.yes).trim(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ReaderPreferenceUtilities.putBoolean("auto_delete_suggestion_message_shown", true);

                    Intent intent = new Intent(KioskActivity.this, SettingsActivity.class);
                    intent.putExtra("extra_open_auto_delete", true);
                    startActivity(intent);
                }
            });
            autoDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appResources.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ReaderPreferenceUtilities.putBoolean("auto_delete_suggestion_message_shown", true);
                }
            });
            autoDeleteDialog.show();
        }
    }
}
