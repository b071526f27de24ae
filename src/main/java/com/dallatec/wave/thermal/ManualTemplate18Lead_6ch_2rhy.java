package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印 ，带心律,分段打印逻辑
 */
public class ManualTemplate18Lead_6ch_2rhy extends
		BaseThermalManualPrintTemplate {

	/**
	 * Eighteen-lead 6x2+6x1 mode with six leads plus two rhythm leads, giving eight leads laid out in six rows.
	 */
	public ManualTemplate18Lead_6ch_2rhy(ConfigBean configBean,
			List<LeadBean> arrReportHeads, int nReportBlockIndex,
			float[] arrXEachAxis, float nScaleValue, long businessId) {

		super();

		// Eight leads in six rows: the + 2 is the two rhythm leads, so the lead count is two more
		// than the row count.
		setManualBitmaps(configBean, paintCommon, arrReportHeads,
				6 + 2, // 真实导联数量
				// 根据选择打印导联方式而定
				6, // 行数
				nReportBlockIndex, arrXEachAxis, nScaleValue, businessId);
	}

}
