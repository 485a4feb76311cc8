package com.velrotor.reader.core.di.app

import com.velrotor.reader.DebugSettingsActivity
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.fragments.DebugSettingsFragment
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.SubscriptionFragment
import com.velrotor.reader.ui.VoucherFragment

// TEMP placeholder (account group): the real GenericComponent comes with DaggerGenericComponent.
interface GenericComponent {
    fun injectSettingsActivity(activity: SettingsActivity) {}
    fun injectLoginBuyActivity(activity: LoginBuyActivity) {}
    fun injectDebugSettingsActivity(activity: DebugSettingsActivity) {}
    fun injectVersionActivity(activity: VersionActivity) {}
    fun injectDebugSettingsFragment(fragment: DebugSettingsFragment) {}
    fun injectStandardLoginFragment(standardLoginFragment: StandardLoginFragment) {}
    fun injectBuyFragment(buyFragment: BuyFragment) {}
    fun injectSubscriptionFragment(subscriptionFragment: SubscriptionFragment) {}
    fun injectVoucherFragment(voucherFragment: VoucherFragment) {}
}
