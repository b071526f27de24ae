/*
 * Lays out a single-column report preview of stacked lead rows and feeds sample data into them.
 * initParams must run first: initDrawWave registers one RectF per row with leadManager, then the
 * grid, base and lead labels are painted onto canvasBg. addEcgData then appends samples to those
 * registered rows by index, and can take them from a scaleBean that is cleared after that one
 * call.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 6导联
 * Ecg 预览模板 6X1
 *
 */
public class EcgPreViewTemplate6Lead6X1 extends BaseEcgPreviewTemplate {
	
	/**
	 * Row and column counts come from the FORMAT_6_6_1 style, not from leadNameList, so the list
	 * must hold a name for every row that drawLeadInfo reaches.
	 */
	public EcgPreViewTemplate6Lead6X1(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList, 
			float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType){
		this.context = context;
		this.drawWidth = drawWidth;
		this.drawHeight = drawHeight;
		this.gainArray = gainArray;
		this.leadSpeedType = leadSpeedType;
		leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_6_6_1.getOriginalLeadLines();
		leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_6_6_1.getOriginalLeadColumns();
		this.leadNameList = leadNameList;
		this.drawReportGridBg = drawReportGridBg;
	}
	
	@Override
	public void addEcgData(short[][] dataArray){
		int calcLeadLines = leadLines;
		int dataLength = dataArray[0].length;
		// When scaleBean is set, its array supplies both the length and the samples, so every lead
		// row receives the same samples in this call.
		if (scaleBean != null){
			dataLength = scaleBean.getDataArray().length;
		}
		// Only the report page shortens the data for faster speeds; for example, 1000 samples with
		// a speed value of 50 become (int)(1000*25/50)=500.
		if(previewPageEnum == PreviewPageEnum.PAGE_REPORT){
			if(leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()){
				dataLength = (int) (dataLength * 25.0F / leadSpeedType.getValue());
			}
		}
		for (int i=0;i<calcLeadLines;i++){
			for (int j=0;j<dataLength;j++) {
				short data = scaleBean != null ? scaleBean.getDataArray()[j] : dataArray[i][j];
				// Channels past index 5 are added with filtering, and the others are added raw.
				boolean isFilter = i > 5;
				leadManager.getleadList().get(i).addFilterPoint(data,isFilter);
			}
		}
		// Clearing scaleBean limits it to this single call.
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
		// Half of what is left after one large grid cell becomes the top margin; for example,
		// leadHeight 100 and largeGridSpace 20 put the first row from top+40 to top+140 and the
		// next from 140 to 240.
		float leadSpace = (leadHeight - largeGridSpace) * 0.5f;
		float rectLeft = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
		float rectRight = gridRect.right;
		float rectTop = gridRect.top + leadSpace;
		float rectBottom;
		for (int i=0;i<leadLines;i++){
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
		// Starts at the vertical centre of the first row rect (top + margin + leadHeight/2) and
		// then steps down one leadHeight per row.
		float drawTop = gridRect.top + leadHeight - largeGridSpace * 0.5f;
		int dataIndex = 0;
		
		// Rows continue while they fit above the time ruler. A name is drawn for each such row
		// even when no standard is drawn, so leadNameList needs an entry for each row.
		while (drawTop <= gridRect.bottom - timeRulerHeight) {
			if(dataIndex < leadLines){
				drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, drawTop, false,
						false, false, false, false, leadLines);
			}
			// 绘制导联名称--------------------
			updateFontPaintColor(dataIndex, false);
            canvasBg.drawText(leadNameList.get(dataIndex), gridRect.left + largeGridSpace + reportWaveOffsetLeft, drawTop - leadNameYOffset, fontPaint);
            drawTop += leadHeight;
            dataIndex++;
		}
	}
}
