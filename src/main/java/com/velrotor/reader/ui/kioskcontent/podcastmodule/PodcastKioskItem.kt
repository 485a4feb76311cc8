/*
 * Holds the display state of one podcast episode row in a kiosk list and applies it to a recycled
 * row view. bind fills the row's texts, thumbnail and click handling, then subscribes to the audio
 * player's state so the play icon and progress bar follow whether this episode is playing or
 * buffering. updateProgress takes a playback position and recomputes the played percentage and the
 * time text. The fields imageResource, imageVisibility, progressVisibility and durationText keep
 * the last applied state, so a later bind shows it again. The subscription is stored both here and
 * on the view holder, so a rebind from either side can dispose it.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFormatter
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.utils.extensions.loadImage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class PodcastKioskItem(
        episode: PodcastEpisode,
        subscription: Podcast?,
        private val appResources: AppResources,
        private val audioPlayerHelper: AudioPlayerHelper,
        module: KioskPodcastCardCallback
) {

    /**
     * Public so the adapter can derive the row id from it; episode below returns this same object.
     */
    val podcastEpisode = episode

    /** The podcast the episode belongs to. */
    private val podcast = subscription

    /** The kiosk module, which plays what is tapped. */
    private val callback = module

    /**
     * Null until the first bind, then replaced on every bind.
     */
    private var disposables: CompositeDisposable? = null

    val episode get() = podcastEpisode

    /**
     * Whole minutes are shown when the episode lasts at least one minute; otherwise seconds are
     * shown. Both convert through durationUnit.
     */
    private var durationText: String = podcastEpisode.durationUnit.toMinutes(podcastEpisode.duration).let {
        // Example: a 90-second episode gives 1 minute and takes this branch, while a 45-second one
        // gives 0 and falls to the seconds text with 45.
        if (it > 0) {
            appResources.getQuantityString(R.plurals.b, it)
        } else {
            appResources.getQuantityString(R.plurals.d, podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration))
        }
    }

    /**
     * A new item starts in the not-playing look: the icon drawable applyPlaying sets for false,
     * the icon visible and the progress bar hidden.
     */
    private var imageResource = R.drawable.C
    private var imageVisibility = View.VISIBLE
    private var progressVisibility = View.GONE
    private var progressPercent = podcastEpisode.progress

    fun bind(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder) {

        // A null podcast sets null text, which leaves the title empty.
        viewHolder.podcastTitleText?.text = podcast?.title

        viewHolder.thumbnail?.let {
            // A null or blank URL shows a fixed drawable; otherwise the image loads centre-cropped
            // under the episode's cache key.
            if (!podcastEpisode.imageUrl.isNullOrBlank()) {
                Glide.with(viewHolder.itemContainer).loadImage(it, podcastEpisode.imageUrl!!, podcastEpisode.imageCacheKey(), centerCrop = true)
            } else {
                it.setImageResource(R.drawable.R)
            }
        }

        // A null or blank description gives only the formatted date; otherwise the text is the
        // description, a dash, then the date.
        viewHolder.infoText?.text =
                podcastEpisode
                        .description
                        ?.takeIf { it.isNotBlank() }
                        ?.let { "$it - ${PodcastOverviewFormatter().format(podcastEpisode.date)}" }
                        ?: "${PodcastOverviewFormatter().format(podcastEpisode.date)}"

        viewHolder.episodeTitleText?.text = podcastEpisode.title

        // Reapplies the stored icon state so a rebound row shows what the last player event set,
        // before any new event arrives.
        viewHolder.playIcon?.let {
            it.visibility = imageVisibility
            it.setImageResource(imageResource)
        }

        // setOnClickListener replaces any listener from an earlier bind; the callback runs only
        // when the clicked view's id is G0.
        viewHolder.clickArea?.setOnClickListener {
            when (it.id) {
                R.id.G0 -> callback.onPodcastClick(podcastEpisode)
            }
        }

        viewHolder.progressBar?.visibility = progressVisibility

        viewHolder.durationText?.text = durationText

        // Follow the player state so the play icon and buffering indicator stay in sync
        disposables?.dispose()
        viewHolder.disposables?.dispose()
        // Any earlier subscription, of this item or of another item bound to this view holder, must
        // be disposed first, or a recycled view holder would get updates from two items at once.
        // Every state event either resets or reapplies the play icon and progress bar.
        CompositeDisposable()
                .also { disposables = it }
                .also { viewHolder.disposables = it }
                .add(
                        audioPlayerHelper
                                .state()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Idle and Pause reset every row; Buffering and Playing mark
                                    // only the row whose episode id matches, and every other row
                                    // resets.
                                    when (it) {
                                        AudioPlayerHelper.AudioPlayerState.Idle -> applyPlaying(viewHolder, false)
                                        is AudioPlayerHelper.AudioPlayerState.Buffering -> applyBuffering(viewHolder, it.episodeId == podcastEpisode.id)
                                        is AudioPlayerHelper.AudioPlayerState.Playing -> applyPlaying(viewHolder, it.episodeId == podcastEpisode.id)
                                        is AudioPlayerHelper.AudioPlayerState.Pause -> applyPlaying(viewHolder, false)
                                    }
                                }

                )
    }

    fun updateProgress(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, currentPositionInMilliseconds: Long) {
        val durationInMilliseconds = podcastEpisode.durationUnit.toMillis(podcastEpisode.duration)
        // Rounded share of the episode played, e.g. 90,000 ms of 360,000 ms gives 25. A zero
        // duration gives 0.
        progressPercent = if (durationInMilliseconds > 0) (currentPositionInMilliseconds.toDouble() / durationInMilliseconds * 100).roundToInt() else 0
        // A positive position shows the remaining time wrapped in string u. Example: 360,000 ms
        // total at 90,000 ms leaves 270,000 ms, which truncates to 4 minutes; at 330,000 ms it
        // leaves 30,000 ms, so 0 minutes and the 30-second text. Zero or negative positions fall
        // back to the full-duration text, as in the initializer.
        durationText = if (currentPositionInMilliseconds > 0) {
            TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds - currentPositionInMilliseconds).let {
                appResources.getString(R.string.u, if (it > 0) {
                    appResources.getQuantityString(R.plurals.b, it)
                } else {
                    appResources.getQuantityString(R.plurals.d, TimeUnit.MILLISECONDS.toSeconds(durationInMilliseconds - currentPositionInMilliseconds))
                })
            }
        } else {
            podcastEpisode.durationUnit.toMinutes(podcastEpisode.duration).let {
                if (it > 0) {
                    appResources.getQuantityString(R.plurals.b, it)
                } else {
                    appResources.getQuantityString(R.plurals.d, podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration))
                }
            }
        }
        // The stored text is shown again when this item is rebound.
        viewHolder.durationText?.text = durationText
    }

    /**
     * Playing or not, the progress bar is hidden and the icon shown; the chosen drawable is kept
     * only when the holder has a play icon.
     */
    private fun applyPlaying(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, isPlaying: Boolean) {
        progressVisibility = View.GONE
        imageVisibility = View.VISIBLE
        viewHolder.playIcon?.let {
            it.visibility = imageVisibility
            imageResource = if (isPlaying) {
                R.drawable.y
            } else {
                R.drawable.C
            }
            it.setImageResource(imageResource)
        }
        viewHolder.progressBar?.visibility = progressVisibility
    }

    private fun applyBuffering(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, isBuffering: Boolean) {
        // Buffering another episode hides this row's progress bar and shows its play icon again.
        progressVisibility = if (isBuffering) {
            View.VISIBLE
        } else {
            View.GONE
        }
        viewHolder.progressBar?.visibility = progressVisibility
        // INVISIBLE keeps the icon's layout space while the bar is shown, so the row does not
        // shift.
        if (progressVisibility == View.VISIBLE) {
            imageVisibility = View.INVISIBLE
        } else {
            imageVisibility = View.VISIBLE
        }
        viewHolder.playIcon?.visibility = imageVisibility
    }
}
