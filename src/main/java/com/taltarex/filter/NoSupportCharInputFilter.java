package com.taltarex.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Strips every match of a caller-supplied regex from typed input. It returns only the filtered
 * source[start, end), or null when nothing is stripped, so the source keeps its spans.
 */
public class NoSupportCharInputFilter implements InputFilter {
    //正则表达式中的特殊字符
    public static String typeQrSeparator = "[()?*+$^\\[\\].{|]";

    private String noSupportType;
    public NoSupportCharInputFilter(String noSupportType) {
        this.noSupportType = noSupportType;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // noSupportType must be a valid regex; an invalid pattern throws PatternSyntaxException on
        // each edit.
        String kept = source.subSequence(start, end).toString().replaceAll(noSupportType, "");
        return kept.length() == end - start ? null : kept;
    }
}
