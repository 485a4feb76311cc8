package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;

/** TEMP placeholder (rssvideo) of the account group's login/buy screen. */
public class LoginBuyActivity extends BaseActivity {
}
