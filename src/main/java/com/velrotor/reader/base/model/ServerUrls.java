package com.velrotor.reader.base.model;

import com.velrotor.reader.base.preferences.AppPrefs;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URLs in the server's JSON are relative to the server's base URL (the AppPrefs setting); the models
 * keep them as sent and resolve them when asked.
 */
final class ServerUrls {
    private ServerUrls() {
    }

    static String resolve(String url) {
        // Null and empty pass through unchanged, so a missing URL stays missing.
        if (url == null || url.isEmpty()) {
            return url;
        }
        try {
            return new URL(new URL(AppPrefs.Companion.getInstance().getServerUrl()), url).toString();
        } catch (MalformedURLException e) {
            // A malformed base or URL leaves the URL as sent.
            return url;
        }
    }

    /** The last path segment of a URL, e.g. "page-1.png" for "files/a/101/page-1.png". */
    static String lastSegment(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // With no '/', lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
