/*
 * Base of the ECG wave templates: geometry, paints, background drawing and per-lead point buffers
 * shared by every layout. init sets the bitmap, grid rect and lead sizes from values the subclass
 * constructor has already set. Subclasses then lay out leads with addGridLeads, addCellLead or
 * addRowLead and draw labels with drawGridLeadInfo. Packets pass through addGridData or
 * addRhythmData to addLeadData, which cuts them per column on report pages and feeds each sample
 * to a Lead. Each Lead keeps one vertical stroke per pixel column, and draw turns these into a
 * Path on the screen or the background bitmap.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dallatec.entity.ScaleBean;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.dallatec.utils.EcgConfig;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.zalreren.entity.dictionary.PreviewPageEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the ECG wave templates. A template lays its leads out as rectangles (LeadManager.Lead)
 * on a grid of drawWidth x drawHeight pixels, draws the grid, the calibration pulses and the lead
 * names into its background bitmap (initParams), and turns the samples it is given (addEcgData)
 * into points: live pages repaint them every frame over the background (drawEcgPathRealTime),
 * report pages draw them once into the background bitmap (drawEcgReport).
 * <p>
 * Units: gridSpace is the number of pixels of one millimetre (one small grid square), a sample is
 * 1/1000 s and one raw unit 0.9536 uV, so a sample moves speed * gridSpace / 1000 pixels to the
 * right and 1 mV is 10 mm times the lead's gain high.
 */
public abstract class BaseEcgPreviewTemplate {

    /**
     * Samples per second of the data the templates receive.
     */
    public static final int SAMPLE_RATE = 1000;
    /**
     * Millivolts of one raw sample unit (1048 units make the 1 mV calibration pulse).
     */
    public static final float MV_PER_UNIT = 0.0009536f;

    /**
     * Used only by subclasses; nothing in this class reads it.
     */
    protected Context context;
    protected int drawWidth;
    protected int drawHeight;
    /**
     * Gains: [0] the limb leads, [1] the chest leads (1 = 10 mm/mV).
     */
    protected float[] gainArray;
    protected EcgSettingConfigEnum.LeadSpeedType leadSpeedType;
    /**
     * Set by the subclass before init, because init sizes the rows from it.
     */
    protected int leadLines;
    protected int leadColumes;
    /**
     * Names in column order: the names of column c are at c * leadLines + row.
     */
    protected List<String> leadNameList;
    /**
     * Draw the grid behind the waves.
     */
    protected boolean drawReportGridBg;

    protected PreviewPageEnum previewPageEnum;
    protected RecordSettingConfigEnum.RecordOrderType recordOrderType;
    protected boolean averageTemplateMode;
    protected boolean isRecord;
    /**
     * Calibration samples that replace the next packet of every lead once.
     */
    protected ScaleBean scaleBean;
    /**
     * Sweep by default: the trace wraps at the right edge instead of stopping.
     */
    protected EcgShowModeEnum ecgMode = EcgShowModeEnum.MODE_SWEEP;

    /**
     * The list order of the leads is the index that addLeadData and the layout helpers use.
     */
    protected LeadManager leadManager = new LeadManager();

    protected float gridSpace;
    protected float largeGridSpace;
    protected RectF gridRect;
    protected float leadWidth;
    protected float leadHeight;
    /**
     * init always sets this to 0, so every left edge starts one large grid in from the grid's left
     * side.
     */
    protected float reportWaveOffsetLeft;
    protected float timeRulerHeight;
    /**
     * The name is written this far above the middle of its row.
     */
    protected float leadNameYOffset;

    protected Bitmap bgBitmap;
    /**
     * Everything drawn through canvasBg lands in bgBitmap, which live pages put under the waves
     * each frame.
     */
    protected Canvas canvasBg;

    protected Paint smallGridPaint;
    protected Paint largeGridPaint;
    protected Paint leadStandardPaint;
    protected Paint fontPaint;
    protected Paint wavePaint;

