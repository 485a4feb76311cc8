/*
 * Nav drawer entry that opens another app by its applicationId and reports the click, doing
 * nothing when no id is set.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.utilities.ApplicationUtility

open class NavDrawerItemAppLink(context: Context, attrs: AttributeSet) :
    NavDrawerItemLayout(context, attrs) {
    var applicationId: String? = null
    var tracking: String? = null

    public override fun launchActivity() {
        applicationId?.let {
            ApplicationUtility.launchApplication(activity, it)
            trackOpen()
        }
    }

    fun trackOpen() {
        // The tracking label is used when set; the item title is used only when tracking is null
        // and the title is not empty.
        tracking?.apply {
            TrackingUtilities.trackNavigationClick(this)
        } ?: title?.let {
            if (it.isNotEmpty()) {
                TrackingUtilities.trackNavigationClick(it)
            }
        }
    }
}
