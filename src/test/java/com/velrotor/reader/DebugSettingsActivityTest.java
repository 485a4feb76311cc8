/*
 * Robolectric tests of the debug settings screen: a region title saved there must appear in the
 * kiosk's region list, and the sign-in check must report the server it asked.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug settings screen: an extra region for the region list, and the sign-in check. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest {

    @Test
    public void theDebugRegionShowsInTheRegionList() throws Exception {
        DebugSettingsActivity debug = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        Screens.settle();
        ((TextView) debug.findViewById(R.id.debug_region_title)).setText("Test region");
        debug.findViewById(R.id.debug_region_title_save).performClick();

        // The current kiosk preference is set before the kiosk is built, so it opens with the
        // region list that should hold the saved title.
        ReaderPreferenceUtilities.putString("user_config.current_kiosk", "irishtimes-regions");
        IrishTimesKioskActivity kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        Screens.settle();
        assertTrue(Screens.texts(kiosk.findViewById(R.id.L3)).contains("Test region"));
    }

    @Test
    public void theSignInCheckReportsTheServerItAsked() throws Exception {
        DebugSettingsActivity debug = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        Screens.settle();
        ((TextView) debug.findViewById(R.id.debug_server_url)).setText("http://127.0.0.1:9/");
        debug.findViewById(R.id.debug_server_url_save).performClick();
        debug.findViewById(R.id.debug_check_login).performClick();
        TextView state = debug.findViewById(R.id.debug_login_state);
        // The result comes asynchronously; the loop settles for at most 20 rounds while the state
        // still shows the checking text, and the assertion below catches a check that never ended.
        for (int i = 0; i < 20 && state.getText().toString().equals(debug.getString(R.string.debug_checking)); i++) {
            Screens.settle();
        }
        // The check must end in the invalid-login message, naming TestApplication.SERVER's base
        // URL and AuthenticationException.
        assertEquals(debug.getString(R.string.debug_login_invalid, TestApplication.SERVER.getBaseUrl(), "AuthenticationException"),
                state.getText().toString());
    }
}
