/*
 * Holds one ECG lead: its raw integer samples, a representative beat, baseline-corrected float
 * samples and four status flags, and writes them to the Android debug log. The constructor
 * allocates every buffer once at a fixed size. Setters and copy-style getters move data up to the
 * shorter of the two arrays, while the no-argument getters hand out the internal arrays
 * themselves, so callers share that storage. The print methods only read current state, and
 * printContent runs all four of them in a fixed order.
 */
package com.garmevex.gri;

import android.util.Log;

public class EcgLead {
    private final static String TAG = "MyActivity-EcgLead";
    private boolean debuggingEnabled = false;

    /**
     * The print methods call getLabel and getValue on this, so it must be non-null before any of
     * them run.
     */
    GriLeadId  leadId; // Lead #
    boolean isAvailable;   // 0/1 -> Lead available or not
    boolean isRecorded;    // TRUE: Recorded lead
    /**
     * Not assigned in the constructor, so it starts false by the Java default.
     */
    boolean isNoisy;   // 0/1
    boolean isDerived;

    /**
     * All three buffers are sized once in the constructor and keep that length; IntLead and
     * BaselineCorrected share the same sample count.
     */
    short[] IntLead;
    short[] RepresentativeBeat;
    float[] BaselineCorrected;

    short ttest;

    // Creates empty ECG lead
    public EcgLead(short numSampIntLead, short numSampRepBeat) {
        // Delegates with an undefined lead id, which setLeadId can replace later.
        this(GriLeadId.GRI_LEADID_UNDEFINED, numSampIntLead, numSampRepBeat);
    }

    // Creates ECG lead with specific leadId
    public EcgLead(GriLeadId leadId, short numSampIntLead, short numSampRepBeat) {
        this.leadId = leadId;

        // Set it to be undefined ECG lead
        isAvailable = false;
        isRecorded = false;
        isDerived = false;

        // Allocate memory
        IntLead = new short[numSampIntLead];
        // The sizes come from short parameters, so a negative count makes the allocation throw
        // NegativeArraySizeException.
        BaselineCorrected = new float[numSampIntLead];
        RepresentativeBeat = new short[numSampRepBeat];
    }

    public void setLeadId(GriLeadId leadId) {
        this.leadId = leadId;
    }

    public GriLeadId getLeadId() {
        return this.leadId;
    }

    public void setIntLeadData(short[]lead) {
        int numSamp = IntLead.length;
        // Copies only the overlap: with IntLead at 5000 and an input of 3000, samples 0 to 2999
        // are overwritten and 3000 to 4999 keep their old values; extra input samples are ignored.
        if (lead.length < numSamp) numSamp = lead.length;
        for (int smp = 0; smp < numSamp; smp++)
            IntLead[smp] = lead[smp];
    }

    public short[] getRepresentativeBeatData() {
        // Returns the live array, so a caller's writes change this lead's beat; the overload below
        // copies instead.
        return RepresentativeBeat;
    }

    public void getRepresentativeBeatData(short[]beat) {
        int numSamp = RepresentativeBeat.length;
        // Same overlap rule as setIntLeadData, with the caller's array as the destination.
        if (beat.length < numSamp) numSamp = beat.length;
        for (int smp = 0; smp < numSamp; smp++)
            beat[smp] = RepresentativeBeat[smp];
    }

    public float[] getBaselineCorrectedData() {
        // Returns the live array, so filling it in place changes what printBaselineCorrectedLead
        // later logs.
        return BaselineCorrected;
    }

    public void getBaselineCorrectedData(float[]lead) {
        int numSamp = BaselineCorrected.length;
        if (lead.length < numSamp) numSamp = lead.length;
        for (int smp = 0; smp < numSamp; smp++)
            lead[smp] = BaselineCorrected[smp];
    }

    public short[] getIntLeadData() {
        return IntLead;
    }

