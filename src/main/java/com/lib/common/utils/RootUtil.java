package com.lib.common.utils;

/**
 * Reads system nodes through a root shell.
 */
public class RootUtil {

    /**
     * The output of cmd run as root, or null when it fails.
     */
    public static String requestCmd(String cmd) {
        CommandResult result = ShellCommand.exec(cmd, true);
        // A nonzero result counts as failure, and any output is dropped.
        if (result.result != 0) {
            return null;
        }
        return result.successMsg;
    }
}
