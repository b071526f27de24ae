/*
 * Drives CommonActivity the way other pages do. A caller activity calls the static start helpers,
 * and the intent its shadow records is launched. Each test then checks which fragment sits in the
 * content layout, what arguments it got and how the back button behaves. A third test checks that
 * every PageEnum value maps to a fragment class name.
 */
package com.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.common.entity.dictionary.PageEnum;
import com.cytetor.fragment.HelpFragment;
import com.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonActivityTest {

    /**
     * Creates, starts and resumes the page from the given intent.
     */
    private static CommonActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    @Test
    public void theHelpPageOpensInItsFragmentAndItsBackButtonClosesIt() {
        // The caller has to be a real activity so that its shadow can record the intent the helper
        // starts.
        BaseSimpleActivity caller = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
        CommonActivity.startCommonActivity(caller, PageEnum.HELP, null);

        CommonActivity page = open(shadowOf(caller).getNextStartedActivity());

        Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.commonContentLayout);
        assertTrue(fragment instanceof HelpFragment);
        // A null bundle leaves the fragment with no arguments at all, not an empty bundle.
        assertNull(fragment.getArguments());
        // Clicking the back layout finishes the page.
        page.findViewById(R.id.backLayout).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageOpenedForAResultGetsTheCallersBundleAndAnswersToItsRequestCode() {
        BaseSimpleActivity caller = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");

        CommonActivity.startCommonActivityForResult(caller, PageEnum.HELP, bundle, 100);

        // The for-result variant records the request code beside the intent.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        CommonActivity page = open(started.intent);
        Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.commonContentLayout);
        // The caller's bundle reaches the fragment as its arguments.
        assertEquals("value", fragment.getArguments().getString("key"));
    }

    @Test
    public void everyPageHasAFragment() {
        // The enum value's name is the failure message, so a page without a fragment is named in
        // the report.
        for (PageEnum pageEnum : PageEnum.values()) {
            assertNotNull(pageEnum.name(), CommonActivity.getPageFragmentClassName(pageEnum));
        }
    }
}
