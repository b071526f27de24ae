package com.dallatec.manager;

import android.content.Context;
import android.os.SystemClock;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.FilterParamBean;
import com.dallatec.entity.dictionary.LeadOffStateEnum.LeadOffStateEnumAHA;
import com.dallatec.entity.dictionary.LeadSignalEnum;
import com.dallatec.task.AutoCycleSampleTask;
import com.dallatec.task.AutoPreSampleTask;
import com.dallatec.task.AutoRealtimeSampleTask;
import com.dallatec.task.AutoTriggerSampleTask;
import com.dallatec.task.BaseSampleTask;
import com.dallatec.task.DrugTestSampleTask;
import com.dallatec.task.EcgEventSampleTask;
import com.dallatec.task.FrankSampleTask;
import com.dallatec.task.HRVSampleTask;
import com.dallatec.task.Lead12ExtensionSampleTask;
import com.dallatec.task.ManualSampleTask;
import com.dallatec.task.RRSampleTask;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.WaveEncodeUtil;
import com.ralravia.Constants;
import com.ralravia.EcgBlock;
import com.ralravia.EcgBlockCreatedListener;
import com.ralravia.EcgSampleGenerator;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSampleDataFrequency;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;
import com.taltarex.manager.SettingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sampling from the acquisition board. A reader thread takes the board's packets of raw ECG
 * (JniSample.sampleRead; in demo mode the packets come from the ECG of com.ralravia instead) and
 * hands each to handleEcgData: it is kept in a 10-second cache, filtered and switched to leads
 * for the real-time view (MainEcgManager.addEcgData) and passed to the running sampling task; once a
 * second the lead-off list, the lead signal state and the heart rate are sent to the pages
 * (ObserverManager). Drug tests keep the ECG before the injection here until it is confirmed.
 */
