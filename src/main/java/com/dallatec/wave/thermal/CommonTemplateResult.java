/*
 * Renders one fast-mode thermal print page onto the task's bitmap in three stacked bands: patient
 * fields, then a results block, then an average-beat template area. The patient band puts a
 * unique-code row first and then one row per enabled print field, capped at about a dozen rows.
 * Sex, age, height and weight share a single row and are placed in columns using the instance
 * flags below. The results block shows the measurement table, the diagnosis text and a confirm
 * label with an optional signature image. The region below it is passed to DrawECGData2Graph, and
 * the bitmap width is recorded on the task as consumed.
 */
package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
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
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.UniCodeUtil;

import java.util.List;

/*
 * 热敏打印的快速打印
 * */
public class CommonTemplateResult extends BaseThermalPrintTemplate {
    /**
     * These four flags track which of sex, age and height have already been drawn on the shared
     * row, and whether that row has taken a row number yet. drawEcg clears them at the start of
     * each call because the template object can be reused; if they kept stale values, the next
     * page would skip the row increment and place columns wrongly.
     */
    private boolean isEntered = false;
    private boolean isSex = false;
    private boolean isAge = false;
    private boolean isHeight = false;

    /**
     * Draws the whole page for the task and returns the bitmap width, which is also added to the
     * task's available and drawn counters. The method reads the configuration, the measurement
     * result and the patient record from the task. Every row is placed at a baseline of line_y
     * plus heightLine times a running row counter, so the order of the switch cases and loops
     * decides the vertical layout.
     */
    @Override
    public int drawEcg(PrintTask task) {
        SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
        KLog.d("PrintLog", "\u5feb\u901f\u6a21\u5f0f\u70ed\u654f\u6253\u5370\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        // The flags are reset here because the column placement for age, height and weight depends
        // on which of them were set earlier in this same pass.
        isEntered = false;
        isSex = false;
        isAge = false;
        isHeight = false;
        // The bitmap width is both the right edge of the template rectangle and the value returned
        // and added to the task counters.
        int res = task.getBitmapWidth();
        int bitmapHeight = PrintTask.getBitmapHeight();
        Canvas canvas = new Canvas(task.getM_BitMap());
        ConfigBean configBean = task.getConfigBean();
        MacureResultBean macureResultBean = task.getMacureResultBean();
        PatientInfoBean patientInfoBean = task.getPatientCaseBean().getArchivesBean();
        // The report setting list is indexed by enum ordinal, so its order must match
        // RecordSettingConfigEnum.ReportSetting. This flag alone controls whether the measurement
        // table is drawn.
        boolean isReportSettingBlock = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue();
        // A result of type TYPE_NONE turns off the measurement table even when the setting enables
        // it. The results header and the diagnosis column still follow their own conditions.
        if (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NONE) {
            isReportSettingBlock = false;
        }
        // The CLEAR mode wipes any pixels left on the reused bitmap from an earlier page, so the
        // page starts fully transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Row 0 sits 42 pixels below the paper margin reported by PrintTask. Every later row is
        // measured from here.
        float line_y = PrintTask.getMnPaperBrighe() + 42;
        // paintCommon is shared with the base class, and the settings applied below stay on it.
        // They remain in effect for measureText and breakText here and for the paint handed to
        // drawAverageTemplate.
        Paint textPaint = this.paintCommon;
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(25);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // A scale of 5 stretches each glyph five times horizontally. Every width measured with
        // this paint, such as the 4400 wrap limit, includes that stretch.
        textPaint.setTextScaleX(5);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The row pitch is the full font box from top to bottom at size 25. Each counter step
        // moves the baseline down by this amount.
        float heightLine = fontMetrics.bottom - fontMetrics.top;
        configBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
        List<PrintFieldsBean> patientInfoConfigBeanList = SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList();
        // Row 0 prints the configured unique-code title and value together. Several identifier
        // cases below skip their own row when they match the unique-code type, so the same number
        // is not printed twice.
        String printFieldPatientCode = SettingManager.getInstance().getUniqueCodeTypeValueStr(patientInfoBean);

        String title = SettingManager.getInstance().getUniqueCodeTypeTitleStr(patientInfoBean);

        String userName = patientInfoBean.getArchivesName();
        // In non-Chinese language modes the name is built from the first, middle and last parts.
        // Otherwise the archive name is used as it is.
        if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
            userName = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName());
        }

