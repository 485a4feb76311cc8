package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.ui.WebActivity

class GenericComponentWrapper private constructor() {
    companion object {
        fun obtainComponent(app: Application): GenericComponent = object : GenericComponent {
            override fun getAuthenticateManager(): AuthenticateManager =
                CoreComponentWrapper.getComponent(app).getAuthenticateManager()

            override fun injectWebActivity(activity: WebActivity) {}
        }
    }
}
