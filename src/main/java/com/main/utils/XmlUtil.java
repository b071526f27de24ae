/*
 * Reads ECG waveforms and recording settings out of HL7-style aECG XML into an EcgDataInfoBean,
 * and builds several XML documents by filling templates bundled as assets. On the reading side,
 * the path and stream overloads of getEcgDataFromXml turn their input into an XML string and pass
 * it to the string overload. That overload and getEcgDataInfoFromXml both walk
 * component/series/component/sequenceSet and return lead rows followed by a pace row and a zero
 * row. The three makers (makeHl7Xml, Platform_makeHl7Xml and makeValroFenXml) load a template, set
 * patient and filter fields, fill per-lead digits, write the document to filePath as indented
 * UTF-8 and return it as a string; the two HL7 makers also detach unused leads and rename lead
 * codes. makeResultXml fills a results template from the case's stored result and returns it
 * without writing a file. The class has no fields, so the only state shared between calls lives in
 * the beans and the manager singletons it reads.
 */
package com.main.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientInfoManager;
import com.common.manager.AppManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.AiResultMeasuredValueBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisCardIotManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.SdkVersionUtil;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.GzipUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;

/**
 * HL7 aECG, platform HL7, ValroFen aECG and result XML: reading ECG data from them and making them
 * from the bundled templates.
 */
public class XmlUtil {

