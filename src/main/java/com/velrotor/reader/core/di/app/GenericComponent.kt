package com.velrotor.reader.core.di.app

import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment

/** TEMP placeholder (the coordinator's graph replaces it): the injections the kiosk screens call. */
interface GenericComponent {
    fun injectKioskActivity(activity: KioskActivity)
    fun injectKioskGridFragment(fragment: KioskGridFragment)
}
