/*
 * Holds what the narrated articles grid shows of one article as an immutable value with plain
 * getters. Equality and hashing cover all eight fields, so two instances built from the same data
 * match.
 */
package com.velrotor.reader.base.model;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * An article read aloud: what the narrated articles grid shows of it. Equal when all values are.
 */
public class NarratedArticle {
    private final String title;
    private final int sliceCount;
    private final String detail;
    private final String description;
    /**
     * This is a count in durationUnit, not a normalised time. Because equals compares the raw
     * number and the unit, 1 MINUTES and 60 SECONDS are not equal.
     */
    private final long duration;
    private final TimeUnit durationUnit;
    private final String imageUrl;
    private final String imageKey;

    /**
     * @param sliceCount the number of parts, negative when unknown
     * @param imageKey   the cache key of the image, or null
     */
    public NarratedArticle(String title, int sliceCount, String detail, String description, long duration,
                           TimeUnit durationUnit, String imageUrl, String imageKey) {
        this.title = title;
        this.sliceCount = sliceCount;
        this.detail = detail;
        this.description = description;
        this.duration = duration;
        this.durationUnit = durationUnit;
        this.imageUrl = imageUrl;
        this.imageKey = imageKey;
    }

    public String getTitle() {
        return title;
    }

    public int getSliceCount() {
        return sliceCount;
    }

    public String getDetail() {
        return detail;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public TimeUnit getDurationUnit() {
        return durationUnit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageKey() {
        return imageKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // This is an exact class check, not instanceof, so an instance of any subclass is never
        // equal to a plain NarratedArticle.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NarratedArticle other = (NarratedArticle) o;
        return sliceCount == other.sliceCount && duration == other.duration
                && Objects.equals(title, other.title) && Objects.equals(detail, other.detail)
                && Objects.equals(description, other.description) && durationUnit == other.durationUnit
                && Objects.equals(imageUrl, other.imageUrl) && Objects.equals(imageKey, other.imageKey);
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields equals compares, which keeps equal objects on equal
        // hashes. Objects.hash accepts null fields.
        return Objects.hash(title, sliceCount, detail, description, duration, durationUnit, imageUrl, imageKey);
    }
}