    /**
     * 读取心电数据，从本地的xml文件
     */
    public static EcgDataInfoBean getEcgDataFromXml(Context context, String path, boolean isEcgDataGzip) {
        // Opens the file and hands it to the InputStream overload with leadCount -1, so the lead
        // array is sized from the leads actually found. If the file cannot be opened, the variable
        // is still null, and null is returned after logging.
        InputStream is = null;
        EcgDataInfoBean ecgDataInfoBean = null;
        try {
            is = new FileInputStream(path);
            // The stream overload closes this stream in its own finally block; closing it again
            // below is harmless, because closing an already closed FileInputStream has no effect.
            ecgDataInfoBean = getEcgDataFromXml(context, is, isEcgDataGzip, -1);
            // The finally block still runs before this return value reaches the caller, so the
            // file handle is released on every path.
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
        // Reached only when opening or reading threw, so the caller gets null here, whereas the
        // string overload returns a bean even on failure.
        return ecgDataInfoBean;
    }

    /**
     * 读取心电数据，从InputStream
     * @param leadCount 导联数组长度，小于等于0时按读取到的导联数计算
     */
    public static EcgDataInfoBean getEcgDataFromXml(Context context, InputStream is, boolean isEcgDataGzip, int leadCount) {
        // Parses the stream into a dom4j Document and serializes it back to a string. The string
        // overload then parses that string a second time. Null is returned only when reading the
        // stream throws; otherwise the string overload's result, which is never null, is passed
        // through. The stream belongs to this method after the call, because it is closed in the
        // finally block.
        EcgDataInfoBean ecgDataInfoBean = null;
        try {
            SAXReader sax = new SAXReader();//创建一个SAXReader对象
            // 不解析外部实体
            sax.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // Any XML that is not well-formed makes read throw here. The exception is logged and
            // the method returns null.
            Document doc = sax.read(is);
            // The serialized form is re-encoded as UTF-8 by the string overload before it is
            // parsed again, so the original byte encoding of the stream does not carry over.
            String xml = doc.asXML();

            ecgDataInfoBean = getEcgDataFromXml(xml, isEcgDataGzip, leadCount);
            return ecgDataInfoBean;
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            try {
                // This closes the caller's stream, so the caller must not read from it afterwards.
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
        // leadCount -1 selects the growable-list mode of the next overload, in which rows follow
        // document order rather than fixed lead positions.
        return getEcgDataFromXml(xml, isEcgDataGzip, -1);
    }

    /**
     * 读取心电数据
     * @param xml xml的数据
     * @param isEcgDataGzip 数据是否是Gzip压缩的
     * @param leadCount 导联数组长度，小于等于0时按读取到的导联数计算
     */
    public static EcgDataInfoBean getEcgDataFromXml(String xml, boolean isEcgDataGzip, int leadCount) {
        // The bean is created before the try block, so the caller always gets a bean. When parsing
        // fails partway through, it holds whatever was set before the exception, plus the default
        // sex and age if those lines were reached. A failure therefore cannot be detected by a
        // null check.
        EcgDataInfoBean ecgDataInfoBean = new EcgDataInfoBean();
        ByteArrayInputStream bais = null;
        try {
            SAXReader sax = new SAXReader();//创建一个SAXReader对象
            // 不解析外部实体
            sax.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            bais = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            Document doc = sax.read(bais);//获取document对象,如果文档无节点，则会抛出Exception提前结束
            Element root = doc.getRootElement();//拿到根节点
            // The path root/component/series/component/sequenceSet is fixed. If any step is
            // missing, the next call throws a NullPointerException, which the catch below logs.
            Element component = root.element("component");
            Element series = component.element("series");
            Element component1_1 = series.element("component");
            Element sequenceSet = component1_1.element("sequenceSet");
            List<Element> componentList = sequenceSet.elements("component");
            // Each accepted lead overwrites gain with its own scale value, so the gain stored at
            // the end comes from the last lead or pace sequence in document order. It stays 1 when
            // none is found.
            float gain = 1f;
            float time_absolute;
            // sample holds the sample count of the most recently read lead or pace row. It sizes
            // the placeholder rows added after the loop, so if leads differ in length, the
            // placeholders follow the last one.
            int sample = 0;

            // 心电数据
            short[][] ecgDataArray = null;
            List<short[]> ecgDataList = null;
            short[] paceArray = null;
            // With a positive leadCount, rows go into fixed slots chosen by leadPosition.
            // Otherwise they are appended to a list in the order they appear, and the array is
            // built after the loop.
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
            // There are two layouts. When a PatientID element exists (the templates filled by
            // makeHl7Xml and Platform_makeHl7Xml have one), both ID and name come from the person
            // element. Otherwise the ID comes from the extension attribute of trialSubject/id, and
            // the name comes from the manufacturer organization under the series author.
            if (patientId != null) {
                ecgDataInfoBean.setPatientId(patientId.getText());
                ecgDataInfoBean.setPatientName(subjectDemographicPerson.element("name").getText());
            } else {
                patientId = trialSubject.element("id");
                ecgDataInfoBean.setPatientId(patientId.attribute("extension").getText());
                Element sequenceAuthor = series.element("author");
                Element manufactured = sequenceAuthor.element("manufacturedProduct");
                // The author may wrap the organization in either manufacturedProduct or
                // seriesAuthor; the first one present is used.
                if (manufactured == null) {
                    manufactured = sequenceAuthor.element("seriesAuthor");
                }
                ecgDataInfoBean.setPatientName(manufactured.element("manufacturerOrganization").element("name").getText());
            }

            // datas 在各条记录间复用
            String[] datas = null;
            for (Element c : componentList) {
                Element sequences = c.element("sequence"); //一条记录下的sequence
                Element code = sequences.element("code");
                Attribute a_type = code.attribute("code");

                String type = a_type.getValue();
                // Only I, II, V1 to V9, V3R to V5R and PACE are accepted here. Sequences coded
                // III, AVR, AVL or AVF match none of the branches in this loop and add no row.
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

                    // Util.parseFloat reads the scale attribute of every accepted sequence,
                    // including PACE. That is why the final gain can come from the pace row.
                    gain = Util.parseFloat(scale_value_A.getText());

                    // leadPosition is the fixed slot used when leadCount is positive; for example
                    // V1 maps to 2 and V5R to 13. In list mode it is ignored, and a row's index is
                    // its order in the document.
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
                        if (datas != null && datas.length > 0) {
                            sample = datas.length;
                            paceArray = new short[datas.length];
                            for (int i = 0, length = datas.length; i < length; i++) {
                                paceArray[i] = Util.parseShort(datas[i]);
                            }
                        }
                        // continue skips the leadCount bound check and storage below, so the pace
                        // row never takes a lead slot.
                        continue;
                    }

                    // Worked example: with leadCount 10, V9 (position 10) and V3R to V5R (11 to
                    // 13) are dropped here, while V8 (position 9) passes the check.
                    if (leadCount > 0 && leadPosition >= leadCount) {
                        // 超出导联数组长度的导联跳过
                        continue;
                    }

                    if (isEcgDataGzip) {
                        // In compressed mode the digits text is Base64-decoded first. Gzip is
                        // undone only when the original text passes the Base64 check. An empty
                        // decoded string leaves datas null, so no row is stored for this lead.
                        String decodedText = new String(EncodeBase64.decode(digits.getText()));
                        datas = null;

                        if (!TextUtils.isEmpty(decodedText)) {
                            if (EncodeBase64.isBase64(digits.getText())) {
                                decodedText = GzipUtil.unCompress(decodedText);
                            }
                            datas = decodedText.split(" ");
                        }
                    } else {
                        // In plain mode the text is split on single spaces. Every token becomes
                        // one sample through Util.parseShort, so the separator must be exactly one
                        // space.
                        datas = digits.getText().split(" ");
                    }
                    // datas is shared with the pace branch and earlier leads, but every branch
                    // that reaches this check assigns it first, so no stale values are stored.
                    if (datas != null && datas.length > 0) {
                        sample = datas.length;
                        short[] ecgDataShortArray = new short[datas.length];
                        for (int i = 0, length = datas.length; i < length; i++) {
                            ecgDataShortArray[i] = Util.parseShort(datas[i]);
                        }
                        if (leadCount > 0) {
                            // In fixed mode a lead repeated in the document replaces the earlier
                            // row in the same slot. In list mode it adds a second row.
                            ecgDataArray[leadPosition] = ecgDataShortArray;
                        } else {
                            ecgDataList.add(ecgDataShortArray);
                        }
                    }
                } else if ("TIME_ABSOLUTE".equals(type)) {
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    // The increment is stored as the sample rate exactly as written. The makers in
                    // this class write 0.001 there, so a round trip yields 0.001, not a rate in
                    // hertz.
                    time_absolute = Util.parseFloat(a_incre.getText());

                    ecgDataInfoBean.setSampleRate(time_absolute);
                } else if ("LOW_PASS".equals(type)) {
                    // 低通滤波
                    Element value = sequences.element("value");
                    Element value_increment = value.element("increment");
                    Attribute a_incre = value_increment.attribute("value");
                    // LOW_PASS, EMG, AC and AC_OPEN_STATE are parsed as integers, while ADS below
                    // is parsed as a float. The value is mapped to a filter enum through
                    // getLeadEnumByValue.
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
                    // The value is used as an ordinal index into LeadType.values(), matching the
                    // ordinal() that the makers write. An index out of range throws, and the catch
                    // returns the partly filled bean.
                    ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.values()[Util.parseByte(valueStr)]);
                }
            }
            ecgDataInfoBean.setEcgDataGain(gain);

            // In fixed mode the last two slots are always replaced here. A lead that must be kept
            // therefore needs a position below leadCount - 2. The second-to-last slot gets the
            // pace row if one was read, or else zeros of length sample.
            if (leadCount > 0) {
                // 最后两位是pace数据和空数据
                if (paceArray == null) {
                    // If no lead or pace row was read, sample is still 0, and both placeholder
                    // rows are empty arrays.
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

            // The lead type is inferred from the row count only when no LEAD_TYPE sequence was
            // present. The counts include the two trailing rows: 10 means 8 leads (LEAD_12), 13
            // means 11 leads, 16 means 14 leads, and 4 means 2 leads. Any other count becomes
            // LEAD_9.
            if (ecgDataInfoBean.getLeadType() == null) {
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
            // Each filter that was not given in the document falls back to a fixed default, so
            // every filter getter returns non-null after a successful parse. The makers depend on
            // this when they call getValue().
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
        // Reached after an exception that was logged above; the bean holds only the values set
        // before the failure.
        return ecgDataInfoBean;
    }


    /**
     * Fills the templateHL7_v3.xml asset with the case, waveform, filter and optional result data,
     * writes it to filePath, and returns the document text. Null is returned only when the
     * template could not be read. Later failures are logged, and the partly filled document is
     * still returned. The lead indexing before the try block runs unguarded, so a short array or a
     * null lead type throws to the caller.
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

        // Rows 0 to 5 must always exist. Each lead type needs more rows: up to index 11 for
        // LEAD_12, index 14 for the 15-lead types and index 17 for LEAD_18.
        short[][] allEcgDataArray = ecgDataInfoBean.getEcgDataArray();
        EcgSettingConfigEnum.LeadType leadType = ecgDataInfoBean.getLeadType();

        // The first six rows are always treated as I, II, III, aVR, aVL and aVF, in that order,
        // whatever the lead type.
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

        // Row layout for each type: LEAD_18 has V1 to V6 at rows 6 to 11, V3R to V5R at 12 to 14
        // and V7 to V9 at 15 to 17. LEAD_15_CHILD puts V3R and V4R at 12 and 13 and V7 at 14.
        // LEAD_9 puts V1, V3 and V5 at rows 6 to 8. LEAD_6 has no case, so all chest strings stay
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

        // The lead-off and pacer arrays are formatted the same way as the leads. They are written
        // into the LEAD_OFF and PACE sequences further down.
        String leadLeadOffStr = Utils.getStringByShortArray(leadOffData, isPrint);
        String pacerPulseStr = Utils.getStringByShortArray(pacerData, isPrint);

        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is, so
        // this always yields the text 0.9536 and never 0,9536.
        String scaleStr = String.format(Locale.ENGLISH, "%.4f", 0.9536f);

        // The same 14-character yyyyMMddHHmmss timestamp is used for every time field in the
        // document, from the root effectiveTime down to the annotation activityTime.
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
            // Both bounds of the root effectiveTime get the start time, so the recorded interval
            // has zero length.
            effectiveTime0.element("low").attribute("value").setText(startTimeStr);
            effectiveTime0.element("high").attribute("value").setText(startTimeStr);

            Element componentOf = rootElement.element("componentOf");
            Element timepointEvent = componentOf.element("timepointEvent");

            Element component = rootElement.element("component");
            Element series = component.element("series");
            Element effectiveTime = series.element("effectiveTime");
            // The series effectiveTime bounds get the time both as element text and as a value
            // attribute; the template must already have that attribute on both elements.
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
            // The case's own department is used when either its ID or its name is set, even if the
            // other one is empty. Only when both are empty does the code fall back to the selected
            // check office, then, in net diagnosis mode, to the login office. If neither fallback
            // applies, the template values stay.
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

            // The name parts are passed to formatPatientName with "|" as the separator argument;
            // Platform_makeHl7Xml calls the three-argument form instead.
            value = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(),
                    patientInfoBean.getLastName(), "|");
            subjectDemographicPerson.element("name").setText(value);
            subjectDemographicPerson.element("PatientID").setText(patientNumber);

            String doctorAdviceNo = patientInfoBean.getDoctorAdviceNo();
            // The doctor advice number is written only when non-empty; otherwise the template's
            // text for that element stays as it is.
            if (!TextUtils.isEmpty(doctorAdviceNo)) {
                subjectDemographicPerson.element("doctorAdviceNo").setText(doctorAdviceNo);
            }

            value = patientInfoBean.getBirthdate();
            // birthTime and Age are filled only when a birthdate exists. Age comes from
            // getAgeForYear, which yields 0 on any parse problem.
            if (value != null && value.length() > 0) {
                subjectDemographicPerson.element("birthTime").attribute("value").setText(value);
                subjectDemographicPerson.element("Age").setText(getAgeForYear(patientInfoBean) + "");
            }

            // String.valueOf writes a null reference as the text null, so an unset email, history
            // or medication value appears as that literal text in the file.
            subjectDemographicPerson.element("Paced").setText(String.valueOf(patientInfoBean.isDataPacemaker())); // 起搏器标识
            subjectDemographicPerson.element("Email").setText(String.valueOf(patientInfoBean.getEmailInfo())); // Email
            subjectDemographicPerson.element("MedicalHistory").setText(String.valueOf(patientInfoBean.getHistoryDescribed()));// 病史描述
            subjectDemographicPerson.element("Medication").setText(String.valueOf(patientInfoBean.getNowUseMedicine()));// 当前服药

            // Custom patient fields are copied into the Custom0 to Custom9 elements; see
            // setCustomXmlNode.
            setCustomXmlNode(patientInfoBean, subjectDemographicPerson);

            Element administrativeGenderCode = subjectDemographicPerson.element("administrativeGenderCode");
            // An empty sex is replaced by "2" before parsing. A value gives M or F only when it
            // equals the MAN or WOMAN ordinal, and anything else, including text that is not a
            // number, leaves UN.
            String genderValue = "UN";
            String _sex = patientInfoBean.getSex();
            if (TextUtils.isEmpty(_sex)) {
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
            // A negative race index leaves the raceCode element exactly as in the template. Any
            // other index selects from Race.values(), and an index past the end throws, ending the
            // fill.
            if (rIndex >= 0) {
                Element raceCodeElement = subjectDemographicPerson.element("raceCode");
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
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf(ecgDataInfoBean.getLeadType().ordinal()));
                } else if ("TIME_ABSOLUTE".equals(name)) {
                    // String.valueOf(1.0 / 1000.0) gives the text 0.001, the same value
                    // Platform_makeHl7Xml writes as a literal.
                    name_element.element("value").element("increment").attribute("value").setText(String.valueOf((double) 1 / (double) 1000));
                } else if ("MDC_ECG_LEAD_I".equals(name) || "MDC_ECG_LEAD_II".equals(name) || "MDC_ECG_LEAD_III".equals(name)
                        || "MDC_ECG_LEAD_AVR".equals(name) || "MDC_ECG_LEAD_AVL".equals(name) || "MDC_ECG_LEAD_AVF".equals(name) ||
                        "MDC_ECG_LEAD_V1".equals(name) || "MDC_ECG_LEAD_V2".equals(name) || "MDC_ECG_LEAD_V3".equals(name) ||
                        "MDC_ECG_LEAD_V4".equals(name) || "MDC_ECG_LEAD_V5".equals(name) || "MDC_ECG_LEAD_V6".equals(name) ||
                        "MDC_ECG_LEAD_V7".equals(name) || "MDC_ECG_LEAD_V8".equals(name) || "MDC_ECG_LEAD_V9".equals(name) ||
                        "MDC_ECG_LEAD_V3R".equals(name) || "MDC_ECG_LEAD_V4R".equals(name) || "MDC_ECG_LEAD_V5R".equals(name) ||
                        "MDC_ECG_LEAD_LEAD_OFF".equals(name) || "MDC_ECG_LEAD_PACE_MAKER".equals(name) || "MDC_ECG_LEAD_PACE".equals(name)) {

                    // Every lead, lead-off and pace sequence gets the same scale text. PACE_MAKER
                    // passes this check, but no branch below fills its digits, so its template
                    // text stays.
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
                // LEAD_6 removes every chest lead and keeps only the six limb leads plus the
                // lead-off and pace sequences.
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
                // LEAD_15_STANDARD_AFTER drops the right-side leads V3R to V5R and keeps V7 to V9.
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
                // LEAD_15_STANDARD_RIGHT drops the back leads V7 to V9 and keeps V3R to V5R.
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

                // LEAD_9 keeps only V1, V3 and V5 among the chest leads, matching the three rows
                // read for LEAD_9 above.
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
                // LEAD_15_CHILD keeps V3R, V4R and V7, matching rows 12 to 14 read for that type.
                // LEAD_18 has no case, so all template leads stay.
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


            // An extension only rewrites the code attribute, and the digits stay as filled. Under
            // LEAD_EXTEND_ENUM_BACK, for example, the sequence filled with V4 data ends up
            // labelled V7. Because the fill ran first, the renamed sequence keeps the V-lead's
            // samples.
            if (null != leadExtendEnum) {
                for (Element element : componentList) {
                    Element element1 = element.element("sequence");
                    Element sequenceCode = element1.element("code");
                    String pace_maker = sequenceCode.attribute("code").getValue();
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
                        // LEAD_EXTEND_ENUM_18 relabels all six standard chest leads, V1 to V3 as
                        // V3R to V5R and V4 to V6 as V7 to V9.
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
                        // The child extension relabels only V1, V2 and V4, as V3R, V4R and V7. V3,
                        // V5 and V6 keep their codes.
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
            // The whole subjectOf block is detached when there is no result or no AI result, so
            // the output then holds no annotations.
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

                        // Annotations are matched by their code. An annotation without a code is
                        // handled in the else branch below, which looks one level deeper for a QTc
                        // code.
                        if (null != code) {
                            String _code = code.attributeValue("code");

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
                                // The Glasgow result type takes its statements from
                                // get_glasgowDiagnosisResult, and every other type from
                                // getDiagnosisResult. If the list is null, the loop throws, the
                                // catch logs it and the file is not written, but the partly filled
                                // document is still returned.
                                List<String> data = null;
                                if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                                    data = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, aiResultBean);
                                } else {
                                    List<String> diagnosisResult = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
                                    data = diagnosisResult;
                                }

                                for (String str : data) {
                                    // Each statement becomes a new component/annotation pair
                                    // appended under the interpretation annotation, with its own
                                    // code element and a string-typed value.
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
                            // A codeless annotation is expected to contain one nested annotation
                            // with a code. If the nested element is missing, this chain throws and
                            // the rest of the fill is skipped.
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

            // Indentation with trimmed text affects only the file written here. The returned
            // string comes from asXML, which uses dom4j's default format.
            OutputFormat outputFormat = new OutputFormat();
            outputFormat.setEncoding("UTF-8");
            // 设置换行
            outputFormat.setNewlines(true);
            // 生成缩进
            outputFormat.setIndent(true);
            // 设置是否删除原来的空格
            outputFormat.setTrimText(true);

            // Parent directories are created before the file. FileOutputStream then truncates any
            // existing file, so an earlier export at the same path is replaced.
            FileUtil.createParentDirFile(filePath);

            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            xmlWriter = new XMLWriter(fileOutputStream, outputFormat);
            xmlWriter.write(document);

            FileUtil.scanFile(context, file);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            // The writer, the file stream and the template stream are each closed even when the
            // fill failed; see close.
            close(xmlWriter, fileOutputStream, in);
        }

        // A non-null result does not prove that the file was written, because an exception after
        // the template was read still returns the document text.
        return null == document ? null : document.asXML();
    }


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
        // The array indexing below runs outside the try block, so too few rows, or a null lead
        // type in the switch, throws to the caller instead of being logged.
        short[][] ecg = ecgData.getEcgDataArray();
        EcgSettingConfigEnum.LeadType leadType = ecgData.getLeadType();

        // Rows 0 to 5 are always read as the limb leads I, II, III, aVR, aVL and aVF.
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
        String leadOffValues = Utils.getStringByShortArray(leadChargeData,flag);
        String paceValues = Utils.getStringByShortArray(paceData,flag);

        // 胸导联数据：ecg7-ecg12 为 V1-V6，ecg13-ecg15 为 V7-V9
        String ecg7 = "";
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
        switch (leadType){
            // LEAD_9 fills only ecg7, ecg9 and ecg11, meaning V1, V3 and V5, from rows 6 to 8; the
            // others stay empty strings.
            case LEAD_9:
                //9导联
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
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
                ecg13 = Utils.getStringByShortArray(ecg[12], flag);
                ecg14 = Utils.getStringByShortArray(ecg[13], flag);
                ecg15 = Utils.getStringByShortArray(ecg[14], flag);
                break;
            // In the child layout row 14 goes to ecg13 (V7), while rows 12 and 13 go to V3R and
            // V4R.
            case LEAD_15_CHILD:
                //15导联儿科
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                ecg8 = Utils.getStringByShortArray(ecg[7], flag);
                ecg9 = Utils.getStringByShortArray(ecg[8], flag);
                ecg10 = Utils.getStringByShortArray(ecg[9], flag);
                ecg11 = Utils.getStringByShortArray(ecg[10], flag);
                ecg12 = Utils.getStringByShortArray(ecg[11], flag);
                ecg3r = Utils.getStringByShortArray(ecg[12], flag);
                ecg4r = Utils.getStringByShortArray(ecg[13], flag);
                ecg13 = Utils.getStringByShortArray(ecg[14], flag);
                break;
            // LEAD_18 takes V7 to V9 from rows 15 to 17 and V3R to V5R from rows 12 to 14, the
            // same layout makeHl7Xml uses.
            case LEAD_18:
                //18导联
                ecg7 = Utils.getStringByShortArray(ecg[6], flag);
                ecg8 = Utils.getStringByShortArray(ecg[7], flag);
                ecg9 = Utils.getStringByShortArray(ecg[8], flag);
                ecg10 = Utils.getStringByShortArray(ecg[9], flag);
                ecg11 = Utils.getStringByShortArray(ecg[10], flag);
                ecg12 = Utils.getStringByShortArray(ecg[11], flag);
                ecg13 = Utils.getStringByShortArray(ecg[15], flag);
                ecg14 = Utils.getStringByShortArray(ecg[16], flag);
                ecg15 = Utils.getStringByShortArray(ecg[17], flag);

                ecg3r = Utils.getStringByShortArray(ecg[12], flag);
                ecg4r = Utils.getStringByShortArray(ecg[13], flag);
                ecg5r = Utils.getStringByShortArray(ecg[14], flag);
                break;
        }

        // Locale.ENGLISH keeps the dot separator, so the scale text is always 0.9536 in every
        // locale.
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
            // This method fills the templateHL7_v2.xml asset, not the v3 template used by
            // makeHl7Xml, so the element paths below must exist in that asset.
            inputStream = Utils.getStreamFromAsset(context, "templateHL7_v2.xml");
            document = reader.read(inputStream);
            //root
            Element elementRoot = document.getRootElement();

            //effective_time
            Element elementEffectiveTime = elementRoot.element("effectiveTime");
            Element eletemntLow = elementEffectiveTime.element("low");
            eletemntLow.attribute("value").setText(time);
            Element elementHigh = elementEffectiveTime.element("high");
            elementHigh.attribute("value").setText(time);

            //timepoint_event
            Element timepointEventNode = elementRoot.element("componentOf").element("timepointEvent");
            //serie
            Element componentNode = elementRoot.element("component").element("series");
            //series的effective_time
            Element pointEventNode = componentNode.element("effectiveTime");
            // Unlike makeHl7Xml, only the text of the series low and high elements is set here;
            // their value attributes keep the template values.
            pointEventNode.element("low").setText(time);
            pointEventNode.element("high").setText(time);

            //获取subject_demographic_person标签
            Element subjectDemographicPerson = timepointEventNode.element("componentOf").element("subjectAssignment").element("subject").element("trialSubject").element("subjectDemographicPerson");

            //姓名
            Element subjectDemographicPersonName = subjectDemographicPerson.element("name");
            // This call uses the three-argument formatPatientName, so the separator comes from
            // PatientInfoManager, not from an explicit "|".
            String formatBirth = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName());
            subjectDemographicPersonName.setText(formatBirth);

            //subject
            Element pId = subjectDemographicPerson.element("PatientID");
            pId.setText(pid);

            //birth
            String birthTime = patientInfoBean.getBirthdate();
            // Birth time and Age are written only when the birthdate is non-null and non-empty;
            // otherwise the template values stay.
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
            // The pacemaker flag comes from isDataPacemaker, the same source makeHl7Xml uses.
            elPaceMake.setText(String.valueOf(patientInfoBean.isDataPacemaker()));

            //扩展->病人邮箱信息
            Element ePatientEmail = subjectDemographicPerson.element("Email");
            // As in makeHl7Xml, String.valueOf writes an unset field as the text null.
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
            // No default is substituted here, so a null or non-numeric sex makes parseInt throw.
            // The exception is printed and the code stays UN.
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
            // A negative race index is clamped to 0, so the first Race value is always written.
            // makeHl7Xml leaves the element untouched in that case.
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

            // One pass sets filters, lead type and time increment, and fills the digits of every
            // lead, lead-off and pace sequence. Leads the lead type does not use receive empty
            // strings and are removed in the next pass.
            while (effectIterator.hasNext()) {
                Element component = effectIterator.next();
                Element sequence = component.element("sequence");
                String code = sequence.element("code").attribute("code").getValue();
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
                    // The increment is written as the literal 0.001 whatever the recording's
                    // actual rate.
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

                    Element scale = value.element("scale");
                    scale.attribute("value").setText(sampleScale);
                    Element digits = value.element("digits");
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
                    switch (leadType) {
                        // LEAD_9 keeps only V1, V3 and V5 among the chest leads, matching ecg7,
                        // ecg9 and ecg11 filled above.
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
                        // LEAD_6 removes all chest leads. LEAD_18 has no case, so every lead
                        // sequence stays for it.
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
            FileUtil.createParentDirFile(filePath);
            File zipFile = new File(filePath);
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }

            outstream = new FileOutputStream(zipFile);
            output = new XMLWriter(outstream, format);
            output.write(document);
            FileUtil.scanFile(context, zipFile);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            // The three resources are closed on every path; a failure while closing is logged, not
            // thrown.
            close(output, outstream, inputStream);
        }
        // The document text is returned even when writing failed after the template was read; null
        // means only that the template could not be loaded.
        return document == null ? null : document.asXML();
    }


    /**
     * Builds an AECG-style XML document from the bundled template "templateValroFen.aecg.xml",
     * fills it from the case, measurement and waveform beans, writes it to filePath and
     * returns the document as a string. Returns null only when the template could not be read; a
     * failure after that point is logged and the partly filled document is still returned.
     */
    public static String makeValroFenXml(Context context, String filePath, boolean isConvert, PatientCaseBean patientCaseBean, MacureResultBean macureResultBean, EcgDataInfoBean ecgDataInfoBean) {
        try {
            // The lead type comes from the case bean, not from ecgDataInfoBean, so the two must
            // agree for the row layout below to match the data.
            EcgSettingConfigEnum.LeadType leadType = patientCaseBean.getCheckCaseLeadType();
            short[][] _ecgDataArray = ecgDataInfoBean.getEcgDataArray();
            PatientInfoBean _patienInfoBean = patientCaseBean.getArchivesBean();

            String leadI = Utils.getStringByShortArray(_ecgDataArray[0], isConvert);
            String leadII = Utils.getStringByShortArray(_ecgDataArray[1], isConvert);
            String leadIII = Utils.getStringByShortArray(_ecgDataArray[2], isConvert);
            String leadaVR = Utils.getStringByShortArray(_ecgDataArray[3], isConvert);
            String leadaVL = Utils.getStringByShortArray(_ecgDataArray[4], isConvert);
            String leadaVF = Utils.getStringByShortArray(_ecgDataArray[5], isConvert);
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
                // LEAD_9 reads V1, V3 and V5 from rows 6 to 8. LEAD_6 falls to the default case
                // and leaves every chest lead empty.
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
                    leadV1 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV2 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV3 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    leadV4 = Utils.getStringByShortArray(_ecgDataArray[9], isConvert);
                    leadV5 = Utils.getStringByShortArray(_ecgDataArray[10], isConvert);
                    leadV6 = Utils.getStringByShortArray(_ecgDataArray[11], isConvert);
                    leadV3R = Utils.getStringByShortArray(_ecgDataArray[12], isConvert);
                    leadV4R = Utils.getStringByShortArray(_ecgDataArray[13], isConvert);
                    leadV7 = Utils.getStringByShortArray(_ecgDataArray[14], isConvert);
                    break;
                case LEAD_15_STANDARD_AFTER:
                    leadV1 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV2 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV3 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    leadV4 = Utils.getStringByShortArray(_ecgDataArray[9], isConvert);
                    leadV5 = Utils.getStringByShortArray(_ecgDataArray[10], isConvert);
                    leadV6 = Utils.getStringByShortArray(_ecgDataArray[11], isConvert);
                    leadV7 = Utils.getStringByShortArray(_ecgDataArray[12], isConvert);
                    leadV8 = Utils.getStringByShortArray(_ecgDataArray[13], isConvert);
                    leadV9 = Utils.getStringByShortArray(_ecgDataArray[14], isConvert);
                    break;
                case LEAD_15_STANDARD_RIGHT:
                    leadV1 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV2 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV3 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    leadV4 = Utils.getStringByShortArray(_ecgDataArray[9], isConvert);
                    leadV5 = Utils.getStringByShortArray(_ecgDataArray[10], isConvert);
                    leadV6 = Utils.getStringByShortArray(_ecgDataArray[11], isConvert);
                    leadV3R = Utils.getStringByShortArray(_ecgDataArray[12], isConvert);
                    leadV4R = Utils.getStringByShortArray(_ecgDataArray[13], isConvert);
                    leadV5R = Utils.getStringByShortArray(_ecgDataArray[14], isConvert);
                    break;
                // LEAD_18 needs 18 rows: V7 to V9 come from rows 15 to 17 and V3R to V5R from rows
                // 12 to 14.
                case LEAD_18:
                    leadV1 = Utils.getStringByShortArray(_ecgDataArray[6], isConvert);
                    leadV2 = Utils.getStringByShortArray(_ecgDataArray[7], isConvert);
                    leadV3 = Utils.getStringByShortArray(_ecgDataArray[8], isConvert);
                    leadV4 = Utils.getStringByShortArray(_ecgDataArray[9], isConvert);
                    leadV5 = Utils.getStringByShortArray(_ecgDataArray[10], isConvert);
                    leadV6 = Utils.getStringByShortArray(_ecgDataArray[11], isConvert);
                    leadV7 = Utils.getStringByShortArray(_ecgDataArray[15], isConvert);
                    leadV8 = Utils.getStringByShortArray(_ecgDataArray[16], isConvert);
                    leadV9 = Utils.getStringByShortArray(_ecgDataArray[17], isConvert);
                    leadV3R = Utils.getStringByShortArray(_ecgDataArray[12], isConvert);
                    leadV4R = Utils.getStringByShortArray(_ecgDataArray[13], isConvert);
                    leadV5R = Utils.getStringByShortArray(_ecgDataArray[14], isConvert);
                    break;
                default:
                    break;
            }
            XMLWriter writer = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            Document document = null;
            try {
                SAXReader saxReader = new SAXReader();
                // A failure to open or parse this asset leaves document null, so the method
                // returns null after closing the streams.
                inputStream = Utils.getStreamFromAsset(context, "templateValroFen.aecg.xml");
                document = saxReader.read(inputStream);
                Element rootElement = document.getRootElement();
                Element patients = rootElement.element("PCECG.Basic.DataModel.UdmPatient");
                patients.element("FirstName").setText(_patienInfoBean.getFirstName() == null ? "" : _patienInfoBean.getFirstName());
                patients.element("LastName").setText(_patienInfoBean.getLastName() == null ? "" : _patienInfoBean.getLastName());

                // The sex string is parsed and used as an index into Sex.values(), and the same
                // name goes into both SexCode and Sex. Text that is not a number, or an index out
                // of range, throws, and the inner catch logs it and stops the fill.
                patients.element("SexCode").setText(TextUtils.isEmpty(_patienInfoBean.getSex()) ? "" : PatientSettingConfigEnum.Sex.values()[Integer.parseInt(_patienInfoBean.getSex())].getName());
                patients.element("Sex").setText(TextUtils.isEmpty(_patienInfoBean.getSex()) ? "" : PatientSettingConfigEnum.Sex.values()[Integer.parseInt(_patienInfoBean.getSex())].getName());

                patients.element("BirthDate").setText(_patienInfoBean.getBirthdate() == null ? "" : _patienInfoBean.getBirthdate());

                // RaceCode receives the raw index, which may be negative. Race receives a name
                // taken from the index after clamping it to 0.
                patients.element("RaceCode").setText(String.valueOf(_patienInfoBean.getRace()));
                patients.element("Race").setText(PatientSettingConfigEnum.Race.values()[Math.max(_patienInfoBean.getRace(), 0)].getName());

                patients.element("ID").setText(_patienInfoBean.getPatientNumber() == null ? "" : _patienInfoBean.getPatientNumber());

                Element study = rootElement.element("PCECG.Basic.DataModel.UdmStudy");
                // The study UID is the patient number, so two exports of the same patient share
                // the same StudyUID.
                study.element("StudyUID").setText(_patienInfoBean.getPatientNumber() == null ? "" : _patienInfoBean.getPatientNumber());
                // StudyStatus is marked EXAMED only when a result bean was passed; otherwise the
                // template value stays.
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

                // A check time of 0 or less leaves registerDatetimeStr empty. Both
                // RegisterDatetime (kept from the template) and StudyDatetime (explicitly cleared
                // below) then lack a time.
                if (patientCaseBean.getCheckTime() > 0) {
                    registerDatetimeStr = DateUtil.stringFromDate(new Date(patientCaseBean.getCheckTime()), "yyyyMMddHHmmss.SSS");
                    study.element("RegisterDatetime").setText(registerDatetimeStr);
                }
                // StudyType is set whenever patientFrom is non-null, even when it is an empty
                // string. PatientSource needs a non-empty value.
                if (_patienInfoBean.getPatientFrom() != null) {
                    if (!_patienInfoBean.getPatientFrom().equals("")) {
                        study.element("PatientSource").setText(PatientSettingConfigEnum.PatientSource.getName(_patienInfoBean.getPatientFrom()));
                    }
                    study.element("StudyType").setText(context.getString(R.string.ecg_check));
                }
                if (patientCaseBean.getCheckCaseWorkMode() != null) {
                    study.element("StudyItem").setText(patientCaseBean.getCheckCaseWorkMode().getName());
                }
                // The device ID fills both StudyDevice and, further down, DeviceSerialNumber; both
                // keep their template values when it is empty.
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
                // The diagnosis text is built only when the result, the AI result and its
                // diagnosis bean all exist. The statements themselves come from the AI result
                // through the same Glasgow or standard branch as in makeHl7Xml.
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
                            // Worked example: statements A and B give the text "1 . A\t \t 2 . B\t
                            // \t ", with a trailing separator after the last one.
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
                    // The same blood pressure string is written to both the systolic and the
                    // diastolic element.
                    study.element("PatientSystolic").setText(_patienInfoBean.getBloodPressure());
                    study.element("PatientDiastolic").setText(_patienInfoBean.getBloodPressure());
                }
                if (!TextUtils.isEmpty(_patienInfoBean.getNowUseMedicine())) {
                    study.element("PatientDrug").setText(_patienInfoBean.getNowUseMedicine());
                }
                // This uses isPacemaker, while the HL7 makers use isDataPacemaker.
                study.element("UsePacemaker").setText(String.valueOf(_patienInfoBean.isPacemaker()));
                study.element("Ward").setText("");
                if (!TextUtils.isEmpty(_patienInfoBean.getBedNo())) {
                    study.element("SickbedNo").setText(_patienInfoBean.getBedNo());
                }
                study.element("PrintStatus").setText("");
                study.element("StudySource").setText("");
                // A fresh random UUID is generated for the series and for the waveform, so two
                // exports of the same case never produce identical files.
                rootElement.element("PCECG.Basic.DataModel.UdmSeries").element("SeriesUID").setText(UUID.randomUUID().toString());
                Element waveform = rootElement.element("PCECG.Basic.DataModel.UdmWaveform");
                waveform.element("InstanceUID").setText(UUID.randomUUID().toString());
                // HighFilter receives the ADS filter value and LowFilter the low-pass value. Both
                // getters must be non-null, which the readers in this class guarantee through
                // their defaults.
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
                // Without a result, a freshly constructed AiResultBean supplies the measurement
                // values, so each field gets that bean's default value rather than an empty
                // string.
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
                // SV1 and RV5 are written unscaled here, while makeHl7Xml multiplies the same
                // fields by 0.001.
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
                // LeadsCount is the total row count of the array. For an array from the list-mode
                // reader that includes the pace and zero rows; eight leads, for example, give 10.
                LeadsData.element("LeadsCount").setText(String.valueOf(_ecgDataArray.length));
                // The rate is fixed at 1000, and both the period and the per-lead count use the
                // length of row 0. Rows of other lengths are not reflected here.
                LeadsData.element("RhythmSamplesPerSecond").setText(String.valueOf(1000));
                LeadsData.element("RhythmSamplesPeriod").setText(String.valueOf(_ecgDataArray[0].length));
                LeadsData.element("RhythmSamplesCountPerLead").setText(String.valueOf(_ecgDataArray[0].length));
                LeadsData.element("RhythmSamplesBitsAllocated").setText("16");
                String bitsStored = "";
                // The bitsStored text depends on the lead type: 6, 9 and 12 for those modes, 15
                // for every 15-lead variant and 16 for LEAD_18. Any other type leaves it empty.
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
                // The lead names for the mode come from MainEcgManager without an extension, so
                // they follow the case's lead type, not an extended layout.
                List<String> leadNameList = MainEcgManager.getLeadNameArrayCurrentLeadModeList(BaseApplication.getInstance(), leadType, false, null);
                StringBuilder leadname = new StringBuilder();
                // The names are joined with slashes and the trailing slash is cut off; I, II and
                // III give I/II/III, and an empty list gives an empty string.
                for (String s : leadNameList) {
                    leadname.append(s);
                    leadname.append("/");
                }
                waveform2.element("LeadsName").setText(leadname.length() > 0 ? leadname.toString().substring(0, leadname.length() - 1) : "");
                StringBuilder sb = new StringBuilder();
                // For each lead name in mode order, the matching lead's sample string is appended
                // followed by one space. A name that matches nothing contributes no text. -aVR is
                // accepted as an alias, so an inverted-aVR layout still gets the aVR samples.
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
                // The file is written the same way as in the HL7 makers; any existing file at
                // filePath is truncated.
                FileUtil.createParentDirFile(filePath);
                File xmlfile = new File(filePath);
                if (!xmlfile.exists()) {
                    xmlfile.createNewFile();
                }
                outputStream = new FileOutputStream(xmlfile);
                writer = new XMLWriter(outputStream, format);
                writer.write(document);
                FileUtil.scanFile(context, xmlfile);
            } catch (Exception e) {
                // Once the template has been read, the document is still returned even if filling or writing failed
                KLog.e(Log.getStackTraceString(e));
            } finally {
                // Only the inner block's resources are closed here; nothing opened before the
                // inner try needs closing.
                close(writer, outputStream, inputStream);
            }
            return document == null ? null : document.asXML();
        } catch (Throwable throwable) {
            // Any Throwable from the outer block, such as an index error in the lead switch, is
            // passed on through rethrow instead of being returned as null.
            throw rethrow(throwable);
        }
    }


    /**
     * Fills the templateResult.xml asset with the patient attributes and with the measurements,
     * diagnoses, waveform and signature read from the case's stored result file, then returns the
     * text. No file is written. Null means only that the template could not be read, because later
     * exceptions are printed and the partly filled document is still returned.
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
            fiAtt.setText(patientInfoBean.getFirstName() == null ? "" : patientInfoBean.getFirstName());
            Attribute secondAtt = ele.attribute("SecondName");
            secondAtt.setText(patientInfoBean.getLastName() == null ? "" : patientInfoBean.getLastName());
            Attribute patientAtt = ele.attribute("PatientName");
            // PatientName comes from the archives name, and Gender from the raw sex string, with
            // no mapping to codes.
            patientAtt.setText(patientInfoBean.getArchivesName());
            Attribute sexAtt = ele.attribute("Gender");
            sexAtt.setText(patientInfoBean.getSex());
            // The age text from PatientInfoManager is parsed as an integer before getNetAge
            // converts it. Text that is not a number throws, and the catch ends the whole fill at
            // this point.
            String patientAge = PatientInfoManager.getInstance().getAge(patientInfoBean);
            if (!TextUtils.isEmpty(patientAge)) {
                String tempAge = RemoteDiagnosisCardIotManager.getNetAge(
                        Integer.parseInt(patientAge),
                        patientInfoBean.getBirthdate(), patientInfoBean.getAgeUnit());
                Attribute ageAtt = ele.attribute("PatientAge");
                ageAtt.setText(tempAge);
            }
            // Everything below depends on a stored result path. Without one, only the patient
            // attributes above are filled.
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
                        // HR, MaxHR and MinHR all receive the same single heart rate value.
                        hrAtt.setText(String.valueOf(aiResultBean.getHR()));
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
                        // The chest amplitudes follow the case's lead type, not the leadType
                        // parameter. LEAD_6 writes none, LEAD_9 writes RV5 and SV1, and every
                        // other type writes RV5, RV6, SV1 and SV2.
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
                        // The lead names use the leadType parameter together with the case's lead
                        // extension, so they label the per-lead rows and the waveform rows below.
                        List<String> leadNameList = MainEcgManager.getInstance().getLeadNameArrayCurrentLeadModeList(context, leadType, false, patientCaseBean.getLeadExtendEnum());
                        Element leadListEle = measureEle
                                .element("PCECG.Basic.DataModel.LeadMeasurements");
                        List<Element> eleList = leadListEle
                                .elements("LeadMeasurement");
                        // The i-th measured value, the i-th lead name and the i-th template
                        // LeadMeasurement element are paired, up to the shorter of the first two
                        // lists. Worked example: 12 values and 9 names fill 9 elements, and every
                        // template element from index 9 on is detached. The template must hold at
                        // least that many elements, or get(i) throws.
                        if (patientCaseBean.getCheckCaseWorkMode() != LeadWorkModeType.WORK_MODE_RR) {
                            // per-lead measurements are not written in RR work mode
                            int aiSize = measuredValueList.size();
                            int leadNameSize = leadNameList.size();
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
                            // Template rows beyond the filled count are removed, so the output
                            // lists only leads that have measurements.
                            for (int i = size; i < eleList.size(); i++) {
                                Element tempEle = eleList.get(i);
                                tempEle.detach();
                            }
                        }
                        // 诊断AI
                        Element aiEle = rootEle.element("PCECG.Basic.Result.DataModel.UdmAIDiagnosis");
                        DiagnosticStateEnum DiagnosticStateEnum = patientCaseBean
                                .getDiagnosticStateEnum();
                        // IsAiAnalysis="false" is added only for the DIAGNOSTIC_YES state; in
                        // every other state this code adds no such attribute.
                        if (DiagnosticStateEnum == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                            aiEle.addAttribute("IsAiAnalysis", "false");
                        }
                        AiResultDiagnosisBean AiDiagnoseBean = aiResultBean
                                .getAiResultDiagnosisBean();
                        // The diagnosis bean is read without a null check. If it is missing, the
                        // loop throws and the rest of the fill is skipped. Null item fields are
                        // written as empty attributes.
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
                        // Each Minnesota code becomes its own Item element; a null array adds
                        // none.
                        if (minnesotaCodeList != null) {
                            for (String minCode : minnesotaCodeList) {
                                Element tempMinEle = minEle
                                        .addElement("Item");
                                tempMinEle.addAttribute("MinnesotaCode",
                                        minCode);
                            }
                        }
                        // waveform
                        short[][] waveFormShort = aiResultBean.getWaveForm12();
                        // Filled only when there is at least one row and row 0 is non-empty. Every
                        // row is written with row 0's width, so a shorter row throws an index
                        // error.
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
                            // Rows are written up to the shorter of the waveform rows and the lead
                            // names, each labelled with the matching lead name. leadCount above
                            // still reports every waveform row.
                            int tempLength = Math.min(length, leadNameSize);
                            for (int i = 0; i < tempLength; i++) {
                                StringBuilder sb = new StringBuilder();
                                short[] waveForm = waveFormShort[i];
                                // every lead is written with the width of the first lead
                                for (int j = 0; j < leadWidth; j++) {
                                    short param = waveForm[j];
                                    // Worked example: a sample of 100 becomes 100000 / 1048.576 ≈
                                    // 95.37, then / 2.52 ≈ 37.84, and the cast truncates toward
                                    // zero to 37; -100 gives -37.
                                    float valuef = param * 1000.0f;
                                    short value = (short) (valuef / 1048.576f / 2.52f);
                                    // Values are separated by single spaces with no trailing space
                                    // after the last one.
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
                        // The signature bytes are Base64-encoded into the element text; without a
                        // picture the template text stays.
                        if (aiResultBean.getSignPicture() != null) {
                            signEle.setText(EncodeBase64
                                    .encode(aiResultBean.getSignPicture()));
                        }
                    }
                    EcgMacureResultEnum ecgMacureResultEnum = macureResultBean
                            .getEcgMacureResultEnum();
                    // The algorithm type is the result enum's ordinal, so reordering that enum
                    // changes the numbers written here.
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
            // Unlike the other makers, this method prints the stack trace instead of logging
            // through KLog; the partly filled document is still returned below.
            e.printStackTrace();
        } finally {
            // Only the template stream was opened, so the writer and output arguments are null.
            close(null, null, inputStream);
        }
        if (document != null) {
            // The declared encoding is set to GBK, so the declaration in the returned text names
            // GBK. The text itself is a Java string, and whoever stores it must encode it to
            // match.
            document.setXMLEncoding("GBK");
            return document.asXML();
        } else {
            return null;
        }
    }

    /**
     * Parses an HL7 aECG string like getEcgDataFromXml, but all eighteen lead codes are accepted,
     * rows always follow document order, and the fallback lead type counts the six limb leads.
     * When isUnCompressed is true, lead digits take the Base64/gzip path. The result is never
     * null; a parse failure returns the partly filled bean.
     */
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
            Element componentElement = rootElement.element("component");
            Element seriesElement = componentElement.element("series");
            Element component2 = seriesElement.element("component");
            Element sequenceSet = component2.element("sequenceSet");
            // The sequences are read from the fixed path component/series/component/sequenceSet; a
            // missing element throws, and the catch returns only what was set so far.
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
            // tmpEcgValues and valueNum are shared by the pace and lead branches, so the
            // placeholder rows are sized by whichever of them was parsed last.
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
            // The patient ID and name come from the same two layouts as in getEcgDataFromXml:
            // PatientID and name when present, otherwise the id extension and the author's
            // organization name.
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
                // Unlike getEcgDataFromXml, III, AVR, AVL and AVF are accepted here, so a full
                // 12-lead file yields twelve rows.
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
                    // Each lead, and the pace sequence too, overwrites the gain, so the stored
                    // gain comes from the last one of them in the document.
                    ecgGain = Util.parseFloat(scale.attribute("value").getText());

                    Element digitsElement = value.element("digits");

                    if (CODE_MDC_ECG_LEAD_PACE.equals(code)) {
                        // Pace digits are always split as plain text, whatever isUnCompressed
                        // says, and are kept apart from the lead rows.
                        tmpEcgValues = digitsElement.getText().split(" ");
                        if (tmpEcgValues != null && tmpEcgValues.length > 0) {
                            valueNum = tmpEcgValues.length;
                            paceEcgValueArray = new short[valueNum];
                            for (int j = 0; j < valueNum; j++) {
                                paceEcgValueArray[j] = Util.parseShort(tmpEcgValues[j]);
                            }
                        }
                    } else {
                        if (isUnCompressed) {
                            String digitsValue;
                            String tmpDigitsValue = new String(EncodeBase64.decode(digitsElement.getText()));
                            // When decoding yields an empty string, tmpEcgValues is cleared, so
                            // no row is added for this lead.
                            tmpEcgValues = null;
                            if (!TextUtils.isEmpty(tmpDigitsValue)) {
                                // Gzip is undone only when the original digits text passes the
                                // Base64 check; otherwise the decoded text is split as it is.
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
                        // A lead row is added only when splitting produced tokens, so the row
                        // count equals the number of lead sequences that held data.
                        if (tmpEcgValues != null && tmpEcgValues.length > 0) {
                            valueNum = tmpEcgValues.length;
                            ecgValueArray = new short[valueNum];
                            for (int j = 0; j < ecgValueArray.length; j++) {
                                ecgValueArray[j] = Util.parseShort(tmpEcgValues[j]);
                            }
                            ecgWaveList.add(ecgValueArray);
                        }
                    }
                }

                // This check runs for every sequence, including lead ones. Lead codes fall into
                // the else branch and match none of the setting codes there.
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
                        // ADS is parsed as a float, while the other filter settings are parsed as
                        // integers before the enum lookup.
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
                        // The value is an ordinal index into LeadType.values(). An index out of
                        // range throws, and the catch returns the bean without the lead array.
                        ecgDataInfoBean.setLeadType(EcgSettingConfigEnum.LeadType.values()[(Util.parseByte(leadTypeValue))]);
                    }

                }
            }
            ecgDataInfoBean.setEcgDataGain(ecgGain);
            // The array gets two extra rows, at the second-to-last and last index, for the pace
            // data (or zeros) and a zero row, both sized by valueNum.
            short[][] ecgDataArray = new short[ecgWaveList.size() + 2][];
            for (int i = 0; i < ecgWaveList.size(); i++) {
                ecgDataArray[i] = ecgWaveList.get(i);
            }
            if (paceEcgValueArray == null) {
                ecgDataArray[ecgDataArray.length - 2] = new short[valueNum];
            } else {
                ecgDataArray[ecgDataArray.length - 2] = paceEcgValueArray;
            }
            ecgDataArray[ecgDataArray.length - 1] = new short[valueNum];
            ecgDataInfoBean.setEcgDataArray(ecgDataArray);
            if (ecgDataInfoBean.getLeadType() == null) {
                // The fallback counts include the six limb leads and the two extra rows: 14 means
                // 12 leads, 17 means 15, 20 means 18 and 8 means 6. Any other count, such as 11
                // for nine leads, becomes LEAD_9.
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

            // The filter defaults match getEcgDataFromXml, so the makers' getValue() calls have a
            // value even when the source lacked these settings.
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
        // The bean is returned even after an exception, so callers must check its contents, such
        // as the lead array, rather than test for null.
        return ecgDataInfoBean;
    }

