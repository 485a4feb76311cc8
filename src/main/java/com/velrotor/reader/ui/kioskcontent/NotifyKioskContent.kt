package com.velrotor.reader.ui.kioskcontent

/** TEMP placeholder (audioui): only what the audioui files override. */
interface NotifyKioskContent {
    fun onKioskContentShown()

    fun onKioskContentHidden()
}
