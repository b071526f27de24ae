/*
 * Names the pages the top bar is opened from; the constants hold no other data.
 */
package com.main.entity.dictionary;

public enum  TopbarFromPageEnum {

    // 一些调到病人信息是要注意传哪个枚举值
    PAGE_MAIN_ECG,   // 主页面
    PAGE_PREVIEW_ECG_FREEZE,
    PAGE_PREVIEW_ECG,
    PAGE_SETTING,
    PAGE_NET_SETTING,
    PAGE_APPOINTMENT,
    PAGE_OTHER,

}
