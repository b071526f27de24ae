/*
 * Holds drug-test state in one shared instance: whether a drug test is active, a reference heart
 * rate and a work mode value. The rate is set either directly or by parsing a JSON list of heart
 * points with Gson and taking the rate of the first observation point.
 */
package com.dallatec.wave;

import android.text.TextUtils;

import com.dallatec.entity.DrugTestHeartPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DrugTestManager {
    private static DrugTestManager instance;

    private boolean isDrugTest = false;

    private int refHeartValue = 0;//参考心率(观察期)
    private int workModeTypeEmu;//工作模式

    private DrugTestManager() {
    }

    /**
     * The instance is created on the first call and then reused, so every caller reads and writes
     * the same fields.
     */
    public static DrugTestManager getInstance() {
        if (instance == null) {
            instance = new DrugTestManager();
        }
        return instance;
    }

    public void setRefHeartValue(int refHeartValue) {
        this.refHeartValue = refHeartValue;
    }

    /**
     * A null or empty string returns early and keeps the current rate. If no point has the OBSERVE
     * sample-point ordinal as its id, the rate also stays as it was. Only the first matching point
     * counts, because the loop breaks after it.
     */
    public void setRefHeartValue(String inputJsonStr) {
        Type type = new TypeToken<List<DrugTestHeartPoint>>() {}.getType();

        List<DrugTestHeartPoint> drugTestHeartPointList = new ArrayList<>();
        if (TextUtils.isEmpty(inputJsonStr)) {
            return;
        }
        drugTestHeartPointList = new Gson().fromJson(inputJsonStr, type);
        for (DrugTestHeartPoint drugTestHeartPoint : drugTestHeartPointList) {
            if (drugTestHeartPoint.getResPointId() == (SampleSettingConfigEnum.DrugTestSamplePointsMode.OBSERVE.ordinal())) {
                setRefHeartValue(drugTestHeartPoint.getRate());
                break;
            }
        }
    }

    public int getRefHeartValue() {
        return refHeartValue;
    }

    public void setDrugTest(boolean drugTest) {
        isDrugTest = drugTest;
    }

    public void setWorkModeType(int workModeTypeEmu) {
        this.workModeTypeEmu = workModeTypeEmu;
    }

    public int getWorkModeTypeEmu() {
        return workModeTypeEmu;
    }

    public boolean isDrugTest() {
        return isDrugTest;
    }
}
