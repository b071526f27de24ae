/*
 * Shows a real-time ECG preview in the FORMAT_FRANK style, with one full-width row per line
 * stacked from the top. addEcgData copies each input row j into lead j, so leadArrays must not
 * have more rows than leadLines. A pending scaleBean replaces every input row for one call and is
 * then cleared. Unlike the other templates, drawLeadInfo never calls updateFontPaintColor, so
 * names appear in fontPaint's current colour.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

/**
 * 实时监测-Frank格式
 */
public class EcgPreviewTemplateFrank extends BaseEcgPreviewTemplate{


    public EcgPreviewTemplateFrank(Context context, int drawWidth,
                                              int drawHeight, boolean drawReportGridBg, List<String> leadNameList, float[] gainArray, EcgSettingConfigEnum.LeadSpeedType leadSpeedType){
        this.context = context;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_FRANK.getOriginalLeadLines();
        leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_FRANK.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
    }

    @Override
    public void addEcgData(short[][] leadArrays) {
        int leadNumber = leadArrays.length;
        int len = leadArrays[0].length;
        if(scaleBean != null){
            len = scaleBean.getDataArray().length;
        }
        // The whole batch is used, cut by 25 / speed value for speeds ordered after FORMFEED_25.
        // With len 300 and a value of 50 this gives 150 samples per lead.
        int pointAdd = len;
        if(leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()){
            pointAdd = (int)(pointAdd * 25.0f / (float)leadSpeedType.getValue());
        }
        for(int j=0;j<leadNumber;j++){
            for(int k=0;k<pointAdd;k++){
                short point = 0;
                if(scaleBean != null){
                    point = scaleBean.getDataArray()[k];
                }else{
                    point = leadArrays[j][k];
                }
                // The flag is true only for input rows after the sixth.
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
        // Rows stack downward from one large square below gridRect.top. Each spans from one large
        // square plus reportWaveOffsetLeft to gridRect.right.
        float y_start = gridRect.top + startX;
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
        // The loop runs while the row centre stays above the time ruler, not up to leadLines, so
        // leadNameList needs a name for every row visited. Calibration marks appear only on rows
        // below leadLines.
        for(int i=0;y<=gridRect.bottom - timeRulerHeight;i++){
            boolean isFirstLead = i <= 1;
            if(i < leadLines){
                drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, i > 5, false, false, false, isFirstLead, leadLines);
            }
            canvasBg.drawText(leadNameList.get(i), gridRect.left + largeGridSpace + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);
            y += leadHeight;
        }
    }
}
