/*
 * Drives the patient-entry page under Robolectric end to end. Each test opens the page as the
 * appointments page does: it lets PatientManager.jumpPatient start an Intent, then builds
 * PatientCaseInfoActivity from that Intent. It then waits in settle until the fields are filled.
 * Helpers find a field by its label text, type into it or set it through OnValueChangedListener,
 * press OK and collect any tip dialog's text. A saved case is then looked up by last name in the
 * local appointment store. The language mode lives in the shared SettingManager bean, so
 * englishAgain restores it after every test.
 */
package com.beldenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldenex.entity.ChoiceBean;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.PatientCaseManageTabEnum;
import com.beldenex.manager.PatientManager;
import com.beldenex.manager.localimpl.AppointmentDaoLocal;
import com.beldenex.adapter.MutiChoiceAdapter;
import com.beldenex.widget.OnValueChangedListener;
import com.common.activity.BaseSimpleActivity;
import com.lib.common.util.DateUtil;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.fragment.SettingPatientFragment;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Entering a patient: the appointments page opens the patient page (PatientManager.jumpPatient),
 * the user fills the fields, and saving stores a new appointment case, or shows why not.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientCaseInfoActivityTest {

    /**
     * The ID number every fill uses unless a test replaces it; the Chinese-language test needs it
     * to pass the ID check, and the first test expects it back unchanged.
     */
    public static final String VALID_ID_CARD = "11010519491231002X";

    /**
     * A test that switches to Chinese would otherwise leave ID-card checking on for whichever test
     * runs next.
     */
    @After
    public void englishAgain() {
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean()
                .setLanguageMode(SystemSettingConfigEnum.LanguageMode.ENGLISH);
    }

    /** The fields are inflated off the main thread and filled one second after start. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time so background inflation can progress, then advances
        // the main looper by 100 ms. After 250 rounds, about 5 s real and 25 s looper time, it
        // gives up without failing and leaves the caller's assertions to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Runs whatever the last round posted, whether or not done became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PatientCaseInfoActivity openNewPatient() throws InterruptedException {
        // A bare Activity stands in as the caller only so the Intent that jumpPatient starts can
        // be captured; building the page from it gives the page the same extras it gets in the
        // app.
        Activity appointments = Robolectric.buildActivity(Activity.class).setup().get();
        PatientManager.getInstance().jumpPatient(appointments, PatientCaseManageTabEnum.TYPE_PATIENT_INFO,
                TopbarFromPageEnum.PAGE_APPOINTMENT, null, 0, null, null);
        Intent intent = shadowOf(appointments).getNextStartedActivity();
        PatientCaseInfoActivity page = Robolectric.buildActivity(PatientCaseInfoActivity.class, intent).setup().get();
        // Done when the ID field holds the generated patient number.
        settle(() -> {
            // field throws AssertionError until the field exists, and lookups on half-built views
            // may throw; both count as not ready, so polling goes on.
            try {
                TextView id = field(page, page.getString(R.string.usercenter_text_patientinfo_id)).findViewById(R.id.et_patient);
                return id != null && id.getText().length() > 0;
            } catch (AssertionError | RuntimeException notYet) {
                return false;
            }
        });
        return page;
    }

    /** The field whose label ends with label (required labels start with '*'). */
    public static View field(Activity page, String label) {
        // Searches two levels, columns in layout_content and field views in each column. endsWith
        // lets a required label shown as "*Age" match the plain string resource. It returns the
        // whole field view, which tests cast to OnValueChangedListener.
        ViewGroup content = page.findViewById(R.id.layout_content);
        for (int c = 0; c < content.getChildCount(); c++) {
            ViewGroup column = (ViewGroup) content.getChildAt(c);
            for (int i = 0; i < column.getChildCount(); i++) {
                TextView property = column.getChildAt(i).findViewById(R.id.patient_property);
                if (property != null && property.getText().toString().endsWith(label)) {
                    return column.getChildAt(i);
                }
            }
        }
        // Throwing rather than returning null is what lets openNewPatient's poll treat a missing
        // field as not ready.
        throw new AssertionError("no field " + label);
    }

    /**
     * Writes straight into the field's et_patient text, so text listeners fire as they would for
     * typing; the typed-age test relies on this.
     */
    static void type(Activity page, int labelRes, String text) {
        ((TextView) field(page, page.getString(labelRes)).findViewById(R.id.et_patient)).setText(text);
    }

    /**
     * Only the arguments vary per test, e.g. an empty last name triggers the empty-field tip and
     * age "151" the range tip. Sex goes in as the enum ordinal and the birthday as "yyyy-MM-dd",
     * both through the field's setValue.
     */
    public static void fillRequired(PatientCaseInfoActivity page, String lastName, String age, String idCard) {
        type(page, R.string.usercenter_text_patientinfo_lastname, lastName);
        type(page, R.string.usercenter_text_patientinfo_firstname, "San");
        type(page, R.string.setting_text_patient_age, age);
        ((OnValueChangedListener) field(page, page.getString(R.string.usercenter_text_patientinfo_sex)))
                .setValue(PatientSettingConfigEnum.Sex.MAN.ordinal(), null);
        ((OnValueChangedListener) field(page, page.getString(R.string.usercenter_text_patientinfo_birth)))
                .setValue("1949-12-31", null);
        type(page, R.string.usercenter_text_patientinfo_idnumber, idCard);
    }

    static String save(PatientCaseInfoActivity page) throws InterruptedException {
        // Clears earlier dialogs so a tip from a previous save on the same page isn't read again.
        ShadowDialog.reset();
        page.findViewById(R.id.btn_info_ok).performClick();
        // Finishing means the save went through; a dialog means it was refused.
        settle(() -> page.isFinishing() || ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        // Returns null when no dialog appeared, which callers read as a successful save.
        return tip == null ? null : texts(tip.getWindow().getDecorView());
    }

    static String texts(View v) {
        // Depth-first concatenation of every TextView's text, one per line. Callers only check
        // containment, so the order and the button labels don't matter.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static PatientCaseBean appointment(String lastName) {
        // All stored appointments for a null user id; each test uses its own last name, so one
        // test's lookup can't match another's case.
        List<PatientCaseBean> list = AppointmentDaoLocal.queryListByUserId(null);
        for (PatientCaseBean bean : list) {
            if (lastName.equals(bean.getArchivesBean().getLastName())) return bean;
        }
        return null;
    }

    /** Job: a new patient entered from the appointments page is saved as a case to check. */
    @Test
    public void newPatientIsSavedAsAppointment() throws Exception {
        PatientCaseInfoActivity page = openNewPatient();
        fillRequired(page, "Zhang", "76", VALID_ID_CARD);
        // null here means no tip dialog was shown.
        assertEquals(null, save(page));

        assertTrue(page.isFinishing());
        // Appointments are the cases stored as TO_CHECK.
        PatientCaseBean saved = appointment("Zhang");
        assertNotNull(saved);
        assertEquals("76", saved.getArchivesBean().getAge());
        // Sex is stored as the ordinal in string form, as fillRequired set it.
        assertEquals(String.valueOf(PatientSettingConfigEnum.Sex.MAN.ordinal()), saved.getArchivesBean().getSex());
        assertEquals(VALID_ID_CARD, saved.getArchivesBean().getIdNumber());
        // No examination chosen: 12 leads, real-time sampling.
        assertEquals(EcgSettingConfigEnum.LeadType.LEAD_12, saved.getArchivesBean().getCheckLeadType());
    }

    /** A required field left empty, or an age out of range, stops the save with a tip. */
    @Test
    public void fieldChecksStopTheSave() throws Exception {
        PatientCaseInfoActivity page = openNewPatient();
        fillRequired(page, "", "40", VALID_ID_CARD);
        String tip = save(page);
        assertTrue(tip, tip.contains(page.getString(R.string.usercenter_text_patientinfo_unable_empty)));
        assertFalse(page.isFinishing());

        // Same page, now with the last name filled, so only the age of 151, out of range, can stop
        // this save.
        fillRequired(page, "Li", "151", VALID_ID_CARD);
        assertTrue(save(page).contains(page.getString(R.string.usercenter_message_tip_age_range_over_year)));
        assertFalse(page.isFinishing());
        // Neither refused save stored a case.
        assertEquals(null, appointment("Li"));
    }

    /** In Simplified Chinese the ID card number must be a valid resident ID (check character). */
    @Test
    public void idCardNumberIsValidatedInChinese() throws Exception {
        // Switched before the page opens; englishAgain restores English afterwards.
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean()
                .setLanguageMode(SystemSettingConfigEnum.LanguageMode.CHINESE);
        PatientCaseInfoActivity page = openNewPatient();
        // Differs from VALID_ID_CARD only in its last character, so the check character alone
        // makes it invalid.
        fillRequired(page, "Wang", "40", "110105194912310021");
        assertTrue(save(page).contains(page.getString(R.string.usercenter_text_patientinfo_idcard_err)));
        assertEquals(null, appointment("Wang"));

        type(page, R.string.usercenter_text_patientinfo_idnumber, VALID_ID_CARD);
        // Resets the page's click timer so this second OK press isn't dropped as too soon after
        // the first.
        page.setLastClickTime(0);
        save(page);
        assertNotNull(appointment("Wang"));
    }

    /** The ID card read by the camera gives the age in full years: a birthday still to come this year doesn't count. */
    @Test
    public void idCardScanGivesTheAgeInFullYears() throws Exception {
        PatientCaseInfoActivity page = openNewPatient();
        // The fortieth birthday falls tomorrow, so full years are 39, while subtracting years
        // alone would give 40.
        LocalDate born = LocalDate.now().plusDays(1).minusYears(40);
        String birthday = born.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Launches the camera activity; its Intent is taken and answered with RESULT_OK as if OCR
        // had read a card.
        page.startScarnIdNumber();
        Intent camera = shadowOf(page).getNextStartedActivity();
        // The OCR JSON carries the birthday twice, formatted in "birt" and embedded in "num"; only
        // the age derived from it is checked.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("OCRResult",
                "{\"name\":\"Zhao Liu\",\"sex\":\"男\",\"birt\":\"" + born.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "\",\"num\":\"110105" + birthday + "0015\"}"));
        // Lets the result handling's posted updates reach the fields.
        shadowOf(Looper.getMainLooper()).idle();

        TextView age = field(page, page.getString(R.string.setting_text_patient_age)).findViewById(R.id.et_patient);
        assertEquals("39", age.getText().toString());
    }

    /** Typing the age that a birthday gives keeps that birthday, also when its day is still ahead this year. */
    @Test
    public void typedAgeKeepsTheBirthdayItCameFrom() throws Exception {
        PatientCaseInfoActivity page = openNewPatient();
        // The birthday string uses the configured date format so it compares equal to what the
        // birthdate field returns.
        String format = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
        Calendar birth = Calendar.getInstance();
        // Thirty years back plus one day puts the birthday tomorrow: full years are 29, a bare
        // year difference 30.
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        String birthday = DateUtil.stringFromDate(birth.getTime(), format);
        OnValueChangedListener age = (OnValueChangedListener) field(page, page.getString(R.string.setting_text_patient_age));
        OnValueChangedListener birthdate = (OnValueChangedListener) field(page, page.getString(R.string.usercenter_text_patientinfo_birth));
        birthdate.setValue(birthday, -1);
        // The age field gets the birthday with YEAR as unit; its getValue is then the age text it
        // derived.
        age.setValue(birthday, PatientSettingConfigEnum.AgeUnit.YEAR.ordinal());
        String shown = age.getValue().toString();

        // Typing that same age back must leave the birthdate unchanged, not recompute it to a
        // different day.
        type(page, R.string.setting_text_patient_age, shown);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(birthday, birthdate.getValue().toString());
    }

    /** Settings -> Patient: optional fields ticked there show on the patient card. */
    @Test
    public void optionalFieldsTickedInTheSettingsShowOnThePatientCard() throws Exception {
        BaseSimpleActivity settings = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so the RecyclerView exists before the lookup.
        settings.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingPatientFragment()).commitNow();
        RecyclerView optional = settings.findViewById(R.id.rv_patientSetting_normalInput);
        List<ChoiceBean> rows = ((MutiChoiceAdapter) optional.getAdapter()).getDataList();
        for (int label : new int[]{R.string.setting_text_patient_height, R.string.setting_text_patient_email}) {
            for (int i = 0; i < rows.size(); i++) {
                if (!rows.get(i).getContent().equals(settings.getString(label))) continue;
                // findViewHolderForAdapterPosition returns null for rows not laid out, so the row
                // is scrolled to and the looper idled before clicking.
                optional.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                optional.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }

        // Opened only after the settings clicks, so the page is built with those choices in place.
        PatientCaseInfoActivity page = openNewPatient();
        // field throws when the label is absent, so the assertion holds whenever this line is
        // reached.
        assertNotNull(field(page, page.getString(R.string.setting_text_patient_height)));
        assertNotNull(field(page, page.getString(R.string.setting_text_patient_email)));
    }
}
