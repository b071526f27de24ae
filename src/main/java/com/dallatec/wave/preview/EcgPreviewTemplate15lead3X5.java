package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 15导联 3X5: five columns of three leads.
 */
public class EcgPreviewTemplate15lead3X5 extends BaseEcgPreviewTemplate {

    /**
     * Rows and columns come from FORMAT_15_3_5. The 3 rows and 15 leads passed below must agree
     * with it, giving five columns.
     */
    public EcgPreviewTemplate15lead3X5(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_3_5.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_3_5.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 3, 15);
        // scaleBean is cleared after every packet, once all fifteen leads have taken their data.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // Three rows per column for fifteen leads gives five columns. The leads are placed before
        // the background and labels are drawn.
        addGridLeads(gridRect.top + largeGridSpace, 3, 15);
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
