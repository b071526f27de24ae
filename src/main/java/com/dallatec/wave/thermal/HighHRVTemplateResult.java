/*
 * Builds one HRV report page as a pre-rendered alpha-only bitmap when constructed, then feeds it
 * to the printer slice by slice. The constructor draws a two-column patient header, an optional
 * block of RR-interval, time-domain and frequency-domain figures, diagnosis text with an optional
 * signature, and finally a heart rate trend plus five RR charts along the bottom. The print task
 * then calls the three-argument drawEcg repeatedly. Each call copies the next strip of
 * resultBitmap into the task's circular bitmap and moves the write index and nIndexResultBitmap
 * forward. The constructor must therefore finish before any drawEcg call, and nIndexResultBitmap
 * is the cursor that successive calls share.
 */
package com.dallatec.wave.thermal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.RRAnalysisResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.print.thermal.PrintTask;
import com.lib.common.BaseApplication;
import com.lib.common.util.BitmapUtil;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;
import java.util.Locale;

/**
 * 模板描述：大报告高HRV打印模板
 *
*/
public class HighHRVTemplateResult extends  BaseThermalPrintTemplate{

	/**
	 * 文本列的横向单位宽度
	 */
	private int GRID_WIDTH = 200;

	private int TEXT_MARGIN = 1000;

	/**
	 * Rendered once in the constructor; drawEcg only reads from it, starting at the column held in
	 * nIndexResultBitmap.
	 */
	Bitmap resultBitmap = null;

	/**
	 * Full width of the rendered page, in pixels; it is also the width of the heart rate trend
	 * area, of which the trend chart gets 3/5.
	 */
	int nResultBitmapW = 12900;

	/**
	 * Column of resultBitmap where the next drawEcg call starts copying; each call advances it by
	 * the count that drawResultBitmap returns.
	 */
	int nIndexResultBitmap = 0;

	/**
	 * Narrower width shared by the five RR charts, so that each chart gets 12000 / 5 = 2400
	 * pixels.
	 */
	private int nRealResultBitMapW = 12000;

