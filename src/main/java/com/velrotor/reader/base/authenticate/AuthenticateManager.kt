package com.velrotor.reader.base.authenticate

import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.util.concurrent.ConcurrentHashMap
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences

/**
 * Checks with the server that the user may open an issue.
 */
class AuthenticateManager(
    private val authenticateApi: AuthenticateApi,
    private val kioskRepository: KioskRepository,
    private val navigator: Navigator,
    private val userPreferences: UserPreferences,
    private val appResources: AppResources
) {

    /**
     * Blocks until the server answers; throws [AuthenticationException] when it refuses the user's
     * credentials or the issue, and keeps the session of an accepted user.
     */
    @JvmOverloads
    fun authenticate(customer: String, catalog: Int, credential: String? = null, retry: Boolean = false) {
        accept(authenticateApi.authenticate(
            customer, catalog, userPreferences.username, userPreferences.password, credential
        ).execute())
        entitledIssues.add("$customer/$catalog")
    }

    /** Whether the server accepted the user for the issue in this process (its download stores that). */
    fun isEntitled(customer: String, catalog: Int): Boolean = "$customer/$catalog" in entitledIssues

    /** Checks that the user may read content of the source; throws [AuthenticationException] if not. */
    suspend fun validate(source: String?) = withContext(Dispatchers.IO) {
        accept(authenticateApi.validate(userPreferences.username, userPreferences.password, source).execute())
    }

    private fun accept(response: Response<AuthenticateApi.Authentication>) {
        val answer = if (response.isSuccessful) response.body() else
            response.errorBody()?.string()?.let { ERROR_ADAPTER.fromJson(it) }
        if (!response.isSuccessful || answer == null || !answer.entitled) {
            throw AuthenticationException(answer?.error ?: "HTTP ${response.code()}")
        }
        userPreferences.userId = answer.userId
        userPreferences.token = answer.token
    }

    private val entitledIssues = ConcurrentHashMap.newKeySet<String>()

    private companion object {
        val ERROR_ADAPTER = Moshi.Builder().build().adapter(AuthenticateApi.Authentication::class.java)
    }
}
