package com.velrotor.reader.base.model;

/**
 * A title (customer) with its latest issue: JSON {@code title, name, provisional}.
 */
public class TitleItem {
    String title;
    String name;
    /**
     * Same shape as an entry of ProvisionalKt's provisionalItems.
     */
    ProvisionalKt.ProvisionalItem provisional;

    /** The title's latest issue, null when it has none. */
    public ProvisionalKt.ProvisionalItem getProvisional() {
        return provisional;
    }
}
