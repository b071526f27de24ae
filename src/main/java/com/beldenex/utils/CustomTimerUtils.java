package com.beldenex.utils;

import android.content.Context;

import com.main.R;
import com.main.utils.Const;

/**
 * <p>Title: 检查时间工具类</p>
 */
public class CustomTimerUtils {
    /**
     * 判断时间是否超过期限
     *
     * @param time    代表 传递过来 的年、月、日 值
     * @param timeKey 代表 类型 年、月、日
     * @param context
     * @return
     */
    public static String tipsForOverAge(int time, int timeKey, Context context) {
        // timeKey 0 is years, 1 is months and 2 is days. Any other key leaves ageRange null and
        // always yields "".
        String toastTips = "";
        int [] ageRange = null;
        switch (timeKey) {
            case 0://  Year
                ageRange = Const.ageYearRange;
                toastTips = context.getString(R.string.usercenter_message_tip_age_range_over_year);
                break;
            case 1://  Month
                ageRange = Const.ageMonthRange;
                toastTips = context.getString(R.string.usercenter_message_tip_age_range_over_month);
                break;
            case 2://  Day
                ageRange = Const.ageDayRange;
                toastTips = context.getString(R.string.usercenter_message_tip_age_range_over_day);
                break;
        }
        if(ageRange!=null){
            // Both bounds are inclusive, so ageRange[0] and ageRange[1] themselves pass. An empty
            // string means the value is in range.
            if(time<ageRange[0]
                    ||time>ageRange[1]){
                return toastTips;
            }
        }
        return "";
    }
}
