/*
 * A Robolectric test of the welcome page a new install gets over the kiosk: the start helper walks
 * through the splash, and the test checks the page shows once, loads the onboarding URL and closes
 * from its toolbar.
 */
package com.velrotor.areader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.velrotor.reader.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ie.irishtimes.reader.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenKioskActivityTest {

    /** The app's start: the splash (accepting the consent banner when it shows), then the screen it opens. */
    private static WelcomeScreenKioskActivity start() throws Exception {
        OneTrustSplachScreenActivity splash = Robolectric.buildActivity(OneTrustSplachScreenActivity.class).setup().get();
        Screens.settle();
        View accept = Screens.withText(splash.getWindow().getDecorView(), "Accept all");
        // The banner shows only while no consent choice is stored, so a second start in the same
        // test finds no button and goes straight on.
        if (accept != null) {
            accept.performClick();
            Screens.settle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeScreenKioskActivity.class.getName(), next.getComponent().getClassName());
        // The kiosk is built from the intent the splash started, so it gets the same extras.
        WelcomeScreenKioskActivity kiosk = Robolectric.buildActivity(WelcomeScreenKioskActivity.class, next).setup().get();
        Screens.settle();
        return kiosk;
    }

    @Test
    public void aNewInstallShowsTheWelcomePageOverTheKioskOnce() throws Exception {
        WelcomeScreenKioskActivity kiosk = start();
        DialogFragment welcome = (DialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag("welcome_screen");
        assertTrue(welcome.getDialog().isShowing());
        WebView page = welcome.getView().findViewById(R.id.webview);
        assertEquals(kiosk.getString(R.string.onboarding_url), shadowOf(page).getLastLoadedUrl());

        // The toolbar's navigation button closes the page; after settling, the fragment must be
        // gone from the fragment manager.
        Screens.navigationButton(welcome.getView().findViewById(R.id.toolbar)).performClick();
        Screens.settle();
        assertNull(kiosk.getSupportFragmentManager().findFragmentByTag("welcome_screen"));

        // A second start in the same test must not show the page again once it was closed.
        WelcomeScreenKioskActivity again = start();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("welcome_screen"));
    }
}
