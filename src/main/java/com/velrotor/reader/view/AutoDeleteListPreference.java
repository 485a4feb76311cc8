package com.velrotor.reader.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The settings' auto-delete period, whose choice can be opened from outside the list (the kiosk's
 * auto-delete suggestion opens the settings straight into it).
 */
public class AutoDeleteListPreference extends ListPreference {

    public AutoDeleteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the choice of periods. */
    public void openDialog() {
        // showDialog is protected in the base class. A null state opens the dialog fresh, with no
        // saved state restored.
        showDialog(null);
    }
}
