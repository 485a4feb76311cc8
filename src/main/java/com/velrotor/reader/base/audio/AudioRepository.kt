package com.velrotor.reader.base.audio

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.L
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * Podcasts from the cache server, kept in the Room database, and the player's audio items.
 */
class AudioRepository(
    private val databaseHelper: DatabaseHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val appResources: AppResources,
    private val teaserRepository: TeaserRepository,
    private val cacheApi: CacheApi,
    private val audioPreferences: AudioPreferences
) {

    /**
     * The podcasts of the audio feed feedName/feedId with their episodes: the stored ones first (when there
     * are any), then the ones just fetched from the server. When the server can't be reached, the stored ones
     * stay; with none stored, the flow fails.
     */
    fun getPodcasts(feedName: String, feedId: String): Flow<List<PodcastWithEpisodes>> = flow {
        val feed = "$feedName/$feedId"
        val stored = podcastDaoHelper.getPodcastsByFeed(feed)
        // With nothing stored, nothing is emitted before the fetch.
        if (stored.isNotEmpty()) {
            emit(stored)
        }
        try {
            fetchPodcasts(feed)
        } catch (e: Exception) {
            // Rethrown only when nothing was emitted, so a collector never gets data and then an
            // error.
            if (stored.isEmpty()) {
                throw e
            }
            L.log(TAG, "Podcasts of $feed not fetched, the stored ones stay: $e")
            return@flow
        }
        // Read again from the store, so the emitted list is what savePodcast left there.
        emit(podcastDaoHelper.getPodcastsByFeed(feed))
    }.flowOn(Dispatchers.IO)

    /**
     * Fetches the podcasts of the feed ("name/id"; null: of every feed) and their episodes from the server and
     * stores them. Blocks.
     */
    fun fetchPodcasts(feed: String? = null) {
        // The whole list is fetched and filtered here, with one detail request per matching
        // podcast. A failure part way leaves earlier podcasts stored and throws.
        val podcasts = cacheApi.getPodcasts().execute().bodyOrThrow().podcasts.orEmpty()
        podcasts.filter { feed == null || it.feed == feed }.forEach { podcast ->
            val details = cacheApi.getPodcast(podcast.id).execute().bodyOrThrow()
            // When the details carry no podcast, the list entry is saved instead.
            podcastDaoHelper.savePodcast(details.podcast ?: podcast, details.episodes.orEmpty())
        }
    }

    /** The stored podcast with this id and its episodes. */
    suspend fun getPodcastWithEpisodes(feedId: String): PodcastWithEpisodes? = withContext(Dispatchers.IO) {
        podcastDaoHelper.getPodcastWithEpisodes(feedId)
    }

    suspend fun getAudioItem(id: String): AudioItem? = withContext(Dispatchers.IO) {
        podcastDaoHelper.getAudioItem(id)
    }

    /**
     * The narrated articles of an issue (audio items): fetched from the server and stored, then read from the
     * store. When the server can't be reached, the stored ones stay.
     */
    fun getAudioTracks(customer: String, catalog: Int): Single<List<AudioItem>> =
        Single.fromCallable {
            // A failure part way leaves the articles saved so far; the store is read in any case.
            try {
                cacheApi.getNarratedArticles(customer, catalog).execute().bodyOrThrow().articles.orEmpty()
                    .forEach { podcastDaoHelper.saveAudioItem(it) }
            } catch (e: Exception) {
                L.log(TAG, "Narrated articles of $customer/$catalog not fetched, the stored ones stay: $e")
            }
            podcastDaoHelper.getAudioItems(customer, catalog)
        }.subscribeOn(Schedulers.io())

    /** Keeps where the user stopped in an item. Blocks. */
    fun saveProgress(id: String, position: Long) = podcastDaoHelper.saveProgress(id, position)

    private fun <T> Response<T>.bodyOrThrow(): T {
        val body = body()
        // A successful response with an empty body also throws HttpException.
        if (!isSuccessful || body == null) {
            throw HttpException(this)
        }
        return body
    }

    private companion object {
        const val TAG = "AudioRepository"
    }
}
