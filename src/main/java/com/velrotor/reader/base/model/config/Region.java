package com.velrotor.reader.base.model.config;

/**
 * A region of the region picker, or a record of when one was last picked. Regions are equal when their
 * ids are.
 */
public class Region {
    private final int id;
    private final String title;
    private final String imageUrl;
    private final long time;

    public Region(int id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        // 0 here means no pick record.
        this.time = 0;
    }

    /** A record that the region was picked at {@code time} (ms since the epoch). */
    public Region(int id, long time) {
        this.id = id;
        this.title = null;
        this.imageUrl = null;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so a picker region and a pick record of the same id are equal; a set
        // keeps one per id.
        return o instanceof Region && ((Region) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id alone, matching equals.
        return id;
    }
}
