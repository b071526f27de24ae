/*
 * Lays out and fills a six-lead ECG preview as two columns of leadLines rows each. The constructor
 * only stores settings. initParams must then run before addEcgData, because it creates the lead
 * areas in leadManager and paints the grid, calibration pulses and lead names onto canvasBg.
 * addEcgData sends each sample to its lead, and on the report page cuts the packet into per-column
 * segments. Leads are stored left column first, so list position leadLines + i is the right-hand
 * partner of row i.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.RectF;

import com.lib.common.util.log.KLog;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

import java.util.List;

/**
 * 6通 3X2 心电波形图绘制类
 *
 */
public class EcgPreViewSmartTemplate6Lead3X2 extends BaseEcgPreviewTemplate {

    /**
     * 创建6通 3X2 波形模板
     *
     * @param context           上下文
     * @param drawEcgWaveWidth  屏幕宽度
     * @param drawEcgWaveHeight 屏幕高度
     * @param leadSpeedType     导联速度
     */
    public EcgPreViewSmartTemplate6Lead3X2(Context context, int drawEcgWaveWidth, int drawEcgWaveHeight, boolean drawReportGridBg,
                                           List<String> leadNameList, float[] leadWaveFilterValue, EcgSettingConfigEnum.LeadSpeedType leadSpeedType) {
        this.context = context;
        this.drawWidth = drawEcgWaveWidth;
        this.drawHeight = drawEcgWaveHeight;
        this.gainArray = leadWaveFilterValue;
        this.leadSpeedType = leadSpeedType;
        this.leadLines = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_6_3_2.getOriginalLeadLines();
        this.leadColumes = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_6_3_2.getOriginalLeadColumns();
        this.leadNameList = leadNameList;
        this.drawReportGridBg = drawReportGridBg;

    }

    @Override
    public void addEcgData(short[][] newEcgData) {
        // Only leads that both have data and exist are fed. Before initParams has created any
        // leads this is zero, and nothing is added.
        int useddd = Math.min(newEcgData.length, leadManager.getleadList().size());
        // Row 0 is read even when scaleBean supplies the samples, so newEcgData must hold at least
        // one row.
        int packetLengh = newEcgData[0].length;
        if (scaleBean != null) {
            packetLengh = scaleBean.getDataArray().length;
        }
        // Width of one column's slice of the packet, cut further at faster paper speeds. A
        // 500-sample packet over 2 columns gives 250; at a speed value of 50 the scaling below
        // makes it 250 * 25 / 50 = 125.
        int smartCut = packetLengh / leadColumes;
        // 当前导联速度超过25mm以上,看做无屏走带模式
        if (leadSpeedType.ordinal() > EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25.ordinal()) {
            // 如果走带速度是50mm,截去1/2
            // 如果走带速度是100mm,截去3/4
            // 如果走带速度是250mm,截去9/10
            smartCut = (int) (smartCut * 25.0F / leadSpeedType.getValue());
        }
        for (int index = 0; index < useddd; index++) {
            for (int packetIndex = 0; packetIndex < packetLengh; packetIndex++) {
                short tmp;
                if (scaleBean != null) {
                    // A pending scaleBean replaces the packet with one shared array, so every lead
                    // receives the same samples.
                    tmp = scaleBean.getDataArray()[packetIndex];
                } else {
                    tmp = newEcgData[index][packetIndex];
                }
                // 如果是"回看界面",同时非计算均代, 由于要保持相邻三通数据一致,只取第一通对应的波形图的数据进行绘制,其他保持一致
                if (previewPageEnum == PreviewPageEnum.PAGE_REPORT && !averageTemplateMode) {
                    /**
                     * 连续模式 ,为了保持每个对应的导联都一致,需要拷贝同一行的数据进行绘制
                     */
                    if (recordOrderType == RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER) {

                        int groupWidth = smartCut;
                        // Leads are grouped three at a time by index / 3. With smartCut 250, leads
                        // 0-2 keep samples 0-249 and leads 3-5 keep 250-499, so the second group
                        // shows the next stretch of time.
                        int currentPageStartX = ((index / 3) * groupWidth);
                        if (packetIndex >= (currentPageStartX) && packetIndex < (currentPageStartX + groupWidth)) {
                            leadManager.getleadList().get(index).addFilterPoint(tmp, false);
                        }
                    }
                    /**
                     * 同步模式
                     */
                    else {
                        // Synchronous order: every lead keeps the same first smartCut samples, so
                        // all leads cover one time span.
                        if (packetIndex < smartCut) {
                            leadManager.getleadList().get(index).addFilterPoint(tmp, false);
                        }
                    }
                } else {
                    leadManager.getleadList().get(index).addFilterPoint(tmp, false);
                }
            }
        }
        // scaleBean applies to a single call; clearing it makes the next packet read newEcgData
        // again.
        scaleBean = null;
    }

