package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印 ，带心律,分段打印逻辑
 */
public class ManualTemplate9Lead_3ch_3rhy extends
		BaseThermalManualPrintTemplate {

	/**
	 * 9-lead mode with three leads plus three rhythm leads, giving six leads laid out in three rows.
	 */
	public ManualTemplate9Lead_3ch_3rhy(ConfigBean configBean,
			List<LeadBean> arrReportHeads, int nReportBlockIndex,
			float[] arrXEachAxis, float nScaleValue, long businessId) {

		super();

		// Six leads in three rows: the 3 + 3 count includes the three rhythm leads, so there are
		// twice as many leads as rows.
		setManualBitmaps(configBean, paintCommon, arrReportHeads,
				3 + 3, // 真实导联数量
				// 根据选择打印导联方式而定
				3, // 行数
				nReportBlockIndex, arrXEachAxis, nScaleValue, businessId);
	}

}
