/*
 * Keeps the active warning tips and hands them out one at a time in rotation. Tips live in an
 * insertion-ordered map keyed by the decimal string of the MainTipEnum ordinal. addTip stores
 * tips, removeTip and clearTips drop them, and getTip() cycles through the stored texts using
 * currentIndex. The plain and custom lead-off tips exclude each other: storing either one evicts
 * the other, and removing either one removes both.
 */
package com.main.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lib.common.util.log.KLog;
import com.main.entity.dictionary.MainTipEnum;
import com.main.utils.Const;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExceptionTipManager {
    private static ExceptionTipManager instance;
    private Context context;
    /**
     * Insertion order is the rotation order in getTip(), so a tip that is removed and added again
     * moves to the end.
     */
    private Map<String, String> dataMap = new LinkedHashMap<>();
    private int currentIndex = 0;
    /**
     * Set when a plain LEAD_OFF text is stored, so the custom overload knows to evict it; only
     * removeTip clears it.
     */
    private Boolean isLEADOFF = false;
    private Boolean isLEADOFFCUSTOM = false;
    /**
     * Count adds made while Const.languageChange is set, one counter per overload; whichever
     * reaches 20 first clears the shared flag.
     */
    int customTipLanguageChangeCount = 0;
    int tipLanguageChangeCount = 0;

    private ExceptionTipManager() {

    }

    public static ExceptionTipManager getInstance() {
        if (instance == null) {
            instance = new ExceptionTipManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Stores the enum's getName() text. A key that is already present keeps its first text, and an
     * empty name is never stored.
     */
    public void addTip(MainTipEnum mte) {
        // While a language change is pending, the old entry is dropped first so the current
        // getName() text replaces it instead of being skipped as a duplicate.
        if (Const.languageChange) {
            removeTip(mte);
            tipLanguageChangeCount++;
            if (tipLanguageChangeCount == 20) {
                Const.languageChange = false;
                tipLanguageChangeCount = 0;
            }
        }
        String key = String.valueOf(mte.ordinal());
        String value = mte.getName();
        // A plain lead-off tip replaces any custom lead-off text.
        if (key.equals(String.valueOf(MainTipEnum.LEAD_OFF.ordinal()))) {
            boolean isContain = dataMap.containsKey(String.valueOf(MainTipEnum.LEAD_OFF_CUSTOM.ordinal()));
            if (isContain) {
                String key0 = String.valueOf(MainTipEnum.LEAD_OFF_CUSTOM.ordinal());
                boolean isContain0 = dataMap.containsKey(key0);
                if (isContain0) {
                    dataMap.remove(key0);
                }
            }
        }
        boolean isContain = dataMap.containsKey(key);
        if (!isContain && !TextUtils.isEmpty(value)) {
            if(mte.ordinal()==MainTipEnum.LEAD_OFF.ordinal()){
                isLEADOFF = true;
            }
            dataMap.put(key, value);
        }
    }

    /**
     * Always stores under LEAD_OFF_CUSTOM's key whatever mte is; mte is only used for the
     * language-change removal. The value is stored even if empty or null.
     */
    public void addTip(MainTipEnum mte, String value) {
        if (Const.languageChange) {
            removeTip(mte);
            customTipLanguageChangeCount++;
            if (customTipLanguageChangeCount == 20) {
                Const.languageChange = false;
                customTipLanguageChangeCount = 0;
            }
        }

        if (isLEADOFF) {
            removeTip(MainTipEnum.LEAD_OFF);
        }

        // Removing before putting replaces the text and moves the custom tip to the end of the
        // rotation, so the check at the next step always finds the key absent.
        String key = String.valueOf(MainTipEnum.LEAD_OFF_CUSTOM.ordinal());
        boolean isContain = dataMap.containsKey(key);
        if (isContain) {
            dataMap.remove(key);
        }

        isContain = dataMap.containsKey(key);
        if (!isContain) {
            dataMap.put(key, value);
        }

    }

    public void removeTip(MainTipEnum mte) {
        // On an empty map nothing changes, isLEADOFF included.
        if (dataMap.size() > 0) {
            if (mte == MainTipEnum.LEAD_OFF_CUSTOM) {
                dataMap.remove(String.valueOf(MainTipEnum.LEAD_OFF_CUSTOM.ordinal()));
                String key = String.valueOf(MainTipEnum.LEAD_OFF.ordinal());
                boolean isContain = dataMap.containsKey(key);
                if (isContain) {
                    dataMap.remove(key);
                    isLEADOFF = false;
                }
            } else if (mte == MainTipEnum.LEAD_OFF) {
                String key0 = String.valueOf(MainTipEnum.LEAD_OFF_CUSTOM.ordinal());
                boolean isContain0 = dataMap.containsKey(key0);
                if (isContain0) {
                    dataMap.remove(key0);
                }
                String key1 = String.valueOf(MainTipEnum.LEAD_OFF.ordinal());
                boolean isContain1 = dataMap.containsKey(key1);
                if (isContain1) {
                    dataMap.remove(key1);
                    isLEADOFF = false;
                }
            } else {
                String key = String.valueOf(mte.ordinal());
                boolean isContain = dataMap.containsKey(key);
                if (isContain) {
                    dataMap.remove(key);
                }
            }
        }
    }

    /**
     * 仅移除打印相关的提示
     */
    public void removeTipPrint() {
        removeTip(MainTipEnum.PRINT_DOOR_OPEN);
        removeTip(MainTipEnum.PRINT_HEAD_TEMPERATURE_HIGH);
        removeTip(MainTipEnum.PRINT_DOOR_OPEN);
        removeTip(MainTipEnum.PRINT_PAPER_NO);
    }

    /**
     * Leaves isLEADOFF and currentIndex as they are; getTip() wraps the index on its next call.
     */
    public void clearTips() {
        dataMap.clear();
    }

    /**
     * Returns null when that tip is not stored.
     */
    public String getTip(MainTipEnum mte) {
        String key = String.valueOf(mte.ordinal());
        return dataMap.get(key);
    }

    public void destroy() {

    }

    /**
     * 循环获取提示信息
     */
    public String getTip() {
        String result = "";
        // An empty map yields "" and leaves currentIndex unchanged.
        if (dataMap.size() == 0) {
            return result;
        }
        // Also covers removals that shrank the map. Example: 3 tips and currentIndex 3 gives index
        // 0.
        if (currentIndex > dataMap.size() - 1) {
            currentIndex = 0;
        }

        try {
            int tempLength = 0;
            // Linear walk that counts entries up to currentIndex.
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                if (tempLength == currentIndex) {
                    result = entry.getValue();
                    break;
                }
                tempLength++;
            }
        } catch (Exception ex) {
            KLog.e(android.util.Log.getStackTraceString(ex));
            // Any failure while iterating drops all tips, so the next call returns "".
            dataMap.clear();
        }


        // With tips A and B, successive calls return A, B, A, B.
        currentIndex++;

        return result;
    }
}
