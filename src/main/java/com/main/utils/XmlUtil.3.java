package com.main.utils;

import android.content.Context;
import android.util.Log;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * @Description xml解析
 */
public class XmlUtil {

    /**
     * 导出hl7文件
     *
     * @param context         上下文
     * @param filePath        导出文件路径
     * @param patientInfoBean 病人信息
     * @param ecgData         ecg数据
     * @param leadChargeData  头部接触情况
     * @param timeMillis      时间戳
     * @return 生成的hl7xml文档的字符串，读取模板失败时为空
     */
    public static String Platform_makeHl7Xml(Context context, String filePath, boolean flag, PatientInfoBean patientInfoBean, EcgDataInfoBean ecgData, short[] leadChargeData, short[] paceData, long timeMillis,
                                             LeadExtendEnum leadExtend) {
        // Builds an HL7 XML document from the bundled template "templateHL7_v2.xml", fills in
        // patient, filter and waveform data, writes it to filePath and returns document.asXML().
        // Any exception inside the try block is only logged. The return value is null only when
        // the template could not be read. If a later step fails, the partly filled document is
        // still returned even though the file may be missing or incomplete.
        short[][] ecg = ecgData.getEcgDataArray();
        EcgSettingConfigEnum.LeadType leadType = ecgData.getLeadType();

        // ecg must hold at least six rows, since limb leads I, II, III, aVR, aVL and aVF are
        // always read from indexes 0 to 5. These reads sit before the try block, so a shorter
        // array throws to the caller instead of being logged.
        short[] mecgData1 = ecg[0];//数组1 i导联数据
        short[] mecgData2 = ecg[1];//数组2 ii导联数据
        short[] mecgData3 = ecg[2];//数组3 iii导联数据
        short[] mecgData4 = ecg[3];//数组4 avr导联数据
        short[] mecgData5 = ecg[4];//数组5 avl导联数据
        short[] mecgData6 = ecg[5];//数组6 avf导联数据

        String ecgData1 = Utils.getStringByShortArray(mecgData1, flag);
        String ecgData2 = Utils.getStringByShortArray(mecgData2, flag);
        String ecgData3 = Utils.getStringByShortArray(mecgData3, flag);
        String ecgData4 = Utils.getStringByShortArray(mecgData4, flag);
        String ecgData5 = Utils.getStringByShortArray(mecgData5, flag);
        String ecgData6 = Utils.getStringByShortArray(mecgData6, flag);
        // Lead-off and pacing arrays go through the same conversion as the waveforms with the same
        // flag, so their digits use the same encoding as the lead data.
        String leadOffValues = Utils.getStringByShortArray(leadChargeData,flag);
        String paceValues = Utils.getStringByShortArray(paceData,flag);

        // 胸导联数据：ecg7-ecg12 为 V1-V6，ecg13-ecg15 为 V7-V9
        String ecg7 = "";
        // Chest-lead strings start empty. A lead the current lead type does not fill is written as
        // empty digits, unless the removal pass below detaches it.
        String ecg8 = "";
        String ecg9 = "";
        String ecg3r = "";
        String ecg4r = "";
        String ecg5r = "";
        String ecg10 = "";
        String ecg11 = "";
        String ecg12 = "";
        String ecg13 = "";
        String ecg14 = "";
        String ecg15 = "";
        // No case here covers LEAD_6, so for six-lead data every chest string stays empty. Each
        // case needs ecg to have at least as many rows as the highest index it reads: 9 rows for
        // LEAD_9, 12 for LEAD_12, 15 for the 15-lead types and 18 for LEAD_18.
        switch (leadType){
            case LEAD_9:
                //9导联
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                // For 9 leads, rows 6, 7 and 8 are written to the V1, V3 and V5 slots. The removal
                // pass drops V2, V4 and V6, which matches this spacing.
                ecg9 = Utils.getStringByShortArray(ecg[7], flag);
                ecg11 = Utils.getStringByShortArray(ecg[8], flag);
                break;
            case LEAD_12:
                //12导联
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                ecg8 = Utils.getStringByShortArray(ecg[7], flag);
                ecg9 = Utils.getStringByShortArray(ecg[8], flag);
                ecg10 = Utils.getStringByShortArray(ecg[9], flag);
                ecg11 = Utils.getStringByShortArray(ecg[10], flag);
                ecg12 = Utils.getStringByShortArray(ecg[11], flag);
                break;
            case LEAD_15_STANDARD_RIGHT:
                //15导联右侧
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                ecg8 = Utils.getStringByShortArray(ecg[7], flag);
                ecg9 = Utils.getStringByShortArray(ecg[8], flag);
                ecg10 = Utils.getStringByShortArray(ecg[9], flag);
                ecg11 = Utils.getStringByShortArray(ecg[10], flag);
                ecg12 = Utils.getStringByShortArray(ecg[11], flag);
                ecg3r = Utils.getStringByShortArray(ecg[12], flag);
                ecg4r = Utils.getStringByShortArray(ecg[13], flag);
                ecg5r = Utils.getStringByShortArray(ecg[14], flag);
                break;
            case LEAD_15_STANDARD_AFTER:
                //15导联标准后背
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                ecg8 = Utils.getStringByShortArray(ecg[7], flag);
                ecg9 = Utils.getStringByShortArray(ecg[8], flag);
                ecg10 = Utils.getStringByShortArray(ecg[9], flag);
                ecg11 = Utils.getStringByShortArray(ecg[10], flag);
                ecg12 = Utils.getStringByShortArray(ecg[11], flag);
                // Back layout: rows 12 to 14 become V7 to V9, and the removal pass drops V3R to
                // V5R.
                ecg13 = Utils.getStringByShortArray(ecg[12], flag);
                ecg14 = Utils.getStringByShortArray(ecg[13], flag);
                ecg15 = Utils.getStringByShortArray(ecg[14], flag);
                break;
            case LEAD_15_CHILD:
                //15导联儿科
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                ecg8 = Utils.getStringByShortArray(ecg[7], flag);
                ecg9 = Utils.getStringByShortArray(ecg[8], flag);
                ecg10 = Utils.getStringByShortArray(ecg[9], flag);
                ecg11 = Utils.getStringByShortArray(ecg[10], flag);
                ecg12 = Utils.getStringByShortArray(ecg[11], flag);
                // Child layout: rows 12 and 13 become V3R and V4R, and row 14 becomes V7. The
                // removal pass drops V8, V9 and V5R.
                ecg3r = Utils.getStringByShortArray(ecg[12], flag);
                ecg4r = Utils.getStringByShortArray(ecg[13], flag);
                ecg13 = Utils.getStringByShortArray(ecg[14], flag);
                break;
            case LEAD_18:
                //18导联
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                ecg8 = Utils.getStringByShortArray(ecg[7], flag);
                ecg9 = Utils.getStringByShortArray(ecg[8], flag);
                ecg10 = Utils.getStringByShortArray(ecg[9], flag);
                ecg11 = Utils.getStringByShortArray(ecg[10], flag);
                ecg12 = Utils.getStringByShortArray(ecg[11], flag);
                // For 18 leads, rows 12 to 14 are the right-side leads and rows 15 to 17 are V7 to
                // V9. This order differs from the back layout, where rows 12 to 14 are V7 to V9.
                ecg13 = Utils.getStringByShortArray(ecg[15], flag);
                ecg14 = Utils.getStringByShortArray(ecg[16], flag);
                ecg15 = Utils.getStringByShortArray(ecg[17], flag);

                ecg3r = Utils.getStringByShortArray(ecg[12], flag);
                ecg4r = Utils.getStringByShortArray(ecg[13], flag);
                ecg5r = Utils.getStringByShortArray(ecg[14], flag);
                break;
        }

        // The scale is fixed and not read from ecgData. Locale.ENGLISH keeps a dot as the decimal
        // mark, giving "0.9536" even on devices whose locale uses a comma.
        String sampleScale = String.format(Locale.ENGLISH, "%.4f", 0.9536F);//采样精度

        //时间
        String time = DateUtil.stringFromDate(new Date(timeMillis), "yyyyMMddHHmmss");
        //病历号
        String pid = patientInfoBean.getPatientNumber();
        //性别
        String sex = patientInfoBean.getSex();
        //年龄
        String age = String.valueOf(patientInfoBean.getAge());

        /** xml模板资源文件地址 */
        InputStream inputStream = null;
        SAXReader reader;
        Document document = null;
        XMLWriter output = null;
        FileOutputStream outstream = null;
        try {
            reader = new SAXReader();
            // Every element and attribute looked up below must exist in the template. A missing
            // one causes a NullPointerException, which the catch only logs, and the rest of the
            // filling is skipped.
            inputStream = Utils.getStreamFromAsset(context, "templateHL7_v2.xml");
            document = reader.read(inputStream);
            //root
            Element elementRoot = document.getRootElement();

            //effective_time
            Element elementEffectiveTime = elementRoot.element("effectiveTime");
            Element eletemntLow = elementEffectiveTime.element("low");
            // The document-level effectiveTime writes the time into the value attribute, while the
            // series effectiveTime below writes it as element text.
            eletemntLow.attribute("value").setText(time);
            Element elementHigh = elementEffectiveTime.element("high");
            elementHigh.attribute("value").setText(time);

            //timepoint_event
            Element timepointEventNode = elementRoot.element("componentOf").element("timepointEvent");
            //serie
            Element componentNode = elementRoot.element("component").element("series");
            //series的effective_time
            Element pointEventNode = componentNode.element("effectiveTime");
            pointEventNode.element("low").setText(time);
            pointEventNode.element("high").setText(time);

            //获取subject_demographic_person标签
            Element subjectDemographicPerson = timepointEventNode.element("componentOf").element("subjectAssignment").element("subject").element("trialSubject").element("subjectDemographicPerson");

            //姓名
            Element subjectDemographicPersonName = subjectDemographicPerson.element("name");
            String formatBirth = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName());
            subjectDemographicPersonName.setText(formatBirth);

            //subject
            Element pId = subjectDemographicPerson.element("PatientID");
            pId.setText(pid);

            //birth
            String birthTime = patientInfoBean.getBirthdate();
            // Birth time and Age are only written when a birth date is present. Otherwise the
            // template's own Age text is kept, and the age value computed above is not used.
            if(null != birthTime){
                if (birthTime.length() > 0) {
                    Element birth = subjectDemographicPerson.element("birthTime");
                    birth.attribute("value").setText(birthTime);
                    Element subjectAge = subjectDemographicPerson.element("Age");
                    age = "" + getAgeForYear(patientInfoBean);
                    subjectAge.setText(age);
                }
            }

            // 扩展->是否起搏器
            Element elPaceMake = subjectDemographicPerson.element("Paced");
            // String.valueOf turns a null email, history or medication into the text "null"
            // instead of failing.
            elPaceMake.setText(String.valueOf(patientInfoBean.isDataPacemaker()));

            //扩展->病人邮箱信息
            Element ePatientEmail = subjectDemographicPerson.element("Email");
            ePatientEmail.setText(String.valueOf(patientInfoBean.getEmailInfo()));
            //扩展->病史描述
            Element eMedicalHistory = subjectDemographicPerson.element("MedicalHistory");
            eMedicalHistory.setText(String.valueOf(patientInfoBean.getHistoryDescribed()));
            //扩展->服药情况
            Element eMedication = subjectDemographicPerson.element("Medication");
            eMedication.setText(String.valueOf(patientInfoBean.getNowUseMedicine()));

            setCustomXmlNode(patientInfoBean, subjectDemographicPerson);



            //sex
            Element sexxml = subjectDemographicPerson.element("administrativeGenderCode");
            // The code stays "UN" when sex is not a number or matches neither the MAN nor the
            // WOMAN ordinal. A parse failure is printed and does not stop the export.
            String valueToSex = "UN";
            try{
                int chooseSex = Integer.parseInt(sex);

                if (PatientSettingConfigEnum.Sex.MAN.ordinal() == chooseSex) {
                    valueToSex = "M";
                } else if (PatientSettingConfigEnum.Sex.WOMAN.ordinal() == chooseSex) {
                    valueToSex = "F";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            sexxml.attribute("code").setText(valueToSex);

            //race  病人种族
            Element race = subjectDemographicPerson.element("raceCode");
            // Math.max only guards against negative race values. A race index at or above the
            // number of enum values throws, and that aborts the rest of the filling.
            PatientSettingConfigEnum.Race raceType = PatientSettingConfigEnum.Race.values()[Math.max(patientInfoBean.getRace(), 0)];
            race.attribute("displayName").setText(raceType.getName());
            if (raceType == PatientSettingConfigEnum.Race.ASIAN) {
                race.attribute("code").setText("2028-9");
            } else if (raceType == PatientSettingConfigEnum.Race.WESTERN) {
                race.attribute("code").setText("2106-3");
            } else if (raceType == PatientSettingConfigEnum.Race.AFRICAN) {
                race.attribute("code").setText("2054-5");
            } else {
                race.attribute("code").setText("2131-1");
            }

            //sequence_set 通道集
            List<Element> effectInformation;
            Iterator<Element> effectIterator;

            effectInformation = componentNode.element("component").element("sequenceSet").elements("component");

            effectIterator = effectInformation.iterator();

            while (effectIterator.hasNext()) {
                Element component = effectIterator.next();
                Element sequence = component.element("sequence");
                String code = sequence.element("code").attribute("code").getValue();
                // Filter settings are stored in the increment value of dedicated sequences, keyed
                // by their code. LEAD_TYPE stores the enum ordinal, so reordering LeadType changes
                // the exported value.
                if ("LOW_PASS".equals(code)) {
                    Element value = sequence.element("value");
                    value.element("increment").attribute("value").setText(String.valueOf(ecgData.getFilterLowpass().getValue()));
                }else if ("EMG".equals(code)) {
                    Element value = sequence.element("value");
                    value.element("increment").attribute("value").setText(String.valueOf(ecgData.getFilterEmg().getValue()));
                }else if ("AC".equals(code)) {
                    Element value = sequence.element("value");
                    value.element("increment").attribute("value").setText(String.valueOf(ecgData.getFilterAc().getValue()));
                }else if ("ADS".equals(code)) {
                    Element value = sequence.element("value");
                    value.element("increment").attribute("value").setText(String.valueOf(ecgData.getFilterAds().getValue()));
                }else if ("AC_OPEN_STATE".equals(code)) {
                    Element value = sequence.element("value");
                    value.element("increment").attribute("value").setText(String.valueOf(ecgData.getFilterAcOpenState().getValue()));
                }else if ("LEAD_TYPE".equals(code)) {
                    Element value = sequence.element("value");
                    value.element("increment").attribute("value").setText(String.valueOf(ecgData.getLeadType().ordinal()));
                }else if ("TIME_ABSOLUTE".equals(code)) {
                    Element value = sequence.element("value");
                    // A fixed increment of 0.001 s means one sample per millisecond, which is a
                    // 1000 Hz time axis.
                    value.element("increment").attribute("value").setText("0.001");
                }else if ("MDC_ECG_LEAD_I".equals(code) || "MDC_ECG_LEAD_II".equals(code) || "MDC_ECG_LEAD_III".equals(code)
                        || "MDC_ECG_LEAD_AVR".equals(code) || "MDC_ECG_LEAD_AVL".equals(code) || "MDC_ECG_LEAD_AVF".equals(code)
                        || "MDC_ECG_LEAD_V1".equals(code) || "MDC_ECG_LEAD_V2".equals(code) || "MDC_ECG_LEAD_V3".equals(code)
                        || "MDC_ECG_LEAD_V4".equals(code) || "MDC_ECG_LEAD_V5".equals(code) || "MDC_ECG_LEAD_V6".equals(code)
                        || "MDC_ECG_LEAD_V7".equals(code) || "MDC_ECG_LEAD_V8".equals(code) || "MDC_ECG_LEAD_V9".equals(code)
                        || "MDC_ECG_LEAD_V3R".equals(code) || "MDC_ECG_LEAD_V4R".equals(code) || "MDC_ECG_LEAD_V5R".equals(code) || "MDC_ECG_LEAD_LEAD_OFF".equals(code)
                        || "MDC_ECG_LEAD_PACE_MAKER".equals(code) || "MDC_ECG_LEAD_PACE".equals(code)
                        ) {
                    Element value = sequence.element("value");

                    // The scale is set on every lead-like sequence, including the pacemaker and
                    // lead-off channels.
                    Element scale = value.element("scale");
                    scale.attribute("value").setText(sampleScale);
                    Element digits = value.element("digits");
                    // MDC_ECG_LEAD_PACE_MAKER gets a scale but no digits, so it keeps whatever
                    // digits the template holds.
                    if ("MDC_ECG_LEAD_I".equals(code)) {
                        digits.setText(ecgData1);
                    } else if ("MDC_ECG_LEAD_II".equals(code)) {
                        digits.setText(ecgData2);
                    } else if ("MDC_ECG_LEAD_III".equals(code)) {
                        digits.setText(ecgData3);
                    } else if ("MDC_ECG_LEAD_AVR".equals(code)) {
                        digits.setText(ecgData4);
                    } else if ("MDC_ECG_LEAD_AVL".equals(code)) {
                        digits.setText(ecgData5);
                    } else if ("MDC_ECG_LEAD_AVF".equals(code)) {
                        digits.setText(ecgData6);
                    } else if ("MDC_ECG_LEAD_V1".equals(code)) {
                        digits.setText(ecg7);
                    } else if ("MDC_ECG_LEAD_V2".equals(code)) {
                        digits.setText(ecg8);
                    } else if ("MDC_ECG_LEAD_V3".equals(code)) {
                        digits.setText(ecg9);
                    } else if ("MDC_ECG_LEAD_V4".equals(code)) {
                        digits.setText(ecg10);
                    } else if ("MDC_ECG_LEAD_V5".equals(code)) {
                        digits.setText(ecg11);
                    } else if ("MDC_ECG_LEAD_V6".equals(code)) {
                        digits.setText(ecg12);
                    } else if ("MDC_ECG_LEAD_V7".equals(code)) {
                        digits.setText(ecg13);
                    } else if ("MDC_ECG_LEAD_V8".equals(code)) {
                        digits.setText(ecg14);
                    } else if ("MDC_ECG_LEAD_V9".equals(code)) {
                        digits.setText(ecg15);
                    } else if ("MDC_ECG_LEAD_V3R".equals(code)) {
                        digits.setText(ecg3r);
                    } else if ("MDC_ECG_LEAD_V4R".equals(code)) {
                        digits.setText(ecg4r);
                    } else if ("MDC_ECG_LEAD_V5R".equals(code)) {
                        digits.setText(ecg5r);
                    } else if ("MDC_ECG_LEAD_LEAD_OFF".equals(code)) {
                        digits.setText(leadOffValues);
                    } else if ("MDC_ECG_LEAD_PACE".equals(code)) {
                        digits.setText(paceValues);
                    }
                }
            }

            //set_node 移除当前导联类型不包含的导联
            List<Element> nodeList = componentNode.element("component").element("sequenceSet").elements("component");

            Iterator<Element> nodeIterator;
            nodeIterator = nodeList.iterator();
            while (nodeIterator.hasNext()) {
                Element component = nodeIterator.next();
                Element sequence = component.element("sequence");
                String code = sequence.element("code").attribute("code").getValue();
                if ("MDC_ECG_LEAD_I".equals(code) || "MDC_ECG_LEAD_II".equals(code) || "MDC_ECG_LEAD_III".equals(code)
                        || "MDC_ECG_LEAD_AVR".equals(code) || "MDC_ECG_LEAD_AVL".equals(code) || "MDC_ECG_LEAD_AVF".equals(code)
                        || "MDC_ECG_LEAD_V1".equals(code) || "MDC_ECG_LEAD_V2".equals(code) || "MDC_ECG_LEAD_V3".equals(code)
                        || "MDC_ECG_LEAD_V4".equals(code) || "MDC_ECG_LEAD_V5".equals(code) || "MDC_ECG_LEAD_V6".equals(code) ||  "MDC_ECG_LEAD_V3R".equals(code) || "MDC_ECG_LEAD_V4R".equals(code) || "MDC_ECG_LEAD_V5R".equals(code)
                    || "MDC_ECG_LEAD_V7".equals(code) || "MDC_ECG_LEAD_V8".equals(code) || "MDC_ECG_LEAD_V9".equals(code)
                        ) {
                    // LEAD_18 has no case here, so all leads are kept. LEAD_6 keeps only the six
                    // limb leads.
                    switch (leadType) {
                        case LEAD_9:
                            // V2 V4 V6 V7 V8 V9 V3R V4R V5R
                            if ("MDC_ECG_LEAD_V2".equals(code) || "MDC_ECG_LEAD_V4".equals(code)
                                    || "MDC_ECG_LEAD_V6".equals(code) ||  "MDC_ECG_LEAD_V7".equals(code) || "MDC_ECG_LEAD_V8".equals(code) || "MDC_ECG_LEAD_V9".equals(code) ||  "MDC_ECG_LEAD_V3R".equals(code) || "MDC_ECG_LEAD_V4R".equals(code) || "MDC_ECG_LEAD_V5R".equals(code)) {
                                component.detach();
                                //not 9 leads
                            }
                            break;
                        case LEAD_12:
                            if ( "MDC_ECG_LEAD_V7".equals(code) || "MDC_ECG_LEAD_V8".equals(code) || "MDC_ECG_LEAD_V9".equals(code) ||  "MDC_ECG_LEAD_V3R".equals(code) || "MDC_ECG_LEAD_V4R".equals(code) || "MDC_ECG_LEAD_V5R".equals(code)) {
                                component.detach();
                            }
                            break;
                        case LEAD_15_CHILD:
                            if (  "MDC_ECG_LEAD_V8".equals(code) || "MDC_ECG_LEAD_V9".equals(code) || "MDC_ECG_LEAD_V5R".equals(code)) {
                                component.detach();
                            }
                            break;
                        case LEAD_15_STANDARD_RIGHT:
                            if (  "MDC_ECG_LEAD_V7".equals(code) || "MDC_ECG_LEAD_V8".equals(code) || "MDC_ECG_LEAD_V9".equals(code) ) {
                                component.detach();
                            }
                            break;
                        case LEAD_15_STANDARD_AFTER:
                            if ( "MDC_ECG_LEAD_V3R".equals(code) || "MDC_ECG_LEAD_V4R".equals(code) || "MDC_ECG_LEAD_V5R".equals(code)) {
                                component.detach();
                            }
                            break;
                        case LEAD_6:
                            if (  "MDC_ECG_LEAD_V1".equals(code) || "MDC_ECG_LEAD_V2".equals(code) || "MDC_ECG_LEAD_V3".equals(code) || "MDC_ECG_LEAD_V4".equals(code) || "MDC_ECG_LEAD_V5".equals(code)
                                    || "MDC_ECG_LEAD_V6".equals(code) || "MDC_ECG_LEAD_V7".equals(code) || "MDC_ECG_LEAD_V8".equals(code) || "MDC_ECG_LEAD_V9".equals(code) ||  "MDC_ECG_LEAD_V3R".equals(code) || "MDC_ECG_LEAD_V4R".equals(code) || "MDC_ECG_LEAD_V5R".equals(code)) {
                                component.detach();
                            }
                            break;
                    }
                }
            }

            // 扩展点转导：按扩展类型将V1-V6的导联编码改为对应的V3R，V4R，V5R，V7，V8，V9

            if(null != leadExtend){
                for (Element component : nodeList) {
                    Element sequence = component.element("sequence");
                    Element code = sequence.element("code");
                    String value = code.attribute("code").getValue();
                    switch (leadExtend){
                        case LEAD_EXTEND_ENUM_BACK:
                            //后背V4V5V6->V7V8V9
                            if ( "MDC_ECG_LEAD_V4".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V7");
                            } else if ( "MDC_ECG_LEAD_V5".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V8");
                            } else if ( "MDC_ECG_LEAD_V6".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V9");
                            }
                            break;
                        case LEAD_EXTEND_15_RIGHT_CHEST:
                            if ( "MDC_ECG_LEAD_V1".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V3R");
                            } else if ( "MDC_ECG_LEAD_V2".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V4R");
                            } else if ( "MDC_ECG_LEAD_V3".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V5R");
                            }
                            break;
                        case LEAD_EXTEND_ENUM_18:
                            if ( "MDC_ECG_LEAD_V1".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V3R");
                            } else if ( "MDC_ECG_LEAD_V2".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V4R");
                            } else if ( "MDC_ECG_LEAD_V3".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V5R");
                            } else  if ( "MDC_ECG_LEAD_V4".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V7");
                            } else if ( "MDC_ECG_LEAD_V5".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V8");
                            } else if ( "MDC_ECG_LEAD_V6".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V9");
                            }
                            break;
                        // The child extension leaves V3, V5 and V6 unchanged.
                        case LEAD_EXTEND_ENUM_CHILD:
                            if ( "MDC_ECG_LEAD_V1".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V3R");
                            } else if ( "MDC_ECG_LEAD_V2".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V4R");
                            } else if ( "MDC_ECG_LEAD_V4".equals(value) ) {
                                code.attribute("code").setValue("MDC_ECG_LEAD_V7");
                            }
                            break;
                    }

                }

            }

            //写入文件
            OutputFormat format = new OutputFormat();
            format.setEncoding("UTF-8");
            format.setNewlines(true);
            format.setIndent(true);
            format.setTrimText(true);
            // Parent directories are created first. FileOutputStream truncates an existing file,
            // so createNewFile only matters when the file does not exist yet.
            FileUtil.createParentDirFile(filePath);
            File zipFile = new File(filePath);
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }

            outstream = new FileOutputStream(zipFile);
            output = new XMLWriter(outstream, format);
            output.write(document);
            // The media scan runs only after a successful write, so a failed write is not scanned.
            FileUtil.scanFile(context, zipFile);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            // Closing happens whether or not the write succeeded, so the template stream and the
            // file are released even after an exception.
            close(output, outstream, inputStream);
        }
        return document == null ? null : document.asXML();
    }

}
