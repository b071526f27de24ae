/*
 * Lazily created singleton receiver, registered at runtime by bind(), that reacts to battery,
 * power, screen, time, SIM, Bluetooth and power-key broadcasts. Battery and screen state are
 * cached in fields for other code to read through the getters, and changes are pushed to observers
 * through ObserverManager notifications. Screen on and off start and stop sampling while
 * MainActivity is tracked and, in battery-saving mode, send USB mode broadcasts. A device's
 * Bluetooth pairing request is answered automatically once its address has been given through
 * setPairingAddress. unbind() unregisters and discards the instance, so the next getInstance()
 * starts again from default values.
 */
package com.main.receiver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.spp.BtManager;
import cn.com.heaton.blelibrary.spp.BtUtils;

import com.dallatec.manager.DetectManager;
import com.dallatec.manager.PrintManager;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.RootUtil;
import com.lib.common.utils.Util;
import com.lib.common.utils.WakeLockUtil;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.activity.MainActivity;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.fragment.SettingMyDeviceFragment;
import com.taltarex.manager.SettingManager;

public class AppReceiver extends BroadcastReceiver {

    //蓝牙请求配对的Action
    private static final String BLUETOOTH_PAIR_STATE = "android.bluetooth.device.action.PAIRING_REQUEST";

    public static final String TAG = "AppReceiver";

    /**
     * Registered in bind() and forwarded to observers as notify_update_sim_state.
     */
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * Defaults hold until a battery broadcast is handled; ACTION_BATTERY_CHANGED is sticky, so
     * registering normally delivers the current state right away.
     */
    private int batteryPercent = 100;
    /**
     * Raw value of the intent's "voltage" extra, 0 when the extra is missing.
     */
    private int batteryVoltage = 4; // 当前电压
    private boolean batteryCharging = false;
    /**
     * Only updateBattery sets it false, when the computed percent exceeds 100; only setBatteryYes
     * sets it back.
     */
    private boolean batteryYes = true;
    /**
     * True when the plug and indicator-light checks in updateBattery judge the device to be on
     * external power.
     */
    private boolean dcState = false;
    private boolean screenOn = true;
    // The device the user chose to connect in the Bluetooth settings.
    private String pairingAddress;

    private AppReceiver() {
    }

    private static AppReceiver instance;

    public static AppReceiver getInstance() {
        if (instance == null) {
            instance = new AppReceiver();
        }
        return instance;
    }

    public void bind(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(ACTION_SIM_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("notify_app_statusbar_bluetooth");

        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//配对请求广播
        context.registerReceiver(this, intentFilter);
    }

    /**
     * After this the singleton is discarded, so battery values, screen state and pairingAddress
     * all return to defaults on the next getInstance().
     */
    public void unbind(Context context) {
        context.unregisterReceiver(this);
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        KLog.d(TAG, String.format("收到广播了===>%s", action));
        Log.d(TAG, String.format("收到广播了===>%s", action));
        // For device type 2, the pairing request of the device the user chose to connect, unless it
        // is the HM printer, is answered automatically with a fixed PIN and the broadcast is stopped
        // so the system pairing prompt does not appear; other devices get the system prompt.
        if (intent.getAction().equals(BLUETOOTH_PAIR_STATE) && SettingManager.getInstance().getDeviceType() == 2) {

            BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // If setPairingAddress was never called, pairingAddress is null, equals() is false and
            // the system prompt is shown.
            if(!BtManager.getBtManager().isHMPrintDevice(mDevice) && mDevice.getAddress().equals(pairingAddress)){
                abortBroadcast();//终止广播
                try {
                    //1.确认配对
                    BtUtils.setPin(mDevice.getClass(), mDevice, "0000");
                    BtUtils.createBond(mDevice.getClass(), mDevice);
                    BtUtils.cancelPairingUserInput(mDevice.getClass(), mDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Intents without level and scale extras either return early with scale 0 or throw
            // inside updateBattery's try and are logged, leaving the cached values unchanged.
            updateBattery(intent, context);
        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            updateBattery(intent, context);
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            updateBattery(intent, context);
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            updateBattery(intent, context);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            updateBattery(intent, context);
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            batteryCharging = false;
            updateBattery(intent, context);
        } else if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED)) {
            //时间改变,通知更新时间
            ObserverManager.getInstance().notify("notify_update_system_time", null, null);
            if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                KLog.d("系统时间被修改");
            }
        } else if (action.equals(ACTION_SIM_STATE_CHANGED)) {
            //sim状态改变
            ObserverManager.getInstance().notify("notify_update_sim_state", null, null);
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.isEnabled();
            // Observers are notified asynchronously of every adapter state change.
            ObserverManager.getInstance().notifyAsync("notify_app_statusbar_bluetooth", null, null);
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            //亮屏
            screenOn = true;
            SettingManager.getInstance().screenSafe(context);
            LoginManager.getInstance().loginTimeout();
            // Sampling restarts only when ActivityManager still tracks a MainActivity; the upgrade
            // flag is cleared before sampling starts and set before it stops.
            MainActivity mainActivity = (MainActivity) ActivityManager.getInstance().getActivity(MainActivity.class);
            if (mainActivity != null) {
                KLog.d("亮屏 开始采集");
                Const.Cjbupgrade_flag = false;
                DetectManager.getInstance().startSample();
            }
            // Runs whether or not MainActivity exists.
            setHostMode(context);

        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            //息屏
            screenOn = false;
            MainActivity mainActivity = (MainActivity) ActivityManager.getInstance().getActivity(MainActivity.class);
            if (mainActivity != null) {
                KLog.d("息屏 停止采集");
                Const.Cjbupgrade_flag = true;
                DetectManager.getInstance().stopSample();
            }
            // 60 * 1000 ms, that is 60 seconds after the screen turns off.
            setDeviceModeDelay(context, 60 * 1000);
        } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            //处理power按键的长短按等事件
            dowithPower(intent, context);
        }
    }

