package com.main.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.GzipUtil;
import com.lib.common.utils.Util;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XmlUtil {

    /**
     * 读取心电数据，从本地的xml文件
     */
    public static EcgDataInfoBean getEcgDataFromXml(Context context, String path, boolean isEcgDataGzip) {
        // Returns null when the file cannot be opened or read; errors are only logged.
        InputStream is = null;
        EcgDataInfoBean ecgDataInfoBean = null;
        try {
            is = new FileInputStream(path);
            // -1 makes the row count follow the leads found in the file.
            ecgDataInfoBean = getEcgDataFromXml(context, is, isEcgDataGzip, -1);
            return ecgDataInfoBean;
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
        return ecgDataInfoBean;
    }

    /**
     * 读取心电数据，从InputStream
     * @param leadCount 导联数组长度，小于等于0时按读取到的导联数计算
     */
    public static EcgDataInfoBean getEcgDataFromXml(Context context, InputStream is, boolean isEcgDataGzip, int leadCount) {
        // Unlike the String overload, this returns null if the stream cannot be parsed. The stream
        // is closed here, so callers must not reuse it.
        EcgDataInfoBean ecgDataInfoBean = null;
        try {
            SAXReader sax = new SAXReader();//创建一个SAXReader对象
            // 不解析外部实体
            sax.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document doc = sax.read(is);
            // The document is serialized back to text and parsed again by the String overload, so
            // both paths share one parser.
            String xml = doc.asXML();

            ecgDataInfoBean = getEcgDataFromXml(xml, isEcgDataGzip, leadCount);
            return ecgDataInfoBean;
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
        return ecgDataInfoBean;
    }

    /**
     * 读取心电数据，默认是HL7标准的
     * @param xml xml的数据
     * @param isEcgDataGzip 数据是否是Gzip压缩的
     */
    public static EcgDataInfoBean getEcgDataFromXml(String xml, boolean isEcgDataGzip) {
        // -1 selects list mode, where the array size follows the number of leads read.
        return getEcgDataFromXml(xml, isEcgDataGzip, -1);
    }

    /**
     * 读取心电数据
     * @param xml xml的数据
     * @param isEcgDataGzip 数据是否是Gzip压缩的
     * @param leadCount 导联数组长度，小于等于0时按读取到的导联数计算
     */
    public static EcgDataInfoBean getEcgDataFromXml(String xml, boolean isEcgDataGzip, int leadCount) {
        // The bean is created before parsing so a failure still returns a non-null, partly filled
        // object rather than null.
        EcgDataInfoBean ecgDataInfoBean = new EcgDataInfoBean();
        ByteArrayInputStream bais = null;
        try {
            SAXReader sax = new SAXReader();//创建一个SAXReader对象
            // 不解析外部实体
            sax.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            bais = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            Document doc = sax.read(bais);//获取document对象,如果文档无节点，则会抛出Exception提前结束
            Element root = doc.getRootElement();//拿到根节点
            // Every element in this chain is required; a missing one causes a
            // NullPointerException, caught below, which returns a bean with only the defaults set
            // so far.
            Element component = root.element("component");
            Element series = component.element("series");
            Element component1_1 = series.element("component");
            Element sequenceSet = component1_1.element("sequenceSet");
            List<Element> componentList = sequenceSet.elements("component");
            float gain = 1f;
            float time_absolute;
            int sample = 0;

            // 心电数据
            short[][] ecgDataArray = null;
            List<short[]> ecgDataList = null;
            short[] paceArray = null;
            // A positive leadCount fixes the array size and places each lead at its position;
            // otherwise leads are collected in read order.
            if (leadCount > 0) {
                ecgDataArray = new short[leadCount][];
            } else {
                ecgDataList = new ArrayList<>();
            }

            // 默认的性别 和 年龄
            ecgDataInfoBean.setPatientSex("0");
            ecgDataInfoBean.setPatientAge("28");

            // 病人信息 姓名，id
            Element componentOf = root.element("componentOf");
            Element timepointEvent = componentOf.element("timepointEvent");
            Element componentOf2 = timepointEvent.element("componentOf");
            Element subjectAssignment = componentOf2.element("subjectAssignment");
            Element outerSubject = subjectAssignment.element("subject");
            Element trialSubject = outerSubject.element("trialSubject");
            Element subjectDemographicPerson = trialSubject.element("subjectDemographicPerson");
            Element patientId = subjectDemographicPerson.element("PatientID");
            // Two patient layouts: a PatientID element with a name sibling, or an id element whose
            // extension attribute is the id, with the name taken from the series author's
            // manufacturerOrganization.
            if (patientId != null) {
                ecgDataInfoBean.setPatientId(patientId.getText());
                ecgDataInfoBean.setPatientName(subjectDemographicPerson.element("name").getText());
            } else {
                patientId = trialSubject.element("id");
                ecgDataInfoBean.setPatientId(patientId.attribute("extension").getText());
                Element sequenceAuthor = series.element("author");
                Element manufactured = sequenceAuthor.element("manufacturedProduct");
                // Either manufacturedProduct or seriesAuthor may carry the organization; any
                // further missing element throws.
                if (manufactured == null) {
                    manufactured = sequenceAuthor.element("seriesAuthor");
                }
                ecgDataInfoBean.setPatientName(manufactured.element("manufacturerOrganization").element("name").getText());
            }

            // 上一条记录的数据会保留到下一条
            String[] datas = null;
            for (Element c : componentList) {
                Element sequences = c.element("sequence"); //一条记录下的sequence
                Element code = sequences.element("code");
                Attribute a_type = code.attribute("code");

                String type = a_type.getValue();
                if ("MDC_ECG_LEAD_I".equals(type)
                        || "MDC_ECG_LEAD_II".equals(type)
                        || "MDC_ECG_LEAD_V1".equals(type)
                        || "MDC_ECG_LEAD_V2".equals(type)
                        || "MDC_ECG_LEAD_V3".equals(type)
                        || "MDC_ECG_LEAD_V4".equals(type)
                        || "MDC_ECG_LEAD_V5".equals(type)
                        || "MDC_ECG_LEAD_V6".equals(type)
                        || "MDC_ECG_LEAD_V7".equals(type)
                        || "MDC_ECG_LEAD_V8".equals(type)
                        || "MDC_ECG_LEAD_V9".equals(type)
                        || "MDC_ECG_LEAD_V3R".equals(type)
                        || "MDC_ECG_LEAD_V4R".equals(type)
                        || "MDC_ECG_LEAD_V5R".equals(type)
                        || "MDC_ECG_LEAD_PACE".equals(type)) {
                    Element value = sequences.element("value");
                    Element value_scale = value.element("scale");
                    Attribute scale_value_A = value_scale.attribute("value");
                    Element digits = value.element("digits");

                    // Each lead overwrites gain, so the stored gain is the scale of the last lead
                    // or pace sequence read.
                    gain = Util.parseFloat(scale_value_A.getText());

                    int leadPosition = -1;

                    if ("MDC_ECG_LEAD_I".equals(type)) {
                        leadPosition = 0;
                    } else if ("MDC_ECG_LEAD_II".equals(type)) {
                        leadPosition = 1;
                    } else if ("MDC_ECG_LEAD_V1".equals(type)) {
                        leadPosition = 2;
                    } else if ("MDC_ECG_LEAD_V2".equals(type)) {
                        leadPosition = 3;
                    } else if ("MDC_ECG_LEAD_V3".equals(type)) {
                        leadPosition = 4;
                    } else if ("MDC_ECG_LEAD_V4".equals(type)) {
                        leadPosition = 5;
                    } else if ("MDC_ECG_LEAD_V5".equals(type)) {
                        leadPosition = 6;
                    } else if ("MDC_ECG_LEAD_V6".equals(type)) {
                        leadPosition = 7;
                    } else if ("MDC_ECG_LEAD_V7".equals(type)) {
                        leadPosition = 8;
                    } else if ("MDC_ECG_LEAD_V8".equals(type)) {
                        leadPosition = 9;
                    } else if ("MDC_ECG_LEAD_V9".equals(type)) {
                        leadPosition = 10;
                    } else if ("MDC_ECG_LEAD_V3R".equals(type)) {
                        leadPosition = 11;
                    } else if ("MDC_ECG_LEAD_V4R".equals(type)) {
                        leadPosition = 12;
                    } else if ("MDC_ECG_LEAD_V5R".equals(type)) {
                        leadPosition = 13;
                    } else if ("MDC_ECG_LEAD_PACE".equals(type)) {
                        // 起搏的
                        datas = digits.getText().split(" ");
                        // Pace values are kept separately and placed in the second-to-last row
                        // after the loop.
                        if (datas != null && datas.length > 0) {
                            sample = datas.length;
                            paceArray = new short[datas.length];
                            for (int i = 0, length = datas.length; i < length; i++) {
                                paceArray[i] = Util.parseShort(datas[i]);
                            }
                        }
                        // Pace data is never added as a regular lead row.
                        continue;
                    }

                    // Only positions at or past leadCount are skipped, so a lead whose position
                    // falls in the last two rows is later overwritten by the pace and empty rows.
                    if (leadCount > 0 && leadPosition >= leadCount) {
                        // 超出导联数组长度的导联跳过
                        continue;
                    }

                    // The payload is Base64 text; the Gzip step runs only when the raw text also
                    // passes isBase64, otherwise the Base64-decoded text is split directly.
                    if (isEcgDataGzip) {
                        // new String(byte[]) uses the platform default charset.
                        String str1 = new String(EncodeBase64.decode(digits.getText()));

                        if (!TextUtils.isEmpty(str1)) {
                            // isBase64 is checked on the original text, not on the decoded string.
                            if (EncodeBase64.isBase64(digits.getText())) {
                                str1 = GzipUtil.unCompress(str1);
                            }
                            datas = str1.split(" ");
                        }
                    } else {
                        datas = digits.getText().split(" ");
                    }
                    if (datas != null && datas.length > 0) {
                        // sample ends up as the length of the last lead or pace sequence read, and
                        // sizes the filler rows added after the loop; leads of unequal length are
                        // not checked.
                        sample = datas.length;
                        short[] ecgDataShortArray = new short[datas.length];
                        for (int i = 0, length = datas.length; i < length; i++) {
                            ecgDataShortArray[i] = Util.parseShort(datas[i]);
                        }
                        if (leadCount > 0) {
                            ecgDataArray[leadPosition] = ecgDataShortArray;
                        } else {
                            ecgDataList.add(ecgDataShortArray);
                        }
                    }
                } else if ("TIME_ABSOLUTE".equals(type)) {
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    time_absolute = Util.parseFloat(a_incre.getText());

                    // The increment of the TIME_ABSOLUTE sequence is stored as the sample rate as
                    // it stands, without conversion.
                    ecgDataInfoBean.setSampleRate(time_absolute);
                } else if ("LOW_PASS".equals(type)) {
                    // 低通滤波
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    int fil = Util.parseInt(a_incre.getText());

                    ecgDataInfoBean.setFilterLowpass(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(fil));
                } else if ("EMG".equals(type)) {
                    // 肌电滤波
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    int fil = Util.parseInt(a_incre.getText());

                    ecgDataInfoBean.setFilterEmg(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(fil));
                } else if ("AC".equals(type)) {
                    // 工频
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    int fil = Util.parseInt(a_incre.getText());

                    ecgDataInfoBean.setFilterAc(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(fil));
                } else if ("ADS".equals(type)) {
                    // 基线滤波
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    float fil = Util.parseFloat(a_incre.getText());

                    ecgDataInfoBean.setFilterAds(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(fil));
                } else if ("AC_OPEN_STATE".equals(type)) {
                    // 工频开关
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    int fil = Util.parseInt(a_incre.getText());

                    ecgDataInfoBean.setFilterAcOpenState(EcgSettingConfigEnum.LeadFilterType.getLeadEnumByValue(fil));
                } else if ("LEAD_TYPE".equals(type)) {
                    // 导联方式
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    String valueStr = a_incre.getText();
                    // The attribute is used as an ordinal into LeadType.values(); reordering that
                    // enum changes how stored files are read, and an out-of-range value throws and
                    // ends parsing.
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.values()[Util.parseByte(valueStr)]);
                }
            }
            ecgDataInfoBean.setEcgDataGain(gain);

            // Both branches reserve the last two rows: second-to-last holds pace samples (or zeros
            // of the last lead's length when no pace sequence was read), last is an all-zero row
            // of the same length. With leadCount > 0, lead positions must therefore stay below
            // leadCount - 2 or they collide with these rows.
            if (leadCount > 0) {
                // 最后两位是pace数据和空数据
                if (paceArray == null) {
                    ecgDataArray[ecgDataArray.length - 2] = new short[sample];
                } else {
                    ecgDataArray[ecgDataArray.length - 2] = paceArray;
                }
                ecgDataArray[ecgDataArray.length - 1] = new short[sample];

                ecgDataInfoBean.setEcgDataArray(ecgDataArray);
            } else {
                // 最后两位是pace数据和空数据
                ecgDataArray = new short[ecgDataList.size() + 2][];
                for (int i = 0; i < ecgDataList.size(); i++) {
                    ecgDataArray[i] = ecgDataList.get(i);
                }
                if (paceArray == null) {
                    ecgDataArray[ecgDataArray.length - 2] = new short[sample];
                } else {
                    ecgDataArray[ecgDataArray.length - 2] = paceArray;
                }
                ecgDataArray[ecgDataArray.length - 1] = new short[sample];

                ecgDataInfoBean.setEcgDataArray(ecgDataArray);
            }

            // Without a LEAD_TYPE sequence, the type is inferred from the row count including the
            // two extra rows: 10 rows means 8 leads, 13 means 11, 16 means 14, 4 means 2; any
            // other count falls back to LEAD_9.
            if (ecgDataInfoBean.getLeadType() == null) {
                // With leadCount > 0 the length is leadCount itself, not the number of leads
                // actually found.
                if (ecgDataArray.length == 10) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
                } else if (ecgDataArray.length == 13) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER);
                } else if (ecgDataArray.length == 16) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_18);
                } else if (ecgDataArray.length == 4) {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_6);
                } else {
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_9);
                }
            }
            // Filters absent from the document get these defaults so callers never see null filter
            // settings.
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
            return ecgDataInfoBean;
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
        return ecgDataInfoBean;
    }

}
