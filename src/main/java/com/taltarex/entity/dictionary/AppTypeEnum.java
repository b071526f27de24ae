/*
 * Enumerates application types. Each one pairs a string resource for its display label with an
 * untyped value. The label is looked up on every call rather than stored.
 */
package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

public enum  AppTypeEnum {
    SUPPORT_LEAD_12(R.string.lead_12, 10), SUPPORT_LEAD_18(R.string.lead_18, 16), SUPPORT_LEAD_18_MONITOR(R.string.lead_12_simulate_lead_18, 10),;

    @StringRes
    private int nameResId;

    /**
     * This is typed as Object, so callers must cast it. Each constant shown passes an Integer: 10,
     * 16 or 10.
     */
    private Object value;

    AppTypeEnum(@StringRes int nameResId, Object value) {
        this.nameResId = nameResId;
        this.value = value;
    }

    public String getName() {
        // The resumed activity from getResumeAct is used when there is one; when that returns
        // null, the application instance is used instead.
        Context context = MyAppProxy.getInstance().getResumeAct();
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        return context.getString(nameResId);
    }

    public Object getValue() {
        return value;
    }
}
