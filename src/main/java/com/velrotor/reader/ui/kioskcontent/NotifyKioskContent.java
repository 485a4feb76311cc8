package com.velrotor.reader.ui.kioskcontent;

/** TEMP placeholder (the kioskcards group's interface replaces it): the members the kiosk files call or override. */
public interface NotifyKioskContent {
    default void notifyCurrent() {
    }

    default void notifyNeighbour() {
    }

    default void scrollToTop() {
    }

    default void refresh() {
    }

    default void onKioskShown() {
    }

    default void onKioskHidden() {
    }
}
