/*
 * Draws one chunk of drug-test ECG per call into the task's circular print bitmap, stacking every
 * lead in its own equal strip. On the first page, everything is shifted below a result-image band.
 * While the task's calibration count is non-zero, the call draws a slice of the calibration scale
 * instead of waveforms, limits the chunk to what remains of the scale and decrements the count
 * when the scale finishes. Either way, the call then adds bottom text, header labels and optional
 * result and time-scale strips, and advances the write index, occupied count and running x total.
 */
package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.dallatec.entity.LeadBean;
import com.dallatec.print.thermal.PrintTask;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

public class BaseThermalDrugTestTemplate extends BaseThermalPrintTemplate {
	public int row ;
	public int column ;
	public int mTagNum ;
	public int mNoRhyNum;
	float nTextScale = 1;
	short[][] dataBuffer;
	RecordSettingConfigEnum.RecordOrderType printCollectWay = null;
	int timeLen = 0;
	int nResultBitmapH = 500;
	int nResultBitmapW = 10000;
	Bitmap resultBitmap = null;
	/**
	 * Selects the first-page layout, in which the result band takes the top nResultBitmapH pixels.
	 */
	boolean isFirstPage = false;
	int nIndexResultBitmap = 0;
	Bitmap timeScaleBitmap = null;
	int nIndexTimeScaleBitmap = 0;
	public BaseThermalDrugTestTemplate(RecordSettingConfigEnum.RecordOrderType printCollectWay,int timeLen,boolean isFirstPage) {
		this.printCollectWay = printCollectWay;
		this.timeLen = timeLen;
		this.isFirstPage = isFirstPage;
		Log.d("lws","-----------------this.isFirstPage:"+isFirstPage);
	}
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
			int scaleBottom = PrintTask.getMnPaperBrighe();  //药敏检测打印方式不同
			// Unlike the automatic template, the initial scale is placed at the paper margin
			// without adding the result band.
			Bitmap scaleBitmap = drawScaleFirst(scaleBottom, m_Paint);
			task.setScaleBitmap(scaleBitmap);
		}
		float voltageBlock = (PrintTask.getBitmapHeight()
			- PrintTask.getMnPaperBrighe() * 2.0f
			)
				/ printLeads.size() / 2.0f;
		// 首页需要给结果图留出位置
		float leadOffsetY =  isFirstPage ? (PrintTask.getBitmapHeight() - nResultBitmapH
			- PrintTask.getMnPaperBrighe() * 2.0f
			)/ printLeads.size() / 2.0f : voltageBlock;
		// 默认的计算打印点数
		int lenEachLine = Math.min(dataLen - startInd,
				task.getOneDrawPointNum());
		// 当前写的点位置
		int writeInd = task.getWriteInd();
		int printScalingNumber = task.getPrintScalingNumber();
		int drawlen;

        if(printScalingNumber != 0){
            // During calibration the chunk is capped at the remaining scale width, so the chunk
            // ends where the scale does.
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
			// On the first page, calibration starts below the result band.
			if(isFirstPage){
				scaleTop += nResultBitmapH;
			}
            drawScale(canvas, writeInd, endLen1, scaleTop, m_Paint);
            // A wrapped chunk continues the scale at column 0.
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
            // Clears the task's last-data map after every calibration slice.
            task.clearLastDataMap();
        }else{
            DrawECGData2Graph.clearCanvas(task, canvas, writeInd, drawlen);// 清除画布中的数据
        }



		Path path = new Path();
		for (int i = 0; i < printLeads.size(); i++) {
			// 引导位
			LeadBean mLeadBaean = printLeads.get(i);

			// Lead i's baseline is the centre of its strip: leadOffsetY*(2i+1), plus the margin,
			// plus the result band on page one. E.g. offset 50 and lead 1 give 150, plus margin
			// 50, plus 500, which is 700.
			float eachHeightByLeadPos = leadOffsetY + (leadOffsetY * 2 * i); 
			int eachHeightByLeadPos1 = (int) (eachHeightByLeadPos
							+ PrintTask.getMnPaperBrighe()); // 每个导联导联高度一样
							
			if(isFirstPage){
				eachHeightByLeadPos1 += nResultBitmapH;				
			}
			// 对于需要画的数据
			short[] eachData = data[i];
			// Waveforms are drawn only outside calibration.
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

    	// Bottom text is drawn once the running x total passes the next bottom-label position.
    	if(nTotalX+drawlen>nStartBottom + nBottomTimes*nBottomBitmapW) {
				drawBottomText(canvas,writeInd,endLen1,endLen2,PrintTask.getBitmapHeight()-nBottomBitmapH-PrintTask.getMnPaperBrighe()/2,m_Paint);
		}

		drawHeadTagTextDrugTest(canvas, writeInd, endLen1, endLen2,
				leadOffsetY, PrintTask.getMnPaperBrighe(), m_Paint);
		if(resultBitmap!=null) {
			int nDrawResult = DrawECGData2Graph.drawResultBitmap(canvas,
					writeInd, endLen1, endLen2, PrintTask.getMnPaperBrighe(),
					m_Paint,nIndexResultBitmap, nResultBitmapW,nResultBitmapH,resultBitmap);
			nIndexResultBitmap+=nDrawResult;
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
