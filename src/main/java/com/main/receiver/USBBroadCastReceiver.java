/*
 * Reacts to USB attach, detach and permission-result broadcasts. On attach and detach it has
 * UsbOtgMananger rescan devices, closing the departing device's mass-storage handle first on
 * detach. Then it informs the single optional UsbListener. For devices with vendor ID 0x400 it
 * also sends an ObserverManager notice on attach, or closes the native device through
 * JniCommonInterface on detach. Permission results for ACTION_USB_PERMISSION are forwarded as
 * success or failure.
 */
package com.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.main.utils.UsbOtgMananger;
import com.brilavex.JniCommonInterface;

/**
 * usb广播
 */
public class USBBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = "USBBroadCastReceiver";

    // 自定义的监听usb权限的广播
    public static final String ACTION_USB_PERMISSION = "com.android.lepu.USB_PERMISSION";

    private UsbListener usbListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        KLog.d(intent.getAction());
        switch (intent.getAction()) {
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                //插入usb设备
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    // The rescan happens before the listener call and the vendor check; the
                    // observer notice below is sent synchronously through notify, not notifyAsync.
                    UsbOtgMananger.getInstance().discoverDevice(context);
                    if (usbListener != null) {
                        usbListener.insertUsb(device);
                    }
                    if(device.getVendorId() == 0x400){
                        ObserverManager.getInstance().notify("notify_brilavex_connect", null, null);
                    }
                }
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                //拔出usb设备
                UsbDevice deviceOut = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (deviceOut != null) {
                    // The mass-storage handle looked up for this device is closed before the
                    // rescan and before the listener hears of the removal.
                    UsbOtgMananger.getInstance().closeDevice(UsbOtgMananger.getInstance().getUsbMass(deviceOut));
                    UsbOtgMananger.getInstance().discoverDevice(context);
                    if (usbListener != null) {
                        usbListener.removeUsb(deviceOut);
                    }
                    if(deviceOut.getVendorId() == 0x400){
                        JniCommonInterface.CloseDevice();
                    }
                }
                break;
            case ACTION_USB_PERMISSION:
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing grant extra counts as denied. A grant is dropped when the device extra
                // is absent, but a denial is forwarded even then, so failedReadUsb may receive
                // null.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null && usbListener != null) {
                        usbListener.getReadUsbPermission(usbDevice);
                    }
                } else {
                    if (usbListener != null) {
                        usbListener.failedReadUsb(usbDevice);
                    }
                }
                break;
        }
    }

    public void setUsbListener(UsbListener usbListener) {
        this.usbListener = usbListener;
    }

    /**
     * usb接口
     */
    public interface UsbListener {
        void getReadUsbPermission(UsbDevice device); // usb读取权限成功

        void failedReadUsb(UsbDevice device); // usb读取权限失败

        void insertUsb(UsbDevice device); // 插入usb

        void removeUsb(UsbDevice device); // 移除usb
    }
}
