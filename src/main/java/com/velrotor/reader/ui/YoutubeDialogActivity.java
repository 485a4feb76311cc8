/*
 * Shows a full-screen YouTube player for a video id and start offset passed as intent extras, then
 * hands a result back when the user leaves. onCreate reads the extras and starts the player's
 * asynchronous initialization, and the success callback keeps the player, forces full screen and
 * loads the video. Leaving full screen and pressing back both go through returnResult, the only
 * place that sets the result and finishes. The lifecycle overrides report resume, pause and
 * destroy to the shared tracker.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.utilities.ApplicationTrackerHelper;

/* 
 * Activity that plays a youtube video and returns the playback position and playing state when it is closed.
 */
public class YoutubeDialogActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {

    /**
     * Set once in onCreate, but used only after the player is ready, so it is kept until
     * initialization succeeds.
     */
    private String videoId;
    private int timestampMillis;
    /**
     * Null until onInitializationSuccess runs; returnResult checks it, so closing before then
     * still finishes, with no extras in the result.
     */
    private YouTubePlayer player;

    private AppResources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = ContextHolder.Companion.getInstance().appResources;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_dialog);
        overridePendingTransition(0, 0);

        // The launching intent must carry extras: getExtras returns null otherwise and the next
        // line would throw.
        Bundle extras = getIntent().getExtras();
        videoId = extras.getString("YOUTUBE_VIDEO_ID_DIALOG");
        // getInt gives 0 when the key is absent, so playback then starts at the beginning.
        timestampMillis = extras.getInt("YOUTUBE_TIMESTAMP_DIALOG");
        String apiKey = resources.getString(R.string.youtube_api_key);

        YouTubePlayerView youTubeView = findViewById(R.id.youtube_player_view);
        // Initialization is asynchronous and ends in onInitializationSuccess or
        // onInitializationFailure on this activity.
        youTubeView.initialize(apiKey, this);

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer playerIn, boolean wasRestored) {
        player = playerIn;
        player.setFullscreen(true);
        player.setOnFullscreenListener(this);
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
        // With a null or empty id the player opens without a video.
        if (!TextUtils.isEmpty(videoId)) {
            player.loadVideo(videoId, timestampMillis);
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        // Exiting full screen counts as closing the dialog, the same as back.
        if (!isFullscreen) {
            returnResult();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = resources.getFormattedString(R.string.youtube_initialization_error, errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * Position and playing state are read before release, because a released player can't be
     * queried. RESULT_OK is set even when initialization never finished.
     */
    private void returnResult() {
        Intent result = new Intent();
        if (player != null) {
            result.putExtra("YOUTUBE_TIMESTAMP_DIALOG", player.getCurrentTimeMillis());
            result.putExtra("YOUTUBE_VIDEO_PLAYING_STATE", player.isPlaying());
            player.release();
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationTrackerHelper.getInstance().onActivityResumed(AbstractTracker.StartingMethods.User);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationTrackerHelper.getInstance().onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationTrackerHelper.getInstance().onActivityDestroyed();
    }

}
