package com.velrotor.reader.base.utils.storage;

import android.content.Context;
import android.os.StatFs;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of downloaded issues on the device, by name relative to the app's storage directory.
 */
public class Storage {
    static final String DIRECTORY = "issues";
    private static Storage instance;

    /**
     * Synchronized so that parallel first calls share one instance; it has no location of its own
     * and follows the setting.
     */
    public static synchronized Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    /** The directory all names are relative to: that of the location the settings name (getInstance()'s). */
    public File getBaseDirectory() {
        return getBaseDirectory(null);
    }

    public File getFile(String name) {
        return new File(getBaseDirectory(), name);
    }

    public boolean exists(String name) {
        return getFile(name).exists();
    }

    /** Writes the stream to the named file, replacing it, through a temporary file. */
    public void save(InputStream in, String name) throws IOException {
        File file = getFile(name);
        File parent = file.getParentFile();
        // The parent may be missing when the name has subdirectories.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // The data goes to "<name>.part" first, so the named file never holds a half-written
        // download; a failed read leaves the .part file behind.
        File part = new File(parent, file.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        // On Android renameTo is a rename within the directory, which replaces an older file of
        // that name.
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    /** Deletes the named file, or the named directory with all it holds. */
    public boolean delete(String name) {
        return delete(getFile(name));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file. A directory must be empty to delete, so children go
        // first; only the top entry's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    // ---- Storage locations, as the settings name them ("storage_location", default "EXTERNAL"): "SD_CARD"
    // for the SD card, "EXTERNAL" for the device's (primary external) storage, "INTERNAL" for the app's
    // private files.

    private String location;

    /** The storage of the given location. */
    public static Storage forLocation(String location) {
        Storage storage = new Storage();
        // A storage made here ignores the setting; getInstance()'s has no location and reads the
        // setting on every call.
        storage.location = location;
        return storage;
    }

    /**
     * The app's directories on the volumes it can keep issues on: index 0 the device (primary external)
     * storage, index 1 the SD card when there is one; an entry is null when its volume is not there.
     */
    public File[] getStorageDirectories() {
        return ContextHolder.Companion.getInstance().getContext().getExternalFilesDirs(null);
    }

    /**
     * The directory this location (getInstance(): the saved one) keeps issues in (the given context's, or
     * the app's when null); null when its volume is not there.
     */
    public File getBaseDirectory(Context context) {
        if (context == null) {
            context = ContextHolder.Companion.getInstance().getContext();
        }
        // Read on each call, so changing the setting moves all later names to the new location.
        String where = location != null ? location : ReaderPreferenceUtilities.getString("storage_location", "EXTERNAL");
        if ("INTERNAL".equals(where)) {
            return new File(context.getFilesDir(), DIRECTORY);
        }
        File[] external = context.getExternalFilesDirs(null);
        // SD_CARD is the second entry of getExternalFilesDirs; any other value, including an
        // unknown one, uses the first.
        int index = "SD_CARD".equals(where) ? 1 : 0;
        return external.length > index && external[index] != null ? new File(external[index], DIRECTORY) : null;
    }

    public static long getAvailableBytes(StatFs statFs) {
        // Bytes free for this app, which can be less than the volume's total free space.
        return statFs.getAvailableBytes();
    }
}
