/*
 * Installs CrashHandler through init with a listener that only keeps the message passed to
 * setException. It then hands an exception straight to the default uncaught-exception handler, as
 * if a thread named sampler had thrown it. The message must carry the thread name and the
 * exception's first line. The earlier default handler is put back after each test.
 */
package com.lib.common.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    /**
     * Read when JUnit creates the test instance, which happens before init replaces the default
     * handler.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /** An uncaught exception reaches the main page with its stack trace, for the crash log. */
    @Test
    public void uncaughtExceptionGoesToThePageWithItsTrace() {
        final String[] got = new String[1];
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), new CrashHandler.CrashHandlerListener() {
            @Override
            public int getToastStringId() {
                return 0;
            }

            @Override
            public void showExceptionDialog(View.OnClickListener positive, View.OnClickListener negative) {
            }

            @Override
            public void setException(boolean showToast, String msg) {
                got[0] = msg;
            }
        });
        // The thread is never started and serves only for its name; the handler runs on the test's
        // own thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("sampler"),
                new IllegalStateException("board gone"));
        assertTrue(got[0], got[0].contains("thread=sampler"));
        assertTrue(got[0], got[0].contains("java.lang.IllegalStateException: board gone"));
    }
}
