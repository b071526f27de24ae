/*
 * Tracks USB devices attached over OTG in one shared instance, splitting them into mass-storage
 * devices read through the libaums classes and printers driven through PrinterCore. discoverDevice
 * rebuilds the storage, printer and all-device lists and posts ObserverManager notifications. The
 * update methods then pick one storage device, and readDevice opens its first partition and keeps
 * the root in currentUsbRoot, which importUpgradeFile and the copy helpers use. A printer found by
 * the scan goes through preparePrintDevice and setPrintValue into the static printObject, which
 * render fills with pages in DocPictureList before usePrintDevice sends them. A separate raw path,
 * connectPrintDevice then printWrite, writes bytes straight to a bulk endpoint.
 */
package com.main.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.dallatec.print.thermal.PrintCallback;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.partition.Partition;
import com.welsanex.printer.PrinterCore;
import com.welsanex.printer.data.PaperSize;
import com.welsanex.printer.data.PaperSource;
import com.welsanex.printer.data.PaperType;
import com.welsanex.printer.data.PrintObject;
import com.welsanex.printer.data.Printer;
import com.welsanex.printer.data.PrintoutDuplex;
import com.welsanex.printer.data.PrintoutMode;
import com.welsanex.printer.data.PrintoutOutput;
import com.welsanex.printer.interfaces.IDocRenderCallback;
import com.welsanex.printer.interfaces.IPrintCallback;
import com.welsanex.printer.interfaces.IUsbPrinterCallback;
import com.welsanex.printer.interfaces.IUsbPrinterScanCallback;
import com.welsanex.printer.picture.DocPicture;
import com.welsanex.printer.utils.FileUtil;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.FileSizeUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ToastUtil;
import com.main.receiver.USBBroadCastReceiver;
import com.taltarex.entity.dictionary.UsbStorageImportTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Lazily created singleton. All USB state lives in instance fields, except the two static fields
 * that the print flow reads and writes.
 */
public class UsbOtgMananger {
    private static UsbOtgMananger instance;
    /**
     * Pages from the last successful render. render's onResult clears and refills this list before
     * printing starts, so each render replaces the pages of the previous one.
     */
    public static List<DocPicture> DocPictureList = new ArrayList<>();
    /**
     * Print settings that setPrintValue fills and that render and usePrintDevice pass to
     * PrinterCore. A field that finds no match in setPrintValue keeps whatever an earlier printer
     * left in it.
     */
    public static PrintObject printObject = new PrintObject();
    //当前可使用的存储设备，若为null则说明无存储设备接入或已被其他程序占用
    private UsbMassStorageDevice currentUsbMassStorageDevice;

    //获取当前可用Usb设备根目录对象(usb连接状态)
    private UsbFile currentUsbRoot;
    /**
     * Bytes copied so far in the current transfer, added to by both copy loops when a listener is
     * given. importUpgradeFile resets it to 0 and exportFiles does not, so consecutive exports
     * keep adding to it unless the caller uses setProgressSize.
     */
    private long progressSize = 0;
    private static final String FLASH_OUT_NAME = "flash disk";
    /**
     * Product name that marks a device as a TF card after trimming and lower-casing. Any other
     * non-empty product name is treated as a USB stick.
     */
    private static final String TF_OUT_NAME = "usb storage";
    //存储设备集合(usb连接状态)
    private List<UsbMassStorageDevice> storageDeviceList = new LinkedList<>();

    //当前可使用的存储设备(true:u盘,false:tf卡)
    private boolean currentUseStorageUpan = true;
    /**
     * Opened by connectPrintDevice and used only by printWrite. This raw bulk-transfer path does
     * not go through PrinterCore.
     */
    private UsbDeviceConnection usbDeviceConnection;
    private UsbEndpoint usbEndpointIn;
    private UsbEndpoint usbEndpointOut;
    /**
     * Set in init. discoverDevice, getCurrentOtgdeviceList and connectPrintDevice dereference this
     * field, so init must run before any of them.
     */
    private UsbManager usbManager;

    private UsbDevice currentUsbPrintDevice = null;
    /**
     * Printer devices from the last discovery. The recognised-model path fills this list later,
     * from the asynchronous scan callback.
     */
    private List<UsbDevice> usbPrintDeviceList = new LinkedList<>();
    /**
     * Devices that checkIfUsbAttach inspects. discoverDevice fills it with either the recognised
     * printer or, on the other branch, every attached device.
     */
    private List<UsbDevice> allDeviceList = new LinkedList<>();
    /**
     * Kept so that unbind unregisters the same receiver instance that bind registered.
     */
    private USBBroadCastReceiver usbReceiver;
    /**
     * Set only when PrinterCore reports the printer ready. render does nothing while this is null.
     */
    private Printer printer;

