/*
 * Runs FileUtil against a JUnit temporary folder. It covers saving with and without append,
 * copying a folder tree, reading bytes back, deleting, and the false and null results once files
 * are gone, plus the file-name helpers. FileCutUtils splits a 2500-byte file into chunks, merges
 * them back, and must reproduce the source before its chunk folder is deleted.
 */
package com.lib.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lib.common.utils.FileCutUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A crash log is saved, a case folder copied for export, then deleted. */
    @Test
    public void saveCopyReadAndDeleteCaseFiles() throws Exception {
        String log = new File(tmp.getRoot(), "temp/crash_1.txt").getPath();
        // The temp folder does not exist yet, so saveFile has to create it. The second call
        // appends, so the file reads "ab".
        assertTrue(FileUtil.saveFile(log, "a".getBytes(), false));
        assertTrue(FileUtil.saveFile(log, "b".getBytes(), true));
        assertEquals("ab", FileUtil.read(log, "utf-8"));

        File folder = tmp.newFolder("case");
        FileUtil.saveFile(new File(folder, "data/1.dat").getPath(), new byte[]{1, 2, 3}, false);
        String copy = new File(tmp.getRoot(), "export").getPath();
        assertTrue(FileUtil.copyFolder(folder.getPath(), copy));
        // getPdfContent returns any file's raw bytes. Here it confirms the copy kept the nested
        // folder and its content.
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtil.getPdfContent(copy + "/data/1.dat"));

        assertTrue(FileUtil.deleteFile(RuntimeEnvironment.getApplication(), new File(copy)));
        assertFalse(new File(copy).exists());
        // Once the folder is deleted, copying from the missing file returns false and reading it
        // returns null, without throwing.
        assertFalse(FileUtil.copyFile(copy + "/data/1.dat", log));
        assertNull(FileUtil.read(copy + "/data/1.dat", "utf-8"));
    }

    @Test
    public void fileNameParts() {
        assertEquals("report", FileUtil.getFileNameNoEx("report.pdf"));
        assertEquals("pdf", FileUtil.getExtensionName("a.b/report.pdf"));
        assertEquals("", FileUtil.getExtensionName("README"));
        // A path without an extension comes back as its last segment.
        assertEquals("ECG001", FileUtil.getFileNameAddEx("/sdcard/test/ECG001"));
    }

    /** A drug-test file goes up in chunks and comes back as chunks that are joined in order. */
    @Test
    public void chunkedTransferSplitsAndJoinsAFile() throws Exception {
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            // Byte i holds i mod 256, so a chunk merged out of order or misaligned would break the
            // final comparison.
            data[i] = (byte) i;
        }
        File source = new File(tmp.getRoot(), "drug.dat");
        FileUtil.saveFile(source.getPath(), data, false);

        FileCutUtils cut = new FileCutUtils();
        cut.setPath(new File(tmp.getRoot(), "chunks").getPath(), true);
        cut.getSplitFile(source, 1000);
        assertEquals(3, cut.getLittleFileList().size());
        // 2500 bytes in 1000-byte chunks gives chunks of 1000, 1000 and 500.
        assertEquals(500, cut.getLittleFileList().get(2).length());

        String merged = new File(tmp.getRoot(), "merged.dat").getPath();
        assertTrue(cut.merge(merged, cut.getLittleFileList()));
        assertTrue(Arrays.equals(data, FileUtil.getPdfContent(merged)));
        // deleteFileList removes the chunk folder itself, not only the files in it.
        cut.deleteFileList(cut.getPath());
        assertFalse(new File(cut.getPath()).exists());
    }
}
