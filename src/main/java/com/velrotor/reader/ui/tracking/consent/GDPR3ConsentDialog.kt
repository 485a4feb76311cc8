package com.velrotor.reader.ui.tracking.consent

import androidx.fragment.app.DialogFragment

class GDPR3ConsentDialog : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): GDPR3ConsentDialog = GDPR3ConsentDialog()
    }
}
