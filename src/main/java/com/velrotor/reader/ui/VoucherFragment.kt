package com.velrotor.reader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import kotlinx.coroutines.launch

/**
 * Redeeming a voucher: the server checks its code (as the credential) for the issue.
 */
class VoucherFragment : BaseFragment() {

    lateinit var authenticateManager: AuthenticateManager

    lateinit var userPreferences: UserPreferences

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectVoucherFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_voucher, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val field = view.findViewById<EditText>(R.id.voucher_code)!!
        val button = view.findViewById<Button>(R.id.voucher_button)!!
        val progress = view.findViewById<ProgressBar>(R.id.voucher_progress)!!
        val error = view.findViewById<TextView>(R.id.voucher_error)!!
        button.setOnClickListener {
            val code = field.text.toString().trim()
            if (code.isEmpty()) {
                error.setText(R.string.voucher_missing)
                error.visibility = View.VISIBLE
                return@setOnClickListener
            }
            val host = activity as LoginBuyActivity
            button.isEnabled = false
            progress.visibility = View.VISIBLE
            error.visibility = View.GONE
            viewLifecycleOwner.lifecycleScope.launch {
                val refused = host.checkCredential(authenticateManager, code)
                button.isEnabled = true
                progress.visibility = View.GONE
                if (refused == null) {
                    host.onLoginSucceeded()
                } else {
                    error.text = refused
                    error.visibility = View.VISIBLE
                }
            }
        }
    }
}
