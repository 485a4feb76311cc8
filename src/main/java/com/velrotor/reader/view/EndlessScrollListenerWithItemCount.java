package com.velrotor.reader.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more items when the list is scrolled (or laid out) near its end, until it holds the total
 * number of items; then tells that there are no more.
 */
public abstract class EndlessScrollListenerWithItemCount extends RecyclerView.OnScrollListener {
    /** How close to the last item (in items) the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;
    /**
     * Stays 0 until set, so a list near its end counts as complete and gets onNoMoreItems.
     */
    private int totalItemCount;

    public EndlessScrollListenerWithItemCount(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** The number of items there are in all (the list may hold fewer so far). */
    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        // With 10 items, this goes on once the last visible index is 8 or more (8 + 2 = 10). An
        // empty list never triggers.
        if (itemCount == 0 || layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD < itemCount) {
            return;
        }
        // Either callback fires again on every event near the end, so callers must tolerate
        // repeated calls.
        if (itemCount >= totalItemCount) {
            onNoMoreItems();
        } else {
            onLoadMore();
        }
    }

    /** The list holds all items. */
    public abstract void onNoMoreItems();

    /** The list is near its end and more items are there: load the next page. */
    public abstract void onLoadMore();
}
