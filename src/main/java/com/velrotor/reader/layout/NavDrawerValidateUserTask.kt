package com.velrotor.reader.layout

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Class for Validating user asynchronously and dispatch result to the nav drawer
 */
class NavDrawerValidateUserTask {
    companion object {
        /**
         * Dispatches a validation error to the UI
         * @param error the exception for this error
         * @param activity the activity dispatching the error
         * @param navDrawerItem the nav drawer item to show the login dialog for
         */
        private suspend fun handleValidateUserError(error: Exception, activity: BaseActivity, navDrawerItem: NavDrawerItemLayout) {
            withContext(Dispatchers.Main) {
                (error as? AuthenticationException)?.let { authExceptionError ->
                    authExceptionError.message?.takeIf { it.isNotEmpty() }?.let { authErrorMsg ->
                        Toast.makeText(activity, authErrorMsg, Toast.LENGTH_LONG).show()
                    } ?: run {
                        // An AuthenticationException with a null or empty message gets the login
                        // dialog instead of a toast, so the user can retry signing in.
                        navDrawerItem.showLoginDialog()
                    }
                } ?: run {
                    // Any other exception is shown as a toast with its raw message, which may be
                    // null.
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                }
            }
        }

        /**
         * Validates the user
         * @param authenticateManager manager to validate user with
         * @param activity activity to show toast for in case of an error
         * @param navDrawerItem The navitem to send for
         */
        fun validateUser(authenticateManager: AuthenticateManager, activity: BaseActivity, navDrawerItem: NavDrawerItemLayout) {
            // Validates without a source, so validate receives null.
            validateUser(authenticateManager, activity, navDrawerItem, null)
        }

        /**
         * Validates the user
         * An optional source can be given
         * @param authenticateManager manager to validate user with
         * @param activity activity to show toast for in case of an error
         * @param navDrawerItem the navitem to send for
         * @param validateSource the validation source, or null
         */
        fun validateUser(authenticateManager: AuthenticateManager, activity: BaseActivity, navDrawerItem: NavDrawerItemLayout, validateSource: ValidationSource?) {
            // The coroutine is tied to the activity lifecycle, so it is cancelled when the
            // activity is destroyed, and neither launching nor error dispatch runs after that.
            activity.lifecycleScope.launch {
                try {
                    authenticateManager.validate(validateSource?.getValue())
                    // This runs only when validate returns without throwing.
                    navDrawerItem.launchActivity()
                } catch (ex: Exception) {
                    // The CancellationException raised on lifecycle cancellation is also caught
                    // here and passed on to the error handling.
                    Logging.error(this, "Validate user failed on navDrawer click", ex)
                    handleValidateUserError(ex, activity, navDrawerItem)
                } finally {
                    // The progress indicator is hidden on success, failure and cancellation alike,
                    // always on the main thread.
                    withContext(Dispatchers.Main) {
                        activity.showProgress(false)
                    }
                }
            }
        }

    }
}
