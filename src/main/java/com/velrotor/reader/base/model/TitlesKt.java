package com.velrotor.reader.base.model;

import java.util.List;

/**
 * The server's list of titles (api/titles): JSON {@code {"items":[...]}}.
 */
public class TitlesKt {
    List<TitleItem> items;

    /**
     * Returns the held list itself, so changes to it reach this object.
     */
    public List<TitleItem> getItems() {
        return items;
    }
}
