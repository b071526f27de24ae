/*
 * Reads the LoginManager gateway type value to tell whether login uses any gateway, or the
 * ZhongNing one.
 */
package com.login.manager;

import android.text.TextUtils;

import com.login.entity.dictionary.GatewayEnum;

public class GatewayManager {
    public static boolean isAnalysisGateway(){
        String wayTypeValue = LoginManager.getInstance().getGateWayTypeValue();
        // Null or empty means no gateway; returning here keeps equals off a null value.
        if(TextUtils.isEmpty(wayTypeValue))return false;
        return  wayTypeValue.equals(GatewayEnum.ZhongNing.getValue());
    }
    public static boolean isGatewayLogin(){
        return !TextUtils.isEmpty(LoginManager.getInstance().getGateWayTypeValue());
    }

}
