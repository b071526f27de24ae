/*
 * Renders one chunk of multi-lead ECG samples per call into the task's circular print bitmap for
 * timed automatic records. Leads are laid out as a grid of columns, with rhythm leads running
 * underneath and a result-image band reserved at the top. Each drawEcg call picks a length that
 * never crosses a column boundary and clears that span. It then adds the column separator, lead
 * waveforms, header labels, bottom text and optional result and time-scale strips. Finally it
 * advances the task's write index, its occupied count and the template's running x total. In
 * ORDER_SYNC mode, samples for later columns are refilled from the task's stored data buffer,
 * whose index is reset at each column start and advanced by each chunk.
 */
package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dallatec.entity.LeadBean;
import com.dallatec.print.thermal.PrintTask;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

public class BaseThermalAutoPrintTemplate extends BaseThermalPrintTemplate {
	public int row ;
	public int column ;
	public int mTagNum ;
	public int mNoRhyNum;
	float nTextScale = 1;
	short[][] dataBuffer;
	RecordSettingConfigEnum.RecordOrderType printCollectWay = null;
	int timeLen = 0;
	/**
	 * Height in pixels reserved above the waveform grid; the scale, separators and lead baselines
	 * are all pushed down by it.
	 */
	int nResultBitmapH = 500;
	int nResultBitmapW = 10000;
	/**
	 * The result and time-scale strips are drawn only when these are non-null; their indices
	 * record how far each strip has printed, so consecutive chunks continue it.
	 */
	Bitmap resultBitmap = null;
	int nIndexResultBitmap = 0;
	Bitmap timeScaleBitmap = null;
	int nIndexTimeScaleBitmap = 0;
	public BaseThermalAutoPrintTemplate(RecordSettingConfigEnum.RecordOrderType printCollectWay,int timeLen) {
		this.printCollectWay = printCollectWay;
		this.timeLen = timeLen;

	}
	@Override
	public int drawEcg(short[][] data, int startInd, PrintTask task) {
		// Channel 0's length stands for every lead; -1 tells the caller nothing was drawn.
		int dataLen = data[0].length;
		if (startInd >= dataLen) {
			return -1;
		}
		if (printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC) {
			// 顺序同步输出时，画图数据来自于存储的dataBuffer
			dataBuffer = task.getDataBuffer();
		}

		// 创建画布
		Canvas canvas = new Canvas(task.getM_BitMap());
		Bitmap ecgBitmap = task.getM_BitMap();
		Paint m_Paint = task.getM_Paint();

		if (task.getScaleBitmap() == null) {
			// 打印心电图时画布的初始化
			Bitmap scaleBitmap = drawScaleFirst(PrintTask.getMnPaperBrighe() + nResultBitmapH, m_Paint);
			task.setScaleBitmap(scaleBitmap);
		}
		// 每一列需要绘制的数据点数
		int eachVerSize = (int) (timeLen*1000*1.0f / column + 0.5f);
		// Half the height of one lead strip: the space left after both paper margins and the
		// result band is shared by mTagNum strips, and each baseline sits at a strip's centre.
		float voltageBlock = (PrintTask.getBitmapHeight()
				- PrintTask.getMnPaperBrighe() * 2.0f
				- nResultBitmapH)
				/ mTagNum / 2.0f;
		// 默认的计算打印点数
		int lenEachLine = Math.min(dataLen - startInd,
				task.getOneDrawPointNum());
		// 当前写的点位置
		int writeInd = task.getWriteInd();
		int drawlen;
		// Clips the chunk at the column end so each call stays inside one column; e.g. with 2500
		// per column, 2400 already drawn and 200 offered, only 100 are drawn.
		if (task.getDrawDataNum() % eachVerSize + lenEachLine > eachVerSize) {
			// 在一列数据快画完的时候
			drawlen = eachVerSize - task.getDrawDataNum() % eachVerSize;
		} else {
			drawlen = lenEachLine;
		}

		if (drawlen > task.getBitmapWidth()) {
			// 数据超出了
			return -1;
		}
		// Rejects the chunk when fewer free columns remain than it needs; getAviableNum counts
		// columns already filled.
		if (drawlen > task.getBitmapWidth() - task.getAviableNum()) {
			// 单次的请求要大于当前数据可用区域，地址
			return -1;
		}

		// At the start of a new column the sync buffer is reread from its beginning and the scale
		// state restarts.
		if (task.getDrawDataNum() % eachVerSize == 0) {
			if (printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC) {
				// 一次任务画完了
				task.setDataBufferIndex(0);
			}
			nScaleChgInd = 0;
			scaleBitmapInd = task.getDrawDataNum() / eachVerSize / 2;// 因为一次画两行数据其背景一样，所以是实际背景值的2倍
		}
		// 根据写的地址分配的两段画图区
		int endLen1 = DrawECGData2Graph.getFirstDrawNum(task, drawlen);
		int endLen2 = DrawECGData2Graph.getSecondDrawNum(task, drawlen);

		// 根据需要写入的长度计算需要写的区域
		DrawECGData2Graph.clearCanvas(task, canvas, writeInd, drawlen);// 清除画布中的数据

		int[] dataLeadInd = new int[mTagNum];

		Path path = new Path();
		// 绘制列之间的分隔线
		if(task.getDrawDataNum()>0&&task.getDrawDataNum()<timeLen*1000){//根据条件绘图

			if (task.getDrawDataNum() % eachVerSize == 0) {
				// 一列数据画完之后，开始画
				int nStartTopTmp = PrintTask.getMnPaperBrighe();

				// 画一个分隔标识
		   		drawDiviedLine(writeInd + 1, task.getBitmapWidth(), mNoRhyNum, voltageBlock, nStartTopTmp + nResultBitmapH, path);


			}
		}


		for (int i = 0; i < printLeads.size(); i++) {
			// 引导位
			LeadBean mLeadBaean = printLeads.get(i);
			// Non-rhythm lead i is drawn only while it falls in the current column's block of row
			// leads, e.g. with row 3, column 1 covers leads 3 to 5; rhythm leads are drawn in
			// every column.
			if (!mLeadBaean.isRhythmLead() &&(i <= (task.getDrawDataNum() / eachVerSize+1) * row-1
					&& i >= task.getDrawDataNum() / eachVerSize * row)
					|| mLeadBaean.isRhythmLead()) { // 只画当前列的导联和节律导联

				// 对于需要画的数据
				short[] eachData = data[mLeadBaean.getIndexOfPrintData()];

				int eachHeightByLeadPos = (int) (i % row * (voltageBlock * 2)+ PrintTask.getMnPaperBrighe()
						+ voltageBlock + nResultBitmapH); // 每个导联导联高度一样
				if (mLeadBaean.isRhythmLead()) {
					// 节律导联
					dataLeadInd[row + i - row * column] = mLeadBaean
							.getIndexOfPrintData();
					if (column == 1) {
						dataLeadInd[row + i - row * column] = row + i - row
								* column;
					}
					eachHeightByLeadPos = (int) ((row + i - row * column)
									* (voltageBlock * 2) + PrintTask.getMnPaperBrighe()
									+ voltageBlock + nResultBitmapH); // 每个节律导联高度一样
					DrawECGData2Graph.drawEcgFragment(mLeadBaean
									.getIndexOfPrintData() + row* column, eachData,
							startInd, drawlen, task.getWriteInd(),
							eachHeightByLeadPos, task, canvas, path);

				} else {
					dataLeadInd[i % row] = i;
					if (printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC
							&& task.getDrawDataNum() / eachVerSize > 0) {
						// 对于顺序同步输出，每行输出前先把对于数据读出来
						for (int j = startInd; j < eachData.length; j++) {
							eachData[j] = dataBuffer[mLeadBaean
									.getIndexOfPrintData()][task.getDataBufferIndex() + j - startInd];
						}
					}
					// While a calibration scale is still being drawn, the waveform is skipped.
					if(nScaleChgInd==m_BitmapScale.getWidth()||(!bDrawScaleChg)){//绘制定标的时候不绘制心电波形

						DrawECGData2Graph.drawEcgFragment(
								mLeadBaean.getIndexOfPrintData(), eachData,
								startInd, drawlen, task.getWriteInd(),
								eachHeightByLeadPos, task, canvas, path);
					}


				}

			}
		}
		// Advances the buffer pointer by the amount drawn so the next chunk reads on from there.
		if (printCollectWay == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC) {

			// 对于顺序同步输出数据，打印部分需要一个指针
			task.addDataBufferIndex(drawlen);
		}


		// 合并路径，
		path.close();
		// 定位
		int nXLeft = 5;
		int nYBottom = 5;
		// All lead segments share one path, which is shifted 5 pixels right and down and stroked
		// in a single draw.
		path.offset(nXLeft, nYBottom);
		canvas.drawPath(path, m_Paint);




		// 这里是绘制底部文字的地方
    	if(nTotalX+drawlen>nStartBottom + nBottomTimes*nBottomBitmapW) {
				// Bottom text is drawn once the running x total passes the next bottom-label
				// position.
				drawBottomText(canvas,writeInd,endLen1,endLen2,PrintTask.getBitmapHeight()-nBottomBitmapH-PrintTask.getMnPaperBrighe()/2,m_Paint);
		}

		drawHeadTagText(dataLeadInd, canvas, writeInd, endLen1, endLen2,
				voltageBlock, PrintTask.getMnPaperBrighe()+nResultBitmapH, m_Paint);

		if(resultBitmap!=null) {
			int nDrawResult = DrawECGData2Graph.drawResultBitmap(canvas,
					writeInd, endLen1, endLen2, PrintTask.getMnPaperBrighe(),
					m_Paint,nIndexResultBitmap, nResultBitmapW,nResultBitmapH,resultBitmap);
			// drawResultBitmap returns how many result columns it drew, so the next chunk
			// continues from there.
			nIndexResultBitmap+=nDrawResult;
		}

		if(timeScaleBitmap!=null) {
			int nDraw = DrawECGData2Graph.DrawTimeScaleBitmap(canvas,
					task.getWriteInd(), endLen1, endLen2,
					PrintTask.getBitmapHeight()-nBottomBitmapH-PrintTask.getMnPaperBrighe()/2 - timeScaleBitmap.getHeight(),
					timeScaleBitmap, nIndexTimeScaleBitmap, m_Paint);
			nIndexTimeScaleBitmap+=nDraw;
		}
		// A non-zero second segment means the chunk wrapped to column 0, so the new write index is
		// that segment's length; otherwise it moves past the first segment modulo the width. E.g.
		// a 100-point chunk at 950 on a 1000-wide bitmap split 50/50 leaves the index at 50.
		if (endLen2 != 0) {
			task.setWriteInd(endLen2 % task.getBitmapWidth());
		} else {
			task.setWriteInd((task.getWriteInd() + endLen1)
					% task.getBitmapWidth());
		}
		task.addAviableNum(drawlen);

    	// Running total of columns drawn, which feeds the bottom-text threshold.
    	nTotalX += drawlen;

		// Returns the number of samples consumed from startInd.
		return drawlen;
	}

}
