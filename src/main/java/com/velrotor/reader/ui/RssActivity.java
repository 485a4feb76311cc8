/*
 * Shows every RSS feed item in a tabbed pager, loading the feed off the main thread. onCreate
 * finds the views, shows the spinner and starts loadRssFeeds. The background step fetches the
 * feed, saves it on a separate task, drops uncached items when offline and builds the pager
 * adapter from the items and their categories. The main-thread step then shows either the pages or
 * the empty view. Toolbar auto-hide follows the visible page: updateToolbarAutoHide runs on every
 * page selection and whenever the current page's fragment is instantiated. Detail-screen results
 * with request code 1003 are forwarded to the current page's fragment.
 */
package com.velrotor.reader.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.RSSItem;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * List of all RSS feeds as tabs
 */
public class RssActivity extends BaseActivity {

    private static final String TAG = RssActivity.class.getSimpleName();

    /**
     * Null until the background load finishes, and it stays null if the fetch fails; every user
     * checks for that.
     */
    private RssFragmentAdapter fragmentAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ProgressBar progressBar;

    /**
     * Each page selection moves toolbar auto-hide to the new page, forces the toolbar back into
     * view and announces the new tab title for screen readers.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                updateToolbarAutoHide();
                setToolbarVisible(true);
                tabLayout.announceForAccessibility(fragmentAdapter.getPageTitle(position));
            }

        };
    }

    @SuppressLint("StaticFieldLeak")
    private void loadRssFeeds() {
        new AsyncTask<Void, Void, RssFragmentAdapter>() {

            @Override
            protected RssFragmentAdapter doInBackground(Void... params) {
                try {
                    FullRSSParser rss = FullRSS.fetchFeed();
                    // Copied into a new list, so the offline filtering below removes entries from
                    // the copy rather than from the list getItems returned.
                    List<FullRSS> rssList = new ArrayList<>(rss.getItems());

                    // Saving runs as its own background task so it does not hold up building the
                    // adapter; a save failure is only logged.
                    saveFeedInBackground(rss);

                    // If we don't have internet connection we should only show RSS feeds that is cached
                    if (!NetworksUtility.isConnected()) {
                        // Offline, an item is kept only if a file named by its getFileName()
                        // already exists in Storage; with three items of which one is cached, just
                        // that one stays.
                        ListIterator<FullRSS> itRss = rssList.listIterator();
                        while (itRss.hasNext()) {
                            FullRSS fullRss = itRss.next();
                            String fileName = fullRss.getFileName();
                            if (!Storage.getInstance().exists(fileName)) {
                                itRss.remove();
                            }
                        }
                    }

                    // Create the categories list
                    List<String> categoryList = new ArrayList<String>();
                    // Categories keep first-seen order and appear once each: items in categories
                    // A, B, A give [A, B]. The FullRSS entries are read here as RSSItem.
                    if (rssList.size() > 0) {
                        for (RSSItem item : rssList) {
                            if (!categoryList.contains(item.getCategory())) {
                                categoryList.add(item.getCategory());
                            }
                        }
                    }

                    return new RssFragmentAdapter(getSupportFragmentManager(), rssList, categoryList);
                } catch (IOException e) {
                    // Any IOException from the fetch yields a null adapter, which onPostExecute
                    // shows as the empty state.
                    L.e(TAG, "IOException: " + e.getMessage(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RssFragmentAdapter adapter) {
                // Runs on the main thread; the spinner is hidden whether or not loading succeeded.
                progressBar.setVisibility(View.GONE);

                fragmentAdapter = adapter;
                // Show that we have no RSS
                if (fragmentAdapter == null || fragmentAdapter.getCount() == 0) {
                    // The empty view is looked up with a null check, so the layout may leave it
                    // out.
                    View emptyRssStringView = findViewById(R.id.T3);
                    if (emptyRssStringView != null) {
                        emptyRssStringView.setVisibility(View.VISIBLE);
                    }
                }

                if (fragmentAdapter != null) {
                    // A page fragment may not exist yet when the adapter is attached, so auto-hide
                    // is evaluated again once the current page's fragment is instantiated.
                    fragmentAdapter.setOnItemInstantiatedListener(new RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener() {
                        @Override
                        public void onItemInstantiated(int position) {
                            if (position == viewPager.getCurrentItem()) {
                                updateToolbarAutoHide();
                            }
                        }
                    });

                    // Tabs stay hidden when there is a single page and are shown for two or more.
                    if (fragmentAdapter.getCount() > 1) {
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                    // The tab strip is bound only after the pager has received its adapter.
                    viewPager.setAdapter(fragmentAdapter);
                    tabLayout.setViewPager(viewPager);
                }
            }

        }.execute();
    }

    /**
     * Persists the fetched feed on AsyncTask's shared executor; errors are logged and otherwise
     * dropped.
     */
    private void saveFeedInBackground(FullRSSParser rss) {
        AsyncTask.execute(() -> {
            try {
                FullRSS.saveFeed(rss);
            } catch (IOException e) {
                L.e(TAG, e.getMessage(), e);
            }
        });
    }

