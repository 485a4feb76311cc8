package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An item of an RSS 2.0 feed: title, link, description, pubDate, category and guid as the feed
 * gives them.
 */
public class RSSItem implements Serializable {
    /**
     * Protected and final so that subclasses read the values but none can change them after
     * construction.
     */
    protected final String title;
    protected final String link;
    protected final String description;
    /** The feed's date text (RFC 822, e.g. "Sat, 12 Dec 2026 08:30:00 +0000"). */
    protected final String pubDate;
    protected final String category;
    protected final String guid;

    /**
     * Values are kept as the feed gives them; none is parsed or checked here, pubDate included.
     */
    protected RSSItem(String title, String link, String description, String pubDate, String category, String guid) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubDate = pubDate;
        this.category = category;
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    /** HTML. */
    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }
}
