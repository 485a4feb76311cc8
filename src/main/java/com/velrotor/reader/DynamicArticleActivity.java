package com.velrotor.reader;

import android.app.Activity;

/** TEMP placeholder of the library group's article screen. */
public class DynamicArticleActivity extends Activity {
}
