package com.taltarex.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class FilePathInputFilter implements InputFilter {
    /**
     * Characters removed from file path input, as a regex character class. Space, dot, hyphen and
     * brackets are among them, so typed file extensions are stripped too.
     */
    private final String noSupportChar = "[ !@#$%^&*,.\\[\\]{}()！（），。【】、？?\\-`\"“”‘’+=￥—·<>《》]";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Strips every listed character from source[start, end). When nothing is stripped, null
        // is returned so the source is kept as it is, with its spans.
        String kept = source.subSequence(start, end).toString().replaceAll(this.noSupportChar, "");
        if (kept.length() == end - start) {
            return null;
        }
        return kept;
    }
}
