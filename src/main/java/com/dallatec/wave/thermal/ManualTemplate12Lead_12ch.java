/*
 * Prints twelve leads on the thermal paper, one chunk of samples per drawEcg call, placed into the
 * task's wrap-around bitmap before the task's write position moves on. While the task's
 * print-scaling count is non-zero, a call draws calibration scale instead of waveform. That count
 * drops by one each time a full scale width has gone out. Once it reaches zero every lead's
 * waveform is plotted, head tags are drawn on each call, and bottom text is drawn when the running
 * total passes the next bottom threshold.
 */
package com.dallatec.wave.thermal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dallatec.entity.LeadBean;
import com.dallatec.print.thermal.PrintTask;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印
 */
public class ManualTemplate12Lead_12ch extends BaseThermalPrintTemplate {

    /**
     * 用来解决走纸宽度的偏移
     * 走纸是 80 mm时定为1 ；走纸是 50 mm时定为0；
     */
    int printPaperWidthIndex = 1;

    /**
     * Passes 12 both as the lead count and as the row count.
     */
    public ManualTemplate12Lead_12ch(ConfigBean configBean,
                                     List<LeadBean> arrReportHeads,
                                     int nReportBlockIndex,  float[] arrXEachAxis,
                                     float nScaleValue, long businessId) {

        setManualBitmaps(configBean,paintCommon,arrReportHeads,12, // 真实导联数量
                // 根据选择打印导联方式而定
                12,
                nReportBlockIndex,
                arrXEachAxis,
                nScaleValue,
                businessId);
    }