    /**
     * Sets the page, the grid size and the geometry; the constructor of the subclass has set the
     * lead lines and columns, the names, the size and the gains before.
     *
     * @param gridSpace pixels of one millimetre
     */
    public void init(PreviewPageEnum previewPageEnum, float gridSpace, ConfigBean configBean, int leadColumes, boolean isRecord) {
        // init must follow the subclass setup, because it reads drawWidth, drawHeight and
        // leadLines.
        this.previewPageEnum = previewPageEnum;
        this.gridSpace = gridSpace;
        this.largeGridSpace = gridSpace * 5;
        this.leadColumes = leadColumes;
        this.isRecord = isRecord;
        if (configBean != null && configBean.getRecordSettingBean() != null) {
            recordOrderType = configBean.getRecordSettingBean().getRecordOrderType();
        }
        // A bitmap needs at least one pixel on each side, so a view without a size yet still gets
        // a 1 x 1 bitmap.
        bgBitmap = Bitmap.createBitmap(Math.max(1, drawWidth), Math.max(1, drawHeight), Bitmap.Config.ARGB_8888);
        // Pixels, not dp: a report page of another density draws the waves unscaled.
        bgBitmap.setDensity(Bitmap.DENSITY_NONE);
        canvasBg = new Canvas(bgBitmap);
        gridRect = new RectF(0, 0, drawWidth, drawHeight);
        // The report pages keep one large grid at the bottom for the time ruler.
        timeRulerHeight = isReportPage() ? largeGridSpace : 0;
        reportWaveOffsetLeft = 0;
        // One large grid on the left is kept for the calibration pulse and names. For example, a
        // width of 1000 with gridSpace 8 leaves (1000 - 40) / 4 = 240 pixels per lead in four
        // columns.
        leadWidth = (gridRect.width() - largeGridSpace - reportWaveOffsetLeft) / Math.max(1, leadColumes);
        // This only works after gridRect is set above, because updateLeadHeight does nothing while
        // gridRect is null.
        updateLeadHeight(leadLines);
        leadNameYOffset = largeGridSpace * 0.6f;
        initPaints();
    }

    private void initPaints() {
        boolean report = isReportPage();
        smallGridPaint = new Paint();
        smallGridPaint.setStrokeWidth(1);
        smallGridPaint.setColor(report ? Color.rgb(0xF6, 0xC3, 0xC3) : Color.rgb(0x30, 0x30, 0x30));
        largeGridPaint = new Paint();
        // A quarter of a millimetre, but never less than one pixel, so large lines stay visible on
        // coarse grids.
        largeGridPaint.setStrokeWidth(Math.max(1, gridSpace / 4));
        largeGridPaint.setColor(report ? Color.rgb(0xE5, 0x73, 0x73) : Color.rgb(0x60, 0x60, 0x60));

        leadStandardPaint = new Paint();
        leadStandardPaint.setAntiAlias(true);
        leadStandardPaint.setStyle(Paint.Style.STROKE);
        // At least 1.5 pixels, or a third of a millimetre on finer grids.
        leadStandardPaint.setStrokeWidth(Math.max(1.5f, gridSpace / 3));
        leadStandardPaint.setColor(report ? Color.BLACK : Color.GREEN);

        // A copy, so the waves start with the same colour and width but later changes to either
        // paint do not affect the other.
        wavePaint = new Paint(leadStandardPaint);

        fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        // Text is 0.7 of a large grid high, but never smaller than 10 pixels.
        fontPaint.setTextSize(Math.max(10, largeGridSpace * 0.7f));
        fontPaint.setColor(report ? Color.BLACK : Color.WHITE);
    }

    protected boolean isReportPage() {
        return previewPageEnum == PreviewPageEnum.PAGE_REPORT;
    }

    /**
     * Lays the leads out and draws the background; called once after init.
     */
    public abstract void initParams();

    /**
     * Adds one packet: data[channel][sample].
     */
    public abstract void addEcgData(short[][] data);

    /**
     * Draws the calibration pulses and the names of the leads into the background.
     */
    public abstract void drawLeadInfo();