    /**
     * Leads must exist before addEcgData runs, and lead info is drawn after the grid so names and
     * pulses appear over it.
     */
    @Override
    public void initParams() {
        // 初始化导联绘制参数
        initDrawWave();
        // 绘制网格背景
        drawGridBg(canvasBg);
        // 绘制基础部分(导联默认校准电压波形图)
        drawBase();
        // 绘制导联标定波及导联名称
        drawLeadInfo();
        KLog.i("MyTag", "initParams->top:" + gridRect.top, "leadHeight:" + leadHeight);
    }


    /***
     * 初始化6通的波形绘制范围的数据
     *
     */
    private void initDrawWave() {
        // The left column starts one large grid square inside the grid, shifted by
        // reportWaveOffsetLeft, and its first row begins one large square below the top.
        float startLeft = gridRect.left + largeGridSpace + reportWaveOffsetLeft;
        float startRight = startLeft + leadWidth;
        float startTop = gridRect.top + largeGridSpace;
        float startBottom = startTop + leadHeight;

        for (int row = 0; row < leadLines; row++) {
            // 定义矩形区域来显示图表
            RectF leadRect = new RectF(startLeft, startTop, startRight, startBottom);
            // 生成波形DRAWER数据对象
            LeadManager.Lead lead = leadManager.new Lead(leadRect);
            leadManager.addLead(lead);
            startTop = startBottom;
            startBottom = startTop + leadHeight;
        }
        // The right column begins where the left one ends and runs to the grid's right edge. It
        // restarts at the same top so its rows line up with the left column.
        startLeft = gridRect.left + largeGridSpace + leadWidth + reportWaveOffsetLeft;
        startRight = gridRect.right;
        startTop = gridRect.top + largeGridSpace;
        startBottom = startTop + leadHeight;

        for (int row = 0; row < leadLines; row++) {
            // 定义矩形区域来显示图表
            RectF leadRect = new RectF(startLeft, startTop, startRight, startBottom);
            // 生成波形DRAWER数据对象
            LeadManager.Lead lead = leadManager.new Lead(leadRect);
            leadManager.addLead(lead);
            startTop = startBottom;
            startBottom = startTop + leadHeight;
        }

    }

    /**
     * 绘制导联信息
     */
    @Override
    public void drawLeadInfo() {
        // 绘制标定信号
        float centerY = gridRect.top + leadHeight * 0.5F + largeGridSpace;
        int index = 0;
        // Rows are counted from the grid height rather than from leadLines, and stop once a row
        // centre would fall into the time ruler. The grid height must therefore keep the row count
        // within leadNameList.
        while (centerY <= gridRect.bottom - timeRulerHeight) {
            drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 3 + reportWaveOffsetLeft, centerY, false, false, false, false, false, leadLines);

            drawLeadStandard(canvasBg, leadStandardPaint, gridRect.left + gridSpace * 6 + reportWaveOffsetLeft + leadWidth, centerY, false, true, false, false, false, leadLines);

            updateFontPaintColor(index, false);
            canvasBg.drawText(leadNameList.get(index), gridRect.left + largeGridSpace + reportWaveOffsetLeft, centerY - leadNameYOffset, fontPaint);

            // The right-column name is taken from position leadLines + index, matching the lead
            // order built in initDrawWave. Its colour uses index + 3.
            updateFontPaintColor(index + 3, false);
            canvasBg.drawText(leadNameList.get(leadLines + index), gridRect.left + gridSpace * 8 + reportWaveOffsetLeft + leadWidth, centerY - leadNameYOffset, fontPaint);
            index++;
            centerY += leadHeight;
        }

    }

    /**
     * 绘制各导联的测量信息
     */
    public void drawLeadMacureInfo(List<String> leadmacureList) {
        // A null or empty list draws nothing. Otherwise each row reads positions index and
        // leadLines + index.
        if (leadmacureList != null && leadmacureList.size() != 0) {
            float gapTop = 20;
            int index = 0;
            // The first baseline is the first row's centre plus a fixed gap of 20, truncated by
            // the int cast; each later row adds leadHeight. The loop runs to gridRect.bottom
            // without leaving room for the time ruler.
            float startTop = (int) (gridRect.top + leadHeight / 2.0F + largeGridSpace + gapTop);

            // 逐行绘制左右两列导联的测量数据
            while (startTop <= gridRect.bottom) {
                canvasBg.drawText(leadmacureList.get(index), gridRect.left + largeGridSpace + reportWaveOffsetLeft, startTop - gridSpace + largeGridSpace, fontPaint);

                // Right-column text starts seven small squares past leadWidth, one square left of
                // where the right lead name is drawn.
                canvasBg.drawText(leadmacureList.get(leadLines + index), gridRect.left + gridSpace * 7 + leadWidth + reportWaveOffsetLeft, startTop - gridSpace + largeGridSpace, fontPaint);

                index++;
                startTop += leadHeight;
            }
        }
    }

}
