/*
 * Loads the native local_dicom library at class initialisation and hands out one lazily created
 * instance, whose native method takes patient details, per-lead samples, an AI result, several
 * strings and an output path.
 */
package com.Valrofen.OmniEcg.jni;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.AiResultBean;

public class JniDicom {
    static {
        System.loadLibrary("local_dicom");
    }

    private static JniDicom instance;

    private JniDicom() {
    }

    public static JniDicom getInstance() {
        if (instance == null) {
            instance = new JniDicom();
        }
        return instance;
    }

    public native void creatDicomFile(PatientInfoBean patientInfo, short[][] leadData, AiResultBean aiResultBean, String rrStr, String optionStr, String txtAdd, String outPathStr);
}
