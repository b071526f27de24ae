/*
 * Checks DateUtil parsing and formatting. Birthdates round-trip between yyyyMMdd and a dashed
 * form. Server timestamps with a T are read with and without a zone. Unparsable or null input
 * gives null. getUTCTime is checked under a fixed time zone.
 */
package com.lib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {

    /** Birthdates are stored as yyyyMMdd and shown in the configured date format. */
    @Test
    public void storedBirthdateIsShownInTheConfiguredFormat() {
        Date birth = DateUtil.parseTime("19800315", DateUtil.FormatType.yyyyMMdd);
        assertEquals("1980-03-15", DateUtil.stringFromDateNotTimeZone(birth, "yyyy-MM-dd"));
        assertEquals("19800315", DateUtil.formatDate(DateUtil.dateFromString("1980-03-15", "yyyy-MM-dd"), DateUtil.FormatType.yyyyMMdd));
    }

    @Test
    public void serverTimesWithAndWithoutZone() {
        Date local = DateUtil.StrToDateHasT("2021-06-01T08:30:00.123");
        assertEquals("20210601083000", DateUtil.stringFromDate(local, "yyyyMMddHHmmss"));
        Date utc = DateUtil.StrToDateHasT_standard("2021-06-01T08:30:00Z");
        // 1622536200000 ms is 2021-06-01 08:30:00 UTC; the +08:00 string below names the same
        // instant, since 16:30 minus eight hours is 08:30.
        assertEquals(1622536200000L, utc.getTime());
        Date shifted = DateUtil.StrToDateHasT_standard("2021-06-01T16:30:00.000+08:00");
        assertEquals(utc.getTime(), shifted.getTime());
        // Without a zone the standard form reads the time as the device's.
        assertEquals(local.getTime(), DateUtil.StrToDateHasT_standard("2021-06-01T08:30:00").getTime());
    }

    @Test
    public void textThatDoesNotParseGivesNull() {
        assertNull(DateUtil.dateFromString("15/03/1980", "yyyy-MM-dd"));
        assertNull(DateUtil.parseTime("", DateUtil.FormatType.yyyyMMddHHmmss));
        assertNull(DateUtil.StrToDateHasT(null));
        assertNull(DateUtil.stringFromDate(null, "yyyy"));
    }

    @Test
    public void utcTimeReadsTheWallClockOfUtc() {
        TimeZone saved = TimeZone.getDefault();
        // A fixed +08:00 zone makes the expected offset known; finally restores the previous zone
        // for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            long before = System.currentTimeMillis();
            long utcFields = DateUtil.getUTCTime().getTime();
            // getUTCTime returns a Date whose local fields read as UTC wall time, so under +08:00
            // its millis are eight hours behind now. The 5000 ms delta covers the time between the
            // two reads.
            assertEquals(before - 8 * 3600 * 1000L, utcFields, 5000);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
