/*
 * Sets up a manual print by passing fifteen for both the lead count and the row count to the
 * inherited setManualBitmaps, along with the block index and scale values.
 */
package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * 手动心律打印
 */
public class ManualTemplate15Lead_15ch extends
		BaseThermalManualPrintTemplate{

	public ManualTemplate15Lead_15ch(ConfigBean configBean,
									 List<LeadBean> arrReportHeads, int nReportBlockIndex,
									 float[] arrXEachAxis, float nScaleValue,
									 long businessId) {

		super();

		setManualBitmaps(configBean, paintCommon,arrReportHeads,
				15, // 真实导联数量
				// 根据选择打印导联方式而定
				15, // 行数
				nReportBlockIndex,
				arrXEachAxis, nScaleValue,
				businessId);

	}

}
