package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.dallatec.entity.LeadBean;
import com.dallatec.manager.PrintManager;
import com.dallatec.print.thermal.PrintTask;
import com.lib.common.BaseApplication;
import com.taltarex.backentity.ConfigBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the thermal print templates. A template draws a print task's samples, chunk by chunk,
 * into the task's ring bitmap (one column per sample, 8 dots per mm across the paper), with the
 * lead names ("head tags") over the leads, the footer line along the bottom and, on request, the
 * 1 mV calibration mark; the sender takes the drawn columns as bit columns (getBitData2) and
 * releases them once the printer took them (processIndex).
 * <p>
 * The paper runs one column per millisecond, so at 25 mm/s there are 40 columns per mm against 8
 * dots per mm down the paper: text is stretched nTextScale = 125 / speed times to look right.
 */
public abstract class BaseThermalPrintTemplate {

    /**
     * Dots of 1 mV at a gain of 1 (10 mm/mV, 8 dots per mm).
     */
    private static final int DOTS_PER_MV = 80;
    /**
     * Columns of the calibration pulse (200 ms) and of the baseline on either side of it.
     */
    private static final int SCALE_PULSE_WIDTH = 200;
    private static final int SCALE_BASELINE_WIDTH = 50;
    /**
     * The waves are drawn 25 dots under the middle of their band (DrawECGData2Graph).
     */
    private static final int WAVE_OFFSET_Y = 25;
    /**
     * Every text paint of the template uses this size, whatever size the given paint has.
     */
    private static final float TEXT_SIZE = 25;

    public List<LeadBean> printLeads = new ArrayList<>();
    /**
     * Text paint of the template's own bitmaps (names, footer, result blocks).
     */
    public Paint paintCommon;
    /**
     * Stays 1 until a set*Bitmaps call; for example 25 mm/s gives 5 and 50 mm/s gives 2.5.
     */
    float nTextScale = 1;

    /**
     * Calibration mark: one pulse per lead band, relative to the top of the bands.
     */
    Bitmap m_BitmapScale;
    int nScaleBitmapWidth;
    /**
     * Columns of the mark being printed that are drawn already (kept by the templates).
     */
    int nScaleInd;
    int nScaleChgInd;
    int scaleBitmapInd;
    boolean bDrawScaleChg = false;
    /**
     * Columns of marks drawn by drawScale, to find where the next slice starts.
     */
    private int nScaleDrawn;

    /**
     * Names over the leads: one bitmap per lead of printLeads, all nTagBitmapW wide.
     */
    Bitmap[] arrayBitMapHeadTag;
    /**
     * Drug test: the lead names, written before arrayBitMapHeadTag (the heart rates).
     */
    Bitmap[] arrayBitMapDrugTestHeadTag;
    int nTagBitmapW;
    /**
     * Names are drawn with their baseline 5 dots above the bottom of a 30-dot tag.
     */
    int nTagBitmapH = 30;
    /**
     * Columns of each lead's name drawn already.
     */
    int[] nIndexHeadTagGet;
    /**
     * Per band: the lead whose name it shows and the columns of it drawn (DrawHeadTagText).
     */
    private int[][] headTagPositions;

    /**
     * Footer line, repeated along the paper.
     */
    Bitmap bottomBitmap;
    int nBottomBitmapW;
    /**
     * The footer baseline is 10 dots above the bottom of the 40-dot strip.
     */
    int nBottomBitmapH = 40;
    int nIndexBottomGet;
    int nStartBottom;
    int nBottomTimes;
    /**
     * Columns drawn by the template so far.
     */
    int nTotalX;

