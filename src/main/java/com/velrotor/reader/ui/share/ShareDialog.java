package com.velrotor.reader.ui.share;

import android.app.Activity;

import com.velrotor.reader.base.model.FullRSS;

/** TEMP placeholder (rssvideo) of the library group's share dialog. */
public class ShareDialog {
    public void share(Activity activity, FullRSS rss) {
    }
}
