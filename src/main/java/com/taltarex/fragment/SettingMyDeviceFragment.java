/*
 * Shows the device's software and analysis versions, a device ID drawn as a QR code, and buttons
 * that start upgrades from USB storage or over the network. A USB upgrade runs in stages: a
 * progress dialog opens, a worker thread copies files from the attached storage into a target
 * folder, and on copy success upgradeBegin picks one of three routes. It can install an APK, send
 * a binary image to the acquisition board page by page through JniSample, or pass a zip to
 * SystemUpgradeManager. The paging fields are shared state for the board route, so upgradeBegin
 * must allocate them and ProcessData must fill them before stopSerial starts any sending. The
 * device ID can come from a camera scan, scan gun key events or an observer notification, and all
 * three paths end in setDeviceId.
 */
package com.taltarex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.dallatec.print.thermal.ThermalPrintUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ApkInstallUtils;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DensityUtil;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ScanGunKeyEventHelper;
import com.lib.common.utils.SystemUpgradeManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.ZXingUtils;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.utils.Const;
import com.main.utils.LcndUtil;
import com.main.utils.SdLocal;
import com.main.utils.UsbOtgMananger;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UsbStorageImportTypeEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.ralterix.CheckUpgradeManager;

import java.io.File;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SettingMyDeviceFragment extends BaseSimpleFragment implements ScanGunKeyEventHelper.OnScanSuccessListener {

    /**
     * Paging state for the board transfer: total_page is the number of 1024-char pages,
     * surplus_data the length of the last partial page, and page the next page to send. bin_data
     * and page_data stay null until upgradeBegin allocates them.
     */
    int total_page = 0;
    int surplus_data = 0;
    int page = 0;
    char[] bin_data;
    int bin_data_len;
    char[] page_data;

    private static final int REQUEST_CODE_SCAN = 100;
    /**
     * Raised at the start of upgradeBegin and lowered only on the APK route; it stays set on the
     * board and system routes, and on the early return when no activity is current.
     */
    public static boolean Shutdown_flag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.setting_my_device_fragment, null);
        // Makes this fragment the scan gun listener; it is paired with destroy in onDestroyView.
        ScanGunKeyEventHelper.getInstance().init(this);
        initView(mView);
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Versions are refreshed on every resume, not once at creation, so a diagnostic mode
        // changed elsewhere is shown on return.
        updateVersion();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScanGunKeyEventHelper.getInstance().destroy();
    }

    View.OnClickListener scanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The scan result comes back through onActivityResult under REQUEST_CODE_SCAN.
            CommonActivity.startCommonActivityForResult(SettingMyDeviceFragment.this, PageEnum.SCAN, null, REQUEST_CODE_SCAN);
        }
    };

    private void initView(View rootView) {
        View sysUpgradeButton = rootView.findViewById(R.id.btn_sys_upgrade);
        View cjbUpgradeButton = rootView.findViewById(R.id.btn_cjb_upgrade);
        View netUpgradeButton = rootView.findViewById(R.id.btn_network_upgrade);
        View officialUpgrade = rootView.findViewById(R.id.btn_official_upgrade);
        ImageView IconUpgrade = rootView.findViewById(R.id.icon_mydevice_newversion);

        sysUpgradeButton.setOnClickListener(upgradeOnClickListener);
        cjbUpgradeButton.setOnClickListener(cjbupgradeOnClickListener);
        TextView softwareTitleTextView = rootView.findViewById(R.id.softwareTitleTextView);
        softwareTitleTextView.setOnClickListener(softwareTitleTextViewOnClickListener);
        // The title has two gestures: ten taps open the test page, and a long press shows version
        // name and code in a toast.
        softwareTitleTextView.setOnLongClickListener(versionNameTileLongClickListener);
        netUpgradeButton.setOnClickListener(networkUpgradeOnClickListener);
        officialUpgrade.setOnClickListener(officialUpgradeOnClickListener);
        ImageView scanCodeImageView = rootView.findViewById(R.id.scanCodeImageView);
        scanCodeImageView.setOnClickListener(scanOnClickListener);

        // The top bar is a child fragment that gets the page type ordinal and this page's title as
        // arguments.
        AppTopbarFragment topbarFragment = new AppTopbarFragment();
        Bundle args = new Bundle();
        args.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        args.putString("pageTitle", getString(R.string.setting_text_sys_my_device));
        topbarFragment.setArguments(args);
        replaceFragment(R.id.topbarLayout, topbarFragment);
    }

    private void updateVersion() {
        TextView tvSoftwareVersion = mView.findViewById(R.id.tv_software_version);
        TextView tvAlgorithmVersion = mView.findViewById(R.id.tv_algorithm_version);
        tvSoftwareVersion.setText(SettingManager.getInstance().getSoftwareVersionName());
        // NET_MODE is treated as AI ECG, and that choice selects which analysis version name
        // SettingManager returns.
        boolean isAiEcg = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE;
        tvAlgorithmVersion.setText(SettingManager.getInstance().getAnalysisVersionNameCurrent(isAiEcg));
    }

    private void initData() {
        initDeviceID();
    }

    /**
     * 初始化id
     */
    private void initDeviceID() {
        String appConfigSystemDeviceID = AppConfig.getConfigString(getContext(), "appConfigSystemDeviceID", "");
        // An empty stored ID means the QR code and ID text are left unfilled.
        if (TextUtils.isEmpty(appConfigSystemDeviceID)) {
            //未设置，监听扫码枪数据
            ObserverManager.getInstance().addObserver("notify_bluetooth_scan_gun_data", this);
        } else {
            TextView codeTextView = mView.findViewById(R.id.device_udi_text);
            codeTextView.setText(appConfigSystemDeviceID);

            // In release builds, once an ID exists the scan icon and ID text are hidden and only
            // the QR code remains; debug builds keep both visible.
            if (!Setting.DEBUG) {
                ImageView scanCodeImageView = mView.findViewById(R.id.scanCodeImageView);
                scanCodeImageView.setVisibility(View.GONE);
                codeTextView.setVisibility(View.GONE);
            }
            //生成二维码
            int width = DensityUtil.dip2px(getActivity(), 150);
            Bitmap qrcodeBitmap = ZXingUtils.createQRImage(appConfigSystemDeviceID, width, width);
            ImageView udi_image = mView.findViewById(R.id.device_udi_image);
            udi_image.setImageBitmap(qrcodeBitmap);
        }
    }

    /**
     * usb升级
     */
    View.OnClickListener upgradeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            upgradeCopy(UsbStorageImportTypeEnum.APP_UPGRADE);
        }
    };

    View.OnClickListener cjbupgradeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            upgradeCopy(UsbStorageImportTypeEnum.CJB_UPGRADE);
        }
    };

    private void upgradeCopy(final UsbStorageImportTypeEnum type) {
        // Without attached storage the method shows a toast and returns before any dialog is
        // shown.
        if (!UsbOtgMananger.getInstance().checkIfStorageAttach()) {
            ToastUtil.showToast(getActivity(), R.string.export_text_usb_storage_not_found);
            return;
        }

        //显示升级弹窗
        showProgressUpgrade();

        // The copy runs off the UI thread; every dialog update goes through runOnUiThread or
        // commonHandler.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                updateProgressMessage(getString(R.string.setting_text_system_copy_upgrade_file_ing));

                File upgradeFolder;
                if (type == UsbStorageImportTypeEnum.APP_UPGRADE) {
                    upgradeFolder = new File(SdLocal.getUpgradeFolder(getActivity()));
                } else if (type == UsbStorageImportTypeEnum.CJB_UPGRADE) {
                    // For a board upgrade, sampling is stopped and Const.Cjbupgrade_flag is raised
                    // before copying; onFail undoes both if the copy fails.
                    JniSample.getInstance().sampleStop();
                    Const.Cjbupgrade_flag = true;
                    upgradeFolder = new File(SdLocal.getcjbUpgradeFolder(getActivity()));
                } else {
                    // Any other type copies into the app data directory, which upgradeBegin later
                    // searches for a zip.
                    upgradeFolder = new File(getContext().getDataDir().getAbsolutePath());
                }

                // The shared copy progress counter is reset so this import's progress counts from
                // zero.
                UsbOtgMananger.getInstance().setProgressSize(0L);
                // If the storage device list is null, the import is skipped and the dialog keeps
                // both buttons hidden.
                if (UsbOtgMananger.getInstance().getStorageDeviceList() != null) {
                    UsbOtgMananger.getInstance().updateCurrentCanUseStorage(getActivity());
                    importUpgradeFile(type, upgradeFolder);
                }
            }
        });
    }

    private void importUpgradeFile(UsbStorageImportTypeEnum type, File targetFolder) {
        UsbOtgMananger.getInstance().importUpgradeFile(getContext(), type, targetFolder, new UsbOtgMananger.OnUsbProgress() {
            @Override
            public void onSuccess(Object subClass) {
                //拷贝成功
                updateProgressMessage(getString(R.string.setting_text_system_copy_upgrade_file_success));
                //开始更新
                upgradeBegin(type);
                // This is posted after upgradeBegin returns, so it runs after any OK-hiding posts
                // made inside it and leaves OK visible.
                updateProgressDialogButtonText(R.string.app_ok, true);
            }

            @Override
            public void onProgress(long current, long total, int progress) {
                updateProgress(progress);
            }

            @Override
            public void onFail(int code) {
                updateProgressMessage(getString(R.string.setting_text_system_copy_upgrade_file_fail));
                updateProgressDialogButtonText(R.string.app_ok, true);
                // Only the board route raises this flag, so only its failed copy restarts
                // sampling.
                if (Const.Cjbupgrade_flag) {
                    JniSample.getInstance().sampleStart();
                    Const.Cjbupgrade_flag = false;
                }
            }
        });
    }

    private void ProcessData(String absolutePath) {

        // At most bin_data.length (32768) chars are read, and the return value becomes the image
        // length. Example: 2500 chars gives 2 full pages, surplus_data 452, and total_page 3.
        bin_data_len = LcndUtil.readFileChars(getActivity(), absolutePath, bin_data, bin_data.length);

        total_page = bin_data_len / 1024;
        surplus_data = bin_data_len % 1024;
        if (surplus_data != 0) {
            total_page++;
        }
    }

    private void getPageData(int page) {
        // The last partial page is padded with 0xFF. With surplus 452 on page 2, indices 0–451
        // copy bin_data[2048+i] and 452–1023 become 0xFF. When the length is an exact multiple of
        // 1024, every page, the last included, takes the plain copy branch.
        if (page == total_page - 1 && surplus_data != 0) {
            for (int i = 0; i < 1024; i++) {
                if (i >= surplus_data) {
                    page_data[i] = 0xFF;
                    continue;
                }
                page_data[i] = bin_data[page * 1024 + i];
            }
        } else {
            for (int i = 0; i < 1024; i++) {
                page_data[i] = bin_data[page * 1024 + i];
            }
        }
    }

    private void IssueUpgradePackage() {
        if (page < total_page) {
            getPageData(page);
            // The page index is sent as a char. A result of 1 moves on and recurses, so every page
            // goes out in one call chain. A result of 2 schedules a retry. Any other value sends
            // nothing further.
            int result = JniSample.getInstance().SerialSendUpgradeFile((char) page, page_data);
            if (result == 1) {
                // 发送成功
                page++;
                IssueUpgradePackage();
            } else if (result == 2) {
                // 发送失败
                handler.postDelayed(this::stopSerial, 2000);
            }
        } else if (page == total_page) {
            updateProgress(100);
            updateProgressMessage(getString(R.string.setting_text_system_upgrade_success));
            updateProgressDialogButtonText(R.string.app_ok, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 2 s after the last page the board is queried. A result of 1 stops the timer
                    // and ends the process; a result of 2 resends the whole file.
                    int result = JniSample.getInstance().queryUpgrade();
                    if (result == 1){
                        Const.Cjbupgrade_flag = false;
                        // The timer exists here because StartTimer ran in the board route of
                        // upgradeBegin before any page was sent.
                        EndTimer();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else if (result == 2) {
                        // 查询失败
                        againUpgrade();
                    }
                }
            }, 2000);
        }
    }

    // 查询异常重新完整传送文件
    private void againUpgrade() {
        // The page count is announced before the pages. A result of 1 rewinds page to 0 and sends
        // everything; a result of 2 goes back to stopSerial after 2 s.
        int result = JniSample.getInstance().SerialDataOverview((char) total_page);
        if (result == 1){
            page = 0;
            IssueUpgradePackage();
        } else if (result == 2){
            handler.postDelayed(this::stopSerial, 2000);
        }
    }

    // app升级通知机器停止生成波形，成功后重新传送文件，失败则重试
    private void stopSerial(){
        // First step of the board transfer. Retries repeat every 2 s for as long as the result is
        // 2.
        int result = JniSample.getInstance().stopSerialCollection();
        if (result == 1){
            againUpgrade();
        } else if (result == 2){
            handler.postDelayed(this::stopSerial, 2000);
        }
    }

    private Timer timer;
    private TimerTask timerTask;
    private int progress = 0;

    public void StartTimer() {
        // The guard keeps a second timer from starting. Every 30 ms the counter rises and is shown
        // up to 99, so 99 is reached after about 2970 ms. The final 100 is set only by
        // IssueUpgradePackage.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    progress++;
                    if (progress <= 99) {
                        updateProgress(progress);
                    }
                }
            };
            timer.schedule(timerTask, 0, 30);
        }
    }

    public void EndTimer() {
        // Must follow StartTimer; nulling both fields lets a later StartTimer create a new pair.
        timer.cancel();
        timerTask.cancel();
        timer = null;
        timerTask = null;
    }

    private void upgradeBegin(final UsbStorageImportTypeEnum type) {
        Shutdown_flag = true;
        updateProgressMessage(getString(R.string.setting_text_system_upgrade_ing));
        updateProgress(0);
        // Buffers are allocated on every call; page_data matches the 1024-char page size used by
        // getPageData.
        bin_data = new char[32768];
        page_data = new char[1024];

        if (type == UsbStorageImportTypeEnum.APP_UPGRADE) {
            String appName = getString(R.string.app_name);
            File upgradeDir = new File(SdLocal.getUpgradeFolder(getActivity()));
            File upgradeFile = null;
            if (upgradeDir.isDirectory()) {
                // Takes the first listFiles entry whose name starts with app_name; listFiles is
                // called again on each pass of the loop.
                int fileCount = upgradeDir.listFiles().length;
                for (int i = 0; i < fileCount; i++) {
                    File file = upgradeDir.listFiles()[i];
                    if (file.getName().startsWith(appName)) {
                        upgradeFile = file;
                        break;
                    }
                }
            }

            // A match that does not end in "apk" is reported as failure, and the flag is cleared.
            if (upgradeFile == null || !upgradeFile.getAbsolutePath().endsWith("apk")) {
                updateProgressMessage(getString(R.string.setting_text_system_upgrade_apk_fail));
                Shutdown_flag = false;
            } else {
                // The MMKV flag is stored as true before installing and set back to false if
                // install reports failure.
                MMKV.defaultMMKV().encode("setting_app_upgrade", true);
                boolean success = ApkInstallUtils.install(getActivity(), upgradeFile.getAbsolutePath());

                if (success) {
                    // With no current activity the method returns here and Shutdown_flag stays
                    // set.
                    if (ActivityManager.getInstance().currentActivity() == null)
                        return;
                    // The printer is stopped, then the calling thread pauses 1 s before a pool
                    // thread stops sampling and pauses a further 1 s.
                    ThermalPrintUtil.sendStop();
                    // 主板与cjb休眠
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ThreadManager.execute(() -> {
                        JniSample.getInstance().sampleStop();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                    updateProgressMessage(getString(R.string.setting_text_system_upgrade_success));
                    // The OK listener is replaced on the handler thread, so pressing OK opens
                    // another app package instead of only closing the dialog.
                    BaseApplication.commonHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialogOkButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.jumpApp(getContext(), "com.welsanex.SmartEcg.launcher");
                                }
                            });
                        }
                    });
                } else {
                    updateProgressMessage(getString(R.string.setting_text_system_upgrade_fail));
                    MMKV.defaultMMKV().encode("setting_app_upgrade", false);
                }

                Shutdown_flag = false;
            }

        } else if (type == UsbStorageImportTypeEnum.CJB_UPGRADE) {
            // OK is hidden while the timer animates progress; stopSerial then runs the transfer
            // from this thread.
            updateProgressDialogButtonText(R.string.app_ok, false);
            updateProgress(0);
            StartTimer();
            // Fills bin_data and the paging fields before stopSerial starts sending.
            ProcessData("storage/emulated/0/NeoECG/CjbUpgrade/OCR_CJB.bin");

            // app升级通知机器停止生成波形
            stopSerial();
        } else {
            String appName = getString(R.string.app_name);
            // The system route uses the same app_name prefix rule in the app data directory, but
            // requires a zip.
            File upgradeDir = new File(getContext().getDataDir().getAbsolutePath());
            File upgradeFile = null;
            if (upgradeDir.isDirectory()) {
                int fileCount = upgradeDir.listFiles().length;
                for (int i = 0; i < fileCount; i++) {
                    File file = upgradeDir.listFiles()[i];
                    if (file.getName().startsWith(appName)) {
                        upgradeFile = file;
                        break;
                    }
                }
            }

            if (upgradeFile == null || !upgradeFile.getAbsolutePath().endsWith("zip")) {
                updateProgressMessage(getString(R.string.setting_text_system_upgrade_system_fail));
            } else {
                SystemUpgradeManager.getInstance().upgradeSystem(getActivity(), upgradeFile, new CallBackCommon() {
                    @Override
                    public void callBackSuccess(Object object) {
                        super.callBackSuccess(object);
                        updateProgressMessage(getString(R.string.setting_text_system_upgrade_success));
                    }

                    @Override
                    public void callBackFail(Object object) {
                        super.callBackFail(object);
                        updateProgressMessage(getString(R.string.setting_text_system_upgrade_fail));
                    }

                    @Override
                    public void callBackProgress(Object object) {
                        super.callBackProgress(object);
                        // The progress object is cast straight to an int percentage.
                        updateProgress((int) object);
                    }
                });
            }
        }
    }

    /**
     * 升级弹窗需要的变量
     */
    private View progressView;
    private Button dialogOkButton;
    private Button dialogCancelButton;


    /**
     * 升级提示弹窗
     */
    private void showProgressUpgrade() {
        // Each call inflates a fresh progressView; both button handlers empty its parent when
        // pressed.
        progressView = LayoutInflater.from(getActivity()).inflate(R.layout.app_progress_bar, null);
        final AlertDialog alertDialog = DialogSystemUtil.alertCustomView(getActivity(), "", 0, progressView, R.string.usercenter_text_patientinfo_cancel, view -> {
            ViewGroup parent = (ViewGroup) progressView.getParent();
            if (parent != null)
                parent.removeAllViews();
        }, R.string.app_ok, view1 -> {
            ViewGroup parent = (ViewGroup) progressView.getParent();
            if (parent != null)
                parent.removeAllViews();
        });

        updateProgress(0);

        // The buttons are found by id in the dialog's decor view and hidden; OK comes back only
        // through updateProgressDialogButtonText.
        dialogCancelButton = alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        dialogOkButton.setVisibility(View.GONE);
        dialogCancelButton.setVisibility(View.GONE);
    }

    private void updateProgressMessage(final String content) {
        // Skipped entirely when the fragment is detached; empty content hides the tip instead of
        // clearing it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tipTextView = progressView.findViewById(R.id.tipTextView);
                    if (!TextUtils.isEmpty(content)) {
                        tipTextView.setVisibility(View.VISIBLE);
                        tipTextView.setText(content);
                    } else {
                        tipTextView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void updateProgress(final int progress) {
        // Posted to the UI thread; 42 shows as "42 %".
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
                    TextView progressTextView = progressView.findViewById(R.id.progressTextView);
                    progressBar.setProgress(progress);
                    progressTextView.setText(String.format("%d %%", progress));
                }
            });
        }
    }

    private void updateProgressDialogButtonText(final int resId, final boolean whether) {
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only R.string.app_ok is handled: Cancel is always hidden, and OK is shown only
                // when whether is true. The resource itself is never set as button text, and other
                // ids do nothing.
                if (resId == R.string.app_ok) {
                    dialogCancelButton.setVisibility(View.GONE);
                    if (whether) {
                        dialogOkButton.setVisibility(View.VISIBLE);
                    } else {
                        dialogOkButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment; the 2 s retries run there.
     */
    private Handler handler = new Handler();

    /**
     * Reset only when it reaches 10.
     */
    private int titleClickCount = 0;

    /**
     * 进测试页面
     */
    View.OnClickListener softwareTitleTextViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            titleClickCount = titleClickCount + 1;
            if (titleClickCount >= 10) {
                titleClickCount = 0;
                CommonActivity.startCommonActivity(getActivity(), PageEnum.TEST,null);
            }
        }
    };

    View.OnLongClickListener versionNameTileLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String versionName = AppManager.getAppVersionName(Objects.requireNonNull(getActivity())) + "_" + AppManager.getAppVersionCode(getActivity());
            ToastUtil.showToast(getContext(), versionName);
            // Returning false leaves the long press unconsumed, so the click listener still runs
            // and the press also counts toward the ten taps.
            return false;
        }
    };

    /**
     * 检查升级
     */
    View.OnClickListener officialUpgradeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both upgrade buttons initialise the manager the same way and differ only in
            // checkUpgrade's second argument.
            CheckUpgradeManager.getInstance().init(getActivity());
            CheckUpgradeManager.getInstance().checkUpgrade(true, false);
        }
    };

    /**
     * 网络升级
     */
    View.OnClickListener networkUpgradeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckUpgradeManager.getInstance().init(getActivity());
            CheckUpgradeManager.getInstance().checkUpgrade(true, true);
        }
    };

    private void setDeviceId(String deviceID) {
        String appConfigSystemDeviceID = AppManager.getDeviceUniqueId(getContext());
        //只设置一次deviceID
        if (!Setting.DEBUG && (!TextUtils.isEmpty(appConfigSystemDeviceID) || TextUtils.isEmpty(deviceID))) {
            KLog.d("设备id已设置过");
        } else {
            KLog.d(String.format("设备id设置成功:%s", deviceID));
            AppConfig.setConfig(getActivity(), "appConfigSystemDeviceID", deviceID);

            //刷新显示并设置授权状态
            initDeviceID();
            SettingManager.getInstance().setGlasgowAuthorizeStateByUdi(getContext(), deviceID);
            SettingManager.getInstance().setHl7AuthorizeStateByUdi(getContext(), deviceID);
            SettingManager.getInstance().setScpAuthorizeStateByUdi(getContext(), deviceID);
        }
    }

    @Override
    public void onScanSuccess(String barcode) {
        KLog.d("Robin", "扫码：" + barcode);
        // Scan gun input takes the same once-only path as the other sources.
        setDeviceId(barcode);
    }

    @Override
    public void notify(String name, Object key, Object value) {
        if (name.equals("notify_bluetooth_scan_gun_data")) {
            if (key.equals("data")) {
                // Scan gun data that arrives while the fragment is paused is dropped.
                if (isFragmentPause)
                    return;
                String data = (String) value;
                setDeviceId(data);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN) {
                // Only successful results with REQUEST_CODE_SCAN are parsed, and the contents go
                // to setDeviceId unchecked.
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                String contents = result.getContents();
                KLog.d(String.format("摄像头scan内容:%s",contents));
                setDeviceId(contents);
            }
        }
    }
}
