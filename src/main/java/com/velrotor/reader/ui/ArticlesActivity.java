package com.velrotor.reader.ui;

import android.app.Activity;

/** TEMP placeholder of the library group's screen. */
public class ArticlesActivity extends Activity {
}