    @Override
    protected void animateToolbar(boolean isVisible) {
        // When shown, the toolbar container slides back to translation 0. When hidden, it moves up
        // by the bottom coordinate of the view R.id.L4. Both animations run for 300 ms with
        // deceleration.
        final View toolBarContainer = findViewById(R.id.r1);
        final View adView = findViewById(R.id.L4);
        if (isVisible) {
            toolBarContainer.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else {
            toolBarContainer.animate().translationY(-adView.getBottom()).setDuration(300).setInterpolator(new DecelerateInterpolator());
        }
    }

    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectRssActivity(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login dialog's result; on success the detail screen is opened
        // with the same extras the login screen returned.
        if (requestCode == REQUEST_LOGIN_BUY) {
            // The spinner is shown while the login result is handled and is turned off on both the
            // success branch and the failure branch.
            showProgress(true);
            if (resultCode == RESULT_OK) {
                refreshLoginState();
                Intent intent = new Intent(this, RssDetailActivity.class);
                intent.putExtras(data.getExtras());
                // Request code 1003 is also the one RssCardHelper's openRssDetail uses, so detail
                // results from either path reach the branch below.
                startActivityForResult(intent, 1003);
                showProgress(false);
            } else {
                showProgress(false);
            }
        }
        // Detail results go to the fragment on the current page, but only when that fragment is
        // already registered with the adapter and is an RssContentFragment.
        if (requestCode == 1003) {
            if(fragmentAdapter != null && viewPager != null) {
                Fragment fragment = fragmentAdapter.getRegisteredFragment(viewPager.getCurrentItem());
                if (fragment != null && fragment instanceof RssContentFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Passing 0, 0 suppresses the exit transition; onCreate does the same for the enter
        // transition.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l);
        overridePendingTransition(0, 0);
        setupToolbar();
        getSupportActionBar().setTitle(R.string.Z2);
        useDefaultTitle = false;
        setupNavigationDrawer();

        progressBar = findViewById(R.id.E3);
        viewPager = findViewById(R.id.b4);
        tabLayout = findViewById(R.id.p4);
        // The tab layout may be absent from the layout; in that case no page-change listener is
        // installed.
        if(tabLayout != null) {
            tabLayout.setTabViewIds(R.layout.h2, android.R.id.text1);
            Resources resources = getResources();
            // Customize tab color
            tabLayout.setSelectedIndicatorColors(resources.getColor(R.color.x));
            // Update the toolbar auto hide when the selected page changes.
            tabLayout.setOnPageChangeListener(createPageChangeListener());
        }

        // Start spinning while we gather the data
        progressBar.setVisibility(View.VISIBLE);
        // Loading starts only after the views are looked up, because onPostExecute uses
        // progressBar, viewPager and tabLayout.
        loadRssFeeds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hit tracking on lifecycle event
        TrackingUtilities.INSTANCE.trackScreenView("RSSList");
    }

    @Override
    protected String getNavigationDrawerItemKey() {
        return "nav_drawer_item_rss";
    }

    /**
     * Update the toolbar auto hide function by removing the old
     * RecyclerViews onScrollListener and add a new one for the current position in the view pager.
     */
    public void updateToolbarAutoHide() {
        // There is nothing to do before the feed has loaded.
        if (fragmentAdapter == null) {
            return;
        }
        // Remove scroll listeners for already initialized fragments/pages
        for (int position = 0; position < fragmentAdapter.getCount(); position++) {
            Fragment fragment = fragmentAdapter.getRegisteredFragment(position);
            if (fragment != null && fragment instanceof RssContentFragment) {
                RecyclerView recyclerView = ((RssContentFragment) fragment).getRecyclerView();
                if(recyclerView != null) {
                    // Disable use of our internal scroll listener.
                    recyclerView.setOnScrollListener(null);
                }
            }
        }
        // Add onScrollListener to current item.
        int position = viewPager.getCurrentItem();
        // A page whose fragment is not instantiated yet is skipped here; the onItemInstantiated
        // callback covers it later.
        Fragment fragment = fragmentAdapter.getRegisteredFragment(position);
        if (fragment != null && fragment instanceof RssContentFragment) {
            RecyclerView recyclerView = ((RssContentFragment) fragment).getRecyclerView();
            if(recyclerView != null) {
                L.d(TAG, "Enabling toolbar auto hide for position "+position);
                // Re-enable use of scroll listener
                enableToolbarAutoHide(recyclerView);
            } else {
                // A current fragment that has no RecyclerView yet is only logged, and auto-hide
                // stays off until the next update.
                L.w(TAG, "Null when enabling toolbar auto hide for position "+position);
            }
        }
    }
}
