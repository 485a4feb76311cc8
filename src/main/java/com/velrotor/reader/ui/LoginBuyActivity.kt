package com.velrotor.reader.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.login.StandardLoginFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The login/buy screen: sign in (user name and password, subscription number, voucher) or buy, for the
 * issue given in "loginbuy.provisional_key" (or for the content the caller needs, e.g.
 * "loginbuy.alternative_input_key"). On success it returns RESULT_OK with the extras it was started
 * with (issue, page, article, RSS item …), so the caller opens what it asked for.
 */
class LoginBuyActivity : BaseActivity() {

    @JvmField
    var authenticateManager: AuthenticateManager? = null

    /** The issue to get access to; null for a plain sign-in. */
    val provisional: ProvisionalItem?
        get() = intent.getSerializableExtra(EXTRA_PROVISIONAL) as ProvisionalItem?

    /** What the sign-in is for when there is no issue (a ValidationSource key); null for anything. */
    val validationSource: String?
        get() = intent.getStringExtra(EXTRA_ALTERNATIVE_INPUT)

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(application).injectLoginBuyActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_buy)
        setupToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val kiosk = AppConfig.getInstance().kiosks.getKiosk(kioskConfigId)
        // A key in the kiosk config wins; the resource value applies only when the key is absent.
        supportsLogin = kiosk.optBoolean("supports_login", appResources.getBoolean(R.bool.supports_login))
        supportsSubscriptionNumber = kiosk.optBoolean("supports_subscription_number", appResources.getBoolean(R.bool.supports_subscription_number))
        supportsVoucher = kiosk.optBoolean("supports_voucher", appResources.getBoolean(R.bool.supports_voucher))
        supportsBuy = kiosk.optBoolean("supports_buy", appResources.getBoolean(R.bool.supports_buy))

        val message = findViewById<TextView>(R.id.login_buy_message)!!
        val error = intent.getStringExtra(EXTRA_ERROR)
        message.text = error
        // The message is shown only when the caller passed an error.
        message.visibility = if (error.isNullOrEmpty()) View.GONE else View.VISIBLE
        val item = findViewById<TextView>(R.id.login_buy_item)!!
        item.text = provisional?.title
        item.visibility = if (provisional == null) View.GONE else View.VISIBLE

        // After recreation the fragment manager restores these, so they are added only once.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            add(transaction, supportsLogin, R.id.login_buy_login) { StandardLoginFragment() }
            add(transaction, supportsSubscriptionNumber, R.id.login_buy_subscription) { SubscriptionFragment() }
            add(transaction, supportsVoucher, R.id.login_buy_voucher) { VoucherFragment() }
            add(transaction, supportsBuy, R.id.login_buy_buy) { BuyFragment() }
            transaction.commit()
        }
    }

    private fun add(transaction: androidx.fragment.app.FragmentTransaction, supported: Boolean, container: Int, fragment: () -> Fragment) {
        if (supported) {
            transaction.add(container, fragment())
        } else {
            // An unsupported section hides its container so it leaves no gap.
            findViewById<View>(container)!!.visibility = View.GONE
        }
    }

    /** The user got access: back to the caller with what it asked for. */
    fun onLoginSucceeded() {
        // The caller gets back every extra it sent, or an empty bundle when it sent none.
        setResult(Activity.RESULT_OK, Intent().putExtras(intent.extras ?: Bundle()))
        finish()
    }

    /**
     * Asks the server, with check(customer, catalog), whether what the user entered or bought (subscription
     * number, voucher, purchase token) gives access to the issue, or without one to the content; null when
     * it does, else the message to show.
     */
    suspend fun checkCredential(check: (String, Int) -> Unit): String? =
        withContext(Dispatchers.IO) {
            try {
                // Runs on the IO dispatcher because check asks the server.
                check(provisional?.customer ?: "", provisional?.catalog ?: 0)
                null
            } catch (e: AuthenticationException) {
                e.message ?: appResources.getString(R.string.login_refused)
            } catch (e: Exception) {
                appResources.getString(R.string.base_ui_connection_error)
            }
        }

    /** A purchase went through in the store: the server is asked for access with its token. */
    fun onPurchased(purchaseToken: String) {
        // Tied to the activity's lifecycle: if the screen is destroyed during the check, no result
        // is set.
        lifecycleScope.launch {
            val error = checkCredential { customer, catalog -> authenticateManager!!.authenticate(customer, catalog, purchaseToken) }
            if (error == null) {
                onLoginSucceeded()
            } else {
                showMessage(error)
            }
        }
    }

    companion object {
        const val EXTRA_PROVISIONAL = "loginbuy.provisional_key"
        const val EXTRA_ALTERNATIVE_INPUT = "loginbuy.alternative_input_key"
        const val EXTRA_ERROR = "error_login_key"
    }
}
