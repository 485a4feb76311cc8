package com.velrotor.reader.base.utils.storage;

/**
 * Files of downloaded issues on the device.
 */
public class Storage {
    private static Storage instance;

    public static synchronized Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }
}
