package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An image of an issue the kiosk offers (a front page): JSON {@code url, width, height}.
 */
public class ProvisionalImage implements Serializable {
    String url;
    int width;
    int height;

    public String getUrl() {
        // The field keeps the URL as sent; it is resolved against the current server URL on each
        // call.
        return ServerUrls.resolve(url);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
