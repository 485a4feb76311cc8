package com.velrotor.reader.base.model;

import com.velrotor.reader.base.ContextHolder;

import java.io.File;

/**
 * Resolves the relative file names the models hand out (the names Storage.getFile takes) to files in
 * the app's files directory.
 */
public final class LocalFiles {
    private LocalFiles() {
    }

    public static File get(String name) {
        return new File(ContextHolder.Companion.getInstance().getContext().getFilesDir(), name);
    }
}
