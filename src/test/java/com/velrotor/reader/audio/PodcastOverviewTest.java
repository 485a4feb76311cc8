/*
 * Drives the podcast overview of podcast "p1" under Robolectric and checks the results in the
 * AudioPlayerHelper, the queue screen and the app's files directory. Each test opens the screen
 * with openPodcast, finds an episode's row by its title with row, and taps views inside that row.
 * Screens.settle and idle let queued work and the paused main looper's clock run between taps.
 * Robolectric only records service start requests, so download runs the requested services by hand
 * before status reads the row's status text.
 */
package com.velrotor.reader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.velrotor.reader.R;
import com.velrotor.reader.Screens;
import com.velrotor.reader.TestApplication;
import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService;
import com.velrotor.reader.base.audio.download.AudioDownloadService;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/** A podcast's overview (the universe opened at the podcast, as Navigator.openPodcast does): play, queue, download. */
@RunWith(RobolectricTestRunner.class)
public class PodcastOverviewTest {
    /**
     * The tests find rows by these exact texts, so they must match episode titles that the
     * overview list shows.
     */
    private static final String NEWER = "The council and the cycle lanes";
    private static final String OLDER = "Budget week explained";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The player is taken from the core component of the same application the screens run in, and
     * its position and current item are read to check what the taps did.
     */
    private final AudioPlayerHelper player = CoreComponentWrapper.Companion.getComponent(app).getAudioPlayerHelper();

    @Test
    public void anEpisodePlaysPausesAndSkips() throws Exception {
        FragmentActivity screen = openPodcast();
        row(screen, NEWER).performClick();
        Screens.settle();
        // The baseline is read after settle. Ten seconds of idle must then add exactly 10_000 ms:
        // a start of 0 must read 10000, because the position follows the looper clock that idleFor
        // advances.
        long start = player.getPosition();
        idle(Duration.ofSeconds(10));
        assertTrue(player.isPlaying());
        assertEquals("the position runs with the clock", start + 10_000, player.getPosition());

        // A second tap on the playing row pauses it. The position captured here must not change
        // during the next ten seconds of idle.
        row(screen, NEWER).performClick();
        long paused = player.getPosition();
        idle(Duration.ofSeconds(10));
        assertEquals("pause holds it", paused, player.getPosition());

        // Tapping the mini player's title opens the player sheet, which is looked up as a
        // DialogFragment under the tag "audio_player".
        screen.findViewById(R.id.audio_mini_player_title).performClick();
        Screens.settle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("audio_player");
        // The skip button is found by position: child 3 of the sheet's root, then child 2 of that
        // group. Reordering either layout breaks this lookup.
        ViewGroup controls = (ViewGroup) ((ViewGroup) sheet.getView()).getChildAt(3);
        controls.getChildAt(2).performClick();
        // No idle runs after the tap, so the position must be exactly the paused value plus
        // SKIP_FORWARD.
        assertEquals("skip forward moves it", paused + AudioPlayerHelper.SKIP_FORWARD, player.getPosition());
    }

