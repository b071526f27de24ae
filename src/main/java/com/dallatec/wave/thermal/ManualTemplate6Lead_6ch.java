package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印
 */
public class ManualTemplate6Lead_6ch extends
		BaseThermalManualPrintTemplate {

	/**
	 * 6-lead mode: six leads laid out in six rows.
	 */
	public ManualTemplate6Lead_6ch(ConfigBean configBean,
			List<LeadBean> arrReportHeads, int nReportBlockIndex,
			float[] arrXEachAxis, float nScaleValue, long businessId) {

		super();

		// All six leads of the mode get a row each, so the lead count and row count are equal.
		setManualBitmaps(configBean, paintCommon, arrReportHeads,
				6, // 真实导联数量
				// 根据选择打印导联方式而定
				6, // 行数
				nReportBlockIndex, arrXEachAxis, nScaleValue, businessId);
	}

}
