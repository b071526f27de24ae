/*
 * Lists the formats and channels an ECG report can be exported to, each pairing a string resource
 * for its on-screen label with a value that spells the constant's own name. The label is resolved
 * only when getName is called, using the Context passed in, so it follows that context's language.
 */
package com.dallatec.entity.dictionary;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.main.R;

/**
 * <pre>
 * 功能描述: ECG检测界面的查看报告需要导出的类型
 * </pre>
 */
public enum EcgDataExportEnum {
    BLUETOOTH_PDF(R.string.main_text_export_bluetooth_pdf, "BLUETOOTH_PDF"),
    XML_VALROFEN_ECG(R.string.main_text_export_valrofen_xml, "XML_VALROFEN_ECG"),
    XML_HL7(R.string.main_text_export_hl7_xml, "XML_HL7"),
    PDF(R.string.main_text_export_pdf, "PDF"),
    BMP(R.string.main_text_export_bmp, "BMP"),
    DAT(R.string.main_text_export_dat, "DAT"),
    SCP(R.string.main_text_export_scp, "SCP"),
    JPG(R.string.main_text_export_jpg, "JPG"),
    DICOM(R.string.main_text_export_dicom, "DICOM"),
    EMAIL(R.string.main_text_export_email, "EMAIL");

    @StringRes
    private int nameResId;
    /**
     * Holds a String equal to name() in every constant, but is typed as Object, so callers must
     * cast it.
     */
    private Object value;

    EcgDataExportEnum(@StringRes int nameResId, Object value) {
        this.nameResId = nameResId;
        this.value = value;
    }

    public String getName(@NonNull Context context) {
        return context.getString(nameResId);
    }

    public Object getValue() {
        return value;
    }
}
