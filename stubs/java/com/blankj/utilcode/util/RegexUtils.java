// Stand-in for blankj's com.blankj.utilcode.util.RegexUtils (no support-library build of utilcode
// is served): checks a "yyyy-MM-dd" date, including the days of each month and leap years.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    private static final Pattern DATE = Pattern.compile(
            "^(?:(?!0000)[0-9]{4}-(?:(?:0[1-9]|1[0-2])-(?:0[1-9]|1[0-9]|2[0-8])|(?:0[13-9]|1[0-2])-(?:29|30)|(?:0[13578]|1[02])-31)"
                    + "|(?:[0-9]{2}(?:0[48]|[2468][048]|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)-02-29)$");

    private RegexUtils() {
    }

    public static boolean isDate(CharSequence input) {
        return input != null && DATE.matcher(input).matches();
    }
}
