// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, Google's YouTubeAndroidPlayerApi.jar), which no registry serves; the player inside is android-youtube-player core.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;

/**
 * The view that shows a player. {@link #initialize} puts android-youtube-player's embedded player in it and
 * hands out a {@link YouTubePlayer} that drives it; the developer key isn't needed by the embedded player.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls the listener before returning, with wasRestored always false, whereas the YouTube
     * Player API answers later, once its service connection is made.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView view;
        try {
            view = new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView(getContext());
        } catch (RuntimeException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INTERNAL_ERROR);
            return;
        }
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listener.onInitializationSuccess(this, new Player(view), false);
    }

    /** Drives the embedded player; what is asked before it is ready is done when it is. */
    private final class Player extends AbstractYouTubePlayerListener implements YouTubePlayer, YouTubePlayerFullScreenListener {
        private final com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView view;
        private com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer ready;
        private String videoId;
        private float seconds;
        private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
        private boolean fullscreen;
        /**
         * Starts at 0, so setFullscreen leaves the system bars alone until flags are set; the
         * YouTube Player API starts with orientation and system UI control on.
         */
        private int controlFlags;
        private OnFullscreenListener fullscreenListener;

        Player(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView view) {
            this.view = view;
            view.addYouTubePlayerListener(this);
            view.addFullScreenListener(this);
        }

        @Override
        public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer player) {
            ready = player;
            if (videoId != null) {
                player.loadVideo(videoId, seconds);
            }
        }

        @Override
        public void onCurrentSecond(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer player, float second) {
            seconds = second;
        }

        @Override
        public void onStateChange(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer player, PlayerConstants.PlayerState newState) {
            state = newState;
        }

        @Override
        public void onYouTubePlayerEnterFullScreen() {
            setFullscreen(true);
        }

        @Override
        public void onYouTubePlayerExitFullScreen() {
            setFullscreen(false);
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            seconds = timeMillis / 1000f;
            if (ready != null) {
                ready.loadVideo(videoId, seconds);
            }
        }

        @Override
        public int getCurrentTimeMillis() {
            return Math.round(seconds * 1000);
        }

        @Override
        public boolean isPlaying() {
            return state == PlayerConstants.PlayerState.PLAYING;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) {
                return;
            }
            this.fullscreen = fullscreen;
            // Only the system UI flag has an effect here; orientation control and the API's other
            // fullscreen flags are ignored.
            if ((controlFlags & FULLSCREEN_FLAG_CONTROL_SYSTEM_UI) != 0) {
                setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
            }
            if (fullscreen) {
                view.enterFullScreen();
            } else {
                view.exitFullScreen();
            }
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            controlFlags = flags;
        }

        @Override
        public void release() {
            view.release();
        }
    }
}
