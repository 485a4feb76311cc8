package com.velrotor.reader.ui;

import android.app.Activity;

import com.velrotor.reader.BaseActivity;

/** TEMP placeholder (rssvideo) of the drawer group's in-app browser. */
public class WebActivity extends BaseActivity {
    public static void open(Activity activity, String url, String title) {
    }
}
