package com.util;

import android.text.TextUtils;

import com.beldenex.entity.PatientInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Tells which character set a scanned text fits, and reads the patient's custom fields.
 */
public class UniCodeUtil {

    /** Whether every character of the text is one of ISO-8859-1, i.e. bytes read as Latin-1. */
    public static boolean checkISO(String str) {
        return canEncode(str, "ISO-8859-1");
    }

    public static boolean checkGBK(String str) {
        return canEncode(str, "GBK");
    }

    public static boolean checkShiftjis(String str) {
        return canEncode(str, "Shift_JIS");
    }

    private static boolean canEncode(String str, String charset) {
        // A null text fits no set, and an empty text fits every set. A new encoder is made per
        // call because one CharsetEncoder must not be shared between threads.
        return str != null && Charset.forName(charset).newEncoder().canEncode(str);
    }

    /**
     * The value of the custom field labelled name. Each of the patient's ten custom slots holds a
     * JSON object of label to value; the first slot with the label gives it, null when none has.
     */
    public static String setCustomXmlNode(PatientInfoBean patientInfoBean, String name) {
        // Slots are searched from 0 to 9, so when several hold the same label, the lowest slot
        // wins.
        List<String> slots = Arrays.asList(patientInfoBean.getCustomPatientInfo0(), patientInfoBean.getCustomPatientInfo1(),
                patientInfoBean.getCustomPatientInfo2(), patientInfoBean.getCustomPatientInfo3(), patientInfoBean.getCustomPatientInfo4(),
                patientInfoBean.getCustomPatientInfo5(), patientInfoBean.getCustomPatientInfo6(), patientInfoBean.getCustomPatientInfo7(),
                patientInfoBean.getCustomPatientInfo8(), patientInfoBean.getCustomPatientInfo9());
        // Values are read as Object, so Gson gives numbers as Double: a stored 5 comes back as
        // "5.0".
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        for (String slot : slots) {
            if (TextUtils.isEmpty(slot)) {
                continue;
            }
            HashMap<String, Object> map;
            try {
                map = new Gson().fromJson(slot, type);
            } catch (Exception e) {
                // A slot that is not a JSON object is skipped, and the search goes on to the next
                // slot.
                continue;
            }
            // A label whose value is JSON null counts as absent, and later slots are still
            // searched.
            if (map != null && map.get(name) != null) {
                return String.valueOf(map.get(name));
            }
        }
        return null;
    }
}
