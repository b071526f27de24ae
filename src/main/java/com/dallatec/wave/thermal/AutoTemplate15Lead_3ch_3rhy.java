/*
 * Configures a thermal auto-print page with 3 rows by 5 columns plus three rhythm lanes. The
 * constructor sets the lane counts, scales text by 125 over speed, and prepares bitmaps through
 * setOtherBitmaps. It adds the result image and time-ruler image when their flags are set.
 */
package com.dallatec.wave.thermal;

import android.content.Context;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class AutoTemplate15Lead_3ch_3rhy extends BaseThermalAutoPrintTemplate {

	public AutoTemplate15Lead_3ch_3rhy(Context context,ConfigBean configBean,
            List<LeadBean> leads,
            PatientInfoBean patientInfo,
            MacureResultBean selectReportBean, 
            int nResultTimeFlag, 
            float[] fGain, 
            float fSpeed, 
            long recordTimeInSeconds,
            int pageNum, boolean autoPrintResult, float speedScaleFactor) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), pageNum);

		//15导联，3行5列，3节律
		row = 3;
		column = 5;
		// Six tagged lanes against three non-rhythm rows, leaving three lanes beyond the grid;
		// setOtherBitmaps receives six.
		mTagNum = 6;
		mNoRhyNum = 3;
		printLeads = leads;
		int nLeadNum = mTagNum;
		nIndexBottomGet = 0;
		nTextScale = 125.0F / fSpeed;
		// Must precede setOtherBitmaps so that a page with no result reserves a height of 0.
		if (!autoPrintResult) {
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}
		
		boolean ifAIRhythm=false;
		
		// A null bean or result type, or any non-AI type, leaves ifAIRhythm false.
		if(selectReportBean!=null&&selectReportBean.getEcgMacureResultEnum()!=null)
		if(selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_LOCAL_AI||selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI)
		ifAIRhythm=true;

        String analysisVersionName = SettingManager.getAnalysisVersionName(selectReportBean);

		setOtherBitmaps(configBean,paintCommon, leads, nLeadNum, mNoRhyNum,
				nResultBitmapH, nResultTimeFlag, fGain, fSpeed,
				recordTimeInSeconds,ifAIRhythm,analysisVersionName);

		if (autoPrintResult) {
			resultBitmap = DrawECGData2Graph.createdResultBitmap(context,
					selectReportBean, configBean,
					patientInfo, nTextScale, paintCommon,
					nResultBitmapW, nResultBitmapH, recordTimeInSeconds,null);
		}
		
		//判断是否需要打印时间标尺
		boolean anotherPrntScl = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue();
		// Depends on the settings list being ordered like the enum whose TIME_RULER ordinal
		// indexes it.
		if(anotherPrntScl){
		timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale,printCollectWay.ordinal(),column,paintCommon,speedScaleFactor);
		}
	}
}
