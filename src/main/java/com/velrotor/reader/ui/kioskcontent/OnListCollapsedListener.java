package com.velrotor.reader.ui.kioskcontent;

/**
 * Told when the teaser or RSS list of a category card was closed, with the card's category.
 */
public interface OnListCollapsedListener {

    void onCollapsed(String sectionName);

    /**
     * Forwards to onCollapsed, so an implementer provides only onCollapsed.
     */
    default void onListCollapsed(String sectionName) {
        onCollapsed(sectionName);
    }
}
