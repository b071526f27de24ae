/*
 * Lays out a 9-lead preview page in three columns of three leads with one rhythm strip below them,
 * using the FORMAT_9_3_3_1R counts. The rhythm channel is resolved once in the constructor.
 * initParams adds the nine grid leads and then the strip row before drawing the page. addEcgData
 * feeds the packet in that same order, so the strip is lead 9.
 */
package com.dallatec.wave.preview;

import android.content.Context;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 9导联 3X3+1R: three columns of three leads and one rhythm strip under them.
 */
public class EcgPreviewTemplate9lead3X3Add1R extends BaseEcgPreviewTemplate {

    /**
     * Rhythm lead names in strip order; its single entry gives one strip, one rthDataIndex slot
     * and one extra row.
     */
    private final EcgSettingConfigEnum.LeadNameType[] rhythmLeads;
    /**
     * Channels of the rhythm leads.
     */
    private final int[] rthDataIndex;

    public EcgPreviewTemplate9lead3X3Add1R(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, EcgSettingConfigEnum.LeadNameType leadNameTypeRth1,
            EcgSettingConfigEnum.LeadType type) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_3_3_1R.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_3_3_1R.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
        rhythmLeads = new EcgSettingConfigEnum.LeadNameType[]{leadNameTypeRth1};
        rthDataIndex = new int[rhythmLeads.length];
        for (int i = 0; i < rhythmLeads.length; i++) {
            rthDataIndex[i] = MainEcgManager.getInstance().getRthDataIndex(rhythmLeads[i], type);
        }
    }

    @Override
    public void addEcgData(short[][] data) {
        // 9 grid leads from their channels, then the rhythm strips across the whole width.
        addGridData(data, 3, 9);
        for (int i = 0; i < rthDataIndex.length; i++) {
            addRhythmData(data, 9 + i, rthDataIndex[i]);
        }
        scaleBean = null;
    }

    @Override
    public void initParams() {
        float top = gridRect.top + largeGridSpace;
        addGridLeads(top, 3, 9);
        for (int i = 0; i < rhythmLeads.length; i++) {
            // There are only three grid rows here, so the strip goes at top + 3 * leadHeight.
            addRowLead(top + (3 + i) * leadHeight);
        }
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        // Passes 3 rows per column, as initParams does, together with the rhythm lead names for
        // the strip.
        drawGridLeadInfo(gridRect.top + largeGridSpace, 3, rhythmLeads);
    }
}
