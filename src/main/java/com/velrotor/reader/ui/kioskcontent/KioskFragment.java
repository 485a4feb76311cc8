package com.velrotor.reader.ui.kioskcontent;

/** TEMP placeholder of the kiosk group's KioskFragment. */
public interface KioskFragment {
    String getTitle();

    interface OnScrolledListener {
        void onScrolled(int position, int scrollOffset, int dy);
    }
}
