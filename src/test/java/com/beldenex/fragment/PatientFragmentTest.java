package com.beldenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.main.R;
import com.main.utils.SdLocal;
import com.main.utils.XmlUtil;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The patient page as the main screen's archives button opens it: in local diagnosis it shows the
 * appointment and case lists and starts on the cases, with the recordings saved on this device, and opens a chosen one in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientFragmentTest {

    /** The patient page as the archives button opens it, with one recording of the demo ECG stored. */
    static CommonActivity openWithOneRecording() throws Exception {
        // The case lists are shown in local diagnosis, so the mode is set before the page opens.
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean()
                .setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        // Cleared so the total count reads exactly ":1".
        PatientCaseDaoLocal.deleteAllItem();
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P100");
        patient.setArchivesName("Zhang San");
        Context context = RuntimeEnvironment.getApplication();
        EcgDataInfoBean recording = XmlUtil.getEcgDataFromXml(context,
                context.getAssets().open("demo_ecg_data/wave_normal_history_001.xml"), false, -1);
        String path = SdLocal.getDataDatPath(context, "P100_20231114221320");
        assertTrue(EcgDataManager.saveEcgDataFileAll(context, path, recording, patient));
        // 1_700_000_000_000L is the check time stored with the record.
        assertTrue(EcgDataManager.getInstance().saveEcgDataRecord(patient, 1_700_000_000_000L, null, "",
                path, SettingManager.getInstance().getConfigBeanTemp(), null, true, recording, null, "", 0));

        Bundle bundle = new Bundle();
        // Passed as an ordinal with recordId -1, the way the archives button opens the page.
        bundle.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD.ordinal());
        bundle.putInt("recordId", -1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.PATIENT, bundle);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView caseCount = page.findViewById(R.id.tv_patientCase_total_count);
        // Up to 100 rounds of 50 ms, about 5 s, until the total ends with ":1". It returns either
        // way; callers assert.
        for (int i = 0; i < 100 && !caseCount.getText().toString().endsWith(":1"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void archivesPageOpensOnTheStoredCases() throws Exception {
        CommonActivity page = openWithOneRecording();
        TextView caseCount = page.findViewById(R.id.tv_patientCase_total_count);
        // The page starts on the cases tab.
        assertTrue(page.findViewById(R.id.btn_patientHistory).isSelected());
        assertEquals(page.getString(R.string.usercenter_text_case_manage_total_count) + ":1",
                caseCount.getText().toString());

        // the chosen case opens in the preview
        page.findViewById(R.id.btn_select_all).performClick();
        // With the case selected, edit starts the preview.
        page.findViewById(R.id.btn_edit).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PageEnum.PREVIEW, preview.getSerializableExtra("pageEnum"));
    }
}
