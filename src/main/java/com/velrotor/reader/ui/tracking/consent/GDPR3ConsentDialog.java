package com.velrotor.reader.ui.tracking.consent;

import androidx.fragment.app.DialogFragment;

/** TEMP placeholder (the account group's dialog replaces it). */
public class GDPR3ConsentDialog extends DialogFragment {
    public static GDPR3ConsentDialog newInstance() {
        return new GDPR3ConsentDialog();
    }
}
