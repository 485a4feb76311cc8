package com.velrotor.reader.base.tracking

import android.content.Context
import android.os.SystemClock
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.utils.L
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's usage tracking. It records nothing until the user's consent switches it on. Events go
 * to the registered [AbstractTracker]s (none by default) and to the log.
 */
object TrackingUtilities {
    private const val TAG = "Tracking"

    /** Interactions further apart than this start a new engagement. */
    private const val ENGAGEMENT_IDLE_MILLIS = 30_000L

    /**
     * Starts false, so events before initTracking are dropped, not queued.
     */
    var isTrackingEnabled = false

    /**
     * Copy-on-write, so a tracker added while an event is being sent does not disturb that
     * iteration; each forEach walks a snapshot.
     */
    private val registeredTrackers = CopyOnWriteArrayList<AbstractTracker>()

    /**
     * The same list, typed read-only, not a copy.
     */
    val trackers: List<AbstractTracker>
        get() = registeredTrackers

    /**
     * One handler for the whole app. It keeps its state while tracking is off.
     */
    private val engagementHandler = EngagementDurationHandler()

    /** Measures engagement while tracking is enabled; null otherwise. */
    val engagementDurationHandler: EngagementDurationHandler?
        get() = if (isTrackingEnabled) engagementHandler else null

    fun addTracker(tracker: AbstractTracker) {
        registeredTrackers.add(tracker)
    }

    /** Switches tracking on, with every registered tracker. */
    fun initTracking(@Suppress("UNUSED_PARAMETER") context: Context) {
        isTrackingEnabled = true
        registeredTrackers.forEach { it.enableTracking(true) }
        L.log(TAG, "tracking on")
    }

    fun disableTracking() {
        // Trackers stay registered; every track call checks the flag, so events simply stop.
        isTrackingEnabled = false
        L.log(TAG, "tracking off")
    }

    fun trackScreenView(name: String) {
        if (isTrackingEnabled) {
            L.log(TAG, "screen view: $name")
            registeredTrackers.forEach { it.trackScreenView(name) }
        }
    }

    fun trackNavigationClick(name: String) {
        if (isTrackingEnabled) {
            L.log(TAG, "navigation click: $name")
            registeredTrackers.forEach { it.trackNavigationClick(name) }
        }
    }

    fun trackLogin() {
        if (isTrackingEnabled) {
            L.log(TAG, "login")
            registeredTrackers.forEach { it.trackLogin() }
        }
    }

    fun trackSearch(customer: String?, query: String, action: AbstractTracker.Action, resultCount: Int) {
        if (isTrackingEnabled) {
            L.log(TAG, "search ($action): \"$query\", $resultCount results")
            registeredTrackers.forEach { it.trackSearch(customer, query, action, resultCount) }
        }
    }

    /** A download of the issue started, by the user or automatically. */
    fun trackDownload(catalog: Catalog, automatic: Boolean) {
        if (isTrackingEnabled) {
            L.log(TAG, "download: ${catalog.customer}/${catalog.catalogId}, automatic: $automatic")
            registeredTrackers.forEach { it.trackDownload(catalog.customer, catalog.catalogId, automatic) }
        }
    }

    /** An RSS item was opened from a list or card. */
    fun trackRssOpened(rss: FullRSS) {
        if (isTrackingEnabled) {
            L.log(TAG, "rss opened: ${rss.title}")
            registeredTrackers.forEach { it.trackRss(rss.title, false) }
        }
    }

    /** An RSS item was read in the article view. */
    fun trackRssArticle(rss: FullRSS) {
        if (isTrackingEnabled) {
            L.log(TAG, "rss article: ${rss.title}")
            registeredTrackers.forEach { it.trackRss(rss.title, true) }
        }
    }

    /**
     * Checked here too, because a caller may still hold the handler after tracking is switched
     * off.
     */
    private fun trackEngagement(durationMillis: Long) {
        if (isTrackingEnabled) {
            L.log(TAG, "engagement: $durationMillis ms")
            registeredTrackers.forEach { it.trackEngagement(durationMillis) }
        }
    }

    /**
     * Turns the user's interactions into engagement spells: a spell lasts from its first to its last
     * interaction and ends when no interaction follows within [ENGAGEMENT_IDLE_MILLIS].
     */
    class EngagementDurationHandler {
        private var spellStart = 0L
        private var lastInteraction = 0L

        fun registerInteraction() {
            // elapsedRealtime doesn't jump when the wall clock is changed, so gaps stay correct.
            val now = SystemClock.elapsedRealtime()
            // spellStart 0 means no spell yet. For example, interactions at 100 s, 110 s and 125
            // s, then 200 s: the 75 s gap exceeds 30 s, so 25 000 ms is reported and a new spell
            // starts at 200 s. The last spell is reported only when a later interaction comes.
            if (spellStart == 0L || now - lastInteraction > ENGAGEMENT_IDLE_MILLIS) {
                if (spellStart != 0L) {
                    trackEngagement(lastInteraction - spellStart)
                }
                spellStart = now
            }
            lastInteraction = now
        }
    }
}
