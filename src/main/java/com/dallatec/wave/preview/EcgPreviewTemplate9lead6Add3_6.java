/*
 * Shows a real-time ECG preview as full-width stacked rows for the FORMAT_REPORT_9_6_3__6 style,
 * fed from input rows 0-5 only. initParams creates the rows before drawing the grid and the lead
 * info. addEcgData writes input row j to lead j, which needs at least six rows. A pending
 * scaleBean replaces every input row for one call and is then cleared.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 实时监测-9导联,6+3+6
 */
public class EcgPreviewTemplate9lead6Add3_6 extends BaseEcgPreviewTemplate{


    public EcgPreviewTemplate9lead6Add3_6(Context context, int drawWidth,
                                           int drawHeight, boolean drawReportGridBg, List<String> leadNameList, float[] gainArray,
                                          EcgSettingConfigEnum.LeadSpeedType leadSpeedType){
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;

        leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_9_6_3__6.getOriginalLeadLines();
        leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_9_6_3__6.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] leadArrays) {
        int len = leadArrays[0].length;
        if(scaleBean != null){
            len = scaleBean.getDataArray().length;
        }
        // The whole batch is used, cut by 25 / speed value for speeds ordered after FORMFEED_25.
        // With len 400 and a value of 50 this gives 200 samples per lead.
        int pointAdd = len;
        if(leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()){
            pointAdd = (int)(pointAdd * 25.0f / (float)leadSpeedType.getValue());
        }
        // Only the first six input rows are shown and later rows are ignored, so the j > 5 flag
        // below is always false here.
        for(int j=0;j<6;j++){
            for(int k=0;k<pointAdd;k++){
                short point = 0;
                if(scaleBean != null){
                    point = scaleBean.getDataArray()[k];
                }else{
                    point = leadArrays[j][k];
                }
                boolean isPezoelectricLead = j > 5;
                leadManager.getleadList().get(j).addFilterPoint(point, isPezoelectricLead);
            }
        }
        // scaleBean covers a single batch only.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        initDrawWave();
        drawGridBg(canvasBg);
        drawBase();
        drawLeadInfo();
    }

    private void initDrawWave() {
        float startX = largeGridSpace;
        float x_start = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
        float x_stop = gridRect.right;
        float y_start = gridRect.top + startX;
        // One full-width row per line, stacked from one large square below gridRect.top. Lead
        // index equals row index.
        for (int j = 0; j < leadLines; j++) {
            LeadManager.Lead lead = leadManager.new Lead(new RectF(x_start, y_start, x_stop, y_start+leadHeight));
            leadManager.addLead(lead);
            y_start += leadHeight;
        }
    }

    @Override
    public void drawLeadInfo() {
        //循环画导联信息
        int y = (int) (gridRect.top + leadHeight / 2.0f + largeGridSpace);
        // The loop runs while the row centre stays above the time ruler, so leadNameList must hold
        // a name for every row visited, even past leadLines.
        for(int i=0;y<=gridRect.bottom - timeRulerHeight;i++){
            boolean isFirstLead = i <= 1;
            if(i < leadLines){
                // The first flag is true only for rows after the sixth.
                drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, i > 5, false, false, false, isFirstLead, leadLines);
            }
            updateFontPaintColor(i, false);
            canvasBg.drawText(leadNameList.get(i), gridRect.left + largeGridSpace + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);
            y += leadHeight;
        }
    }
}
