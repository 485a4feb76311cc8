package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/**
 * The view model of the earlier consent flow, kept in the screens' graph; the app's consent dialog
 * uses [Consent3SharedViewModel].
 */
class ConsentSharedViewModel(val appResources: AppResources) : BaseViewModel<Unit>()
