package com.velrotor.reader.ui

import com.velrotor.reader.R
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/**
 * Redeeming a voucher: the server checks its code (as the credential) for the issue.
 */
class VoucherFragment : CredentialFragment(
    R.layout.fragment_voucher, R.id.voucher_code, R.id.voucher_button,
    R.id.voucher_progress, R.id.voucher_error, R.string.voucher_missing
) {

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectVoucherFragment(this)
    }
}
