/*
 * Caps an Android text field at a weighted length, where chars below 128 count 1 and any other
 * char counts 2; filter weighs the incoming and current text with getCurLength, then accepts,
 * rejects or trims the input through sub.
 */
package com.lib.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class CharFilter implements InputFilter
        {

private static final int CHINESE_LEN = 2;

private int maxLen = 0;

public CharFilter(int maxLen) {
        this.maxLen = maxLen;
        }

@Override
public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        if (TextUtils.isEmpty(source)) { // 删除等特殊字符，直接返回
        return null;
        }

        int dindex = 0;
        int count = 0;

        int curLen = this.getCurLength(source);
        if (dest.length() != 0) {
        dindex = this.getCurLength(dest);
        }
        if (dindex >= this.maxLen) {
        // Returning "" drops the input entirely, while returning null keeps it unchanged.
        return "";
        } else {
        // Example: maxLen 10, field weight 8, input "中中" weight 4; count 12 passes the limit, so
        // sub gets 2 and keeps "中".
        count = curLen + dindex;

        if (dest.length() == 0) {
        if (count <= this.maxLen) {
        return null;
        } else {
        return sub(source, this.maxLen);
        }
        } else {
        if (count > this.maxLen) {
        return sub(source, this.maxLen - dindex);
        } else {
        return null;
        }
        }
        }
        }

/**
 * Keeps the shortest prefix whose weight reaches maxLen, or the whole text if it never does.
 */
private CharSequence sub(CharSequence source, int maxLen) {
        int i = 0;
        int len = 0;
        for (; i < source.length(); i++) {

        if (source.charAt(i) < 128) {
        len = len + 1;
        } else {
        len = len + CHINESE_LEN;
        }

        if (maxLen <= len) {
        return source.subSequence(0, i + 1);
        }
        }
        return source;
        }

private int getCurLength(CharSequence cs) {
        if (cs == null) {
        return 0;
        }
        int len = 0;
        for (int i = 0; i < cs.length(); i++) {
        if (cs.charAt(i) < 128) {
        len = len + 1;
        } else {
        len = len + CHINESE_LEN;
        }
        }
        return len;
        }
        }
