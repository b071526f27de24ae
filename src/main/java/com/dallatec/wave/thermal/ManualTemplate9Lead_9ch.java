package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印
 */
public class ManualTemplate9Lead_9ch extends
		BaseThermalManualPrintTemplate {

	/**
	 * 9-lead mode: nine leads laid out in nine rows.
	 */
	public ManualTemplate9Lead_9ch(ConfigBean configBean,
			List<LeadBean> arrReportHeads, int nReportBlockIndex,
			float[] arrXEachAxis, float nScaleValue, long businessId) {

		super();

		// All nine leads of the mode get a row each, so the lead count and row count are both
		// nine.
		setManualBitmaps(configBean, paintCommon, arrReportHeads,
				9, // 真实导联数量
				// 根据选择打印导联方式而定
				9, // 行数
				nReportBlockIndex, arrXEachAxis, nScaleValue, businessId);
	}

}
