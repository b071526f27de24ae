/*
 * Lays out and draws fifteen leads in columns of six. initParams and addEcgData both pass 6 leads
 * per column and 15 in all, and 15 = 6 + 6 + 3 gives two full columns and a short third one.
 * initParams reads gridRect, largeGridSpace and canvasBg, none of which are set here, so it must
 * run after the base class has them.
 */
package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 15导联 6+6+3: two columns of six leads and a third of three.
 */
public class EcgPreviewTemplate15lead6Add6Add3 extends BaseEcgPreviewTemplate {

    public EcgPreviewTemplate15lead6Add6Add3(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 6, 15);
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // This per-column 6 and total 15 must match FORMAT_15_6_6_3, which is set in the
        // constructor, and the same pair passed in addEcgData.
        addGridLeads(gridRect.top + largeGridSpace, 6, 15);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 6);
    }
}
