// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, Google's YouTubeAndroidPlayerApi.jar), which no registry serves; the player inside is android-youtube-player core.
package com.google.android.youtube.player;

/** A player of one video at a time, handed out by {@link YouTubePlayerView#initialize}. */
public interface YouTubePlayer {
    /** Full screen hides the system bars. */
    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;

    /** What hands out players ({@link YouTubePlayerView}). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    /** Loads the video and plays it from the given position. */
    void loadVideo(String videoId, int timeMillis);

    int getCurrentTimeMillis();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreenControlFlags(int flags);

    /** Stops the player for good; it can't be used after this. */
    void release();
}
