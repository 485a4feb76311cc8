package com.velrotor.reader.audio.universe

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.di.CoreComponentWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The mini player at the foot of the audio screens: shown while an item plays or is paused, with its
 * title and play/pause. A tap on the title opens the full player (AudioPlayerUIBottomSheet), and so
 * does a request to show the player (AudioPlayerHelper.showPlayer()).
 */
class AudioMiniPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val title: TextView
    private val playPause: ImageButton
    private val disposables = CompositeDisposable()
    private val audioPlayerHelper: AudioPlayerHelper =
        CoreComponentWrapper.getComponent(context.applicationContext as Application).getAudioPlayerHelper()

    init {
        LayoutInflater.from(context).inflate(R.layout.audio_mini_player, this, true)
        title = findViewById(R.id.audio_mini_player_title)!!
        playPause = findViewById(R.id.audio_mini_player_play_pause)!!
        visibility = View.GONE
        title.setOnClickListener { openPlayer() }
        playPause.setOnClickListener { audioPlayerHelper.togglePlayPause() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        disposables.add(audioPlayerHelper.state().observeOn(AndroidSchedulers.mainThread()).subscribe { show(it) })
        disposables.add(
            audioPlayerHelper.playerVisibility().observeOn(AndroidSchedulers.mainThread())
                .filter { it }
                .subscribe { openPlayer() }
        )
    }

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }

    private fun show(state: AudioPlayerState) {
        val item = audioPlayerHelper.getCurrentAudioItem()
        visibility = if (state == AudioPlayerState.Idle || item == null) View.GONE else View.VISIBLE
        title.text = item?.title
        playPause.setImageResource(
            if (state is AudioPlayerState.Playing) R.drawable.dialog_podcast_list_icon_pause else R.drawable.dialog_podcast_list_icon_play
        )
    }

    /** Shows the full player unless it is shown already; the request to show it is then done with. */
    private fun openPlayer() {
        val fragmentManager = (context as? FragmentActivity)?.supportFragmentManager ?: return
        if (fragmentManager.isStateSaved) {
            return
        }
        audioPlayerHelper.hidePlayer()
        if (fragmentManager.findFragmentByTag(PLAYER_TAG) == null) {
            AudioPlayerUIBottomSheet().show(fragmentManager, PLAYER_TAG)
        }
    }

    private companion object {
        const val PLAYER_TAG = "audio_player"
    }
}
