/*
 * Drives a kiosk podcast card: it works out which audio feed to show, collects that feed's
 * episodes, shows the newest few in a RecyclerView and routes play and "See all" clicks.
 * setupPodcastModule is the entry point. It fills feedName and feedId from its arguments or from
 * the kiosk JSON configuration, then collects audioRepository.getPodcasts in viewModelScope. Each
 * emission goes through updateUI, which either hides the card or builds PodcastKioskItem rows and
 * restarts a once-a-second loop that pushes the playing episode's progress into its visible row.
 * The feed and progress jobs are kept in fields, so a repeated setup cancels the earlier ones.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.android.getAudioFeedId
import com.velrotor.reader.base.utils.android.getAudioFeedName
import com.velrotor.reader.base.utils.android.getKioskId
import com.velrotor.reader.base.utils.android.getKioskList
import com.velrotor.reader.base.utils.android.getNumericId
import com.velrotor.reader.base.utils.extensions.setCornerRadius
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Implements KioskPodcastCardCallback so it can receive play clicks; updateUI passes this instance
 * to each PodcastKioskItem as its module.
 */
class PodcastModuleViewModel(
    val appResources: AppResources,
    private val podcastDao: PodcastDaoHelper,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager,
    private val navigator: Navigator
) : BaseViewModel<Any>(), KioskPodcastCardCallback {

    /**
     * The resolved feed name. setupPodcastModule may replace its argument with a value from the
     * kiosk configuration, and handleClick joins it with feedId to build the feed key.
     */
    var feedName: String? = null
        private set
    var feedId: String? = null
        private set
    /**
     * The running progress-polling loop; every non-empty updateUI cancels and replaces it.
     */
    private var progressJob: Job? = null
    /**
     * The running feed collection; it is cancelled before setupPodcastModule starts a new one.
     */
    private var podcastsJob: Job? = null
    /**
     * A single listener for the "See all" button; handleClick picks the action by view id.
     */
    private val clickListener = View.OnClickListener { view ->
        handleClick(view)
    }
    val adapter = PodcastModuleListAdapter().apply {
        // RecyclerView.findViewHolderForItemId returns null unless the adapter has stable ids, so
        // the progress loop depends on this.
        setHasStableIds(true)
    }

    private fun setupObserverForProgress(podcastItems: List<PodcastKioskItem>, viewHolder: PodcastModuleViewHolder) {
        // Cancel the loop for the previous episode list so only one loop updates rows.
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            var lastPlayedItem = audioPlayerHelper.getCurrentAudioItem()
            // Runs until progressJob is cancelled or viewModelScope ends.
            while (true) {
                // When the playing item matches none of the shown episodes, the tick does nothing
                // and waits for the next poll.
                podcastItems.firstOrNull {
                    it.episode.id == lastPlayedItem?.id
                }?.let { item ->
                    withContext(Dispatchers.Main) {
                        // A row is found only if the adapter reports episode.hashCode() as that
                        // row's item id; a row scrolled off screen gives null and is skipped.
                        val foundViewHolder = viewHolder.recyclerView?.findViewHolderForItemId(item.episode.hashCode().toLong())
                        // Progress is read fresh from the repository on each tick, not taken from
                        // the item in the list.
                        audioRepository.getAudioItem(item.episode.id)?.also { entity ->
                            if (foundViewHolder is PodcastModuleListAdapter.PodcastModuleItemViewHolder) {
                                item.updateProgress(foundViewHolder, entity.progress)
                            }
                        }
                    }
                }
                // Poll the currently playing item once a second
                delay(1000)
                lastPlayedItem = audioPlayerHelper.getCurrentAudioItem()
            }
        }
    }

    private suspend fun updateUI(viewHolder: PodcastModuleViewHolder,
                         episodes: List<PodcastEpisode> = emptyList(),
                         error: Throwable? = null) {
        // This block touches views, so all of its work runs on the main thread.
        withContext(Dispatchers.Main) {
            // Hide the module if episodes is empty or an error occurred
            if (error != null || episodes.isEmpty()) {
                adapter.setItems(emptyList())
                viewHolder.contentView?.isVisible = false
                viewHolder.cardView?.setCornerRadius(0)
            } else {
                // Otherwise show episodes
                viewHolder.contentView?.isVisible = true
                // Rounded corners are applied only while episodes are shown; the hidden state
                // resets the radius to zero.
                val radius = appResources.getDimensionPixelSize(R.dimen.podcast_module_card_radius)
                viewHolder.cardView?.setCornerRadius(radius)

                Logging.debug(
                    this,
                    "Found these episodes to show ${episodes.map { it.title }}"
                )

                // Each row gets the subscription for its own episode's feed, which is null if the
                // repository returns no podcast for that feedId.
                episodes.map { episode ->
                    PodcastKioskItem(
                        episode = episode,
                        subscription = audioRepository.getPodcastWithEpisodes(
                            feedId = episode.feedId
                        )?.podcast,
                        appResources = appResources,
                        audioPlayerHelper = audioPlayerHelper,
                        module = this@PodcastModuleViewModel
                    )
                }.also {
                    adapter.setItems(it)
                    // Restarting here ties the progress loop to the list just handed to the
                    // adapter.
                    setupObserverForProgress(it, viewHolder)
                }
            }
        }
    }

    fun setupPodcastModule(
        feedId: String?,
        feedName: String?,
        title: String?,
        viewHolder: PodcastModuleViewHolder
    ) {
        val podcastTitle = title ?: appResources.getString(R.string.podcast_module_title) // input parameter -> fallback string
        viewHolder.titleView?.text = podcastTitle // Set the title
        viewHolder.seeAllButton?.text = appResources.getString(R.string.podcast_module_see_all) // Set the "See all" button title
        viewHolder.seeAllButton?.setOnClickListener(clickListener) // Set the "See all" button click listener
        // The same adapter instance is attached on every setup, so rows from an earlier feed stay
        // until the new feed emits.
        viewHolder.recyclerView?.run {
            adapter = this@PodcastModuleViewModel.adapter
        }

        this.feedName = feedName
        this.feedId = feedId

        val kioskConfig = AppConfig.getInstance().getConfiguration().getJson()

        // Only a blank feedName starts the config lookup; a blank feedId alone goes straight to
        // the check below.
        if (this.feedName.isNullOrBlank()) {
            // If not set, look at config and try to get overriden audio config based on kiosk id
            if (this.feedName.isNullOrBlank()) {
                // The code treats -1 as no kiosk selected. That skips the per-kiosk search and
                // falls back to the default "audio" object.
                val kioskId = UserConfig.getSelectedKioskId(kioskConfig.getKioskId())
                if (kioskId != -1) {
                    // Every kiosk with the matching numeric id and an "audio" object overwrites
                    // both values, so the last match wins. A match without "audio" leaves them
                    // unchanged.
                    JSONHelper.objectIterator(kioskConfig.getKioskList()).forEach {
                        if (it.getNumericId() == kioskId) {
                            val overriddenConfig = it.opt("audio") as JSONObject?
                            overriddenConfig?.also {
                                this.feedId = overriddenConfig.getAudioFeedId()
                                this.feedName = overriddenConfig.getAudioFeedName()
                            }
                        }
                    }
                }
                // Use default config to fill both name/id if still not set
                if (kioskId == -1 || (this.feedName.isNullOrBlank() && this.feedId.isNullOrBlank())) {
                    (kioskConfig.opt("audio") as JSONObject?)?.also {
                        // Reached only when no kiosk was selected or the selected kiosk gave
                        // neither value. For example, a kiosk audio object with an id but a blank
                        // name sets feedId, skips this default and then fails the check below.
                        this.feedId = it.getAudioFeedId()
                        this.feedName = it.getAudioFeedName()
                    }
                }
            }
        }

        // Both values must be non-blank. In a release build the card keeps its title and button
        // but loads no episodes.
        if (this.feedId.isNullOrBlank() || this.feedName.isNullOrBlank()) {
            // If not set, crash the app if it's a debug build with a detailed reason as to why.
            if (appResources.isDebugBuild()) {
                throw InvalidConfigurationException(
                    "Podcast module for kiosk with id '${kioskConfig.getKioskId()}' is invalid. Maybe you have setup a module which tries to use the general AudioObject, but the kiosk doesn't contain one? See the README (Use the kiosk/region feed) in the audio feature module for help."
                )
            } else {
                return
            }
        }

        // The non-null assertions rely on the blank check above having returned or thrown. A module
        // set up again follows its feed for the new view holder only.
        podcastsJob?.cancel()
        // catch sits upstream of onEach, so it handles only failures of getPodcasts itself; an
        // exception thrown inside onEach is not caught here.
        podcastsJob = audioRepository.getPodcasts(
            feedName = this.feedName!!,
            feedId = this.feedId!!
        ).catch { error ->
            Logging.error(this, "Failed to setup podcast card in kiosk with configuration ${this@PodcastModuleViewModel.feedName}/${this@PodcastModuleViewModel.feedId}", error)
            // An error hides the card through the empty-list branch of updateUI.
            updateUI(viewHolder = viewHolder, error = error)
        }.onEach { episodes ->
            Logging.debug(this@PodcastModuleViewModel, "Setting podcasts feed for ${this@PodcastModuleViewModel.feedName}/${this@PodcastModuleViewModel.feedId}. Found ${episodes.map { it.podcast.title }}")
            // Episodes from all podcasts in the feed are merged before the cut. For example,
            // podcasts with 3 and 4 episodes and an episode count of 5 give 7 episodes, sorted
            // newest first by publishDate, of which 5 are kept.
            val episodeList = mutableListOf<PodcastEpisode>()
            episodes.forEach {
                episodeList.addAll(it.episodes)
            }
            val episodeTruncated = episodeList.sortedByDescending { it.publishDate }
                .take(appResources.getInteger(R.integer.podcast_module_episode_count))

            // An empty result also hides the card.
            updateUI(viewHolder = viewHolder, episodes = episodeTruncated)
        }.launchIn(viewModelScope)
    }

    private fun handleClick(view: View) {
        // Only the "See all" button is handled; any other id does nothing.
        when (view.id) {
            R.id.see_all_button -> {
                // The resource flag chooses the source: podcasts of this feed only, queried by the
                // "feedName/feedId" key, or all stored podcasts with episodes.
                if (appResources.getBoolean(R.bool.podcast_module_feed_only)) {
                    viewModelScope.launch(Dispatchers.IO) {
                        val subscriptionList = podcastDao.getPodcastsByFeed("${feedName}/${feedId}")
                        // Exactly one podcast opens its own page; zero or several open the
                        // overview.
                        if (subscriptionList.size == 1) {
                            subscriptionList.first().podcast.let {
                                navigator.openPodcast(it.id)
                            }
                        } else {
                            navigator.openPodcastOverview()
                        }
                    }
                } else {
                    viewModelScope.launch(Dispatchers.IO) {
                        val subscriptionList = podcastDao.getPodcastsWithEpisodes()
                        if (subscriptionList.size == 1) {
                            subscriptionList.first().podcast.let {
                                navigator.openPodcast(it.id)
                            }
                        } else {
                            navigator.openPodcastOverview()
                        }
                    }
                }
            }
        }
    }

    override fun onPlayClick(audioItem: AudioItem) {
        viewModelScope.launch {
            // Plays the item with the kiosk tracking source and asks for the player to be shown.
            audioPlayerManager.playAudio(
                audioItem = audioItem,
                source = AudioTrackingSource.AudioUniverse.KIOSK,
                dialogHelper = dialogHelper,
                showPlayer = true
            )
        }
    }

    private fun onDownloadClicked(episode: PodcastEpisode) {
        viewModelScope.launch {
            // Starts a download of the episode tagged with the kiosk tracking source.
            audioPlayerManager.downloadEpisode(episode, AudioTrackingSource.AudioUniverse.KIOSK, dialogHelper)
        }
    }
}
