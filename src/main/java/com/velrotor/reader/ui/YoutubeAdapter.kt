/*
 * Binds a list of YouTube video items to rows that each hold an embedded player. Each view holder
 * remembers the last video id it was given. It cues that id at once if its player is ready, or in
 * onReady once the player arrives. A player listener also records the current playback second and
 * shows the play button only while a video is cued.
 */
package com.velrotor.reader.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.velrotor.reader.R

class YoutubeAdapter : RecyclerView.Adapter<YoutubeAdapter.YouTubePlayerViewHolder>() {
    private var items = emptyList<YoutubeContentItem>()

    class YouTubePlayerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Both view lookups use !!, so the layout must contain youtube_player_view and
        // play_button.
        private val playerView: YouTubePlayerView = view.findViewById<YouTubePlayerView>(R.id.youtube_player_view)!!
        private var videoId: String? = null
        var youTubePlayer: YouTubePlayer? = null
        var currentSecond: Float = 0f

        init {
            val playButton = view.findViewById<View>(R.id.play_button)!!
            // Does nothing until onReady has stored the player.
            playButton.setOnClickListener { youTubePlayer?.play() }


            playerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {

                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    super.onCurrentSecond(youTubePlayer, second)
                    currentSecond = second
                }

                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    when (state) {
                        // The button shows only in the cued state; every other state hides it.
                        PlayerConstants.PlayerState.VIDEO_CUED -> playButton.visibility = View.VISIBLE
                        else -> playButton.visibility = View.GONE
                    }
                }

                override fun onReady(youTubePlayer: YouTubePlayer) {
                    this@YouTubePlayerViewHolder.youTubePlayer = youTubePlayer
                    // Covers a cueVideo call made before the player was ready, which only stored
                    // the id.
                    videoId?.let { videoId -> youTubePlayer.cueVideo(videoId, 0.0f) }
                }

            })
        }

        fun cueVideo(videoId: String) {
            this.videoId = videoId
            // Starts at second 0. A recycled holder simply replaces its stored id and cues the new
            // video.
            youTubePlayer?.cueVideo(videoId,0.0f)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YouTubePlayerViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.youtube_view_item, parent, false)

        return YouTubePlayerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: YouTubePlayerViewHolder, position: Int) {
        items[position].let { item ->
            viewHolder.cueVideo(item.getVideoId())
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Position 0 gets its own view type, so RecyclerView keeps its holder in a separate pool from
     * the other rows, even though both types inflate the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    fun setItems(playlistItems: List<YoutubeContentItem>) {
        this.items = playlistItems
    }
}
