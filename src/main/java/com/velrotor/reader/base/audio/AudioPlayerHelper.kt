package com.velrotor.reader.base.audio

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.L
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The audio player. The device here has no audio output, so it plays nothing, but it keeps and reports what
 * a player does: the current item, the queue of items up next, the position (running with the clock while
 * playing, at the chosen speed) and the play/pause state; at the end of an item it goes on with the next
 * one. Where the user stops is kept in the database.
 */
class AudioPlayerHelper(
    private val cache: Cache,
    private val application: Application,
    private val audioPreferences: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val velrotorDatabase: VelrotorDatabase
) {

    sealed class AudioPlayerState {
        object Idle : AudioPlayerState()
        class Buffering(val episodeId: String) : AudioPlayerState()
        class Playing(val episodeId: String) : AudioPlayerState()
        class Pause(val episodeId: String) : AudioPlayerState()
    }

    /**
     * Serialized because emits come from whichever thread calls in; showPlayer and hidePlayer are
     * not synchronized.
     */
    private val stateSubject = BehaviorSubject.createDefault<AudioPlayerState>(AudioPlayerState.Idle).toSerialized()
    private val queueSubject = BehaviorSubject.createDefault<List<AudioItem>>(emptyList()).toSerialized()
    private val playerVisibleSubject = BehaviorSubject.createDefault(false).toSerialized()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted to the main looper, so the end of an item is handled on the main thread.
     */
    private val endOfItem = Runnable { onEndOfItem() }

    private var currentItem: AudioItem? = null
    private val upNext = mutableListOf<AudioItem>()
    private var playing = false
    /** Position in ms at positionTime (SystemClock.elapsedRealtime()). */
    private var basePosition = 0L
    private var positionTime = 0L

    /** The player's state; a new subscriber gets the current one first. */
    fun state(): Observable<AudioPlayerState> = stateSubject.hide()

    /** The items up next; a new subscriber gets the current list first. */
    fun queue(): Observable<List<AudioItem>> = queueSubject.hide()

    /** Whether the player is to be shown. */
    fun playerVisibility(): Observable<Boolean> = playerVisibleSubject.hide()

    @Synchronized
    fun getCurrentAudioItem(): AudioItem? = currentItem

    @Synchronized
    fun getQueue(): List<AudioItem> = upNext.toList()

    @Synchronized
    fun isPlaying(): Boolean = playing

    /** Position in the current item, in ms. */
    @Synchronized
    fun getPosition(): Long {
        val item = currentItem ?: return 0
        val position = if (playing) {
            // While playing, elapsed clock time is scaled by speed: base 10000, 4000 ms elapsed at
            // 1.5x gives 16000.
            basePosition + ((SystemClock.elapsedRealtime() - positionTime) * audioPreferences.playbackSpeed).toLong()
        } else {
            basePosition
        }
        // The position is capped at a known duration; with duration 0 (unknown) it keeps growing.
        return if (item.duration > 0) position.coerceAtMost(item.duration) else position
    }

    /** Length of the current item in ms (0 when unknown or nothing is current). */
    @Synchronized
    fun getDuration(): Long = currentItem?.duration ?: 0

    /**
     * Plays item from where the user stopped (from the start once it was played to the end). The item playing
     * so far keeps its position; if item was up next, it leaves the queue.
     */
    @Synchronized
    fun play(item: AudioItem) {
        // For the current item this only resumes: progress is not read again and no Buffering is
        // sent.
        if (currentItem?.id == item.id) {
            resume()
            return
        }
        // Must run before currentItem changes, so the position stored belongs to the item that was
        // playing.
        keepPosition()
        currentItem = item
        if (upNext.removeAll { it.id == item.id }) {
            queueSubject.onNext(upNext.toList())
        }
        // Cleared so that resume() below does not return early.
        playing = false
        // An item played to its end restarts at 0; with an unknown duration the stored progress is
        // always used.
        setPosition(if (item.duration > 0 && item.progress >= item.duration) 0 else item.progress)
        // Playing follows immediately from resume(), so subscribers see Buffering only briefly.
        stateSubject.onNext(AudioPlayerState.Buffering(item.id))
        resume()
        application.startService(Intent(application, AudioStreamingService::class.java))
    }

    @Synchronized
    fun resume() {
        val item = currentItem ?: return
        if (playing) {
            return
        }
        // Re-stamps positionTime so the time spent paused is not counted as playback.
        setPosition(basePosition)
        playing = true
        scheduleEnd()
        stateSubject.onNext(AudioPlayerState.Playing(item.id))
    }

    @Synchronized
    fun pause() {
        val item = currentItem ?: return
        if (!playing) {
            return
        }
        // Freezes the position while playing is still true; after the flag is cleared getPosition
        // would return the stale basePosition.
        setPosition(getPosition())
        playing = false
        handler.removeCallbacks(endOfItem)
        stateSubject.onNext(AudioPlayerState.Pause(item.id))
        // Runs after playing is false, so the frozen position is the one stored.
        keepPosition()
    }

    @Synchronized
    fun togglePlayPause() {
        if (playing) pause() else resume()
    }

    /** Stops playing; nothing is current afterwards. The queue stays. */
    @Synchronized
    fun stop() {
        // Runs before currentItem is cleared; afterwards keepPosition would find no item.
        keepPosition()
        handler.removeCallbacks(endOfItem)
        currentItem = null
        playing = false
        setPosition(0)
        stateSubject.onNext(AudioPlayerState.Idle)
    }

    /** Moves to position (ms) in the current item. */
    @Synchronized
    fun seekTo(position: Long) {
        val item = currentItem ?: return
        val duration = item.duration
        // With an unknown duration only negative positions are clamped. A skip past a known end
        // lands on the end, and the end is then scheduled with a 0 ms delay.
        setPosition(if (duration > 0) position.coerceIn(0, duration) else position.coerceAtLeast(0))
        if (playing) {
            // The end callback is rescheduled from the new position.
            scheduleEnd()
        }
    }

    /** Moves SKIP_FORWARD ms ahead. */
    @Synchronized
    fun skipForward() = seekTo(getPosition() + SKIP_FORWARD)

    /** Moves SKIP_BACK ms back. */
    @Synchronized
    fun skipBack() = seekTo(getPosition() - SKIP_BACK)

    /** Plays the first item up next; with none, stops. */
    @Synchronized
    fun next() {
        val next = upNext.firstOrNull()
        if (next == null) {
            stop()
        } else {
            play(next)
        }
    }

    /** Puts item at the end of the queue, unless it is current or queued already. */
    @Synchronized
    fun addToQueue(item: AudioItem) {
        // Duplicates are matched by id, not by object.
        if (currentItem?.id == item.id || upNext.any { it.id == item.id }) {
            return
        }
        upNext.add(item)
        queueSubject.onNext(upNext.toList())
    }

    @Synchronized
    fun removeFromQueue(id: String) {
        if (upNext.removeAll { it.id == id }) {
            queueSubject.onNext(upNext.toList())
        }
    }

    @Synchronized
    fun setPlaybackSpeed(speed: Float) {
        // Freezes the position at the old speed. Otherwise the time since positionTime would be
        // scaled by the new speed.
        setPosition(getPosition())
        audioPreferences.playbackSpeed = speed
        if (playing) {
            scheduleEnd()
        }
    }

    fun showPlayer() = playerVisibleSubject.onNext(true)

    fun hidePlayer() = playerVisibleSubject.onNext(false)

    private fun setPosition(position: Long) {
        basePosition = position
        positionTime = SystemClock.elapsedRealtime()
    }

    /** Calls onEndOfItem when the current item would end at the current speed. */
    private fun scheduleEnd() {
        handler.removeCallbacks(endOfItem)
        val duration = currentItem?.duration ?: 0
        if (duration > 0) {
            // The remaining time divided by speed: duration 60000, base 30000 at 1.5x gives a
            // 20000 ms delay.
            handler.postDelayed(endOfItem, ((duration - basePosition) / audioPreferences.playbackSpeed).toLong())
        }
    }

    @Synchronized
    private fun onEndOfItem() {
        // A stale callback does nothing: next() runs only while still playing and once the
        // position has reached the duration.
        if (playing && currentItem != null && getPosition() >= getDuration()) {
            next()
        }
    }

    /** Stores the current item's position (on a worker thread), with the item if it is not stored yet. */
    private fun keepPosition() {
        val item = currentItem ?: return
        val position = getPosition()
        // Set on the in-memory item at once, so a later play() of the same object starts here.
        item.progress = position
        // Schedulers.single runs these writes one after another in the order they are called.
        Completable.fromAction {
            val dao = velrotorDatabase.audioItemDao()
            // A row is inserted first when the item has none; then the position is stored.
            if (dao.get(item.id) == null) {
                dao.insert(item)
            }
            audioRepository.saveProgress(item.id, position)
        }.subscribeOn(Schedulers.single()).subscribe({}, { L.log(TAG, "Position of ${item.id} not kept: $it") })
    }

    companion object {
        private const val TAG = "AudioPlayerHelper"
        /**
         * In ms, like all positions here.
         */
        const val SKIP_FORWARD = 30_000L
        const val SKIP_BACK = 15_000L
    }
}
