package com.main.utils;

import android.content.Context;
import android.text.TextUtils;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.AiResultMeasuredValueBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisCardIotManager;
import com.lib.common.util.encode.EncodeBase64;
import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import java.io.InputStream;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Builds a result XML by filling the "templateResult.xml" asset with patient data, AI
 * measurements, diagnoses and waveforms; the template supplies every element and attribute, and
 * missing values leave the template text in place.
 */
public class XmlUtil {

    /**
     * Returns the document serialized as XML with a GBK declaration, or null when the asset cannot
     * be read or parsed; any exception after parsing is printed and the partly filled document is
     * still returned.
     */
    public static String makeResultXml(Context context, PatientCaseBean patientCaseBean, LeadType leadType) {
        PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
        InputStream inputStream = null;
        Document document = null;
        try {
            SAXReader reader = new SAXReader();
            inputStream = Utils.getStreamFromAsset(context, "templateResult.xml");
            document = reader.read(inputStream);
            Element rootEle = document.getRootElement();
            Element ele = rootEle.element("PCECG.Basic.DataModel.UdmECGPatient");
            Attribute fiAtt = ele.attribute("FirstName");
            // Null first and last names become empty strings so the attributes are always set;
            // PatientName and Gender are passed through as they are.
            fiAtt.setText(patientInfoBean.getFirstName() == null ? "" : patientInfoBean.getFirstName());
            Attribute secondAtt = ele.attribute("SecondName");
            secondAtt.setText(patientInfoBean.getLastName() == null ? "" : patientInfoBean.getLastName());
            Attribute patientAtt = ele.attribute("PatientName");
            patientAtt.setText(patientInfoBean.getArchivesName());
            Attribute sexAtt = ele.attribute("Gender");
            sexAtt.setText(patientInfoBean.getSex());
            // Age is written only when a non-empty age string exists; Integer.parseInt throws on
            // non-numeric text, which ends the filling at this point.
            String patientAge = PatientInfoManager.getInstance().getAge(patientInfoBean);
            if (!TextUtils.isEmpty(patientAge)) {
                String tempAge = RemoteDiagnosisCardIotManager.getNetAge(
                        Integer.parseInt(patientAge),
                        patientInfoBean.getBirthdate(), patientInfoBean.getAgeUnit());
                Attribute ageAtt = ele.attribute("PatientAge");
                ageAtt.setText(tempAge);
            }
            // Without a result path, or when the result file yields no bean, only the patient
            // fields are filled.
            if (!TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())) {
                MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean
                                .getEcgDataResultPath(),
                        patientCaseBean);
                if (macureResultBean != null) {
                    AiResultBean aiResultBean = macureResultBean.getAiResultBean();
                    if (aiResultBean != null) {
                        // 测量值
                        Element measureEle = rootEle.element("PCECG.Basic.DataModel.UdmECGMeasurements");
                        Attribute pjAtt = measureEle.attribute("Axis_P");
                        pjAtt.setText(String.valueOf(aiResultBean.getPAxis()));
                        Attribute qrsjAtt = measureEle.attribute("Axis_QRS");
                        qrsjAtt.setText(String.valueOf(aiResultBean.getQRSAxis()));
                        Attribute tjAtt = measureEle.attribute("Axis_T");
                        tjAtt.setText(String.valueOf(aiResultBean.getTAxis()));
                        Attribute hrAtt = measureEle.attribute("HR");
                        hrAtt.setText(String.valueOf(aiResultBean.getHR()));
                        // MaxHR and MinHR take the single HR value, so all three attributes always
                        // carry the same number.
                        Attribute maxhrAtt = measureEle.attribute("MaxHR");
                        maxhrAtt.setText(String.valueOf(aiResultBean.getHR()));
                        Attribute minhrAtt = measureEle.attribute("MinHR");
                        minhrAtt.setText(String.valueOf(aiResultBean.getHR()));
                        Attribute prAtt = measureEle.attribute("PR");
                        prAtt.setText(String.valueOf(aiResultBean.getPR()));
                        Attribute pdAtt = measureEle.attribute("Pd");
                        pdAtt.setText(String.valueOf(aiResultBean.getPd()));
                        Attribute QrsAtt = measureEle.attribute("QRS");
                        QrsAtt.setText(String.valueOf(aiResultBean.getQRS()));
                        Attribute QtAtt = measureEle.attribute("QT");
                        QtAtt.setText(String.valueOf(aiResultBean.getQT()));
                        Attribute QtcAtt = measureEle.attribute("QTc");
                        QtcAtt.setText(String.valueOf(aiResultBean.getQTc()));
                        LeadType checkLeadType = patientCaseBean
                                .getCheckCaseLeadType();
                        // Six-lead cases get no chest-lead amplitudes, nine-lead cases get RV5 and
                        // SV1 only, and every other lead type gets RV5, RV6, SV1 and SV2.
                        if (checkLeadType != LeadType.LEAD_6) {
                            if (checkLeadType == LeadType.LEAD_9) {
                                Attribute rv5Att = measureEle.attribute("RV5");
                                rv5Att.setText(String.valueOf(aiResultBean.getRV5()));
                                Attribute sv1Att = measureEle.attribute("SV1");
                                sv1Att.setText(String.valueOf(aiResultBean.getSV1()));
                            } else {
                                Attribute rv5Att = measureEle.attribute("RV5");
                                rv5Att.setText(String.valueOf(aiResultBean.getRV5()));
                                Attribute rv6Att = measureEle.attribute("RV6");
                                rv6Att.setText(String.valueOf(aiResultBean.getRV6()));
                                Attribute sv1Att = measureEle.attribute("SV1");
                                sv1Att.setText(String.valueOf(aiResultBean.getSV1()));
                                Attribute sv2Att = measureEle.attribute("SV2");
                                sv2Att.setText(String.valueOf(aiResultBean.getSV2()));
                            }
                        }
                        // 导联节点
                        List<AiResultMeasuredValueBean> measuredValueList = aiResultBean
                                .getMeasuredValueList();
                        List<String> leadNameList = MainEcgManager.getInstance().getLeadNameArrayCurrentLeadModeList(context, leadType, false, patientCaseBean.getLeadExtendEnum());
                        Element leadListEle = measureEle
                                .element("PCECG.Basic.DataModel.LeadMeasurements");
                        List<Element> eleList = leadListEle
                                .elements("LeadMeasurement");
                        // Both filling and trimming are skipped in RR mode, so the template's lead
                        // nodes stay untouched there.
                        if (patientCaseBean.getCheckCaseWorkMode() != LeadWorkModeType.WORK_MODE_RR) {
                            // per-lead measurements are not written in RR work mode
                            int aiSize = measuredValueList.size();
                            int leadNameSize = leadNameList.size();
                            // Lead nodes are paired by index with both the measurement list and
                            // the name list; the shorter list decides how many template
                            // LeadMeasurement nodes are filled, and eleList must hold at least
                            // that many or get(i) throws.
                            int size = Math.min(aiSize, leadNameSize);
                            for (int i = 0; i < size; i++) {
                                AiResultMeasuredValueBean bean = measuredValueList
                                        .get(i);
                                String leadName = leadNameList.get(i);
                                Element leadEle = eleList.get(i);
                                Attribute leadTypeAtt = leadEle
                                        .attribute("LeadType");
                                leadTypeAtt.setText(leadName);
                                Attribute leadPrAtt = leadEle
                                        .attribute("Lead_PR");
                                leadPrAtt.setText(String.valueOf(bean.getPR()));
                                Attribute leadPa1Att = leadEle
                                        .attribute("Lead_Pa1");
                                leadPa1Att.setText(String.valueOf(bean.getPa1()));
                                Attribute leadPa2Att = leadEle
                                        .attribute("Lead_Pa2");
                                leadPa2Att.setText(String.valueOf(bean.getPa2()));
                                Attribute leadPdAtt = leadEle
                                        .attribute("Lead_Pd");
                                leadPdAtt.setText(String.valueOf(bean.getPd()));
                                Attribute leadQrsAtt = leadEle
                                        .attribute("Lead_QRS");
                                leadQrsAtt.setText(String.valueOf(bean.getQRS()));
                                Attribute leadQTAtt = leadEle
                                        .attribute("Lead_QT");
                                leadQTAtt.setText(String.valueOf(bean.getQT()));
                                Attribute leadQaAtt = leadEle
                                        .attribute("Lead_Qa");
                                leadQaAtt.setText(String.valueOf(bean.getQa()));
                                Attribute leadQdAtt = leadEle
                                        .attribute("Lead_Qd");
                                leadQdAtt.setText(String.valueOf(bean.getQd()));
                                Attribute leadRa1Att = leadEle
                                        .attribute("Lead_Ra1");
                                leadRa1Att.setText(String.valueOf(bean.getRa1()));
                                Attribute leadRa2Att = leadEle
                                        .attribute("Lead_Ra2");
                                leadRa2Att.setText(String.valueOf(bean.getRa2()));
                                Attribute leadRd1Att = leadEle
                                        .attribute("Lead_Rd1");
                                leadRd1Att.setText(String.valueOf(bean.getRd1()));
                                Attribute leadRd2Att = leadEle
                                        .attribute("Lead_Rd2");
                                leadRd2Att.setText(String.valueOf(bean.getRd2()));
                                Attribute leadST1Att = leadEle
                                        .attribute("Lead_ST1");
                                leadST1Att.setText(String.valueOf(bean.getST1()));
                                Attribute leadST2Att = leadEle
                                        .attribute("Lead_ST2");
                                leadST2Att.setText(String.valueOf(bean.getST2()));
                                Attribute leadST20Att = leadEle
                                        .attribute("Lead_ST20");
                                leadST20Att.setText(String.valueOf(bean.getST20()));
                                Attribute leadST3Att = leadEle
                                        .attribute("Lead_ST3");
                                leadST3Att.setText(String.valueOf(bean.getST3()));
                                Attribute leadST40Att = leadEle
                                        .attribute("Lead_ST40");
                                leadST40Att.setText(String.valueOf(bean.getST40()));
                                Attribute leadST60Att = leadEle
                                        .attribute("Lead_ST60");
                                leadST60Att.setText(String.valueOf(bean.getST60()));
                                Attribute leadST80Att = leadEle
                                        .attribute("Lead_ST80");
                                leadST80Att.setText(String.valueOf(bean.getST80()));
                                Attribute leadSTjAtt = leadEle
                                        .attribute("Lead_STJ");
                                leadSTjAtt.setText(String.valueOf(bean.getSTj()));
                                Attribute leadSa1Att = leadEle
                                        .attribute("Lead_Sa1");
                                leadSa1Att.setText(String.valueOf(bean.getSa1()));
                                Attribute leadSa2Att = leadEle
                                        .attribute("Lead_Sa2");
                                leadSa2Att.setText(String.valueOf(bean.getSa2()));
                                Attribute leadSd1Att = leadEle
                                        .attribute("Lead_Sd1");
                                leadSd1Att.setText(String.valueOf(bean.getSd1()));
                                Attribute leadSd2Att = leadEle
                                        .attribute("Lead_Sd2");
                                leadSd2Att.setText(String.valueOf(bean.getSd2()));
                                Attribute leadTa1Att = leadEle
                                        .attribute("Lead_Ta1");
                                leadTa1Att.setText(String.valueOf(bean.getTa1()));
                                Attribute leadTa2Att = leadEle
                                        .attribute("Lead_Ta2");
                                leadTa2Att.setText(String.valueOf(bean.getTa2()));
                                Attribute leadTdAtt = leadEle
                                        .attribute("Lead_Td");
                                leadTdAtt.setText(String.valueOf(bean.getTd()));
                                Attribute leadUaAtt = leadEle
                                        .attribute("Lead_Ua");
                                leadUaAtt.setText(String.valueOf(bean.getUa()));
                                Attribute leadUdAtt = leadEle
                                        .attribute("Lead_Ud");
                                leadUdAtt.setText(String.valueOf(bean.getUd()));
                                Attribute leadVATAtt = leadEle
                                        .attribute("Lead_VAT");
                                leadVATAtt.setText(String.valueOf(bean.getVAT()));
                                Attribute leadnRNotchAtt = leadEle
                                        .attribute("Lead_nRNotch");
                                leadnRNotchAtt.setText(String.valueOf(bean
                                        .getnRNotch()));
                            }
                            // Template LeadMeasurement nodes beyond the filled count are removed
                            // so the output holds exactly one node per written lead; this loop
                            // runs over the list captured before detaching, so indexes stay valid.
                            for (int i = size; i < eleList.size(); i++) {
                                Element tempEle = eleList.get(i);
                                tempEle.detach();
                            }
                        }
                        // 诊断AI
                        Element aiEle = rootEle.element("PCECG.Basic.Result.DataModel.UdmAIDiagnosis");
                        DiagnosticStateEnum DiagnosticStateEnum = patientCaseBean
                                .getDiagnosticStateEnum();
                        // A case already diagnosed marks the AI section as not an AI analysis;
                        // other states leave the template's value.
                        if (DiagnosticStateEnum == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                            aiEle.addAttribute("IsAiAnalysis", "false");
                        }
                        AiResultDiagnosisBean AiDiagnoseBean = aiResultBean
                                .getAiResultDiagnosisBean();
                        // One Item is appended per diagnosis, with null fields written as empty
                        // strings; a null diagnosis bean or list throws and stops the rest of the
                        // filling.
                        for (MinnesotaCodeItemBean itemBean : AiDiagnoseBean
                                .getDiagnosis()) {
                            Element itemEle = aiEle.addElement("Item");
                            String DiagnoseCode = itemBean.getCode();
                            itemEle.addAttribute("DiagnoseCode", DiagnoseCode == null ? "" : DiagnoseCode);
                            String DiagnoseInfo = EcgDataManager.getInstance().getDiagnosisTitle(itemBean);
                            itemEle.addAttribute("DiagnoseInfo", DiagnoseInfo == null ? "" : DiagnoseInfo);
                            String LeadInvolved = itemBean.getLead();
                            itemEle.addAttribute("LeadInvolved", LeadInvolved == null ? "" : LeadInvolved);
                            String MinnesotaCodeStr = itemBean.getMinnesotaCode();
                            itemEle.addAttribute("MinnesotaCode", MinnesotaCodeStr == null ? "" : MinnesotaCodeStr);
                        }
                        // 明尼苏达
                        Element minEle = rootEle
                                .element("PCECG.Basic.Result.DataModel.UdmAIMinnesota");
                        String[] minnesotaCodeList = AiDiagnoseBean
                                .getMinnesotacodes();
                        if (minnesotaCodeList != null) {
                            // Minnesota codes are appended as given, with no null substitution,
                            // unlike the diagnosis items above.
                            for (String minCode : minnesotaCodeList) {
                                Element tempMinEle = minEle
                                        .addElement("Item");
                                tempMinEle.addAttribute("MinnesotaCode",
                                        minCode);
                            }
                        }
                        // waveform
                        short[][] waveFormShort = aiResultBean.getWaveForm12();
                        // The waveform section is written only when there is at least one lead
                        // with at least one sample, and the first lead's length becomes
                        // dataLength.
                        if (waveFormShort != null && waveFormShort.length > 0 && waveFormShort[0].length > 0) {
                            int leadWidth = waveFormShort[0].length;
                            Element waveFomelr = rootEle
                                    .element("PCECG.Basic.Result.DataModel.UdmAIFeatureWaveform");
                            Attribute countAtt = waveFomelr
                                    .attribute("dataLength");
                            countAtt.setText(String.valueOf(leadWidth));
                            Attribute leadCountAtt = waveFomelr
                                    .attribute("leadCount");
                            leadCountAtt.setText(String
                                    .valueOf(waveFormShort.length));
                            Element leadDatasEle = waveFomelr
                                    .element("LeadDatas");
                            int length = waveFormShort.length;
                            int leadNameSize = leadNameList.size();
                            // Only leads that also have a name are written, so a waveform array
                            // with more rows than names drops the extra rows while leadCount still
                            // reports the full row count.
                            int tempLength = Math.min(length, leadNameSize);
                            for (int i = 0; i < tempLength; i++) {
                                StringBuilder sb = new StringBuilder();
                                short[] waveForm = waveFormShort[i];
                                // every lead is written with the width of the first lead
                                for (int j = 0; j < leadWidth; j++) {
                                    short param = waveForm[j];
                                    float valuef = param * 1000.0f;
                                    // Scales each raw sample by 1000, then divides by 1048.576 and
                                    // by 2.52 before truncating to short; for example a raw value
                                    // of 2642 gives 2642000 / 1048.576 ≈ 2519.6, / 2.52 ≈ 999.8,
                                    // written as 999.
                                    short value = (short) (valuef / 1048.576f / 2.52f);
                                    // Samples are space-separated with no trailing space after the
                                    // last one.
                                    if (j == leadWidth - 1) {
                                        sb.append(value);
                                    } else {
                                        sb.append(value + " ");
                                    }
                                }
                                Element leadDataEle = leadDatasEle
                                        .addElement("LeadData");
                                leadDataEle.addAttribute("leadType",
                                        leadNameList.get(i));
                                leadDataEle.setText(sb.toString());
                            }
                        }
                        // 签名
                        Element signEle = rootEle
                                .element("PCECG.Basic.DataModel.SignImage");
                        // The signature bytes are embedded as Base64 text only when present;
                        // otherwise the template content of the element stays.
                        if (aiResultBean.getSignPicture() != null) {
                            signEle.setText(EncodeBase64
                                    .encode(aiResultBean.getSignPicture()));
                        }
                    }
                    // The algorithm type is written as the enum ordinal, so reordering
                    // EcgMacureResultEnum constants changes the output values.
                    EcgMacureResultEnum ecgMacureResultEnum = macureResultBean
                            .getEcgMacureResultEnum();
                    if (ecgMacureResultEnum != null) {
                        Element arithmeticEle = rootEle
                                .element("PCECG.Basic.Algorithm");
                        Attribute resultEnumAtt = arithmeticEle
                                .attribute("type");
                        resultEnumAtt
                                .setText(String.valueOf(ecgMacureResultEnum
                                        .ordinal()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The asset stream is closed whether parsing and filling succeed or not.
            close(null, null, inputStream);
        }
        if (document != null) {
            // The encoding is declared as GBK in the XML header; asXML returns a Java string, so
            // the bytes must be encoded as GBK wherever the string is written out.
            document.setXMLEncoding("GBK");
            return document.asXML();
        } else {
            return null;
        }
    }
}
