/*
 * Renders a three-row ECG preview in which three leads, chosen by lead name type, are each drawn
 * as one full-width row. The constructor resolves each chosen lead to a row index in the incoming
 * sample matrix. initParams builds the row rectangles and paints the grid, calibration pulse and
 * labels onto the background canvas. It must run before addEcgData, which feeds the samples of the
 * three resolved rows into the matching lead rows.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

public class EcgPreviewTemplateHrv3R extends BaseEcgPreviewTemplate {

	/**
	 * Row index into the ecgData matrix for the first displayed lead, resolved once in the
	 * constructor; the second and third index follow the same rule for rows two and three.
	 */
	private int rth1DataIndex = 0;
	private EcgSettingConfigEnum.LeadNameType leadNameTypeRth1;
	private int rth2DataIndex = 0;
	private EcgSettingConfigEnum.LeadNameType leadNameTypeRth2;
	private int rth3DataIndex = 0;
	private EcgSettingConfigEnum.LeadNameType leadNameTypeRth3;

	public EcgPreviewTemplateHrv3R(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg,
			List<String> leadNameList, float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, EcgSettingConfigEnum.LeadNameType leadNameTypeRth1, EcgSettingConfigEnum.LeadNameType leadNameTypeRth2, EcgSettingConfigEnum.LeadNameType leadNameTypeRth3, EcgSettingConfigEnum.LeadType type) {
		this.context = context;
		this.drawWidth = drawWidth;
		this.drawHeight = drawHeight;
		this.gainArray = gainArray;
		this.leadSpeedType = leadSpeedType;
		// Row and column counts come from the fixed HRV 3R layout, not from the size of the lead
		// name list.
		leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_HRV_3R.getOriginalLeadLines();
		leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_HRV_3R.getOriginalLeadColumns();
		this.leadNameTypeRth1 = leadNameTypeRth1;
		this.leadNameTypeRth2 = leadNameTypeRth2;
		this.leadNameTypeRth3 = leadNameTypeRth3;
		rth1DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth1, type);
		rth2DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth2, type);
		rth3DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth3, type);
		this.leadNameList = leadNameList;
		this.drawReportGridBg = drawReportGridBg;
	}

	@Override
	public void addEcgData(short[][] ecgData) {
		// The sample count is taken from the first row, so every selected row must hold at least
		// this many samples.
		int leadDataLength = ecgData[0].length;

		// A pending scaleBean overrides the length and, below, the source of every row, so all
		// three rows then receive the same scaled samples.
		if (scaleBean != null) {
			leadDataLength = scaleBean.getDataArray().length;
		}

		// With 1000 samples and a speed value of 50, 1000 * 25 / 50 = 500 samples are fed and the
		// rest are dropped.
		if (leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()) {
			leadDataLength = (int) (leadDataLength * 25f / leadSpeedType.getValue());
		}

		int[] rthDataIndexes = {rth1DataIndex, rth2DataIndex, rth3DataIndex};
		for (int i = 0; i < rthDataIndexes.length; i++) {
			for (int k = 0; k < leadDataLength; k++) {
				short data;
				if (scaleBean != null) {
					data = scaleBean.getDataArray()[k];
				} else {
					data = ecgData[rthDataIndexes[i]][k];
				}

				boolean rightSide = i > 5;

				// Lead i exists only after initDrawWave has run, so initParams must be called
				// first.
				leadManager.getleadList().get(i).addFilterPoint(data, rightSide);
			}
		}

		// Cleared so the scaled data applies to a single call only.
		scaleBean = null;
	}

	@Override
	public void initParams() {
		// Leads are created before anything is drawn, and later drawing steps paint over earlier
		// ones on canvasBg.
		initDrawWave();

		// 绘制网格
		drawGridBg(canvasBg);

		// 画标准1mv 方波
		drawBase();

		// 绘制导联信息 例如:Ⅰ Ⅱ Ⅲ
		drawLeadInfo();
	}

	private void initDrawWave() {
		// Rows are stacked top to bottom, starting one large grid below the top edge, and each row
		// is leadHeight tall.
		float currentHeight = gridRect.top + largeGridSpace;
		float waveRight = gridRect.right;
		float waveLeft = gridRect.left + largeGridSpace + reportWaveOffsetLeft;

		for (int i = 0; i < leadLines; i++) {
			RectF rect = new RectF(waveLeft, currentHeight, waveRight, currentHeight + leadHeight);

			LeadManager.Lead preLead = leadManager.new Lead(rect);
			leadManager.addLead(preLead);

			currentHeight = currentHeight + leadHeight;
		}
	}

	@Override
	public void drawLeadInfo() {
		// row baseline is truncated to whole pixels on every step
		int currentHeight = (int) (gridRect.top + leadHeight);

		// Rows continue while the baseline stays above the time ruler; the calibration pulse is
		// drawn only for the first leadLines rows, while a name is drawn for every row reached.
		int leadCount = 0;
		while (currentHeight <= gridRect.bottom - timeRulerHeight) {
			if(leadCount < leadLines) {
				drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + 3 * gridSpace + reportWaveOffsetLeft, currentHeight, leadCount > 5, false, false, false, true, leadLines);
			}
			float x = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
			// The label sits leadNameYOffset above the row baseline, at the left edge of the wave.
			canvasBg.drawText(leadNameList.get(leadCount), x, currentHeight - leadNameYOffset, fontPaint);

			currentHeight = (int) (currentHeight + leadHeight);

			leadCount++;
		}
	}

	public void drawHrvRateImage() {
	}
}
