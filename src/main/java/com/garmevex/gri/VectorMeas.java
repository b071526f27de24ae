/*
 * Holds a set of short-valued measurement slots, grouped into nested inner-class holders for
 * per-axis ST-T values, per-plane angles and lengths, magnitude, positions, QRS divisions and QRS
 * time-normalised values, plus six scalar maxima. Every slot starts at -32768, the smallest short
 * value, and each clearMeasurements writes that same value back. VectorMeas builds every holder in
 * its constructor, and its clearMeasurements resets the whole tree by calling the
 * clearMeasurements of each holder. Only VectorPlaneMeas offers setters; the other holders' fields
 * are package-private and are written directly.
 */
package com.garmevex.gri;

public class VectorMeas {
    /**
     * One ST-T holder for each axis, so X, Y and Z values are kept and reset independently.
     */
    VectorSTTTimeNormalisedMeas STTTimeNormalised_X;
    VectorSTTTimeNormalisedMeas STTTimeNormalised_Y;
    VectorSTTTimeNormalisedMeas STTTimeNormalised_Z;

    /**
     * Angles, lengths, Magnitude and Positions all share the twelve-slot VectorPlaneMeas layout,
     * so they can be filled with the same setters.
     */
    VectorPlaneMeas Angles_Frontal;
    VectorPlaneMeas Angles_RightSagittal;
    VectorPlaneMeas Angles_Transverse;

    VectorPlaneMeas Lengths_Frontal;
    VectorPlaneMeas Lengths_RightSagittal;
    VectorPlaneMeas Lengths_Transverse;

    VectorPlaneMeas Magnitude;
    VectorPlaneMeas Positions;

    VectorQRSDivisionMeas QRSDivisions_3Lead;
    VectorQRSDivisionMeas QRSDivisions_12Lead;

    VectorQRSTimeNormalisedMeas QRSTimeNormalised_3Lead;
    VectorQRSTimeNormalisedMeas QRSTimeNormalisedQRS_12Lead;

    /**
     * These maxima are plain shorts on the outer object rather than a holder, so they must be
     * reset here as well as in the constructor.
     */
    short MaximumQRSSpatialVelocity_3Lead;
    short MaximumQRSSpatialVelocity_12Lead;
    short MaximumTSpatialVelocity_3Lead;
    short MaximumTSpatialVelocity_12Lead;
    short MaximumQRS_TSpatialAngle_3Lead;
    short MaximumQRS_TSpatialAngle_12Lead;

    /**
     * The holders are non-static inner classes, so they are created here from this instance; a
     * holder left null would make clearMeasurements throw a NullPointerException.
     */
    VectorMeas() {
        STTTimeNormalised_X = new VectorSTTTimeNormalisedMeas();
        STTTimeNormalised_Y = new VectorSTTTimeNormalisedMeas();
        STTTimeNormalised_Z = new VectorSTTTimeNormalisedMeas();

        Angles_Frontal = new VectorPlaneMeas();
        Angles_RightSagittal = new VectorPlaneMeas();
        Angles_Transverse = new VectorPlaneMeas();

        Lengths_Frontal = new VectorPlaneMeas();
        Lengths_RightSagittal = new VectorPlaneMeas();
        Lengths_Transverse = new VectorPlaneMeas();

        Magnitude = new VectorPlaneMeas();
        Positions = new VectorPlaneMeas();

        QRSDivisions_3Lead = new VectorQRSDivisionMeas();
        QRSDivisions_12Lead = new VectorQRSDivisionMeas();

        QRSTimeNormalised_3Lead = new VectorQRSTimeNormalisedMeas();
        QRSTimeNormalisedQRS_12Lead = new VectorQRSTimeNormalisedMeas();

        // -32768 is the same value clearMeasurements writes, so a new object and a cleared one
        // hold identical values field by field.
        MaximumQRSSpatialVelocity_3Lead = -32768;
        MaximumQRSSpatialVelocity_12Lead = -32768;
        MaximumTSpatialVelocity_3Lead = -32768;
        MaximumTSpatialVelocity_12Lead = -32768;
        MaximumQRS_TSpatialAngle_3Lead = -32768;
        MaximumQRS_TSpatialAngle_12Lead = -32768;
    }

