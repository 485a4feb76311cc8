/*
 * Binds a YouTube item to a video card: the title and description are set at once, and the video
 * is cued when the player reports ready. Clicking the card plays the video only after ready has
 * arrived. player, videoId and currentSecond are single fields, so every card bound through the
 * same helper shares them.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

/**
 * YouTube card creation
 */
public class YouTubeCardHelper {

    YouTubePlayer player = null;
    Float currentSecond = 0f;
    String videoId = null;


    /**
     * This does nothing until onReady has stored the player. Cueing at 0 s loads the video without
     * starting it.
     */
    private void cueVideo(String id) {
        if (player != null) {
            player.cueVideo(id, 0f);
        }
    }

    public void bind(YoutubeContentItem youtubeContentItem, VideoCardViewHolder holder) {
        videoId = youtubeContentItem.getVideoId();

        // On a first bind the player is still null, so the actual cue happens in onReady.
        cueVideo(youtubeContentItem.getVideoId());

        holder.title.setText(youtubeContentItem.getTitle());
        if (holder.description != null) {
            String text = youtubeContentItem.getDescription();
            // A null or empty description hides the view instead of leaving a blank line.
            if (text != null && text.length() > 0) {
                holder.description.setText(text);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }

        holder.card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player is only set once it has reported itself ready
                if (player != null) {
                    player.play();
                }
            }
        });

        holder.player.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                player = youTubePlayer;
                // This cues the videoId field, which holds the id from the latest bind through
                // this helper.
                player.cueVideo(videoId, 0f);
            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
                // Stores the latest reported playback position in the shared field.
                currentSecond = second;
            }
        });
    }

    public YouTubeCardHelper(BaseActivity baseActivity) {
    }
}
