package com.Valrofen.OmniEcg.jni;

import com.dallatec.entity.NotifyResampleBean;

/**
 * Wraps the native resampling library.
 */
public class JniResample {
    static {
        // Loaded once at class initialisation. resample is bound to this library, so a library
        // that fails to load fails here rather than at the first resample call.
        System.loadLibrary("ecgresample");
    }

    private static JniResample instance;

    private JniResample() {
    }

    public static JniResample getInstance() {
        if (instance == null) {
            instance = new JniResample();
        }
        return instance;
    }

    /**
     * Resamples len samples of data from oldSamplingRate to currentSamplingRate into the bean's
     * resampleDataArray (at most its dataLen samples) and sets dataLen to the number written.
     */
    public native void resample(float[] data, int len, int oldSamplingRate, int currentSamplingRate, NotifyResampleBean resampleBean);
}
