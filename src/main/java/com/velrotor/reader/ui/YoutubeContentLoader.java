/*
 * Fetches a playlist's entries over OkHttp and turns each into a YoutubeContentItem. The
 * constructor reads the API key and timeout from volatile resources. fetchPlaylistItems falls back
 * to the configured playlist id and picks an item limit by connection type. It then fills the URL
 * template, runs the request synchronously and parses the items array. Network, HTTP and JSON
 * failures are logged, and the items collected up to that point are returned.
 */
package com.velrotor.reader.ui;

import android.net.ConnectivityManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeContentLoader {

    private static final String TAG = YoutubeContentLoader.class.getSimpleName();
    private final String apiKey;
    private final VolatileResources resources;
    /**
     * Read once. It is used only as the cache max age, converted to seconds.
     */
    private final int timeoutMillis;

    public YoutubeContentLoader() {
        this.resources = Application.getVolatileResources();
        apiKey = this.resources.getString(R.string.google_developer_api_key);
        this.timeoutMillis = resources.getInteger(R.integer.youtube_timeout);
    }

    // Returns the items of the playlist, falling back to the configured playlist
    public ArrayList<YoutubeContentItem> fetchPlaylistItems(String playlistId) {
        // A null or empty id falls back to the youtube_playlist_id resource.
        if (playlistId == null || playlistId.length() == 0) {
            playlistId = resources.getString(R.string.youtube_playlist_id);
        }

        // An empty key or playlist id returns an empty list without any network call.
        if (apiKey.length() == 0) {
            L.warn(TAG, "No Google Developer API key available");
            return new ArrayList<>();
        } else if (playlistId.length() == 0) {
            L.warn(TAG, "YouTube playlist id");
            return new ArrayList<>();
        }

        // Check connection
        int videoLimit = NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE
                ? resources.getInteger(R.integer.youtube_video_limit)
                : resources.getInteger(R.integer.youtube_video_limit_extended);

        // The template's ID, LIMIT and API_KEY tokens are filled in below.
        String playlistUrl = Replace.replaceTokens(resources.getString(R.string.youtube_playlist_url));
        String youtubeUrl = URLHelper.create(playlistUrl)
                .replaceString("ID", playlistId)
                .replaceInt("LIMIT", videoLimit)
                .replaceString("API_KEY", apiKey)
                .build()
                .toString();
        L.debug(TAG, "Loading youtube items for playlist: " + playlistId);

        ArrayList<YoutubeContentItem> youtubeList = new ArrayList<>();

        OkHttpClient okHttpClient = OkHttpFactory.INSTANCE.getClient();
        Request request = new Request.Builder()
                .url(youtubeUrl)
                .cacheControl(new CacheControl.Builder()
                        .maxAge(timeoutMillis / 1000, TimeUnit.SECONDS)
                        .maxStale(7200, TimeUnit.SECONDS)
                        .build())
                .build();

        Response response = null;
        try {

            // execute blocks until the response arrives, so this method must run off the main
            // thread.
            response = okHttpClient.newCall(request).execute();

            if (!response.isSuccessful()) {
                // A non-2xx response is turned into an IOException so that it takes the same
                // log-and-return path.
                throw new IOException("Unexpected code " + response);
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONArray jsonArr = json.getJSONArray("items");
            JSONObject snippet;
            for (int i = 0; i < jsonArr.length(); i++) {
                snippet = (JSONObject) jsonArr.get(i);
                // Each element is parsed once to test for failure and again to build the item that
                // is kept. Failed elements are skipped.
                if (!new YoutubeContentItem(snippet).isErrorFetch()) {
                    youtubeList.add(new YoutubeContentItem(snippet));
                }
            }

        } catch (IOException | JSONException e) {
            // On failure the list holds whatever was parsed before the error.
            L.i(TAG, e.getMessage(), e);
        } finally {
            // Closes the response on every path, including when none was received.
            Utils.closeQuietly(response);
        }

        return youtubeList;
    }
}
