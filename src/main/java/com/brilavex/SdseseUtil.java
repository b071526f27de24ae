/*
 * Opens a fixed USB device through the JniCommonInterface native layer, first asking for USB
 * permission from the vendor and product ids taken out of the id string.
 */
package com.brilavex;

import android.content.Context;

public class SdseseUtil {


    /**
     * 打开设备
     */
    public static boolean openSdese(Context context){

        long hDev		= 0;

        String deviceTypeStr		= "USB";
        String idStr				= "0400C35A";

        // Only the first three characters are compared, and case matters, so "usb" and "USB" match
        // but "Usb" does not.
        if (	deviceTypeStr.substring(0, 3).equals("usb")	||
                deviceTypeStr.substring(0, 3).equals("USB")	)
        {
            int vid	= 0,
                    pid	= 0;

            // The first four hex digits of the id give the vendor id and the next four give the
            // product id.
            vid		= Integer.parseInt(idStr.substring(0, 4), 16);
            pid		= Integer.parseInt(idStr.substring(4, 8), 16);
            // Any non-zero result means permission was not granted, so the method returns false
            // without opening the device.
            if (JniCommonInterface.GetUsbPermission(context, vid, pid) != 0)
            {
                return false;
            }
        }

        hDev	= JniCommonInterface.OpenDevice(
                deviceTypeStr,
                idStr, "");

        // A handle of zero or more counts as success.
        if(hDev >= 0){
            return true;
        }else{
            return false;
        }
    }

}
