package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Context;

/** TEMP placeholder of the drawer group's in-app browser. */
public class WebActivity extends Activity {
    public static void openUrl(Context context, String url, Object extra, String title, boolean a, boolean b) {
    }
}
