/*
 * Robolectric tests of the consent splash: each launches it, idles the main looper, taps banner
 * buttons by their text and reads the next started activity from the application's shadow, which
 * takes it off the queue. They cover the first choice, a stored choice on later starts, the
 * forced-update state, and how the stored consent switches TrackingUtilities on or off, also after
 * a restart made by forgetting the consent wrapper.
 */
package com.velrotor.areader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velrotor.reader.Application;
import com.velrotor.reader.Screens;
import com.velrotor.reader.TestApplication;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.VolatileResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import ie.irishtimes.reader.R;

@RunWith(RobolectricTestRunner.class)
public class OneTrustSplachScreenActivityTest {
    /**
     * Compared with the class name of the started intent's component.
     */
    private static final String KIOSK = "com.velrotor.areader.WelcomeScreenKioskActivity";

    @Before
    public void trackingOff() {
        // Every test starts with tracking off, so a test that expects it on sees a change made by
        // the splash.
        TrackingUtilities.INSTANCE.setTrackingEnabled(false);
    }

    private static ActivityController<OneTrustSplachScreenActivity> launch() {
        ActivityController<OneTrustSplachScreenActivity> controller =
                Robolectric.buildActivity(OneTrustSplachScreenActivity.class).setup();
        // Runs what setup posted to the main looper, so the screen has settled before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void tap(OneTrustSplachScreenActivity activity, String text) {
        View button = Screens.withText(activity.getWindow().getDecorView(), text);
        // Fails with the button's text rather than a NullPointerException when the button is not
        // on screen.
        assertNotNull(text + " is shown", button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent startedActivity() {
        // Each call removes the intent it returns from the queue, so a second call returns null
        // unless another activity was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutConsentTheBannerWaitsThenAcceptAllOpensTheKiosk() {
        OneTrustSplachScreenActivity activity = launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertNull("nothing starts before the choice", startedActivity());
        assertFalse(activity.isFinishing());

        tap(activity, "Accept all");

        assertEquals(KIOSK, startedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingStartsTheKioskOnce() {
        tap(launch().get(), "Accept all");
        assertEquals(KIOSK, startedActivity().getComponent().getClassName());
        // The second read being null shows that Accept all started exactly one activity.
        assertNull(startedActivity());
    }

    @Test
    public void aSplashShownAgainBeforeTheChoiceShowsTheBanner() {
        ActivityController<OneTrustSplachScreenActivity> first = launch();
        // The first splash is finished and destroyed without a choice, so nothing is stored; the
        // second one must still offer the banner, which tap asserts.
        first.get().finish();
        first.pause().stop().destroy();

        OneTrustSplachScreenActivity again = launch().get();
        tap(again, "Accept all");
        assertEquals(KIOSK, startedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aStoredChoiceMovesOnWithoutTheBanner() {
        tap(launch().get(), "Reject all");
        assertEquals(KIOSK, startedActivity().getComponent().getClassName());

        OneTrustSplachScreenActivity again = launch().get();
        // With Reject all stored, the second splash shows no Accept all button yet still starts
        // the kiosk and finishes.
        assertNull(Screens.withText(again.getWindow().getDecorView(), "Accept all"));
        assertEquals(KIOSK, startedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aForcedUpdateKeepsTheSplashAndOpensTheStore() throws Exception {
        // Replaces the static volatileResources field of Application by reflection with resources
        // that report force_update as true and defer every other boolean to the real ones.
        Field field = Application.class.getDeclaredField("volatileResources");
        field.setAccessible(true);
        field.set(null, new VolatileResources(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.force_update || super.getBoolean(id);
            }
        });
        OneTrustSplachScreenActivity activity = launch().get();

        assertEquals(activity.getString(R.string.please_update_app),
                activity.<android.widget.TextView>findViewById(R.id.splash_status_text).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_status_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_open_play_store_button).getVisibility());

        // In this state a click on the splash starts a view intent whose data carries the app's
        // package name as the id query parameter, and the splash stays open.
        activity.findViewById(R.id.splash).performClick();
        Intent store = startedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getPackageName(), store.getData().getQueryParameter("id"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePerformanceGroupSwitchesTrackingWhileTheSplashIsInFront() {
        ActivityController<OneTrustSplachScreenActivity> controller = launch();
        tap(controller.get(), "Accept all");
        assertTrue(TrackingUtilities.INSTANCE.isTrackingEnabled());
        // After the choice a receiver for the C0002 action is registered; pausing the splash must
        // unregister it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("C0002")));

        controller.pause();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("C0002")));
    }

    @Test
    public void rejectingThePerformanceGroupSwitchesTrackingOff() {
        // Tracking is switched on first, so the false after Reject all shows the choice turned it
        // off.
        TrackingUtilities.INSTANCE.setTrackingEnabled(true);
        tap(launch().get(), "Reject all");
        assertFalse(TrackingUtilities.INSTANCE.isTrackingEnabled());
    }

    @Test
    public void aNewStartAppliesTheStoredConsent() throws Exception {
        tap(launch().get(), "Accept all");
        // Tracking is turned off by hand before the restart, so the true afterwards shows the new
        // start read the stored Accept all back.
        TrackingUtilities.INSTANCE.setTrackingEnabled(false);
        startAgain();
        assertTrue(TrackingUtilities.INSTANCE.isTrackingEnabled());

        // The second half changes the stored choice through the privacy centre in the kiosk's
        // drawer, then forces tracking on; the next restart must switch it off again from the
        // changed choice.
        IrishTimesKioskActivity kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        Screens.settle();
        kiosk.findViewById(R.id.nav_drawer_item_privacy_centre).performClick();
        Screens.settle();
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(centre).clickOnItem(0);
        centre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        TrackingUtilities.INSTANCE.setTrackingEnabled(true);
        startAgain();
        assertFalse(TrackingUtilities.INSTANCE.isTrackingEnabled());
    }

    /** The app started anew: its process has no consent wrapper yet. */
    private static void startAgain() {
        TestApplication.forget(Onetrust.class);
        launch();
    }
}
