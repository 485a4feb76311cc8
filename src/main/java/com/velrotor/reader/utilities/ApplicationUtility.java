package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps.
 */
public final class ApplicationUtility {
    private ApplicationUtility() {
    }

    /** Starts the installed app with the application id, or shows it in the store when it is not installed. */
    public static void launchApplication(Context context, String applicationId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(applicationId);
        // A null launch intent means the package can't be launched directly, so its store page
        // opens instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
        }
        // Needed so the start also works from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
