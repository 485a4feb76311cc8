/*
 * Downloads one page of archive search results off the main thread and turns its JSON into an
 * ArchiveSearchResultSet. doInBackground fetches the URL given to the constructor and reads the
 * whole body as one JSON object. It then hands that object to parse. Any I/O, JSON or HTTP failure
 * is logged with the URL and yields null, and the response is closed in every case.
 */
package com.velrotor.reader.ui.parser;

import android.os.AsyncTask;

import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Fetches one page of the archive search (the URL of api/archive/search) in the background and reads
 * it into an ArchiveSearchResultSet; null reaches onPostExecute when the server can't be read.
 */
public class ArchiveSearchParser extends AsyncTask<Void, Void, ArchiveSearchResultSet> {
    private static final String logTag = "ArchiveSearchParser";

    private final String url;

    public ArchiveSearchParser(String url) {
        this.url = url;
    }

    @Override
    protected ArchiveSearchResultSet doInBackground(Void... voids) {
        Response response = null;
        try {
            response = URLHelper.fetch(url);
            return parse(new JSONObject(response.body().string()));
        } catch (IOException | JSONException | HttpException e) {
            L.error(logTag, "Archive search failed: " + url, e);
            return null;
        } finally {
            // This runs on success and failure alike; response is still null here when fetch
            // throws before returning.
            Utils.closeQuietly(response);
        }
    }

    /**
     * A missing results array gives an empty list. In each hit, customer and archiveId are
     * required: getString and getInt throw JSONException, which doInBackground turns into a null
     * result. Other fields fall back to empty text or to page 1.
     */
    static ArchiveSearchResultSet parse(JSONObject json) throws JSONException {
        List<ArchiveSearchResult> results = new ArrayList<>();
        JSONArray hits = json.optJSONArray("results");
        if (hits != null) {
            for (int i = 0; i < hits.length(); i++) {
                JSONObject hit = hits.getJSONObject(i);
                results.add(new ArchiveSearchResult(hit.getString("customer"), hit.getInt("archiveId"),
                        hit.optString("title"), hit.optString("snippet"), hit.optInt("page", 1),
                        hit.optString("date"), hit.isNull("thumbnailUrl") ? null : hit.optString("thumbnailUrl", null)));
            }
        }
        // nextOffset is -1 when absent. totalCount falls back to the number of hits read; for
        // example, 7 hits and no totalCount gives 7.
        return new ArchiveSearchResultSet(json.optInt("nextOffset", -1), json.optInt("totalCount", results.size()), results);
    }
}
