package com.lib.common.utils;

import android.os.SystemClock;

import com.lib.common.util.DateUtil;
import com.lib.common.util.log.KLog;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class SystemDateTime {
    static final String TAG = "SystemDateTime";
    /**
     * Month is zero-based, so 0 is January; fields left unset keep the current values, including
     * milliseconds.
     */
    public static void setDateTime(int year,
                                   int month,
                                   int day,
                                   int hour,
                                   int minute,
                                   int second) throws IOException, InterruptedException {
        Calendar mCalendar = Calendar.getInstance(); //or any calendar instance you want
        mCalendar.set (Calendar.YEAR, year);
        mCalendar.set (Calendar.MONTH, month); //set the desired month (the month are indexed from 0)
        mCalendar.set (Calendar.DATE, day); //same for day, hour, minute, second
        mCalendar.set (Calendar.HOUR_OF_DAY, hour);
        mCalendar.set (Calendar.MINUTE, minute);
        mCalendar.set (Calendar.SECOND, second);
        long when = mCalendar.getTimeInMillis(); //and get that as a long
        // Skips setting the clock when the seconds no longer fit in an int.
        if (when / 1000 < Integer.MAX_VALUE) {
            // Needs the system permission to set the time; otherwise the clock stays unchanged and
            // the check below throws.
            SystemClock.setCurrentTimeMillis(when); //if time is OK, let's set it up
        }
        // A clock more than 1 s away from the target, ahead of it or behind it, counts as failure.
        if (Math.abs(Calendar.getInstance().getTimeInMillis() - when) > 1000){
            throw new IOException("failed to set Date.");
        }
    }

    /**
     * Unlike the field-based setters, this does not check whether the clock changed.
     */
    public static void setDateTime(Date date) throws IOException, InterruptedException {
        long when = date.getTime();

        KLog.d("Robin", "when:"+when+"转换后:"+DateUtil.stringFromDate(new Date(when),"yyyy-MM-dd H:mm:ss"));

        if (when / 1000 < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(when);
        }

        long now = Calendar.getInstance().getTimeInMillis();

        KLog.d("Robin", "now:"+now+"转换后:"+DateUtil.stringFromDate(new Date(now),"yyyy-MM-dd H:mm:ss"));
    }

    public static void setDateTime(long when) throws IOException, InterruptedException {

        if (when / 1000 < Integer.MAX_VALUE) {
            KLog.d("Robin", "date:"+when);
            SystemClock.setCurrentTimeMillis(when);
        }

        long now = Calendar.getInstance().getTimeInMillis();

        KLog.d("Robin", "now:"+now);
    }

    public static void setDate (int year, int month, int day) throws Exception {
        Calendar mCalendar = Calendar.getInstance(); //or any calendar instance you want
        mCalendar.set (Calendar.YEAR, year);
        mCalendar.set (Calendar.MONTH, month); //set the desired month (the month are indexed from 0)
        mCalendar.set (Calendar.DATE, day);
        long when = mCalendar.getTimeInMillis(); //and get that as a long
        if (when / 1000 < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(when); //if time is OK, let's set it up
        }
        // The result is thrown away; this method never reports failure.
        Calendar.getInstance().getTimeInMillis();
    }

    public static void setTime(int hour, int minute) throws IOException, InterruptedException {
        Calendar mCalendar = Calendar.getInstance(); //or any calendar instance you want
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        // Seconds are reset to 0, but milliseconds keep the current value.
        mCalendar.set(Calendar.SECOND, 0);
        long when = mCalendar.getTimeInMillis(); //and get that as a long
        if (when / 1000 < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(when); //if time is OK, let's set it up
        }
        if (Math.abs(Calendar.getInstance().getTimeInMillis() - when) > 1000){
            throw new IOException("failed to set Time.");
        }
    }
}
