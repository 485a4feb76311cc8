// Stand-in for ExoPlayer's com.google.android.exoplayer2.database.DatabaseProvider (ExoPlayer is served by no
// registry here): the SQLite database in which ExoPlayer's components keep their state.
package com.google.android.exoplayer2.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();
}
