package com.velrotor.reader.base.utils;

import android.text.Html;

import java.util.Locale;

/**
 * Text helpers.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes, in the device locale (in Turkish "i" becomes "İ"); the
        // rest stays, e.g. "iPad" gives "IPad".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String join(String[] parts, String separator) {
        StringBuilder joined = new StringBuilder();
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                // The separator goes between parts only; a null part appends "null", a null or
                // empty array gives "".
                if (i > 0) {
                    joined.append(separator);
                }
                joined.append(parts[i]);
            }
        }
        return joined.toString();
    }

    /** The device's language as an ISO 639 code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Plain text for showing to the user: markup removed, surrounding white space trimmed. */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        // Block elements come out separated by line breaks; trim drops those at the ends.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
