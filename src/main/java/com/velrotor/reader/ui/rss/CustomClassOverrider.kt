package com.velrotor.reader.ui.rss

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

/** TEMP placeholder (rssvideo) of the kiosk cards' helper factory. */
object CustomClassOverrider {
    fun createHelper(baseActivity: BaseActivity): RssCardHelper<RssCardViewHolder> = RssCardHelper(baseActivity)
}
