package com.velrotor.reader.base.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An article's image: its URL on the server (a smaller mobile variant when the server names one) and
 * its size. Stored files go in the folder.
 */
public class Image implements Serializable {
    private final String customer;
    private final int catalogId;
    private final String url;
    private final String mobileUrl;
    private final int width;
    private final int height;

    private Image(String customer, int catalogId, String url, String mobileUrl, int width, int height) {
        this.customer = customer;
        this.catalogId = catalogId;
        this.url = url;
        this.mobileUrl = mobileUrl;
        this.width = width;
        this.height = height;
    }

    /** An image of the catalog package's article JSON ({@code url, width, height}). */
    static Image fromJson(JSONObject json, String customer, int catalogId) {
        return new Image(customer, catalogId, json.optString("url", null), json.optString("mobileUrl", null),
                json.optInt("width"), json.optInt("height"));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("mobileUrl", mobileUrl);
        json.put("width", width);
        json.put("height", height);
        return json;
    }

    /** The mobile variant's URL when asked for and there is one, otherwise the image's URL. */
    public String getUrl(boolean mobile) {
        if (mobile && mobileUrl != null) {
            return ServerUrls.resolve(mobileUrl);
        }
        return ServerUrls.resolve(url);
    }

    public String getImageUrl() {
        return getUrl(false);
    }

    public String getMobileImageUrl() {
        return ServerUrls.resolve(mobileUrl);
    }

    /** The local file name for one of this image's URLs. */
    public String getFileName(String url) {
        return customer + "/" + catalogId + "/" + ServerUrls.lastSegment(url);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
