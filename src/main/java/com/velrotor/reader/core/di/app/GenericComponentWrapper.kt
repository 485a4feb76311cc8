package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.KioskActivity_MembersInjector
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment_MembersInjector

/** TEMP placeholder (the coordinator's graph replaces it): fills the kiosk screens' fields from the core graph. */
class GenericComponentWrapper {
    companion object {
        fun obtainComponent(app: Application): GenericComponent {
            val core = CoreComponentWrapper.getComponent(app)
            val teasers = TeaserRepository(core.getContentApi(), core.getAppResources(), core.getDatabaseHelper())
            return object : GenericComponent {
                override fun injectKioskActivity(activity: KioskActivity) {
                    KioskActivity_MembersInjector.injectTeaserRepository(activity, teasers)
                    KioskActivity_MembersInjector.injectAudioRepository(activity, core.getAudioRepository())
                }

                override fun injectKioskGridFragment(fragment: KioskGridFragment) {
                    KioskGridFragment_MembersInjector.injectKioskRepository(fragment,
                        KioskRepository(core.getContentApi(), core.getDatabaseHelper(), teasers, core.getAppResources()))
                }
            }
        }
    }
}
