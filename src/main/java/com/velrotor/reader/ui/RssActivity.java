package com.velrotor.reader.ui;

import android.app.Activity;

/** TEMP placeholder of the rssvideo group's screen. */
public class RssActivity extends Activity {
}
