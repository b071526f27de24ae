/*
 * Builds a report preview of three lead rows fed from channels 12 onward, plus an optional rhythm
 * strip row taken from one chosen channel. The constructor resolves that channel once through
 * MainEcgManager. initParams registers the row rects with leadManager and paints the grid, base
 * and labels. addEcgData then appends samples to the rows by position. The rth flag controls the
 * extra rect, the extra leadLines count and the strip data feed together.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 分区报告
 * 15导联 6Add6Add3_3 3 导联
 *
 */
public class EcgPreviewTemplate15lead6Add6Add3_3 extends BaseEcgPreviewTemplate{
	
	/**
	 * Channel in dataArray whose samples feed the rhythm strip; it is resolved from
	 * leadNameTypeRth1 once, at construction.
	 */
	private int rth1DataIndex;
	private EcgSettingConfigEnum.LeadNameType leadNameTypeRth1;
	private boolean rth;
	
	public EcgPreviewTemplate15lead6Add6Add3_3(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg,
			List<String> leadNameList, float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, boolean rth, EcgSettingConfigEnum.LeadNameType leadNameTypeRth1){
		this.context = context;
		this.drawWidth = drawWidth;
		this.drawHeight = drawHeight;
		this.gainArray = gainArray;
		this.leadSpeedType = leadSpeedType;
		int rthNum = rth ? 1 : 0;
		// The rhythm strip adds one row to the style's row count.
		leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_6_3__3.getOriginalLeadLines() + rthNum;
		leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_6_3__3.getOriginalLeadColumns();
		this.leadNameList = leadNameList;
		this.drawReportGridBg = drawReportGridBg;
		this.rth = rth;
		this.leadNameTypeRth1 = leadNameTypeRth1;
		rth1DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth1);
	}
	
	@Override
	public void addEcgData(short[][] dataArray){
		// Counts channels from the input, so channel 12 and the channels after it map to rows 0, 1
		// and 2 by subtracting 12.
		int calcLeadLines = dataArray.length;
		int dataLength = dataArray[0].length;
		if (scaleBean != null){
			dataLength = scaleBean.getDataArray().length;
		}
		
		// Faster speeds shorten the data on every page; for example, 1000 samples at a speed value
		// of 50 become 500.
		if(leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()){
			dataLength = (int) (dataLength * 25.0F / leadSpeedType.getValue());
		}
		for (int i=12;i<calcLeadLines;i++){
			for (int j=0;j<dataLength;j++) {
				short data = scaleBean != null ? scaleBean.getDataArray()[j] : dataArray[i][j];
				boolean isFilter = i > 5;
				leadManager.getleadList().get(i-12).addFilterPoint(data,isFilter);
			}
		}
		// Every channel is scanned, but only the one equal to rth1DataIndex reaches row 3, the row
		// added after the three base rows. If no channel matches, the strip gets nothing.
		if(rth){
			for (int i=0;i<dataArray.length;i++) {
				for (int j=0;j<dataLength;j++) {
					short data = scaleBean != null ? scaleBean.getDataArray()[j] : dataArray[i][j];
					if(i ==rth1DataIndex){
						// The rhythm strip is filtered by its channel index, like the base leads.
						leadManager.getleadList().get(3).addFilterPoint(data,i > 5);
					}
				}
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
		// Rows start one large grid cell below the grid top and stack without gaps, each
		// leadHeight tall.
		float rectTop = gridRect.top + largeGridSpace;
		float rectLeft = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
		float rectRight = gridRect.right;
		float rectBottom;
		for (int i = 0;i < 3;i++){
			rectBottom = rectTop + leadHeight;
			leadManager.addLead(leadManager.new Lead(new RectF(rectLeft, rectTop, rectRight, rectBottom)));
			rectTop = rectBottom;
		}
		// Row 3 exists only when rth is set, and it is the row addEcgData writes the strip into.
		if(rth){
			rectBottom = rectTop + leadHeight;
			leadManager.addLead(leadManager.new Lead(new RectF(rectLeft, rectTop, rectRight, rectBottom)));
		}
	}
	
	/**
	 * 绘制导联信息
	 */
	@Override
	public void drawLeadInfo(){
		// Starts at the centre of the first row rect (top + largeGridSpace + leadHeight/2); the
		// int cast drops any fraction.
		int drawTop = (int) (gridRect.top + leadHeight/2f + largeGridSpace);
		int index = 0;
		while(drawTop  <= gridRect.bottom - timeRulerHeight){
			boolean isSingleLead = index <= 3;
			// Row 3 is the rhythm strip. Its standard's first flag is set only when the chosen
			// lead type comes after aVF, while the base rows always pass true, matching the
			// filtered channels 12 onward.
			boolean isRth = index == 3;
			if(isRth){	
				if(leadNameTypeRth1.ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal()){
					drawLeadStandard(canvasBg, leadStandardPaint, (gridRect.left + gridSpace * 3) + reportWaveOffsetLeft, drawTop, true, false, true, true, isSingleLead, leadLines);
				}else{
					drawLeadStandard(canvasBg, leadStandardPaint, (gridRect.left + gridSpace * 3) + reportWaveOffsetLeft, drawTop, false, false, true, true, isSingleLead, leadLines);
				}
				updateFontPaintColor(index, true);
			}else{
				drawLeadStandard(canvasBg, leadStandardPaint, (gridRect.left + gridSpace * 3) + reportWaveOffsetLeft, drawTop, true, false, false, false, isSingleLead, leadLines);
				updateFontPaintColor(index, false);
			}
			// 绘制导联名称--------------------
            canvasBg.drawText(leadNameList.get(index), gridRect.left + largeGridSpace + reportWaveOffsetLeft, drawTop - leadNameYOffset, fontPaint);
            drawTop += leadHeight;
            index++;
		}
	}
}
