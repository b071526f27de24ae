/*
 * Holds the set of ECG measurement values for one lead identifier, each stored as a 16-bit short,
 * with -32768 meaning that no value is present. A new object starts with every measurement unset.
 * Callers fill values through the setters, read them back through the getters, and can return the
 * whole set to the unset state with clearMeasurements. The two morphology setters are the only
 * ones that check their input. printContent writes a short summary to the Android debug log.
 */
package com.garmevex.gri;

import android.util.Log;

/**
 * Plain mutable holder with no synchronization. The fields are package-private, so code in the
 * same package can also read or write them directly and bypass the morphology range checks.
 */
public class LeadMeas
{
    /**
     * Log tag passed to every Log.d call in printContent, so this class's output can be filtered
     * in logcat.
     */
    private static final String TAG = "MyActivity-LeadMeas";

    /**
     * Identifier of the lead these values belong to; printContent dereferences it, so it must be
     * non-null when that method runs.
     */
    GriLeadId LeadId;

    /**
     * The onset and duration fields hold whatever short the caller passes, and no unit or range is
     * enforced here. A caller converting a wider value must keep it within -32767..32767, or it
     * collides with, or wraps past, the -32768 marker.
     */
    short POnset;
    short PDuration;
    short QrsOnset;
    short QrsDuration;
    short ST80Amplitude;
    short QDuration;
    short RDuration;
    short SDuration;

    short RDashDuration;
    short SDashDuration;
    short RDashDashDuration;
    short SDashDashDuration;

    short STDuration;
    short TOnset;
    short TDuration;
    short PPosDuration;
    short TPosDuration;
    short QrsIntrinsicoidDefl;

    /**
     * Amplitude fields follow the same convention: a stored -32768 is the unset marker, so a real
     * reading of that value cannot be told apart from a missing one.
     */
    short PPosAmplitude;
    short PNegAmplitude;
    short PeakToPeakQrsAmplitude;
    short R1Amplitude;
    short QAmplitude;
    short RAmplitude;
    short SAmplitude;

    short RDashAmplitude;
    short SDashAmplitude;

    short RDashDashAmplitude;
    short SDashDashAmplitude;

    short STAmplitude;
    short STT28Amplitude;
    short STT38Amplitude;
    short TposAmplitude;
    short TnegAmplitude;

    /**
     * Areas are kept in the same 16-bit form and start unset like every other measurement.
     */
    short QrsArea;
    short PArea;
    short TArea;

    /**
     * Morphology codes, which their setters limit to -2..2 or the -32768 marker; the constructor
     * and clearMeasurements set the marker directly.
     */
    short PMorphology;
    short TMorphology;

    short RNotches;
    short DeltaWaveConfidence;
    short STSlope;
    short QTInterval;

    short STMAmplitude;
    short ST60Amplitude;
    short STTMidAmplitude;

    /**
     * Builds an unassigned measurement set by delegating to the one-argument constructor with
     * GriLeadId.GRI_LEADID_UNDEFINED, so both constructors leave every measurement at -32768.
     */
    public LeadMeas()
    {
        this(GriLeadId.GRI_LEADID_UNDEFINED);
    }

