/*
 * Checks the size-based rollover of LogTool's file log by setting it up on a temporary folder,
 * writing well past the size limit and then looking at which files are left. init comes first so
 * that every later write lands in that folder under the "ecg" name.
 */
package com.privilia.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The file log rolls over at its size limit and keeps at most the configured files. */
    @Test
    public void fileLogRollsOverAndKeepsTheConfiguredFiles() throws Exception {
        // The assertions below read the fourth argument as a 1 MiB limit on the current file (1024
        // * 1024 bytes) and the fifth as two files kept in all.
        LogTool.init(new LogConfig("App", tmp.getRoot().getPath(), "ecg", 1, 2));
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 1024; i++) {
            line.append('x');
        }
        // 1500 lines of 1024 characters come to over 1.5 MB before any prefixes, more than one 1
        // MiB file holds, so at least one rollover must happen.
        for (int i = 0; i < 1500; i++) {
            LogTool.info(line.toString());
        }
        LogTool.error("Print", "paper out");

        File current = new File(tmp.getRoot(), "ecg.log");
        assertTrue(current.length() <= 1024 * 1024);
        assertTrue(new File(tmp.getRoot(), "ecg.1.log").exists());
        // With two files kept, the older file is ecg.1.log and no ecg.2.log may exist.
        assertFalse(new File(tmp.getRoot(), "ecg.2.log").exists());
        String text = new String(Files.readAllBytes(current.toPath()), "UTF-8");
        // The error is written after the rollover, so it must be the last entry of the current
        // file; trim drops the trailing line break before the comparison.
        assertTrue(text.trim().endsWith("ERROR Print: paper out"));
        // Exactly two entries in the folder, so rollover left nothing else behind.
        assertEquals(2, tmp.getRoot().list().length);
    }
}
