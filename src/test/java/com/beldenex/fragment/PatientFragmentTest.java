package com.beldenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.manager.PatientCaseManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The patient page as the main screen's archives button opens it: in local diagnosis it shows the
 * appointment and case lists and starts on the cases, with the recordings saved on this device, and opens a chosen one in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientFragmentTest {
    /** The patient page opened last. */
    private static ActivityController<CommonActivity> opened;

    /** The patient page as the archives button opens it, with one recording of the demo ECG stored. */
    static CommonActivity openWithOneRecording() throws Exception {
        return openWithRecordings("P100");
    }

    /** As above, with a recording of each patient number stored, a minute apart in that order. */
    static CommonActivity openWithRecordings(String... numbers) throws Exception {
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean()
                .setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        PatientCaseDaoLocal.deleteAllItem();
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < numbers.length; i++) {
            PatientInfoBean patient = new PatientInfoBean();
            patient.setPatientNumber(numbers[i]);
            patient.setArchivesName("Zhang San");
            EcgDataInfoBean recording = XmlUtil.getEcgDataFromXml(context,
                    context.getAssets().open("demo_ecg_data/wave_normal_history_001.xml"), false, -1);
            String path = SdLocal.getDataDatPath(context, numbers[i] + "_" + (20231114221320L + i * 100));
            assertTrue(EcgDataManager.saveEcgDataFileAll(context, path, recording, patient));
            assertTrue(EcgDataManager.getInstance().saveEcgDataRecord(patient, 1_700_000_000_000L + i * 60_000L, null, "",
                    path, SettingManager.getInstance().getConfigBeanTemp(), null, true, recording, null, "", 0));
        }

        Bundle bundle = new Bundle();
        bundle.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD.ordinal());
        bundle.putInt("recordId", -1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.PATIENT, bundle);
        opened = Robolectric.buildActivity(CommonActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        CommonActivity page = opened.get();
        TextView caseCount = page.findViewById(R.id.tv_patientCase_total_count);
        for (int i = 0; i < 100 && !caseCount.getText().toString().endsWith(":" + numbers.length); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void archivesPageOpensOnTheStoredCases() throws Exception {
        CommonActivity page = openWithOneRecording();
        TextView caseCount = page.findViewById(R.id.tv_patientCase_total_count);
        assertTrue(page.findViewById(R.id.btn_patientHistory).isSelected());
        assertEquals(page.getString(R.string.usercenter_text_case_manage_total_count) + ":1",
                caseCount.getText().toString());

        // the chosen case opens in the preview
        page.findViewById(R.id.btn_select_all).performClick();
        page.findViewById(R.id.btn_edit).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PageEnum.PREVIEW, preview.getSerializableExtra("pageEnum"));
    }

    /** Re-detect on one case, left without a choice, then on another case with Replace: the other case is the one replaced. */
    @Test
    public void redetectReplacesTheCaseChosenLast() throws Exception {
        CommonActivity page = openWithRecordings("P100", "P200");
        RecyclerView list = page.findViewById(R.id.rv_patientCase);
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 1200);
        // newest first: P200, then P100
        View first = list.getChildAt(0).findViewById(R.id.case_selected);
        View second = list.getChildAt(1).findViewById(R.id.case_selected);

        first.performClick();
        page.findViewById(R.id.btn_redetect).performClick();
        ShadowDialog.getLatestDialog().cancel();
        first.performClick();
        second.performClick();
        page.findViewById(R.id.btn_redetect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_replace).performClick();
        try {
            assertEquals("P100", PatientCaseManager.toReplaceCaseBen.getArchivesBean().getPatientNumber());
            assertTrue(page.isFinishing());
        } finally {
            // the next recording saved would take the place of the case
            PatientCaseManager.toReplaceCaseBen = null;
            opened.pause().stop().destroy();
        }
    }
}
