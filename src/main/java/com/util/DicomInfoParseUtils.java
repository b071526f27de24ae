package com.util;

import android.content.Context;

import com.main.R;

/**
 * Turns the result code of a DICOM network test into the message shown to the user: 1 is
 * success, any other code a failure.
 */
public class DicomInfoParseUtils {

    public static String getDicomInfo(Context context, int errorCode) {
        if (errorCode == 1) {
            return context.getString(R.string.dicom_info_success);
        }
        // The code fills the format argument of dicom_info_fail, so that string needs exactly one
        // placeholder in every language.
        return context.getString(R.string.dicom_info_fail, errorCode);
    }
}
