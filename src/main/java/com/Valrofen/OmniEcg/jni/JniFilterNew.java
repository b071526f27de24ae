package com.Valrofen.OmniEcg.jni;

/**
 * Wraps the native ECG filter library.
 */
public class JniFilterNew {
    static {
        // Runs once, when the class is first initialised; getAlgorithmVersion cannot link until
        // this library is loaded.
        System.loadLibrary("ecgfilter");
    }

    private static JniFilterNew instance;

    private JniFilterNew() {
    }

    public static JniFilterNew getInstance() {
        if (instance == null) {
            instance = new JniFilterNew();
        }
        return instance;
    }

    /**
     * The filter algorithm's version, one number per part (major, minor, revision).
     */
    public native int[] getAlgorithmVersion();
}
