package com.example.reversaldet;

public class JniReversalDet {
    // Loads the 'reversalDet' native library when the class is initialized.
    static {
        System.loadLibrary("reversalDet");
    }

    private JniReversalDet() {
    }

    private static JniReversalDet instance;


    /**
     * Lazy singleton with no synchronization, so two threads calling this together can each create
     * an instance.
     */
    public static JniReversalDet getInstance() {
        if (instance == null) {
            instance = new JniReversalDet();
        }
        return instance;
    }

    /**
     * A native method that is implemented by the 'reversalDet' native library.
     */
    public native String stringFromJNI();


    /**
     * Implemented in the native library; the meaning of r and len is given only by that code.
     */
    public native int reversalDet(int[] input, int r, int len);


}
