package com.velrotor.reader.base.audio.player

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.preferences.AudioPreferences
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/**
 * The full player: title and podcast of the current item, position, play/pause, skip back and forward,
 * next and the playback speed.
 */
class AudioPlayerUIBottomSheet : BottomSheetDialogFragment() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var podcastDaoHelper: PodcastDaoHelper

    @Inject
    lateinit var appResources: AppResources

    @Inject
    lateinit var audioPreferences: AudioPreferences

    private val disposables = CompositeDisposable()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Ticks every second while started, because the position moves with the clock without any
     * state event.
     */
    private val positionTick = object : Runnable {
        override fun run() {
            showPosition()
            handler.postDelayed(this, 1000)
        }
    }

    private var titleView: TextView? = null
    private var podcastView: TextView? = null
    private var positionView: TextView? = null
    private var playPauseButton: ImageButton? = null
    private var speedButton: Button? = null
    private var shownItemId: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injected in onAttach so the fields are set before onCreateView and onStart use them.
        CoreComponentWrapper.getComponent(requireActivity().application).injectAudioPlayerUIBottomSheet(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        fun imageButton(icon: Int, onClick: () -> Unit) = ImageButton(context).apply {
            setImageResource(icon)
            setOnClickListener { onClick() }
        }
        val controls = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            // Skipping sends no state event, so the position is shown here.
            addView(imageButton(android.R.drawable.ic_media_rew) { audioPlayerHelper.skipBack(); showPosition() })
            addView(imageButton(android.R.drawable.ic_media_play) { audioPlayerHelper.togglePlayPause() }
                .also { playPauseButton = it })
            addView(imageButton(android.R.drawable.ic_media_ff) { audioPlayerHelper.skipForward(); showPosition() })
            // next() sends Buffering and Playing, or Idle, which update the view through show().
            addView(imageButton(android.R.drawable.ic_media_next) { audioPlayerHelper.next() })
            addView(Button(context).apply {
                setOnClickListener { nextSpeed() }
                speedButton = this
            })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).also { titleView = it })
            addView(TextView(context).also { podcastView = it })
            addView(TextView(context).also { positionView = it })
            addView(controls)
        }
    }

    override fun onStart() {
        super.onStart()
        // The state is a BehaviorSubject, so the current state is shown as soon as this
        // subscribes.
        disposables.add(
            audioPlayerHelper.state()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { show(it) }
        )
        showSpeed()
        // Posted, so the first tick runs on the next loop pass, then once every second.
        handler.post(positionTick)
    }

    override fun onStop() {
        handler.removeCallbacks(positionTick)
        // clear() rather than dispose(), so the container can be reused on the next onStart.
        disposables.clear()
        super.onStop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Same activity-scoped view model as the floating player's, so its open flag returns to
        // false.
        activity?.let { ViewModelProvider(it).get(FloatingAudioPlayerViewModel::class.java).closePlayer() }
    }

    override fun onDestroyView() {
        titleView = null
        podcastView = null
        positionView = null
        playPauseButton = null
        speedButton = null
        // Reset so a new view shows the title again even when the item has not changed.
        shownItemId = null
        super.onDestroyView()
    }

    private fun show(state: AudioPlayerState) {
        playPauseButton?.setImageResource(
            if (state is AudioPlayerState.Playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        val item = audioPlayerHelper.getCurrentAudioItem()
        // Texts change only when the current item changes; other state changes only update the
        // button and the position.
        if (item?.id != shownItemId) {
            shownItemId = item?.id
            titleView?.text = item?.title
            podcastView?.text = item?.subtitle
            val podcastId = item?.podcastId
            // Without a subtitle the podcast title is read from the database. The result is
            // ignored if another item is shown by then.
            if (item != null && item.subtitle == null && podcastId != null) {
                disposables.add(
                    Maybe.fromCallable { podcastDaoHelper.getPodcastWithEpisodes(podcastId)?.podcast?.title }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { title -> if (shownItemId == item.id) podcastView?.text = title }
                )
            }
        }
        showPosition()
    }

    private fun showPosition() {
        // Milliseconds to seconds: 125000 ms is shown as 2:05.
        val position = DateUtils.formatElapsedTime(audioPlayerHelper.getPosition() / 1000)
        val duration = DateUtils.formatElapsedTime(audioPlayerHelper.getDuration() / 1000)
        positionView?.text = "$position / $duration"
    }

    /** Goes to the next of SPEEDS, after the last back to the first. */
    private fun nextSpeed() {
        // A speed not in SPEEDS gives -1, so the next speed is the first one; after 2x (index 3)
        // comes 1x.
        val index = SPEEDS.indexOfFirst { it == audioPreferences.playbackSpeed }
        audioPlayerHelper.setPlaybackSpeed(SPEEDS[(index + 1) % SPEEDS.size])
        showSpeed()
    }

    private fun showSpeed() {
        speedButton?.text = "${audioPreferences.playbackSpeed}x"
    }

    companion object {
        val SPEEDS = floatArrayOf(1f, 1.25f, 1.5f, 2f)
    }
}
