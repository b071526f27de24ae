package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印
 */
public class ManualTemplate18Lead_18ch extends
		BaseThermalManualPrintTemplate {

	/**
	 * Eighteen-lead mode: eighteen leads laid out in eighteen rows.
	 */
	public ManualTemplate18Lead_18ch(ConfigBean configBean,
			List<LeadBean> arrReportHeads, int nReportBlockIndex,
			float[] arrXEachAxis, float nScaleValue, long businessId) {

		super();

		// All eighteen leads get a row each, the largest row count of these templates.
		setManualBitmaps(configBean, paintCommon, arrReportHeads,
				18, // 真实导联数量
				// 根据选择打印导联方式而定
				18, // 行数
				nReportBlockIndex, arrXEachAxis, nScaleValue, businessId);
	}

}
