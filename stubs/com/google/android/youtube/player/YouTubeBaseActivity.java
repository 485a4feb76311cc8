// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, Google's YouTubeAndroidPlayerApi.jar), which no registry serves; the player inside is android-youtube-player core.
package com.google.android.youtube.player;

import android.app.Activity;

/** Base of an activity that shows a {@link YouTubePlayerView}. */
public class YouTubeBaseActivity extends Activity {
}
