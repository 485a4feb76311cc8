/*
 * Runs a user-name/password login and publishes its progress as LiveData: Idle, Loading, LoggedIn,
 * or Failed with a message to show. The authenticate manager gets no credentials as arguments.
 * Instead, the new ones are written to UserPreferences before the call, and the earlier ones are
 * put back if the call throws. Only this class sets the state.
 */
package com.velrotor.reader.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Signs the user in with user name and password: the server checks them for the issue to open (or,
 * without one, for the content the login is for). Accepted credentials are kept; refused ones give
 * the server's message and the earlier credentials back.
 */
class StandardLoginFragmentViewModel(
    private val authenticateManager: AuthenticateManager,
    private val appResources: AppResources,
    private val userPreferences: UserPreferences
) : BaseViewModel<StandardLoginFragmentViewModel.State>() {

    sealed class State {
        object Idle : State()
        object Loading : State()
        object LoggedIn : State()
        data class Failed(val message: String) : State()
    }

    /**
     * The state starts as Idle so an observer has a value at once.
     */
    private val mutableState = MutableLiveData<State>(State.Idle)
    val state: LiveData<State> = mutableState

    fun login(username: String, password: String, provisional: ProvisionalItem?, source: String?) {
        // A blank user name or an empty password fails at once and leaves the stored credentials
        // alone. Only the user name is checked for blankness, so a password of spaces is still
        // sent.
        if (username.isBlank() || password.isEmpty()) {
            mutableState.value = State.Failed(appResources.getString(R.string.login_missing_credentials))
            return
        }
        mutableState.value = State.Loading
        // The earlier credentials are kept so they can be restored if the call throws.
        val oldUsername = userPreferences.username
        val oldPassword = userPreferences.password
        // The user name is stored trimmed and the password as typed; for example, " reader1 " is
        // saved as "reader1".
        userPreferences.username = username.trim()
        userPreferences.password = password
        viewModelScope.launch {
            mutableState.value = try {
                // The server call runs on the IO dispatcher. Its outcome is assigned to the state
                // back in viewModelScope's main-thread context.
                withContext(Dispatchers.IO) {
                    // With a provisional item, the login is checked against that item's customer
                    // and catalog; otherwise it is validated for the source, which may be null.
                    if (provisional != null) {
                        authenticateManager.authenticate(provisional.customer, provisional.catalog)
                    } else {
                        authenticateManager.validate(source)
                    }
                }
                // The login is tracked only after the call returns without throwing.
                TrackingUtilities.trackLogin()
                State.LoggedIn
            } catch (e: Exception) {
                // Any exception, not only an AuthenticationException, restores the earlier
                // credentials.
                userPreferences.username = oldUsername
                userPreferences.password = oldPassword
                // Only an AuthenticationException with a non-empty message shows its own text.
                // Every other failure, for example an IOException, shows the generic connection
                // error.
                State.Failed(if (e is AuthenticationException && !e.message.isNullOrEmpty()) e.message!!
                             else appResources.getString(R.string.base_ui_connection_error))
            }
        }
    }
}
