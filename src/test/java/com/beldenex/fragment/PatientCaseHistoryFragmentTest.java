/*
 * Checks the case history page of one patient. Three cases are stored, two for H-7 and one for
 * H-8, and the page is opened on the first H-7 case. The list must show the patient id H-7 and
 * hold exactly two entries. Clicking the first entry must show the diagnosis rows, one for each
 * item of the explanation string array. record builds and inserts each case, and settle pumps the
 * main looper until a condition holds.
 */
package com.beldenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The case history of one patient: the list holds only that patient's cases, and choosing one
 * shows its measurement rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientCaseHistoryFragmentTest {

    /**
     * Each case gets its own data file named from the patient number and the check time, so two
     * cases of one patient do not share a file. For example, "H-7" with 1000000 gives
     * H-71000000.dat. If the insert fails, the test stops at the assertion here.
     */
    static PatientCaseBean record(String number, String name, long checkTime) throws Exception {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber(number);
        patient.setArchivesName(name);
        patient.setSex("1");
        patient.setAge("52");
        PatientCaseBean bean = new PatientCaseBean();
        bean.setArchivesBean(patient);
        bean.setCheckTime(checkTime);
        bean.setCreateTime(checkTime);
        bean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        bean.setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
        bean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
        bean.setUploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        bean.setCheckCaseLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        bean.setCheckCaseWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), number + checkTime + ".dat");
        try (FileOutputStream out = new FileOutputStream(data)) {
            // A single byte is written so that the data file exists and is not empty.
            out.write(new byte[]{1});
        }
        bean.setEcgDataPath(data.getPath());
        assertTrue(PatientCaseDaoLocal.insertItem(bean, false));
        return bean;
    }

    /**
     * Polls at most 250 times. Each round sleeps 20 ms of real time and then moves the main
     * looper's clock forward by 100 ms, stopping as soon as done is true. The final idle runs
     * whatever is already due, even when the condition never became true, so a timeout shows up
     * only in the assertions that follow.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job: the history page of a patient lists that patient's cases and opens one of them. */
    @Test
    public void historyListsThePatientsCasesAndOpensOne() throws Exception {
        // Clearing the store first keeps cases left by other tests out of the count of two.
        PatientCaseDaoLocal.deleteAllItem();
        PatientCaseBean first = record("H-7", "Chen Yi", 1_000_000L);
        record("H-7", "Chen Yi", 2_000_000L);
        record("H-8", "Sun Er", 3_000_000L);

        Bundle data = new Bundle();
        // The page gets the whole case under "patientCaseBean", inside a Bundle passed under
        // "data". The patient id checked below comes from this case.
        data.putParcelable("patientCaseBean", first);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("pageEnum", PageEnum.PATIENT_CASE_HISTORY)
                .putExtra("data", data);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // Right after setup the list may still be empty, so the test waits for its first entry.
        settle(() -> {
            RecyclerView shown = page.findViewById(R.id.rv_patientCase);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0;
        });

        assertEquals("H-7", ((TextView) page.findViewById(R.id.tv_patient_id)).getText().toString());
        RecyclerView list = page.findViewById(R.id.rv_patientCase);
        // H-8's case is not part of this patient's history, so only the two H-7 cases count.
        assertEquals(2, list.getAdapter().getItemCount());

        // The list is measured and laid out by hand at 800 by 1200 so that it creates its child
        // views. Without this, getChildAt(0) would have no view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        list.getChildAt(0).performClick();
        RecyclerView rows = page.findViewById(R.id.rv_diagnosis);
        // rows is looked up once, and the wait ends when its adapter has been set.
        settle(() -> rows.getAdapter() != null);

        assertEquals(View.VISIBLE, rows.getVisibility());
        // The row count must equal the length of the explanation string array.
        assertEquals(page.getResources().getStringArray(R.array.array_new_macure_explanin).length,
                rows.getAdapter().getItemCount());
    }
}
