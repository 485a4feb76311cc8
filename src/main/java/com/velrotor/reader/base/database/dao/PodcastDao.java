/*
 * Room access to the podcast and podcast_episode tables; inserts replace conflicting rows. The
 * three queries returning PodcastWithEpisodes run in a transaction, so each podcast row and the
 * episodes Room loads for it in a second query come from one consistent state.
 */
package com.velrotor.reader.base.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.model.room.PodcastEpisode;
import com.velrotor.reader.base.model.room.PodcastWithEpisodes;

import java.util.List;

/**
 * The stored podcasts and their episodes.
 */
@Dao
public interface PodcastDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPodcast(Podcast podcast);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEpisodes(List<PodcastEpisode> episodes);

    @Query("SELECT COUNT(*) FROM podcast")
    int countPodcasts();

    @Transaction
    @Query("SELECT * FROM podcast ORDER BY title")
    List<PodcastWithEpisodes> getPodcastsWithEpisodes();

    /**
     * The feed column must match exactly; results are ordered by title like
     * getPodcastsWithEpisodes.
     */
    @Transaction
    @Query("SELECT * FROM podcast WHERE feed = :feed ORDER BY title")
    List<PodcastWithEpisodes> getPodcastsByFeed(String feed);

    /**
     * Gives null when no podcast has the id.
     */
    @Transaction
    @Query("SELECT * FROM podcast WHERE id = :id")
    PodcastWithEpisodes getPodcastWithEpisodes(String id);

    @Query("SELECT * FROM podcast_episode WHERE feedId = :podcastId")
    List<PodcastEpisode> getEpisodes(String podcastId);

    /**
     * Episode progress is an int column, unlike the long playback position kept for audio items.
     */
    @Query("UPDATE podcast_episode SET progress = :progress WHERE id = :id")
    void setEpisodeProgress(String id, int progress);
}
