/*
 * Tests the audio screen reached from the drawer and its menu button. The open helper points any
 * intent at AudioUniverseActivity, builds it, settles and returns the decor view. Tests read what
 * is shown on that view with Screens.texts and Screens.withText.
 */
package com.velrotor.reader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.areader.WelcomeScreenKioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.Screens;
import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The audio universe from the drawer and its menu button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioUniverseTest {
    /**
     * JUnit makes a new instance for each test, so this is the application of the test that is
     * running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theUniverseListsTheFeedsPodcasts() throws Exception {
        List<String> texts = Screens.texts(open(new Intent()));

        assertTrue(texts.toString(), texts.contains("Inside Politics") && texts.contains("The Weekend Read"));
    }

    @Test
    public void anUnreachableServerShowsTheError() throws Exception {
        // The server URL is moved to port 1 on loopback before the screen opens. The podcast
        // request is expected to fail there.
        AppPrefs.Companion.getInstance().setServerUrl("http://127.0.0.1:1/");

        List<String> texts = Screens.texts(open(new Intent()));

        assertTrue(texts.toString(), texts.contains("The podcasts could not be loaded. Please try again."));
    }

    @Test
    public void theMenuButtonOpensTheKiosksDrawer() throws Exception {
        open(new Intent()).findViewById(R.id.af_audio_menu).performClick();

        Intent main = shadowOf(app).getNextStartedActivity();
        // The started intent is built as WelcomeScreenKioskActivity, which the assignment shows is
        // an IrishTimesKioskActivity.
        IrishTimesKioskActivity kiosk = Robolectric.buildActivity(WelcomeScreenKioskActivity.class, main).setup().get();
        Screens.settle();

        assertTrue(kiosk.isNavigationDrawerOpen());
    }

    @Test
    public void withOnePodcastTheDrawerOpensIt() throws Exception {
        Podcast podcast = new Podcast();
        podcast.id = "p2";
        podcast.title = "The Weekend Read";
        podcast.feed = "podcasts/irishtimes";
        // The save runs on its own thread and is joined, so it is finished before the kiosk opens.
        // It also stays off the thread the test runs on.
        Thread store = new Thread(() -> CoreComponentWrapper.Companion.getComponent(app).getPodcastDaoHelper()
                .savePodcast(podcast, Collections.emptyList()));
        store.start();
        store.join();
        IrishTimesKioskActivity kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        Screens.settle();
        kiosk.findViewById(R.id.nav_drawer_item_audio).performClick();
        // An extra wait before settling, for work the drawer click starts in the background.
        Thread.sleep(500);
        Screens.settle();

        Intent universe = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioUniverseActivity.class.getName(), universe.getComponent().getClassName());
        View screen = open(universe);
        assertNotNull("the podcast's overview", screen.findViewById(R.id.podcast_overview_list));
        // With one stored podcast, the screen shows that podcast's overview instead of the list,
        // so a title from the list must be absent.
        assertNull("not the list of podcasts", Screens.withText(screen, "Inside Politics"));
    }

    private View open(Intent intent) throws InterruptedException {
        // setClass points a blank intent or one the app started at AudioUniverseActivity alike.
        intent.setClass(app, AudioUniverseActivity.class);
        View screen = Robolectric.buildActivity(AudioUniverseActivity.class, intent).setup().get().getWindow().getDecorView();
        Screens.settle();
        return screen;
    }
}
