/*
 * Renders a table of per-lead ECG measurements into a wide off-screen strip once, then feeds that
 * strip to the thermal print bitmap slice by slice. The constructor lays out the table: row titles
 * from a string resource go in the first column, lead names go across the first row, and each lead
 * gets one column of measured values beneath its name. Each drawEcg call takes one chunk of points
 * and uses DrawECGData2Graph to clear and copy the matching slice of the strip into the task's
 * wrap-around bitmap. It then advances both the strip read offset and the task write position. The
 * waveform samples only pace how many columns advance; they are not plotted here.
 */
package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.dallatec.entity.AiResultMeasuredValueBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.print.thermal.PrintTask;
import com.lib.common.BaseApplication;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 心电与测量指标图模版
 */
public class HighMacureValueTemplateResult extends BaseThermalPrintTemplate {
    /**
     * 测量结果
     */
    Bitmap resultBitmap = null;

    /*
    测量结果  总宽度
     */
    int nResultBitmapW = 8000;
    /**
     * Column of resultBitmap where the next drawEcg call starts copying; it only grows, by the
     * width drawResultBitmap reports for each slice.
     */
    int nIndexResultBitmap = 0;

    /**
     * Nothing is drawn when the measurement-table setting is off or macureResultBean is null. The
     * two early returns below, for a missing AI result or an empty measurement list, also leave
     * the strip fully cleared, so printing then feeds blank columns.
     */
    public HighMacureValueTemplateResult(ConfigBean configBean, MacureResultBean macureResultBean) {

        // The strip is exactly as tall as the print bitmap so slices copy row for row; ALPHA_8
        // keeps one coverage byte per pixel across all 8000 columns.
        int nResultBitmapH = PrintTask.getBitmapHeight();
        resultBitmap = Bitmap.createBitmap(nResultBitmapW, nResultBitmapH, Bitmap.Config.ALPHA_8);

        Canvas cResultCanvas = new Canvas(resultBitmap);
        // Report settings are looked up by the ordinal of the setting enum, so the list order must
        // match that enum's declaration order.
        ReportSettingBean reportSettingBean = configBean.getRecordSettingBean().getReportSettingBeanList()
                .get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal());
        boolean reportValue = reportSettingBean.isValue();//是否打印测量值显示
        EcgMacureResultEnum ecgMacureResultEnum=null;
        if (macureResultBean!=null){
            ecgMacureResultEnum = macureResultBean.getEcgMacureResultEnum();
            if (ecgMacureResultEnum!=null){

            }else {
                ecgMacureResultEnum = EcgMacureResultEnum.TYPE_NONE;
            }
        }

        // Sets every pixel to zero alpha, giving the transparent background the text is drawn
        // over.
        cResultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float rectLeft = 0, rectRight = 0, rectTop = 0, rectBottom = 0;

        // Top of the table: the paper margin plus 42 px of blank space.
        rectTop = PrintTask.getMnPaperBrighe() + 42; // 顶部留白

        // This is the inherited paintCommon, not a copy, so the size, alignment and horizontal
        // stretch set below stay on it for any later drawing with paintCommon in this object.
        Paint paint = this.paintCommon;
        paint.setAntiAlias(true);
        paint.setTextSize(25);
        paint.setTextAlign(Paint.Align.LEFT);

        // Glyphs are stretched to five times their normal width.
        paint.setTextScaleX(5);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float nTextBottom = fm.bottom;
        float nTextTop = fm.top;

        Paint paintRectangle = new Paint();
        paintRectangle.setAntiAlias(true);
        paintRectangle.setStyle(Paint.Style.STROKE);
        paintRectangle.setColor(Color.BLACK);
        paintRectangle.setStrokeWidth(5);
        // Layout bounds span the full 8000 px width and run from the top margin down to the
        // bottom-text band (nBottomBitmapH) and the lower paper margin.
        Rect rectangelBefore = new Rect(0, (int) rectTop, nResultBitmapW,
                nResultBitmapH - nBottomBitmapH - PrintTask.getMnPaperBrighe());
        rectLeft = rectangelBefore.left;
        rectRight = rectangelBefore.right;
        rectTop = rectangelBefore.top;
        rectBottom = rectangelBefore.bottom;

        // Rows start 2 px below the frame top, which also shortens nRectHeight by 2.
        rectTop += 2;

        PathEffect effectsRect = new DashPathEffect(new float[]{50, 50},
                0);
        PathEffect effects = new DashPathEffect(new float[]{10, 10},
                0);

