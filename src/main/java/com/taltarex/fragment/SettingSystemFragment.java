/*
 * Shows and edits the device's system settings. Each control writes into the SystemSettingBean
 * taken from SettingManager's temporary config, and some controls also act on the device at once:
 * key sound, screen brightness, volume, clock date and time, time zone and shutdown. The layout is
 * inflated once and its ViewStub content is built lazily by onVisible, but only when the view
 * exists and the fragment is visible. Building runs initView first (find views, register
 * listeners) and then initData (reload the bean and option lists, fill the controls). A
 * WeakHandler loop started by updateTime refreshes the shown date and time every second while the
 * fragment is resumed. Restore, demo-mode and observer events re-run initData so the controls
 * follow the stored configuration.
 */
package com.taltarex.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.MapsInitializer;
import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.BaseSimpleFragment;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.PrintManager;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.AudioMngHelper;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.FileSizeUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.SystemDateTime;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.lib.common.utils.WeakHandler;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.TimeEvent;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.VersionConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.util.Date2Util;
import com.util.LocationManage;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * The listeners are fields created together with the fragment, so they exist before any view does.
 * They reach views and the bean only through fields that initView and initData fill.
 */
public class SettingSystemFragment extends BaseSimpleFragment {
    /**
     * Labels shown and tapped on the screen. initView looks each of them up in the inflated
     * ViewStub, so they stay null until lazyLoad has run.
     */
    private TextView setting_sys_new_version, setting_sys_current_account, btn_select_demo_mode, btn_select_autoLock,
            btn_check_time_24h, btn_check_time_12h, tv_current_time, btn_select_date_format, btn_select_language, btn_select_voice, tv_current_date;

    /**
     * Toggle icons whose selected state mirrors a boolean in mSystemSettingBean. A click flips
     * isSelected and writes the new value to the bean; the Glasgow switch may refuse first.
     */
    private ImageView switch_leadOff_tone, switch_lowPower_tone, switch_qrs_tone, switch_key_tone, switch_useGlasgow,
            switch_printFinish_tone, switch_autodate, switch_data_uploaded, switch_ai_analysis_completed, switch_diagnosis_completed;

    private TextView btn_close_device;

    private SeekBar seek_brightness, seek_voice;
    private EditText et_organization_name, et_system_technician, et_pdf_prefix_name;
    private TextView tv_select_timezone_1, tv_select_timezone_2;
    /**
     * Choices for the two time-zone pickers. The first list holds the sign prefixes UTC+ and UTC-,
     * the second the whole hours 0 to 12. The two label texts are joined to form a zone ID.
     */
    private List<PopItemBean> mTimeZoneList1, mTimeZoneList2;
    private TextView systemStorageSpaceTextView;
    private RelativeLayout btn_my_device, btn_account_manage, btn_system_defend, btn_restore_default;
    /**
     * The system part of SettingManager's temporary config. initView, initData and
     * updateDiagnosticMode each read it again, so after a restore or a demo switch the listeners
     * write into the current object.
     */
    private SystemSettingBean mSystemSettingBean;
    /**
     * Pop-up option lists filled from SettingManager in initData. Each item's enum type is used as
     * an index into the matching SystemSettingConfigEnum values array.
     */
    private List<PopItemBean> mDemoModelList;
    private List<PopItemBean> mAutoLockList;
    private List<PopItemBean> mLanguageList;
    private List<PopItemBean> mVolumnList;
    private List<PopItemBean> mDiagnosicModeList;
    private List<PopItemBean> mDateFormatList;
    /**
     * Set to true each time the Glasgow switch actually flips. This class only ever sets it and
     * never clears it.
     */
    public static boolean updateGlasgow = false;
    private LocationManage mLocationManage;

    private TextView btn_check_diagnostic_mode_local, btn_check_diagnostic_mode_ai;

