/*
 * Picks a remote-diagnosis backend and declares the case upload, download, locking, query and
 * polling operations each backend implements, most of them reporting through a CallBackCommon.
 * getInstance chooses the CardIot or Platform subclass from Setting.CARDIOT on every call, and
 * init hands that object a Context. Two static helpers work on result XML read with dom4j:
 * parseAnalysisDataResult builds a MacureResultBean from an analysis document string, and
 * modifyRemoteResult replaces the diagnosis items in a result file and writes it back. Both log
 * failures through KLog instead of throwing, so callers must check what they got back.
 */
package com.dallatec.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.beldenex.entity.BookEntity;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.AiResultMeasuredValueBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.Util;
import com.login.newentity.LoginInfoBean;
import com.main.utils.WaveEncodeUtil;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public abstract class RemoteDiagnosisManager {

    /**
     * Shared holder for the selected backend; getInstance overwrites it each time, so it always
     * reflects the last call.
     */
    private static RemoteDiagnosisManager instance;

    /**
     * The flag is read on every call rather than once, so flipping Setting.CARDIOT at runtime
     * makes the next call return the other subclass's singleton.
     */
    public static RemoteDiagnosisManager getInstance() {
        if (Setting.CARDIOT) {
            instance = RemoteDiagnosisCardIotManager.getInstance();
        } else {
            instance = RemoteDiagnosisPlatformManager.getInstance();
        }
        return instance;
    }

    protected Context context;

    /**
     * Sets the context on the receiver but returns the static instance; use it as
     * getInstance().init(ctx) so both are the same object and the chained call sees the stored
     * context.
     */
    public RemoteDiagnosisManager init(Context context) {
        this.context = context;
        return instance;
    }

    /**
     * 上传病历区
     */

    /**
     * 上传诊断信息和报告
     */
    public abstract void uploadDataSimple(Context mContext, PatientCaseBean patientCaseBean, boolean isOnLine, CallBackCommon mCallBackCommon);

    /**
     * 上传诊断信息和报告
     */
    public abstract void uploadCaseWithDiagnose(Context mContext, PatientCaseBean patientCaseBean, CallBackCommon mCallBackCommon);


    /**
     * @param poCase  上传病例
     */
    public void uploadDiagnose(Context context, PatientCaseBean poCase, String poEvent, String type, CallBackCommon mCallBackCommon) {

    }

    /**
     * Default is a no-op that never invokes the callback; only a subclass override produces a
     * result, so callers waiting on the callback get nothing from the base behaviour.
     */
    public void uploadExtendLeadDiagnose(Context context, PatientCaseBean poCase, String poEvent, String type, CallBackCommon mCallBackCommon) {

    }

    /**
     * Same no-op default as the other non-abstract operations here: the callback is never called
     * unless overridden.
     */
    public void getGroupIds(Context context, LoginInfoBean loginInfoV2Bean, CallBackCommon mCallBackCommon) {

    }


    /**
     *上传结论
     */
    public void upLoadDiagnoseAll(Context context, PatientCaseBean poCase, String poPatientDiagnosesBeanList, String mGroupPid, CallBackCommon mCallBackCommon) {
    }





    /**
     * 加急
     */
    public void changeUrgent(Context context, PatientCaseBean patientCaseBean, CallBackCommon mCallBackCommon) {

    }

    /**
     * 锁定
     */
    public void lockPatientCase(Context context, PatientInfoBean patientInfo, CallBackCommon mCallBackCommon) {

    }

    /**
     * 解锁
     */
    public void unLockPatientCase(Context context, PatientInfoBean patientInfo, CallBackCommon mCallBackCommon) {

    }

    /**
     * 下载区
     */
    //下载结果
    public abstract void downloadResult(PatientCaseBean mCase, CallBackCommon mCallBackCommon);

    /**
     * Abstract; the download logic and the thread the callback runs on are decided by the concrete
     * backend.
     */
    public abstract void downLoadEcgData(Context context, PatientCaseBean mCase, CallBackCommon mCallBackCommon);

    public abstract void downLoadLeadExtendEcgData(Context context, PatientCaseBean mCase, CallBackCommon mCallBackCommon);

    public abstract void downLoadLeadExtendAnalysisEcgData(Context context, PatientCaseBean mCase, CallBackCommon mCallBackCommon);

    public abstract void upploadDataList(Context mContext, List<PatientCaseBean> poMedicalRecordList, CallBackCommon mCallBackCommon);


    public abstract void replaceCase(Context mContext, PatientCaseBean patientCaseBean, CallBackCommon mCallBackCommon);


    public abstract void updatePatientInfo(CallBackCommon mCallBackCommon, PatientCaseBean patientCaseBean);


    public abstract void replace12LeadExtend(Context context, PatientCaseBean patientCaseBean, CallBackCommon mCallBackCommon);

    public abstract void checkDevice(CallBackCommon callBack, LoginInfoBean loginInfo);


    /**
     * 更新结果区
     */

    public abstract void updateMeasureResultData(MacureResultBean macureResultBean, PatientCaseBean caseBean, CallBackCommon callBack);


    /**
     * Report-section edits default to doing nothing, and the callback is not invoked.
     */
    public void deleteReportSection(Context context, PatientCaseBean mPatientInfo, PatientCaseBean.ReportSection mReportSection, CallBackCommon mCallBackCommon) {

    }

    public void addReportSection(Context context, PatientCaseBean mPatientInfo, PatientCaseBean.ReportSection mReportSection, CallBackCommon mCallBackCommon) {

    }

    public abstract void closeDialog();


    /**
     * @param imei 设备唯一标识
     */
    public abstract void getUserSign(String imei, CallBackCommon callBackCommon);

    /**
     * @param patientId 患者ID
     * @param reportId  报告ID
     */
    public abstract void getHisMedical(String patientId, String reportId, Context context, CallBackCommon callBackCommon);


    /**
     * Unlike the callback-based operations, this returns its result directly, so whatever the
     * subclass does runs on the caller's thread before returning.
     */
    public abstract BookEntity getAppointmentList(int pageIndex, int pageSize, HashMap<String, String> filter);


    /**
     * Also synchronous; the returned map's keys are defined by the subclass.
     */
    public abstract Map<String, Object> getPatientCaseList(int mPageIndex, int mPageSize, HashMap<String, String> filter);


    /**
     * 获取权限
     */
    public void getPermission(Context context, LoginInfoBean loginInfoV2Bean, CallBackCommon mCallBackCommon) {

    }

    /**
     * 申请报告编号
     */
    public void requestTaskId(Context context, PatientCaseBean c, CallBackCommon mCallBackCommon) {

    }

    /**
     * The query and heartbeat methods below come in start and cancel pairs; this class keeps no
     * timer or thread state itself, so any scheduling lives in the subclass.
     */
    public abstract void ServicesInfo();

    public abstract void createOrder(PatientInfoBean patientinfo, boolean isCreacteNew, CallBackCommon mCallBackCommon);

    public abstract void drugTestDetailAll(PatientCaseBean patientCaseBean, CallBackCommon mCallBackCommon, String allstr, boolean istmt);

    public abstract void cancelQueryStatus();

    public abstract void startQueryStatus(Context context);

    public abstract void cardiotGetTime(Context context);

    public abstract void cancelQueryGetTime();

    public abstract void startQueryHeartbeatStatus(Context context);

    public abstract void cardiotHeartbeat(Context context);

    public abstract void cardiotGetTimeRetry(Context context);

    public abstract void cancelQueryGetTimeRetry();


    /**
     * @param leadName 导联名称
     * @return 是否为原始采集导联
     */
    public boolean isTheOriginalLead(String leadName) {
        // Compares against the getName() of fourteen enum constants (I, II, V1 to V9, V3R, V4R,
        // V5R); any other name returns false, and a null leadName throws because equals is called
        // on it.
        return leadName.equals(EcgSettingConfigEnum.LeadNameType.I.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.II.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V1.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V2.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V3.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V4.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V5.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V6.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V7.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V8.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V9.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V3R.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V4R.getName())
                || leadName.equals(EcgSettingConfigEnum.LeadNameType.V5R.getName());
    }


    /**
     * Returns null only when the text cannot be parsed as XML; from the next lines on a bean
     * exists, so later failures return a non-null but partly filled result.
     */
    public static MacureResultBean parseAnalysisDataResult(String result) {

        Document poExtendAnalysis = null;
        MacureResultBean poMacureResult = null;
        try {
            poExtendAnalysis = DocumentHelper.parseText(result);
            // Created before any field is read; the AI result and type are attached only near the
            // end, so an exception anywhere earlier returns a bean whose AI result and type were
            // never set.
            poMacureResult = new MacureResultBean();
            AiResultBean poAiResult = new AiResultBean();
            Element poRoot = poExtendAnalysis.getRootElement();
            // 解析患者基本信息
            Element poUdmECGPatient = poRoot.element("PCECG.Basic.DataModel.UdmECGPatient");
            // dom4j's attribute() returns null for a missing attribute, so a missing PatientName,
            // PatientAge or Gender ends parsing here via the outer catch.
            String patientName = poUdmECGPatient.attribute("PatientName").getValue().trim();
            String patientAge = poUdmECGPatient.attribute("PatientAge").getValue().trim(); //类似{"y":1}
            String patientGender = poUdmECGPatient.attribute("Gender").getValue().trim();
            poAiResult.setPatientName(patientName);
            poAiResult.setPatientName(patientName);
            // Example: {"y":1} splits to one piece {"y":1}, which contains y; substring from the
            // colon gives :1}, and stripping the colon, brace and quotes leaves 1.
            List<String> poAges = Arrays.asList(patientAge.split(","));
            if (poAges.size() > 0) {
                for (String age : poAges) {
                    if (age.contains("y")) {
                        // Any piece containing y is parsed; if several do, the last one wins, and
                        // a non-numeric remainder throws and stops parsing.
                        poAiResult.setPatientAge(Short.valueOf(age.substring(age.indexOf(":")).replace(":", "").replace("}", "").replace("\"", "").trim()));
                    }
                }
            } else {
                poAiResult.setPatientAge(Util.parseShort(patientAge));
            }
            // 性别：1为'M'，2为'F'，其他为'0'
            int patientGenderTemp = '0';
            if ("1".equals(patientGender)) {
                patientGenderTemp = 'M';
            } else if ("2".equals(patientGender)) {
                patientGenderTemp = 'F';
            }
            poAiResult.setPatientGender((char) patientGenderTemp);
            // 解析AI诊断结果

            Element poUdmAIDiagnosis = poRoot.element("PCECG.Basic.Result.DataModel.UdmAIDiagnosis");
            String isAiAnalysis = poUdmAIDiagnosis.attributeValue("IsAiAnalysis");
            // Only the exact text false turns this off; a missing or empty attribute, or any other
            // value, counts as AI analysis and is copied onto every diagnosis item.
            boolean isBAnalysis = TextUtils.isEmpty(isAiAnalysis) || !isAiAnalysis.equals("false");
            List<Element> poListAIDiagnosis = poUdmAIDiagnosis.elements("Item");
            AiResultDiagnosisBean poDiagnosisBean = new AiResultDiagnosisBean();
            List<MinnesotaCodeItemBean> poDiagnosisArray = new LinkedList<>();
            for (Element poElement : poListAIDiagnosis) {

                MinnesotaCodeItemBean bean = new MinnesotaCodeItemBean();
                // MinnesotaCode falls back to an empty string when absent, while DiagnoseCode and
                // DiagnoseInfo are required and throw if missing.
                String minnesotaCode = poElement.attributeValue("MinnesotaCode", "").trim();
                String diagnoseCode = poElement.attribute("DiagnoseCode").getValue().trim();
                String diagnoseInfo = poElement.attribute("DiagnoseInfo").getValue().trim();
                // An explicit LeadInvolved attribute takes priority; otherwise the lead is cut
                // from the first parenthesised part of the text, e.g. an info of X(V1,V2) gives
                // V1,V2; with neither, no lead is set.
                if (poElement.attribute("LeadInvolved") != null) {
                    String leadInvolved = poElement.attribute("LeadInvolved").getValue().trim();
                    bean.setLead(leadInvolved);
                } else if(diagnoseInfo.contains("(") && diagnoseInfo.contains(")")){
                    // Uses the first ( and first ); if the ) comes before the (, substring throws
                    // and parsing stops.
                    int beginIndex = diagnoseInfo.indexOf("(");
                    int endIndex = diagnoseInfo.indexOf(")");
                    String lead = diagnoseInfo.substring(beginIndex + 1, endIndex);
                    bean.setLead(lead);
                }
                bean.setMinnesotaCode(minnesotaCode);
                bean.setCode(diagnoseCode);
                bean.setTitle(diagnoseInfo);
                bean.setAiAnalysis(isBAnalysis);
                poDiagnosisArray.add(bean);
            }

            // 解析明尼苏达信息
            Element poUdmAIMinnesota = poRoot.element("PCECG.Basic.Result.DataModel.UdmAIMinnesota");
            List<Element> poMinnesotaInfo = poUdmAIMinnesota.elements("Item");
            // With no Minnesota items the codes array is left unset instead of being set to an
            // empty array.
            if (poMinnesotaInfo.size() > 0) {
                String[] poMinnesotaCodes = new String[poMinnesotaInfo.size()];
                int index = 0;
                for (Element subE : poMinnesotaInfo) {
                    // Codes are copied in document order and untrimmed, unlike the diagnosis
                    // attributes above.
                    poMinnesotaCodes[index] = subE.attribute("MinnesotaCode").getValue();
                    index++;
                }
                poDiagnosisBean.setMinnesotacodes(poMinnesotaCodes);
            }
            poDiagnosisBean.setDiagnosisCode(poDiagnosisArray);
            // The diagnosis list is stored twice: as text with a JSON: prefix before makeJson's
            // output, and as the bean itself.
            poAiResult.setArrDiagnosis(String.format("JSON:%s", AiResultDiagnosisBean.makeJson(poDiagnosisBean)));
            poAiResult.setAiResultDiagnosisBean(poDiagnosisBean);
            // 测量信息
            Element poECGMeasurements = poRoot.element("PCECG.Basic.DataModel.UdmECGMeasurements");
            String hr = poECGMeasurements.attribute("HR").getValue();  //心室率	HR	BPM
            String pr = poECGMeasurements.attribute("PR").getValue(); // PR间期	PR	ms
            String qrs = poECGMeasurements.attribute("QRS").getValue(); //QRS时限	QRS	ms
            String qt = poECGMeasurements.attribute("QT").getValue(); //QT间期	QT	ms
            String qtc = poECGMeasurements.attribute("QTc").getValue(); //QTc间期 QTc ms
            String pd = poECGMeasurements.attribute("Pd").getValue(); // P波时限	Pd	ms
            // Empty attributes leave the field at its default; non-empty values must fit a short
            // (-32768 to 32767), or parseShort throws and the rest of the document is skipped.
            if (!TextUtils.isEmpty(hr)) {
                poAiResult.setHR(Short.parseShort(hr));
            }
            if (!TextUtils.isEmpty(pr)) {
                poAiResult.setPR(Short.parseShort(pr));
            }
            if (!TextUtils.isEmpty(qrs)) {
                poAiResult.setQRS(Short.parseShort(qrs));
            }
            if (!TextUtils.isEmpty(qt)) {
                poAiResult.setQT(Short.parseShort(qt));
            }
            if (!TextUtils.isEmpty(qtc)) {
                poAiResult.setQTc(Short.parseShort(qtc));
            }
            if (!TextUtils.isEmpty(pd)) {
                poAiResult.setPd(Short.parseShort(pd));
            }
            String rv5 = poECGMeasurements.attribute("RV5").getValue();  // RV5	mV
            String rv6 = poECGMeasurements.attribute("RV6").getValue();  // RV6	mV
            String sv1 = poECGMeasurements.attribute("SV1").getValue();  // SV1	mV
            String sv2 = poECGMeasurements.attribute("SV2").getValue();  // SV2 mV
            // Same empty-check pattern as the interval values; the amplitudes are stored as
            // integers as given, with no scaling applied here.
            if (!TextUtils.isEmpty(rv5)) {
                poAiResult.setRV5(Short.parseShort(rv5));
            }
            if (!TextUtils.isEmpty(rv6)) {
                poAiResult.setRV6(Short.parseShort(rv6));
            }
            if (!TextUtils.isEmpty(sv1)) {
                poAiResult.setSV1(Short.parseShort(sv1));
            }
            if (!TextUtils.isEmpty(sv2)) {
                poAiResult.setSV2(Short.parseShort(sv2));
            }

            String axis_p = poECGMeasurements.attribute("Axis_P").getValue(); // P电轴	Axis_P	度
            String axis_qrs = poECGMeasurements.attribute("Axis_QRS").getValue(); // QRS电轴	Axis_QRS	度
            String axis_t = poECGMeasurements.attribute("Axis_T").getValue(); // T电轴	Axis_T	度
            if (!TextUtils.isEmpty(axis_p)) {
                poAiResult.setPAxis(Short.parseShort(axis_p));
            }
            if (!TextUtils.isEmpty(axis_qrs)) {
                poAiResult.setQRSAxis(Short.parseShort(axis_qrs));
            }
            if (!TextUtils.isEmpty(axis_t)) {
                poAiResult.setTAxis(Short.parseShort(axis_t));
            }

            // The LeadMeasurements element is required; if it is missing, elements() is called on
            // null and parsing ends.
            Element lead_measurements_array_el = poECGMeasurements.element("PCECG.Basic.DataModel.LeadMeasurements");
            List<Element> leadMeasurements = lead_measurements_array_el.elements("LeadMeasurement");


            // 导联信息
            if (leadMeasurements.size() > 0) {
                List<AiResultMeasuredValueBean> arrAiResultMeasuredValueBean = new ArrayList<>();
                for (Element poSubE : leadMeasurements) {
                    AiResultMeasuredValueBean poTemp = new AiResultMeasuredValueBean();
                    String leadType = poSubE.attribute("LeadType").getValue();  //导联类型	LeadType
                    String lead_pa1 = poSubE.attribute("Lead_Pa1").getValue();  //Pa1电压	Pa1	mV
                    String lead_pa2 = poSubE.attribute("Lead_Pa2").getValue();  //Pa2电压	Pa2	mV
                    String lead_qa = poSubE.attribute("Lead_Qa").getValue();  //Q波电压	Qa	mV
                    String lead_ra1 = poSubE.attribute("Lead_Ra1").getValue();  //Ra1电压	Ra1	mV
                    String lead_ra2 = poSubE.attribute("Lead_Ra2").getValue();  //Ra2电压	Ra2	mV
                    String lead_sa1 = poSubE.attribute("Lead_Sa1").getValue();  //Sa1电压	Sa1	mV
                    String lead_sa2 = poSubE.attribute("Lead_Sa2").getValue();  //Sa2电压	Sa2	mV
                    String lead_ta1 = poSubE.attribute("Lead_Ta1").getValue();  //Ta1电压	Ta1	mV
                    String lead_ta2 = poSubE.attribute("Lead_Ta2").getValue();  //Ta2电压	Ta2	mV
                    String lead_ua = poSubE.attribute("Lead_Ua").getValue();  //U波电压	Ua	mV
                    String lead_pd = poSubE.attribute("Lead_Pd").getValue();  //P波时限	Pd	ms
                    String lead_qd = poSubE.attribute("Lead_Qd").getValue();  //Q波时限	Qd	ms
                    String lead_rd1 = poSubE.attribute("Lead_Rd1").getValue();  //Rd1时限	Rd1	ms
                    String lead_rd2 = poSubE.attribute("Lead_Rd2").getValue();  //Rd2时限	Rd2	ms
                    String lead_sd1 = poSubE.attribute("Lead_Sd1").getValue();  //Sd1时限	Sd1	ms
                    String lead_sd2 = poSubE.attribute("Lead_Sd2").getValue();  //Sd2时限	Sd2	ms
                    String lead_td = poSubE.attribute("Lead_Td").getValue();  //Td时限	Td	ms
                    String lead_ud = poSubE.attribute("Lead_Ud").getValue();  //Ud时限	Ud	ms
                    String lead_pr = poSubE.attribute("Lead_PR").getValue();  //PR间期	PR	ms
                    String lead_qt = poSubE.attribute("Lead_QT").getValue();  //Qt间期	Qt	ms
                    String lead_qrs = poSubE.attribute("Lead_QRS").getValue();  //QRS时限	QRS	ms
                    String lead_vat = poSubE.attribute("Lead_VAT").getValue();  //	VAT
                    String lead_stj = poSubE.attribute("Lead_STJ").getValue();  //	Lead_STJ	mV
                    String lead_st1 = poSubE.attribute("Lead_ST1").getValue();  //	Lead_ST1	mV
                    String lead_st2 = poSubE.attribute("Lead_ST2").getValue();  //	Lead_ST2	mV
                    String lead_st3 = poSubE.attribute("Lead_ST3").getValue();  //	Lead_ST3	mV
                    String lead_st20 = poSubE.attribute("Lead_ST20").getValue();  //	Lead_ST20  mV
                    String lead_st40 = poSubE.attribute("Lead_ST40").getValue();  //	Lead_ST40  mV
                    String lead_st60 = poSubE.attribute("Lead_ST60").getValue();  //	Lead_ST60  mV
                    String lead_st80 = poSubE.attribute("Lead_ST80").getValue();  //	Lead_ST80  mV
                    String lead_notch = poSubE.attribute("Lead_nRNotch").getValue();  //	Lead_nRNotch  mV
                    String lead_delta = poSubE.attribute("Lead_Delta").getValue();  //		Delta mV
                    poTemp.setQRStype(leadType);
                    // Unlike the global values, every per-lead attribute is parsed with no empty
                    // check, so one empty or missing value in any lead stops parsing before the
                    // list is stored.
                    poTemp.setPa1(Short.parseShort(lead_pa1));
                    poTemp.setPa2(Short.parseShort(lead_pa2));
                    poTemp.setQa(Short.parseShort(lead_qa));
                    poTemp.setRa1(Short.parseShort(lead_ra1));
                    poTemp.setRa2(Short.parseShort(lead_ra2));
                    poTemp.setSa1(Short.parseShort(lead_sa1));
                    poTemp.setSa2(Short.parseShort(lead_sa2));
                    poTemp.setTa1(Short.parseShort(lead_ta1));
                    poTemp.setTa2(Short.parseShort(lead_ta2));
                    poTemp.setUa(Short.parseShort(lead_ua));
                    poTemp.setPd(Short.parseShort(lead_pd));
                    poTemp.setQd(Short.parseShort(lead_qd));
                    poTemp.setRd1(Short.parseShort(lead_rd1));
                    poTemp.setRd2(Short.parseShort(lead_rd2));
                    poTemp.setSd1(Short.parseShort(lead_sd1));
                    poTemp.setSd2(Short.parseShort(lead_sd2));
                    poTemp.setTd(Short.parseShort(lead_td));
                    poTemp.setUd(Short.parseShort(lead_ud));
                    poTemp.setPR(Short.parseShort(lead_pr));
                    poTemp.setQT(Short.parseShort(lead_qt));
                    poTemp.setQRS(Short.parseShort(lead_qrs));
                    poTemp.setVAT(Short.parseShort(lead_vat));
                    poTemp.setSTj(Short.parseShort(lead_stj));
                    poTemp.setST1(Short.parseShort(lead_st1));
                    poTemp.setST2(Short.parseShort(lead_st2));
                    poTemp.setST3(Short.parseShort(lead_st3));
                    poTemp.setST20(Short.parseShort(lead_st20));
                    poTemp.setST40(Short.parseShort(lead_st40));
                    poTemp.setST60(Short.parseShort(lead_st60));
                    poTemp.setST80(Short.parseShort(lead_st80));
                    poTemp.setnRNotch(Short.parseShort(lead_notch));
                    poTemp.setDelta(Short.parseShort(lead_delta));
                    arrAiResultMeasuredValueBean.add(poTemp);
                }
                poAiResult.setMeasuredValueList(arrAiResultMeasuredValueBean);
                //生成测量值数组
                short[][] macureValueArray = AiResultBean.transferToMacureValueArray(poAiResult.getMeasuredValueList());
                poAiResult.setMacureValueArray(macureValueArray);

            }

            // 特征值波形
            Element poData = poRoot.element("PCECG.Basic.Result.DataModel.UdmAIFeatureWaveform");
            String sampleRate = poData.attribute("sampleRate").getValue(); //采样率	Data/@SampleRate	HZ
            if (!TextUtils.isEmpty(sampleRate)) {
                poAiResult.setSample(Short.parseShort(sampleRate));
            }
            // The lead count comes from the number of LeadMeasurement elements, not from the
            // number of LeadData waveforms read below, and is 0 when there were no measurements.
            poAiResult.setLeadcount((short) leadMeasurements.size());
            // Same element as poData; the sample rate and data length are read from one
            // UdmAIFeatureWaveform element.
            Element leadDatas = poRoot.element("PCECG.Basic.Result.DataModel.UdmAIFeatureWaveform");
            String dataLength = leadDatas.attribute("dataLength").getValue(); //每导联数据长度
            // A missing or empty dataLength leaves 0, giving rows of length zero, so no samples
            // are converted.
            int dataLengthTemp = 0;
            if (!TextUtils.isEmpty(dataLength)) {
                dataLengthTemp = Integer.parseInt(dataLength);
            }
            Element Datas = poData.element("LeadDatas");
            List<Element> poWaveData = Datas.elements("LeadData");
            // Rows start as zeros; a lead whose text splits into one token or fewer stays all
            // zeros.
            short[][] poReDraw = new short[poWaveData.size()][dataLengthTemp];
            if (poReDraw.length > 0) {
                for (int i = 0; i < poWaveData.size(); i++) {
                    Element leadData = poWaveData.get(i);
                    String poDataValue = leadData.getText();
                    // Samples must be separated by single spaces and there must be at least
                    // dataLength of them, or indexing past the end throws and stops parsing.
                    String[] poStringValue = poDataValue.split(" ");
                    if (poStringValue.length > 1) {
                        for (int j = 0; j < dataLengthTemp; j++) {
                            // Example: a sample of 1000 gives 1000 / 1000 * 1048.576 * 2.52 =
                            // 2642.41152, which the cast truncates to 2642.
                            float valueTemp = Short.parseShort(poStringValue[j]) / 1000f * 1048.576f * 2.52f;
                            poReDraw[i][j] = (short) valueTemp;
                        }
                    }
                }
                // Only set when at least one LeadData element exists; the encoding into the stored
                // waveform format is done by WaveEncodeUtil.
                poAiResult.setWaveForm12Array(WaveEncodeUtil.getEcgDataArrayAiAnalysisWaveForm(poReDraw));
            }

            // 获取图片签名
            Element imageSign = poRoot.element("PCECG.Basic.DataModel.SignImage");
            // The signature is optional: a missing or empty element leaves the picture unset
            // instead of failing.
            if (imageSign != null && !TextUtils.isEmpty(imageSign.getText())) {
                poAiResult.setSignPicture(EncodeBase64.decode(imageSign.getText()));
            }


            // 默认为AI类型
            Element subE = poRoot.element("PCECG.Basic.Algorithm");
            // TYPE_NET_AI stays the type unless a valid index is found below.
            EcgMacureResultEnum type = EcgMacureResultEnum.TYPE_NET_AI;
            if (subE != null) {
                // The element is optional, but once present its type attribute is required.
                String types = subE.attribute("type").getValue();
                if (!TextUtils.isEmpty(types)) {
                    try {
                        // The number is used as an index into the enum's declaration order, e.g. 0
                        // selects the first constant; negative or too large values keep the
                        // default.
                        int typeCode = Integer.parseInt(types);
                        EcgMacureResultEnum[] machureResultTypeArr = EcgMacureResultEnum.values();
                        if (typeCode >= 0 && typeCode < machureResultTypeArr.length) {
                            type = machureResultTypeArr[typeCode];
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric type is caught locally, so it keeps the default without
                        // aborting the rest of the parse.
                        e.printStackTrace();
                    }
                }
            }
            poMacureResult.setEcgMacureResultEnum(type);
            poMacureResult.setAiResultBean(poAiResult);


            // 漂移计算
            Element posDeviation = poRoot.element("PCECG.Basic.Result.DataModel.PosDeviation");
            // Drift data is read only when both the element and its contrastRate attribute exist;
            // maxRate, heartRate and rateMinute are then required.
            if (posDeviation != null && posDeviation.attribute("contrastRate") != null) {
                String contrastRate = posDeviation.attribute("contrastRate").getValue();
                if (!TextUtils.isEmpty(contrastRate)) {
                    poMacureResult.setContrastRate(Short.parseShort(contrastRate));
                }
                String maxRate = posDeviation.attribute("maxRate").getValue();
                if (!TextUtils.isEmpty(maxRate)) {
                    poMacureResult.setMaxRate(Short.parseShort(maxRate));
                }
                String heartRate = posDeviation.attribute("heartRate").getValue();
                if (!TextUtils.isEmpty(heartRate)) {
                    // Example: [72, 75, 80] loses its brackets and spaces to become 72,75,80,
                    // which parses to the array {72, 75, 80}; any non-integer entry throws.
                    String[] heartRateValues = heartRate.replace("[", "").replace("]", "").replace(" ", "").split(",");
                    int[] heartRates = new int[heartRateValues.length];
                    for (int i = 0; i < heartRateValues.length; i++) {
                        heartRates[i] = Integer.parseInt(heartRateValues[i]);
                    }
                    poMacureResult.setHeartRate(heartRates);
                }
                String rateMinute = posDeviation.attribute("rateMinute").getValue();
                if (!TextUtils.isEmpty(rateMinute)) {
                    String[] rateMinuteValues = rateMinute.replace("[", "").replace("]", "").replace(" ", "").split(",");
                    int[] rateMinutes = new int[rateMinuteValues.length];
                    for (int i = 0; i < rateMinuteValues.length; i++) {
                        rateMinutes[i] = Integer.parseInt(rateMinuteValues[i]);
                    }
                    poMacureResult.setRateMinute(rateMinutes);
                }

            }

        } catch (Exception e) {
            // Logs the stack trace and falls through to return whatever was set on the result bean
            // before the failure.
            KLog.e(Log.getStackTraceString(e));
        }
        // 解析中途出错时返回已解析的部分结果
        return poMacureResult;

    }

    /**
     * 修改心电图中的结论信息
     *
     * @param poAiResult:修改后的结论信息
     * @param resultFile：存放结论信息的文件的全路径
     */
    public static void modifyRemoteResult(AiResultBean poAiResult, String resultFile) {
        // The file is read fully into memory before being reopened for writing, so the input
        // stream stays open until close() runs in finally.
        SAXReader sax = new SAXReader();
        FileInputStream fis = null;
        XMLWriter xmlWriter = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(resultFile);
            Document document = sax.read(fis);
            Element poRoot = document.getRootElement();
//结论处理
            Element poAIDiagnosisEl = poRoot.element("PCECG.Basic.Result.DataModel.UdmAIDiagnosis");
            // A result file without UdmAIDiagnosis makes this call throw, and the file is left
            // untouched because writing has not started.
            List<Element> poDiagnosis = poAIDiagnosisEl.elements("Item");
            //将心电图中原有的结论信息清空
            for (int i = 0; i < poDiagnosis.size(); i++) {
                // Every existing Item is removed first, so the new list fully replaces the old one
                // rather than merging with it.
                poAIDiagnosisEl.remove(poDiagnosis.get(i));

            }
            // A null diagnosis list leaves the element with no items, clearing all diagnoses in
            // the file.
            if (poAiResult.getAiResultDiagnosisBean().getDiagnosis() != null) {
                //将修改后的结论信息添加到心电图中
                for (int i = 0; i < poAiResult.getAiResultDiagnosisBean().getDiagnosis().size(); i++) {
                    MinnesotaCodeItemBean Bean = poAiResult.getAiResultDiagnosisBean().getDiagnosis().get(i);
                    Element element = poAIDiagnosisEl.addElement("Item");
                    // Only DiagnoseInfo and DiagnoseCode are written; MinnesotaCode and
                    // LeadInvolved are not carried over, so a later parseAnalysisDataResult of
                    // this file reads an empty Minnesota code and takes the lead from the text's
                    // parentheses, if any.
                    element.addAttribute("DiagnoseInfo", Bean.getTitle());
                    element.addAttribute("DiagnoseCode", Bean.getCode());
                }
            }

            //将结论信息重新写入文件
            OutputFormat format = new OutputFormat();
            format.setEncoding("UTF-8");
            format.setNewlines(true);
            format.setIndent(true);
            format.setTrimText(true);

            File file = new File(resultFile);
            // Normally the file already exists because it was just read; this only matters if it
            // was removed in between.
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append is false, so opening the stream truncates the file; a failure during write
            // leaves it partly written.
            fos = new FileOutputStream(file, false);
            xmlWriter = new XMLWriter(fos, format);
            xmlWriter.write(document);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            // Runs on success and failure alike, with any of the three possibly still null.
            close(xmlWriter, fos, fis);
        }
    }


    /**
     * Each resource is closed in its own try, so an IOException from one is logged and does not
     * stop the others from being closed.
     */
    private static void close(XMLWriter writer, OutputStream os, InputStream is) {
        if (writer != null) {
            try {
                // The writer is closed before the raw output stream so its buffered output reaches
                // the stream first.
                writer.close();
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
    }


}
