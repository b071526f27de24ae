/*
 * Lays out an 18-lead preview page in six columns of three leads, using the row and column counts
 * of the FORMAT_18_3_6 style. The pair 3 and 18 goes to both addGridData and addGridLeads, and 3
 * goes again to drawGridLeadInfo, so data, layout and labels agree. Changing the column height
 * means changing all three calls.
 */
package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 18导联 3X6: six columns of three leads.
 */
public class EcgPreviewTemplate18Lead3X6 extends BaseEcgPreviewTemplate {

    public EcgPreviewTemplate18Lead3X6(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_3_6.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_3_6.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 3, 18);
        // Cleared after each packet, so every packet starts with scaleBean null unless it is set
        // again.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        addGridLeads(gridRect.top + largeGridSpace, 3, 18);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 3);
    }
}
