/*
 * Configures a thermal auto-print page with 3 rows by 5 columns and no rhythm lane. The
 * constructor sets the layout fields and derives the text scale as 125 divided by speed. It has
 * setOtherBitmaps prepare the page bitmaps. It then builds the result image only when auto-print
 * is on, and the time-ruler image only when that report setting is on.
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

public class AutoTemplate15Lead_3ch extends BaseThermalAutoPrintTemplate {

	public AutoTemplate15Lead_3ch(Context context,
                                  ConfigBean configBean,
                                      List<LeadBean> leads,
                                      PatientInfoBean patientInfo,
                                      MacureResultBean selectReportBean,
                                      int nResultTimeFlag, 
                                      float[] fGain,
                                      float fSpeed,
                                      long recordTimeInSeconds,
                                      int pageNum,
                                      boolean autoPrintResult,
                                      float speedScaleFactor) {
	    super(configBean.getRecordSettingBean().getRecordOrderType(), pageNum);

		//15导联，3行5列
		row = 3;
		column = 5;
		// Three tagged lanes and three non-rhythm rows; equal counts mean no extra lane is passed
		// to setOtherBitmaps.
		mTagNum = 3;
		mNoRhyNum = 3;
		printLeads = leads;
		int nLeadNum = mTagNum;
		nIndexBottomGet = 0;
		// For example, 25 gives a scale of 5.0; the same scale is reused by the result and ruler
		// images.
		nTextScale = 125.0F / fSpeed;
		// This must run before setOtherBitmaps so that it receives a result height of 0 when
		// nothing is auto-printed.
		if (!autoPrintResult) {
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}
		
		boolean ifAIRhythm=false;
				
				// The nested ifs have no braces: only a non-null local or network AI result type
				// sets ifAIRhythm.
				if(selectReportBean!=null&&selectReportBean.getEcgMacureResultEnum()!=null)
				if(selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_LOCAL_AI||selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI)
				ifAIRhythm=true;
				String analysisVersionName = SettingManager.getAnalysisVersionName(selectReportBean);

		setOtherBitmaps(configBean,paintCommon, leads, nLeadNum, mNoRhyNum,
				nResultBitmapH, nResultTimeFlag, fGain, fSpeed,
				recordTimeInSeconds,ifAIRhythm,analysisVersionName);

		if (autoPrintResult) {
			resultBitmap = DrawECGData2Graph.createdResultBitmap(
					context,

					selectReportBean,
					configBean,
					patientInfo, nTextScale, paintCommon,
					nResultBitmapW, nResultBitmapH, recordTimeInSeconds,null);
		}
		
		//判断是否需要打印时间标尺
		boolean anotherPrntScl = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue();
		// The TIME_RULER ordinal indexes the settings list, so the list order must match that
		// enum.
		if(anotherPrntScl){
		timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale,printCollectWay.ordinal(),column,paintCommon,speedScaleFactor);
		}
	}
}
