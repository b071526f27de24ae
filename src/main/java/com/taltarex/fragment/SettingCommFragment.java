/*
 * Lets the user edit communication settings (the AI analysis server address, the FTP upload target
 * and path, the DICOM worklist and storage endpoints, and the e-mail sender) and test each
 * connection from the same page. Views come from a ViewStub that is inflated once per created
 * view, when the page is first visible. initView attaches all watchers and listeners, then
 * initData fills the fields, and each fill fires the matching watcher so values flow back into
 * their store. Server, FTP and e-mail edits change SettingManager's temp CommunSettingBean and
 * SystemSettingBean, FTP path choices go to the FtpConfigBen singleton, and DICOM values go
 * straight to MMKV. Connection tests validate on the UI thread, show a progress dialog, run on
 * worker threads and report by toast, while the e-mail test also relies on a handler timeout.
 */
package com.taltarex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.JniDicomNetWork;
import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.common.manager.EmailManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.InfoVerify;
import com.lib.common.util.NetUtil;
import com.lib.common.util.RegularUtil;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.Reachability;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.utils.SettingUtil;
import com.main.utils.Utils;
import com.main.utils.ftp.ConnectListener;
import com.main.utils.ftp.FtpManager;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.FtpConfigBen;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.filter.FilePathInputFilter;
import com.taltarex.manager.SettingManager;
import com.taltarex.widget.FileNameFormatEditDialog;
import com.pelvidor.emailkit.EmailKit;
import com.tencent.mmkv.MMKV;
import com.util.DicomInfoParseUtils;
import com.util.SaveEcgDataUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class SettingCommFragment extends BaseSimpleFragment implements Observer {

    private TextView setting_mobile_operator;
    private EditText et_native_ip;
    private ImageView switch_mobile_network;
    private ImageView switch_auto_send_email;
    private TextView btn_server_test;
    private TextView   btn_ftp_test;
    private RelativeLayout btn_wlan;
    private TextView btn_check_ai_cardiot;
    private TextView btn_check_ai_platform;
    private RelativeLayout btn_ethernet;
    private TextView btn_select_format;
    private TextView btn_select_format1;
    private TextView btn_email_select_format;
    private ImageView iv_email_password_tip;
    private RelativeLayout bth_bluetooth;
    private EditText et_server_ip;
    private EditText et_server_port;
    private EditText et_ftp_ip;
    private EditText et_ftp_port;
    private EditText et_ftp_username;
    private EditText et_ftp_password;
    private RadioButton radioButton_ftp;
    private RadioButton radioButton_dicom;
    private TextView tvFtpPathAuto;
    private TextView tvFtpPathManual;
    private EditText etFtpUploadPath;
    private TextView tv_fileNameFormat;
    private ImageView iv_fileNameFormat_edit;
    private EditText   et_dicom_Worklistip;
    private EditText   et_dicom_worklist_port;
    private EditText   et_dicom_storefile_ip;
    private EditText   et_dicom_storefile_port;
    private EditText   et_dicom_aetitle_pacs;
    private EditText   et_dicom_aetitle_devices;
    private EditText   et_dicom_aetitle_worklist;
    private EditText   et_dicom_modality;
    /**
     * Reset to false at every e-mail test click and set true only by the verification success
     * callback; EmailTestRunnable reads it when the timeout fires to decide whether to report
     * failure.
     */
    private boolean    isTestSuccessful = false;
    /**
     * Delay in milliseconds (10 * 1000, so ten seconds) before EmailTestRunnable runs; if
     * verification has not succeeded by then, the failure toast is shown and the loading dialog is
     * hidden even though the callback may still arrive later.
     */
    private final long emailTestDialogHideTime = 10 * 1000;
    private TextView   tv_test_dicom_worklist;
    private TextView   tv_test_dicom_storefile;
    private EditText   et_send_email;
    private EditText   et_email_password;
    private EditText   et_receive_email;
    private RadioGroup radioGroup_localUploadMode;
    /**
     * Used only by copyFilesFromRaw to join the target directory and the file name.
     */
    private static final String SEPARATOR = File.separator;
    /**
     * 服务器或者网络问题
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MESSAGE_CODE_999 is handled; the server test's worker thread sends it when
            // building or posting the request throws, so the failure toast is raised through this
            // handler instead of directly from the worker. Any other what value is ignored.
            if (msg.what == MESSAGE_CODE_999) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
            }
        }
    };
    /**
     * Message code that onTestIpClickListener's catch block sends to handler; it must match the
     * check in handleMessage.
     */
    private static final int                         MESSAGE_CODE_999    = 999;
    private              List<PopItemBean>                               mFormatItems;
    private CommunSettingBean           mCommunSettingBean;
    private SystemSettingBean           mSystemSettingBean;
    private List<PopItemBean>           emailSendFormatItems;
    /**
     * Holds the same format entries as mFormatItems plus one trailing entry with enum type -1,
     * which the second format picker treats as "no second format" and stores as null.
     */
    private List<PopItemBean>           mFormatItems1;
    /**
     * FTP path configuration fetched in onCreate; the auto/manual buttons and the upload-path
     * watcher read and write it directly rather than through the temp config beans.
     */
    private FtpConfigBen                ftpConfigBen;
    /**
     * Created on the first click of the file-name-format edit icon and then kept, so its button
     * listener is attached once and later clicks reopen the same dialog.
     */
    private FileNameFormatEditDialog    fileNameFormatEditDialog;

    //是否可见
    private boolean isVisible;
    //是否和界面交互完成
    private boolean isLoaded;
    /**
     * True from the first inflation in onCreateView until onDestroyView; together with isLoaded
     * and the visibility hint it decides whether lazyLoad may run.
     */
    private boolean isCreateView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before any view exists so that initFtpPathText and the path listeners can use
        // it as soon as the layout is loaded.
        ftpConfigBen = FtpConfigBen.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is kept across onCreateView calls and cleared in onDestroyView, so inflation,
        // title setup and the first onVisible happen once per view lifetime; a repeat call with
        // mView still set just returns the same view.
        if (mView == null) {
            mView = View.inflate(getContext(), R.layout.setting_commun_fragment, null);
            isCreateView = true;
            initTitle();
            // Covers the case where the page was marked visible before its view existed; onVisible
            // loads only when getUserVisibleHint is also true at this point.
            onVisible();
        }
        return mView;
    }

    private void initTitle() {
        View topbarLayout = mView.findViewById(R.id.topbarLayout);
        // Whether any arguments Bundle exists decides the layout: with arguments the fragment
        // hosts its own top bar showing the current patient and the settings title, and without
        // them the top bar container is hidden.
        if (getArguments() != null) {
            topbarLayout.setVisibility(View.VISIBLE);
            PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
            AppTopbarFragment appTopbarFragment = new AppTopbarFragment();
            Bundle bundle = new Bundle();
            // The page enum is passed as its ordinal int, so the receiving top bar has to map it
            // back by ordinal.
            bundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_SETTING.ordinal());
            bundle.putParcelable("patientInfoBean", patientInfoBean);
            bundle.putString("pageTitle", getString(R.string.setting_text));
            appTopbarFragment.setArguments(bundle);
            replaceFragment(R.id.topbarLayout, appTopbarFragment);
        } else {
            topbarLayout.setVisibility(View.GONE);
        }
    }

    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags lets the next onCreateView and onVisible run initView again on the
        // newly inflated layout, whose ViewStub has not yet been inflated.
        isCreateView = false;
        isLoaded = false;
        mView = null;
        // Pending handler work, such as the email test timeout, is dropped together with the view.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the three addObserver calls in initView, so a destroyed view no longer
        // receives restore notifications that would call initData on views from the old layout.
        ObserverManager.getInstance().removeObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads getUserVisibleHint back instead of using the parameter; when visible it goes
        // through onVisible, which may lazy-load, and when hidden it only clears isVisible.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * Loads views and data once per created view, and only when it exists and the page is visible. This
     * matters because setUserVisibleHint can fire before onCreateView, which is why onCreateView
     * also calls this. The isLoaded guard is required because the ViewStub in initView can be
     * inflated only once, and each extra call would register the observers again.
     */
    protected void onVisible() {
        if (!isLoaded && isCreateView && getUserVisibleHint()) {
            isLoaded = true;
            lazyLoad();
        }
        // The native IP is refreshed on every visibility pass, not just the first; updateNetworkIp
        // does nothing until et_native_ip has been bound by initView.
        updateNetworkIp();
    }

    protected void onInvisible() {
        isVisible = false;
    }

    private void lazyLoad() {
        // Order matters: initView registers the text watchers before initData fills the fields, so
        // each setText in initData also runs its watcher and writes the value back into the bean
        // or MMKV.
        initView(mView);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up address changes made in the WLAN, Ethernet or Bluetooth pages
        // that this fragment opens through CommonActivity.
        updateNetworkIp();
    }

    private void initView(@NonNull View view) {
        // All three registrations are undone by the single removeObserver call in onDestroyView;
        // notify reacts only to the two restore names.
        ObserverManager.getInstance().addObserver("notify_setting_restore_default", this);
        ObserverManager.getInstance().addObserver("notify_restore_the_settings_before_the_demo_mode", this);

        ObserverManager.getInstance().addObserver("notify_login_status_changed", this);

        // ViewStub.inflate can run only once per layout and returns the inflated view, so every
        // lookup below goes through localView rather than the stub.
        View localView = ((ViewStub) view.findViewById(R.id.viewStub_setting_commun)).inflate();
        switch_mobile_network = localView.findViewById(R.id.switch_mobile_network);
        setting_mobile_operator = localView.findViewById(R.id.setting_mobile_operator);
        btn_server_test = localView.findViewById(R.id.btn_server_test);
        btn_ftp_test = localView.findViewById(R.id.btn_ftp_test);
        btn_wlan = localView.findViewById(R.id.btn_wlan);
        btn_check_ai_cardiot = localView.findViewById(R.id.btn_check_ai_cardiot);
        btn_check_ai_platform = localView.findViewById(R.id.btn_check_ai_platform);
        btn_ethernet = localView.findViewById(R.id.btn_ethernet);
        bth_bluetooth = localView.findViewById(R.id.bth_bluetooth);
        et_server_ip = localView.findViewById(R.id.et_server_ip);
        et_server_port = localView.findViewById(R.id.et_server_port);
        et_ftp_ip = localView.findViewById(R.id.et_ftp_ip);
        et_ftp_port = localView.findViewById(R.id.et_ftp_port);
        et_ftp_username = localView.findViewById(R.id.et_ftp_username);
        et_ftp_password = localView.findViewById(R.id.et_ftp_password);
        et_native_ip = localView.findViewById(R.id.et_native_ip);
        btn_select_format = localView.findViewById(R.id.btn_select_format);
        btn_select_format1 = localView.findViewById(R.id.btn_select_format1);
        tvFtpPathAuto = localView.findViewById(R.id.tv_ftpPath_auto);
        tvFtpPathManual = localView.findViewById(R.id.tv_ftpPath_manual);
        etFtpUploadPath = localView.findViewById(R.id.et_ftp_upload_path);
        tv_fileNameFormat = localView.findViewById(R.id.tv_fileNameFormat);
        iv_fileNameFormat_edit = localView.findViewById(R.id.iv_fileNameFormat_edit);

        et_dicom_Worklistip = localView.findViewById(R.id.et_dicom_worklist_ip);
        et_dicom_worklist_port = localView.findViewById(R.id.et_dicom_worklist_port);
        et_dicom_storefile_ip = localView.findViewById(R.id.et_dicom_storefile_ip);
        et_dicom_storefile_port = localView.findViewById(R.id.et_dicom_storefile_port);
        et_dicom_aetitle_pacs = localView.findViewById(R.id.et_dicom_aetitle_pacs);
        et_dicom_aetitle_devices = localView.findViewById(R.id.et_dicom_aectitle_devices);
        et_dicom_aetitle_worklist = localView.findViewById(R.id.et_dicom_aetitle_worklist);
        et_dicom_modality = localView.findViewById(R.id.et_dicom_modality);
        radioButton_ftp = localView.findViewById(R.id.rb_ftp_upload);
        radioButton_dicom = localView.findViewById(R.id.rb_dicom_upload);
        tv_test_dicom_worklist = localView.findViewById(R.id.tv_dicom_worklist_test);
        tv_test_dicom_storefile = localView.findViewById(R.id.tv_dicom_storefile_test);

        et_send_email = localView.findViewById(R.id.et_send_email);
        et_email_password = localView.findViewById(R.id.et_email_password);

        et_receive_email = localView.findViewById(R.id.et_receive_email);
        btn_email_select_format = localView.findViewById(R.id.btn_email_select_format);
        iv_email_password_tip = localView.findViewById(R.id.iv_email_password_tip);

        btn_email_test = localView.findViewById(R.id.btn_email_test);
        switch_auto_send_email = localView.findViewById(R.id.switch_auto_send_email);

        // DICOM fields persist straight to MMKV from their watchers, while server, FTP and e-mail
        // fields write into the temp config beans.
        et_dicom_Worklistip.addTextChangedListener(onDicomWorkListIpTextWatcher);
        et_dicom_worklist_port.addTextChangedListener(onDicomWorkListPortTextWatcher);
        et_dicom_storefile_ip.addTextChangedListener(onDicomStoreFileIpTextWatcher);
        et_dicom_storefile_port.addTextChangedListener(onDicomStoreFilePortTextWatcher);
        et_dicom_aetitle_pacs.addTextChangedListener(onDicomAetitlePACSTextWatcher);
        et_dicom_aetitle_devices.addTextChangedListener(onDicomDeviceAetitleTextWatcher);
        et_dicom_aetitle_worklist.addTextChangedListener(onDicomWorkListAetitleTextWatcher);
        et_dicom_modality.addTextChangedListener(onDicomModalityTextWatcher);
        tv_test_dicom_worklist.setOnClickListener(onTestDicomWorklistClickListener);
        tv_test_dicom_storefile.setOnClickListener(onTestDicomStorefileClickListener);
        btn_email_test.setOnClickListener(onEmailTestClickListener);
        btn_email_select_format.setOnClickListener(onEmailSendFormatClickListener);
        iv_email_password_tip.setOnClickListener(onEmailPasswordTipClickListener);
        et_send_email.addTextChangedListener(sendEmailWatcher);
        et_email_password.addTextChangedListener(sendEmailPasswordWatcher);
        et_receive_email.addTextChangedListener(receiveEmailWatcher);
        switch_auto_send_email.setOnClickListener(onSwitchAutoSendEmailClickListener);

        // Losing focus shows the same error the watcher would, which covers a field the user
        // entered and left without typing; nothing is saved or cleared here.
        et_dicom_Worklistip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!RegularUtil.dicomIpTest(et_dicom_Worklistip.getText().toString())) {
                        et_dicom_Worklistip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
                    }
                }
            }
        });
        et_dicom_storefile_ip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!RegularUtil.dicomIpTest(et_dicom_storefile_ip.getText().toString())) {
                        et_dicom_storefile_ip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
                    }
                }
            }
        });

        radioGroup_localUploadMode = localView.findViewById(R.id.rg_local_upload_mode);
        // The chosen mode goes straight into the temp system setting bean; checking a radio button
        // in initDicomText also fires this listener and writes the stored mode back unchanged.
        radioGroup_localUploadMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_ftp_upload) {
                    SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setLocalUpLoadMode(SystemSettingConfigEnum.LocalUpLoadMode.FTP_UPLOAD_MODE);
                } else if (checkedId == R.id.rb_dicom_upload) {
                    SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setLocalUpLoadMode(SystemSettingConfigEnum.LocalUpLoadMode.DICOM_UPLOAD_MODE);
                }
            }
        });
        ScrollView mainScroll = (ScrollView) view.findViewById(R.id.scrollView);
        // Any touch on the scroll area hides the soft keyboard; returning false leaves the event
        // to the ScrollView so scrolling still works.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    Util.closeSoftInput(getActivity());
                }
                return false;
            }
        });
        switch_mobile_network.setOnClickListener(onMobileNetWorkClickListener);
        btn_server_test.setOnClickListener(onTestIpClickListener);
        btn_ftp_test.setOnClickListener(onTestFTPClickListener);
        btn_wlan.setOnClickListener(onWLANClickListener);
        btn_ethernet.setOnClickListener(onEthernetClickListener);
        bth_bluetooth.setOnClickListener(onBluetoothClickListener);
        et_server_ip.addTextChangedListener(onServerIpTextWatcher);
        et_server_port.addTextChangedListener(onServerPortTextWatcher);
        et_ftp_ip.addTextChangedListener(onFtpIpTextWatcher);
        et_ftp_port.addTextChangedListener(onFtpPortTextWatcher);
        et_ftp_username.addTextChangedListener(onFtpUserNameTextWatcher);
        et_ftp_password.addTextChangedListener(onFtpPasswordTextWatcher);

        btn_check_ai_platform.setOnClickListener(onPlatformClickListener);
        btn_check_ai_cardiot.setOnClickListener(onCardIotClickListener);

        // The AI server field is checked with httpUrlMatch, the FTP field with ftpUrlMatch and the
        // DICOM fields with dicomIpTest, so each accepts a different address form.
        et_server_ip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!RegularUtil.httpUrlMatch(et_server_ip.getText().toString())) {
                        et_server_ip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
                    }
                }
            }
        });

        btn_select_format.setOnClickListener(onFormatClickListener);
        btn_select_format1.setOnClickListener(onFormatClickListener1);
        tvFtpPathAuto.setOnClickListener(onFtpPathTypeClickListener);
        tvFtpPathManual.setOnClickListener(onFtpPathTypeClickListener);
        // The input filter runs before the watcher, so onFtpUploadPathTextWatcher only ever sees
        // text that FilePathInputFilter let through.
        etFtpUploadPath.setFilters(new InputFilter[]{new FilePathInputFilter()});
        etFtpUploadPath.addTextChangedListener(onFtpUploadPathTextWatcher);
        iv_fileNameFormat_edit.setOnClickListener(onFileNameFormatEditClickListener);
    }

    private void initData() {
        // Every later watcher and picker mutates these same two objects, so both fields must be
        // assigned before any setText below fires a watcher; re-fetching them here also picks up
        // replaced beans after a restore notification.
        mCommunSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        mSystemSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
        mFormatItems = SettingManager.getInstance().getFormatList(getContext());
        mFormatItems1 = SettingManager.getInstance().getFormatList(getContext());
        // Sentinel entry for the second picker: enum type -1 means "none" and is handled before
        // Format.values() is indexed.
        mFormatItems1.add(new PopItemBean("", "", -1));
        emailSendFormatItems = SettingManager.getInstance().getSendEmailFormatList();
        et_ftp_ip.setText(mCommunSettingBean.getFtpServerIP());
        et_ftp_port.setText(mCommunSettingBean.getFtpServerPort());
        et_ftp_username.setText(mCommunSettingBean.getFtpUserName());
        et_ftp_password.setText(mCommunSettingBean.getFtpPassword());
        // The first format is read without a null check, so the bean must always hold one; the
        // second format may be null and then shows as empty text.
        btn_select_format.setText(mSystemSettingBean.getmFormat().getName());
        btn_select_format1.setText(mSystemSettingBean.getmFormat1() == null ? "" : mSystemSettingBean.getmFormat1().getName());
        // The switch shows the device's current mobile-data state as reported by Reachability, not
        // a value stored in the settings beans.
        switch_mobile_network.setSelected(Reachability.getMobileDataState(BaseApplication.getInstance()));
        tv_fileNameFormat.setText(SettingManager.getInstance().getFileNameFormat(mCommunSettingBean.getSelectedFilenameParameterBeanList()));
        et_send_email.setText(mSystemSettingBean.getSendEmail());
        et_email_password.setText(mSystemSettingBean.getSendEmailPassword());
        et_receive_email.setText(mSystemSettingBean.getReceiveEmail());
        btn_email_select_format.setText(mSystemSettingBean.getSendEmailImgFormat().getName());

        // An empty stored password is shown as plain text so the user sees what is typed; a stored
        // one is masked, which also arms the password watcher's rule that clears the field on the
        // first edit.
        if (TextUtils.isEmpty(mSystemSettingBean.getSendEmailPassword())) {
            et_email_password.setTransformationMethod(null);
        } else {
            et_email_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Logs the stored auto-send state before the switch is set from it, under the same tag
        // used by the switch's click listener.
        KLog.d("mail-debug ", mSystemSettingBean.isAutoSendEmail());
        switch_auto_send_email.setSelected(mSystemSettingBean.isAutoSendEmail());

        initMobileOperator();
        et_native_ip.setText(AppManager.getDeviceIpAddress(getContext()));
        // The initial server choice comes from the bean's AiServer value; initServerText then
        // writes that same choice back and fills the address fields.
        initServerText(mCommunSettingBean.getAiServer() == CommunSettingEnum.AiServer.CARDIOT);
        initFtpPathText();

        initDicomText();
    }


    private void initDicomText() {
        MMKV mmkv = MMKV.defaultMMKV();
        // Each DICOM value is read with an empty-string default, so a first run shows empty
        // fields; the watchers below write back to the same keys.
        String dicomIp = mmkv.getString("DICOM_NETWORK_IP","");
        String dicomPort = mmkv.getString("DICOM_NETWORK_PORT","");

        String dicomStorefilePort = mmkv.getString("DICOM_NETWORK_STORE_PORT","");
        String dicomStorefileIp = mmkv.getString("DICOM_NETWORK_STORE_IP","");

        String deviceAetitle = mmkv.getString("DICOM_DEVICE_AE_TITLE","");
        String workListAetitle = mmkv.getString("DICOM_WORKLIST_AE_TITLE","");
        String pacsAetitle = mmkv.getString("DICOM_STORE_AE_PACS_TITLE","");
        String modality = mmkv.getString("DICOM_GENERAL_MODALITY","");

        // Each setText fires its DICOM watcher: ports, AE titles and modality are rewritten
        // unchanged, while an IP that fails dicomIpTest is only marked with an error and not saved
        // again.
        et_dicom_Worklistip.setText(dicomIp);
        et_dicom_worklist_port.setText(dicomPort);
        et_dicom_storefile_ip.setText(dicomStorefileIp);
        et_dicom_storefile_port.setText(dicomStorefilePort);

        et_dicom_aetitle_worklist.setText(workListAetitle);
        et_dicom_aetitle_pacs.setText(pacsAetitle);
        et_dicom_aetitle_devices.setText(deviceAetitle);
        et_dicom_modality.setText(modality);
        SystemSettingConfigEnum.LocalUpLoadMode localUpLoadMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLocalUpLoadMode();
        // Any mode other than DICOM, including a null value, checks the FTP button.
        if (localUpLoadMode == SystemSettingConfigEnum.LocalUpLoadMode.DICOM_UPLOAD_MODE) {
            radioButton_dicom.setChecked(true);
        }else {
            radioButton_ftp.setChecked(true);
        }

        // Targets a dicom_dic folder in external storage for the raw dictionary resource;
        // readInputStream writes only when the file is missing, so an existing copy is left as it
        // is.
        String path = Environment.getExternalStorageDirectory() + "/" + "dicom_dic/";
        copyFilesFromRaw(getContext(),R.raw.dicom,"dicom.dic",path);
    }

    /**
     * Fills the server fields from one of two sources, the CardioT address in the system bean or
     * the platform address in the commun bean, selects the matching button and records the choice
     * in AiServer, so the two buttons behave as a two-way toggle.
     */
    private void initServerText(boolean isCardioTServer) {
        btn_check_ai_cardiot.setSelected(isCardioTServer);
        btn_check_ai_platform.setSelected(!isCardioTServer);
        String ip;
        String port;
        if (isCardioTServer) {
            ip = mSystemSettingBean.getCardioTServerIP();
            port = mSystemSettingBean.getCardioTServerPort();
            mCommunSettingBean.setAiServer(CommunSettingEnum.AiServer.CARDIOT);
        } else {
            ip = mCommunSettingBean.getServerIP();
            port = mCommunSettingBean.getServerPort();
            mCommunSettingBean.setAiServer(CommunSettingEnum.AiServer.PLATFORM);
        }
        // These setText calls fire the server IP and port watchers, which pick their target bean
        // by Setting.CARDIOT; the click listeners set that flag before calling here, so values
        // land back in the bean they came from, while initData calls here without changing the
        // flag.
        et_server_ip.setText(ip);
        // A null or empty port is shown as an empty field.
        et_server_port.setText(TextUtils.isEmpty(port) ? "" : port);
    }

    // path type 0 = automatic, 1 = manual
    private void initFtpPathText() {
        // In auto mode the field is disabled and shows a fixed pattern text; because the path
        // watcher saves only in manual mode, that display text never replaces the stored manual
        // path.
        if (ftpConfigBen.getPathType() == FtpConfigBen.PATH_TYPE_AUTO) {
            tvFtpPathAuto.setSelected(true);
            tvFtpPathManual.setSelected(false);
            etFtpUploadPath.setEnabled(false);
            etFtpUploadPath.setText("yyyy/MM/dd/id");
        } else {
            tvFtpPathAuto.setSelected(false);
            tvFtpPathManual.setSelected(true);
            etFtpUploadPath.setEnabled(true);
            etFtpUploadPath.setText(ftpConfigBen.getManualPath());
        }
    }

    private void updateNetworkIp() {
        // et_native_ip stays null until lazyLoad has inflated the stub, and onResume or an early
        // visibility callback can arrive before that.
        if (et_native_ip != null)
            et_native_ip.setText(AppManager.getDeviceIpAddress(getContext()));
    }

    private void initMobileOperator() {
        // The operator label is always set to empty text.
        setting_mobile_operator.setText("");
    }

    /**
     * Returns true only when every character is a digit; an empty string returns true because the
     * loop never runs, which is why callers replace an empty port with a default first. Each
     * character is also printed to standard output.
     */
    private boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) { return false; }
        }
        return true;
    }

    /**
     * For a string of digits, tells whether its value is above 65535. A value too large for an
     * int also counts as above.
     */
    private boolean isAbovePortRange(String port) {
        try {
            // Examples: "8080" parses and gives false; "65536" gives true; "99999999999" overflows
            // int, throws NumberFormatException and gives true; any text with a non-digit also
            // throws and gives true.
            return Integer.parseInt(port) > 65535;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private final View.OnClickListener onMobileNetWorkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The selection is flipped first and the new state is then applied, so the requested
            // mobile-data state is what Reachability receives.
            view.setSelected(!view.isSelected());
            Reachability.setMobileData(BaseApplication.getInstance(), view.isSelected());
        }
    };
    private final View.OnClickListener onPlatformClickListener      = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the already selected source does nothing; otherwise the static flag is set
            // before initServerText so that the watchers it triggers write into the matching bean.
            if (!btn_check_ai_platform.isSelected()) {
                Setting.CARDIOT = false;
                initServerText(false);
            }
        }
    };
    private final View.OnClickListener onCardIotClickListener       = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same toggle as the platform button, with the flag set to true before the CardioT
            // address is loaded.
            if (!btn_check_ai_cardiot.isSelected()) {
                Setting.CARDIOT = true;
                initServerText(true);
            }
        }
    };
    private final View.OnClickListener onWLANClickListener          = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // Each network button opens its own page with an empty bundle; the IP shown here is
            // refreshed on return through onResume.
            CommonActivity.startCommonActivity(getActivity(), PageEnum.WIFI, bundle);
        }
    };
    private final View.OnClickListener onEthernetClickListener      = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            CommonActivity.startCommonActivity(getActivity(), PageEnum.ETHERNET, bundle);
        }
    };
    private final View.OnClickListener onBluetoothClickListener     = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            CommonActivity.startCommonActivity(getActivity(), PageEnum.BLUETOOTH_SETTING, bundle);
        }
    };
    private final View.OnClickListener onTestIpClickListener        = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Validation runs on the UI thread before the progress dialog appears; either failure
            // shows a toast and returns without starting a request.
            if (TextUtils.isEmpty(et_server_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_empty);
                return;
            }

            if (!RegularUtil.httpUrlMatch(et_server_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_print_net_ip_not_match);
                return;
            }
            final AlertDialog loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.setting_text_report_setting_report_ip_connecting, null);
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a ThreadManager worker; both the URL and the request type depend on
                    // Setting.CARDIOT at the moment the task runs, and the address fields are read
                    // again here.
                    String url = SettingUtil.getTestServerUrl(et_server_ip.getText().toString(), et_server_port.getText().toString(), Setting.CARDIOT);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", SettingUtil.getCheckUpgradeType(Setting.CARDIOT));
                            // The body carries fixed version values next to the type; if a put
                            // throws, the error is only printed and the request still goes out
                            // with whatever fields were set.
                            jsonObject.put("versionCode", 1);
                            jsonObject.put("versionName", "0.0.0.1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both callbacks close the dialog before toasting, so it is dismissed
                        // whatever the outcome.
                        OkHttpNetUtils.get().postJson(getContext(), url, jsonObject.toString(), new RawResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                loadingDialog.dismiss();
                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connected);
                            }

                            @Override
                            public void onFailure(int statusCode, String error) {
                                loadingDialog.dismiss();
                                if (statusCode == 602 && !Setting.CARDIOT) {//平台返回602也视为连接成功
                                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connected);
                                } else {
                                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception while building or posting the request closes the dialog and
                        // passes the failure toast to handler through MESSAGE_CODE_999.
                        KLog.e(Log.getStackTraceString(e));
                        loadingDialog.dismiss();
                        Message message = new Message();
                        message.what = MESSAGE_CODE_999;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    };

    private final View.OnClickListener onTestFTPClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // UI-thread checks, in order: the address must be non-empty and must pass ftpUrlMatch;
            // each failure toasts and returns before any dialog is shown.
            if (TextUtils.isEmpty(et_ftp_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_empty);
                return;
            }

            if (!RegularUtil.ftpUrlMatch(et_ftp_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_print_net_ip_not_match);
                return;
            }
            final AlertDialog loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.setting_text_report_setting_report_ip_connecting, null);

            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {

                    // The worker reads the fields again rather than using values captured at click
                    // time.
                    String ip = et_ftp_ip.getText().toString();
                    String port = et_ftp_port.getText().toString();
                    // An empty port is replaced by "22" before any numeric check.
                    if (TextUtils.isEmpty(port)){
                        port = "22";
                    }
                    // Because empty text was already replaced, this rejects any port containing a
                    // non-digit, such as "21a" or "-1"; the dialog is closed and the toast is sent
                    // through runOnUiThread only while an activity is attached.
                    if (!isNumeric(port)) {
                        loadingDialog.dismiss();
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), "端口号不能为空且必须为数字"));
                        return;
                    }
                    // Clamping examples: "70000" is above range, so tip_1 is shown, port becomes
                    // "65535" and the field is updated through post; "0" parses below 1, so tip_2
                    // is shown and port becomes "1". The test then runs with the clamped value,
                    // and the field update also fires the FTP port watcher, which stores the
                    // clamped text.
                    if (isAbovePortRange(port)) {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_1));
                        port = "65535";
                        et_ftp_port.post(() -> et_ftp_port.setText("65535"));
                    } else if (Integer.parseInt(port) < 1) {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_2));
                        port = "1";
                        et_ftp_port.post(() -> et_ftp_port.setText("1"));
                    }

                    String userName = et_ftp_username.getText().toString();
                    String password = et_ftp_password.getText().toString();

                    // Toasts go through runOnUiThread and are skipped when the fragment has no
                    // activity; on failure the toast shows errorMsg as the listener returned it.
                    FtpManager.ftpTest(ip, Integer.parseInt(port), userName, password, new ConnectListener() {
                        @Override
                        public void connectListener(boolean isSuccess, String errorMsg) {
                            loadingDialog.dismiss();
                            if (isSuccess) {
                                if(getActivity()!=null)
                                    getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connected));
                            } else {
                                if(getActivity()!=null)
                                    getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), errorMsg));
                            }
                        }
                    });
                }
            });
        }
    };

    private final View.OnClickListener onFormatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null)
                Utils.showPopMenu(getActivity(), view, Gravity.BOTTOM, mFormatItems, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();
                        // The item's enum type indexes Format.values(), so every entry in
                        // mFormatItems must carry a Format ordinal; choosing the name already
                        // shown changes nothing.
                        int itemEnumType = mFormatItems.get(position).getEnumType();
                        CommunSettingEnum.Format format = CommunSettingEnum.Format.values()[itemEnumType];
                        if (!format.getName().equals(btn_select_format.getText().toString())) {
                            btn_select_format.setText(format.getName());
                            mSystemSettingBean.setmFormat(format);
                        }
                    }
                }, () -> {

                });
        }
    };

    private final View.OnClickListener onFormatClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null)
                Utils.showPopMenu(getActivity(), view, Gravity.BOTTOM, mFormatItems1, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();
                        int itemEnumType = mFormatItems1.get(position).getEnumType();

                        // The -1 sentinel clears both the label and the second format in the bean;
                        // any other type is looked up the same way as in the first picker.
                        if (itemEnumType == -1) {
                            btn_select_format1.setText("");
                            mSystemSettingBean.setmFormat1(null);
                        } else {
                            CommunSettingEnum.Format format = CommunSettingEnum.Format.values()[itemEnumType];
                            if (!format.getName().equals(btn_select_format1.getText().toString())) {
                                btn_select_format1.setText(format.getName());
                                mSystemSettingBean.setmFormat1(format);
                            }
                        }
                    }
                }, () -> {

                });
        }
    };

    private final View.OnClickListener onFtpPathTypeClickListener = view -> {
        int id = view.getId();
        // The type is changed before initFtpPathText, so its setText runs the path watcher under
        // the new type: switching to auto saves nothing, and switching to manual rewrites the
        // stored manual path unchanged.
        if (id == R.id.tv_ftpPath_auto) {
            ftpConfigBen.setPathType(FtpConfigBen.PATH_TYPE_AUTO);
        } else if (id == R.id.tv_ftpPath_manual) {
            ftpConfigBen.setPathType(FtpConfigBen.PATH_TYPE_MANUAL);
        }
        initFtpPathText();
    };

    private final View.OnClickListener onFileNameFormatEditClickListener = view -> {
        // The list returned by the dialog replaces the selected file-name parameters in the commun
        // bean, and the label is rebuilt from that same list.
        if (fileNameFormatEditDialog == null) {
            fileNameFormatEditDialog = FileNameFormatEditDialog.newInstance();
            fileNameFormatEditDialog.setButtonListener(list -> {
                mCommunSettingBean.setSelectedFilenameParameterBeanList(list);
                tv_fileNameFormat.setText(SettingManager.getInstance().getFileNameFormat(list));
            });
        }
        // The cast requires the hosting activity to be a BaseSimpleActivity.
        fileNameFormatEditDialog.show((BaseSimpleActivity) getActivity());
    };

    private TextWatcher onDicomWorkListIpTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a value that passes dicomIpTest is saved; invalid text gets an error mark and
            // MMKV keeps the last valid IP.
            if (!RegularUtil.dicomIpTest(s.toString())) {
                et_dicom_Worklistip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
            }else {
                et_dicom_Worklistip.setError(null);
                String ip = et_dicom_Worklistip.getText().toString();
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.encode("DICOM_NETWORK_IP",ip);
            }
        }
    };
    private TextWatcher onDicomWorkListPortTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The port is saved as typed, empty text included; it is only checked when a DICOM
            // test runs.
            String port = et_dicom_worklist_port.getText().toString();
            MMKV mmkv = MMKV.defaultMMKV();
            mmkv.encode("DICOM_NETWORK_PORT",port);
        }
    };
    private TextWatcher onDicomStoreFileIpTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the worklist IP: only an address that passes dicomIpTest reaches MMKV,
            // and invalid text gets an error mark.
            if (!RegularUtil.dicomIpTest(s.toString())) {
                et_dicom_storefile_ip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
            }else {
                et_dicom_storefile_ip.setError(null);
                String storeFileIp = et_dicom_storefile_ip.getText().toString();
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.encode("DICOM_NETWORK_STORE_IP",storeFileIp);
            }
        }
    };
    private TextWatcher onDicomStoreFilePortTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Saved without checks, like the worklist port.
            String storeFilePort = et_dicom_storefile_port.getText().toString();
            MMKV mmkv = MMKV.defaultMMKV();
            mmkv.encode("DICOM_NETWORK_STORE_PORT",storeFilePort);
        }
    };
    private TextWatcher onDicomDeviceAetitleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Saved on every change; neither DICOM test here passes this device AE title, since
            // they use the worklist and PACS titles.
            String deviceAetitle = et_dicom_aetitle_devices.getText().toString();
            MMKV mmkv = MMKV.defaultMMKV();
            mmkv.encode("DICOM_DEVICE_AE_TITLE",deviceAetitle);
        }
    };
    private TextWatcher onDicomAetitlePACSTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This PACS AE title is the one onTestDicomStorefileClickListener passes to the native
            // store test.
            String pacsAetitle = et_dicom_aetitle_pacs.getText().toString();
            MMKV mmkv = MMKV.defaultMMKV();
            mmkv.encode("DICOM_STORE_AE_PACS_TITLE",pacsAetitle);
        }
    };
    private TextWatcher onDicomWorkListAetitleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This worklist AE title is the one onTestDicomWorklistClickListener passes to the
            // native worklist test.
            String workListTitle = et_dicom_aetitle_worklist.getText().toString();
            MMKV mmkv = MMKV.defaultMMKV();
            mmkv.encode("DICOM_WORKLIST_AE_TITLE",workListTitle);
        }
    };
    private TextWatcher onDicomModalityTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The modality text is saved as typed, with no check on its content.
            String modality = et_dicom_modality.getText().toString();
            MMKV mmkv = MMKV.defaultMMKV();
            mmkv.encode("DICOM_GENERAL_MODALITY",modality);
        }
    };
    private final View.OnClickListener onTestDicomWorklistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // UI-thread checks, in order: IP non-empty, IP passes dicomIpTest, port non-empty,
            // port passes RegularUtil.isNumeric, worklist AE title non-empty; the first failure
            // toasts and returns before the dialog appears.
            if (TextUtils.isEmpty(et_dicom_Worklistip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), getString(R.string.worklistip_not_empty));
                return;
            }

            if (!RegularUtil.dicomIpTest(et_dicom_Worklistip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), getString(R.string.worklistip_error));
                return;
            }
            String port = et_dicom_worklist_port.getText().toString();
            if (TextUtils.isEmpty(port)){
                ToastUtil.showToast(BaseApplication.getInstance(),getString(R.string.worklist_port_not_empty));
                return ;
            }
            boolean isNumeric = RegularUtil.isNumeric(port);
            if (!isNumeric){
                ToastUtil.showToast(BaseApplication.getInstance(),getString(R.string.dicom_worklist_setting) + getString(R.string.setting_text_report_setting_report_port));
                return;
            }

            String aetitle = et_dicom_aetitle_worklist.getText().toString();
            if (TextUtils.isEmpty(aetitle)){
                ToastUtil.showToast(BaseApplication.getInstance(),getString(R.string.worklist_aetitle_not_empty));
                return;
            }

            final AlertDialog loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.setting_text_report_setting_report_ip_connecting, null);
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    // The worker reads IP and port again; since isAbovePortRange returns true for
                    // any unparsable text, non-digit text such as "80x" becomes "65535" here,
                    // before the isNumeric check below.
                    String hostUrl = et_dicom_Worklistip.getText().toString();
                    String port = et_dicom_worklist_port.getText().toString();
                    if (TextUtils.isEmpty(port)){
                        port = "22";
                    }
                    if (isAbovePortRange(port)) {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_1));
                        port = "65535";
                        et_dicom_worklist_port.post(() -> et_dicom_worklist_port.setText("65535"));
                    } else if (Integer.parseInt(port) < 1) {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_2));
                        port = "1";
                        et_dicom_worklist_port.post(() -> et_dicom_worklist_port.setText("1"));
                    }
                    boolean isNumber = isNumeric(port);
                    if (!isNumber||port.equals("")){
                        loadingDialog.dismiss();
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), "端口号不能为空且必须为数字"));
                        return;
                    }
                    String dicomPort = port;
                    // Send and receive directories are created before the call, and their returned
                    // names are handed to the native test.
                    String sendfileDirName = SaveEcgDataUtil.CreateFileDir("vendor_send");
                    String receivefileDirName = SaveEcgDataUtil.CreateFileDir("vendor_receive");
                    // The native worklist test runs on a further thread started from the worker
                    // task; its int result is turned into a message by DicomInfoParseUtils, shown,
                    // and then the dialog is closed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int errorCode = JniDicomNetWork.getInstance().testWorklist(hostUrl, dicomPort, aetitle,
                                    sendfileDirName,receivefileDirName);
                            ToastUtils.showShort(DicomInfoParseUtils.getDicomInfo(BaseApplication.getInstance(),errorCode));
                            loadingDialog.dismiss();
                        }
                    }).start();
                }
            });
        }
    };
    private final View.OnClickListener onTestDicomStorefileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Same sequence as the worklist test, but with the storage IP and port and the PACS AE
            // title.
            if (TextUtils.isEmpty(et_dicom_storefile_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), getString(R.string.storefileip_not_empty));
                return;
            }

            if (!RegularUtil.dicomIpTest(et_dicom_storefile_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), getString(R.string.storefileip_error));
                return;
            }
            String port = et_dicom_storefile_port.getText().toString();
            if (TextUtils.isEmpty(port)){
                ToastUtil.showToast(BaseApplication.getInstance(),getString(R.string.storefile_port_not_empty));
                return ;
            }
            boolean isNumeric = RegularUtil.isNumeric(port);
            if (!isNumeric){
                ToastUtil.showToast(BaseApplication.getInstance(),getString(R.string.dicom_storefile_setting) + getString(R.string.setting_text_report_setting_report_port));
                return;
            }

            String aetitle = et_dicom_aetitle_pacs.getText().toString();
            if (TextUtils.isEmpty(aetitle)){
                ToastUtil.showToast(BaseApplication.getInstance(),getString(R.string.aetitle_pacs_not_empty));
                return;
            }
            final AlertDialog loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.setting_text_report_setting_report_ip_connecting, null);
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    String hostUrl = et_dicom_storefile_ip.getText().toString();
                    String port = et_dicom_storefile_port.getText().toString();
                    if (TextUtils.isEmpty(port)){
                        port = "22";
                    }
                    // Same clamping as the worklist test: above 65535 or unparsable gives "65535",
                    // below 1 gives "1", and the field is updated through post.
                    if (isAbovePortRange(port)) {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_1));
                        port = "65535";
                        et_dicom_storefile_port.post(() -> et_dicom_storefile_port.setText("65535"));
                    } else if (Integer.parseInt(port) < 1) {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_2));
                        port = "1";
                        et_dicom_storefile_port.post(() -> et_dicom_storefile_port.setText("1"));
                    }
                    boolean isNumber = isNumeric(port);
                    if (!isNumber||port.equals("")){
                        loadingDialog.dismiss();
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(()->ToastUtil.showToast(BaseApplication.getInstance(), "端口号不能为空且必须为数字"));
                        return;
                    }

                    String dicomPort = port;
                    String sendfileDirName = SaveEcgDataUtil.CreateFileDir("vendor_send");
                    String receivefileDirName = SaveEcgDataUtil.CreateFileDir("vendor_receive");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The store test passes the PACS AE title captured during the
                            // UI-thread check.
                            int errorCode = JniDicomNetWork.getInstance().testStoreFile(hostUrl, dicomPort, aetitle,
                                   sendfileDirName,receivefileDirName);
                            ToastUtils.showShort(DicomInfoParseUtils.getDicomInfo(BaseApplication.getInstance(),errorCode));
                            loadingDialog.dismiss();
                        }
                    }).start();
                }
            });
        }
    };
    private final Runnable EmailTestRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on handler after the test's timeout delay; if success arrived first it stays
            // silent. removeCallbacks also drops any other pending post of this same runnable,
            // such as one from a second click.
            if (!isTestSuccessful) {
                ToastUtil.showToast(getActivity(), R.string.setting_text_email_verify_fail_tip);
                hideLoadingDialog();
            }
            handler.removeCallbacks(this);
        }
    };
    private TextWatcher onFtpUploadPathTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            KLog.i("MyTag", "textChange:" + s.toString());
            // Auto-mode text is never stored, so the manual path survives switching back and
            // forth.
            if (ftpConfigBen.getPathType() == FtpConfigBen.PATH_TYPE_MANUAL) {
                ftpConfigBen.setManualPath(s.toString());
            }
        }

    };
    private TextWatcher onServerIpTextWatcher       = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An invalid URL gets an error and leaves the bean unchanged; a valid one is stored as
            // the CardioT or the platform address according to Setting.CARDIOT.
            if (!RegularUtil.httpUrlMatch(s.toString())) {
                et_server_ip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
            } else {
                et_server_ip.setError(null);
                if (Setting.CARDIOT) {
                    mSystemSettingBean.setCardioTServerIP(s.toString());
                } else {
                    mCommunSettingBean.setServerIP(s.toString());
                }
            }
        }
    };
    private TextWatcher onFtpIpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text counts as valid here and is saved, so clearing the field clears the
            // stored FTP address; only non-empty text that fails ftpUrlMatch is rejected.
            if (!TextUtils.isEmpty(s.toString()) && !RegularUtil.ftpUrlMatch(s.toString())) {
                et_ftp_ip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
            } else {
                et_ftp_ip.setError(null);
                mCommunSettingBean.setFtpServerIP(s.toString());
            }
        }
    };
    private TextWatcher onFtpPortTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The port is stored as typed; range checks and clamping happen only in the FTP test,
            // whose write-back through post runs this watcher again.
            mCommunSettingBean.setFtpServerPort(s.toString());
        }
    };
    private TextWatcher onFtpUserNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // The user name is stored as typed, empty included.
            mCommunSettingBean.setFtpUserName(s.toString());
        }
    };
    private TextWatcher onFtpPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The FTP password is stored as typed on each change.
            mCommunSettingBean.setFtpPassword(s.toString());
        }
    };
    private TextWatcher onServerPortTextWatcher     = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Routed by Setting.CARDIOT like the IP watcher, but stored without validation.
            if (Setting.CARDIOT) {
                mSystemSettingBean.setCardioTServerPort(s.toString());
            } else {
                mCommunSettingBean.setServerPort(s.toString());
            }
        }
    };


    /**
     * E-mail test button, bound in initView and wired to onEmailTestClickListener.
     */
    private TextView btn_email_test;

    // 编辑框监听
    private final TextWatcher sendEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //这里是防止 出现 00开头的数据
            int MAX = 1;
            if (s.toString().length() > MAX && String.valueOf(s.toString().charAt(0)).equals("0") && !String.valueOf(s.toString().charAt(1)).equals(".")) {
                s = s.delete(0, 1);
            }
            // The address is stored even when invalid; empty text clears the error, and non-empty
            // text that fails isValidEmail gets one.
            mSystemSettingBean.setSendEmail(s.toString());
            if (s.toString().length() < MAX) {
                et_send_email.setError(null);
            } else {
                if (!InfoVerify.isValidEmail(s.toString())) {
                    et_send_email.setError(getString(R.string.setting_text_coumun_setting_email_format_err_tip));
                }
            }
        }
    };
    private final TextWatcher sendEmailPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 编辑已隐藏的密码时先清空，并改为明文显示
            if (et_email_password.isFocused() && et_email_password.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                et_email_password.getText().clear();
                et_email_password.setTransformationMethod(null);
            }
            // The password is stored on every change, including when it has just been cleared.
            mSystemSettingBean.setSendEmailPassword(s.toString());
        }
    };
    private final TextWatcher receiveEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //这里是防止 出现 00开头的数据
            int count = 1;
            // Same leading-zero and validation rule as the sender address, applied to the receiver
            // address.
            if (s.toString().length() > count && String.valueOf(s.toString().charAt(0)).equals("0") && !String.valueOf(s.toString().charAt(1)).equals(".")) {
                s = s.delete(0, 1);
            }
            mSystemSettingBean.setReceiveEmail(s.toString());
            if (s.toString().length() < count) {
                et_receive_email.setError(null);
            } else {
                if (!InfoVerify.isValidEmail(s.toString())) {
                    et_receive_email.setError(getString(R.string.setting_text_coumun_setting_email_format_err_tip));
                }
            }
        }
    };

    private final View.OnClickListener onEmailSendFormatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (getActivity() != null)
                Utils.showPopMenu(getActivity(), view, Gravity.BOTTOM, emailSendFormatItems, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopUtil.getInstance().dismissPopWindow();
                        // Same lookup as the report formats: each e-mail format entry's enum type
                        // must be a Format ordinal, and reselecting the shown name does nothing.
                        int itemEnumType = emailSendFormatItems.get(position).getEnumType();
                        CommunSettingEnum.Format format = CommunSettingEnum.Format.values()[itemEnumType];
                        if (!format.getName().equals(btn_email_select_format.getText().toString())) {
                            btn_email_select_format.setText(format.getName());
                            mSystemSettingBean.setSendEmailImgFormat(format);
                        }
                    }
                }, () -> {

                });
        }
    };
    private final View.OnClickListener onEmailPasswordTipClickListener     = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                // Shows the password help text in a simple alert, only while attached to an
                // activity.
                DialogSystemUtil.alertTipSimple(getActivity(), getString(R.string.setting_text_coumun_setting_send_email_password_tip));
            }
        }
    };

    private final View.OnClickListener onSwitchAutoSendEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KLog.d("mail-debug ", v.isSelected());
            // Both lines read the state from before the click, so the stored value matches the new
            // selection: an unselected switch stores true and becomes selected.
            mSystemSettingBean.setAutoSendEmail(!v.isSelected());
            v.setSelected(!v.isSelected());
        }
    };
    private final View.OnClickListener onEmailTestClickListener           = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }
            et_email_password.clearFocus();

            String sendEmail = et_send_email.getText().toString().trim();
            String sendPassword = et_email_password.getText().toString().trim();
            // Reset before any check, so a success from an earlier test cannot suppress this
            // test's timeout toast.
            isTestSuccessful = false;

            // Network availability is checked first; when checkNetToast returns false, nothing
            // else runs.
            if (!NetUtil.checkNetToast()) {
                return;
            }
            // Order of checks: sender empty, password empty, sender format; the receiver address
            // is not checked. verifyEmail later receives the whole bean, so it uses the stored
            // values rather than the trimmed strings checked here.
            if (TextUtils.isEmpty(sendEmail)) {
                ToastUtil.showToast(getActivity(), getString(R.string.setting_text_coumun_setting_send_email_null_tip));
                return;
            } else if (TextUtils.isEmpty(sendPassword)) {
                ToastUtil.showToast(getActivity(), getString(R.string.setting_text_check_email_pwd_input_tip));
                return;
            } else if (!InfoVerify.isValidEmail(sendEmail)) {
                ToastUtil.showToast(getActivity(), getString(R.string.setting_text_coumun_setting_email_format_err_tip));
                return;
            }
            //显示加载进度
            showLoadingDialog(R.string.setting_text_wifi_connect_ing, null);
            // 设置测试失败超时定时器
            handler.postDelayed(EmailTestRunnable, emailTestDialogHideTime);
            //这里回调,邮箱登录验证
            EmailManager.getInstance().verifyEmail(mSystemSettingBean, new EmailKit.GetAuthCallback() {

                @Override
                public void onSuccess() {
                    // On success the dialog closes, the password is masked (arming the
                    // clear-on-edit rule) and the timeout is cancelled; the toast is shown only
                    // while an activity is attached.
                    hideLoadingDialog();
                    isTestSuccessful = true;
                    et_email_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    if (handler != null) {
                        handler.removeCallbacks(EmailTestRunnable);
                    }
                    if (getActivity() == null)
                        return;
                    ToastUtil.showToast(getActivity(), R.string.setting_text_email_verify_successful_tip);
                }

                @Override
                public void onFailure(String error) {
                    // The timer is cancelled first. An error containing "535" anywhere gets the
                    // detailed toast; otherwise the text is compared exactly with two localized
                    // strings, so those branches match only when the callback returns that
                    // resource text; anything else gets the generic failure toast.
                    hideLoadingDialog();
                    if (handler != null) {
                        handler.removeCallbacks(EmailTestRunnable);
                    }
                    if (getActivity() == null)
                        return;
                    KLog.d("mail-debug 验证失败", error);
                    //这里说明账号或密码错误
                    if (error.contains("535")) {
                        ToastUtil.showToast(getActivity(), R.string.setting_text_email_verify_fail_detailed_tip);
                    } else if (error.equals(getString(R.string.setting_text_not_support_email_tip))) {
                        ToastUtil.showToast(getActivity(), getString(R.string.setting_text_not_support_email_tip));
                    } else if (error.equals(getString(R.string.setting_text_coumun_setting_send_email_password_tip))) {
                        ToastUtil.showToast(getActivity(), getString(R.string.setting_text_coumun_setting_send_email_password_tip));
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.setting_text_email_verify_fail_tip);
                    }
                }
            });

        }
    };

    @Override
    public void notify(String name, Object obj, Object userData) {
        // Both restore notifications rerun initData, which fetches the beans again from
        // SettingManager and refills every field; other names lead to no action.
        if (name.equals("notify_setting_restore_default")) {

            initData();
        }else if (name.equals("notify_restore_the_settings_before_the_demo_mode")){

            initData();
        }
    }

    /**
     * Opens the raw resource, creates the target directory with any missing parents, and hands the
     * stream to readInputStream with the joined file path.
     */
    public static void copyFilesFromRaw(Context context, int id, String fileName, String storagePath){
        InputStream inputStream = context.getResources().openRawResource(id);
        File file = new File(storagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        readInputStream(storagePath + SEPARATOR + fileName, inputStream);
    }

    public static void readInputStream(String storagePath, InputStream inputStream){
        File file = new File(storagePath);
        try {
            // The copy happens only when the target file does not yet exist, so an existing copy
            // is kept; the buffer is sized from available() and filled chunk by chunk, and I/O
            // errors are only printed.
            if (!file.exists()) {
                // 1.建立通道对象
                FileOutputStream fos = new FileOutputStream(file);
                // 2.定义存储空间
                byte[] buffer = new byte[inputStream.available()];
                // 3.开始读文件
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {// 循环从输入流读取
                    // buffer字节
                    fos.write(buffer, 0, length);// 将读取的字节写入输出流
                }
                fos.flush();// 刷新缓冲区
                // 4.关闭流
                fos.close();
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