    // -32768 marks a measurement as not available
    public LeadMeas(GriLeadId LeadIdVal)
    {
        // The lead id is stored as given; a null here is accepted now and only fails later in
        // printContent.
        this.LeadId = LeadIdVal;

        // These 46 assignments must match clearMeasurements one for one. A field added to the
        // class but left out of either list would start at Java's default 0, which reads as a real
        // measurement rather than the unset marker.
        POnset = -32768;
        PDuration = -32768;
        QrsOnset = -32768;
        QrsDuration = -32768;
        ST80Amplitude = -32768;
        QDuration = -32768;
        RDuration = -32768;
        SDuration = -32768;
        RDashDuration = -32768;
        SDashDuration = -32768;
        RDashDashDuration = -32768;
        SDashDashDuration = -32768;
        STDuration = -32768;
        TOnset = -32768;
        TDuration = -32768;
        PPosDuration = -32768;
        TPosDuration = -32768;
        QrsIntrinsicoidDefl = -32768;
        PPosAmplitude = -32768;
        PNegAmplitude = -32768;
        PeakToPeakQrsAmplitude = -32768;
        R1Amplitude = -32768;
        QAmplitude = -32768;
        RAmplitude = -32768;
        SAmplitude = -32768;
        RDashAmplitude = -32768;
        SDashAmplitude = -32768;
        RDashDashAmplitude = -32768;
        SDashDashAmplitude = -32768;
        STAmplitude = -32768;
        STT28Amplitude = -32768;
        STT38Amplitude = -32768;
        TposAmplitude = -32768;
        TnegAmplitude = -32768;
        QrsArea = -32768;
        PArea = -32768;
        TArea = -32768;
        PMorphology = -32768;
        TMorphology = -32768;
        RNotches = -32768;
        DeltaWaveConfidence = -32768;
        STSlope = -32768;
        QTInterval = -32768;
        STMAmplitude = -32768;
        ST60Amplitude = -32768;
        STTMidAmplitude = -32768;
    }

    /**
     * Replaces the lead identifier without touching any measurement, so reusing an object for
     * another lead also needs clearMeasurements to drop the old values.
     */
    public void setLeadId(GriLeadId leadId) {
        LeadId = leadId;
    }

    /**
     * The plain setters copy the value with no check, so passing -32768 through any of them marks
     * that single measurement unset again.
     */
    public void setPOnset(short POnsetIn)
    {
        this.POnset = POnsetIn;
    }
    public void setPDuration(short PDuration) { this.PDuration = PDuration; }
    public void setQrsOnset(short QrsOnset) { this.QrsOnset = QrsOnset; }
    public void setQrsDuration(short QrsDuration) { this.QrsDuration = QrsDuration; }
    public void setST80Amplitude(short ST80Amplitude) { this.ST80Amplitude = ST80Amplitude; }
    public void setQDuration(short QDuration) { this.QDuration = QDuration; }
    public void setRDuration(short RDuration) { this.RDuration = RDuration; }
    public void setSDuration(short SDuration) { this.SDuration = SDuration; }
    public void setRDashDuration(short RDashDuration) { this.RDashDuration = RDashDuration; }
    public void setSDashDuration(short SDashDuration) { this.SDashDuration = SDashDuration; }
    public void setRDashDashDuration(short RDashDashDuration) { this.RDashDashDuration = RDashDashDuration; }
    public void setSDashDashDuration(short SDashDashDuration) { this.SDashDashDuration = SDashDashDuration; }
    public void setSTDuration(short STDuration) { this.STDuration = STDuration; }
    public void setTOnset(short TOnset) { this.TOnset = TOnset; }
    public void setTDuration(short TDuration) { this.TDuration = TDuration; }
    public void setPPosDuration(short PPosDuration) { this.PPosDuration = PPosDuration; }
    public void setTPosDuration(short TPosDuration) { this.TPosDuration = TPosDuration; }
    public void setQrsIntrinsicoidDefl(short QrsIntrinsicoidDefl) { this.QrsIntrinsicoidDefl = QrsIntrinsicoidDefl; }
    public void setPPosAmplitude(short PPosAmplitude) { this.PPosAmplitude = PPosAmplitude; }
    public void setPNegAmplitude(short PNegAmplitude) { this.PNegAmplitude = PNegAmplitude; }
    public void setPeakToPeakQrsAmplitude(short PeakToPeakQrsAmplitude) { this.PeakToPeakQrsAmplitude = PeakToPeakQrsAmplitude; }
    public void setR1Amplitude(short R1Amplitude) { this.R1Amplitude = R1Amplitude; }
    public void setQAmplitude(short QAmplitude) { this.QAmplitude = QAmplitude; }
    public void setRAmplitude(short RAmplitude) { this.RAmplitude = RAmplitude; }
    public void setSAmplitude(short SAmplitude) { this.SAmplitude = SAmplitude; }
    public void setRDashAmplitude(short RDashAmplitude) { this.RDashAmplitude = RDashAmplitude; }
    public void setSDashAmplitude(short SDashAmplitude) { this.SDashAmplitude = SDashAmplitude; }
    public void setRDashDashAmplitude(short RDashDashAmplitude) { this.RDashDashAmplitude = RDashDashAmplitude; }
    public void setSDashDashAmplitude(short SDashDashAmplitude) { this.SDashDashAmplitude = SDashDashAmplitude; }
    public void setSTAmplitude(short STAmplitude) { this.STAmplitude = STAmplitude; }
    public void setSTT28Amplitude(short STT28Amplitude) { this.STT28Amplitude = STT28Amplitude; }
    public void setSTT38Amplitude(short STT38Amplitude) { this.STT38Amplitude = STT38Amplitude; }
    public void setTposAmplitude(short TposAmplitude) { this.TposAmplitude = TposAmplitude; }
    public void setTnegAmplitude(short TnegAmplitude) { this.TnegAmplitude = TnegAmplitude; }
    public void setQrsArea(short QrsArea) { this.QrsArea = QrsArea; }
    public void setPArea(short PArea) { this.PArea = PArea; }
    public void setTArea(short TArea) { this.TArea = TArea; }
    /**
     * Accepts only -2..2 or the -32768 marker. Since && binds tighter than ||, the test reads (in
     * range) or (unset). For example, 1 is stored and -32768 is stored, while 3 or -3 is silently
     * ignored and the previous value stays, with no exception or return value to tell the caller.
     */
    public void setPMorphology(short PMorphology) {
        if ((PMorphology >= -2) && (PMorphology <= 2) || (PMorphology == -32768))
            this.PMorphology = PMorphology;
    }
    /**
     * Same rule as setPMorphology: a call with 5 leaves TMorphology as it was, so right after
     * construction or clearMeasurements it would still read -32768.
     */
    public void setTMorphology(short TMorphology) {
        if ((TMorphology >= -2) && (TMorphology <= 2) || (TMorphology == -32768))
            this.TMorphology = TMorphology;
    }
    public void setRNotches(short RNotches) { this.RNotches = RNotches; }
    public void setDeltaWaveConfidence(short DeltaWaveConfidence) { this.DeltaWaveConfidence = DeltaWaveConfidence; }
    public void setSTSlope(short STSlope) { this.STSlope = STSlope; }
    public void setQTInterval(short QTInterval) { this.QTInterval = QTInterval; }
    public void setSTMAmplitude(short STMAmplitude) { this.STMAmplitude = STMAmplitude; }
    public void setST60Amplitude(short ST60Amplitude) { this.ST60Amplitude = ST60Amplitude; }
    public void setSTTMidAmplitude(short STTMidAmplitude) { this.STTMidAmplitude = STTMidAmplitude; }

