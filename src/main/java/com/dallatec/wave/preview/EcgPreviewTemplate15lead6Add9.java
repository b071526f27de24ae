package com.dallatec.wave.preview;

import android.content.Context;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 15导联 6+9: the six limb leads in the first column, the nine chest leads in the second. The
 * rows are sized for nine leads; the names hold three blanks after the first six.
 */
public class EcgPreviewTemplate15lead6Add9 extends BaseEcgPreviewTemplate {

    /**
     * Rows in the first column. Leads with a lower index go to column 0, all others to column 1.
     */
    private static final int LEFT_LEADS = 6;

    public EcgPreviewTemplate15lead6Add9(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_9.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_9.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] data) {
        // Lead i takes channel i: 0 to 5 in the first column, 6 to 14 in the second.
        int count = leadManager.getleadList().size();
        for (int i = 0; i < count && i < data.length; i++) {
            // Lead 5 goes to column 0 with false, lead 6 to column 1 with true.
            addLeadData(i, data[i], i < LEFT_LEADS ? 0 : 1, i >= LEFT_LEADS);
        }
        scaleBean = null;
    }

    @Override
    public void initParams() {
        float top = gridRect.top + largeGridSpace;
        // The first column gets only six cells, so its last three rows stay empty.
        for (int row = 0; row < LEFT_LEADS; row++) {
            addCellLead(top, 0, row);
        }
        // The second column gets leadLines rows, so nine chest leads need leadLines to be nine.
        for (int row = 0; row < leadLines; row++) {
            addCellLead(top, 1, row);
        }
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        // Labels go by leadLines rows per column, which is why the name list holds three blanks
        // after the first six.
        drawGridLeadInfo(gridRect.top + largeGridSpace, leadLines);
    }
}