    /**
     * Row height for the given number of rows, under the large grid kept at the top and the time
     * ruler at the bottom.
     */
    public void updateLeadHeight(int lines) {
        if (gridRect != null) {
            // Before init, gridRect is null and the call does nothing, so the row height depends
            // on init having run.
            leadHeight = (gridRect.height() - largeGridSpace - timeRulerHeight) / Math.max(1, lines);
        }
    }

    // ---------------------------------------------------------------- background

    /**
     * Page colour and, when drawReportGridBg is set, the 1 mm / 5 mm grid.
     */
    public void drawGridBg(Canvas canvas) {
        canvas.drawColor(isReportPage() ? Color.WHITE : EcgConfig.screenBgColor);
        // Besides skipping the grid, the check keeps the loops below from never ending when
        // gridSpace is zero or less.
        if (!drawReportGridBg || gridSpace <= 0) {
            return;
        }
        int small = 0;
        for (float x = gridRect.left; x <= gridRect.right; x += gridSpace, small++) {
            canvas.drawLine(x, gridRect.top, x, gridRect.bottom, small % 5 == 0 ? largeGridPaint : smallGridPaint);
        }
        small = 0;
        for (float y = gridRect.top; y <= gridRect.bottom; y += gridSpace, small++) {
            canvas.drawLine(gridRect.left, y, gridRect.right, y, small % 5 == 0 ? largeGridPaint : smallGridPaint);
        }
    }

    /**
     * Writes speed and gain ("25mm/s 10mm/mV") into the bottom right corner of the live pages;
     * report pages print them in their footer.
     */
    public void drawBase() {
        if (isReportPage() || leadSpeedType == null) {
            return;
        }
        // Gains are shown as mm/mV. For example, limb 1 and chest 0.5 give "10/5", and equal gains
        // give just "10".
        String gainText = formatNumber(10f * gain(false));
        if (gain(true) != gain(false)) {
            gainText += "/" + formatNumber(10f * gain(true));
        }
        String text = formatNumber(leadSpeedType.getValue()) + "mm/s  " + gainText + "mm/mV";
        float textWidth = fontPaint.measureText(text);
        // Drawn into the background bitmap, two millimetres in from the right and bottom edges.
        canvasBg.drawText(text, gridRect.right - textWidth - gridSpace * 2, gridRect.bottom - gridSpace * 2, fontPaint);
    }

