/*
 * Drives AppointmentManageFragment inside a bare AppCompatActivity, backed by the local
 * appointment store. appoint() stores the appointments, settle() waits for the fragment's load,
 * and laidOut() forces a layout so that cards can be read by index. Searches reach the fragment
 * only through ObserverManager notifications. The new button is checked through the intent
 * Robolectric records, and a card click through the patient archives that PatientInfoManager reads
 * back. Each test empties the store first, so every count depends only on what that test adds.
 */
package com.beldenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenex.activity.PatientCaseInfoActivity;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.AppointmentManager;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.AppointmentDaoLocal;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.utils.ObserverManager;
import com.main.R;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.HashMap;
import java.util.List;

/**
 * The appointments page: today's appointments are listed and searched, "new" opens the patient
 * page, and choosing a card makes its patient the one to record next.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentManageFragmentTest {

    /** An appointment as the patient page stores it. */
    static void appoint(String number, String name) {
        // The create time is the current time, so the appointment falls on today, the day the page
        // lists.
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber(number);
        patient.setArchivesName(name);
        patient.setSex("0");
        patient.setCheckLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        PatientCaseBean bean = new PatientCaseBean();
        bean.setArchivesBean(patient);
        bean.setCreateTime(System.currentTimeMillis());
        bean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        bean.setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
        bean.setDiagnosticStateEnum(DiagnosticStateEnum.TO_CHECK);
        // insertItem must report success, or the test fails here instead of later with a wrong
        // count.
        assertTrue(AppointmentDaoLocal.insertItem(bean, false));
    }

    /**
     * Polls the condition up to 250 times. Each round sleeps 20 ms of real time so work on other
     * threads can run, then advances the main looper clock by 100 ms: at most about 5 s real and
     * 25 s of looper time. The loop ends quietly on timeout and leaves the caller's assertion to
     * fail. The final idle runs whatever was posted after the last check.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at exactly 1200 by 1200 pixels, so the children read by index
     * afterwards reflect the adapter's current contents.
     */
    static RecyclerView laidOut(AppCompatActivity host) {
        RecyclerView list = host.findViewById(R.id.rv_orderList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 1200);
        return list;
    }

    /** Job: list, search, add, and start a recording from an appointment. */
    @Test
    public void appointmentsAreListedSearchedAddedAndRecorded() throws Exception {
        // The appointments are cleared through the case store, so the list starts empty before the
        // two below are added.
        PatientCaseDaoLocal.deleteAllItem();
        appoint("A100", "Zhou Jiu");
        appoint("A200", "Wu Shi");

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AppointmentManageFragment()).commitNow();
        RecyclerView shown = host.findViewById(R.id.rv_orderList);
        // Waits for the first load to show both appointments before searching, so a late load
        // can't replace the search result.
        settle(() -> shown.getAdapter().getItemCount() == 2);
        assertEquals(2, laidOut(host).getAdapter().getItemCount());

        HashMap<String, String> search = new HashMap<>();
        search.put("PATIENT_NAME", "Zhou");
        // A name condition under the key PATIENT_NAME with no second argument; the search string
        // matches only the A100 appointment, so one card remains.
        ObserverManager.getInstance().notify("notify_appointment_to_search", null, search);
        // Only an idle follows, so the filtered list is expected to be applied from the main
        // looper with no wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = laidOut(host);
        assertEquals(1, list.getAdapter().getItemCount());

        host.findViewById(R.id.dd_btn_new).performClick();
        // Robolectric records the started intent instead of launching the activity, so the target
        // is compared by class name.
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(PatientCaseInfoActivity.class.getName(), add.getComponent().getClassName());

        View card = list.getChildAt(0);
        // The card's id field shows the patient number behind an "ID:" prefix.
        assertEquals("ID:A100", ((TextView) card.findViewById(R.id.appointment_id)).getText().toString());
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the card stores its patient as the archives read from the application's config
        // and finishes the host activity.
        assertEquals("A100", PatientInfoManager.readConfigArchives(RuntimeEnvironment.getApplication()).getPatientNumber());
        assertTrue(host.isFinishing());
    }

    /** A search cleared before the first load has come in leaves the page to that load. */
    @Test
    public void searchClearedBeforeTheFirstLoadKeepsTheAppointments() throws Exception {
        PatientCaseDaoLocal.deleteAllItem();
        appoint("A300", "Zheng Shi");

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AppointmentManageFragment()).commitNow();
        // An empty condition map is sent right after the commit, before the first load has
        // finished; the wait below expects the one stored appointment to show anyway.
        ObserverManager.getInstance().notify("notify_appointment_to_search", null, new HashMap<String, String>());
        RecyclerView shown = host.findViewById(R.id.rv_orderList);
        settle(() -> shown.getAdapter().getItemCount() == 1);
        assertEquals(1, shown.getAdapter().getItemCount());
    }

    /** The appointment list reads its appointments back as cases to check. */
    @Test
    public void appointmentsAreReadBackAsCasesToCheck() {
        PatientCaseDaoLocal.deleteAllItem();
        appoint("A300", "Zheng Shiyi");
        // loadData with 0 and no conditions returns the whole store, and the appointment comes
        // back with the TO_CHECK state that appoint() gave it.
        List<PatientCaseBean> listed = AppointmentManager.getInstance().loadData(0, null).getAllCaseList();
        assertEquals(1, listed.size());
        assertEquals(DiagnosticStateEnum.TO_CHECK, listed.get(0).getDiagnosticStateEnum());
    }
}
