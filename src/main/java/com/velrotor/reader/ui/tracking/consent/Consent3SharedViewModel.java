package com.velrotor.reader.ui.tracking.consent;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;

/** TEMP placeholder (the account group's view model replaces it). */
public class Consent3SharedViewModel extends ViewModel {
    public static class ViewModelEvents {
        public static class FinishedFlow extends ViewModelEvents {
            public boolean getAllowTracking() {
                return false;
            }
        }
    }

    public Observable<ViewModelEvents> getEventStream() {
        return Observable.never();
    }
}
