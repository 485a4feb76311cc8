package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity

/** TEMP placeholder (rssvideo): hands out the app graph; injection is left to the core graph. */
class GenericComponentWrapper private constructor() {
    companion object {
        fun obtainComponent(app: Application): GenericComponent = object : GenericComponent {
            override fun injectRssActivity(activity: RssActivity) {}
            override fun injectRssDetailActivity(activity: RssDetailActivity) {}
            override fun injectYoutubeOverviewActivity(activity: YoutubeOverviewActivity) {}
            override fun getAuthenticateManager(): AuthenticateManager =
                CoreComponentWrapper.getComponent(app).getAuthenticateManager()
        }
    }
}
