package com.velrotor.reader.ui.kioskcontent;

/**
 * A kiosk page that the pager tells when it becomes the selected page (notifyCurrent) or a
 * neighbour of it (notifyNeighbour). Pages override the steps they need.
 */
public interface NotifyKioskContent {

    /** The page became the selected one. */
    default void notifyCurrent() {
        // The steps run in this order, so a page overriding several of them sees the tab selection
        // before the shown callbacks.
        onTabSelected();
        onKioskShown();
        onKioskContentShown();
    }

    /** The page is next to the selected one: it is shown from its start when the user swipes to it. */
    default void notifyNeighbour() {
        // This defaults to scrollToTop; a page that should keep its position when swiped to
        // overrides this step.
        scrollToTopOnSelect();
        onKioskHidden();
        onKioskContentHidden();
    }

    default void onTabSelected() {
    }

    default void scrollToTopOnSelect() {
        scrollToTop();
    }

    default void scrollToTop() {
    }

    /** Loads the page's content again. */
    default void refresh() {
    }

    default void onKioskShown() {
    }

    default void onKioskHidden() {
    }

    default void onKioskContentShown() {
    }

    default void onKioskContentHidden() {
    }
}
