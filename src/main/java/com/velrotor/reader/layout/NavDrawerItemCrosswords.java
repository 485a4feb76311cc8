/*
 * Web drawer entry whose URL and title come from the crosswords resources. It opens full screen
 * with file access enabled and launches its own activity.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.CrosswordsWebActivity;

public class NavDrawerItemCrosswords extends NavDrawerItemWeb {
    public NavDrawerItemCrosswords(Context context, AttributeSet attrs) {
        super(context, attrs);

        final VolatileResources volatileResources = Application.getVolatileResources();

        // These inherited fields are read by launchActivity below.
        this.url = volatileResources.getString(R.string.crosswords_url);
        this.webTitle = volatileResources.getString(R.string.crosswords_title);
        setTitle(this.webTitle);
        this.tracking = "Crosswords";
        this.fullScreen = true;
        this.allowFileAccessFromFileUrls = true;
        this.allowFileAccess = true;
    }

    @Override
    public void launchActivity() {
        // Passes the inherited fallbackUrl, which this constructor does not set, then records the
        // open.
        CrosswordsWebActivity.launch(activity, url, fallbackUrl, webTitle, allowFileAccess, allowFileAccessFromFileUrls);
        trackOpen();
    }
}
