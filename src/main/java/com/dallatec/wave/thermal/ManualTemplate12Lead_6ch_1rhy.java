/*
 * Sets up a manual print through the inherited setManualBitmaps with seven leads (6 + 1) but six
 * rows, so there is one lead more than rows; drawing is inherited.
 */
package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印  带节律
 */
public class ManualTemplate12Lead_6ch_1rhy extends BaseThermalManualPrintTemplate {

	public ManualTemplate12Lead_6ch_1rhy(ConfigBean configBean,
										 List<LeadBean> arrReportHeads, int nReportBlockIndex,
										 float[] arrXEachAxis, float nScaleValue, long businessId) {

		setManualBitmaps(configBean,paintCommon, arrReportHeads,
				6 + 1, // 真实导联数量
						// 根据选择打印导联方式而定
				6, // 行数
				nReportBlockIndex, arrXEachAxis, nScaleValue, businessId);
	}

}
