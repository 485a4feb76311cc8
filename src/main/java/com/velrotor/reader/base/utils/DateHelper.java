package com.velrotor.reader.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server and the issues carry them: text in the form yyyy-MM-dd.
 */
public final class DateHelper {
    public static final String API_DATE_PATTERN = "yyyy-MM-dd";

    private DateHelper() {
    }

    /** Rewrites a date from one pattern to another; text that doesn't parse comes back unchanged. */
    public static String reformat(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            // Both patterns use the device's default locale and time zone.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            // Text that doesn't parse comes back as-is, so callers can't tell it apart from a
            // reformatted date.
            return date;
        }
    }

    /** Formats a yyyy-MM-dd date with the given display pattern. */
    public static String formatDate(String date, String pattern) {
        return reformat(date, API_DATE_PATTERN, pattern);
    }

    /** The day the given number of days before the date, as yyyy-MM-dd. */
    public static String getDateBefore(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Negative days move forward; getTomorrow passes -1. Calendar carries over month and year
        // ends.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format(calendar);
    }

    public static String getToday() {
        return format(Calendar.getInstance());
    }

    public static String getYesterday() {
        return getDateBefore(new Date(), 1);
    }

    public static String getTomorrow() {
        return getDateBefore(new Date(), -1);
    }

    private static String format(Calendar calendar) {
        // A new SimpleDateFormat on each call, since one instance must not be shared between
        // threads.
        return new SimpleDateFormat(API_DATE_PATTERN, Locale.getDefault()).format(calendar.getTime());
    }
}
