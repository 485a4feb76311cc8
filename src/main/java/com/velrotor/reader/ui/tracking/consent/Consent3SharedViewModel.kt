package com.velrotor.reader.ui.tracking.consent

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class Consent3SharedViewModel : ViewModel() {
    val eventStream: Observable<ViewModelEvents> = PublishSubject.create()

    sealed class ViewModelEvents {
        class FinishedFlow(val allowTracking: Boolean) : ViewModelEvents()
    }
}