        paintRectangle.setStrokeWidth(1);
        paintRectangle.setPathEffect(effectsRect); // 设置画笔的路径效果

        paintRectangle.setStrokeWidth(10);
        paintRectangle.setPathEffect(effects); // 设置画笔的路径效果

        int nRectWidth = (int) (rectRight - rectLeft);
        int nRectHeight = (int) (rectBottom - rectTop);
        ReportSettingBean matrixSettingBean = configBean.getRecordSettingBean().getReportSettingBeanList()
                .get(RecordSettingConfigEnum.ReportSetting.MEASURE_MATRIX.ordinal());
        // The table is drawn only when the measurement-matrix report setting is on and a result
        // was passed.
        if (matrixSettingBean.isValue()&& macureResultBean!=null) {
            if (macureResultBean.getAiResultBean()==null){
                return;
            }
            String array[] = BaseApplication.getInstance().getResources()
                    .getStringArray(R.array.array_test_macure_value);

            MainEcgManager instance=MainEcgManager.getInstance();

            // Each lead name for the configured lead type gets one column. measuredValueBeanList
            // must hold at least as many entries, because value column x reads entry x-1.
            LinkedList<String> leadNames=MainEcgManager.getLeadNameArrayCurrentLeadModeList(BaseApplication.getInstance(),configBean.getEcgSettingBean().getLeadType(),false,null);
            List<AiResultMeasuredValueBean> measuredValueBeanList=macureResultBean.getAiResultBean().getMeasuredValueList();
            if (measuredValueBeanList==null||measuredValueBeanList.size()==0){
                return;
            }
            // One extra column holds the row titles; the title array sets the row count, and its
            // entry 0 is the header row.
            int nCols = leadNames.size() + 1;
            int nRows = array.length;

            int lastIndex = leadNames.size();
            // 每个格子的宽度，左右共留出 1000px
            int nGridB = 10;
            // Value columns share the width left after reserving 100*nGridB = 1000 px. For
            // example, 8000 px and 12 leads give (8000-1000)/12 = 583 px per column, using integer
            // division. At least one lead name is required, since the count is the divisor.
            int nGridW = ((nRectWidth- 100*nGridB) / (lastIndex) );
            // Row height splits the table height evenly, dropping any remainder.
            int nGridH = nRectHeight / array.length;
            int nGridHalfH = nGridH / 3;
            int nGridHalfW = nGridW / 3;

            // The centre of the title column sits 500 px in from the left edge.
            float nStartLeft = rectLeft + nGridB*50;
            for (int x = 0; x < nCols; x++) {
                for (int y = 0; y < array.length; y++) {
                    // nX is the current column's centre. Text is drawn at nX minus half its
                    // measured width and at nY plus half its height, so it sits centred in the
                    // cell.
                    float nX = nStartLeft;
                    // Vertical centre of row y; for example, rectTop 100 and nGridH 60 put row 2
                    // at 100 + 60*2.5 = 250.
                    float nY = rectTop + nGridH * (y + 0.5f);
                    Rect targetRect;
                    if (x == 0) {
                        //标题
                        targetRect = new Rect();
                        paint.getTextBounds(array[y], 0, array[y].length(), targetRect);
                        cResultCanvas.drawText(array[y], nX - targetRect.width() / 2f, nY + targetRect.height() / 2f, paint);
                    } else {
                        if (y == 0) {
                            //第一行  名字
                            targetRect = new Rect();
                            paint.getTextBounds(leadNames.get(x - 1), 0,
                                    leadNames.get(x - 1).length(), targetRect);
                            cResultCanvas.drawText(leadNames.get(x- 1), nX
                                    - targetRect.width() / 2f, nY
                                    + targetRect.height() / 2f, paint);
                        } else {
                            // Value cells: column x shows measurement entry x-1, matching the
                            // order of the lead names.
                            AiResultMeasuredValueBean measuredValueBean=measuredValueBeanList.get(x-1);
                            // Any row without a matching case below keeps this "0".
                            String txt = "0";
                            // Rows 1 to 11 are amplitudes divided by 1000 and printed with three
                            // decimals, e.g. 1250 becomes 1.250, using the device locale's decimal
                            // separator. Rows 12 to 14 are printed as whole integers unchanged.
                            switch (y){
                                // 普通测量值
                                case 1:
                                    //Pa1
                                    txt = String.format(Locale.getDefault(),
                                            "%.03f", measuredValueBean.getPa1()/1000f);
                                    break;
                                case 2:
                                    //Qa
                                    txt = String.format(Locale.getDefault(),
                                            "%.03f", measuredValueBean.getQa()/1000f);
                                    break;
                                case 3:
                                    //Ra1
                                    txt = String.format(Locale.getDefault(),
                                            "%.03f", measuredValueBean.getRa1()/1000f);
                                    break;
                                case 4:
                                    //Sa1
                                    txt = String.format(Locale.getDefault(),
                                            "%.03f", measuredValueBean.getSa1()/1000f);
                                    break;
                                case 5:
                                    //Ta1
                                    txt = String.format(Locale.getDefault(),
                                            "%.03f", measuredValueBean.getTa1()/1000f);
                                    break;
                                case 6:
                                    //ST1
                                    if (measuredValueBean.getST1()==(short) 0x8000)
                                    {
                                        // For ST1, STj, ST20 and ST40, a raw value equal to
                                        // (short) 0x8000, i.e. -32768, prints NA instead of a
                                        // number; ST60 and ST80 have no such check.
                                        txt=String.format(Locale.getDefault(),"%s","NA");
                                    }else{
                                        txt = String.format(Locale.getDefault(),
                                                "%.03f", measuredValueBean.getST1()/1000f);
                                    }
                                    break;
                                case 7:
                                    //STj
                                    if (measuredValueBean.getSTj()==(short) 0x8000)
                                    {
                                        txt=String.format(Locale.getDefault(),"%s","NA");
                                    }else{
                                        txt = String.format(Locale.getDefault(),
                                                "%.03f", measuredValueBean.getSTj()/1000f);
                                    }
                                    break;
                                case 8:
                                    //ST20 ms
                                    if (measuredValueBean.getST20()==(short) 0x8000)
                                    {
                                        txt=String.format(Locale.getDefault(),"%s","NA");
                                    }else{
                                        txt = String.format(Locale.getDefault(),
                                                "%.03f", measuredValueBean.getST20()/1000f);
                                    }
                                    break;
                                case 9:
                                    //ST40 ms
                                    if (measuredValueBean.getST40()==(short) 0x8000)
                                    {
                                        txt=String.format(Locale.getDefault(),"%s","NA");
                                    }else{
                                        txt = String.format(Locale.getDefault(),
                                                "%.03f", measuredValueBean.getST40()/1000f);
                                    }
                                    break;
                                case 10:
                                    //ST60
                                    txt = String.format(Locale.getDefault(),
                                            "%.03f", measuredValueBean.getST60()/1000f);
                                    break;
                                case 11:
                                    //ST80
                                    txt = String.format(Locale.getDefault(),
                                            "%.03f", measuredValueBean.getST80()/1000f);
                                    break;

                                // 时间，整型输出
                                case 12:
                                    //QD ms
                                    txt = String.format(Locale.getDefault(), "%d",
                                            measuredValueBean.getQd());
                                    break;
                                case 13:
                                    //RD ms
                                    txt = String.format(Locale.getDefault(), "%d",
                                            measuredValueBean.getRd1());
                                    break;
                                case 14:
                                    //SD ms
                                    txt = String.format(Locale.getDefault(), "%d",
                                            measuredValueBean.getSd1());
                                    break;
                                default:
                                    break;
                            }
                            targetRect = new Rect();
                            paint.getTextBounds(txt, 0, txt.length(),
                                    targetRect);
                            cResultCanvas.drawText(txt, nX - targetRect.width() / 2f,
                                    nY + targetRect.height() / 2f, paint);
                        }
                    }
                } //end -- 行

                // 在表格顶部画点，最后一列不画
                {
                    // Marks go on the table's top edge at the right-hand boundary of each column.
                    float txtY = rectTop;

                    paintRectangle.setStrokeWidth(10);
                    paintRectangle.setPathEffect(effects); // 设置画笔的路径效果
                    for (int nDotIndex = 0; nDotIndex < array.length; nDotIndex++) {
                        if (x == lastIndex) {
                            // 最后一列，不用画
                            continue;
                        }
                        if (x == 0) {
                            // 1000 / 2 is the integer 500, so with nStartLeft at 500 the
                            // title-column mark lands at x = 1000. Value-column marks fall half a
                            // column right of the centre, e.g. 1291 + 291.5 = 1582.5 with 583 px
                            // columns.
                            float txtX = nStartLeft + 1000 / 2;
                            cResultCanvas.drawLine(txtX, txtY, txtX + 2, txtY, paintRectangle);
                        } else {
                            float txtX;
                            txtX = nStartLeft + nGridW / 2f;
                            cResultCanvas.drawLine(txtX, txtY, txtX + 2, txtY, paintRectangle);
                        }
                    }
                }

                // Moves to the next column centre. From the title column the step is 500 plus half
                // a value column (500 + 291 = 1291 in the 583 px example); after that it is one
                // full column each time.
                if (x == 0) {
                    nStartLeft += 500 + nGridW / 2;
                } else {
                    nStartLeft += nGridW;
                }
            }

            paintRectangle.setStrokeWidth(1);
            paintRectangle.setPathEffect(effectsRect); // 设置画笔的路径效果
            for (int nDotIndex = 0; nDotIndex < array.length; nDotIndex++) {
            }

        }
    }

    /**
     *
     * 画心电图
     */
    @Override
    public int drawEcg(PrintTask task) {
        // Defers to the base implementation unchanged.
        return super.drawEcg(task);
    }

    /**
     * Returns -1 when nStartIndex is at or past the end of the first lead's data, or when the
     * chunk will not fit the print bitmap. Otherwise it returns the number of points consumed.
     */
    @Override
    public int drawEcg(short[][] dataPattern, int nStartIndex, PrintTask task) {
        // 结束标志
        int nRollKey = -1;
        int nSrcLength = dataPattern[0].length;

        if ((nStartIndex < nSrcLength) == false) {
            return nRollKey;
        }

        Canvas canvas = new Canvas(task.getM_BitMap());

        int nOneDrawPointNum;

        Paint paint = task.getM_Paint();

        nOneDrawPointNum = task.getOneDrawPointNum();
        nRollKey = 0;


        // The chunk is the task's usual per-call size, cut to what remains; e.g. 250 samples left
        // with a 400-point chunk gives 250.
        nOneDrawPointNum = Math.min(nSrcLength - nStartIndex,
                nOneDrawPointNum);

        int nWriteInd = task.getWriteInd();

        // Both size checks run before anything is changed, so a -1 here leaves the task, the
        // canvas and nIndexResultBitmap untouched.
        if(nOneDrawPointNum > task.getBitmapWidth()){
            return -1;
        }

        // The columns already pending in the task (getAviableNum) plus this chunk must not exceed
        // the bitmap width.
        if(nOneDrawPointNum > task.getBitmapWidth() - task.getAviableNum()){
            return -1;
        }

        // 第一次要绘制的心电点数
        int nListFirstBlockNum = DrawECGData2Graph.getFirstDrawNum(task, nOneDrawPointNum);
        // 第二次要绘制的心电点数
        int nListSecondBlockNum = DrawECGData2Graph.getSecondDrawNum(task, nOneDrawPointNum);

        // Clears the target columns first, including any wrapped part, so the copied slice does
        // not overlay older content.
        DrawECGData2Graph.clearCanvas(task, canvas,nWriteInd, nOneDrawPointNum);


        /*
         *  测量指标图
         */
        int nDrawEcgWidth = 0;
        {

            // Copies the strip slice starting at nIndexResultBitmap into the first block and, when
            // the chunk wraps, the second block of the ring bitmap. It returns how many strip
            // columns it used.
            nDrawEcgWidth = DrawECGData2Graph.drawResultBitmap(canvas,
                    nWriteInd, nListFirstBlockNum, nListSecondBlockNum,
                    PrintTask.getMnPaperBrighe(),
                    paint,
                    nIndexResultBitmap,
                    nResultBitmapW,
                    PrintTask.getBitmapHeight(),
                    resultBitmap);
            // Advancing the read offset makes successive calls print consecutive parts of the
            // table.
            nIndexResultBitmap += nDrawEcgWidth;
        }


        // 二次绘制的点数 > 0 说明 ：一次绘制没画到末尾
        if (nListSecondBlockNum != 0) {
            // Wrapped case: writing resumes just after the part placed at the bitmap start; e.g.
            // 100 wrapped points leave the write index at 100.
            task.setWriteInd(nListSecondBlockNum % (task.getBitmapWidth()));

        } else {
            // No wrap: the write index moves on by the first block, modulo the width, so an exact
            // fill returns to 0.
            task.setWriteInd((task.getWriteInd() + nListFirstBlockNum) % (task.getBitmapWidth()));
        }

        // Adds the new columns to the task's pending count, which the fit check above reads on the
        // next call.
        task.addAviableNum(nOneDrawPointNum);

        // nTotalX is the inherited running total of columns produced by this template.
        nTotalX += nOneDrawPointNum;
        nRollKey += nOneDrawPointNum;

        return nRollKey;
    }

}
