/*
 * Lists the videos of a YouTube playlist in a one- or two-column grid under the app toolbar and
 * navigation drawer. onCreate builds the list and toolbar, shows the progress bar, reads the
 * playlist id from the launching intent and starts a background task that fetches the items. When
 * that task finishes on the main thread, it installs the adapter and a span lookup that lets
 * view-type-0 items fill a whole row, then hides the progress bar. The list's top padding is kept
 * across recreation through the saved state.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.ArrayList;

public class YoutubeOverviewActivity extends BaseActivity {

    private ArrayList<YoutubeContentItem> items = new ArrayList<YoutubeContentItem>();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private YoutubeAdapter adapter;
    private ProgressBar progressBar;
    YoutubeOverviewActivity activity;
    private String playlistId;
    private int topClearance;

    private final String videoIdKey = "videoId";
    private final String startSecondsKey = "startSeconds";

    @Override
    protected String getNavigationDrawerItemKey() {
        return "nav_drawer_item_youtube";
    }

    @Override
    public void showProgress(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectYoutubeOverviewActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity reuses the same padding instead of measuring it again.
        outState.putInt("top_clearance", topClearance);
    }

    /**
     * Needs recyclerView to be set first. On first creation the clearance is measured through
     * UIHelper; after recreation the saved value is reused. Only the top padding changes; the
     * other sides keep the layout's values.
     */
    protected void applyTopClearance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            topClearance = savedInstanceState.getInt("top_clearance", 0);
        } else {
            topClearance = UIHelper.getTopClearance(this);
        }
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                topClearance,
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_youtube_overview);

        progressBar = findViewById(R.id.youtube_progress);
        recyclerView = findViewById(R.id.youtube_list);
        activity = this;

        int columnCount = 1;
        // Example: a phone in portrait gets 1 column, while any tablet, or a phone in landscape,
        // gets 2.
        if (Screen.isTablet() || Screen.isLandscape()) {
            columnCount = 2;
        }
        layoutManager = new GridLayoutManager(getApplicationContext(), columnCount);
        recyclerView.setLayoutManager(layoutManager);

        setupToolbar();
        // setupToolbar must run before this, because it installs the support action bar read
        // here.
        getSupportActionBar().setTitle(R.string.youtube_title);

        applyTopClearance(savedInstanceState);

        recyclerView.setHasFixedSize(true);
        mShowsLogoAndNavDrawerInLandscape = false;
        setupNavigationDrawer(findViewById(R.id.navigation_drawer));

        enableToolbarAutoHide(recyclerView);

        showProgress(true);

        if (getIntent() != null) {
            Intent playlistIntent = getIntent();
            if (playlistIntent.getExtras() != null) {
                // playlistId stays null when the intent has no extras and is "" when the key is
                // missing; either is passed to the loader as it is.
                playlistId = playlistIntent.getExtras().getString("com.velrotor.areader.youtube.playlist.id", "");
            }
        }

        // Copied into a final local so the anonymous span lookup can capture it.
        final int spanCount = columnCount;
        // Runs on the thread pool executor rather than the default serial one, so it doesn't wait
        // behind other AsyncTasks.
        new AsyncTask<Void, Void, ArrayList<YoutubeContentItem>>() {

            @Override
            protected ArrayList<YoutubeContentItem> doInBackground(Void... params) {
                YoutubeContentLoader youtubeContentLoader = new YoutubeContentLoader();
                return youtubeContentLoader.fetchPlaylistItems(playlistId);
            }

            @Override
            protected void onPostExecute(ArrayList<YoutubeContentItem> fetchedItems) {
                // Runs on the main thread, so views can be touched here. The adapter is created
                // only now and stays null until the fetch ends.
                items = fetchedItems;
                adapter = new YoutubeAdapter();
                recyclerView.setAdapter(adapter);
                adapter.setItems(items);
                // Installed after the adapter, because getSpanSize asks it for view types. Example
                // with 2 columns: a view-type-0 item takes both spans and a view-type-1 item takes
                // one; with 1 column, each takes the single span.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {

                        int viewType = adapter.getItemViewType(position);
                        switch (viewType) {
                            case 0:
                                return spanCount; // Takes up the whole row
                            case 1:
                                return 1;

                            default:
                                return -1;
                        }
                    }
                });
                showProgress(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reported on every resume, so returning to this screen counts as a new view.
        TrackingUtilities.INSTANCE.trackScreenView("Videos");
    }
}