    /**
     * Shows the sign list under the tapped label. Picking an item stores its name under
     * TIMEZOME_TEXT_1 in MMKV, then applies both labels together through caculateTimeZoneTime,
     * which changes the process time zone and the system clock.
     */
    private View.OnClickListener onTimeZone1SelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != getActivity()) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mTimeZoneList1, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();
                        tv_select_timezone_1.setText(mTimeZoneList1.get(position).getName());
                        MMKV.defaultMMKV().encode("TIMEZOME_TEXT_1", mTimeZoneList1.get(position).getName());
                        TimeZone defaultTimeZone = TimeZone.getDefault();
                        String dateString;
                        dateString = defaultTimeZone.getDisplayName();
                        // Example: picking UTC- while the second label shows 5 applies the zone
                        // GMT-5.
                        caculateTimeZoneTime(tv_select_timezone_1.getText().toString(), tv_select_timezone_2.getText().toString());
                    }
                }, () -> {});
            }
        }
    };

    /**
     * Same flow for the hour list: the pick is saved under TIMEZOME_TEXT_2 and applied with the
     * current sign label.
     */
    private View.OnClickListener onTimeZone2SelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != getActivity()) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mTimeZoneList2, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();
                        tv_select_timezone_2.setText(mTimeZoneList2.get(position).getName());
                        MMKV.defaultMMKV().encode("TIMEZOME_TEXT_2", mTimeZoneList2.get(position).getName());
                        caculateTimeZoneTime(tv_select_timezone_1.getText().toString(), tv_select_timezone_2.getText().toString());
                        TimeZone defaultTimeZone = TimeZone.getDefault();
                        String dateString;
                        dateString = defaultTimeZone.getDisplayName();
                    }
                }, () -> {});
            }
        }
    };

    /**
     * Saves the PDF prefix to MMKV on every edit instead of into the settings bean.
     * initDefaultValue reads it back from the same key.
     */
    private TextWatcher onPdfPrefixNameChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            MMKV.defaultMMKV().encode("SETTING_PDF_PREFIX_NAME", s.toString());
        }
    };
    /**
     * Opens the device page in CommonActivity with an empty Bundle. The account and maintenance
     * listeners below use the same pattern with their own PageEnum.
     */
    private View.OnClickListener onMyDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonActivity.startCommonActivity(getActivity(), PageEnum.MY_DEVICE, new Bundle());
        }
    };
    private View.OnClickListener onAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonActivity.startCommonActivity(getActivity(), PageEnum.ACCOUNT_MANAGE, new Bundle());
        }
    };
    private View.OnClickListener onSystemDefendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonActivity.startCommonActivity(getActivity(), PageEnum.SYSTEM_DEFEND, new Bundle());
        }
    };

    /**
     * Asks for confirmation before restoring defaults. The cancel button's handler is empty, so
     * only OK changes anything.
     */
    private View.OnClickListener onRestoreDefaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogSystemUtil.alertTip(getActivity(), R.string.app_tip,
                    R.string.setting_text_sys_other_if_restore_default,
                    R.string.usercenter_text_patientinfo_cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, R.string.app_ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored config is reset first, so that initData below reloads the
                            // bean and lists from the restored values rather than the old ones.
                            SettingManager.getInstance().initDefaultValueConfig(getContext(), true);
                            // An automatic archive serial number is fetched and handed to the main
                            // screen through the observer key before this screen reloads.
                            PatientInfoBean patientInfoBean = PatientInfoManager.getArchivesSerialNumberAuto();
                            ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
                            initData();//重新初始化系统设置的数据
                            // Other screens are told about the restore and about a login-status
                            // change only after this screen has refreshed itself.
                            ObserverManager.getInstance().notify("notify_setting_restore_default", null, null);
                            ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                        }
                    });
        }
    };

    /**
     * Turning the Glasgow option on requires SettingManager to report it as authorised. Without
     * that, the listener shows a hint, opens the maintenance page and returns with the switch
     * unchanged. Turning it off needs no check.
     */
    private View.OnClickListener onGlasgowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                //开启前需要已授权
                if (!SettingManager.isGlassgoAuth(getContext())) {
                    ToastUtil.showToast(getContext(), R.string.setting_text_sys_defend_jump_auth);
                    CommonActivity.startCommonActivity(getActivity(), PageEnum.SYSTEM_DEFEND, null);
                    return;
                }
            }
            // Reached only when the switch is about to flip, so the flag marks a real change.
            updateGlasgow = true;
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setUseGlasgow(v.isSelected());
        }
    };
    /**
     * Key tone is the only tone switch that is also applied at once, through
     * SettingManager.setKeySound. The other tone switches below change only the bean.
     */
    private View.OnClickListener onKeyToneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setKeyTone(v.isSelected());
            SettingManager.getInstance().setKeySound(getContext(), v.isSelected());
        }
    };
    private View.OnClickListener onQrsToneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setQRSSyncTone(v.isSelected());
        }
    };
    private View.OnClickListener onLowPowerToneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setLowBatteryTone(v.isSelected());
        }
    };
    private View.OnClickListener onLeadOffToneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setLeadOffTone(v.isSelected());
        }
    };
    private View.OnClickListener onPrintFinishToneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setPrintOverTone(v.isSelected());
        }
    };

    /**
     * When auto date is on, the manual date and time labels and both time-zone labels are disabled
     * and dimmed to 0.7 alpha; when it is off they are enabled at full alpha. initView applies the
     * same rule from the stored value when the screen is built, so the two places must change
     * together.
     */
    private View.OnClickListener onAutoDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setAutoDate(v.isSelected());
            if (mSystemSettingBean.getAutoDate()) {
                // Const.timemutex is cleared only when auto date is switched on; switching it off
                // leaves the flag as it was.
                Const.timemutex = false;
                tv_current_date.setEnabled(false);
                tv_current_time.setEnabled(false);
                tv_current_date.setAlpha(0.7f);
                tv_current_time.setAlpha(0.7f);

                tv_select_timezone_1.setEnabled(false);
                tv_select_timezone_2.setEnabled(false);
                tv_select_timezone_1.setAlpha(0.7f);
                tv_select_timezone_2.setAlpha(0.7f);
            } else {
                tv_current_date.setEnabled(true);
                tv_current_time.setEnabled(true);
                tv_current_date.setAlpha(1.0f);
                tv_current_time.setAlpha(1.0f);

                tv_select_timezone_1.setEnabled(true);
                tv_select_timezone_2.setEnabled(true);
                tv_select_timezone_1.setAlpha(1.0f);
                tv_select_timezone_2.setAlpha(1.0f);
            }
        }
    };

    /**
     * The three audio-prompt switches for data uploaded, AI analysis completed and diagnosis
     * completed use the plain toggle pattern and touch only the bean.
     */
    private View.OnClickListener onDataUploadedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setOpenDataUploadedAudio(v.isSelected());
        }
    };

    private View.OnClickListener onAiAnalysisCompletedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setOpenaiAnalysisCompletedAudio(v.isSelected());
        }
    };

    private View.OnClickListener onDiagnosisCompletedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mSystemSettingBean.setOpenDiagnosisCompletedAudio(v.isSelected());
        }
    };

    /**
     * Local diagnosis is refused with a toast when the app version is VERSION_AI_NO_LOACAL.
     * Otherwise a tap on the already-selected button does nothing. A real switch selects local,
     * raises Const.switching_mode_locat, stores LOCAL_MODE, logs out, reloads the demo options and
     * re-enables the demo-mode button that network mode disables.
     */
    private View.OnClickListener onDiagnosticModeLocalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL) {
                ToastUtil.showToast(getContext(), R.string.setting_tip_app_version_no_config);
            } else {
                if (!btn_check_diagnostic_mode_local.isSelected()) {
                    //切换到本地模式
                    btn_check_diagnostic_mode_local.setSelected(true);
                    btn_check_diagnostic_mode_ai.setSelected(false);
                    Const.switching_mode_locat = true;
                    mSystemSettingBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);

                    LoginManager.getInstance().loginOut(getActivity(),false);//退出登陆

                    mDemoModelList = SettingManager.getInstance().getDemoModeList();//刷新演示模式

                    btn_select_demo_mode.setClickable(true);
                    btn_select_demo_mode.setAlpha(1);
                }
            }
        }
    };

    /**
     * A tap on the already-selected button is ignored. A real switch to network mode forces demo
     * mode off in both the label and the bean and disables the demo button at half alpha, matching
     * initDefaultValue, which also disables it in network mode.
     */
    private View.OnClickListener onDiagnosticModeAiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_diagnostic_mode_ai.isSelected()) {
                //切换到云端模式
                btn_check_diagnostic_mode_ai.setSelected(true);
                btn_check_diagnostic_mode_local.setSelected(false);
                Const.switching_mode_net = true;
                mSystemSettingBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                btn_select_demo_mode.setClickable(false);
                btn_select_demo_mode.setText(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.getName());//进入网络模式，默认关闭演示模式
                mSystemSettingBean.setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
                btn_select_demo_mode.setAlpha(0.5f);
            }
        }
    };

    /**
     * The 12h and 24h buttons act as a radio pair. A tap on the unselected one selects it, clears
     * the other and stores the format; showTimeDialog reads this format to pick its clock style.
     */
    private View.OnClickListener onTimeFormat12ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_time_12h.isSelected()) {
                btn_check_time_12h.setSelected(true);
                btn_check_time_24h.setSelected(false);
                mSystemSettingBean.setTimeFormatMode(SystemSettingConfigEnum.TimeFormatMode.FORMAT_12);
            }
        }
    };

    private View.OnClickListener onTimeFormat24ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_time_24h.isSelected()) {
                btn_check_time_24h.setSelected(true);
                btn_check_time_12h.setSelected(false);
                mSystemSettingBean.setTimeFormatMode(SystemSettingConfigEnum.TimeFormatMode.FORMAT_24);
            }
        }
    };

    /**
     * Copies every edit of the organization name into the bean. Because initListener runs before
     * initData, the setText calls in initDefaultValue also fire this watcher, which writes back
     * the value just read.
     */
    private TextWatcher onOrganizationNameTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSystemSettingBean.setOrganizationName(s.toString());
        }
    };

    /**
     * Copies technician-name edits into the bean. Like the organization watcher, it also fires
     * when initDefaultValue fills the field.
     */
    private TextWatcher onSystemTechnicianTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSystemSettingBean.setSystemTechnician(s.toString());
        }
    };

    /**
     * Demo-mode picker. The label and bean change only when the picked name differs from the shown
     * one, but the save-or-restore step below runs on every pick.
     */
    private View.OnClickListener onDemoModeSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != getActivity()) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mDemoModelList, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();

                        // The item's enum type is used as an index into DemoMode.values(), so the
                        // list's types must match the enum ordinals; a value out of range would
                        // throw.
                        int type = mDemoModelList.get(position).getEnumType();
                        SystemSettingConfigEnum.DemoMode demoMode = SystemSettingConfigEnum.DemoMode.values()[type];
                        if (!demoMode.getName().equals(btn_select_demo_mode.getText().toString())) {
                            btn_select_demo_mode.setText(demoMode.getName());
                            mSystemSettingBean.setDemoMode(demoMode);
                        }
                        // If SettingManager reports demo mode as on,
                        // saveConfigBeanInSharedPreferences is called. Otherwise the config from
                        // getConfigBeanInSharedPreferences, when not null, is written through
                        // newWriteConfig, the restore and appointment-urgency notices go out, and
                        // initData reloads the screen. If that config is null, leaving demo mode
                        // changes only the bean.
                        if (SettingManager.getInstance().isDemoMode())
                            SettingManager.saveConfigBeanInSharedPreferences(getActivity());
                        else {
                            ConfigBean configBean = SettingManager.getConfigBeanInSharedPreferences(getActivity());
                            if (configBean != null) {
                                SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), configBean);
                                ObserverManager.getInstance().notify("notify_restore_the_settings_before_the_demo_mode", null, null);

                                ObserverManager.getInstance().notify("notify_sync_appointment_urgent_status", null,
                                        SettingManager.getAddBusyModeInSharedPreferences(getActivity()));
                                initData();
                            }
                        }
                    }
                }, () -> {});
            }
        }
    };

    /**
     * Language picker. It uses the same pattern: index into LanguageMode.values() by enum type,
     * and update the label and bean only when the display name differs.
     */
    private View.OnClickListener onLanguageSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != getActivity()) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mLanguageList, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();

                        int type = mLanguageList.get(position).getEnumType();
                        SystemSettingConfigEnum.LanguageMode languageMode = SystemSettingConfigEnum.LanguageMode.values()[type];
                        if (!languageMode.getName().equals(btn_select_language.getText().toString())) {
                            btn_select_language.setText(languageMode.getName());
                            mSystemSettingBean.setLanguageMode(languageMode);
                        }
                    }
                }, () -> {});
            }
        }
    };

    /**
     * Any message to this handler, whatever its content, calls updateTime, which schedules the
     * next message. Together they form the once-a-second clock loop.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateTime();
            return true;
        }
    });

    /**
     * Brightness is applied only when the finger lifts, not while dragging. The value goes into
     * the bean and straight to SettingManager.setScreenBright. initDefaultValue sets the bar's
     * range to 0 to 255.
     */
    private SeekBar.OnSeekBarChangeListener onBrightnessSeekChangedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mSystemSettingBean.setBrightness(seekBar.getProgress());
            SettingManager.getInstance().setScreenBright(getContext(), seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Volume is also taken on release. Its maximum comes from AudioMngHelper.getMaxVolume100, so
     * stored values are on that scale.
     */
    private SeekBar.OnSeekBarChangeListener onVoiceSeekChangedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            mSystemSettingBean.setVolume(progress);
            SettingManager.getInstance().setShowSoundSize(progress);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Date-format picker, same pick-and-compare pattern using DateFormatMode.values().
     */
    private View.OnClickListener onDateFormatSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != getActivity()) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mDateFormatList, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();

                        int type = mDateFormatList.get(position).getEnumType();
                        SystemSettingConfigEnum.DateFormatMode dateFormatMode = SystemSettingConfigEnum.DateFormatMode.values()[type];
                        if (!dateFormatMode.getName().equals(btn_select_date_format.getText().toString())) {
                            btn_select_date_format.setText(dateFormatMode.getName());
                            mSystemSettingBean.setDateFormatMode(dateFormatMode);
                        }
                    }
                }, () -> {});
            }
        }
    };


    /**
     * Auto-lock picker, same pattern using AutoLockScreenMode.values().
     */
    private View.OnClickListener onAutoLockSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != getActivity()) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mAutoLockList, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();

                        int type = mAutoLockList.get(position).getEnumType();
                        SystemSettingConfigEnum.AutoLockScreenMode autoLockMode = SystemSettingConfigEnum.AutoLockScreenMode.values()[type];
                        if (!autoLockMode.getName().equals(btn_select_autoLock.getText().toString())) {
                            btn_select_autoLock.setText(autoLockMode.getName());
                            mSystemSettingBean.setAutoLockScreenMode(autoLockMode);
                        }
                    }
                }, () -> {});
            }
        }
    };

    /**
     * The date and time labels open picker dialogs. Those labels are disabled while auto date is
     * on, so the dialogs can be reached only in manual mode.
     */
    private View.OnClickListener onCurDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDateDialog((TextView) v);
        }
    };
    private View.OnClickListener onCurTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTimeDialog((TextView) v);
        }
    };
    /**
     * Shutdown is refused while DetectManager reports sampling, PrintManager reports printing, or
     * SettingMyDeviceFragment.Shutdown_flag is set; the toast then shows those three values.
     * Otherwise SettingManager shows the shutdown dialog.
     */
    private View.OnClickListener onCloseDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DetectManager.getInstance().isSampleTaskIng()
                    || PrintManager.getInstance().isPrintIng()
                    || SettingMyDeviceFragment.Shutdown_flag) {

                ToastUtils.showShort("是否采集:" + DetectManager.getInstance().isSampleTaskIng()
                        + "---是否打印:" + PrintManager.getInstance().isPrintIng()
                        + "---shuwdown_flag:" + SettingMyDeviceFragment.Shutdown_flag);
                return;
            }
            SettingManager.getInstance().closeDeviceDialog();
        }
    };

    /**
     * isLoaded makes lazyLoad run once per inflated view, and isCreateView records that mView
     * exists. isVisible follows the visibility hint.
     */
    private boolean isVisible = false;
    private boolean isLoaded = false;
    private boolean isCreateView = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only when no view is held. onDestroyView clears mView, so a
        // returning fragment inflates a fresh layout and lazy loading starts over.
        if (null == mView) {
            mView = View.inflate(getContext(), R.layout.setting_sys_fragment, null);
            isCreateView = true;
            // onVisible is called here as well as from setUserVisibleHint, so loading happens at
            // whichever comes second: view creation or visibility.
            onVisible();
        }
        // The map SDK's privacy consent calls run on every onCreateView, before LocationManage is
        // created and initialized.
        privacyCompliance();
        if (mLocationManage == null) {
            mLocationManage = new LocationManage();
            mLocationManage.initLocation(BaseApplication.getInstance());
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the bean on every resume so that a mode changed elsewhere shows here. It
        // returns early if the views are not built yet.
        updateDiagnosticMode();
        if (isLoaded && isCreateView) {
            // Pending callbacks are removed before updateTime is called, so resuming does not add
            // a second one-second chain to one still queued.
            mHandler.removeCallbacksAndMessages(null);
            updateTime();
        }
    }

    /**
     * This stops the one-second clock loop. onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * isLoaded is reset here, so if the view is inflated again later, onVisible rebuilds it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
        isCreateView = false;
        isLoaded = false;
        if (mLocationManage != null) {
            mLocationManage = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * Builds the screen only when the view exists, the fragment is visible and the screen is not
     * built yet. isLoaded is set before lazyLoad, so a call made during lazyLoad cannot start it
     * again.
     */
    protected void onVisible() {
        if (!isLoaded && isCreateView && getUserVisibleHint()) {
            isLoaded = true;
            lazyLoad();
        }
    }

    protected void onInvisible() {
        isVisible = false;
    }

    /**
     * initView, then initData. initView takes the system bean itself for the auto-date state;
     * initData takes it again together with the option lists.
     */
    private void lazyLoad() {
        initView(mView);
        initData();
    }

    private void privacyCompliance() {
        // 定位隐私政策更新及同意
        MapsInitializer.updatePrivacyShow(BaseApplication.getInstance(), true, true);
        MapsInitializer.updatePrivacyAgree(BaseApplication.getInstance(), true);
    }

    @SuppressLint("ResourceAsColor")
    private void initView(View fragmentView) {

        // Registers this fragment for login-status notices, which notify handles by refreshing the
        // shown account name.
        ObserverManager.getInstance().addObserver("notify_login_status_changed", this);

        // A ViewStub can be inflated only once and is replaced by its content. initView must
        // therefore run once per inflated layout, and the isLoaded guard in onVisible ensures
        // that.
        View childView = ((ViewStub) fragmentView.findViewById(R.id.viewStub_setting_sys)).inflate();

        setting_sys_new_version = (TextView) childView.findViewById(R.id.setting_sys_new_version);
        setting_sys_current_account = (TextView) childView.findViewById(R.id.setting_sys_current_account);
        btn_check_diagnostic_mode_local = (TextView) childView.findViewById(R.id.btn_check_diagnostic_mode_local);
        btn_check_diagnostic_mode_ai = (TextView) childView.findViewById(R.id.btn_check_diagnostic_mode_ai);
        btn_select_demo_mode = (TextView) childView.findViewById(R.id.btn_select_demo_mode);
        btn_select_language = (TextView) childView.findViewById(R.id.btn_select_language);
        btn_select_voice = (TextView) childView.findViewById(R.id.btn_select_voice);
        tv_current_date = (TextView) childView.findViewById(R.id.tv_current_date);
        btn_select_date_format = (TextView) childView.findViewById(R.id.btn_select_date_format);
        tv_current_time = (TextView) childView.findViewById(R.id.tv_time_current);
        btn_check_time_12h = (TextView) childView.findViewById(R.id.btn_check_time_12h);
        btn_check_time_24h = (TextView) childView.findViewById(R.id.btn_check_time_24h);

        btn_select_autoLock = (TextView) childView.findViewById(R.id.btn_select_autoLock);

        tv_select_timezone_1 = (TextView) childView.findViewById(R.id.tv_timezone_1);
        tv_select_timezone_2 = (TextView) childView.findViewById(R.id.tv_timezone_2);
        seek_brightness = (SeekBar) childView.findViewById(R.id.seek_brightness);
        seek_voice = (SeekBar) childView.findViewById(R.id.seek_voice);
        switch_key_tone = (ImageView) childView.findViewById(R.id.switch_key_tone);
        switch_qrs_tone = (ImageView) childView.findViewById(R.id.switch_qrs_tone);
        switch_lowPower_tone = (ImageView) childView.findViewById(R.id.switch_lowPower_tone);
        switch_leadOff_tone = (ImageView) childView.findViewById(R.id.switch_leadOff_tone);
        switch_printFinish_tone = (ImageView) childView.findViewById(R.id.switch_printFinish_tone);
        switch_useGlasgow = (ImageView) childView.findViewById(R.id.switch_glasgow);
        switch_autodate = (ImageView) childView.findViewById(R.id.switch_autodate);

        switch_data_uploaded = (ImageView) childView.findViewById(R.id.switch_data_uploaded);
        switch_ai_analysis_completed = (ImageView) childView.findViewById(R.id.switch_ai_analysis_completed);
        switch_diagnosis_completed = (ImageView) childView.findViewById(R.id.switch_diagnosis_completed);

        btn_my_device = (RelativeLayout) childView.findViewById(R.id.btn_my_device);
        btn_account_manage = (RelativeLayout) childView.findViewById(R.id.btn_account_manage);
        btn_system_defend = (RelativeLayout) childView.findViewById(R.id.btn_system_defend);
        et_organization_name = (EditText) childView.findViewById(R.id.et_organization_name);
        et_system_technician = (EditText) childView.findViewById(R.id.et_system_technician);
        systemStorageSpaceTextView = (TextView) childView.findViewById(R.id.systemStorageSpaceTextView);
        btn_restore_default = (RelativeLayout) childView.findViewById(R.id.btn_restore_default);

        et_pdf_prefix_name = (EditText) childView.findViewById(R.id.et_system_pdf_prefix_name);
        btn_close_device = (TextView) childView.findViewById(R.id.btn_close_device);


        ScrollView scrollview = (ScrollView) fragmentView.findViewById(R.id.scrollView);
        // Touching the scroll area hides the soft keyboard. Returning false lets the ScrollView
        // still handle the touch and scroll.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (null != getActivity()) {
                    Util.closeSoftInput(getActivity());
                }
                return false;
            }
        });

        // Glasgow 评分
        switch_useGlasgow.setEnabled(Const.appVersion != VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL);

        // Applies the same auto-date enable and dim rule as the auto-date listener, based on the
        // stored value.
        mSystemSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
        if (mSystemSettingBean.getAutoDate()) {
            tv_current_date.setEnabled(false);
            tv_current_time.setEnabled(false);
            tv_current_date.setAlpha(0.7f);
            tv_current_time.setAlpha(0.7f);

            tv_select_timezone_1.setEnabled(false);
            tv_select_timezone_2.setEnabled(false);
            tv_select_timezone_1.setAlpha(0.7f);
            tv_select_timezone_2.setAlpha(0.7f);
        } else {
            tv_current_date.setEnabled(true);
            tv_current_time.setEnabled(true);
            tv_current_date.setAlpha(1.0f);
            tv_current_time.setAlpha(1.0f);

            tv_select_timezone_1.setEnabled(true);
            tv_select_timezone_2.setEnabled(true);
            tv_select_timezone_1.setAlpha(1.0f);
            tv_select_timezone_2.setAlpha(1.0f);
        }

        // Listeners are attached before initData fills the fields, so filling the EditTexts
        // triggers their TextWatchers.
        initListener();
    }

    /**
     * Reloads the bean and all option lists from SettingManager, then fills every control,
     * restarts the clock text and rebuilds the time-zone lists. It runs on lazy load, after a
     * restore, after leaving demo mode and from notify.
     */
    final void initData() {
        mSystemSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
        mAutoLockList = SettingManager.getInstance().getAutoLockList();
        mDateFormatList = SettingManager.getInstance().getDateFormatList();
        mDemoModelList = SettingManager.getInstance().getDemoModeList();
        mLanguageList = SettingManager.getInstance().getLanguageList();
        mVolumnList = SettingManager.getInstance().getVolumnList();
        mDiagnosicModeList = SettingManager.getInstance().getDiagnosicModeList();

        initDefaultValue();
        // Besides refreshing the labels, updateTime queues another one-second tick.
        updateTime();
        initTimeZoneData();
    }

    /**
     * Rebuilds both lists from scratch on each call: 2 sign entries and 13 hour entries (0 through
     * 12), each using the same string as name and value.
     */
    private void initTimeZoneData() {
        mTimeZoneList1 = new ArrayList<>();
        mTimeZoneList2 = new ArrayList<>();
        mTimeZoneList1.add(new PopItemBean("UTC+", "UTC+"));
        mTimeZoneList1.add(new PopItemBean("UTC-", "UTC-"));
        for (int i = 0; i <= 12; i++) {
            mTimeZoneList2.add(new PopItemBean("" + i, "" + i));
        }
    }

    private void initDefaultValue() {
        // Brightness uses a 0 to 255 scale, and the stored value is shown as it is.
        seek_brightness.setMax(255);
        seek_brightness.setProgress(mSystemSettingBean.getBrightness());
        seek_voice.setMax(AudioMngHelper.getInstance().getMaxVolume100());
        seek_voice.setProgress(mSystemSettingBean.getVolume());
        // Selects the local or network button from the stored mode. Any other mode leaves both
        // buttons as they were.
        if (mSystemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
            btn_check_diagnostic_mode_local.setSelected(true);
            btn_check_diagnostic_mode_ai.setSelected(false);
        } else if (mSystemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
            btn_check_diagnostic_mode_local.setSelected(false);
            btn_check_diagnostic_mode_ai.setSelected(true);
        }
        if (mSystemSettingBean.getTimeFormatMode() == SystemSettingConfigEnum.TimeFormatMode.FORMAT_12) {
            btn_check_time_12h.setSelected(true);
            btn_check_time_24h.setSelected(false);
        } else if (mSystemSettingBean.getTimeFormatMode() == SystemSettingConfigEnum.TimeFormatMode.FORMAT_24) {
            btn_check_time_24h.setSelected(true);
            btn_check_time_12h.setSelected(false);
        }
        // Picker labels show each enum's display name. The pickers later compare against this text
        // to decide whether a pick is a change.
        btn_select_demo_mode.setText(mSystemSettingBean.getDemoMode().getName());
        btn_select_autoLock.setText(mSystemSettingBean.getAutoLockScreenMode().getName());
        btn_select_date_format.setText(mSystemSettingBean.getDateFormatMode().getName());
        btn_select_language.setText(mSystemSettingBean.getLanguageMode().getName());
        switch_key_tone.setSelected(mSystemSettingBean.isKeyTone());
        switch_leadOff_tone.setSelected(mSystemSettingBean.isLeadOffTone());
        switch_lowPower_tone.setSelected(mSystemSettingBean.isLowBatteryTone());
        switch_qrs_tone.setSelected(mSystemSettingBean.isQRSSyncTone());
        switch_printFinish_tone.setSelected(mSystemSettingBean.isPrintOverTone());
        switch_autodate.setSelected(mSystemSettingBean.getAutoDate());
        switch_useGlasgow.setSelected(mSystemSettingBean.isUseGlasgow());

        switch_data_uploaded.setSelected(mSystemSettingBean.isOpenDataUploadedAudio());
        switch_ai_analysis_completed.setSelected(mSystemSettingBean.isOpenaiAnalysisCompletedAudio());
        switch_diagnosis_completed.setSelected(mSystemSettingBean.isOpenDiagnosisCompletedAudio());

        et_organization_name.setText(mSystemSettingBean.getOrganizationName());
        et_system_technician.setText(mSystemSettingBean.getSystemTechnician());

        //显示当前登录用户名
        if (SystemSettingConfigEnum.DiagnosticMode.NET_MODE == mSystemSettingBean.getDiagnosticMode()) {
            // In network mode the account name comes from the stored login config. In any other
            // mode the label shows the fixed name admin.
            LoginInfoBean loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(getContext());
            setting_sys_current_account.setText(loginInfoBean.getUserName());
        } else {
            setting_sys_current_account.setText("admin");
        }

        //是网络模式，不能演示
        if (mSystemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
            // This only disables the button. It is re-enabled by the local-mode click listener,
            // not here.
            btn_select_demo_mode.setClickable(false);
            btn_select_demo_mode.setAlpha(0.5f);
        }

        // The storage line shows used space (total minus usable space of the external storage
        // root) and then the total, both formatted by FileSizeUtil. For 32 GB total and 20 GB
        // usable, it shows the sizes for 12 GB and 32 GB.
        File path;
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        path = new File(sdcard);
        long total = path.getTotalSpace();
        long free = path.getUsableSpace();

        String content = String.format("%s %s/%s", getString(R.string.setting_text_system_storage_space_tip), FileSizeUtil.FormetFileSize(total - free), FileSizeUtil.FormetFileSize(total));
        systemStorageSpaceTextView.setText(content);

        // Setting this text fires the PDF-prefix watcher, which writes the same value back to
        // MMKV.
        String pdfPrefixName = MMKV.defaultMMKV().getString("SETTING_PDF_PREFIX_NAME", "");

        et_pdf_prefix_name.setText(pdfPrefixName);
        String timezone1 = MMKV.defaultMMKV().getString("TIMEZOME_TEXT_1", "");
        String timezone2 = MMKV.defaultMMKV().getString("TIMEZOME_TEXT_2", "");

        // If either saved time-zone part is missing, both labels fall back to UTC+ and 8 and both
        // defaults are saved, so the pair is always written together. The defaults are only shown
        // and stored; the clock's zone is not changed here.
        if (TextUtils.isEmpty(timezone1) || TextUtils.isEmpty(timezone2)) {
            tv_select_timezone_1.setText("UTC+");
            tv_select_timezone_2.setText("8");

            MMKV.defaultMMKV().encode("TIMEZOME_TEXT_1", tv_select_timezone_1.getText().toString());
            MMKV.defaultMMKV().encode("TIMEZOME_TEXT_2", tv_select_timezone_2.getText().toString());

        } else {
            tv_select_timezone_1.setText(timezone1);
            tv_select_timezone_2.setText(timezone2);
        }
    }

    /**
     * Connects every control to its listener, once per built view, from initView. The listeners
     * read the bean field at click time, so they follow whatever initData last loaded.
     */
    private void initListener() {
        btn_check_diagnostic_mode_local.setOnClickListener(onDiagnosticModeLocalClickListener);
        btn_check_diagnostic_mode_ai.setOnClickListener(onDiagnosticModeAiClickListener);
        btn_check_time_24h.setOnClickListener(onTimeFormat24ClickListener);
        btn_check_time_12h.setOnClickListener(onTimeFormat12ClickListener);
        btn_select_language.setOnClickListener(onLanguageSelectedListener);
        btn_select_date_format.setOnClickListener(onDateFormatSelectedListener);
        btn_select_autoLock.setOnClickListener(onAutoLockSelectedListener);

        btn_select_demo_mode.setOnClickListener(onDemoModeSelectedListener);
        btn_my_device.setOnClickListener(onMyDeviceClickListener);
        btn_account_manage.setOnClickListener(onAccountClickListener);
        btn_system_defend.setOnClickListener(onSystemDefendClickListener);
        switch_printFinish_tone.setOnClickListener(onPrintFinishToneClickListener);
        switch_autodate.setOnClickListener(onAutoDateClickListener);

        switch_data_uploaded.setOnClickListener(onDataUploadedClickListener);
        switch_ai_analysis_completed.setOnClickListener(onAiAnalysisCompletedClickListener);
        switch_diagnosis_completed.setOnClickListener(onDiagnosisCompletedClickListener);

        switch_qrs_tone.setOnClickListener(onQrsToneClickListener);
        switch_lowPower_tone.setOnClickListener(onLowPowerToneClickListener);
        switch_leadOff_tone.setOnClickListener(onLeadOffToneClickListener);
        switch_key_tone.setOnClickListener(onKeyToneClickListener);
        switch_useGlasgow.setOnClickListener(onGlasgowClickListener);
        et_organization_name.addTextChangedListener(onOrganizationNameTextChangedListener);
        et_system_technician.addTextChangedListener(onSystemTechnicianTextChangedListener);
        seek_brightness.setOnSeekBarChangeListener(onBrightnessSeekChangedListener);

        tv_current_date.setOnClickListener(onCurDateClickListener);
        tv_current_time.setOnClickListener(onCurTimeClickListener);

        btn_restore_default.setOnClickListener(onRestoreDefaultClickListener);
        seek_voice.setOnSeekBarChangeListener(onVoiceSeekChangedListener);
        et_pdf_prefix_name.addTextChangedListener(onPdfPrefixNameChangeListener);

        btn_close_device.setOnClickListener(onCloseDeviceClickListener);

        tv_select_timezone_1.setOnClickListener(onTimeZone1SelectedListener);
        tv_select_timezone_2.setOnClickListener(onTimeZone2SelectedListener);
    }

    /**
     * Applies a time zone built from the two label texts. The parts are joined and UTC becomes
     * GMT, so UTC+ and 8 give GMT+8. That zone becomes the process-wide default used by later
     * Calendar and date formatting.
     */
    private void caculateTimeZoneTime(String timeZone1, String timeZone2) {
        timeZone1 = timeZone1 + timeZone2;
        timeZone1 = timeZone1.replace("UTC", "GMT");
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone1));
        TimeZone defaultTimeZone = TimeZone.getDefault();
        // The zone's display name, for example GMT+08:00 when it takes that form, serves as the
        // lookup key for the parse below and as input to switchTimeZone.
        String dateString = defaultTimeZone.getDisplayName();

        String saveDate = "";
        KLog.d("caculateTimeZoneTime");
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone(dateString);
        sdf.setTimeZone(tz);
        // Date2Util turns the current time into text, which is then parsed back in the chosen
        // zone. When the parse succeeds, SystemDateTime.setDateTime writes the result to the
        // system clock; a failed parse gives null and the clock write is skipped.
        saveDate = Date2Util.longToString(currentTime);
        Date date = sdf.parse(saveDate, new ParsePosition(0));
        if (date != null) {
            try {
                SystemDateTime.setDateTime(date);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Other screens are told that the system time changed, and the shown time is refreshed
        // before the alarm-manager zone is switched.
        ObserverManager.getInstance().notify("notify_update_system_time", null, null);
        updateTime();
        KLog.d("Marlow", "获取时区：" + dateString, tz);
        KLog.d("Marlow", "获取时间：" + Date2Util.longToString(date.getTime()));
        switchTimeZone(dateString);
    }

    /**
     * Maps the display name to an Etc zone ID for AlarmManager.setTimeZone, whose Etc names use
     * the opposite sign. GMT+08:00 sets Etc/GMT-8, and GMT-05:00 falls into the else branch and
     * sets Etc/GMT+5. A name that matches no listed hour changes nothing.
     */
    private void switchTimeZone(String timezoneStr) {

        AlarmManager alarm = (AlarmManager) SettingSystemFragment.this.getActivity().getSystemService(Context.ALARM_SERVICE);

        // Any name without GMT+ takes the second branch, including names that are not GMT offsets
        // at all.
        if (timezoneStr.contains("GMT+")) {
            if (timezoneStr.contains("12:00")) {
                alarm.setTimeZone("Etc/GMT-12");

            } else if (timezoneStr.contains("11:00")) {
                alarm.setTimeZone("Etc/GMT-11");
            } else if (timezoneStr.contains("10:00")) {
                alarm.setTimeZone("Etc/GMT-10");
            } else if (timezoneStr.contains("09:00")) {
                alarm.setTimeZone("Etc/GMT-9");
            } else if (timezoneStr.contains("08:00")) {
                alarm.setTimeZone("Etc/GMT-8");
            } else if (timezoneStr.contains("07:00")) {
                alarm.setTimeZone("Etc/GMT-7");
            } else if (timezoneStr.contains("06:00")) {
                alarm.setTimeZone("Etc/GMT-6");
            } else if (timezoneStr.contains("05:00")) {
                alarm.setTimeZone("Etc/GMT-5");
            } else if (timezoneStr.contains("04:00")) {
                alarm.setTimeZone("Etc/GMT-4");
            } else if (timezoneStr.contains("03:00")) {
                alarm.setTimeZone("Etc/GMT-3");
            } else if (timezoneStr.contains("02:00")) {
                alarm.setTimeZone("Etc/GMT-2");
            } else if (timezoneStr.contains("01:00")) {
                alarm.setTimeZone("Etc/GMT-1");
            } else if (timezoneStr.contains("00:00")) {
                alarm.setTimeZone("Etc/GMT+0");
            }

        } else {
            if (timezoneStr.contains("12:00")) {
                alarm.setTimeZone("Etc/GMT+12");
            } else if (timezoneStr.contains("11:00")) {
                alarm.setTimeZone("Etc/GMT+11");
            } else if (timezoneStr.contains("10:00")) {
                alarm.setTimeZone("Etc/GMT+10");
            } else if (timezoneStr.contains("09:00")) {
                alarm.setTimeZone("Etc/GMT+9");
            } else if (timezoneStr.contains("08:00")) {
                alarm.setTimeZone("Etc/GMT+8");
            } else if (timezoneStr.contains("07:00")) {
                alarm.setTimeZone("Etc/GMT+7");
            } else if (timezoneStr.contains("06:00")) {
                alarm.setTimeZone("Etc/GMT+6");
            } else if (timezoneStr.contains("05:00")) {
                alarm.setTimeZone("Etc/GMT+5");
            } else if (timezoneStr.contains("04:00")) {
                alarm.setTimeZone("Etc/GMT+4");
            } else if (timezoneStr.contains("03:00")) {
                alarm.setTimeZone("Etc/GMT+3");
            } else if (timezoneStr.contains("02:00")) {
                alarm.setTimeZone("Etc/GMT+2");
            } else if (timezoneStr.contains("01:00")) {
                alarm.setTimeZone("Etc/GMT+1");
            } else if (timezoneStr.contains("00:00")) {
                alarm.setTimeZone("Etc/GMT+0");
            }
        }
    }

    /**
     * Schedules the next tick first, then shows the current date and time.
     * SettingManager.formatDateString must return the date and time as two lines split by a
     * newline; the first goes to the date label and the second to the time label. Each call adds
     * one delayed post.
     */
    public void updateTime() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1000);

        String[] time = SettingManager.getInstance().formatDateString(getContext(), System.currentTimeMillis())
                .split("\n");
        tv_current_date.setText(time[0]);
        tv_current_time.setText(time[1]);
    }


    /**
     * Opens a date picker that cannot be cancelled, preset to today. DatePicker months are
     * zero-based: SystemDateTime.setDate gets the raw month, while the label adds one, so month 2
     * and day 5 show as -03-05.
     */
    public void showDateDialog(final TextView textView) {
        final Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        String s = String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth);
                        try {
                            SystemDateTime.setDate(year, month, dayOfMonth);
                            // These steps run only if setDate did not throw: the click time is
                            // recorded, a TimeEvent with the current time is posted on EventBus,
                            // and the label is updated. A failure shows a toast instead.
                            setLastClickTime(System.currentTimeMillis());
                            EventBus.getDefault().post(new TimeEvent(System.currentTimeMillis()));
                            textView.setText(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                            KLog.e(e.getMessage());
                            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_setdate_fail);
                        }
                    }
                }, y, m, d);
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }

    /**
     * Opens a time picker that cannot be cancelled, preset to the current hour and minute. It uses
     * the 24-hour style only when the bean's format is FORMAT_24. The label always shows zero
     * seconds, so 9 and 5 become 09:05:00.
     */
    public void showTimeDialog(final TextView textView) {
        final Calendar c = Calendar.getInstance();
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String s = String.format(Locale.CHINA, "%02d:%02d:%02d", hourOfDay, minute, 0);
                try {
                    // The label and the TimeEvent follow only a successful SystemDateTime.setTime;
                    // any exception leads to the failure toast.
                    SystemDateTime.setTime(hourOfDay, minute);
                    textView.setText(s);
                    EventBus.getDefault().post(new TimeEvent(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                    KLog.e(e.getMessage());
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_settime_fail);
                }
            }
        }, hourOfDay, minute, mSystemSettingBean.getTimeFormatMode() == SystemSettingConfigEnum.TimeFormatMode.FORMAT_24);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Re-reads the bean and syncs the two diagnosis-mode buttons. The null check covers resumes
     * that happen before lazyLoad has found the views.
     */
    private void updateDiagnosticMode() {
        KLog.d("updateDiagnosticMode");
        mSystemSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
        if (btn_check_diagnostic_mode_local == null) {
            KLog.d("updateDiagnosticMode textview null");
            return;
        }

        if (mSystemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
            btn_check_diagnostic_mode_local.setSelected(true);
            btn_check_diagnostic_mode_ai.setSelected(false);
        } else if (mSystemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
            btn_check_diagnostic_mode_local.setSelected(false);
            btn_check_diagnostic_mode_ai.setSelected(true);
        }
    }

    /**
     * Asks for an authorization password in a custom dialog. The check box switches the field
     * between two input types and moves the cursor back to the end of the text.
     */
    private void showAuthPwdDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.app_input_pwd, null);
        EditText edittext = view.findViewById(R.id.pwdEditText);
        edittext.requestFocus();
        AppCompatCheckBox checkbox = view.findViewById(R.id.pwdCheckBox);
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                edittext.setInputType(0x00000080);
            } else {
                edittext.setInputType(0x00000081);
            }
            edittext.setSelection(edittext.getText().toString().length());
            return;
        });
        SettingSystemFragment self = this;
        DialogSystemUtil.alertCustomView(getActivity(), getString(R.string.setting_tip_app_version_local_mode_auth_pwd_input), 0, view,
                R.string.usercenter_text_patientinfo_cancel, v -> {// 取消按钮
                }, R.string.app_ok, v -> {// 确定按钮
                    Util.closeSoftInput(self.getActivity());
                    String authPwd = edittext.getText().toString().trim();
                    // The trimmed input must be non-empty and equal Const.MAIN_AUTH_PWD. On
                    // success the config flag appConfigAppVersionNetConfigFirstAuth is set and
                    // local mode is selected in the buttons and the bean, without the logout and
                    // demo-button steps of the local-mode listener. Any other input shows a
                    // failure toast.
                    if (!TextUtils.isEmpty(authPwd) && authPwd.equals(Const.MAIN_AUTH_PWD)) {
                        AppConfig.setConfig(self.getContext(), "appConfigAppVersionNetConfigFirstAuth", true);
                        self.btn_check_diagnostic_mode_local.setSelected(true);
                        self.btn_check_diagnostic_mode_ai.setSelected(false);
                        self.mSystemSettingBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                        ToastUtil.showToast(self.getContext(), R.string.setting_tip_auth_success);
                    } else {
                        ToastUtil.showToast(self.getContext(), R.string.setting_tip_auth_fail);
                    }
                });
    }

    /**
     * Observer callback. The restore notice and the pre-demo restore notice both reload everything
     * through initData; the login-status notice updates only the account label.
     */
    @Override
    public void notify(String key, Object sender, Object obj) {
        if (key.equals("notify_setting_restore_default")) {
            initData();
        } else if (key.equals("notify_restore_the_settings_before_the_demo_mode")) {
            initData();
        } else if (key.equals("notify_login_status_changed")) {
            // In network mode the name comes from LoginManager's in-memory login info, and admin
            // is shown when that info or its name is null. Other modes post admin to the UI thread
            // and check the label for null first.
            if (null != mSystemSettingBean && mSystemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
                if (loginInfoBean != null && null != loginInfoBean.getUserName()) {
                    setting_sys_current_account.setText(loginInfoBean.getUserName());
                } else {
                    setting_sys_current_account.setText("admin");
                }
            } else {
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != setting_sys_current_account) {
                                setting_sys_current_account.setText("admin");
                            }
                        }
                    });
                }
            }
        }
    }


}
