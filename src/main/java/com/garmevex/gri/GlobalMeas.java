/*
 * Holds a flat record of global measurement values as 16-bit signed shorts. Each field starts at
 * -32768 (Short.MIN_VALUE), so a reader can tell a field that has not been assigned since
 * construction or since the last reset. Callers fill the record through per-field setters and read
 * it back through matching getters. They call clearMeasurements to put every field back to -32768
 * before reusing the instance. No method validates, converts, derives or cross-checks values, and
 * toString dumps every field, including those that have no accessor.
 */
package com.garmevex.gri;

/**
 * Instances are mutable and have no synchronization: setters write fields directly, so one
 * instance shared between threads needs outside coordination, and a partly filled record mixes
 * real values with -32768 defaults.
 */
public class GlobalMeas {
    private static final String TAG = "MyActivity-GlobalMeas";
    /**
     * Every field is package-private and initialised inline to -32768. The same literal is
     * repeated in clearMeasurements, so a field added to these declarations must also be reset
     * there and printed in toString, or it keeps stale values across a reset and is left out of
     * the dump.
     */
    short QrsFrontalAxis = -32768, PFrontalAxis = -32768, STFrontalAxis = -32768, TFrontalAxis = -32768;
    short QrsPsdoVec48SpatVel = -32768, QrsPsdoVec58SpatVel = -32768, QrsPsdoVec68SpatVel = -32768, QrsPsdoVec78SpatVel = -32768, QrsPsdoVecMaxAmpl = -32768;
    /**
     * These five delta-wave fields have no setter or getter, so only code in the same package can
     * assign or read them directly; outside the package their values show up only through
     * toString.
     */
    short DeltaWaveAmpI = -32768, DeltaWaveAmpII = -32768, DeltaWaveAmpIII = -32768, DeltaWaveAmpaVF = -32768, DeltaWaveFrontalAxis = -32768;
    short OverallPOnset = -32768, OverallPTermination = -32768, OverallQrsOnset = -32768, OverallQrsTermination = -32768, OverallTOnset = -32768, OverallTTermination = -32768;
    /**
     * The two pacer-peak fields likewise have no accessor methods and are reached only by direct
     * field access within the package.
     */
    short AtrialPacerPeak = -32768, VentricularPacerPeak = -32768;
    short HeartRateVariability = -32768, StdDevNormRRIntervals = -32768;
    short LVHscore = -32768, LVstrain = -32768;
    /**
     * Age, sex and race are kept as raw shorts with no mapping to categories in this class, so
     * whatever encoding callers use passes through unchanged.
     */
    short DefaultAge = -32768, DefaultSex = -32768, DefaultRace = -32768;
    /**
     * SAmpV1, RAmpV5 and SAmpV1PlusRAmpV5 in this declaration have no accessors either, and
     * nothing here derives the combined field from the other two, so it holds only what package
     * code assigns to it.
     */
    short OverallPDuration = -32768, OverallQrsDuration = -32768, OverallSTDuration = -32768, OverallTDuration = -32768, RmaxaVR = -32768, RmaxaVL = -32768, SAmpV1 = -32768, RAmpV5 = -32768, SAmpV1PlusRAmpV5 = -32768, OverallPRInterval = -32768, OverallQTInterval = -32768, HeartRate = -32768, PTerminalForceInV1 = -32768, QTDispersion = -32768, QTc = -32768, Flags = -32768, QTcHodge = -32768, QTcBazett = -32768, QTcFridericia = -32768, QTcFramingham = -32768;
    short SinusRate = -32768, SinusAverageRR = -32768, VentRate = -32768, VentAverageRR = -32768;

    /**
     * Each setter stores its argument as given, with no range or default check. The last call
     * wins, and passing -32768 makes the field look unset again. A caller holding an int must cast
     * to short, which keeps only the low 16 bits: 40000 becomes 40000 - 65536 = -25536.
     */
    public void setQrsFrontalAxis(short qrsFrontalAxis) {
        QrsFrontalAxis = qrsFrontalAxis;
    }

