/*
 * Builds a dialog with a title, the licences text from string resources and an OK button. The
 * framework calls onCreateDialog to build the dialog.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.velrotor.reader.R;

/**
 * The open-source libraries the app is built with and their licences.
 */
public class OpenSourceLicensesDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has a null listener, so a tap only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.open_source_licenses_title)
                .setMessage(R.string.open_source_licenses_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
