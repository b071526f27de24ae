/*
 * Checks KLog's output as Robolectric's ShadowLog captures it. A call with no tag logs under the
 * calling class's simple name, with a prefix naming the file, the line and the method. Extra
 * arguments after a tag are listed as numbered Param lines. init(false) silences logging, and the
 * @After method switches it back on so that state does not carry into the next test.
 */
package com.lib.common.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KLogTest {

    @After
    public void logOn() {
        KLog.init(true);
    }

    @Test
    public void logLineNamesTheCallerAndItsPlace() {
        KLog.d("sample started");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("KLogTest");
        assertEquals(1, items.size());
        assertEquals(Log.DEBUG, items.get(0).type);
        // The captured message doubles as the assertion message, so a failure prints the actual
        // line.
        assertTrue(items.get(0).msg, items.get(0).msg.startsWith("[ (KLogTest.java:"));
        assertTrue(items.get(0).msg.endsWith("#logLineNamesTheCallerAndItsPlace ] sample started"));

        // After the tag, each remaining argument, null included, gets its own Param line in order.
        KLog.e("Upload", "failed", 404, null);
        String msg = ShadowLog.getLogsForTag("Upload").get(0).msg;
        assertTrue(msg, msg.contains("Param[0] = failed\nParam[1] = 404\nParam[2] = null"));
    }

    /** The test page's switch turns logging off and on. */
    @Test
    public void switchedOffLogsNothing() {
        KLog.init(false);
        KLog.i("Quiet", "nothing");
        assertTrue(ShadowLog.getLogsForTag("Quiet").isEmpty());
    }
}
