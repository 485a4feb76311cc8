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
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import kotlinx.coroutines.launch

/**
 * Sign-in with a subscription number: the server checks it (as the credential) for the issue, and the number is kept for the user.
 */
class SubscriptionFragment : BaseFragment() {

    lateinit var authenticateManager: AuthenticateManager

    lateinit var userPreferences: UserPreferences

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectSubscriptionFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_subscription, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val field = view.findViewById<EditText>(R.id.subscription_number)!!
        val button = view.findViewById<Button>(R.id.subscription_button)!!
        val progress = view.findViewById<ProgressBar>(R.id.subscription_progress)!!
        val error = view.findViewById<TextView>(R.id.subscription_error)!!
        button.setOnClickListener {
            val code = field.text.toString().trim()
            if (code.isEmpty()) {
                error.setText(R.string.subscription_missing)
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
                    User.setSubscriptionNumber(code)
                    User.setLoggedIn(true)
                    TrackingUtilities.trackLogin()
                    host.onLoginSucceeded()
                } else {
                    error.text = refused
                    error.visibility = View.VISIBLE
                }
            }
        }
    }
}
