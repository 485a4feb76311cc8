/*
 * Drawer entry that keeps the inherited NavDrawerItemCrosswords behaviour but, when launched,
 * shows the Onetrust preference center.
 */
package com.velrotor.areader

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.layout.NavDrawerItemCrosswords

class NavDrawerItemOnetrust(context: Context?, attrs: AttributeSet?) : NavDrawerItemCrosswords(context, attrs) {

    /**
     * Only delegates to the parent, so inflation works exactly as inherited.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun launchActivity() {
        Onetrust.getInstance(activity).showPreferenceCenter()
    }
}
