/*
 * Shows the reader's library: a worker thread fills the activity-scoped view model's catalog list
 * from the database, then a fresh library fragment is swapped into container b2. Typing three or
 * more characters in the toolbar search view starts background searches over that same list.
 * Results go to a search fragment that sits on the back stack. A four-value state kept in the view
 * model drives edit mode, the sliding second toolbar and what back does. Catalog and cover clicks
 * re-read the catalog before opening a reader screen. Every background task that reads or rewrites
 * the catalog list locks on that list.
 */
package com.velrotor.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.notification.NotificationHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibrarySearchFragment;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks and refresh requests from the library adapter and listens to the back stack,
 * whose depth tells whether the search fragment is open.
 */
public class LibraryActivity extends BaseActivity implements
        LibraryItemAdapter.LibraryCallBackInterface, FragmentManager.OnBackStackChangedListener {

    /**
     * DELETING and LOCKED_DELETING both turn on edit mode and slide the second toolbar in. Back
     * and the toolbar's back button return either one to NORMAL, but onDeleteFinished only leaves
     * DELETING.
     */
    public enum StateOfLibrary {
        NORMAL,
        SEARCHING,
        DELETING,
        LOCKED_DELETING
    }

    /**
     * Selection handed to findCatalogs, so only rows whose partialcontent column equals the name
     * of PartialContent.Full are loaded.
     */
    private final static String partialContentFilter = "partialcontent"
            + " = '" + AbstractCatalogData.PartialContent.Full.name() + "'";
    private static final String logTag =
            LibraryActivity.class.getSimpleName();
    private ProgressBar progressBar;

    /**
     * Latest catalog load; starting a new one cancels this one without interrupting it, and a
     * cancelled AsyncTask skips onPostExecute, so only the newest load swaps in a fragment.
     */
    private AsyncTask<Void, Void, Void> catalogTask;
    /**
     * Latest search; each new qualifying keystroke cancels it with interruption before replacing
     * it.
     */
    private AsyncTask<Void, Void, ArrayList<Article>> searchTask;
    private SearchView searchView;

    private Toolbar searchToolbar;
    private Toolbar toolbar;

    private LibraryFragment libraryFragment;
    private LibrarySearchFragment searchFragment;

    private LibraryViewModel viewModel;

    /**
     * Auto-delete setting as read when the activity was built (default from string y); onResume
     * compares it with the current value to notice a change made on another screen.
     */
    private String autoDeletePreference = ReaderPreferenceUtilities.getString(
            "auto_delete", Application.getVolatileResources().getString(R.string.y));

    private DrawerLayout drawerLayout;
    /**
     * Query of the last search whose results arrived; the focus listener tracks it once and then
     * sets it back to null.
     */
    private String searchQuery;

    /**
     * Each tag finds its fragment again after recreation, and the search tag also names the back
     * stack entry added when search opens.
     */
    private final String searchFragmentTag = "com.velrotor.areader.SEARCH_FRAGMENT_TAG";
    private final String libraryFragmentTag = "com.velrotor.areader.LIBRARY_FRAGMENT_TAG";

    /**
     * closeAction true also collapses the search action view; onBackPressed and the search
     * navigation icon both pass true.
     */
    private void closeSearch(boolean closeAction) {
        if (closeAction) {
            searchView.onActionViewCollapsed();
        }

        setTitleText(ResourcesUtilities.getString(R.string.r1));
        setState(StateOfLibrary.NORMAL);

        // Setting the empty query fires onQueryTextChange while searchFragment is still set, which
        // stores "" in the view model; the state is already NORMAL, so no results are cleared
        // there. The next line then overwrites the query with null, which restoreFragments reads
        // as "search closed", so the order of these two lines matters.
        searchView.setQuery("", false);
        viewModel.setSearchQuery(null);
        searchFragment = null;
        // Pops the entry pushed when search opened, so the library fragment comes back and the
        // navigation icon switches to the drawer.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Reloads the library list; the database work runs on the thread pool and the fragment swap
     * runs on the UI thread.
     */
    private void loadCatalogs() {
        if (catalogTask != null) {
            catalogTask.cancel(false);
        }

        catalogTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                final DatabaseHelper helper = DatabaseHelper.getInstance();
                // The shared lists are cleared and refilled on a worker thread. The UI must not
                // read them until onPostExecute swaps in a fresh fragment. The lock keeps a second
                // load, a search and a download from using the list meanwhile.
                synchronized (viewModel.getCatalogs()) {
                    // hasContent starts false on every load and is set true again only by a usable
                    // cover or, failing that, by a downloaded catalog.
                    viewModel.getCatalogs().clear();
                    viewModel.setHasContent(false);
                    // Load catalogs with full content, newest first
                    viewModel.getCatalogs().addAll(helper.findCatalogs(null, "published DESC", partialContentFilter));

                    if (Application.isTopStoryCoversEnabled()) {
                        viewModel.getTopStoryCovers().clear();

                        for (Catalog catalog : viewModel.getCatalogs()) {

                            Article article = DatabaseHelper.getInstance().getTopStoryArticle(catalog);
                            // A cover needs at least one image and a non-empty title; the first
                            // image is used, keyed by the catalog's unique id, so a catalog with
                            // no such article gets no cover entry.
                            if (article != null && article.getImages().size() > 0 && !TextUtils.isEmpty(article.getTitle())) {
                                viewModel.getTopStoryCovers().put(catalog.getUniqueId(), new TopStoryCoverData(article.getCustomer(), article.getCatalogId(), article.getArticleRef(), article.getTitle(), article.getImages().get(0)));
                                viewModel.setHasContent(true);
                            }
                        }


                    }

                    // Downloaded flags are only consulted when no cover was found. Example: three
                    // catalogs, no covers, one downloaded → refreshDownloadedFlags sets hasContent
                    // true.
                    if (!viewModel.hasContent()) {
                        refreshDownloadedFlags(viewModel.getCatalogs());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // check if the Activity is still alive and
                // if we haven't been canceled in the meantime
                if (!isCancelled() && !isFinishing() && !isDestroyed()) {

                    // A new fragment is created on every load and replaces whatever is in b2,
                    // including an open search fragment, without adding a back stack entry.
                    libraryFragment = LibraryFragment.newInstance();

                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.b2, libraryFragment, libraryFragmentTag);
                    ft.commit();
                    // The search view is hidden whenever the library has nothing to search.
                    searchView.setVisibility(viewModel.hasContent() ? View.VISIBLE : View.GONE);
                    showProgress(false);
                }
            }

        };

        // The thread pool lets this run alongside searches and downloads instead of queuing behind
        // them on the serial default executor that the click handlers use.
        catalogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Empty text hides the title and lets the search view fill the row; any other text shows the
     * title and shrinks the search view to its content width.
     */
    private void setTitleText(String text) {
        TextView titleText = searchToolbar.findViewById(R.id.s2);
        titleText.setText(text);

        if (TextUtils.isEmpty(text)) {
            titleText.setVisibility(View.GONE);
            searchView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            titleText.setVisibility(View.VISIBLE);
            searchView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Wires the search view to the search fragment, the view model query and the background
     * searches.
     */
    private void setupSearchListeners() {

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When user click on magnifying glass, clear title text
                setTitleText("");
                searchView.setQueryHint(ResourcesUtilities.getString(R.string.l3));
                // An empty string, not null, marks search as open; restoreFragments treats any
                // non-null query as an open search.
                viewModel.setSearchQuery("");

                // An existing search fragment is reused, so a reopened search keeps the same
                // instance.
                if (searchFragment == null) {
                    searchFragment = LibrarySearchFragment.newInstance();
                }

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.b2, searchFragment, searchFragmentTag)
                        .addToBackStack(searchFragmentTag)
                        .commit();

                // Entering SEARCHING leaves edit mode and slides the second toolbar out through
                // setState.
                setState(StateOfLibrary.SEARCHING);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true tells the SearchView that the close is handled, so it skips its
                // own clearing and collapsing.
                viewModel.setSearchQuery("");
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus to hide the keyboard; typing has already started the
                // search.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // The query is stored only while the search fragment exists, so text changes made
                // while search is closed are not recorded.
                if (searchFragment != null) {
                    viewModel.setSearchQuery(query);
                }

                // Shorter queries never search. Example: "ab" falls through to clearing, while
                // "abc" cancels any pending or running search and starts a new one.
                if (query.length() >= 3) {
                    showProgress(true);

                    if (searchTask != null
                            && (searchTask.getStatus() == AsyncTask.Status.RUNNING || searchTask.getStatus() == AsyncTask.Status.PENDING)) {
                        searchTask.cancel(true);
                    }
                    searchTask = new AsyncTask<Void, Void, ArrayList<Article>>() {
                        @Override
                        protected ArrayList<Article> doInBackground(Void... params) {
                            // With no library fragment there is no loaded list yet, so the search
                            // yields an empty result.
                            if (libraryFragment != null) {
                                // Holding the list lock means a catalog load cannot clear the list
                                // mid-search; a search started during a load waits for it to
                                // finish.
                                synchronized (viewModel.getCatalogs()) {
                                    return SearchHelper.search(viewModel.getCatalogs(), query, searchTask);
                                }
                            }
                            return new ArrayList<>();
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Article> result) {
                            viewModel.getSearchResults().clear();
                            viewModel.getSearchResults().addAll(result);
                            // A shorter query, and so closeSearch, cancels the search before its
                            // results land, so the search fragment is still there.
                            searchFragment.refreshResults();
                            // Recorded so the next focus loss can track this search together with
                            // its result count.
                            searchQuery = query;
                            showProgress(false);
                        }
                    };
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                } else if (viewModel.getState() == StateOfLibrary.SEARCHING) {
                    viewModel.getSearchResults().clear();
                    searchFragment.clearResults();
                }
                // A search still running for a longer query would refill the list after this.
                if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    searchTask.cancel(true);
                    showProgress(false);
                }

                // Returning false leaves the change to the SearchView's default handling.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tracks at most once per completed search, because the query is cleared right
                // after tracking.
                if (!hasFocus && searchQuery != null) {
                    TrackingUtilities.INSTANCE.trackSearch(null, searchQuery, AbstractTracker.Action.Local, viewModel.getSearchResults().size());
                    searchQuery = null;
                }
            }
        });
    }

    /**
     * A restored library fragment means the fragment manager and the view model survived
     * recreation, so only the views are brought back in line. With no library fragment, catalogs
     * are loaded fresh.
     */
    private void restoreFragments() {
        libraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag(libraryFragmentTag);

        if (libraryFragment == null) {
            // First time launch app
            loadCatalogs();
            return;
        }

        // We need to differentiate between a user having cleared the search string or really being resumed
        if (viewModel.getSearchQuery() != null) {
            // Listeners are not attached yet when this runs from onCreate, so setting the query
            // here does not start a search.
            searchFragment = (LibrarySearchFragment) getSupportFragmentManager().findFragmentByTag(searchFragmentTag);
            searchView.onActionViewExpanded();
            searchView.setQuery(viewModel.getSearchQuery(), false);
            setState(StateOfLibrary.SEARCHING);
            setTitleText("");
        }

        // Reapplies the stored state so edit mode and the toolbar position match the state before
        // recreation.
        setState(viewModel.getState());

        searchView.setVisibility(viewModel.hasContent() ? View.VISIBLE : View.GONE);
        showProgress(false);
    }

    /**
     * Sets hasContent true at the first downloaded catalog and stops looking; an empty list leaves
     * it false. Callers that can race with other tasks hold the list lock.
     */
    private void refreshDownloadedFlags(final List<Catalog> catalogs) {
        viewModel.setHasContent(false);
        for (Catalog catalog : catalogs) {
            if (catalog.isDownloaded()) {
                viewModel.setHasContent(true);
                break;
            }
        }
    }


    /**
     * Re-reads the catalog by customer and catalog id, so the reader screen gets the current
     * database row instead of the adapter's copy.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCatalogClick(final Catalog catalog, ImageView view) {

        AsyncTask<Void, Void, Catalog> catalogReloadTask = new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... params) {
                return DatabaseHelper.getInstance().getCatalog(catalog.getCustomer(), catalog.getCatalogId());
            }

            @Override
            protected void onPostExecute(Catalog result) {

                if (ActivityUtility.isFinishingOrDestroyed(LibraryActivity.this)) {
                    // The activity has been destroyed
                    return;
                }

                // A null result means the catalog is no longer in the database, so the user sees a
                // message and the list is reloaded.
                if (result != null) {
                    Intent intent = new Intent(LibraryActivity.this,
                            SpreadActivity.class);
                    intent.putExtra("com.velrotor.reader.catalog", result);

                    // Tells the reader screen which activity opened it.
                    intent.putExtra("com.velrotor.reader.class_name", LibraryActivity.class.toString());
                    LibraryActivity.this.startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getText(R.string.P3), Toast.LENGTH_SHORT).show();
                    loadCatalogs();
                }
            }
        };
        catalogReloadTask.execute();

    }

    public void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    public StateOfLibrary getState() {
        return viewModel.getState();
    }

    /**
     * inStack true means the search fragment is on the back stack, so the icon closes search;
     * otherwise it opens the navigation drawer.
     */
    protected void updateNavigationIcon(boolean inStack) {
        if (inStack) {
            searchToolbar.setNavigationIcon(R.drawable.v);
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSearch(true);
                }
            });
        } else {
            searchToolbar.setNavigationIcon(R.drawable.n);
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    /**
     * Slides the second toolbar in or out by its own height over 250 ms. Example: with a height of
     * 56 px, showing animates translationY from -56 to 0. The visibility checks turn a show of a
     * visible toolbar, or a hide of an invisible one, into a no-op.
     */
    public void animateToolbar(boolean show) {
        if (show) {
            if (toolbar.getVisibility() == View.INVISIBLE) {
                final ValueAnimator animator = ValueAnimator.ofFloat(-toolbar.getHeight(), 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        toolbar.setTranslationY((float) animator.getAnimatedValue());
                    }
                });
                // The toolbar becomes visible when the show animation starts, so it is seen
                // sliding down.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });
                animator.setDuration(250);
                animator.start();
            }
        } else {
            if (toolbar.getVisibility() == View.VISIBLE) {
                final ValueAnimator animator = ValueAnimator.ofFloat(0, -toolbar.getHeight());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        toolbar.setTranslationY((float) animator.getAnimatedValue());
                    }
                });
                // The toolbar becomes invisible only when the hide animation ends, so it is seen
                // sliding up first.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        toolbar.setVisibility(View.INVISIBLE);
                    }
                });
                animator.setDuration(250);
                animator.start();
            }
        }
    }

    /**
     * Shows a cancellable dialog with a fixed title from string b1; OK only dismisses it.
     */
    public void showInfoDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(appResources.getString(R.string.b1))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same re-read as onCatalogClick, but it opens the given article, using the customer and
     * catalog id of the fresh row.
     */
    @Override
    public void onCoverImageClick(final Catalog catalog, final String articleId) {
        AsyncTask<Void, Void, Catalog> catalogReloadTask = new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... params) {
                return DatabaseHelper.getInstance().getCatalog(catalog.getCustomer(), catalog.getCatalogId());
            }

            @Override
            protected void onPostExecute(Catalog result) {

                if (ActivityUtility.isFinishingOrDestroyed(LibraryActivity.this)) {
                    // The activity has been destroyed
                    return;
                }

                if (result != null) {
                    final Intent intent = LibraryCoverImageCardHelper.createArticleIntent(LibraryActivity.this, result.getCustomer(),  result.getCatalogId(), articleId);

                    startActivity(intent);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getText(R.string.P3), Toast.LENGTH_SHORT).show();
                    loadCatalogs();
                }
            }
        };
        catalogReloadTask.execute();

    }

    @Override
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Goes on with the unfinished downloads and reads the library again (which ends the progress). */
    @Override
    public void requestCatalogRefresh() {
        super.requestCatalogRefresh();
        loadCatalogs();
    }


    /**
     * Starts each catalog's download on the thread pool. Started downloads are tracked and failed
     * starts are only logged. The UI is updated afterwards.
     */
    @Override
    public void downloadCatalogs(ArrayList<Catalog> catalogs) {
        new AsyncTask<List<Catalog>, Void, Void>() {

            @Override
            protected Void doInBackground(List<Catalog>... params) {
                final DownloadManager downloadManager = new DownloadManager();

                for (Catalog catalog : params[0]) {
                    boolean downloadStarted = downloadManager.startDownload(catalog);
                    if (downloadStarted) {
                        TrackingUtilities.INSTANCE.trackDownload(
                                catalog, false);
                    } else {
                        L.warn(logTag, getApplicationContext()
                                .getString(
                                        R.string.F0,
                                        catalog.getTitle()));
                    }
                }
                // Notifications get the full list, including catalogs whose download did not
                // start.
                NotificationHelper.showDownloadNotifications(params[0]);

                // Refresh if Library
                if (libraryFragment != null) {
                    // Locked because a catalog load or search may be using the list at the same
                    // time.
                    synchronized (viewModel.getCatalogs()) {
                        refreshDownloadedFlags(viewModel.getCatalogs());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (ActivityUtility.isFinishingOrDestroyed(LibraryActivity.this)) {
                    // The activity has been destroyed
                    return;
                }

                showProgress(false);

                // Special case. If library is empty on the Library. Show empty
                if (libraryFragment != null && viewModel.getCatalogs().size() == 0) {
                    libraryFragment.setEmptyVisible(true);
                    invalidateOptionsMenu();
                }
                searchView.setVisibility(viewModel.hasContent() ? View.VISIBLE : View.GONE);
                // Any delete mode is left once downloads are under way.
                setState(StateOfLibrary.NORMAL);
                onDownloadsStarted();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogs);
    }

    @Override
    public void onDeleteFinished() {
        // LOCKED_DELETING is deliberately left alone here; only plain DELETING returns to NORMAL.
        if (viewModel.getState() == StateOfLibrary.DELETING) {
            setState(StateOfLibrary.NORMAL);
        }
    }

    /**
     * Edit mode and the second toolbar both follow the deleting states. The fragment and toolbar
     * are updated before the stored state changes. With no library fragment only the toolbar and
     * the stored state change.
     */
    @Override
    public void setState(StateOfLibrary state) {
        if (libraryFragment != null) {
            libraryFragment.setEditMode(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        }
        animateToolbar(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        viewModel.setState(state);
    }

    /**********
     * Injection stuff.
     *********/

    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectLibraryActivity(this);
    }

    /*********
     * Base Overrides Section
     *********/

    @Override
    public void onBackPressed() {
        // Search closes itself and pops its own back stack entry, and both delete states return to
        // NORMAL. Only a normal state reaches the default back handling, and the transition
        // animation is turned off in every case.
        if (viewModel.getState() == StateOfLibrary.SEARCHING) {
            closeSearch(true);
        } else if (viewModel.getState() == StateOfLibrary.DELETING || viewModel.getState() == StateOfLibrary.LOCKED_DELETING) {
            setState(StateOfLibrary.NORMAL);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(0, 0);
    }

    /*********
     * Android Life Cycle Overrides Section
     *********/

    @Override
    public void onBackStackChanged() {
        // Any back stack entry here is the search fragment, since it is the only transaction added
        // to the back stack.
        updateNavigationIcon(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    /**
     * Views and the toolbar are set up before restoreFragments, which needs the search view and
     * the toolbars. Search listeners are attached after it, so restoring a saved query does not
     * trigger a search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);
        overridePendingTransition(0, 0);

        progressBar = findViewById(R.id.h2);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = findViewById(R.id.c4);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchToolbar = setupToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar = findViewById(R.id.M4);
        ImageButton backButton = findViewById(R.id.X1);
        ImageButton refreshButton = findViewById(R.id.W1);
        drawerLayout = findViewById(R.id.g1);

        // Title Setup
        setTitleText(ResourcesUtilities.getString(R.string.r1));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(StateOfLibrary.NORMAL);
            }
        });
        findViewById(R.id.library_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (libraryFragment != null) {
                    libraryFragment.deleteSelectedCatalogs();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown here and hidden when the reload ends.
                showProgress(true);
                requestCatalogRefresh();
                libraryFragment.refreshAdapter();
            }
        });

        // The view model is scoped to this activity and survives recreation, holding the catalogs,
        // covers, results, query and state.
        viewModel = new ViewModelProvider(this).get(LibraryViewModel.class);
        restoreFragments();
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        setupSearchListeners();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // The message is removed from the intent after being shown, so recreating the activity
            // with the same intent does not show it again.
            if (getIntent().getExtras().containsKey("com.velrotor.areader.info.message.to.display.in.kiosk")) {
                showInfoDialog(getIntent().getStringExtra("com.velrotor.areader.info.message.to.display.in.kiosk"));
                getIntent().removeExtra("com.velrotor.areader.info.message.to.display.in.kiosk");
            }
        }

        final DownloadManager downloadManager = new DownloadManager();
        // Downloads are resumed on every creation of this screen, including after rotation.
        downloadManager.resumeDownloads();
    }

    @Override
    protected void onDestroy() {
        if (catalogTask != null) {
            // Cancelling without interruption still stops onPostExecute from touching a destroyed
            // activity.
            catalogTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping focus also fires the focus listener, so a pending search is tracked before the
        // screen pauses.
        clearSearchFocus();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back stack listener only fires on changes, so the icon for a restored back stack is
        // set here once.
        onBackStackChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenView("Library");

        // The stored value is only updated when a library fragment exists to be told; otherwise
        // the change is detected again on the next resume.
        if (!this.autoDeletePreference.equals(ReaderPreferenceUtilities.getString(
                "auto_delete", appResources.getString(R.string.y)))) {
            if (libraryFragment != null) {
                libraryFragment.notifyDataChanged();
                this.autoDeletePreference = ReaderPreferenceUtilities.getString(
                        "auto_delete", appResources.getString(R.string.y));
            }
        }
    }

    @Override
    protected String getNavigationDrawerItemKey() {
        return "nav_drawer_item_library";
    }

}
