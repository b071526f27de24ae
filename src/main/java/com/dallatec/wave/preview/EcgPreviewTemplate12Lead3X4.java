package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 12导联 3X4: four columns of three leads.
 */
public class EcgPreviewTemplate12Lead3X4 extends BaseEcgPreviewTemplate {

    /**
     * Rows and columns come from FORMAT_12_3_4. The 3 rows and 12 leads passed below must agree
     * with it, giving four columns.
     */
    public EcgPreviewTemplate12Lead3X4(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_3_4.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_3_4.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 3, 12);
        // scaleBean is cleared after every packet, once all twelve leads have taken their data.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // Three rows per column for twelve leads gives four columns. The leads are placed before
        // the background and labels are drawn.
        addGridLeads(gridRect.top + largeGridSpace, 3, 12);
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 3);
    }

    /**
     * Measurement text of each lead under its wave (average templates), in lead order.
     */
    public void drawLeadMacureInfo(List<String> leadmacureList) {
        // With largeGridSpace 50 and gridSpace 10 the text offset is 50 * 3 - 10 = 140: three
        // large squares less one small one.
        drawGridMacureInfo(leadmacureList, gridRect.top + largeGridSpace, 3, largeGridSpace * 3 - gridSpace);
    }
}
