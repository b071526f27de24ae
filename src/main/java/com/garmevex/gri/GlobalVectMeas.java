/*
 * Declares GlobalVectMeas, which has no members beyond a private static tag string.
 */
package com.garmevex.gri;

public class GlobalVectMeas {
    private static final String TAG = "MyActivity-GlobalVectMeas";
}
