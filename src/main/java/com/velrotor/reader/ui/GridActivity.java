package com.velrotor.reader.ui;

import android.app.Activity;

/** TEMP placeholder of the kiosk group's screen. */
public class GridActivity extends Activity {
}
