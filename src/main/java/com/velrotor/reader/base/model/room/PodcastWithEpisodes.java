package com.velrotor.reader.base.model.room;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A podcast with all its stored episodes.
 */
public class PodcastWithEpisodes {
    @Embedded
    public Podcast podcast;
    /**
     * Episodes whose feedId equals the podcast's id column.
     */
    @Relation(parentColumn = "id", entityColumn = "feedId")
    public List<PodcastEpisode> episodes;
}