    /**
     * Resets in place instead of reallocating, so references other code holds to the nested
     * holders stay valid; a new field must be reset here, in its holder's clearMeasurements and in
     * the constructor.
     */
    public void clearMeasurements() {
        // Clear all measurements by setting back to -32768

        STTTimeNormalised_X.clearMeasurements();
        STTTimeNormalised_Y.clearMeasurements();
        STTTimeNormalised_Z.clearMeasurements();

        Angles_Frontal.clearMeasurements();
        Angles_RightSagittal.clearMeasurements();
        Angles_Transverse.clearMeasurements();

        Lengths_Frontal.clearMeasurements();
        Lengths_RightSagittal.clearMeasurements();
        Lengths_Transverse.clearMeasurements();

        Magnitude.clearMeasurements();
        Positions.clearMeasurements();

        QRSDivisions_3Lead.clearMeasurements();
        QRSDivisions_12Lead.clearMeasurements();

        QRSTimeNormalised_3Lead.clearMeasurements();
        QRSTimeNormalisedQRS_12Lead.clearMeasurements();

        QRSDivisions_3Lead.clearMeasurements();
        QRSDivisions_12Lead.clearMeasurements();

        // The scalar maxima belong to no holder, so no nested call resets them.
        MaximumQRSSpatialVelocity_3Lead = -32768;
        MaximumQRSSpatialVelocity_12Lead = -32768;
        MaximumTSpatialVelocity_3Lead = -32768;
        MaximumTSpatialVelocity_12Lead = -32768;
        MaximumQRS_TSpatialAngle_3Lead = -32768;
        MaximumQRS_TSpatialAngle_12Lead = -32768;
    }

    /**
     * Being a non-static inner class, an instance needs an enclosing VectorMeas, for example
     * outer.new VectorSTTTimeNormalisedMeas().
     */
    public class VectorSTTTimeNormalisedMeas {
        short ST_T_18;
        short ST_T_28;
        short ST_T_38;
        short ST_T_48;
        short ST_T_58;
        short ST_T_68;
        short ST_T_78;

        public VectorSTTTimeNormalisedMeas() {
            ST_T_18 = -32768;
            ST_T_28 = -32768;
            ST_T_38 = -32768;
            ST_T_48 = -32768;
            ST_T_58 = -32768;
            ST_T_68 = -32768;
            ST_T_78 = -32768;
        }

        /**
         * Writes the same value as the constructor, so a cleared holder matches a fresh one.
         */
        public void clearMeasurements() {
            ST_T_18 = -32768;
            ST_T_28 = -32768;
            ST_T_38 = -32768;
            ST_T_48 = -32768;
            ST_T_58 = -32768;
            ST_T_68 = -32768;
            ST_T_78 = -32768;
        }
    }

    /**
     * The declaration order of these twelve fields is the order the array setter expects, indices
     * 0 to 11.
     */
    public class VectorPlaneMeas {
        short maximumP_3lead;
        short maximumQRS_3lead;
        short maximumT_3lead;
        short maximumP_FrontalPlane;
        short QRSplus_0_03;
        short QRSminus_0_03;
        short QRS38;
        short QRS48;
        short QRS58;
        short STT68;
        short maximumQRS_12lead;
        short maximumT_12lead;

        public VectorPlaneMeas() {
            maximumP_3lead = -32768;
            maximumQRS_3lead = -32768;
            maximumT_3lead = -32768;
            maximumP_FrontalPlane = -32768;
            QRSplus_0_03 = -32768;
            QRSminus_0_03 = -32768;
            QRS38 = -32768;
            QRS48 = -32768;
            QRS58 = -32768;
            STT68 = -32768;
            maximumQRS_12lead = -32768;
            maximumT_12lead = -32768;
        }

        public void clearMeasurements() {
            maximumP_3lead = -32768;
            maximumQRS_3lead = -32768;
            maximumT_3lead = -32768;
            maximumP_FrontalPlane = -32768;
            QRSplus_0_03 = -32768;
            QRSminus_0_03 = -32768;
            QRS38 = -32768;
            QRS48 = -32768;
            QRS58 = -32768;
            STT68 = -32768;
            maximumQRS_12lead = -32768;
            maximumT_12lead = -32768;
        }

