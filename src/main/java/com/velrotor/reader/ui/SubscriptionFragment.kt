package com.velrotor.reader.ui

import com.velrotor.reader.R
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/**
 * Sign-in with a subscription number: the server checks it for the issue, and the number is kept for the user.
 */
class SubscriptionFragment : CredentialFragment(
    R.layout.fragment_subscription, R.id.subscription_number, R.id.subscription_button,
    R.id.subscription_progress, R.id.subscription_error, R.string.subscription_missing
) {

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectSubscriptionFragment(this)
    }

    /**
     * Only the subscription number is sent; the other credentials are left out of this check.
     */
    override fun check(customer: String, catalog: Int, code: String) =
        authenticateManager.authenticate(customer, catalog, subscriptionNumber = code)

    /**
     * Runs once the server accepts the code. It keeps the number, marks the user as logged in,
     * then tracks the login.
     */
    override fun onAccepted(code: String) {
        User.setSubscriptionNumber(code)
        User.setLoggedIn(true)
        TrackingUtilities.trackLogin()
    }
}
