/*
 * Rewrites ECG lead labels in place for an extended-lead layout and returns them as a new
 * LinkedList, or returns an unchanged copy when no layout is given.
 */
package com.dallatec.utils;

import com.main.entity.dictionary.LeadExtendEnum;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Lead12ExtendNameUtils {

    /**
     * This mutates sourceList itself through Collections.replaceAll, so the caller's list changes
     * too and must support set; only the returned list is a fresh copy. Example with
     * LEAD_EXTEND_ENUM_CHILD: [I, V1, V2, V4] becomes [I, V3R, V4R, V7].
     */
    public static LinkedList<String> getLead12ExtendNameList(LeadExtendEnum leadExtendEnum, List<String> sourceList) {
        if (leadExtendEnum == null) {
            return new LinkedList(sourceList);
        }

        switch (leadExtendEnum) {
            case LEAD_EXTEND_ENUM_18:
                // Each step matches whole labels only, and no new label equals a later search key
                // ("V3R" is not "V3"), so the sequence never renames an entry twice.
                Collections.replaceAll(sourceList, "V1", "V3R");
                Collections.replaceAll(sourceList, "V2", "V4R");
                Collections.replaceAll(sourceList, "V3", "V5R");
                Collections.replaceAll(sourceList, "V4", "V7");
                Collections.replaceAll(sourceList, "V5", "V8");
                Collections.replaceAll(sourceList, "V6", "V9");
                break;
            case LEAD_EXTEND_15_RIGHT_CHEST:
                Collections.replaceAll(sourceList, "V1", "V3R");
                Collections.replaceAll(sourceList, "V2", "V4R");
                Collections.replaceAll(sourceList, "V3", "V5R");
                break;
            case LEAD_EXTEND_ENUM_BACK:
                Collections.replaceAll(sourceList, "V4", "V7");
                Collections.replaceAll(sourceList, "V5", "V8");
                Collections.replaceAll(sourceList, "V6", "V9");
                break;
            case LEAD_EXTEND_ENUM_CHILD:
                Collections.replaceAll(sourceList, "V1", "V3R");
                Collections.replaceAll(sourceList, "V2", "V4R");
                Collections.replaceAll(sourceList, "V4", "V7");
                break;
            // Any other enum value leaves the labels as they were.
            default:
                break;
        }
        return new LinkedList(sourceList);
    }
}
