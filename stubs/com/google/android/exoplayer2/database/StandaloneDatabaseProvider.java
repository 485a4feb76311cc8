// Stand-in for ExoPlayer's com.google.android.exoplayer2.database.StandaloneDatabaseProvider (ExoPlayer is served
// by no registry here): one SQLite file of the app for ExoPlayer's components; each creates its own tables.
package com.google.android.exoplayer2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Without an onDowngrade override a downgrade throws; ExoPlayer's wipes the tables.
 */
public final class StandaloneDatabaseProvider extends SQLiteOpenHelper implements DatabaseProvider {
    public static final String DATABASE_NAME = "exoplayer_internal.db";

    public StandaloneDatabaseProvider(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
