package com.velrotor.reader.ui;

import android.content.Context;

import com.velrotor.reader.BaseActivity;

/** TEMP placeholder (the drawer group's browser replaces it). */
public class WebActivity extends BaseActivity {
    public static void start(Context context, String url, String title) {
    }
}
