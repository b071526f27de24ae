/*
 * Holds the state of one ECG preview page as a lazily created singleton, and offers static helpers
 * for its menus and for opening it. initConfigBean stores a private copy of the settings.
 * resetDrawEcg then turns the picture width into a pixels-per-millimetre grid and builds the wave
 * template, and getCurrentScrrenDrawData uses that grid and the settings' speed to turn a scroll
 * in pixels into a window of samples. Call the steps in that order: before resetDrawEcg the grid
 * is zero and scrolls are ignored. saveEcgDataRecord writes the preview's result to a stored case
 * or a new one, getPreviewData builds the format, sensitivity and speed menus, and IntentBuilder
 * packs everything into the page's Bundle.
 */
package com.zalreren.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.lib.common.utils.SerializableUtils;
import com.main.entity.PopItemBean;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.WaveEncodeUtil;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;
import com.zalreren.entity.PreviewDataBean;
import com.zalreren.entity.dictionary.PreviewPageEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the preview page: its own copy of the settings and gains, the wave template and the
 * part of the recording on screen. The screen shows SCREEN_DATA_LEN samples (10 s) of the drawn
 * leads from drawStartIndex on; a scroll moves that start.
 */
public class PreviewManager {
    /**
     * Created by the first getInstance and cleared by destroy; all preview state lives on this one
     * object.
     */
    private static PreviewManager instance;

    /**
     * Samples of one screen: the 10 s a report page holds.
     */
    public static final int SCREEN_DATA_LEN = 10000;
    /**
     * Samples of a freeze: the last 10 s of the live data.
     */
    public static final int FREEZE_DATA_LEN = 10000;

    /**
     * The preview's own settings: null until initConfigBean or setConfigBean. resetDrawEcg hands
     * them to the template, scrolling reads the speed from them and saving copies them.
     */
    private ConfigBean configBean;
    /**
     * Two gains, both 1.0 by default; resetDrawEcg passes whatever array is current at that call
     * to the template.
     */
    private float[] gainArray = new float[]{1.0f, 1.0f};

    /**
     * Null until the first resetDrawEcg.
     */
    private BaseEcgPreviewTemplate baseEcgPreviewTemplate;
    /**
     * Pixels of one millimetre of the preview picture.
     */
    private float gridSpace;
    /**
     * First sample on screen of the main (drawn) data and of the companion (heart-rate) data.
     */
    private int drawStartIndex;
    private int heartRateStartIndex;
    /**
     * Share of the main data before the screen, from 0 up to below 1. For example, a start of 5000
     * in 20000 samples gives 0.25.
     */
    private float dataRatio;
    private boolean previewFree;

    private PreviewManager() {

    }

    /**
     * Not created again until destroy clears the reference.
     */
    public static PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh manager: no settings, default gains, nothing on screen.
     */
    public void destroy() {
        // Only the static reference is dropped, so code still holding the old object keeps its
        // settings and positions.
        instance = null;
    }

    public void initConfigBean(ConfigBean configBeanParam) {
        // A copy, so the preview's changes do not reach the caller's settings.
        configBean = (ConfigBean) SerializableUtils.copy(configBeanParam);
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        // Unlike initConfigBean this keeps the caller's object itself, so later changes on either
        // side are shared.
        this.configBean = configBean;
    }

    public float[] getGainArray() {
        return gainArray;
    }

    public void setGainArray(float[] gainArray) {
        // The array is kept as given, not copied, and reaches the template at the next
        // resetDrawEcg.
        this.gainArray = gainArray;
    }

    public void setPreviewFree(boolean previewFree) {
        this.previewFree = previewFree;
    }

    public BaseEcgPreviewTemplate getBaseEcgPreviewTemplate() {
        return baseEcgPreviewTemplate;
    }

