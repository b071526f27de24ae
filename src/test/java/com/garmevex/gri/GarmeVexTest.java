/*
 * Drives the GarmeVex analysis class directly. ECG data is loaded from an in-memory GriAsc or a
 * file path, then Analyse runs, and the tests read back the status, lead tables, measurement
 * matrix and statement names. Further tests cover the static checkValue, the mapping from the
 * library's numeric status to AnalysisStatus, and how StatementTuples joins, indents and skips
 * statement text. Each test builds its own GarmeVex on the Robolectric application context, which
 * also resolves the statement strings.
 */
package com.garmevex.gri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.main.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

/**
 * GarmeVex's own Java side, reached directly: the app only reaches it behind the Glasgow
 * authorisation, which no test passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarmeVexTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, so missing.asc below never exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void analysesTwelveLeadRecordingAsTheAppLoadsIt() {
        GarmeVex garmeVex = new GarmeVex(context);
        GriAsc griAsc = new GriAsc();
        griAsc.setEcg(new short[12][5000], 1000);
        garmeVex.LoadFromGriAsc(griAsc);

        assertEquals(AnalysisStatus.GRIERR_OK, garmeVex.Analyse());
        assertEquals(12, garmeVex.getNumberOfLeads());
        // The twelfth lead row carries the V6 id and is marked available.
        assertEquals(GriLeadId.GRI_LEADID_V6, garmeVex.measMatrix.leadMeas[11].LeadId);
        assertTrue(garmeVex.ecgLeads[11].isAvailable);
        // no statement found: only the summary statement
        assertEquals("gri_stmt_14_8", garmeVex.Statement_array_name[0]);
        assertNull(garmeVex.Statement_array_name[1]);
    }

    @Test
    public void unreadableInputEndsInTheTechnicalStatementOnly() {
        GarmeVex garmeVex = new GarmeVex(context);
        // One tuple is added before loading. After the failed load the count is 2 and both names
        // are the technical ones, so loading dropped the earlier tuple.
        garmeVex.statementTuples.addTuple((short) 5, (short) 1, 100);
        garmeVex.LoadFromGriAsc(new File(folder.getRoot(), "missing.asc").getPath());

        assertEquals(AnalysisStatus.GRIERR_PROC_INIT, garmeVex.Analyse());
        assertEquals(2, garmeVex.statementTuples.TupleCount);
        assertArrayEquals(new String[]{"gri_stmt_13_3", "gri_stmt_14_12"}, Arrays.copyOf(garmeVex.Statement_array_name, 2));
        // getInterpText gives the resolved strings of the same two resources, in the same order.
        assertArrayEquals(new String[]{context.getString(R.string.gri_stmt_13_3), context.getString(R.string.gri_stmt_14_12)},
                garmeVex.statementTuples.getInterpText());
    }

    @Test
    public void paediatricFileTakesV3AsV4RAndConvertsTheNativeMatrices() throws Exception {
        File asc = folder.newFile("child.asc");
        try (FileWriter out = new FileWriter(asc)) {
            // Sample rows are accepted with spaces or commas. Availability 0x6 sets bits 1 and 2
            // only, so the V3 column, taken as V4R, is loaded but marked unavailable.
            out.write("SamplingFrequency=500\nElectrodePositioning=1\nLeads=I,II,V3\nLeadAvailability=0x6\nData\n1 2 3\n4,5,6\n");
        }
        GarmeVex garmeVex = new GarmeVex(context);
        garmeVex.LoadFromGriAsc(asc.getPath());
        assertTrue(garmeVex.ecgLeads[1].isAvailable);
        assertFalse(garmeVex.ecgLeads[2].isAvailable);     // V4R (bit 13) not available
        // The second sample of the third column, taken from the row "4,5,6".
        assertEquals(6, garmeVex.ecgLeads[2].IntLead[1]);

        // Raw matrix entries are set before Analyse, which must convert them into the global and
        // per-lead measurement objects.
        garmeVex.measMatrix.GlobalScalarMeas[40] = 72;      // heart rate
        garmeVex.measMatrix.ScalarMeas[2][23] = 1200;       // R amplitude
        garmeVex.measMatrix.ScalarMeas[2][37] = 5;          // P morphology out of range
        assertEquals(AnalysisStatus.GRIERR_OK, garmeVex.Analyse());

        assertEquals(72, garmeVex.measMatrix.globalMeas.getHeartRate());
        LeadMeas v3 = garmeVex.measMatrix.leadMeas[2];
        assertEquals(GriLeadId.GRI_LEADID_V4R, v3.LeadId);
        assertEquals(1200, v3.getRAmplitude());
        // An out-of-range morphology value becomes GRI_UNDEFINED instead of being copied.
        assertEquals(GarmeVex.GRI_UNDEFINED, v3.getPMorphology());
    }

    @Test
    public void checkValueZeroesOnlyUnmeasuredValues() {
        GarmeVex garmeVex = new GarmeVex(context);
        garmeVex.measMatrix.globalMeas.setHeartRate((short) 72);
        garmeVex.measMatrix.leadMeas[14].setRAmplitude((short) -300);

        // Values that were set, including a negative amplitude, are kept; only values never
        // measured come back as 0.
        GarmeVex.checkValue(garmeVex);

        assertEquals(72, garmeVex.measMatrix.globalMeas.getHeartRate());
        assertEquals(0, garmeVex.measMatrix.globalMeas.getQTc());
        assertEquals(-300, garmeVex.measMatrix.leadMeas[14].getRAmplitude());
        assertEquals(0, garmeVex.measMatrix.leadMeas[14].getQDuration());
    }

    @Test
    public void libraryCodesMapToCoarseStatus() {
        GarmeVex garmeVex = new GarmeVex(context);
        // Two exact codes, two codes that share one status, two low codes, and one unknown code
        // that falls back to UNDEFINED; the message names the failing code.
        long[] codes = {1303, 1401, 14, 13, 4, 2, 999};
        AnalysisStatus[] expected = {AnalysisStatus.GRIERR_ANLYS_WAVETYPING, AnalysisStatus.GRIERR_ANLYS_NO_QRS,
                AnalysisStatus.GRIERR_ANLYS_MEAS_INVALID, AnalysisStatus.GRIERR_ANLYS_MEAS_INVALID,
                AnalysisStatus.GRIERR_PROC_JAVAFIELD, AnalysisStatus.GRIERR_PROC_INIT, AnalysisStatus.GRIERR_ANLYS_UNDEFINED};
        for (int i = 0; i < codes.length; i++) {
            garmeVex.LibAnalysisStatus = codes[i];
            assertEquals("code " + codes[i], expected[i], garmeVex.simplifyAnalysisStatus());
        }
    }

    @Test
    public void interpTextIndentsReasonsJoinsAdditionsAndSkipsBlanks() {
        // Capacity 5 holds the four tuples added. The fourth gets no text and is skipped as blank.
        StatementTuples tuples = new StatementTuples((short) 5);
        tuples.addTuple((short) 2, StatementTuples.GRITUPLE_TYPE_STATEMENT, 10);
        tuples.addTuple((short) 2, StatementTuples.GRITUPLE_TYPE_ADD_STATEMENT, 11);
        tuples.addTuple((short) 2, StatementTuples.GRITUPLE_TYPE_REASON, 12);
        tuples.addTuple((short) 3, StatementTuples.GRITUPLE_TYPE_STATEMENT, 13);
        tuples.Tuples[0].StatementText = "Sinus rhythm";
        tuples.Tuples[1].StatementText = "+ with 1st degree AV block";
        tuples.Tuples[2].StatementText = "PR interval long";

        // The addition loses its leading "+ " and joins the statement before it with a space,
        // while the reason is indented four spaces.
        assertArrayEquals(new String[]{"Sinus rhythm with 1st degree AV block", "    PR interval long"}, tuples.getInterpText());
    }

    @Test
    public void interpTextSkipsAnAdditionBeforeAnyStatement() {
        StatementTuples tuples = new StatementTuples((short) 2);
        tuples.addTuple((short) 2, StatementTuples.GRITUPLE_TYPE_ADD_STATEMENT, 11);
        tuples.addTuple((short) 2, StatementTuples.GRITUPLE_TYPE_STATEMENT, 10);
        tuples.Tuples[0].StatementText = "+ with 1st degree AV block";
        tuples.Tuples[1].StatementText = "Sinus rhythm";

        // An addition with no statement before it has nothing to join and is dropped.
        assertArrayEquals(new String[]{"Sinus rhythm"}, tuples.getInterpText());
    }
}
