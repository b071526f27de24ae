package com.ralravia;

/**
 * A run of consecutive ECG samples, one row a lead, at most Constants.MAX_ECG_BLOCK_SIZE_SAMPLES
 * long; startIndex counts the samples the generator made before it.
 */
public class EcgBlock {
    /**
     * samples[lead][i]. The array is stored and returned as given, so changes made through
     * getSamples show in the block.
     */
    private final long startIndex;
    private final short[][] samples;

    public EcgBlock(long startIndex, short[][] samples) {
        this.startIndex = startIndex;
        this.samples = samples;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public short[][] getSamples() {
        return samples;
    }
}
