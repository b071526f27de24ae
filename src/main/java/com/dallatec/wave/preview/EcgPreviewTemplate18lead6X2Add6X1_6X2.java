/*
 * Lays out a real-time ECG preview of twelve leads in two side-by-side columns of six rows. When
 * rth is set, two extra full-width rows sit beneath them, each fed from one chosen input row.
 * initParams first builds the lead rectangles in the order left column, right column, extra rows.
 * addEcgData depends on that order, writing to lead indexes 0-11 and then 12 and 13. drawLeadInfo
 * paints calibration marks and lead names onto the background canvas. A pending scaleBean, when
 * set, replaces every input row for one addEcgData call and is then cleared.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

import java.util.List;

/**
 * 实时监测-18导联，6*2+6+1列+6*2（有RTH）布局
 */
public class EcgPreviewTemplate18lead6X2Add6X1_6X2 extends BaseEcgPreviewTemplate{

    /**
     * When true, leadLines gains two rows and leads 12 and 13 are created and filled.
     */
    private boolean rth;
    private EcgSettingConfigEnum.LeadNameType leadNameTypeRth1;
    private EcgSettingConfigEnum.LeadNameType leadNameTypeRth2;
    /**
     * Input row indexes, taken from MainEcgManager for the two lead types, whose samples feed
     * leads 12 and 13. They are resolved only once, in the constructor.
     */
    private int rth1DataIndex;
    private int rth2DataIndex;

