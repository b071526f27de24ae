/*
 * Lays out a 15-lead thermal strip on a nine-row grid as two timed pages. The first half of
 * timeLen shows leads 0-5 in the top six rows; the second half shows leads 6 onward, shifted
 * across rows 0-8. The constructor fixes the grid and builds the result, scale and time-ruler
 * bitmaps. drawEcg is called repeatedly; each call renders one chunk into the task's ring bitmap,
 * advances its write index and returns the sample count or -1. In sync order mode, the second page
 * reads samples from the task's data buffer instead of sDiData.
 */
package com.dallatec.wave.thermal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.print.thermal.PrintTask;
import com.lib.common.util.log.KLog;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordOrderType;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class AutoTemplate15Lead_6chAdd9ch extends BaseThermalAutoPrintTemplate
{

	/**
	 * Uses nine rows and two columns, with every row counted as a lead row and no separate rhythm
	 * row. The result dimensions are zeroed when the result is hidden, so setOtherBitmaps reserves
	 * no space for it.
	 */
	public AutoTemplate15Lead_6chAdd9ch(Context context, ConfigBean config,
			List<LeadBean> leads, PatientInfoBean patient,
			MacureResultBean result, int collectMode, float[] amp,
			float scaleFactor, long logTime, int printRhythmMode,
			boolean isResultBitmapVisiable, float time_ruler)
	{
		super(config.getRecordSettingBean().getRecordOrderType(), printRhythmMode);

		row = 9;
		column = 2;
		mTagNum = 9;
		mNoRhyNum = 9;

		printLeads = leads;
		nIndexBottomGet = 0;

		// Example: a scaleFactor of 1.25 gives a text scale of 100.
		nTextScale = 125.0F / scaleFactor;

		if (!isResultBitmapVisiable)
		{
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}
		
		// True only for a non-null result whose type is local AI or network AI.
		boolean isShowAiResult=(result!=null&&(result.getEcgMacureResultEnum()!=null)&&(result.getEcgMacureResultEnum()== EcgMacureResultEnum.TYPE_LOCAL_AI||result.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI))?true:false;
		String aiVersion= SettingManager.getAnalysisVersionName(result);

		setOtherBitmaps(config, paintCommon, leads, mTagNum, mNoRhyNum,
                nResultBitmapH, collectMode, amp, scaleFactor, logTime, isShowAiResult ,aiVersion);

		if (isResultBitmapVisiable)
			resultBitmap = DrawECGData2Graph.createdResultBitmap(context,
					result, config, patient, nTextScale, paintCommon,
					nResultBitmapW, nResultBitmapH, logTime, null);

		// The time ruler is built only when the TIME_RULER entry, found by ordinal in the report
		// setting list, is on.
		if (config.getRecordSettingBean().getReportSettingBeanList()
				.get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal())
				.isValue())
		{
			timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen,
					nTextScale, printCollectWay.ordinal(), column, paintCommon,
					time_ruler);
		}
	}

	/**
	 * Returns the samples drawn, or -1 when startIndex is past the data, the chunk exceeds the
	 * bitmap width, or the free room (width minus aviableNum) is too small.
	 */
	@Override
	public int drawEcg(short[][] sDiData, int startIndex, PrintTask printTask)
	{
		int totalLen = sDiData[0].length;
		if (startIndex >= totalLen)
		{
			return -1;
		}

		if (printCollectWay == RecordOrderType.ORDER_SYNC)
		{
			dataBuffer = printTask.getDataBuffer();
		}

		Canvas mCanvas = new Canvas(printTask.getM_BitMap());
		printTask.getM_BitMap();

		Paint paint = printTask.getM_Paint();

		// Samples per page: timeLen * 1000 split over two columns. A timeLen of 10 gives 5000.
		int len1 = (int) (timeLen * 1000 / column);
		// Half of one of the nine row bands; row k's baseline is at cellHeight + 2*cellHeight*k.
		float cellHeight = (float) ((PrintTask.getBitmapHeight() - 2.0F
				* PrintTask.getMnPaperBrighe() - nResultBitmapH) / mTagNum / 2.0);

		int oneDrawIndex = Math.min(totalLen - startIndex,
				printTask.getOneDrawPointNum());

		// Built once per task. The scale image is shifted down by the top margin plus the result
		// area, then everything from y = cellHeight * 12 + nResultBitmapH to the bottom is
		// cleared. Since 12 half-bands make six rows, calibration marks remain only for about six
		// rows' height.
		if (printTask.getScaleBitmap() == null)
		{
			// 标尺只保留上方区域, 其余部分清除
			Bitmap scaleBitmap = Bitmap.createBitmap(
					m_BitmapScale.getWidth(), m_BitmapScale.getHeight(),
					Bitmap.Config.ALPHA_8);
			Canvas canvas = new Canvas(scaleBitmap);
			canvas.drawBitmap(m_BitmapScale, 0, PrintTask.getMnPaperBrighe() + nResultBitmapH, paint);
			RectF rf = new RectF(0, cellHeight * 12 + nResultBitmapH, m_BitmapScale.getWidth(),
					m_BitmapScale.getHeight());

			Paint p = new Paint();
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawRect(rf, p);

			printTask.setScaleBitmap(scaleBitmap);
		}

		int printx = printTask.getWriteInd();
		// 一次绘制不跨越段边界
		{
			// Keeps a chunk inside one page. With len1 5000 and 4900 drawn, a 300-sample chunk
			// shrinks to 100.
			if (printTask.getDrawDataNum() % len1 + oneDrawIndex > len1)
			{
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
		if (printTask.getDrawDataNum() % len1 == 0)
		{
			if (printCollectWay == RecordOrderType.ORDER_SYNC)
			{
				printTask.setDataBufferIndex(0);
			}
			nScaleChgInd = 0;
			// Integer division, so page 0 and page 1 both give 0.
			scaleBitmapInd = printTask.getDrawDataNum() / len1 / 2;
		}

		// 取第一次需要画的点数 最多到bitmap的最右边
		int drawnum1 = DrawECGData2Graph.getFirstDrawNum(printTask, oneDrawIndex);
		// 取第二次需要画的点数 从bitmap的最左边开始 ，可能为0
		int drawnum2 = DrawECGData2Graph.getSecondDrawNum(printTask, oneDrawIndex);

		DrawECGData2Graph.clearCanvas(printTask, mCanvas, printx, oneDrawIndex);

		int[] YPosIndex1 = new int[mTagNum];
		Path path = new Path();

		// With two columns, this fires at the first segment boundary after 0, which is the start
		// of page two.
		if (printTask.getDrawDataNum() > 0
				&& printTask.getDrawDataNum() < 1000 * timeLen)
		{
			// 画分割线
			if (printTask.getDrawDataNum() % len1 == 0)
			{
				int recXLen = printTask.getBitmapWidth();
				int iNumOfACurrSeg = mNoRhyNum;
				int recYBottom = PrintTask.getMnPaperBrighe() + nResultBitmapH;
				drawDiviedLine(printx + 1, recXLen, iNumOfACurrSeg, cellHeight,
						recYBottom, path);
				KLog.d("---------------画第二页");
			}

		}

		int cuttingPos = 0;
		// 逐个通道画心电信息
		for (int i = 0; i < printLeads.size(); i++)
		{
			LeadBean leadBean = printLeads.get(i);
			// 前6个放到第一页, 其余放到第二页
			if (!leadBean.isRhythmLead())
			{
				// Before len1, only leads 0-5 are drawn; from len1 on, only leads 6 and up.
				if (printTask.getDrawDataNum() < len1
						&& i > 5)
					continue;
				if (printTask.getDrawDataNum() >= len1
						&& i <= 5)
					continue;
			}
			short[] data = sDiData[leadBean.getIndexOfPrintData()];// 某个通道对应的数据

			int yPos = (int) (cellHeight + (cellHeight * 2)
					* (i % row)
					+ PrintTask.getMnPaperBrighe() + nResultBitmapH);

			// On page two, rows are shifted by three: lead 6 lands in row 0, lead 8 in row 2 and
			// lead 14 in row (14 + 3) % 9 = 8.
			if (printTask.getDrawDataNum() >= len1)
			{
				// 第二屏时,位置偏移3行
				yPos = (int) (cellHeight + (cellHeight * 2)
						* ((i + 3) % row)
						+ PrintTask.getMnPaperBrighe() + nResultBitmapH);
			}

			// Rhythm leads skip the page filter and use row i - 9 (row + i - row * column); list
			// position 17, for example, gives row 8. Their label slot holds the data index, and
			// their fragment key is offset by 18.
			if (leadBean.isRhythmLead())
			{
				YPosIndex1[row + i - row * column] = leadBean.getIndexOfPrintData();
				yPos = (int) (cellHeight + (cellHeight * 2)
						* (row + i - row * column)
						+ PrintTask.getMnPaperBrighe() + nResultBitmapH);
				cuttingPos = row * column + leadBean.getIndexOfPrintData();
				DrawECGData2Graph.drawEcgFragment(cuttingPos, data, startIndex, oneDrawIndex, printTask.getWriteInd(),
						yPos, printTask, mCanvas, path);

			} else
			{

				// Label slots follow the same row mapping as yPos and hold the list position.
				if (printTask.getDrawDataNum() < len1)
				{
					YPosIndex1[i % row] = i;
				} else
				{
					YPosIndex1[(i + 3) % row] = i;
				}

				// On page two in sync order mode, sDiData is overwritten from startIndex onward
				// with buffered samples starting at dataBufferIndex. That index is reset at the
				// page start and advanced after the loop.
				if (printCollectWay == RecordOrderType.ORDER_SYNC
						&& printTask.getDrawDataNum() / len1 > 0)
				{
					for (int index = startIndex; index < data.length; index++)
					{
						data[index] = dataBuffer[leadBean.getIndexOfPrintData()][printTask
								.getDataBufferIndex() + index - startIndex];
					}
				}
				// While bDrawScaleChg is set and the calibration mark is short of the scale width,
				// regular leads are not drawn.
				if (nScaleChgInd == m_BitmapScale.getWidth()
						|| !bDrawScaleChg)
				{// 画一段点时，标定信号去掉
					DrawECGData2Graph.drawEcgFragment(leadBean.getIndexOfPrintData(), data, startIndex,
							oneDrawIndex, printTask.getWriteInd(), yPos,
							printTask, mCanvas, path);
				}
			}
		}
		if (printCollectWay == RecordOrderType.ORDER_SYNC)
		{
			printTask.addDataBufferIndex(oneDrawIndex);
		}
		
		mCanvas.drawPath(path, paint);

        // 画底部文字
        if(nTotalX+oneDrawIndex>nStartBottom+nBottomTimes*nBottomBitmapW){
            drawBottomText(mCanvas, printx,
                    drawnum1,
                    drawnum2,
                    PrintTask.getBitmapHeight()-nBottomBitmapH-PrintTask.getMnPaperBrighe()/2,
                    paint);
        }

		// 画左边通道号
		// 第一屏时不显示后三行的通道号
		if (printTask.getDrawDataNum() < len1)
		{
			// The array is zero-filled on every call, so these empty rows would otherwise hold 0,
			// the same value as lead 0's slot. Setting -2 marks them apart and overrides anything
			// a rhythm lead wrote there.
			YPosIndex1[6] = -2;
			YPosIndex1[7] = -2;
			YPosIndex1[8] = -2;
		}

		drawHeadTagText(YPosIndex1, mCanvas, printx, drawnum1, drawnum2,
                cellHeight, PrintTask.getMnPaperBrighe() + nResultBitmapH, paint);

		if (resultBitmap != null)
		{
			int w = DrawECGData2Graph.drawResultBitmap(mCanvas, printx, drawnum1, drawnum2,
					PrintTask.getMnPaperBrighe(), paint, nIndexResultBitmap,
					nResultBitmapW, nResultBitmapH, resultBitmap);
			nIndexResultBitmap += w;
		}

		if (timeScaleBitmap!=null)
		{
			int w = DrawECGData2Graph.DrawTimeScaleBitmap(mCanvas, printTask.getWriteInd(), drawnum1,
					drawnum2, PrintTask.getBitmapHeight() - nBottomBitmapH
							- PrintTask.getMnPaperBrighe() / 2 - timeScaleBitmap.getHeight(),
					timeScaleBitmap, nIndexTimeScaleBitmap, paint);
			nIndexTimeScaleBitmap += w;
		}

		// Ring wrap: with width 800 and write index 700, a 100 + 50 split moves the index to 50;
		// otherwise it advances by drawnum1 modulo the width.
		if (drawnum2 != 0)
		{// 第一片有跑过去
			printTask.setWriteInd(drawnum2 % printTask.getBitmapWidth());
		} else
		{
			printTask.setWriteInd((printTask.getWriteInd() + drawnum1)
					% printTask.getBitmapWidth());
		}
		
		// Shrinks the free room seen by the space check on the next call.
		printTask.addAviableNum(oneDrawIndex);
		nTotalX += oneDrawIndex ;
		return 0 + oneDrawIndex;
	}
}
