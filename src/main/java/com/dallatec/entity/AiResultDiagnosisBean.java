package com.dallatec.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The diagnosis of a measurement result: the diagnosis terms and the Minnesota codes. It is kept
 * in AiResultBean.arrDiagnosis as "JSON:" followed by makeJson's text.
 */
public class AiResultDiagnosisBean implements Serializable {
    /**
     * Gson uses the field names as JSON keys, so renaming these changes the text stored in
     * arrDiagnosis.
     */
    private List<MinnesotaCodeItemBean> diagnosis;
    private String[] minnesotacodes;

    public List<MinnesotaCodeItemBean> getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosisCode(List<MinnesotaCodeItemBean> diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String[] getMinnesotacodes() {
        return minnesotacodes;
    }

    public void setMinnesotacodes(String[] minnesotacodes) {
        this.minnesotacodes = minnesotacodes;
    }

    public static String makeJson(AiResultDiagnosisBean bean) {
        // A null bean gives the text "null".
        return new Gson().toJson(bean);
    }
}
