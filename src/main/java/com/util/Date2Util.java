package com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * All conversions use the default time zone and locale.
 */
public class Date2Util {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String longToString(long currentTime) {
        // A new SimpleDateFormat is made per call because one instance must not be shared between
        // threads.
        return new SimpleDateFormat(DATE_TIME).format(new Date(currentTime));
    }

    /**
     * The time cut to the precision of the format, e.g. "yyyy-MM-dd" gives the start of its day.
     */
    public static Date longToDate(long currentTime, String formatType) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(formatType);
        // Formatting then parsing drops the fields the pattern lacks: "yyyy-MM-dd" turns 14:30
        // into 00:00 of the same local day.
        return format.parse(format.format(new Date(currentTime)));
    }

    /**
     * Whether the time lies in the last days days, today counted as the first: 1 is today, 3 is
     * today and the two days before it.
     */
    public static boolean isCurrentInTimeScope(int days, long time) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // With days = 3, start moves back two days to midnight. Days of 0 or less put start at or
        // after tomorrow, so no time matches.
        start.add(Calendar.DAY_OF_MONTH, 1 - days);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(start.getTimeInMillis());
        // Adding calendar days, not 24-hour spans, keeps end at midnight across daylight-saving
        // changes. With days = 3, end is tomorrow's midnight, and the test excludes it.
        end.add(Calendar.DAY_OF_MONTH, days);
        return time >= start.getTimeInMillis() && time < end.getTimeInMillis();
    }

    /**
     * Full years from the birthday to today; a year counts once its birthday has come.
     */
    public static int getAge(Date birthDay) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDay);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Someone born in June and asked in May has had the year difference minus one birthdays.
        // The same month with an earlier day counts the same way.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