    public BaseThermalPrintTemplate() {
        paintCommon = new Paint();
        paintCommon.setColor(Color.BLACK);
        paintCommon.setAntiAlias(true);
        paintCommon.setTextSize(TEXT_SIZE);
        paintCommon.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draws one chunk of data from startInd into the task's bitmap.
     *
     * @return the samples drawn, -1 when the data is used up or the bitmap has no room
     */
    public abstract int drawEcg(short[][] data, int startInd, PrintTask task);

    /**
     * One drawing step of a task: draws the next chunk of the block being drawn and counts it.
     *
     * @return the samples drawn, 0 when no block is waiting, -1 when nothing could be drawn
     */
    public int drawEcg(PrintTask task) {
        PrintTask.DrawingEcgData drawing = task.getDrawingEcg();
        // 0 means there is no block to draw, unlike -1, which means a block could not be drawn.
        if (drawing == null) {
            return 0;
        }
        int drawn = drawEcg(drawing.curEcgData, drawing.curDrawInd, task);
        // Only a positive count moves curDrawInd; a -1 leaves the read position of the block
        // unchanged.
        if (drawn > 0) {
            drawing.curDrawInd += drawn;
            task.addDrawDataNum(drawn);
        }
        return drawn;
    }

    // ---------------------------------------------------------------- bitmaps of the layouts

    /**
     * Manual print: names of the leads, footer and calibration mark.
     *
     * @param nLeadNum          bands on the paper (leads and rhythm leads)
     * @param nRow              rows of the grid leads
     * @param nReportBlockIndex block of the caller (not printed)
     * @param sensitivity       gains: [0] channels 0 to 5, [1] the others
     * @param speed             paper speed in mm/s
     * @param businessId        check time (ms), 0 for none
     */
    public void setManualBitmaps(ConfigBean configBean, Paint paint, List<LeadBean> leads, int nLeadNum, int nRow,
                                 int nReportBlockIndex, float[] sensitivity, float speed, long businessId) {
        // No analysis version in the footer.
        setManualBitmaps(configBean, paint, leads, nLeadNum, nRow, nReportBlockIndex, sensitivity, speed, businessId, "");
    }

    /**
     * Manual print with the version of the analysis in the footer.
     */
    public void setManualBitmaps(ConfigBean configBean, Paint paint, List<LeadBean> leads, int nLeadNum, int nRow,
                                 int nReportBlockIndex, float[] sensitivity, float speed, long businessId, String analysisVersion) {
        printLeads = leads;
        nTextScale = textScale(speed);
        createHeadTags(leads, paint);
        createBottomBitmap(configBean, paint, businessId, analysisVersion);
        // startY is half a band: the height less both paper margins, shared by the bands. For
        // example, (640 - 2 * 20) / 6 / 2 = 50. Math.max keeps zero bands from dividing by zero.
        float startY = (PrintTask.getBitmapHeight() - PrintTask.getMnPaperBrighe() * 2.0f) / Math.max(1, nLeadNum) / 2.0f;
        createdScaleBitmap(configBean, PrintTask.getBitmapHeight(), sensitivity, leads, nRow, speed, startY, nLeadNum, paint);
    }

    /**
     * Auto print: names of the leads, footer and calibration mark; the bands start under the
     * result block of nResultBitmapH dots.
     *
     * @param nTagNum   bands on the paper (rows and rhythm leads)
     * @param nNoRhyNum rows of the grid leads
     * @param pageType  page of the caller (not printed)
     * @param checkTime check time (ms)
     */
    public void setOtherBitmaps(ConfigBean configBean, Paint paint, List<LeadBean> leads, int nTagNum, int nNoRhyNum,
                                int nResultBitmapH, int pageType, float[] sensitivity, float speed, long checkTime,
                                boolean isAIResult, String algorithmVersion) {
        printLeads = leads;
        nTextScale = textScale(speed);
        createHeadTags(leads, paint);
        createBottomBitmap(configBean, paint, checkTime, versionText(isAIResult, algorithmVersion));
        // The result block's height is taken off before the bands are shared out.
        float startY = (PrintTask.getBitmapHeight() - PrintTask.getMnPaperBrighe() * 2.0f - nResultBitmapH) / Math.max(1, nTagNum) / 2.0f;
        createdScaleBitmap(configBean, PrintTask.getBitmapHeight(), sensitivity, leads, nNoRhyNum, speed, startY, nTagNum, paint);
    }

    /**
     * Drug test print: footer and calibration mark; the template makes its own names (the lead
     * names and the heart rate of each stage).
     *
     * @param refHeartRate heart rate of the first stage (not printed)
     */
    public void setOtherBitmapsDrugTest(ConfigBean configBean, Paint paint, List<LeadBean> leads, int nTagNum, int nNoRhyNum,
                                        int nResultBitmapH, int refHeartRate, float[] sensitivity, float speed, long printTime,
                                        boolean isAIResult, String algorithmVersion) {
        // Head tags are not made here; drawHeadTagTextDrugTest draws nothing until
        // arrayBitMapHeadTag and nIndexHeadTagGet are set.
        printLeads = leads;
        nTextScale = textScale(speed);
        createBottomBitmap(configBean, paint, printTime, versionText(isAIResult, algorithmVersion));
        float startY = (PrintTask.getBitmapHeight() - PrintTask.getMnPaperBrighe() * 2.0f - nResultBitmapH) / Math.max(1, nTagNum) / 2.0f;
        createdScaleBitmap(configBean, PrintTask.getBitmapHeight(), sensitivity, leads, nNoRhyNum, speed, startY, nTagNum, paint);
    }

    private static float textScale(float speed) {
        // A zero or negative speed gets 5, the stretch of 25 mm/s.
        return speed > 0 ? 125f / speed : 5f;
    }

    private static String versionText(boolean isAIResult, String algorithmVersion) {
        String version = algorithmVersion == null ? "" : algorithmVersion;
        // trim removes the trailing space when there is no version, leaving just "AI".
        return isAIResult ? ("AI " + version).trim() : version;
    }

    private Paint stretchedTextPaint(Paint paint) {
        // Works on a copy, so the caller's paint keeps its settings; size, alignment and stretch
        // are overridden.
        Paint textPaint = new Paint(paint == null ? paintCommon : paint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextScaleX(nTextScale);
        return textPaint;
    }

    /**
     * One name bitmap per lead, all as wide as the widest name.
     */
    void createHeadTags(List<LeadBean> leads, Paint paint) {
        Paint textPaint = stretchedTextPaint(paint);
        int width = 1;
        for (LeadBean lead : leads) {
            // The width includes the stretch and a 10-dot margin; it is at least 1, since
            // Bitmap.createBitmap rejects a zero width.
            width = Math.max(width, (int) textPaint.measureText(lead.getLeadName()) + 10);
        }
        nTagBitmapW = width;
        arrayBitMapHeadTag = new Bitmap[leads.size()];
        for (int i = 0; i < leads.size(); i++) {
            arrayBitMapHeadTag[i] = Bitmap.createBitmap(nTagBitmapW, nTagBitmapH, Bitmap.Config.ALPHA_8);
            new Canvas(arrayBitMapHeadTag[i]).drawText(leads.get(i).getLeadName(), 0, nTagBitmapH - 5, textPaint);
        }
        nIndexHeadTagGet = new int[leads.size()];
        // Dropped, so drawHeadTagText rebuilds the band positions for the new tags.
        headTagPositions = null;
    }

    /**
     * Footer: the print parameters (PrintManager.getPrintBottomInfo) and a gap, repeated along the
     * paper from the first column.
     */
    void createBottomBitmap(ConfigBean configBean, Paint paint, long checkTime, String versionText) {
        String text = PrintManager.getInstance().getPrintBottomInfo(BaseApplication.getInstance(), configBean, true,
                checkTime, -1, true, versionText == null ? "" : versionText).replace('\t', ' ');
        Paint textPaint = stretchedTextPaint(paint);
        int textWidth = (int) textPaint.measureText(text);
        // The gap is 400 unstretched columns; at 25 mm/s that is 2000 columns, 50 mm of paper at
        // 40 columns per mm.
        nBottomBitmapW = textWidth + (int) (nTextScale * 400);
        // At least one column wide, so Bitmap.createBitmap always accepts it.
        bottomBitmap = Bitmap.createBitmap(Math.max(1, nBottomBitmapW), nBottomBitmapH, Bitmap.Config.ALPHA_8);
        if (!TextUtils.isEmpty(text)) {
            new Canvas(bottomBitmap).drawText(text, 0, nBottomBitmapH - 10, textPaint);
        }
        // A new footer always starts from its first column.
        nIndexBottomGet = 0;
        nStartBottom = 0;
        nBottomTimes = 0;
    }

    /**
     * Calibration mark: for each of nTagNum bands of 2 * startY dots a 1 mV pulse of 200 columns,
     * as high as the gain of the band's lead makes it, its foot on the band's wave line.
     *
     * @param nRowNum rows of the grid leads; the bands under them are rhythm leads
     * @param speed   paper speed in mm/s
     */
    public void createdScaleBitmap(ConfigBean configBean, int bitmapHeight, float[] sensitivity, List<LeadBean> leads,
                                   int nRowNum, float speed, float startY, int nTagNum, Paint paint) {
        // 50 + 200 + 50 = 300 columns per mark.
        nScaleBitmapWidth = SCALE_PULSE_WIDTH + SCALE_BASELINE_WIDTH * 2;
        m_BitmapScale = Bitmap.createBitmap(nScaleBitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(m_BitmapScale);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        for (int band = 0; band < nTagNum; band++) {
            // Each band takes the channel of its LeadBean; bands past the list use their own index
            // as the channel.
            int channel = leads != null && band < leads.size() ? leads.get(band).getIndexOfPrintData() : band;
            float gain = 1f;
            if (sensitivity != null && sensitivity.length > 0) {
                // Channels 0-5 use sensitivity[0] and the others sensitivity[1]; a one-element
                // array applies to all.
                gain = channel < 6 || sensitivity.length < 2 ? sensitivity[0] : sensitivity[1];
            }
            // The foot sits at the band's middle, startY * (2i + 1), plus 25 dots. With startY 50,
            // band 0 is at 75 and band 1 at 175.
            float foot = startY * (1 + 2 * band) + WAVE_OFFSET_Y;
            // y grows downward, so the pulse rises: 80 dots at gain 1, 160 at gain 2.
            float top = foot - DOTS_PER_MV * gain;
            Path path = new Path();
            path.moveTo(0, foot);
            path.lineTo(SCALE_BASELINE_WIDTH, foot);
            path.lineTo(SCALE_BASELINE_WIDTH, top);
            path.lineTo(SCALE_BASELINE_WIDTH + SCALE_PULSE_WIDTH, top);
            path.lineTo(SCALE_BASELINE_WIDTH + SCALE_PULSE_WIDTH, foot);
            path.lineTo(nScaleBitmapWidth, foot);
            canvas.drawPath(path, linePaint);
        }
        nScaleInd = 0;
        // A new mark starts from its first column.
        nScaleDrawn = 0;
    }

    /**
     * The calibration mark placed top dots down the paper (the task keeps it).
     */
    public Bitmap drawScaleFirst(int top, Paint paint) {
        if (m_BitmapScale == null) {
            return null;
        }
        // The mark is moved top dots down in a bitmap of the same height, so rows pushed past the
        // bottom are cut off.
        Bitmap bitmap = Bitmap.createBitmap(nScaleBitmapWidth, m_BitmapScale.getHeight(), Bitmap.Config.ALPHA_8);
        new Canvas(bitmap).drawBitmap(m_BitmapScale, 0, top, paint);
        return bitmap;
    }

    /**
     * Draws the next len columns of the calibration mark at column x, top dots down the paper.
     * The templates draw a mark whole, in slices (the second slice of a chunk that wraps round
     * the ring bitmap at x = 0).
     */
    public void drawScale(Canvas canvas, int x, int len, int top, Paint paint) {
        if (m_BitmapScale == null || len <= 0) {
            return;
        }
        // nScaleDrawn only grows; the modulo gives the column within the current mark.
        int from = nScaleDrawn % nScaleBitmapWidth;
        // A slice never crosses the mark's end. With 280 columns drawn and len 50, only columns
        // 280-299 are drawn; the next call starts at 0.
        int count = Math.min(len, nScaleBitmapWidth - from);
        Bitmap slice = Bitmap.createBitmap(m_BitmapScale, from, 0, count, m_BitmapScale.getHeight());
        canvas.drawBitmap(slice, x, top, paint);
        // Freed right after drawing, since a slice is made for every call.
        slice.recycle();
        nScaleDrawn += count;
    }

    // ---------------------------------------------------------------- texts of a chunk

    /**
     * Footer columns of a chunk: len1 columns at x, len2 more at 0 when the chunk wraps.
     */
    public void drawBottomText(Canvas canvas, int x, int len1, int len2, int y, Paint paint) {
        if (bottomBitmap == null || nBottomBitmapW <= 0) {
            return;
        }
        int drawn = DrawECGData2Graph.drawResultBitmap(canvas, x, len1, len2, y, paint,
                nIndexBottomGet, nBottomBitmapW, nBottomBitmapH, bottomBitmap);
        nIndexBottomGet += drawn;
        // After the whole footer the next call starts it again from column 0, and nBottomTimes
        // counts the repeats.
        if (nIndexBottomGet >= nBottomBitmapW) {
            nIndexBottomGet = 0;
            nBottomTimes++;
        }
    }

    /**
     * Names of the leads of the bands: band i shows the name of lead dataLeadInd[i] over its wave
     * line (top + voltageBlock * (2i + 1)); a band starts its name again when its lead changes.
     */
    public void drawHeadTagText(int[] dataLeadInd, Canvas canvas, int x, int len1, int len2, float voltageBlock, int top, Paint paint) {
        if (arrayBitMapHeadTag == null || arrayBitMapHeadTag.length == 0 || nTagBitmapW <= 0) {
            return;
        }
        // Rebuilt when the band count changes; -1 marks a band that has shown no lead yet, so its
        // first name starts from column 0.
        if (headTagPositions == null || headTagPositions.length != dataLeadInd.length) {
            headTagPositions = new int[dataLeadInd.length][2];
            for (int[] position : headTagPositions) {
                position[0] = -1;
            }
        }
        for (int i = 0; i < dataLeadInd.length; i++) {
            // Out-of-range lead indices are clamped to the last tag, changing the caller's array
            // in place.
            if (dataLeadInd[i] >= arrayBitMapHeadTag.length) {
                dataLeadInd[i] = arrayBitMapHeadTag.length - 1;
            }
        }
        DrawECGData2Graph.DrawHeadTagText(dataLeadInd, headTagPositions, nTagBitmapW, nTagBitmapH, arrayBitMapHeadTag,
                canvas, x, len1, len2, voltageBlock, top, paint);
    }

    /**
     * Names of every lead of printLeads, band i for lead i.
     */
    public void drawHeadTagText(Canvas canvas, int x, int len1, int len2, float voltageBlock, int top, Paint paint) {
        int[] dataLeadInd = new int[printLeads.size()];
        for (int i = 0; i < dataLeadInd.length; i++) {
            dataLeadInd[i] = i;
        }
        drawHeadTagText(dataLeadInd, canvas, x, len1, len2, voltageBlock, top, paint);
    }

    /**
     * Drug test: each lead's name and then its heart rate over its wave line. The bands of
     * 2 * leadOffsetY dots end at the bottom margin (under the result block on the first page).
     */
    public void drawHeadTagTextDrugTest(Canvas canvas, int x, int len1, int len2, float leadOffsetY, int top, Paint paint) {
        if (arrayBitMapHeadTag == null || nIndexHeadTagGet == null) {
            return;
        }
        int bands = printLeads.size();
        // Bands are stacked up from the bottom. For example, 640 - 20 - 2 * 6 * 50 = 20 dots from
        // the top.
        float bandsTop = PrintTask.getBitmapHeight() - top - 2 * bands * leadOffsetY;
        for (int i = 0; i < bands && i < arrayBitMapHeadTag.length && i < nIndexHeadTagGet.length; i++) {
            Bitmap name = arrayBitMapDrugTestHeadTag != null && i < arrayBitMapDrugTestHeadTag.length ? arrayBitMapDrugTestHeadTag[i] : null;
            // The name comes first and the heart rate follows, read as one strip of columns.
            Bitmap[] parts = name == null ? new Bitmap[]{arrayBitMapHeadTag[i]} : new Bitmap[]{name, arrayBitMapHeadTag[i]};
            // The tag's bottom edge lies on the band's wave line.
            float y = bandsTop + leadOffsetY * (1 + 2 * i) - nTagBitmapH;
            int drawn = drawTagColumns(canvas, parts, nIndexHeadTagGet[i], x, len1, y, paint);
            // The wrapped part, at column 0, continues where the first part stopped.
            drawn += drawTagColumns(canvas, parts, nIndexHeadTagGet[i] + drawn, 0, len2, y, paint);
            nIndexHeadTagGet[i] += drawn;
        }
    }

    /**
     * Draws up to count columns of the bitmaps laid end to end, from column from, at dstX.
     *
     * @return the columns drawn
     */
    private static int drawTagColumns(Canvas canvas, Bitmap[] parts, int from, int dstX, int count, float y, Paint paint) {
        int drawn = 0;
        int offset = 0;
        for (Bitmap part : parts) {
            // A null part adds no width to offset; once count is reached the rest are skipped.
            if (part == null || drawn >= count) {
                continue;
            }
            // offset is where this part starts in the joined strip; parts wholly before from are
            // skipped.
            int start = from + drawn - offset;
            if (start >= 0 && start < part.getWidth()) {
                int n = Math.min(count - drawn, part.getWidth() - start);
                Bitmap slice = Bitmap.createBitmap(part, start, 0, n, part.getHeight());
                canvas.drawBitmap(slice, dstX + drawn, y, paint);
                slice.recycle();
                drawn += n;
            }
            offset += part.getWidth();
        }
        return drawn;
    }

    /**
     * Dashed line between two columns of leads, down rows bands of 2 * voltageBlock dots from top.
     */
    public void drawDiviedLine(int x, int bitmapWidth, int rows, float voltageBlock, int top, Path path) {
        // x is wrapped into the ring bitmap.
        int column = bitmapWidth > 0 ? x % bitmapWidth : x;
        float bottom = top + rows * voltageBlock * 2;
        // Dashes of 10 dots with 10-dot gaps; the last dash is cut at the bottom.
        for (float y = top; y < bottom; y += 20) {
            path.moveTo(column, y);
            path.lineTo(column, Math.min(bottom, y + 10));
        }
    }

    // ---------------------------------------------------------------- hand over to the printer

    /**
     * Bit columns of the drawn part of the bitmap: up to OneReadNum columns from the read
     * position, each column PrintTask.getBitmapHeight() / 8 bytes, top dot in the high bit.
     *
     * @return null when no column is drawn yet
     */
    public BitData getBitData2(PrintTask task) {
        int available = task.getAviableNum();
        if (available <= 0) {
            return null;
        }
        int columns = Math.min(available, task.getOneReadNum());
        int height = PrintTask.getBitmapHeight();
        // Dots past a multiple of 8 are left out; a 642-dot height gives 80 bytes, covering 640
        // dots.
        int bytesPerColumn = height / 8;
        byte[] data = new byte[columns * bytesPerColumn];
        Bitmap bitmap = task.getM_BitMap();
        int[] pixels = new int[height];
        for (int c = 0; c < columns; c++) {
            // Reading wraps round the ring bitmap.
            int x = (task.getReadInd() + c) % task.getBitmapWidth();
            bitmap.getPixels(pixels, 0, 1, x, 0, 1, height);
            for (int y = 0; y < bytesPerColumn * 8; y++) {
                // The bitmaps are ALPHA_8; a dot prints when its alpha is above half.
                if (Color.alpha(pixels[y]) > 0x7F) {
                    // Dot y lands in byte y / 8; the top dot of each byte is 0x80.
                    data[c * bytesPerColumn + y / 8] |= (byte) (0x80 >>> (y % 8));
                }
            }
        }
        return new BitData(data, columns);
    }

    /**
     * The printer took readColume columns of bitData: moves the read position on and frees them.
     */
    public void processIndex(PrintTask printTask, BitData bitData, int readColume) {
        // Clamped to 0..nRead, so a bad count can never move the read position past the columns
        // handed over.
        int columns = Math.max(0, Math.min(readColume, bitData.getnRead()));
        printTask.addReadInd(columns);
        // Frees the sent columns for drawing, so available space and the read position move
        // together.
        printTask.addAviableNum(-columns);
        printTask.addSendDataNum(columns);
    }

    /**
     * Bit columns handed to the printer.
     */
    public static class BitData {
        private final byte[] data;
        private final int nRead;

        public BitData(byte[] data, int nRead) {
            this.data = data;
            this.nRead = nRead;
        }

        public byte[] getData() {
            return data;
        }

        public int getnRead() {
            return nRead;
        }
    }
}