        // itemCount is the row index of the most recent patient row. It is 0 for the unique-code
        // row, and each field that adds a row increments it before drawing.
        int itemCount = 0;
        canvas.drawText(String.format(title + ":%s\t", printFieldPatientCode), 0, line_y, textPaint);
        // This flag ensures the pacemaker row is drawn at most once, either inside the loop or in
        // the check after it.
        boolean pacemakerDrawn = false;
        for (PrintFieldsBean configBean1 : patientInfoConfigBeanList) {

            // At the start of the first field where ten or eleven rows are used, a pacemaker row
            // is inserted as the next row; with fewer rows it follows the last field after the
            // loop.
            if (itemCount >= 10 && itemCount <= 11 && !pacemakerDrawn) {
                pacemakerDrawn = true;
                if (patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker()) {
                    itemCount++;
                    String pacemakerStr = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
                    canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", pacemakerStr), 0, line_y + heightLine * itemCount, textPaint);
                }
            }
            // Fields are only considered while the counter is 11 or less. A field taken at 11 can
            // still push the counter to 12, or to 13 when its text wraps, and later fields are
            // then ignored.
            if (itemCount <= 11) {
                //打印信息配置
                if (configBean1.isValue()) {
                    switch (configBean1.getPrintFieldsSetting()) {

                        case LAST_NAME:
                            itemCount++;
                            // The name prints empty whenever the archive name is empty, even in
                            // non-Chinese mode where userName is built from the separate name
                            // parts.
                            canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name) + ":%s ", TextUtils.isEmpty(patientInfoBean.getArchivesName()) ? "" : userName), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case SEX:

                            // The first of sex, age, height or weight to appear claims a new row.
                            // The rest reuse that row and are told apart only by their x position.
                            if (!isEntered) {
                                itemCount++;
                                isEntered = true;
                            }
                            String sex = "";
                            if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                                // The stored sex string is parsed as an index into the Sex enum. A
                                // non-numeric value throws NumberFormatException, and an index
                                // outside the enum throws ArrayIndexOutOfBoundsException.
                                sex = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoBean.getSex())].getName();
                            }
                            canvas.drawText(String.format("%s", String.format("%s:%s", BaseApplication.getInstance().getString(R.string.print_export_patient_sex), sex)), 0, line_y + heightLine * itemCount, textPaint);
                            isSex = true;
                            break;
                        case AGE:
                            if (!isEntered) {
                                itemCount++;
                                isEntered = true;
                            }
                            String age = PatientInfoManager.getInstance().getAge(patientInfoBean);
                            String ageUnity = "";
                            // The age unit is appended only when an age string exists. An empty
                            // age therefore prints nothing at its column.
                            if (!TextUtils.isEmpty(age)) {
                                ageUnity = patientInfoBean.getAgeUnit().getName();
                            }
                            // Age moves to column 1650 only if sex was drawn earlier in this pass.
                            // The columns depend on list order, so a later sex entry does not
                            // shift age.
                            if (isSex) {
                                canvas.drawText(String.format("%s", String.format("%s%s", age, ageUnity)), 1650, line_y + heightLine * itemCount, textPaint);
                            } else {
                                canvas.drawText(String.format("%s", String.format("%s%s", age, ageUnity)), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            isAge = true;
                            break;
                        case HEIGHT:
                            if (!isEntered) {
                                itemCount++;
                                isEntered = true;
                            }
                            String[] heightUnits;
                            if (patientInfoBean.getHwUnit() !=null){
                                // The unit name is split on "/". Height takes part 0 and weight
                                // takes part 1, so a name like "cm/kg" gives "cm" here. A name
                                // without "/" makes weightUnits[1] throw.
                                heightUnits=patientInfoBean.getHwUnit().getName().split("/");
                            }else{
                                heightUnits=configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
                            }
                            // Height goes one column further right for each of sex and age already
                            // drawn: 0, 1650 or 2750. For example, with sex drawn and age off, it
                            // lands at 1650.
                            if (isSex && isAge) {
                                canvas.drawText(String.format("%s%s ", TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightUnits[0]), 2750, line_y + heightLine * itemCount, textPaint);
                            } else if (!isSex && isAge || isSex && !isAge) {
                                canvas.drawText(String.format("%s%s ", TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightUnits[0]), 1650, line_y + heightLine * itemCount, textPaint);
                            } else {
                                canvas.drawText(String.format("%s%s ", TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : heightUnits[0]), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            isHeight = true;
                            break;
                        case WEIGHT:
                            if (!isEntered) {
                                itemCount++;
                                isEntered = true;
                            }
                            String[] weightUnits;
                            if (patientInfoBean.getHwUnit() !=null){
                                weightUnits=patientInfoBean.getHwUnit().getName().split("/");
                            }else{
                                weightUnits=configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
                            }
                            // Weight has no flag of its own. Its column comes from counting the
                            // sex, age and height flags: three give 3850, two give 2750, one gives
                            // 1650 and none gives 0. For example, with only sex and weight
                            // enabled, sex is at 0 and weight is at 1650.
                            if (isSex && isAge && isHeight) {
                                canvas.drawText(String.format("%s%s ", TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : weightUnits[1]), 3850, line_y + heightLine * itemCount, textPaint);
                            } else if (!isSex && isAge && isHeight || isSex && !isAge && isHeight || isSex && isAge && !isHeight) {
                                canvas.drawText(String.format("%s%s ", TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : weightUnits[1]), 2750, line_y + heightLine * itemCount, textPaint);

                            } else if (!isSex && !isAge && isHeight || !isSex && isAge && !isHeight || isSex && !isAge && !isHeight) {
                                canvas.drawText(String.format("%s%s ", TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : weightUnits[1]), 1650, line_y + heightLine * itemCount, textPaint);

                            } else {
                                canvas.drawText(String.format("%s%s ", TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : weightUnits[1]), 0, line_y + heightLine * itemCount, textPaint);

                            }
                            break;
                        case BLOOD_PRESSURE:
                            // Blood pressure and the cases after it always take a new row at x 0,
                            // labelled with the print field name.
                            itemCount++;
                            String unit = "";
                            // The unit is added only when a blood pressure value is present, so an
                            // empty value leaves the label followed by nothing.
                            if (patientInfoBean.getBpUnit() != null) {
                                unit = patientInfoBean.getBpUnit().getName().toString();
                            }
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s%s ", TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : patientInfoBean.getBloodPressure(), TextUtils.isEmpty(patientInfoBean.getBloodPressure()) ? "" : unit), 0, line_y + heightLine * itemCount, textPaint);
                            break;

                        case CHECK_DOCTOR:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getCheckTechnician()) ? "" : patientInfoBean.getCheckTechnician()), 0, line_y + heightLine * itemCount, textPaint);

                            break;
                        case CHECK_DEPARTMENT:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getCheckDepartment()) ? "" : patientInfoBean.getCheckDepartment()), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case APPLY_DOCTOR:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getApplyDoctor()) ? "" : patientInfoBean.getApplyDoctor()), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case APPLY_DEPARTMENT:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getApplyDepartment()) ? "" : patientInfoBean.getApplyDepartment()), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case BED_NUMBER:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getBedNo()) ? "" : patientInfoBean.getBedNo()), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case RACE:
                            itemCount++;
                            String race = "";
                            // The race index is range-checked against the enum. A negative or
                            // too-large value prints an empty value instead of throwing.
                            if (patientInfoBean.getRace() > -1 && patientInfoBean.getRace() < PatientSettingConfigEnum.Race.values().length) {
                                race = PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName();
                            }

                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(race) ? "" : race), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case ID_NUMBER:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getIdNumber()) ? "" : patientInfoBean.getIdNumber()), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case MEDICATION:
                            itemCount++;
                            String medicationText = String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getNowUseMedicine()) ? "" : patientInfoBean.getNowUseMedicine());
                            // breakText measures forwards from the start and returns how many
                            // characters fit within 4400 pixels at the current stretched paint. If
                            // the whole string fits, it returns the full length and the text stays
                            // on one row.
                            int length = paintCommon.breakText(medicationText, 0, medicationText.length(), true, 4400, null);
                            canvas.drawText(medicationText.substring(0, length), 0, line_y + heightLine * itemCount, textPaint);
                            // Any remainder goes on exactly one extra row without measuring it
                            // again. A string longer than two widths is therefore not wrapped a
                            // second time.
                            if (length < medicationText.length()) {
                                itemCount++;
                                canvas.drawText(medicationText.substring(length, medicationText.length()), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            break;
                        case MEDICAL_HISTORY:

                            itemCount++;
                            String historyText = String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getHistoryDescribed()) ? "" : patientInfoBean.getHistoryDescribed());
                            // This uses the same single wrap as the medication row: the first part
                            // fits within 4400 pixels and the rest goes on the next row.
                            int num = paintCommon.breakText(historyText, 0, historyText.length(), true, 4400, null);
                            canvas.drawText(historyText.substring(0, num), 0, line_y + heightLine * itemCount, textPaint);

                            if (num < historyText.length()) {
                                itemCount++;
                                canvas.drawText(historyText.substring(num, historyText.length()), 0, line_y + heightLine * itemCount, textPaint);

                            }

                            break;
                        case BIRTHDATE:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getBirthdate()) ? "" : patientInfoBean.getBirthdate()), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case REGISTER_NO:
                            // This identifier and the similar ones below are skipped when the
                            // unique-code type in MainEcgManager's configuration names them. Row 0
                            // already shows the unique code, as taken from SettingManager.
                            if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
                                itemCount++;
                                canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getRegisterNo()) ? "" : patientInfoBean.getRegisterNo()), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            break;
                        case HOSPITAL_NUMBER:
                            if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
                                itemCount++;
                                canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getInPatientNo()) ? "" : patientInfoBean.getInPatientNo()), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            break;
                        case CHECK_NO:
                            if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
                                itemCount++;
                                canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getCheckNo()) ? "" : patientInfoBean.getCheckNo()), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            break;
                        case MEDICAL_RECORD_NO:
                            if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
                                itemCount++;
                                canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo()) ? "" : patientInfoBean.getMedicalRecordNo()), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            break;
                        case OUT_PATIENT_NUMBER:
                            if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
                                itemCount++;
                                canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getOutPatientNo()) ? "" : patientInfoBean.getOutPatientNo()), 0, line_y + heightLine * itemCount, textPaint);
                            }
                            break;

                        case PATIENT_FROM:
                            itemCount++;
                            // The source code is converted to a display name twice, once for the
                            // empty check and once for the value. An empty name prints an empty
                            // value.
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(PatientSettingConfigEnum.PatientSource.getName(patientInfoBean.getPatientFrom())) ? "" : PatientSettingConfigEnum.PatientSource.getName(patientInfoBean.getPatientFrom())), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case PHYSICAL_NUMBER:
                            if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
                                itemCount++;
                                canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getPhysicalNumber()) ? "" : patientInfoBean.getPhysicalNumber()), 0, line_y + heightLine * itemCount, textPaint);

                            }
                            break;


                        case EMAIL:
                            itemCount++;
                            canvas.drawText(String.format(configBean1.getPrintFieldsSetting().getName() + ":%s ", TextUtils.isEmpty(patientInfoBean.getEmailInfo()) ? "" : patientInfoBean.getEmailInfo()), 0, line_y + heightLine * itemCount, textPaint);
                            break;
                        case CUSTOM1:
                            // Custom fields are printed only in local diagnostic mode. In any
                            // other mode this case draws nothing and adds no rows.
                            if (MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {

                                // The custom choices are found by indexing the print field list
                                // with this field's enum ordinal. This relies on that list being
                                // stored in enum order.
                                List<ChoiceBean> customList = SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList().get(configBean1.getPrintFieldsSetting().ordinal()).getCustomList();
                                if (customList != null && customList.size() > 0) {
                                    // Each checked choice takes its own row, and the loop stops
                                    // once the counter passes 11. The label is the choice's
                                    // content, and the value is whatever UniCodeUtil derives from
                                    // the patient record for that content.
                                    for (int i1 = 0; i1 < customList.size() && itemCount <= 11; i1++) {
                                        ChoiceBean choiceBean = customList.get(i1);
                                        if (choiceBean.isChecked()) {
                                            itemCount++;
                                            String str = choiceBean.getContent();
                                            canvas.drawText(String.format("%s:%s ", choiceBean.getContent(), TextUtils.isEmpty(UniCodeUtil.setCustomXmlNode(patientInfoBean, str)) ? "" : UniCodeUtil.setCustomXmlNode(patientInfoBean, str)), 0, line_y + heightLine * itemCount, textPaint);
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

        }
        // If the loop never reached row 10, the pacemaker row is added after the last field here.
        // It needs both pacemaker flags on the patient and at most 11 rows used.
        if (!pacemakerDrawn && itemCount <= 11 && patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker()) {
            itemCount++;
            String pacemakerStr = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
            canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", pacemakerStr), 0, line_y + heightLine * itemCount, textPaint);
        }

        // The two additions total five rows after the last patient row. For example, with a last
        // field on row 3, line_y moves to row 8, the results header sits at row 6, and rows 4, 5
        // and 7 stay blank.
        itemCount += 1;

        AiResultBean aiResultBean = null;
        if (null != macureResultBean) {
            aiResultBean = macureResultBean.getAiResultBean();
        }

        itemCount += 4;
        // From here on, line_y is the baseline of row 0 of the results block, and its rows are
        // counted again from 0.
        line_y += heightLine * itemCount;

        // Without an AI result the whole results block is skipped, but the template rectangle
        // below is still placed from the moved line_y.
        if (aiResultBean != null) {
            // A pacemaker result replaces every measured value in the table with dashes. The
            // labels and units are still drawn.
            boolean bPacemaker = EcgDataManager.checkIfPacemaker(aiResultBean);
            List<String> diagnosisStrList = null;
            // Glasgow results get their diagnosis lines from a separate lookup that needs a
            // Context. All other result types use the plain lookup.
            if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                diagnosisStrList = EcgDataManager.getInstance().get_glasgowDiagnosisResult(BaseApplication.getInstance().getBaseContext(), aiResultBean);
            } else {
                diagnosisStrList = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
            }
            int leftBitmapW = 0;
            // The header is drawn two rows above the first table row, so one blank row separates
            // it from the heart rate row.
            canvas.drawText("<" + BaseApplication.getInstance().getString(R.string.setting_text_report_setting_report_measure_result) + ">", leftBitmapW + 0, line_y - 2 * heightLine, textPaint);

            if (isReportSettingBlock) {
                // The table uses three columns: labels at 0, values at 1100, and units at 1100 ×
                // 2.5 = 2750. Rows 0 to 8 hold HR, P, PR, QRS, QT/QTc, the three axes, RV5/SV1,
                // RV5+SV1 and RV6/SV2.
                int measureLeftOffset = 1100;
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_hr), leftBitmapW + 0, line_y, textPaint);
                String strPd = BaseApplication.getInstance().getString(R.string.print_measure_p);
                canvas.drawText(strPd, leftBitmapW + 0, line_y + heightLine, textPaint);
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_pr), leftBitmapW + 0, line_y + 2 * heightLine, textPaint);
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_qrs), leftBitmapW + 0, line_y + 3 * heightLine, textPaint);
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_qtqtc), leftBitmapW + 0, line_y + 4 * heightLine, textPaint);
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_pqrst), leftBitmapW + 0, line_y + 5 * heightLine, textPaint);
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_rv5sv1), leftBitmapW + 0, line_y + 6 * heightLine, textPaint);
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_rv5plussv1), leftBitmapW + 0, line_y + 7 * heightLine, textPaint);
                canvas.drawText(BaseApplication.getInstance().getString(R.string.print_measure_rv6sv2), leftBitmapW + 0, line_y + 8 * heightLine, textPaint);
                // The Minnesota codes row is controlled by its own report setting, found by
                // ordinal like the measurement flag. It only appears inside an enabled measurement
                // table.
                boolean isMnstaCodeBlock = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.MINNESOTA.ordinal()).isValue();
                if (isMnstaCodeBlock) {
                    // The codes are joined into one string with a newline after each, and the
                    // string is passed to a single drawText on row 9.
                    StringBuilder strBuilder = new StringBuilder("");
                    if (aiResultBean != null) {
                        String[] mnstaCodes = aiResultBean.getAiResultDiagnosisBean().getMinnesotacodes();
                        if (mnstaCodes != null && mnstaCodes.length > 0) {
                            for (String code : mnstaCodes) {
                                strBuilder.append(code);
                                strBuilder.append("\n");
                            }
                        }
                    }
                    canvas.drawText(String.format(BaseApplication.getInstance().getString(R.string.print_minnesota_code) + ":%s", strBuilder.toString()), leftBitmapW + 0, line_y + 9 * heightLine, textPaint);
                }
                // Each dash string lines up with its value row below, including the composite rows
                // that show three or two parts.
                if (bPacemaker) {
                    canvas.drawText(":--", leftBitmapW + measureLeftOffset, line_y, textPaint);
                    canvas.drawText(" :--", leftBitmapW + measureLeftOffset, line_y + heightLine, textPaint);
                    canvas.drawText(" :--", leftBitmapW + measureLeftOffset, line_y + 2 * heightLine, textPaint);
                    canvas.drawText(" :--", leftBitmapW + measureLeftOffset, line_y + 3 * heightLine, textPaint);
                    canvas.drawText(" :--", leftBitmapW + measureLeftOffset, line_y + 4 * heightLine, textPaint);
                    canvas.drawText(" :--/ --/ --", leftBitmapW + measureLeftOffset, line_y + 5 * heightLine, textPaint);
                    canvas.drawText(" :-- / --", leftBitmapW + measureLeftOffset, line_y + 6 * heightLine, textPaint);
                    canvas.drawText(" :--", leftBitmapW + measureLeftOffset, line_y + 7 * heightLine, textPaint);
                    canvas.drawText(" :-- / --", leftBitmapW + measureLeftOffset, line_y + 8 * heightLine, textPaint);


                } else {
                    canvas.drawText(String.format(" :%d", aiResultBean.getHR()), leftBitmapW + measureLeftOffset, line_y, textPaint);
                    canvas.drawText(String.format(" :%d", aiResultBean.getPd()), leftBitmapW + measureLeftOffset, line_y + heightLine, textPaint);
                    canvas.drawText(String.format(" :%d", aiResultBean.getPR()), leftBitmapW + measureLeftOffset, line_y + 2 * heightLine, textPaint);
                    canvas.drawText(String.format(" :%d", aiResultBean.getQRS()), leftBitmapW + measureLeftOffset, line_y + 3 * heightLine, textPaint);
                    canvas.drawText(String.format(" :%d / %d", aiResultBean.getQT(), aiResultBean.getQTc()), leftBitmapW + measureLeftOffset, line_y + 4 * heightLine, textPaint);
                    canvas.drawText(String.format(" :%d/ %d/ %d", aiResultBean.getPAxis(), aiResultBean.getQRSAxis(), aiResultBean.getTAxis()), leftBitmapW + measureLeftOffset, line_y + 5 * heightLine, textPaint);
                    // Voltages are divided by 1000 and printed with three decimals beside the mV
                    // unit. A raw RV5 of 1250 and SV1 of 800 print as 1.250 / 0.800, and the sum
                    // row shows 2.050.
                    canvas.drawText(String.format(" :%.3f / %.3f", aiResultBean.getRV5() / 1000.0f, aiResultBean.getSV1() / 1000.0f), leftBitmapW + measureLeftOffset, line_y + 6 * heightLine, textPaint);
                    canvas.drawText(String.format(" :%.3f", aiResultBean.getRV5() / 1000.0f + aiResultBean.getSV1() / 1000.0f), leftBitmapW + measureLeftOffset, line_y + 7 * heightLine, textPaint);
                    canvas.drawText(String.format(" :%.3f / %.3f", aiResultBean.getRV6() / 1000.0f, aiResultBean.getSV2() / 1000.0f), leftBitmapW + measureLeftOffset, line_y + 8 * heightLine, textPaint);

                }

                // The unit labels sit at x = 2750, which is 2.5 times the value column offset.
                // They are drawn for both the pacemaker and the numeric case.
                canvas.drawText("bpm", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y, textPaint);
                canvas.drawText("ms", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + heightLine, textPaint);
                canvas.drawText("ms", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + 2 * heightLine, textPaint);
                canvas.drawText("ms", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + 3 * heightLine, textPaint);
                canvas.drawText("ms", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + 4 * heightLine, textPaint);
                canvas.drawText("°", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + 5 * heightLine, textPaint);
                canvas.drawText("mV", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + 6 * heightLine, textPaint);
                canvas.drawText("mV", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + 7 * heightLine, textPaint);
                canvas.drawText("mV", (int) (leftBitmapW + measureLeftOffset * 2.5), line_y + 8 * heightLine, textPaint);
            }
            // The analysis header shares row 0 with heart rate, in a right-hand column starting at
            // x 3300.
            canvas.drawText("<" + BaseApplication.getInstance().getString(R.string.print_analysis_result) + ">", leftBitmapW + 3300, line_y, textPaint);
            // When this setting is on, diagnosisStrList is iterated directly, so both lookups
            // above must return a list.
            boolean isDiagnosisStrBlock = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.DIAGNOSIS.ordinal()).isValue();

            if (isDiagnosisStrBlock) {
                StringBuilder sb = new StringBuilder("");
                // Each diagnosis line ends with a newline, so StaticLayout starts every entry on
                // its own line, as well as wrapping any entry wider than 1500 pixels.
                for (int i = 0; i < diagnosisStrList.size(); i++) {
                    sb.append(diagnosisStrList.get(i));
                    sb.append("\n");
                }
                canvas.save();
                // Translating moves the layout origin to the analysis column one row down.
                // StaticLayout draws from its top edge rather than a baseline, so its first line
                // sits slightly lower than a drawText on row 1 would.
                canvas.translate(leftBitmapW + 3300, line_y + heightLine);

                // The layout copies the shared paint, so it uses the same size, stretch and
                // alignment set at the start.
                TextPaint layoutPaint = new TextPaint(paintCommon);
                int nWidth = 1500;
                //显示多行文本
                StaticLayout layout = new StaticLayout(sb.toString(), layoutPaint, nWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                int nHeigth = layout.getHeight();
                layout.draw(canvas);
                // restore undoes the translation so that the confirm label and signature below
                // keep using absolute coordinates.
                canvas.restore();
            }
            // The confirm label is formatted with an empty value, leaving only the localized label
            // and a colon.
            String str = String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm) + ":%s", "");
            // The confirm label is on row 10 of the results block, at the measurement value
            // column.
            canvas.drawText(str, leftBitmapW + 1100, line_y + 10 * heightLine, textPaint);
            if (macureResultBean.getAiResultBean() != null) {
                // Signature data of 100 bytes or fewer is treated as absent and not decoded.
                if (macureResultBean.getAiResultBean().getSignPicture() != null && macureResultBean.getAiResultBean().getSignPicture().length > 100) {
                    float signNameWidth = paintCommon.measureText(str);
                    Bitmap bitmap = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
                    // A signature that does not decode is skipped.
                    if (bitmap != null) {
                        // The decoded image is made transparent in the background, scaled to 200
                        // by 100, and then passed through resizeBitmap with 4 and 1. The three
                        // intermediate bitmaps are recycled once the final one exists.
                        Bitmap nbitmap = BitmapUtil.makeBitmapBgToTranslate(bitmap);
                        Bitmap mbitmap = BitmapUtil.scaleTo(nbitmap, 200, 100);
                        Bitmap ibitmap = BitmapUtil.resizeBitmap(mbitmap, 4, 1);
                        bitmap.recycle();
                        nbitmap.recycle();
                        mbitmap.recycle();
                        if (ibitmap != null) {
                            // The signature starts 20 pixels right of the measured label and 85
                            // pixels above the label's baseline, so it sits alongside the label
                            // text on row 10.
                            canvas.drawBitmap(ibitmap, leftBitmapW + 1100 + signNameWidth + 20, line_y + 10 * heightLine - 85, textPaint);
                            ibitmap.recycle();
                        }
                    }
                }
            }
        }

        Paint mOutLinePaint = new Paint();
        PathEffect mPathEffect = new CornerPathEffect(5);
        mOutLinePaint.setPathEffect(mPathEffect);
        mOutLinePaint.setStyle(Paint.Style.STROKE);
        mOutLinePaint.setStrokeWidth(20);
        mOutLinePaint.setAntiAlias(true);
        mOutLinePaint.setColor(Color.BLACK);
        // The template region spans the full width. It runs from row 10 of the results block down
        // to the bitmap height, minus the base class's bottom strip and the paper margin.
        Rect rect = new Rect(0, (int) (line_y + heightLine * 10), res, bitmapHeight - nBottomBitmapH - PrintTask.getMnPaperBrighe());
        // The average-beat template is drawn into that rectangle with the same shared paint and
        // canvas. This template object is passed in as well.
        DrawECGData2Graph.drawAverageTemplate(configBean, macureResultBean, this.paintCommon, rect, canvas, task, this);
        // The write index returns to 0, and the full bitmap width is added to both task counters,
        // so the whole page counts as drawn.
        task.setWriteInd(0);
        task.addAviableNum(res);
        task.addDrawDataNum(res);
        return res;
    }

    /**
     * This overload draws nothing and reports the length of the first lead as consumed. An empty
     * outer array makes ecgdata[0] throw.
     */
    @Override
    public int drawEcg(short[][] ecgdata, int drawLength, PrintTask task) {
        return ecgdata[0].length;
    }


}
