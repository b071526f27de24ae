package com.dallatec.utils;

import android.graphics.Color;

/**
 * Drawing constants of the real-time ECG screen.
 */
public class EcgConfig {
    /**
     * Background the real-time view clears to; the real-time templates draw on a dark background.
     */
    public static int screenBgColor = Color.BLACK;
}