    /**
     * Getters return the raw stored short. Callers must compare the result with -32768 to tell an
     * unset measurement from a real one, because no separate availability flag exists.
     */
    public short getPOnset()
    {
        return POnset;
    }
    public short getPDuration() { return PDuration; }
    public short getQrsOnset() { return QrsOnset; }
    public short getQrsDuration() { return QrsDuration; }
    public short getST80Amplitude() { return ST80Amplitude; }
    public short getQDuration() { return QDuration; }
    public short getRDuration() { return RDuration; }
    public short getSDuration() { return SDuration; }
    public short getRDashDuration() { return RDashDuration; }
    public short getSDashDuration() { return SDashDuration; }

    public short getRDashDashDuration()  { return RDashDashDuration; }
    public short getSDashDashDuration()  {  return SDashDashDuration; }

    public short getSTDuration() { return STDuration; }
    public short getTOnset() { return TOnset; }
    public short getTDuration() { return TDuration; }
    public short getPPosDuration() { return PPosDuration; }
    public short getTPosDuration() { return TPosDuration; }
    public short getQrsIntrinsicoidDefl() { return QrsIntrinsicoidDefl; }
    public short getPPosAmplitude() { return PPosAmplitude; }
    public short getPNegAmplitude() { return PNegAmplitude; }
    public short getPeakToPeakQrsAmplitude() { return PeakToPeakQrsAmplitude; }
    public short getR1Amplitude() { return R1Amplitude; }
    public short getQAmplitude() { return QAmplitude; }
    public short getRAmplitude() { return RAmplitude; }
    public short getSAmplitude() { return SAmplitude; }
    public short getRDashAmplitude() { return RDashAmplitude; }
    public short getSDashAmplitude() { return SDashAmplitude; }
    public short getRDashDashAmplitude() { return RDashDashAmplitude; }
    public short getSDashDashAmplitude() { return SDashDashAmplitude; }
    public short getSTAmplitude() { return STAmplitude; }
    public short getSTT28Amplitude() { return STT28Amplitude; }
    public short getSTT38Amplitude() { return STT38Amplitude; }
    public short getTposAmplitude() { return TposAmplitude; }
    public short getTnegAmplitude() { return TnegAmplitude; }
    public short getQrsArea() { return QrsArea; }
    public short getPArea() { return PArea; }
    public short getTArea() { return TArea; }
    public short getPMorphology() {
        return PMorphology;
    }
    public short getTMorphology() {
        return TMorphology;
    }
    public short getRNotches() { return RNotches; }
    public short getDeltaWaveConfidence() { return DeltaWaveConfidence; }
    public short getSTSlope() { return STSlope; }
    public short getQTInterval() { return QTInterval; }
    public short getSTMAmplitude() { return STMAmplitude; }
    public short getST60Amplitude() { return ST60Amplitude; }
    public short getSTTMidAmplitude() { return STTMidAmplitude; }

