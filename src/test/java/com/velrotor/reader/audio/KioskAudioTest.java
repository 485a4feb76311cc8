/*
 * Tests audio in the kiosk: the narrated-articles tab, the podcast card, the mini player and the
 * player sheet tagged audio_player. The AudioPlayerHelper is taken from the app's component, so
 * the tests see the same playing state as the screens. openKiosk builds and settles the kiosk.
 * podcastCard switches to tab 1 and scrolls to its last card. touch sends a real down and up pair
 * through the window, where performClick would not. nextStarted polls for the next started
 * activity.
 */
package com.velrotor.reader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.Screens;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.room.PodcastEpisode;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastKioskItem;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** Audio in the kiosk: the narrated-articles tab, the podcast card and the mini player. */
@RunWith(RobolectricTestRunner.class)
public class KioskAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application's component when the test instance is made, so each test checks
     * the helper the app's screens use.
     */
    private final AudioPlayerHelper player = CoreComponentWrapper.Companion.getComponent(app).getAudioPlayerHelper();

    @Test
    public void theNarratedArticlesTabPlaysAndPausesAnArticle() throws Exception {
        IrishTimesKioskActivity kiosk = openKiosk();
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // Tab 2 must be the narrated-articles tab before the test switches to it.
        assertEquals("Narrated articles", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        Screens.settle();
        // The fragment's view is read only after settle, when the switch to tab 2 has created it.
        View grid = ((KioskFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(2).getView();
        View card = ((RecyclerView) grid.findViewById(R.id.narrated_articles_grid)).getChildAt(0);
        assertEquals("2 parts", ((TextView) card.findViewById(R.id.af_audio_grid_item_count)).getText().toString());

        // A click on the card's content plays it, and a second click on the same view pauses it.
        card.findViewById(R.id.af_audio_grid_item_content).performClick();
        Screens.settle();
        assertTrue(player.isPlaying());
        // The item playing must carry the title shown on the card.
        assertEquals(((TextView) card.findViewById(R.id.af_audio_grid_item_title)).getText(), player.getCurrentAudioItem().title);

        card.findViewById(R.id.af_audio_grid_item_content).performClick();
        Screens.settle();
        assertFalse(player.isPlaying());
    }

    @Test
    public void thePodcastCardPlaysAndTheKioskShowsTheMiniPlayer() throws Exception {
        IrishTimesKioskActivity kiosk = openKiosk();
        View card = podcastCard(kiosk);
        // Row 0 of the list N1 is the first episode row. The text read from its view d0 is what
        // the mini player is searched for later.
        View episode = ((RecyclerView) card.findViewById(R.id.N1)).getChildAt(0);
        String title = ((TextView) episode.findViewById(R.id.d0)).getText().toString();

        // A click on G0 in that row must start playback and show the mini player.
        episode.findViewById(R.id.G0).performClick();
        Screens.settle();
        assertTrue(player.isPlaying());
        View miniPlayer = kiosk.findViewById(R.id.kiosk_mini_player);
        assertTrue(miniPlayer.isShown());
        assertNotNull(Screens.withText(miniPlayer, title));
        DialogFragment sheet = (DialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag("audio_player");
        // The sheet opened by playing is dismissed so the mini player under it can be tapped.
        sheet.dismiss();
        Screens.settle();

        Screens.withText(miniPlayer, title).performClick();
        Screens.settle();
        assertNotNull("a tap on the mini player opens the player", kiosk.getSupportFragmentManager().findFragmentByTag("audio_player"));
    }

    @Test
    public void aTouchOnThePodcastCardsSeeAllOpensTheOverview() throws Exception {
        // The tap goes through the root view, so parents can take the touch as they would for a
        // finger. The episode must not start, and the overview must open.
        touch(podcastCard(openKiosk()).findViewById(R.id.see_all_button));

        assertEquals(PodcastOverviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse("the touch plays no episode", player.isPlaying());
    }

    @Test
    public void thePlayerOpenedFromMyAudioDoesNotReopenOverTheKiosk() throws Exception {
        // The controller is kept so the test can later pause, stop, restart and resume the kiosk
        // in order.
        ActivityController<IrishTimesKioskActivity> kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup();
        Screens.settle();
        ((RecyclerView) podcastCard(kiosk.get()).findViewById(R.id.N1)).getChildAt(0).findViewById(R.id.G0).performClick();
        Screens.settle();
        ((DialogFragment) kiosk.get().getSupportFragmentManager().findFragmentByTag("audio_player")).dismiss();
        ViewPager pager = kiosk.get().findViewById(R.id.kiosk_view_pager);
        // The audio tab is the last page.
        int audioTab = pager.getAdapter().getCount() - 1;
        assertEquals("Audio", pager.getAdapter().getPageTitle(audioTab));
        pager.setCurrentItem(audioTab, false);
        Screens.settle();
        // withText returns null if "My audio" is not shown, and touch then fails on it.
        touch(Screens.withText(pager, "My audio"));

        Intent myAudio = nextStarted();
        // The kiosk is paused and stopped as it would be under the queue screen.
        kiosk.pause().stop();
        ActivityController<AudioQueueActivity> queue = Robolectric.buildActivity(AudioQueueActivity.class, myAudio).setup();
        Screens.settle();
        // A click on the queue's current title opens the player sheet. The sheet is dismissed
        // before going back.
        queue.get().findViewById(R.id.audio_queue_current_title).performClick();
        Screens.settle();
        ((DialogFragment) queue.get().getSupportFragmentManager().findFragmentByTag("audio_player")).dismiss();
        Screens.settle();
        queue.get().onBackPressed();
        queue.pause().stop().destroy();
        // The queue is destroyed and the kiosk restarted and resumed, as on return. The sheet must
        // not open again over the kiosk.
        kiosk.restart().resume();
        Screens.settle();

        assertNull(kiosk.get().getSupportFragmentManager().findFragmentByTag("audio_player"));
    }

    @Test
    public void aPodcastRowReadsTheLengthInTheEpisodesUnit() throws Exception {
        PodcastModuleListAdapter.PodcastModuleItemViewHolder row = firstPodcastRow();
        // 30000 ms is 30 seconds, so the row must show the text for 30 seconds.
        episode(30_000, TimeUnit.MILLISECONDS).bind(row);

        assertEquals("a 30-second episode shows seconds", secondsText(30), ((TextView) row.itemView.findViewById(R.id.X4)).getText().toString());
    }

    @Test
    public void theProgressOfAnEpisodeWithoutLengthShowsItsLength() throws Exception {
        PodcastModuleListAdapter.PodcastModuleItemViewHolder row = firstPodcastRow();
        // A length of zero, updated at progress 0, must still show the text for 0 seconds.
        episode(0, TimeUnit.SECONDS).updateProgress(row, 0);

        assertEquals(secondsText(0), ((TextView) row.itemView.findViewById(R.id.X4)).getText().toString());
    }

    private PodcastModuleListAdapter.PodcastModuleItemViewHolder firstPodcastRow() throws Exception {
        RecyclerView episodes = podcastCard(openKiosk()).findViewById(R.id.N1);
        // findViewHolderForAdapterPosition only finds a bound row, which is why podcastCard
        // settles first.
        return (PodcastModuleListAdapter.PodcastModuleItemViewHolder) episodes.findViewHolderForAdapterPosition(0);
    }

    /** The card's item for an episode of this length. */
    private PodcastKioskItem episode(long duration, TimeUnit unit) {
        PodcastEpisode episode = new PodcastEpisode();
        episode.id = "short";
        episode.duration = duration;
        episode.durationUnit = unit;
        // The item gets null as its second argument and a callback that does nothing. Only its
        // binding is under test.
        return new PodcastKioskItem(episode, null, CoreComponentWrapper.Companion.getComponent(app).getAppResources(), player, audioItem -> { });
    }

    private String secondsText(int seconds) {
        // getQuantityString picks the plural form by the count in seconds.
        return app.getResources().getQuantityString(R.plurals.d, seconds);
    }

    private static IrishTimesKioskActivity openKiosk() throws InterruptedException {
        IrishTimesKioskActivity kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        Screens.settle();
        return kiosk;
    }

    /** A finger's tap at the middle of view, through its window. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The position in the window plus half the size gives the centre. A view at (100, 200)
        // sized 80x40 gives (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up go to the root 50 ms apart, so normal dispatch picks the target and sees a
        // complete tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The next activity the app starts, waited for (up to 10 s). */
    private Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The first check does not wait. Each later round settles first, and each settle can
        // itself take up to 10 s, so the total wait can pass the 10 s deadline.
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started == null && System.currentTimeMillis() < end) {
            Screens.settle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("a screen opens", started);
        return started;
    }

    /** The first issue tab's podcast card (its last card), with its episodes; the region picker comes before it. */
    private static View podcastCard(IrishTimesKioskActivity kiosk) throws InterruptedException {
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // No smooth scroll, so the page switches at once.
        pager.setCurrentItem(1, false);
        Screens.settle();
        RecyclerView cards = ((KioskFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(1).getView()
                .findViewById(R.id.kiosk_content_recycler);
        // Scrolling to the last position makes the list bind that card's holder. Without it, the
        // lookup below can find no holder.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        Screens.settle();
        return cards.findViewHolderForAdapterPosition(cards.getAdapter().getItemCount() - 1).itemView;
    }
}