public class DetectManager implements EcgBlockCreatedListener {
    /**
     * This holds 10 s of samples of every row, and the heart rate and getEcgDataArrayCacheLastData
     * read from it.
     */
    private static final int CACHE_LENGTH = 10 * Constants.SAMPLE_RATE;
    /** Drug test: at most 60 s before the injection are kept for comparison. */
    private static final int DRUG_TEST_CONTRAST_LENGTH = 60 * Constants.SAMPLE_RATE;
    /** Samples a packet when the data comes from the demo ECG. */
    private static final int DEMO_PACKET_SAMPLES = 40;
    /** Lead-off bit of each electrode, by LeadOffStateEnumAHA ordinal (LA, LL, RA, RL, V1..V5R). */
    private static final int[] ELECTRODE_BITS = {0, 1, 14, 15, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    /** Board counts a microvolt (one count is 0.9536 uV). */
    private static final float COUNTS_PER_UV = 1 / 0.9536f;

    private static DetectManager instance;

    private Context context;
    private short[][] ecgDataArrayCache;
    /** Samples held in the cache; the next packet goes there. */
    private int ecgDataArrayCacheBeginPos = 0;
    /**
     * The reader compares itself with this field on every packet without taking a lock.
     */
    private volatile Thread readThread;
    private EcgSampleGenerator demoGenerator;
    private volatile BaseSampleTask sampleTask;

    /** Lead-off bits of the last sample; every electrode counts as off until data comes. */
    private short leadOffState = (short) 0xFFFF;
    private LeadSignalEnum leadSignalEnumCurrent = LeadSignalEnum.NOISE_NORMAL;
    private long pacemakerTime = -1;
    private int samplesSinceNotify = 0;
    /** State of the live wave's filters, a row of each channel (filterLiveWave). */
    private double[][] liveFilterState = new double[0][];

    /**
     * These flags are set through the public setters outside handleEcgData's lock and read on the
     * reader thread.
     */
    private volatile boolean startDrugTest = false;
    private volatile boolean saveDrugTest = false;
    private int drugTestInjectTime = 0;
    private final LinkedBlockingQueue<short[][]> drugTestContrastEcgDataQueue = new LinkedBlockingQueue<>();
    private int drugTestContrastLength = 0;
    private final LinkedBlockingQueue<short[][]> drugTestTemporaryEcgDataQueue = new LinkedBlockingQueue<>();
    private final List<Integer> drugTestContrastHeartList = new ArrayList<>();

    private DetectManager() {
        ecgDataArrayCache = new short[channelNum()][CACHE_LENGTH];
    }

    public static synchronized DetectManager getInstance() {
        if (instance == null) {
            instance = new DetectManager();
        }
        return instance;
    }

    /**
     * Rows of a packet: the channels of the board, the pace row and the lead-off row.
     */
    private static int channelNum() {
        // 16 rows are 14 channels plus the pace and lead-off rows, and 10 rows are 8 channels plus
        // those two.
        return Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18 ? 16 : 10;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Opens the board at start-up, with the packet rate of the settings.
     */
    public void sampleInit() {
        JniSample.getInstance().sampleInit(channelNum());
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLeadSampleDataFrequency() == LeadSampleDataFrequency.TYPE_HIGH) {
            JniSample.getInstance().sendSampleFrequencyHigh();
        } else {
            JniSample.getInstance().sendSampleFrequencyNormal();
        }
    }

    /**
     * The board starts streaming and the reader thread takes its packets until stopSample.
     */
    public synchronized void startSample() {
        // Only one reader runs at a time, and a second start does nothing until stopSample clears
        // readThread.
        if (readThread != null) {
            return;
        }
        JniSample.getInstance().sampleStart();
        readThread = new Thread(() -> {
            // A reader left over from an earlier start ends at its next packet.
            while (readThread == Thread.currentThread()) {
                short[][] packet = JniSample.getInstance().sampleRead();
                // A null packet ends this reader, but readThread still points at it, so
                // startSample returns without starting another reader until stopSample clears it.
                if (packet == null) {
                    break;
                }
                // stopSample can run while sampleRead blocks, so the owner check is repeated
                // before the packet is used. In demo mode the board's packets are still read but
                // dropped, and the demo generator supplies the packets instead.
                if (demoGenerator == null && readThread == Thread.currentThread()) {
                    handleEcgData(packet);
                }
            }
        }, "DetectManager");
        readThread.start();
    }

    public synchronized void stopSample() {
        JniSample.getInstance().sampleStop();
        // The old reader is not joined and may still be inside sampleRead when the next
        // startSample creates a new one.
        readThread = null;
    }

    /**
     * The app closes: sampling stops and the next getInstance starts afresh.
     */
    public void destroy() {
        // A task waiting for the user to confirm may refuse to stop here, but the board is stopped
        // either way.
        stopSampleTask(false);
        stopSample();
        updateDemoWaveData(DemoMode.DEMOMODE_CLOSE);
        // instance is cleared under the class lock that the static synchronized getInstance holds,
        // so a later getInstance builds a new manager.
        synchronized (DetectManager.class) {
            instance = null;
        }
    }

    /**
     * Demo mode shows the demo ECG instead of the board's.
     */
    public synchronized void updateDemoWaveData(DemoMode demoMode) {
        if (demoMode == DemoMode.DEMOMODE_CLOSE) {
            if (demoGenerator != null) {
                demoGenerator.stop();
                demoGenerator = null;
            }
        } else if (demoGenerator == null) {
            try {
                // The generator calls onEcgBlockCreated with blocks of DEMO_PACKET_SAMPLES
                // samples. If the constructor throws, demoGenerator stays null and the board's
                // packets keep being used.
                demoGenerator = new EcgSampleGenerator(DEMO_PACKET_SAMPLES, this);
                demoGenerator.start();
            } catch (IOException e) {
                KLog.e(e.getMessage());
            }
        }
    }

    /**
     * A block of the demo ECG (leads I, II, V1..V6 in microvolts) as a packet of the board, every
     * electrode on; 18-lead boards make V7..V9 from V4..V6 and V3R..V5R from V1..V3 mirrored.
     */
    @Override
    public void onEcgBlockCreated(EcgSampleGenerator sender, EcgBlock block) {
        short[][] samples = block.getSamples();
        int rows = channelNum();
        short[][] packet = new short[rows][samples[0].length];
        for (int r = 0; r < rows - 2; r++) {
            for (int i = 0; i < samples[0].length; i++) {
                // Rows 0..7 copy I, II and V1..V6. Rows 8..10 (V7..V9) are V4..V6 times 0.6, and
                // rows 11..13 (V3R..V5R) are V1..V3 times -0.5. A 10-row board fills rows 0..7
                // only.
                float uv = r < 8 ? samples[r][i] : r < 11 ? samples[r - 3][i] * 0.6f : -samples[r - 9][i] * 0.5f;
                // 1000 uV gives 1000 / 0.9536 = 1048.7, which is cast down to 1048 counts. The
                // pace and lead-off rows stay 0, meaning no pulse and every electrode on.
                packet[r][i] = (short) (uv * COUNTS_PER_UV);
            }
        }
        handleEcgData(packet);
    }

    /**
     * One packet of raw ECG: rows of channels, then the pace row, then the lead-off row.
     */
    public synchronized void handleEcgData(short[][] data) {
        int len = data[0].length;
        addEcgDataArrayCache(data);
        // The lead-off value is taken from the packet's last sample in the last row, and a bit of
        // 1 is an electrode that is off.
        leadOffState = data[data.length - 1][len - 1];
        // The second-to-last row is the pace row. A pulse there stamps the uptime that
        // isPacemakerRealTime measures from.
        if (WaveEncodeUtil.isAddPacemaker(data[data.length - 2])) {
            pacemakerTime = SystemClock.uptimeMillis();
        }

        ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
        if (configBean != null) {
            short[][] leadData = WaveEncodeUtil.leadDataSwitch(filterLiveWave(data, configBean), configBean.getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA,
                    configBean.getEcgSettingBean().getLeadType(), SettingManager.getInstance().checkIfAddPaceFlagCurrentPatient());
            MainEcgManager.getInstance().addEcgData(leadData);
        }

        // sampleTask is read once, because stopSampleTask on another thread can set it to null
        // between the checks below.
        BaseSampleTask task = sampleTask;
        if (task instanceof DrugTestSampleTask) {
            // Before the injection, packets go to the contrast queue, which is trimmed from its
            // head to at most DRUG_TEST_CONTRAST_LENGTH samples. After the injection they wait in
            // the temporary queue until saving is on, and from then on they go straight to the
            // task's file.
            if (!startDrugTest) {
                drugTestContrastEcgDataQueue.offer(data);
                drugTestContrastLength += len;
                // Whole packets are removed, so the queue can hold up to one packet less than the
                // limit. With 40-sample packets it holds between the limit minus 39 and the limit.
                while (drugTestContrastLength > DRUG_TEST_CONTRAST_LENGTH) {
                    drugTestContrastLength -= drugTestContrastEcgDataQueue.poll()[0].length;
                }
            } else if (!saveDrugTest) {
                drugTestTemporaryEcgDataQueue.offer(data);
            } else {
                task.saveEcgDataFile(data);
            }
        } else if (task != null) {
            task.sampleEcgData(data);
        }

        // Counting is in samples, not wall time, so the state goes out after each SAMPLE_RATE
        // samples of data and never while data stops. The reset to 0 drops the overshoot of the
        // last packet.
        samplesSinceNotify += len;
        if (samplesSinceNotify >= Constants.SAMPLE_RATE) {
            samplesSinceNotify = 0;
            notifyDetectState(task);
        }
    }

    /**
     * The live wave's copy of a packet: while Const.FILTER_ON its channels are low-passed at the
     * chosen low pass (the EMG filter, else the low pass filter; Off passes them) and, while
     * Const.FILTER_ON_HP, high-passed at the baseline filter; pace and lead-off rows stay. Tasks
     * record the raw packet, with these filters in its EcgDataInfoBean.
     */
    private short[][] filterLiveWave(short[][] data, ConfigBean configBean) {
        if (!Const.FILTER_ON) {
            return data;
        }
        EcgSettingBean setting = configBean.getEcgSettingBean();
        FilterParamBean param = new FilterParamBean();
        param.setEmg(((Number) setting.getFilterEmg().getValue()).intValue());
        // An EMG filter above 0 overrides the low pass filter. A low pass of 0 gives a coefficient
        // of 1, which passes the signal through.
        param.setLowpass(param.getEmg() > 0 ? param.getEmg() : ((Number) setting.getFilterLowpass().getValue()).intValue());
        // An ads of 0 (FILTER_ON_HP off, or the baseline filter off) skips the high pass stage.
        param.setAds(Const.FILTER_ON_HP ? ((Number) setting.getFilterBaseline().getValue()).doubleValue() : 0);
        // This is the coefficient of a one-pole low pass, 1 - e^(-2*pi*fc/fs), and 1 passes the
        // input through. With fs 1000 and a 35 Hz low pass it is about 0.197.
        double lowPass = param.getLowpass() > 0 ? 1 - Math.exp(-2 * Math.PI * param.getLowpass() / Constants.SAMPLE_RATE) : 1;
        // This is the pole of a one-pole high pass, e^(-2*pi*fc/fs). With fs 1000 and a 0.67 Hz
        // baseline filter it is about 0.9958, and the nearer to 1 it is, the less slow content is
        // removed.
        double highPass = Math.exp(-2 * Math.PI * param.getAds() / Constants.SAMPLE_RATE);
        // The state is rebuilt only when the number of channels changes. Otherwise each channel
        // keeps its filter state from one packet to the next, so the wave has no step at packet
        // edges.
        if (liveFilterState.length != data.length - 2) {
            liveFilterState = new double[data.length - 2][];
        }
        // clone copies only the row references. The pace and lead-off rows stay the input's own
        // arrays, and each channel row is replaced below by a new array, so the raw packet that
        // the cache and the task get is left unchanged.
        short[][] filtered = data.clone();
        for (int r = 0; r < liveFilterState.length; r++) {
            // low pass output, its previous value and the high pass output, from the first sample on
            double[] state = liveFilterState[r] != null ? liveFilterState[r] : (liveFilterState[r] = new double[]{data[r][0], data[r][0], 0});
            filtered[r] = new short[data[r].length];
            for (int i = 0; i < data[r].length; i++) {
                state[0] += lowPass * (data[r][i] - state[0]);
                // The high pass computes y[n] = a * (y[n-1] + x[n] - x[n-1]) on the low pass
                // output, and with no baseline filter the low pass output is passed on. Seeding
                // both low pass values with the first sample makes the first difference zero.
                state[2] = param.getAds() > 0 ? highPass * (state[2] + state[0] - state[1]) : state[0];
                state[1] = state[0];
                // Math.round gives a long and the cast keeps its low 16 bits, so a result beyond
                // the short range wraps.
                filtered[r][i] = (short) Math.round(state[2]);
            }
        }
        return filtered;
    }

    private void addEcgDataArrayCache(short[][] data) {
        int len = data[0].length;
        // A packet with a different row count starts an empty cache of its own shape, and the old
        // samples are dropped.
        if (ecgDataArrayCache.length != data.length) {
            ecgDataArrayCache = new short[data.length][CACHE_LENGTH];
            ecgDataArrayCacheBeginPos = 0;
        }
        // When the cache is full, a 40-sample packet gives a shift of 40, and the newest
        // CACHE_LENGTH - 40 samples move to the start. A packet must not be longer than
        // CACHE_LENGTH.
        if (ecgDataArrayCacheBeginPos + len > CACHE_LENGTH) {
            // Full: the oldest samples make room.
            int shift = ecgDataArrayCacheBeginPos + len - CACHE_LENGTH;
            for (short[] row : ecgDataArrayCache) {
                System.arraycopy(row, shift, row, 0, ecgDataArrayCacheBeginPos - shift);
            }
            ecgDataArrayCacheBeginPos -= shift;
        }
        for (int r = 0; r < data.length; r++) {
            System.arraycopy(data[r], 0, ecgDataArrayCache[r], ecgDataArrayCacheBeginPos, len);
        }
        ecgDataArrayCacheBeginPos += len;
    }

    /**
     * Once a second: lead-off list, lead signal state (with the lead-off tone when it changes to
     * lead-off), heart rate; in a drug test before the injection the heart rate is kept as well.
     */
    private void notifyDetectState(BaseSampleTask task) {
        List<Boolean> leadOffList = getLeadOffStateList();
        ObserverManager.getInstance().notifyAsync("notify_main_lead_off_state_update", null, leadOffList);
        LeadSignalEnum leadSignalEnum = leadOffList.contains(true) ? LeadSignalEnum.NOISE_LEADOFF : LeadSignalEnum.NOISE_NORMAL;
        // The tone and the notice come only when the state changes, not every second.
        if (leadSignalEnum != leadSignalEnumCurrent) {
            leadSignalEnumCurrent = leadSignalEnum;
            if (leadSignalEnum == LeadSignalEnum.NOISE_LEADOFF) {
                SettingManager.getInstance().playLeadoff();
            }
            ObserverManager.getInstance().notifyAsync("notify_main_lead_signal_state_update", null, leadSignalEnum.ordinal());
        }
        int heartRate = calculateHeartRate();
        ObserverManager.getInstance().notifyAsync("notify_main_heart_rate_update", null, heartRate);
        if (task instanceof DrugTestSampleTask && !startDrugTest) {
            drugTestContrastHeartList.add(heartRate);
        }
    }

    /**
     * Heart rate of lead II over the cache; -2 (no rate to show) before 3 s of data or without
     * beats.
     */
    private int calculateHeartRate() {
        // At least 3 s of cached data is needed, and the full 10 s is used once the cache fills.
        if (ecgDataArrayCacheBeginPos < 3 * Constants.SAMPLE_RATE) {
            return -2;
        }
        // Only the filled part of lead II's row is passed.
        int heartRate = EcgDataManager.getDataHeartRateTempByQrs(Arrays.copyOf(ecgDataArrayCache[1], ecgDataArrayCacheBeginPos));
        return heartRate > 0 ? heartRate : -2;
    }

    /**
     * Off flags of the electrodes the lead type uses, in the order of
     * MainEcgManager.getLeadStateLeadNames: limb electrodes, then the chest electrodes.
     */
    private List<Boolean> getLeadOffStateList() {
        LeadType leadType = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType();
        ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
        // Drug tests always check the 12-lead electrodes, whatever lead type the settings hold.
        if (configBean != null && configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            leadType = LeadType.LEAD_12;
        }
        boolean moreLead = Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18;
        List<Boolean> leadOffList = new ArrayList<>();
        for (LeadOffStateEnumAHA electrode : LeadOffStateEnumAHA.values()) {
            if (isElectrodeUsed(electrode, leadType, moreLead)) {
                // leadOffState is a short and is shifted with sign extension, but only bit 0 of
                // the result is kept, so bit 15 (RL) still reads correctly.
                leadOffList.add(((leadOffState >> ELECTRODE_BITS[electrode.ordinal()]) & 1) == 1);
            }
        }
        return leadOffList;
    }

    private static boolean isElectrodeUsed(LeadOffStateEnumAHA electrode, LeadType leadType, boolean moreLead) {
        // This relies on the enum order LA, LL, RA, RL, V1..V6, V7..V9, V3R..V5R, and the limb
        // electrodes are always used.
        if (electrode.ordinal() <= LeadOffStateEnumAHA.RL.ordinal()) {
            return true;
        }
        // 6-lead uses no chest electrode, and 9-lead uses only V1, V3 and V5.
        if (leadType == LeadType.LEAD_6) {
            return false;
        }
        if (electrode.ordinal() <= LeadOffStateEnumAHA.V6.ordinal()) {
            return leadType != LeadType.LEAD_9
                    || electrode == LeadOffStateEnumAHA.V1 || electrode == LeadOffStateEnumAHA.V3 || electrode == LeadOffStateEnumAHA.V5;
        }
        // Electrodes past V6 exist only on the 18-lead board.
        if (!moreLead) {
            return false;
        }
        switch (leadType) {
            case LEAD_18:
                return true;
            case LEAD_15_STANDARD_RIGHT:
                // V3R..V5R.
                return electrode.ordinal() >= LeadOffStateEnumAHA.V3R.ordinal();
            case LEAD_15_STANDARD_AFTER:
                // V7..V9.
                return electrode.ordinal() < LeadOffStateEnumAHA.V3R.ordinal();
            case LEAD_15_CHILD:
                return electrode == LeadOffStateEnumAHA.V7 || electrode == LeadOffStateEnumAHA.V3R || electrode == LeadOffStateEnumAHA.V4R;
            default:
                return false;
        }
    }

    /**
     * Flags of the 16 bits of a lead-off value, bit 0 first: '1' off, '0' on. Bit 0 is LA (lead
     * I), bit 1 LL (lead II), bits 2..7 V1..V6, 8..10 V7..V9, 11..13 V3R..V5R, 14 RA, 15 RL.
     */
    public static char[] getLeadOffArray(short leadOff) {
        char[] array = new char[16];
        for (int i = 0; i < array.length; i++) {
            array[i] = ((leadOff >> i) & 1) == 1 ? '1' : '0';
        }
        return array;
    }

    /**
     * Some electrode of the lead type is off.
     */
    public boolean isLeadOff() {
        return getLeadOffStateList().contains(true);
    }

    public boolean checkIfAllLeadOff() {
        // The limb electrodes are always listed, so the list is never empty, and this is true only
        // when every listed electrode is off.
        return !getLeadOffStateList().contains(false);
    }

    public LeadSignalEnum getLeadSignalEnumCurrent() {
        return leadSignalEnumCurrent;
    }

    /**
     * A pacemaker pulse came within the last two seconds.
     */
    public boolean isPacemakerRealTime() {
        // pacemakerTime starts at -1, so this reads false until a pulse comes. uptimeMillis does
        // not jump when the wall clock is changed.
        return pacemakerTime >= 0 && SystemClock.uptimeMillis() - pacemakerTime < 2000;
    }

    public short[][] getEcgDataArrayCache() {
        return ecgDataArrayCache;
    }

    public int getEcgDataArrayCacheBeginPos() {
        return ecgDataArrayCacheBeginPos;
    }

    public boolean checkDetectDataMax10Second() {
        return ecgDataArrayCacheBeginPos >= CACHE_LENGTH;
    }

    /**
     * The last len samples of every row of the cache, null while it holds fewer.
     */
    public synchronized short[][] getEcgDataArrayCacheLastData(int len) {
        // This is synchronized with handleEcgData, so the copy never sees the cache mid-shift. A
        // len of 0 gives rows of length 0.
        if (ecgDataArrayCacheBeginPos < len) {
            return null;
        }
        short[][] data = new short[ecgDataArrayCache.length][len];
        for (int r = 0; r < data.length; r++) {
            System.arraycopy(ecgDataArrayCache[r], ecgDataArrayCacheBeginPos - len, data[r], 0, len);
        }
        return data;
    }

    /**
     * Starts the sampling task of the work mode; its progress and end go to callBackCommon.
     */
    public void startSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBean, EcgDataInfoBean ecgDataInfoBean, CallBackCommon callBackCommon) {
        // Only one task runs at a time, and a call while one is running does nothing.
        if (sampleTask != null) {
            return;
        }
        BaseSampleTask task;
        switch (configBean.getEcgSettingBean().getLeadWorkModeType()) {
            case WORK_MODE_MANUAL:
                task = new ManualSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_SAMPLE_PRE:
                task = new AutoPreSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_SAMPLE_PERIODIC:
                task = new AutoCycleSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_SAMPLE_TRIGGER:
                task = new AutoTriggerSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_HRV:
                task = new HRVSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_RR:
                task = new RRSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_EXTEND_LEAD12:
                task = new Lead12ExtensionSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_DRUG_TEST:
                task = new DrugTestSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_FRANK:
                task = new FrankSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            case WORK_MODE_ECG_EVENT:
                task = new EcgEventSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
            default:
                task = new AutoRealtimeSampleTask(context, configBean, patientInfoBean, ecgDataInfoBean);
                break;
        }
        task.setCallBackCommon(callBackCommon);
        // From this assignment on, the reader thread hands packets to the task, even while
        // initSampleTask and startSampleTask are running.
        sampleTask = task;
        task.initSampleTask();
        task.startSampleTask();
    }

