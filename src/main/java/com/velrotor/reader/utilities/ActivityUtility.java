package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.Application;

/**
 * Helpers around activities and their intents.
 */
public final class ActivityUtility {
    private ActivityUtility() {
    }

    /** An intent for the activity class of this app, or null when there is no such class. */
    public static Intent createIntent(String className) {
        try {
            // Checks that the class exists; a name without a class gives null instead of an intent
            // that fails when started.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        return new Intent().setClassName(Application.getAppContext(), className);
    }

    /** The value kept in the saved state, else the one in the intent's extras (null when neither has it). */
    public static Object getExtra(Intent intent, Bundle savedInstanceState, String key) {
        // Saved state wins, so a value stored before recreation overrides the original extra;
        // containsKey lets a stored null win too.
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.get(key);
        }
        Bundle extras = intent != null ? intent.getExtras() : null;
        return extras != null ? extras.get(key) : null;
    }

    public static boolean getBooleanExtra(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
        Object value = getExtra(intent, savedInstanceState, key);
        // A missing value or one of another type gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /** Starts the app afresh from its launcher screen and closes the activity's task. */
    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // With NEW_TASK, CLEAR_TASK removes the activities of the launcher's task before it
        // starts; finishAffinity then closes this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}
