package com.velrotor.reader.audio.universe

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel
import com.velrotor.reader.base.di.CoreComponentWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The mini player at the foot of the audio screens and the kiosk: shown while an item plays or is paused, with
 * its title and play/pause (the screen's AudioPlayerUIViewModel). A tap on the title opens the full player
 * (AudioPlayerUIBottomSheet) through the screen's FloatingAudioPlayerViewModel, and so does a request to show
 * the player (AudioPlayerHelper.showPlayer()) while its screen is in front. Its screen is a BaseKtActivity whose
 * graph makes both view models.
 */
class AudioMiniPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val title: TextView
    private val playPause: ImageButton
    private val disposables = CompositeDisposable()
    /**
     * The view must be inflated with a BaseKtActivity as its context; any other context throws a
     * ClassCastException here.
     */
    private val activity = context as BaseKtActivity
    private val playerUi = activity.getViewModel(AudioPlayerUIViewModel::class.java)
    private val floatingPlayer = activity.getViewModel(FloatingAudioPlayerViewModel::class.java)
    private val audioPlayerHelper: AudioPlayerHelper =
        CoreComponentWrapper.getComponent(activity.application).getAudioPlayerHelper()

    init {
        LayoutInflater.from(context).inflate(R.layout.audio_mini_player, this, true)
        title = findViewById(R.id.audio_mini_player_title)!!
        playPause = findViewById(R.id.audio_mini_player_play_pause)!!
        // Hidden until show() finds an item that is playing or paused.
        visibility = View.GONE
        title.setOnClickListener { floatingPlayer.openPlayer() }
        playPause.setOnClickListener { playerUi.playPause() }
        // Both observers call show(), which reads both values, so either change redraws with the
        // latest pair. They follow the activity's lifecycle, not the window attachment.
        playerUi.state.observe(activity) { show() }
        playerUi.currentItem.observe(activity) { show() }
        // Only true opens the player; false means it closed.
        floatingPlayer.playerOpen.observe(activity) { if (it) openPlayer() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added on every attach and cleared on detach, so attach cycles do not stack
        // subscriptions. clear(), unlike dispose(), keeps the container usable for the next
        // attach.
        disposables.add(
            audioPlayerHelper.playerVisibility().observeOn(AndroidSchedulers.mainThread())
                .filter { it && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }
                .subscribe {
                    audioPlayerHelper.hidePlayer()
                    floatingPlayer.openPlayer()
                }
        )
    }

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }

    private fun show() {
        val state = playerUi.state.value
        val item = playerUi.currentItem.value
        // Hidden when the state or item is missing or the player is idle.
        visibility = if (state == null || state == AudioPlayerState.Idle || item == null) View.GONE else View.VISIBLE
        title.text = item?.title
        playPause.setImageResource(
            if (state is AudioPlayerState.Playing) R.drawable.dialog_podcast_list_icon_pause else R.drawable.dialog_podcast_list_icon_play
        )
    }

    /** Shows the full player unless it is shown already; the player tells the floating player when it closes. */
    private fun openPlayer() {
        val fragmentManager = activity.supportFragmentManager
        // Showing the sheet after the state is saved would throw. The tag check keeps a single
        // sheet when playerOpen is delivered as true again.
        if (!fragmentManager.isStateSaved && fragmentManager.findFragmentByTag(PLAYER_TAG) == null) {
            AudioPlayerUIBottomSheet().show(fragmentManager, PLAYER_TAG)
        }
    }

    private companion object {
        const val PLAYER_TAG = "audio_player"
    }
}
