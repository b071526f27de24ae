/*
 * Renders the pieces of a thermal ECG printout into bitmaps and onto canvases: waveform segments,
 * report header text, a time ruler and an average-template panel. The waveform, ruler and text
 * helpers share one ring convention. A PrintTask holds a bitmap of fixed width and a write index,
 * and each draw is split into a part that fits before the right edge and a part that wraps to x =
 * 0. clearCanvas and drawEcgFragment compute that split from the same PrintTask state, so the
 * clear must run before the write index moves. The three result-bitmap builders each return a
 * width-by-1000 ALPHA_8 image laid out in rows one font height apart.
 */
package com.dallatec.wave.thermal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.beldenex.entity.ChoiceBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultMeasuredValueBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.print.thermal.PrintTask;
import com.dallatec.wave.DrugTestManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.PrintFieldsBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.UniCodeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DrawECGData2Graph {

	private static final String TAG = "DrawECGData2Graph";

	private float startTime;

	/**
	 * Static, so one value is shared by all calls, and createdResultBitmap resets it on entry. The
	 * first of the SEX, AGE, HEIGHT or WEIGHT fields to be drawn sets it and advances the row
	 * counter. The other three then stay on that same row and are placed side by side instead of
	 * one per row.
	 */
	private static boolean  isEntered;//首次进入，判定是回车换行还是空格


	/**
	 * Set once the SEX field has been drawn in the current createdResultBitmap call. AGE, HEIGHT
	 * and WEIGHT read it to pick their x column on the shared row.
	 */
	private static boolean isSex;

	/**
	 * Set once AGE has been drawn in the current call. HEIGHT and WEIGHT read it, together with
	 * isSex, to count how many grouped columns come before them.
	 */
	private static boolean isAge;

	/**
	 * Set once HEIGHT has been drawn in the current call. Only WEIGHT reads it, which puts weight
	 * in the fourth column when all four grouped fields are printed.
	 */
	private static boolean isHeight;


	/**
	 * Writes nDrawWidth samples of one lead, starting at nIndex[nStartIndex], into the ring bitmap
	 * behind canvas, and returns the next sample index to read. The first part runs from pixel
	 * nWritePixcel up to the right edge, and any overflow restarts at x = 1. Example: bitmap width
	 * 1000, write index 900 and nDrawWidth 150 give 100 columns at the end and 50 at the start,
	 * and the call returns nStartIndex + 150. The split uses template.getWriteInd(), so that index
	 * and nWritePixcel must name the same column for the first part to end at the edge.
	 */
	public static int drawEcgFragment(int nLeadIndex, short[] nIndex,
									  int nStartIndex, int nDrawWidth, int nWritePixcel, int ecgPaddingTop,
									  PrintTask template, Canvas canvas, Path path) {

		// Number of trailing samples kept per lead between calls. drawEcgLine pairs each sample
		// with the one this many positions later, so this cached tail is what joins a new segment
		// to the one drawn before it.
		int nLastPointSize = template.getLastPointSize();

		int firstDrawNum = getFirstDrawNum(template, nDrawWidth);
		if (firstDrawNum > 0) {
			KLog.d("DrawECGData2Graph", String.format("firstDrawNum leadInd=%d,nIndex=%d,firstDrawNum=%d,nWriteIndex=%d", nLeadIndex, nStartIndex, firstDrawNum, nWritePixcel));

			// Draws 25 pixels below the padding and starts from the cached tail of the previous
			// call, so the trace continues without a gap across calls.
			drawEcgLine(nLeadIndex, nIndex, nStartIndex, firstDrawNum, nWritePixcel,
					ecgPaddingTop + 25, path, template, canvas);
			// 缓存点数据
			LinkedList<Short> nLastLead = template
					.getLastLeadData(nLeadIndex);
			// The cache is created on the first call for a lead and stored on the template, so
			// later calls and drawEcgLine see the same list.
			if (nLastLead == null) {
				nLastLead = new LinkedList<Short>();
				template.setLastLeadData(nLeadIndex, nLastLead);
			}

			// Appends the last min(firstDrawNum, nLastPointSize) samples just drawn, oldest first.
			// Example: nLastPointSize 2 and firstDrawNum 100 append nIndex[nStartIndex + 98] and
			// then nIndex[nStartIndex + 99].
			for (int i = Math.min(firstDrawNum, nLastPointSize); i > 0; i--) {
				nLastLead.addLast(nIndex[nStartIndex + firstDrawNum - i]);
			}
			// Trims from the front so the cache never holds more than nLastPointSize samples. When
			// fewer samples were drawn than that, older cached samples are kept to fill it.
			int leadSize = nLastLead.size();
			leadSize = leadSize - nLastPointSize;
			for (int i = 0; i < leadSize; i++) {
				nLastLead.removeFirst();
			}
		}

		// Non-zero only when the draw crosses the right edge. It counts the columns that wrap to
		// the start of the bitmap.
		int secondDrawNum = getSecondDrawNum(template, nDrawWidth);
		if (secondDrawNum > 0) {
			KLog.d("DrawECGData2Graph",
					String.format(
							"secondDrawNum leadInd=%d,nIndex=%d,firstDrawNum=%d,nWriteIndex=%d",
							nLeadIndex, nStartIndex, firstDrawNum, nWritePixcel));
			// The wrapped part starts at x = 1 and at the sample after the first part. It runs
			// after the cache was refreshed above, so it joins onto the last samples of the first
			// part.
			drawEcgLine(nLeadIndex, nIndex, nStartIndex + firstDrawNum,
					secondDrawNum, 1, ecgPaddingTop + 25, path, template,
					canvas);
			// 缓存点数据
			LinkedList<Short> nLastLead = template
					.getLastLeadData(nLeadIndex);
			if (nLastLead == null) {
				nLastLead = new LinkedList<Short>();
				template.setLastLeadData(nLeadIndex, nLastLead);
			}

			// Same tail update as for the first part, indexed from the end of the wrapped range.
			// The last sample appended is nIndex[nStartIndex + nDrawWidth - 1], because both parts
			// together cover exactly nDrawWidth samples.
			for (int i = Math.min(secondDrawNum, nLastPointSize); i > 0; i--) {
				nLastLead.addLast(nIndex[nStartIndex + firstDrawNum
						+ secondDrawNum - i]);
			}
			int leadSize = nLastLead.size();
			leadSize = leadSize - nLastPointSize;
			for (int i = 0; i < leadSize; i++) {
				nLastLead.removeFirst();
			}
		}

		// The sample index advances by the full width whether or not a wrap happened.
		return nStartIndex + nDrawWidth;
	}

	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}

	// 绘制心电波形
	private static void drawEcgLine(int leadIind, short[] nData, int nStart,
									int nCount, int nWrite, float verticalOffsetPixcel, Path path,
									PrintTask template, Canvas canvas) {
		// Builds the path for nCount new samples of one lead. Each iteration pairs a start point
		// with an end point nLastPointSize samples later, taking start points first from the
		// cached tail and then from nData. Example with a cache of 2, nLastPointSize 2 and nCount
		// 5: there are five iterations. The first pairs cache[0] at x = nWrite - 2 with
		// nData[nStart] at x = nWrite, and the last pairs nData[nStart + 2] with nData[nStart + 4]
		// at x = nWrite + 4.
		Point prePoint = new Point();
		Point currentPoint = new Point();

		List<Short> nLastLead = template.getLastLeadData(leadIind);
		// Without a cache the loop runs nCount - nLastPointSize times, and the first
		// nLastPointSize samples serve only as start points.
		if (nLastLead == null) {
			nLastLead = new ArrayList<Short>();
		}
		int nLastPointSize = template.getLastPointSize();
		// Whatever the cache size, the last end point read is nData[nStart + nCount - 1], so the
		// loop reads no sample past this call's range.
		for (int i = 0; i < nLastLead.size() + nCount - nLastPointSize; i++) {

			// Negative while i walks the cached tail. That places those start points left of
			// nWrite, on the columns drawn in the previous call.
			int nOffset = i - nLastLead.size();
			if (i < nLastLead.size()) {
				short n = nLastLead.get(i);
				// Canvas y grows downward, so ComputePointY is subtracted from the baseline and
				// larger sample values plot higher on the paper.
				prePoint = new Point(
						nWrite + nOffset,
						(int) (verticalOffsetPixcel - template
								.ComputePointY(leadIind, n)));
			} else {
				prePoint = new Point(nWrite + nOffset,
						(int) (verticalOffsetPixcel - template
								.ComputePointY(leadIind, nData[nStart
								+ nOffset])));
			}
			// If the end index runs past nData, the exception is printed and currentPoint keeps
			// its value from the previous iteration.
			try {
				currentPoint = new Point(nWrite + nOffset + nLastPointSize,
						(int) (verticalOffsetPixcel - template.ComputePointY(
								leadIind,
								nData[nOffset + nStart + nLastPointSize])));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the first iteration moves the pen. Later iterations continue from where the
			// previous step shape ended.
			if (i == 0) {
				path.moveTo(prePoint.x, prePoint.y);
			}
			// Adds a segment from the path's current point to the end point.
			path.lineTo(currentPoint.x, currentPoint.y);


			// Then adds a step from the start point: vertical to the end point's height, then
			// horizontal to its x. Each column change is therefore drawn as right-angled strokes
			// laid over the direct segments.
			path.moveTo(prePoint.x, prePoint.y);
			path.lineTo(prePoint.x, currentPoint.y);
			path.lineTo(currentPoint.x, currentPoint.y);
		}
	}

	// 清除之前的绘制
	public static void clearCanvas(PrintTask bitmapTemplate, Canvas canvas,
								   int nWriteIndex, int nDrawWidth) {
		// Erases the columns the next drawEcgFragment call will write, over the full bitmap
		// height. It uses the same split as drawEcgFragment, from getFirstDrawNum and
		// getSecondDrawNum. CLEAR mode sets those pixels to fully transparent instead of painting
		// a colour. Both methods read the template's write index, so this must run before that
		// index is advanced, or the cleared and written ranges differ.
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		int firstDrawNum = getFirstDrawNum(bitmapTemplate, nDrawWidth);

		if (firstDrawNum > 0) {
			canvas.drawRect(nWriteIndex, 0, nWriteIndex + firstDrawNum,
					PrintTask.getBitmapHeight(), paint);
		}

		int secondDrawNum = getSecondDrawNum(bitmapTemplate, nDrawWidth);
		if (secondDrawNum > 0) {
			// The wrapped range is cleared from x = 0, one column before drawEcgFragment starts
			// drawing it at x = 1.
			canvas.drawRect(0, 0, secondDrawNum,
					PrintTask.getBitmapHeight(), paint);
		}
	}

	/**
	 * Returns the columns left before the right edge, capped at the requested width. Example:
	 * width 1000 and write index 900 give 60 for nDrawWidth 60, and 100 for nDrawWidth 150. If the
	 * write index is past the width the result is negative, and the callers here draw only when it
	 * is positive.
	 */
	public static int getFirstDrawNum(PrintTask bitmapTemplate, int nDrawWidth) {
		return Math.min(bitmapTemplate.getBitmapWidth()
				- bitmapTemplate.getWriteInd(), nDrawWidth);
	}

	/**
	 * Returns the columns that do not fit before the edge and wrap to the start: 0 when the room
	 * is at least nDrawWidth, otherwise nDrawWidth minus the room. Example: room 100 and
	 * nDrawWidth 150 give 50. When the room is not negative, this and getFirstDrawNum always add
	 * up to nDrawWidth.
	 */
	public static int getSecondDrawNum(PrintTask bitmapTemplate, int nDrawWidth) {
		return bitmapTemplate.getBitmapWidth()
				- bitmapTemplate.getWriteInd() >= nDrawWidth ? 0 : nDrawWidth
				- (bitmapTemplate.getBitmapWidth() - bitmapTemplate
				.getWriteInd());
	}

	/**
	 * Draws text that may contain line breaks, one piece per line, moving the baseline down by the
	 * paint's text size after each line; Canvas.drawText by itself draws a single line. Empty
	 * pieces between consecutive breaks still move the baseline, while String.split drops trailing
	 * empty pieces.
	 */
	public static void drawString(String str, float start, float bottom,
								  Paint paint, Canvas canvas) {
		String[] strings;
		if (str.contains("\n")) {
			strings = str.split("\n");
			for (String line : strings) {
				canvas.drawText(line, start, bottom, paint);
				bottom += paint.getTextSize();
			}
		} else {
			canvas.drawText(str, start, bottom, paint);
		}
	}


	/**
	 * Builds the report header image in the field-driven layout. The left side lists patient
	 * fields chosen and ordered by the print-field list; the right side, from x = 4600, holds
	 * measurements, the analysis result and the signature. Rows sit at baseline 42 + i * descent,
	 * where i counts the rows used so far. Row 0 is the unique code, and no further field is
	 * started once i passes 11. In drug-test mode only the optional Minnesota line is added on the
	 * right before returning.
	 */
	public static Bitmap createdResultBitmap(Context context, MacureResultBean macureResultBean, ConfigBean settingBean, PatientInfoBean patientInfoBean,
											 float scaleX, Paint paint, int width, int height, long dataTime,
											 String createTime) {
		KLog.d("Morgan", "\u7701\u7eb8\u6a21\u5f0f\u70ed\u654f\u6253\u5370\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		// The row flags are static, so each call first clears what the previous call left. Without
		// this, the shared sex/age/height/weight row would be placed from stale flags.
		isEntered = false;
		isSex = false;
		isAge = false;
		isHeight =false;

		// The image height is fixed at 1000 pixels whatever the height argument says. ALPHA_8
		// stores only coverage per pixel, so the paint's colour is dropped and only where text or
		// images land is kept.
		Bitmap bitmap = Bitmap.createBitmap(width, 1000, Bitmap.Config.ALPHA_8);

		Canvas canvas = new Canvas(bitmap);
		boolean hasTestResult = true;
		// Measurement rows need both the MEASURE_RESULT report setting and a result object. The
		// report-setting list is read by enum ordinal, so its order must match
		// RecordSettingConfigEnum.ReportSetting.
		hasTestResult = settingBean.getRecordSettingBean().getReportSettingBeanList().get(
				RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT
						.ordinal()).isValue();
		if (macureResultBean == null) {
			hasTestResult = false;
		}
		// The caller's paint is changed in place and keeps this text scale and fill style after
		// the call.
		paint.setTextScaleX(scaleX);
		paint.setStyle(Paint.Style.FILL);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Despite its name, this is the full line height from the top to the bottom of the font
		// box. Every row offset below is a multiple of it.
		float descent = fontMetrics.bottom - fontMetrics.top;

		// Always 0 here, so each baseline is simply 42 plus a multiple of the line height.
		float bottom = 0f;


		List<PatientInfoConfigBean> configBeans = settingBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();

		// The field list comes from the settings manager's working config, not from settingBean,
		// so field order and switches follow that config. The loop below draws the fields in this
		// list's order.
		List<PrintFieldsBean> newConfigBeans = SettingManager.getInstance().
				getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList();

		String patientUniqueCode = SettingManager.getInstance().getUniqueCodeTypeValueStr(patientInfoBean);
		String patientUniqueStr = SettingManager.getInstance().getUniqueCodeTypeTitleStr(patientInfoBean);
		SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
		String userName = patientInfoBean.getArchivesName();
		// Outside Chinese mode the printed name is composed from the first, middle and last names.
		// The emptiness check further down still tests the archive name.
		if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString()))
		{
			userName = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(),
					patientInfoBean.getLastName());
		}

		// Row 0 always holds the unique identifier's title and value, followed by a tab.
		String uniqueCodeText = String.format(patientUniqueStr+":%s\t", patientUniqueCode);

		canvas.drawText(uniqueCodeText, 0, bottom + 42, paint);

		// Row counter. Each printed field raises it before drawing, and the check at the top of
		// the loop stops once it exceeds 11, so single-row fields fill at most rows 1 to 12.
		int i = 0;// 超过12条的不打印

		boolean pacemakerDrawn = false;
		for (PrintFieldsBean printbean : newConfigBeans) {

			// At the first field where the counter is 10 or 11, the pacemaker row is added if both
			// pacemaker flags are set; with fewer rows it follows the last field after the loop.
			if(i >= 10 && i <= 11 && !pacemakerDrawn){
				pacemakerDrawn = true;

				// The drawn flag is set even when no row is drawn, so the fallback after the loop
				// does not try again. The row needs both the patient's pacemaker flag and the data
				// pacemaker flag.
				if (patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker())
				{
					i++;
					String pacemakerState = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);

					// 起博器
					String pacemakerText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", pacemakerState);
					canvas.drawText(pacemakerText, 0, bottom + 42 + i * descent, paint);
				}

			}

			// Checked after the pacemaker row, so that row can take slot 11 or 12 before later
			// fields are dropped.
			if(i>11){
				break;
			}

			// Fields switched off in the list are skipped without using a row.
			if (printbean.isValue()){

				switch (printbean.getPrintFieldsSetting()){
					case LAST_NAME:{
						// The name prints blank whenever the archive name is empty, even if first
						// and last names exist.
						i++;

						// 打印姓名
						String strusername = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name) + ":%s ", TextUtils.isEmpty(patientInfoBean.getArchivesName()) ? "" : userName);
						canvas.drawText(strusername, 0, bottom + 42 + i * descent, paint);

					}
						break;
					case SEX:{

						// Only the first of the four grouped fields moves to a new row. The rest
						// reuse the same counter value and are drawn at larger x on that row.
						if(!isEntered){
							i++;
							isEntered = true;
						}


						// 打印性别
						String sex = "";
						if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
							// The stored sex is a numeric string used as an index into
							// Sex.values(); for example "1" selects the second constant.
							sex = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoBean.getSex())].getName();
						}

						String sexText = String.format("%s", String.format("%s:%s", BaseApplication.getInstance().getString(R.string.print_export_patient_sex), sex));
						canvas.drawText(sexText, 0 , bottom + 42 + i * descent, paint);
						isSex = true;
					}
					break;
					case AGE:{
						if(!isEntered){
							i++;
							isEntered = true;
						}
						String age = PatientInfoManager.getInstance().getAge(patientInfoBean);
						// 打印年龄
						String ageUnit = "";
						if (!TextUtils.isEmpty(age)) {
							ageUnit = patientInfoBean.getAgeUnit().getName();
						}
						String ageText = String.format("%s", String.format("%s%s", age, ageUnit));
						// Age goes at x = 1650 when sex was printed before it, otherwise at x = 0.
						// Columns depend only on flags of fields already drawn, so the shared row
						// lines up as intended when the list holds sex, age, height and weight in
						// that order.
						if(isSex){
							canvas.drawText(ageText, 1650 , bottom + 42 + i * descent, paint);
						}else{
							canvas.drawText(ageText, 0 , bottom + 42 + i * descent, paint);
						}

						isAge = true;
					}
						break;
					case HEIGHT:{
						if(!isEntered){
							i++;
							isEntered = true;}

						// 打印身高
						String[] heightWeightUnits;
						// A unit stored on the patient wins over the configured default. Its name
						// is split at '/' into the height unit at index 0 and the weight unit at
						// index 1.
						if (patientInfoBean.getHwUnit() != null) {
							// 单位
							heightWeightUnits = patientInfoBean.getHwUnit().getName().split("/");
						} else {
							heightWeightUnits = settingBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
						}

						// Height's column depends on how many grouped fields were drawn before it:
						// two give x = 2750, one gives 1650 and none gives 0.
						if(isSex && isAge){
							String heightText = String.format("%s%s ",
									TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
									TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0]);
							canvas.drawText(heightText, 2750 , bottom + 42 + i * descent, paint);
						}else if( !isSex && isAge || isSex && !isAge){
							String heightText = String.format("%s%s ",
									TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
									TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0]);
							canvas.drawText(heightText, 1650 ,  bottom + 42 +i * descent, paint);
						}else{
							String heightText = String.format("%s%s ",
									TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
									TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0]);
							canvas.drawText(heightText, 0 , bottom + 42 + i * descent, paint);
						}

						isHeight = true;

					}
						break;
					case WEIGHT:{
						if(!isEntered){
							i++;
							isEntered = true;
						}


						// Weight's column follows the same count over sex, age and height: three
						// earlier fields give x = 3850, two give 2750, one gives 1650 and none
						// gives 0. Example: with only SEX and WEIGHT enabled, sex sits at 0 and
						// weight at 1650.
						String[] heightWeightUnits;
						if (patientInfoBean.getHwUnit() != null) {
							// 单位
							heightWeightUnits = patientInfoBean.getHwUnit().getName().split("/");
						} else {
							heightWeightUnits = settingBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
						}

						//全填了的情况
						if(isSex && isAge && isHeight){
							String weightText = String.format("%s%s ",
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
							canvas.drawText(weightText, 3850 , bottom + 42 + i * descent, paint);
						}
						//一个不填的情况
						else if(
								!isSex && isAge && isHeight || isSex && !isAge && isHeight
								|| isSex && isAge && !isHeight){
							String weightText = String.format("%s%s ",
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
							canvas.drawText(weightText, 2750 , bottom + 42 + i * descent, paint);
						}
						//两个不填的情况
						else if(
								!isSex && !isAge && isHeight || !isSex && isAge && !isHeight
								|| isSex && !isAge && !isHeight) {

							String weightText = String.format("%s%s ",
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
							canvas.drawText(weightText, 1650 , bottom + 42 + i * descent, paint);
						}
						//全不填的情况
						else{
							String weightText = String.format("%s%s ",
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
									TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
							canvas.drawText(weightText, 0 , bottom + 42 + i * descent, paint);
						}



					}
						break;
					case BLOOD_PRESSURE:{
						// Label text comes from the field setting's own name. The unit is appended
						// only when a pressure value exists.
						i++;
						// 打印血压 添加血压单位
						PatientSettingConfigEnum.BloodPressureUnit bloodPressureUnit1 = patientInfoBean.getBpUnit();
						String bpUnit = "";
						if (bloodPressureUnit1 != null) {
							bpUnit = bloodPressureUnit1.getName().toString();
						}
						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s%s";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : patientInfoBean.getBloodPressure(),
								TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : bpUnit);
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);



					}break;
					// The fields from here down each take one row, use the field setting's name as
					// the label, and print an empty value when the patient value is empty.
					case CHECK_DOCTOR:{
						i++;
						// 检查医生
						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getCheckTechnician()) ? "" : patientInfoBean.getCheckTechnician());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}break;
					case CHECK_DEPARTMENT:{
						i++;
						// 检查科室
						String fieldFormat =printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getCheckDepartment()) ? "" : patientInfoBean.getCheckDepartment());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}break;
					case APPLY_DOCTOR:{
						i++;
						// 送检医生
						String fieldFormat =printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getApplyDoctor()) ? "" : patientInfoBean.getApplyDoctor());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}break;
					case APPLY_DEPARTMENT:{
						i++;
						// 送检科室
						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getApplyDepartment()) ? "" : patientInfoBean.getApplyDepartment());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}break;
					case BED_NUMBER:{
						// 床位号
						i++;

						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getBedNo()) ? "" : patientInfoBean.getBedNo());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);

					}break;
					case RACE:{
						i++;
						// 人种
						String raceName ="" ;
						// Race indexes Race.values() only when the stored number is in range. Any
						// other number prints an empty value.
						if(patientInfoBean.getRace()>-1&& patientInfoBean.getRace()<PatientSettingConfigEnum.Race.values().length){

							 raceName = PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName();
						}

						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(raceName) ? "" : raceName);
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}
						break;
					case ID_NUMBER:{
						// 身份证号
						i++;
						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getIdNumber()) ? "" : patientInfoBean.getIdNumber());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}break;
					case MEDICATION:{// 用药情况

						// breakLine uses one row, plus a second when the text is too wide, and
						// returns the last row it used. That value becomes the new counter.
						i = breakLine(printbean,patientInfoBean.getNowUseMedicine(),i,descent,canvas,paint,bottom);


					}break;
					case MEDICAL_HISTORY:{

						// 病史描述 需要分行
						i = breakLine(printbean,patientInfoBean.getHistoryDescribed(),i,descent,canvas,paint,bottom);

					}break;
					case BIRTHDATE:{

						// 出生日期
						i++;
						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getBirthdate()) ? "" : patientInfoBean.getBirthdate());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);

					}break;
					// This and the identifier fields below are skipped, using no row, when the
					// configured unique-code type is that same identifier. The type is read from
					// the main ECG manager's working config.
					case REGISTER_NO: {
						// 登记号
						if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
							i++;
							String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
							String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getRegisterNo()) ? "" : patientInfoBean.getRegisterNo());
							canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
						}
					}break;
					case HOSPITAL_NUMBER:{
						if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
							i++;
							String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
							String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getInPatientNo()) ? "" : patientInfoBean.getInPatientNo());
							canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
						}
					}break;
					case CHECK_NO:{
						if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
							i++;
							String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
							String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getCheckNo()) ? "" : patientInfoBean.getCheckNo());
							canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
						}
					}break;
					case MEDICAL_RECORD_NO:{
						if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
							i++;
							String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
							String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo()) ? "" : patientInfoBean.getMedicalRecordNo());
							canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
						}
					}break;
					case OUT_PATIENT_NUMBER:{
						if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
							i++;
							String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
							String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getOutPatientNo()) ? "" : patientInfoBean.getOutPatientNo());
							canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
						}
					}break;
					case PATIENT_FROM:{
						// 患者来源
						i++;
						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						// The source code is turned into text through PatientSource.getName, which
						// is called once for the emptiness test and once for the printed value.
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(PatientSettingConfigEnum.PatientSource.getName(patientInfoBean.getPatientFrom())) ? "" :
								PatientSettingConfigEnum.PatientSource.getName(patientInfoBean.getPatientFrom()));
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}break;
					case PHYSICAL_NUMBER:{
						if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() !=PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
							i++;
							String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
							String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getPhysicalNumber()) ? "" : patientInfoBean.getPhysicalNumber());
							canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
						}
					}break;
					case EMAIL:{
						// 邮箱
						i++;
						String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
						String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getEmailInfo())? "" : patientInfoBean.getEmailInfo());
						canvas.drawText(fieldText, 0, bottom + 42 + i * descent, paint);
					}break;
					// Drawn only in local diagnostic mode. The custom choices are read from the
					// working config's print-field list at this field's ordinal, so that list must
					// be indexed by enum ordinal. Each checked choice gets its own row labelled
					// with its content, and no further rows are added once the counter passes 11.
					// Unchecked choices take no row.
					case CUSTOM1:{
						// 自定义
						if (MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
							List<ChoiceBean> choiceBeans = SettingManager.getInstance().
									getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList().get(printbean.getPrintFieldsSetting().ordinal()).getCustomList();
							if (choiceBeans != null && choiceBeans.size() > 0) {
								for (int k = 0; k < choiceBeans.size(); k++) {
									if(i >11) {break;}
									if (choiceBeans.get(k).isChecked()) {
										i++;

										// The value comes from UniCodeUtil.setCustomXmlNode for
										// the choice's content. It is called once for the
										// emptiness check and again for the printed text.
										String customText = String.format("%s:%s ", choiceBeans.get(k).getContent(), TextUtils.isEmpty(UniCodeUtil.setCustomXmlNode(patientInfoBean, (choiceBeans.get(k).getContent()))) ? "" : UniCodeUtil.setCustomXmlNode(patientInfoBean, (choiceBeans.get(k).getContent())));
										canvas.drawText(customText, 0, bottom + 42 +i* descent, paint);
									}
								}
							}
						}
					}break;
					default:break;
				}

			}
		}
		// Fallback pacemaker row for a loop that never started a field with the counter at 10 or
		// 11. It is skipped once the counter is past 11.
		if (!pacemakerDrawn && i <= 11 && patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker()) {
			i++;
			String pacemakerState = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
			canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", pacemakerState), 0, bottom + 42 + i * descent, paint);
		}

		// The creation time goes on the row after the last field or pacemaker row.
		i++;

		AiResultBean aiResultBean = null;
		if (macureResultBean != null) {
			aiResultBean = macureResultBean.getAiResultBean();
		}

		if (!TextUtils.isEmpty(createTime)) {
			canvas.drawText(createTime, 0 ,  bottom + 42 + i * descent, paint);
		}


		// Drug-test output stops after the optional Minnesota line. That line is placed on the
		// right at row 9 from baseline 42, and no measurements, diagnosis or signature are drawn.
		if (DrugTestManager.getInstance().isDrugTest()) {
			boolean minnesotaCode;
				minnesotaCode = settingBean
						.getRecordSettingBean().getReportSettingBeanList().get(
								RecordSettingConfigEnum.ReportSetting.MINNESOTA
										.ordinal()).isValue();

			if (minnesotaCode) {
				// 明尼苏达
				StringBuilder sb = new StringBuilder("");
				if (aiResultBean != null) {
					String[] strings = aiResultBean.getAiResultDiagnosisBean()
							.getMinnesotacodes();
					if (strings != null && strings.length > 0) {
						for (String str : strings) {
							sb.append(str);
							sb.append("\n");
						}
					}
				}
				   String minnesotaText = String.format(BaseApplication.getInstance()
						.getString(R.string.print_minnesota_code)+":%s", sb.toString());

				canvas.drawText(minnesotaText, 0f + 4600, 42f + 9 * descent, paint);

			}
			return bitmap;
		}

		// Measurements, diagnosis and signature need an AI result; without one, only the patient
		// rows are returned. macureResultBean is used directly inside this block, and it is
		// non-null whenever aiResultBean is.
		if (aiResultBean != null ) {

			// A pacemaker result replaces every measured value with dashes but keeps the labels
			// and units.
			boolean pacemaker = EcgDataManager.checkIfPacemaker(aiResultBean);
			List<String> diagnosisResult = null;
			// Glasgow results are turned into text using the context, other results directly from
			// the AI result. Either way the list feeds the analysis block below.
			if(macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT ){
				diagnosisResult = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context,aiResultBean);
			}else{
				diagnosisResult = EcgDataManager.getInstance()
						.getDiagnosisResult(aiResultBean);
			}

			// The right-hand block has three columns: labels at x = 4600, values 1100 further at
			// 5700, and units at 4600 + 1100 * 2.5 = 7350. The analysis text sits at 7900. Rows
			// start one line below the header baseline of 42.
			float mWidth = 0f ;
			// 测量结果第一行的基线
			float rowTop = 42f + descent;

			if (hasTestResult) {
				if (DrugTestManager.getInstance().isDrugTest()) {
					// 测量结果
					String s2 = "<"+BaseApplication.getInstance().getString(R.string.setting_text_report_setting_report_measure_result)+">:"
							+BaseApplication.getInstance().getString(R.string.setting_text_detect_setting_drug_point_preview);

					canvas.drawText(s2, mWidth + 4600, 42, paint);
				}else {
					// 测量结果
					String s2 = "<"+BaseApplication.getInstance().
							getString(R.string.setting_text_report_setting_report_measure_result)+">";

					canvas.drawText(s2, mWidth + 4600, 42, paint);
				}

				// 心率
				String number3 = BaseApplication.getInstance().getString(R.string.print_measure_hr);
				// Nine label rows run from rowTop to rowTop + 8 * descent. The value and unit
				// lines below must use the same row multiples so each value lines up with its
				// label.
				canvas.drawText(number3, mWidth + 4600, rowTop, paint);

				String s4 = context.getString(R.string.print_measure_p);
				canvas.drawText(s4, mWidth + 4600, rowTop + descent, paint);

				// PR间期
				String s5 = context.getString(R.string.print_measure_pr);
				canvas.drawText(s5, mWidth + 4600, rowTop + 2 * descent, paint);

				// QRS时限
				String s6 = context.getString(R.string.print_measure_qrs);
				canvas.drawText(s6, mWidth + 4600, rowTop + 3 * descent, paint);

				// QT/QTc
				String s7 = context.getString(R.string.print_measure_qtqtc);
				canvas.drawText(s7, mWidth + 4600, rowTop + 4 * descent, paint);

				// P/QRS/T°
				String s8 = context.getString(R.string.print_measure_pqrst);
				canvas.drawText(s8, mWidth + 4600, rowTop + 5 * descent, paint);

				String s9 = context.getString(R.string.print_measure_rv5sv1);
				canvas.drawText(s9, mWidth + 4600, rowTop + 6 * descent, paint);

				String s10 = context.getString(R.string.print_measure_rv5plussv1);
				canvas.drawText(s10, mWidth + 4600, rowTop + 7 * descent, paint);

				String s11 = context.getString(R.string.print_measure_rv6sv2);
				canvas.drawText(s11, mWidth + 4600, rowTop + 8 * descent, paint);

				// With measurements on, the Minnesota line takes row 9 of this block, right under
				// the last measurement row.
				boolean minnesotaCode = settingBean
						.getRecordSettingBean().getReportSettingBeanList().get(
								RecordSettingConfigEnum.ReportSetting.MINNESOTA
										.ordinal()).isValue();
				if (minnesotaCode) {
					// 明尼苏达
					StringBuilder sb = new StringBuilder("");
					if (aiResultBean != null) {
						String[] strings = aiResultBean.getAiResultDiagnosisBean()
								.getMinnesotacodes();
						if (strings != null && strings.length > 0) {
							for (String str : strings) {
								sb.append(str);
								sb.append("\n");
							}
						}
					}
					String minnesotaText = String.format(BaseApplication.getInstance()
							.getString(R.string.print_minnesota_code)+":%s", sb.toString());
					canvas.drawText(minnesotaText, mWidth + 4600, rowTop + 9 * descent, paint);
				}

				//起搏时显示横杠
				if (pacemaker) {
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 2 * descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 3 * descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 4 * descent, paint);
					canvas.drawText( " :--/ --/ --",mWidth + 4600 + 1100, rowTop + 5 * descent, paint);
					canvas.drawText( " :-- / --",mWidth + 4600 + 1100, rowTop + 6 * descent, paint);
					canvas.drawText(" :--",mWidth + 4600 + 1100,  rowTop + 7 * descent, paint);
					canvas.drawText( " :-- / --",mWidth + 4600 + 1100, rowTop + 8 * descent, paint);
				}else{
					// Most values print as integers. The voltage rows divide by 1000 and show
					// three decimals: RV5 1250 and SV1 830 give " :1.250 / 0.830", and the sum row
					// shows " :2.080".
					String s3_2 = String.format(" :%d", aiResultBean.getHR());

					canvas.drawText(s3_2, mWidth + 4600 + 1100, rowTop, paint);
					String s4_2 = String.format(" :%d", aiResultBean.getPd());
					canvas.drawText(s4_2, mWidth + 4600 + 1100, rowTop + descent, paint);
					String s5_2 = String.format(" :%d", aiResultBean.getPR());
					canvas.drawText(s5_2, mWidth + 4600 + 1100, rowTop + 2 * descent, paint);
					String s6_2 = String.format(" :%d", aiResultBean.getQRS());
					canvas.drawText(s6_2, mWidth + 4600 + 1100, rowTop + 3 * descent, paint);
					String s7_2 = String.format(" :%d / %d", aiResultBean.getQT(),
							aiResultBean.getQTc());
					canvas.drawText(s7_2, mWidth + 4600 + 1100, rowTop + 4 * descent, paint);
					String s8_2 = String.format(" :%d/ %d/ %d",
							aiResultBean.getPAxis(), aiResultBean.getQRSAxis(),
							aiResultBean.getTAxis());
					canvas.drawText(s8_2, mWidth + 4600 + 1100, rowTop + 5 * descent, paint);
					String s9_2 = String.format(" :%.3f / %.3f", aiResultBean.getRV5() / 1000f,
							aiResultBean.getSV1() / 1000f);
					canvas.drawText(s9_2, mWidth + 4600 + 1100, rowTop + 6 * descent, paint);
					String s10_2 = String.format(" :%.3f", aiResultBean.getRV5() / 1000f
							+ aiResultBean.getSV1() / 1000f);
					canvas.drawText(s10_2,mWidth + 4600 + 1100,   rowTop + 7 * descent, paint);
					String s11_2 = String.format(" :%.3f / %.3f", aiResultBean.getRV6() / 1000f,
							aiResultBean.getSV2() / 1000f);
					canvas.drawText(s11_2, mWidth + 4600 + 1100, rowTop + 8 * descent, paint);
				}


				// Units are drawn for both the pacemaker and the measured case, so the dashes keep
				// their units.
				canvas.drawText("bpm", mWidth + 4600 + 1100 * 2.5f, rowTop, paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + descent,
						paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 2 * descent,
						paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 3 * descent,
						paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 4 * descent,
						paint);
				canvas.drawText("°", mWidth + 4600 + 1100 * 2.5f, rowTop + 5 * descent,
						paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 6 * descent,
						paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 7 * descent,
						paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 8 * descent,
						paint);
			}

			// 诊断结果
			{
				// 分析结果
				String s1 = "<"+BaseApplication.getInstance().
						getString(R.string.print_analysis_result)+">";
				// The analysis header shares the first measurement row at x = 7900. It is drawn
				// even when the diagnosis list is switched off.
				canvas.drawText(s1, mWidth + 4600+3300, rowTop, paint);

				// 诊断结果
				boolean showDiagnosis = settingBean
						.getRecordSettingBean().getReportSettingBeanList().get(
								RecordSettingConfigEnum.ReportSetting.DIAGNOSIS
										.ordinal()).isValue();

				if (showDiagnosis) {

					// Each diagnosis line ends in a line break, so StaticLayout puts it on its own
					// line. Lines longer than 2000 pixels wrap inside that width.
					StringBuilder sb = new StringBuilder("");
					for (int k = 0; k < diagnosisResult.size(); k++) {
						sb.append(diagnosisResult.get(k));
						sb.append("\n");
					}
					// save and restore confine the translation to this layout, so later draws use
					// untranslated coordinates. The layout's top edge, not a baseline, is placed
					// at rowTop + descent.
					canvas.save();
					canvas.translate(mWidth + 4600 + 3300, rowTop + descent);
					TextPaint textPaint = new TextPaint(paint);

					StaticLayout staticLayout = new StaticLayout(
							sb.toString(), textPaint, 2000,
							Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					staticLayout.getHeight();

					staticLayout.draw(canvas);
					canvas.restore();

				}

			}

			// 签名
			String s21 = String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm)+":%s", "");
			// The confirmation label sits at row 11 of the block, in the value column.
			canvas.drawText(s21, mWidth + 4600 + 1100, rowTop + 11 * descent,
					paint);

			// 手写签名
			if (macureResultBean.getAiResultBean() != null
					&& macureResultBean.getAiResultBean()
					.getSignPicture() != null
					&& macureResultBean.getAiResultBean()
					.getSignPicture().length > 0) {

				// Measured with the same paint, so the image starts 20 pixels after the end of the
				// label text.
				float signWidth = paint.measureText(String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm)+":%s",
						""));

				Bitmap signBitmap = BitmapUtil.bytesToBimap(macureResultBean
						.getAiResultBean().getSignPicture());

				if (signBitmap != null) {
					// The intermediate bitmaps are recycled once the final one is built, and the
					// final one right after drawing, so no decoded signature bitmap is held after
					// this call.
					Bitmap transparentSign = BitmapUtil
							.makeBitmapBgToTranslate(signBitmap);
					Bitmap scaledSign = BitmapUtil.scaleTo(transparentSign,
							200, 100);
					Bitmap whitelableBitmap = BitmapUtil.resizeBitmap(
							scaledSign, 4f, 1f);

					signBitmap.recycle();
					transparentSign.recycle();
					scaledSign.recycle();

					if (whitelableBitmap != null) {
						// Placed 65 pixels above row 10 of the block, which is one row above the
						// label's baseline at row 11.
						canvas.drawBitmap(whitelableBitmap, mWidth + 4600f
								+ 1100 + signWidth + 20f, rowTop + 10 * descent - 65,
								paint);
						whitelableBitmap.recycle();
					}
				}
			}
		}

		return bitmap;
	}



	/**
	 * Builds the same header image with a fixed patient layout, driven by the patient-info
	 * switches in settingBean instead of the print-field list. Row 0 holds code and name, row 1
	 * sex and age, row 2 race, height/weight and bed number, and later rows follow a running
	 * counter. It then adds the diagnosis time, optional Minnesota codes and the creation time. In
	 * drug-test mode it adds a heart-rate reference line and returns; otherwise it adds the same
	 * measurement, analysis and signature block as createdResultBitmap. It uses no static state.
	 */
	public static Bitmap createdResultBitmap2(Context context, MacureResultBean macureResultBean, ConfigBean settingBean, PatientInfoBean patientInfoBean,
											  float scaleX, Paint paint, int width, int height, long dataTime,
											  String createTime) {
		Bitmap bitmap = Bitmap.createBitmap(width, 1000, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		boolean hasTestResult = true;
		hasTestResult = settingBean.getRecordSettingBean().getReportSettingBeanList().get(
				RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT
						.ordinal()).isValue();
		if (macureResultBean == null) {
			hasTestResult = false;
		}
		paint.setTextScaleX(scaleX);
		paint.setStyle(Paint.Style.FILL);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float descent = fontMetrics.bottom - fontMetrics.top;

		float bottom = 0f;


		// The switches are looked up by PatientInfoConfigType ordinal, so this list must hold one
		// entry per constant, in enum order.
		List<PatientInfoConfigBean> configBeans = settingBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();

		String patientUniqueCode = SettingManager.getInstance().getUniqueCodeTypeValueStr(patientInfoBean);
		String patientUniqueStr = SettingManager.getInstance().getUniqueCodeTypeTitleStr(patientInfoBean);
		SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
		String userName = patientInfoBean.getArchivesName();
		if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
			userName = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(),
					patientInfoBean.getLastName());
		}
		String patientName = String.format("%s", TextUtils.isEmpty(patientInfoBean.getArchivesName()) ? "" : userName);

		// The code and the name share row 0, separated by a tab.
		String codeAndNameText = String.format(patientUniqueStr+":%s\t"+BaseApplication.getInstance().
				getString(R.string.usercenter_text_patientinfo_name)+":%s ", patientUniqueCode, patientName);

		canvas.drawText(codeAndNameText, 0, 42, paint);

		// 打印性别
		String sex = "";
		if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
			sex = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoBean.getSex())].getName();
		}

		String age = PatientInfoManager.getInstance().getAge(patientInfoBean);
		// 打印年龄
		String ageUnit = "";
		if (!TextUtils.isEmpty(age)) {
			ageUnit = patientInfoBean.getAgeUnit().getName();
		}
		String ageText = String.format("%s", String.format("%s:%s%s", BaseApplication.getInstance().getString(R.string.print_export_patient_age), age, ageUnit));

		// 身高体重单位
		String[] heightWeightUnits;
		if (patientInfoBean.getHwUnit() != null) {
			heightWeightUnits = patientInfoBean.getHwUnit().getName().split("/");
		} else {
			heightWeightUnits = settingBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
		}


		// When height and weight are both on, they move to row 2. When only one is on, it is
		// appended to row 1 after sex and age.
		if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue() && configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
			String secondLine = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+":%s\t%s", sex, ageText);
			canvas.drawText(secondLine, 0, bottom + 42 + descent, paint);
		} else if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
			String secondLine = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+":%s\t%s\t%s%s ", sex, ageText, TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
					TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0]);
			canvas.drawText(secondLine, 0, bottom + 42 + descent, paint);
		} else if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue()) {
			String secondLine = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+":%s\t%s\t%s%s ", sex, ageText, TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
					TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
			canvas.drawText(secondLine, 0, bottom + 42 + descent, paint);
		} else {
			String secondLine = String.format( BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+ ":%s\t%s", sex, ageText);
			canvas.drawText(secondLine, 0, bottom + 42 + descent, paint);
		}

		// Pacemaker status goes on row 1 at x = 2750, only when both patient flags are set. In
		// every other case nothing is drawn.
		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER.ordinal()).isValue()){

			if (patientInfoBean.isPacemaker()&& patientInfoBean.isDataPacemaker()){

			String pacemakerState=BaseApplication.getInstance().getString(R.string.print_pacemaker_on);

			// 起博器
			String pacemakerText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker)+":%s", pacemakerState);
			canvas.drawText(pacemakerText, 0 + 1100 * 2.5f, bottom + 42 + descent, paint);
			}else {
				String pacemakerState=BaseApplication.getInstance().getString(R.string.print_pacemaker_off);
			}
		}

		// Race takes row 2 at x = 0; an out-of-range race number prints an empty name.
		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.RACE.ordinal()).isValue()){
			// 人种
			String raceName ="" ;
			if(patientInfoBean.getRace()>-1&& patientInfoBean.getRace()<PatientSettingConfigEnum.Race.values().length){

			 raceName = PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName();
			}

			if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue() && configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {

				String raceText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_race)+":%s \t %s%s \t %s%s",raceName,
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0],
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
				canvas.drawText(raceText, 0, bottom + 42 + 2 * descent, paint);
			}

			String raceText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_race)+":%s ",raceName);
			canvas.drawText(raceText, 0, bottom + 42 + 2 * descent, paint);

		}else {
			// Without race, row 2 holds height and weight only when both are on, because one of
			// them alone already went on row 1.
			if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue() && configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
				String heightWeightText = String.format("%s%s \t %s%s ",
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0],
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
				canvas.drawText(heightWeightText, 0, bottom + 42 + 2 * descent, paint);
			}
		}


		// The bed number shares row 2 at x = 2750.
		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.BED_NUMBER.ordinal()).isValue()){

		// 床位号

		String fieldFormat =BaseApplication.getInstance().getString(R.string.print_export_patient_bed_number)+":%s";
		String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getBedNo()) ? "" : patientInfoBean.getBedNo());
		canvas.drawText(fieldText, 0 + 1100 * 2.5f, bottom + 42 + 2 * descent, paint);

	}

		// 打印血压 添加血压单位
		PatientSettingConfigEnum.BloodPressureUnit bloodPressureUnit1 = patientInfoBean.getBpUnit();
		String bpUnit = "";
		if (bloodPressureUnit1 != null) {
			bpUnit = bloodPressureUnit1.getName().toString();
		}
		// Next free row. Blood pressure takes row 3. When it is off the counter drops to 2, so the
		// next enabled field, which increments first, still lands on row 3. Example: blood
		// pressure off and apply department on gives 3, then 2, then 3.
		int nextDecent = 3;
		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE.ordinal()).isValue()){
		String bloodPressure = TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : patientInfoBean.getBloodPressure();
			// A value of exactly "/" prints as the unit alone, while an empty value prints
			// nothing, not even the unit. Example: "120/80" with unit U gives "120/80U".
			bloodPressure = TextUtils.isEmpty(bloodPressure) ? "" :(bloodPressure.equals("/")?"":bloodPressure)+bpUnit ;
		String fieldText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_bloodpressure)+":%s", bloodPressure);
		canvas.drawText(fieldText, 0, bottom + 42 + nextDecent * descent, paint);
		}else{
			nextDecent--;
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DEPARTMENT.ordinal()).isValue()){
		                   nextDecent++;
		// 送检科室
		String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_apply_department)+":%s";
		String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getApplyDepartment()) ? "" : patientInfoBean.getApplyDepartment());
		canvas.drawText(fieldText, 0, bottom + 42 + nextDecent * descent, paint);
               }

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DOCTOR.ordinal()).isValue()){
			nextDecent++;
		// 送检医生
		String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_apply_doctor)+":%s";
		String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getApplyDoctor()) ? "" : patientInfoBean.getApplyDoctor());
		canvas.drawText(fieldText, 0, bottom + 42 + nextDecent * descent, paint);
		}
		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DEPARTMENT.ordinal()).isValue()){
			nextDecent++;
		// 检查科室
		String fieldFormat =BaseApplication.getInstance().getString(R.string.print_export_patient_check_department)+":%s";
		String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getCheckDepartment()) ? "" : patientInfoBean.getCheckDepartment());
		canvas.drawText(fieldText, 0, bottom + 42 + nextDecent * descent, paint);
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DOCTOR.ordinal()).isValue()){
			nextDecent++;
		// 检查医生
		String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_check_doctor)+":%s";
		String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getCheckTechnician()) ? "" : patientInfoBean.getCheckTechnician());
		canvas.drawText(fieldText, 0, bottom + 42 + nextDecent * descent, paint);
		}

		// Medication and history get one row each here, without breaking long text, unlike the
		// field-driven layout.
		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICATION.ordinal()).isValue()){

			 // 用药情况
			nextDecent++;

				String fieldText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medical)+":%s", TextUtils.isEmpty(patientInfoBean.getNowUseMedicine()) ? "" :  patientInfoBean.getNowUseMedicine());
				canvas.drawText(fieldText, 0, bottom + 42 + nextDecent * descent, paint);

		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICAL_HISTORY.ordinal()).isValue()){
			nextDecent++;
			String fieldText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medicalhistory)+":%s", TextUtils.isEmpty(patientInfoBean.getHistoryDescribed()) ? "" :  patientInfoBean.getHistoryDescribed());
			canvas.drawText(fieldText, 0, bottom + 42 + nextDecent * descent, paint);
		}

		// 诊断时间
		nextDecent++;
		{
			// The diagnosis time always gets a row, formatted from dataTime by the settings
			// manager.
			String dataStr = SettingManager.getInstance().formatDateString(BaseApplication.getInstance(),dataTime);

			canvas.drawText( dataStr, 0 ,  bottom + 42 + nextDecent * descent, paint);
		}

		// The row after the time is for the Minnesota line. The creation time follows it, or takes
		// that row itself when Minnesota is off.
		nextDecent ++;
		AiResultBean aiResultBean = null;
		if (macureResultBean != null) {
			aiResultBean = macureResultBean.getAiResultBean();
			}


		boolean minnesotaCode;
		minnesotaCode = settingBean
				.getRecordSettingBean().getReportSettingBeanList().get(
						RecordSettingConfigEnum.ReportSetting.MINNESOTA
								.ordinal()).isValue();

		if (minnesotaCode) {
			// 明尼苏达
			StringBuilder sb = new StringBuilder("");
			if (aiResultBean != null) {
				String[] strings = aiResultBean.getAiResultDiagnosisBean()
						.getMinnesotacodes();
				if (strings != null && strings.length > 0) {
					for (String str : strings) {
						sb.append(str);
						sb.append("\n");
					}
				}
			}
			String minnesotaText = String.format(BaseApplication.getInstance()
					.getString(R.string.print_minnesota_code)+":%s", sb.toString());

			canvas.drawText(minnesotaText, 0f, bottom + 42f + nextDecent * descent, paint);
             nextDecent++;
		}

        if(!TextUtils.isEmpty(createTime)){
			canvas.drawText( createTime, 0 ,  bottom + 42 + nextDecent * descent, paint);
		}

		// In drug-test mode a reference heart-rate line is drawn at fixed y = 470, and the method
		// returns before the measurement and signature block.
		if (DrugTestManager.getInstance().isDrugTest()) {

            String standard = BaseApplication.getInstance().getString(R.string.print_measure_hr);
			String checkPointStr = SampleSettingConfigEnum.DrugTestSamplePointsMode.OBSERVE.getName();
			canvas.drawText(String.format(Locale.getDefault(), "%s%s:%s bpm", checkPointStr, standard, DrugTestManager.getInstance().getRefHeartValue()), 0, 470, paint);
		}

		if (DrugTestManager.getInstance().isDrugTest()) {
			return bitmap;
		}


		// Same measurement, analysis and signature block as createdResultBitmap, except that the
		// confirmation label sits at row 10 and the signature image 65 pixels above it.
		if (aiResultBean != null ) {

			boolean pacemaker = EcgDataManager.checkIfPacemaker(aiResultBean);
			List<String> diagnosisResult = null;
			if(macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT ){
				diagnosisResult = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context,aiResultBean);
			}else{
				diagnosisResult = EcgDataManager.getInstance()
						.getDiagnosisResult(aiResultBean);
			}

			float mWidth = 0f ;
			// 测量结果第一行的基线
			float rowTop = descent + 42f;

			if (hasTestResult) {
				if (DrugTestManager.getInstance().isDrugTest()) {
					String s2 = "<"+BaseApplication.getInstance().getString(R.string.setting_text_report_setting_report_measure_result)+">:"
							+BaseApplication.getInstance().getString(R.string.setting_text_detect_setting_drug_point_preview);

					canvas.drawText(s2, mWidth + 4600, 42, paint);

				} else {
					// 测量结果
					String s2 = "<"+BaseApplication.getInstance().
							getString(R.string.setting_text_report_setting_report_measure_result)+">";

					canvas.drawText(s2, mWidth + 4600, 42, paint);
				}

				// 心率
				String number3 = BaseApplication.getInstance().getString(R.string.print_measure_hr);
				canvas.drawText(number3, mWidth + 4600, rowTop, paint);

				String s4 = context.getString(R.string.print_measure_p);
				canvas.drawText(s4, mWidth + 4600, rowTop + descent, paint);

				// PR间期
				String s5 = context.getString(R.string.print_measure_pr);
				canvas.drawText(s5, mWidth + 4600, rowTop + 2 * descent, paint);

				// QRS时限
				String s6 = context.getString(R.string.print_measure_qrs);
				canvas.drawText(s6, mWidth + 4600, rowTop + 3 * descent, paint);

				// QT/QTc
				String s7 = context.getString(R.string.print_measure_qtqtc);
				canvas.drawText(s7, mWidth + 4600, rowTop + 4 * descent, paint);

				// P/QRS/T°
				String s8 = context.getString(R.string.print_measure_pqrst);
				canvas.drawText(s8, mWidth + 4600, rowTop + 5 * descent, paint);

				String s11 = context.getString(R.string.print_measure_rv5sv1);
				canvas.drawText(s11, mWidth + 4600, rowTop + 6 * descent, paint);

				String s12 = context.getString(R.string.print_measure_rv5plussv1);
				canvas.drawText(s12, mWidth + 4600, rowTop + 7 * descent, paint);

				String s13 = context.getString(R.string.print_measure_rv6sv2);
				canvas.drawText(s13, mWidth + 4600, rowTop + 8 * descent, paint);
				//起搏时显示横杠
				if (pacemaker) {
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 2 * descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 3 * descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 4 * descent, paint);
					canvas.drawText( " :--/ --/ --",mWidth + 4600 + 1100, rowTop + 5 * descent, paint);
					canvas.drawText( " :-- / --",mWidth + 4600 + 1100, rowTop + 6 * descent, paint);
					canvas.drawText(" :--",mWidth + 4600 + 1100,  rowTop + 7 * descent, paint);
					canvas.drawText( " :-- / --",mWidth + 4600 + 1100, rowTop + 8 * descent, paint);
				}else{
					String s3_2 = String.format(" :%d", aiResultBean.getHR());
					canvas.drawText(s3_2, mWidth + 4600 + 1100, rowTop, paint);
					String s4_2 = String.format(" :%d", aiResultBean.getPd());
					canvas.drawText(s4_2, mWidth + 4600 + 1100, rowTop + descent, paint);
					String s5_2 = String.format(" :%d", aiResultBean.getPR());
					canvas.drawText(s5_2, mWidth + 4600 + 1100, rowTop + 2 * descent, paint);
					String s6_2 = String.format(" :%d", aiResultBean.getQRS());
					canvas.drawText(s6_2, mWidth + 4600 + 1100, rowTop + 3 * descent, paint);
					String s7_2 = String.format(" :%d / %d", aiResultBean.getQT(),
							aiResultBean.getQTc());
					canvas.drawText(s7_2, mWidth + 4600 + 1100, rowTop + 4 * descent, paint);
					String s8_2 = String.format(" :%d/ %d/ %d",
							aiResultBean.getPAxis(), aiResultBean.getQRSAxis(),
							aiResultBean.getTAxis());
					canvas.drawText(s8_2, mWidth + 4600 + 1100, rowTop + 5 * descent, paint);
					String s9_2 = String.format(" :%.3f / %.3f", aiResultBean.getRV5() / 1000f,
							aiResultBean.getSV1() / 1000f);
					canvas.drawText(s9_2, mWidth + 4600 + 1100, rowTop + 6 * descent, paint);
					String s10_2 = String.format(" :%.3f", aiResultBean.getRV5() / 1000f
							+ aiResultBean.getSV1() / 1000f);
					canvas.drawText(s10_2,mWidth + 4600 + 1100,   rowTop + 7 * descent, paint);
					String s11_2 = String.format(" :%.3f / %.3f", aiResultBean.getRV6() / 1000f,
							aiResultBean.getSV2() / 1000f);
					canvas.drawText(s11_2, mWidth + 4600 + 1100, rowTop + 8 * descent, paint);
				}


				canvas.drawText("bpm", mWidth + 4600 + 1100 * 2.5f, rowTop, paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + descent,
						paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 2 * descent,
						paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 3 * descent,
						paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 4 * descent,
						paint);
				canvas.drawText("°", mWidth + 4600 + 1100 * 2.5f, rowTop + 5 * descent,
						paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 6 * descent,
						paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 7 * descent,
						paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 8 * descent,
						paint);
			}

			// 诊断结果
			{
				// 分析结果
				String s1 = "<"+BaseApplication.getInstance().getString(R.string.print_analysis_result)+">";
				canvas.drawText(s1, mWidth + 4600+3300, rowTop, paint);

				// 诊断结果
				boolean showDiagnosis = settingBean
						.getRecordSettingBean().getReportSettingBeanList().get(
								RecordSettingConfigEnum.ReportSetting.DIAGNOSIS
										.ordinal()).isValue();

				if (showDiagnosis) {

					StringBuilder sb = new StringBuilder("");
					for (int i = 0; i < diagnosisResult.size(); i++) {
						sb.append(diagnosisResult.get(i));
						sb.append("\n");
					}
					canvas.save();
					canvas.translate(mWidth + 4600 + 3300, rowTop + descent);

					TextPaint textPaint = new TextPaint(paint);

					StaticLayout staticLayout = new StaticLayout(
							sb.toString(), textPaint, 2000,
							Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					staticLayout.getHeight();

					staticLayout.draw(canvas);
					canvas.restore();
				}
				// 签名
				String s21 = String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm)+":%s", "");
				float signTop = rowTop + descent * 10;
				canvas.drawText(s21, mWidth + 4600 + 1100, signTop,
						paint);

				// 手写签名
				if (macureResultBean.getAiResultBean() != null
						&& macureResultBean.getAiResultBean()
						.getSignPicture() != null
						&& macureResultBean.getAiResultBean()
						.getSignPicture().length > 0) {

					float signWidth = paint.measureText(String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm)+":%s",
							""));

					Bitmap signBitmap = BitmapUtil.bytesToBimap(macureResultBean
							.getAiResultBean().getSignPicture());

					if (signBitmap != null) {
						Bitmap transparentSign = BitmapUtil
								.makeBitmapBgToTranslate(signBitmap);
						Bitmap scaledSign = BitmapUtil.scaleTo(transparentSign,
								200, 100);
						Bitmap whitelableBitmap = BitmapUtil.resizeBitmap(
								scaledSign, 4f, 1f);

						signBitmap.recycle();
						transparentSign.recycle();
						scaledSign.recycle();

						if (whitelableBitmap != null) {
							canvas.drawBitmap(whitelableBitmap, mWidth + 4600f
									+ 1100 + signWidth + 20f, signTop - 65,
									paint);
							whitelableBitmap.recycle();
						}
					}
				}
			}



		}

		return bitmap;
	}

	/**
	 * Variant of createdResultBitmap2 with the same fixed patient rows, diagnosis time and
	 * optional Minnesota line, but no creation-time row and no heart-rate reference line. In
	 * drug-test mode it returns right after the Minnesota line. Its result block draws the
	 * measurement header whenever an AI result exists, even with measurements switched off. It
	 * reads the label strings from the application rather than from the context.
	 */
	public static Bitmap createdResultBitmap1(Context context, MacureResultBean macureResultBean, ConfigBean settingBean, PatientInfoBean patientInfoBean,
											  float scaleX, Paint paint, int width, int height, long dataTime) {
		KLog.d("Morgan", "aaaaaaaaaaa\u7701\u7eb8\u6a21\u5f0f\u5206\u6a21\u677f");
		Bitmap bitmap = Bitmap.createBitmap(width, 1000, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		boolean hasTestResult = settingBean.getRecordSettingBean().getReportSettingBeanList().get(
				RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT
						.ordinal()).isValue();
		if (macureResultBean == null) {
			hasTestResult = false;
		}
		paint.setTextScaleX(scaleX);
		paint.setStyle(Paint.Style.FILL);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float descent = fontMetrics.bottom - fontMetrics.top;

		List<PatientInfoConfigBean> configBeans = settingBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();

		String patientUniqueCode = SettingManager.getInstance().getUniqueCodeTypeValueStr(patientInfoBean);
		String patientUniqueStr = SettingManager.getInstance().getUniqueCodeTypeTitleStr(patientInfoBean);
		SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
		String userName = patientInfoBean.getArchivesName();
		if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
			userName = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(),
					patientInfoBean.getLastName());
		}

		String codeAndNameText = String.format(patientUniqueStr+":%s\t"+BaseApplication.getInstance().
				getString(R.string.usercenter_text_patientinfo_name)+":%s ", patientUniqueCode,
				TextUtils.isEmpty(patientInfoBean.getArchivesName()) ? "" : userName);

		canvas.drawText(codeAndNameText, 0, 42, paint);

		// 打印性别
		String sex = "";
		if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
			sex = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoBean.getSex())].getName();
		}

		String age = PatientInfoManager.getInstance().getAge(patientInfoBean);
		// 打印年龄
		String ageUnit = !TextUtils.isEmpty(age) ? patientInfoBean.getAgeUnit().getName() : "";
		String ageText = String.format("%s:%s%s", BaseApplication.getInstance().getString(R.string.print_export_patient_age), age, ageUnit);

		// 身高体重单位
		String[] heightWeightUnits;
		if (patientInfoBean.getHwUnit() != null) {
			heightWeightUnits = patientInfoBean.getHwUnit().getName().split("/");
		} else {
			heightWeightUnits = settingBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
		}

		// Rows 1 and 2 follow the same rules as in createdResultBitmap2: a single enabled height
		// or weight joins row 1, and both together move to row 2.
		if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue() && configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
			String secondLine = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+":%s\t%s", sex, ageText);
			canvas.drawText(secondLine, 0, descent + 42, paint);
		} else if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
			String secondLine = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+":%s\t%s\t%s%s ", sex, ageText, TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
					TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0]);
			canvas.drawText(secondLine, 0, descent + 42, paint);
		} else if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue()) {
			String secondLine = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+":%s\t%s\t%s%s ", sex, ageText, TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
					TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
			canvas.drawText(secondLine, 0, descent + 42, paint);
		} else {
			String secondLine = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex)+":%s\t%s", sex, ageText);
			canvas.drawText(secondLine, 0, descent + 42, paint);
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER.ordinal()).isValue()){
			if (patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker()){
				String pacemakerState = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);

				// 起博器
				String pacemakerText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker)+":%s", pacemakerState);
				canvas.drawText(pacemakerText, 0 + 1100 * 2.5f, 42 + descent, paint);
			}else {
				String pacemakerState = BaseApplication.getInstance().getString(R.string.print_pacemaker_off);
			}
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.RACE.ordinal()).isValue()){
			// 人种
			String raceName = "";
			if(patientInfoBean.getRace()>-1&& patientInfoBean.getRace()<PatientSettingConfigEnum.Race.values().length){
				raceName = PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName();
			}

			if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue() && configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
				String raceText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_race)+":%s \t %s%s \t %s%s",raceName,
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0],
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
				canvas.drawText(raceText, 0, 2 * descent + 42, paint);
			}

			String raceText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_race)+":%s ",raceName);
			canvas.drawText(raceText, 0, 42 + 2 * descent, paint);

		}else {
			if (configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue() && configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {
				String heightWeightText = String.format("%s%s \t %s%s ",
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(),
						TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnits[0],
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(),
						TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnits[1]);
				canvas.drawText(heightWeightText, 0, 2 * descent + 42, paint);
			}
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.BED_NUMBER.ordinal()).isValue()){
			// 床位号
			String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_bed_number)+":%s";
			String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getBedNo()) ? "" : patientInfoBean.getBedNo());
			canvas.drawText(fieldText, 0 + 1100 * 2.5f, 42 + 2 * descent, paint);
		}

		// 打印血压 添加血压单位
		PatientSettingConfigEnum.BloodPressureUnit bloodPressureUnit1 = patientInfoBean.getBpUnit();
		String bpUnit = "";
		if (bloodPressureUnit1 != null) {
			bpUnit = bloodPressureUnit1.getName().toString();
		}
		// Same row counter as createdResultBitmap2: blood pressure on row 3, and the decrement
		// keeps the next field on row 3 when blood pressure is off.
		int nextDecent = 3;
		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE.ordinal()).isValue()){
			String bloodPressure = TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : patientInfoBean.getBloodPressure();
			bloodPressure = TextUtils.isEmpty(bloodPressure) ? "" : (bloodPressure.equals("/") ? "" : bloodPressure) + bpUnit;
			String fieldText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_bloodpressure)+":%s", bloodPressure);
			canvas.drawText(fieldText, 0, 42 + nextDecent * descent, paint);
		}else{
			nextDecent--;
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DEPARTMENT.ordinal()).isValue()){
			nextDecent++;
			// 送检科室
			String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_apply_department)+":%s";
			String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getApplyDepartment()) ? "" : patientInfoBean.getApplyDepartment());
			canvas.drawText(fieldText, 0, 42 + nextDecent * descent, paint);
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DOCTOR.ordinal()).isValue()){
			nextDecent++;
			// 送检医生
			String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_apply_doctor)+":%s";
			String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getApplyDoctor()) ? "" : patientInfoBean.getApplyDoctor());
			canvas.drawText(fieldText, 0, 42 + nextDecent * descent, paint);
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DEPARTMENT.ordinal()).isValue()){
			nextDecent++;
			// 检查科室
			String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_check_department)+":%s";
			String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getCheckDepartment()) ? "" : patientInfoBean.getCheckDepartment());
			canvas.drawText(fieldText, 0, 42 + nextDecent * descent, paint);
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DOCTOR.ordinal()).isValue()){
			nextDecent++;
			// 检查医生
			String fieldFormat = BaseApplication.getInstance().getString(R.string.print_export_patient_check_doctor)+":%s";
			String fieldText = String.format(fieldFormat, TextUtils.isEmpty(patientInfoBean.getCheckTechnician()) ? "" : patientInfoBean.getCheckTechnician());
			canvas.drawText(fieldText, 0, 42 + nextDecent * descent, paint);
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICATION.ordinal()).isValue()){
			// 用药情况
			nextDecent++;
			String fieldText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medical)+":%s", TextUtils.isEmpty(patientInfoBean.getNowUseMedicine()) ? "" : patientInfoBean.getNowUseMedicine());
			canvas.drawText(fieldText, 0, nextDecent * descent + 42, paint);
		}

		if(configBeans.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICAL_HISTORY.ordinal()).isValue()){
			nextDecent++;
			String fieldText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medicalhistory)+":%s", TextUtils.isEmpty(patientInfoBean.getHistoryDescribed()) ? "" : patientInfoBean.getHistoryDescribed());
			canvas.drawText(fieldText, 0, nextDecent * descent + 42, paint);
		}

		// 诊断时间
		nextDecent++;
		canvas.drawText(SettingManager.getInstance().formatDateString(BaseApplication.getInstance(), dataTime), 0,
				42 + nextDecent * descent, paint);

		// Minnesota goes on the row after the diagnosis time, and nothing follows it on the left.
		nextDecent++;
		AiResultBean aiResultBean = null;
		if (macureResultBean != null) {
			aiResultBean = macureResultBean.getAiResultBean();
		}

		boolean minnesotaCode = settingBean
				.getRecordSettingBean().getReportSettingBeanList().get(
						RecordSettingConfigEnum.ReportSetting.MINNESOTA
								.ordinal()).isValue();

		if (minnesotaCode) {
			// 明尼苏达
			StringBuilder sb = new StringBuilder("");
			if (aiResultBean != null) {
				String[] strings = aiResultBean.getAiResultDiagnosisBean()
						.getMinnesotacodes();
				if (strings != null && strings.length > 0) {
					for (String str : strings) {
						sb.append(str);
						sb.append("\n");
					}
				}
			}
			String minnesotaText = String.format(BaseApplication.getInstance()
					.getString(R.string.print_minnesota_code)+":%s", sb.toString());

			canvas.drawText(minnesotaText, 0f, 42f + nextDecent * descent, paint);
		}

		if (DrugTestManager.getInstance().isDrugTest()) {
			return bitmap;
		}

		if (aiResultBean != null) {

			boolean pacemaker = EcgDataManager.checkIfPacemaker(aiResultBean);
			List<String> diagnosisResult = null;
			if(macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT ){
				diagnosisResult = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context,aiResultBean);
			}else{
				diagnosisResult = EcgDataManager.getInstance()
						.getDiagnosisResult(aiResultBean);
			}

			float mWidth = 0f;

			if (DrugTestManager.getInstance().isDrugTest()) {
				String s2 = "<"+BaseApplication.getInstance().getString(R.string.setting_text_report_setting_report_measure_result)+">:"
						+BaseApplication.getInstance().getString(R.string.setting_text_detect_setting_drug_point_preview);
				canvas.drawText(s2, mWidth + 4600, 42, paint);
			} else {
				// 测量结果
				String s2 = "<"+BaseApplication.getInstance().
						getString(R.string.setting_text_report_setting_report_measure_result)+">";
				canvas.drawText(s2, mWidth + 4600, 42, paint);
			}

			// 测量结果第一行的基线
			float rowTop = descent + 42f;

			if (hasTestResult) {
				// 心率
				String number3 = BaseApplication.getInstance().getString(R.string.print_measure_hr);
				canvas.drawText(number3, mWidth + 4600, rowTop, paint);

				String s4 = BaseApplication.getInstance().getString(R.string.print_measure_p);
				canvas.drawText(s4, mWidth + 4600, rowTop + descent, paint);

				// PR间期
				String s5 = BaseApplication.getInstance().getString(R.string.print_measure_pr);
				canvas.drawText(s5, mWidth + 4600, rowTop + 2 * descent, paint);

				// QRS时限
				String s6 = BaseApplication.getInstance().getString(R.string.print_measure_qrs);
				canvas.drawText(s6, mWidth + 4600, rowTop + 3 * descent, paint);

				// QT/QTc
				String s7 = BaseApplication.getInstance().getString(R.string.print_measure_qtqtc);
				canvas.drawText(s7, mWidth + 4600, rowTop + 4 * descent, paint);

				// P/QRS/T°
				String s8 = BaseApplication.getInstance().getString(R.string.print_measure_pqrst);
				canvas.drawText(s8, mWidth + 4600, rowTop + 5 * descent, paint);

				String s11 = BaseApplication.getInstance().getString(R.string.print_measure_rv5sv1);
				canvas.drawText(s11, mWidth + 4600, rowTop + 6 * descent, paint);

				String s12 = BaseApplication.getInstance().getString(R.string.print_measure_rv5plussv1);
				canvas.drawText(s12, mWidth + 4600, rowTop + 7 * descent, paint);

				String s13 = BaseApplication.getInstance().getString(R.string.print_measure_rv6sv2);
				canvas.drawText(s13, mWidth + 4600, rowTop + 8 * descent, paint);
				//起搏时显示横杠
				if (pacemaker) {
					// The heart-rate row is padded with leading spaces in both branches, and its
					// value line has no colon, unlike the other rows.
					canvas.drawText("       :--", mWidth + 4600 + 1100, rowTop, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 2 * descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 3 * descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 4 * descent, paint);
					canvas.drawText(" :--/ --/ --", mWidth + 4600 + 1100, rowTop + 5 * descent, paint);
					canvas.drawText(" :-- / --", mWidth + 4600 + 1100, rowTop + 6 * descent, paint);
					canvas.drawText(" :--", mWidth + 4600 + 1100, rowTop + 7 * descent, paint);
					canvas.drawText(" :-- / --", mWidth + 4600 + 1100, rowTop + 8 * descent, paint);
				}else{
					String s3_2 = String.format("   %d", aiResultBean.getHR());
					canvas.drawText(s3_2, mWidth + 4600 + 1100, rowTop, paint);
					String s4_2 = String.format(" :%d", aiResultBean.getPd());
					canvas.drawText(s4_2, mWidth + 4600 + 1100, rowTop + descent, paint);
					String s5_2 = String.format(" :%d", aiResultBean.getPR());
					canvas.drawText(s5_2, mWidth + 4600 + 1100, rowTop + 2 * descent, paint);
					String s6_2 = String.format(" :%d", aiResultBean.getQRS());
					canvas.drawText(s6_2, mWidth + 4600 + 1100, rowTop + 3 * descent, paint);
					String s7_2 = String.format(" :%d / %d", aiResultBean.getQT(),
							aiResultBean.getQTc());
					canvas.drawText(s7_2, mWidth + 4600 + 1100, rowTop + 4 * descent, paint);
					String s8_2 = String.format(" :%d/ %d/ %d",
							aiResultBean.getPAxis(), aiResultBean.getQRSAxis(),
							aiResultBean.getTAxis());
					canvas.drawText(s8_2, mWidth + 4600 + 1100, rowTop + 5 * descent, paint);
					String s9_2 = String.format(" :%.3f / %.3f", aiResultBean.getRV5() / 1000f,
							aiResultBean.getSV1() / 1000f);
					canvas.drawText(s9_2, mWidth + 4600 + 1100, rowTop + 6 * descent, paint);
					String s10_2 = String.format(" :%.3f", aiResultBean.getRV5() / 1000f
							+ aiResultBean.getSV1() / 1000f);
					canvas.drawText(s10_2, mWidth + 4600 + 1100, rowTop + 7 * descent, paint);
					String s11_2 = String.format(" :%.3f / %.3f", aiResultBean.getRV6() / 1000f,
							aiResultBean.getSV2() / 1000f);
					canvas.drawText(s11_2, mWidth + 4600 + 1100, rowTop + 8 * descent, paint);
				}

				canvas.drawText("bpm", mWidth + 4600 + 1100 * 2.5f, rowTop, paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + descent, paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 2 * descent, paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 3 * descent, paint);
				canvas.drawText("ms", mWidth + 4600 + 1100 * 2.5f, rowTop + 4 * descent, paint);
				canvas.drawText("°", mWidth + 4600 + 1100 * 2.5f, rowTop + 5 * descent, paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 6 * descent, paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 7 * descent, paint);
				canvas.drawText("mV", mWidth + 4600 + 1100 * 2.5f, rowTop + 8 * descent, paint);
			}

			// 分析结果
			String s1 = "<"+BaseApplication.getInstance().getString(R.string.print_analysis_result)+">";
			canvas.drawText(s1, mWidth + 4600 + 3300, rowTop, paint);

			// 诊断结果
			boolean showDiagnosis = settingBean
					.getRecordSettingBean().getReportSettingBeanList().get(
							RecordSettingConfigEnum.ReportSetting.DIAGNOSIS
									.ordinal()).isValue();

			if (showDiagnosis) {
				StringBuilder sb = new StringBuilder("");
				for (int i = 0; i < diagnosisResult.size(); i++) {
					sb.append(diagnosisResult.get(i));
					sb.append("\n");
				}
				canvas.save();
				canvas.translate(mWidth + 4600 + 3300, rowTop + descent);
				TextPaint textPaint = new TextPaint(paint);

				StaticLayout staticLayout = new StaticLayout(
						sb.toString(), textPaint, 2000,
						Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				staticLayout.getHeight();

				staticLayout.draw(canvas);
				canvas.restore();
			}

			// 签名
			String s21 = String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm)+":%s", "");
			// Here the confirmation label is at row 10, and the image is placed 65 pixels above
			// that baseline.
			float signTop = rowTop + 10 * descent;
			canvas.drawText(s21, mWidth + 4600 + 1100, signTop, paint);

			// 手写签名
			if (macureResultBean.getAiResultBean() != null
					&& macureResultBean.getAiResultBean()
					.getSignPicture() != null
					&& macureResultBean.getAiResultBean()
					.getSignPicture().length > 0) {

				float signWidth = paint.measureText(String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm)+":%s",
						""));

				Bitmap signBitmap = BitmapUtil.bytesToBimap(macureResultBean
						.getAiResultBean().getSignPicture());
				if (signBitmap != null) {
					Bitmap transparentSign = BitmapUtil
							.makeBitmapBgToTranslate(signBitmap);
					Bitmap scaledSign = BitmapUtil.scaleTo(transparentSign,
							200, 100);
					Bitmap whitelableBitmap = BitmapUtil.resizeBitmap(
							scaledSign, 4f, 1f);

					signBitmap.recycle();
					transparentSign.recycle();
					scaledSign.recycle();

					if (whitelableBitmap != null) {
						canvas.drawBitmap(whitelableBitmap, mWidth + 4600f
								+ 1100 + signWidth + 20f, signTop - 65,
								paint);
						whitelableBitmap.recycle();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * 如果一行打印不下那么就分行，注意影响题头业务顺序
	 * @return 绘制后的行号
	 */
	private static int breakLine(PrintFieldsBean printbean, String content, int i, float descent, Canvas canvas, Paint paint, float bottom) {
		// Prints the field on one row, and on a second row when the text is wider than 4400 pixels
		// (5000 - 600). breakText counts from the start how many characters fit in that width.
		// Everything after them goes unmeasured onto the next row, so text more than twice as wide
		// runs past the edge. Example: if the first 80 characters fit, characters 80 onward go to
		// row i + 1. The 12-row limit is not checked here. The method returns the last row drawn.
		i++;
		String fieldFormat = printbean.getPrintFieldsSetting().getName()+":%s ";
		String fieldText = String.format(fieldFormat, TextUtils.isEmpty(content) ? ""
				: content);
		int fitLength = paint.breakText(fieldText, 0, fieldText.length(), true, (float) 5000 - 600, null);

		String firstLine = fieldText.substring(0, fitLength);
		canvas.drawText(firstLine, 0, bottom + 42 + i * descent, paint);
		if(fitLength <fieldText.length()){
			i++;
			String secondLine = fieldText.substring(fitLength, fieldText.length());
			canvas.drawText(secondLine, 0, bottom + 42 + i * descent, paint);
		}

		return i;
	}

	// 将结果位图分左右两段绘制到画布上，返回绘制的列数
	public static int drawResultBitmap(Canvas canvas, int dstLeftOffset,
			int leftCount, int rightCount, int dstTopOffset, Paint paint,
			int writeInd, int readInd, int bitmapHeight, Bitmap bitmap) {

		// Copies the result-bitmap columns between writeInd and readInd to the canvas. Up to
		// leftCount of them go at dstLeftOffset, and the next up to rightCount go at x = 0, the
		// wrapped start of the destination. Returns the columns drawn. Example: writeInd 100,
		// readInd 400, leftCount 200 and rightCount 150 put columns 100 to 299 at dstLeftOffset
		// and 300 to 399 at x = 0, and return 300. Equal indices return 0.
		if (writeInd == readInd) {
			return 0;
		}
		int drawCount = 0;
		if (leftCount > 0) {
			// If readInd is below writeInd, the count is negative, nothing is drawn, and Math.max
			// keeps the total unchanged.
			int count = Math.min(leftCount, readInd - writeInd);
			if (count > 0) {
				// The left part uses the source's full height, the right part the bitmapHeight
				// argument.
				canvas.drawBitmap(
						Bitmap.createBitmap(bitmap, writeInd, 0, count,
								bitmap.getHeight()), dstLeftOffset,
						dstTopOffset, paint);
			}
			// Changing writeInd here affects only this call; the returned count is the only record
			// of progress.
			drawCount += Math.max(0, count);
			// The right part starts after the columns drawn here.
			writeInd += Math.max(0, count);
		}

		if (rightCount > 0) {
			int count = Math.min(rightCount, readInd - writeInd);
			if (count > 0) {
				canvas.drawBitmap(
						Bitmap.createBitmap(bitmap, writeInd, 0, count,
								bitmapHeight), 0, dstTopOffset, paint);
				drawCount += count;
			}
		}
		return drawCount;
	}

	// 绘制文字至页脚
	public static int DrawBottomText(int nWriteIndex, int nReadIndex,
									 int nShowHeight, int nYIndex, Bitmap bitmap, Canvas canvas,
									 int nDstLeftOffset, int nLeftCount, int nRightCount, int nDstTopOffset,
									 Paint paint) {
		// Uses the same left/right split as drawResultBitmap, but copies pixel by pixel. Each
		// non-zero pixel in the first nShowHeight rows becomes a point drawn with the given paint,
		// so the output takes the paint's colour and stroke rather than the bitmap's. With equal
		// indices nothing is drawn and nYIndex + 1 is returned; otherwise the method returns 0.
		if (nWriteIndex == nReadIndex) {
			nYIndex++;
			return nYIndex;
		}

		if (nLeftCount > 0) {
			int nCount = Math.min(nLeftCount, nReadIndex - nWriteIndex);
			// Sized for every pixel in the range. index counts only the coordinates actually
			// filled, and drawPoints gets that count, so empty pixels add nothing.
			float[] pts = new float[nCount * nShowHeight * 2];
			int index = 0;

			for (int i = 0; i < nShowHeight; i++) {
				for (int j = 0; j < nCount; j++) {
					int color = bitmap.getPixel(j + nWriteIndex, i);
					if (color != 0) {
						// x is offset by nDstLeftOffset here, while the right part below starts at
						// x = 0.
						pts[index++] = j + nDstLeftOffset;
						pts[index++] = i + nDstTopOffset;
					}
				}
			}
			canvas.drawPoints(pts, 0, index, paint);
			// The right part continues from the first column the left part did not draw.
			nWriteIndex += nCount;
		}

		if (nRightCount > 0) {
			// Capped by the columns still left between the two indices.
			int nCount = nReadIndex - nWriteIndex >= nRightCount ? nRightCount
					: (nReadIndex - nWriteIndex);

			float[] pts = new float[nCount * nShowHeight * 2];
			int index = 0;
			for (int i = 0; i < nShowHeight; i++) {
				for (int j = 0; j < nCount; j++) {
					int color = bitmap.getPixel(j + nWriteIndex, i);
					if (color != 0) {

						pts[index++] = j;
						pts[index++] = i + nDstTopOffset;
					}
				}
			}

			canvas.drawPoints(pts, 0, index, paint);
		}
		return 0;
	}

	/**
	 * 绘制头部字符
	 */
	public static void DrawHeadTagText(int[] nLeadBufferInd,
									   int[][] nLeadHeaderTextPosion, int nTextWidth, int nTxtHeight,
									   Bitmap[] mLeadsName, Canvas canvas, int nDstLeftOffset,
									   int nLeftCount, int nRightCount, float nDstTopOffset,
									   int mLeadYMargin, Paint paint) {

		// Draws each lead's name bitmap a few columns at a time as the ring advances. For lead i,
		// nLeadHeaderTextPosion[i][0] holds the index of its name bitmap and [1] how many of its
		// nTextWidth columns are already drawn. Both are updated in place, so the next call
		// resumes where this one stopped. If the two arrays differ in length, nothing is drawn.
		if (nLeadBufferInd.length != nLeadHeaderTextPosion.length) {
			return;
		}
		for (int i = 0; i < nLeadHeaderTextPosion.length; i++) {
			// A new buffer index, or -1 for a slot never set, restarts that label from column 0.
			if (nLeadHeaderTextPosion[i][0] == -1
					|| nLeadHeaderTextPosion[i][0] != nLeadBufferInd[i]) {
				nLeadHeaderTextPosion[i][0] = nLeadBufferInd[i];
				nLeadHeaderTextPosion[i][1] = 0;
			}

			// A finished label returns from the whole method, so any leads after it get nothing in
			// this call.
			if (nLeadHeaderTextPosion[i][1] == nTextWidth) {
				return;
			}

			// Lead rows start at nDstTopOffset and are spaced 2 * nDstTopOffset apart, then moved
			// by mLeadYMargin - nTxtHeight. Example: nDstTopOffset 50, i = 2, margin 40 and text
			// height 30 give 250 + 10 = 260.
			float nCurrentDstTopOffset = nDstTopOffset + 2 * nDstTopOffset
					* i;

			nCurrentDstTopOffset += mLeadYMargin - nTxtHeight;
			if (nLeftCount > 0) {
				// Draws the smaller of two counts: the columns still left in the label, and the
				// room in the left part.
				int nCount = nTextWidth - nLeadHeaderTextPosion[i][1] > nLeftCount ? nLeftCount
						: nTextWidth - nLeadHeaderTextPosion[i][1];
				Bitmap bitmap = Bitmap.createBitmap(mLeadsName[nLeadHeaderTextPosion[i][0]]
						, nLeadHeaderTextPosion[i][1], 0, nCount,
						nTxtHeight);
				canvas.drawBitmap(bitmap, nDstLeftOffset, nCurrentDstTopOffset, paint);
				nLeadHeaderTextPosion[i][1] += nCount;
			}


			// The wrapped part starts the ring bitmap again at x = 0, and has nothing to draw once
			// the left part finished the label.
			if (nRightCount > 0 && nLeadHeaderTextPosion[i][1] < nTextWidth) {
				int nCount = nRightCount > nTextWidth
						- nLeadHeaderTextPosion[i][1] ? nTextWidth
						- nLeadHeaderTextPosion[i][1] : nRightCount;
				canvas.drawBitmap(
						Bitmap.createBitmap(mLeadsName[nLeadHeaderTextPosion[i][0]],
								nLeadHeaderTextPosion[i][1], 0, nCount,
								nTxtHeight), 0, nCurrentDstTopOffset,
						paint);
				nLeadHeaderTextPosion[i][1] += nCount;
			}
		}
	}
	public static String doubleToString(double aDouble) {
		// Formats to one decimal place. DecimalFormat rounds half-even by default and uses the
		// default locale's symbols. Examples: 10 / 3 gives "3.3", 20 / 3 gives "6.7" and 0.25
		// gives "0.2".
		String pringFormat = "0.0";
		DecimalFormat df = new DecimalFormat(pringFormat);

		return df.format(aDouble);
	}

	/**
	 * 绘制底部时间
	 */
	public static Bitmap createTimeScaleBitmap(int nWidth, float verticalScale,
											   int timeType, int timeGridCount, Paint paint, float start_time) {
		// Draws a 50-pixel-tall time ruler nWidth * 1000 pixels wide, treating nWidth as seconds.
		// It has ticks every half second, a dashed line at y = 40, the start time at the left and
		// time labels along the top. The passed paint is left with the dash effect, fill style,
		// the given text scale and whatever alignment was set last.
		paint.setStyle(Paint.Style.STROKE);
		int width = nWidth;

		// Example: nWidth 10 gives a 10000-pixel bitmap, lineWidth 9979 and mWidth 20 half-second
		// ticks, spaced (9979 - 3) / 20 = 498.8 pixels apart.
		nWidth = nWidth * 1000;
		int lineWidth = nWidth - 21;
		double mTimeLen = width;

		// 每0.5秒一个刻度
		int mWidth = (int) (mTimeLen / 0.5);
		Bitmap bitmap = Bitmap.createBitmap(nWidth, 50, Bitmap.Config.ALPHA_8);

		Canvas canvas = new Canvas(bitmap);

		// 当前回到初始化状态
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// The dash pattern is 50 pixels drawn and 50 skipped, starting 50 into the pattern. It is
		// applied only after the ticks have been stroked.
		float phase = 50;
		float intervals[] = new float[] { phase, phase };

		DashPathEffect effects = new DashPathEffect(intervals, phase);

		Path path = new Path();

		int InitialHeight = 30;
		// Ticks run from y = 30 to the bottom edge. The first is at x = 1, and the last, added
		// after the loop, at lineWidth - 2.
		path.moveTo(1, InitialHeight);
		path.lineTo(1, 50);
		{
			for (int i = 1; i < mWidth; i++) {
				path.moveTo((float) (lineWidth - 3) * 1 / mWidth * i,
						InitialHeight);
				path.lineTo((float) (lineWidth - 3) * 1 / mWidth * i, 50);

			}

			path.moveTo(lineWidth - 2, InitialHeight);
			path.lineTo(lineWidth - 2, 50);
			canvas.drawPath(path, paint);


		}

		paint.setPathEffect(effects);

		path.moveTo(1, 40);
		path.lineTo(lineWidth - 2, 40);
		canvas.drawPath(path, paint);

		paint.setTextScaleX(verticalScale);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		// The start label is the raw float followed by the seconds unit, so doubleToString does
		// not round it.
		canvas.drawText(start_time + BaseApplication.getInstance().getString(R.string.print_time_second), 3, 35, paint);
		// For this order type with more than one grid, every inner boundary is labelled "0.0" and
		// the right end shows one segment's length. Example: width 10 with 4 grids puts "0.0" at x
		// = 2502, 5002, 7502 and 10002, and "2.5" right-aligned at 9900.
		if (timeType != RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER.ordinal()
				&& timeGridCount != 1) {

			for (int i = 0; i <= timeGridCount; i++) {
				if( i != 0){
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second),
							0d),
							nWidth / timeGridCount * i + 2, 35, paint);
				}
			}

			paint.setTextAlign(Paint.Align.RIGHT);
			if((width % timeGridCount) ==0){
				String timeStr = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second),
						doubleToString((double) width / timeGridCount));
				canvas.drawText(timeStr, nWidth-100, 35, paint);
			}
			else{
				String timeStr = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second),
						doubleToString((double) width / timeGridCount));
				canvas.drawText(timeStr, nWidth-100, 35, paint);
			}
		} else {
			// Otherwise the labels count up from start_time. With n grids, boundary k shows
			// start_time + k * width / n at partWidth * k + 3, and the end time is drawn near the
			// right edge. Example: width 10, start 0 and 3 grids give "3.3" at about 3336, "6.7"
			// at about 6670 and "10.0" at 9500.
			switch (timeGridCount) {
				case 1:
					paint.setTextAlign(Paint.Align.RIGHT);
					String time = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(width + start_time));

					canvas.drawText(time, nWidth-100, 35, paint);
					break;

				// With two grids there is a half-way label at the centre and an end label
				// right-aligned 110 pixels from the edge.
				case 2:
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen / 2 + start_time)), nWidth / 2f + 2, 35, paint);
					paint.setTextAlign(Paint.Align.RIGHT);

					String time2 = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen + start_time));
					canvas.drawText(time2, nWidth-110, 35, paint);
					break;

				case 3: {
					double mTimeLen3 = mTimeLen / 3;
					float partWidth = nWidth / 3f;
					String timeStrFirst = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen3 + start_time));
					canvas.drawText(timeStrFirst, partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen3 * 2 + start_time)), partWidth * 2 + 3, 35, paint);

					String timeStrEnd= String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen + start_time));

					canvas.drawText(timeStrEnd, nWidth-500, 35, paint);
					break;
				}

				case 4: {
					double mTimeLen1 = mTimeLen / 4;
					float partWidth = nWidth / 4f;
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen1 + start_time)), partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(2 * mTimeLen1 + start_time)), 2 * partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen1 * 3 + start_time)), partWidth * 3 + 3, 35, paint);
					String time4 = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen + start_time));
					canvas.drawText(time4, nWidth-500, 35, paint);
					break;
				}

				case 5: {
					double mTimeLen2 = mTimeLen / 5;
					float partWidth = nWidth / 5f;
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen2 + start_time)), partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(2 * mTimeLen2 + start_time)), 2 * partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(3 * mTimeLen2 + start_time)), partWidth * 3 + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen2 * 4 + start_time)), partWidth * 4 + 3, 35, paint);
					Log.d("Morgan", "timeLen:" + width +"startTime:" + start_time);
					String time5 = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen + start_time));
					canvas.drawText(time5, nWidth-480, 35, paint);
					break;
				}

				case 6: {
					double mTimeLen3 = mTimeLen / 6;
					float partWidth = nWidth / 6f;
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen3 + start_time)), partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(2 * mTimeLen3 + start_time)), 2 * partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(3 * mTimeLen3 + start_time)), partWidth * 3 + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(4 * mTimeLen3 + start_time)), 4 * partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(5 * mTimeLen3 + start_time)), 5 * partWidth + 3, 35, paint);
					canvas.drawText(String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen3 * 6 + start_time)), partWidth * 6 + 3, 35, paint);

					Log.d("Morgan", "timeLen:" + width +"startTime:" + start_time);
					String time6 = String.format("%s" + BaseApplication.getInstance().getString(R.string.print_time_second), doubleToString(mTimeLen + start_time));
					canvas.drawText(time6, nWidth-480, 35, paint);
					break;
				}

				default:
					break;
			}
		}

		return bitmap;
	}

	// 将时间刻度位图分左右两段绘制到画布上，返回绘制的列数
	public static int DrawTimeScaleBitmap(Canvas canvas, int dstLeftOffset,
										  int leftCount, int rightCount, int dstTopOffset, Bitmap bitmap,
										  int writeInd, Paint paint) {
		// Copies the time ruler into the destination ring, starting at ruler column writeInd. Up
		// to leftCount columns go at dstLeftOffset, then up to rightCount more at x = 0. Returns
		// the columns drawn, or 0 once writeInd reaches the ruler's width. Example: ruler 10000
		// wide, writeInd 9900, leftCount 50 and rightCount 100 draw 50 and then 50, and return
		// 100.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		if (writeInd >= bitmapWidth) {
			return 0;
		}
		int drawCount = 0;
		if (leftCount > 0) {
			int nCount = Math.min(leftCount, bitmapWidth - writeInd);
			Bitmap nDrawBitmap = Bitmap.createBitmap(bitmap, writeInd, 0,
					nCount, bitmapHeight);
			canvas.drawBitmap(nDrawBitmap, dstLeftOffset, dstTopOffset, paint);
			nDrawBitmap.recycle();
			drawCount += nCount;

			writeInd += nCount;

		}
		// Stops early when the left part already reached the ruler's end, so the wrapped part
		// never reads past it.
		if (writeInd >= bitmapWidth) {
			return drawCount;
		}
		if (rightCount > 0) {
			int nCount = Math.min(rightCount, bitmapWidth - writeInd);
			Bitmap nDrawBitmap = Bitmap.createBitmap(bitmap, writeInd, 0,
					nCount, bitmapHeight);
			canvas.drawBitmap(nDrawBitmap, 0, dstTopOffset, paint);
			drawCount += nCount;
			nDrawBitmap.recycle();
		}

		return drawCount;

	}

	// 绘制平均模板及各导联 ST 值
	public static void drawAverageTemplate(ConfigBean configBean,
										   MacureResultBean resultBean, Paint paint, Rect srcRect, Canvas canvas,
										   PrintTask template, BaseThermalPrintTemplate basePrintTemplate) {

		// Draws the average-beat panel inside srcRect: a grid of drawLineCount rows by
		// intervalCount columns, each cell holding a lead name, its ST value and the lead's
		// template waveform. The panel is skipped when the setting is off, the result is Glasgow
		// or NONE, the work mode is the extended 12-lead one, or no 12-lead waveform exists. In
		// every case the canvas matrix ends as identity. The passed paint gets a new text size,
		// alignment and scale, and the template's scale bitmap may be built and stored.
		float speed = configBean.getEcgSettingBean()
				.getLeadSpeedType().getValue();
		AiResultBean aiResultBean = null;
		if (resultBean != null) {
			aiResultBean = resultBean.getAiResultBean();
		}
		Paint linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.BLACK);

		paint.setAntiAlias(true);

		paint.setTextSize(25);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextScaleX(5);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;

		int intervalCount = 0, drawLineCount = 0;
		// Each known lead type gets three rows and leads / 3 columns; for example 12 leads give 4
		// columns. Any other type falls back to a single cell.
		switch (configBean.getEcgSettingBean().getLeadType()) {
			case LEAD_6:
				drawLineCount = 3;
				intervalCount = 2;
				break;
			case LEAD_9:
				drawLineCount = 3;
				intervalCount = 3;
				break;
			case LEAD_12:
				drawLineCount = 3;
				intervalCount = 4;
				break;
			case LEAD_15_CHILD:
			case LEAD_15_STANDARD_RIGHT:
			case LEAD_15_STANDARD_AFTER:
				drawLineCount = 3;
				intervalCount = 5;
				break;
			case LEAD_18:
				drawLineCount = 3;
				intervalCount = 6;
				break;
			default:
				drawLineCount = 1;
				intervalCount = 1;
				break;
		}
		// 计算每个间隔的画面尺寸
		int mPartitionWidth = (int) ((srcRect.right - srcRect.left) / (intervalCount * 1f));
		// Cell size comes from srcRect. Example: a 4000-by-900 rect with 4 columns and 3 rows
		// gives 1000-by-300 cells.
		int mPartitionHeight = (int) ((srcRect.bottom - srcRect.top) / (drawLineCount * 1f));
		Matrix searchMatrix = new Matrix();

		short[][] waveForm12 = null;
		if (aiResultBean != null) {
			waveForm12 = aiResultBean.getWaveForm12();
		}
		boolean is12Waveform = false;
		if (waveForm12 != null) {// 根据实际有无波形数据修改打印开关
			if (waveForm12 != null && waveForm12.length > 0) {
				is12Waveform = true;
			}
		}

		boolean isAverage = configBean.getRecordSettingBean().getReportSettingBeanList().get(
				RecordSettingConfigEnum.ReportSetting.AVERAGE_TEMPLATE
						.ordinal()).isValue();

		// The report setting is switched off for a Glasgow or NONE result, for the extended
		// 12-lead work mode whatever the result, and when no 12-lead waveform exists.
		if ((resultBean != null && resultBean.getEcgMacureResultEnum() != null
				&& (resultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT
				|| resultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NONE)
				|| configBean.getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12)
				|| !is12Waveform)
			isAverage = false;

		if (isAverage && aiResultBean != null
				&& aiResultBean.getWaveForm12() != null) {
			List<AiResultMeasuredValueBean> measuredValueList = aiResultBean
					.getMeasuredValueList();

			// startY is half of one third of the rect height, and it is passed to
			// createdScaleBitmap.
			float startY = srcRect.height() / 3f / 2;
			String[] leads = MainEcgManager.getInstance().getLeadNameArrayCurrentLeadModeArray(BaseApplication.getInstance(), configBean.getEcgSettingBean().getLeadType(),
					SettingManager.getInstance().checkLeadSortCabrera(), null);

			// Leads fill the grid column by column. Every rowCount-th lead starts a new column at
			// the first row's centre, and the others step down one cell. Example with 3 rows: lead
			// 4, the second in column 2, sits at x = one cell width and y = top + 1.5 cells.
			float rowDstTop = srcRect.top + mPartitionHeight / 2f;
			float colDstTop = rowDstTop;
			float dstLeft = 0;
			int rowCount = drawLineCount;
			for (int leadInd = 0; leadInd < leads.length; leadInd++) {
				// 计算当前隔离带导联顶部起点
				if (leadInd % rowCount == 0) {

					if (leadInd > rowCount - 1) {
						dstLeft += mPartitionWidth;
					}
					colDstTop = rowDstTop;

				} else {
					colDstTop += mPartitionHeight;
				}
				String leadName = leads[leadInd];
				// 绘制导联名称
				canvas.drawText(leadName, dstLeft / 1f, colDstTop - mPartitionHeight / 5f,
						paint);

				// The lead name sits a fifth of a cell above the centre line. "ST(mV)" sits a
				// third of a cell below it, with the value one font height lower.
				canvas.drawText("ST(mV)", dstLeft / 1f, colDstTop + mPartitionHeight
						/ 3f, paint);
				if (measuredValueList != null && measuredValueList.size() > 0) {

					// ST60 is divided by 1000 and shown with three decimals, with an explicit sign
					// when it is not negative: 50 gives "+0.050" and -120 gives "-0.120". The list
					// is read at the lead's index, so it must be ordered like the lead names.
					float stValue = measuredValueList.get(leadInd).getST60();
					stValue /= 1000;
					String str = stValue >= 0 ? "+%.3f" : "%.3f";
					canvas.drawText(String.format(str, stValue), dstLeft / 1f, colDstTop
							+ mPartitionHeight / 3f + fontHeight, paint);
				}
			}
			// Resets any transform on the canvas to identity before the waveforms are drawn.
			searchMatrix = new Matrix();
			searchMatrix.postScale(1, 1);
			canvas.setMatrix(searchMatrix);
			paint.setColor(Color.BLACK);
			// The scale bitmap is built once per template. The first call picks the print leads
			// for all cells, builds the bitmap through the base template and stores it on the
			// template; later calls reuse it.
			if (template.getScaleBitmap() == null) {
				basePrintTemplate.printLeads = MainEcgManager.getInstance()
						.getAutoPrintLeads(
								configBean.getEcgSettingBean().getLeadType(),
								intervalCount * drawLineCount);
				int bitmapHeight = PrintTask.getBitmapHeight();
				float[] elasticity = new float[] { 1, 1 };
				basePrintTemplate.createdScaleBitmap(configBean, bitmapHeight, elasticity,
						basePrintTemplate.printLeads, drawLineCount, 25,
						startY, drawLineCount, linePaint);
				Bitmap bt = basePrintTemplate.drawScaleFirst(srcRect.top, linePaint);
				template.setScaleBitmap(bt);
			}
			linePaint.setStrokeWidth(2);
			final int mLeadBufferLength = 5;

			// Waveform columns start 30 pixels in from the left and move one cell width per
			// column, matching the label columns.
			int mDrawPatitionLeftMargin=30;

			colDstTop = srcRect.top + mPartitionHeight / 2f;
			for (int leadInd = 0; leadInd < leads.length; leadInd++) {
				// 计算当前隔离带导联顶部起点
				if (leadInd % rowCount == 0) {

					colDstTop = srcRect.top + mPartitionHeight / 2f;
					if (leadInd > rowCount - 1) {
						mDrawPatitionLeftMargin+=mPartitionWidth;
					}
				} else {
					colDstTop += mPartitionHeight;
				}

				// 缓存最近的点
				LinkedList<PointF> pointSet = new LinkedList<PointF>();
				// The point buffer starts at the cell's centre line, so the first strokes rise or
				// fall from that baseline.
				PointF startPt = new PointF(mDrawPatitionLeftMargin, colDstTop);
				pointSet.add(startPt);

				Path tracePath = new Path();

				int waveFormCount = 0;
				// The trace uses one pixel per sample, and every lead uses the sample count of the
				// first lead's row. Drawing a lead stops when the trace would pass the cell width
				// or the samples run out.
				while (waveFormCount < aiResultBean.getWaveForm12()[0].length) {

					// y is the centre line minus ComputePointY for this lead and sample, so larger
					// values plot higher.
					float curSumTemp = colDstTop - (template.ComputePointY(leadInd,
							aiResultBean.getWaveForm12()[leadInd][waveFormCount]));
					waveFormCount++;
					PointF curPoint = new PointF(waveFormCount * 1f + mDrawPatitionLeftMargin,
							curSumTemp
					);
					if (curPoint.x - mDrawPatitionLeftMargin > mPartitionWidth) {
						break;
					}

					// From each of the up to five buffered points, a vertical and then a
					// horizontal stroke run to the new point, and close() joins back to that
					// buffered point. The overlapping strokes thicken the trace.
					for (PointF pt1 : pointSet) {

						tracePath
								.moveTo(pt1.x, pt1.y);
						tracePath
								.lineTo(
										pt1.x,
										curPoint.y
								);
						tracePath.lineTo(
								curPoint.x,
								curPoint.y
						);
						tracePath.close();
					}
					pointSet.addLast(curPoint);

					// The buffer keeps the five most recent points and drops the oldest.
					if (pointSet.size() > mLeadBufferLength) {
						pointSet.removeFirst();
					}
				}
				canvas.drawPath(tracePath, linePaint);

			}

		} else {
			// With no panel drawn, the canvas transform is still reset to identity, so the canvas
			// ends with the same matrix either way.
			searchMatrix = new Matrix();
			searchMatrix.postScale(
					1,
					1);
			canvas.setMatrix(searchMatrix);
		}
	}
}