    /**
     * 切到host
     */
    private void setHostMode(Context context) {
        // Both mode helpers do nothing unless Setting.BATTERY_SAVING_MODE and Const.BIG_SCRREN are
        // both set.
        if (!Setting.BATTERY_SAVING_MODE) {
            return;
        }
        if (Const.BIG_SCRREN) {
            Utils.sendBroadcast(context, "com.mid.usboff");
        }
    }

    /**
     * 延迟切换usb模式
     * 息屏一段时间后 usb host变为device
     */
    private void setDeviceModeDelay(final Context context, int delay) {
        if (!Setting.BATTERY_SAVING_MODE) {
            return;
        }
        if (Const.BIG_SCRREN) {
            // The handler uses the calling thread's Looper, here the one onReceive runs on. Each
            // screen-off posts its own runnable, and each rechecks the screen when it fires, so
            // turning the screen back on within the delay stops that broadcast.
            Handler screenHandler = new Handler();
            screenHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean screenState = mPowerManager.isScreenOn();
                    if (!screenState) {
                        Utils.sendBroadcast(context, "com.mid.usbon");
                    }
                }
            }, delay);
        }
    }

    /**
     * The "reason" extra picks the action: a prefix of "global" is handled as a long press,
     * "shortpower" as a short press, and empty or other reasons are ignored.
     */
    private void dowithPower(Intent intent, final Context context) {
        String reason = intent.getStringExtra("reason");
        if (!TextUtils.isEmpty(reason)) {
            if (reason.startsWith("global")) {//全局动作，长按power-》激活下拉菜单
                Utils.shieldingLongClickPower(context); // 禁用系统长按关机功能
                Activity currentActivity = ActivityManager.getInstance().currentActivity();
                //采集或打印中，需确认后再关机
                if(DetectManager.getInstance().isSampleTaskIng() || PrintManager.getInstance().isPrintIng() || SettingMyDeviceFragment.Shutdown_flag) {
                    String showMessage = "";
                    if(currentActivity==null){
                        return;
                    }
                    String message = currentActivity.getString(R.string.app_close_device_dialog_message_text);
                    // The print text is the default and the collect text replaces it when
                    // sampling, so with only Shutdown_flag set the print text is still shown.
                    showMessage = currentActivity.getString(R.string.app_close_device_dialog_message_print_text) + "\n" + message;
                    if (DetectManager.getInstance().isSampleTaskIng()) {
                        showMessage = currentActivity.getString(R.string.app_close_device_dialog_message_collect_text) + "\n" + message;
                    }
                    // Cancel does nothing; OK waits 500 ms on the thread that delivers the click,
                    // then closes the device.
                    DialogSystemUtil.alertTip(
                                    currentActivity,
                                    currentActivity.getString(R.string.app_close_device_dialog_title_text),
                                    showMessage,
                                    R.string.usercenter_text_patientinfo_cancel,
                                    view -> {},
                                    R.string.app_ok,
                                    view -> {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        MainEcgManager.getInstance().closeDevice(currentActivity);
                                    });
                } else {
                    // With no current activity, a long press does nothing.
                    if(currentActivity==null){
                        return;
                    }
                    MainEcgManager.getInstance().closeLongPressDevise();
                }
            } else if (reason.startsWith("shortpower")) {
                if (screenOn) {
                    //亮屏状态下短按power要息屏
                    KLog.d("亮屏状态下 电源键单击");
                    MainActivity mainActivity = (MainActivity) ActivityManager.getInstance().getActivity(MainActivity.class);
                    // Outside MainActivity the screen always goes off; inside it, the screen stays
                    // on while sampling or printing.
                    if (mainActivity == null) {
                        //如果在MainActivity之外息屏
                        WakeLockUtil.getInstance().letScreenOff(context);
                        return;
                    }

                    boolean sampleIng = DetectManager.getInstance().isSampleTaskIng();
                    if(sampleIng){
                        return;
                    }
                    boolean printIng = PrintManager.getInstance().isPrintIng();
                    if(printIng){
                        return;
                    }
                    WakeLockUtil.getInstance().letScreenOff(context);
                } else {
                    KLog.d("息屏状态下 电源键单击");
                }
            }
        }
    }

    private void updateBattery(Intent intent, Context context) {
        try {
            int current = intent.getExtras().getInt("level");// 获得当前电量
            int total = intent.getExtras().getInt("scale");// 获得总电量
            if (total == 0) {
                return;
            }
            // Integer percent: level 45 of scale 100 gives 45, level 3 of scale 4 gives 75. The
            // earlier zero check avoids dividing by zero.
            batteryPercent = (current * 100) / total;
            batteryVoltage = intent.getIntExtra("voltage", 0);
            int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            batteryCharging = isCharging;
            //判断电池是否良好
            if (batteryPercent > 100) {
                batteryYes = false;
            }
            // A missing plugged extra counts as AC, so such an intent marks the device as charging
            // on external power. Any plugged case overrides the charging value taken from status
            // above.
            int pluggedStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
            switch (pluggedStatus) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    dcState = true;
                    batteryCharging = true;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    //通过系统节点读取指示灯状态来判断
                    String strLeftStatus = RootUtil.requestCmd("cat /sys/class/leds/red/brightness");
                    String strRightStatus = RootUtil.requestCmd("cat /sys/class/leds/green/brightness");
                    if (TextUtils.isEmpty(strLeftStatus) || TextUtils.isEmpty(strRightStatus)) {
                        dcState = false;
                        batteryCharging = false;
                        break;
                    }
                    int rightState = Util.parseInt(strRightStatus);
                    int leftState = Util.parseInt(strLeftStatus);
                    if(rightState>0 || leftState >0){
                        //指示灯亮，视为正在充电
                        dcState = true;
                        batteryCharging = true;
                        break;
                    }else{
                        dcState = false;
                        batteryCharging = false;
                        break;
                    }
                // Unplugged (0) and any unknown plug value mean no external power.
                default:
                    dcState = false;
                    batteryCharging = false;
            }
            KLog.d(TAG, String.format("当前电量：%d %%,当前电压：%d v,pluggedStatus:%d", batteryPercent, batteryVoltage, pluggedStatus));
            // Observers are notified after every update that finishes without an exception.
            ObserverManager.getInstance().notifyAsync("notify_app_statusbar_battery", null, null);
        } catch (Exception ex) {
            KLog.e(android.util.Log.getStackTraceString(ex));
        }
    }

    /**
     * Compared exactly with BluetoothDevice.getAddress() when a pairing request arrives.
     */
    public void setPairingAddress(String pairingAddress) {
        this.pairingAddress = pairingAddress;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    /**
     * Setters overwrite the cached values only until the next battery broadcast is handled.
     */
    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public boolean isBatteryCharging() {
        return batteryCharging;
    }

    public void setBatteryCharging(boolean batteryCharging) {
        this.batteryCharging = batteryCharging;
    }

    public boolean isBatteryYes() {
        return batteryYes;
    }

    public void setBatteryYes(boolean batteryYes) {
        this.batteryYes = batteryYes;
    }

    public boolean isDcState() {
        return dcState;
    }

    public void setDcState(boolean dcState) {
        this.dcState = dcState;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public boolean isScreenOn() {
        return this.screenOn;
    }
}
