package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;

/** TEMP placeholder (rssvideo) of the kiosk group's main screen. */
public class KioskActivity extends BaseActivity {
}
