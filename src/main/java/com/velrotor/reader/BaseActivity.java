package com.velrotor.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.layout.NavDrawerItems;

/**
 * Base of the reader's screens: the toolbar (R.id.toolbar), the navigation drawer the screen's layout
 * holds, a progress indicator, messages, the signed-in user, and opening or downloading an issue.
 */
public abstract class BaseActivity extends BaseKtActivity implements GoogleApiClient.ConnectionCallbacks {
    /** Request code of the login/buy screen; its result brings back the item to open. */
    public static final int REQUEST_LOGIN_BUY = 9001;

    /** The app's tracking, switched on or off by the user's consent. */
    public TrackingUtilities tracker = TrackingUtilities.INSTANCE;

    /** The kiosk's issues, read from the content server. */
    public KioskRepository provisionalRepository;

    /** Set by screens that use Google sign-in services; called back through onConnected. */
    protected GoogleApiClient googleApiClient;

    /** What the current kiosk offers for getting access to its issues. */
    protected boolean supportsLogin;
    protected boolean supportsSubscriptionNumber;
    protected boolean supportsBuy;
    protected boolean supportsVoucher;

    /**
     * Whether the toolbar's navigation button opens the drawer; false shows an up arrow that goes
     * back. Set before setupNavigationDrawer.
     */
    protected boolean navigationDrawerEnabled = true;

    /** Whether the toolbar's button opens the drawer in landscape too; false keeps it to portrait. */
    protected boolean mShowsLogoAndNavDrawerInLandscape = true;

    /** Whether setupToolbar shows the screen's label as title; false when the screen sets its own. */
    protected boolean useDefaultTitle = true;

    private AuthenticateManager authenticateManager;
    private UserPreferences userPreferences;

    private Toolbar toolbar;
    private boolean toolbarVisible = true;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private ActionBarDrawerToggle drawerToggle;
    private ProgressBar progressIndicator;

    /** Set when the user agreed to download on the mobile network from this screen. */
    private volatile boolean mobileDownloadConfirmed;