    public void setPFrontalAxis(short pFrontalAxis) {
        PFrontalAxis = pFrontalAxis;
    }

    public void setSTFrontalAxis(short STFrontalAxis) {
        this.STFrontalAxis = STFrontalAxis;
    }

    public void setTFrontalAxis(short TFrontalAxis) {
        this.TFrontalAxis = TFrontalAxis;
    }

    public void setQrsPsdoVec48SpatVel(short qrsPsdoVec48SpatVel) {
        QrsPsdoVec48SpatVel = qrsPsdoVec48SpatVel;
    }

    public void setQrsPsdoVec58SpatVel(short qrsPsdoVec58SpatVel) {
        QrsPsdoVec58SpatVel = qrsPsdoVec58SpatVel;
    }

    public void setQrsPsdoVec68SpatVel(short qrsPsdoVec68SpatVel) {
        QrsPsdoVec68SpatVel = qrsPsdoVec68SpatVel;
    }

    public void setQrsPsdoVec78SpatVel(short qrsPsdoVec78SpatVel) {
        QrsPsdoVec78SpatVel = qrsPsdoVec78SpatVel;
    }

    public void setQrsPsdoVecMaxAmpl(short qrsPsdoVecMaxAmpl) {
        QrsPsdoVecMaxAmpl = qrsPsdoVecMaxAmpl;
    }

    /**
     * Onset and termination values are stored independently, and nothing checks that an onset
     * comes before its termination.
     */
    public void setOverallPOnset(short overallPOnset) {
        OverallPOnset = overallPOnset;
    }

    public void setOverallPTermination(short overallPTermination) {
        OverallPTermination = overallPTermination;
    }

    public void setOverallQrsOnset(short overallQrsOnset) {
        OverallQrsOnset = overallQrsOnset;
    }

    public void setOverallQrsTermination(short overallQrsTermination) {
        OverallQrsTermination = overallQrsTermination;
    }

    public void setOverallTOnset(short overallTOnset) {
        OverallTOnset = overallTOnset;
    }

    public void setOverallTTermination(short overallTTermination) {
        OverallTTermination = overallTTermination;
    }

    /**
     * HeartRateVariability and StdDevNormRRIntervals are set separately; no interval data is kept
     * here from which either could be computed.
     */
    public void setHeartRateVariability(short heartRateVariability) {
        HeartRateVariability = heartRateVariability;
    }

    public void setStdDevNormRRIntervals(short stdDevNormRRIntervals) {
        StdDevNormRRIntervals = stdDevNormRRIntervals;
    }

    /**
     * LVHscore and LVstrain are plain stored shorts; no scoring or threshold logic runs in this
     * class.
     */
    public void setLVHscore(short LVHscore) {
        this.LVHscore = LVHscore;
    }

    public void setLVstrain(short LVstrain) {
        this.LVstrain = LVstrain;
    }

    public void setDefaultAge(short defaultAge) {
        DefaultAge = defaultAge;
    }

    public void setDefaultSex(short defaultSex) {
        DefaultSex = defaultSex;
    }

    public void setDefaultRace(short defaultRace) {
        DefaultRace = defaultRace;
    }

    /**
     * Duration setters store given values and are not computed as termination minus onset. For
     * example, setting OverallQrsOnset to 100 and OverallQrsTermination to 190 leaves
     * OverallQrsDuration at -32768 until setOverallQrsDuration is called.
     */
    public void setOverallPDuration(short overallPDuration) {
        OverallPDuration = overallPDuration;
    }

    public void setOverallQrsDuration(short overallQrsDuration) {
        OverallQrsDuration = overallQrsDuration;
    }

    public void setOverallSTDuration(short overallSTDuration) {
        OverallSTDuration = overallSTDuration;
    }

    public void setOverallTDuration(short overallTDuration) {
        OverallTDuration = overallTDuration;
    }

    public void setRmaxaVR(short rmaxaVR) {
        RmaxaVR = rmaxaVR;
    }

