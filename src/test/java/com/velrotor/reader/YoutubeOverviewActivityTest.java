/*
 * Tests the video overview, the dialog player and the dates of video items. The player helper
 * finds a screen's first WebView. The page helper takes the object the app registered on it under
 * the name YouTubePlayerBridge. Calls on that object stand in for the page's events. The app's
 * answer is read back from the last URL the WebView loaded. A connectivity broadcast has to come
 * before the players act on ready.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.YoutubeDialogActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * The videos. The embedded player is a web page that reports to the app through its bridge; the tests
 * speak for the page (ready, state, time) and read what the app asks of it (the javascript it loads).
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeOverviewActivityTest {

    /**
     * Depth-first search in child order. It returns the first WebView found, or null when there is
     * none.
     */
    private static WebView player(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test is in the loop condition, so a view that is not a group ends the
        // search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = player(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static YouTubePlayerBridge page(WebView player) {
        // Robolectric's WebView shadow keeps the objects given to addJavascriptInterface by name.
        // The cast fails if something else was registered under this name.
        return (YouTubePlayerBridge) shadowOf(player).getJavascriptInterface("YouTubePlayerBridge");
    }

    /** The device tells its network state (a sticky broadcast on a device): the players start when they learn it. */
    private static void networkIsKnown() throws Exception {
        // Sent as an ordinary broadcast, then settled, so receivers registered by the players have
        // run before the test goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle();
    }

    @Test
    public void theOverviewListsThePlaylistAndPlaysAVideo() throws Exception {
        YoutubeOverviewActivity overview = Robolectric.buildActivity(YoutubeOverviewActivity.class).setup().get();
        Screens.settle();
        // In portrait, the toolbar's navigation icon must be the drawer arrow.
        assertTrue("the drawer button in portrait", overview.getToolbar().getNavigationIcon() instanceof DrawerArrowDrawable);
        RecyclerView list = overview.findViewById(R.id.youtube_list);
        // The playlist has four entries.
        assertEquals(4, list.getAdapter().getItemCount());
        // A layout pass at 1000x3000 makes the list create its first rows, so child 0 exists.
        list.layout(0, 0, 1000, 3000);
        View first = list.getChildAt(0);
        WebView player = player(first);
        networkIsKnown();

        // After the page reports ready, the app answers by loading javascript that cues the first
        // video by its id.
        page(player).sendReady();
        Screens.settle();
        assertTrue(shadowOf(player).getLastLoadedUrl(), shadowOf(player).getLastLoadedUrl().contains("cueVideo('vid-budget1'"));
        // The video has to be reported as cued before the play button's click loads playVideo().
        page(player).sendStateChange("CUED");
        Screens.settle();
        first.findViewById(R.id.play_button).performClick();
        Screens.settle();
        assertTrue(shadowOf(player).getLastLoadedUrl().contains("playVideo()"));
    }

    @Test
    public void aVideoIsDatedByTheDayItsUtcTimeFallsOnHere() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // 02:30 UTC is 21:30 of the day before in New York, at five hours behind in winter. The
        // expected date is therefore one day earlier than the UTC date.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Timestamps with and without milliseconds must give the same local date.
            for (String published : new String[] {"2026-12-12T02:30:00Z", "2026-12-12T02:30:00.000Z"}) {
                JSONObject video = new JSONObject().put("snippet", new JSONObject().put("title", "Budget").put("description", "")
                        .put("resourceId", new JSONObject().put("videoId", "vid-budget1")).put("publishedAt", published)
                        .put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", "thumb.png"))));
                assertEquals(published, "2026-12-11", new YoutubeContentItem(video).getDate());
            }
        } finally {
            // The default zone is global, so it is put back in finally even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theDialogPlayerReturnsWhereItWasAndWhetherItPlayed() throws Exception {
        // The start position is given in milliseconds: 30000.
        Intent video = new Intent().putExtra("YOUTUBE_VIDEO_ID_DIALOG", "vid-harbour2").putExtra("YOUTUBE_TIMESTAMP_DIALOG", 30000);
        YoutubeDialogActivity dialog = Robolectric.buildActivity(YoutubeDialogActivity.class, video).setup().get();
        WebView player = player(dialog.getWindow().getDecorView());
        networkIsKnown();
        page(player).sendReady();
        Screens.settle();
        // 30000 ms reaches the page as 30.0 seconds.
        assertTrue(shadowOf(player).getLastLoadedUrl().contains("loadVideo('vid-harbour2', 30.0)"));
        page(player).sendStateChange("PLAYING");
        // The page reports a time of 42.5 seconds.
        page(player).sendVideoCurrentTime("42.5");
        Screens.settle();

        // Back finishes the dialog with a result.
        dialog.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // 42.5 seconds go back as 42500 ms, and the playing state goes back as true.
        assertEquals(42500, shadowOf(dialog).getResultIntent().getIntExtra("YOUTUBE_TIMESTAMP_DIALOG", 0));
        assertTrue(shadowOf(dialog).getResultIntent().getBooleanExtra("YOUTUBE_VIDEO_PLAYING_STATE", false));
    }
}
