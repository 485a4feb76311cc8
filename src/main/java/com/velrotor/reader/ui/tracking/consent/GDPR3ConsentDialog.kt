package com.velrotor.reader.ui.tracking.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseKtActivity

/**
 * The GDPR consent dialog: the consent texts, then accept all, deny all, or manage (choose tracking
 * and save), or leave the app. The choice ends the flow in the activity's [Consent3SharedViewModel];
 * the screen that opened the dialog stores it.
 */
class GDPR3ConsentDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back and taps outside can't close the dialog, so it ends only through its buttons.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_gdpr3_consent, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! makes a layout without these ids fail when the view is created rather than on a
        // tap.
        val allowTracking = view.findViewById<CheckBox>(R.id.gdpr3_allow_tracking)!!
        val save = view.findViewById<Button>(R.id.gdpr3_save)!!
        view.findViewById<Button>(R.id.gdpr3_accept_all)!!.setOnClickListener { finishFlow(true) }
        view.findViewById<Button>(R.id.gdpr3_deny_all)!!.setOnClickListener { finishFlow(false) }
        // Manage only reveals the checkbox and save; the flow ends when save is tapped.
        view.findViewById<Button>(R.id.gdpr3_manage)!!.setOnClickListener {
            allowTracking.visibility = View.VISIBLE
            save.visibility = View.VISIBLE
        }
        save.setOnClickListener { finishFlow(allowTracking.isChecked) }
        // Leaving closes all of the app's activities in this task without ending the flow, so no
        // choice is reported.
        view.findViewById<Button>(R.id.gdpr3_exit_app)!!.setOnClickListener { requireActivity().finishAffinity() }
    }

    private fun finishFlow(allowTracking: Boolean) {
        (requireActivity() as BaseKtActivity).getViewModel(Consent3SharedViewModel::class.java).finishFlow(allowTracking)
        dismiss()
    }

    companion object {
        /** Called by name (reflection) by the screens that open the dialog. */
        @JvmStatic
        fun newInstance(): GDPR3ConsentDialog = GDPR3ConsentDialog()
    }
}