    public void setRmaxaVL(short rmaxaVL) {
        RmaxaVL = rmaxaVL;
    }

    /**
     * The PR and QT intervals are likewise independent of the onset fields; changing OverallPOnset
     * or OverallQrsOnset does not update OverallPRInterval.
     */
    public void setOverallPRInterval(short overallPRInterval) {
        OverallPRInterval = overallPRInterval;
    }

    public void setOverallQTInterval(short overallQTInterval) {
        OverallQTInterval = overallQTInterval;
    }

    public void setHeartRate(short heartRate) {
        HeartRate = heartRate;
    }

    public void setPTerminalForceInV1(short PTerminalForceInV1) {
        this.PTerminalForceInV1 = PTerminalForceInV1;
    }

    public void setQTDispersion(short QTDispersion) {
        this.QTDispersion = QTDispersion;
    }

    /**
     * QTc and the four formula-named QTc variants below are separate fields, and setting one
     * neither computes nor updates the others.
     */
    public void setQTc(short QTc) {
        this.QTc = QTc;
    }

    /**
     * Flags is replaced as a whole short: the setter does not merge with the previous bits, and
     * this class defines no bit meanings. The default -32768 is 0x8000, so a fresh or cleared
     * record reads as having only the top bit set if tested bitwise.
     */
    public void setFlags(short flags) {
        Flags = flags;
    }

    public void setQTcHodge(short QTcHodge) {
        this.QTcHodge = QTcHodge;
    }

    public void setQTcBazett(short QTcBazett) {
        this.QTcBazett = QTcBazett;
    }

    public void setQTcFridericia(short QTcFridericia) {
        this.QTcFridericia = QTcFridericia;
    }

    public void setQTcFramingham(short QTcFramingham) {
        this.QTcFramingham = QTcFramingham;
    }

    /**
     * SinusRate and VentRate are stored apart from HeartRate, and the three are never reconciled
     * here. The average-RR fields are not derived from the rates either.
     */
    public void setSinusRate(short sinusRate) {
        SinusRate = sinusRate;
    }

    public void setSinusAverageRR(short sinusAverageRR) {
        SinusAverageRR = sinusAverageRR;
    }

    public void setVentRate(short ventRate) {
        VentRate = ventRate;
    }

    public void setVentAverageRR(short ventAverageRR) {
        VentAverageRR = ventAverageRR;
    }

    /**
     * Each getter returns the stored short as is. A result of -32768 means either the field is at
     * its default or a caller explicitly stored that value, and the two cases cannot be told
     * apart.
     */
    public short getQrsFrontalAxis() {

        return QrsFrontalAxis;
    }

    public short getPFrontalAxis() {
        return PFrontalAxis;
    }

    public short getSTFrontalAxis() {
        return STFrontalAxis;
    }

    public short getTFrontalAxis() {
        return TFrontalAxis;
    }

    public short getQrsPsdoVec48SpatVel() {
        return QrsPsdoVec48SpatVel;
    }

    public short getQrsPsdoVec58SpatVel() {
        return QrsPsdoVec58SpatVel;
    }

    public short getQrsPsdoVec68SpatVel() {
        return QrsPsdoVec68SpatVel;
    }

    public short getQrsPsdoVec78SpatVel() {
        return QrsPsdoVec78SpatVel;
    }

    public short getQrsPsdoVecMaxAmpl() {
        return QrsPsdoVecMaxAmpl;
    }

    public short getOverallPOnset() {
        return OverallPOnset;
    }

    public short getOverallPTermination() {
        return OverallPTermination;
    }

    public short getOverallQrsOnset() {
        return OverallQrsOnset;
    }

    public short getOverallQrsTermination() {
        return OverallQrsTermination;
    }

    public short getOverallTOnset() {
        return OverallTOnset;
    }

    public short getOverallTTermination() {
        return OverallTTermination;
    }

    public short getHeartRateVariability() {
        return HeartRateVariability;
    }

    public short getStdDevNormRRIntervals() {
        return StdDevNormRRIntervals;
    }

