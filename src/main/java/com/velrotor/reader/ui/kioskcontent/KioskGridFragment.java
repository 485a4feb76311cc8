package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

/** TEMP placeholder (kiosk group owns KioskGridFragment): only what DatePickerDialogFragment calls. */
public class KioskGridFragment extends Fragment {
    public boolean archiveEnabled;
    public Calendar calendar = Calendar.getInstance();

    public void loadProvisionalsForDate(Calendar calendarDate, boolean adjustedDate) {
    }
}
