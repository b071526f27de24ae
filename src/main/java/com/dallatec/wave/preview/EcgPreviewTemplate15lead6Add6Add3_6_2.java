/*
 * Builds a report preview of six lead rows fed from channels 6 to 11, plus an optional rhythm
 * strip row from one chosen channel. The constructor resolves that channel once through
 * MainEcgManager. initParams registers the row rects with leadManager and paints the grid, base
 * and labels. addEcgData then writes samples into the registered rows, so it needs initParams to
 * run first.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 分区报告
 * 15导联 6Add6Add3_6 6 导联
 *
 */
public class EcgPreviewTemplate15lead6Add6Add3_6_2 extends BaseEcgPreviewTemplate{
	
	/**
	 * Channel in dataArray that is copied into the strip row; it is set once from
	 * leadNameTypeRth1.
	 */
	private int rth1DataIndex;
	private EcgSettingConfigEnum.LeadNameType leadNameTypeRth1;
	private boolean rth;
	
	public EcgPreviewTemplate15lead6Add6Add3_6_2(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg,
			List<String> leadNameList, float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, boolean rth, EcgSettingConfigEnum.LeadNameType leadNameTypeRth1){
		this.context = context;
		this.drawWidth = drawWidth;
		this.drawHeight = drawHeight;
		this.gainArray = gainArray;
		this.leadSpeedType = leadSpeedType;
		int rthNum = rth ? 1 : 0;
		// One row is added to the style's count when the strip is on.
		leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_6_3__6_2.getOriginalLeadLines() + rthNum;
		leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_6_3__6_2.getOriginalLeadColumns();
		this.leadNameList = leadNameList;
		this.drawReportGridBg = drawReportGridBg;
		this.rth = rth;
		this.leadNameTypeRth1 = leadNameTypeRth1;
		rth1DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth1);
	}
	
	@Override
	public void addEcgData(short[][] dataArray){
		int dataLength = dataArray[0].length;
		if (scaleBean != null){
			dataLength = scaleBean.getDataArray().length;
		}
		
		// Faster speeds shorten every row; for example, 2000 samples at a speed value of 100
		// become (int)(2000*25/100)=500.
		if(leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()){
			dataLength = (int) (dataLength * 25.0F / leadSpeedType.getValue());
		}
		// Channel i goes to row i-6, so channel 6 fills row 0. Every channel here is above 5, so
		// all six rows are filtered.
		for (int i=6;i<12;i++){
			for (int j=0;j<dataLength;j++) {
				short data = scaleBean != null ? scaleBean.getDataArray()[j] : dataArray[i][j];
				boolean isFilter = i > 5;
				leadManager.getleadList().get(i-6).addFilterPoint(data,isFilter);
			}
		}
		// Scans all channels and feeds only rth1DataIndex into row 6, which exists only when rth
		// made initDrawWave add it.
		if(rth){
			for (int i=0;i<dataArray.length;i++) {
				for (int j=0;j<dataLength;j++) {
					short data = scaleBean != null ? scaleBean.getDataArray()[j] : dataArray[i][j];
					boolean isFilter = i > 5;
					if(i == rth1DataIndex){
						leadManager.getleadList().get(6).addFilterPoint(data,isFilter);
					}
				}
			}
		}
		// Clearing scaleBean makes it apply to this one call only.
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
		for (int i = 0;i < 6;i++){
			rectBottom = rectTop + leadHeight;
			leadManager.addLead(leadManager.new Lead(new RectF(rectLeft, rectTop, rectRight, rectBottom)));
			rectTop = rectBottom;
		}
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
		// Starts at the centre of the first row, because rows begin one largeGridSpace below the
		// grid top.
		int drawTop = (int) (gridRect.top + leadHeight/2f + largeGridSpace);
		int index = 0;
		while(drawTop  <= gridRect.bottom - timeRulerHeight){
			boolean isSingleLead = index <= 3;
			// Index 6 is the strip row that follows the six base rows.
			boolean isRth = index == 6;
			if(isRth){
				if(leadNameTypeRth1.ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal()){
					drawLeadStandard(canvasBg, leadStandardPaint, (gridRect.left + gridSpace * 3) + reportWaveOffsetLeft, drawTop, true, false, true, true, isSingleLead, leadLines);
				}else{
					drawLeadStandard(canvasBg, leadStandardPaint, (gridRect.left + gridSpace * 3) + reportWaveOffsetLeft, drawTop, false, false, true, true, isSingleLead, leadLines);
				}
				updateFontPaintColor(index, true);
			}else{
				// Base rows pass true as the first flag, matching the filtering applied to
				// channels 6 to 11.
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