        /**
         * Overwrites all twelve slots at once; passing -32768 for a slot leaves it in its cleared
         * state.
         */
        public void setMeasurements(short maximumP_3lead, short maximumQRS_3lead, short maximumT_3lead,
                                    short maximumP_FrontalPlane, short QRSplus_0_03, short QRSminus_0_03,
                                    short QRS38, short QRS48, short QRS58,
                                    short STT68, short maximumQRS_12lead, short maximumT_12lead) {
            this.maximumP_3lead = maximumP_3lead;
            this.maximumQRS_3lead = maximumQRS_3lead;
            this.maximumT_3lead = maximumT_3lead;
            this.maximumP_FrontalPlane = maximumP_FrontalPlane;
            this.QRSplus_0_03 = QRSplus_0_03;
            this.QRSminus_0_03 = QRSminus_0_03;
            this.QRS38 = QRS38;
            this.QRS48 = QRS48;
            this.QRS58 = QRS58;
            this.STT68 = STT68;
            this.maximumQRS_12lead = maximumQRS_12lead;
            this.maximumT_12lead = maximumT_12lead;
        }

        /**
         * Copies indices 0 to 11 into the fields in declaration order; an array of length 13 sets
         * all twelve and ignores element 12, one of length 11 throws, and a null array throws a
         * NullPointerException when its length is read.
         */
        public void setMeasurements(short[] measurements) {
            // The check rejects only arrays that are too short, so the message's wording about
            // size applies to lengths under 12 alone.
            if (measurements.length < 12)
                throw new IllegalArgumentException("Array parameter is wrong size - should be 12, but received " + measurements.length);

            this.maximumP_3lead = measurements[0];
            this.maximumQRS_3lead = measurements[1];
            this.maximumT_3lead = measurements[2];
            this.maximumP_FrontalPlane = measurements[3];
            this.QRSplus_0_03 = measurements[4];
            this.QRSminus_0_03 = measurements[5];
            this.QRS38 = measurements[6];
            this.QRS48 = measurements[7];
            this.QRS58 = measurements[8];
            this.STT68 = measurements[9];
            this.maximumQRS_12lead = measurements[10];
            this.maximumT_12lead = measurements[11];
        }

    }

    /**
     * Seven QRS slots reset together; this holder has no setters, so callers assign its fields
     * directly.
     */
    public class VectorQRSTimeNormalisedMeas {
        short QRS_18;
        short QRS_28;
        short QRS_38;
        short QRS_48;
        short QRS_58;
        short QRS_68;
        short QRS_78;

        public VectorQRSTimeNormalisedMeas() {
            QRS_18 = -32768;
            QRS_28 = -32768;
            QRS_38 = -32768;
            QRS_48 = -32768;
            QRS_58 = -32768;
            QRS_68 = -32768;
            QRS_78 = -32768;
        }

        public void clearMeasurements() {
            QRS_18 = -32768;
            QRS_28 = -32768;
            QRS_38 = -32768;
            QRS_48 = -32768;
            QRS_58 = -32768;
            QRS_68 = -32768;
            QRS_78 = -32768;
        }
    }

    /**
     * Six QRS slots, three plain-named and three with a neg suffix, all reset by
     * clearMeasurements; like the ST-T holder it has no setters.
     */
    public class VectorQRSDivisionMeas {
        short QRS_10;
        short QRS_20;
        short QRS_30;
        short QRS_neg10;
        short QRS_neg20;
        short QRS_neg30;

        public VectorQRSDivisionMeas() {
            QRS_10 = -32768;
            QRS_20 = -32768;
            QRS_30 = -32768;
            QRS_neg10 = -32768;
            QRS_neg20 = -32768;
            QRS_neg30 = -32768;
        }

        public void clearMeasurements() {
            QRS_10 = -32768;
            QRS_20 = -32768;
            QRS_30 = -32768;
            QRS_neg10 = -32768;
            QRS_neg20 = -32768;
            QRS_neg30 = -32768;
        }
    }

}
