/*
 * Builds the app's top status bar and keeps its icons in step with device state: network type and
 * mobile signal, Bluetooth, battery, USB and storage media, the clock, printer battery and login
 * buttons. Most updates arrive as keyed ObserverManager notifications, which notify routes to the
 * matching update method. Notifications are dropped while the fragment is hidden, so onResume
 * refreshes every indicator directly. Two timers keep polling: an executor checks the network
 * every 8 seconds and may retry login, and a Handler re-posts a message every second to refresh
 * the clock and the Bluetooth icon. onCreate inflates the view and registers observers, and
 * onDestroy undoes both. A failed network login falls back to an offline login that later polls
 * retry.
 */
package com.common.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.heaton.blelibrary.spp.BtManager;

import com.bumptech.glide.Glide;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.PrintStateReplyBean;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DensityUtil;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.Reachability;
import com.lib.common.utils.RssiUtil;
import com.lib.common.utils.ThreadManager;
import com.login.fragment.UserLoginDialog;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.MainTipEnum;
import com.main.manager.ExceptionTipManager;
import com.main.manager.MainEcgManager;
import com.main.receiver.AppReceiver;
import com.main.utils.Const;
import com.main.utils.UsbOtgMananger;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.VersionConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.util.LocationManage;

import java.util.Calendar;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppSystemStatusbarFragment extends BaseSimpleFragment implements Observer {

    /**
     * Created lazily by getNetWork and set back to null in onDestroy. The null check in getNetWork
     * stops repeated onResume calls from starting a second periodic task.
     */
    private ScheduledExecutorService mSigTimer = null;
    /**
     * The what code of the Handler message behind the once-per-second clock refresh.
     */
    private static final int MSG_SYSTEM_TIME_UPDATE = 10;
    /**
     * Created once in onCreate and started when notify sees a reachable network. onDestroy sets it
     * to null, so later net-change notifications skip it.
     */
    private LocationManage mLocationManage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated once, with no parent, before any onCreateView call. This lets init
        // find children and register observers right away, and the same view is returned each time
        // the fragment's view is recreated.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.app_topbar_system_status_fragment, null, false);
        // init registers observers as well as caching views, so it runs once per fragment
        // instance, from here only.
        init();

        if (mLocationManage==null){
            mLocationManage = new LocationManage();
            mLocationManage.initLocation(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mView is reused across view recreations and may still sit in its previous parent. A View
        // can have only one parent, so that parent's children are detached first; this clears
        // every child of that parent, not just mView.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every indicator is refreshed here because notify ignores updates while the fragment is
        // not visible, so changes made in the meantime are picked up on return.
        updateMessage();
        updateNetwork();
        // Starts the 8-second network poll only if it is not already running.
        getNetWork();
        // Seeds the mobile signal icon with the level RssiUtil currently holds, before any
        // listener callback arrives.
        updateMobileNetSig(RssiUtil.getInstance().getSigLevel());

        updateBluetooth();

        updateBattery();

        updateSystemTime();

        updateUsb();
        updateUsbStorage();

        // Posts the first delayed clock message. Each handled message posts the next, so this
        // starts a loop that ticks every second until its messages are removed.
        systemTimeUpdate();

        // This fragment also observes this key. In net mode, its branch in notify may mark the
        // login offline or retry a network login.
        ObserverManager.getInstance().notifyAsync("notify_update_heart_beat",null,null);

        this.updateQuitIcon();
        // The connection check here takes no argument, whereas the Handler tick passes the device
        // address saved in MMKV.
        this.updateBluetoothIcon(BtManager.getBtManager().getIsConnected());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from ObserverManager before the timers stop, so no notification reaches the
        // views of a destroyed fragment. The next call drops every pending message and callback on
        // mHandler, which ends the clock loop.
        ObserverManager.getInstance().removeObserver(this);


        //关闭系统时间更新
        mHandler.removeCallbacksAndMessages(null);

        if (mSigTimer != null) {
            // shutdownNow cancels future runs and interrupts a run in progress. Clearing the field
            // lets a later getNetWork call build a fresh executor.
            mSigTimer.shutdownNow();
            mSigTimer = null;
        }

        // Only drops the reference; no stop call is made on the location helper here.
        if (mLocationManage!=null){
            mLocationManage =null;
        }


    }

    /**
     * Runs from onCreate, before onCreateView, so all cached view fields are set once onCreate
     * returns.
     */
    private void init() {
        messageImageView = mView.findViewById(R.id.messageImageView);
        ethernetImageView = mView.findViewById(R.id.ethernetImageView);
        wifiImageView = mView.findViewById(R.id.wifiImageView);
        bluetoothImageView = mView.findViewById(R.id.bluetoothImageView);

        sigLayout = mView.findViewById(R.id.sigLayout);
        sigImageView = mView.findViewById(R.id.sigImageView);
        sigNameTextView = mView.findViewById(R.id.sigNameTextView);
        sigTypeTextView = mView.findViewById(R.id.sigTypeTextView);

        batteryJiaoliudianImageView = mView.findViewById(R.id.batteryJiaoliudianImageView);
        batteryLayout = mView.findViewById(R.id.batteryLayout);
        batteryProgressView = mView.findViewById(R.id.batteryProgressView);
        batteryTextView = mView.findViewById(R.id.batteryTextView);

        batteryChargeImageView = mView.findViewById(R.id.batteryChargeImageView);
        batteryNoImageView = mView.findViewById(R.id.batteryNoImageView);


        // The pixel width of the battery bar at 100 percent. updateBattery and updatePrintStatus
        // scale it by percentage.
        batteryWidthMax = DensityUtil.dip2px(getContext(), 20);

        dateTextView = mView.findViewById(R.id.dateTextView);
        netSpeedTextView = mView.findViewById(R.id.netSpeedTextView);
        loginInfoImageView = mView.findViewById(R.id.loginInfoLayout);
        quitImageView = mView.findViewById(R.id.quitLayout);

        usbStorageImageView = mView.findViewById(R.id.usbStorageImageView);
        usbTFImageView = mView.findViewById(R.id.usbTFImageView);
        usbImageView = mView.findViewById(R.id.usbImageView);

        messageImageView.setOnClickListener(mOnClickListener);
        printLayout = mView.findViewById(R.id.printLayout);
        quitImageView.setOnClickListener(mOnQuitClickListener);
        loginInfoImageView.setOnClickListener(mOnLoginInfoClickListener);


        // Each key registered here has a branch in notify. Registration lasts from onCreate until
        // onDestroy, and notify itself filters out calls while the fragment is hidden.
        ObserverManager.getInstance().addObserver("notify_app_statusbar_message", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_net_change", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_wifi_sig", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_sig", this);
        ObserverManager.getInstance().addObserver("notify_update_system_time", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_bluetooth", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_net_speed", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_usb", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_usb_storage", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_battery", this);
        ObserverManager.getInstance().addObserver("notify_app_statusbar_battery_print", this);
        ObserverManager.getInstance().addObserver("notify_bluetooth_device_connect_state",this);

        ObserverManager.getInstance().addObserver("notify_login_status_changed",this);
        ObserverManager.getInstance().addObserver("notify_update_heart_beat",this);
        date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Chooses which header button shows. If logged in, the avatar image depends on the offline
     * flag. A network login then shows login info and hides quit, while a login that is neither
     * networked nor offline hides both. An offline login leaves visibility as it was. If not
     * logged in, emergency mode shows only quit; otherwise both are hidden.
     */
    private void updateQuitIcon(){
        if (LoginManager.getInstance().checkLogin()){
            if (LoginManager.getInstance().isOfflineLogin()){
                Glide.with(getActivity())
                        .load(R.drawable.login_icon_default_user_offline).into(loginInfoImageView);
            }else {
                Glide.with(getActivity())
                        .load(R.drawable.login_icon_default_user).into(loginInfoImageView);
            }
            if (LoginManager.getInstance().checkNetLogin()){
                quitImageView.setVisibility(View.GONE);
                loginInfoImageView.setVisibility(View.VISIBLE);
            }else if (!LoginManager.getInstance().isOfflineLogin()){
                quitImageView.setVisibility(View.GONE);
                loginInfoImageView.setVisibility(View.GONE);
            }
        }else if (LoginManager.getInstance().isEmergencyUseMode()){
            quitImageView.setVisibility(View.VISIBLE);
            loginInfoImageView.setVisibility(View.GONE);
        }else {
            quitImageView.setVisibility(View.GONE);
            loginInfoImageView.setVisibility(View.GONE);
        }

    }

    LinearLayout printLayout;
    LinearLayout batteryLayout, sigLayout;
    ImageView wifiImageView, ethernetImageView, messageImageView;

    ImageView sigImageView;
    TextView sigNameTextView;
    TextView sigTypeTextView;

    ImageView batteryJiaoliudianImageView;
    ImageView batteryChargeImageView, batteryNoImageView;
    ImageView batteryProgressView;
    TextView batteryTextView;
    ImageView bluetoothImageView;
    ImageView usbStorageImageView, usbTFImageView, usbImageView;
    int batteryWidthMax;
    TextView dateTextView;
    TextView netSpeedTextView;
    ImageView loginInfoImageView;
    ImageView quitImageView;

    private void updateMessage() {
        // The message icon is hidden on every call, whatever the notification carries.
        messageImageView.setVisibility(View.GONE);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    View.OnClickListener mOnLoginInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Ignored while a sampling task is running, so the login popup cannot interrupt a
            // recording.
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())){
                return;
            }
            if (getActivity() != null) {
                // The popup is anchored at the clicked view with start gravity. Its dismiss
                // listener does nothing.
                Utils.showPopLoginInfo(getActivity(), v, Gravity.START, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
            }
        }
    };
    View.OnClickListener mOnQuitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The same sampling-task guard as the login info button.
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())){
                return;
            }
            // In this app version the button always logs out at once, in emergency mode and
            // otherwise.
            if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL){
                if (LoginManager.getInstance().isEmergencyUseMode()){
                    LoginManager.getInstance().loginOut(getActivity(), false);
                }else {
                    LoginManager.getInstance().loginOut(getActivity(), false);
                }
            }else {
                LoginInfoBean userInfoBean = LoginManager.getInstance().getLoginInfoBean();

                if (!LoginManager.getInstance().isEmergencyUseMode()){
                    // No saved bean, a null token or an empty token counts as not logged in, so
                    // the button opens the login dialog instead of logging out.
                    if (userInfoBean == null || userInfoBean.getToken() == null || userInfoBean.getToken().equals("")){
                        new UserLoginDialog(getActivity()).show();
                    }else {
                        // With a valid token the user must confirm. Only the OK button calls
                        // loginOut, and cancel does nothing.
                        DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, R.string.app_login_if_login_out, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, R.string.app_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoginManager.getInstance().loginOut(getActivity(),false);
                            }
                        });
                    }
                }else {
                    // Emergency mode is cleared before logging out, so the state that follows is
                    // not emergency use.
                    LoginManager.getInstance().setEmergencyUseMode(false);
                    LoginManager.getInstance().loginOut(getActivity(), false);
                }
            }
        }
    };


    private int date = 0;

    /**
     * A single-thread executor runs the check at once and then every 8000 ms. It runs off the main
     * thread, so it only posts notifications and starts logins and never touches views.
     */
    private void getNetWork() {
        if (mSigTimer == null) {
            mSigTimer = new ScheduledThreadPoolExecutor(1);
            mSigTimer.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {

                            // A type of 0 means no connection, as in updateNetwork; any other type
                            // counts as connected.
                            if (Reachability.getNetworkType(getContext()) != 0) {
                                // Const.updatetype_btn is a one-shot flag. When it is set and a
                                // network exists, one net-change notification is sent and the flag
                                // is cleared, so later ticks stay quiet until something sets it
                                // again.
                                if (Const.updatetype_btn) {
                                    ObserverManager.getInstance().notifyAsync("notify_app_statusbar_net_change", null, null);
                                    Const.updatetype_btn = false;
                                }

                                //自动登录
                                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                                    // In net mode while marked offline, each tick retries network
                                    // login with the saved credentials if a non-empty token was
                                    // stored. A failed attempt marks the login offline again, so
                                    // retries continue every 8 seconds until one succeeds.
                                    if (LoginManager.getInstance().isOfflineLogin()) {
                                        //说明是离线登录
                                        LoginInfoBean loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance());
                                        if (loginInfoBean == null || loginInfoBean.getToken() == null || loginInfoBean.getToken().equals("")) {
                                            //说明本地没有保存登录信息
                                        } else {
                                            loginByAiserver(loginInfoBean);
                                        }
                                    }
                                }
                            }
                        }
                    },
                    0,
                    8000,
                    TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Maps the numeric network type to icons. 0 hides everything, 5 shows the ethernet icon, 4
     * shows the wifi icon, and any other nonzero type shows a text label.
     */
    private void updateNetwork() {
        int networkType = Reachability.getNetworkType(getContext());
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        boolean isSimInsert = false;
        // The SIM counts as inserted only in the READY state. An absent, locked or not-ready SIM
        // all hide the signal layout and stop the listener.
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            isSimInsert = true;
        }
        if (isSimInsert) {
            sigNameTextView.setText("");
            sigLayout.setVisibility(View.VISIBLE);
            // The listener and its callback are set only while a SIM is ready. Each callback casts
            // the result to int and redraws the signal icon. Without a SIM, the callback is
            // cleared so no stale level reaches the view.
            RssiUtil.getInstance().startListen();
            RssiUtil.getInstance().setCallBack(new CallBackCommon() {
                @Override
                public void callBackCommon(Object _resultBean) {
                    super.callBackCommon(_resultBean);
                    int level = (int) _resultBean;
                    updateMobileNetSig(level);
                }
            });
        } else {
            sigLayout.setVisibility(View.GONE);
            RssiUtil.getInstance().stopListen();
            RssiUtil.getInstance().setCallBack(null);
        }
        // The type label is hidden by default; only the cellular branch below shows it.
        sigTypeTextView.setVisibility(View.GONE);

        //当前产品的type类型
        AppTypeEnum appTypeEnum = Const.appTypeEnum;
        AppTypeEnum defAppType = AppTypeEnum.SUPPORT_LEAD_18;

        //网络为空的情况
        if (networkType == 0) {
            // With no network, every network indicator is hidden, the speed text is cleared and
            // speed sampling stops. The early return skips the branches below.
            ethernetImageView.setVisibility(View.GONE);
            wifiImageView.setVisibility(View.GONE);
            netSpeedTextView.setVisibility(View.GONE);
            netSpeedTextView.setText("");
            SettingManager.getInstance().stopSigTimer(); //停止更新网速
            return;
        }
        // The speed text is made visible for every connected type, but the speed timer is started
        // only in the type-4 branch.
        netSpeedTextView.setVisibility(View.VISIBLE);
        if (networkType == 5) {
            // For type 5, the ethernet icon shows only when checkNetwork also passes; otherwise
            // both icons are hidden.
            if (Reachability.checkNetwork(getContext())) {
                wifiImageView.setVisibility(View.GONE);
                ethernetImageView.setVisibility(View.VISIBLE);
                ethernetImageView.setSelected(true);
            } else {
                wifiImageView.setVisibility(View.GONE);
                ethernetImageView.setVisibility(View.GONE);
                ethernetImageView.setSelected(false);
            }
            SettingManager.getInstance().stopSigTimer(); //停止更新网速
        } else if (networkType == 4) {
            ethernetImageView.setVisibility(View.GONE);
            wifiImageView.setVisibility(View.VISIBLE);
            // Type 4 is the only branch that starts SettingManager's speed timer.
            SettingManager.getInstance().startSigTimer(); //开启更新网速
        } else {
            SettingManager.getInstance().stopSigTimer(); //停止更新网速
            wifiImageView.setVisibility(View.GONE);
            ethernetImageView.setVisibility(View.GONE);
            sigTypeTextView.setVisibility(View.VISIBLE);
            // Type 3 shows "4G", and any other remaining type shows "2G"; for example, type 1 or 2
            // gives "2G".
            if (networkType == 3) {
                sigTypeTextView.setText("4G");
            } else {
                sigTypeTextView.setText("2G");
            }
        }
    }

    /**
     * Levels 4 and 5 use wifi_1, 2 and 3 use wifi_2, 1 uses wifi_3, and 0 or any other value falls
     * back to wifi_1.
     */
    private void updateWifiNetSig(int value) {
        switch (value) {
            case 4:
            case 5:
                wifiImageView.setImageResource(R.drawable.app_statusbar_icon_wifi_1);
                break;
            case 2:
            case 3:
                wifiImageView.setImageResource(R.drawable.app_statusbar_icon_wifi_2);
                break;
            case 1:
                wifiImageView.setImageResource(R.drawable.app_statusbar_icon_wifi_3);
                break;
            case 0:
            default:
                wifiImageView.setImageResource(R.drawable.app_statusbar_icon_wifi_1);
                break;
        }
    }

    /**
     * Level 4 uses sig_4, and 1 to 3 use sig_3. 0 or any other value, such as a negative or a
     * value above 4, uses sig_1.
     */
    private void updateMobileNetSig(int value) {
        switch (value) {
            case 4:
                // best
                sigImageView.setImageResource(R.drawable.app_statusbar_icon_sig_4);
                break;
            case 3:
            case 2:
            case 1:
                // good
                sigImageView.setImageResource(R.drawable.app_statusbar_icon_sig_3);
                break;
            case 0:
            default:
                // low
                sigImageView.setImageResource(R.drawable.app_statusbar_icon_sig_1);
                break;
        }
    }


    private void updateBluetooth() {
        // Visibility follows only whether the adapter is enabled. The image is reset to the plain
        // icon here, and updateBluetoothIcon switches it by connection state.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            bluetoothImageView.setImageResource(R.drawable.app_statusbar_icon_bluetooth);
            bluetoothImageView.setVisibility(View.VISIBLE);
        } else {
            bluetoothImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the image, not visibility. While Bluetooth is off, the icon stays hidden even
     * when a connected state arrives.
     */
    private void updateBluetoothIcon(boolean state){
        if (state){
            bluetoothImageView.setImageResource(R.drawable.app_statusbar_icon_bluetooth_device);
        }else {
            bluetoothImageView.setImageResource(R.drawable.app_statusbar_icon_bluetooth);
        }
    }

    private void updateBattery() {
        // 显示充电状态
        if (AppReceiver.getInstance().isDcState()) {
            // This icon follows the DC state, but the no-battery branch below forces it visible
            // either way.
            batteryJiaoliudianImageView.setVisibility(View.VISIBLE);
        } else {
            batteryJiaoliudianImageView.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams layoutParams = batteryProgressView.getLayoutParams();
        if (AppReceiver.getInstance().isBatteryYes()) {
            batteryNoImageView.setVisibility(View.GONE);
            if (AppReceiver.getInstance().isBatteryCharging()) {
                batteryChargeImageView.setVisibility(View.VISIBLE);
            } else {
                batteryChargeImageView.setVisibility(View.GONE);
            }
            int batteryValue = AppReceiver.getInstance().getBatteryPercent();
            // 10 percent or less is red, 11 to 30 is yellow, and anything higher is blue; for
            // example, 25 percent is yellow.
            if (batteryValue <= 10) {
                batteryProgressView.setBackgroundColor(getResources().getColor(R.color.color_red));
            } else if (batteryValue <= 30) {
                batteryProgressView.setBackgroundColor(getResources().getColor(R.color.color_yellow));
            } else {
                batteryProgressView.setBackgroundColor(getResources().getColor(R.color.color_blue));
            }
            // Multiplying before dividing keeps integer precision. With batteryWidthMax of 40 px
            // at 45 percent, 40*45/100 gives 18 px, whereas dividing first would give 0.
            layoutParams.width = batteryWidthMax * batteryValue / 100;
            batteryProgressView.setLayoutParams(layoutParams);
            // The doubled percent sign prints a literal %, so a value of 45 shows "45%".
            batteryTextView.setText(String.format("%d%%", batteryValue));
        } else {
            // With no battery, the bar collapses to zero width, the text is cleared and the charge
            // icon is hidden.
            batteryNoImageView.setVisibility(View.VISIBLE);
            layoutParams.width = 0;
            batteryProgressView.setLayoutParams(layoutParams);
            batteryTextView.setText("");
            batteryJiaoliudianImageView.setVisibility(View.VISIBLE);
            batteryChargeImageView.setVisibility(View.GONE);

        }
        // Runs on every battery refresh, so the low-power tips track the current level.
        showLowPowerTip();
    }

    /**
     * 更新系统时间
     */
    public void updateSystemTime() {
        // Guards calls that arrive before init has found the date view.
        if (dateTextView == null) {
            return;
        }
        dateTextView.setText(SettingManager.getInstance().formatDateString(getContext(), System.currentTimeMillis()));
    }

    private void updateNetSpeed(String speed) {
        netSpeedTextView.setText(speed);
    }

    public void updateUsbStorage() {
        // The U-disk and TF-card icons are shown or hidden independently, each by its own attach
        // check.
        if (UsbOtgMananger.getInstance().checkIfUAttach()) {
            usbStorageImageView.setVisibility(View.VISIBLE);
        } else {
            usbStorageImageView.setVisibility(View.GONE);
        }
        if (UsbOtgMananger.getInstance().checkIfTfCardAttach()) {
            usbTFImageView.setVisibility(View.VISIBLE);
        } else {
            usbTFImageView.setVisibility(View.GONE);
        }
    }

    public void updateUsb() {
        if (UsbOtgMananger.getInstance().checkIfUsbAttach()) {
            usbImageView.setVisibility(View.VISIBLE);
        } else {
            usbImageView.setVisibility(View.GONE);
        }
    }

    public void updateBatteryCharging(boolean value) {
        if (value) {
            SettingManager.getInstance().playLowPowerTip();
            batteryChargeImageView.setVisibility(View.VISIBLE);
        } else {
            batteryChargeImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void notify(String key, Object value, Object value2) {
        //界面不显示的时候，就不需要更新什么
        if (!isVisible()) {
            return;
        }
        // 消息通知
        if (key.equals("notify_app_statusbar_message")) {
            updateMessage();
        }
        else if (key.equals("notify_update_heart_beat")) {
            //确认医院版本是自动模式
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                // In net mode, this applies when the user is logged in but neither offline nor
                // network-logged-in. With no saved token, the login is marked offline and a login
                // change is broadcast; otherwise a network login is retried.
                if (LoginManager.getInstance().isOfflineLogin() == false && LoginManager.getInstance().checkLogin() && LoginManager.getInstance().checkNetLogin() == false) {
                    LoginInfoBean loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance());
                    if (loginInfoBean == null || loginInfoBean.getToken() == null || loginInfoBean.getToken().equals("")) {
                        //说明本地没有保存登录信息
                        LoginManager.getInstance().setOfflineLogin(true);
                        ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                    } else {
                        loginByAiserver(loginInfoBean);
                        //自动登录
                    }
                }
            }


        } else if (key.equals("notify_app_statusbar_net_change") || key.equals("notify_update_sim_state")) {
            // Icons are refreshed first, and then the login state is adjusted for whether the
            // network is reachable.
            updateNetwork();
            // With a network, location starts and an offline login with a saved token retries a
            // network login. The offline flag is then cleared right away, before that asynchronous
            // login finishes; a failed login sets it back to true.
            if (Reachability.checkNetwork(getContext())) {
                if (mLocationManage!=null){
                    mLocationManage.startLocation();
                }
                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                    if (LoginManager.getInstance().isOfflineLogin()) {
                        //说明是离线登录
                        LoginInfoBean loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance());
                        if (loginInfoBean == null || loginInfoBean.getToken() == null || loginInfoBean.getToken().equals("")) {
                            //说明本地没有保存登录信息
                        } else {
                            //自动登录
                            loginByAiserver(loginInfoBean);
                        }
                    }
                }

                //否则认为是在线情况
                LoginManager.getInstance().setOfflineLogin(false);

                //确认医院版本是自动模式
                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                    //在线情况下，通知登录成功

                    ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                }
            } else {
                //确认医院版本是自动模式
                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                    //说明是离线登录
                    LoginManager.getInstance().setOfflineLogin(true);
                    // Without a network, net mode forces the offline flag and broadcasts the
                    // change. This fragment receives that broadcast too and redraws its login
                    // buttons.
                    ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                }
            }
        }
        // 无线网络信号
        else if (key.equals("notify_app_statusbar_wifi_sig")) {
            // value2 must be a non-null Integer; a null value throws on unboxing.
            updateWifiNetSig((Integer) value2);
        }
        // 电池电量
        else if (key.equals("notify_app_statusbar_battery")) {
            updateBattery();
        }

        // 系统时间
        else if (key.equals("notify_update_system_time")) {
            updateSystemTime();
        }
        // 蓝牙开关
        else if (key.equals("notify_app_statusbar_bluetooth")) {
            updateBluetooth();
        }else if (key.equals("notify_bluetooth_device_connect_state")){
            // Any non-null value2 counts as connected, and its content is ignored.
            updateBluetoothIcon(value2==null?false:true);
        }
        // 更新网速
        else if (key.equals("notify_app_statusbar_net_speed")) {
            // value2 is expected to be the speed text as a String.
            updateNetSpeed((String) value2);
        }

        // usb添加状态移除状态
        else if (key.equals("notify_app_statusbar_usb")) {
            updateUsb();
        }
        // usb存储器添加状态移除状态
        else if (key.equals("notify_app_statusbar_usb_storage")) {
            updateUsbStorage();
        } else if (key.equals("notify_app_statusbar_battery_print")) {
            updatePrintStatus(value2);
        } else if (key.equals("notify_login_status_changed")){
            // Redraws the login buttons first. Whenever checkNetLogin is false, patient info is
            // then reset to the default record, set in memory, written to storage and broadcast,
            // in that order, so listeners read the stored data.
            this.updateQuitIcon();


            //退出登录
            if (!LoginManager.getInstance().checkNetLogin()){
                //退出登录 全部清除患者信息
                PatientInfoBean patientInfoBean = PatientInfoManager.generateDefaultPatientInfo();
                MainEcgManager.getInstance().setPatientInfoBeanTemp(patientInfoBean);
                PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(), patientInfoBean);
                ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
            }



        }
    }

    /**
     * Acts only when a battery is present and not charging. At 5 percent or less, the low-power
     * tip is swapped for the close-device tip. From 6 to 10 percent, the low-power tip is added
     * and the dialog is shown on every refresh in that range. Above 10, tips are left as they are.
     * Charging or having no battery removes both tips.
     */
    public void showLowPowerTip() {
        AppReceiver receiver = AppReceiver.getInstance();
        if (receiver.isBatteryYes() && !receiver.isBatteryCharging()) {
            int batteryValue = receiver.getBatteryPercent();
            if (batteryValue <= 5) {
                ExceptionTipManager.getInstance().removeTip(MainTipEnum.LOW_POWER_DEVICE);

                ExceptionTipManager.getInstance().addTip(MainTipEnum.LOW_POWER_CLOSE_DEVICE);
            }else if (batteryValue <= 10) {
                ExceptionTipManager.getInstance().addTip(MainTipEnum.LOW_POWER_DEVICE);
                MainEcgManager.getInstance().showLowPowerDialog();
            }
        }else {
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.LOW_POWER_CLOSE_DEVICE);
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.LOW_POWER_DEVICE);
        }
    }

    // region 【系统时间刷新】
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the clock message is handled; any other what code is ignored.
            if (msg.what == MSG_SYSTEM_TIME_UPDATE) {
                // The service-info request runs at most once while Const.timemutex stays false.
                // The flag is set on the main thread right after scheduling, so the next tick one
                // second later does not request again.
                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getAutoDate()
                        && Const.timemutex == false){
                    KLog.d("Morgan","主动更新网络时间++++");
                    ThreadManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            RemoteDiagnosisManager.getInstance().ServicesInfo();
                        }
                    });
                    Const.timemutex = true;
                }
                // Refreshes the date text and then posts the next tick. This re-post is what keeps
                // the one-second loop alive.
                updateSystemTime();   //更新系统时间
                systemTimeUpdate();    //刷新系统时间

                // Reads the saved device address from MMKV, with an empty default, and redraws the
                // Bluetooth icon from that device's connection state on every tick.
                updateBluetoothIcon(BtManager.getBtManager().getIsConnected(MMKV.defaultMMKV().getString("bluetooth_device_address","")));


            }
        }
    };

    public void systemTimeUpdate() {
        // Posts one delayed tick. Each call adds another pending message, so calls made while a
        // tick is already pending add to the loop.
        mHandler.sendEmptyMessageDelayed(MSG_SYSTEM_TIME_UPDATE, 1000);
    }


    public void cancelSystemTimeUpdate() {
        // Removes only the pending tick messages; other Handler work is left alone.
        mHandler.removeMessages(MSG_SYSTEM_TIME_UPDATE);
    }
    // endregion

    public void updatePrintStatus(Object value2) {

        // A null value hides the printer battery block. A non-null value must be a
        // PrintStateReplyBean, or the cast below throws.
        if (value2 == null) {
            if (printLayout.getVisibility() == View.VISIBLE) {
                printLayout.setVisibility(View.GONE);
            }
            return;
        }

        // Outside thermal print mode, the block is hidden even when a reply arrives.
        if (!SettingManager.getInstance().isThermalPrintMode()) {
            printLayout.setVisibility(View.GONE);
            return;
        }

        if (printLayout.getVisibility() == View.GONE) {
            printLayout.setVisibility(View.VISIBLE);
        }

        PrintStateReplyBean replyBean = (PrintStateReplyBean) value2;

        // These views are looked up on every call instead of being cached in init.
        ImageView jiaoliuImageView = mView.findViewById(R.id.printBatteryJiaoliuImageView);
        ImageView chargeImageView = mView.findViewById(R.id.printBatteryChargeImageView);
        ImageView noImageView = mView.findViewById(R.id.printBatteryNoImageView);
        ImageView progressImageView = mView.findViewById(R.id.printBatteryProgressView);

        // AC shows both the jiaoliu and charge icons. The DC check runs afterwards, and without DC
        // it shows the no-battery icon and hides the charge icon, so its result wins over AC's.
        if (replyBean.isAc()) {
            jiaoliuImageView.setVisibility(View.VISIBLE);
            chargeImageView.setVisibility(View.VISIBLE);
        } else {
            jiaoliuImageView.setVisibility(View.GONE);
            chargeImageView.setVisibility(View.GONE);
        }

        if (replyBean.isDc()) {
            noImageView.setVisibility(View.GONE);
        } else {
            noImageView.setVisibility(View.VISIBLE);
            chargeImageView.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams layoutParams = progressImageView.getLayoutParams();
        double batteryVoltage = replyBean.getBatteryV();
        int batteryValue = 0;
        // The voltage maps to four steps: above 15.5 gives 100, above 14.5 gives 75, above 13.5
        // gives 50, and anything else gives 25. For example, 14.8 V gives 75 and a blue bar, and
        // 13.0 V gives 25 and a yellow bar.
        if (batteryVoltage > 15.5) {
            batteryValue = 100;
        } else if (batteryVoltage > 14.5) {
            batteryValue = 75;
        } else if (batteryVoltage > 13.5) {
            batteryValue = 50;
        } else {
            batteryValue = 25;
        }

        if (batteryValue <= 10) {
            progressImageView.setBackgroundColor(getResources().getColor(R.color.color_red));
            MainEcgManager.getInstance().showLowPowerDialog();
        } else if (batteryValue <= 30) {
            progressImageView.setBackgroundColor(getResources().getColor(R.color.color_yellow));
        } else {
            progressImageView.setBackgroundColor(getResources().getColor(R.color.color_blue));
        }
        // The same integer scaling as the device battery: with batteryWidthMax of 40 px at 75,
        // 40*75/100 gives 30 px.
        layoutParams.width = batteryWidthMax * batteryValue / 100;
        progressImageView.setLayoutParams(layoutParams);
    }


    //在线登录
    private void loginByAiserver(final LoginInfoBean loginInfoBean) {
        // Forces net diagnostic mode in the in-memory config and saves the whole config on a
        // background thread.
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().getConfigBeanTemp());
            }
        });
        // The login runs on a ThreadManager thread. Both callbacks end by broadcasting a login
        // change, which redraws the buttons through notify.
        ThreadManager.execute(() ->
                LoginManager.getInstance().login(loginInfoBean.getUserName(), loginInfoBean.getPassword(), new CallBackCommon() {
                            @Override
                            public void callBackSuccess(Object _resultBean) {
                                // On success, both the offline and emergency flags are cleared, so
                                // the user counts as a network login.
                                LoginManager.getInstance().setOfflineLogin(false);
                                LoginManager.getInstance().setEmergencyUseMode(false);
                                ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                            }

                            @Override
                            public void callBackFail(Object _resultBean) {
                                // On failure, the user still counts as logged in, but offline. The
                                // bean and token are kept and the login config is written back, so
                                // the 8-second poll and net-change handling retry later.
                                LoginManager.getInstance().setLoginInfoBean(loginInfoBean);
                                LoginManager.getInstance().setLogin(true);

                                LoginManager.getInstance().setOfflineLogin(true);

                                if (loginInfoBean != null){
                                    Setting.APP_TOKEN = loginInfoBean.getToken();
                                }
                                // 写本地用户信息配置信息
                                LoginManager.getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), loginInfoBean);

                                LoginManager.getInstance().setEmergencyUseMode(false);
                                ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                            }
                        }
                ));
    }
}
