package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common contract for kiosk tab fragments.
 */
public interface KioskFragment {

    /**
     * Title of a fragment
     *
     * @return Title
     */
    String getTitle();

    /**
     * Starts the page's list below the kiosk header: its first item sits the argument
     * "off_set_to_first_item" (the header height) down and scrolls up under the header.
     */
    static void startBelowHeader(RecyclerView list, Bundle arguments) {
        int offset = arguments != null ? arguments.getInt("off_set_to_first_item") : 0;
        list.setPadding(list.getPaddingLeft(), list.getPaddingTop() + offset, list.getPaddingRight(), list.getPaddingBottom());
        list.setClipToPadding(false);
    }

    interface OnScrolledListener {
        /**
         * position is the tab position, or -1 when it was not provided.
         */
        public void onScrolled(int position, int scrollOffset, int dy);

    }

}
