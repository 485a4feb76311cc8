/*
 * Starts the kiosk and settings activities under Robolectric and checks what the app shows, sends
 * to the server at TestApplication.SERVER, or stores: a pull notice dialog, the titles registered
 * for this install's push token, and the saved ad package. startKiosk builds and settles the
 * kiosk, while chooseRegion and clickPushSetting tap through the views and settle afterwards.
 * noticesShown counts the shown dialogs whose message equals NEWEST_NOTICE, so it depends on text,
 * not dialog order. Within one test each push setting tap flips registration, so the order of taps
 * decides the expected titles.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.reader.Screens;
import com.velrotor.reader.TestApplication;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.utilities.AdUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ie.irishtimes.reader.R;

/** What the kiosk and settings send to and fetch from the server: pull notices, push registration, ad packages. */
@RunWith(RobolectricTestRunner.class)
public class KioskServerMessagesTest {
    /**
     * This text is compared with the whole message of each shown dialog.
     */
    private static final String NEWEST_NOTICE = "The weekend edition now comes with its own supplements.";

    @Test
    public void aNoticeNewerThanTheStoredIdShowsOnce() throws Exception {
        // Storing id 1 makes the server's newest notice count as unseen, so starting the kiosk
        // must show it once.
        ReaderPreferenceUtilities.putInt("PULL_NOTIFICATION_ID", 1);
        ActivityController<IrishTimesKioskActivity> kiosk = startKiosk();
        assertEquals(1, noticesShown());

        // ShadowDialog keeps every dialog shown so far. Showing the notice again after pause,
        // stop, restart, start and resume would therefore raise the count to 2.
        kiosk.pause().stop().restart().start().resume();
        Screens.settle();
        assertEquals(1, noticesShown());
    }

    @Test
    public void pushRegistrationSendsThisInstallsTokenWithAllTitlesAndSwitchingOffUnregisters() throws Exception {
        startKiosk();
        // getResult is read without waiting, so the token task has to be complete by the time
        // startKiosk returns.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        List<String> allTitles = List.of("irishtimes", "irishtimes-weekend");
        assertEquals(allTitles, TestApplication.SERVER.pushTitles(token));

        // A fresh settings screen is built. The first tap must leave no registered titles, and the
        // second must register both titles again.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        Screens.settle();
        clickPushSetting(settings);
        assertEquals(List.of(), TestApplication.SERVER.pushTitles(token));
        clickPushSetting(settings);
        assertEquals(allTitles, TestApplication.SERVER.pushTitles(token));
    }

    @Test
    public void choosingARegionStoresTheAdPackageOfItsTitles() throws Exception {
        // The current kiosk is set before startKiosk, so the kiosk activity is built for the kiosk
        // whose region page chooseRegion taps.
        UserConfig.setCurrentKiosk("irishtimes-regions");
        chooseRegion(startKiosk().get(), "Weekend");

        // The stored ad package is read as text in the platform charset. It must mention
        // "weekend-1" but not "daily-1", and the assert message prints the whole package if not.
        String adPackage = new String(Files.readAllBytes(Storage.getInstance().getFile(AdUtility.AD_PACKAGE_FILE).toPath()));
        assertTrue(adPackage, adPackage.contains("weekend-1") && !adPackage.contains("daily-1"));
    }

    @Test
    public void withPushSwitchedOffChoosingARegionRegistersNothing() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        Screens.settle();
        // Push is switched off before the kiosk starts and before the region is chosen.
        clickPushSetting(settings);
        UserConfig.setCurrentKiosk("irishtimes-regions");
        chooseRegion(startKiosk().get(), "Weekend");

        CountDownLatch sent = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order. Once this task has counted down,
        // everything queued on it earlier has run, and only then is the empty registration
        // checked.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(30, TimeUnit.SECONDS));
        assertEquals(List.of(), TestApplication.SERVER.pushTitles(FirebaseMessaging.getInstance().getToken().getResult()));
    }

    /** Taps the region of that name on the kiosk's region page. */
    private static void chooseRegion(IrishTimesKioskActivity kiosk, String name) throws InterruptedException {
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // The region page is the pager's first item; settle lets the pager build its views.
        pager.setCurrentItem(0);
        Screens.settle();

        View region = Screens.withText(pager, name);
        // The text view itself may have no click listener, so the loop climbs to the nearest
        // ancestor that has one and taps that.
        while (!region.hasOnClickListeners()) {
            region = (View) region.getParent();
        }
        region.performClick();
        // Three seconds of main looper time let delayed work after the tap run before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.settle();
    }

    private static ActivityController<IrishTimesKioskActivity> startKiosk() throws InterruptedException {
        ActivityController<IrishTimesKioskActivity> kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IrishTimesKioskActivity.class)).setup();
        Screens.settle();
        return kiosk;
    }

    private static int noticesShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without an android.R.id.message view are skipped, not counted.
            TextView message = dialog.findViewById(android.R.id.message);
            shown += message != null && NEWEST_NOTICE.contentEquals(message.getText()) ? 1 : 0;
        }
        return shown;
    }

    /** Taps the push messages checkbox in the settings list. */
    private static void clickPushSetting(SettingsActivity settings) throws InterruptedException {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        // The preference is looked up by key and matched by identity against the ListView's items,
        // which are the Preference objects. performItemClick with a view from the adapter then
        // clicks it as a tap in the list would.
        Object push = fragment.findPreference("com.velrotor.reader.google_cloud_messaging_enabled");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == push) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        Screens.settle();
    }
}
