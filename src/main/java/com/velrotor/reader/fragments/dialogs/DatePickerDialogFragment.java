package com.velrotor.reader.fragments.dialogs;

import androidx.fragment.app.DialogFragment;

import java.util.Date;

/** TEMP placeholder (the archive group's dialog replaces it). */
public class DatePickerDialogFragment extends DialogFragment {
    public void setDateRange(Date minDate, Date maxDate) {
    }
}
