package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 9导联 6+3: six leads in the first column, the last three in the second.
 */
public class EcgPreviewTemplate9lead6Add3 extends BaseEcgPreviewTemplate {

    public EcgPreviewTemplate9lead6Add3(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_6_3.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_6_3.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 6, 9);
        // Cleared after every packet, so a scaleBean set for one packet never carries into the
        // next.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // Six rows per column: leads 0-5 fill the first column, 6-8 the top half of the second.
        addGridLeads(gridRect.top + largeGridSpace, 6, 9);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 6);
    }
}
