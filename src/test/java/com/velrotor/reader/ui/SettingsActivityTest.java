/*
 * Drives the settings screen under Robolectric, one preference per test. Most tests first seed
 * stored preferences, database rows, system-service state or static fields. They then open the
 * activity through open(), act with tap() or choose(), and check preferences, the database, the
 * job scheduler or user state. The fields screen and settings are filled by open(), or in one test
 * by the test itself, so preference, tap and choose only work after that. downloadFreeIssue stores
 * a real catalog through the download path for tests that watch what a setting does to stored
 * issues. The nested ContextImpl shadow adds a second external files directory so storage can move
 * between two volumes.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.Screens;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** The settings screen as the drawer opens it, one preference at a time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Set by open(); its fragment manager holds the preference fragment that all the helpers read.
     */
    private SettingsActivity screen;
    /**
     * Null until open() has run, so preference, tap and choose throw a NullPointerException if
     * called before it.
     */
    private PreferenceFragment settings;

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume. The settings fragment is
        // looked up only after the queued work has been settled, so the lookup sees the fragment
        // the activity attached.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.settle();
        settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    private <T extends Preference> T preference(String key) {
        // Unchecked cast to whatever type the caller assigns the result to. A wrong type fails
        // with a ClassCastException at the caller, and an unknown key gives null.
        return (T) settings.findPreference(key);
    }

    private void tap(String key) throws Exception {
        // Uses the same click path a user tap takes, so click listeners and checkbox toggling both
        // run. Settling afterwards lets dialogs, toasts and scheduled jobs appear before the test
        // asserts.
        preference(key).performClick(settings.getPreferenceScreen());
        Screens.settle();
    }

    private void choose(String key, String value) throws Exception {
        ListPreference list = preference(key);
        // ListPreference.setValue does not call the change listener, so the listener is asked
        // first and the value is stored only if it accepts, as the list dialog does. With no
        // listener the value is always stored.
        if (list.getOnPreferenceChangeListener() == null || list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
        Screens.settle();
    }

    private static Catalog downloadFreeIssue() {
        // Fetches the provisional listing of catalog 101, blocks on it and takes its first item.
        ProvisionalItem item = GenericComponentWrapper.Companion.obtainComponent(RuntimeEnvironment.getApplication())
                .provideKioskRepository().getProvisional("irishtimes", 101).blockingGet().getProvisionalItems().get(0);
        // The download must report success, so a failed download fails the calling test here
        // rather than at a later assertion.
        assertTrue(new DownloadManager().download(item, true, true));
        // The catalog is read back from the database, so the caller gets the stored row and not
        // the downloaded item.
        return DatabaseHelper.getInstance().getCatalog("irishtimes", 101);
    }

    private static boolean scheduled() {
        // Counts any pending job on the system scheduler, with no check of which job it is.
        return !RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty();
    }

    @Test
    public void autoDownloadIsRefusedWithoutMobileDownloadsAndScheduledWithThem() throws Exception {
        open();
        // With mobile downloads off, turning auto download on is refused: the box stays unchecked,
        // a dialog is shown and no job is pending.
        tap("com.velrotor.reader.use_auto_download");
        assertFalse(((CheckBoxPreference) preference("com.velrotor.reader.use_auto_download")).isChecked());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(scheduled());

        // Allowing mobile downloads is expected to clear see_mobile_network_dialog as well. After
        // that, the same auto download tap is accepted and a job gets scheduled.
        tap("download_on_mobile_network");
        assertFalse(((CheckBoxPreference) preference("see_mobile_network_dialog")).isChecked());
        tap("com.velrotor.reader.use_auto_download");
        assertTrue(scheduled());
    }

    @Test
    public void autoDeleteOffMakesNoStoredIssueDeletable() throws Exception {
        Catalog catalog = downloadFreeIssue();
        // The issue is marked deletable and the period set to 7 before the screen opens, so
        // choosing 0 is a real change.
        catalog.setDeletable(true);
        DatabaseHelper.getInstance().saveCatalog(catalog);
        ReaderPreferenceUtilities.putString("auto_delete", "7");
        open();

        choose("auto_delete", "0");
        // The catalog is read fresh from the database, so the check sees what the setting wrote
        // and not the local object.
        assertFalse(DatabaseHelper.getInstance().getCatalog("irishtimes", 101).isDeletable());
    }

    @Test
    public void trackingCanBeSwitchedOff() throws Exception {
        // Tracking is initialised first, so the checkbox starts checked and one tap must clear
        // both the stored flag and the tracking utility's own state.
        TrackingUtilities.INSTANCE.initTracking(RuntimeEnvironment.getApplication());
        open();
        assertTrue(((CheckBoxPreference) preference("com.velrotor.reader.google_analytics_enabled")).isChecked());
        tap("com.velrotor.reader.google_analytics_enabled");
        assertFalse(AppPrefs.Companion.getInstance().isTrackingEnabled());
        assertFalse(TrackingUtilities.INSTANCE.isTrackingEnabled());
    }

    @Test
    public void pushMessagesNeedTheSystemsNotificationPermission() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notifications are off at the system level, so the tap must leave the box unchecked,
        // request POST_NOTIFICATIONS and show the enable-notifications toast.
        shadowOf(notifications).setNotificationsEnabled(false);
        open();
        CheckBoxPreference push = preference("com.velrotor.reader.google_cloud_messaging_enabled");
        assertFalse(push.isChecked());
        tap("com.velrotor.reader.google_cloud_messaging_enabled");
        assertFalse(push.isChecked());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(screen.getString(R.string.enable_notifications_message), ShadowToast.getTextOfLatestToast());

        // Once the system allows notifications, the same tap checks the box and stores the push
        // flag.
        shadowOf(notifications).setNotificationsEnabled(true);
        tap("com.velrotor.reader.google_cloud_messaging_enabled");
        assertTrue(push.isChecked());
        assertTrue(ReaderPreferenceUtilities.getBoolean("com.velrotor.reader.google_push_messaging", false));
    }

    @Test
    public void trackingHasNoOptOutWhenNoTrackerIsConfigured() throws Exception {
        // The static volatileResources field is swapped by reflection for a subclass. It answers
        // false only for R.bool.use_analytics and defers every other id, so the screen is built as
        // if no tracker were set up and the tracking preference must be absent.
        Field field = Application.class.getDeclaredField("volatileResources");
        field.setAccessible(true);
        field.set(null, new VolatileResources(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean getBoolean(int id) {
                return id != R.bool.use_analytics && super.getBoolean(id);
            }
        });
        open();
        assertNull(preference("com.velrotor.reader.google_analytics_enabled"));
    }

    @Test
    public void thePermissionAnswerReachesTheSettingsAfterARotation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The controller is kept because the test recreates the activity later; open() would
        // discard it.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen = controller.get();
        Screens.settle();
        settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settings_container);
        tap("com.velrotor.reader.google_cloud_messaging_enabled");
        // The request code of the permission request is saved so the answer can be delivered to
        // the later instance.
        int request = shadowOf(screen).getLastRequestedPermission().requestCode;

        // recreate() builds a new activity as a rotation does. The grant goes to that new
        // instance, so the push flag is stored only if the answer reaches the recreated settings.
        controller.recreate();
        Screens.settle();
        controller.get().onRequestPermissionsResult(request, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(ReaderPreferenceUtilities.getBoolean("com.velrotor.reader.google_push_messaging", false));
    }

    @Test
    public void aStoredIssueStaysReadableOnceTheSettingsOpened() throws Exception {
        Catalog catalog = downloadFreeIssue();
        // The screen is only opened. The check is that opening settings alone leaves every page of
        // the downloaded issue in place.
        open();
        assertTrue(catalog.getMissingPages().isEmpty());
    }

    @Test
    public void signOutForgetsASubscriptionNumberSignIn() throws Exception {
        // A sign-in by subscription number: sign_out must clear both the logged-in flag and the
        // stored number.
        User.setSubscriptionNumber("40017");
        User.setLoggedIn(true);
        open();
        tap("sign_out");
        assertFalse(User.isLoggedIn());
        assertNull(GenericComponentWrapper.Companion.obtainComponent(screen.getApplication()).getUserPreferences().getSubscriptionNumber());
    }

    /** A device with an SD card: the app's second external files directory is on it. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithSdCard extends ShadowContextImpl {
        /**
         * Static because Robolectric creates the shadow itself. The test must set it before
         * storage asks for directories; otherwise File(null, child) resolves against the working
         * directory.
         */
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // mkdirs makes the directory exist, as a mounted volume's app directory would. The
            // normal external files directory comes first and the card directory second.
            File files = new File(card, "Android/data/files");
            files.mkdirs();
            return new File[] {getExternalFilesDir(type), files};
        }
    }

    @Test
    @Config(shadows = WithSdCard.class)
    public void issuesMovedToTheSdCardAndBackStayReadable() throws Exception {
        // Both volumes are marked mounted before the download, so the issue lands on the device
        // volume, and device records that base directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WithSdCard.card = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowEnvironment.setExternalStorageState(WithSdCard.card, Environment.MEDIA_MOUNTED);
        Catalog catalog = downloadFreeIssue();
        File device = Storage.getInstance().getBaseDirectory();
        open();

        // Moving to SD_CARD must store the choice, put the base directory under the card, keep
        // every page readable and remove the old device directory.
        choose("storage_location", "SD_CARD");
        assertEquals("SD_CARD", ReaderPreferenceUtilities.getString("storage_location"));
        assertTrue(Storage.getInstance().getBaseDirectory().getPath().startsWith(WithSdCard.card.getPath()));
        assertTrue(catalog.getMissingPages().isEmpty());
        assertFalse(device.exists());

        // Moving back to EXTERNAL must return to the very same base directory, again without
        // losing a page.
        choose("storage_location", "EXTERNAL");
        assertEquals(device, Storage.getInstance().getBaseDirectory());
        assertTrue(catalog.getMissingPages().isEmpty());
    }
}
