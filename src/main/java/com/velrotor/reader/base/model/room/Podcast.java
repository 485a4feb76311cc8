package com.velrotor.reader.base.model.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * A podcast (channel) as the server's api/podcasts lists it; its episodes name it by its id.
 */
@Entity(tableName = "podcast", indices = {@Index("feed")})
public class Podcast {
    @PrimaryKey
    @NonNull
    public String id = "";
    /** The audio feed the podcast belongs to, "name/id" as the kiosk's audio configuration names it. */
    public String feed;
    public String title;
    public String description;
    /** Relative to the server's base URL, like every URL the server sends. */
    public String imageUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Podcast)) {
            return false;
        }
        Podcast other = (Podcast) o;
        // Every field counts, so a podcast fetched again with a new title or image is not equal to
        // the stored one.
        return id.equals(other.id) && Objects.equals(feed, other.feed) && Objects.equals(title, other.title)
                && Objects.equals(description, other.description) && Objects.equals(imageUrl, other.imageUrl);
    }

    @Override
    public int hashCode() {
        // Same fields as equals.
        return Objects.hash(id, feed, title, description, imageUrl);
    }
}
