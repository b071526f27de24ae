package com.main.utils;
import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.GzipUtil;
import com.lib.common.utils.Util;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;

public class XmlUtil {
    public static EcgDataInfoBean getEcgDataInfoFromXml(String xmlStr, boolean isUnCompressed) {
        EcgDataInfoBean ecgDataInfoBean = new EcgDataInfoBean();
        ByteArrayInputStream inputStream = null;
        try {
            SAXReader saxReader = new SAXReader();
            // never resolve external entities
            saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            inputStream = new ByteArrayInputStream(xmlStr.getBytes(StandardCharsets.UTF_8));
            Document document = saxReader.read(inputStream);
            Element rootElement = document.getRootElement();
            // The path down to sequenceSet is required. If any element is missing, a
            // NullPointerException ends parsing and the method returns the bean with only what was
            // set before the failure.
            Element componentElement = rootElement.element("component");
            Element seriesElement = componentElement.element("series");
            Element component2 = seriesElement.element("component");
            Element sequenceSet = component2.element("sequenceSet");
            List<Element> components = sequenceSet.elements("component");
            final String CODE_ATTR_NAME = "code";
            final String CODE_MDC_ECG_LEAD_I = "MDC_ECG_LEAD_I";
            final String CODE_MDC_ECG_LEAD_II = "MDC_ECG_LEAD_II";
            final String CODE_MDC_ECG_LEAD_III = "MDC_ECG_LEAD_III";
            final String CODE_MDC_ECG_LEAD_AVR = "MDC_ECG_LEAD_AVR";
            final String CODE_MDC_ECG_LEAD_AVL = "MDC_ECG_LEAD_AVL";
            final String CODE_MDC_ECG_LEAD_AVF = "MDC_ECG_LEAD_AVF";
            final String CODE_MDC_ECG_LEAD_V1 = "MDC_ECG_LEAD_V1";
            final String CODE_MDC_ECG_LEAD_V2 = "MDC_ECG_LEAD_V2";
            final String CODE_MDC_ECG_LEAD_V3 = "MDC_ECG_LEAD_V3";
            final String CODE_MDC_ECG_LEAD_V4 = "MDC_ECG_LEAD_V4";
            final String CODE_MDC_ECG_LEAD_V5 = "MDC_ECG_LEAD_V5";
            final String CODE_MDC_ECG_LEAD_V6 = "MDC_ECG_LEAD_V6";
            final String CODE_MDC_ECG_LEAD_V7 = "MDC_ECG_LEAD_V7";
            final String CODE_MDC_ECG_LEAD_V8 = "MDC_ECG_LEAD_V8";
            final String CODE_MDC_ECG_LEAD_V9 = "MDC_ECG_LEAD_V9";
            final String CODE_MDC_ECG_LEAD_V3R = "MDC_ECG_LEAD_V3R";
            final String CODE_MDC_ECG_LEAD_V4R = "MDC_ECG_LEAD_V4R";
            final String CODE_MDC_ECG_LEAD_V5R = "MDC_ECG_LEAD_V5R";
            final String CODE_MDC_ECG_LEAD_PACE = "MDC_ECG_LEAD_PACE";

            final String CODE_TIME_ABSOLUTE = "TIME_ABSOLUTE";
            final String CODE_LOW_PASS = "LOW_PASS";
            final String CODE_EMG = "EMG";
            final String CODE_AC = "AC";
            final String CODE_ADS = "ADS";
            final String CODE_FILTERTYPE = "AC_OPEN_STATE";
            final String CODE_LEAD_TYPE = "LEAD_TYPE";

            float ecgGain = 1.0f;
            List<short[]> ecgWaveList = new ArrayList<>();
            short[] paceEcgValueArray = null;
            short[] ecgValueArray = null;
            String[] tmpEcgValues = null;
            // length of the last parsed lead, used to size the placeholder rows
            int valueNum = 0;
            //添加默认值
            ecgDataInfoBean.setPatientSex("0");
            ecgDataInfoBean.setPatientAge("28");

            Element componentOf = rootElement.element("componentOf");
            Element timepointEvent = componentOf.element("timepointEvent");
            Element componentOf1 = timepointEvent.element("componentOf");
            Element subjectAssignment = componentOf1.element("subjectAssignment");
            Element subject = subjectAssignment.element("subject");
            Element trialSubject = subject.element("trialSubject");

            Element subjectDemographicPerson = trialSubject.element("subjectDemographicPerson");
            Element patientIDElement = subjectDemographicPerson.element("PatientID");
            String pid;
            String patientName;
            // When there is no PatientID element, the id comes from the trialSubject id extension.
            // The name then comes from the series author's manufacturer organization, taken from
            // manufacturedProduct if present, otherwise from seriesAuthor.
            if (patientIDElement != null) {
                pid = patientIDElement.getText();
                patientName = subjectDemographicPerson.element("name").getText();
                ecgDataInfoBean.setPatientId(pid);
                ecgDataInfoBean.setPatientName(patientName);
            } else {
                pid = trialSubject.element("id").attribute("extension").getText();
                Element author;
                Element seriesAuthor = seriesElement.element("author");
                if ((author = seriesAuthor.element("manufacturedProduct")) == null) {
                    author = seriesAuthor.element("seriesAuthor");
                }
                patientName = author.element("manufacturerOrganization").element("name").getText();
                ecgDataInfoBean.setPatientId(pid);
                ecgDataInfoBean.setPatientName(patientName);
            }
            for (Element componentElement1 : components) {
                Element sequence = componentElement1.element("sequence");
                Element codeElement = sequence.element("code");
                String code = codeElement.attribute(CODE_ATTR_NAME).getValue();
                if (CODE_MDC_ECG_LEAD_I.equals(code) ||
                        CODE_MDC_ECG_LEAD_II.equals(code) ||
                        CODE_MDC_ECG_LEAD_III.equals(code) ||
                        CODE_MDC_ECG_LEAD_AVR.equals(code) ||
                        CODE_MDC_ECG_LEAD_AVL.equals(code) ||
                        CODE_MDC_ECG_LEAD_AVF.equals(code) ||
                        CODE_MDC_ECG_LEAD_V1.equals(code) ||
                        CODE_MDC_ECG_LEAD_V2.equals(code) ||
                        CODE_MDC_ECG_LEAD_V3.equals(code) ||
                        CODE_MDC_ECG_LEAD_V4.equals(code) ||
                        CODE_MDC_ECG_LEAD_V5.equals(code) ||
                        CODE_MDC_ECG_LEAD_V6.equals(code) ||
                        CODE_MDC_ECG_LEAD_V7.equals(code) ||
                        CODE_MDC_ECG_LEAD_V8.equals(code) ||
                        CODE_MDC_ECG_LEAD_V9.equals(code) ||
                        CODE_MDC_ECG_LEAD_V3R.equals(code) ||
                        CODE_MDC_ECG_LEAD_V4R.equals(code) ||
                        CODE_MDC_ECG_LEAD_V5R.equals(code) ||
                        CODE_MDC_ECG_LEAD_PACE.equals(code)) {
                    Element value = sequence.element("value");
                    Element scale = value.element("scale");
                    // The scale is read for every lead, pace included, so the gain stored at the
                    // end is the one from the last lead sequence in document order.
                    ecgGain = Util.parseFloat(scale.attribute("value").getText());

                    Element digitsElement = value.element("digits");

                    if (CODE_MDC_ECG_LEAD_PACE.equals(code)) {
                        tmpEcgValues = digitsElement.getText().split(" ");
                        if (tmpEcgValues != null && tmpEcgValues.length > 0) {
                            // valueNum is overwritten by each lead, pace included, so the length
                            // of the last lead parsed sizes both trailing rows. Leads of different
                            // lengths therefore leave those rows matching only the last one.
                            valueNum = tmpEcgValues.length;
                            paceEcgValueArray = new short[valueNum];
                            for (int j = 0; j < valueNum; j++) {
                                paceEcgValueArray[j] = Util.parseShort(tmpEcgValues[j]);
                            }
                        }
                    } else {
                        if (isUnCompressed) {
                            String digitsValue;
                            // The digits are always base64-decoded first. If the text is also
                            // valid base64, the decoded string is gunzipped; otherwise the decoded
                            // text is split as is.
                            String tmpDigitsValue = new String(EncodeBase64.decode(digitsElement.getText()));
                            // When decoding yields an empty string, tmpEcgValues is left
                            // untouched. It may then still hold the previous lead's values, which
                            // get added again as this lead.
                            if (!TextUtils.isEmpty(tmpDigitsValue)) {
                                if (EncodeBase64.isBase64(digitsElement.getText())) {
                                    digitsValue = GzipUtil.unCompress(tmpDigitsValue);
                                } else {
                                    digitsValue = tmpDigitsValue;
                                }
                                tmpEcgValues = digitsValue.split(" ");
                            }
                        } else {
                            tmpEcgValues = digitsElement.getText().split(" ");
                        }
                        if (tmpEcgValues != null && tmpEcgValues.length > 0) {
                            valueNum = tmpEcgValues.length;
                            ecgValueArray = new short[valueNum];
                            for (int j = 0; j < ecgValueArray.length; j++) {
                                ecgValueArray[j] = Util.parseShort(tmpEcgValues[j]);
                            }
                            // Rows are added in the order the lead sequences appear in the
                            // document, not in a fixed lead order.
                            ecgWaveList.add(ecgValueArray);
                        }
                    }
                }

                // Although named sampleRate, this stores the increment attribute of the time
                // sequence as it appears in the file.
                if (CODE_TIME_ABSOLUTE.equals(code)) {
                    Element value = sequence.element("value");
                    Element increment = value.element("increment");
                    float sampleRate = Util.parseFloat(increment.attribute("value").getText());
                    ecgDataInfoBean.setSampleRate(sampleRate);
                } else {
                    if (CODE_LOW_PASS.equals(code)) {
                        Element value = sequence.element("value");
                        Element increment = value.element("increment");
                        ecgDataInfoBean.setFilterLowpass(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(Util.parseInt(increment.attribute("value").getText())));
                    }
                    if (CODE_EMG.equals(code)) {
                        Element valueElement = sequence.element("value");
                        Element incrementElement = valueElement.element("increment");
                        ecgDataInfoBean.setFilterEmg(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(Util.parseInt(incrementElement.attribute("value").getText())));
                    }
                    if (CODE_AC.equals(code)) {
                        Element valueElement = sequence.element("value");
                        Element incrementElement = valueElement.element("increment");
                        ecgDataInfoBean.setFilterAc(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(Util.parseInt(incrementElement.attribute("value").getText())));
                    }
                    if (CODE_ADS.equals(code)) {
                        Element valueElement = sequence.element("value");
                        Element incrementElement = valueElement.element("increment");
                        ecgDataInfoBean.setFilterAds(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(Util.parseFloat(incrementElement.attribute("value").getText())));
                    }
                    if (CODE_FILTERTYPE.equals(code)) {
                        Element value = sequence.element("value");
                        Element increment = value.element("increment");
                        ecgDataInfoBean.setFilterAcOpenState(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(Util.parseInt(increment.attribute("value").getText())));
                    }
                    if (CODE_LEAD_TYPE.equals(code)) {
                        Element value = sequence.element("value");
                        Element increment = value.element("increment");
                        String leadTypeValue = increment.attribute("value").getText();
                        // The byte is used directly as an ordinal of LeadType. A value outside the
                        // enum's range throws, and the catch below then returns a partly filled
                        // bean.
                        ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.values()[(Util.parseByte(leadTypeValue))]);
                    }

                }
            }
            ecgDataInfoBean.setEcgDataGain(ecgGain);
            // Two extra rows follow the leads: the second-to-last holds the pace channel and the
            // last is always all zeros. With 12 leads the array has 14 rows, and the lead-type
            // fallback below relies on that count.
            short[][] ecgDataArray = new short[ecgWaveList.size() + 2][];
            for (int i = 0; i < ecgWaveList.size(); i++) {
                ecgDataArray[i] = ecgWaveList.get(i);
            }
            if (paceEcgValueArray == null) {
                // With no pace lead, this row becomes zeros sized to the last parsed lead. If no
                // lead was parsed at all, valueNum is 0 and both trailing rows are empty.
                ecgDataArray[ecgDataArray.length - 2] = new short[valueNum];
            } else {
                ecgDataArray[ecgDataArray.length - 2] = paceEcgValueArray;
            }
            // The final row is never filled from the XML; it is always zeros of length valueNum.
            ecgDataArray[ecgDataArray.length - 1] = new short[valueNum];
            ecgDataInfoBean.setEcgDataArray(ecgDataArray);
            if (ecgDataInfoBean.getLeadType() == null) {
                // This runs only when no LEAD_TYPE sequence was read. It infers the type from the
                // row count including the two extra rows: 14 rows means 12 leads, 17 means 15, 20
                // means 18 and 8 means 6. Any other count falls back to LEAD_9.
                if (ecgDataArray.length == 14) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
                } else if (ecgDataArray.length == 17) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER);
                } else if (ecgDataArray.length == 20) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_18);
                } else if (ecgDataArray.length == 8) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_6);
                } else {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_9);
                }
            }

            // Each filter not found in the XML gets a fixed default here, so after a successful
            // parse none of the filter fields is null.
            if (ecgDataInfoBean.getFilterAds() == null) {
                ecgDataInfoBean.setFilterAds(EcgSettingConfigEnum.LeadFilterType.FILTER_BASELINE_067);
            }
            if (ecgDataInfoBean.getFilterEmg() == null) {
                ecgDataInfoBean.setFilterEmg(EcgSettingConfigEnum.LeadFilterType.FILTER_EMG_CLOSE);
            }
            if (ecgDataInfoBean.getFilterLowpass() == null) {
                ecgDataInfoBean.setFilterLowpass(EcgSettingConfigEnum.LeadFilterType.FILTER_LOWPASS_75);
            }
            if (ecgDataInfoBean.getFilterAc() == null) {
                ecgDataInfoBean.setFilterAc(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_50_HZ);
            }
            if (ecgDataInfoBean.getFilterAcOpenState() == null) {
                ecgDataInfoBean.setFilterAcOpenState(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_OPEN);
            }

        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
        }
        return ecgDataInfoBean;
    }

    /**
     * Each stream is closed independently, so a failure closing one is logged and does not stop
     * the others from closing. Null arguments are skipped.
     */
    private static void close(XMLWriter xmlWriter, OutputStream outputStream, InputStream inputStream) {
        if (xmlWriter != null) {
            try {
                xmlWriter.close();
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns 0 for a null bean, an unparsable age or any age that is not positive. When the age
     * unit is not YEAR, the age is recomputed as the current year minus the year part of a
     * birthdate in the form year-month-day. For example, a birthdate of 2010-05-01 gives the
     * current year minus 2010.
     */
    private static int getAgeForYear(PatientInfoBean patientInfoBean) {
        if (patientInfoBean == null) {
            return 0;
        }
        int age = 0;
        try {
            age = Integer.parseInt(patientInfoBean.getAge());
            if (patientInfoBean.getAgeUnit() != PatientSettingConfigEnum.AgeUnit.YEAR) {
                // Only the year part is compared, so the result can be one higher than the true
                // age before the birthday in the current year.
                String[] str = patientInfoBean.getBirthdate().split("-");
                int year = Integer.parseInt(str[0]);
                Calendar calendar = Calendar.getInstance();
                age = calendar.get(Calendar.YEAR) - year;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (age > 0) {
            return age;
        }
        return 0;
    }

    /**
     * Each of the ten custom fields is expected to be a JSON object. Field i is written to the
     * child element named Custom followed by i, for example Custom3 for field 3. Empty fields and
     * invalid JSON are skipped.
     */
    private static void setCustomXmlNode(PatientInfoBean patientInfoBean, Element element) {
        final String CUSTOM = "Custom";
        List<Object> objects = new ArrayList<>();
        Type type = new TypeToken<HashMap<String, Object>>() {

        }.getType();
        objects.add(patientInfoBean.getCustomPatientInfo0());
        objects.add(patientInfoBean.getCustomPatientInfo1());
        objects.add(patientInfoBean.getCustomPatientInfo2());
        objects.add(patientInfoBean.getCustomPatientInfo3());
        objects.add(patientInfoBean.getCustomPatientInfo4());
        objects.add(patientInfoBean.getCustomPatientInfo5());
        objects.add(patientInfoBean.getCustomPatientInfo6());
        objects.add(patientInfoBean.getCustomPatientInfo7());
        objects.add(patientInfoBean.getCustomPatientInfo8());
        objects.add(patientInfoBean.getCustomPatientInfo9());
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == null || TextUtils.isEmpty((String) objects.get(i))) {
                continue;
            }
            HashMap<String, Object> tmpMap = null;
            try {
                tmpMap = new Gson().fromJson((String) objects.get(i), type);
            } catch (Exception e) {

            }
            if (tmpMap != null) {
                Set<String> keyset = tmpMap.keySet();
                // Each key overwrites the same element's text, so only the last entry of the map
                // remains. A missing CustomN child or a non-string value throws, and that entry is
                // skipped.
                for (String key : keyset) {
                    try {
                        element.element(CUSTOM + i).setText(key + "|" + (String) tmpMap.get(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
