package com.Valrofen.OmniEcg.jni;

/**
 * Wraps the native traditional (rule based) ECG analysis library: global measurements, the
 * Minnesota codes of the last analysis, and the RR/HRV analysis.
 */
public class JniTraditionalAnalysis {
    static {
        // Loaded once at class initialisation; all the analysis methods below are bound to this
        // library.
        System.loadLibrary("ecganalysis");
    }

    /** Number of values analysisMeasure returns, in the order of the MEASURE_ indexes. */
    public static final int MEASURE_COUNT = 13;
    /**
     * Indexes into the array analysisMeasure returns. They all lie in 0..MEASURE_COUNT-1, so
     * MEASURE_SV2 = 12 is the last of the 13 values; a new index needs MEASURE_COUNT raised with
     * it.
     */
    public static final int MEASURE_HR = 0;
    public static final int MEASURE_PR = 1;
    public static final int MEASURE_QRS = 2;
    public static final int MEASURE_QT = 3;
    public static final int MEASURE_QTC = 4;
    public static final int MEASURE_PD = 5;
    public static final int MEASURE_P_AXIS = 6;
    public static final int MEASURE_QRS_AXIS = 7;
    public static final int MEASURE_T_AXIS = 8;
    public static final int MEASURE_RV5 = 9;
    public static final int MEASURE_RV6 = 10;
    public static final int MEASURE_SV1 = 11;
    public static final int MEASURE_SV2 = 12;

    /**
     * Number of values analysisRR returns: measurement time (s), mean, max and min RR (ms), SDNN,
     * RMSSD, SDANN, TINN, ASDNN, ULF, VLF, LF, HF, LF norm, HF norm, LF/HF, NN50, pNN50.
     */
    public static final int RR_COUNT = 18;

    /**
     * Single shared instance. getMinnesotaCodes and getRRIntervals report on the last analysis run
     * through the library, whichever caller ran it.
     */
    private static JniTraditionalAnalysis instance;

    private JniTraditionalAnalysis() {
    }

    public static JniTraditionalAnalysis getInstance() {
        if (instance == null) {
            instance = new JniTraditionalAnalysis();
        }
        return instance;
    }

    /**
     * Hands the analysis its static configuration (the JSON text of assets/static_conf.json).
     */
    public native void readEcgConfig(String staticConf);

    /**
     * Analyses the 12 standard leads (I, II, III, aVR, aVL, aVF, V1-V6, one row each) sampled at
     * sampleRate; returns MEASURE_COUNT values, or null when the data can't be analysed.
     */
    public native short[] analysisMeasure(short[][] leadData, int sampleRate, int age, int sex);

    /**
     * The Minnesota codes that the last analysisMeasure found (empty when it found none).
     */
    public native String[] getMinnesotaCodes();

    /**
     * RR analysis of one lead; returns RR_COUNT values.
     */
    public native double[] analysisRR(short[] leadData, int sampleRate);

    /**
     * The RR intervals (ms) that the last analysisRR found.
     */
    public native double[] getRRIntervals();
}
