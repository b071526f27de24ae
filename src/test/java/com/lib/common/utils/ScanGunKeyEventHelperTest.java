/*
 * Feeds key events to the shared ScanGunKeyEventHelper the way a barcode scanner types them.
 * Character key-downs are consumed and collected, and Enter hands the collected text to the
 * listener given to init as one code. Because getInstance returns one shared helper, @After calls
 * destroy after each test. Once destroy has run, a character key is no longer consumed.
 */
package com.lib.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanGunKeyEventHelperTest {

    @After
    public void release() {
        ScanGunKeyEventHelper.getInstance().destroy();
    }

    /** A scanner types the code and Enter; the listening page gets the code once. */
    @Test
    public void typedCharactersUpToEnterMakeOneCode() {
        final List<String> codes = new ArrayList<>();
        ScanGunKeyEventHelper helper = ScanGunKeyEventHelper.getInstance();
        helper.init(codes::add);
        // A bare Enter (no code typed) is left to the page.
        assertFalse(helper.analysisKeyEvent(down(KeyEvent.KEYCODE_ENTER)));
        for (int keyCode : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2}) {
            assertTrue(helper.analysisKeyEvent(down(keyCode)));
            // Only key-downs carry the characters. The up events are sent as a device sends them,
            // and their return value is not checked.
            helper.analysisKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        assertTrue(helper.analysisKeyEvent(down(KeyEvent.KEYCODE_ENTER)));
        assertEquals(1, codes.size());
        assertEquals("a12", codes.get(0));

        helper.destroy();
        assertFalse(helper.analysisKeyEvent(down(KeyEvent.KEYCODE_B)));
    }

    private static KeyEvent down(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }
}
