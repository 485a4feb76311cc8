package com.velrotor.reader.ui

import com.velrotor.reader.R
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/**
 * Redeeming a voucher: the server checks its code for the issue; an accepted voucher is kept and goes with
 * each later authentication.
 */
class VoucherFragment : CredentialFragment(
    R.layout.fragment_voucher, R.id.voucher_code, R.id.voucher_button,
    R.id.voucher_progress, R.id.voucher_error, R.string.voucher_missing
) {

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectVoucherFragment(this)
    }

    /**
     * Only the voucher code is sent; the other credentials are left out of this check.
     */
    override fun check(customer: String, catalog: Int, code: String) =
        authenticateManager.authenticate(customer, catalog, voucher = code)

    override fun onAccepted(code: String) {
        // The new code is added to the kept vouchers, and the whole collection is written back
        // through the property.
        userPreferences.vouchers = userPreferences.vouchers + code
    }
}
