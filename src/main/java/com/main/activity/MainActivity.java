/*
 * Hosts the main ECG screen. onCreate inflates the layout, stores the ECG image view in a static
 * field and starts the printer core. init then requests permissions, registers network, Bluetooth
 * and USB listeners, installs this activity as crash handler, places the ECG fragment and checks
 * for upgrades. Network callbacks start and stop the Onvif broadcast. A crash is written to a
 * time-stamped file before the app exits. onDestroy undoes the listener registration and destroys
 * the ECG manager before exiting.
 */
package com.main.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import androidx.annotation.NonNull;

import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.manager.AppManager;
import com.syreTra.manager.OnvifDataManager;
import com.welsanex.printer.PrinterCore;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.CrashHandler;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.PermissionCheckUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ScreenUtil;
import com.main.R;
import com.main.fragment.MainEcgFragment;
import com.main.manager.MainEcgManager;
import com.main.receiver.AppReceiverStatic;
import com.main.receiver.BluetoothReceiver;
import com.main.receiver.ConnectivityReceiver;
import com.main.utils.BluetoothUtil;
import com.main.utils.SdLocal;
import com.main.utils.UsbOtgMananger;
import com.zalreren.widget.ECGImageView;
import com.taltarex.manager.SettingManager;
import com.ralterix.CheckUpgradeManager;

import java.util.Date;

/**
 * 首页
 */
public class MainActivity extends BaseSimpleActivity implements CrashHandler.CrashHandlerListener, ConnectivityReceiver.OnNetworkAvailableListener {
  private ConnectivityReceiver connectivityReceiver = null;
  private BluetoothReceiver bluetoothReceiver = null;

  /**
   * Static so the static handler can reach it; onCreate must assign it before any message arrives,
   * or the handler finds it null.
   */
  private static ECGImageView ecgShowImageView;

  /**
   * Bound to the main looper, so messages posted from any thread update the view on the UI thread;
   * msg.obj must hold a Bitmap, or the cast fails.
   */
  public static Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      KLog.d("显示测试图片");
      Bitmap resizedBitmap = BitmapUtil.resizeBitmap((Bitmap) msg.obj, 0.2f, 1.0f);
      ecgShowImageView.setVisibility(View.VISIBLE);
      ecgShowImageView.refrshView(resizedBitmap);
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);
    ecgShowImageView = (ECGImageView) findViewById(R.id.ecgShowImageView);

    PrinterCore.INSTANCE.init(this);
    init();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    KLog.d("MainActivity onDestroy");
    // Relies on the receivers that init created; unregistering comes before the ECG manager is
    // destroyed and the app exits.
    unRegisterReceiver();
    MainEcgManager.getInstance().destroy();
    AppManager.AppExit(this);
    super.onDestroy();
  }

  /**
   * 监听返回按钮
   */
  @Override
  public void onBackPressed() {
    // super is not called, so back closes the activity only through finishAnim.
    finishAnim(0, 0);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    KLog.d("onNewIntent");
    //检索升级信息
    CheckUpgradeManager.getInstance().init(this);
    // As in init, the manager is set up again before each check; unlike init, an exception here is
    // not caught.
    CheckUpgradeManager.getInstance().checkUpgrade(false, true);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    KLog.d("onConfigurationChanged");
  }

  private void registerReceiver() {
    //网络监听
    connectivityReceiver = new ConnectivityReceiver(this);
    connectivityReceiver.setOnNetworkAvailableListener(this);
    connectivityReceiver.bind(this);
    //蓝牙监听
    bluetoothReceiver = new BluetoothReceiver();
    // The receiver is kept in a field so that the same instance can be unregistered later.
    BluetoothUtil.getInstance(this).registerReceiver(this, bluetoothReceiver);
    // usb初始化
    UsbOtgMananger.getInstance().init(this);
    // init runs before bind and discovery; unRegisterReceiver undoes bind only.
    UsbOtgMananger.getInstance().bind(this);
    UsbOtgMananger.getInstance().discoverDevice(this);
  }

  /**
   * 取消监听广播接收器
   */
  private void unRegisterReceiver() {
    // Assumes registerReceiver has run; a null receiver here would throw.
    connectivityReceiver.unbind(this);
    UsbOtgMananger.getInstance().unbind(this);
    BluetoothUtil.getInstance(this).unRegisterReceiver(this, bluetoothReceiver);
  }

  /**
   * 网络正常
   */
  @Override
  public void onNetworkAvailable() {
    // Paired with onNetworkUnavailable, so the broadcast runs only while the network is up.
    OnvifDataManager.getInstance().startBroadcast();
  }

  /**
   * 网络异常
   */
  @Override
  public void onNetworkUnavailable() {
    KLog.d("onNetworkUnavailable");
    OnvifDataManager.getInstance().stopBroadcast();
  }

  //=============================================异常捕捉=================================================

  @Override
  public int getToastStringId() {
    return R.string.app_tip_exception_toast_user;
  }

  @Override
  public void showExceptionDialog(View.OnClickListener onPositiveOnClickListener, View.OnClickListener onNegativeOnClickListener) {

  }

  /**
   * 保存崩溃日志并退出
   */
  @Override
  public void setException(boolean showToast, String msg) {
    // The yyyyMMddHHmmss pattern gives a 14-digit stamp, so crash file names sort by time. Any
    // exception, such as a null msg, skips both the cleanup and the exit.
    try {
      //写入文件
      String logpath = SdLocal.getTempDatPath(this, String.format("crash_%s", DateUtil.stringFromDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss")));
      FileUtil.saveFile(logpath, msg.getBytes(), false);
      //销毁全部资源
      MainEcgManager.getInstance().destroy();
      //关闭软件
      AppManager.AppExit(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getUploadLogUrl() {
    return null;
  }

  //=============================================异常捕捉=================================================

  private void init() {
    PermissionCheckUtil.check(this);//权限申请
    registerReceiver();//注册监听广播

    // Installed after receiver registration, so failures during registration are not routed
    // through this handler.
    CrashHandler.getInstance().init(this, this);//异常捕捉
    replaceFragment(new MainEcgFragment(), R.id.ecgViewLayout);//替换fragment
    CheckUpgradeManager.getInstance().init(this);  //检索升级信息
    // Upgrade-check errors are swallowed so that they cannot stop the rest of init.
    try{CheckUpgradeManager.getInstance().checkUpgrade(false,true);}catch (Exception e){};
    // Clearing the flag keeps later launches in the same process from replaying the tip.
    if(AppReceiverStatic.JUST_POWER_ON_DEVICE){
      KLog.d("系统刚开机，第一次启动程序");
      AppReceiverStatic.JUST_POWER_ON_DEVICE =false;
      //播放其余的提醒声音
      SettingManager.getInstance().playOtherTip();
    }
    test();
  }

  /**
   * 跳转到测试界面
   *
   * @param v
   */
  public void testClick(View v) {
    CommonActivity.startCommonActivity(this, PageEnum.TEST, null);
  }

  /**
   * 旋转屏幕
   *
   * @param v
   */
  public void screenClick(View v) {
    ScreenUtil.setRequestedOrientation(this);
  }

  /**
   * Logs the supported ABIs, each followed by a space, for example "arm64-v8a armeabi-v7a ".
   */
  private void test() {
    // 获取 CPU 信息
      String[] AbList = Build.SUPPORTED_ABIS;
      StringBuilder sb = new StringBuilder();
      for (String ab : AbList) {
        sb.append(ab).append(" ");
      }
      KLog.d(sb.toString());
  }
}