    public short getLVHscore() {
        return LVHscore;
    }

    public short getLVstrain() {
        return LVstrain;
    }

    public short getDefaultAge() {
        return DefaultAge;
    }

    public short getDefaultSex() {
        return DefaultSex;
    }

    public short getDefaultRace() {
        return DefaultRace;
    }

    public short getOverallPDuration() {
        return OverallPDuration;
    }

    public short getOverallQrsDuration() {
        return OverallQrsDuration;
    }

    public short getOverallSTDuration() {
        return OverallSTDuration;
    }

    public short getOverallTDuration() {
        return OverallTDuration;
    }


    public short getRmaxaVR() {
        return RmaxaVR;
    }

    public short getRmaxaVL() {
        return RmaxaVL;
    }

    public short getOverallPRInterval() {
        return OverallPRInterval;
    }

    public short getOverallQTInterval() {
        return OverallQTInterval;
    }

    public short getHeartRate() {
        return HeartRate;
    }

    public short getPTerminalForceInV1() {
        return PTerminalForceInV1;
    }

    public short getQTDispersion() {
        return QTDispersion;
    }

    public short getQTc() {
        return QTc;
    }

    public short getFlags() {
        return Flags;
    }

    public short getQTcHodge() {
        return QTcHodge;
    }

    public short getQTcBazett() {
        return QTcBazett;
    }

    public short getQTcFridericia() {
        return QTcFridericia;
    }

    public short getQTcFramingham() {
        return QTcFramingham;
    }

    public short getSinusRate() {
        return SinusRate;
    }

    public short getSinusAverageRR() {
        return SinusAverageRR;
    }

    public short getVentRate() {
        return VentRate;
    }

    public short getVentAverageRR() {
        return VentAverageRR;
    }

    /**
     * Resets every instance field to -32768 so the object can be refilled for a new set of
     * measurements without carrying over earlier values. It must be called before reuse, because
     * setters overwrite only the fields they are given.
     */
    public void clearMeasurements() {
        QrsFrontalAxis = -32768;
        PFrontalAxis = -32768;
        STFrontalAxis = -32768;
        TFrontalAxis = -32768;
        QrsPsdoVec48SpatVel = -32768;
        QrsPsdoVec58SpatVel = -32768;
        QrsPsdoVec68SpatVel = -32768;
        QrsPsdoVec78SpatVel = -32768;
        QrsPsdoVecMaxAmpl = -32768;
        // Fields that have no setter are reset here too, so package code that assigned them
        // directly sees them cleared along with the rest.
        DeltaWaveAmpI = -32768;
        DeltaWaveAmpII = -32768;
        DeltaWaveAmpIII = -32768;
        DeltaWaveAmpaVF = -32768;
        DeltaWaveFrontalAxis = -32768;
        OverallPOnset = -32768;
        OverallPTermination = -32768;
        OverallQrsOnset = -32768;
        OverallQrsTermination = -32768;
        OverallTOnset = -32768;
        OverallTTermination = -32768;
        AtrialPacerPeak = -32768;
        VentricularPacerPeak = -32768;
        HeartRateVariability = -32768;
        StdDevNormRRIntervals = -32768;
        LVHscore = -32768;
        LVstrain = -32768;
        DefaultAge = -32768;
        DefaultSex = -32768;
        DefaultRace = -32768;
        OverallPDuration = -32768;
        OverallQrsDuration = -32768;
        OverallSTDuration = -32768;
        OverallTDuration = -32768;
        RmaxaVR = -32768;
        RmaxaVL = -32768;
        SAmpV1 = -32768;
        RAmpV5 = -32768;
        SAmpV1PlusRAmpV5 = -32768;
        OverallPRInterval = -32768;
        OverallQTInterval = -32768;
        HeartRate = -32768;
        PTerminalForceInV1 = -32768;
        QTDispersion = -32768;
        QTc = -32768;
        Flags = -32768;
        QTcHodge = -32768;
        QTcBazett = -32768;
        QTcFridericia = -32768;
        QTcFramingham = -32768;
        SinusRate = -32768;
        SinusAverageRR = -32768;
        VentRate = -32768;
        VentAverageRR = -32768;
    }

