/*
 * Checks that ExcelUtil writes a header row, then appends rows in order across separate write
 * calls, by reading the file back with jxl.
 */
package com.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** The test page's export of analysis results: a header row, then one row per record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExcelUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rowsFollowTheHeaderInOrder() throws Exception {
        String file = new File(folder.getRoot(), "result.xls").getPath();
        // Creates the file with the two header cells in row 0 of the named sheet.
        ExcelUtil.initExcel(file, new String[]{"患者id", "诊断结果"}, "sheet1");
        List<List<String>> rows = Arrays.asList(Arrays.asList("P001", "窦性心律"), Arrays.asList("P002", "Atrial fibrillation"));
        ExcelUtil.writeObjListToExcel(rows, file, RuntimeEnvironment.getApplication());
        // A row with an empty second cell must still count as a row.
        ExcelUtil.writeObjListToExcel(Arrays.asList(Arrays.asList("P003", "")), file, RuntimeEnvironment.getApplication());

        Workbook workbook = Workbook.getWorkbook(new File(file));
        Sheet sheet = workbook.getSheet("sheet1");
        assertEquals(4, sheet.getRows());
        // jxl's getCell takes the column first, then the row.
        assertEquals("患者id", sheet.getCell(0, 0).getContents());
        assertEquals("诊断结果", sheet.getCell(1, 0).getContents());
        assertEquals("窦性心律", sheet.getCell(1, 1).getContents());
        assertEquals("P002", sheet.getCell(0, 2).getContents());
        assertEquals("P003", sheet.getCell(0, 3).getContents());
        // Closing releases the workbook read from the file.
        workbook.close();
    }
}