    @Test
    public void upNextTakesAnEpisodeOnceAndPlaysItWhenTheCurrentOneEnds() throws Exception {
        FragmentActivity screen = openPodcast();
        // Tapping the queue button twice for the same episode must still list its title only once
        // on the queue screen.
        row(screen, OLDER).findViewById(R.id.podcast_overview_episode_queue).performClick();
        row(screen, OLDER).findViewById(R.id.podcast_overview_episode_queue).performClick();
        // The queue screen is built as its own activity, and after settle every text in its decor
        // view is collected.
        View queue = Robolectric.buildActivity(AudioQueueActivity.class).setup().get().getWindow().getDecorView();
        Screens.settle();
        assertEquals(1, Collections.frequency(Screens.texts(queue), OLDER));

        row(screen, NEWER).performClick();
        Screens.settle();
        // Advancing the clock this far must carry playback of the newer episode past its end. The
        // queued older episode must then be current and playing.
        idle(Duration.ofSeconds(1545));

        assertEquals(OLDER, player.getCurrentAudioItem().title);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aDownloadStoresTheServersFileAndAFailedOneIsOfferedAgain() throws Exception {
        FragmentActivity screen = openPodcast();
        download(screen, NEWER);
        assertEquals("Downloaded", status(screen, NEWER));
        byte[] served;
        // The expected bytes come straight from the server URL. Any regular file under the files
        // directory with identical content passes, so the test does not depend on the stored path
        // or name.
        try (InputStream in = new URL(TestApplication.SERVER.getBaseUrl() + "files/audio/p1-e2.mp3").openStream()) {
            served = in.readAllBytes();
        }
        try (Stream<Path> files = Files.walk(app.getFilesDir().toPath())) {
            assertTrue(files.filter(Files::isRegularFile).anyMatch(file -> contentEquals(file, served)));
        }

        // Moving the server URL makes the second download end with "Download failed". That row
        // must show its download button again, while the finished row's button is not shown.
        AppPrefs.Companion.getInstance().setServerUrl("http://127.0.0.1:1/");
        download(screen, OLDER);
        assertEquals("Download failed", status(screen, OLDER));
        assertEquals(View.VISIBLE, row(screen, OLDER).findViewById(R.id.podcast_overview_episode_download).getVisibility());
        assertFalse(row(screen, NEWER).findViewById(R.id.podcast_overview_episode_download).isShown());
    }

    private FragmentActivity openPodcast() throws InterruptedException {
        // The "podcast_filename_key" extra picks podcast "p1", so the universe opens at that
        // podcast's overview.
        Intent intent = new Intent(app, AudioUniverseActivity.class).putExtra("podcast_filename_key", "p1");
        FragmentActivity screen = Robolectric.buildActivity(AudioUniverseActivity.class, intent).setup().get();
        Screens.settle();
        return screen;
    }

    /** The shown row of the overview that has the text. */
    private static View row(FragmentActivity screen, String text) {
        // Starting from the view holding the text, the loop climbs parents until it reaches a
        // direct child of the list. That child is the row, and tests look up its buttons by id.
        View view = Screens.withText(screen.findViewById(R.id.podcast_overview_list), text);
        while (view.getParent() != screen.findViewById(R.id.podcast_overview_list)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String status(FragmentActivity screen, String episode) {
        return ((TextView) row(screen, episode).findViewById(R.id.podcast_overview_episode_status)).getText().toString();
    }

    /** Taps the episode's download button and runs the services the app starts (queue, then download). */
    private void download(FragmentActivity screen, String episode) throws Exception {
        row(screen, episode).findViewById(R.id.podcast_overview_episode_download).performClick();
        Screens.settle();
        // The loop records the class of each service it runs, in start order, for the assertion
        // after it.
        List<Class<?>> run = new ArrayList<>();
        // Each pass takes the next recorded start request after the previous service has run. A
        // request that a running service issues itself is therefore picked up too.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            run.add(service);
            // create followed by startCommand with flags 0 and start id 1 runs one start, as the
            // system would.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            // The 300 ms sleep gives threads outside the paused main looper real time before
            // settle runs.
            Thread.sleep(300);
            Screens.settle();
        }
        // Exactly two services must have run, the queue service first and then the download
        // service.
        assertEquals(List.of(AudioDownloadQueueService.class, AudioDownloadService.class), run);
        // One more second of looper time plus settle lets posted UI updates reach the row's
        // status.
        idle(Duration.ofSeconds(1));
        Screens.settle();
    }

    private static void idle(Duration duration) {
        // The paused main looper's clock moves forward by the duration, and tasks falling due in
        // that span run.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static boolean contentEquals(Path file, byte[] bytes) {
        try {
            // The file is read inside a stream filter lambda, which cannot throw a checked
            // IOException, so any read error is rethrown as IllegalStateException.
            return Arrays.equals(Files.readAllBytes(file), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