    /**
     * Builds the wave template of the current settings for a picture of width x height, the width
     * holding largeGridCount large grids (5 mm each).
     */
    public void resetDrawEcg(Context context, int largeGridCount, int width, int height) {
        // The float literal keeps the division from being an integer one. For example, width 1000
        // with 50 large grids is 250 mm, so gridSpace is 4 px per mm.
        gridSpace = width / (largeGridCount * 5f);
        // Built from configBean and gainArray as they are at this moment, so later changes to
        // either need another call to show.
        baseEcgPreviewTemplate = MainEcgManager.getBaseEcgPreviewTemplate(context, PreviewPageEnum.PAGE_REPORT, gridSpace,
                width, height, configBean, gainArray, true, false, null, false);
        baseEcgPreviewTemplate.initParams();
        baseEcgPreviewTemplate.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
    }

    /**
     * Back to the beginning of the recording.
     */
    public void clearCurrentScreenData() {
        // The next scroll of x = 0 then shows the first screen of both data sets.
        drawStartIndex = 0;
        heartRateStartIndex = 0;
        dataRatio = 0;
    }

    /**
     * The samples on screen after a scroll of x pixels of the picture (x &gt; 0: towards the end of
     * the recording). The main data (isMain) and the companion data keep their own start, each
     * held between the beginning and the last screen of its data. The share of the main data
     * before the screen is kept for the slider (getDataRatio).
     */
    public short[][] getCurrentScrrenDrawData(LeadWorkModeType leadWorkModeType, short[][] ecgData, int width, int height, float x, boolean isMain) {
        // Nothing to window: the input comes back unchanged and no start index moves.
        if (ecgData == null || ecgData.length == 0) {
            return ecgData;
        }
        // The length of the first row is taken for all rows. Every row must be at least that long,
        // or the copy below throws.
        int total = ecgData[0].length;
        // Data shorter than a screen is shown whole, and its start is then always 0.
        int length = Math.min(SCREEN_DATA_LEN, total);
        // Paper speed in mm per second; 25 when no settings are loaded.
        float speed = configBean == null ? 25f : configBean.getEcgSettingBean().getLeadSpeedType().getValue();
        // Pixels one sample takes: speed x gridSpace / SAMPLE_RATE. At 25 mm/s and 4 px/mm that is
        // 100 px per second; at 1000 samples per second it is 0.1 px per sample.
        float pixelsPerSample = speed * gridSpace / BaseEcgPreviewTemplate.SAMPLE_RATE;
        // gridSpace is 0 before resetDrawEcg, so the scroll is ignored rather than divided by
        // zero. At 0.1 px per sample, x = 50 moves the start 500 samples.
        int move = pixelsPerSample > 0 ? Math.round(x / pixelsPerSample) : 0;
        // Clamped to 0..total-length. For example, total 30000 and length 10000 allow starts
        // 0..20000, so 18000 + 5000 stops at 20000.
        int start = Math.max(0, Math.min(total - length, (isMain ? drawStartIndex : heartRateStartIndex) + move));
        if (isMain) {
            drawStartIndex = start;
            // Taken against the whole length, not total-length, so the last screen gives 20000 /
            // 30000 = 0.667 rather than 1. A companion scroll leaves the ratio alone.
            dataRatio = (float) start / total;
        } else {
            heartRateStartIndex = start;
        }
        // A new array on every call; the caller's data is only read.
        short[][] screenData = new short[ecgData.length][length];
        for (int i = 0; i < ecgData.length; i++) {
            System.arraycopy(ecgData[i], start, screenData[i], 0, length);
        }
        return screenData;
    }

    public float getDataRatio() {
        return dataRatio;
    }

