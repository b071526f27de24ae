/*
 * Lays out and draws fifteen leads stacked in one column. The constructor only stores settings.
 * initParams reads gridRect, largeGridSpace and canvasBg, which are never set here, so it must run
 * once the base class has them and before packets arrive through addEcgData.
 */
package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 15导联 15X1: one column of fifteen leads.
 */
public class EcgPreviewTemplate15lead15X1 extends BaseEcgPreviewTemplate {

    public EcgPreviewTemplate15lead15X1(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        // The counts come from FORMAT_15_15_1 here, yet the methods below pass their own literal
        // 15 per column and 15 in all, so keep both describing one shape.
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_15_1.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_15_1.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 15, 15);
        scaleBean = null;
    }

    @Override
    public void initParams() {
        addGridLeads(gridRect.top + largeGridSpace, 15, 15);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 15);
    }
}
