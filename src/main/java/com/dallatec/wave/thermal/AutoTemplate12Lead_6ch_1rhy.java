/*
 * Configures a thermal auto-print page with leads in 6 rows by 2 columns plus one more tagged
 * lane. Each constructor fills the inherited layout fields and derives the text scale from paper
 * speed. It then lets setOtherBitmaps prepare the page bitmaps, and optionally builds the result
 * image and time-ruler image through DrawECGData2Graph. Both constructors follow the same order
 * and differ only in the jump-type text and the ruler scale factor.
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

public class AutoTemplate12Lead_6ch_1rhy extends BaseThermalAutoPrintTemplate {

	public AutoTemplate12Lead_6ch_1rhy(Context context,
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

		//12导联1节律，6行2列
		row = 6;
		column = 2;
		// Seven tagged lanes against six non-rhythm rows; nLeadNum takes the seven, so
		// setOtherBitmaps receives the larger count.
		mTagNum = 7;
		mNoRhyNum = 6;
		printLeads = leads;
		int nLeadNum = mTagNum;
		nIndexBottomGet = 0;
		// Inverse of speed: 25 gives 5.0 and 50 gives 2.5. Because this is float division, a speed
		// of 0 yields Infinity rather than an exception.
		nTextScale = 125.0F / fSpeed;
		// The result size must be zeroed before setOtherBitmaps and createdResultBitmap read it;
		// otherwise the inherited sizes remain.
		if (!autoPrintResult) {
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}
		
		boolean ifAIRhythm=false;
				
				// The nested ifs have no braces, so ifAIRhythm becomes true only when the bean and
				// its result type are non-null and the type is local or network AI.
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
					nResultBitmapW, nResultBitmapH, recordTimeInSeconds, null);
		}
		
				//判断是否需要打印时间标尺
		boolean anotherPrntScl = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue();
		// The setting is read by the TIME_RULER ordinal, so the settings list must follow that
		// enum's order. timeLen and printCollectWay are inherited fields, read here after
		// setOtherBitmaps.
		if(anotherPrntScl){
		timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale,printCollectWay.ordinal(),column,paintCommon,speedScaleFactor);
		}
	}
	/**结果图附带跳转类型内容，时间标尺不做速度缩放*/
	public AutoTemplate12Lead_6ch_1rhy(Context context,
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
									   String mStrJumpTypeContent) {
		super(configBean.getRecordSettingBean().getRecordOrderType(), pageNum);

		//12导联1节律，6行2列
		row = 6;
		column = 2;
		mTagNum = 7;
		mNoRhyNum = 6;
		printLeads = leads;
		int nLeadNum = mTagNum;
		nIndexBottomGet = 0;
		nTextScale = 125.0F / fSpeed;
		if (!autoPrintResult) {
			nResultBitmapH = 0;
			nResultBitmapW = 0;
		}

		boolean ifAIRhythm=false;

		if(selectReportBean!=null&&selectReportBean.getEcgMacureResultEnum()!=null)
			if(selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_LOCAL_AI||selectReportBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI)
				ifAIRhythm=true;
		String analysisVersionName = SettingManager.getAnalysisVersionName(selectReportBean);

		setOtherBitmaps(configBean,paintCommon, leads, nLeadNum, mNoRhyNum,
				nResultBitmapH, nResultTimeFlag, fGain, fSpeed,
				recordTimeInSeconds,ifAIRhythm,analysisVersionName);

		if (autoPrintResult) {
			// Unlike the other constructor, the jump-type text is passed to the result image
			// instead of null.
			resultBitmap = DrawECGData2Graph.createdResultBitmap(
					context,

					selectReportBean,
					configBean,
					patientInfo, nTextScale, paintCommon,
					nResultBitmapW, nResultBitmapH, recordTimeInSeconds, mStrJumpTypeContent);
		}

		//判断是否需要打印时间标尺
		boolean anotherPrntScl = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue();
		if(anotherPrntScl){
			// The ruler is built with a scale factor of 0 instead of a caller-supplied
			// speedScaleFactor.
			timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale,printCollectWay.ordinal(),column,paintCommon,0);
		}

	}
}