    /**
     * The RR leads of a recording of display leads: the rhythm lead, or the three rhythm leads of
     * the three-rhythm format.
     */
    public short[][] initRRData(ConfigBean configBean, short[][] ecgData) {
        // Uses the configBean argument, not the manager's own settings.
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        // Only the three-rhythm format uses three leads; every other format uses rhythm lead 1
        // alone.
        LeadNameType[] rhythmLeads = ecgSettingBean.getLeadShowStyleType() == LeadShowStyleType.FORMAT_RHYTHM_THREE_RR
                ? new LeadNameType[]{ecgSettingBean.getRhythmLead1(), ecgSettingBean.getRhythmLead2(), ecgSettingBean.getRhythmLead3()}
                : new LeadNameType[]{ecgSettingBean.getRhythmLead1()};
        short[][] rrData = new short[rhythmLeads.length][];
        for (int i = 0; i < rhythmLeads.length; i++) {
            // The row of this rhythm lead depends on the lead type of the recording.
            int index = MainEcgManager.getRthDataIndex(rhythmLeads[i], ecgSettingBean.getLeadType());
            // An index past the last row falls back to the last row instead of throwing. The row
            // itself is shared, not copied.
            rrData[i] = ecgData[Math.min(index, ecgData.length - 1)];
        }
        return rrData;
    }

    /**
     * Drug test strips of a lead computed from the raw rows: one strip of 10 s of lead
     * selectLeadIndex per saved point, from the point's second on (from the start for stage 10).
     */
    public short[][] getCalculationLeadData(short[][] rawEcgData, List<DrugTestSaveBean> datas, int selectLeadIndex, LeadType leadType, boolean isPacemaker) {
        // Rows are rearranged by lead type, the Cabrera order setting and the pacemaker flag
        // before the lead is picked.
        short[][] leads = WaveEncodeUtil.leadDataSwitch(rawEcgData, SettingManager.getInstance().checkLeadSortCabrera(), leadType, isPacemaker);
        // selectLeadIndex must be a row of the rearranged leads.
        short[] selectLead = leads[selectLeadIndex];
        // Every strip is exactly SCREEN_DATA_LEN long; a shorter lead leaves zeros at the end.
        short[][] strips = new short[datas.size()][SCREEN_DATA_LEN];
        for (int i = 0; i < strips.length; i++) {
            // The point's time in seconds times SAMPLE_RATE gives the first sample; state 10
            // always starts at 0.
            int from = datas.get(i).getDrugTestStateId() == 10 ? 0 : datas.get(i).getTime() * BaseEcgPreviewTemplate.SAMPLE_RATE;
            // Held so a full screen fits. For example, a 25000-sample lead and a start of 20000
            // gives 15000. A lead shorter than a screen gets a negative bound, which max turns
            // into 0.
            from = Math.max(0, Math.min(from, selectLead.length - SCREEN_DATA_LEN));
            // Copies no more than the lead holds.
            System.arraycopy(selectLead, from, strips[i], 0, Math.min(SCREEN_DATA_LEN, selectLead.length));
        }
        return strips;
    }

