/*
 * Prints leads in 6 rows by 3 columns and moves to the next column each time a segment of
 * timeLen*1000/column points has been drawn. The constructor prepares the layout and bitmaps like
 * the other templates. drawEcg is called repeatedly with a growing offset. Each call draws one
 * chunk into the task's ring bitmap, along with dividers, lead tags, bottom text, result image and
 * ruler, then advances the write index. It returns the number of points drawn, or -1 when nothing
 * is left or the bitmap lacks room.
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
import com.taltarex.manager.SettingManager;

import java.util.List;

public class AutoTemplate15Lead_6chAdd6chAdd3ch extends BaseThermalAutoPrintTemplate {

	public AutoTemplate15Lead_6chAdd6chAdd3ch(Context context, ConfigBean configBean,  List<LeadBean> leads,
                                              PatientInfoBean patientInfo, MacureResultBean selectReportBean,
                                              int nResultTimeFlag, float[] fGain, float fSpeed, long recordTimeInSeconds,
                                              int pageNum, boolean autoPrintResult, float speedScaleFactor) {
	    super(configBean.getRecordSettingBean().getRecordOrderType(), pageNum);
		
		//15导联，6行3列
		row = 6;
		column = 3;
		mTagNum = 6;
		mNoRhyNum = 6;
		printLeads = leads;
		int nLeadNum = mTagNum;
		nIndexBottomGet = 0;
		nTextScale = 125.0F / fSpeed;
		if (!autoPrintResult) {
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}
		
		boolean ifAIRhythm=false;
				
				if(selectReportBean!=null&&selectReportBean.getEcgMacureResultEnum()!=null)
				if(selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_LOCAL_AI||selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI)
				ifAIRhythm=true;
				String analysisVersionName = SettingManager.getAnalysisVersionName(selectReportBean);

		setOtherBitmaps(configBean,paintCommon, leads, nLeadNum,  mNoRhyNum,
				nResultBitmapH, nResultTimeFlag, fGain, fSpeed,
				recordTimeInSeconds,ifAIRhythm,analysisVersionName);
		
		if (autoPrintResult) {
			resultBitmap = DrawECGData2Graph.createdResultBitmap(context, 
					
					selectReportBean,
					configBean,
					patientInfo, nTextScale, paintCommon,
					nResultBitmapW, nResultBitmapH, recordTimeInSeconds,null);
		}
		
		//判断是否需要打印时间标尺
        boolean anotherPrntScl = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue();
		if(anotherPrntScl){
		timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale,printCollectWay.ordinal(),column,paintCommon,speedScaleFactor);
		}	
		
		
		}

	/**绘制ECG数据*/
	@Override
	public int drawEcg(short[][] dataBuffer, int iOffset, PrintTask task) {
		// Every row of dataBuffer is assumed to be at least as long as row 0, which sets the end
		// of the data.
		int DataSize = dataBuffer[0].length;
		if (iOffset >= DataSize) {
			return -1;
		} else{
            // In sync mode, later columns copy their samples from the task's buffer rather than
            // from the passed array.
            if(printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC){
                this.dataBuffer = task.getDataBuffer();
            }

        }

		Canvas canvas = new Canvas(task.getM_BitMap());
		task.getM_BitMap();
		Paint paint = task.getM_Paint();

		// The scale image is built once per task on the first call and reused after that; its
		// offset is the paper margin plus the result height.
		if (task.getScaleBitmap() == null) {//初始化刻度图，第一次打印
			task.setScaleBitmap(drawScaleFirst(PrintTask.getMnPaperBrighe()+ nResultBitmapH,
									paint)); // 设置刻度线
		}

		// Integer division: timeLen 10 with 3 columns gives 3333 points per column.
		int segPrintCount = timeLen*1000/column;//取出  除以列数  平分一个导联的毫秒数
		// Half a lane height: with height 1000, margin 50, result 0 and 6 tags, (1000-100)/6/2 =
		// 75, so lanes are 150 high.
		float oneTagLength = (PrintTask.getBitmapHeight()-PrintTask.getMnPaperBrighe()*2.0F-nResultBitmapH) / this.mTagNum / 2.0F;

		int nDrawDataNum = Math.min(DataSize - iOffset, task.getOneDrawPointNum());
		int m_nWriteInd = task.getWriteInd();
		// Clips the chunk so it never crosses a column boundary. With 3300 drawn, a segment of
		// 3333 and a chunk of 100, only 33 are drawn.
		if( task.getDrawDataNum()%segPrintCount+nDrawDataNum > segPrintCount){
            nDrawDataNum = segPrintCount - task.getDrawDataNum()%segPrintCount ;
        }

		if (nDrawDataNum > task.getBitmapWidth())  return -1;// 不足以储存一个完整的打印记录
		// Free space is the bitmap width minus aviableNum; the caller must drain the bitmap before
		// more can be drawn.
		if(nDrawDataNum > task.getBitmapWidth()-task.getAviableNum()) return -1;

		// Runs at the start of each column. It resets the sync read index and the scale-change
		// counter, and sets scaleBitmapInd to half the column number, e.g. column 2 gives 1.
		if(task.getDrawDataNum()%segPrintCount==0){
            if(printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC){
                task.setDataBufferIndex(0);
            }

            nScaleChgInd = 0;
            scaleBitmapInd = (task.getDrawDataNum()/segPrintCount)/2;
        }

		// These two counts describe the chunk's placement in the ring bitmap; they feed every
		// later draw call and the write-index update at the end.
		int nIndBmp = DrawECGData2Graph.getFirstDrawNum(task, nDrawDataNum);
		int nIndBmp2 = DrawECGData2Graph.getSecondDrawNum(task, nDrawDataNum);

		// 清空画布
		DrawECGData2Graph.clearCanvas(task, canvas, m_nWriteInd, nDrawDataNum);
		int[] SpeLeadInd = new int[this.mTagNum];
		Path path = new Path();
		
        //设置列数 画竖直的虚线
        if(task.getDrawDataNum()>0&&task.getDrawDataNum()<timeLen*1000&&task.getDrawDataNum()%segPrintCount==0){
        	int bitmapWidth = task.getBitmapWidth();
        	int total = mNoRhyNum ;
            int y2 = PrintTask.getMnPaperBrighe() + nResultBitmapH  ;
            drawDiviedLine(m_nWriteInd+1 , bitmapWidth, total, oneTagLength, y2, path);      	
        }      

		for (int i = 0; i < printLeads.size(); i++) {
			LeadBean printGuideParam = printLeads.get(i);
			// Non-rhythm leads are drawn only in their own column: column 1 with 6 rows takes
			// leads 6 to 11. Rhythm leads are drawn in every column.
			if(!printGuideParam.isRhythmLead() && (i > (task.getDrawDataNum()/segPrintCount+1)*this.row-1 || i < task.getDrawDataNum()/segPrintCount*this.row )){
                continue;
            }
			short[] arrCurr = dataBuffer[printGuideParam.getIndexOfPrintData()];
			float height = oneTagLength * 2.0F;
			int ichg = (int) (oneTagLength + (i % this.row) * height + PrintTask.getMnPaperBrighe() + nResultBitmapH);
			if (printGuideParam.isRhythmLead()) {
				// A rhythm lead at list position row*column+k goes to lane row+k below the grid.
				// Its tag slot stores its data index, whereas grid leads store their list
				// position.
				SpeLeadInd[this.row + i - this.row*this.column] = printGuideParam.getIndexOfPrintData();
				int yZr = (int) (oneTagLength + height * (this.row+i-this.row*this.column) + PrintTask.getMnPaperBrighe() + nResultBitmapH);
				// The fragment is drawn with the data index offset by row*column, which is 18
				// here.
				int activtiyRhyLeadIndex = printGuideParam.getIndexOfPrintData()+this.row*this.column;
				DrawECGData2Graph.drawEcgFragment(activtiyRhyLeadIndex, arrCurr, iOffset,
						nDrawDataNum, task.getWriteInd(), yZr, task, canvas, path);
				
				continue;
			}

			SpeLeadInd[i % this.row] = i;
            // From the second column on, in sync mode, arrCurr from iOffset to its end is
            // overwritten with buffered samples starting at dataBufferIndex. This changes the
            // caller's array.
            if(printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC && task.getDrawDataNum()/segPrintCount>0){
                for (int j = iOffset; j < arrCurr.length ; j++) {
                    arrCurr[j] = this.dataBuffer[printGuideParam.getIndexOfPrintData()]
                            [task.getDataBufferIndex()+j-iOffset];
                }
            }

            // While a scale change is being drawn, grid leads are skipped after their tag slot is
            // set, so their tags still print.
            if(nScaleChgInd != m_BitmapScale.getWidth() && bDrawScaleChg){
            		continue;
            }


			// 绘制心电数据部分
			DrawECGData2Graph.drawEcgFragment(
				printGuideParam.getIndexOfPrintData(),         arrCurr, iOffset, nDrawDataNum, task.getWriteInd(),
				ichg, task,
				canvas, path);
		}

        if(printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC){
            // Advances the sync read index by exactly the clipped chunk size, keeping it aligned
            // with iOffset.
            task.addDataBufferIndex(nDrawDataNum);
        }

		// All fragments and dividers have accumulated in one path, which is stroked once here.
		canvas.drawPath(path, paint);

		// 绘制底部文字
		if ((nTotalX + nDrawDataNum) > nStartBottom + nBottomTimes * nBottomBitmapW) {
			int y = PrintTask.getBitmapHeight() - nBottomBitmapH-  PrintTask.getMnPaperBrighe()/2;
			drawBottomText(canvas, m_nWriteInd, nIndBmp, nIndBmp2, y, paint);
		}

		// 绘制心电标记文字
		drawHeadTagText(SpeLeadInd, canvas, m_nWriteInd, nIndBmp, nIndBmp2, oneTagLength, PrintTask.getMnPaperBrighe() + nResultBitmapH, paint);

		// 绘制心电结果文字
		if (resultBitmap != null) {
			// The result image is drawn piecewise; the returned width advances nIndexResultBitmap
			// so the next call continues where this one stopped.
			int bitmapH = DrawECGData2Graph.drawResultBitmap(canvas, m_nWriteInd, nIndBmp, nIndBmp2,
					 PrintTask.getMnPaperBrighe(), paint,
					nIndexResultBitmap, nResultBitmapW, nResultBitmapH,
					resultBitmap);
			nIndexResultBitmap += bitmapH;
		}
		
		//判断是否需要绘制时间标尺
		if (timeScaleBitmap != null) {
			// The ruler sits directly above the bottom text band, half a margin above the paper
			// edge.
			int yPot = PrintTask.getBitmapHeight() - nBottomBitmapH - PrintTask.getMnPaperBrighe()/2 - timeScaleBitmap.getHeight();
			int bitmapH = DrawECGData2Graph.DrawTimeScaleBitmap(canvas, task.getWriteInd(), nIndBmp, nIndBmp2, yPot, timeScaleBitmap, nIndexTimeScaleBitmap, paint);		
            nIndexTimeScaleBitmap += bitmapH;
		}

		// A nonzero second count means the chunk wrapped, so the write index becomes that count.
		// Otherwise it advances by the first count modulo the bitmap width.
		if (nIndBmp2 != 0) {
			task.setWriteInd(nIndBmp2 % task.getBitmapWidth());
		} else {
			task.setWriteInd((task.getWriteInd() + nIndBmp)
					% task.getBitmapWidth());
		}

		task.addAviableNum(nDrawDataNum);
		nTotalX += nDrawDataNum;
		// The caller adds this count to iOffset; nTotalX keeps the running total used for
		// bottom-text placement.
		return  0 + nDrawDataNum;
	}
}
