/*
 * Builds one video entry from a playlist item JSON object, holding its title, description, video
 * id, publish day and a thumbnail URL with its size. The constructor reads the nested snippet
 * object and formats publishedAt as yyyy-MM-dd through formatDate. It takes the thumbnail from
 * selectThumbnail, which prefers larger images on tablets. A missing required key stops parsing
 * and sets errorFetch, leaving the remaining fields null.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeContentItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String TAG = YoutubeContentItem.class.getSimpleName();
    private String mEmpty;
    private String mTitle;
    private String mDescription;
    private String mDate;
    private String mVideoImageThumb;
    private int mVideoImageWidth;
    private int mVideoImageHeight;
    /**
     * Set when a required key was missing. The loader drops items that have it set.
     */
    private boolean errorFetch = false;
    private String mVideoId;

    public YoutubeContentItem(JSONObject snippet) {
        mEmpty = "";

        try {
            // getJSONObject and getString throw JSONException for a missing key, which ends in the
            // catch below.
            JSONObject itemSnippet = snippet.getJSONObject("snippet");
            String title = itemSnippet.getString("title");

            String description = itemSnippet.getString("description");

            JSONObject jsonId = itemSnippet.getJSONObject("resourceId");

            String videoId = jsonId.getString("videoId");

            // A missing publishedAt does not fail the item. The empty string cannot be parsed, so
            // formatDate yields the current day.
            String date = getNestedStringOrEmpty(snippet, "snippet", "publishedAt");

            date = formatDate(date, "yyyy-MM-dd");

            JSONObject thumb = selectThumbnail(itemSnippet);
            mTitle = title;
            mDescription = description;
            // A missing url gives an empty string, and a missing width or height gives -1.
            mVideoImageThumb = thumb.optString("url");
            mVideoImageWidth = thumb.optInt("width", -1);
            mVideoImageHeight = thumb.optInt("height", -1);
            mVideoId = videoId;
            mDate = date;
        } catch (JSONException e) {
            // The item is left without content and marked as failed
            errorFetch = true;
        }
    }

    /**
     * Maps null to mEmpty, the empty string set in the constructor.
     */
    private String orEmpty(String string) {
        return string != null ? string : mEmpty;
    }

    /**
     * The lower-case constant names match the keys in the thumbnails object, because they are
     * looked up with name(). maxres is never chosen by selectThumbnail.
     */
    public enum ThumbnailSize {
        medium,
        high,
        standard,
        maxres,
    }

    /**
     * Choose the thumbnail depending on screen size
     *
     * @throws JSONException
     * @see YoutubeContentItem.ThumbnailSize
     */
    @SuppressWarnings("incomplete-switch")
    private JSONObject selectThumbnail(JSONObject snippet) throws JSONException {
        JSONObject thumbnails = snippet.getJSONObject("thumbnails");

        // Figure out which size to use
        ThumbnailSize size = null;
        // The order is standard on tablets only, then high, then medium. Example: a phone offered
        // standard and high gets high, and a tablet offered only medium gets medium.
        if (thumbnails.has(ThumbnailSize.standard.name()) && Screen.isTablet()) {
            size = ThumbnailSize.standard;
        } else if (thumbnails.has(ThumbnailSize.high.name())) {
            size = ThumbnailSize.high;
        } else if (thumbnails.has(ThumbnailSize.medium.name())) {
            size = ThumbnailSize.medium;
        }

        if (size != null) {
            switch (size) {
                case medium:
                    return thumbnails.getJSONObject("medium");
                case high:
                    return thumbnails.getJSONObject("high");
                case standard:
                    return thumbnails.getJSONObject("standard");
            }
        }
        // Fallback/default value
        return thumbnails.getJSONObject("default");
    }

    /**
     * Every key but the last is treated as a nested object, and the last is read as a string. For
     * example, snippet and publishedAt read object.snippet.publishedAt. At least one key is
     * needed, since none makes keys[-1] throw.
     */
    public static String getNestedString(JSONObject object, String ... keys) throws JSONException {
        JSONObject current = object;
        int lastIndex = keys.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            current = current.getJSONObject(keys[i]);
        }
        return current.getString(keys[lastIndex]);
    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String formatDate(String date, String format) {
        Date d = new Date();
        try {
            // Expects UTC timestamps such as 2020-01-02T03:04:05.000Z or 2020-01-02T03:04:05Z; the
            // day is then shown in the device zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strips fractional seconds, so 2020-01-02T03:04:05.000Z becomes 2020-01-02T03:04:05Z
            // before parsing. On a parse failure d stays the current time.
            d = dateFormat.parse(date.replaceFirst("\\.\\d+Z$", "Z"));
        } catch (ParseException e) {
            L.error(TAG, "Could not parse to Date object", e);
        }
        // Formats in the device's default zone, so a late-UTC timestamp can show the next day.
        return new SimpleDateFormat(format, Locale.getDefault()).format(d);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getNestedStringOrEmpty(JSONObject object, String ... keys) {
        try {
            return getNestedString(object, keys);
        } catch (JSONException e) {
            // Logs the missing key path, with each key followed by a comma, and then returns an
            // empty string.
            StringBuilder sb = new StringBuilder(Application.getAppResources().getString(R.string.youtube_missing_json_keys));
            for (String key : keys) {
                sb.append(key).append(',');
            }
            L.debug(TAG, sb.toString());
        }
        return "";
    }

    public String getVideoId() {
        return mVideoId;
    }

    public boolean isErrorFetch() {
        return errorFetch;
    }
}
