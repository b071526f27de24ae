/*
 * Lays out a 15-lead thermal strip as three timed column segments of six rows each, plus one
 * rhythm row beneath them, using fields shared with BaseThermalAutoPrintTemplate. The constructor
 * fixes the grid and builds the result, scale and time-ruler bitmaps. drawEcg is then called
 * repeatedly; each call renders one chunk of samples into the task's ring bitmap and advances its
 * write index. Each segment of len1 samples shows the next six regular leads, while rhythm leads
 * run through every segment. In sync order mode, later segments take their samples from the task's
 * data buffer instead of sDiData.
 */
package com.dallatec.wave.thermal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.print.thermal.PrintTask;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordOrderType;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class AutoTemplate15Lead_6chAdd6chAdd3ch_1rhy extends
        BaseThermalAutoPrintTemplate {
	

	/**
	 * There are seven tag rows: six lead rows plus the rhythm row. The result dimensions are
	 * zeroed before setOtherBitmaps so that a hidden result reserves no space.
	 */
	public AutoTemplate15Lead_6chAdd6chAdd3ch_1rhy(Context context, ConfigBean config, List<LeadBean> leads,
                                                   PatientInfoBean patient, MacureResultBean result, int collectMode, float[] amp, float scaleFactor,
                                                   long logTime, int printRhythmMode,boolean isShowResult, float time_ruler) {
		super(config.getRecordSettingBean().getRecordOrderType(), printRhythmMode);

        row = 6;
        column = 3;
		mTagNum = 6 + 1;
		mNoRhyNum = 6;
		
		printLeads = leads;
		nIndexBottomGet = 0;
		// Example: a scaleFactor of 2.5 gives a text scale of 50.
		nTextScale = 125.0F/scaleFactor ;
		
		if(!isShowResult){
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}
		// True only when a result exists and its type is local AI or network AI.
		boolean isShowAiResult=(result!=null&&(result.getEcgMacureResultEnum()!=null)&&(result.getEcgMacureResultEnum()== EcgMacureResultEnum.TYPE_LOCAL_AI||result.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI))?true:false;
		String aiVersion= SettingManager.getAnalysisVersionName(result);


		setOtherBitmaps(config, paintCommon, leads, mTagNum, mNoRhyNum, nResultBitmapH, collectMode, amp,
                scaleFactor, logTime, isShowAiResult,aiVersion);

		if(isShowResult)
			resultBitmap = DrawECGData2Graph.createdResultBitmap(context, result, config,
					patient, nTextScale, paintCommon, nResultBitmapW, nResultBitmapH,logTime,null);
        // The ruler is built only when the TIME_RULER entry, looked up by its ordinal in the
        // report setting list, is on.
        if(config.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue()){
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen ,nTextScale,printCollectWay.ordinal(),column,paintCommon,time_ruler);
        }
	}

	/**
	 * Returns the number of samples drawn, or -1 in three cases: startIndex is past the data, the
	 * chunk is wider than the bitmap, or the bitmap has too little free room (width minus
	 * aviableNum).
	 */
	@Override
	public int drawEcg(short[][] sDiData, int startIndex, PrintTask printTask) {
		int totalLen = sDiData[0].length;
		if (startIndex >= totalLen) {
			return -1;
		}

		if (printCollectWay == RecordOrderType.ORDER_SYNC) {
			dataBuffer = printTask.getDataBuffer();
		}

		Canvas mCanvas = new Canvas(printTask.getM_BitMap());
		printTask.getM_BitMap();

		Paint paint = printTask.getM_Paint();

		if (printTask.getScaleBitmap() == null) {
			printTask.setScaleBitmap(drawScaleFirst(PrintTask.getMnPaperBrighe()+nResultBitmapH, paint));
		}

		// Samples per column segment. A timeLen of 10 gives 3333, so segments start at 0, 3333 and
		// 6666 drawn samples.
		int len1 = (int) (timeLen * 1000 / column);

		// Half of one row band: the bitmap height minus both paper margins and the result area,
		// split over mTagNum rows and halved. Row k's baseline then sits at cellHeight +
		// 2*cellHeight*k, the middle of its band.
		float cellHeight = (float) ((PrintTask.getBitmapHeight() - 2.0F * PrintTask.getMnPaperBrighe()-nResultBitmapH) / mTagNum / 2.0);


        int cuttingPos = 0;

		int oneDrawIndex = Math.min(totalLen - startIndex,
				printTask.getOneDrawPointNum());

		int printx = printTask.getWriteInd();

		{
			// Clips the chunk so it never spans two segments. With len1 3333 and 3000 already
			// drawn, a 500-sample chunk shrinks to 333.
			if (printTask.getDrawDataNum() % len1 + oneDrawIndex > len1) {
				oneDrawIndex = len1 - printTask.getDrawDataNum() % len1;
			}
		}

		if (oneDrawIndex > printTask.getBitmapWidth())
			return -1;
		// 剩余可写空间不足
		if (oneDrawIndex > printTask.getBitmapWidth()
				- printTask.getAviableNum())
			return -1;

		// 每段开始时重置
		if (printTask.getDrawDataNum() % len1 == 0) {
			if(printCollectWay == RecordOrderType.ORDER_SYNC)
				printTask.setDataBufferIndex(0);
			nScaleChgInd = 0;
			// Integer division, so segments 0 and 1 both give 0 and segment 2 gives 1.
			scaleBitmapInd = printTask.getDrawDataNum() / len1 / 2;
		}

		// 取第一次需要画的点数 最多到bitmap的最右边
		int drawnum1 = DrawECGData2Graph.getFirstDrawNum(printTask, oneDrawIndex);

		// 取第二次需要画的点数 从bitmap的最左边开始 ，可能为0
		int drawnum2 = DrawECGData2Graph.getSecondDrawNum(printTask, oneDrawIndex);

		DrawECGData2Graph.clearCanvas(printTask, mCanvas, printx, oneDrawIndex);

		int[] YPosIndex1 = new int[mTagNum];
		Path path = new Path();

		// A divider is added at the start of every segment except the first, and never once the
		// full timeLen has been drawn.
		if (printTask.getDrawDataNum() > 0
				&& printTask.getDrawDataNum() < 1000 * timeLen) {
			// 画分割线
			if (printTask.getDrawDataNum() % len1 == 0) {
				int recXLen = printTask.getBitmapWidth();
				int iNumOfACurrSeg = mNoRhyNum;
				int recYBottom = PrintTask.getMnPaperBrighe() +nResultBitmapH;
				drawDiviedLine(printx + 1, recXLen, iNumOfACurrSeg, cellHeight, recYBottom, path);
			}
		}

		// 逐个通道画 心电信息
		for (int i = 0; i < printLeads.size(); i++) {
			LeadBean leadBean = printLeads.get(i);
			// Rhythm leads bypass this filter and are drawn in every segment. Regular lead i is
			// drawn only in segment i / row, so segment 0 shows list positions 0-5, segment 1
			// shows 6-11 and segment 2 shows 12-17.
			if (!leadBean.isRhythmLead()) {
                // 每列只画本段对应的导联
				if (i > (printTask.getDrawDataNum() / len1 + 1) * row - 1
						|| i < printTask.getDrawDataNum() / len1 * row)
					continue;
			}

			// 某个通道对应的数据
			short[] data = sDiData[leadBean.getIndexOfPrintData()];
			int yPos = (int) (cellHeight + (cellHeight * 2)
					* (i % row)
					+ PrintTask.getMnPaperBrighe()+nResultBitmapH);
			// Rhythm leads always go in the last row, mTagNum - 1, whatever their list position.
			// Their label slot holds the data index, and their fragment key is offset by row *
			// column, which is 18 here.
			if (leadBean.isRhythmLead()) {
				YPosIndex1[mTagNum - 1] = leadBean.getIndexOfPrintData();
				yPos = (int) (cellHeight + (cellHeight * 2) * (mTagNum - 1)
						+ PrintTask.getMnPaperBrighe()+nResultBitmapH);
				cuttingPos = row * column + leadBean.getIndexOfPrintData();
				DrawECGData2Graph.drawEcgFragment(cuttingPos, data, startIndex, oneDrawIndex, printTask
						.getWriteInd(), yPos, printTask, mCanvas, path);

			} else {
				YPosIndex1[i % row] = i;

				// In sync order mode, segments after the first overwrite sDiData from startIndex
				// to its end with buffered samples read from dataBufferIndex onward. That index is
				// reset at each segment start and advanced by each chunk after the loop.
				if (printCollectWay == RecordOrderType.ORDER_SYNC
						&& printTask.getDrawDataNum() / len1 > 0) {
					for (int index = startIndex; index < data.length; index++) {
						data[index] = dataBuffer[leadBean.getIndexOfPrintData()][printTask
								.getDataBufferIndex() + index - startIndex];
					}
				}

				// While bDrawScaleChg is set and the calibration mark is still short of the scale
				// width, regular leads are skipped; rhythm leads are not.
				if (nScaleChgInd == m_BitmapScale.getWidth() || !bDrawScaleChg) {// 画一段点时，标定信号去掉
					DrawECGData2Graph.drawEcgFragment(leadBean.getIndexOfPrintData(), data, startIndex,
							oneDrawIndex, printTask.getWriteInd(), yPos, printTask,
							mCanvas, path);
				}
			}
		}
		if (printCollectWay==RecordOrderType.ORDER_SYNC) {
			printTask.addDataBufferIndex(oneDrawIndex);
		}
		// All leads and the divider are gathered into one path and stroked once here.
		mCanvas.drawPath(path, paint);
		// 画底部文字
		if (nTotalX + oneDrawIndex > nStartBottom + nBottomTimes
				* nBottomBitmapW) {
			drawBottomText(
					mCanvas,
					printx,
					drawnum1,
					drawnum2,
					PrintTask.getBitmapHeight() - nBottomBitmapH - PrintTask.getMnPaperBrighe() / 2,
					paint);
		}
		// 画左边通道号
		drawHeadTagText(YPosIndex1, mCanvas, printx, drawnum1, drawnum2,
                cellHeight, PrintTask.getMnPaperBrighe()+nResultBitmapH, paint);

		// 画结果
		if (resultBitmap != null) {
			int w =DrawECGData2Graph.drawResultBitmap(mCanvas, printx, drawnum1, drawnum2,
					PrintTask.getMnPaperBrighe(), paint, nIndexResultBitmap, nResultBitmapW,
					nResultBitmapH, resultBitmap);
			nIndexResultBitmap += w;
		}

        if(timeScaleBitmap != null){
            int w = DrawECGData2Graph.DrawTimeScaleBitmap(mCanvas, printTask.getWriteInd(), drawnum1, drawnum2,
                    PrintTask.getBitmapHeight() - nBottomBitmapH - PrintTask.getMnPaperBrighe() / 2
                            - timeScaleBitmap.getHeight(),  timeScaleBitmap,  nIndexTimeScaleBitmap, paint);
            nIndexTimeScaleBitmap += w;
        }

		if (drawnum2 != 0) {// 第一片有跑过去
			// The bitmap is used as a ring. For example, with width 800 and write index 700, a
			// 150-sample chunk split 100 + 50 leaves the write index at 50; without a wrap, the
			// index simply moves by drawnum1.
			printTask.setWriteInd(drawnum2 % printTask.getBitmapWidth());
		} else {
			printTask.setWriteInd((printTask.getWriteInd()+drawnum1)
					% printTask.getBitmapWidth());
		}

		// This reduces the room seen by the free-space check on the next call.
		printTask.addAviableNum(oneDrawIndex);
		nTotalX = (nTotalX + oneDrawIndex);
		return oneDrawIndex + 0;

	}
}
