package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 18导联 6X2+6X1: the twelve standard leads in two columns of six, the six extension leads in a third.
 */
public class EcgPreviewTemplate18lead6X2Add6X1 extends BaseEcgPreviewTemplate {

    public EcgPreviewTemplate18lead6X2Add6X1(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_2_6_1.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_2_6_1.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 6, 18);
        // Cleared after every packet, so a scaleBean set for one packet never carries into the
        // next.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // Six rows per column over 18 leads gives three columns: leads 0-5, 6-11 and 12-17.
        addGridLeads(gridRect.top + largeGridSpace, 6, 18);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 6);
    }

    /**
     * Measurement text of each lead under its wave (average templates), in lead order.
     */
    public void drawLeadMacureInfo(List<String> leadmacureList) {
        // The text sits three large grids less one small grid below each lead's top, so it falls
        // under the wave.
        drawGridMacureInfo(leadmacureList, gridRect.top + largeGridSpace, 6, largeGridSpace * 3 - gridSpace);
    }
}
