/*
 * Checks AppManager through the activity stack that ActivityManager keeps. Each BaseSimpleActivity
 * that is set up joins the stack, and each destroyed one leaves it. Exiting the app finishes every
 * page on the stack, empties it and kills the process, which Robolectric's process shadow records.
 * The device ID is read from the app configuration and is empty until a value is stored there.
 */
package com.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;

import com.common.activity.BaseSimpleActivity;
import com.lib.common.config.AppConfig;
import com.lib.common.manager.ActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppManagerTest {

    @Before
    public void emptyTheActivityStack() {
        // The stack is static and outlives each test's activities.
        ActivityManager.getInstance().getAllActivity().clear();
    }

    @Test
    public void appExitFinishesEveryOpenPageAndEndsTheProcess() {
        // Setting up an activity pushes it on the stack, so the second one ends up on top.
        BaseSimpleActivity first = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
        ActivityController<BaseSimpleActivity> second = Robolectric.buildActivity(BaseSimpleActivity.class).setup();
        assertSame(second.get(), ActivityManager.getInstance().currentActivity());
        // preActivity is the one just below the current one.
        assertSame(first, ActivityManager.getInstance().preActivity());

        AppManager.AppExit(second.get());

        assertTrue(first.isFinishing());
        assertTrue(second.get().isFinishing());
        assertTrue(ActivityManager.getInstance().getAllActivity().isEmpty());
        // The process shadow records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aDestroyedPageLeavesTheStackAndTheOneBelowIsCurrentAgain() {
        BaseSimpleActivity first = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
        ActivityController<BaseSimpleActivity> second = Robolectric.buildActivity(BaseSimpleActivity.class).setup();
        // Running the lifecycle down to destroy removes the second page, leaving the first alone
        // on the stack.
        second.pause().stop().destroy();
        assertSame(first, ActivityManager.getInstance().currentActivity());
        // With a single page left, there is none below it.
        assertNull(ActivityManager.getInstance().preActivity());
    }

    @Test
    public void theDeviceIdIsTheOneScannedIntoTheSettingsAndEmptyBefore() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh app configuration holds no ID, so the result is the empty string rather than
        // null.
        assertEquals("", AppManager.getDeviceUniqueId(app));
        // Once stored under this key, the ID is returned as is.
        AppConfig.setConfig(app, "appConfigSystemDeviceID", "SN0042");
        assertEquals("SN0042", AppManager.getDeviceUniqueId(app));
    }
}
