package com.velrotor.reader.ui.rss

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

/**
 * Creates the RSS card helper, instantiating a custom helper class through reflection when one is set.
 */
object CustomClassOverrider {

    /**
     * Stays null unless assigned elsewhere; while null, createHelper builds the plain
     * RssCardHelper.
     */
    private var helperClass: Class<RssCardHelper<RssCardViewHolder>>? = null

    fun createHelper(baseActivity: BaseActivity): RssCardHelper<RssCardViewHolder> = helperClass?.let {
        // The custom class must expose a public constructor taking exactly BaseActivity, or
        // reflection throws.
        it.getConstructor(BaseActivity::class.java).newInstance(baseActivity)
    } ?: RssCardHelper(baseActivity)
}
