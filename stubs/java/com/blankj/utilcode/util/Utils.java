// Stand-in helper for blankj's utilcode (com.blankj.utilcode.util; its served 1.30.x builds need
// androidx, no support-library build is served): reaches the running application for the other
// stand-ins of this package.
package com.blankj.utilcode.util;

import android.app.Application;

final class Utils {

    private Utils() {
    }

    static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
