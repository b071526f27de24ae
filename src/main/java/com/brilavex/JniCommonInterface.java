package com.brilavex;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Interface of the ID card / social security card reader (USB). Every call returns 0 on success,
 * an error code otherwise; card data comes back as colon-separated GBK text.
 */
public class JniCommonInterface {
    static {
        // The library loads when the class is first used. If it is missing, that first use throws
        // UnsatisfiedLinkError.
        System.loadLibrary("idcardreader");
    }

    /**
     * 0 when the reader with this vendor and product id is attached and the app may use it.
     */
    public static int GetUsbPermission(Context context, int vid, int pid) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vid && device.getProductId() == pid) {
                // 1 means the reader is attached but the app lacks permission. Nothing here asks
                // for it.
                return usbManager.hasPermission(device) ? 0 : 1;
            }
        }
        // -1 means no attached device has this vid and pid. Only the first match is checked.
        return -1;
    }

    /**
     * Opens the reader; a handle of 0 or more, negative when it cannot be opened.
     */
    public static native long OpenDevice(String deviceType, String id, String param);

    public static native int CloseDevice();

    /**
     * Reads a social security card into baseInfo, or an error text into errMsg.
     */
    public static native int SsseReadCard(int type, byte[] baseInfo, byte[] errMsg);

    /**
     * 0 when an ID card lies on the reader.
     */
    public static native int IdFindCard();

    /**
     * Reads the ID card on the reader into msg.
     */
    public static native int SdtReadCard(byte cmd, byte mode, byte[] msg, int flag);
}
