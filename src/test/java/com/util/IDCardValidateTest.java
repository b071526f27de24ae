package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ID number check the patient page runs: a valid number comes back unchanged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IDCardValidateTest {

    /**
     * A valid number comes back as itself, so any other return value counts as a rejection.
     */
    private static void invalid(String id) {
        assertNotEquals(id, IDCardValidate.validate_effective(id));
    }

    @Test
    public void validNumbersComeBackAsThemselves() {
        assertEquals("440304199001151236", IDCardValidate.validate_effective("440304199001151236"));
        assertEquals("11010519491231002X", IDCardValidate.validate_effective("11010519491231002X"));
    }

    @Test
    public void fifteenDigitsComeBackInTheirEighteenCharacterForm() {
        // The 15-digit form gets "19" inserted before its two-digit year and a check character
        // appended, giving the same 18 characters as the second valid number.
        assertEquals("11010519491231002X", IDCardValidate.validate_effective("110105491231002"));
    }

    @Test
    public void eachBrokenRuleMakesTheNumberInvalid() {
        invalid("440304199001151237");   // check character
        invalid("11010519491231002x");   // the check character is an upper-case X
        invalid("440304199002301232");   // 30 February
        invalid("990304199001151236");   // no such province
        invalid("4403041990011512");     // length
        invalid("44030419900115123A");   // letter in the body
        // The birth date here is in the year 2990.
        invalid("440304299001151236");   // born in the future
    }
}
