// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, Google's YouTubeAndroidPlayerApi.jar), which no registry serves; the player inside is android-youtube-player core.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why a player could not be set up. */
public enum YouTubeInitializationResult {
    SUCCESS,
    /** The embedded player could not be created (e.g. the device has no WebView). */
    INTERNAL_ERROR;

    /** Nothing the user can install or enable mends an error of the embedded player. */
    public boolean isUserRecoverableError() {
        return false;
    }

    /** A dialog that tells the error; the request code is for a recovery flow the embedded player doesn't have. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
