/*
 * Builds a report preview whose rows come from the FORMAT_REPORT_15_6_9__6 style, with data fed
 * only into the first six rows from channels 0 to 5. initParams registers one rect per row with
 * leadManager, then paints the grid, base and labels. addEcgData appends samples to those rows by
 * index, so it needs initParams to run first.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 分区报告
 * 15导联 6Add9 6 导联
 *
 */
public class EcgPreviewTemplate15lead6Add9_6 extends BaseEcgPreviewTemplate{
	
	public EcgPreviewTemplate15lead6Add9_6(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg,
			List<String> leadNameList, float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType){
		this.context = context;
		this.drawWidth = drawWidth;
		this.drawHeight = drawHeight;
		this.gainArray = gainArray;
		this.leadSpeedType = leadSpeedType;
		leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_9__6.getOriginalLeadLines();
		leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_9__6.getOriginalLeadColumns();
		this.leadNameList = leadNameList;
		this.drawReportGridBg = drawReportGridBg;
	}
	
	@Override
	public void addEcgData(short[][] dataArray){
		// A set scaleBean replaces both the length and the samples of every channel for this call,
		// and is then cleared.
		int dataLength = dataArray[0].length;
		if (scaleBean != null){
			dataLength = scaleBean.getDataArray().length;
		}
		
		// For example, 800 samples at a speed value of 50 become 400.
		if(leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()){
			dataLength = (int) (dataLength * 25.0F / leadSpeedType.getValue());
		}
		for (int i=0;i<6;i++){
			for (int j=0;j<dataLength;j++) {
				short data = scaleBean != null ? scaleBean.getDataArray()[j] : dataArray[i][j];
				// i stays below 6, so these rows are always added unfiltered.
				boolean isFilter = i > 5;
				leadManager.getleadList().get(i).addFilterPoint(data,isFilter);
			}
		}
		scaleBean = null;
	}
	
	@Override
	public void initParams(){
		initDrawWave();
		drawGridBg(canvasBg);
		drawBase();
		drawLeadInfo();
	}
	
	private void initDrawWave(){
		float rectTop = gridRect.top + largeGridSpace;
		float rectLeft = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
		float rectRight = gridRect.right;
		float rectBottom;
		// One contiguous rect is made per style row, starting one large grid cell below the grid
		// top.
		for (int i = 0;i < leadLines;i++){
			rectBottom = rectTop + leadHeight;
			leadManager.addLead(leadManager.new Lead(new RectF(rectLeft, rectTop, rectRight, rectBottom)));
			rectTop = rectBottom;
		}
	}
	
	/**
	 * 绘制导联信息
	 */
	@Override
	public void drawLeadInfo(){
		// Starts at the centre of the first row; each pass of the loop moves one leadHeight lower
		// until the time ruler.
		int drawTop = (int) (gridRect.top + leadHeight/2f + largeGridSpace);
		int dataIndex = 0;
		while (drawTop  <= gridRect.bottom - timeRulerHeight) {
			boolean isSingleLead = dataIndex <= 3;
			if(dataIndex < leadLines){
				// The first flag is true only for rows past index 5, the same rule addEcgData uses
				// for filtering. Rows beyond leadLines get a name but no standard.
				drawLeadStandard(canvasBg, leadStandardPaint, (gridRect.left + gridSpace * 3) + reportWaveOffsetLeft, drawTop, dataIndex > 5,
						false, false, false, isSingleLead, leadLines);
			}
			// 绘制导联名称--------------------
			updateFontPaintColor(dataIndex, false);
            canvasBg.drawText(leadNameList.get(dataIndex), gridRect.left + largeGridSpace + reportWaveOffsetLeft, drawTop - leadNameYOffset, fontPaint);
            drawTop += leadHeight;
            dataIndex++;
		}
		
	}
}
