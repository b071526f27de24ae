/*
 * Renders an RR-interval analysis report into one wide off-screen alpha bitmap, then feeds that
 * image out slice by slice to a thermal print task. The constructor draws everything once: a
 * patient header of at most about a dozen rows chosen by the configured print fields, an optional
 * Minnesota code line, the RR measurement and heart-rate-variability figures, the diagnosis text
 * with an optional signature, and three RR plots along the bottom. Each later call of the array
 * form of drawEcg copies the next part of that finished image into the task's bitmap. It advances
 * nIndexResultBitmap and the task's write index so that consecutive calls line up. The constructor
 * must therefore finish before any drawEcg call, and the image is never redrawn afterwards.
 */
package com.dallatec.wave.thermal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.beldenex.entity.ChoiceBean;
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
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.PrintFieldsBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.UniCodeUtil;

import java.util.List;
import java.util.Locale;

/**
 * Thermal print template whose whole content is rendered ahead of time, so printing only consumes
 * the stored bitmap rather than drawing text per call.
 */
public class HighRRTemplateResult extends BaseThermalPrintTemplate {
    /**
     * Complete pre-rendered report; as ALPHA_8 it keeps only coverage, so every drawn element
     * prints as ink regardless of the paint's colour.
     */
    Bitmap resultBitmap = null;
    /**
     * Fixed width of the pre-rendered report in pixels; the widest text column starts at x 4800
     * and the plots each take a quarter of this width, 2500 pixels.
     */
    int nResultBitmapW = 10000;
    /**
     * Read cursor into resultBitmap: the column from which the next drawEcg call continues
     * copying.
     */
    int nIndexResultBitmap = 0;
    /**
     * Set when the first of the sex, age, height or weight fields opens a shared header row, so
     * the remaining ones are drawn on that same row instead of opening new ones.
     */
    private boolean isEntered = false;
    /**
     * Set once sex has been drawn; age, height and weight use this to shift right by one
     * 1200-pixel column.
     */
    private boolean isSex = false;
    private boolean isAge = false;
    private boolean isHeight = false;

