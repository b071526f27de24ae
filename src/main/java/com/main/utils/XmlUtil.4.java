package com.main.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.common.manager.AppManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.SdkVersionUtil;
import com.lib.common.util.log.KLog;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * @description AECG规范文本操作类
 */
public class XmlUtil {

    /**
     * Builds an AECG-style XML document from the bundled template "templateValroFen.aecg.xml",
     * fills it from the case, measurement and waveform beans, writes it to the path in str and
     * returns the document as a string. Returns null only when the template could not be read; a
     * failure after that point is logged and the partly filled document is still returned.
     */
    public static String makeValroFenXml(Context context, String str, boolean isConvert, PatientCaseBean patientCaseBean, MacureResultBean macureResultBean, EcgDataInfoBean ecgDataInfoBean) {
        try {
            // _ecgDataArray must hold one row per lead in the order the switch below expects: six
            // limb leads at indices 0 to 5, then the chest leads of the current lead mode. A mode
            // needing more rows than the array has throws an ArrayIndexOutOfBoundsException, which
            // the outer rethrow passes to the caller.
            EcgSettingConfigEnum.LeadType leadType = patientCaseBean.getCheckCaseLeadType();
            short[][] _ecgDataArray = ecgDataInfoBean.getEcgDataArray();
            PatientInfoBean _patienInfoBean = patientCaseBean.getArchivesBean();

            String leadI = Utils.getStringByShortArray(_ecgDataArray[0], isConvert);
            String leadII = Utils.getStringByShortArray(_ecgDataArray[1], isConvert);
            String leadIII = Utils.getStringByShortArray(_ecgDataArray[2], isConvert);
            String leadaVR = Utils.getStringByShortArray(_ecgDataArray[3], isConvert);
            String leadaVL = Utils.getStringByShortArray(_ecgDataArray[4], isConvert);
            String leadaVF = Utils.getStringByShortArray(_ecgDataArray[5], isConvert);
            // Chest leads that the current lead mode does not record stay empty strings, so the
            // waveform loop below can append any of them without a null check.
            String leadV1 = "";
            String leadV2 = "";
            String leadV3 = "";
            String leadV4 = "";
            String leadV5 = "";
            String leadV6 = "";
            String leadV7 = "";
            String leadV8 = "";
            String leadV9 = "";
            String leadV3R = "";
            String leadV4R = "";
            String leadV5R = "";
            // Which chest leads follow the six limb leads depends on the lead mode
            switch (leadType) {
                // The indices here follow the row order of the array for each mode. LEAD_9 stores
                // V1, V3 and V5 at rows 6 to 8, so row 7 is V3, not V2.
                case LEAD_9:
                    leadV1 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV3 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV5 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    break;
                case LEAD_12:
                    leadV1 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV2 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV3 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    leadV4 = Utils.getStringByShortArray(_ecgDataArray[9], isConvert);
                    leadV5 = Utils.getStringByShortArray(_ecgDataArray[10], isConvert);
                    leadV6 = Utils.getStringByShortArray(_ecgDataArray[11], isConvert);
                    break;
                case LEAD_15_CHILD:
                    leadV3R = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV4R = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV7 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    break;
                case LEAD_15_STANDARD_AFTER:
                    leadV7 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV8 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV9 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    break;
                case LEAD_15_STANDARD_RIGHT:
                    leadV3R = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV4R = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV5R = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    break;
                case LEAD_18:
                    leadV1 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV2 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV3 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    leadV4 = Utils.getStringByShortArray(_ecgDataArray[9], isConvert);
                    leadV5 = Utils.getStringByShortArray(_ecgDataArray[10], isConvert);
                    leadV6 = Utils.getStringByShortArray(_ecgDataArray[11], isConvert);
                    leadV7 = Utils.getStringByShortArray(_ecgDataArray[12], isConvert);
                    leadV8 = Utils.getStringByShortArray(_ecgDataArray[13], isConvert);
                    leadV9 = Utils.getStringByShortArray(_ecgDataArray[14], isConvert);
                    leadV3R = Utils.getStringByShortArray(_ecgDataArray[15], isConvert);
                    leadV4R = Utils.getStringByShortArray(_ecgDataArray[16], isConvert);
                    leadV5R = Utils.getStringByShortArray(_ecgDataArray[17], isConvert);
                    break;
                // Any other mode, LEAD_6 among them, records only the six limb leads, so every
                // chest lead stays empty.
                default:
                    break;
            }
            XMLWriter writer = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            Document document = null;
            // Everything from reading the template to writing the file runs in this inner try. Its
            // catch only logs, so a failing template element or file write never reaches the
            // caller.
            try {
                SAXReader saxReader = new SAXReader();
                inputStream = Utils.getStreamFromAsset(context, "templateValroFen.aecg.xml");
                document = saxReader.read(inputStream);
                Element rootElement = document.getRootElement();
                Element patients = rootElement.element("PCECG.Basic.DataModel.UdmPatient");
                patients.element("FirstName").setText(_patienInfoBean.getFirstName() == null ? "" : _patienInfoBean.getFirstName());
                patients.element("LastName").setText(_patienInfoBean.getLastName() == null ? "" : _patienInfoBean.getLastName());

                // getSex() is parsed as a position in the Sex enum. A non-numeric value throws
                // NumberFormatException and a value outside the enum range throws
                // ArrayIndexOutOfBoundsException. Either one goes to the inner catch, and the
                // fields after this line are never filled.
                patients.element("SexCode").setText(TextUtils.isEmpty(_patienInfoBean.getSex()) ? "" : PatientSettingConfigEnum.Sex.values()[Integer.parseInt(_patienInfoBean.getSex())].getName());
                patients.element("Sex").setText(TextUtils.isEmpty(_patienInfoBean.getSex()) ? "" : PatientSettingConfigEnum.Sex.values()[Integer.parseInt(_patienInfoBean.getSex())].getName());

                patients.element("BirthDate").setText(_patienInfoBean.getBirthdate() == null ? "" : _patienInfoBean.getBirthdate());

                patients.element("RaceCode").setText(String.valueOf(_patienInfoBean.getRace()));
                // Math.max clamps a negative race value to the first Race constant. A value above
                // the last ordinal is not clamped and throws. RaceCode on the line above still
                // holds the raw number.
                patients.element("Race").setText(PatientSettingConfigEnum.Race.values()[Math.max(_patienInfoBean.getRace(), 0)].getName());

                patients.element("ID").setText(_patienInfoBean.getPatientNumber() == null ? "" : _patienInfoBean.getPatientNumber());

                Element study = rootElement.element("PCECG.Basic.DataModel.UdmStudy");
                // The patient number also serves as StudyUID, so two studies of the same patient
                // carry the same StudyUID.
                study.element("StudyUID").setText(_patienInfoBean.getPatientNumber() == null ? "" : _patienInfoBean.getPatientNumber());
                if (macureResultBean != null) {
                    study.element("StudyStatus").setText("EXAMED");
                }
                if (!TextUtils.isEmpty(_patienInfoBean.getApplyDepartment())) {
                    study.element("RequestDepartment").setText(_patienInfoBean.getApplyDepartment());
                }
                if (!TextUtils.isEmpty(_patienInfoBean.getApplyDoctor())) {
                    study.element("RequestPhysician").setText(_patienInfoBean.getApplyDoctor());
                }
                String registerDatetimeStr = "";

                // A check time of 0 or less leaves RegisterDatetime as the template has it.
                // StudyDatetime below is then set to "". Example of the format: 2024-03-05
                // 14:07:09.123 becomes "20240305140709.123".
                if (patientCaseBean.getCheckTime() > 0) {
                    registerDatetimeStr = DateUtil.stringFromDate(new Date(patientCaseBean.getCheckTime()), "yyyyMMddHHmmss.SSS");
                    study.element("RegisterDatetime").setText(registerDatetimeStr);
                }
                // StudyType is filled whenever the patient source is not null, even when it is an
                // empty string. PatientSource is only filled when the source is non-empty.
                if (_patienInfoBean.getPatientFrom() != null) {
                    if (!_patienInfoBean.getPatientFrom().equals("")) {
                        study.element("PatientSource").setText(PatientSettingConfigEnum.PatientSource.getName(_patienInfoBean.getPatientFrom()));
                    }
                    study.element("StudyType").setText(context.getString(R.string.ecg_check));
                }
                if (patientCaseBean.getCheckCaseWorkMode() != null) {
                    study.element("StudyItem").setText(patientCaseBean.getCheckCaseWorkMode().getName());
                }
                String serialNumber = AppManager.getDeviceUniqueId(context);
                if (!TextUtils.isEmpty(serialNumber)) {
                    study.element("StudyDevice").setText(serialNumber);
                }
                if (!TextUtils.isEmpty(_patienInfoBean.getCheckDepartment())) {
                    study.element("StudyDepartment").setText(_patienInfoBean.getCheckDepartment());
                }
                if (!TextUtils.isEmpty(_patienInfoBean.getCheckTechnician())) {
                    study.element("StudyPhysician").setText(_patienInfoBean.getCheckTechnician());
                }
                study.element("StudyDatetime").setText(registerDatetimeStr);
                if (!TextUtils.isEmpty(_patienInfoBean.getCheckTechnician())) {
                    study.element("Diagnostician").setText(_patienInfoBean.getCheckTechnician());
                }
                // Diagnosis is only written when an AI diagnosis bean exists. Glasgow results take
                // their text through a call that needs the context, and all other results use
                // getDiagnosisResult.
                if (!(macureResultBean == null || macureResultBean.getAiResultBean() == null || macureResultBean.getAiResultBean().getAiResultDiagnosisBean() == null)) {
                    AiResultBean _aiResultBean = macureResultBean.getAiResultBean();
                    StringBuilder grSb = new StringBuilder();
                    List<String> diagnosisResultList;
                    if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                        diagnosisResultList = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, _aiResultBean);
                    } else {
                        diagnosisResultList = EcgDataManager.getInstance().getDiagnosisResult(_aiResultBean);
                    }
                    int row = 0;
                    if (diagnosisResultList != null && diagnosisResultList.size() > 0) {
                        while (row < diagnosisResultList.size()) {
                            // Each entry is numbered from 1 and followed by tab-space separators.
                            // For two results A and B the text is "1 . A\t \t 2 . B\t \t ".
                            grSb.append(String.format("%d . ", new Object[]{Integer.valueOf(row + 1)}));
                            grSb.append(diagnosisResultList.get(row));
                            grSb.append("\t \t ");
                            row++;
                        }
                    }
                    study.element("Diagnosis").setText(grSb.toString());
                    study.element("DiagnoseDatetime").setText("");
                }
                study.element("Age").setText(_patienInfoBean.getAge() == null ? "" : _patienInfoBean.getAge());
                if (_patienInfoBean.getAgeUnit() != null) {
                    study.element("AgeUnit").setText(_patienInfoBean.getAgeUnit().getName());
                }
                study.element("AgeUnitCode").setText("");
                study.element("PatientHeight").setText(_patienInfoBean.getHeight() == null ? "" : _patienInfoBean.getHeight());
                study.element("PatientWeight").setText(_patienInfoBean.getWeight() == null ? "" : _patienInfoBean.getWeight());
                if (!TextUtils.isEmpty(_patienInfoBean.getBloodPressure())) {
                    // Both the systolic and the diastolic element receive the same unsplit
                    // blood-pressure string.
                    study.element("PatientSystolic").setText(_patienInfoBean.getBloodPressure());
                    study.element("PatientDiastolic").setText(_patienInfoBean.getBloodPressure());
                }
                if (!TextUtils.isEmpty(_patienInfoBean.getNowUseMedicine())) {
                    study.element("PatientDrug").setText(_patienInfoBean.getNowUseMedicine());
                }
                study.element("UsePacemaker").setText(String.valueOf(_patienInfoBean.isPacemaker()));
                study.element("Ward").setText("");
                if (!TextUtils.isEmpty(_patienInfoBean.getBedNo())) {
                    study.element("SickbedNo").setText(_patienInfoBean.getBedNo());
                }
                study.element("PrintStatus").setText("");
                study.element("StudySource").setText("");
                // SeriesUID and InstanceUID are random UUIDs, so writing the same case twice gives
                // different identifiers.
                rootElement.element("PCECG.Basic.DataModel.UdmSeries").element("SeriesUID").setText(UUID.randomUUID().toString());
                Element waveform = rootElement.element("PCECG.Basic.DataModel.UdmWaveform");
                waveform.element("InstanceUID").setText(UUID.randomUUID().toString());
                // getFilterAds(), getFilterLowpass() and getFilterEmg() are dereferenced without a
                // null check. A null filter throws here, and the document is returned without the
                // later sections filled.
                waveform.element("HighFilter").setText(String.valueOf(ecgDataInfoBean.getFilterAds().getValue()));
                waveform.element("LowFilter").setText(String.valueOf(ecgDataInfoBean.getFilterLowpass().getValue()));
                waveform.element("NotchFilter").setText("");
                waveform.element("MuscleFilter").setText(String.valueOf(ecgDataInfoBean.getFilterEmg().getValue()));
                waveform.element("SamplingMode").setText("");
                waveform.element("ChannelLabelStandard").setText("");
                Element measurements = rootElement.element("PCECG.Basic.DataModel.UdmECGMeasurements");
                measurements.element("StandardDifference").setText("");
                measurements.element("VariabilityCoefficient").setText("");
                measurements.element("StandardDifference").setText("");
                measurements.element("SumHeartRate").setText("");
                measurements.element("AtrialPrematureBeats").setText("");
                measurements.element("VentricularPrematureBeats").setText("");
                measurements.element("ComputerDiagnosisIndex").setText("");
                measurements.element("ComputerDiagnosisText").setText("");
                // When there is no measurement result, a freshly built AiResultBean stands in, so
                // the measurement elements get that bean's default values instead of throwing.
                AiResultBean aiResultBean = new AiResultBean();
                if (macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                    aiResultBean = macureResultBean.getAiResultBean();
                }
                measurements.element("RR").setText("");
                measurements.element("PR").setText(String.valueOf(aiResultBean.getPR()));
                measurements.element("QRS").setText(String.valueOf(aiResultBean.getQRS()));
                measurements.element("Pd").setText(String.valueOf(aiResultBean.getPd()));
                measurements.element("Td").setText("");
                measurements.element("QT").setText(String.valueOf(aiResultBean.getQT()));
                measurements.element("QTc").setText(String.valueOf(aiResultBean.getQTc()));
                measurements.element("QTDis").setText("");
                measurements.element("RV1").setText("");
                measurements.element("SV1").setText(String.valueOf(aiResultBean.getSV1()));
                measurements.element("RV5").setText(String.valueOf(aiResultBean.getRV5()));
                measurements.element("SV5").setText("");
                measurements.element("PtfV1").setText("");
                measurements.element("Axis_P").setText(String.valueOf(aiResultBean.getPAxis()));
                measurements.element("Axis_QRS").setText(String.valueOf(aiResultBean.getQRSAxis()));
                measurements.element("Axis_T").setText(String.valueOf(aiResultBean.getTAxis()));
                measurements.element("ModelMeanHeart").setText("");
                measurements.element("MaxHeart").setText("");
                measurements.element("MinHeart").setText("");
                measurements.element("Lead_Pa1").setText("");
                measurements.element("Lead_Pa2").setText("");
                measurements.element("Lead_Qa").setText("");
                measurements.element("Lead_Qd").setText("");
                measurements.element("Lead_Ra1").setText("");
                measurements.element("Lead_Rd1").setText("");
                measurements.element("Lead_Sa1").setText("");
                measurements.element("Lead_Sd1").setText("");
                measurements.element("Lead_Ra2").setText("");
                measurements.element("Lead_Rd2").setText("");
                measurements.element("Lead_Sa2").setText("");
                measurements.element("Lead_Sd2").setText("");
                measurements.element("Lead_STJ").setText("");
                measurements.element("Lead_STM").setText("");
                measurements.element("Lead_STE").setText("");
                measurements.element("Lead_Ta1").setText("");
                measurements.element("Lead_Ta2").setText("");
                measurements.element("Lead_QT").setText("");
                Element Equipment = rootElement.element("PCECG.Basic.DataModel.UdmEquipment");
                Equipment.element("Manufacturer").setText("");
                Equipment.element("InstitutionName").setText("");
                Equipment.element("InstitutionAddress").setText("");
                Equipment.element("ManufacturerModelName").setText("");
                if (!TextUtils.isEmpty(serialNumber)) {
                    Equipment.element("DeviceSerialNumber").setText(serialNumber);
                }
                Equipment.element("SoftwareVersions").setText(SdkVersionUtil.getAppVersionName(BaseApplication.getInstance()));
                Element LeadsData = rootElement.element("PCECG.Basic.DataModel.UdmLeads");
                // LeadsCount is the number of rows in the array, not the number of leads the mode
                // names. Both sample counts come from the first lead's length, so every lead is
                // assumed to have as many samples as lead I. With 1000 samples per second, 10000
                // samples per lead is a 10-second recording.
                LeadsData.element("LeadsCount").setText(String.valueOf(_ecgDataArray.length));
                LeadsData.element("RhythmSamplesPerSecond").setText(String.valueOf(1000));
                LeadsData.element("RhythmSamplesPeriod").setText(String.valueOf(_ecgDataArray[0].length));
                LeadsData.element("RhythmSamplesCountPerLead").setText(String.valueOf(_ecgDataArray[0].length));
                LeadsData.element("RhythmSamplesBitsAllocated").setText("16");
                String bitsStored = "";
                // RhythmSamplesBitsStored is filled from the lead mode, not from a sample width.
                // LEAD_18 maps to "16" and any mode not listed leaves it empty.
                switch (leadType) {
                    case LEAD_6:
                        bitsStored = "6";
                        break;
                    case LEAD_9:
                        bitsStored = "9";
                        break;
                    case LEAD_12:
                        bitsStored = "12";
                        break;
                    case LEAD_15_STANDARD_RIGHT:
                    case LEAD_15_STANDARD_AFTER:
                    case LEAD_15_CHILD:
                        bitsStored = "15";
                        break;
                    case LEAD_18:
                        bitsStored = "16";
                        break;
                    default:
                        break;
                }
                LeadsData.element("RhythmSamplesBitsStored").setText(bitsStored);
                LeadsData.element("RhythmAVM").setText("1");
                LeadsData.element("MaxRhythm").setText("5000");
                LeadsData.element("MinRhythm").setText("-5000");
                Element waveform2 = rootElement.element("PCECG.Basic.Persistent.UptWaveform");
                // The lead names of the current mode decide both the "/"-joined LeadsName text and
                // the order of the waveform blocks. For example, I, II and III give "I/II/III".
                List<String> leadNameList = MainEcgManager.getLeadNameArrayCurrentLeadModeList(BaseApplication.getInstance(), leadType, false, null);
                StringBuilder leadname = new StringBuilder();
                for (String s : leadNameList) {
                    leadname.append(s);
                    leadname.append("/");
                }
                // The substring drops the trailing "/". An empty name list gives "".
                waveform2.element("LeadsName").setText(leadname.length() > 0 ? leadname.toString().substring(0, leadname.length() - 1) : "");
                StringBuilder sb = new StringBuilder();
                // Each named lead adds its sample string and a space, in the order of
                // leadNameList. A name matching none of the branches adds nothing, so the blocks
                // no longer line up with LeadsName. A name whose lead this mode did not fill adds
                // an empty block followed by a space.
                for (String leadName : leadNameList) {
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.I.getName())) {
                        sb.append(leadI);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.II.getName())) {
                        sb.append(leadII);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.III.getName())) {
                        sb.append(leadIII);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.aVF.getName())) {
                        sb.append(leadaVF);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.aVL.getName())) {
                        sb.append(leadaVL);
                        sb.append(" ");
                    }
                    // "-aVR" takes the same samples as aVR. No inversion is done here.
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.aVR.getName()) || leadName.equals("-aVR")) {
                        sb.append(leadaVR);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V1.getName())) {
                        sb.append(leadV1);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V2.getName())) {
                        sb.append(leadV2);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V3.getName())) {
                        sb.append(leadV3);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V4.getName())) {
                        sb.append(leadV4);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V5.getName())) {
                        sb.append(leadV5);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V6.getName())) {
                        sb.append(leadV6);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V7.getName())) {
                        sb.append(leadV7);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V8.getName())) {
                        sb.append(leadV8);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V9.getName())) {
                        sb.append(leadV9);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V3R.getName())) {
                        sb.append(leadV3R);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V4R.getName())) {
                        sb.append(leadV4R);
                        sb.append(" ");
                    }
                    if (leadName.equals(EcgSettingConfigEnum.LeadNameType.V5R.getName())) {
                        sb.append(leadV5R);
                        sb.append(" ");
                    }
                }
                waveform2.element("WaveformData").setText(sb.toString());
                OutputFormat format = new OutputFormat();
                format.setEncoding("UTF-8");
                format.setNewlines(true);
                format.setIndent(true);
                format.setTrimText(true);
                // The parent directories are created first, because FileOutputStream cannot create
                // missing directories. An existing file at this path is overwritten.
                FileUtil.createParentDirFile(str);
                File xmlfile = new File(str);
                if (!xmlfile.exists()) {
                    xmlfile.createNewFile();
                }
                outputStream = new FileOutputStream(xmlfile);
                writer = new XMLWriter(outputStream, format);
                writer.write(document);
                // scanFile runs only after a successful write, so a failed write is never offered
                // to the media scanner.
                FileUtil.scanFile(context, xmlfile);
            } catch (Exception e) {
                // Once the template has been read, the document is still returned even if filling or writing failed
                KLog.e(Log.getStackTraceString(e));
            } finally {
                // close runs on every path and receives whatever was opened. Any of the three may
                // still be null if an earlier step failed.
                close(writer, outputStream, inputStream);
            }
            // document is only null when the template could not be read or parsed. After that
            // point the in-memory text is returned even if the file was never written.
            return document == null ? null : document.asXML();
        } catch (Throwable undeclared$) {
            // Any Throwable from the outer block, such as an index error in the lead switch, is
            // passed on through rethrow$ instead of being returned as null.
            throw rethrow$(undeclared$);
        }
    }
}