    private BroadcastReceiver networkReceiver;
    private boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, because a theme only takes effect for views
        // inflated after it is set.
        int theme = getThemeResource();
        if (theme != 0) {
            setTheme(theme);
        }
        CoreComponent core = CoreComponentWrapper.Companion.getComponent(getApplication());
        authenticateManager = core.getAuthenticateManager();
        userPreferences = core.getUserPreferences();
        provisionalRepository = new KioskRepository(core.getContentApi(), core.getDatabaseHelper(),
                new TeaserRepository(core.getContentApi(), core.getAppResources(), core.getDatabaseHelper()),
                core.getAppResources());
        // The core services and the repository are filled in before super.onCreate, so they are
        // already set for anything that call reaches.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A drawer the screen did not set up itself is set up here, with its toolbar button.
        if (drawerLayout == null) {
            // With no view to start from, the whole content tree is searched. A layout without a
            // DrawerLayout leaves drawerLayout null, and every drawer method then does nothing.
            setupNavigationDrawer(findDrawerLayoutIn(findViewById(android.R.id.content)));
        }
        if (drawerToggle != null) {
            // syncState runs after the state is restored, so the toggle's icon matches whether the
            // drawer came back open.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is read before the receiver is registered, so only a real change calls
        // onNetworkStateChanged.
        connected = NetworksUtility.isConnected();
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean nowConnected = NetworksUtility.isConnected();
                // CONNECTIVITY_ACTION is a sticky broadcast and arrives at once on registration.
                // Comparing with the stored state keeps that first delivery from being reported as
                // a change.
                if (nowConnected != connected) {
                    connected = nowConnected;
                    onNetworkStateChanged(nowConnected);
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        // This pairs with the registration in onResume. Changes while paused are not reported, and
        // the next onResume reads the state afresh without calling onNetworkStateChanged.
        unregisterReceiver(networkReceiver);
        networkReceiver = null;
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // The toggle is told of the change so its icon follows the new configuration.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles home first when there is one. Only otherwise does home go
        // back, and only when isBackEnabled.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home && isBackEnabled()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only goes back once the drawer is closed.
        if (isNavigationDrawerOpen()) {
            closeNavigationDrawer();
            return;
        }
        super.onBackPressed();
    }

    // ---- Hooks for the screens

    /** A theme (style) to apply before the content is made; 0 keeps the manifest's theme. */
    protected int getThemeResource() {
        return 0;
    }

    /** Whether the toolbar's home button goes back. */
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * The view id entry name (for example "nav_drawer_item_library") of the drawer item that stands
     * for this screen; that item is shown selected. Null when no item does.
     */
    protected String getNavigationDrawerItemKey() {
        return null;
    }

    /** Called when the device goes on or off line while the screen is in front. */
    protected void onNetworkStateChanged(boolean connected) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    // ---- Toolbar

    /** Makes the layout's R.id.toolbar the action bar; returns it, or null when the layout has none. */
    public Toolbar setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (useDefaultTitle && actionBar != null) {
                actionBar.setTitle(getTitle());
            }
        }
        return toolbar;
    }

    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    /** Shows or hides the toolbar (through animateToolbar) when it is not so already. */
    public void setToolbarVisible(boolean visible) {
        // toolbarVisible holds the last requested state, so a stream of scroll events in one
        // direction starts the animation only once.
        if (visible != toolbarVisible) {
            toolbarVisible = visible;
            animateToolbar(visible);
        }
    }

    /** Slides the toolbar in or out. */
    protected void animateToolbar(boolean visible) {
        Toolbar bar = getToolbar();
        if (bar != null) {
            // Moving up by the toolbar's bottom edge takes it fully off screen when it sits at the
            // top. With a bottom at 168 px, translationY becomes -168.
            bar.animate().translationY(visible ? 0 : -bar.getBottom()).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Hides the toolbar while the list scrolls down and shows it again when it scrolls up. It takes
     * the list's one scroll listener (setOnScrollListener(null) turns it off again).
     */
    public void enableToolbarAutoHide(RecyclerView recyclerView) {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy is zero for a scroll with no vertical move, and the toolbar is left as it is.
                if (dy > 0) {
                    setToolbarVisible(false);
                } else if (dy < 0) {
                    setToolbarVisible(true);
                }
            }
        });
    }

    // ---- Navigation drawer

    /**
     * Hosts the navigation drawer: the DrawerLayout that holds the given view (the drawer's content
     * or any view in the layout), with the toolbar's button opening it (or going back when
     * navigationDrawerEnabled is false, or in landscape when mShowsLogoAndNavDrawerInLandscape is
     * false), and the item for this screen marked. Nothing happens when
     * the view is in no DrawerLayout.
     */
    public void setupNavigationDrawer(View view) {
        DrawerLayout layout = findDrawerLayoutAround(view);
        if (layout == null) {
            return;
        }
        hostNavigationDrawer(layout);
        Toolbar bar = getToolbar();
        // The toggle is made only when the drawer is enabled, and in landscape only when
        // mShowsLogoAndNavDrawerInLandscape is true. Otherwise home shows an up arrow.
        if (navigationDrawerEnabled && (mShowsLogoAndNavDrawerInLandscape || !Screen.isLandscape())) {
            // With a toolbar the toggle draws its button on it. Without one, it uses the action
            // bar's home button.
            drawerToggle = bar != null
                    ? new ActionBarDrawerToggle(this, layout, bar, R.string.base_ui_drawer_open, R.string.base_ui_drawer_close)
                    : new ActionBarDrawerToggle(this, layout, R.string.base_ui_drawer_open, R.string.base_ui_drawer_close);
            layout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else if (getSupportActionBar() != null) {
            // getSupportActionBar is null when no toolbar or action bar is set, and then no up
            // arrow is shown.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void hostNavigationDrawer(DrawerLayout layout) {
        drawerLayout = layout;
        drawerView = findDrawerContent(layout);
        NavDrawerItems.setup(this, drawerView);
        markNavigationDrawerItem();
    }

    /** The drawer of the layout's R.id.navigation_drawer. */
    public void setupNavigationDrawer() {
        setupNavigationDrawer(findViewById(R.id.navigation_drawer));
    }

    /** Opens the drawer at once (without sliding), so it is open when this returns. */
    public void openNavigationDrawer() {
        if (drawerLayout != null && drawerView != null) {
            drawerLayout.openDrawer(drawerView, false);
        }
    }

    public void closeNavigationDrawer() {
        if (drawerLayout != null && drawerView != null) {
            drawerLayout.closeDrawer(drawerView, false);
        }
    }

    public boolean isNavigationDrawerOpen() {
        return drawerLayout != null && drawerView != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /** Marks the drawer item whose id entry name is getNavigationDrawerItemKey() as selected. */
    protected void markNavigationDrawerItem() {
        String key = getNavigationDrawerItemKey();
        if (key == null || drawerView == null) {
            return;
        }
        // getIdentifier returns 0 when the package has no id of that name, so an unknown key marks
        // nothing.
        int id = getResources().getIdentifier(key, "id", getPackageName());
        View item = id != 0 ? drawerView.findViewById(id) : null;
        if (item != null) {
            // Both states are set, so selectors keyed on either one show the item as current.
            item.setSelected(true);
            item.setActivated(true);
        }
    }

    private static DrawerLayout findDrawerLayoutAround(View view) {
        if (view == null) {
            return null;
        }
        // The walk starts at the view itself when it is a DrawerLayout, otherwise at its parent,
        // and goes up to the root.
        for (ViewParent parent = view instanceof DrawerLayout ? (ViewParent) view : view.getParent();
             parent != null; parent = parent.getParent()) {
            if (parent instanceof DrawerLayout) {
                return (DrawerLayout) parent;
            }
        }
        // No ancestor is a DrawerLayout, so the view's own descendants are searched, as when the
        // content root is given.
        return findDrawerLayoutIn(view);
    }

    private static DrawerLayout findDrawerLayoutIn(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawerLayoutIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The DrawerLayout's child that slides in: the one with a layout_gravity. */
    private static View findDrawerContent(DrawerLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Every child of a DrawerLayout carries DrawerLayout.LayoutParams, so the cast holds.
            // The first child with a gravity is the drawer; with none, drawerView stays null.
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                return child;
            }
        }
        return null;
    }

    /** Shows the page at the given position of the screen's pager. */
    public void gotoTab(int position) {
        ViewPager pager = findViewPagerIn(findViewById(android.R.id.content));
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }

    private static ViewPager findViewPagerIn(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findViewPagerIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a link of the app's own URL scheme in this app. */
    public void handleAppIntent(Intent intent) {
        // Limiting the intent to this package keeps another app that handles the same scheme from
        // receiving it.
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    // ---- Progress and messages

    /** Shows or hides the screen's progress indicator, a spinner over the content. */
    public void showProgress(boolean show) {
        if (progressIndicator == null) {
            // Hiding before the indicator exists creates nothing.
            if (!show) {
                return;
            }
            progressIndicator = new ProgressBar(this);
            progressIndicator.setIndeterminate(true);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressIndicator,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows a short message at the bottom of the screen. */
    public void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void showMessage(int messageResource) {
        showMessage(appResources.getString(messageResource));
    }

    /** Tells the user that the server could not be reached. */
    public void showConnectionError() {
        showMessage(R.string.base_ui_connection_error);
    }

    // ---- The signed-in user

    public AuthenticateManager getAuthenticateManager() {
        return authenticateManager;
    }

    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    /** Reads the user's sign-in state again, after the login screen or a sign-out: a user name or a subscription number. */
    public void refreshLoginState() {
        // Either a stored user name or a subscription number counts as signed in. The options menu
        // is rebuilt so canLogOut is asked again.
        User.setLoggedIn(userPreferences.getUsername() != null || userPreferences.getSubscriptionNumber() != null);
        invalidateOptionsMenu();
    }

    public boolean canLogOut() {
        return User.isLoggedIn();
    }

    /** Forgets the signed-in user's credentials and session. */
    public void signOut() {
        userPreferences.setUsername(null);
        userPreferences.setPassword(null);
        User.setSubscriptionNumber(null);
        userPreferences.setUserId(null);
        userPreferences.setToken(null);
        // This is called last, after the credentials are cleared, so the login state is read
        // afresh.
        refreshLoginState();
    }

    /** Asks before signing out. */
    public void showSignOutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.base_ui_sign_out)
                .setMessage(R.string.base_ui_sign_out_message)
                .setPositiveButton(R.string.base_ui_sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Signs out after the user confirms it in the sign-out dialog. */
    public void logOut() {
        showSignOutDialog();
    }

    /** Opens the login screen for no issue in particular. */
    public void openLogin() {
        openLoginBuy(null, 0, null, null);
    }

    /**
     * Opens the login/buy screen for the given issue (or none), with the page and article to open
     * and the message to show; its result (REQUEST_LOGIN_BUY) brings them back.
     */
    public void openLoginBuy(ProvisionalItem provisional, int startingPage, String articleRef, String message) {
        // LoginBuyActivity comes into the build with the login screens; it is named here.
        Intent intent = new Intent().setClassName(this, "com.velrotor.reader.ui.LoginBuyActivity");
        intent.putExtra("loginbuy.provisional_key", provisional);
        intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage);
        intent.putExtra("refid", articleRef);
        // An empty message adds no extra, so the login screen sees the same as for null.
        if (message != null && message.length() > 0) {
            intent.putExtra("error_login_key", message);
        }
        startActivityForResult(intent, REQUEST_LOGIN_BUY);
    }

    /** The server refused the user for the issue: the login/buy screen opens for it. */
    public void showAuthFailure(final ProvisionalItem provisional, final int startingPage, final String articleRef, final String message) {
        // The work is posted to the UI thread so this may be called from any thread; the views are
        // touched only there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                openLoginBuy(provisional, startingPage, articleRef, message);
            }
        });
    }

    // ---- Issues: open or download

    /** Id of the kiosk the screen shows. */
    public String getKioskConfigId() {
        return UserConfig.getCustomer();
    }

    /**
     * Opens the issue: at the page (articleRef null), its article list (articleRef "") or the
     * article, downloading it first when it is not stored. A refused authentication is tried once
     * more when retryAuthIfFailed.
     */
    public void openItem(final ProvisionalItem provisional, final String articleRef, final boolean reorderArticleToFront,
                         final int startingPage, final boolean retryAuthIfFailed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress indicator shown here is hidden again by whatever ends the open, as
                // showAuthFailure and startDownloadAndOpen do.
                showProgress(true);
                startOpenOrDownloadTask(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed);
            }
        });
    }

    public void openItem(ProvisionalItem provisional, String articleRef, boolean reorderArticleToFront, int startingPage) {
        openItem(provisional, articleRef, reorderArticleToFront, startingPage, true);
    }

    private void startOpenOrDownloadTask(ProvisionalItem provisional, String articleRef, boolean reorderArticleToFront,
                                         int startingPage, boolean retryAuthIfFailed) {
        OpenOrStartDownloadTask.Companion.openOrStartDownloadTask(this, provisional, articleRef,
                reorderArticleToFront, startingPage, retryAuthIfFailed);
    }

    /**
     * Whether an issue may not be downloaded right now: offline, or on the mobile network when the
     * user allows no downloads there and has not agreed on this screen.
     */
    public boolean isDownloadBlocked() {
        if (!NetworksUtility.isConnected()) {
            return true;
        }
        // On the mobile network a download is blocked only while "download_on_mobile_network" is
        // off (it defaults to off) and the user has not agreed on this screen.
        return NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE
                && !ReaderPreferenceUtilities.getBoolean("download_on_mobile_network", false)
                && !mobileDownloadConfirmed;
    }

    /** Page images are downloaded when the issue opens at a page, not at an article. */
    public boolean shouldIncludeSpreadFiles(ProvisionalItem provisional, String articleRef) {
        return articleRef == null;
    }

    /**
     * The download was blocked (see isDownloadBlocked): offline, the user is told; on the mobile
     * network, the user is asked (unless asking is turned off) and the issue opens on agreement.
     */
    public void startDownloadAndOpen(final ProvisionalItem provisional, final String articleRef,
                                     final boolean reorderArticleToFront, final int startingPage,
                                     final boolean retryAuthIfFailed) {
        // Offline is checked first and always ends in an error message, with no dialog.
        if (!NetworksUtility.isConnected()) {
            showProgress(false);
            showConnectionError();
        } else if (!isDownloadBlocked()) {
            openItem(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed);
        } else if (ReaderPreferenceUtilities.getBoolean("see_mobile_network_dialog", true)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.base_ui_mobile_download_title)
                    .setMessage(R.string.base_ui_mobile_download_message)
                    .setPositiveButton(R.string.base_ui_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The agreement holds for the rest of this screen's life, so later
                            // downloads here are not asked again. volatile makes the write visible
                            // to other threads calling isDownloadBlocked.
                            mobileDownloadConfirmed = true;
                            openItem(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed);
                        }
                    })
                    .setNeutralButton(R.string.base_ui_download_always, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This is saved as a preference, so other screens and later sessions
                            // also download on the mobile network without asking.
                            ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
                            openItem(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling hides the progress indicator the caller showed, since
                            // nothing opens.
                            showProgress(false);
                        }
                    })
                    .show();
        } else {
            // Asking is turned off and mobile downloads are not allowed, so the user is only told.
            showProgress(false);
            showMessage(R.string.base_ui_mobile_download_off);
        }
    }

    /** Goes on with the downloads that are not finished. */
    public void requestCatalogRefresh() {
        new DownloadManager().resumeDownloads();
    }

    /** Keeps the started downloads going while the app is in the background. */
    public void onDownloadsStarted() {
        // A started service keeps the downloads running after this screen goes to the background.
        startService(new Intent(this, DownloadService.class));
    }
}
