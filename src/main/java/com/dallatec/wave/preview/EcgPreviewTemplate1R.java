package com.dallatec.wave.preview;

import android.content.Context;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.Arrays;
import java.util.List;

/**
 * One rhythm lead (RR analysis, drug test): every row is a strip of the rhythm lead. When the
 * packet holds one row per strip (the drug test stages), row i draws data[i]; otherwise the
 * rhythm lead's channel is cut into as many consecutive strips as there are rows.
 */
public class EcgPreviewTemplate1R extends BaseEcgPreviewTemplate {

    private final EcgSettingConfigEnum.LeadNameType leadNameTypeRth1;
    private final int rth1DataIndex;

    public EcgPreviewTemplate1R(Context context, int drawWidth, int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
            float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, EcgSettingConfigEnum.LeadNameType leadNameTypeRth1) {
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_ONE_RR.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_ONE_RR.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
        this.leadNameTypeRth1 = leadNameTypeRth1;
        rth1DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth1);
    }

    @Override
    public void addEcgData(short[][] data) {
        int rows = leadManager.getleadList().size();
        // Leads after aVF in LeadNameType order get the chest flag; every row shares it because
        // all rows show one lead.
        boolean chest = leadNameTypeRth1.ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal();
        // A packet with one row per strip, or a scale packet, is drawn row by row; surplus packet
        // rows are ignored and missing rows stay empty.
        if (data.length == rows || scaleBean != null) {
            for (int row = 0; row < rows && row < data.length; row++) {
                addLeadData(row, data[row], -1, chest);
            }
        } else if (rth1DataIndex < data.length) {
            short[] channel = data[rth1DataIndex];
            // For example, 5000 samples over 4 rows gives 4 strips of 1250; remainder samples are
            // dropped. Math.max keeps zero rows from dividing by zero.
            int strip = channel.length / Math.max(1, rows);
            for (int row = 0; row < rows; row++) {
                addLeadData(row, Arrays.copyOfRange(channel, row * strip, (row + 1) * strip), -1, chest);
            }
        }
        scaleBean = null;
    }

    @Override
    public void initParams() {
        float top = gridRect.top + largeGridSpace;
        // Every layout row is a rhythm strip; there are no grid leads above them.
        for (int row = 0; row < leadLines; row++) {
            addRowLead(top + row * leadHeight);
        }
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    @Override
    public void drawLeadInfo() {
        // Every row is labelled with the same rhythm lead; 0 means no grid rows come before them.
        EcgSettingConfigEnum.LeadNameType[] rhythmLeads = new EcgSettingConfigEnum.LeadNameType[leadLines];
        Arrays.fill(rhythmLeads, leadNameTypeRth1);
        drawGridLeadInfo(gridRect.top + largeGridSpace, 0, rhythmLeads);
    }

    /**
     * Titles over the strips (their time, or the drug test stage).
     */
    public void drawLeadTitleInfo(List<String> titles) {
        drawRowTitles(titles, gridRect.top + largeGridSpace);
    }
}
