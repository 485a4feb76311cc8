/*
 * Drives the kiosk's navigation drawer under Robolectric and checks where each entry leads. The
 * open helper builds a screen and empties the application's queue of started intents, so the
 * intent that tap reads from the same queue comes from that click alone. Most tests compare that
 * intent with an expected activity class, URI or referrer extra. The consent and privacy-centre
 * tests instead read back what was stored in preferences or in the OneTrust SDK. The static
 * ITWebActivity.useCustomTabs flag is shared with other tests and is restored in a finally block.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.velrotor.areader.ITWebActivity;
import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.areader.OneTrustSplachScreenActivity;
import com.velrotor.areader.WelcomeScreenKioskActivity;
import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The navigation drawer as the kiosk hosts it: its button and every item. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * setup() runs the screen through create, start and resume. The loop below then takes every
     * intent the screen started on its own, so the queue is empty when the caller taps something.
     */
    private static <T extends BaseActivity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Screens.settle();
        while (startedActivity() != null) {
            // what the screen started by itself is not asked about
        }
        return activity;
    }

    private static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the next intent started after the click, or null when the click started no activity.
     */
    private static Intent tap(BaseActivity screen, int item) throws Exception {
        screen.findViewById(item).performClick();
        Screens.settle();
        return startedActivity();
    }

    @Test
    public void theKioskToolbarButtonOpensTheDrawer() throws Exception {
        IrishTimesKioskActivity kiosk = open(IrishTimesKioskActivity.class);
        assertFalse(kiosk.isNavigationDrawerOpen());

        // The click only starts the drawer's slide, and the frame loop below lets it finish.
        Screens.navigationButton(kiosk.getToolbar()).performClick();
        // the drawer slides in over the frames the screen draws
        View screen = kiosk.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames of 16 ms advance the main looper by 480 ms in all, with a draw after each
        // step as a display would do.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        assertTrue(kiosk.isNavigationDrawerOpen());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        String server = TestApplication.SERVER.getBaseUrl();
        // Flat pairs: each even index holds a drawer item id and the next index holds its expected
        // target. The target is an activity class, or a URI string for items that open a URL.
        Object[] itemsAndScreens = {
                R.id.nav_drawer_item_start, WelcomeScreenKioskActivity.class,
                R.id.nav_drawer_item_library, LibraryActivity.class,
                R.id.nav_drawer_item_archive_search, ArchiveSearchActivity.class,
                R.id.nav_drawer_item_rss, RssActivity.class,
                R.id.nav_drawer_item_bookmarks, BookmarksActivity.class,
                R.id.nav_drawer_item_youtube, YoutubeOverviewActivity.class,
                R.id.nav_drawer_item_audio, AudioUniverseActivity.class,
                R.id.nav_drawer_item_web, server + "pages/web.html",
                R.id.nav_drawer_item_web_link, ITWebActivity.class,
                R.id.nav_drawer_item_partner_app, "market://details?id=com.velrotor.partner",
                R.id.nav_drawer_item_settings, SettingsActivity.class,
                R.id.nav_drawer_item_help, WebActivity.class,
                R.id.nav_drawer_item_info, WebActivity.class,
        };
        IrishTimesKioskActivity kiosk = open(IrishTimesKioskActivity.class);
        // Steps by two, so i always lands on an item id and i + 1 on its target; the array length
        // must stay even.
        for (int i = 0; i < itemsAndScreens.length; i += 2) {
            Intent started = tap(kiosk, (Integer) itemsAndScreens[i]);
            Object expected = itemsAndScreens[i + 1];
            // The item's resource entry name is the assertion message, so a failure names the
            // drawer entry.
            String name = kiosk.getResources().getResourceEntryName((Integer) itemsAndScreens[i]);
            // Explicit intents are matched by their component's class name. An intent without a
            // component, such as the web page or partner app one, is matched by its data string
            // instead.
            assertEquals(name, expected instanceof Class ? ((Class<?>) expected).getName() : expected,
                    started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString());
        }
    }

    @Test
    public void aWebLinkInACustomTabNamesTheAppAsReferrer() throws Exception {
        // Static flag read by ITWebActivity; the finally block sets it back to false so later
        // tests take the other path.
        ITWebActivity.useCustomTabs = true;
        try {
            Intent tab = tap(open(IrishTimesKioskActivity.class), R.id.nav_drawer_item_web_link);
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            // The referrer must be the android-app scheme followed by this application's package
            // name.
            assertEquals(Uri.parse("android-app://" + RuntimeEnvironment.getApplication().getPackageName()),
                    tab.getParcelableExtra(Intent.EXTRA_REFERRER));
        } finally {
            ITWebActivity.useCustomTabs = false;
        }
    }

    @Test
    public void theConsentDialogStoresTheChoiceAndRestartsAtTheSplash() throws Exception {
        IrishTimesKioskActivity kiosk = open(IrishTimesKioskActivity.class);
        SharedPreferences consent = kiosk.getSharedPreferences(ConsentPreferences.PREFERENCES, Context.MODE_PRIVATE);
        kiosk.findViewById(R.id.nav_drawer_item_consent).performClick();
        Screens.settle();
        // While the consent dialog shows, its open flag is stored as true.
        assertTrue(consent.getBoolean(ConsentPreferences.KEY_CONSENT_DIALOG_OPEN, false));

        kiosk.getSupportFragmentManager().findFragmentByTag("GDPR3ConsentDialog").getView()
                .findViewById(R.id.gdpr3_accept_all).performClick();
        Screens.settle();
        assertTrue(kiosk.getUserPreferences().isConsentGiven());
        assertTrue(kiosk.getUserPreferences().isTrackingAllowed());
        // The default here is true, so the check passes only if false was actually written, not
        // merely because the key is absent.
        assertFalse(consent.getBoolean(ConsentPreferences.KEY_CONSENT_DIALOG_OPEN, true));
        assertTrue(consent.contains(ConsentPreferences.KEY_CONSENT_DATE));
        // Accepting restarts the app at the splash screen and finishes the kiosk.
        assertEquals(OneTrustSplachScreenActivity.class.getName(), startedActivity().getComponent().getClassName());
        assertTrue(kiosk.isFinishing());
    }

    @Test
    public void thePrivacyCentreStoresAGroupsChoice() throws Exception {
        IrishTimesKioskActivity kiosk = open(IrishTimesKioskActivity.class);
        kiosk.findViewById(R.id.nav_drawer_item_privacy_centre).performClick();
        Screens.settle();
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        // Selects the first list item before confirming with the positive button.
        shadowOf(centre).clickOnItem(0);
        centre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // A fresh SDK instance reads back the stored choices: 1 for the first group, which was
        // checked, and 0 for the second.
        OTPublishersHeadlessSDK consent = new OTPublishersHeadlessSDK(kiosk);
        assertEquals("performance", 1, consent.getConsentStatusForGroupId("C0002"));
        assertEquals("functional", 0, consent.getConsentStatusForGroupId("C0003"));
    }

    @Test
    public void theInfoPageOfflineShowsItsStoredCopy() throws Exception {
        tap(open(IrishTimesKioskActivity.class), R.id.nav_drawer_item_info);
        // The first tap runs while the network is still up; the expected URL is the file URL of
        // info.html in Storage.
        String copy = "file://" + Storage.getInstance().getFile("info.html").getAbsolutePath();

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Intent page = tap(open(BookmarksActivity.class), R.id.nav_drawer_item_info);
        // Robolectric only records the returned intent and does not start it, so the test builds
        // the WebActivity from it to see which URL its web view loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals(copy, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
