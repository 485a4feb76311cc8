package com.velrotor.reader.base.model;

import com.velrotor.reader.base.utils.storage.Storage;
import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An item of the app's RSS feed, with its image, its stored copy and whether it has been read. The
 * feed comes from {@code R.string.full_rss_url} on the server; a saved copy stands in when the server
 * can't be reached.
 */
public class FullRSS extends RSSItem {

    /** The image's size; 0 when the feed doesn't give it. */
    public static class ImageSize implements Serializable {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static final String TAG = FullRSS.class.getSimpleName();
    private static final String FEED_FILE = "rss/feed.xml";
    private static final String READ_PREFERENCES = "rss_read";
    /**
     * A client separate from the injected one. It is shared by every feed and item download of
     * this class.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String imageUrl;
    private final int imageWidth;
    private final int imageHeight;

    public FullRSS(String title, String link, String description, String pubDate, String category, String guid,
                   String imageUrl, int imageWidth, int imageHeight) {
        super(title, link, description, pubDate, category, guid);
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    private static Context context() {
        return ContextHolder.Companion.getInstance().getContext();
    }

    private static String feedPath() {
        return context().getString(R.string.full_rss_url);
    }

    /**
     * Fetches the feed from the server; when that fails and a saved copy exists (see
     * {@link #saveFeed(FullRSSParser)}), the saved copy is read instead.
     */
    public static FullRSSParser fetchFeed() throws IOException {
        try {
            // An IOException, including a non-2xx status from download, switches to the saved
            // copy.
            return new FullRSSParser(new String(download(ServerUrls.resolve(feedPath())), StandardCharsets.UTF_8));
        } catch (IOException e) {
            File saved = Storage.getInstance().getFile(FEED_FILE);
            if (!saved.exists()) {
                // With no saved copy the network error itself is rethrown, so the caller sees why
                // the fetch failed.
                throw e;
            }
            return new FullRSSParser(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        }
    }

    /**
     * Saves the feed, each item's article page ({@link #getFileName()}) and its image
     * ({@link #getImageFileName(String)}) for offline reading. An item whose page or image can't be
     * fetched keeps what was stored before.
     */
    public static void saveFeed(FullRSSParser parser) throws IOException {
        // The feed is written first. If that write fails, no item is stored and the exception
        // leaves saveFeed.
        write(FEED_FILE, parser.getXml().getBytes(StandardCharsets.UTF_8));
        for (FullRSS item : parser.parse()) {
            try {
                // An item's page is downloaded on every save. Its image is fetched only when no
                // file exists for that URL yet, so a changed image at the same URL is not fetched
                // again.
                write(item.getFileName(), download(item.getUrl()));
                String image = item.getImageUrl();
                if (image != null && !image.isEmpty() && !Storage.getInstance().exists(item.getImageFileName(image))) {
                    write(item.getImageFileName(image), download(image));
                }
            } catch (IOException e) {
                // Per-item failures are only logged, so one bad item does not stop the rest. The
                // page may already be written when only its image failed.
                L.w(TAG, "Can't store RSS item " + item.getGuid() + ": " + e.getMessage());
            }
        }
    }

    private static byte[] download(String url) throws IOException {
        // try-with-resources closes the response, and with it the connection, on every path,
        // including the error status.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // Reads the whole body into memory.
            return response.body().bytes();
        }
    }

    private static void write(String name, byte[] bytes) throws IOException {
        File file = Storage.getInstance().getFile(name);
        File folder = file.getParentFile();
        // Creates missing parent folders such as rss/images/ on the first save.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        Files.write(file.toPath(), bytes);
    }

    /** Identifies the feed the app reads, e.g. in preference keys about it. */
    public static String getCustomerKey() {
        return feedPath();
    }

    /** The item's guid, or its link when the feed gives no guid. */
    public String getGuid() {
        // An empty guid counts as none. The guid decides the file name, the read flag and
        // equality.
        return guid != null && !guid.isEmpty() ? guid : link;
    }

    /** The article's web address. */
    public String getUrl() {
        return ServerUrls.resolve(link);
    }

    /** The local file name of the item's stored text. */
    public String getFileName() {
        // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same guid always maps to the
        // same file across runs.
        return "rss/" + UUID.nameUUIDFromBytes(getGuid().getBytes(StandardCharsets.UTF_8)) + ".html";
    }

    public String getImageUrl() {
        return ServerUrls.resolve(imageUrl);
    }

    public ImageSize getImageSize() {
        return new ImageSize(imageWidth, imageHeight);
    }

    /** The local file name for an image URL of the item. */
    public String getImageFileName(String url) {
        // The file name has no extension. The type of the image is not kept in it.
        return "rss/images/" + UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8));
    }

    private Date parsePubDate() {
        if (pubDate == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat on each call, since it isn't thread-safe. Locale.US lets
            // English day and month names parse on any device locale. trim drops surrounding
            // whitespace.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The feed's date text as it came. */
    public String getDateText() {
        return pubDate;
    }

    /** "yyyy-MM-dd HH:mm" in the device's time zone, "" when the feed's date can't be read. */
    public String getDateTime() {
        Date date = parsePubDate();
        return date != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date) : "";
    }

    /** "yyyy-MM-dd" in the device's time zone, "" when the feed's date can't be read. */
    public String getDateOnly() {
        Date date = parsePubDate();
        return date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : "";
    }

    public boolean isRead() {
        // Read flags are kept per guid in the "rss_read" preferences and default to unread.
        return context().getSharedPreferences(READ_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getGuid(), false);
    }

    public void markAsRead() {
        // apply() writes asynchronously. isRead sees the new value at once through the in-memory
        // preferences.
        context().getSharedPreferences(READ_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(getGuid(), true).apply();
    }

    /** Items are equal when their guids are. */
    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use getGuid(), so two items with one guid count as one in
        // sets and maps.
        return o instanceof FullRSS && getGuid().equals(((FullRSS) o).getGuid());
    }

    @Override
    public int hashCode() {
        return getGuid().hashCode();
    }
}
