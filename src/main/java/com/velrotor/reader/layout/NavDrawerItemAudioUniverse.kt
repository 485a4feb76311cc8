package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NavDrawerItemAudioUniverse(context: Context, attrs: AttributeSet) :
    NavDrawerItemLayout(context, attrs) {

    var podcastDao: PodcastDaoHelper? = null
    var navigator: Navigator? = null

    override fun launchActivity() {
        // The podcast count is read on the IO dispatcher; navigation is also called from this
        // thread.
        GlobalScope.launch(Dispatchers.IO) {
            Logging.debug(this, "Trying to get all podcasts to start universe")
            val size = podcastDao?.countPodcasts()
            Logging.debug(this, "Found podcasts, opening universe")
            // A single podcast is opened directly, otherwise the universe is shown
            if (size == 1) {
                navigator?.let {
                    val podcasts = podcastDao?.getPodcastsWithEpisodes()
                    // Falls back to an empty id when no podcast comes back, even though one was
                    // counted.
                    val firstChannelId = podcasts?.firstOrNull()?.podcast?.id ?: ""
                    it.openPodcast(firstChannelId)
                }
            } else {
                navigator?.openAudioUniverse()
            }
        }
    }
}
