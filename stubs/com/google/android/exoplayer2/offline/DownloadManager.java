// Stand-in for ExoPlayer's com.google.android.exoplayer2.offline.DownloadManager (ExoPlayer is served by no
// registry here). It reads each requested URI whole through the DataSource.Factory on the executor, writes the
// bytes into the Cache, keeps its index of downloads in a table of the DatabaseProvider's database (downloads
// that were queued or running when the app stopped start again) and tells its listeners on the thread that
// created it. Unlike the real one it starts at once (no requirements, pausing or stop reasons) and has no removal.
package com.google.android.exoplayer2.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Each state change goes through update, which stores the Download in memory and in the table and
 * then posts it to the listeners. Unlike the real manager, this one has no separate initialization
 * phase, so getCurrentDownloads lists the stored downloads as soon as the constructor returns.
 */
public final class DownloadManager {
    private static final String TABLE = "ExoPlayerDownloads";

    public interface Listener {
        default void onDownloadChanged(DownloadManager downloadManager, Download download,
                @Nullable Exception finalException) {
        }
    }

    private final DatabaseProvider databaseProvider;
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;
    private final Executor executor;
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Download> downloads = new LinkedHashMap<>();

    public DownloadManager(Context context, DatabaseProvider databaseProvider, Cache cache,
            DataSource.Factory upstreamFactory, Executor executor) {
        this.databaseProvider = databaseProvider;
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.executor = executor;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        databaseProvider.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id TEXT PRIMARY KEY NOT NULL, uri TEXT NOT NULL, custom_cache_key TEXT,"
                + " state INTEGER NOT NULL, content_length INTEGER NOT NULL,"
                + " bytes_downloaded INTEGER NOT NULL, failure_reason INTEGER NOT NULL)");
        List<DownloadRequest> unfinished = new ArrayList<>();
        try (Cursor cursor = databaseProvider.getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                DownloadRequest request = new DownloadRequest.Builder(cursor.getString(0), Uri.parse(cursor.getString(1)))
                        .setCustomCacheKey(cursor.isNull(2) ? null : cursor.getString(2))
                        .build();
                Download download = new Download(request, cursor.getInt(3), cursor.getLong(4), cursor.getLong(5),
                        cursor.getInt(6));
                downloads.put(request.id, download);
                if (!isFinished(download.state)) {
                    unfinished.add(request);
                }
            }
        }
        for (DownloadRequest request : unfinished) {
            addDownload(request);
        }
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The downloads that are queued or running. */
    public synchronized List<Download> getCurrentDownloads() {
        List<Download> current = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (!isFinished(download.state)) {
                current.add(download);
            }
        }
        return current;
    }

    /** Queues the download of request.uri; an existing download with this id is done again. */
    public void addDownload(DownloadRequest request) {
        update(new Download(request, Download.STATE_QUEUED, C.LENGTH_UNSET, 0, Download.FAILURE_REASON_NONE), null);
        // Every download goes straight to the executor, so the executor alone decides how many run
        // at once. The real manager caps this with maxParallelDownloads, which is three by
        // default.
        executor.execute(() -> download(request));
    }

    private void download(DownloadRequest request) {
        if (!isCurrent(request, Download.STATE_QUEUED)) {
            return;
        }
        // While a download runs, its bytes stay 0 and its length stays unset until it ends. The
        // real manager reports progress as the bytes arrive.
        update(new Download(request, Download.STATE_DOWNLOADING, C.LENGTH_UNSET, 0, Download.FAILURE_REASON_NONE), null);
        String key = cacheKey(request);
        DataSource source = upstreamFactory.createDataSource();
        long written = 0;
        try {
            long length = source.open(new DataSpec(request.uri));
            File file = cache.startFile(key, 0, length);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                    if (!isCurrent(request, Download.STATE_DOWNLOADING)) {
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, read);
                    written += read;
                }
            }
            cache.commitFile(file, written);
            update(new Download(request, Download.STATE_COMPLETED, written, written, Download.FAILURE_REASON_NONE), null);
        } catch (Exception e) {
            if (isCurrent(request, Download.STATE_DOWNLOADING)) {
                update(new Download(request, Download.STATE_FAILED, C.LENGTH_UNSET, written,
                        Download.FAILURE_REASON_UNKNOWN), e);
            }
        } finally {
            try {
                source.close();
            } catch (Exception ignored) {
                // Nothing is left to release.
            }
        }
    }

    private synchronized boolean isCurrent(DownloadRequest request, int state) {
        Download download = downloads.get(request.id);
        return download != null && download.request == request && download.state == state;
    }

    private void update(Download download, @Nullable Exception exception) {
        synchronized (this) {
            downloads.put(download.request.id, download);
            ContentValues values = new ContentValues();
            values.put("id", download.request.id);
            values.put("uri", download.request.uri.toString());
            values.put("custom_cache_key", download.request.customCacheKey);
            values.put("state", download.state);
            values.put("content_length", download.contentLength);
            values.put("bytes_downloaded", download.getBytesDownloaded());
            values.put("failure_reason", download.failureReason);
            databaseProvider.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onDownloadChanged(this, download, exception);
            }
        });
    }

    private static String cacheKey(DownloadRequest request) {
        return request.customCacheKey != null ? request.customCacheKey : request.uri.toString();
    }

    private static boolean isFinished(int state) {
        return state == Download.STATE_COMPLETED || state == Download.STATE_FAILED;
    }
}
