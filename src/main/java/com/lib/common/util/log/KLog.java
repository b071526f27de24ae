/*
 * Static log helper over android.util.Log. Each call walks the current stack to the first frame
 * outside this class and takes the file, line and method from it. The tag is the explicit tag if
 * given, else the global tag, else the caller's outer class name. One message object prints as its
 * own text, and several print as numbered Param lines. Nothing is written while the show flag is
 * off.
 */
package com.lib.common.util.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * App log: writes to android.util.Log with the calling class as the default tag and the calling
 * place ("[ (File.java:line)#method ]") before the message. init(false) silences it.
 */
public class KLog {

    private static final String DEFAULT_MESSAGE = "execute";
    private static final String NULL = "null";

    /**
     * Shared by all threads, so an init call changes logging for every later caller.
     */
    private static boolean IS_SHOW_LOG = true;
    private static String mGlobalTag;

    /**
     * Leaves any global tag set earlier in place.
     */
    public static void init(boolean isShowLog) {
        IS_SHOW_LOG = isShowLog;
    }

    public static void init(boolean isShowLog, String tag) {
        IS_SHOW_LOG = isShowLog;
        mGlobalTag = tag;
    }

    public static void d() {
        printLog(Log.DEBUG, null, DEFAULT_MESSAGE);
    }

    public static void d(Object msg) {
        printLog(Log.DEBUG, null, msg);
    }

    public static void d(String tag, Object... objects) {
        printLog(Log.DEBUG, tag, objects);
    }

    public static void i() {
        printLog(Log.INFO, null, DEFAULT_MESSAGE);
    }

    public static void i(Object msg) {
        printLog(Log.INFO, null, msg);
    }

    public static void i(String tag, Object... objects) {
        printLog(Log.INFO, tag, objects);
    }

    public static void e() {
        printLog(Log.ERROR, null, DEFAULT_MESSAGE);
    }

    public static void e(Object msg) {
        printLog(Log.ERROR, null, msg);
    }

    public static void e(String tag, Object... objects) {
        printLog(Log.ERROR, tag, objects);
    }

    private static void printLog(int level, String tagStr, Object... objects) {
        if (!IS_SHOW_LOG) {
            return;
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The caller is the first frame after KLog's own: Android puts a VM frame before
        // Thread.getStackTrace and the JVM does not, so no fixed index fits both.
        int index = 0;
        // The first loop skips the frames before this class's own, such as the VM and Thread
        // frames. The second skips every frame of this class, which leaves index on the caller.
        // Both stop at the last frame, so the index never runs past the array.
        while (index < stackTrace.length - 1 && !KLog.class.getName().equals(stackTrace[index].getClassName())) {
            index++;
        }
        while (index < stackTrace.length - 1 && KLog.class.getName().equals(stackTrace[index].getClassName())) {
            index++;
        }
        StackTraceElement element = stackTrace[index];
        String className = element.getClassName();
        // Drops the package, then any inner-class part: a.b.Outer$1 becomes Outer. A name whose
        // first character is the dollar sign is kept whole.
        className = className.substring(className.lastIndexOf('.') + 1);
        int inner = className.indexOf('$');
        if (inner > 0) {
            className = className.substring(0, inner);
        }
        // An empty tag argument counts as no tag, so the global tag or the class name is used
        // instead.
        String tag = !TextUtils.isEmpty(tagStr) ? tagStr
                : (!TextUtils.isEmpty(mGlobalTag) ? mGlobalTag : className);
        String head = "[ (" + element.getFileName() + ":" + element.getLineNumber() + ")#"
                + element.getMethodName() + " ] ";
        Log.println(level, tag, head + getObjectsString(objects));
    }

    private static String getObjectsString(Object... objects) {
        // A null varargs array, as from a call passing a null Object array, prints the word null.
        if (objects == null) {
            return NULL;
        }
        if (objects.length == 1) {
            return objects[0] == null ? NULL : objects[0].toString();
        }
        // With several objects, e("Halo", "send", ex) prints a newline, then Param[0] = send and
        // Param[1] = the exception's text, one per line.
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            sb.append("Param[").append(i).append("] = ")
                    .append(object == null ? NULL : object.toString()).append("\n");
        }
        return sb.toString();
    }
}
