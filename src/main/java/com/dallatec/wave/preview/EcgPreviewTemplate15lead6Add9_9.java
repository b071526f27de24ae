/*
 * Builds a report preview with leadLines stacked waveform rows, filled from input channels 6 and
 * up, each row labelled on the background canvas. initParams creates one lead per row and must run
 * before addEcgData, because addEcgData looks leads up by position. drawLeadInfo steps through the
 * same rows by height.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

public class EcgPreviewTemplate15lead6Add9_9 extends BaseEcgPreviewTemplate {
    public EcgPreviewTemplate15lead6Add9_9(Context context, int width, int height, boolean drawReportGridBg, List<String> leadNameList,
                                           float gainArray[], EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = width;
        this.drawHeight = height;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_9__9.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_15_6_9__9.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        int lineCount = data.length;
        // The first channel's length sets the sample count for every channel, so data needs at
        // least one row, and each row must be at least that long.
        int dataCount = data[0].length;
        // A pending scaleBean replaces both the count and the samples, so every channel gets the
        // same array.
        if (scaleBean != null)
            dataCount = scaleBean.getDataArray().length;
        // Speeds past FORMFEED_25 use only the first part of the batch: if getValue() returns 50,
        // 1000 samples become 1000 * 25 / 50 = 500.
        if (leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()) {
            dataCount = (int) (dataCount * 25f / leadSpeedType.getValue());
        }
        for (int channel = 6; channel < lineCount; channel++) {
            for (int i = 0; i < dataCount; i++) {
                short rawData = 0;
                if (scaleBean != null)
                    rawData = scaleBean.getDataArray()[i];
                else
                    rawData = data[channel][i];
                boolean isfilter = true;

                // Channel 6 feeds lead 0, so lead k shows channel k + 6, and the lead list needs
                // lineCount - 6 entries.
                leadManager.getleadList().get(channel - 6).addFilterPoint(rawData, isfilter);
            }
        }
        // Clearing it makes the scale override apply to a single call only.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        initDrawWave();
        // 画网格背景
        drawGridBg(canvasBg);
        // 画基本信息
        drawBase();
        // 画导联标准
        drawLeadInfo();
    }

    private void initDrawWave() {
        float lineRoundY = largeGridSpace;
        float left = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
        float top = gridRect.top + lineRoundY;
        float right = gridRect.right;
        float bottom;
        for (int i = 0; i < leadLines; i++) {
            bottom = top + leadHeight;
            RectF rectF = new RectF(left, top, right, bottom);
            LeadManager.Lead lead = leadManager.new Lead(rectF);
            leadManager.addLead(lead);
            top = bottom;
        }
    }

    /** 画导联信息 */
    @Override
    public void drawLeadInfo() {
        float startLeadY = gridRect.top + leadHeight / 2.0F + largeGridSpace;
        int index = 0;
        // Rows are visited every leadHeight down to the time ruler. A name is drawn on each
        // visited row, so leadNameList needs an entry for each of them.
        for (int y = (int) startLeadY; y <= gridRect.bottom - timeRulerHeight; y += leadHeight) {
            boolean longLead = index <= 3;
            if (index < leadLines)
                drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, true, false, false, false, longLead, leadLines);

            updateFontPaintColor(index, false);
            canvasBg.drawText(leadNameList.get(index), gridRect.left + largeGridSpace + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);
            index++;
        }
    }
}