    /**
     * Resets every measurement to the -32768 marker while keeping LeadId, so one object can be
     * reused for a new analysis of the same lead. It writes the fields directly instead of calling
     * the morphology setters, which would accept the marker anyway.
     */
    public void clearMeasurements()
    {
        POnset = -32768;
        PDuration = -32768;
        QrsOnset = -32768;
        QrsDuration = -32768;
        ST80Amplitude = -32768;
        QDuration = -32768;
        RDuration = -32768;
        SDuration = -32768;
        RDashDuration = -32768;
        SDashDuration = -32768;
        RDashDashDuration = -32768;
        SDashDashDuration = -32768;
        STDuration = -32768;
        TOnset = -32768;
        TDuration = -32768;
        PPosDuration = -32768;
        TPosDuration = -32768;
        QrsIntrinsicoidDefl = -32768;
        PPosAmplitude = -32768;
        PNegAmplitude = -32768;
        PeakToPeakQrsAmplitude = -32768;
        R1Amplitude = -32768;
        QAmplitude = -32768;
        RAmplitude = -32768;
        SAmplitude = -32768;
        RDashAmplitude = -32768;
        SDashAmplitude = -32768;
        RDashDashAmplitude = -32768;
        SDashDashAmplitude = -32768;
        STAmplitude = -32768;
        STT28Amplitude = -32768;
        STT38Amplitude = -32768;
        TposAmplitude = -32768;
        TnegAmplitude = -32768;
        QrsArea = -32768;
        PArea = -32768;
        TArea = -32768;
        PMorphology = -32768;
        TMorphology = -32768;
        RNotches = -32768;
        DeltaWaveConfidence = -32768;
        STSlope = -32768;
        QTInterval = -32768;
        STMAmplitude = -32768;
        ST60Amplitude = -32768;
        STTMidAmplitude = -32768;
    }

    /**
     * Writes a four-line summary through Log.d: the lead's value and label from LeadId, then only
     * QrsOnset and STAmplitude, then a spacer line. Unset fields print as -32768.
     */
    public void printContent() // print data in the lead measurements
    {
        // Throws NullPointerException if LeadId was set to null, since both getValue and getLabel
        // are called on it.
        Log.d(TAG, "Measurements for lead " + LeadId.getValue() + " (" + LeadId.getLabel() + ")");
        Log.d(TAG, "  QrsOnset      : " + (int) QrsOnset);
        Log.d(TAG, "  ST Amplitude  : " + (int) STAmplitude);
        Log.d(TAG, " ");
    }

}
