package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印 ，带心律,分段打印逻辑
 */
public class ManualTemplate9Lead_3ch_1rhy extends
		BaseThermalManualPrintTemplate {

	/**
	 * 9-lead mode with three leads plus one rhythm lead, giving four leads laid out in three rows.
	 */
	public ManualTemplate9Lead_3ch_1rhy(ConfigBean configBean,
			List<LeadBean> arrReportHeads, int nReportBlockIndex,
			float[] arrXEachAxis, float nScaleValue, long businessId) {

		super();

		// Four leads in three rows: the 3 + 1 count includes the rhythm lead, so the lead count is
		// one more than the row count.
		setManualBitmaps(configBean, paintCommon, arrReportHeads,
				3 + 1, // 真实导联数量
				// 根据选择打印导联方式而定
				3, // 行数
				nReportBlockIndex, arrXEachAxis, nScaleValue, businessId);
	}

}
