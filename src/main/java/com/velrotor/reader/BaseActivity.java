package com.velrotor.reader;

import androidx.appcompat.app.AppCompatActivity;

import com.velrotor.reader.base.tracking.TrackingUtilities;

/**
 * Base of the reader's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** The app's tracking, switched on or off by the user's consent. */
    public TrackingUtilities tracker = TrackingUtilities.INSTANCE;
}
