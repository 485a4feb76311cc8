/*
 * Declares the Room database of podcasts, podcast episodes and player audio items, with DAO
 * getters that Room implements. It also registers one converter pair, which lets entities hold a
 * TimeUnit by storing its constant name as text and looking the constant up again on read.
 */
package com.velrotor.reader.base.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.velrotor.reader.base.database.dao.AudioItemDao;
import com.velrotor.reader.base.database.dao.PodcastDao;
import com.velrotor.reader.base.model.room.AudioItem;
import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.model.room.PodcastEpisode;

import java.util.concurrent.TimeUnit;

/**
 * The app's Room database: podcasts, their episodes and the audio items of the player.
 */
@Database(entities = {Podcast.class, PodcastEpisode.class, AudioItem.class}, version = 1, exportSchema = false)
@TypeConverters(VelrotorDatabase.Converters.class)
public abstract class VelrotorDatabase extends RoomDatabase {
    /** File name of the database. */
    public static final String NAME = "velrotor.db";

    public abstract PodcastDao podcastDao();

    public abstract AudioItemDao audioItemDao();

    // Null maps to null both ways, and "SECONDS" reads back as TimeUnit.SECONDS. A stored name
    // that matches no constant makes valueOf throw IllegalArgumentException.
    public static class Converters {
        @TypeConverter
        public static String fromTimeUnit(TimeUnit unit) {
            return unit == null ? null : unit.name();
        }

        @TypeConverter
        public static TimeUnit toTimeUnit(String name) {
            return name == null ? null : TimeUnit.valueOf(name);
        }
    }
}
