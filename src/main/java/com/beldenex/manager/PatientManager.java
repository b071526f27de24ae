/*
 * Lazily created singleton whose jumpPatient packs a Bundle and opens PatientCaseInfoActivity with
 * it under the extra "data". The Bundle carries the tab, the page it came from, record and upload
 * ids, optional beans and an edit flag. destroy drops the instance so the next getInstance builds
 * a fresh one, and init does nothing.
 */
package com.beldenex.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldenex.activity.PatientCaseInfoActivity;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientCaseManageTabEnum;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.main.entity.dictionary.TopbarFromPageEnum;

public class PatientManager {
    private static PatientManager instance = null;

    private PatientManager() {
    }

    public static PatientManager getInstance() {
        if (instance == null) {
            instance = new PatientManager();
        }
        return instance;
    }

    public void init() {

    }

    public void destroy() {
        instance = null;
    }

    public void jumpPatient(Activity activity, PatientCaseManageTabEnum typeEnum, TopbarFromPageEnum pageEnum,
                            PatientInfoBean patientInfoBean, int recordID, String uploadId, PatientCaseBean bean) {
        Bundle data = new Bundle();
        // Enums travel as ordinals, so the receiving activity must decode them with the same
        // declaration order.
        data.putInt("patientCaseManageTabEnum", typeEnum.ordinal());
        if (bean != null) {
            data.putParcelable("patientCaseBean", bean);
        }

        // Page values other than the three handled here put no patientInfoPageFromEnum key at all.
        if (pageEnum == TopbarFromPageEnum.PAGE_PREVIEW_ECG_FREEZE) {
            data.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_FREEZE.ordinal());
        } else if (pageEnum == TopbarFromPageEnum.PAGE_PREVIEW_ECG) {
            data.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_PATIENT_CASE_MODIFY.ordinal());
        } else if (pageEnum == TopbarFromPageEnum.PAGE_APPOINTMENT) {
            data.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_ORDERLIST_MODIFY.ordinal());
        }
        // Both ids are always put, even when uploadId is null.
        data.putInt("recordId", recordID);
        data.putString("uploadId", uploadId);
        // The patient bean is attached only for the patient-info tab. Its edit state is still read
        // below whenever it is non-null.
        if (typeEnum == PatientCaseManageTabEnum.TYPE_PATIENT_INFO) {
            data.putParcelable("patientInfoBean", patientInfoBean);
        }
        // Editing is allowed unless the bean reports it cannot be edited; a null bean counts as
        // editable.
        if (patientInfoBean != null) {
            if (patientInfoBean.isCannotEdit()) {
                data.putBoolean("ifCanEditInfoState", false);
            } else {
                data.putBoolean("ifCanEditInfoState", true);
            }
        } else {
            data.putBoolean("ifCanEditInfoState", true);
        }
        Intent intent = new Intent(activity, PatientCaseInfoActivity.class);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }
}
