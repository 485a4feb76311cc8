package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;

/** TEMP placeholder of the kiosk group's main screen. */
public class KioskActivity extends BaseActivity implements KioskFragment.OnScrolledListener {
    public void loadTopPhoto(String url) {
    }

    @Override
    public void onScrolled(int position, int scrollOffset, int dy) {
    }
}
