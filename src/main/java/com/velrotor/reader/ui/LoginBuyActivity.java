package com.velrotor.reader.ui;

/** TEMP placeholder (account group owns LoginBuyActivity). */
public class LoginBuyActivity extends android.app.Activity {
}
