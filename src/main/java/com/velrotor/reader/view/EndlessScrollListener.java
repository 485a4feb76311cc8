package com.velrotor.reader.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;

import java.util.List;

/**
 * Scroll listener of a list of issues, newest first, that asks for more issues when the list is
 * scrolled to its end (older ones, down to startDate) or to its top (newer ones, up to endDate).
 * It also reports the scroll to the list's OnScrolledListener. Dates are yyyy-MM-dd.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** How many items before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;
    private final String startDate;
    private final String endDate;
    private final int position;
    /**
     * Must match the adapter's items in order, newest first. Without updateProvisionals after each
     * load, the edge dates and skip counts are stale.
     */
    private List<ProvisionalItem> provisionals;
    private KioskFragment.OnScrolledListener onScrolledListener;
    /** The last page asked for; the same page is not asked for again. */
    private String lastRequest;

    public EndlessScrollListener(LinearLayoutManager layoutManager, List<ProvisionalItem> provisionals,
                                 String startDate, String endDate, int position) {
        this.layoutManager = layoutManager;
        this.provisionals = provisionals;
        this.startDate = startDate;
        this.endDate = endDate;
        this.position = position;
    }

    /** Called when the list reaches its top. */
    public abstract void onScrolledToTop();

    /**
     * Asks for the issues from date in the direction, skipping the first skip ones (those of that
     * date the list holds already).
     */
    public abstract void onLoadMore(String date, ApiDateDirections direction, int skip);

    public void setOnScrolledListener(KioskFragment.OnScrolledListener onScrolledListener) {
        this.onScrolledListener = onScrolledListener;
    }

    /** The list as it is now, after issues were added. */
    public void updateProvisionals(List<ProvisionalItem> provisionals) {
        this.provisionals = provisionals;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Reports only once a child is laid out, so the offset refers to real content.
        if (onScrolledListener != null && recyclerView.getChildAt(0) != null) {
            onScrolledListener.onScrolled(position, recyclerView.computeVerticalScrollOffset(), dy);
        }
        if (provisionals == null || provisionals.isEmpty()) {
            return;
        }
        // dy >= 0 includes the dy 0 call RecyclerView makes after layout, so a short list asks for
        // more without a scroll. With 20 items, this fires once the last visible index reaches 17.
        if (dy >= 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 - VISIBLE_THRESHOLD) {
            String oldest = provisionals.get(provisionals.size() - 1).getPublicationDate();
            // Plain string comparison orders yyyy-MM-dd dates correctly. No older page is asked
            // for once the oldest held issue is at startDate.
            if (oldest.compareTo(startDate) > 0) {
                request(oldest, ApiDateDirections.PAST.INSTANCE);
            }
        }
        // onScrolledToTop is called on every event at the top, even when no newer page is asked
        // for.
        if (dy <= 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
            onScrolledToTop();
            String newest = provisionals.get(0).getPublicationDate();
            if (newest.compareTo(endDate) < 0) {
                request(newest, ApiDateDirections.FUTURE.INSTANCE);
            }
        }
    }

    private void request(String date, ApiDateDirections direction) {
        // Counts the held issues of that date, so the next page continues within a date split
        // across pages. For example, three held issues on the date give skip 3.
        int skip = 0;
        for (ProvisionalItem item : provisionals) {
            if (date.equals(item.getPublicationDate())) {
                skip++;
            }
        }
        String request = direction.getValue() + " " + date + " " + skip;
        // Events repeat while the list sits at an edge. The key changes only after new items
        // arrive, so back-to-back duplicates are dropped.
        if (!request.equals(lastRequest)) {
            lastRequest = request;
            onLoadMore(date, direction, skip);
        }
    }
}