    /**
     * Draws the full report into resultBitmap at construction time. The height comes from the
     * print task, and all row positions are BASE_MARGIN plus a whole number of text line heights.
     */
    public HighRRTemplateResult(Context context, ConfigBean configBean, MacureResultBean macureResultBean, PatientInfoBean patientInfoBean, long lPrintTime) {
        int nBitmapHeight = PrintTask.getBitmapHeight();
        // Width 10000 by the print task's bitmap height; the canvas below draws into this bitmap
        // only.
        resultBitmap = Bitmap.createBitmap(nResultBitmapW, nBitmapHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(resultBitmap);
        KLog.d("Rowan", "RR\u5206\u6790\u70ed\u654f\u6253\u5370\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        // Looks up the MEASURE_RESULT report switch by the enum's ordinal, so the report-setting
        // list must be stored in enum order. A result of type TYPE_NONE turns the RR figures off
        // even when the switch is on.
        boolean isShowResult = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue();
        if (macureResultBean != null) {
            if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NONE) {
                isShowResult = false;
            }
        }
        //清空画布
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //绘制基线
        float BASE_MARGIN = PrintTask.getMnPaperBrighe() + 42;
        // Assigns the inherited paintCommon by reference, so the size, alignment and scale set
        // here stay on that shared paint for anything that draws with it later.
        Paint textPaint = paintCommon;
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(25);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Stretches every glyph five times horizontally; the column offsets of 1200, 2400 and 3600
        // pixels used below are spaced for text this wide.
        textPaint.setTextScaleX(5f);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full glyph height from top to bottom in the font metrics; it serves as the row pitch for
        // the entire report.
        float lineHeight = fontMetrics.bottom - fontMetrics.top;


        configBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
        // The flags are fields and start false anyway, but resetting them here keeps the column
        // logic below dependent only on this pass through the field list.
        isEntered = false;
        isSex = false;
        isAge = false;
        isHeight = false;
        // Print-field order and on/off state come from the temporary settings copy, and the loop
        // below draws fields in exactly this order.
        List<PrintFieldsBean> printFieldsBeanList = SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList();
        String uniqueCodeStr = SettingManager.getInstance().getUniqueCodeTypeStr(patientInfoBean);

        SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
        String name = patientInfoBean.getArchivesName();
        if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
            name = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName());
        }
        String uniqueCodeDes = uniqueCodeStr;
        // Row 0 always holds the unique-code text, whatever fields are enabled, and the patient
        // fields start at row 1.
        canvas.drawText(uniqueCodeDes, 0, BASE_MARGIN + (lineHeight * 0), textPaint);
        // Index of the last row used. Each field increments it before drawing, so the value after
        // the loop is the bottom row of the header.
        int index = 0;//lineIndex
        // Ensures the pacemaker row is placed at most once, either inside the loop or in the
        // fallback after it.
        boolean pacemakerDrawn = false;
        for (PrintFieldsBean printFieldsBean : printFieldsBeanList) {
            // Each check runs before the current field is handled. At the first field where the
            // line is 10 or 11 the pacemaker line is inserted if both flags are set; with fewer
            // lines it follows the last field after the loop. Once the index passes 11, the rest
            // of the field list is dropped, so the patient block stays within about a dozen rows.
            if (index >= 10 && index <= 11 && !pacemakerDrawn) {
                pacemakerDrawn = true;
                if (patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker()) {
                    index++;
                    String isPacemaker = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
                    String pacemakerone = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", isPacemaker);
                    canvas.drawText(pacemakerone, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                }
            }
            if (index > 11) {
                break;
            }

            // Disabled fields take no row. Only the cases below move the index, and an unlisted
            // field type falls to default and is ignored.
            if (printFieldsBean.isValue()) {
                switch (printFieldsBean.getPrintFieldsSetting()) {
                    case LAST_NAME:
                        String patientName = "";
                        // An empty archives name prints an empty value even when first, middle and
                        // last names exist.
                        patientName = TextUtils.isEmpty(patientInfoBean.getArchivesName()) ? "" : name;
                        index++;
                        String nameText = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name) + ":%s ", patientName);
                        canvas.drawText(nameText, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case SEX:
                        // The first of sex, age, height or weight opens a new row. Any of the
                        // others that follows shares it, whichever of them comes first in the
                        // list.
                        if (!isEntered) {
                            index++;
                            isEntered = true;
                        }
                        String sexStr = "";
                        if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                            // The stored sex must be a numeric string that is a valid ordinal of
                            // the Sex enum; it is parsed and used directly as an array index.
                            sexStr = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoBean.getSex())].getName();
                        }
                        String sexString = String.format("%s:%s", BaseApplication.getInstance().getString(R.string.print_export_patient_sex), sexStr);
                        String sex = String.format("%s", sexString);
                        canvas.drawText(sex, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        isSex = true;
                        break;
                    case AGE:
                        if (!isEntered) {
                            index++;
                            isEntered = true;
                        }

                        // The age unit is appended only when an age string exists, so a missing
                        // age prints the label with no value and no unit.
                        String age = PatientInfoManager.getInstance().getAge(patientInfoBean);
                        String ageUnit = "";
                        if (!TextUtils.isEmpty(age)) {
                            ageUnit = patientInfoBean.getAgeUnit().getName();
                        }
                        // Age moves to column 1200 only if sex was drawn earlier in this pass. If
                        // the list puts age before sex, age sits at x 0 and sex is later drawn
                        // over it.
                        if (isSex) {
                            String ageString = String.format("%s:%s%s", BaseApplication.getInstance().getString(R.string.print_export_patient_age), age, ageUnit);
                            canvas.drawText(String.format("%s", ageString), 1200, BASE_MARGIN + (lineHeight * index), textPaint);

                        } else {
                            String ageString = String.format("%s:%s%s", BaseApplication.getInstance().getString(R.string.print_export_patient_age), age, ageUnit);
                            canvas.drawText(String.format("%s", ageString), 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        }
                        isAge = true;
                        break;
                    // Height takes column 1200 × (number of sex and age already drawn). For
                    // example, with both drawn it lands at 2400, with one of them at 1200, and
                    // with neither at 0.
                    case HEIGHT:
                        if (!isEntered) {
                            index++;
                            isEntered = true;
                        }
                        // The patient's own height/weight unit wins, and the configured default is
                        // used otherwise. The unit name is split on "/" so the part before the
                        // slash labels height and the part after labels weight.
                        String[] heightWeightUnit;
                        if (patientInfoBean.getHwUnit() != null) {
                            heightWeightUnit = patientInfoBean.getHwUnit().getName().split("/");
                        } else {
                            heightWeightUnit = configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
                        }
                        // The value and unit are both left empty when no height is stored, so the
                        // line shows only the label.
                        if (isSex && isAge) {
                            String heightString = String.format("%s:%s%s ", BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_height), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnit[0]);
                            canvas.drawText(heightString, 2400, BASE_MARGIN + (lineHeight * index), textPaint);
                        } else if (!isSex && isAge || isSex && !isAge) {
                            String heightString = String.format("%s:%s%s ", BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_height), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnit[0]);
                            canvas.drawText(heightString, 1200, BASE_MARGIN + (lineHeight * index), textPaint);
                        } else {
                            String heightString = String.format("%s:%s%s ", BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_height), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightWeightUnit[0]);
                            canvas.drawText(heightString, 0, BASE_MARGIN + (lineHeight * index), textPaint);
                        }
                        isHeight = true;
                        break;
                    // Weight's column is 1200 × the count of sex, age and height already drawn.
                    // Three set flags give 3600, any two give 2400, any one gives 1200, and none
                    // gives 0, which is what the four branches spell out.
                    case WEIGHT:
                        if (!isEntered) {
                            index++;
                            isEntered = true;
                        }
                        String[] heightWeightUnit2;
                        if (patientInfoBean.getHwUnit() != null) {
                            heightWeightUnit2 = patientInfoBean.getHwUnit().getName().split("/");
                        } else {
                            heightWeightUnit2 = configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
                        }
                        // Unlike the other three, weight sets no flag of its own, since nothing
                        // after it on this row depends on its position.
                        if (isSex && isAge && isHeight) {
                            String weightString = String.format("%s:%s%s ", BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_weight), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnit2[1]);
                            canvas.drawText(weightString, 3600, BASE_MARGIN + (lineHeight * index), textPaint);
                        } else if (!isSex && isAge && isHeight || isSex && !isAge && isHeight || isSex && isAge && !isHeight) {
                            String weightString = String.format("%s:%s%s ", BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_weight), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnit2[1]);
                            canvas.drawText(weightString, 2400, BASE_MARGIN + (lineHeight * index), textPaint);
                        } else if (!isSex && !isAge && isHeight || !isSex && isAge && !isHeight || isSex && !isAge && !isHeight) {
                            String weightString = String.format("%s:%s%s ", BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_weight), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnit2[1]);
                            canvas.drawText(weightString, 1200, BASE_MARGIN + (lineHeight * index), textPaint);
                        } else {
                            String weightString = String.format("%s:%s%s ", BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_weight), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : heightWeightUnit2[1]);
                            canvas.drawText(weightString, 0, BASE_MARGIN + (lineHeight * index), textPaint);
                        }
                        break;
                    // Blood pressure and the fields after it each take a full row of their own at
                    // x 0, labelled with the print-field setting's own name.
                    case BLOOD_PRESSURE:
                        index++;
                        String bpUnit = "";
                        PatientSettingConfigEnum.BloodPressureUnit bpUnitEnum = patientInfoBean.getBpUnit();
                        // A missing blood pressure unit leaves the unit empty but still prints the
                        // value.
                        if (bpUnitEnum != null) {
                            bpUnit = bpUnitEnum.getName().toString();
                        }
                        String bloodPressure = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s%s ", TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : patientInfoBean.getBloodPressure(), TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : bpUnit);
                        canvas.drawText(bloodPressure, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case CHECK_DOCTOR:
                        index++;
                        String doctor = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getCheckTechnician()) ? "" : patientInfoBean.getCheckTechnician());
                        canvas.drawText(doctor, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case CHECK_DEPARTMENT:
                        index++;
                        String department = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getCheckDepartment()) ? "" : patientInfoBean.getCheckDepartment());
                        canvas.drawText(department, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case APPLY_DOCTOR:
                        index++;
                        String checkTechnician = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getApplyDoctor()) ? "" : patientInfoBean.getApplyDoctor());
                        canvas.drawText(checkTechnician, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case APPLY_DEPARTMENT:
                        index++;
                        String technician = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getApplyDepartment()) ? "" : patientInfoBean.getApplyDepartment());
                        canvas.drawText(technician, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case BED_NUMBER:
                        index++;
                        String bedNo = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getBedNo()) ? "" : patientInfoBean.getBedNo());
                        canvas.drawText(bedNo, 0, BASE_MARGIN + (lineHeight * index), textPaint);
                        break;
                    // Race is stored as an ordinal and is printed only when it falls inside the
                    // Race enum. Any other value, including -1, prints an empty value.
                    case RACE:
                        index++;
                        String raceStr = "";
                        if (patientInfoBean.getRace() > -1 && patientInfoBean.getRace() < PatientSettingConfigEnum.Race.values().length) {
                            raceStr = PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName();
                        }
                        String raceString = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(raceStr) ? "" : raceStr);
                        canvas.drawText(raceString, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case ID_NUMBER:
                        index++;
                        String idNumber = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getIdNumber()) ? "" : patientInfoBean.getIdNumber());
                        canvas.drawText(idNumber, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    // Medication can take two rows. The text is cut at the widest prefix that fits
                    // in 2400 pixels, and any remainder goes onto one extra row without being cut
                    // again.
                    case MEDICATION:
                        index++;
                        String medicationStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getNowUseMedicine()) ? "" : patientInfoBean.getNowUseMedicine());

                        // breakText measures forward from the start and returns how many
                        // characters fit within 2400 pixels at the current paint size and scale.
                        int breakNum1 = textPaint.breakText(medicationStr, 0, medicationStr.length(), true, 2400, null);
                        String medicationStr1 = medicationStr.substring(0, breakNum1);
                        canvas.drawText(medicationStr1, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        // The extra row uses another index step, which can carry the header one
                        // row past the limit checked at the top of the loop.
                        if (breakNum1 < medicationStr.length()) {
                            String medicationStr2 = medicationStr.substring(breakNum1, medicationStr.length());
                            index++;
                            canvas.drawText(medicationStr2, 0, BASE_MARGIN + (lineHeight * index), textPaint);
                        }
                        break;
                    // Medical history wraps in the same way as medication: one cut at 2400 pixels,
                    // with the remainder on a second row.
                    case MEDICAL_HISTORY:
                        index++;
                        String medicalHistoryStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getHistoryDescribed()) ? "" : patientInfoBean.getHistoryDescribed());
                        int breakNum2 = textPaint.breakText(medicalHistoryStr, 0, medicalHistoryStr.length(), true, 2400, null);
                        String medicalHistoryStr1 = medicalHistoryStr.substring(0, breakNum2);
                        canvas.drawText(medicalHistoryStr1, 0, BASE_MARGIN + (lineHeight * index), textPaint);


                        if (breakNum2 < medicalHistoryStr.length()) {
                            String medicalHistoryStr2 = medicalHistoryStr.substring(breakNum2, medicalHistoryStr.length());
                            index++;
                            canvas.drawText(medicalHistoryStr2, 0, BASE_MARGIN + (lineHeight * index), textPaint);
                        }
                        break;
                    case BIRTHDATE:
                        index++;
                        String birthDateStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getBirthdate()) ? "" : patientInfoBean.getBirthdate());
                        canvas.drawText(birthDateStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    // Each identifier field here is printed only when the configured unique-code
                    // type is a different one; the unique code itself is already on row 0. The
                    // type is read from MainEcgManager's settings copy, not SettingManager's.
                    case REGISTER_NO:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
                            index++;
                            String registerNoStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getRegisterNo()) ? "" : patientInfoBean.getRegisterNo());

                            canvas.drawText(registerNoStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        }
                        break;
                    case HOSPITAL_NUMBER:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
                            index++;
                            String inPatientNoStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getInPatientNo()) ? "" : patientInfoBean.getInPatientNo());
                            canvas.drawText(inPatientNoStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        }
                        break;
                    case CHECK_NO:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
                            index++;
                            String checkNoStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getCheckNo()) ? "" : patientInfoBean.getCheckNo());
                            canvas.drawText(checkNoStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        }
                        break;
                    case MEDICAL_RECORD_NO:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
                            index++;
                            String medicalNoStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo()) ? "" : patientInfoBean.getMedicalRecordNo());
                            canvas.drawText(medicalNoStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        }
                        break;
                    case OUT_PATIENT_NUMBER:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
                            index++;
                            String outpatientNoStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getOutPatientNo()) ? "" : patientInfoBean.getOutPatientNo());
                            canvas.drawText(outpatientNoStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        }
                        break;
                    // The patient source is printed by name through the PatientSource lookup; an
                    // empty name gives an empty value.
                    case PATIENT_FROM:
                        index++;
                        String patientFrom = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(PatientSettingConfigEnum.PatientSource.getName(patientInfoBean.getPatientFrom())) ? "" : PatientSettingConfigEnum.PatientSource.getName(patientInfoBean.getPatientFrom()));
                        canvas.drawText(patientFrom, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    case PHYSICAL_NUMBER:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
                            index++;
                            String peNoStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getPhysicalNumber()) ? "" : patientInfoBean.getPhysicalNumber());
                            canvas.drawText(peNoStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        }
                        break;
                    case EMAIL:
                        index++;
                        String emailStr = String.format(printFieldsBean.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getEmailInfo()) ? "" : patientInfoBean.getEmailInfo());
                        canvas.drawText(emailStr, 0, BASE_MARGIN + (lineHeight * index), textPaint);

                        break;
                    // Custom fields appear only in local diagnostic mode; in other modes this case
                    // draws nothing and takes no row.
                    case CUSTOM1:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                            // Looks up the custom choices by the print-field enum's ordinal, so
                            // the settings print-field list must be stored in enum order for this
                            // to find the CUSTOM1 entry.
                            List<ChoiceBean> choiceBeanlist = SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList().get(printFieldsBean.getPrintFieldsSetting().ordinal()).getCustomList();

                            if (choiceBeanlist != null && choiceBeanlist.size() > 0) {
                                // Each checked choice takes its own row. The loop stops once the
                                // index exceeds 11, so the last row drawn here can be row 12.
                                for (int i2 = 0; i2 < choiceBeanlist.size() && index <= 11; i2++) {
                                    if (choiceBeanlist.get(i2).isChecked()) {
                                        index++;
                                        String custom = String.format("%s:%s ", choiceBeanlist.get(i2).getContent(), TextUtils.isEmpty(UniCodeUtil.setCustomXmlNode(patientInfoBean, choiceBeanlist.get(i2).getContent())) ? "" : UniCodeUtil.setCustomXmlNode(patientInfoBean, choiceBeanlist.get(i2).getContent()));
                                        canvas.drawText(custom, 0, BASE_MARGIN + (lineHeight * index), textPaint);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Fallback for short headers: when the loop never reached row 10, the pacemaker row
        // follows the last field, provided the index is still within row 11.
        if (!pacemakerDrawn && index <= 11 && patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker()) {
            index++;
            String isPacemaker = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
            canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", isPacemaker), 0, BASE_MARGIN + (lineHeight * index), textPaint);
        }
        // Moves to the row below the header; the Minnesota line, when enabled, is drawn on that
        // row.
        index++;

        // aiResultBean is null whenever the measure result is null. The diagnosis block below is
        // gated on it, which also keeps macureResultBean non-null inside that block.
        AiResultBean aiResultBean = macureResultBean != null ? macureResultBean.getAiResultBean() : null;


        // The Minnesota label is printed whenever its report switch is on, even with no AI result;
        // in that case the codes part is empty.
        if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.MINNESOTA.ordinal()).isValue()) {
            StringBuilder minnesotaString = new StringBuilder("");
            if (aiResultBean != null) {
                String[] minnesotAcodes = aiResultBean.getAiResultDiagnosisBean().getMinnesotacodes();
                if (minnesotAcodes != null && minnesotAcodes.length > 0) {
                    for (String minnesotaCode : minnesotAcodes) {
                        minnesotaString.append(minnesotaCode).append("\n");
                    }
                }
            }
            String minnesota = String.format(BaseApplication.getInstance().getString(R.string.print_minnesota_code) + ":%s", minnesotaString.toString());
            canvas.drawText(minnesota, 0, BASE_MARGIN + (lineHeight * index), textPaint);
        }

        // The row after the Minnesota row is reserved whether or not the line was drawn, so the
        // results start at the same offset either way.
        index++;


        // Base y for every result block. The RR figures, diagnosis text and plots are all placed
        // as a number of line heights below this point.
        float indexStart = BASE_MARGIN + (lineHeight * index);

        SampleSettingConfigEnum.RRSampleTimeMode rrModeEnum = configBean.getSampleSettingBean().getRrSampleTimeMode();
        // The RR figures need the show-result switch, a non-TYPE_NONE result and an RR analysis;
        // otherwise the block is skipped and indexStart keeps its value.
        if (isShowResult && macureResultBean != null && macureResultBean.getRrAnalysisResultBean() != null) {
            RRAnalysisResultBean rrAnalysisResultBean = macureResultBean.getRrAnalysisResultBean();
            // Adds two blank rows, which also pushes the diagnosis block and the plots further
            // down, since all of them are placed relative to indexStart.
            indexStart += lineHeight * 2;
            // Column unit for this block: MultX × 2.5 = 1500 pixels is the second column, and
            // MultX × 6.8 = 4080 pixels is the unit column of the frequency table.
            int MultX = 600;
            float leftX1 = 0;
            float leftY1 = 3;

            // Rows here count from indexStart. Row 3 holds the sample time and total beats, and
            // row 4 holds heart rate and mean RR.
            float leftX2 = leftX1 + (MultX * 2.5f);
            float leftY2 = leftY1;

            float leftY3 = leftY1 + 1;
            float leftX4 = leftX1 + MultX * 2.5f;


            String strModeStr = String.format(BaseApplication.getInstance().getString(R.string.print_measure_time) + ": %s " + BaseApplication.getInstance().getString(R.string.print_time_second), rrModeEnum.getName());
            canvas.drawText(strModeStr + "", leftX1, indexStart + lineHeight * leftY1, textPaint);


            // A non-positive mean RR interval means no usable rhythm. Zero beats and a dashed
            // heart rate are printed instead of dividing by it.
            if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                strModeStr = String.format(BaseApplication.getInstance().getString(R.string.print_total_heartbeat_number) + ": %d ", 0);
                canvas.drawText(strModeStr, leftX2, indexStart + (lineHeight * leftY2), textPaint);
                strModeStr = String.format(BaseApplication.getInstance().getString(R.string.print_measure_hr) + ": %s bpm", "- -");
                canvas.drawText(strModeStr, leftX1, indexStart + (lineHeight * leftY3), textPaint);
            } else {
                // Total beats = sample time from the mode's flag divided by the mean RR in
                // milliseconds, times 1000. For example, a flag of 60 and a mean of 800 ms give 60
                // / 800 × 1000 = 75 beats, cast down to an int.
                strModeStr = String.format(BaseApplication.getInstance().getString(R.string.print_total_heartbeat_number) + ": %d ", (int) (Long.parseLong(rrModeEnum.getFlag()) / rrAnalysisResultBean.getMEAN_RR_interval() * 1000.0));
                canvas.drawText(strModeStr, leftX2, indexStart + (lineHeight * leftY2), textPaint);
                // Heart rate = 60000 ms per minute divided by the mean RR. For example, 800 ms
                // gives 75 bpm, and 900 ms gives 66.67, which is cast to 66.
                strModeStr = String.format(BaseApplication.getInstance().getString(R.string.print_measure_hr) + ": %d bpm", (int) (60 * 1000.0 / rrAnalysisResultBean.getMEAN_RR_interval()));
                canvas.drawText(strModeStr, leftX1, indexStart + (lineHeight * leftY3), textPaint);
            }


            // The mean RR in ms is printed with no decimals, in the second column of row 4.
            String strMeanRRIntervalStr = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_mean) + ": %.0f ms", rrAnalysisResultBean.getMEAN_RR_interval());
            canvas.drawText(strMeanRRIntervalStr, leftX4, indexStart + (lineHeight * leftY3), textPaint);


            // leftY1 becomes 6. Max and min RR are drawn on row 5 via leftY1 − 1, and the max/min
            // ratio goes on row 6.
            leftY1 += 3;
            strMeanRRIntervalStr = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_max) + ": %.0f ms", rrAnalysisResultBean.getMAX_RR_interval());
            canvas.drawText(strMeanRRIntervalStr, leftX1, indexStart + (lineHeight * (leftY1 - 1)), textPaint);

            strMeanRRIntervalStr = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_min) + ": %.0f ms", rrAnalysisResultBean.getMIN_RR_interval());
            canvas.drawText(strMeanRRIntervalStr, leftX2, indexStart + (lineHeight * (leftY1 - 1)), textPaint);


            // The max/min ratio is shown as 0.0 when the mean RR is not positive; otherwise MAX
            // divided by MIN is printed to three decimals.
            if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                strMeanRRIntervalStr = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_maxmin) + ": %.1f ", 0.0);
                canvas.drawText(strMeanRRIntervalStr, leftX1, indexStart + (lineHeight * leftY1), textPaint);
            } else {
                strMeanRRIntervalStr = String.format(BaseApplication.getInstance().getString(R.string.print_RR_interval_maxmin) + ": %.3f ", rrAnalysisResultBean.getMAX_RR_interval() / rrAnalysisResultBean.getMIN_RR_interval());
                canvas.drawText(strMeanRRIntervalStr, leftX1, indexStart + (lineHeight * leftY1), textPaint);
            }


            //画左下盒子
            leftX1 = 0;
            // The time-domain block starts two rows lower at row 8, with labels on rows 9 and 10
            // at x 0.
            leftY1 += 2;
            String strQHS = BaseApplication.getInstance().getString(R.string.print_time_domain_analysis) + ":";
            canvas.drawText(strQHS, leftX1, indexStart + (lineHeight * leftY1), textPaint);

            leftY1 += 1;
            canvas.drawText("SDNN", leftX1, indexStart + lineHeight * leftY1, textPaint);


            leftY1 += 1;
            canvas.drawText("RMSSD", leftX1, indexStart + (lineHeight * leftY1), textPaint);


            // The values go at x 1000 and the "ms" units at x 1800. Stepping back one row realigns
            // them with the SDNN label on row 9.
            leftX1 = 1000;
            float leftX21 = leftX1;
            float leftX22 = leftX21 + 800;

            leftY1 = leftY1 - 1;
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getSDNN()), leftX21, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText("ms", leftX22, indexStart + (lineHeight * leftY1), textPaint);


            leftY1++;
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getRMSSD()), leftX21, indexStart + (lineHeight * leftY1), textPaint);

            canvas.drawText("ms", leftX22, indexStart + (lineHeight * leftY1), textPaint);


            //画频域分析
            //画右上分析参数
            leftX1 = 3000; //X坐标
            // The frequency-domain table sits at x 3000 with its heading on row 7. This is the
            // same row as the time-domain heading's neighbour block and the diagnosis heading at x
            // 4800.
            leftY1 = 7; // 行数
            String strFFT = BaseApplication.getInstance().getString(R.string.print_frequency_domain_analysis) + ":";
            canvas.drawText(strFFT, leftX1, indexStart + (lineHeight * leftY1), textPaint);


            leftX1 = 3000;
            leftY1 = 8;
            float leftFX3 = 3600;
            // Values go at x 3600 and units at x 4080. Labels run from total power on row 8 down
            // to LF/HF on row 14.
            float leftFX4 = (float) (MultX * 6.8);

            strFFT = BaseApplication.getInstance().getString(R.string.print_total_power);
            canvas.drawText(strFFT, leftX1, indexStart + (lineHeight * leftY1), textPaint);


            // Total power is printed as the sum ULF + VLF + LF + HF, although ULF itself has no
            // row of its own in the table.
            strFFT = String.format(Locale.getDefault(), "= %.3f", (rrAnalysisResultBean.getULF() + rrAnalysisResultBean.getVLF() + rrAnalysisResultBean.getLF() + rrAnalysisResultBean.getHF()));
            canvas.drawText(strFFT, leftFX3, indexStart + (lineHeight * leftY1), textPaint);
            //ms * ms
            canvas.drawText("ms*ms", leftFX4, indexStart + (lineHeight * leftY1), textPaint);


            // Each following band moves down one row. The normalised LF and HF values carry the
            // unit "nu", and the LF/HF ratio gets an empty unit.
            leftY1 += 1;
            float leftXS = leftFX3;

            //VLF
            canvas.drawText("VLF", leftX1, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getVLF()), leftXS, indexStart + (lineHeight * leftY1), textPaint);

            //ms * ms
            canvas.drawText("ms*ms", leftFX4, indexStart + (lineHeight * leftY1), textPaint);

            //LF
            leftY1 += 1;
            canvas.drawText("LF", leftX1, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getLF()), leftXS, indexStart + (lineHeight * leftY1), textPaint);
            //ms * ms
            canvas.drawText("ms*ms", leftFX4, indexStart + (lineHeight * leftY1), textPaint);

            //LF_norm
            leftY1 += 1;
            canvas.drawText("LFnorm", leftX1, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getLF_norm()), leftXS, indexStart + (lineHeight * leftY1), textPaint);
            //nu;
            canvas.drawText("nu", leftFX4, indexStart + (lineHeight * leftY1), textPaint);


            //HF
            leftY1 += 1;
            canvas.drawText("HF", leftX1, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getHF()), leftXS, indexStart + (lineHeight * leftY1), textPaint);
            //ms * ms
            canvas.drawText("ms*ms", leftFX4, indexStart + (lineHeight * leftY1), textPaint);

            //HF_norm
            leftY1 += 1;
            canvas.drawText("HFnorm", leftX1, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getHF_norm()), leftXS, indexStart + (lineHeight * leftY1), textPaint);
            //nu
            canvas.drawText("nu", leftFX4, indexStart + (lineHeight * leftY1), textPaint);

            //LF_HF
            leftY1 += 1;
            canvas.drawText("LF/HF", leftX1, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "= %.3f", rrAnalysisResultBean.getRatio_LF_HF()), leftXS, indexStart + (lineHeight * leftY1), textPaint);
            canvas.drawText("", leftFX4, indexStart + (lineHeight * leftY1), textPaint);
        }


        //画论断结果数据
        //添加论断相关数据
        if (aiResultBean != null) {
            List<String> aiResultDiagnosisList;
            // Glasgow results go through the Glasgow-specific diagnosis formatter, which also
            // needs the context; every other result type uses the generic one.
            if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {//格拉斯哥打印
                aiResultDiagnosisList = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, aiResultBean);
            } else {
                aiResultDiagnosisList = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
            }

            // The diagnosis heading sits on row 7 at x 4800, to the right of the frequency table.
            // It is drawn even when the DIAGNOSIS switch below is off.
            canvas.drawText("<" + BaseApplication.getInstance().getString(R.string.print_analysis_result) + ">", 4800, indexStart + (lineHeight * 7), textPaint);

            // The diagnosis lines are joined with newlines and laid out by StaticLayout. Unlike
            // drawText, StaticLayout breaks on those newlines and also wraps each line at 1500
            // pixels.
            if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.DIAGNOSIS.ordinal()).isValue()) {
                StringBuilder strDiagnosis = new StringBuilder("");
                for (int i2 = 0; i2 < aiResultDiagnosisList.size(); i2++) {
                    strDiagnosis.append(aiResultDiagnosisList.get(i2)).append("\n");
                }
                // save/translate/restore moves the origin to row 9 at x 4800 for the layout only,
                // so the drawing calls after it keep absolute coordinates.
                canvas.save();
                canvas.translate(4800, indexStart + (lineHeight * 9));
                StaticLayout mStaticLayout = new StaticLayout(strDiagnosis.toString(), new TextPaint(textPaint), 1500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                mStaticLayout.getHeight();
                mStaticLayout.draw(canvas);
                canvas.restore();
            }

            // The confirmation name is always empty here, so row 14 prints only the label, and the
            // signature is placed right after it.
            String doneName = "";
            String strDiagnosis = String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm) + ":%s", doneName);
            canvas.drawText(strDiagnosis, 4800, indexStart + (lineHeight * 14), textPaint);
            if (macureResultBean.getAiResultBean() != null && macureResultBean.getAiResultBean().getSignPicture() != null && macureResultBean.getAiResultBean().getSignPicture().length > 0) {
                // Width of the label text at the current paint settings; the signature starts 20
                // pixels past it.
                float denliX = textPaint.measureText(String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm) + ":%s", doneName));
                Bitmap m_bitmapSignature = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
                // A signature that does not decode is skipped.
                if (m_bitmapSignature != null) {
                    Bitmap translateBitmap = BitmapUtil.makeBitmapBgToTranslate(m_bitmapSignature);
                    // The decoded signature, with its background turned transparent, is scaled to
                    // 200 by 100. That 200-by-100 copy is what gets drawn, raised 85 pixels so it
                    // sits around the row-14 baseline.
                    Bitmap scaleBitmap = BitmapUtil.scaleTo(translateBitmap, 200, 100);
                    Bitmap signImage = BitmapUtil.resizeBitmap(scaleBitmap, 4.0f, 1.0f);
                    m_bitmapSignature.recycle();
                    translateBitmap.recycle();
                    if (signImage != null) {
                        canvas.drawBitmap(scaleBitmap, 4800 + denliX + 20, indexStart + (lineHeight * 14) - 85, textPaint);
                        signImage.recycle();
                    }
                    scaleBitmap.recycle();
                }
            }
        }
        // Rounded black stroke paint with a MULTIPLY transfer mode, set up before the plots.
        Paint drawRectPaint = new Paint();
        drawRectPaint.setPathEffect(new CornerPathEffect(5));//设置边框的圆滑度，越大越圆滑
        drawRectPaint.setStyle(Paint.Style.STROKE);
        drawRectPaint.setAntiAlias(true);
        drawRectPaint.setColor(Color.BLACK);


        // 绘制RR分析拉密图
        drawRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // The plot area spans the full bitmap width from 13 rows below indexStart down to the
        // bottom strip (nBottomBitmapH) and the paper margin.
        Rect rect1 = new Rect(0, (int) (indexStart + lineHeight * 13), nResultBitmapW, nBitmapHeight - nBottomBitmapH - PrintTask.getMnPaperBrighe());
        // Each plot is requested at a quarter of the area's width and its full height. A null
        // measure result passes null analysis data to each of the three image builders.
        Bitmap rrIntervalBitmap = EcgDataManager.getInstance().getRRIntervalImage(BaseApplication.getInstance(), macureResultBean == null ? null : macureResultBean.getRrAnalysisResultBean(), rect1.width() / 4, rect1.height(), true, true);
        Bitmap rrDifferenceBitmap = EcgDataManager.getInstance().getRRIntervalDifferenceImage(BaseApplication.getInstance(), macureResultBean == null ? null : macureResultBean.getRrAnalysisResultBean(), rect1.width() / 4, rect1.height(), true, true);
        Bitmap rrFrequencyBitmap = EcgDataManager.getInstance().getRRFrequencyDomainImage(BaseApplication.getInstance(), macureResultBean == null ? null : macureResultBean.getRrAnalysisResultBean(), rect1.width() / 4, rect1.height(), true, true);
        // The three plots are placed side by side at x 0, 2500 and 5000 (rect1.right is 10000).
        // The last quarter of the width is left blank.
        canvas.drawBitmap(rrIntervalBitmap, 0, rect1.top, null);
        canvas.drawBitmap(rrDifferenceBitmap, rect1.right / 4f, rect1.top, null);
        canvas.drawBitmap(rrFrequencyBitmap, rect1.right * 2 / 4f, rect1.top, null);
    }

    /**
     * The task-only form keeps the base template's behaviour unchanged.
     */
    @Override
    public int drawEcg(PrintTask task) {
        return super.drawEcg(task);
    }

    /**
     * Copies the next slice of the pre-rendered report into the task's bitmap. It returns the
     * number of points placed, or -1 when nothing can be drawn.
     */
    @Override
    public int drawEcg(short[][] sArray, int nOffset, PrintTask task) {

        // Only the point count of the first lead is used. The sample values are not drawn by this
        // template; their count just paces how much of the result image is fed out per call.
        int nEcgTotalNum = sArray[0].length;
        if (nOffset >= nEcgTotalNum) {
            return -1;
        }

        // The canvas wraps the task's shared bitmap, so drawing here writes straight into the
        // print buffer.
        Canvas canvas = new Canvas(task.getM_BitMap());
        int nEcgDrawNum = 0;
        task.getM_BitMap();
        Paint paint = task.getM_Paint();
        int nEcgToBeDrawNum = nEcgTotalNum - nOffset;
        // Draws the remaining points up to the task's per-call limit. For example, 5000 total
        // points at offset 4800 with a limit of 500 draw 200 points.
        nEcgDrawNum = Math.min(nEcgToBeDrawNum, task.getOneDrawPointNum());
        int writeInd = task.getWriteInd();
        // 绘制的心电图数量超过了图子-可用点数，返回-1
        if (nEcgDrawNum > task.getBitmapWidth()) {
            // A slice wider than the whole buffer can never fit.
            return -1;
        }
        // Room left is the bitmap width minus getAviableNum(). Each successful call raises that
        // value through addAviableNum, so the buffer must be drained elsewhere before it accepts
        // more.
        if (nEcgDrawNum > (task.getBitmapWidth() - task.getAviableNum())) {//点过多
            return -1;
        }

        // The slice is split into two counts by the graph helper. When the second count is
        // nonzero, it decides the next write index below.
        int firstDrawNum = DrawECGData2Graph.getFirstDrawNum(task, nEcgDrawNum);
        int secondDrawNum = DrawECGData2Graph.getSecondDrawNum(task, nEcgDrawNum);

        // 清画布
        DrawECGData2Graph.clearCanvas(task, canvas, writeInd, nEcgDrawNum);
        // 画结果
        int newOffset = 0;
        // Copies from resultBitmap starting at nIndexResultBitmap. The returned offset moves that
        // cursor, so the next call continues from the column where this one stopped.
        newOffset = DrawECGData2Graph.drawResultBitmap(canvas, writeInd, firstDrawNum, secondDrawNum, PrintTask.getMnPaperBrighe(), paint, nIndexResultBitmap, nResultBitmapW, PrintTask.getBitmapHeight(), resultBitmap);
        nIndexResultBitmap += newOffset;

        // The write index wraps modulo the bitmap width. For example, with a width of 1000, a
        // nonzero second count of 50 sets it to 50, while writeInd 200 plus 300 first-part points
        // sets it to 500.
        if (secondDrawNum != 0) {
            task.setWriteInd(secondDrawNum % task.getBitmapWidth());
        } else {
            task.setWriteInd((task.getWriteInd() + firstDrawNum) % task.getBitmapWidth());
        }
        // Records the newly filled points so the capacity check at the top limits the next call.
        task.addAviableNum(nEcgDrawNum);
        // Adds to the inherited running x total the points drawn in this call.
        nTotalX += nEcgDrawNum;
        nEcgDrawNum = 0 + nEcgDrawNum;
        // A positive return is the number of points consumed, which the caller can add to its
        // offset for the next call.
        return nEcgDrawNum;
    }
}
