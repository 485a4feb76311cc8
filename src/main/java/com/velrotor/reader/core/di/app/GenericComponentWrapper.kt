package com.velrotor.reader.core.di.app

import android.app.Application

/** TEMP placeholder (audioui): the real GenericComponentWrapper waits in pending/. */
class GenericComponentWrapper private constructor() {
    companion object {
        fun obtainComponent(app: Application): GenericComponent = object : GenericComponent {
            override fun injectKioskNarratedArticleFragment(kioskNarratedArticleFragment: com.velrotor.reader.audio.ui.KioskNarratedArticleFragment) {
            }
        }
    }
}
