/*
 * Checks the unit conversions, which return whole numbers for length and weight and numeric
 * strings for pressure. It also checks two date rules: an age grows only on the birthday itself,
 * and a time scope of n days starts at midnight n − 1 days back.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The patient page's unit switches and the date rules of its age and appointment lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnitConversionUtilTest {

    @Test
    public void unitsConvertAndRoundToWholeNumbers() {
        // The expected values match the usual factors with rounding: 175 / 2.54 = 68.9 gives 69,
        // and 69 × 2.54 = 175.26 gives 175.
        assertEquals(69, UnitConversionUtil.cm2inch(175));
        assertEquals(175, UnitConversionUtil.inch2cm(69));
        // 70 × 2.2046 = 154.3 rounds to 154, and 154 / 2.2046 = 69.9 rounds back to 70.
        assertEquals(154, UnitConversionUtil.kg2lb(70));
        assertEquals(70, UnitConversionUtil.lb2kg(154));
        // 120 × 0.1333 = 15.996 kPa comes out as the string 16, and 16 / 0.1333 = 120.03 comes
        // back as 120.
        assertEquals("16", UnitConversionUtil.mmHg2kPa("120"));
        assertEquals("120", UnitConversionUtil.kPa2mmHg("16"));
        // "/80" splits into an empty high value, which stays empty.
        assertEquals("", UnitConversionUtil.mmHg2kPa(""));
    }

    @Test
    public void ageCountsAYearOnlyOnceItsBirthdayHasCome() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        assertEquals(30, Date2Util.getAge(birthday.getTime()));
        // One day later puts this year's birthday tomorrow, so a year less is counted.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, Date2Util.getAge(birthday.getTime()));
    }

    @Test
    public void timeScopeCountsTodayAsTheFirstDay() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        assertTrue(Date2Util.isCurrentInTimeScope(1, time.getTimeInMillis()));
        // One millisecond before today's midnight belongs to yesterday, which lies outside a
        // one-day scope.
        assertFalse(Date2Util.isCurrentInTimeScope(1, time.getTimeInMillis() - 1));
        time.add(Calendar.DAY_OF_MONTH, -2);
        assertTrue(Date2Util.isCurrentInTimeScope(3, time.getTimeInMillis()));
        assertFalse(Date2Util.isCurrentInTimeScope(3, time.getTimeInMillis() - 1));
    }
}
