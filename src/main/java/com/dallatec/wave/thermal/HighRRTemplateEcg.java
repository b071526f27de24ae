/*
 * Prepares a six-row manual rhythm printout. It estimates a heart rate for each lead from that
 * lead's first 10000 samples and picks time labels from the RR sampling duration and the lead
 * layout. It then passes the layout to setManualBitmaps. Finally it renders one 1200 x 60 label
 * bitmap per lead, holding the lead name and, on rows that carry a time, that time and the heart
 * rate. Only the constructor is defined here; drawing is inherited.
 */
package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dallatec.entity.LeadBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

/**
 * 手动心律打印
 */
public class HighRRTemplateEcg extends BaseThermalManualPrintTemplate {

    public HighRRTemplateEcg(ConfigBean configBean, List<LeadBean> arrReportHeads, short[][] dataPattern,
            float[] arrXEachAxis, float nScaleValue, long businessId) {

        SampleSettingConfigEnum.RRSampleTimeMode rrSampleTimeMode = configBean.getSampleSettingBean().getRrSampleTimeMode();

        int[] heartRate = new int[dataPattern.length];
        String[] arrTime = { "00:00", "00:10", "00:20", "00:30", "00:40", "00:50" };
        String[] arrLeadsStr = new String[arrTime.length];

        // The same 10000-sample buffer is refilled for each lead, so every row of dataPattern must
        // hold at least 10000 samples or arraycopy throws.
        short[] arrReportShort = new short[10000];
        for (int i = 0; i < dataPattern.length; i++) {
            System.arraycopy(dataPattern[i], 0, arrReportShort, 0,
                    arrReportShort.length);
            heartRate[i] = EcgDataManager
                    .getDataHeartRateTempByQrs(arrReportShort);
        }

        // 切换成 每行上面显示文字 格式
        if (configBean.getEcgSettingBean().getLeadShowStyleType() == EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_THREE_RR) {

            // In this layout only rows 0 and 3 get a time, the start and the halfway point: 180 s
            // gives 01:30, 300 s gives 02:30, and any other mode 00:30.
            if (rrSampleTimeMode == SampleSettingConfigEnum.RRSampleTimeMode.SECOND_180) {
                arrTime = new String[] { "00:00", "", "", "01:30", "", "" };
            } else if (rrSampleTimeMode == SampleSettingConfigEnum.RRSampleTimeMode.SECOND_300) {
                arrTime = new String[] { "00:00", "", "", "02:30", "", "" };
            } else {
                arrTime = new String[] { "00:00", "", "", "00:30", "", "" };
            }

        } else {
            // Otherwise the labels are six equal steps across the recording: 30 s for 180 s and 50
            // s for 300 s, while other modes keep the 10 s defaults.
            if (rrSampleTimeMode == SampleSettingConfigEnum.RRSampleTimeMode.SECOND_180) {
                arrTime = new String[] { "00:00", "00:30", "01:00", "01:30",
                        "02:00", "02:30" };
            } else if (rrSampleTimeMode == SampleSettingConfigEnum.RRSampleTimeMode.SECOND_300) {
                arrTime = new String[] { "00:00", "00:50", "01:40", "02:30",
                        "03:20", "04:10" };
            }

        }

        /** ------------- 心电波形绘制类 START ------------- */
        String strHRVAlgorithmVersion = SettingManager.getAnalysisVersionName(EcgMacureResultEnum.TYPE_LOCAL_HRV_RESULT);

        // Only the first lead's heart rate is passed on.
        setManualBitmaps(configBean, paintCommon, arrReportHeads,//
                arrReportHeads.size(), // 真实导联数量
                arrTime.length, // 行数
                heartRate[0], // 首个导联心率
                arrXEachAxis, nScaleValue, businessId, strHRVAlgorithmVersion // HRV 版本
        );

        /** ------------- 心电波形绘制类 END ------------- */

        // 准备手动心律 每一行 绘制的文字
        String strHeartRateText = BaseApplication.getInstance().getString(
                R.string.print_measure_hr);

        // This loop reads six heads and six rates, so arrReportHeads and dataPattern need at least
        // six entries. The tag loop below indexes the six-slot arrLeadsStr by head, so exactly six
        // heads fit. A negative rate prints "- -".
        for (int i = 0; i < arrTime.length; i++) {
            String strHeartRate = heartRate[i] >= 0 ? String.valueOf(heartRate[i]) : "- -";
            if (!TextUtils.isEmpty(arrTime[i])) {
                arrLeadsStr[i] = String.format("%s   %s %s:%s", arrReportHeads.get(i).getLeadName(), arrTime[i],
                        strHeartRateText, strHeartRate);
            } else {
                arrLeadsStr[i] = arrReportHeads.get(i).getLeadName();
            }
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(25);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.LEFT);

        Canvas canvas = new Canvas();

        // Text narrows as the scale value grows: 0.125 at nScaleValue 1000, 0.25 at 500.
        nTextScale = 0.125f;
        nTextScale /= (nScaleValue / 1000f);

        Matrix matrix = new Matrix();

        matrix.postScale(nTextScale, 1); // 横向缩放

        canvas.setMatrix(matrix);

        paint.setTextScaleX(nTextScale);

        nTagBitmapW = 1200;
        nTagBitmapH = 60;
        arrayBitMapHeadTag = new Bitmap[arrReportHeads.size()];

        // 每行画标签文字
        for (int y = 0; y < arrReportHeads.size(); y++) {

            // Each 60 px tag puts its text baseline 45 px (60 - 15) from the top.
            arrayBitMapHeadTag[y] = Bitmap.createBitmap(nTagBitmapW,
                    nTagBitmapH, Bitmap.Config.ALPHA_8);
            canvas.setBitmap(arrayBitMapHeadTag[y]);

            String strTargetText = arrLeadsStr[y];
            if (TextUtils.isEmpty(strTargetText) == false) {

                canvas.drawText(strTargetText, 0, nTagBitmapH - 15, paint);
            }
        }

        // 画标签
        int nHeadTagTypeTotal = 6;
        // Six head-tag read positions, all starting at zero.
        nIndexHeadTagGet = new int[nHeadTagTypeTotal];
        for (int i = 0; i < nHeadTagTypeTotal; i++) {
            nIndexHeadTagGet[i] = 0;
        }
    }

}
