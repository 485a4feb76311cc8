/*
 * Login form fragment. On a fresh start it fills the user-name field with the stored user name. It
 * then mirrors the view model's state into the progress bar, the login button and the error text.
 * A tap on the button passes the typed credentials, the host's provisional item and its validation
 * source to the view model. When the state becomes LoggedIn, the host is told. Both the click and
 * the observer cast the activity to LoginBuyActivity, so the fragment needs that host.
 */
package com.velrotor.reader.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.LoginBuyActivity

/**
 * The login form of the login/buy screen: user name (the last one used filled in) and password.
 */
class StandardLoginFragment : BaseFragment() {

    /**
     * Assigned by StandardLoginFragment_MembersInjector and read in onViewCreated, so injection
     * must happen before the view is created.
     */
    lateinit var userPreferences: UserPreferences

    private lateinit var viewModel: StandardLoginFragmentViewModel

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectStandardLoginFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_standard_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val username = view.findViewById<EditText>(R.id.login_username)!!
        val password = view.findViewById<EditText>(R.id.login_password)!!
        val button = view.findViewById<Button>(R.id.login_button)!!
        val progress = view.findViewById<ProgressBar>(R.id.login_progress)!!
        val error = view.findViewById<TextView>(R.id.login_error)!!
        // This runs only on a fresh start; after recreation the field keeps what the user had
        // typed.
        if (savedInstanceState == null) {
            username.setText(userPreferences.username)
        }

        // The view model is scoped to the fragment, so its state and a running login outlive a
        // configuration change. viewModelFactory is inherited.
        viewModel = ViewModelProvider(this, viewModelFactory).get(StandardLoginFragmentViewModel::class.java)
        // The observer is tied to the view's lifecycle. A recreated view gets the latest state at
        // once, so a kept LoggedIn state reaches the host again.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            progress.visibility = if (state is StandardLoginFragmentViewModel.State.Loading) View.VISIBLE else View.GONE
            // The button is disabled while a login runs, so a second tap cannot start another
            // login.
            button.isEnabled = state !is StandardLoginFragmentViewModel.State.Loading
            error.visibility = if (state is StandardLoginFragmentViewModel.State.Failed) View.VISIBLE else View.GONE
            if (state is StandardLoginFragmentViewModel.State.Failed) {
                // The text is only set on failure; in every other state the view is hidden.
                error.text = state.message
            }
            if (state is StandardLoginFragmentViewModel.State.LoggedIn) {
                (activity as LoginBuyActivity).onLoginSucceeded()
            }
        }
        button.setOnClickListener {
            val host = activity as LoginBuyActivity
            viewModel.login(username.text.toString(), password.text.toString(), host.provisional, host.validationSource)
        }
    }
}
