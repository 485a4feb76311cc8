package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;

public class LoginBuyActivity extends BaseActivity {
}
