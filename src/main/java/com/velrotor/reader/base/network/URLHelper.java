package com.velrotor.reader.base.network;

import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.Replace;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * URLs of the app: relative ones resolve against the server base URL setting
 * ({@link AppPrefs#getServerUrl()}); templates have placeholders in braces (see {@link Replace}).
 */
public final class URLHelper {
    private URLHelper() {
    }

    /**
     * The URL resolved against the server base URL when it is relative; an absolute URL (any
     * scheme) and null come back unchanged.
     */
    public static String resolveUrl(String url) {
        // "://" marks an absolute URL of any scheme; "file:" also covers the form without slashes,
        // such as file:/path.
        if (url == null || url.contains("://") || url.startsWith("file:")) {
            return url;
        }
        // An unparsable server setting leaves the URL as it is.
        HttpUrl base = HttpUrl.parse(AppPrefs.Companion.getInstance().getServerUrl());
        HttpUrl resolved = base != null ? base.resolve(url) : null;
        return resolved != null ? resolved.toString() : url;
    }

    /** A configured URL with the app-wide placeholders filled, resolved against the server. */
    public static String replaceParameters(String url) {
        return resolveUrl(Replace.replaceTokens(url));
    }

    /** True for an absolute http or https URL. */
    public static boolean isHttpUrl(String url) {
        // HttpUrl.parse accepts only http and https, so relative URLs and other schemes give
        // false.
        return url != null && HttpUrl.parse(url) != null;
    }

    /** A builder that fills the template's placeholders. */
    public static Builder create(String template) {
        return new Builder(template);
    }

    /** An OkHttp builder of the URL, resolved against the server. */
    public static HttpUrl.Builder buildUrl(String url) {
        // HttpUrl.get throws IllegalArgumentException when the resolved URL is not http or https.
        return HttpUrl.get(resolveUrl(url)).newBuilder();
    }

    /** A text template with the app-wide placeholders filled, for filling the others with {@link Template#put}. */
    public static Template replaceDefaults(CharSequence text) {
        return new Template(Replace.replaceTokens(text.toString()));
    }

    /**
     * Fetches the URL (resolved against the server) with a GET request. The caller closes the
     * response.
     *
     * @throws HttpException when the server answers with an error status
     */
    public static Response fetch(String url) throws HttpException, IOException {
        // Request.Builder.url throws IllegalArgumentException when the resolved URL is not http or
        // https.
        Request request = new Request.Builder().url(resolveUrl(url)).build();
        Response response = OkHttpFactory.INSTANCE.getClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            // Closed before throwing, since the caller gets no response to close.
            response.close();
            throw new HttpException(response.code(), response.code() + " " + response.message() + ": " + url);
        }
        return response;
    }

    /** Fills the placeholders of a URL template. */
    public static final class Builder {
        private String url;

        private Builder(String template) {
            this.url = template;
        }

        public Builder replaceString(String name, String value) {
            // The template is filled in place, so calls chain and each one works on the earlier
            // results.
            url = Replace.fill(url, name, value);
            return this;
        }

        public Builder replaceInt(String name, int value) {
            return replaceString(name, String.valueOf(value));
        }

        /** The URL, resolved against the server. */
        public String build() {
            // Resolved only after all placeholders are filled, so the URL is parsed with its final
            // text.
            return resolveUrl(url);
        }
    }

    /** Fills the placeholders of a text. */
    public static final class Template {
        private String text;

        private Template(String text) {
            this.text = text;
        }

        public Template put(String name, Object value) {
            text = Replace.fill(text, name, value == null ? null : value.toString());
            return this;
        }

        public CharSequence format() {
            return text;
        }
    }
}
