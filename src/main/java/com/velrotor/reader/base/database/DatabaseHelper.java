package com.velrotor.reader.base.database;

/**
 * The local database of downloaded issues.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }
}
