/*
 * Fixed settings for the sample CSV path, the ECG sample rate and the block length.
 */
package com.ralravia;

/**
 * Shared constants
 */
public class Constants {
    public static final String MIT_CSV_FILE_PATH = "src/main/resources/MIT_NSR_16795.csv";
    public static final int SAMPLE_RATE = 1000;
    public static final int MAX_ECG_BLOCK_SIZE_SECONDS = 10;
    /**
     * 10 seconds at 1000 samples per second gives at most 10000 samples per block.
     */
    public static final int MAX_ECG_BLOCK_SIZE_SAMPLES = MAX_ECG_BLOCK_SIZE_SECONDS * SAMPLE_RATE;

}
