/*
 * Defines menu entries, each with a label resource id, an Object value and an icon resource id.
 * getName resolves the label on each call from the resumed activity. When no activity is resumed,
 * it uses the application context.
 */
package com.main.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

public enum MainMenuEnum {
    MENU_SCALE(R.string.main_text_menu_scale, "0", R.drawable.main_menu_icon_scaling),
    MENU_LEAD_SWITCH(R.string.main_text_menu_lead_switch, "1", R.drawable.main_menu_icon_lead_switch),
    MENU_COPY(R.string.main_text_menu_copy, "2", R.drawable.main_menu_icon_copy),
    /**
     * Values are not in declaration order: "4" and "5" come before "3". Ordinal and value
     * therefore differ for the last three entries.
     */
    MENU_ADD_BUSY(R.string.main_text_menu_add_busy, "4", R.drawable.main_menu_icon_add_busy),
    MENU_ADD_BUSY_CANCEL(R.string.main_text_menu_add_busy_cancel, "5", R.drawable.main_menu_icon_add_busy),
    MENU_SETTING(R.string.main_text_menu_setting, "3", R.drawable.main_menu_icon_setting),


    ;

    @StringRes
    private int nameResId;
    private Object value;
    private int iconResId;

    MainMenuEnum(@StringRes int name, Object value, int iconResId) {
        this.nameResId = name;
        this.value = value;
        this.iconResId = iconResId;
    }

    public String getName() {
        // 优先使用当前显示的activity，没有时使用application
        Context context = MyAppProxy.getInstance().getResumeAct();
        if(context==null){
            context= BaseApplication.getInstance();
        }
        return context.getString(nameResId);
    }

    public Object getValue() {
        return value;
    }

    /**
     * These setters change the single shared constant, so a new value or icon applies to every
     * user of that entry.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
