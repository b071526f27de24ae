// Stand-in for com.kongzue.dialog.util.DialogSettings (kongzue DialogV3, not served): the dialog
// library's global set-up. The stand-in CustomDialog needs none, so init has nothing to do.
package com.kongzue.dialog.util;

public class DialogSettings {

    public static void init() {
    }
}
