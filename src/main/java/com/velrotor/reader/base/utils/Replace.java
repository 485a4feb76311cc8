package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.preferences.AppPrefs;

/**
 * Fills the placeholders of configured texts and URL templates. A placeholder is a name in braces,
 * e.g. {@code {SERVER_URL}api/teasers?customer={CUSTOMER}}. The app-wide ones are filled by
 * {@link #replaceTokens(String)}: {@code {SERVER_URL}} becomes the server base URL setting.
 */
public final class Replace {
    public static final String SERVER_URL = "SERVER_URL";

    private final String text;

    private Replace(String text) {
        this.text = text;
    }

    /** A text whose own placeholders are filled with {@link #replace(String, String)}. */
    public static Replace of(String text) {
        return new Replace(text);
    }

    /** The text with the app-wide placeholders and the given one filled. */
    public String replace(String placeholder, String value) {
        // App-wide placeholders are filled first, so a value that itself contains "{SERVER_URL}"
        // is left as it is.
        return fill(replaceTokens(text), placeholder, value);
    }

    /** The text with the app-wide placeholders filled. */
    public static String replaceTokens(String text) {
        if (text == null) {
            return null;
        }
        // An unset server URL empties the placeholder rather than leaving the braces in.
        return fill(text, SERVER_URL, AppPrefs.Companion.getInstance().getServerUrl());
    }

    /** The string resource with the app-wide placeholders filled. */
    public static String resolve(int stringResId) {
        return replaceTokens(ContextHolder.Companion.getInstance().getContext().getString(stringResId));
    }

    /** The text with {@code {name}} replaced by the value (null counts as empty). */
    public static String fill(String text, String name, String value) {
        // Every occurrence is replaced, matched literally rather than as a pattern, e.g.
        // fill("{A}/{A}", "A", "x") gives "x/x".
        return text.replace("{" + name + "}", value == null ? "" : value);
    }
}