    /**
     * Builds one line that names every instance field in declaration order with its raw short
     * value. Unset fields print as -32768, and the accessor-less fields appear here as well, so
     * outside the package this is the only way to see them.
     */
    @Override
    public String toString() {
        // The string is rebuilt by concatenation on every call, with each short turned into its
        // decimal text; for example, a HeartRate of 72 prints as HeartRate=72.
        return "GlobalMeas{" +
                "QrsFrontalAxis=" + QrsFrontalAxis +
                ", PFrontalAxis=" + PFrontalAxis +
                ", STFrontalAxis=" + STFrontalAxis +
                ", TFrontalAxis=" + TFrontalAxis +
                ", QrsPsdoVec48SpatVel=" + QrsPsdoVec48SpatVel +
                ", QrsPsdoVec58SpatVel=" + QrsPsdoVec58SpatVel +
                ", QrsPsdoVec68SpatVel=" + QrsPsdoVec68SpatVel +
                ", QrsPsdoVec78SpatVel=" + QrsPsdoVec78SpatVel +
                ", QrsPsdoVecMaxAmpl=" + QrsPsdoVecMaxAmpl +
                ", DeltaWaveAmpI=" + DeltaWaveAmpI +
                ", DeltaWaveAmpII=" + DeltaWaveAmpII +
                ", DeltaWaveAmpIII=" + DeltaWaveAmpIII +
                ", DeltaWaveAmpaVF=" + DeltaWaveAmpaVF +
                ", DeltaWaveFrontalAxis=" + DeltaWaveFrontalAxis +
                ", OverallPOnset=" + OverallPOnset +
                ", OverallPTermination=" + OverallPTermination +
                ", OverallQrsOnset=" + OverallQrsOnset +
                ", OverallQrsTermination=" + OverallQrsTermination +
                ", OverallTOnset=" + OverallTOnset +
                ", OverallTTermination=" + OverallTTermination +
                ", AtrialPacerPeak=" + AtrialPacerPeak +
                ", VentricularPacerPeak=" + VentricularPacerPeak +
                ", HeartRateVariability=" + HeartRateVariability +
                ", StdDevNormRRIntervals=" + StdDevNormRRIntervals +
                ", LVHscore=" + LVHscore +
                ", LVstrain=" + LVstrain +
                ", DefaultAge=" + DefaultAge +
                ", DefaultSex=" + DefaultSex +
                ", DefaultRace=" + DefaultRace +
                ", OverallPDuration=" + OverallPDuration +
                ", OverallQrsDuration=" + OverallQrsDuration +
                ", OverallSTDuration=" + OverallSTDuration +
                ", OverallTDuration=" + OverallTDuration +
                ", RmaxaVR=" + RmaxaVR +
                ", RmaxaVL=" + RmaxaVL +
                ", SAmpV1=" + SAmpV1 +
                ", RAmpV5=" + RAmpV5 +
                ", SAmpV1PlusRAmpV5=" + SAmpV1PlusRAmpV5 +
                ", OverallPRInterval=" + OverallPRInterval +
                ", OverallQTInterval=" + OverallQTInterval +
                ", HeartRate=" + HeartRate +
                ", PTerminalForceInV1=" + PTerminalForceInV1 +
                ", QTDispersion=" + QTDispersion +
                ", QTc=" + QTc +
                ", Flags=" + Flags +
                ", QTcHodge=" + QTcHodge +
                ", QTcBazett=" + QTcBazett +
                ", QTcFridericia=" + QTcFridericia +
                ", QTcFramingham=" + QTcFramingham +
                ", SinusRate=" + SinusRate +
                ", SinusAverageRR=" + SinusAverageRR +
                ", VentRate=" + VentRate +
                ", VentAverageRR=" + VentAverageRR +
                '}';
    }
}
