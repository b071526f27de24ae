/*
 * Lays out an 18-lead preview page: eighteen leads six to a column, with two rhythm strips below
 * them across the width. The constructor resolves both rhythm leads' channels once. initParams
 * adds the grid leads, then one row per rhythm lead, then draws the background, base and labels.
 * addEcgData feeds each packet in the same order, so the rhythm strips are leads 18 and 19.
 */
package com.dallatec.wave.preview;

import android.content.Context;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 18导联 6X2+6X1+2R: three columns of six leads and two rhythm strips under them.
 */
public class EcgPreviewTemplate18lead6X2Add6X1Add2R extends BaseEcgPreviewTemplate {

    /**
     * Rhythm lead names in strip order, first then second; its length sets the strip count and the
     * size of rthDataIndex.
     */
    private final EcgSettingConfigEnum.LeadNameType[] rhythmLeads;
    /**
     * Channels of the rhythm leads.
     */
    private final int[] rthDataIndex;

    public EcgPreviewTemplate18lead6X2Add6X1Add2R(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, EcgSettingConfigEnum.LeadNameType leadNameTypeRth1, EcgSettingConfigEnum.LeadNameType leadNameTypeRth2,
            EcgSettingConfigEnum.LeadType type) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_2_6_1_2R.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_2_6_1_2R.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
        rhythmLeads = new EcgSettingConfigEnum.LeadNameType[]{leadNameTypeRth1, leadNameTypeRth2};
        rthDataIndex = new int[rhythmLeads.length];
        for (int i = 0; i < rhythmLeads.length; i++) {
            rthDataIndex[i] = MainEcgManager.getInstance().getRthDataIndex(rhythmLeads[i], type);
        }
    }

    @Override
    public void addEcgData(short[][] data) {
        // 18 grid leads from their channels, then the rhythm strips across the whole width.
        addGridData(data, 6, 18);
        for (int i = 0; i < rthDataIndex.length; i++) {
            // Strip i is lead 18 + i and reads the channel stored at rthDataIndex[i]; for example,
            // lead 19 takes the second rhythm lead's channel.
            addRhythmData(data, 18 + i, rthDataIndex[i]);
        }
        scaleBean = null;
    }

    @Override
    public void initParams() {
        float top = gridRect.top + largeGridSpace;
        addGridLeads(top, 6, 18);
        for (int i = 0; i < rhythmLeads.length; i++) {
            // Strips sit under the six grid rows: the first at top + 6 * leadHeight, the second at
            // top + 7 * leadHeight.
            addRowLead(top + (6 + i) * leadHeight);
        }
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        drawGridLeadInfo(gridRect.top + largeGridSpace, 6, rhythmLeads);
    }
}
