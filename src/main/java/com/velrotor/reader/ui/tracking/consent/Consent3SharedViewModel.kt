package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Shared by the GDPR consent dialog and the screen that opened it: the dialog reports the end of the
 * consent flow, the screen stores the consent and restarts the app.
 */
class Consent3SharedViewModel(val appResources: AppResources) : BaseViewModel<Consent3SharedViewModel.ViewModelEvents>() {

    sealed class ViewModelEvents {
        /** The user finished the consent flow, allowing tracking or not. */
        data class FinishedFlow(val allowTracking: Boolean) : ViewModelEvents()
    }

    /**
     * A PublishSubject keeps no past events: a screen that subscribes after finishFlow misses it.
     */
    private val events = PublishSubject.create<ViewModelEvents>()

    /** The flow's events, for the screens subscribed when they come. */
    val eventStream: Observable<ViewModelEvents> = events

    fun finishFlow(allowTracking: Boolean) {
        // Emits on the calling thread to every current subscriber before returning.
        events.onNext(ViewModelEvents.FinishedFlow(allowTracking))
    }
}