    /**
     * synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized UsbOtgMananger getInstance() {
        if (instance == null) {
            instance = new UsbOtgMananger();
        }
        return instance;
    }

    public List<UsbMassStorageDevice> getStorageDeviceList() {
        return storageDeviceList;
    }

    public void setStorageDeviceList(List<UsbMassStorageDevice> storageDeviceList) {
        this.storageDeviceList = storageDeviceList;
    }

    //初始化
    public void init(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Registers a fresh receiver for attach, detach and the app's permission-result action. unbind
     * must later be called with a context that can unregister it.
     */
    public void bind(Context context) {
        usbReceiver = new USBBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // Same action string that discoverDevice puts in its permission PendingIntent, so the
        // system's permission answer arrives at this receiver.
        filter.addAction("com.android.lepu.USB_PERMISSION");
        context.registerReceiver(usbReceiver, filter);
    }

    public void unbind(Context context) {
        context.unregisterReceiver(usbReceiver);
    }

    //判断设备是否有存储设备接入
    public boolean checkIfStorageAttach() {
        // Becomes true as soon as discoverDevice has kept one device. It does not check permission
        // or whether any device was opened.
        return storageDeviceList != null && storageDeviceList.size() > 0;
    }

    //判断u盘是否接入
    public boolean checkIfUAttach() {
        boolean attached = false;
        if (storageDeviceList != null && storageDeviceList.size() > 0) {
            for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
                String deviceName = usbMassStorageDevice.getUsbDevice().getProductName();
                // A product name such as " USB Storage" trims and lower-cases to "usb storage" and
                // counts as a TF card, not a stick. A device with an empty product name counts as
                // neither here.
                if (!TextUtils.isEmpty(deviceName)
                        && !deviceName.trim().toLowerCase().equals(TF_OUT_NAME)) {//U盘
                    attached = true;
                    break;
                }
            }
        }
        return attached;
    }

    //判断tf卡是否接入
    public boolean checkIfTfCardAttach() {
        boolean attached = false;
        if (storageDeviceList != null && storageDeviceList.size() > 0) {
            for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
                String deviceName = usbMassStorageDevice.getUsbDevice().getProductName();
                if (!TextUtils.isEmpty(deviceName)
                        && deviceName.trim().toLowerCase().equals(TF_OUT_NAME)) {//TF卡
                    attached = true;
                    break;
                }
            }
        }
        return attached;
    }

    /**
     * Reflects allDeviceList as of the last discoverDevice. The inner break leaves only the
     * interface loop, so the outer check stops at the first device with a HID or printer-class
     * interface.
     */
    public boolean checkIfUsbAttach() {
        boolean attached = false;
        for (UsbDevice usbDevice : allDeviceList) {
            int interfaceCount = usbDevice.getInterfaceCount();
            // 遍历查找设备的interface
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                // 如果是设备是HID设备或打印设备
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID || usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    attached = true;
                    break;
                }
            }
            if (attached) {
                break;
            }
        }
        return attached;
    }

    //查询存储设备和打印设备
    public void discoverDevice(Context context) {
        // Reset so that a printer no longer attached does not keep its model-specific Legal width
        // in setPrintValue. The printer branch below sets it to 1 or 2.
        Const.printModel = 0;
        if (storageDeviceList != null) {
            storageDeviceList.clear();
        }
        // Queried fresh from the system. Only devices with a non-empty product name and subclass 6
        // on interface 0 go into storageDeviceList; the rest are dropped.
        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(context);
        if (devices != null && devices.length > 0) {
            for (UsbMassStorageDevice usbMassStorageDevice : devices) {
                String deviceName = usbMassStorageDevice.getUsbDevice().getProductName();
                int interfaceCode = usbMassStorageDevice.getUsbDevice().getInterface(0).getInterfaceSubclass();
                if (!TextUtils.isEmpty(deviceName) && interfaceCode == 6) {
                    storageDeviceList.add(usbMassStorageDevice);
                }
            }
        }
        if (storageDeviceList != null && storageDeviceList.size() > 0) {
            // This local UsbManager comes from the passed context. The printer part further down
            // uses the field set by init instead.
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // 只为第一个存储设备申请权限
            for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
                if (!usbManager.hasPermission(usbMassStorageDevice.getUsbDevice())) {
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
                            context, 0, new Intent("com.android.lepu.USB_PERMISSION"), 0);
                    usbManager.requestPermission(usbMassStorageDevice.getUsbDevice(), mPermissionIntent);
                }
                break;
            }
            //发送存储设备可用通知
            ObserverManager.getInstance().notifyAsync("notify_app_statusbar_usb_storage", null, null);
        } else {//发送无设备的通知
            ObserverManager.getInstance().notifyAsync("notify_app_statusbar_usb_storage", null, null);
        }

        if (usbPrintDeviceList != null) {
            usbPrintDeviceList.clear();
        }
        // 打印设备列表
        if (allDeviceList != null) {
            allDeviceList.clear();
        }
        // Walks every attached device and each of its interfaces. Only printer-class interfaces on
        // devices with a non-empty product name lead to either branch below.
        Collection<UsbDevice> devices1 = usbManager.getDeviceList().values();
        if (devices1 != null && devices1.size() > 0) {
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                //获得设备接口数
                int interfaceCount = usbDevice.getInterfaceCount();
                // 遍历查找设备的interface
                for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface usbInterface = usbDevice.getInterface(i);
                    // 如果是设备是打印设备
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        KLog.d("Rowan", "device:" + usbDevice.getProductName());
                        if (!TextUtils.isEmpty(usbDevice.getProductName())) {
                            // Two exact product names take the PrinterCore path. The device goes
                            // into allDeviceList, printModel becomes 1 or 2, and a scan starts;
                            // usbPrintDeviceList is not touched here but later, in the scan
                            // callback.
                            if (usbDevice.getProductName().equals("HP LaserJet M1005")
                                    || usbDevice.getProductName().equals("HP Laser 108w")) {
                                allDeviceList.add(usbDevice);
                                if (usbDevice.getProductName().equals("HP LaserJet M1005")) {
                                    Const.printModel = 1;
                                } else if (usbDevice.getProductName().equals("HP Laser 108w")) {
                                    Const.printModel = 2;
                                }
                                // May fire after discoverDevice has returned and posted its
                                // notifications. For each scanned printer with a printer-class
                                // interface, it adds the device, starts preparation and posts both
                                // notifications again.
                                PrinterCore.INSTANCE.getUsbPrinterController().scanPrinter(new IUsbPrinterScanCallback() {
                                    @Override
                                    public void onScanResult(@NonNull List<Printer> list) {
                                        for (Printer printer : list) {
                                            int interfaceCount = printer.usbDevice.getInterfaceCount();
                                            // 遍历查找设备的interface
                                            for (int i = 0; i < interfaceCount; i++) {
                                                UsbInterface usbInterface = printer.usbDevice.getInterface(i);
                                                // 如果是设备是打印设备
                                                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                                    usbPrintDeviceList.add(printer.usbDevice);
                                                    preparePrintDevice(printer);
                                                    ObserverManager.getInstance().notifyAsync("notify_app_statusbar_usb", null, null);
                                                    ObserverManager.getInstance().notifyAsync("notify_usb_print_device_update", null, null);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Any other printer product name adds every attached device to
                                // allDeviceList, printer or not. Only those with a printer-class
                                // interface also go into usbPrintDeviceList, and no PrinterCore
                                // preparation happens on this path.
                                Collection<UsbDevice> devices2 = usbManager.getDeviceList().values();
                                if (devices2 != null && devices2.size() > 0) {
                                    for (UsbDevice usbDevice2 : usbManager.getDeviceList().values()) {
                                        allDeviceList.add(usbDevice2);
                                        //获得设备接口数
                                        int interfaceCount2 = usbDevice2.getInterfaceCount();
                                        // 遍历查找设备的interface
                                        for (int j = 0; j < interfaceCount2; j++) {
                                            UsbInterface usbInterface2 = usbDevice2.getInterface(j);
                                            // 如果是设备是打印设备
                                            if (usbInterface2.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                                usbPrintDeviceList.add(usbDevice2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Posted at the end even when no printer was found, so observers always refresh. The scan
        // callback may post the same keys again later.
        ObserverManager.getInstance().notifyAsync("notify_app_statusbar_usb", null, null);
        ObserverManager.getInstance().notifyAsync("notify_usb_print_device_update", null, null);
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    /**
     * Asks PrinterCore to prepare the printer and returns at once. Only onPrinterReady makes it
     * the current printer and loads defaults into printObject, so render stays a no-op until that
     * fires; errors are only logged.
     */
    public void preparePrintDevice(Printer printer) {
        PrinterCore.INSTANCE.getUsbPrinterController().usePrinter(printer, new IUsbPrinterCallback() {
            @Override
            public void onStartPrepare(@NonNull Printer printer) {
                KLog.d("---tag---", "开始准备:"+printer.usbDevice.getDeviceName());
            }

            @Override
            public void onError(@NonNull Printer printer, int errorCode, @NonNull String errorMsg) {
                KLog.d("---tag---", "打印机准备错误:"+printer.usbDevice.getDeviceName() +"  :" + errorMsg);
            }

            @Override
            public void onPrinterReady(@NonNull Printer printer) {
                KLog.d("---tag---", "打印机准备就绪:"+printer.usbDevice.getDeviceName() + "  "
                        + FileUtil.INSTANCE.getFilesDirExt(BaseApplication.getInstance().getApplicationContext(),
                        "test.pdf"));
                setPrinter(printer);
                setPrintValue(printer);
            }
        });
    }

    /**
     * setPrinter must already have run, as onPrinterReady does, because printObject.printer comes
     * from the field while the option lists come from the argument. Each list is scanned to the
     * end, so when several entries match the default id, the last one wins.
     */
    public void setPrintValue(Printer printer) {
        printObject.printer = getPrinter();
        printObject.printSize = 2;
        for (PaperSize paperSize : printer.getPaperSizeList()) {
            // Only the "Legal" size is ever chosen. Its width is set on the printer's own
            // PaperSize object: 2200 when printModel is 2, 2165 when it is 1. With printModel 0,
            // printObject.paperSize keeps its previous value.
            if (Const.printModel == 2) {
                if (paperSize.getId().equals("Legal")) {
                    paperSize.setWidth(2200);
                    printObject.paperSize = paperSize;
                }
            } else if (Const.printModel == 1) {
                if (paperSize.getId().equals("Legal")) {
                    paperSize.setWidth(2165);
                    printObject.paperSize = paperSize;
                }
            }
        }
        for (PaperSource paperSource : printer.getPaperSourceList()) {
            if (paperSource.getId().equals(printer.getPaperSourceDefault())) {
                printObject.paperSource = paperSource;
            }
        }
        for (PaperType paperType : printer.getPaperTypeList()) {
            if (paperType.getId().equals(printer.getPaperTypeDefault())) {
                printObject.paperType = paperType;
            }
        }

        for (PrintoutMode printoutMode : printer.getPrintoutModeList()) {
            if (printoutMode.getId().equals(printer.getPrintoutModeDefault())) {
                printObject.printoutMode = printoutMode;
            }
        }
        for (PrintoutOutput printoutOutput : printer.getPrintoutOutputList()) {
            if (printoutOutput.getId().equals(printer.getPrintoutOutputDefault())) {
                printObject.printoutOutput = printoutOutput;
            }
        }
        for (PrintoutDuplex printoutDuplex : printer.getPrintoutDuplexList()) {
            if (printoutDuplex.getId().equals(printer.getPrintoutDuplexDefault())) {
                printObject.printoutDuplex = printoutDuplex;
            }
        }
    }

    /**
     * Returns without calling printCallback while no printer is ready. Otherwise the callback
     * receives either printException with the render message, or whatever usePrintDevice reports
     * once the pages are rendered.
     */
    public void render(File file, PrintCallback printCallback) {
        if (getPrinter() == null) {
            return;
        }
        File filePath;
        // A null file falls back to test.pdf in the app's external files directory.
        if (file == null) {
            filePath = FileUtil.INSTANCE.getFilesDirExt(BaseApplication.getInstance().getApplicationContext(),
                    "test.pdf");
        } else {
            filePath = file;
        }
        PrinterCore.INSTANCE.getDocumentRenderer().render(printObject, filePath, new IDocRenderCallback() {
            @Override
            public void onStartRender() {
                KLog.d("---tag---", "正在渲染");
            }

            @Override
            public void onError(int errorCode, @NonNull String errorMsg) {
                if (printCallback != null) {
                    printCallback.printException(errorMsg);
                }
                KLog.d("---tag---", "渲染失败： " + errorMsg);
            }

            @Override
            public void onResult(@NonNull List<DocPicture> list) {
                DocPictureList.clear();
                DocPictureList.addAll(list);
                KLog.d("---tag---", "渲染完成 " + list.size());
                // Printing starts straight from the render callback, after DocPictureList has been
                // refilled, so the print step always uses these pages.
                usePrintDevice(getPrinter(), printCallback);
            }
        });
    }

    /**
     * Prints DocPictureList with the settings in printObject. The printer argument is used only in
     * log text, but it is dereferenced there, so it must not be null.
     */
    public void usePrintDevice(Printer printer, PrintCallback printCallback) {
        PrinterCore.INSTANCE.getPrintHelper().print(printObject, DocPictureList, new IPrintCallback() {
            @Override
            public void onStart() {
                KLog.d("---tag---", "正在启动打印:"+printer.usbDevice.getDeviceName());
            }

            @Override
            public void onError(int errorCode, @NonNull String errorMsg) {
                if (printCallback != null) {
                    // Print errors reach the caller with an empty message. Only the log keeps
                    // errorMsg.
                    printCallback.printException("");
                }
                KLog.d("---tag---", "打印错误:"+printer.usbDevice.getDeviceName()+"   " + errorMsg);
            }

            @Override
            public void onProcessing() {
                KLog.d("---tag---", "正在处理中:"+printer.usbDevice.getDeviceName());
            }

            @Override
            public void onProgress(int index) {
                KLog.d("---tag---", "正在发送第"+index+"页:"+printer.usbDevice.getDeviceName());
            }

            @Override
            public void onFinish() {
                if (printCallback != null) {
                    printCallback.printFinish("");
                }
                KLog.d("---tag---", "打印完成:"+printer.usbDevice.getDeviceName());
            }
        });
    }

    /**
     * 已有可用存储设备时重新查询设备；
     * 否则优先读取U盘，没有U盘时读取TF卡
     */
    public void updateCurrentCanUseStorage(Context context) {
        // With a device already open, this only reruns discovery and returns, leaving that device
        // open and current.
        if (currentUsbMassStorageDevice != null) {//如果当前可用的存储设备不为空
            discoverDevice(context);
            return;
        }
        if (storageDeviceList != null && storageDeviceList.size() > 0) {//遍历设备，取出第一个可用存储设备
            UsbMassStorageDevice upanMassDevice = null;
            UsbMassStorageDevice tfcardMassDevice = null;
            // A stick ends the loop at once, while a TF card is only remembered. In list order
            // [TF, stick], the stick is opened; in [TF1, TF2] with no stick, TF2 is opened.
            for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
                String deviceName = usbMassStorageDevice.getUsbDevice().getProductName();
                if (!TextUtils.isEmpty(deviceName)) {
                    if (deviceName.trim().toLowerCase().equals(TF_OUT_NAME)) {//TF卡
                        tfcardMassDevice = usbMassStorageDevice;
                    } else {//U盘
                        upanMassDevice = usbMassStorageDevice;
                        break;
                    }
                }
            }
            if (upanMassDevice != null) {
                readDevice(upanMassDevice);
            } else if (tfcardMassDevice != null) {
                readDevice(tfcardMassDevice);
            }
        }
    }

    /**
     * 没有可用存储设备时，优先读取指定名称的U盘，没有时读取TF卡
     */
    public void updateCurrentCanUseStorageByName(String name) {
        // The stick must match name exactly, case and spaces included, while the TF test trims and
        // lower-cases. With only non-matching sticks and no TF card attached, nothing is opened.
        if (currentUsbMassStorageDevice != null) {//如果当前可用的存储设备不为空
            return;
        }
        if (storageDeviceList != null && storageDeviceList.size() > 0) {//遍历设备，取出第一个可用存储设备
            UsbMassStorageDevice upanMassDevice = null;
            UsbMassStorageDevice tfcardMassDevice = null;
            for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
                String deviceName = usbMassStorageDevice.getUsbDevice().getProductName();
                if (!TextUtils.isEmpty(deviceName)) {
                    if (deviceName.trim().toLowerCase().equals(TF_OUT_NAME)) {//TF卡
                        tfcardMassDevice = usbMassStorageDevice;
                    } else if (deviceName.equals(name)) {//u盘
                        upanMassDevice = usbMassStorageDevice;
                        break;
                    }
                }
            }
            if (upanMassDevice != null) {
                readDevice(upanMassDevice);
            } else if (tfcardMassDevice != null) {
                readDevice(tfcardMassDevice);
            }
        }
    }

    /**
     * 获取当前接入的usb设备（返回接入的所有的存储设备,并且已经授予对该设备的访问权）
     */
    public List<UsbMassStorageDevice> getCurrentOtgdeviceList(Context context) {
        // Reads the system list afresh instead of storageDeviceList and calls init on each device
        // it returns. A device whose init throws IOException is skipped and the loop continues.
        List<UsbMassStorageDevice> deviceList = Arrays.asList(UsbMassStorageDevice.getMassStorageDevices(context));
        List<UsbMassStorageDevice> deviceListCanUse = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            try {
                if (!usbManager.hasPermission(deviceList.get(i).getUsbDevice())) {
                    ToastUtil.showToast(context, deviceList.get(i).getUsbDevice().getProductName()
                            + "没有权限");
                    // The break makes the first device without permission stop the scan after a
                    // toast. Devices later in the list are not returned even if they have
                    // permission.
                    break;
                }
                deviceList.get(i).init();
                deviceListCanUse.add(deviceList.get(i));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return deviceListCanUse;
    }

    //更新U盘存储设备
    public void updateUdiskStorage() {
        // Opens the first stick in storageDeviceList order. Unlike its neighbours, this method
        // iterates the list without a null check, so the list must not be null.
        if (currentUsbMassStorageDevice != null) {//如果当前可用的存储设备不为空
            return;
        }
        for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
            String deviceName = usbMassStorageDevice.getUsbDevice().getProductName();
            if (!TextUtils.isEmpty(deviceName)) {
                if (!deviceName.trim().toLowerCase().equals(TF_OUT_NAME)) {//U盘
                    readDevice(usbMassStorageDevice);
                    break;
                }
            }
        }
    }

    //更新Tf卡存储设备
    public void updateTfcardStorage() {
        // Mirrors updateUdiskStorage but opens the first device whose trimmed, lower-cased name
        // matches TF_OUT_NAME.
        if (currentUsbMassStorageDevice != null) {//如果当前可用的存储设备不为空
            return;
        }
        for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
            String deviceName = usbMassStorageDevice.getUsbDevice().getProductName();
            if (!TextUtils.isEmpty(deviceName)) {
                if (deviceName.trim().toLowerCase().equals(TF_OUT_NAME)) {//TF卡
                    readDevice(usbMassStorageDevice);
                    break;
                }
            }
        }
    }

    //读取设备内容
    public ArrayList<UsbFile> readDevice(UsbMassStorageDevice currentUsbMassStorageDevice) {
        // The device becomes current before init. If init or partition access then fails, it stays
        // current, and the update methods will not pick another until closeDevice or
        // closeDeviceCurrent clears it. Returns the root's entries, or an empty list on any
        // failure.
        this.currentUsbMassStorageDevice = currentUsbMassStorageDevice;
        ArrayList<UsbFile> usbFileArrayList = new ArrayList<>();
        try {
            //初始化
            this.currentUsbMassStorageDevice.init();
            //获取第一分区(一个存储设备可能被分为多个分区)
            Partition partition = this.currentUsbMassStorageDevice.getPartitions().get(0);
            //获取设备文件系统
            FileSystem currentFs = partition.getFileSystem();
            KLog.d(String.format("设备标识:%s,容量:%s,已用空间:%s,剩余空间:%s,chunkSize:%s",
                    currentFs.getVolumeLabel(),
                    FileSizeUtil.FormetFileSize(currentFs.getCapacity()),
                    FileSizeUtil.FormetFileSize(currentFs.getOccupiedSpace()),
                    FileSizeUtil.FormetFileSize(currentFs.getFreeSpace()),
                    FileSizeUtil.FormetFileSize(currentFs.getChunkSize())));
            //获取根目录
            currentUsbRoot = currentFs.getRootDirectory();
            String deviceName = this.currentUsbMassStorageDevice.getUsbDevice().getProductName();
            if (!TextUtils.isEmpty(deviceName)) {
                if (deviceName.trim().toLowerCase().equals(TF_OUT_NAME)) {//TF卡
                    currentUseStorageUpan = false;
                } else {//U盘
                    currentUseStorageUpan = true;
                }
            } else {
                // An empty product name is treated as a TF card here, whereas the checkIf methods
                // count it as neither.
                currentUseStorageUpan = false;
            }
            Collections.addAll(usbFileArrayList, currentUsbRoot.listFiles());
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            KLog.d("存储设备初始化失败");
        }
        return usbFileArrayList;
    }

    //usb文件搜索
    public boolean searchFile(UsbFile usbFile, String path) {
        // Returns true when search below usbFile yields a non-null entry for path.
        UsbFile file = usbFile;
        try {
            file = file.search(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file != null;
    }

    //关闭存储设备
    public void closeDevice(UsbMassStorageDevice usbMassStorageDevice) {
        // When the argument wraps the same UsbDevice as the current device, the current wrapper is
        // closed and cleared, so the update methods can select a device again. Otherwise only the
        // argument is closed, and the current device stays.
        if (usbMassStorageDevice != null) {
            try {
                if (currentUsbMassStorageDevice != null) {//有设备可用
                    if (usbMassStorageDevice.getUsbDevice().equals(currentUsbMassStorageDevice.getUsbDevice())) {
                        currentUsbMassStorageDevice.close();
                        currentUsbMassStorageDevice = null;
                    } else {
                        usbMassStorageDevice.close();
                    }
                } else {
                    usbMassStorageDevice.close();
                }
            } catch (Exception e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Unlike closeDevice, this does not catch exceptions thrown by close. currentUsbRoot is left
     * as it was.
     */
    public void closeDeviceCurrent() {
        if (currentUsbMassStorageDevice != null) {
            currentUsbMassStorageDevice.close();
            currentUsbMassStorageDevice = null;
        }
    }

    //根据usb设备获取是否在可用usb设备集合中
    public UsbMassStorageDevice getUsbMass(UsbDevice usbDevice) {
        // Matches by UsbDevice equality. Returns null for a device that discoverDevice did not
        // keep.
        if (storageDeviceList != null && storageDeviceList.size() > 0) {
            for (UsbMassStorageDevice usbMassStorageDevice : storageDeviceList) {
                if (usbDevice.equals(usbMassStorageDevice.getUsbDevice())) {
                    return usbMassStorageDevice;
                }
            }
        }
        return null;
    }

    //根据UsbFile获取目录下的文件
    public ArrayList<UsbFile> getUsbFolderFileList(UsbFile usbFile) {
        // Returns an empty list when listing throws.
        ArrayList<UsbFile> usbFileArrayList = new ArrayList<>();
        try {
            Collections.addAll(usbFileArrayList, usbFile.listFiles());
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return usbFileArrayList;
    }

    //导入处理升级包相关逻辑
    public void importUpgradeFile(Context context, UsbStorageImportTypeEnum usite, File targetDir, OnUsbProgress onProgress) {
        // Needs currentUsbRoot from an earlier readDevice. One top-level folder is looked up by a
        // fixed name for the import type, and its contents are copied into targetDir.
        progressSize = 0;
        boolean hasApkFile = false;
        try {
            UsbFile exportFile = null;
            switch (usite) {
                case APP_UPGRADE: {
                    exportFile = currentUsbRoot.search("Upgrade");
                    break;
                }
                case CJB_UPGRADE: {
                    exportFile = currentUsbRoot.search("CjbUpgrade");
                    break;
                }
                case SYSTEM_UPGRADE: {
                    exportFile = currentUsbRoot.search("SystemUpgrade");
                    break;
                }
                case APP_IMPORT_ECG_DATA: {
                    exportFile = currentUsbRoot.search("NeoEcgData");
                    break;
                }
                default:
                    break;
            }
            // onFail(0) is reported below when the folder is absent, the type has no folder, or
            // search throws. A found folder reports through copyUsbFile instead.
            if (exportFile != null) {//有升级目录
                hasApkFile = true;
                copyUsbFile(context, exportFile, targetDir, onProgress);
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        if (onProgress != null && !hasApkFile) {//没有导入目录
            onProgress.onFail(0);
        }
    }

    //导出文件到usb目录
    public boolean exportFiles(File sourceFile, UsbFile destFile, long progressMaxSize, OnUsbProgress onProgress) {
        // A failure in deleteSameFiles only shows a toast and does not stop the copy. The result
        // comes back as the return value; the listener gets only progress calls.
        boolean succeed = true;
        try {
            deleteSameFiles(sourceFile, destFile);
            succeed = copyDeviceFile(sourceFile, destFile, progressMaxSize, onProgress);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            succeed = false;
        }
        return succeed;
    }

    /**
     * Null arguments do nothing. An entry in destFile with the source's name is deleted before
     * copying, so createFile can make a new one under that name.
     */
    public void deleteSameFiles(File sourceFile, UsbFile destFile) {
        if (sourceFile == null || destFile == null) {
            return;
        }
        //如果复制文件时，usb目录下有相同文件名，那么就删除该文件。
        try {
            String soureceName = sourceFile.getName();
            if (searchFile(destFile, soureceName)) {
                destFile.search(soureceName).delete();
            }
        } catch (Exception e) {
            ToastUtils.showLong("删除路径失败===" + e.getLocalizedMessage());
        }
    }

    //传入复制的路径和文件 上传文件
    private boolean copyDeviceFile(File file, UsbFile uSourceFile, long progressMaxSize, OnUsbProgress onProgress) {
        // Creates the file in the destination directory, named from the FileUtil base-name and
        // extension helpers, and copies it in 10 KB chunks. Any exception yields false with a
        // toast.
        boolean succeed = true;
        try {
            String extensionName = com.lib.common.util.FileUtil.getExtensionName(file.getName());
            UsbFile mFile = uSourceFile.createFile(String.format("%s.%s",
                    com.lib.common.util.FileUtil.getFileNameNoEx(file.getName()), extensionName));
            OutputStream os = new UsbFileOutputStream(mFile);
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[10240];
            int len = 0;//读取到的数据长度
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                if (onProgress != null) {
                    progressSize += len;
                    // Multiplying before dividing keeps the percentage in long arithmetic. For
                    // example, 51200 of 204800 bytes gives 51200*100/204800 = 25.
                    int progress = (int) (progressSize * 100 / progressMaxSize);
                    onProgress.onProgress(progressMaxSize, progressSize, progress);
                }
            }
            os.flush();
            is.close();
            os.close();
        } catch (Exception e) {
            succeed = false;
            KLog.e(Log.getStackTraceString(e));
            ToastUtils.showLong("文件路径复制失败===" + e.getLocalizedMessage());
        }
        return succeed;
    }

    //将usb目录复制到本地目录
    private void copyUsbFile(Context context, UsbFile usbFile, File targetDir, OnUsbProgress onProgress) {
        boolean succeed = false;
        try {
            String path = targetDir.getAbsolutePath();
            succeed = copyUsb(context, usbFile, path, onProgress);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        if (onProgress != null) {
            if (succeed) {
                onProgress.onSuccess(null);
            } else {
                onProgress.onFail(0);
            }
        }
    }

    /**
     * Recursively mirrors the source folder's children under path. An existing target directory is
     * deleted and recreated first, so everything already in targetDir is removed. Each recursion
     * level computes its own progress total from its own folder, while progressSize keeps growing
     * across levels.
     */
    private boolean copyUsb(Context context, UsbFile sourceUsbFile, String path, OnUsbProgress onProgress) {
        if (sourceUsbFile == null) {
            return false;
        }
        UsbFile[] files = new UsbFile[0];
        try {
            files = sourceUsbFile.listFiles();
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
        boolean succeed = true;
        File dir = new File(path);
        if (dir.exists()) {
            com.lib.common.util.FileUtil.deleteFile(context, dir);
        }
        dir.mkdirs();
        long progressMaxSize = getUsbFileLength(sourceUsbFile);
        for (int i = 0; i < files.length; i++) {
            // Names are resolved against dir, and an entry whose canonical path falls outside it
            // is skipped. A child named ".." resolves to the parent and is passed over. A skipped
            // entry does not count as a failure.
            File target = new File(dir, files[i].getName());
            if (!isInsideDir(dir, target)) {
                KLog.d("skip entry: " + files[i].getName());
                continue;
            }
            if (files[i].isDirectory()) {
                // A failure inside a subfolder ends this level immediately and returns false.
                if (!copyUsb(context, files[i], target.getPath(), onProgress)) {
                    return false;
                }
            } else {
                // A failed file ends the copy at once. Files already written stay on disk.
                succeed = copySdcardFile(files[i], target.getPath(), onProgress, progressMaxSize);
                if (succeed == false) {
                    return succeed;
                }
            }
        }
        // A directory holding only subdirectories, or nothing at all, returns true when nothing
        // failed.
        return succeed;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
     * such as /data/app2 from matching the base /data/app. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File child) {
        try {
            String base = dir.getCanonicalPath();
            String target = child.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * FileOutputStream creates or truncates targetPath. Progress uses the same formula as the
     * export loop, and any exception returns false.
     */
    public boolean copySdcardFile(UsbFile sourceFile, String targetPath, OnUsbProgress onProgress, long progressMaxSize) {
        try {
            InputStream is = new UsbFileInputStream(sourceFile);
            OutputStream os = new FileOutputStream(targetPath);
            byte[] buffer = new byte[10 * 1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                if (onProgress != null) {
                    progressSize += len;
                    int progress = (int) (progressSize * 100 / progressMaxSize);
                    onProgress.onProgress(progressMaxSize, progressSize, progress);
                }
            }
            os.flush();
            is.close();
            os.close();
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    //获取文件大小，目录只统计其直接包含的文件
    public long getUsbFileLength(UsbFile sourceUsbFile) {
        if (sourceUsbFile == null) {
            return 0;
        }
        int length = 0;
        if (!sourceUsbFile.isDirectory()) {
            length += sourceUsbFile.getLength();
            return length;
        }
        UsbFile[] files = new UsbFile[0];
        try {
            files = sourceUsbFile.listFiles();
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                getUsbFileLength(files[i]);
            } else {
                length += files[i].getLength();
            }
        }
        return length;
    }

    public long getProgressSize() {
        return progressSize;
    }

    public void setProgressSize(long progressSize) {
        this.progressSize = progressSize;
    }

    /**
     * 当前是否使用的U盘(false为TF卡)
     */
    public boolean isCurrentUseStorageUpan() {
        // Reflects the last readDevice call that got as far as the root directory.
        return currentUseStorageUpan;
    }

    public void setCurrentUseStorageUpan(boolean currentUseStorageUpan) {
        this.currentUseStorageUpan = currentUseStorageUpan;
    }

    /**
     * Stays null until a readDevice call gets its root. Closing the device does not clear it.
     */
    public UsbFile getCurrentUsbRoot() {
        return currentUsbRoot;
    }

    public UsbDevice getCurrentUsbPrintDevice() {
        return currentUsbPrintDevice;
    }

    public void setCurrentUsbPrintDevice(UsbDevice currentUsbPrintDevice) {
        this.currentUsbPrintDevice = currentUsbPrintDevice;
    }

    public List<UsbDevice> getUsbPrintDeviceList() {
        return usbPrintDeviceList;
    }

    public void setUsbPrintDeviceList(List<UsbDevice> usbPrintDeviceList) {
        this.usbPrintDeviceList = usbPrintDeviceList;
    }

    public List<UsbDevice> getAllDeviceList() {
        return allDeviceList;
    }

    /**
     * Picks the first interface that has both a bulk IN and a bulk OUT endpoint, stores the two
     * endpoints, opens the device and returns whether openDevice gave a connection. Within one
     * interface, a later bulk endpoint of the same direction overwrites an earlier one. The
     * do/while(false) runs the body once; an exception is logged and false is returned.
     */
    public boolean connectPrintDevice(UsbDevice device) {
        boolean bRet = false;
        do {
            try {
                //获得设备接口数
                int interfaceCount = device.getInterfaceCount();
                // 遍历查找设备的interface
                for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                        UsbEndpoint ep = usbInterface.getEndpoint(j);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {//输入
                                usbEndpointIn = ep;
                            } else {//输出
                                usbEndpointOut = ep;
                            }
                        }
                    }
                    // If either direction is missing, both are cleared before trying the next
                    // interface, so a half-found pair is not carried over.
                    if (usbEndpointIn == null || usbEndpointOut == null) {
                        KLog.d("endpoint is null");
                        usbEndpointIn = null;
                        usbEndpointOut = null;
                        continue;
                    }
                    KLog.d(String.format("endpoint out:%s,endpoint in:%s", usbEndpointOut, usbEndpointIn.getAddress()));
                    //获得用来连接设备的接口实例,UsbDeviceConnection
                    usbDeviceConnection = usbManager.openDevice(device);
                    if (usbDeviceConnection != null) {
                        bRet = true;
                    }
                    break;
                }
                break;
            } catch (Exception e) {
                KLog.e(Log.getStackTraceString(e));
            }
        } while (false);
        return bRet;
    }

    /**
     * Needs a successful connectPrintDevice. Sends all of data in one bulk transfer on the OUT
     * endpoint with a 100-second timeout. The result, bytes sent or negative on failure, is only
     * logged, so callers get no status.
     */
    public void printWrite(byte[] data) {
        if (usbDeviceConnection != null) {
            int ret = usbDeviceConnection.bulkTransfer(usbEndpointOut, data, data.length, 100 * 1000);
            KLog.d(String.format("print count %d", ret));
        } else {
            KLog.d("print fail");
        }
    }

    /**
     * Receives running byte counts and a percentage during copies. Imports then get one
     * onSuccess(null) or onFail(0), while exportFiles reports its result through its return value.
     */
    public interface OnUsbProgress {
        public void onProgress(long maxSize, long current, int progress);

        public void onSuccess(Object path);

        public void onFail(int resultCode);
    }
}
