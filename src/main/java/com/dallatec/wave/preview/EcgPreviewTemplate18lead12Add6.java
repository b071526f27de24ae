package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 18导联 12+6: the twelve standard leads in the first column, the six extension leads in the second.
 */
public class EcgPreviewTemplate18lead12Add6 extends BaseEcgPreviewTemplate {

    /**
     * Rows and columns come from FORMAT_18_12_1_6_1. The 12 rows and 18 leads passed below must
     * agree with it.
     */
    public EcgPreviewTemplate18lead12Add6(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_12_1_6_1.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_12_1_6_1.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 12, 18);
        // scaleBean is cleared after every packet, once all eighteen leads have taken their data.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // Twelve rows per column puts leads 0 to 11 in the first column and 12 to 17 in the
        // second, leaving six rows of it empty.
        addGridLeads(gridRect.top + largeGridSpace, 12, 18);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 12);
    }
}
