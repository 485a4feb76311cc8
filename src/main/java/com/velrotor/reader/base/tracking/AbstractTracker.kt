package com.velrotor.reader.base.tracking

/**
 * An outside analytics service the app reports usage to. Trackers are registered with
 * [TrackingUtilities], which calls them only while tracking is enabled.
 */
abstract class AbstractTracker {

    /** Where a search ran. */
    enum class Action { Local, Archive }

    /** How a screen or session was started. */
    enum class StartingMethods { User }

    /**
     * TrackingUtilities calls this only from initTracking, with true.
     */
    abstract fun enableTracking(enabled: Boolean)

    abstract fun trackScreenView(name: String)

    abstract fun trackNavigationClick(name: String)

    abstract fun trackLogin()

    /**
     * customer may be null. resultCount is the number of hits shown.
     */
    abstract fun trackSearch(customer: String?, query: String, action: Action, resultCount: Int)

    /**
     * automatic is true when the download started without the user asking.
     */
    abstract fun trackDownload(customer: String, catalogId: Int, automatic: Boolean)

    /** An RSS item was opened (read: in the article view). */
    abstract fun trackRss(title: String?, read: Boolean)

    /** A spell of continuous interaction with a screen has ended after the given time. */
    abstract fun trackEngagement(durationMillis: Long)
}