    public void getIntLeadData(short[]lead) {
        int numSamp = IntLead.length;
        if (lead.length < numSamp) numSamp = lead.length;
        for (int smp = 0; smp < numSamp; smp++)
            lead[smp] = IntLead[smp];
    }

    public void setAvailable() {
        isAvailable = true;
    }

    public void setUnavailable() {
        isAvailable = false;
    }

    public void setRecorded() {
        isRecorded = true;
    }

    public void setNotRecorded() {
        isRecorded = false;
    }

    public void setNoisy() {
        isNoisy = true;
    }

    public void setNotNoisy() {
        isNoisy = false;
    }

    public void setDerived() {
        isDerived = true;
    }

    public void setNotDerived() {
        isDerived = false;
    }

    // Print the integer lead for debugging
    public void printIntegerLead() {
        Log.d(TAG, "Integer lead (" + leadId.getLabel() + ")(" + leadId.getValue() + ") :-");
        Log.d(TAG, "  Length   : " + IntLead.length);
        String intLead = "";
        // Both loops assume at least 10 samples: for 5000 samples the second loop reads indices
        // 4990 to 4999, and a shorter array throws an index exception.
        for (int smp = 0; smp < 10; smp++)
            intLead += String.format ("%8d ", IntLead[smp]);
        Log.d(TAG, "    First 10 samples: " + intLead);
        intLead = "";
        for (int smp = IntLead.length-10; smp < IntLead.length; smp++)
            intLead += String.format ("%8d ", IntLead[smp]);
        Log.d(TAG, "    Last  10 samples: " + intLead);
    }

    // Print the representative beat for debugging
    public void printRepresentativeBeat() {
        Log.d(TAG, "Representative beat (" + leadId.getLabel() + ")(" + leadId.getValue() + ") :-");
        Log.d(TAG, "  Length   : " + RepresentativeBeat.length);
        String repbeat = "";
        for (int smp = 0; smp < 10; smp++)
            repbeat += String.format ("%8d ", RepresentativeBeat[smp]);
        Log.d(TAG, "    First 10 samples: " + repbeat);
        repbeat = "";
        for (int smp = RepresentativeBeat.length-10; smp < RepresentativeBeat.length; smp++)
            repbeat += String.format ("%8d ", RepresentativeBeat[smp]);
        Log.d(TAG, "    Last  10 samples: " + repbeat);
    }

    // Print the baseline corrected lead for debugging
    public void printBaselineCorrectedLead() {
        Log.d(TAG, "Baseline corrected lead (" + leadId.getLabel() + ")(" + leadId.getValue() + ") :-");
        Log.d(TAG, "  Length   : " + BaselineCorrected.length);
        String baselineCorrected = "";
        for (int smp = 0; smp < 10; smp++)
            baselineCorrected += String.format("%f ", BaselineCorrected[smp]);
        Log.d(TAG, "    First 10 samples: " + baselineCorrected);
        baselineCorrected = "";
        for (int smp = BaselineCorrected.length-10; smp < BaselineCorrected.length; smp++)
            baselineCorrected += String.format ("%f ", BaselineCorrected[smp]);
        Log.d(TAG, "    Last  10 samples: " + baselineCorrected);
    }

    // Print the lead info for debugging
    public void printInfo() {
        Log.d(TAG, "Lead Info");
        Log.d(TAG, "  Lead " + leadId.getValue() + " (" + leadId.getLabel() + ")");
        Log.d(TAG, "  isAvailable    : " + isAvailable);
        Log.d(TAG, "  isRecorded     : " + isRecorded);
        Log.d(TAG, "  isNoisy        : " + isNoisy);
        Log.d(TAG, "  isDerived      : " + isDerived);
        Log.d(TAG, " ");
    }

    public void printContent() {
        // Logs the flags first, then the integer lead, the beat and the baseline-corrected lead;
        // it needs the same 10-sample minimum as each print method.
        printInfo();
        printIntegerLead();
        printRepresentativeBeat();
        printBaselineCorrectedLead();
    }
}
