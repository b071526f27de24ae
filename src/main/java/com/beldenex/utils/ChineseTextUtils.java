package com.beldenex.utils;

import java.util.regex.Pattern;

/**
 * Text helpers for patient numbers: strip Chinese characters, tell whole numbers.
 */
public class ChineseTextUtils {

    /**
     * Only the range U+4E00–U+9FA5 is matched. Chinese punctuation and characters outside it stay
     * in the text.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * One leading sign is allowed, so "12", "-3" and "+7" match while "1.5" and "" do not. Any
     * length passes, so parsing may still overflow int.
     */
    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");

    /**
     * 去掉字符串中的中文字符
     */
    public static String filterChinese(String str) {
        if (str == null) {
            return null;
        }
        // Null stays null, and "张三123" becomes "123".
        return CHINESE.matcher(str).replaceAll("");
    }

    /**
     * 是否为整数
     */
    public static boolean isInteger(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }
}
