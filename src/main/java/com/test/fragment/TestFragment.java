/*
 * Developer test screen for an ECG app. It shows the build and filter-algorithm versions, and its
 * buttons flip process-wide flags, drive a thermal printer, switch USB and lead modes, and hand
 * data jobs to TestManager. The layout is inflated once in onCreate, and init binds every button
 * there, so onCreateView only reattaches that same view. Most of the toggled state lives in static
 * fields of Const and Setting rather than in the fragment, so a toggle here applies to the whole
 * app, and the labels are rebuilt from those statics. The lead switch saves a config value and
 * then posts a device reboot.
 */
package com.test.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.JniFilterNew;
import com.Valrofen.OmniEcg.jni.JniSample;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.dallatec.print.thermal.ThermalPrintUtil;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.test.manager.TestManager;

public class TestFragment extends BaseSimpleFragment {
    /**
     * Set in onPause and cleared in onResume, so the navigation bar is hidden again only when
     * coming back from a pause, such as after the system settings screen that
     * systemSettingButtonOnClickListener opens with the bar shown.
     */
    private boolean isPause = false;
    private Button leadButton;
    /**
     * Shared by the UI thread, which clears it in the stop listener, and the worker threads
     * started by the send-data listener, which loop while it stays true.
     */
    private boolean alwaysPrintFlag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView ties the view hierarchy and its listeners to
        // the fragment instance; init reads mView, so it must run after this line.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.test_fragment, null, false);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            Utils.sendHideNavBar(getContext());
        }
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A View can have only one parent, and adding one that is still attached throws, so the
        // reused mView is freed by clearing its previous parent before it is returned again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }

    ConfigBean configBean;

    public void init() {
        configBean = new ConfigBean();

        TextView infoTextView = (TextView) mView.findViewById(R.id.infoTextView);
        // The label joins version name and version code with an underscore, for example "2.1" and
        // 35 give "2.1_35".
        String softVersionName = AppManager.getAppVersionName(getContext()) + "_" + AppManager.getAppVersionCode(getContext());
        int[] algorithmVersion = JniFilterNew.getInstance().getAlgorithmVersion();

        StringBuffer stringBuffer = new StringBuffer();
        // Each number gets a trailing dot and the last character is removed afterwards, so {1, 4,
        // 2} becomes "1.4.2." and then "1.4.2"; this relies on the array having at least one
        // element.
        for (int i = 0; i < algorithmVersion.length; i++) {
            stringBuffer.append(algorithmVersion[i]).append(".");
        }
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        String filterVersionName = stringBuffer.toString();
        infoTextView.setText(String.format("build soft_version:%s", softVersionName)
                + "\n" + String.format("build filter_version:%s", filterVersionName));

        // Both filter labels are set from the static flags at creation, so a screen opened after
        // an earlier toggle shows the current state.
        updateFilterState();

        updateFilterStateHP();

        Button backButton = (Button) mView.findViewById(R.id.backButton);
        leadButton = (Button) mView.findViewById(R.id.leadButton);
        Button systemSettingButton = (Button) mView.findViewById(R.id.systemSettingButton);
        Button filterStateButton = (Button) mView.findViewById(R.id.filterStateButton);
        Button beginSaveSerialDataButton = (Button) mView.findViewById(R.id.beginSaveSerialDataButton);
        Button stopSaveSerialDataButton = (Button) mView.findViewById(R.id.stopSaveSerialDataButton);

        Button printQueryButton = (Button) mView.findViewById(R.id.printQueryButton);
        Button printStartButton = (Button) mView.findViewById(R.id.printStartButton);
        Button printPauseButton = (Button) mView.findViewById(R.id.printStopButton);
        Button printSendDataButton = (Button) mView.findViewById(R.id.printSendDataButton);
        Button hostModeButton = (Button) mView.findViewById(R.id.hostModeButton);
        Button deviceModeButton = (Button) mView.findViewById(R.id.deviceModeButton);
        Button testModeButton = (Button) mView.findViewById(R.id.testModeButton);
        Button filterHPButton = (Button) mView.findViewById(R.id.filterStateHPButton);
        Button batterySavingModeButton = (Button) mView.findViewById(R.id.batterySavingModeButton);

        // The host and device buttons are only hidden; their listeners are still attached below.
        if (Const.BIG_SCRREN == false) {
            hostModeButton.setVisibility(View.GONE);
            deviceModeButton.setVisibility(View.GONE);
        }

        Button analysisButton = (Button) mView.findViewById(R.id.analysisButton);
        Button makeDataButton = (Button) mView.findViewById(R.id.makeDataButton);
        Button storageImportDataButton = (Button) mView.findViewById(R.id.storageImportDataButton);

        Button systemAppButton = (Button) mView.findViewById(R.id.systemAppButton);

        Button exportResultButton = (Button) mView.findViewById(R.id.exportResultButton);
        Button dicomserverTestbutton = (Button) mView.findViewById(R.id.dicomserverTestbutton);

        backButton.setOnClickListener(backButtonOnClickListener);
        leadButton.setOnClickListener(leadButtonOnClickListener);
        systemSettingButton.setOnClickListener(systemSettingButtonOnClickListener);
        filterStateButton.setOnClickListener(filterStateButtonOnClickListener);
        beginSaveSerialDataButton.setOnClickListener(beginSaveSerialDataButtonOnClickListener);
        stopSaveSerialDataButton.setOnClickListener(stopSaveSerialDataButtonOnClickListener);
        printQueryButton.setOnClickListener(printQueryButtonOnClickListener);
        printStartButton.setOnClickListener(printStartButtonOnClickListener);
        printPauseButton.setOnClickListener(printStopButtonOnClickListener);
        printSendDataButton.setOnClickListener(printSendDataButtonOnClickListener);
        hostModeButton.setOnClickListener(hostModeOnClickListener);
        deviceModeButton.setOnClickListener(deviceModeOnClickListener);
        testModeButton.setOnClickListener(testModeButtonOnClickListener);
        filterHPButton.setOnClickListener(filterStateHPButtonOnClickListener);
        analysisButton.setOnClickListener(analysisButtonOnClickListener);
        makeDataButton.setOnClickListener(makeDataButtonOnClickListener);
        storageImportDataButton.setOnClickListener(storageImportDataButtonOnClickListener);
        systemAppButton.setOnClickListener(systemAppButtonOnClickListener);
        EditText makeDataEditText = (EditText) mView.findViewById(R.id.makeDataEditText);
        // Seeds the record count that makeDataButtonOnClickListener reads.
        makeDataEditText.setText(String.valueOf(1000));
        batterySavingModeButton.setOnClickListener(batterySavingOnClickListener);
        exportResultButton.setOnClickListener(exportResultOnClickListener);
        dicomserverTestbutton.setOnClickListener(dicomServerTestOnClickListener);

        // The stored lead value defaults to the ordinal of SUPPORT_LEAD_12. A value of 0 labels
        // the button 12-lead, 1 labels it 18-lead, and any other value keeps the text from the
        // layout.
        if (AppConfig.getConfigInt(getContext(), "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 0) {
            leadButton.setText("12导联");
        } else if (AppConfig.getConfigInt(getContext(), "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 1) {
            leadButton.setText("18导联");
        }
    }

    private void updateFilterState() {
        Button filterStateButton = (Button) mView.findViewById(R.id.filterStateButton);
        if (Const.FILTER_ON == true) {
            filterStateButton.setText("滤波已打开");
        } else {
            filterStateButton.setText("滤波已关闭");
        }
    }

    private void updateFilterStateHP() {
        Button filterStateHPButton = (Button) mView.findViewById(R.id.filterStateHPButton);
        if (Const.FILTER_ON_HP == true) {
            filterStateHPButton.setText("高通滤波已打开");
        } else {
            filterStateHPButton.setText("高通滤波已关闭");
        }
    }

    View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishAnim(0, 0);
        }
    };
    View.OnClickListener leadButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the saved value rather than the button text, so each click flips from the
            // stored mode. A stored 0 writes the SUPPORT_LEAD_18 ordinal and moves the temporary
            // ECG settings to 18 leads with the FORMAT_18_12_1_6_1 display. A stored 1 goes back
            // to 12 leads with FORMAT_12_6_2_1R. The branches compare against the literals 0 and
            // 1, so they stay consistent only while these match the enum ordinals written back.
            if (AppConfig.getConfigInt(getContext(), "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 0) {
                leadButton.setText("18导联");
                Const.appTypeEnum = AppTypeEnum.SUPPORT_LEAD_18;
                AppConfig.setConfig(getContext(), "config_lead", Const.appTypeEnum.ordinal());
                //切换为18导联及对应显示格式
                SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean()
                        .setLeadType(EcgSettingConfigEnum.LeadType.LEAD_18);
                SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean()
                        .setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_12_1_6_1);

                ToastUtil.showToast(BaseApplication.getInstance(), "已切换为18导联，即将重启生效");
                SettingManager.getInstance().initDefaultValueConfig(getContext(), false);
            } else if (AppConfig.getConfigInt(getContext(), "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 1) {
                leadButton.setText("12导联");
                Const.appTypeEnum = AppTypeEnum.SUPPORT_LEAD_12;
                AppConfig.setConfig(getContext(), "config_lead", Const.appTypeEnum.ordinal());

                //切换为12导联及对应显示格式
                SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean()
                        .setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
                SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean()
                        .setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R);

                ToastUtil.showToast(BaseApplication.getInstance(), "已切换为12导联，即将重启生效");
                SettingManager.getInstance().initDefaultValueConfig(getContext(), false);
            }

            // The reboot broadcast is posted after the branches, including when neither matched,
            // so every click schedules it one second later on the shared handler.
            BaseApplication.commonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //重启机器后切换模式生效
                    Util.rebotDeviceByBraodcast(BaseApplication.getInstance());
                }
            }, 1000);
        }
    };

    View.OnClickListener systemSettingButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The navigation bar is shown before the settings screen opens; onResume hides it
            // again on return through isPause.
            Utils.sendShowNavBar(getContext());

            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityAnim(intent, 0, 0);
        }
    };

    View.OnClickListener filterStateButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Const.FILTER_ON is static, so flipping it affects every reader of the flag, not just
            // this screen; the label is then refreshed from the new value.
            Const.FILTER_ON = !Const.FILTER_ON;

            updateFilterState();
        }
    };

    View.OnClickListener filterStateHPButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same toggle-then-relabel pattern as the main filter, on the separate high-pass flag.
            Const.FILTER_ON_HP = !Const.FILTER_ON_HP;

            updateFilterStateHP();
        }
    };

    View.OnClickListener beginSaveSerialDataButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Start and stop are separate calls on the JniSample singleton; the toast reports only
            // the click, not the outcome of the native call.
            JniSample.getInstance().startSaveSerialData();
            ToastUtil.showToast(getContext(), "开始保存串口数据");
        }
    };
    View.OnClickListener stopSaveSerialDataButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JniSample.getInstance().stopSaveSerialData();
            ToastUtil.showToast(getContext(), "停止保存串口数据");
        }
    };
    View.OnClickListener printQueryButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThermalPrintUtil.sendQueryState();
        }
    };
    View.OnClickListener printStartButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fixed power and speed bytes are passed unchanged to the printer start command.
            byte power = (byte) (0);
            byte speed = (byte) (4);

            ThermalPrintUtil.sendStart(power, speed);
        }
    };
    View.OnClickListener printStopButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the flag ends the worker loops from the send-data listener. The 50 ms
            // sleep, taken on the UI thread, gives those loops time to exit before the stop
            // command is sent. An interrupt is only logged, and the stop is still sent.
            alwaysPrintFlag = false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ThermalPrintUtil.sendStop();
        }
    };
    View.OnClickListener printSendDataButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click starts another worker on the ThreadManager pool, and all of them poll the
            // same flag, so one stop click ends them all.
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    alwaysPrintFlag = true;
                    // A 1728-byte test pattern in which each byte is its index cast to byte, so
                    // values wrap: index 127 gives 127, 128 gives -128 and 256 gives 0.
                    byte[] ecgData = new byte[1728];
                    for (int i = 0; i < ecgData.length; i++) {
                        ecgData[i] = (byte) i;
                    }
                    // Sends the same buffer back to back, with no pause, until the flag is
                    // cleared.
                    while (alwaysPrintFlag) {
                        ThermalPrintUtil.sendEcgData(ecgData);
                    }
                }
            });
        }
    };

    View.OnClickListener hostModeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Host and device modes are requested by broadcasting fixed action strings; the
            // success toast appears without waiting for any reply.
            Utils.sendBroadcast(getContext(), "com.mid.usboff");
            ToastUtil.showToast(getContext(), "切换host模式成功");
        }
    };

    View.OnClickListener deviceModeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.sendBroadcast(getContext(), "com.mid.usbon");
            ToastUtil.showToast(getContext(), "切换device模式成功，重新插拔usb可以使用");
        }
    };

    View.OnClickListener testModeButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // LOG_CAT_ON alone decides the direction, and DEBUG is set to the same value, so the
            // two flags are equal after any click even if they differed before.
            if (!Setting.LOG_CAT_ON) {
                Setting.DEBUG = true;
                Setting.LOG_CAT_ON = true;
                KLog.init(true);
                ToastUtil.showToast(getContext(), "切换测试人员使用模式");
            } else {
                Setting.DEBUG = false;
                Setting.LOG_CAT_ON = false;
                KLog.init(false);
                ToastUtil.showToast(getContext(), "切换正常使用模式");
            }
        }
    };

    View.OnClickListener analysisButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analysis, import and export each pass the hosting activity to the TestManager
            // singleton, where the work is done.
            TestManager.getInstance().analysisList(getActivity());
        }
    };

    View.OnClickListener makeDataButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field is looked up again on each click so the current text is used; a count that
            // parses to zero or less is rejected before TestManager is called.
            EditText makeDataEditText = (EditText) mView.findViewById(R.id.makeDataEditText);
            String strCount = makeDataEditText.getText().toString().trim();
            int count = Util.parseInt(strCount);
            if (count <= 0) {
                ToastUtil.showToast(getActivity(), "请输入大于0的数");
                return;
            }

            TestManager.getInstance().makeTestRecord(getActivity(), count);
        }
    };

    View.OnClickListener storageImportDataButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TestManager.getInstance().importData(getActivity());
        }
    };

    View.OnClickListener systemAppButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent carries only ACTION_MAIN, with no category or component, so the system's
            // intent resolution decides which activity opens.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            startActivity(intent);
        }
    };

    View.OnClickListener batterySavingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Battery saving reuses the USB broadcasts: turning it on sends the same action as
            // device mode, and turning it off sends the same action as host mode.
            if (!Setting.BATTERY_SAVING_MODE) {
                Setting.BATTERY_SAVING_MODE = true;

                Utils.sendBroadcast(getContext(), "com.mid.usbon");
                ToastUtil.showToast(getContext(), "开启省电模式");

            } else {
                Setting.BATTERY_SAVING_MODE = false;
                ToastUtil.showToast(getContext(), "关闭省电模式");

                Utils.sendBroadcast(getContext(), "com.mid.usboff");
            }
        }
    };

    View.OnClickListener exportResultOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TestManager.getInstance().exportResult(getActivity());
        }
    };

    View.OnClickListener dicomServerTestOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the DICOM server test page through the shared CommonActivity with an empty
            // argument bundle.
            CommonActivity.startCommonActivity(getActivity(), PageEnum.DICOMSERVERTEST, new Bundle());
        }
    };

    private void test() {
    }
}
