package com.main.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XmlUtil {

    /**
     * Builds an HL7 v3 ECG document from the asset template, writes it to filePath and returns its
     * XML text. isPrint is passed to every sample-to-string conversion.
     */
    public static String makeHl7Xml(Context context, String filePath, boolean isPrint, PatientInfoBean patientInfoBean,
                                    EcgDataInfoBean ecgDataInfoBean,
                                    short[] leadOffData,
                                    short[] pacerData,
                                    long startTime,
                                    LeadExtendEnum leadExtendEnum,
                                    MacureResultBean macureResultBean) {
        XMLWriter xmlWriter = null;
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        File file;
        Document document = null;

        short[][] allEcgDataArray = ecgDataInfoBean.getEcgDataArray();
        EcgSettingConfigEnum.LeadType leadType = ecgDataInfoBean.getLeadType();

        // Reading rows 0 to 5 here assumes every lead type carries at least six rows. A shorter
        // array throws before the try block, so no file is written.
        String leadIStr = Utils.getStringByShortArray(allEcgDataArray[0], isPrint);
        String leadIIStr = Utils.getStringByShortArray(allEcgDataArray[1], isPrint);
        String leadIIIStr = Utils.getStringByShortArray(allEcgDataArray[2], isPrint);
        String leadAVRStr = Utils.getStringByShortArray(allEcgDataArray[3], isPrint);
        String leadAVLStr = Utils.getStringByShortArray(allEcgDataArray[4], isPrint);
        String leadAVFStr = Utils.getStringByShortArray(allEcgDataArray[5], isPrint);
        String leadV1Str = "";
        String leadV2Str = "";
        String leadV3Str = "";
        String leadV4Str = "";
        String leadV5Str = "";
        String leadV6Str = "";
        String leadV7Str = "";
        String leadV8Str = "";
        String leadV9Str = "";
        String leadV3RStr = "";
        String leadV4RStr = "";
        String leadV5RStr = "";

        // Rows 0 to 5 hold the limb leads for every lead type. The meaning of the later rows
        // depends on the type. LEAD_18 stores V3R to V5R at 12 to 14 and V7 to V9 at 15 to 17.
        // LEAD_15_CHILD stores V3R and V4R at 12 and 13 and V7 at 14. LEAD_9 packs V1, V3 and V5
        // into rows 6 to 8. Any type without a case here, such as LEAD_6, leaves all chest strings
        // empty.
        switch (leadType) {
            case LEAD_18:
                leadV1Str = Utils.getStringByShortArray(allEcgDataArray[6], isPrint);
                leadV2Str = Utils.getStringByShortArray(allEcgDataArray[7], isPrint);
                leadV3Str = Utils.getStringByShortArray(allEcgDataArray[8], isPrint);
                leadV4Str = Utils.getStringByShortArray(allEcgDataArray[9], isPrint);
                leadV5Str = Utils.getStringByShortArray(allEcgDataArray[10], isPrint);
                leadV6Str = Utils.getStringByShortArray(allEcgDataArray[11], isPrint);
                leadV7Str = Utils.getStringByShortArray(allEcgDataArray[15], isPrint);
                leadV8Str = Utils.getStringByShortArray(allEcgDataArray[16], isPrint);
                leadV9Str = Utils.getStringByShortArray(allEcgDataArray[17], isPrint);
                leadV3RStr = Utils.getStringByShortArray(allEcgDataArray[12], isPrint);
                leadV4RStr = Utils.getStringByShortArray(allEcgDataArray[13], isPrint);
                leadV5RStr = Utils.getStringByShortArray(allEcgDataArray[14], isPrint);
                break;
            case LEAD_15_CHILD:
                leadV1Str = Utils.getStringByShortArray(allEcgDataArray[6], isPrint);
                leadV2Str = Utils.getStringByShortArray(allEcgDataArray[7], isPrint);
                leadV3Str = Utils.getStringByShortArray(allEcgDataArray[8], isPrint);
                leadV4Str = Utils.getStringByShortArray(allEcgDataArray[9], isPrint);
                leadV5Str = Utils.getStringByShortArray(allEcgDataArray[10], isPrint);
                leadV6Str = Utils.getStringByShortArray(allEcgDataArray[11], isPrint);
                leadV3RStr = Utils.getStringByShortArray(allEcgDataArray[12], isPrint);
                leadV4RStr = Utils.getStringByShortArray(allEcgDataArray[13], isPrint);
                leadV7Str = Utils.getStringByShortArray(allEcgDataArray[14], isPrint);
                break;
            case LEAD_15_STANDARD_AFTER:
                leadV1Str = Utils.getStringByShortArray(allEcgDataArray[6], isPrint);
                leadV2Str = Utils.getStringByShortArray(allEcgDataArray[7], isPrint);
                leadV3Str = Utils.getStringByShortArray(allEcgDataArray[8], isPrint);
                leadV4Str = Utils.getStringByShortArray(allEcgDataArray[9], isPrint);
                leadV5Str = Utils.getStringByShortArray(allEcgDataArray[10], isPrint);
                leadV6Str = Utils.getStringByShortArray(allEcgDataArray[11], isPrint);
                leadV7Str = Utils.getStringByShortArray(allEcgDataArray[12], isPrint);
                leadV8Str = Utils.getStringByShortArray(allEcgDataArray[13], isPrint);
                leadV9Str = Utils.getStringByShortArray(allEcgDataArray[14], isPrint);
                break;
            case LEAD_15_STANDARD_RIGHT:
                leadV1Str = Utils.getStringByShortArray(allEcgDataArray[6], isPrint);
                leadV2Str = Utils.getStringByShortArray(allEcgDataArray[7], isPrint);
                leadV3Str = Utils.getStringByShortArray(allEcgDataArray[8], isPrint);
                leadV4Str = Utils.getStringByShortArray(allEcgDataArray[9], isPrint);
                leadV5Str = Utils.getStringByShortArray(allEcgDataArray[10], isPrint);
                leadV6Str = Utils.getStringByShortArray(allEcgDataArray[11], isPrint);
                leadV3RStr = Utils.getStringByShortArray(allEcgDataArray[12], isPrint);
                leadV4RStr = Utils.getStringByShortArray(allEcgDataArray[13], isPrint);
                leadV5RStr = Utils.getStringByShortArray(allEcgDataArray[14], isPrint);
                break;
            case LEAD_12:
                leadV1Str = Utils.getStringByShortArray(allEcgDataArray[6], isPrint);
                leadV2Str = Utils.getStringByShortArray(allEcgDataArray[7], isPrint);
                leadV3Str = Utils.getStringByShortArray(allEcgDataArray[8], isPrint);
                leadV4Str = Utils.getStringByShortArray(allEcgDataArray[9], isPrint);
                leadV5Str = Utils.getStringByShortArray(allEcgDataArray[10], isPrint);
                leadV6Str = Utils.getStringByShortArray(allEcgDataArray[11], isPrint);
                break;
            case LEAD_9:
                leadV1Str = Utils.getStringByShortArray(allEcgDataArray[6], isPrint);
                leadV3Str = Utils.getStringByShortArray(allEcgDataArray[7], isPrint);
                leadV5Str = Utils.getStringByShortArray(allEcgDataArray[8], isPrint);
                break;
        }

        String leadLeadOffStr = Utils.getStringByShortArray(leadOffData, isPrint);
        String pacerPulseStr = Utils.getStringByShortArray(pacerData, isPrint);

        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale is, giving
        // "0.9536". The same string goes into every waveform component's scale.
        String scaleStr = String.format(Locale.ENGLISH, "%.4f", 0.9536f);

        // The time has 14 digits with no separators. For example, 2:05:09 PM on 3 July 2021 gives
        // "20210703140509". The same value is used for low, high and activityTime.
        String startTimeStr = DateUtil.stringFromDate(new Date(startTime), "yyyyMMddHHmmss");

        String patientNumber = patientInfoBean.getPatientNumber();
        patientInfoBean.getSex();
        patientInfoBean.getAge();

        try {
            // 获取模板
            SAXReader sAXReader = new SAXReader();
            in = Utils.getStreamFromAsset(context, "templateHL7_v3.xml");
            document = sAXReader.read(in);// 获得文档对象
            Element rootElement = document.getRootElement();
            Element effectiveTime0 = rootElement.element("effectiveTime");
            effectiveTime0.element("low").attribute("value").setText(startTimeStr);
            effectiveTime0.element("high").attribute("value").setText(startTimeStr);

            Element componentOf = rootElement.element("componentOf");
            Element timepointEvent = componentOf.element("timepointEvent");

            Element component = rootElement.element("component");
            Element series = component.element("series");
            Element effectiveTime = series.element("effectiveTime");
            // In the series, both the element text and its value attribute carry the start time.
            // The top-level effectiveTime gets only the attribute.
            effectiveTime.element("low").setText(startTimeStr);
            effectiveTime.element("high").setText(startTimeStr);
            effectiveTime.element("low").attribute("value").setText(startTimeStr);
            effectiveTime.element("high").attribute("value").setText(startTimeStr);

            // 设置病例数据
            componentOf = timepointEvent.element("componentOf");
            Element subjectDemographicPerson = componentOf.element("subjectAssignment")
                    .element("subject")
                    .element("trialSubject")
                    .element("subjectDemographicPerson");
            String value;

            // xml设置检查科室：病例未带科室时，取选中的检查科室，否则在联网配检模式下取登录科室
            Element office = subjectDemographicPerson.element("office");
            // The department stored on the case wins if either its id or its name is present. Only
            // when both are empty does the selected check office apply, and after that the login
            // office, in net diagnosis mode. If none of these applies, the template's office
            // attributes stay unchanged.
            boolean isEmpty = TextUtils.isEmpty(patientInfoBean.getCheckDepartmentId());
            if (isEmpty && TextUtils.isEmpty(patientInfoBean.getCheckDepartment())) {
                // 指定检查科室
                if (null != PatientInfoManager.getInstance().getSelectCheckOffice()) {
                    LoginInfoBean.Office selectCheckOffice = PatientInfoManager.getInstance().getSelectCheckOffice();
                    office.attribute("code").setText(selectCheckOffice.getOfficeId());
                    office.attribute("value").setText(selectCheckOffice.getOfficeName());
                } else if (SettingManager.getInstance().isNetDiagnosisMode()) {
                    // 配检 登录科室
                    LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
                    if (null != loginInfoBean) {
                        office.attribute("code").setText(loginInfoBean.getOfficeId());
                        office.attribute("value").setText(loginInfoBean.getOfficeName());
                    }
                }
            } else {
                // 病例自带的检查科室
                office.attribute("code").setText(patientInfoBean.getCheckDepartmentId());
                office.attribute("value").setText(patientInfoBean.getCheckDepartment());
            }

            value = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(),
                    patientInfoBean.getLastName(), "|");
            subjectDemographicPerson.element("name").setText(value);
            subjectDemographicPerson.element("PatientID").setText(patientNumber);

            String doctorAdviceNo = patientInfoBean.getDoctorAdviceNo();
            // The template's doctorAdviceNo content is left unchanged when the case has none.
            if (!TextUtils.isEmpty(doctorAdviceNo)) {
                subjectDemographicPerson.element("doctorAdviceNo").setText(doctorAdviceNo);
            }

            value = patientInfoBean.getBirthdate();
            if (value != null && value.length() > 0) {
                subjectDemographicPerson.element("birthTime").attribute("value").setText(value);
                // Age is written only when a birthdate is present. Otherwise the template's Age
                // and birthTime stay as they are.
                subjectDemographicPerson.element("Age").setText(getAgeForYear(patientInfoBean) + "");
            }

            subjectDemographicPerson.element("Paced").setText(String.valueOf(patientInfoBean.isDataPacemaker())); // 起搏器标识
            // String.valueOf on a null object gives the text "null", so missing fields appear as
            // "null" in these nodes rather than as empty ones.
            subjectDemographicPerson.element("Email").setText(String.valueOf(patientInfoBean.getEmailInfo())); // Email
            subjectDemographicPerson.element("MedicalHistory").setText(String.valueOf(patientInfoBean.getHistoryDescribed()));// 病史描述
            subjectDemographicPerson.element("Medication").setText(String.valueOf(patientInfoBean.getNowUseMedicine()));// 当前服药

            // Custom nodes are filled after the fixed demographic fields, on the same person
            // element.
            setCustomXmlNode(patientInfoBean, subjectDemographicPerson);

            Element administrativeGenderCode = subjectDemographicPerson.element("administrativeGenderCode");
            String genderValue = "UN";
            String _sex = patientInfoBean.getSex();
            if (TextUtils.isEmpty(_sex)) {
                // An empty sex is treated as "2". It is then compared against enum ordinals, so it
                // becomes M or F only if an ordinal equals 2. Otherwise it stays "UN". A
                // non-numeric value also stays "UN", because the parse failure is caught locally.
                _sex = "2";
            }
            try {
                int iSex = Integer.parseInt(_sex);
                if (PatientSettingConfigEnum.Sex.MAN.ordinal() == iSex) {
                    genderValue = "M";
                } else if (PatientSettingConfigEnum.Sex.WOMAN.ordinal() == iSex) {
                    genderValue = "F";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            administrativeGenderCode.attribute("code").setText(genderValue);

            // 种族
            int rIndex = patientInfoBean.getRace();
            if (rIndex >= 0) {
                Element raceCodeElement = subjectDemographicPerson.element("raceCode");
                // A race index at or beyond the number of Race values throws here. That skips to
                // the outer catch, so no file is written for the case. Only a negative index skips
                // the race node.
                PatientSettingConfigEnum.Race race = PatientSettingConfigEnum.Race.values()[rIndex];
                raceCodeElement.attribute("displayName").setText(race.getName());
                if (race == PatientSettingConfigEnum.Race.ASIAN) {
                    raceCodeElement.attribute("code").setText("2028-9");
                } else if (race == PatientSettingConfigEnum.Race.WESTERN) {
                    raceCodeElement.attribute("code").setText("2106-3");
                } else if (race == PatientSettingConfigEnum.Race.AFRICAN) {
                    raceCodeElement.attribute("code").setText("2054-5");
                } else {
                    raceCodeElement.attribute("code").setText("2131-1");
                }
            }

            // 设置波形数据
            Element sequenceSet = series.element("component").element("sequenceSet");
            // Digits are filled by matching each template element's own code. A template component
            // whose code is not listed keeps whatever the template holds. Leads that this lead
            // type does not record get an empty string until they are removed below.
            List<Element> sequenceList = sequenceSet.elements("component");

            for (Element element : sequenceList) {
                Element name_element = element.element("sequence");
                String name = name_element.element("code").attribute("code").getValue();
                if ("LOW_PASS".equals(name)) {
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf(ecgDataInfoBean.getFilterLowpass().getValue()));
                } else if ("EMG".equals(name)) {
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf(ecgDataInfoBean.getFilterEmg().getValue()));
                } else if ("AC".equals(name)) {
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf(ecgDataInfoBean.getFilterAc().getValue()));
                } else if ("ADS".equals(name)) {
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf(ecgDataInfoBean.getFilterAds().getValue()));
                } else if ("AC_OPEN_STATE".equals(name)) {
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf(ecgDataInfoBean.getFilterAcOpenState().getValue()));
                } else if ("LEAD_TYPE".equals(name)) {
                    // The ordinal of the lead type is exported, so reordering that enum changes
                    // the meaning of existing files.
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf(ecgDataInfoBean.getLeadType().ordinal()));
                } else if ("TIME_ABSOLUTE".equals(name)) {
                    // The time increment is written as 1/1000, which gives "0.001".
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf((double) 1 / (double) 1000));
                } else if ("MDC_ECG_LEAD_I".equals(name) || "MDC_ECG_LEAD_II".equals(name) || "MDC_ECG_LEAD_III".equals(name)
                        || "MDC_ECG_LEAD_AVR".equals(name) || "MDC_ECG_LEAD_AVL".equals(name) || "MDC_ECG_LEAD_AVF".equals(name) ||
                        "MDC_ECG_LEAD_V1".equals(name) || "MDC_ECG_LEAD_V2".equals(name) || "MDC_ECG_LEAD_V3".equals(name) ||
                        "MDC_ECG_LEAD_V4".equals(name) || "MDC_ECG_LEAD_V5".equals(name) || "MDC_ECG_LEAD_V6".equals(name) ||
                        "MDC_ECG_LEAD_V7".equals(name) || "MDC_ECG_LEAD_V8".equals(name) || "MDC_ECG_LEAD_V9".equals(name) ||
                        "MDC_ECG_LEAD_V3R".equals(name) || "MDC_ECG_LEAD_V4R".equals(name) || "MDC_ECG_LEAD_V5R".equals(name) ||
                        "MDC_ECG_LEAD_LEAD_OFF".equals(name) || "MDC_ECG_LEAD_PACE_MAKER".equals(name) || "MDC_ECG_LEAD_PACE".equals(name)) {

                    Element valueElement = name_element.element("value");
                    valueElement.element("scale").attribute("value").setText(scaleStr);
                    Element digits = valueElement.element("digits");
                    if ("MDC_ECG_LEAD_I".equals(name)) {
                        digits.setText(leadIStr);
                    } else if ("MDC_ECG_LEAD_II".equals(name)) {
                        digits.setText(leadIIStr);
                    } else if ("MDC_ECG_LEAD_III".equals(name)) {
                        digits.setText(leadIIIStr);
                    } else if ("MDC_ECG_LEAD_AVR".equals(name)) {
                        digits.setText(leadAVRStr);
                    } else if ("MDC_ECG_LEAD_AVL".equals(name)) {
                        digits.setText(leadAVLStr);
                    } else if ("MDC_ECG_LEAD_AVF".equals(name)) {
                        digits.setText(leadAVFStr);
                    } else if ("MDC_ECG_LEAD_V1".equals(name)) {
                        digits.setText(leadV1Str);
                    } else if ("MDC_ECG_LEAD_V2".equals(name)) {
                        digits.setText(leadV2Str);
                    } else if ("MDC_ECG_LEAD_V3".equals(name)) {
                        digits.setText(leadV3Str);
                    } else if ("MDC_ECG_LEAD_V4".equals(name)) {
                        digits.setText(leadV4Str);
                    } else if ("MDC_ECG_LEAD_V5".equals(name)) {
                        digits.setText(leadV5Str);
                    } else if ("MDC_ECG_LEAD_V6".equals(name)) {
                        digits.setText(leadV6Str);
                    } else if ("MDC_ECG_LEAD_V7".equals(name)) {
                        digits.setText(leadV7Str);
                    } else if ("MDC_ECG_LEAD_V8".equals(name)) {
                        digits.setText(leadV8Str);
                    } else if ("MDC_ECG_LEAD_V9".equals(name)) {
                        digits.setText(leadV9Str);
                    } else if ("MDC_ECG_LEAD_V3R".equals(name)) {
                        digits.setText(leadV3RStr);
                    } else if ("MDC_ECG_LEAD_V4R".equals(name)) {
                        digits.setText(leadV4RStr);
                    } else if ("MDC_ECG_LEAD_V5R".equals(name)) {
                        digits.setText(leadV5RStr);
                    } else if ("MDC_ECG_LEAD_LEAD_OFF".equals(name)) {
                        digits.setText(leadLeadOffStr);
                    } else if ("MDC_ECG_LEAD_PACE".equals(name)) {
                        digits.setText(pacerPulseStr);
                    }
                }
            }

            // 删除非公共导联
            List<Element> componentList = sequenceSet.elements("component");

            // 去除不用的导联
            switch (leadType) {
                case LEAD_6:
                    for (Element element : componentList) {
                        Element pace_maker_element = element.element("sequence").element("code");
                        String pace_maker = pace_maker_element.attribute("code").getValue();
                        if ("MDC_ECG_LEAD_V1".equals(pace_maker)
                                || "MDC_ECG_LEAD_V2".equals(pace_maker)
                                || "MDC_ECG_LEAD_V3".equals(pace_maker)
                                || "MDC_ECG_LEAD_V4".equals(pace_maker)
                                || "MDC_ECG_LEAD_V5".equals(pace_maker)
                                || "MDC_ECG_LEAD_V6".equals(pace_maker)
                                || "MDC_ECG_LEAD_V7".equals(pace_maker)
                                || "MDC_ECG_LEAD_V8".equals(pace_maker)
                                || "MDC_ECG_LEAD_V9".equals(pace_maker)
                                || "MDC_ECG_LEAD_V3R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V4R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V5R".equals(pace_maker)) {
                            // 删除该节点
                            element.detach();
                        }
                    }
                    break;
                case LEAD_15_STANDARD_AFTER:
                    for (Element element : componentList) {
                        Element pace_maker_element = element.element("sequence").element("code");
                        String pace_maker = pace_maker_element.attribute("code").getValue();
                        if ("MDC_ECG_LEAD_V3R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V4R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V5R".equals(pace_maker)) {
                            // 删除该节点
                            element.detach();
                        }
                    }
                    break;
                case LEAD_15_STANDARD_RIGHT:
                    for (Element element : componentList) {
                        Element pace_maker_element = element.element("sequence").element("code");
                        String pace_maker = pace_maker_element.attribute("code").getValue();
                        if ("MDC_ECG_LEAD_V7".equals(pace_maker)
                                || "MDC_ECG_LEAD_V8".equals(pace_maker)
                                || "MDC_ECG_LEAD_V9".equals(pace_maker)) {
                            // 删除该节点
                            element.detach();
                        }
                    }
                    break;
                case LEAD_12:
                    for (Element element : componentList) {
                        Element pace_maker_element = element.element("sequence").element("code");
                        String pace_maker = pace_maker_element.attribute("code").getValue();
                        if ("MDC_ECG_LEAD_V7".equals(pace_maker)
                                || "MDC_ECG_LEAD_V8".equals(pace_maker)
                                || "MDC_ECG_LEAD_V9".equals(pace_maker)
                                || "MDC_ECG_LEAD_V3R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V4R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V5R".equals(pace_maker)) {
                            // 删除该节点
                            element.detach();
                        }
                    }
                    break;

                case LEAD_9:
                    for (Element element : componentList) {
                        Element pace_maker_element = element.element("sequence").element("code");
                        String pace_maker = pace_maker_element.attribute("code").getValue();
                        if ("MDC_ECG_LEAD_V2".equals(pace_maker)
                                || "MDC_ECG_LEAD_V4".equals(pace_maker)
                                || "MDC_ECG_LEAD_V6".equals(pace_maker)
                                || "MDC_ECG_LEAD_V7".equals(pace_maker)
                                || "MDC_ECG_LEAD_V8".equals(pace_maker)
                                || "MDC_ECG_LEAD_V9".equals(pace_maker)
                                || "MDC_ECG_LEAD_V3R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V4R".equals(pace_maker)
                                || "MDC_ECG_LEAD_V5R".equals(pace_maker)) {
                            // 删除该节点
                            element.detach();
                        }
                    }
                    break;
                case LEAD_15_CHILD:
                    for (Element element : componentList) {
                        Element pace_maker_element = element.element("sequence").element("code");
                        String pace_maker = pace_maker_element.attribute("code").getValue();
                        if ("MDC_ECG_LEAD_V8".equals(pace_maker)
                                || "MDC_ECG_LEAD_V9".equals(pace_maker)
                                || "MDC_ECG_LEAD_V5R".equals(pace_maker)) {
                            // 删除该节点
                            element.detach();
                        }
                    }
                    break;
            }


            if (null != leadExtendEnum) {
                // componentList was taken before the removals above, so this loop also visits
                // elements already detached. Renaming those changes nothing in the output. The
                // renaming runs after the digits were filled under the original codes, so the
                // samples keep their slot but get a new label. For example, with
                // LEAD_EXTEND_ENUM_18, the V1 data is exported as V3R.
                for (Element element : componentList) {
                    Element element1 = element.element("sequence");
                    Element sequenceCode = element1.element("code");
                    String pace_maker = sequenceCode.attribute("code").getValue();
                    // Each extend mode relabels only the codes it lists. Every check reads the
                    // code as it was before this loop, so one element is never renamed twice in a
                    // single pass.
                    switch (leadExtendEnum) {
                        case LEAD_EXTEND_15_RIGHT_CHEST:
                            if ("MDC_ECG_LEAD_V1".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V3R");
                            } else if ("MDC_ECG_LEAD_V2".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V4R");
                            } else if ("MDC_ECG_LEAD_V3".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V5R");
                            }
                            break;
                        case LEAD_EXTEND_ENUM_18:
                            if ("MDC_ECG_LEAD_V1".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V3R");
                            } else if ("MDC_ECG_LEAD_V2".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V4R");
                            } else if ("MDC_ECG_LEAD_V3".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V5R");
                            } else if ("MDC_ECG_LEAD_V4".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V7");
                            } else if ("MDC_ECG_LEAD_V5".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V8");
                            } else if ("MDC_ECG_LEAD_V6".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V9");
                            }
                            break;
                        case LEAD_EXTEND_ENUM_CHILD:
                            if ("MDC_ECG_LEAD_V1".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V3R");
                            } else if ("MDC_ECG_LEAD_V2".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V4R");
                            } else if ("MDC_ECG_LEAD_V4".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V7");
                            }
                            break;
                        case LEAD_EXTEND_ENUM_BACK:
                            if ("MDC_ECG_LEAD_V4".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V7");
                            } else if ("MDC_ECG_LEAD_V5".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V8");
                            } else if ("MDC_ECG_LEAD_V6".equals(pace_maker)) {
                                sequenceCode.attribute("code").setValue("MDC_ECG_LEAD_V9");
                            }
                            break;
                    }
                }
            }

            Element subjectOf;
            // 设置结论
            subjectOf = rootElement.element("component").element("series").element("subjectOf");
            // The whole conclusion block is removed when there is no result bean, or below, when
            // it has no AI result. The template's placeholder values are therefore never exported.
            if (null == macureResultBean) {
                subjectOf.detach();
            } else {
                AiResultBean aiResultBean = macureResultBean.getAiResultBean();
                if (null != aiResultBean) {
                    Element annotationSet = subjectOf.element("annotationSet");
                    annotationSet.element("activityTime").attribute("value").setText(startTimeStr);
                    List<Element> components = annotationSet.elements("component");
                    for (Element _element : components) {
                        Element annotation = _element.element("annotation");
                        Element code = annotation.element("code");
                        Element value1 = annotation.element("value");

                        if (null != code) {
                            String _code = code.attributeValue("code");

                            // Interval and axis values are written as returned. SV and RV
                            // amplitudes are multiplied by 0.001 and written with three decimals.
                            // For example, 1250 becomes "1.250".
                            if ("MDC_ECG_HEART_RATE".equals(_code)) {
                                // 心率
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getHR()));
                            } else if ("MDC_ECG_TIME_PD_P".equals(_code)) {
                                // P
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getPd()));
                            } else if ("MDC_ECG_TIME_PD_PR".equals(_code)) {
                                // PR
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getPR()));
                            } else if ("MDC_ECG_TIME_PD_QRS".equals(_code)) {
                                // QRS
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getQRS()));
                            } else if ("MDC_ECG_TIME_PD_QT".equals(_code)) {
                                // QT
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getQT()));
                            } else if ("MDC_ECG_TIME_PD_QTc".equals(_code)) {
                                // QTc
                                annotation.element("component").element("annotation").element("value").attribute("value").setText(String.valueOf(aiResultBean.getQTc()));
                            } else if ("MDC_ECG_ANGLE_P_FRONT".equals(_code)) {
                                // P轴
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getPAxis()));
                            } else if ("MDC_ECG_ANGLE_QRS_FRONT".equals(_code)) {
                                // QRS轴
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getQRSAxis()));
                            } else if ("MDC_ECG_ANGLE_T_FRONT".equals(_code)) {
                                // T轴
                                value1.attribute("value").setText(String.valueOf(aiResultBean.getTAxis()));
                            } else if ("MDC_ECG_PARA_SV1".equals(_code)) {
                                // SV1
                                value1.attribute("value").setText(String.format(Locale.ENGLISH, "%.3f", aiResultBean.getSV1() * 0.001f));
                            } else if ("MDC_ECG_PARA_SV2".equals(_code)) {
                                // SV2
                                value1.attribute("value").setText(String.format(Locale.ENGLISH, "%.3f", aiResultBean.getSV2() * 0.001f));
                            } else if ("MDC_ECG_PARA_RV5".equals(_code)) {
                                // RV5
                                value1.attribute("value").setText(String.format(Locale.ENGLISH, "%.3f", aiResultBean.getRV5() * 0.001f));
                            } else if ("MDC_ECG_PARA_RV6".equals(_code)) {
                                // RV6
                                value1.attribute("value").setText(String.format(Locale.ENGLISH, "%.3f", aiResultBean.getRV6() * 0.001f));
                            } else if ("MDC_ECG_INTERPRETATION".equals(_code)) {
                                List<String> data = null;
                                // Glasgow results use their own text lookup, which needs the
                                // context. All other result types use the generic diagnosis list.
                                if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                                    data = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, aiResultBean);
                                } else {
                                    List<String> diagnosisResult = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
                                    data = diagnosisResult;
                                }

                                // Each diagnosis line becomes its own nested component under the
                                // interpretation annotation, in list order. A null list throws and
                                // ends in the outer catch.
                                for (String str : data) {
                                    Element _annotation = annotation.addElement("component")
                                            .addElement("annotation");
                                    Element code1 = _annotation.addElement("code");
                                    code1.addAttribute("code", "MDC_ECG_INTERPRETATION_STATEMENT");
                                    code1.addAttribute("codeSystem", "2.16.840.1.113883.6.24");
                                    value1 = _annotation.addElement("value");
                                    value1.addAttribute("xsi:type", "ST"); // 数据类型
                                    value1.setText(str);
                                }

                            }

                        } else {
                            // A component whose annotation has no direct code is expected to nest
                            // the QTc annotation one level down. Any other nested code is left as
                            // the template has it.
                            Element annotation1 = annotation.element("component")
                                    .element("annotation");
                            Element code1 = annotation1.element("code");
                            String code_str = code1.attributeValue("code");
                            if ("MDC_ECG_TIME_PD_QTc".equals(code_str)) {
                                annotation1.element("value").attribute("value").setText(String.valueOf(aiResultBean.getQTc()));
                            }
                        }
                    }
                } else {
                    subjectOf.detach();
                }
            }

            OutputFormat outputFormat = new OutputFormat();
            // Trimmed text together with indentation re-flows the template's whitespace. The
            // sample digit strings are written as trimmed text.
            outputFormat.setEncoding("UTF-8");
            // 设置换行
            outputFormat.setNewlines(true);
            // 生成缩进
            outputFormat.setIndent(true);
            // 设置是否删除原来的空格
            outputFormat.setTrimText(true);

            FileUtil.createParentDirFile(filePath);

            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so a repeated export replaces the
            // earlier content.
            fileOutputStream = new FileOutputStream(file);
            xmlWriter = new XMLWriter(fileOutputStream, outputFormat);
            xmlWriter.write(document);

            // The media scan runs only after a successful write, because any exception above skips
            // it.
            FileUtil.scanFile(context, file);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            // The writer, the file stream and the template stream are released on every path,
            // whether the export succeeded or failed.
            close(xmlWriter, fileOutputStream, in);
        }

        // The XML text is returned even when writing the file failed, because the catch only logs.
        // The result is null only when the template could not be read into a document.
        return null == document ? null : document.asXML();
    }

}
