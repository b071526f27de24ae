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
        // Returns the whole source with every listed character stripped, whatever start/end say.
        // The result replaces only source[start, end), so a partial edit can bring other source
        // text into the field.
        return source.toString().replaceAll(this.noSupportChar, "");
    }
}
