package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment_MembersInjector

/** TEMP placeholder of the app graph's holder. */
class GenericComponentWrapper private constructor() {
    companion object {
        fun obtainComponent(app: Application): GenericComponent = object : GenericComponent {
            override fun injectKioskContentFragment(kioskContentFragment: KioskContentFragment) {
                val core = CoreComponentWrapper.getComponent(app)
                KioskContentFragment_MembersInjector.injectTeaserRepository(kioskContentFragment,
                    TeaserRepository(core.getContentApi(), core.getAppResources(), core.getDatabaseHelper()))
            }
        }
    }
}
