package com.velrotor.reader.base.model.room;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.time.LocalDate;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * One episode of a podcast, as the server's api/podcasts/&lt;id&gt; sends it, plus how much of it was played.
 */
@Entity(tableName = "podcast_episode", indices = {@Index("feedId")})
public class PodcastEpisode {
    @PrimaryKey
    @NonNull
    public String id = "";
    /** Id of the podcast the episode belongs to. */
    @NonNull
    public String feedId = "";
    @NonNull
    public String title = "";
    public String description;
    /** yyyy-MM-dd. */
    public String publishDate;
    /** Length in durationUnit. */
    public long duration;
    @NonNull
    public TimeUnit durationUnit = TimeUnit.SECONDS;
    /** Relative to the server's base URL. */
    public String imageUrl;
    /** The audio file, relative to the server's base URL (files/audio/&lt;id&gt;.mp3). */
    public String audioUrl;
    /** Share played, in percent; kept on the device. */
    public int progress;

    /** The publication day, or null when the server gave none. */
    @Nullable
    public LocalDate getDate() {
        // LocalDate.parse only takes ISO yyyy-MM-dd. Text in any other layout throws
        // DateTimeParseException.
        return publishDate == null ? null : LocalDate.parse(publishDate);
    }

    /** Changes when the episode's image does, so a cached image of another URL is not reused. */
    public String imageCacheKey() {
        // For example, id "e1" and imageUrl "files/e1.png" give "e1/files/e1.png". A null imageUrl
        // gives "e1/null".
        return id + "/" + imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PodcastEpisode)) {
            return false;
        }
        PodcastEpisode other = (PodcastEpisode) o;
        // progress is kept on the device, yet it still counts, so a played episode differs from
        // the server's copy.
        return duration == other.duration && progress == other.progress && id.equals(other.id)
                && feedId.equals(other.feedId) && title.equals(other.title)
                && Objects.equals(description, other.description) && Objects.equals(publishDate, other.publishDate)
                && durationUnit == other.durationUnit && Objects.equals(imageUrl, other.imageUrl)
                && Objects.equals(audioUrl, other.audioUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, feedId, title, description, publishDate, duration, durationUnit, imageUrl, audioUrl,
                progress);
    }
}
