/*
 * Drives the app's login screen, which offers either a server login with username and password or
 * a local login checked against a stored numeric password, plus an emergency entry that skips
 * login. Clicks on the login button validate input, then either run the server login on a
 * background thread or compare the local password directly, and in both cases post a result
 * message to a handler. The handler, on the UI thread, turns the result into success, an offline
 * login for a known user, a network settings dialog or a toast. Every success path passes through
 * jumpMain, which sets the flag that stops onDestroy from shutting the whole app down.
 */
package com.login.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.config.AppConfig;
import com.lib.common.util.Setting;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.Reachability;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.lib.common.utils.WeakHandler;
import com.login.adapter.UserListAdapter;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.activity.MainActivity;
import com.main.entity.PopItemBean;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginFragment extends BaseSimpleFragment {
    EditText et_login_username, et_login_password_server, et_login_password_local;
    private CheckBox checkbox_rememberPwd;
    private LinearLayout layout_userName;
    private boolean rememberPsd;

    /**
     * Message codes sent to mHandler; the login callbacks and the local password check both report
     * through these two values so one handler decides the outcome.
     */
    int LOGIN_SUCCESS = 0x0001;
    int LOGIN_FAIL = 0x0000;

    /**
     * Set only by jumpMain; while it stays false, destroying this fragment is treated as leaving
     * the app.
     */
    private boolean enterAppMain=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.login_fragment, null);
        initView(mView);
        initData();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * If the user never reached the main screen, closing the login screen also tears down the ECG
     * manager and exits the application.
     */
    @Override
    public void onDestroy() {
        if(!enterAppMain){
            MainEcgManager.getInstance().destroy();
            AppManager.AppExit(getContext());
        }
        super.onDestroy();
    }

    public String getToolbarTitle() {
        return null;
    }



    /**
     * Wires every control, loads the remember-password preference (default true) and the stored
     * local password, and forces server mode as the starting state before initData runs.
     */
    public void initView(View mRootView) {
        mRootView.findViewById(R.id.emergencyUseModeButton).setOnClickListener(emergencyUseOnClickListener);
        final TextView loginButton = mRootView.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(loginOnClickListener);
        et_login_username = mRootView.findViewById(R.id.et_login_username);
        et_login_password_server = mRootView.findViewById(R.id.et_login_password_server);
        et_login_password_local = mRootView.findViewById(R.id.et_login_password_local);
        layout_userName = mRootView.findViewById(R.id.layout_userName);
        final TextView btn_server_setting = mRootView.findViewById(R.id.btn_server_setting);
        final TextView btn_local_login = mRootView.findViewById(R.id.btn_local_login);
        final TextView btn_server_login = mRootView.findViewById(R.id.btn_server_login);
        final ImageView btn_userList = mRootView.findViewById(R.id.btn_userList);
        btn_server_setting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        checkbox_rememberPwd = mRootView.findViewById(R.id.checkbox_rememberPwd);

        btn_server_setting.setOnClickListener(serverSettingOnClickListener);
        btn_userList.setOnClickListener(userListOnClickListener);

        // The checkbox reflects only this app-level flag; picking a user from the history list can
        // later override the checked state with that user's own setting.
        rememberPsd = AppConfig.getConfigBoolean(BaseApplication.getInstance(), "appConfigRememberPassword", true);
        checkbox_rememberPwd.setChecked(rememberPsd);
        checkbox_rememberPwd.setOnCheckedChangeListener(onRememberPsdCheckedListener);
        // Server mode is written into the temporary config here so that checks made before any tab
        // click, such as initData's, see network mode.
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);

        // The mode switch row is hidden, so the local/server buttons stay reachable only through
        // code such as the performClick below.
        mRootView.findViewById(R.id.switchLoginWayLayout).setVisibility(View.GONE);
        btn_local_login.setSelected(false);
        btn_server_login.setSelected(true);
        checkbox_rememberPwd.setVisibility(View.VISIBLE);
        layout_userName.setVisibility(View.VISIBLE);
        btn_server_setting.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.app_login_login);
        et_login_password_local.setVisibility(View.GONE);

        LinearLayout mainItemLayout = mRootView.findViewById(R.id.mainItemLayout);
        mainItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.closeSoftInput(getActivity());
            }
        });

        // Switches the form to local authorisation: hides username, remember-password and server
        // settings, shows the local password field and records LOCAL_MODE.
        btn_local_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.closeSoftInput(getActivity());
                btn_local_login.setSelected(true);
                btn_server_login.setSelected(false);
                checkbox_rememberPwd.setVisibility(View.GONE);
                layout_userName.setVisibility(View.GONE);
                btn_server_setting.setVisibility(View.GONE);
                loginButton.setText(R.string.app_login_login_auth);
                // numeric password input
                et_login_password_local.setInputType(18);
                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                et_login_password_local.setVisibility(View.VISIBLE);
                et_login_password_server.setVisibility(View.GONE);

                // The config file is written on a worker thread so the click does not block on
                // disk; the in-memory temp config is already updated, so the login listener sees
                // the new mode at once.
                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().getConfigBeanTemp());
                    }
                });

            }
        });

        // Mirror of the local tab: restores the username and server password fields and records
        // NET_MODE, then persists the config in the background.
        btn_server_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.closeSoftInput(getActivity());
                btn_local_login.setSelected(false);
                btn_server_login.setSelected(true);
                checkbox_rememberPwd.setVisibility(View.VISIBLE);
                layout_userName.setVisibility(View.VISIBLE);
                btn_server_setting.setVisibility(View.VISIBLE);
                loginButton.setText(R.string.app_login_login);
                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                et_login_password_local.setVisibility(View.GONE);
                et_login_password_server.setVisibility(View.VISIBLE);

                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().getConfigBeanTemp());
                    }
                });
            }
        });
        // Runs the server tab handler once so the view state and the saved config agree with
        // server mode from the start.
        btn_server_login.performClick();

        // The stored local password replaces the constant for the rest of the process, keeping the
        // constant as the fallback when nothing is stored; the login listener compares against
        // this same field.
        Const.MAIN_AUTH_PWD = AppConfig.getConfigString(BaseApplication.getInstance(), "appConfigLocalPassword", Const.MAIN_AUTH_PWD);
        et_login_password_local.setText(Const.MAIN_AUTH_PWD);
    }

    /**
     * Prefills the last saved user; the password is filled only when that record says it was
     * remembered, and the cursor is placed at the end of each text.
     */
    public void initData() {
        if(SettingManager.getInstance().isNetDiagnosisMode()){
            LoginInfoBean loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(getContext());
            // A record missing either name or password is ignored entirely, so the fields stay
            // empty rather than half filled.
            if (loginInfoBean != null&&loginInfoBean.getUserName()!=null&&loginInfoBean.getPassword()!=null) {
                et_login_username.setText(loginInfoBean.getUserName());
                et_login_username.setSelection(loginInfoBean.getUserName().length());
                if (loginInfoBean.isRecordPassword()) {
                    et_login_password_server.setText(loginInfoBean.getPassword());
                    et_login_password_server.setSelection(loginInfoBean.getPassword().length());
                }
            }
        }

    }


    /**
     * Runs on the thread that owns the handler, so UI work here is done on the main thread even
     * though the login callbacks come from a worker thread.
     */
    WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Hidden first for every outcome, including the local path, which posts here without
            // having shown a loading dialog.
            hideLoadingDialog();
            if (msg.what == LOGIN_SUCCESS) {
                LoginManager.getInstance().setOfflineLogin(false);
                LoginSuccess();
            } else if (msg.what == LOGIN_FAIL) {
                // An empty failure text falls back to the generic server failure string before it
                // is shown.
                String failedInfo = msg.obj.toString().trim();
                if (TextUtils.isEmpty(failedInfo)) {
                    failedInfo = BaseApplication.getInstance().getString(com.lib.common.R.string.server_failure);
                }
                LoginInfoBean loginInfoBeanTemp=null;
                // Looks up the typed username among users who logged in before, since only they
                // can fall back to offline login.
                HashMap<String, LoginInfoBean> historicalUsers = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers();
                for (String s : historicalUsers.keySet()) {
                    if (s.equals(et_login_username.getText().toString())) {
                        loginInfoBeanTemp=historicalUsers.get(s);
                        break;
                    }
                }
                // without network, a previously logged-in user is logged in offline
                String enteredPassword = et_login_password_server.getText().toString().trim();
                // Offline login needs all three: the failure text equals the network-bad string,
                // the user is in the history, and the typed password equals the stored one. For
                // example, a known user whose saved password matches what was typed, failing with
                // the network-bad text, is logged in with their stored token.
                if (getActivity().getString(R.string.app_tip_network_bad).equals(msg.obj.toString())&&loginInfoBeanTemp!=null
                        &&loginInfoBeanTemp.getPassword()!=null&&loginInfoBeanTemp.getPassword().equals(enteredPassword)) {
                    LoginManager.getInstance().setOfflineLogin(true);
                    LoginManager.getInstance().setLoginInfoBean(loginInfoBeanTemp);
                    if(loginInfoBeanTemp!=null){
                        Setting.APP_TOKEN=loginInfoBeanTemp.getToken();
                    }
                    // The offline user is saved again as the current login so later reads of the
                    // login config return this account.
                    LoginManager.getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), loginInfoBeanTemp);
                    LoginSuccess();
                    return false;
                }
                // A network failure that does not qualify for offline login sends the user to
                // network settings instead of showing a toast.
                if (getActivity().getString(R.string.app_tip_network_bad).equals(msg.obj.toString())) {
                    showNetSettingDialog();
                    return false;
                }
                ToastUtil.showToast(BaseApplication.getInstance(), failedInfo);
            }
            return false;
        }
    });
    /**
     * Marks the session as logged in and, when the current temporary patient has an upload id
     * longer than three characters, swaps it for a default patient and tells observers of the main
     * archive view.
     */
    private void LoginSuccess() {
        LoginManager.getInstance().setLogin(true);
        PatientInfoBean patientInfoBean=MainEcgManager.getInstance().getPatientInfoBeanTemp();
        if(patientInfoBean!=null&&patientInfoBean.getUploadId()!=null&&patientInfoBean.getUploadId().length()>3){
            patientInfoBean= PatientInfoManager.generateDefaultPatientInfo();
            MainEcgManager.getInstance().setPatientInfoBeanTemp(patientInfoBean);
            ObserverManager.getInstance().notify("notify_main_archives_update",null,patientInfoBean);
        }
        // Clears emergency mode, which the emergency button sets, so a real login never keeps that
        // flag.
        LoginManager.getInstance().setEmergencyUseMode(false);
        jumpMain();
        // The service info request runs after navigation has started and only when the auto-date
        // setting is on, on a worker thread.
        if(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getAutoDate()){
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    RemoteDiagnosisManager.getInstance().ServicesInfo();
                }
            });
        }
    }

    /**
     * Enters the main screen without any credentials, flagging emergency mode so the rest of the
     * app can tell this session apart.
     */
    View.OnClickListener emergencyUseOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoginManager.getInstance().setEmergencyUseMode(true);
            jumpMain();
        }
    };

    /**
     * Validates input for the active mode, then either starts the server login or checks the local
     * password; every result goes through mHandler rather than acting here.
     */
    View.OnClickListener loginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean netMode = SettingManager.getInstance().isNetDiagnosisMode();
            // The token is cleared before each attempt so a failed login does not leave the
            // previous session's token in place.
            Setting.APP_TOKEN = "";
            String username = et_login_username.getText().toString().trim();
            if (netMode&&TextUtils.isEmpty(username)) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_username_empty);
                return;
            }
            // The branch is chosen by the mode stored in the temporary config, which the two tab
            // buttons set, not by which fields are visible.
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                final String password = et_login_password_server.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_password_empty);
                    return;
                }else if(TextUtils.isEmpty(username)){
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_username_empty);
                    return;
                }
                // A known user may try to log in with no network, because the failure handler can
                // still accept them offline.
                boolean historical = false;
                HashMap<String, LoginInfoBean> loginInfoBeans = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers();
                for (String s : loginInfoBeans.keySet()) {
                    if (s.equals(username)) {
                        historical = true;
                        break;
                    }
                }
                // Without network and without history there is no way to succeed, so the settings
                // dialog opens and no loading dialog is shown.
                if (!Reachability.checkNetwork(BaseApplication.getInstance())&&!historical) {
                    showNetSettingDialog();
                    return;
                }
                showLoadingDialog(R.string.app_login_logining, null);
                if (!TextUtils.isEmpty(password)&&!TextUtils.isEmpty(username)) {
                    // The network login runs on the thread pool; its callbacks only post messages,
                    // so no view is touched off the main thread.
                    ThreadManager.execute(() -> LoginManager.getInstance().login(username, password, new CallBackCommon() {
                        @Override
                        public void callBackSuccess(Object obj) {
                            mHandler.sendEmptyMessage(LOGIN_SUCCESS);
                        }

                        @Override
                        public void callBackFail(Object obj) {
                            // The failure object is passed as-is; the handler compares its text
                            // with the network-bad string to pick offline login or the settings
                            // dialog.
                            Message message = Message.obtain();
                            message.what = LOGIN_FAIL;
                            message.obj = obj;
                            mHandler.sendMessage(message);
                        }
                    }));
                } else {
                    if (!TextUtils.isEmpty(password)&&TextUtils.isEmpty(username)) {
                        ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_username_empty);
                    } else {
                        ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_password_empty);
                    }
                }
            } else {
                // Local mode ignores the username and only compares the local password field with
                // the stored local password.
                final String password = et_login_password_local.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_password_empty);
                    return;
                }
                // Login state is set here as well as in LoginSuccess, so a failed local attempt
                // explicitly leaves the app logged out.
                if (password.equals(Const.MAIN_AUTH_PWD)) {
                    LoginManager.getInstance().setLogin(true);
                    mHandler.sendEmptyMessage(LOGIN_SUCCESS);
                } else {
                    LoginManager.getInstance().setLogin(false);
                    Message message = Message.obtain();
                    message.what = LOGIN_FAIL;
                    message.obj = getString(R.string.app_login_login_psd_err);
                    mHandler.sendMessage(message);
                }
            }
        }
    };


    /**
     * Opens the server settings page in the shared container activity.
     */
    View.OnClickListener serverSettingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonActivity.startCommonActivity(getActivity(), PageEnum.SERVER_SETTING, null);
        }
    };

    /**
     * Shows the history of users in a popup under the username row, flipping the arrow icon up
     * while it is open and back down on dismiss.
     */
    View.OnClickListener userListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ImageView view = (ImageView) v;
            view.setImageResource(R.mipmap.app_icon_arraw_top);
            HashMap<String, LoginInfoBean> loginInfoBeans = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers();
            final HashMap<String, LoginInfoBean> historicalUsers = loginInfoBeans;
            List<PopItemBean> alltagList = new ArrayList<>();
            // Each history key becomes an item whose name and id are both the username, listed in
            // the map's iteration order.
            for (String s : loginInfoBeans.keySet()) {
                alltagList.add(new PopItemBean(s, s, 0));
            }
            View contentView = View.inflate(getContext(), R.layout.preview_switch_lead, null);
            RecyclerView recyclerView = contentView.findViewById(R.id.rv_switch_lead);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            UserListAdapter leadSwitchAdapter = new UserListAdapter(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(leadSwitchAdapter);
            leadSwitchAdapter.addAll(alltagList);
            leadSwitchAdapter.setItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int position) {
                    PopUtil.getInstance().dismissPopWindow();
                    String username = ((PopItemBean) item).getName();
                    // The chosen item's name is the map key, so the full saved record is read back
                    // from the same map captured above.
                    LoginInfoBean loginInfoBean = historicalUsers.get(username);
                    if (loginInfoBean != null) {
                        et_login_username.setText(loginInfoBean.getUserName());
                        et_login_username.setSelection(loginInfoBean.getUserName().length());
                        // Picking a user sets the checkbox to that user's remembered flag, which
                        // fires the checkbox listener and so also updates the app-level
                        // preference.
                        checkbox_rememberPwd.setChecked(loginInfoBean.isRecordPassword());
                        if (loginInfoBean.isRecordPassword()) {
                            et_login_password_server.setText(loginInfoBean.getPassword());
                        } else {
                            // The password field is cleared when the chosen user did not save a
                            // password, so an earlier user's password is not left behind.
                            et_login_password_server.setText("");
                        }
                    }
                }
            });
            PopUtil.getInstance().showPopWindow(getActivity(), layout_userName, contentView, Gravity.BOTTOM, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    view.setImageResource(R.mipmap.app_icon_arraw_down);
                }
            }, true);
        }
    };

    /**
     * Persists only the preference flag; already saved user records keep their own
     * remembered-password value.
     */
    CompoundButton.OnCheckedChangeListener onRememberPsdCheckedListener = (buttonView, isChecked) -> AppConfig.setConfig(BaseApplication.getInstance(), "appConfigRememberPassword", isChecked);


    /**
     * Tells the user the login failed for network reasons; cancel only closes the dialog, OK opens
     * the network settings page.
     */
    final void showNetSettingDialog() {
        DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, R.string.app_login_fail_network_error, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, R.string.app_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startCommonActivity(getActivity(), PageEnum.NET_SETTING,new Bundle() );
            }
        });
    }


    /**
     * The flag is set before anything else so that destroying this fragment afterwards does not
     * exit the app; sampling starts before the main activity opens.
     */
    private void jumpMain() {
        enterAppMain=true;
        DetectManager.getInstance().startSample();
        startActivityAnim( new Intent(getActivity(), MainActivity.class),0,0);
        // The login screen finishes half a second later, after MainActivity has been started, with
        // no transition animation in either direction.
        BaseApplication.commonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                  finishAnim(0,0);
            }
        },500);

    }



}
