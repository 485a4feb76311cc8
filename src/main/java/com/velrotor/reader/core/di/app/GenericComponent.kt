package com.velrotor.reader.core.di.app

import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment

/** TEMP placeholder (audioui): only what the audioui files call. */
interface GenericComponent {
    fun injectKioskNarratedArticleFragment(kioskNarratedArticleFragment: KioskNarratedArticleFragment)
}
