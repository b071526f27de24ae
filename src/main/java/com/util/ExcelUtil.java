package com.util;

import android.content.Context;

import com.lib.common.util.log.KLog;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes a table into an Excel (.xls) file: initExcel makes the file with a header row, then
 * writeObjListToExcel appends the rows.
 */
public class ExcelUtil {

    private static final String TAG = "ExcelUtil";

    /** Makes (or overwrites) the file with one sheet whose first row holds the column names. */
    public static void initExcel(String fileName, String[] colName, String sheetName) {
        WritableWorkbook workbook = null;
        try {
            // An existing file of that name is replaced, along with the rows it had.
            workbook = Workbook.createWorkbook(new File(fileName));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            WritableCellFormat headerFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
            headerFormat.setBackground(Colour.GRAY_25);
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col], headerFormat));
            }
            // Nothing reaches the file until write. Close runs in finally, so a failed write does
            // not keep the file open.
            workbook.write();
        } catch (Exception e) {
            // Failures are only logged; the caller gets no sign, and the later append then fails
            // to read the file.
            KLog.e(TAG, "initExcel", fileName, e);
        } finally {
            close(workbook);
        }
    }

    /** Appends each row, a list of cell texts, below the rows the first sheet already has. */
    public static void writeObjListToExcel(List<List<String>> objList, String fileName, Context context) {
        Workbook workbook = null;
        WritableWorkbook writebook = null;
        try {
            File file = new File(fileName);
            // The file cannot be appended in place. It is read, copied into a writable workbook on
            // the same file, and written back whole.
            workbook = Workbook.getWorkbook(file);
            writebook = Workbook.createWorkbook(file, workbook);
            WritableSheet sheet = writebook.getSheet(0);
            // This is the first empty row: 1 after initExcel's header, so rows follow on from
            // earlier calls.
            int firstRow = sheet.getRows();
            for (int j = 0; j < objList.size(); j++) {
                List<String> row = objList.get(j);
                for (int i = 0; i < row.size(); i++) {
                    // Rows may differ in length; cells past the header's column count have no
                    // column name.
                    sheet.addCell(new Label(i, firstRow + j, row.get(i)));
                }
            }
            writebook.write();
            KLog.d(TAG, "exported", objList.size(), fileName);
        } catch (Exception e) {
            KLog.e(TAG, "writeObjListToExcel", fileName, e);
        } finally {
            // Both workbooks are closed even after a failure, the written copy first.
            close(writebook);
            if (workbook != null) {
                workbook.close();
            }
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook != null) {
            try {
                workbook.close();
            } catch (Exception e) {
                KLog.e(TAG, "close", e);
            }
        }
    }
}
