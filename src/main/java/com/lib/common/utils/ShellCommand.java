/*
 * Starts a shell process, feeds it the command followed by exit, then reads its standard output
 * and error and waits for the exit code. The result code starts at -1, so it stays -1 when
 * starting, writing or reading fails.
 */
package com.lib.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command in a shell ("su" when isRoot) and gives its exit code and output.
 */
public class ShellCommand {

    public static CommandResult exec(String command, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        commandResult.result = -1;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            try (DataOutputStream os = new DataOutputStream(process.getOutputStream())) {
                os.write(command.getBytes());
                // The exit line makes the shell end after the command, so the reads below reach
                // the end of their streams.
                os.writeBytes("\nexit\n");
                os.flush();
            }
            commandResult.successMsg = readAll(process.getInputStream());
            commandResult.errorMsg = readAll(process.getErrorStream());
            commandResult.result = process.waitFor();
        } catch (IOException e) {
            commandResult.errorMsg = e.getMessage();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the wait cleared.
            Thread.currentThread().interrupt();
            commandResult.errorMsg = e.getMessage();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return commandResult;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoded with the platform charset and trimmed, so a trailing newline is dropped.
        return out.toString().trim();
    }
}
