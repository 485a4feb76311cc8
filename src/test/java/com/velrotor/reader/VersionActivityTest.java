/*
 * Opens the settings screen and clicks the preference row keyed app_summary. It then builds
 * VersionActivity from the intent that click started. The test checks that the version details
 * show the server's base URL and the debug-on text.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    /**
     * Runs after each test, whether it passed or failed, so the debug flag the test turns on does
     * not carry into other tests.
     */
    @After
    public void debugLoggingOff() {
        L.debugEnabled = false;
    }

    @Test
    public void theVersionFromTheSettingsSwitchesDebugLoggingOn() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.settle();
        ListView list = settings.findViewById(android.R.id.list);
        // Every row is checked and each row with the key is clicked. performItemClick takes i as
        // both the position and the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Preference && "app_summary".equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        Intent version = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VersionActivity screen = Robolectric.buildActivity(VersionActivity.class, version).setup().get();

        // The expected text is built from the same string resources with the same arguments, so
        // the check depends on the values the screen shows, not on the wording.
        assertEquals(screen.getString(R.string.version_details, TestApplication.SERVER.getBaseUrl(), screen.getString(R.string.version_debug_on)),
                ((TextView) screen.findViewById(R.id.version_details)).getText().toString());
    }
}
