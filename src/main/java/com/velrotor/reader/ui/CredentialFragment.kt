/*
 * Base class for the code-entry panels of LoginBuyActivity. A subclass passes in its layout, view
 * ids and missing-code text, and implements check, which the host runs through
 * LoginBuyActivity.checkCredential. A button tap trims the field. An empty code shows the
 * missing-code message. Any other code disables the button and shows the progress until the host
 * answers with null for accepted or with a message for refused. On acceptance onAccepted runs
 * before host.onLoginSucceeded, so a subclass can store the code before the screen finishes with
 * its result.
 */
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
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.UserPreferences
import kotlinx.coroutines.launch

/**
 * A code the user enters on the login/buy screen (subscription number, voucher): the server checks it
 * for the issue; an accepted code is kept and the screen goes back to its caller.
 */
abstract class CredentialFragment(
    private val layoutId: Int,
    private val fieldId: Int,
    private val buttonId: Int,
    private val progressId: Int,
    private val errorId: Int,
    private val missingTextId: Int
) : BaseFragment() {

    /**
     * Set by the injector before use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authenticateManager: AuthenticateManager

    lateinit var userPreferences: UserPreferences

    /** Asks the server about the code for the issue; throws as [AuthenticateManager.authenticate] does. */
    protected abstract fun check(customer: String, catalog: Int, code: String)

    /** The server accepted the code. */
    protected open fun onAccepted(code: String) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val field = view.findViewById<EditText>(fieldId)!!
        val button = view.findViewById<Button>(buttonId)!!
        val progress = view.findViewById<ProgressBar>(progressId)!!
        val error = view.findViewById<TextView>(errorId)!!
        button.setOnClickListener {
            // Trimming makes a field of only spaces count as empty.
            val code = field.text.toString().trim()
            if (code.isEmpty()) {
                error.setText(missingTextId)
                error.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // The fragment must sit in a LoginBuyActivity, or this cast throws ClassCastException.
            val host = activity as LoginBuyActivity
            // Disabled so that a second tap cannot start a second check while one is running.
            button.isEnabled = false
            progress.visibility = View.VISIBLE
            error.visibility = View.GONE
            // The view lifecycle scope cancels the check when the view is destroyed, so the views
            // below are never touched after that.
            viewLifecycleOwner.lifecycleScope.launch {
                val refused = host.checkCredential { customer, catalog -> check(customer, catalog, code) }
                // Re-enabled for both outcomes, so a refused code can be corrected and sent again.
                button.isEnabled = true
                progress.visibility = View.GONE
                if (refused == null) {
                    onAccepted(code)
                    host.onLoginSucceeded()
                } else {
                    error.text = refused
                    error.visibility = View.VISIBLE
                }
            }
        }
    }
}