    private static String formatNumber(float value) {
        // Whole values lose their ".0": 25 gives "25", while 12.5 stays "12.5".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    /**
     * Gain of a limb lead ([0]) or a chest lead ([1]).
     */
    protected float gain(boolean chestLead) {
        // Without gains every lead is drawn at gain 1, that is 10 mm/mV.
        if (gainArray == null || gainArray.length == 0) {
            return 1f;
        }
        // A one-element array uses its single gain for both limb and chest leads.
        return chestLead && gainArray.length > 1 ? gainArray[1] : gainArray[0];
    }

    /**
     * Draws the 1 mV calibration pulse of a lead, its foot on y at x.
     *
     * @param chestLead    the pulse takes the chest gain
     * @param columnStart  the lead starts a later column: only the pulse's edges are drawn, one
     *                     vertical stroke, so it keeps clear of the wave of the column before
     * @param rthLead      a rhythm row: drawn in the rhythm colour
     * @param narrow       the pulse is one small grid wide instead of two
     * @param longStandard a small grid of baseline is drawn before the pulse
     * @param lines        rows of the layout: the pulse is no higher than one row
     */
    public void drawLeadStandard(Canvas canvas, Paint paint, float x, float y, boolean chestLead, boolean columnStart,
                                 boolean rthLead, boolean narrow, boolean longStandard, int lines) {
        // The 1 mV pulse is 10 mm times the gain. For example, gridSpace 8 and gain 2 give 160
        // pixels, but with rows 120 pixels high the pulse is cut to 120.
        float height = 10f * gain(chestLead) * gridSpace;
        // The same row height as updateLeadHeight, but for the given number of lines instead of
        // the stored leadHeight.
        float rowHeight = (gridRect.height() - largeGridSpace - timeRulerHeight) / Math.max(1, lines);
        if (height > rowHeight) {
            height = rowHeight;
        }
        // The paint is shared with other drawing, so its colour is put back at the end.
        int color = paint.getColor();
        if (rthLead && !isReportPage()) {
            paint.setColor(Color.YELLOW);
        }
        if (columnStart) {
            canvas.drawLine(x, y, x, y - height, paint);
        } else {
            float width = narrow ? gridSpace : gridSpace * 2;
            Path path = new Path();
            // With longStandard, the path starts one millimetre to the left, so a short baseline
            // leads into the pulse.
            path.moveTo(longStandard ? x - gridSpace : x, y);
            path.lineTo(x, y);
            path.lineTo(x, y - height);
            path.lineTo(x + width, y - height);
            path.lineTo(x + width, y);
            canvas.drawPath(path, paint);
        }
        paint.setColor(color);
    }

    /**
     * Colours the names on the live pages: limb leads white, chest leads cyan, rhythm leads
     * yellow; report pages print black.
     */
    public void updateFontPaintColor(int index, boolean rthLead) {
        if (isReportPage()) {
            fontPaint.setColor(Color.BLACK);
        } else if (rthLead) {
            fontPaint.setColor(Color.YELLOW);
        } else {
            // Indices 0 to 5 are the limb leads; anything above is drawn as a chest lead.
            fontPaint.setColor(index > 5 ? Color.CYAN : Color.WHITE);
        }
    }

    /**
     * Time ruler under the waves of a report: a tick and the time in seconds every second.
     *
     * @param seconds   whole seconds of the record
     * @param speed     paper speed in mm/s
     * @param startTime the time of the first sample, in seconds
     * @param totalLen  samples of the record
     */
    public void drawTimeRuler(int seconds, float speed, float startTime, int totalLen) {
        float left = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
        // Pixels per second are mm/s times pixels per mm; for example, 25 mm/s with gridSpace 8
        // gives 200.
        float pxPerSecond = speed * gridSpace;
        if (pxPerSecond <= 0) {
            return;
        }
        float y = gridRect.bottom - timeRulerHeight * 0.5f;
        // The ruler ends where the data ends. For example, 10000 samples at 200 px/s give 2000
        // pixels, but never past the grid's right edge.
        float right = Math.min(gridRect.right, left + totalLen * pxPerSecond / SAMPLE_RATE);
        canvasBg.drawLine(left, y, right, y, leadStandardPaint);
        float textSize = fontPaint.getTextSize();
        // The labels use half the ruler's height; the shared font size is put back afterwards.
        fontPaint.setTextSize(timeRulerHeight * 0.5f);
        for (int i = 0; i <= seconds; i++) {
            float x = left + i * pxPerSecond;
            if (x > right) {
                break;
            }
            canvasBg.drawLine(x, y - gridSpace, x, y + gridSpace, leadStandardPaint);
            // Labels count from startTime, so a strip starting at 10 s reads "10s", "11s", and so
            // on; the English locale keeps the digits plain.
            canvasBg.drawText(String.format(Locale.ENGLISH, "%.0fs", startTime + i), x + gridSpace * 0.5f, y - gridSpace, fontPaint);
        }
        fontPaint.setTextSize(textSize);
    }

    /**
     * Writes a result line (e.g. the heart rate of a drug test point) at the top right.
     */
    public void drawResHeart(Paint paint, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Right-aligned one large grid in from the right edge, on the line one large grid down
        // from the top.
        canvasBg.drawText(text, gridRect.right - paint.measureText(text) - largeGridSpace, gridRect.top + largeGridSpace, paint);
    }

    // ---------------------------------------------------------------- helpers of the layouts

    /**
     * Adds count leads in columns of rows leads each (column by column), the first row starting
     * at top. The lead of column c, row r gets index c * rows + r.
     */
    protected void addGridLeads(float top, int rows, int count) {
        for (int i = 0; i < count; i++) {
            // Column-major order: with 3 rows, lead 4 goes to column 1, row 1.
            addCellLead(top, i / rows, i % rows);
        }
    }

    /**
     * Adds the lead of one cell: column column, row row, the first row starting at top; the last
     * column runs to the right edge.
     */
    protected void addCellLead(float top, int column, int row) {
        float left = gridRect.left + largeGridSpace + reportWaveOffsetLeft + column * leadWidth;
        // The last column runs to the right edge, so rounding in leadWidth never leaves a strip
        // without trace.
        float right = column == leadColumes - 1 ? gridRect.right : left + leadWidth;
        float rowTop = top + row * leadHeight;
        // Lead is an inner class of LeadManager, so it is created through the manager instance.
        leadManager.addLead(leadManager.new Lead(new RectF(left, rowTop, right, rowTop + leadHeight)));
    }

    /**
     * Adds a lead across the whole width, its row starting at top (a rhythm strip).
     */
    protected void addRowLead(float top) {
        float left = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
        leadManager.addLead(leadManager.new Lead(new RectF(left, top, gridRect.right, top + leadHeight)));
    }

    /**
     * Number of samples of a column on a report page: the packet shared by the columns, cut to
     * 25/speed at speeds over 25 mm/s so that the trace keeps its width.
     */
    protected int reportColumnLength(int packetLength) {
        // The packet is shared evenly between columns; for example, 10000 samples in 4 columns
        // gives 2500 each.
        int length = packetLength / Math.max(1, leadColumes);
        // Speeds listed after FORMFEED_25 in the enum cut the slice. For example, 2500 samples at
        // 50 mm/s become 2500 * 25 / 50 = 1250, so the trace keeps the same width on the page.
        if (leadSpeedType != null && leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()) {
            length = (int) (length * 25.0F / leadSpeedType.getValue());
        }
        return length;
    }

    /**
     * Hands one channel of a packet (or the pending calibration) to a lead. On report pages (not
     * average templates) a lead of column c keeps the c-th slice of the packet when the record is
     * in order, the first slice otherwise; a lead across the whole width (column &lt; 0) keeps all
     * columns' slices. Live pages keep every sample.
     */
    protected void addLeadData(int leadIndex, short[] channel, int column, boolean chestLead) {
        // A channel without a matching lead in the layout is ignored.
        if (leadIndex >= leadManager.getleadList().size()) {
            return;
        }
        // While scaleBean is set, its samples are drawn in place of the channel for every lead.
        short[] source = scaleBean != null ? scaleBean.getDataArray() : channel;
        if (source == null) {
            return;
        }
        int from = 0;
        int to = source.length;
        if (isReportPage() && !averageTemplateMode) {
            int length = reportColumnLength(source.length);
            // With slices of 2500 and 4 columns: a full-width lead takes 0 to 10000, column 2 in
            // order takes 5000 to 7500, and any column out of order takes 0 to 2500.
            if (column < 0) {
                to = length * Math.max(1, leadColumes);
            } else if (recordOrderType == RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER) {
                from = column * length;
                to = from + length;
            } else {
                to = length;
            }
        }
        LeadManager.Lead lead = leadManager.getleadList().get(leadIndex);
        // Also bounded by the source length, so a short packet just gives fewer points.
        for (int i = from; i < to && i < source.length; i++) {
            lead.addFilterPoint(source[i], chestLead);
        }
    }

    /**
     * Grid part of a packet: lead i (columns of rows leads) takes channel i.
     */
    protected void addGridData(short[][] data, int rows, int count) {
        for (int i = 0; i < count && i < data.length; i++) {
            // The grid index picks the column from rows, and channels above 5 take the chest gain.
            addLeadData(i, data[i], i / rows, i > 5);
        }
    }

    /**
     * Rhythm strip: lead leadIndex across the whole width takes channel channel.
     */
    protected void addRhythmData(short[][] data, int leadIndex, int channel) {
        if (channel >= 0 && channel < data.length) {
            // Column -1 makes the rhythm lead take all the columns' slices on report pages.
            addLeadData(leadIndex, data[channel], -1, channel > 5);
        }
    }

    /**
     * Calibration pulses and names of a layout of columns of leadLines cells: column c's names
     * are at c * leadLines + row, an empty name is an empty cell. Rows from gridRows on are the
     * rhythm rows (their pulse follows the chest gain of rhythmLeads[row - gridRows]). The first
     * row's middle is at top + leadHeight / 2.
     */
    protected void drawGridLeadInfo(float top, int gridRows, EcgSettingConfigEnum.LeadNameType... rhythmLeads) {
        for (int column = 0; column < leadColumes; column++) {
            // cellLeft leaves out the left margin, so the first column's pulse sits in the margin
            // and later pulses sit at the start of their cell.
            float cellLeft = gridRect.left + reportWaveOffsetLeft + column * leadWidth;
            for (int row = 0; row < leadLines; row++) {
                int nameIndex = column * leadLines + row;
                if (leadNameList == null || nameIndex >= leadNameList.size() || TextUtils.isEmpty(leadNameList.get(nameIndex))) {
                    continue;
                }
                // y is the middle of the row, which is also where each Lead draws its baseline.
                float y = top + leadHeight * (row + 0.5f);
                boolean rth = row >= gridRows;
                boolean chest;
                if (rth) {
                    int r = row - gridRows;
                    // A rhythm lead counts as a chest lead when its name comes after aVF in the
                    // enum's order.
                    chest = r < rhythmLeads.length && rhythmLeads[r] != null
                            && rhythmLeads[r].ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal();
                } else {
                    // Grid leads use the same index rule as addGridData: indices above 5 are chest
                    // leads.
                    chest = column * gridRows + row > 5;
                }
                if (column == 0) {
                    // Only the first column gets the full pulse; its foot is three millimetres in
                    // from the grid edge.
                    drawLeadStandard(canvasBg, leadStandardPaint, cellLeft + gridSpace * 3, y, chest, false, rth, false, false, leadLines);
                } else {
                    // In later columns only the edge stroke is drawn, exactly where the column's
                    // wave starts.
                    drawLeadStandard(canvasBg, leadStandardPaint, cellLeft + largeGridSpace, y, chest, true, rth, false, false, leadLines);
                }
                updateFontPaintColor(rth ? row : column * gridRows + row, rth);
                // In later columns the name moves two millimetres right, to clear the stroke.
                float nameX = column == 0 ? cellLeft + largeGridSpace : cellLeft + largeGridSpace + gridSpace * 2;
                canvasBg.drawText(leadNameList.get(nameIndex), nameX, y - leadNameYOffset, fontPaint);
            }
        }
    }

    /**
     * Measurement text under the lead of every cell of a grid of gridRows rows (average
     * templates): the text of lead c * gridRows + r is written offsetBelowMiddle under its middle.
     */
    protected void drawGridMacureInfo(List<String> macureList, float top, int gridRows, float offsetBelowMiddle) {
        if (macureList == null || macureList.isEmpty()) {
            return;
        }
        updateFontPaintColor(0, false);
        // Text beyond the number of cells in the grid is left out.
        for (int i = 0; i < macureList.size() && i < gridRows * leadColumes; i++) {
            int column = i / gridRows;
            int row = i % gridRows;
            float x = gridRect.left + largeGridSpace + reportWaveOffsetLeft + column * leadWidth;
            // offsetBelowMiddle moves the text down from the row's baseline, below the wave.
            float y = top + leadHeight * (row + 0.5f) + offsetBelowMiddle;
            canvasBg.drawText(macureList.get(i), x, y, fontPaint);
        }
    }

    /**
     * A title over each row (the rhythm pages: the time or the stage of the strip), after the
     * row's name.
     */
    protected void drawRowTitles(List<String> titles, float top) {
        if (titles == null) {
            return;
        }
        updateFontPaintColor(0, false);
        for (int row = 0; row < titles.size() && row < leadLines; row++) {
            if (!TextUtils.isEmpty(titles.get(row))) {
                // Placed three large grids in from the left, so the title follows the row's name;
                // its baseline is one text height below the top of the row.
                canvasBg.drawText(titles.get(row), gridRect.left + largeGridSpace * 3 + reportWaveOffsetLeft,
                        top + leadHeight * row + fontPaint.getTextSize(), fontPaint);
            }
        }
    }

    // ---------------------------------------------------------------- waves

    /**
     * Draws the points of every lead onto the canvas (live pages, every frame).
     */
    public void drawEcgPathRealTime(Canvas canvas) {
        for (LeadManager.Lead lead : leadManager.getleadList()) {
            // Each lead draws with the same wavePaint, at its own rectangle.
            lead.draw(canvas, wavePaint);
        }
    }

    /**
     * Draws the points of every lead into the background bitmap (report pages, once).
     */
    public void drawEcgReport() {
        // Report pages draw the waves into the background once, so the bitmap alone holds the
        // whole report.
        drawEcgPathRealTime(canvasBg);
    }

    public void clearData() {
        for (LeadManager.Lead lead : leadManager.getleadList()) {
            // Only the points are dropped; the background bitmap keeps what was drawn into it.
            lead.clear();
        }
    }

    /**
     * Horizontal pixels of one sample at the current speed.
     */
    protected float sampleStep() {
        // Without a speed, 25 mm/s is used. For example, 25 mm/s with gridSpace 8 gives 0.2 pixels
        // per sample, so five samples share one pixel column.
        float speed = leadSpeedType == null ? 25f : leadSpeedType.getValue();
        return speed * gridSpace / SAMPLE_RATE;
    }

    // ---------------------------------------------------------------- accessors

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public LeadManager getLeadManager() {
        return leadManager;
    }

    public int getLeadLines() {
        return leadLines;
    }

    public void setLeadLines(int leadLines) {
        this.leadLines = leadLines;
    }

    public int getLeadColumes() {
        return leadColumes;
    }

    public void setLeadNameList(List<String> leadNameList) {
        this.leadNameList = leadNameList;
    }

    public void setScaleBean(ScaleBean scaleBean) {
        this.scaleBean = scaleBean;
    }

    /**
     * New paper speed; the points drawn at the old speed are dropped and the background, which
     * shows the speed, is drawn again.
     */
    public void setSpeed(EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.leadSpeedType = leadSpeedType;
        // Points placed at the old step would not line up with the new ones, so they are dropped.
        clearData();
        initPaints();
        // The grid is painted over the whole background, erasing the old speed text and labels
        // before they are drawn again.
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    public void setEcgMode(EcgShowModeEnum ecgMode) {
        this.ecgMode = ecgMode;
    }

    public void setAverageTemplateMode(boolean averageTemplateMode) {
        this.averageTemplateMode = averageTemplateMode;
    }

    /**
     * The leads of a template.
     */
    public class LeadManager {
        private final List<Lead> leadList = new ArrayList<>();

        /**
         * The live list is returned, not a copy, so callers share it with this manager.
         */
        public List<Lead> getleadList() {
            return leadList;
        }

        public void addLead(Lead lead) {
            leadList.add(lead);
        }

        /**
         * One lead: its rectangle and its points, one pixel column each (the lowest, highest,
         * first and last y of the samples that fall into the column). In sweep mode the trace
         * wraps at the right edge and erases a small gap ahead of itself; in scroll mode it stops
         * at the right edge.
         */
        public class Lead {
            private final RectF rect;
            private final int columns;
            private final float[] yFirst;
            private final float[] yLast;
            private final float[] yMin;
            private final float[] yMax;
            private final boolean[] used;
            /**
             * Starting at -1 puts the first sample just before column 0; with a step of 0.2, next
             * is -0.8, which truncates to column 0.
             */
            private float xPos = -1;
            private int lastColumn = -1;

            public Lead(RectF rect) {
                this.rect = rect;
                // One column for each whole pixel of the width; a fraction of a pixel at the end
                // is dropped.
                columns = Math.max(1, (int) rect.width());
                yFirst = new float[columns];
                yLast = new float[columns];
                yMin = new float[columns];
                yMax = new float[columns];
                used = new boolean[columns];
            }

            public RectF getRect() {
                return rect;
            }

            /**
             * Adds one sample; chestLead picks the chest gain.
             */
            public synchronized void addFilterPoint(short value, boolean chestLead) {
                // Positive values go up from the row's middle. For example, 1048 units at gain 1
                // and gridSpace 8 give about 1048 * 0.0009536 * 10 * 8 ≈ 80 pixels above centerY.
                float y = rect.centerY() - value * MV_PER_UNIT * 10f * gain(chestLead) * gridSpace;
                float next = xPos + sampleStep();
                // a template built before its view had a size steps 0 and stays in column 0
                int column = Math.max(0, (int) next);
                if (column >= columns) {
                    if (ecgMode == EcgShowModeEnum.MODE_SCROLL) {
                        // In scroll mode, samples past the right edge are dropped until clear()
                        // resets the position.
                        return;
                    }
                    // The sweep wraps around. For example, with 240 columns, next = 240.1 becomes
                    // 0.1, so the sample goes to column 0.
                    next -= columns;
                    column = Math.min(columns - 1, (int) next);
                    // Reset so that no line is drawn back across the wrap from the last column.
                    lastColumn = -1;
                }
                xPos = next;
                if (column != lastColumn) {
                    // columns passed over by a step wider than one pixel take points on the line
                    for (int i = lastColumn + 1; lastColumn >= 0 && i < column; i++) {
                        // A straight line between samples. For example, if column 10 ended at 100
                        // and column 13 gets 130, columns 11 and 12 take 110 and 120.
                        float fill = yLast[lastColumn] + (y - yLast[lastColumn]) * (i - lastColumn) / (column - lastColumn);
                        yFirst[i] = fill;
                        yMin[i] = fill;
                        yMax[i] = fill;
                        yLast[i] = fill;
                        used[i] = true;
                    }
                    yFirst[column] = y;
                    yMin[column] = y;
                    yMax[column] = y;
                    used[column] = true;
                    if (ecgMode == EcgShowModeEnum.MODE_SWEEP) {
                        // The erased gap is two millimetres, but at least four pixels. With
                        // gridSpace 8, the 16 columns ahead are hidden, so the old trace
                        // disappears just in front of the new one.
                        int gap = Math.max(4, (int) (gridSpace * 2));
                        for (int i = 1; i <= gap; i++) {
                            // The modulo wraps the gap around to the left edge when the trace is
                            // near the right edge.
                            used[(column + i) % columns] = false;
                        }
                    }
                    lastColumn = column;
                } else {
                    // Further samples in the same column only widen its vertical range.
                    yMin[column] = Math.min(yMin[column], y);
                    yMax[column] = Math.max(yMax[column], y);
                }
                // yLast is always the newest sample of the column; it is also the start point for
                // filling the next columns.
                yLast[column] = y;
            }

            /**
             * Number of pixel columns that hold points.
             */
            public synchronized int getPointColumns() {
                int count = 0;
                for (boolean u : used) {
                    if (u) {
                        count++;
                    }
                }
                return count;
            }

            public synchronized void clear() {
                // Only the flags are cleared; the old y values stay in the arrays but are never
                // drawn until they are overwritten.
                for (int i = 0; i < columns; i++) {
                    used[i] = false;
                }
                xPos = -1;
                lastColumn = -1;
            }

            synchronized void draw(Canvas canvas, Paint paint) {
                Path path = new Path();
                boolean open = false;
                // An unused column breaks the path, so the sweep's gap and columns not yet filled
                // leave blank spaces.
                for (int i = 0; i < columns; i++) {
                    if (!used[i]) {
                        open = false;
                        continue;
                    }
                    float x = rect.left + i;
                    if (open) {
                        path.lineTo(x, yFirst[i]);
                    } else {
                        path.moveTo(x, yFirst[i]);
                        open = true;
                    }
                    // One column is drawn from first to min, max, then last. For example, first
                    // 100, min 90, max 120 and last 110 give the strokes 100 to 90 to 120 to 110.
                    if (yMin[i] != yMax[i]) {
                        path.lineTo(x, yMin[i]);
                        path.lineTo(x, yMax[i]);
                    }
                    path.lineTo(x, yLast[i]);
                }
                canvas.drawPath(path, paint);
            }
        }
    }
}