    /**
     * Each resource is closed on its own, so a failure on one does not stop the next. Failures are
     * logged and never thrown, and any argument may be null.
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
     * Returns the age in whole years as a positive number, or 0. When the unit is not YEAR, the
     * stored age is replaced by the current year minus the first "-"-separated field of the
     * birthdate. A null bean, age text that is not a number, a missing birthdate or a result of 0
     * or less all give 0.
     */
    private static int getAgeForYear(PatientInfoBean patientInfoBean) {
        if (patientInfoBean == null) {
            return 0;
        }
        int age = 0;
        try {
            // The age is parsed even when the unit is not YEAR, so age text that is not a number
            // returns 0 before the birthdate is consulted.
            age = Integer.parseInt(patientInfoBean.getAge());
            if (patientInfoBean.getAgeUnit() != PatientSettingConfigEnum.AgeUnit.YEAR) {
                String[] birthdateParts = patientInfoBean.getBirthdate().split("-");
                int year = Integer.parseInt(birthdateParts[0]);
                Calendar calendar = Calendar.getInstance();
                age = calendar.get(Calendar.YEAR) - year;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Worked example: age "5" with unit YEAR returns 5, while age "0" with unit YEAR returns
        // 0, as does any negative result.
        if (age > 0) {
            return age;
        }
        return 0;
    }

    /**
     * Copies up to ten custom patient fields into the elements Custom0 to Custom9, matched by
     * position. Each non-empty field is parsed with Gson as a JSON object. For every key, the
     * element text becomes key|value, so with several keys the last one iterated wins, and HashMap
     * gives no fixed order.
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
            // Null or empty fields are skipped and keep the template's Custom element text.
            if (objects.get(i) == null || TextUtils.isEmpty((String) objects.get(i))) {
                continue;
            }
            HashMap<String, Object> tmpMap = null;
            try {
                // Malformed JSON is silently ignored, leaving tmpMap null, so that field writes
                // nothing.
                tmpMap = new Gson().fromJson((String) objects.get(i), type);
            } catch (Exception e) {

            }
            if (tmpMap != null) {
                Set<String> keyset = tmpMap.keySet();
                for (String key : keyset) {
                    try {
                        // Worked example: {"a":"b"} in field 3 sets Custom3 to a|b. A value that
                        // is not a string, such as a number Gson reads as a Double, fails the
                        // cast, and a missing Custom element throws too. Either exception is
                        // printed, and that key is skipped.
                        element.element(CUSTOM + i).setText(key + "|" + (String) tmpMap.get(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Throws t as it is (a checked one wrapped in a RuntimeException); declared to return so that
     * callers can write "throw rethrow(t)".
     */
    private static RuntimeException rethrow(Throwable t) {
        // Unchecked exceptions and errors are thrown unchanged, so the caller sees the original
        // type and stack trace.
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        // Only checked throwables are wrapped. This method never returns normally; its return type
        // exists only for the "throw rethrow(t)" form.
        throw new RuntimeException(t);
    }
}
