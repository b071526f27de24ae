package com.lib.common.util;

import java.util.regex.Pattern;

/**
 * Checks of what users type in.
 */
public class InfoVerify {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** True for an address like name@host.org. */
    public static boolean isValidEmail(String email) {
        // Surrounding blanks are trimmed first. The last label needs two or more letters, so
        // name@host fails.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
