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
     * credentials or the issue, and keeps the session of an accepted user. The kept subscription number and
     * vouchers go with the user name; [subscriptionNumber] or [voucher] is one the user has just entered
     * (the screen keeps it once accepted). [credential] is a URL suffix for the server ("&forcenew=true").
     */
    @JvmOverloads
    fun authenticate(customer: String, catalog: Int, credential: String? = null, retry: Boolean = false,
                     subscriptionNumber: String? = null, voucher: String? = null) {
        // An entered number replaces the kept one for this call only; nothing is stored here.
        val number = subscriptionNumber ?: userPreferences.subscriptionNumber
        accept(authenticateApi.authenticate(
            customer, catalog, userPreferences.username, userPreferences.password, number, vouchers(voucher), credential
        ).execute(), number)
        // Reached only when accept did not throw. The key joins customer and catalog, e.g.
        // "news/42", and lasts only while the process runs.
        entitledIssues.add("$customer/$catalog")
    }

    /** Whether the server accepted the user for the issue in this process (its download stores that). */
    fun isEntitled(customer: String, catalog: Int): Boolean = "$customer/$catalog" in entitledIssues

    /** Checks that the user may read content of the source; throws [AuthenticationException] if not. */
    suspend fun validate(source: String?) = withContext(Dispatchers.IO) {
        val number = userPreferences.subscriptionNumber
        accept(authenticateApi.validate(userPreferences.username, userPreferences.password, number, vouchers(null), source).execute(), number)
    }

    /** The base URL of the server this manager asks (its API's, fixed once built; a changed setting waits for a new start). */
    val serverUrl: String
        get() = authenticateApi.validate(null, null, null, null, null).request().url().toString()
            .removeSuffix(AuthenticateApi.PATH)

    /**
     * Kept vouchers come first, then the entered one: kept A and B with C entered gives "A,B,C".
     */
    private fun vouchers(entered: String?) = (userPreferences.vouchers + listOfNotNull(entered)).joinToString(",")

    /** A refusal without a user (no user name, no subscription number) has no message: the screens ask to sign in. */
    private fun accept(response: Response<AuthenticateApi.Authentication>, subscriptionNumber: String?) {
        // An error body is parsed with the same class, so a 401 or 403 can carry the server's
        // error message. string() consumes the body.
        val answer = if (response.isSuccessful) response.body() else
            response.errorBody()?.string()?.let { ERROR_ADAPTER.fromJson(it) }
        // A success with entitled false is refused like an HTTP error.
        if (!response.isSuccessful || answer == null || !answer.entitled) {
            throw if (userPreferences.username == null && subscriptionNumber == null) AuthenticationException()
            else AuthenticationException(answer?.error ?: "HTTP ${response.code()}")
        }
        // Written only for an accepted user; a refusal leaves the previous ids as they were.
        userPreferences.userId = answer.userId
        userPreferences.token = answer.token
    }

    /**
     * Concurrent because authenticate blocks on its caller's thread while validate runs on IO
     * threads.
     */
    private val entitledIssues = ConcurrentHashMap.newKeySet<String>()

    private companion object {
        val ERROR_ADAPTER = Moshi.Builder().build().adapter(AuthenticateApi.Authentication::class.java)
    }
}