    public EcgPreviewTemplate18lead6X2Add6X1_6X2(Context context, int drawWidth,
                                                 int drawHeight, boolean drawReportGridBg, List<String> leadNameList,
                                                 float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType, boolean rth,
                                                 EcgSettingConfigEnum.LeadNameType leadNameTypeRth1, EcgSettingConfigEnum.LeadNameType leadNameTypeRth2){
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;

        // The two extra rows are counted in leadLines only. leadColumes keeps the format's
        // original value, which addEcgData uses to split each batch.
        int rthLine = rth ? 2 : 0;
        leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_6_2_6_1__6_2.getOriginalLeadLines() + rthLine;
        leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_6_2_6_1__6_2.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
        this.rth = rth;
        this.leadNameTypeRth1 = leadNameTypeRth1;
        this.leadNameTypeRth2 = leadNameTypeRth2;
        rth1DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth1);
        rth2DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth2);
    }

    @Override
    public void addEcgData(short[][] leadArrays) {
        // Batch length comes from the first row, or from scaleBean's array when one is pending, so
        // every row read must be at least that long.
        int len = leadArrays[0].length;
        if(scaleBean != null){
            len = scaleBean.getDataArray().length;
        }
        // Each column on the report page shows len / leadColumes samples; len 1000 with 2 columns
        // gives 500. For speeds ordered after FORMFEED_25 this shrinks by 25 / speed value, so a
        // value of 50 turns 500 into 250.
        int pointAdd = len / leadColumes;
        if(leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()){
            pointAdd = (int)(pointAdd * 25.0f / (float)leadSpeedType.getValue());
        }
        //标准显示12导联
        for(int j=0;j<12;j++){
            for(int k=0;k<len;k++){
                // With scaleBean set, every lead receives the same samples.
                short point = 0;
                if(scaleBean != null){
                    point = scaleBean.getDataArray()[k];
                }else{
                    point = leadArrays[j][k];
                }
                // Leads 6-11, the right column, are flagged true and leads 0-5 false.
                boolean isPezoelectricLead = j > 5;
                // Outside the report page, every sample of the batch is appended.
                if(previewPageEnum != PreviewPageEnum.PAGE_REPORT){
                    leadManager.getleadList().get(j).addFilterPoint(point, isPezoelectricLead);
                }else{
                    if(recordOrderType == RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER){
                        // In-order mode gives each column its own slice. With pointAdd 500, leads
                        // 0-5 take samples 0-499 and leads 6-11 take samples 500-999.
                        int start = (j / 6) * pointAdd;//计算起始点
                        if(k < start || k >=(start + pointAdd)) continue;
                        leadManager.getleadList().get(j).addFilterPoint(point, isPezoelectricLead);
                    }else{
                        // Otherwise both columns show the same first pointAdd samples.
                        if(k >= pointAdd) continue;
                        leadManager.getleadList().get(j).addFilterPoint(point, isPezoelectricLead);
                    }
                }
            }
        }
        //rth 导联
        if(rth){
            // Every input row is scanned, not just the first twelve, to find the two configured
            // indexes. If both indexes are equal, one row feeds both leads 12 and 13.
            for(int j=0;j<leadArrays.length;j++){
                for(int k=0;k<len;k++){
                    short point = 0;
                    if(scaleBean != null){
                        point = scaleBean.getDataArray()[k];
                    }else{
                        point = leadArrays[j][k];
                    }
                    // The flag follows the source row index, not the display lead it lands in.
                    boolean isPezoelectricLead = j > 5;
                    if(j == rth1DataIndex) {
                        if (previewPageEnum != PreviewPageEnum.PAGE_REPORT) {
                            leadManager.getleadList().get(12).addFilterPoint(point, isPezoelectricLead);
                        } else {
                            // Full-width rows on the report page keep leadColumes * pointAdd
                            // samples, the span of all columns; with 2 columns and pointAdd 500
                            // that is the first 1000.
                            if (k >= leadColumes * pointAdd) continue;
                            leadManager.getleadList().get(12).addFilterPoint(point, isPezoelectricLead);
                        }
                    }

                    if(j == rth2DataIndex) {
                        if (previewPageEnum != PreviewPageEnum.PAGE_REPORT) {
                            leadManager.getleadList().get(13).addFilterPoint(point, isPezoelectricLead);
                        } else {
                            if (k >= leadColumes * pointAdd) continue;
                            leadManager.getleadList().get(13).addFilterPoint(point, isPezoelectricLead);
                        }
                    }
                }
            }
        }
        // scaleBean applies to a single batch only.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        // Leads are registered here first, so their indexes 0-13 exist before any data arrives and
        // before the background and labels are drawn.
        initDrawWave();
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    private void initDrawWave() {
        // Rows start one large grid square below gridRect.top. The left column is leadWidth wide
        // and begins one large square plus reportWaveOffsetLeft from the left edge.
        float startX = largeGridSpace;
        float x_start1 = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
        float x_stop1 = gridRect.left + largeGridSpace + leadWidth + reportWaveOffsetLeft;
        float y_start = gridRect.top + startX;
        for (int j = 0; j < 6; j++) {
            LeadManager.Lead lead = leadManager.new Lead(new RectF(x_start1, y_start, x_stop1, y_start+leadHeight));
            leadManager.addLead(lead);
            y_start += leadHeight;
        }

        // The right column begins where the left ends and runs to gridRect.right. It starts at the
        // same top, so its rows line up beside the left ones.
        float x_start2 = gridRect.left + largeGridSpace+ leadWidth + reportWaveOffsetLeft;
        float x_stop2 = gridRect.right;
        // The int cast truncates the top to a whole pixel, so the right column and extra rows can
        // sit up to one pixel above the left column.
        float y_start2 = (int) (gridRect.top + startX);
        for (int j = 0; j < 6; j++) {
            LeadManager.Lead lead = leadManager.new Lead(new RectF(x_start2, y_start2,
                    x_stop2, y_start2+leadHeight));
            leadManager.addLead(lead);
            y_start2 += leadHeight;
        }
        //添加自定义 导联
        if(rth){
            // Extra rows span from the left column's start to gridRect.right. They continue
            // downward from the bottom of the right column and take lead indexes 12 and 13.
            for(int i=0;i<2;i++){
                float custom_x_start1 = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
                float custom_x_stop1 = gridRect.right;
                LeadManager.Lead lead = leadManager.new Lead(new RectF(custom_x_start1, y_start2,
                        custom_x_stop1, y_start2+leadHeight));
                leadManager.addLead(lead);
                y_start2 += leadHeight;
            }
        }
    }

    @Override
    public void drawLeadInfo() {
        //循环画导联信息
        int y = (int) (gridRect.top + leadHeight / 2.0f + largeGridSpace);
        // The loop is bounded by the time ruler, not by leadLines. Each pass reads names at i and
        // leadLines + i, so leadNameList must cover both for every row visited.
        for(int i=0;y<=gridRect.bottom - timeRulerHeight;i++){
            boolean isFirstLead = i <= 1;
            if(i < leadLines){
                // Rows 6 and 7 are the rth rows. Their first drawLeadStandard flag is true only
                // when that lead type's ordinal comes after aVF.
                if(i == 6){
                    //显示人工胸导联
                    if(leadNameTypeRth1.ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal()){
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, true, false, true, true, isFirstLead, leadLines);
                    }else{
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, false, false, true, true, isFirstLead, leadLines);
                    }
                    updateFontPaintColor(i, true);
                }else if(i == 7){
                    //显示人工胸导联
                    if(leadNameTypeRth2.ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal()){
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, true, false, true, true, isFirstLead, leadLines);
                    }else{
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, false, false, true, true, isFirstLead, leadLines);
                    }
                    updateFontPaintColor(i, true);
                }else{
                    drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, false, false, false, true, isFirstLead, leadLines);
                    updateFontPaintColor(i, false);
                }
            }
            canvasBg.drawText(leadNameList.get(i), gridRect.left + largeGridSpace + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);

            // The second-column calibration mark is skipped on the two extra full-width rows.
            if(i < (leadLines - (rth ? 2 : 0))){
                drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 6 + leadWidth + reportWaveOffsetLeft, y, true, true, false, true, isFirstLead, leadLines);
            }

            // Right-column names use colour index i + 6 and list index leadLines + i. With
            // leadLines of 8, row 0's right name is entry 8.
            updateFontPaintColor(i+6, false);
            canvasBg.drawText(leadNameList.get(leadLines+i), gridRect.left + gridSpace * 7 + leadWidth + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);
            y += leadHeight;
        }
    }
}
