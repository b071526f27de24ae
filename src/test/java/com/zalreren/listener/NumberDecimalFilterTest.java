/*
 * Checks an EditText filter for decimal input. It caps the digits after the point, puts a 0 before
 * a leading point, and after a leading 0 lets only a point through.
 */
package com.zalreren.listener;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberDecimalFilterTest {

    private EditText field(int digits) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        // The filter is the field's only input filter, and setDigits gives the number of decimal
        // places allowed.
        editText.setFilters(new InputFilter[]{new NumberDecimalFilter().setDigits(digits)});
        return editText;
    }

    @Test
    public void typedDecimalsAreLimitedToTheGivenDigits() {
        EditText editText = field(2);
        editText.append(".");
        // A point typed into an empty field comes out with a 0 before it.
        assertEquals("0.", editText.getText().toString());
        editText.append("5");
        editText.append("7");
        // The third decimal digit, 9, is dropped because only two are allowed.
        editText.append("9");
        assertEquals("0.57", editText.getText().toString());
    }

    @Test
    public void aLeadingZeroTakesOnlyAPoint() {
        EditText editText = field(1);
        editText.append("0");
        editText.append("5");
        // After a lone 0, neither another digit nor a letter is accepted.
        editText.append("x");
        assertEquals("0", editText.getText().toString());
        editText.append(".");
        editText.append("5");
        assertEquals("0.5", editText.getText().toString());
    }
}
