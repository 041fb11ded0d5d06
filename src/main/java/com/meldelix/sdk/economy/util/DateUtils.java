/*
 * Formats and parses timestamps in UTC with fixed patterns and also defines millisecond duration
 * constants. Parsing tries the pattern with milliseconds first and falls back to one without.
 * getServerTimeString formats the time that EconomyManager's shared manager reports.
 */
package com.meldelix.sdk.economy.util;

import com.meldelix.sdk.economy.EconomyManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates in UTC, written as YYYY-MM-DDTHH:mm:ss.SSSZ.
 */
public final class DateUtils {

    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;
    public static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    public static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;
    public static final long WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;
    /**
     * The year is a fixed 365 days, so 365 × 86,400,000 = 31,536,000,000 ms, and leap days are not
     * counted.
     */
    public static final long YEAR_IN_MILLIS = 365 * DAY_IN_MILLIS;

    /**
     * The Z is a quoted literal, so no offset is read or written, and the times are UTC only
     * because format sets the UTC zone.
     */
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO8601_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        // SimpleDateFormat is not thread safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String dateToISO8601(Date date) {
        return date == null ? null : format(ISO8601).format(date);
    }

    /**
     * Returns null for null or text that is not an ISO 8601 UTC time, with or without milliseconds.
     */
    public static Date dateFromISO8601(String text) {
        // Empty text returns null without trying either pattern.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return format(ISO8601).parse(text);
        } catch (ParseException e) {
            try {
                // Reached when the text has no .SSS part, such as seconds followed directly by Z.
                return format(ISO8601_NO_MILLIS).parse(text);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static String currentDateStringInISO8601() {
        return dateToISO8601(new Date());
    }

    /**
     * The device time corrected by the offset learned from the server.
     */
    public static String getServerTimeString() {
        return dateToISO8601(EconomyManager.getSharedManager().getServerTime());
    }
}
