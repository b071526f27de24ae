/*
 * Robolectric tests that drive the settings pages through their views and check the rules those
 * pages apply to typed input: caps, ranges, checks between fields, and what each edit leaves in
 * the temporary ConfigBean held by the SettingManager singleton. Each test types into an EditText
 * or clicks a view, then reads back the view's text, its error, the last toast or the bean. Pages
 * that fill or react later are awaited with the same polling loop: sleep 20 ms, idle the main
 * looper, and stop after 100 rounds, about two seconds. The assertions after each typed value rely
 * on the page reacting to setText without the looper being idled.
 */
package com.taltarex.fragment;

import static com.taltarex.fragment.SettingPageTestSupport.host;
import static com.taltarex.fragment.SettingPageTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;
import com.taltarex.backentity.SampleSettingBean;
import com.taltarex.entity.PatientQrCodeSettingBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingInputRulesTest {

    /**
     * Sets the text of the EditText with the given id; any text watcher the page attached runs
     * inside this call, which is why the tests read results straight after it.
     */
    private static void type(Activity page, int id, String value) {
        ((EditText) page.findViewById(id)).setText(value);
    }

    @Test
    public void theCycleTimeIsCappedAt60AndTheIntervalMayNotExceedIt() {
        Activity page = host(new SettingDetectFragment());
        SampleSettingBean sample = SettingManager.getInstance().getConfigBeanTemp().getSampleSettingBean();
        EditText cycleTime = page.findViewById(R.id.et_cycle_time);

        // 90 is past the cap, so the page rewrites its own field to 60 and stores 60, not 90.
        type(page, R.id.et_cycle_time, "90");
        assertEquals("60", cycleTime.getText().toString());
        assertEquals(60, sample.getCycleSampleTime());

        // With a 30-minute cycle an interval of 45 is longer than the cycle: the stored interval
        // stays at 1 instead of becoming 45, and the error is set on the cycle-time field, not on
        // the interval field.
        type(page, R.id.et_cycle_time, "30");
        type(page, R.id.et_cycle_interval, "45");
        assertEquals(1, sample.getCycleSampleInterval());
        assertNotNull(cycleTime.getError());

        // 10 fits inside the cycle of 30, so it is stored and the error on the cycle-time field is
        // cleared.
        type(page, R.id.et_cycle_interval, "10");
        assertEquals(10, sample.getCycleSampleInterval());
        assertNull(cycleTime.getError());

        // "05" is refused even though 5 would fit in the cycle: a value written with a leading
        // zero keeps the stored 10 and brings the error back.
        type(page, R.id.et_cycle_interval, "05");
        assertEquals(10, sample.getCycleSampleInterval());
        assertNotNull(cycleTime.getError());
    }


    @Test
    public void aQrCodeFieldShowsTheSampleCharactersOfItsOneBasedRange() throws Exception {
        // The QR-code rows are built after the page opens, so the loop below waits until the first
        // row has child views.
        CommonActivity page = open(PageEnum.SYSTEM_DEFEND).get();
        ViewGroup rows = page.findViewById(R.id.layout_qrcode_setting);
        for (int i = 0; i < 100 && ((ViewGroup) rows.getChildAt(0)).getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Every row shows the part of this sample text that falls inside its own start and end
        // positions.
        type(page, R.id.et_sample_content, "P12345-HANSON");

        // PATIENT_ID is 1-19: the range runs past the sample, so it is cut at its end.
        assertEquals("P12345-HANSON", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // SEX is 26-26: it starts past the sample, so nothing is shown.
        assertEquals("", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_endPos)).setText("6");
        // With the end set to 6 the first row shows characters 1 to 6 inclusive, so the range is
        // one-based and includes both ends.
        assertEquals("P12345", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // The end is stored as the string "6" in the first PatientQrCodeSettingBean, so the rows
        // on the page follow the order of getPatientQrCodeSettings.
        assertEquals("6", SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQrCodeSettings().get(0).getEndPos());
    }

    @Test
    public void aBirthDateWhoseStoredDayIsEmptyCanBeEdited() throws Exception {
        // If more than one entry has the BIRTHDATE type, the last one in the list is kept.
        PatientQrCodeSettingBean birth = null;
        for (PatientQrCodeSettingBean item : SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQrCodeSettings()) {
            if (item.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.BIRTHDATE) birth = item;
        }
        // Birth-date positions are comma-joined lists with a trailing comma; these give two parts,
        // 30-33 and 34-35, and the third part, the day, is empty.
        birth.setStartPos("30,34,");
        birth.setEndPos("33,35,");
        CommonActivity page = open(PageEnum.SYSTEM_DEFEND).get();
        ViewGroup rows = page.findViewById(R.id.layout_qrcode_setting);
        // Each row carries its bean as its tag, so the wait ends once the birth-date row exists.
        for (int i = 0; i < 100 && rows.findViewWithTag(birth) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        ((EditText) rows.findViewWithTag(birth).findViewById(R.id.et_startPos)).setText("31");

        // Only the first entry of the list changes; "34" and the trailing comma are kept, so the
        // empty day part does not stop the edit.
        assertEquals("31,34,", birth.getStartPos());
    }

    @Test
    public void anEmailPasswordBeginningWithZeroIsStoredWhole() {
        CommonActivity page = open(PageEnum.NET_SETTING).get();
        // The leading zero shows whether the password is treated as text or as a number.
        type(page, R.id.et_email_password, "0secret");
        // The password is stored exactly as typed, leading zero included.
        assertEquals("0secret", SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getSendEmailPassword());
    }

    @Test
    public void anFtpTestPortPastTheRangeIsCappedAt65535() throws Exception {
        CommonActivity page = open(PageEnum.NET_SETTING).get();
        type(page, R.id.et_ftp_ip, "127.0.0.1");
        // This value is past both the 65535 port limit and Java's int maximum of 2147483647.
        type(page, R.id.et_ftp_port, "99999999999");

        // The cap shows up only after the test click, and the field is rewritten later, so the
        // loop polls for it.
        page.findViewById(R.id.btn_ftp_test).performClick();
        EditText port = page.findViewById(R.id.et_ftp_port);
        for (int i = 0; i < 100 && !"65535".equals(port.getText().toString()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("65535", port.getText().toString());
    }

    /**
     * Measures the view exactly at 1200 by 800 and lays it out, then idles the looper; a
     * RecyclerView creates no view holders until it has been laid out, so without this
     * findViewHolderForAdapterPosition returns null.
     */
    private static void settle(android.view.View root) {
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1200, 800);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFileNameIsMadeOfTheTickedPartsJoinedByUnderscoresAndMayNotBeEmpty() {
        CommonActivity page = open(PageEnum.NET_SETTING).get();
        page.findViewById(R.id.iv_fileNameFormat_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the file-name dialog that the edit icon just opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView parts = dialog.findViewById(R.id.rv_filename);
        // Clearing unticks every part; confirming with nothing ticked is refused with the
        // not-empty toast.
        dialog.findViewById(R.id.tv_clear).performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(page.getString(R.string.setting_tip_select_not_null), SettingPageTestSupport.lastToast());

        // Clearing and confirming left the list without a layout, so it is laid out before its
        // holders are read.
        settle(parts);
        // Positions 0 and 3 are the patient-id and sex parts, as the expected text below shows;
        // the text follows list order, joined by "_".
        parts.findViewHolderForAdapterPosition(0).itemView.performClick();
        parts.findViewHolderForAdapterPosition(3).itemView.performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();

        String expected = page.getString(R.string.usercenter_text_patientinfo_id) + "_" + page.getString(R.string.usercenter_text_patientinfo_sex);
        assertEquals(expected, ((TextView) page.findViewById(R.id.tv_fileNameFormat)).getText().toString());
        // Exactly the two ticked parts reach the communication settings bean.
        assertEquals(2, SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getSelectedFilenameParameterBeanList().size());
    }

    @Test
    public void thePrinterModelListKeepsTheModelsThatHoldTheSearchTextWhateverItsCase() throws Exception {
        Activity page = host(new SettingReportFragment());
        page.findViewById(R.id.iv_model).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView models = dialog.findViewById(R.id.messageListView);
        // The count before filtering, which the filtered list must fall below.
        int all = models.getAdapter().getCount();

        ((EditText) dialog.findViewById(R.id.messageEditText)).setText("  dcp-l2 ");
        // The list is filtered later, so the loop waits until the count changes from the full
        // count.
        for (int i = 0; i < 100 && models.getAdapter().getCount() == all; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // The filter must keep at least one model and drop at least one.
        assertEquals(true, models.getAdapter().getCount() > 0 && models.getAdapter().getCount() < all);
        for (int i = 0; i < models.getAdapter().getCount(); i++) {
            // Each kept model, lower-cased, contains the search text.
            assertEquals(true, ((String) models.getAdapter().getItem(i)).toLowerCase().contains("dcp-l2"));
        }
    }

    @Test
    public void aStaticEthernetAddressIsCheckedFieldByFieldBeforeItIsApplied() {
        CommonActivity page = open(PageEnum.ETHERNET).get();
        ((android.widget.RadioButton) page.findViewById(R.id.ethernet_ip_input)).setChecked(true);
        type(page, R.id.et_ethernet_ip, "10.0.0.20");
        type(page, R.id.et_default_gateway, "10.0.0.1");
        // 300 is past 255, so this subnet mask is not a valid address.
        type(page, R.id.et_subnet_mask, "255.255.300.0");
        type(page, R.id.et_dns_first, "10.0.0.1");
        type(page, R.id.et_dns_second, "");

        page.findViewById(R.id.btn_ethernet_save).performClick();
        // The first save stops at the mask and says so in a toast.
        assertEquals(page.getString(R.string.setting_text_coumun_ethernet_tip_error_mask), SettingPageTestSupport.lastToast());

        type(page, R.id.et_subnet_mask, "255.255.255.0");
        // A DNS address with only three parts is refused once the mask is valid.
        type(page, R.id.et_dns_second, "10.0.0");
        page.findViewById(R.id.btn_ethernet_save).performClick();
        assertEquals(page.getString(R.string.setting_text_coumun_ethernet_tip_error_dns), SettingPageTestSupport.lastToast());
        // Neither refused save opened a dialog.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void turningTheScreenWhileTheEthernetSettingIsAppliedLeavesTheAppRunning() throws Exception {
        ActivityController<CommonActivity> controller = open(PageEnum.ETHERNET);
        // Saving starts applying the Ethernet setting with the page's default values.
        controller.get().findViewById(R.id.btn_ethernet_save).performClick();

        // The activity is recreated while the setting is being applied; the three-second sleep
        // gives the work started by the click time to end against the old activity.
        controller.recreate();
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();

        // The recreated page has its save button, so the app kept running through the recreate.
        assertNotNull(controller.get().findViewById(R.id.btn_ethernet_save));
    }
}
