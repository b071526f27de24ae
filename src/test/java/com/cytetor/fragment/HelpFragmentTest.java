/*
 * Opens the help page through CommonActivity and checks the page counter of the bundled one-page
 * help PDF. It then checks that next and previous both wrap back to page one.
 */
package com.cytetor.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The help page shows the bundled help PDF and pages through it, wrapping at both ends.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpPdfLoadsAndPagingWraps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.HELP, null);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs the work posted to the main looper so that the PDF has loaded before the counter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView pages = activity.findViewById(R.id.pageCountTextView);
        assertEquals("1 / 1", pages.getText().toString());

        // With one page, next from the last page and previous from the first both wrap to page 1.
        activity.findViewById(R.id.nextLayout).performClick();
        activity.findViewById(R.id.preLayout).performClick();
        assertEquals("1 / 1", pages.getText().toString());
    }
}
