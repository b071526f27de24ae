/*
 * Configures a thermal auto-print page with 3 rows by 5 columns plus one rhythm lane. The
 * constructor sets the layout fields, the text scale and the result size. It prepares the page
 * bitmaps through setOtherBitmaps, then creates the result image and time-ruler image only when
 * their flags allow it. Inherited fields such as timeLen and printCollectWay are read only after
 * setOtherBitmaps.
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

public class AutoTemplate15Lead_3ch_1rhy extends BaseThermalAutoPrintTemplate {

	public AutoTemplate15Lead_3ch_1rhy(Context context,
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
		// Four tagged lanes against three non-rhythm rows; the extra lane is included in the
		// nLeadNum given to setOtherBitmaps.
		mTagNum = 4;
		mNoRhyNum = 3;
		printLeads = leads;
		int nLeadNum = mTagNum;
		nIndexBottomGet = 0;
		nTextScale = 125.0F / fSpeed;
		// Zeroing both result dimensions here means setOtherBitmaps and the result image both see
		// an empty result area.
		if (!autoPrintResult) {
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}

		boolean ifAIRhythm=false;
				
				// Without braces, the inner if runs only when the outer null checks pass, so a
				// null bean leaves ifAIRhythm false.
				if(selectReportBean!=null&& selectReportBean.getEcgMacureResultEnum()!=null)
				if(selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_LOCAL_AI||selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI)
				ifAIRhythm=true;

        String analysisVersionName = SettingManager.getAnalysisVersionName(selectReportBean);

		setOtherBitmaps(configBean,paintCommon, leads, nLeadNum, mNoRhyNum,
				nResultBitmapH, nResultTimeFlag, fGain, fSpeed,
				recordTimeInSeconds,ifAIRhythm,analysisVersionName);

		if (autoPrintResult) {
			resultBitmap = DrawECGData2Graph.createdResultBitmap(context,
					selectReportBean,
					configBean,
					patientInfo, nTextScale, paintCommon,
					nResultBitmapW, nResultBitmapH, recordTimeInSeconds,null);
		}
		
		//判断是否需要打印时间标尺
		boolean anotherPrntScl = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue();
		// The time ruler is made only if the TIME_RULER setting, found by its ordinal, is true.
		if(anotherPrntScl){
		timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale,printCollectWay.ordinal(),column,paintCommon,speedScaleFactor);
		}	
	}
}
