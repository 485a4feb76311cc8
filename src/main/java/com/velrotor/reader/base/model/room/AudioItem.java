package com.velrotor.reader.base.model.room;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * Something the player can play: a podcast episode (same id as the episode) or the narration of an issue's
 * article. Keeps where the user stopped and whether the audio is downloaded.
 */
@Entity(tableName = "audio_item", indices = {@Index({"customer", "catalog"}), @Index("downloadState")})
public class AudioItem {
    public static final int DOWNLOAD_NONE = 0;
    public static final int DOWNLOAD_QUEUED = 1;
    public static final int DOWNLOAD_RUNNING = 2;
    public static final int DOWNLOAD_DONE = 3;
    public static final int DOWNLOAD_FAILED = 4;

    @PrimaryKey
    @NonNull
    public String id = "";
    public String title;
    /** The podcast's or the title. */
    public String subtitle;
    /** What a narrated article is about. */
    public String description;
    /** The number of parts of a narrated article; negative when unknown. */
    public int sliceCount = -1;
    /** The audio file: absolute, or relative to the server's base URL. */
    public String url;
    public String imageUrl;
    /** Length in milliseconds. */
    public long duration;
    /** Playback position in milliseconds. */
    public long progress;
    /** The podcast of an episode. */
    public String podcastId;
    /** The issue of a narrated article. */
    public String customer;
    public int catalog;
    /** One of the DOWNLOAD_ values. */
    public int downloadState = DOWNLOAD_NONE;

    public static AudioItem fromEpisode(PodcastEpisode episode, @Nullable Podcast podcast) {
        AudioItem item = new AudioItem();
        item.id = episode.id;
        item.title = episode.title;
        item.subtitle = podcast == null ? null : podcast.title;
        item.url = episode.audioUrl;
        item.imageUrl = episode.imageUrl;
        item.duration = episode.durationUnit.toMillis(episode.duration);
        item.podcastId = episode.feedId;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return duration == other.duration && progress == other.progress && catalog == other.catalog
                && downloadState == other.downloadState && id.equals(other.id) && Objects.equals(title, other.title)
                && Objects.equals(subtitle, other.subtitle) && Objects.equals(description, other.description)
                && sliceCount == other.sliceCount && Objects.equals(url, other.url)
                && Objects.equals(imageUrl, other.imageUrl) && Objects.equals(podcastId, other.podcastId)
                && Objects.equals(customer, other.customer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, subtitle, description, sliceCount, url, imageUrl, duration, progress, podcastId, customer, catalog,
                downloadState);
    }
}
