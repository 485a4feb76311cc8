/*
 * Room reads and writes rows of the audio_item table. Inserting replaces a conflicting row whole,
 * while the two UPDATE queries change one column and leave the rest.
 */
package com.velrotor.reader.base.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.velrotor.reader.base.model.room.AudioItem;

import java.util.List;

/**
 * The stored audio items: what was played, queued or downloaded.
 */
@Dao
public interface AudioItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AudioItem item);

    /**
     * Gives null when no row has the id.
     */
    @Query("SELECT * FROM audio_item WHERE id = :id")
    AudioItem get(String id);

    @Query("SELECT * FROM audio_item WHERE customer = :customer AND catalog = :catalog")
    List<AudioItem> getByIssue(String customer, int catalog);

    /**
     * Room expands the varargs into the IN list, one placeholder per state; passing no states
     * matches nothing.
     */
    @Query("SELECT * FROM audio_item WHERE downloadState IN (:states)")
    List<AudioItem> getByDownloadState(int... states);

    /**
     * An absent id changes nothing and raises no error.
     */
    @Query("UPDATE audio_item SET progress = :progress WHERE id = :id")
    void setProgress(String id, long progress);

    @Query("UPDATE audio_item SET downloadState = :state WHERE id = :id")
    void setDownloadState(String id, int state);
}