	public HighHRVTemplateResult(Context context,ConfigBean configBean, MacureResultBean macureResultBean, PatientInfoBean patientInfoconfigBean, short[][] data,long timestamp) {
		super();
		// ALPHA_8 keeps only coverage, so everything drawn here carries no colour; the height
		// comes from the print task so strips line up with the printer bitmap.
		int nResultBitmapH = PrintTask.getBitmapHeight();
		resultBitmap = Bitmap.createBitmap(nResultBitmapW, nResultBitmapH, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(resultBitmap);
		List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
		// The report-setting list is indexed by enum ordinal, so the list must hold at least as
		// many entries as that enum; a measurement whose result type is TYPE_NONE turns the RR
		// block off even when the setting is on.
		boolean is_PrintRRInterval = reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue();
		if (macureResultBean!=null){
			if (macureResultBean.getEcgMacureResultEnum()== EcgMacureResultEnum.TYPE_NONE){
				is_PrintRRInterval=false;
			}
		}
		// A fresh bitmap is wiped to fully transparent with CLEAR so that every pixel starts with
		// zero coverage before any text goes on.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Baseline of the first text row, pushed down by the same PrintTask offset that is later
		// subtracted from the chart area.
		int y = 42 + PrintTask.getMnPaperBrighe();
		paintCommon.setAntiAlias(true);
		paintCommon.setTextSize(25);
		paintCommon.setTextAlign(Paint.Align.LEFT);
		// A scale of 5 stretches each glyph five times wider, which is why the columns below sit
		// thousands of pixels apart.
		paintCommon.setTextScaleX(5f);

		Paint.FontMetrics fontMetrics = paintCommon.getFontMetrics();
		// One text row's height; every later y is y plus a whole multiple of this value.
		float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;

		//文本列宽
		int nColunmW = 800;
		//右边信息列起始x坐标
		int nRightColumnX = 4000;

		// Patient-info switches are also looked up by PatientInfoConfigType ordinal, one boolean
		// per field.
		List<PatientInfoConfigBean> configList = configBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
		// 第一行：病历号与姓名
		canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_id) + ":%s\t" + BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name) + ":%s ",
				patientInfoconfigBean.getPatientNumber(), TextUtils.isEmpty(patientInfoconfigBean.getArchivesName()) ? "" : patientInfoconfigBean.getArchivesName()), 0, y, paintCommon);
		String gender = "";
		if (!TextUtils.isEmpty(patientInfoconfigBean.getSex())) {
			// The stored sex must be a decimal string that indexes Sex.values(); a non-numeric
			// value makes parseInt throw, and an out-of-range value makes the array lookup throw.
			gender = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoconfigBean.getSex())].getName();
		}
		String archfilesAge =  PatientInfoManager.getInstance().getarchivesAge(patientInfoconfigBean);//获取基本信息年龄
		String age = String.format("%s:%s", BaseApplication.getInstance().getString(R.string.print_export_patient_age),archfilesAge) ;
		//身高/体重单位，[0]为身高单位，[1]为体重单位
		String[] costParts;
		// The unit name is split on "/", with [0] used after the height and [1] after the weight,
		// so the name must contain a slash whenever a weight is printed.
		if (patientInfoconfigBean.getHwUnit() != null) {
			costParts = patientInfoconfigBean.getHwUnit().getName().split("/");
		}else{
			costParts = configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
		}
		String sexLabel = BaseApplication.getInstance().getString(R.string.print_export_patient_sex);
		String height = TextUtils.isEmpty(patientInfoconfigBean.getHeight()) ? "" : patientInfoconfigBean.getHeight();
		String weight = TextUtils.isEmpty(patientInfoconfigBean.getWeight()) ? "" : patientInfoconfigBean.getWeight();
		// 第二行：性别、年龄及按配置显示的身高/体重
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue()
				&& configList.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
			// Row 1 of the left column; a unit is appended only when its value is non-empty, so a
			// blank height prints no stray unit.
			canvas.drawText(String.format(sexLabel + ":%s\t%s %s%s \t %s%s", gender, age, height,
					TextUtils.isEmpty(patientInfoconfigBean.getHeight()) ? "" : costParts[0],
					weight,
					TextUtils.isEmpty(patientInfoconfigBean.getWeight()) ? "" : costParts[1]), 0, y + fontTotalHeight, paintCommon);
		} else if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
			canvas.drawText(String.format(sexLabel + ":%s\t%s\t%s%s ", gender, age, height,
					TextUtils.isEmpty(patientInfoconfigBean.getHeight()) ? "" : costParts[0]), 0, y + fontTotalHeight, paintCommon);
		} else if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue()) {
			canvas.drawText(String.format(sexLabel + ":%s\t%s\t%s%s ", gender, age, weight,
					TextUtils.isEmpty(patientInfoconfigBean.getWeight()) ? "" : costParts[1]), 0, y + fontTotalHeight, paintCommon);
		} else {
			canvas.drawText(String.format(sexLabel + ":%s\t%s", gender, age), 0, y + fontTotalHeight, paintCommon);
		}
		// The pacemaker text shares row 1 but is drawn at x = 2.5 * 800 = 2000, and only when both
		// the patient flag and the data flag are set.
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER.ordinal()).isValue()) {
			if (patientInfoconfigBean.isPacemaker() && patientInfoconfigBean.isDataPacemaker()) {
				String pacemaker = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
				canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", pacemaker),
						2.5f * nColunmW, y + fontTotalHeight, paintCommon);
			} else {
				BaseApplication.getInstance().getString(R.string.print_pacemaker_off);
			}
		}
		int leftRowIndex;//左侧文本行序号
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.RACE.ordinal()).isValue()) {
			// A race index outside 0..Race.values().length-1, including -1, prints an empty value
			// instead of indexing the enum.
			String race = patientInfoconfigBean.getRace() > -1 && patientInfoconfigBean.getRace() < PatientSettingConfigEnum.Race.values().length
					? PatientSettingConfigEnum.Race.values()[patientInfoconfigBean.getRace()].getName() : "";
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_race) + ":%s", race),
					0, 2 * fontTotalHeight + y, paintCommon);
			leftRowIndex = 2;
		} else {
			leftRowIndex = 1;
		}
		// leftRowIndex holds the last used left row: 1 without race, 2 with it; bed number takes
		// the next row at x 2000, e.g. row 3 when race is on.
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.BED_NUMBER.ordinal()).isValue()) {
			leftRowIndex++;
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_bed_number) + ":%s",
					TextUtils.isEmpty(patientInfoconfigBean.getBedNo()) ? "" : patientInfoconfigBean.getBedNo()),
					2.5f * nColunmW, leftRowIndex * fontTotalHeight + y, paintCommon);
		}
		//右边信息列
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DEPARTMENT.ordinal()).isValue()) {
			// The apply department always sits on right-hand row 0, beside the ID line.
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_apply_department) + ":%s",
					TextUtils.isEmpty(patientInfoconfigBean.getApplyDepartment()) ? "" : patientInfoconfigBean.getApplyDepartment()),
					nRightColumnX, 0 * fontTotalHeight + y, paintCommon);
		}
		int m_RightRowIndex;//右侧文本行序号
		// The apply doctor is fixed to row 1; each later right-hand field takes the next free row,
		// so disabled fields leave no gaps.
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DOCTOR.ordinal()).isValue()) {
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_apply_doctor) + ":%s",
					TextUtils.isEmpty(patientInfoconfigBean.getApplyDoctor()) ? "" : patientInfoconfigBean.getApplyDoctor()),
					nRightColumnX, 1 * fontTotalHeight + y, paintCommon);
			m_RightRowIndex = 1;
		} else {
			m_RightRowIndex = 0;
		}
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DEPARTMENT.ordinal()).isValue()) {
			m_RightRowIndex++;
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_check_department) + ":%s",
					TextUtils.isEmpty(patientInfoconfigBean.getCheckDepartment()) ? "" : patientInfoconfigBean.getCheckDepartment()),
					nRightColumnX, m_RightRowIndex * fontTotalHeight + y, paintCommon);
		}
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DOCTOR.ordinal()).isValue()) {
			m_RightRowIndex++;
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_check_doctor) + ":%s",
					TextUtils.isEmpty(patientInfoconfigBean.getCheckTechnician()) ? "" : patientInfoconfigBean.getCheckTechnician()),
					nRightColumnX, m_RightRowIndex * fontTotalHeight + y, paintCommon);
		}
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICATION.ordinal()).isValue()) {
			m_RightRowIndex++;
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medical) + ":%s",
					TextUtils.isEmpty(patientInfoconfigBean.getNowUseMedicine()) ? "" : patientInfoconfigBean.getNowUseMedicine()),
					nRightColumnX, m_RightRowIndex * fontTotalHeight + y, paintCommon);
		}
		if (configList.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICAL_HISTORY.ordinal()).isValue()) {
			m_RightRowIndex++;
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medicalhistory) + ":%s",
					TextUtils.isEmpty(patientInfoconfigBean.getHistoryDescribed()) ? "" : patientInfoconfigBean.getHistoryDescribed()),
					nRightColumnX, m_RightRowIndex * fontTotalHeight + y, paintCommon);
		}
		// The date is always printed, one row below the last enabled right-hand field.
		m_RightRowIndex++;
		canvas.drawText(SettingManager.getInstance().formatDateString(BaseApplication.getInstance(), timestamp), nRightColumnX,
				m_RightRowIndex * fontTotalHeight + y, paintCommon);
		// The index is incremented again even when the Minnesota line is off, so the layout below
		// always reserves that row.
		m_RightRowIndex++;
		AiResultBean aiResultBean;
		// aiResultBean is non-null only when macureResultBean is non-null, which the later
		// diagnosis block depends on.
		if (macureResultBean != null) {
			aiResultBean = macureResultBean.getAiResultBean();
		} else {
			aiResultBean = null;
		}
		if (reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.MINNESOTA.ordinal()).isValue()) {
			StringBuilder minnesotaBuilder = new StringBuilder("");
			if (aiResultBean != null) {
				// Each code is joined with a newline, but Canvas.drawText does not break lines, so
				// all codes print on a single baseline.
				String[] minnesotacodes = aiResultBean.getAiResultDiagnosisBean().getMinnesotacodes();
				if (minnesotacodes != null && minnesotacodes.length > 0) {
					for (String code : minnesotacodes) {
						minnesotaBuilder.append(code);
						minnesotaBuilder.append("\n");
					}
				}
			}
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_minnesota_code) + ":%s", minnesotaBuilder.toString()),
					nRightColumnX, m_RightRowIndex * fontTotalHeight + y, paintCommon);
		}
		//测量结果开始绘制的基准Y坐标，取左右两列中较低的一列
		float nRRbaseY = y + ((m_RightRowIndex > leftRowIndex ? m_RightRowIndex : leftRowIndex) + 1 - 2) * fontTotalHeight;
		SampleSettingConfigEnum.HrvSampleTimeMode hrvSampleTimeMode = configBean.getSampleSettingBean().getHrvSampleTimeMode();
		if (is_PrintRRInterval && macureResultBean!=null)
		{
			RRAnalysisResultBean rrAnalysisResultBean = macureResultBean.getRrAnalysisResultBean();

			// Starting from y + (max(right, left) - 1) rows, this moves down two more rows; with
			// right row 5 and left row 2 the block base is y + 6 rows.
			nRRbaseY += 2 * fontTotalHeight;
			String strMeasureTime = String.format(BaseApplication.getInstance().getString(R.string.print_measure_time) + ": %s ", hrvSampleTimeMode.getName());

			//间期测量结果项的第一列 起始位置
			int nRRItemBaseX = 0;
			//第一行Y坐标
			float nBaseY1 = 3 * fontTotalHeight + nRRbaseY;
			//第二行Y坐标
			float nBaseY2 = fontTotalHeight * 4 + nRRbaseY;
			//第三行Y坐标
			float nBaseY3 = 5 * fontTotalHeight + nRRbaseY;

			canvas.drawText(strMeasureTime, nRRItemBaseX, nBaseY1, paintCommon);
			// A mean RR of zero or less would divide by zero, so the beat count prints 0 and the
			// heart rate prints "- -".
			if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0.0) {
				canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_total_heartbeat_number)+": %d ", 0), 2.5f*nColunmW, nBaseY1, paintCommon);
				canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_measure_hr)+": %s bpm", "- -"), nRRItemBaseX, nBaseY2, paintCommon);
			} else {
				// The beat count is the sample-time value divided by the mean RR, times 1000: a
				// value of 300 with a 800 ms mean gives 300 / 800 * 1000 = 375.
				canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_total_heartbeat_number)+": %d ",
						(int) (Long.parseLong("" + hrvSampleTimeMode.getValue()) / rrAnalysisResultBean.getMEAN_RR_interval() * 1000.0)), 2.5f*nColunmW, nBaseY1, paintCommon);
				// Heart rate is 60000 ms per minute over the mean RR: 60000 / 800 = 75 bpm,
				// truncated by the int cast.
				canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_measure_hr)+": %d bpm",
						(int) (60000.0 / rrAnalysisResultBean.getMEAN_RR_interval())), nRRItemBaseX, nBaseY2, paintCommon);
			}
			String strMEAN_RRItem = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_mean)+": %.0f ms", rrAnalysisResultBean.getMEAN_RR_interval());
			canvas.drawText(strMEAN_RRItem, 2.5f*nColunmW, nBaseY2, paintCommon);

			String strMAX_RRItem = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_max)+": %.0f ms", rrAnalysisResultBean.getMAX_RR_interval());
			canvas.drawText(strMAX_RRItem, nRRItemBaseX, nBaseY3, paintCommon);
			String strMIN_RRItem = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_min)+": %.0f ms", rrAnalysisResultBean.getMIN_RR_interval());
			canvas.drawText(strMIN_RRItem, 2.5f*nColunmW, nBaseY3, paintCommon);
			// The max/min ratio is guarded by the mean, not by the minimum, so it prints 0.0 when
			// the mean is not positive and three decimals otherwise.
			if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0.0) {
				canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_maxmin)+": %.1f ", 0f), nRRItemBaseX, 6 * fontTotalHeight + nRRbaseY, paintCommon);
			} else {
				canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_maxmin)+": %.3f ",
						rrAnalysisResultBean.getMAX_RR_interval()/rrAnalysisResultBean.getMIN_RR_interval()), nRRItemBaseX, 6 * fontTotalHeight + nRRbaseY, paintCommon);
			}

			String times ="";
			String timesTerm ="";
			int soureceX = 0;
			//时域分析
			canvas.drawText(BaseApplication.getInstance().getString(R.string.print_time_domain_analysis)+":", soureceX, 8 * fontTotalHeight + nRRbaseY, paintCommon);
			// The four time-domain rows run from row 9 to row 12 below the base; the frequency
			// column reuses them and adds rows 13 and 14.
			float nRow1Y = 9 * fontTotalHeight + nRRbaseY;
			float nRow2Y = 10 * fontTotalHeight + nRRbaseY;
			float nRow3Y = nRRbaseY + 11 * fontTotalHeight;
			float nRow4Y = nRRbaseY + 12 * fontTotalHeight;

			times = "SDNN";
			// Locale.getDefault() controls the decimal separator, so values may print with a comma
			// on some locales.
			timesTerm = "= "+String.format(Locale.getDefault(),"%.3f",rrAnalysisResultBean.getSDNN());
			canvas.drawText(times, soureceX, nRow1Y, paintCommon);
			canvas.drawText(timesTerm, soureceX + 1000, nRow1Y, paintCommon);
			canvas.drawText("ms", soureceX + 1800, nRow1Y, paintCommon);

			times = "SDSD";
			// SDSD is the standard deviation of the differences between successive RR intervals.
			double[] rrDiff = rrAnalysisResultBean.getRR_interval_Diff();
			// A null difference array is treated as empty, so the loop runs zero times.
			int diffCount = rrDiff == null ? 0 : rrDiff.length;
			double diffSum = 0, diffSquareSum = 0;
			for (int i = 0; i < diffCount; i++) {
				diffSum += rrDiff[i];
				diffSquareSum += rrDiff[i] * rrDiff[i];
			}
			// This is the sample standard deviation from running sums; max(0, …) stops rounding
			// from producing the square root of a tiny negative number. For differences {10, -10,
			// 20}: (600 - 20*20/3) / 2 = 233.33 and sqrt gives 15.275; fewer than two differences
			// print 0.
			double sdsd = diffCount > 1 ? Math.sqrt(Math.max(0, (diffSquareSum - diffSum * diffSum / diffCount) / (diffCount - 1))) : 0;
			timesTerm = "= "+String.format(Locale.getDefault(),"%.3f",sdsd);
			canvas.drawText(times, soureceX, nRow2Y, paintCommon);
			canvas.drawText(timesTerm, soureceX + 1000, nRow2Y, paintCommon);
			canvas.drawText("ms", soureceX + 1800, nRow2Y, paintCommon);

			times = "NN50";
			timesTerm = "= " + String.format(Locale.getDefault(), "%d", rrAnalysisResultBean.getNN50());
			canvas.drawText(times, soureceX, nRow3Y, paintCommon);
			canvas.drawText(timesTerm, soureceX + 1000, nRow3Y, paintCommon);
			canvas.drawText(BaseApplication.getInstance().getString(R.string.print_hrv_nn50_unit), soureceX + 1800, nRow3Y, paintCommon);

			times = "PNN50";
			// The PNN50 value is followed by a percent sign inside the value text and by "ms" in
			// the unit column.
			timesTerm = "= " + String.format(Locale.getDefault(), "%.3f ", rrAnalysisResultBean.getPNN50())+" %";
			canvas.drawText(times, soureceX, nRow4Y, paintCommon);
			canvas.drawText(timesTerm, soureceX + 1000, nRow4Y, paintCommon);
			canvas.drawText("ms", soureceX + 1800, nRow4Y, paintCommon);



			// Second time-domain column: labels at 13 * 200 = 2600, values at 3600 and units at
			// 4400, on the same four rows as the first column.
			canvas.drawText("SDANN", soureceX + 13* GRID_WIDTH, nRow1Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",rrAnalysisResultBean.getSDANN()), soureceX + 18* GRID_WIDTH, nRow1Y, paintCommon);
			canvas.drawText("ms", soureceX + 22* GRID_WIDTH, nRow1Y, paintCommon);

			canvas.drawText("RMSSD", soureceX + 13* GRID_WIDTH, nRow2Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",rrAnalysisResultBean.getRMSSD()), soureceX + 18* GRID_WIDTH, nRow2Y, paintCommon);
			canvas.drawText("ms", soureceX + 22* GRID_WIDTH, nRow2Y, paintCommon);

			canvas.drawText("HRV三角形参数", soureceX + 13* GRID_WIDTH, nRow3Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",rrAnalysisResultBean.getTINN()), soureceX + 18* GRID_WIDTH, nRow3Y, paintCommon);
			canvas.drawText("ms", soureceX + 22* GRID_WIDTH, nRow3Y, paintCommon);

			canvas.drawText("ASDNN", soureceX + 13* GRID_WIDTH, nRow4Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",rrAnalysisResultBean.getASDNN()), soureceX + 18* GRID_WIDTH, nRow4Y, paintCommon);
			canvas.drawText("ms", soureceX + 22* GRID_WIDTH, nRow4Y, paintCommon);



			//频域分析
			float nUnitX = (float) (7.8 * nColunmW);
			// The frequency column puts labels at x 4800 (6 * 800), values at 5600 and units at
			// 6240; its header sits on row 7, one row above the time-domain header.
			canvas.drawText(BaseApplication.getInstance().getString(R.string.print_frequency_domain_analysis)+":", soureceX + 6 * nColunmW, 7 * fontTotalHeight + nRRbaseY, paintCommon);
			canvas.drawText(BaseApplication.getInstance().getString(R.string.print_total_power) , soureceX + 6 * nColunmW, 8 * fontTotalHeight + nRRbaseY, paintCommon);
			// Total power is the sum ULF + VLF + LF + HF; ULF is not printed on a line of its own.
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",(rrAnalysisResultBean.getULF() + rrAnalysisResultBean.getVLF()+rrAnalysisResultBean.getLF() + rrAnalysisResultBean.getHF())), soureceX + 7 * nColunmW, 8 * fontTotalHeight + nRRbaseY, paintCommon);
			canvas.drawText("ms*ms" , nUnitX, 8 * fontTotalHeight + nRRbaseY, paintCommon);

			canvas.drawText("VLF", soureceX + 6 * nColunmW, nRow1Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",(rrAnalysisResultBean.getVLF())), soureceX + 7 * nColunmW, nRow1Y, paintCommon);
			canvas.drawText("ms*ms" , nUnitX, nRow1Y, paintCommon);

			canvas.drawText("LF", soureceX + 6 * nColunmW, nRow2Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",(rrAnalysisResultBean.getLF())), soureceX + 7 * nColunmW, nRow2Y, paintCommon);
			canvas.drawText("ms*ms" , nUnitX, nRow2Y, paintCommon);

			canvas.drawText("LFnorm", soureceX + 6 * nColunmW, nRow3Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",(rrAnalysisResultBean.getLF_norm())), soureceX + 7 * nColunmW, nRow3Y, paintCommon);
			canvas.drawText("nu" , nUnitX, nRow3Y, paintCommon);


			canvas.drawText("HF", soureceX + 6 * nColunmW, nRow4Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",(rrAnalysisResultBean.getHF())), soureceX + 7 * nColunmW, nRow4Y, paintCommon);
			canvas.drawText("ms*ms" , nUnitX, nRow4Y, paintCommon);

			float nRow5Y = 13 * fontTotalHeight + nRRbaseY;
			canvas.drawText("HFnorm", soureceX + 6 * nColunmW, nRow5Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",(rrAnalysisResultBean.getHF_norm())), soureceX + 7 * nColunmW, nRow5Y, paintCommon);
			canvas.drawText("nu" , nUnitX, nRow5Y, paintCommon);

			float nRow6Y = 14 * fontTotalHeight + nRRbaseY;
			canvas.drawText("LF/HF", soureceX + 6 * nColunmW, nRow6Y, paintCommon);
			canvas.drawText("= "+String.format(Locale.getDefault(),"%.3f",(rrAnalysisResultBean.getRatio_LF_HF())), soureceX + 7 * nColunmW, nRow6Y, paintCommon);
			canvas.drawText("" , nUnitX, nRow6Y, paintCommon);
		}

		if (aiResultBean!=null){
			List<String> stringList;
			// Glasgow results use a text builder that needs the Context; every other result type
			// goes through getDiagnosisResult.
			if (macureResultBean.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_GLASGOW_RESULT){
				stringList=	EcgDataManager.getInstance().get_glasgowDiagnosisResult(context,aiResultBean);
			}else {
				stringList=	EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
			}
			// Analysis text starts at x 6400, past the frequency units at 6240, with its header on
			// row 7.
			canvas.drawText("<"+BaseApplication.getInstance().getString(R.string.print_analysis_result)+">", 800 * 8, 7 * fontTotalHeight + nRRbaseY, paintCommon);
			// The diagnosis switch is read again from configBean here; it decides only whether the
			// diagnosis lines are printed, not the header or the confirmation line.
			if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.DIAGNOSIS.ordinal()).isValue()){
				StringBuilder stringBuil =new StringBuilder("");
				for (int j = 0; j <stringList.size() ; j++) {
					stringBuil.append(stringList.get(j)+"\n");
				}
				canvas.save();
				// StaticLayout draws at the origin, so the canvas is translated to (6400, row 9)
				// inside save/restore, leaving later drawing unshifted.
				canvas.translate(6400, 9 * fontTotalHeight + nRRbaseY);
				// Unlike drawText, a StaticLayout wraps lines at 1500 pixels and honours the "\n"
				// separators, so each diagnosis line starts on its own row.
				StaticLayout firstLayout1 = new StaticLayout(stringBuil.toString(), new TextPaint(paintCommon), 1500, Layout.Alignment.ALIGN_NORMAL,  1.0F,  0.0F, false);
				firstLayout1.getHeight();
				firstLayout1.draw(canvas);
				canvas.restore();

			}
			// The confirmation label goes on row 14, level with the LF/HF row of the frequency
			// column.
			String report = String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm)+":%s","");
			float nReportY = 14 * fontTotalHeight + nRRbaseY;
			canvas.drawText(report, 800 * 8, nReportY, paintCommon);
			if (macureResultBean.getAiResultBean()!=null&&macureResultBean.getAiResultBean().getSignPicture()!=null&&macureResultBean.getAiResultBean().getSignPicture().length>0){
				float reportw = paintCommon.measureText(report);
				// The signature bytes are decoded, given a transparent background, scaled to 200
				// by 100 and resized by BitmapUtil; the intermediate bitmaps are recycled once the
				// final one exists.
				Bitmap picture = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
				// A signature that does not decode is skipped.
				if (picture != null) {
					Bitmap retBitmap=BitmapUtil.makeBitmapBgToTranslate( picture);
					Bitmap  scaledBitmap = BitmapUtil.scaleTo(retBitmap, 200,100);
					Bitmap newbitmap = BitmapUtil.resizeBitmap(scaledBitmap, 4,1);
					picture.recycle();
					retBitmap.recycle();
					scaledBitmap.recycle();
					if (newbitmap!=null){
						// The signature is placed 20 pixels to the right of the measured label
						// text and raised 85 pixels from the baseline so it sits beside the words.
						canvas.drawBitmap(newbitmap,6400 + reportw+20,nReportY-85,paintCommon);
						newbitmap.recycle();
					}
				}
			}
		}

		// Charts start 13 rows below the base and run down to the bitmap height minus
		// nBottomBitmapH and the PrintTask offset.
		int nChartTop = (int) (nRRbaseY + fontTotalHeight * 13);
		Rect hr_rect = new Rect(0, nChartTop, nResultBitmapW, nResultBitmapH - nBottomBitmapH - PrintTask.getMnPaperBrighe());
		Rect mrr_rect = new Rect(0, nChartTop, nRealResultBitMapW, nResultBitmapH - nBottomBitmapH - PrintTask.getMnPaperBrighe());
		// The trend chart takes the top half of the chart area and 3/5 of the full width: 12900 /
		// 5 * 3 = 7740 pixels.
		Bitmap trendbitmap = EcgDataManager.getInstance().getHeartRateTrendImage(BaseApplication.getInstance(),data,hr_rect.width()/5*3,hr_rect.height()/2,true,true);
		// Each RR chart takes 12000 / 5 = 2400 pixels by half the area height; a null measurement
		// passes a null bean to EcgDataManager.
		Bitmap rrInterval = EcgDataManager.getInstance().getRRIntervalImage(BaseApplication.getInstance(),macureResultBean==null?null:macureResultBean.getRrAnalysisResultBean(),mrr_rect.width()/5,hr_rect.height()/2,true,true);
		Bitmap rrIntervalDiff = EcgDataManager.getInstance().getRRIntervalDifferenceImage(BaseApplication.getInstance(),macureResultBean==null?null:macureResultBean.getRrAnalysisResultBean(),mrr_rect.width()/5,hr_rect.height()/2,true,true);
		Bitmap rrFrequencyDomain = EcgDataManager.getInstance().getRRFrequencyDomainImage(BaseApplication.getInstance(),macureResultBean==null?null:macureResultBean.getRrAnalysisResultBean(),mrr_rect.width()/5,hr_rect.height()/2,true,true);
		Bitmap rrIntervalscatterbitmap = EcgDataManager.getInstance().getRRIntervalScatterImage(BaseApplication.getInstance(),macureResultBean==null?null:macureResultBean.getRrAnalysisResultBean(),mrr_rect.width()/5,hr_rect.height()/2,true,true);
		Bitmap rrIntervalDiffscatterbitmap = EcgDataManager.getInstance().getRRIntervalDifferenceScatterImage(BaseApplication.getInstance(),macureResultBean==null?null:macureResultBean.getRrAnalysisResultBean(),mrr_rect.width()/5,hr_rect.height()/2,true,true);
		canvas.drawBitmap(trendbitmap, 0, hr_rect.top, null);
		canvas.drawBitmap(rrInterval, 0, hr_rect.top+hr_rect.height()/2f,null);
		// The bottom-row charts sit at x = 0, 2600, 5200, 7800 and 10400, that is, 2400-pixel
		// slots with a 200-pixel gap added per slot, so the last one ends at 12800, inside the
		// 12900 bitmap.
		canvas.drawBitmap(rrIntervalDiff,200+mrr_rect.right/5 , hr_rect.top+hr_rect.height()/2f ,null);
		canvas.drawBitmap(rrFrequencyDomain, 400 + mrr_rect.right*2/5 ,hr_rect.top+hr_rect.height()/2f,null);
		canvas.drawBitmap(rrIntervalscatterbitmap, 600 + mrr_rect.right*3/5,hr_rect.top+hr_rect.height()/2f,null);
		canvas.drawBitmap(rrIntervalDiffscatterbitmap,800+ mrr_rect.right*4/5,hr_rect.top+hr_rect.height()/2f,null);
}
	/**
	 * Hands off to the base template unchanged.
	 */
	@Override
	public int drawEcg(PrintTask printTask) {
		return super.drawEcg(printTask);
	}

	@Override
	public int drawEcg(short[][] leadDateList, int start, PrintTask printTask) {

		// Only the length of the first lead is used; the samples themselves are not read, they
		// just set how many columns of resultBitmap are copied in total.
		int nLength = leadDateList[0].length;
		// A start at or past the end means nothing is left, signalled by -1.
		if(start>=nLength) {
			return -1;
		}
		Canvas canvas = new Canvas(printTask.getM_BitMap());
		printTask.getM_BitMap();
		Paint paint = printTask.getM_Paint();
		// Each call copies at most getOneDrawPointNum() columns, fewer on the final call.
		int nDataToDraw = Math.min(nLength-start, printTask.getOneDrawPointNum());
		int nWriteInd = printTask.getWriteInd();

		int nXInvl = 0;

		
		// The call is refused with -1 when the chunk is wider than the printer bitmap or wider
		// than its free space (width minus getAviableNum()).
		if(nDataToDraw > printTask.getBitmapWidth())
		{
			return -1;
		}
		
		if(nDataToDraw>(printTask.getBitmapWidth()-printTask.getAviableNum()))
		{
			return -1;
		}
		
		//擦除图纸上该绘制的空间
		int nFirstDrawNum = DrawECGData2Graph.getFirstDrawNum(printTask, nDataToDraw);
		// The chunk may wrap around the end of the circular printer bitmap, so it is split into a
		// first count up to the end and a second count from column 0.
		int nSecDrawNum = DrawECGData2Graph.getSecondDrawNum(printTask, nDataToDraw);
		DrawECGData2Graph.clearCanvas(printTask, canvas, nWriteInd, (int)nDataToDraw);
		
		
		//绘制结果图
		int nUnPrintNum = DrawECGData2Graph.drawResultBitmap(canvas, nWriteInd, nFirstDrawNum, nSecDrawNum, PrintTask.getMnPaperBrighe(), paint, nIndexResultBitmap, nResultBitmapW, PrintTask.getBitmapHeight(), resultBitmap);
        // Advances the shared cursor so the next call continues in resultBitmap right where this
        // one stopped.
        nIndexResultBitmap += nUnPrintNum;

		//写标记
		if(nSecDrawNum != 0){
			// After a wrap the write index is the length of the second part; otherwise it moves by
			// the first part, e.g. index 100 plus 300 columns gives 400, modulo the bitmap width.
			printTask.setWriteInd(nSecDrawNum%printTask.getBitmapWidth());
		}else{
			printTask.setWriteInd((printTask.getWriteInd()+nFirstDrawNum)%printTask.getBitmapWidth());
		}
        
		//增加剩余打印点
		printTask.addAviableNum(nDataToDraw);//已经在画板上的点累加

		//记录已经画板的坐标X
		nTotalX += nDataToDraw;
        
		// The return value is the number of columns drawn, since nXInvl stays 0.
		return nDataToDraw+nXInvl;
	}
}
