package com.velrotor.reader.core.di.app;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;

/** TEMP placeholder (rssvideo): the app graph's members the RSS and video screens call. */
public interface GenericComponent {
    void injectRssActivity(RssActivity activity);

    void injectRssDetailActivity(RssDetailActivity activity);

    void injectYoutubeOverviewActivity(YoutubeOverviewActivity activity);

    AuthenticateManager getAuthenticateManager();
}
