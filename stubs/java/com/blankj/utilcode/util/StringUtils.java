// Stand-in for blankj's com.blankj.utilcode.util.StringUtils (no support-library build of
// utilcode is served): empty check and string resources of the running application.
package com.blankj.utilcode.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String getString(int id) {
        return Utils.getApp().getString(id);
    }
}
