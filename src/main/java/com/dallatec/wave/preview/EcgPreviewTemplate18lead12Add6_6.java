package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

public class EcgPreviewTemplate18lead12Add6_6 extends BaseEcgPreviewTemplate {
    public EcgPreviewTemplate18lead12Add6_6(Context context, int width, int height, boolean drawReportGridBg, List<String> leadNameList,
                                            float gainArray[], EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = width;
        this.drawHeight = height;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_12_6__6.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_12_6__6.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }


    @Override
    public void addEcgData(short[][] data) {
        int lineCount = data.length;
        // The first channel's length sets the count for every channel, so data needs at least one
        // row.
        int dataCount = data[0].length;
        // When set, scaleBean supplies both the count and the samples, identical for each channel.
        if (scaleBean != null)
            dataCount = scaleBean.getDataArray().length;
        // Speeds past FORMFEED_25 trim the batch: if getValue() returns 50, 1000 samples become
        // 500.
        if (leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()) {
            dataCount = (int) (dataCount * 25f / leadSpeedType.getValue());
        }
        for (int channel = 12; channel < lineCount; channel++) {
            for (int i = 0; i < dataCount; i++) {
                short rawData = 0;
                if (scaleBean != null)
                    rawData = scaleBean.getDataArray()[i];
                else
                    rawData = data[channel][i];
                boolean isfilter = true;
                // Channel 12 feeds lead 0, so the lead list needs lineCount - 12 entries.
                leadManager.getleadList().get(channel - 12).addFilterPoint(rawData, isfilter);
            }
        }
        // Clearing it limits the scale override to this one call.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        initDrawWave();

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

    @Override
    public void drawLeadInfo() {
        float startLeadY = gridRect.top + leadHeight / 2.0F + largeGridSpace;
        int index = 0;
        // Rows are visited every leadHeight down to the time ruler, and each visited row needs a
        // name in leadNameList.
        for (int y = (int) startLeadY; y <= gridRect.bottom - timeRulerHeight; y += leadHeight) {
            boolean longLead = index <= 3;
            if (index < leadLines)
                drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, true, false, false, false, longLead, leadLines);

            // The colour follows the source channel (row 0 is channel 12), while the name comes
            // from leadNameList at the row index.
            updateFontPaintColor(index + 12, false);
            canvasBg.drawText(leadNameList.get(index), gridRect.left + largeGridSpace + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);
            index++;
        }
    }
}
