/*
 * Tests DetectManager, the singleton that takes raw board packets of ten rows and keeps a cache of
 * recent samples, the lead-off state and the drug-test queues. Setup shares one settings object
 * between SettingManager and MainEcgManager, so changing the lead type or electrode naming in a
 * test changes what both see. It also subscribes an observer that keeps the last lead-off list.
 * Packets come either from a live sampling thread or straight through handleEcgData. Lead-off
 * lists reach the observer through the main looper, so tests idle it before checking.
 */
package com.dallatec.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.dictionary.LeadSignalEnum;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadElectrodeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetectManagerTest {
    private Application app;
    private ConfigBean config;
    private List<Boolean> leadOff;
    /**
     * Keeps the last published list: one flag per electrode, in the order of the names
     * MainEcgManager returns.
     */
    private final Observer leadOffObserver = (key, from, data) -> leadOff = (List<Boolean>) data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same object is handed to MainEcgManager, so edits made through config reach both
        // managers.
        config = SettingManager.getInstance().getConfigBeanTemp();
        MainEcgManager.getInstance().setConfigBeanTemp(config);
        ObserverManager.getInstance().addObserver("notify_main_lead_off_state_update", leadOffObserver);
    }

    @After
    public void tearDown() {
        // The manager and the observer registry are singletons, so each test ends by destroying
        // the one and unsubscribing from the other.
        DetectManager.getInstance().destroy();
        ObserverManager.getInstance().removeObserver(leadOffObserver);
    }

    /** A second of raw board data (12-lead board): lead rows, pace row, lead-off row. */
    private static short[][] packet(int value, int leadOffBits) {
        // Row 1 carries the given value and row 9 the lead-off bits in every sample; all other
        // rows stay zero. For example, packet(5, 0) is a flat second at 5 with no lead off.
        short[][] data = new short[10][1000];
        for (int i = 0; i < 1000; i++) {
            data[1][i] = (short) value;
            data[9][i] = (short) leadOffBits;
        }
        return data;
    }

    @Test
    public void samplingStartsAndTheBoardsEcgArrives() throws Exception {
        DetectManager detectManager = DetectManager.getInstance();
        detectManager.sampleInit();
        detectManager.startSample();
        // Polls every 20 ms for up to 3 s until a full second, 1000 samples, has reached the
        // cache; on timeout it falls through to the assertions.
        long end = System.currentTimeMillis() + 3000;
        while (detectManager.getEcgDataArrayCacheBeginPos() < 1000 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        detectManager.stopSample();

        short[][] lastSecond = detectManager.getEcgDataArrayCacheLastData(1000);
        assertNotNull(lastSecond);
        assertEquals(10, lastSecond.length);
        short min = Short.MAX_VALUE, max = Short.MIN_VALUE;
        for (short v : lastSecond[1]) {
            min = (short) Math.min(min, v);
            max = (short) Math.max(max, v);
        }
        // a beat of lead II: the R wave rises about 1 mV above the S wave
        assertTrue(max - min > 1000);
        assertFalse(detectManager.isLeadOff());
        // Asking for more samples than the cache holds, here 20 s, returns null.
        assertNull(detectManager.getEcgDataArrayCacheLastData(20000));
    }

    @Test
    public void leadOffFlagsFollowTheElectrodesOfTheLeadTypeInTheOrderOfTheirNames() {
        DetectManager detectManager = DetectManager.getInstance();
        config.getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        config.getEcgSettingBean().setLeadElectrodeType(LeadElectrodeType.TYPE_AHA);
        // bit 0 LA, bit 3 V2
        detectManager.handleEcgData(packet(0, 0b1001));
        // The lead-off list is published through the main looper, so the looper is run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Bits 0 and 3 map to positions 0 and 5, which is where the names list puts LA and V2.
        assertEquals(Arrays.asList(true, false, false, false, false, true, false, false, false, false), leadOff);
        List<String> names = MainEcgManager.getInstance().getLeadStateLeadNames();
        assertEquals("LA", names.get(0));
        assertEquals("V2", names.get(5));
        // Switching the electrode naming renames the same positions without sending any data
        // again.
        config.getEcgSettingBean().setLeadElectrodeType(LeadElectrodeType.TYPE_IEC);
        names = MainEcgManager.getInstance().getLeadStateLeadNames();
        assertEquals("L", names.get(0));
        assertEquals("C2", names.get(5));
        // Any electrode being off makes the signal state NOISE_LEADOFF.
        assertEquals(LeadSignalEnum.NOISE_LEADOFF, detectManager.getLeadSignalEnumCurrent());

        // nine leads use V1, V3 and V5 only, so V2 off is not shown
        config.getEcgSettingBean().setLeadType(LeadType.LEAD_9);
        detectManager.handleEcgData(packet(0, 0b1000));
        shadowOf(Looper.getMainLooper()).idle();
        // Nine leads report seven electrodes.
        assertEquals(7, leadOff.size());
        assertFalse(leadOff.contains(true));
        assertFalse(detectManager.isLeadOff());

        // With every bit set, all electrodes are off; this is checked on the manager directly,
        // without running the looper.
        detectManager.handleEcgData(packet(0, 0xFFFF));
        assertTrue(detectManager.checkIfAllLeadOff());
    }

    @Test
    public void aDrugTestKeepsTheLastMinuteBeforeTheInjectionAndStoppingClearsIt() {
        DetectManager detectManager = DetectManager.getInstance();
        config.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_DRUG_TEST);
        // Drug-test mode makes the manager keep a contrast queue of the samples before the
        // injection.
        detectManager.startSampleTask(app, config, new PatientInfoBean(), EcgDataInfoBean.makeEcgDataInfoBean(null, new float[]{1, 1}, config), new CallBackCommon());
        for (int second = 0; second < 70; second++) {
            // Seventy seconds in which each packet's row 1 holds its own second number, so the
            // kept data shows which seconds survived.
            detectManager.handleEcgData(packet(second, 0));
        }
        int kept = 0;
        for (short[][] data : detectManager.getDrugTestContrastEcgDataQueue()) {
            // Sums the samples in each queued block, using row 0's length as that block's sample
            // count.
            kept += data[0].length;
        }
        // 60000 samples at 1000 per packet are 60 seconds, namely seconds 10 to 69.
        assertEquals(60000, kept);
        // the cache holds the last 10 s
        assertTrue(detectManager.checkDetectDataMax10Second());
        // The 10 s cache spans seconds 60 to 69: its last sample is 69 and its first is 60.
        assertEquals(69, detectManager.getEcgDataArrayCacheLastData(10000)[1][9999]);
        assertEquals(60, detectManager.getEcgDataArrayCacheLastData(10000)[1][0]);

        detectManager.setStartDrugTest(true);
        // Once the injection is marked, the next packet lands in the temporary queue.
        detectManager.handleEcgData(packet(70, 0));
        assertEquals(1, detectManager.getDrugTestTemporaryEcgDataQueue().size());

        // Stopping a running task returns true and clears the drug-test flag and the contrast
        // queue; a second stop, with nothing running, returns false.
        assertTrue(detectManager.stopSampleTask(true));
        assertFalse(detectManager.isSampleTaskIng());
        assertFalse(detectManager.isStartDrugTest());
        assertTrue(detectManager.getDrugTestContrastEcgDataQueue().isEmpty());
        assertFalse(detectManager.stopSampleTask(true));
    }
}