    @Override
    public int drawEcg(short[][] dataPattern, int nStartIndex, PrintTask task) {

        // -1 signals the data is used up.
        int nSrcLength = dataPattern[0].length;

        if ((nStartIndex < nSrcLength) == false) {
            return -1;
        }

        Canvas canvas = new Canvas(task.getM_BitMap());
        Paint paint = task.getM_Paint();

        /** 绘制刻度 START */
        {
            // 刻度缓存，未画过时生成
            if (task.getScaleBitmap() == null) {
                // Built once per task from the paper margin and reused by later calls.
                task.setScaleBitmap(drawScaleFirst(
                        PrintTask.getMnPaperBrighe(), paint));
            }
        }
        /** 绘制刻度 END */

        /** 计算起始坐标 START */
        // 每个导联占两步，每一步的高度
        float nLengthOfEveryStep = (PrintTask.getBitmapHeight() - PrintTask.getMnPaperBrighe() * 2.0f)
                / printLeads.size() / 2.0f;
        /** 计算起始坐标 END */

        int nOneDrawPointNum = Math.min(nSrcLength - nStartIndex, task.getOneDrawPointNum());

        int nWriteInd = task.getWriteInd();
        // A non-zero scaling count means this call prints scale, so the chunk is also limited to
        // what remains of the scale bitmap from nScaleInd.
        int nScaleEachNum = task.getPrintScalingNumber();
        if (nScaleEachNum != 0) {
            nOneDrawPointNum = Math.min(nOneDrawPointNum, nScaleBitmapWidth
                    - nScaleInd);
        }

        // Both checks run before any drawing, so -1 leaves the task unchanged.
        if(nOneDrawPointNum > task.getBitmapWidth()){
            return -1;
        }

        if(nOneDrawPointNum > task.getBitmapWidth() - task.getAviableNum()){
            return -1;
        }

        // 一次绘制的点数
        int nListFBNum = DrawECGData2Graph.getFirstDrawNum(task, nOneDrawPointNum);
        // 二次绘制的点数 > 0 说明 ：一次绘制没画到末尾
        int nListSBNum = DrawECGData2Graph.getSecondDrawNum(task, nOneDrawPointNum);
        // The first block and any wrapped second block, drawn from column 0, both get scale marks.
        if (nScaleEachNum != 0) {
            // 打印缩放 时，用一个完全新的画布，画标尺

            DrawECGData2Graph.clearCanvas(task, canvas, nWriteInd, nOneDrawPointNum);

            // 画标尺
            drawScale(canvas, nWriteInd, nListFBNum,
                    PrintTask.getMnPaperBrighe(), // 顶端留白宽度
                    paint);

            // 二次绘制的点数 > 0 说明 ：一次绘制没画到末尾
            if (nListSBNum != 0) {
                drawScale(canvas,
                        0, nListSBNum,
                        PrintTask.getMnPaperBrighe(), paint);
            }

            // 到底标尺尽头，从新打一张标尺走纸
            if (nScaleInd + nOneDrawPointNum >= m_BitmapScale.getWidth()) {
                // 调整偏移
                nScaleInd = 0;
                // After a full scale width the offset restarts and one fewer scale pass remains.
                task.addPrintScalingNumber(-1);
            } else {
                nScaleInd += nOneDrawPointNum;
            }
            task.clearLastDataMap();

        } else {
            // 清掉底层的心电图点
            DrawECGData2Graph.clearCanvas(task, canvas, nWriteInd, nOneDrawPointNum);
        }

        /** 绘图 START */
        // 所有导联共用一个 path
        Path realPath = new Path();
        // Every lead appends to a single Path, which is stroked once after the loop with the task
        // paint.
        for (int row = 0; row < printLeads.size(); row++) {
            // Each lead gets two steps of height. For example, if the bitmap height minus both
            // margins is 960 px, a step is 960/12/2 = 40, and row 3 starts at 40 + 80*3 + margin +
            // 40 = 320 + margin.
            LeadBean reportHead = printLeads.get(row);

            // 该导联的绘制起始纵坐标
            int nPlotStart = (int) (nLengthOfEveryStep + nLengthOfEveryStep * 2.0f * row
                    + PrintTask.getMnPaperBrighe() + 40.0f);

            // Each lead reads its own data row through getIndexOfPrintData, so print order need
            // not follow dataPattern order.
            short[] arrShortData = dataPattern[reportHead.getIndexOfPrintData()];

            // During scale calls no waveform is added, so the path stays empty.
            if (nScaleEachNum == 0) {
                DrawECGData2Graph.drawEcgFragment(row,
                        arrShortData,
                        nStartIndex,
                        nOneDrawPointNum,
                        task.getWriteInd(),
                        nPlotStart,
                        task, canvas, realPath);
            }
        }

        canvas.drawPath(realPath, paint);

        if (nTotalX + nOneDrawPointNum > nStartBottom + nBottomTimes * nBottomBitmapW) {

            // nWriteInd 一直变，要在改变时候画进去
            /**
             * 走纸是 80 mm时定为1
             * 走纸是 50 mm时定为0；
             */
            int itemBottom = 35;
            // The bottom text sits 35 px below the top of the bottom band, or 30 px when
            // printPaperWidthIndex is 0; the field starts at 1.
            if (printPaperWidthIndex == 0) {
                itemBottom += -5;
            } else {
                itemBottom += 0;
            }

            drawBottomText(canvas, nWriteInd, nListFBNum, nListSBNum, PrintTask.getBitmapHeight() - nBottomBitmapH - PrintTask.getMnPaperBrighe()
                    + itemBottom, paint);
        }

        {
            // Head tags are drawn on every call, across the same columns as the chunk.
            drawHeadTagText(canvas, nWriteInd,
                    nListFBNum, // 长度
                    nListSBNum, // 长度 2
                    nLengthOfEveryStep,
                    PrintTask.getMnPaperBrighe(), paint);
        }

        // 二次绘制的点数 > 0 说明 ：一次绘制没画到末尾
        if (nListSBNum != 0) {
            // Wrapped chunk: writing resumes after the part placed at the bitmap start.
            task.setWriteInd((nListSBNum) % (task.getBitmapWidth()));

        } else {
            task.setWriteInd((task.getWriteInd() + nListFBNum)
                    % (task.getBitmapWidth()));
        }
        task.addAviableNum(nOneDrawPointNum);

        nTotalX += nOneDrawPointNum;

        // Returns the number of points consumed; nTotalX above also counts calls that drew scale.
        return nOneDrawPointNum + 0;
    }
}
