package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

public class EcgPreviewTemplate18lead12Add6_12 extends BaseEcgPreviewTemplate {
    public EcgPreviewTemplate18lead12Add6_12(Context context, int width, int height, boolean drawReportGridBg, List<String> leadNameList,
                                             float gainArray[], EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = width;
        this.drawHeight = height;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_12_6__12.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_12_6__12.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }


    @Override
    public void addEcgData(short[][] data) {
        // Only channels 0 to 11 are read, whatever data.length is, so data must hold at least 12
        // rows and the lead list at least 12 leads.
        int lineCount = 12;
        int dataCount = data[0].length;
        // A pending scaleBean sets the count and supplies the same samples to every channel, and
        // it is cleared after this call.
        if (scaleBean != null)
            dataCount = scaleBean.getDataArray().length;
        // For example, if getValue() returns 50, 1000 samples become 500.
        if (leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()) {
            dataCount = (int) (dataCount * 25f / leadSpeedType.getValue());
        }
        for (int channel = 0; channel < lineCount; channel++) {
            for (int i = 0; i < dataCount; i++) {
                short rawData = 0;
                if (scaleBean != null)
                    rawData = scaleBean.getDataArray()[i];
                else
                    rawData = data[channel][i];
                // The lead index equals the channel, and only channels 6 and later are filtered.
                boolean isfilter = channel > 5;
                leadManager.getleadList().get(channel).addFilterPoint(rawData, isfilter);
            }
        }
        scaleBean = null;
    }

    @Override
    public void initParams() {
        initDrawWave();

        drawGridBg(canvasBg);

        // 画基本信息
        drawBase();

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
        // Labels start one full leadHeight below the grid top: with top 0 and leadHeight 100, rows
        // are drawn at y = 100, 200 and so on.
        float startLeadY = gridRect.top + leadHeight;
        int index = 0;
        for (int y = (int) startLeadY; y <= gridRect.bottom - timeRulerHeight; y += leadHeight) {
            boolean longLead = index <= 3;
            if (index < leadLines)
                drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, index > 5, false, false, false, longLead, leadLines);

            updateFontPaintColor(index, false);
            canvasBg.drawText(leadNameList.get(index), gridRect.left + largeGridSpace + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);
            index++;
        }
    }
}