    /**
     * Stops the running task; false when there is none, or when the task waits for the user to
     * confirm the stop.
     */
    public boolean stopSampleTask(boolean flag) {
        BaseSampleTask task = sampleTask;
        if (task == null) {
            return false;
        }
        boolean stopped = task.stopSampleTask(flag);
        // Only a task that actually stopped is dropped, and the drug test queues are emptied with
        // it. startDrugTest and the heart-rate list are not touched here.
        if (stopped) {
            sampleTask = null;
            saveDrugTest = false;
            drugTestContrastEcgDataQueue.clear();
            drugTestContrastLength = 0;
            drugTestTemporaryEcgDataQueue.clear();
        }
        return stopped;
    }

    /**
     * 12-lead extension: the second stage, with the electrodes moved for leadExtendEnum.
     */
    public void continueSampleEcgData(LeadExtendEnum leadExtendEnum) {
        if (sampleTask instanceof Lead12ExtensionSampleTask) {
            ((Lead12ExtensionSampleTask) sampleTask).continueSampleTask(leadExtendEnum);
        }
    }

    public boolean isSampleTaskIng() {
        return sampleTask != null;
    }

    public boolean isSampleTaskDoWithIng() {
        BaseSampleTask task = sampleTask;
        return task != null && task.isSampleTaskDoWithIng();
    }

    /**
     * Drug test: writes ECG kept before the injection to the task's file.
     */
    public void saveEcgDataFile(short[][] data) {
        BaseSampleTask task = sampleTask;
        if (task != null) {
            task.saveEcgDataFile(data);
        }
    }

    public LinkedBlockingQueue<short[][]> getDrugTestContrastEcgDataQueue() {
        return drugTestContrastEcgDataQueue;
    }

    public LinkedBlockingQueue<short[][]> getDrugTestTemporaryEcgDataQueue() {
        return drugTestTemporaryEcgDataQueue;
    }

    public List<Integer> getDrugTestContrastHeartList() {
        return drugTestContrastHeartList;
    }

    public boolean isStartDrugTest() {
        return startDrugTest;
    }

    public void setStartDrugTest(boolean startDrugTest) {
        this.startDrugTest = startDrugTest;
    }

    public void setSaveDrugTest(boolean saveDrugTest) {
        this.saveDrugTest = saveDrugTest;
    }

    public int getDrugTestInjectTime() {
        return drugTestInjectTime;
    }

    public void setDrugTestInjectTime(int drugTestInjectTime) {
        this.drugTestInjectTime = drugTestInjectTime;
    }
}