    /**
     * Saves the preview's result. A stored case (previewDataDbId &gt; 0) gets its result file
     * rewritten; a freeze's recording becomes a new case, marked diagnosed when the id is -2 (a
     * signed diagnosis). Anything else has nothing to save.
     */
    public boolean saveEcgDataRecord(Context context, PatientInfoBean patientInfoBean, MacureResultBean macureResultBean, int previewDataDbId,
                                     EcgDataInfoBean ecgDataInfoBean, boolean isFrankMode, boolean isFreeze) {
        if (previewDataDbId > 0) {
            // Looked up by the id as text; no case or no result means nothing is written.
            PatientCaseBean caseBean = PatientCaseDaoLocal.getItem(String.valueOf(previewDataDbId));
            if (caseBean == null || macureResultBean == null) {
                return false;
            }
            String resultPath = caseBean.getEcgDataResultPath();
            // A case without a result path gets one named after its data file.
            if (TextUtils.isEmpty(resultPath)) {
                resultPath = resultPathOf(context, caseBean.getEcgDataPath());
            }
            // Set before the update so that the path is what gets stored.
            caseBean.setEcgDataResultPath(resultPath);
            // Short-circuit: the database row is only updated when the file was written.
            return EcgDataManager.writeConfigMacureResultBean(macureResultBean, resultPath)
                    && PatientCaseDaoLocal.updateEcgDataResultPath(caseBean);
        }
        // Neither a stored case nor a freeze with data, so there is nothing to save.
        if (!isFreeze || ecgDataInfoBean == null || ecgDataInfoBean.getEcgDataArray() == null) {
            return false;
        }
        // One timestamp names the data file and dates the record, so both refer to the same check.
        long checkTime = System.currentTimeMillis();
        String ecgDataPath = SdLocal.getDataDatPath(context, EcgDataManager.getInstance().filePathConvert(checkTime, patientInfoBean));
        // The data file is written first; if that fails, no record is made.
        if (!EcgDataManager.saveEcgDataFileAll(context, ecgDataPath, ecgDataInfoBean, patientInfoBean)) {
            return false;
        }
        // Stays empty when there is no result, and the record then has no result file.
        String resultPath = "";
        if (macureResultBean != null) {
            resultPath = resultPathOf(context, ecgDataPath);
            // The outcome of this write is not checked; the record is saved either way.
            EcgDataManager.writeConfigMacureResultBean(macureResultBean, resultPath);
        }
        // A copy, so the Frank mode set below touches neither the preview's settings nor the live
        // ones.
        ConfigBean config = (ConfigBean) SerializableUtils.copy(configBean != null ? configBean : MainEcgManager.getInstance().getConfigBeanTemp());
        if (isFrankMode) {
            config.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_FRANK);
        }
        // The record takes checkTime, both paths, the result and the copied settings; its success
        // is what this method returns.
        boolean saved = EcgDataManager.getInstance().saveEcgDataRecord(patientInfoBean, checkTime, macureResultBean, resultPath, ecgDataPath,
                config, null, !SettingManager.getInstance().isNetDiagnosisMode(), ecgDataInfoBean, null, null, 0);
        // Marks the newest case in the table, which is taken to be the record just saved.
        if (saved && previewDataDbId == -2) {
            PatientCaseBean caseBean = PatientCaseDaoLocal.getCurrentLastItem();
            ContentValues contentValues = new ContentValues();
            // The state is stored as its ordinal.
            contentValues.put("diagnosticState", DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal());
            PatientCaseDaoLocal.updateCaseById(caseBean.getId(), contentValues);
        }
        return saved;
    }

    /**
     * The result file beside a data file: "/a/b/123.dat" gives "123_result".
     */
    private static String resultPathOf(Context context, String ecgDataPath) {
        // Only the file name counts; the directory comes from getDataDatPath.
        String name = new File(ecgDataPath).getName();
        // A dot at position 0 is not taken as an extension, so ".dat" stays whole, while "a.b.dat"
        // gives "a.b_result".
        int dot = name.lastIndexOf('.');
        return SdLocal.getDataDatPath(context, String.format("%s_result", dot > 0 ? name.substring(0, dot) : name));
    }

    /**
     * The bottom menu of the preview pages: the formats of the recording's lead type (RR and Frank
     * their own, drug test the 12-lead ones and its rhythm format), the sensitivities (RR and
     * manual without auto and the split gains) and the speeds (RR 12.5 to 25 mm/s). A format that
     * is not offered is replaced in configBean by the page's default.
     */
    public static PreviewDataBean getPreviewData(Context context, PreviewPageEnum previewPageEnum, ConfigBean configBean) {
        // The settings object passed in may be changed: its format is replaced when the menu does
        // not offer it.
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        LeadWorkModeType leadWorkModeType = ecgSettingBean.getLeadWorkModeType();

        List<PopItemBean> styleList = new ArrayList<>();
        // addStyles takes ordinal ranges, so these menus follow the order in which the enum
        // declares its formats.
        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
            addStyles(styleList, LeadShowStyleType.FORMAT_RHYTHM_ONE_RR, LeadShowStyleType.FORMAT_RHYTHM_THREE_RR);
        } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
            // The same format twice gives a single entry.
            addStyles(styleList, LeadShowStyleType.FORMAT_FRANK, LeadShowStyleType.FORMAT_FRANK);
        } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            addStyles(styleList, LeadShowStyleType.FORMAT_12_12_1, LeadShowStyleType.FORMAT_12_3_4_3R);
            // Drug test offers the 12-lead range and then one extra rhythm format.
            addStyles(styleList, LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST, LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST);
        } else {
            // The lead type chooses the range; 12 leads and any unlisted type get the 12-lead
            // formats.
            switch (ecgSettingBean.getLeadType()) {
                case LEAD_6:
                    addStyles(styleList, LeadShowStyleType.FORMAT_6_6_1, LeadShowStyleType.FORMAT_6_3_2);
                    break;
                case LEAD_9:
                    addStyles(styleList, LeadShowStyleType.FORMAT_9_9_1, LeadShowStyleType.FORMAT_9_6_3);
                    break;
                case LEAD_15_STANDARD_RIGHT:
                case LEAD_15_STANDARD_AFTER:
                case LEAD_15_CHILD:
                    addStyles(styleList, LeadShowStyleType.FORMAT_15_6_9, LeadShowStyleType.FORMAT_15_3_5_3R);
                    break;
                case LEAD_18:
                    addStyles(styleList, LeadShowStyleType.FORMAT_18_12_1_6_1, LeadShowStyleType.FORMAT_18_3_6);
                    break;
                case LEAD_12:
                default:
                    addStyles(styleList, LeadShowStyleType.FORMAT_12_12_1, LeadShowStyleType.FORMAT_12_3_4_3R);
                    break;
            }
        }
        // Position of the current format in the menu, or -1 when it is not offered.
        int styleIndex = indexOf(styleList, ecgSettingBean.getLeadShowStyleType().ordinal());
        if (styleIndex < 0) {
            // The page default is written into the settings. If even that is missing from the
            // menu, index 0 is shown.
            ecgSettingBean.setLeadShowStyleType(MainEcgManager.getLeadShowStyleTypeDefaultValue(previewPageEnum, ecgSettingBean));
            styleIndex = Math.max(0, indexOf(styleList, ecgSettingBean.getLeadShowStyleType().ordinal()));
        }

        List<PopItemBean> gainList = new ArrayList<>();
        // RR and manual mode leave out the auto gain and the two split gains.
        boolean noAutoGain = leadWorkModeType == LeadWorkModeType.WORK_MODE_RR || leadWorkModeType == LeadWorkModeType.WORK_MODE_MANUAL;
        // Runs over the enum's ordinals, so the menu follows its declaration order from the first
        // gain to GAIN_40.
        for (int i = noAutoGain ? LeadGainType.GAIN_2_P_5.ordinal() : LeadGainType.GAIN_AUTO.ordinal(); i <= LeadGainType.GAIN_40.ordinal(); i++) {
            LeadGainType leadGainType = LeadGainType.values()[i];
            if (noAutoGain && (leadGainType == LeadGainType.GAIN_10_D_5 || leadGainType == LeadGainType.GAIN_20_D_10)) {
                continue;
            }
            gainList.add(new PopItemBean(leadGainType.getName(), leadGainType.getValue(), leadGainType.ordinal()));
        }

        List<PopItemBean> speedList = new ArrayList<>();
        // RR offers 12.5 to 25 mm/s, every other mode 5 to 50 mm/s, again by ordinal range.
        boolean rr = leadWorkModeType == LeadWorkModeType.WORK_MODE_RR;
        for (int i = rr ? LeadSpeedType.FORMFEED_12_P_5.ordinal() : LeadSpeedType.FORMFEED_5.ordinal();
             i <= (rr ? LeadSpeedType.FORMFEED_25.ordinal() : LeadSpeedType.FORMFEED_50.ordinal()); i++) {
            LeadSpeedType leadSpeedType = LeadSpeedType.values()[i];
            speedList.add(new PopItemBean(leadSpeedType.getName(), leadSpeedType.getValue(), leadSpeedType.ordinal()));
        }

        PreviewDataBean previewDataBean = new PreviewDataBean();
        previewDataBean.setEcgShowStyleList(styleList);
        previewDataBean.setEcgShowStyleIndex(styleIndex);
        previewDataBean.setSensitivityList(gainList);
        // A gain or speed that is not offered shows the first entry, but unlike the format it is
        // left unchanged in the settings.
        previewDataBean.setSensitivityIndex(Math.max(0, indexOf(gainList, ecgSettingBean.getLeadGainType().ordinal())));
        previewDataBean.setSpeedList(speedList);
        previewDataBean.setSpeedIndex(Math.max(0, indexOf(speedList, ecgSettingBean.getLeadSpeedType().ordinal())));
        return previewDataBean;
    }

    /**
     * The range is inclusive at both ends: equal bounds give one entry, and a from after to gives
     * none.
     */
    private static void addStyles(List<PopItemBean> list, LeadShowStyleType from, LeadShowStyleType to) {
        for (int i = from.ordinal(); i <= to.ordinal(); i++) {
            LeadShowStyleType styleType = LeadShowStyleType.values()[i];
            list.add(new PopItemBean(styleType.getName(), styleType.getValue(), styleType.ordinal()));
        }
    }

    /**
     * Returns the first entry with this ordinal, or -1 when none has it.
     */
    private static int indexOf(List<PopItemBean> list, int enumType) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getEnumType() == enumType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the preview page. Enums travel as ordinals; a freeze takes the last 10 s of the live
     * data with it, the other pages read the recording from its file.
     */
    public static class IntentBuilder {
        /**
         * Filled by the chained calls; calling a setter again overwrites its key.
         */
        private final Bundle bundle = new Bundle();
        /**
         * Only decides whether startActivity adds freeze data. The page key itself goes into the
         * bundle only when previewPageEnum is called.
         */
        private PreviewPageEnum previewPageEnum = PreviewPageEnum.PAGE_PREVIEW;

        public IntentBuilder previewPageEnum(PreviewPageEnum previewPageEnum) {
            this.previewPageEnum = previewPageEnum;
            // Enums travel as ordinals, so the receiving page must read them back with the same
            // enum order.
            bundle.putInt("previewPageEnum", previewPageEnum.ordinal());
            return this;
        }

        public IntentBuilder patientCase(PatientCaseBean patientCaseBean) {
            bundle.putParcelable("patientCaseBean", patientCaseBean);
            return this;
        }

        public IntentBuilder patientInfo(PatientInfoBean patientInfoBean) {
            bundle.putParcelable("patientInfoBean", patientInfoBean);
            return this;
        }

        public IntentBuilder macureResult(MacureResultBean macureResultBean) {
            bundle.putParcelable("macureResultBean", macureResultBean);
            return this;
        }

        public IntentBuilder ecgDataFilePath(String path) {
            bundle.putString("previewEcgDataFilePath", path);
            return this;
        }

        public IntentBuilder setLeadWorkModeType(LeadWorkModeType leadWorkModeType) {
            bundle.putInt("leadWorkModeType", leadWorkModeType.ordinal());
            return this;
        }

        public IntentBuilder setLeadType(LeadType leadType) {
            bundle.putInt("leadType", leadType.ordinal());
            return this;
        }

        public IntentBuilder setLeadShowStyleType(LeadShowStyleType leadShowStyleType) {
            bundle.putInt("leadShowStyleType", leadShowStyleType.ordinal());
            return this;
        }

        public IntentBuilder setLeadRhythm_1(LeadNameType leadNameType) {
            bundle.putInt("leadRhythm1", leadNameType.ordinal());
            return this;
        }

        public IntentBuilder setLeadRhythm_2(LeadNameType leadNameType) {
            bundle.putInt("leadRhythm2", leadNameType.ordinal());
            return this;
        }

        public IntentBuilder setLeadRhythm_3(LeadNameType leadNameType) {
            bundle.putInt("leadRhythm3", leadNameType.ordinal());
            return this;
        }

        /**
         * The work mode, lead type, format and rhythm leads of the live settings.
         */
        public IntentBuilder readConfigFromEcgSetting(EcgSettingBean ecgSettingBean) {
            // All three rhythm leads are sent, even when the format uses only one.
            return setLeadWorkModeType(ecgSettingBean.getLeadWorkModeType())
                    .setLeadType(ecgSettingBean.getLeadType())
                    .setLeadShowStyleType(ecgSettingBean.getLeadShowStyleType())
                    .setLeadRhythm_1(ecgSettingBean.getRhythmLead1())
                    .setLeadRhythm_2(ecgSettingBean.getRhythmLead2())
                    .setLeadRhythm_3(ecgSettingBean.getRhythmLead3());
        }

        /**
         * saveEcgDataRecord reads this id: above 0 is a stored case, -2 a freeze to be marked
         * diagnosed.
         */
        public IntentBuilder previewDataDbId(int previewDataDbId) {
            bundle.putInt("previewDataDbId", previewDataDbId);
            return this;
        }

        public IntentBuilder drugTestPoints(String drugTestPoints) {
            bundle.putString("drugTestPoints", drugTestPoints);
            return this;
        }

        public IntentBuilder checkTimeStamp(long checkTimeStamp) {
            bundle.putLong("checkTimeStamp", checkTimeStamp);
            return this;
        }

        public IntentBuilder analysisResultPath(String analysisResultPath) {
            bundle.putString("analysisResultPath", analysisResultPath);
            return this;
        }

        public IntentBuilder uploadId(String uploadId) {
            bundle.putString("uploadId", uploadId);
            return this;
        }

        public IntentBuilder useGainArray(float[] gainArray) {
            bundle.putFloatArray("gainArray", gainArray);
            return this;
        }

        public IntentBuilder setLeadFilterTypeAds(LeadFilterType leadFilterType) {
            bundle.putInt("leadFilterTypeAds", leadFilterType.ordinal());
            return this;
        }

        public IntentBuilder setLeadFilterTypeEmg(LeadFilterType leadFilterType) {
            bundle.putInt("leadFilterTypeEmg", leadFilterType.ordinal());
            return this;
        }

        public IntentBuilder setLeadFilterTypeLowpass(LeadFilterType leadFilterType) {
            bundle.putInt("leadFilterTypeLowpass", leadFilterType.ordinal());
            return this;
        }

        public IntentBuilder setLeadFilterTypeAc(LeadFilterType leadFilterType) {
            bundle.putInt("leadFilterTypeAc", leadFilterType.ordinal());
            return this;
        }

        public IntentBuilder setLeadFilterTypeAcOpenState(LeadFilterType leadFilterType) {
            bundle.putInt("leadFilterTypeAcOpenState", leadFilterType.ordinal());
            return this;
        }

        public void startActivity(Activity activity) {
            // The freeze data is taken at this call, so it is the live data at the moment the page
            // opens.
            if (previewPageEnum == PreviewPageEnum.PAGE_FREEZE) {
                bundle.putSerializable("ecgDataArray", DetectManager.getInstance().getEcgDataArrayCacheLastData(FREEZE_DATA_LEN));
            }
            // Every page kind goes through the same PREVIEW page and is told apart by the bundle.
            CommonActivity.startCommonActivity(activity, PageEnum.PREVIEW, bundle);
        }
    }
}
