/*
 * Draws three rhythm-lead strips stacked one per row for RR analysis. Channels are resolved once
 * in the constructor and kept in rthDataIndex. For each packet, addEcgData chooses between those
 * channels and the packet's own row order, then clears scaleBean, which is one of the inputs to
 * that choice. initParams adds the rows and draws the page, and drawLeadTitleInfo writes titles
 * from the same top.
 */
package com.dallatec.wave.preview;

import android.content.Context;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * Three rhythm leads (RR analysis): one strip each. A packet of three rows is drawn row by row,
 * a packet of every channel through the rhythm leads' channels.
 */
public class EcgPreviewTemplate3R extends BaseEcgPreviewTemplate {

    /**
     * Rhythm lead names indexed by row; row i takes its chest flag from entry i.
     */
    private final EcgSettingConfigEnum.LeadNameType[] rhythmLeads;
    /**
     * Channel of each rhythm lead, indexed like rhythmLeads and read only when the packet does not
     * match the row count and scaleBean is null.
     */
    private final int[] rthDataIndex;

    public EcgPreviewTemplate3R(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, EcgSettingConfigEnum.LeadNameType leadNameTypeRth1,
            EcgSettingConfigEnum.LeadNameType leadNameTypeRth2, EcgSettingConfigEnum.LeadNameType leadNameTypeRth3,
            EcgSettingConfigEnum.LeadType type) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_THREE_RR.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_THREE_RR.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
        rhythmLeads = new EcgSettingConfigEnum.LeadNameType[]{leadNameTypeRth1, leadNameTypeRth2, leadNameTypeRth3};
        rthDataIndex = new int[rhythmLeads.length];
        for (int i = 0; i < rhythmLeads.length; i++) {
            rthDataIndex[i] = MainEcgManager.getInstance().getRthDataIndex(rhythmLeads[i], type);
        }
    }

    @Override
    public void addEcgData(short[][] data) {
        int rows = leadManager.getleadList().size();
        for (int row = 0; row < rows; row++) {
            // Leads declared after aVF in the enum are flagged as chest leads; aVF and those
            // before it are not.
            boolean chest = rhythmLeads[row].ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal();
            // Example: with three rows, a three-row packet or a set scaleBean gives channels 0, 1
            // and 2, while a twelve-row packet gives rthDataIndex[0], [1] and [2].
            int channel = data.length == rows || scaleBean != null ? row : rthDataIndex[row];
            // A row whose channel is past the end of the packet is skipped and gets no data from
            // this packet.
            if (channel < data.length) {
                addLeadData(row, data[channel], -1, chest);
            }
        }
        scaleBean = null;
    }

    @Override
    public void initParams() {
        float top = gridRect.top + largeGridSpace;
        // Caps the rows at three even if the style reports more lines; leadLines 3 gives rows at
        // top, top + leadHeight and top + 2 * leadHeight.
        for (int row = 0; row < leadLines && row < rhythmLeads.length; row++) {
            addRowLead(top + row * leadHeight);
        }
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        // Passes zero grid rows, so only the rhythm rows are labelled.
        drawGridLeadInfo(gridRect.top + largeGridSpace, 0, rhythmLeads);
    }

    /**
     * Titles over the strips.
     */
    public void drawLeadTitleInfo(List<String> titles) {
        drawRowTitles(titles, gridRect.top + largeGridSpace);
    }
}
