package com.velrotor.reader.ui.kioskcontent;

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

    interface OnScrolledListener {
        /**
         * position is the tab position, or -1 when it was not provided.
         */
        public void onScrolled(int position, int scrollOffset, int dy);

    }

}
