package com.velrotor.reader.base.database.dao

import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.storage.Storage

/**
 * Podcasts, episodes and audio items in the Room database. Every call blocks: call it off the main thread.
 */
class PodcastDaoHelper(
    private val velrotorDatabase: VelrotorDatabase,
    private val audioPreferences: AudioPreferences,
    private val storage: Storage,
    private val cache: Cache
) {
    /**
     * Both DAOs are asked of the database on each use and not kept in fields.
     */
    private val podcastDao: PodcastDao
        get() = velrotorDatabase.podcastDao()
    private val audioItemDao: AudioItemDao
        get() = velrotorDatabase.audioItemDao()

    fun countPodcasts(): Int = podcastDao.countPodcasts()

    /** Every stored podcast with its episodes, by title. */
    fun getPodcastsWithEpisodes(): List<PodcastWithEpisodes> = podcastDao.getPodcastsWithEpisodes()

    /** The podcasts of one audio feed, named "name/id". */
    fun getPodcastsByFeed(feed: String): List<PodcastWithEpisodes> = podcastDao.getPodcastsByFeed(feed)

    fun getPodcastWithEpisodes(podcastId: String): PodcastWithEpisodes? = podcastDao.getPodcastWithEpisodes(podcastId)

    /** Stores a podcast and its episodes as the server sent them; how much of each episode was played stays. */
    fun savePodcast(podcast: Podcast, episodes: List<PodcastEpisode>) {
        // The read of the stored progress and the replace run in one transaction, so progress
        // saved in between is not lost.
        velrotorDatabase.runInTransaction {
            val played = podcastDao.getEpisodes(podcast.id).associate { it.id to it.progress }
            // The passed episodes are changed in place. An episode not stored before keeps the
            // progress it came with.
            episodes.forEach { it.progress = played[it.id] ?: it.progress }
            podcastDao.insertPodcast(podcast)
            podcastDao.insertEpisodes(episodes)
        }
    }

    fun getAudioItem(id: String): AudioItem? = audioItemDao.get(id)

    /** The narrated articles of an issue. */
    fun getAudioItems(customer: String, catalog: Int): List<AudioItem> = audioItemDao.getByIssue(customer, catalog)

    /** Stores the item; for an item stored before, its position and download state stay. Returns what is stored. */
    fun saveAudioItem(item: AudioItem): AudioItem {
        velrotorDatabase.runInTransaction {
            // Only these two fields come from the stored row. Every other field is the caller's.
            audioItemDao.get(item.id)?.let {
                item.progress = it.progress
                item.downloadState = it.downloadState
            }
            audioItemDao.insert(item)
        }
        // The returned item is the argument itself, with its changed fields.
        return item
    }

    /** Keeps the playback position of an item and, for an episode, the share played. */
    fun saveProgress(id: String, position: Long) {
        velrotorDatabase.runInTransaction {
            // The position is written first. The item is then read back, so podcastId and duration
            // come from the stored row. An id with no stored item changes nothing.
            audioItemDao.setProgress(id, position)
            val item = audioItemDao.get(id)
            if (item?.podcastId != null && item.duration > 0) {
                // Example: position 90000 and duration 120000 give 90000 * 100 / 120000 = 75. The
                // product is taken in Long. A position past the duration is clamped to 100. The
                // duration > 0 test keeps the division from dividing by zero.
                podcastDao.setEpisodeProgress(id, (position * 100 / item.duration).toInt().coerceIn(0, 100))
            }
        }
    }

    /** state is one of AudioItem's DOWNLOAD_ values. */
    fun setDownloadState(id: String, state: Int) = audioItemDao.setDownloadState(id, state)
}
