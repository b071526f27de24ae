/*
 * Lays out and draws twelve leads stacked in a single column. The constructor only stores
 * settings. initParams reads gridRect, largeGridSpace and canvasBg, which this class never sets,
 * so it must run after the base class has them; packets then arrive through addEcgData.
 */
package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 12导联 12X1: one column of twelve leads.
 */
public class EcgPreviewTemplate12Lead12X1 extends BaseEcgPreviewTemplate {

    public EcgPreviewTemplate12Lead12X1(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        // The row and column counts come from FORMAT_12_12_1 here, but the methods below pass
        // their own literal 12 per column and 12 in all, so both must describe the same shape and
        // change together.
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_12_1.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_12_1.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 12, 12);
        scaleBean = null;
    }

    @Override
    public void initParams() {
        addGridLeads(gridRect.top + largeGridSpace, 12, 12);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 12);
    }
}
