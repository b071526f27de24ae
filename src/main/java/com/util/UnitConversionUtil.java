package com.util;

import android.text.TextUtils;

/**
 * Converts the patient's height, weight and blood pressure between metric and imperial units.
 * Every value is a whole number, rounded to the nearest one.
 */
public class UnitConversionUtil {

    private static final float CM_PER_INCH = 2.54f;
    private static final float LB_PER_KG = 2.2046226f;
    private static final float KPA_PER_MMHG = 0.13332237f;

    public static int cm2inch(int cm) {
        // For example, 170 cm gives 66.93, so 67 inches; back again, 67 inches give 170.18, so
        // 170.
        return Math.round(cm / CM_PER_INCH);
    }

    public static int inch2cm(int inch) {
        return Math.round(inch * CM_PER_INCH);
    }

    public static int kg2lb(int kg) {
        // For example, 70 kg gives 154.32, so 154 lb; back again, 154 lb give 69.85, so 70 kg.
        return Math.round(kg * LB_PER_KG);
    }

    public static int lb2kg(int lb) {
        return Math.round(lb / LB_PER_KG);
    }

    /**
     * One blood pressure value, e.g. "120" gives "16". An empty part of "high/low" stays empty.
     */
    public static String mmHg2kPa(String mmHg) {
        if (TextUtils.isEmpty(mmHg)) {
            return mmHg;
        }
        // Only a whole number parses; "12.5" or "120/80" throws NumberFormatException.
        return String.valueOf(Math.round(Integer.parseInt(mmHg.trim()) * KPA_PER_MMHG));
    }

    public static String kPa2mmHg(String kPa) {
        if (TextUtils.isEmpty(kPa)) {
            return kPa;
        }
        // For example, "16" gives 120.01, so "120".
        return String.valueOf(Math.round(Integer.parseInt(kPa.trim()) / KPA_PER_MMHG));
    }
}
