package com.velrotor.reader.utilities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.base.ContextHolder;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the app's files from one storage directory to another (renaming where the volume allows,
 * copying otherwise), and reports each moved file with the local broadcast
 * "com.velrotor.reader.file.moved.action" (extras: files moved so far, files in all).
 */
public class RenameAndMoveFiles {
    public static final String ACTION_FILE_MOVED = "com.velrotor.reader.file.moved.action";
    public static final String EXTRA_MOVED_FILES = "com.velrotor.areader.moved_files";
    public static final String EXTRA_TOTAL_FILES = "com.velrotor.areader.total_files";

    /** Moves every file under from to the same place under to; from is gone afterwards. */
    public void moveFiles(File from, File to) throws IOException {
        List<File> files = new ArrayList<>();
        // All files are listed before any is moved, so the total in every broadcast stays fixed.
        collect(from, files);
        long moved = 0;
        for (File file : files) {
            // The path relative to from is kept under to. For example, from /a and file /a/b/c.jpg
            // give the target to/b/c.jpg.
            File target = new File(to, from.toURI().relativize(file.toURI()).getPath());
            File parent = target.getParentFile();
            // An earlier file may already have created the parent. Only a missing parent that
            // mkdirs can't create stops the move.
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // renameTo can fail, for example across volumes; then the file is copied and the
            // source deleted. Any throw leaves the files already moved under to.
            if (!file.renameTo(target)) {
                FileUtils.copyFile(file, target);
                if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
            }
            moved++;
            Intent intent = new Intent(ACTION_FILE_MOVED);
            intent.putExtra(EXTRA_MOVED_FILES, moved);
            intent.putExtra(EXTRA_TOTAL_FILES, (long) files.size());
            LocalBroadcastManager.getInstance(ContextHolder.Companion.getInstance().getContext()).sendBroadcast(intent);
        }
        // Removes what is left of from, such as its emptied directories, after every file has been
        // moved.
        if (from.exists()) {
            FileUtils.deleteDirectory(from);
        }
    }

    private static void collect(File directory, List<File> files) {
        File[] children = directory.listFiles();
        // listFiles gives null for a path that is not a readable directory; that path then adds no
        // files.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }
}
