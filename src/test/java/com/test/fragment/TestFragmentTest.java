package com.test.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;
import com.main.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The factory test page: its filter switches turn the process-wide filter flags on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    @Test
    public void filterButtonsToggleTheFilters() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.TEST, null);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        boolean filterOn = Const.FILTER_ON;
        Button filter = activity.findViewById(R.id.filterStateButton);
        String label = filter.getText().toString();

        filter.performClick();
        assertEquals(!filterOn, Const.FILTER_ON);
        assertNotEquals(label, filter.getText().toString());
        filter.performClick();
        assertEquals(filterOn, Const.FILTER_ON);
    }
}
