/*
 * Draws one chunk of ECG per call into the task's circular print bitmap for manual printing,
 * stacking every lead from printLeads in an equal strip between the paper margins. A non-zero
 * calibration count on the task makes the call draw a slice of the calibration scale in place of
 * waveforms. That slice is sized to what remains of the scale, and the count is decremented when
 * the scale completes. The call then adds bottom text, header labels and optional result and
 * time-scale strips, and advances the write index, occupied count and running x total.
 */
package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dallatec.entity.LeadBean;
import com.dallatec.print.thermal.PrintTask;

public class BaseThermalManualPrintTemplate extends BaseThermalPrintTemplate {

	Bitmap timeScaleBitmap = null;
	Bitmap resultBitmap = null;
	int nIndexTimeScaleBitmap = 0;
	@Override
	public int drawEcg(short[][] data, int startInd, PrintTask task) {
		
		int dataLen = data[0].length;
		if (startInd >= dataLen) {
			return -1;
		}

		// 创建画布
		Canvas canvas = new Canvas(task.getM_BitMap());
		Bitmap ecgBitmap = task.getM_BitMap();
		Paint m_Paint = task.getM_Paint();

		if (task.getScaleBitmap() == null) {
			// 打印心电图时画布的初始化
			int scaleBottom = PrintTask.getMnPaperBrighe();
			Bitmap scaleBitmap = drawScaleFirst(scaleBottom, m_Paint);
			task.setScaleBitmap(scaleBitmap);
		}
		// Half of one lead's strip height; e.g. height 1000, margin 50 and 3 leads give 150.
		float voltageBlock = (PrintTask.getBitmapHeight()
			- PrintTask.getMnPaperBrighe() * 2.0f
			)
				/ printLeads.size() / 2.0f;
		// 默认的计算打印点数
		int lenEachLine = Math.min(dataLen - startInd,
				task.getOneDrawPointNum());
		// 当前写的点位置
		int writeInd = task.getWriteInd();
		int printScalingNumber = task.getPrintScalingNumber();
		int drawlen;

        // During calibration the chunk is capped so it ends where the scale does.
        if(printScalingNumber != 0){
            drawlen = Math.min(lenEachLine, nScaleBitmapWidth - nScaleInd);
        }else{
            drawlen = lenEachLine;
        }
		if (drawlen > task.getBitmapWidth()) {
			// 数据超出了
			return -1;
		}
		// Rejects the chunk when the free columns (width minus occupied) cannot hold it.
		if (drawlen > task.getBitmapWidth() - task.getAviableNum()) {
			// 单次的请求要大于当前数据可用区域，地址
			return -1;
		}

        // 根据写的地址分配的两段画图区
        int endLen1 = DrawECGData2Graph.getFirstDrawNum(task, drawlen);
        int endLen2 = DrawECGData2Graph.getSecondDrawNum(task, drawlen);

		// 根据需要写入的长度计算需要写的区域
        if(printScalingNumber != 0) {
            DrawECGData2Graph.clearCanvas(task, canvas, writeInd, drawlen);// 清除画布中的数据


            int scaleTop = PrintTask.getMnPaperBrighe();
            drawScale(canvas, writeInd, endLen1, scaleTop, m_Paint);
            if (endLen2 != 0) {
                drawScale(canvas, 0, endLen2, scaleTop, m_Paint);
            }
            // Once the scale is fully drawn, its position resets and one pending calibration is
            // consumed.
            if(nScaleInd + drawlen >= m_BitmapScale.getWidth()){// 画完时回复所有的状态
                 nScaleInd = 0;
                 task.addPrintScalingNumber(-1);
            }else{
                nScaleInd += drawlen;
            }
            task.clearLastDataMap();
        }else{
            DrawECGData2Graph.clearCanvas(task, canvas, writeInd, drawlen);// 清除画布中的数据
        }



		Path path = new Path();
		for (int i = 0; i < printLeads.size(); i++) {
			// 引导位
			LeadBean mLeadBaean = printLeads.get(i);

			// Lead i's baseline sits at voltageBlock*(2i+1) below the margin; with 150 and lead 2
			// that is 750 plus the margin.
			float eachHeightByLeadPos = voltageBlock + (voltageBlock * 2 * i); 
			int eachHeightByLeadPos1 = (int) (eachHeightByLeadPos
					+ PrintTask.getMnPaperBrighe()); // 每个导联导联高度一样

			// 对于需要画的数据
			short[] eachData = data[mLeadBaean.getIndexOfPrintData()];
			// Waveforms are drawn only when no calibration is pending.
			if(printScalingNumber == 0){
					DrawECGData2Graph.drawEcgFragment(i, eachData,
						startInd, drawlen, task.getWriteInd(),
						eachHeightByLeadPos1, task, canvas, path);
            }
			


		}

		// 合并路径，
		path.close();
		// 定位
		int nXLeft = 5;
		int nYBottom = 5;
		path.offset(nXLeft, nYBottom);
		canvas.drawPath(path, m_Paint);

    	if(nTotalX+drawlen>nStartBottom + nBottomTimes*nBottomBitmapW) {
				drawBottomText(canvas,writeInd,endLen1,endLen2,PrintTask.getBitmapHeight()-nBottomBitmapH-PrintTask.getMnPaperBrighe()/2,m_Paint);
		}

		drawHeadTagText( canvas, writeInd, endLen1, endLen2,
				voltageBlock, PrintTask.getMnPaperBrighe(), m_Paint);
		// The result strip here is sized by the bottom-bitmap dimensions and advances
		// nIndexTimeScaleBitmap, which the time-scale strip below also reads.
		if(resultBitmap!=null) {
			int nDrawResult = DrawECGData2Graph.drawResultBitmap(canvas,
					writeInd, endLen1, endLen2, PrintTask.getMnPaperBrighe(),
					m_Paint,nIndexTimeScaleBitmap, nBottomBitmapW,nBottomBitmapH,resultBitmap);
			nIndexTimeScaleBitmap+=nDrawResult;
		}

		if(timeScaleBitmap!=null) {
			int nDraw = DrawECGData2Graph.DrawTimeScaleBitmap(canvas,
					task.getWriteInd(), endLen1, endLen2,
					PrintTask.getBitmapHeight()-nBottomBitmapH-PrintTask.getMnPaperBrighe()/2 - timeScaleBitmap.getHeight(),
					timeScaleBitmap, nIndexTimeScaleBitmap, m_Paint);
			nIndexTimeScaleBitmap+=nDraw;
		}
		// A wrapped chunk leaves the write index at the second segment's length; otherwise it
		// advances past the first segment modulo the width.
		if (endLen2 != 0) {
			task.setWriteInd(endLen2 % task.getBitmapWidth());
		} else {
			task.setWriteInd((task.getWriteInd() + endLen1)
					% task.getBitmapWidth());
		}
		task.addAviableNum(drawlen);
    	nTotalX += drawlen;
		return drawlen;
	}

}
