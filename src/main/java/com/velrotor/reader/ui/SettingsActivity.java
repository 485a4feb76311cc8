package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;

/** TEMP placeholder (another group's screen replaces it). */
public class SettingsActivity extends BaseActivity {
}
