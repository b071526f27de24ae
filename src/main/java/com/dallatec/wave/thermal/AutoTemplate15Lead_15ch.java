/*
 * Configures a thermal auto-print page with one lead per row in a single column of 15 rows and no
 * rhythm lane. The constructor sets the layout fields and fixes a result-area height. It prepares
 * the page bitmaps through setOtherBitmaps, then builds the result image and, if the time-ruler
 * setting is on, the ruler image.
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

public class AutoTemplate15Lead_15ch extends BaseThermalAutoPrintTemplate {

	public AutoTemplate15Lead_15ch(Context context,
                                                    ConfigBean configBean,


                                      List<LeadBean> leads,
                                      PatientInfoBean patientInfo,
                                      MacureResultBean selectReportBean, 
                                      int nResultTimeFlag, 
                                      float[] fGain, 
                                      float fSpeed, 
                                      long recordTimeInSeconds,
                                      int pageNum, boolean autoPrintResult,
                                      float speedScaleFactor) {
	    super(configBean.getRecordSettingBean().getRecordOrderType(), pageNum);

		//15导联，15行1列
		row = 15;
		column = 1;
		// Tagged lanes equal the non-rhythm rows, so setOtherBitmaps gets 15 for both counts.
		mTagNum = 15;
		mNoRhyNum = 15;
		printLeads = leads;
		int nLeadNum = mTagNum;
		nIndexBottomGet = 0;
		nTextScale = 125.0F / fSpeed;
		// A fixed 450 result height is set first, so that the zeroing below can still override it
		// when no result is printed. The width is left at its inherited value.
		nResultBitmapH = 450;

		if (!autoPrintResult) {
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}
		boolean ifAIRhythm=false;

		// ifAIRhythm stays false for a null bean, a null result type, or any non-AI type.
		if(selectReportBean!=null&&selectReportBean.getEcgMacureResultEnum()!=null)
			if(selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_LOCAL_AI||selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI)
				ifAIRhythm=true;
		String analysisVersionName = SettingManager.getAnalysisVersionName(selectReportBean);

		setOtherBitmaps(configBean,paintCommon,


				leads, nLeadNum, mNoRhyNum,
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
		// The ruler is built only when the TIME_RULER entry, looked up by ordinal, is on.
		if(anotherPrntScl){
			timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale,printCollectWay.ordinal(),column,paintCommon,speedScaleFactor);
		}

	}
}
