/*
 * Generates random MAC-style strings and short random strings, and checks whether a service with a
 * given class name is among the running services.
 */
package com.elmeno.ble;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Random;

@Deprecated
public class BluetoothUtils {

    /**
     * Builds six two-character groups joined by colons and lowercased. The result is always 17
     * characters in the shape xx:xx:xx:xx:xx:xx.
     */
    public static String getMac() {
        StringBuffer buffer = new StringBuffer();
        for (int j = 1; j <= 6; j++)
        {
            String firstDigit = getStringRandom(1);
            String secondDigit = getStringRandom(1);
            buffer.append(firstDigit);
            buffer.append(secondDigit);
            if(j != 6){
                buffer.append(":");
            }
        }
        return buffer.toString().toLowerCase();
    }

    public static String getStringRandom(int length)  {
        String val = "";
        Random random = new Random();
        //参数length，表示生成几位随机数
        for(int i = 0; i < length; i++) {
            // A coin flip chooses between a letter and a digit for each position.
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            //输出字母还是数字
            if ("char".equalsIgnoreCase(charOrNum)) {
                //输出是大写字母还是小写字母
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                // 65 and 97 are 'A' and 'a', and adding 0 to 5 gives A–F or a–f. Together with the
                // digits, every character is therefore a hexadecimal digit.
                val += (char)(choice + random.nextInt(6));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

    /**
     * Whether a service of this app with the given class name runs.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for all running services. The match is on the class name only,
        // exact and case-sensitive.
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
