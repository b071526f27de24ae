package com.lib.common.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates to and from text. Texts are read and written in the device's time zone; a text that does
 * not parse gives null.
 */
public class DateUtil {

    /** Patterns named by their layout: yyyyMMdd is "yyyyMMdd" and so on. */
    public enum FormatType {
        yyyyMMdd("yyyyMMdd"),
        yyyyMMddHHmmss("yyyyMMddHHmmss"),
        ddMMyyyy("ddMMyyyy");

        private final String pattern;

        FormatType(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    public static String stringFromDate(Date date, String format) {
        if (date == null || format == null) {
            return null;
        }
        // A new formatter on every call, since SimpleDateFormat is not safe across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // The same zone a new formatter already has, so this gives the same text as
        // stringFromDateNotTimeZone.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    /**
     * Formats with the formatter's own zone (the device's), for dates without a time such as
     * birthdays.
     */
    public static String stringFromDateNotTimeZone(Date date, String format) {
        if (date == null || format == null) {
            return null;
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static Date dateFromString(String str, String format) {
        if (str == null || format == null) {
            return null;
        }
        try {
            // Lenient parsing: "20201301" with yyyyMMdd rolls over to 1 January 2021, and text
            // after the pattern is ignored.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseTime(String str, String format) {
        return dateFromString(str, format);
    }

    public static Date parseTime(String str, FormatType type) {
        return dateFromString(str, type.getPattern());
    }

    public static String formatDate(Date date, FormatType type) {
        return stringFromDate(date, type.getPattern());
    }

    /**
     * A server time like "2020-01-02T03:04:05", fractions of a second ignored.
     */
    public static Date StrToDateHasT(String str) {
        if (str == null) {
            return null;
        }
        // Every 'T' is replaced, not only the separator.
        String text = str.replace('T', ' ');
        int dot = text.indexOf('.');
        // "2020-01-02T03:04:05.123" becomes "2020-01-02 03:04:05"; a zone such as "Z" after the
        // seconds is ignored, so the time reads as local.
        if (dot > 0) {
            text = text.substring(0, dot);
        }
        return dateFromString(text, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * An ISO 8601 time with its zone, like "2020-01-02T03:04:05.123+08:00" or
     * "2020-01-02T03:04:05Z"; without a zone it is read as StrToDateHasT reads it.
     */
    public static Date StrToDateHasT_standard(String str) {
        if (str == null) {
            return null;
        }
        // XXX takes both "Z" and "+08:00"; the pattern with milliseconds is tried first.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};
        for (String pattern : patterns) {
            Date date = dateFromString(str, pattern);
            if (date != null) {
                return date;
            }
        }
        return StrToDateHasT(str);
    }

    /**
     * The current time as a Date whose fields read as UTC.
     */
    public static Date getUTCTime() {
        Calendar cal = Calendar.getInstance();
        // At UTC+8 the offset is 28,800,000 ms. The instant itself moves back by that much, so
        // formatting it in the device's zone shows the UTC clock.
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -offset);
        return cal.getTime();
    }

    /**
     * "AM" or "PM" (in the app's language) of the time in milliseconds.
     */
    public static String getPeroidText(Context context, long time) {
        // The app's configured locale, not necessarily the device's default.
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat format = new SimpleDateFormat("a", locale);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(time));
    }
}
