/*
 * Drives the factory test page of CommonActivity under Robolectric through its buttons. Each test
 * opens the page with open(), clicks, and then checks one of four things: the process-wide
 * Const.FILTER_ON flag, the local case store, the data folder, or the message in the latest
 * dialog. Work the page starts in the background is awaited by polling at most 300 times, 100 ms
 * apart, idling the main looper each time so callbacks it posts can run.
 */
package com.test.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;
import com.main.utils.Const;
import com.main.utils.SdLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The factory test page: its filter switches turn the process-wide filter flags on and off, it
 * makes test records from the bundled demo recording and analyses the test data files.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    /**
     * Opens the page the way the app does. A plain host activity calls startCommonActivity with
     * PageEnum.TEST, and the intent the host recorded is used to build the CommonActivity. The
     * closing idle runs any work the page posted during setup before a test reads its views.
     */
    private static CommonActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.TEST, null);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void filterButtonsToggleTheFilters() {
        CommonActivity activity = open();
        // FILTER_ON is static and outlives a test, so the test records its starting value and
        // checks against that rather than assuming off. The second click sets it back for later
        // tests.
        boolean filterOn = Const.FILTER_ON;
        Button filter = activity.findViewById(R.id.filterStateButton);
        String label = filter.getText().toString();

        filter.performClick();
        assertEquals(!filterOn, Const.FILTER_ON);
        // Only a change of label is required, not any particular text.
        assertNotEquals(label, filter.getText().toString());
        filter.performClick();
        assertEquals(filterOn, Const.FILTER_ON);
    }

    @Test
    public void makeDataSavesACaseFromTheDemoRecording() throws Exception {
        CommonActivity activity = open();
        ((EditText) activity.findViewById(R.id.makeDataEditText)).setText("1");

        activity.findViewById(R.id.makeDataButton).performClick();
        PatientCaseBean saved = null;
        // Polls for up to 300 × 100 ms = 30 s and stops at the first non-null last case. If
        // nothing is saved in that time, saved stays null and assertNotNull fails.
        for (int i = 0; i < 300 && saved == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            saved = PatientCaseDaoLocal.getCurrentLastItem();
        }
        assertNotNull(saved);
        assertEquals("DEMO0001", saved.getArchivesBean().getPatientNumber());
    }

    @Test
    public void testRecordsMadeTogetherEachKeepTheirOwnDataFile() throws Exception {
        CommonActivity activity = open();
        ((EditText) activity.findViewById(R.id.makeDataEditText)).setText("3");

        activity.findViewById(R.id.makeDataButton).performClick();
        // The expected text is the test_create_data_finish string formatted with 3 and 0, and the
        // dialog must show exactly this.
        String done = activity.getString(R.string.test_create_data_finish, 3, 0);
        assertEquals(done, awaitMessage(done));
        // Counts data files of the demo patient and leaves out result files. Three records made in
        // one run must give three separate files, not one file written over.
        File[] records = new File(SdLocal.getDataFolder(activity)).listFiles((dir, name) -> name.startsWith("DEMO0001_") && !name.contains("_result"));
        assertEquals(3, records.length);
    }

    @Test
    public void analysisOfTheTestDataCountsTheAnalysedFiles() throws Exception {
        CommonActivity activity = open();
        // The same demo asset is copied under two names, so the analysis has two files to count.
        for (String name : new String[]{"a.xml", "b.xml"}) {
            try (InputStream demo = activity.getAssets().open("demo_ecg_data/wave_normal_history_001.xml")) {
                Files.copy(demo, new File(SdLocal.getTestDataFolder(activity), name).toPath());
            }
        }

        activity.findViewById(R.id.analysisButton).performClick();
        String done = activity.getString(R.string.test_analysis_data_finish, 2, 0);
        assertEquals(done, awaitMessage(done));
    }

    /** Waits up to 30 s for the latest dialog to show the given message; returns what it shows. */
    private static String awaitMessage(String done) throws InterruptedException {
        String shown = null;
        // Rereads the latest dialog on every round because a newer dialog can replace it. The text
        // is null while there is no dialog or it has no messageTextView. The last text seen is
        // returned, so a failed assertEquals shows what the page last displayed.
        for (int i = 0; i < 300 && !done.equals(shown); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            TextView message = ShadowDialog.getLatestDialog() == null ? null
                    : ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView);
            shown = message == null ? null : message.getText().toString();
        }
        return shown;
    }
}
