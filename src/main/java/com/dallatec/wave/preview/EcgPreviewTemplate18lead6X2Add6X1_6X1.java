package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

public class EcgPreviewTemplate18lead6X2Add6X1_6X1 extends BaseEcgPreviewTemplate {
    /**
     * When true, two extra rows (leads 6 and 7) show the channels picked by the two lead-name
     * types.
     */
    private boolean rth;

    private EcgSettingConfigEnum.LeadNameType leadNameTypeRth1;

    private EcgSettingConfigEnum.LeadNameType leadNameTypeRth2;
    /**
     * Input channel positions resolved once in the constructor. addEcgData compares each channel
     * index against them.
     */
    private int rth1DataIndex;
    private int rth2DataIndex;

    public EcgPreviewTemplate18lead6X2Add6X1_6X1(Context context, int width, int height, boolean drawReportGridBg, List<String> leadNameList,
                                                 float gainArray[], EcgSettingConfigEnum.LeadSpeedType leadSpeedType,boolean rth,EcgSettingConfigEnum.LeadNameType leadNameTypeRth1,EcgSettingConfigEnum.LeadNameType leadNameTypeRth2) {
        this.context = context;
        this.drawWidth = width;
        this.drawHeight = height;
        this.gainArray = gainArray;
        this.leadSpeedType = leadSpeedType;
        // rth adds two rows, so leadLines is the format's base count plus 2.
        int addRth = rth ? 2:0;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_6_2_6_1__6_1.getOriginalLeadLines()+addRth;
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_REPORT_18_6_2_6_1__6_1.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;
        this.rth = rth;
        this.leadNameTypeRth1 = leadNameTypeRth1;
        this.leadNameTypeRth2 = leadNameTypeRth2;
        rth1DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth1);
        rth2DataIndex = MainEcgManager.getInstance().getRthDataIndex(leadNameTypeRth2);
    }

    @Override
    public void addEcgData(short[][] data) {
        int lineCount = data.length;
        // The first channel's length sets the count for every channel. A pending scaleBean instead
        // supplies the count and identical samples for each channel, and speeds past FORMFEED_25
        // trim the batch: if getValue() returns 50, 1000 samples become 500.
        int dataCount = data[0].length;
        if (scaleBean != null)
            dataCount = scaleBean.getDataArray().length;
        if (leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()) {
            dataCount = (int) (dataCount * 25f / leadSpeedType.getValue());
        }
        for (int channel = 12; channel < lineCount; channel++) {
            for (int i = 0; i < dataCount; i++) {
                short rawData = 0;
                if (scaleBean != null)
                    rawData = scaleBean.getDataArray()[i];
                else
                    rawData = data[channel][i];
                boolean isfilter = true;

                // Channel 12 feeds lead 0. With 18 channels that fills leads 0 to 5 and leaves
                // leads 6 and 7 for rth.
                leadManager.getleadList().get(channel - 12).addFilterPoint(rawData, isfilter);
            }
        }
        if(rth) {//添加 rth1 rth2
            // Every channel is scanned, but only the one equal to rth1DataIndex feeds lead 6 and
            // the one equal to rth2DataIndex feeds lead 7. An index that matches no channel leaves
            // its lead empty, and equal indices feed both leads the same samples.
            for (int channel = 0; channel < data.length; channel++) {
                for (int i = 0; i < dataCount; i++) {
                    short rawData = 0;
                    if (scaleBean != null)
                        rawData = scaleBean.getDataArray()[i];
                    else
                        rawData = data[channel][i];
                    // Filtering follows the source channel: channels 0 to 5 are left unfiltered,
                    // and 6 and later are filtered.
                    boolean isfilter = channel > 5;
                    if(channel == rth1DataIndex){
                        leadManager.getleadList().get(6).addFilterPoint(rawData, isfilter);
                    }
                    if(channel == rth2DataIndex){
                        leadManager.getleadList().get(7).addFilterPoint(rawData, isfilter);
                    }
                }
            }
        }
        // Clearing it limits the scale override to this one call, for both the main and the rth
        // rows.
        scaleBean = null;
    }

    @Override
    public void initParams() {
        initDrawWave();
        // 画网格背景
        drawGridBg(canvasBg);
        // 画基本信息
        drawBase();
        // 画导联标准
        drawLeadInfo();
    }

    private void initDrawWave() {
        float lineRoundY = largeGridSpace;
        float left = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
        float top = gridRect.top + lineRoundY;
        float right = gridRect.right;
        float bottom;
        for (int i = 0; i < leadLines; i++) {
            // Rows are leadHeight tall, stacked from one large grid square below the grid top.
            // With top 0, largeGridSpace 50 and leadHeight 100, row 0 spans 50 to 150 and row 1
            // spans 150 to 250.
            bottom = top + leadHeight;
            RectF rectF = new RectF(left, top, right, bottom);
            LeadManager.Lead lead = leadManager.new Lead(rectF);
            leadManager.addLead(lead);
            top = bottom;
        }
    }

    @Override
    public void drawLeadInfo() {
        // Label baselines sit mid-row: with the same numbers, the first is at 50 + 100 / 2 = 100,
        // the centre of row 0.
        float startLeadY = gridRect.top + leadHeight / 2.0F + largeGridSpace;
        int index = 0;
        for (int y = (int) startLeadY; y <= gridRect.bottom - timeRulerHeight; y += leadHeight) {
            // Only the first two rows are passed as long leads.
            boolean longLead = index <= 1;
            if (index < leadLines){
                if(index == 6) {//rth1
                    // For the rth rows, lead-name types after aVF in the enum get true as the
                    // fifth argument and the others get false. The third and fourth flags and the
                    // colour flag are true only for these two rows.
                    if(leadNameTypeRth1.ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal())
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, true, false, true, true, longLead, leadLines);
                    else
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, false, false, true, true, longLead, leadLines);
                    updateFontPaintColor(index,true);
                }else if(index == 7) {//rth2
                    if(leadNameTypeRth2.ordinal() > EcgSettingConfigEnum.LeadNameType.aVF.ordinal())
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, true, false, true, true, longLead, leadLines);
                    else
                        drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, false, false, true, true, longLead, leadLines);
                    updateFontPaintColor(index,true);
                }else {
                    drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, y, true, false, false, false, longLead, leadLines);
                    updateFontPaintColor(index,false);
                }
            }
            // The name is drawn for every visited row, so leadNameList needs an entry for each.
            canvasBg.drawText(leadNameList.get(index), gridRect.left + largeGridSpace + reportWaveOffsetLeft, y - leadNameYOffset, fontPaint);
            index++;
        }
    }
}
