package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;

public class YoutubeOverviewActivity extends BaseActivity {
}
