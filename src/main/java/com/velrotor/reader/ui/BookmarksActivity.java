/*
 * Shows the bookmark list in a RecyclerView backed by BookmarksContentAdapter, with a bottom bar
 * for undoing removals. Each resume shows progress and asks the adapter to load bookmarks.
 * setBookmarkCount slides the bar in for a positive count and out for zero. Pending removals are
 * flushed and the bar hidden when scrolling starts and on pause. The undo button asks the adapter
 * to undo a removal and scrolls to the returned position.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

public class BookmarksActivity extends BaseActivity {
    private LinearLayout bottomBar;
    private TextView countText;
    private LinearLayoutManager layoutManager;
    private BookmarksContentAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Holds the last requested bar state, so repeated calls with the same value start no new
     * animation.
     */
    private boolean barVisible;

    @Override
    public void showProgress(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectBookmarksActivity(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing zero for both animations turns off the exit transition, matching the one in
        // onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmarks);
        setupToolbar();

        getSupportActionBar()
            .setTitle(R.string.bookmarks_title);

        recyclerView = findViewById(R.id.bookmarks_recycler_view);
        progressBar = findViewById(R.id.bookmarks_progress);
        bottomBar = findViewById(R.id.bookmarks_undo_bar);
        countText = findViewById(R.id.bookmarks_count_text);
        Button undoButton = findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBookmark();
            }
        });

        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        overridePendingTransition(0, 0);

        navigationDrawerEnabled = false;

        View homeView = findViewById(R.id.home_view);
        setupNavigationDrawer(homeView);
        enableToolbarAutoHide(recyclerView);

        adapter = new BookmarksContentAdapter(this);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                          int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll movement, whether dragging or settling, commits pending removals and
                // hides the undo bar, so undo is offered only until the list moves.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.flushRemovals();
                    setBookmarkCount(0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen also commits removals, so undo does not carry over to the next visit.
        adapter.flushRemovals();
        setBookmarkCount(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingUtilities.INSTANCE.trackScreenView("BookmarkList");
        // Progress is shown before each load, and loading runs on every resume, not only the
        // first.
        showProgress(true);
        adapter.loadBookmarks();
    }

    protected void setBarVisible(boolean flag) {
        if (flag == barVisible) {
            return;
        }
        barVisible = flag;
        animateBar(barVisible);
    }

    /**
     * A count of 3 shows the bar with the bookmarks_removed plural for 3. A count of 0 hides the
     * bar and leaves the old text in place, unseen.
     */
    public void setBookmarkCount(int count) {
        setBarVisible(count > 0);
        if (count > 0) {
            String s = Application.getAppResources().getQuantityString(R.plurals.bookmarks_removed, count, count);
            countText.setText(s);
        }
    }

    protected void animateBar(boolean flag) {
        if (flag) {
            // When shown, the bar starts one bar height below its place and slides up while fading
            // in over 300 ms. Hiding reverses both.
            bottomBar.setTranslationY(bottomBar.getHeight());
            bottomBar.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(300)
                .setInterpolator(
                    new DecelerateInterpolator());
        } else {
            bottomBar.animate()
                .translationY(
                    bottomBar.getHeight())
                .alpha(0)
                .setDuration(300)
                .setInterpolator(
                    new DecelerateInterpolator());
        }
    }

    public void scrollToBookmark() {
        // A negative position means nothing was restored, so no scroll happens.
        int position = adapter.undoRemove();
        if (position > -1) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    protected String getNavigationDrawerItemKey() {
        return "nav_drawer_item_bookmarks";
    }
}
