package com.velrotor.reader.ui;

import android.app.Activity;

// TEMP placeholder (account group): the drawer group owns WebActivity.
public class WebActivity {
    public static void start(Activity activity, String url, String title) {
    }
}
