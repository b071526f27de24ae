package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 9导联 3X3 of the records and reports: every 9-lead format is recorded in three columns of three leads.
 */
public class EcgPreviewSmartTemplate9lead3X3 extends BaseEcgPreviewTemplate {

    /**
     * Rows and columns come from FORMAT_9_3_3. The counts 3 and 9 passed in the methods below must
     * agree with that entry, or leads and rows fall out of step.
     */
    public EcgPreviewSmartTemplate9lead3X3(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_3_3.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_3_3.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i; on report pages each column keeps its own slice of the packet.
        addGridData(data, 3, 9);
        // scaleBean is cleared after every packet, once all the leads have taken their data.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // Leads are placed before the background and labels are drawn. There are three rows per
        // column and nine leads in all, starting one large grid square below the grid top.
        addGridLeads(gridRect.top + largeGridSpace, 3, 9);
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
        // The last argument is the text offset. With largeGridSpace 50 and gridSpace 10 it is 50 +
        // 20 - 10 = 60.
        drawGridMacureInfo(leadmacureList, gridRect.top + largeGridSpace, 3, largeGridSpace + 20 - gridSpace);
    }
}
