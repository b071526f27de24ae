/*
 * A login dialog that takes a user name and password, runs the login on a background thread
 * through LoginManager, and sends the result back through a WeakHandler. A success switches the
 * system settings to net mode, turns demo mode off, notifies observers and closes the dialog. A
 * failure can still end in an offline login, but only when the failure text is the network-bad
 * message and the typed credentials match the stored login config. The click listener shows the
 * loading dialog and the handler hides it, so loadingDialog is shared between the two. onCreate
 * must run before any listener fires, because the listeners read the edit-text fields that
 * initView assigns.
 */
package com.login.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beldenex.manager.PatientInfoManager;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.lib.common.BaseApplication;
import com.lib.common.R;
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
import com.lib.common.utils.WeakHandler;
import com.login.adapter.UserListAdapter;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.entity.PopItemBean;
import com.main.entity.event.ReFreshWorkModeEvent;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Keeps the owning Activity so it can post work to the UI thread, open other pages and show system
 * dialogs.
 */
public class UserLoginDialog extends Dialog {

    /**
     * Plain instance ints, not constants; the handler compares message.what against these values.
     */
    int LOGIN_SUCCESS = 1;
    int LOGIN_FAIL = 0;
    private boolean enterAppMain = false;

    /**
     * Messages from both login callbacks end here, and the loading dialog is hidden first whatever
     * the outcome.
     */
    WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            hideLoadingDialog();
            if (message.what == LOGIN_SUCCESS) {
                LoginManager.getInstance().setOfflineLogin(false);
                LoginSuccess();
            } else if (message.what == LOGIN_FAIL) {
                // The trimmed failure text is used for the toast; if it is empty, the generic
                // server-failure string is used instead.
                String failedInfo = message.obj.toString().trim();
                if (TextUtils.isEmpty(failedInfo)) {
                    failedInfo = BaseApplication.getInstance().getString(R.string.server_failure);
                }
                LoginInfoBean bean = null;
                // Without a stored user name and password the app falls back to local mode;
                // otherwise the stored bean is restored, net mode is set and the config is saved
                // on a background thread.
                if (LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance()) == null
                        || TextUtils.isEmpty(LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance()).getUserName())
                        || TextUtils.isEmpty(LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance()).getPassword())) {
                    SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                } else {
                    bean = LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance());
                    LoginManager.getInstance().setLoginInfoBean(bean);
                    SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                    ThreadManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(),
                                    SettingManager.getInstance().getConfigBeanTemp());
                        }
                    });
                }
                // Offline login needs all of these: the untrimmed failure text must equal the
                // network-bad string exactly, and the stored name and password must equal the
                // trimmed input. For example, stored "alice"/"pw" with typed " alice " and "pw"
                // passes.
                if (mContext.getString(com.main.R.string.app_tip_network_bad).equals(message.obj.toString())
                        && bean != null && !TextUtils.isEmpty(bean.getUserName())
                        && !TextUtils.isEmpty(bean.getPassword())
                        && bean.getUserName().equals(et_login_username.getText().toString().trim())
                        && bean.getPassword().equals(et_login_password_server.getText().toString().trim())) {
                    LoginManager.getInstance().setLoginInfoBean(bean);

                    if (bean != null) {
                        // Reuses the stored token, because the click handler cleared APP_TOKEN
                        // before the attempt.
                        Setting.APP_TOKEN = bean.getToken();
                    }
                    SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                    // Marks this session as offline; the success branch of the handler sets the
                    // flag back to false.
                    LoginManager.getInstance().setOfflineLogin(true);
                    LoginManager.getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), bean);
                    LoginSuccess();
                } else if (mContext.getString(com.main.R.string.app_tip_network_bad).equals(message.obj.toString())) {
                    if (Reachability.checkNetwork(getContext()))
                        ToastUtil.showToast(BaseApplication.getInstance(), com.main.R.string.error_connect_timeout);
                    else
                        showNetSettingDialog();
                } else {
                    // Any other failure shows the server's text, or the fallback chosen above.
                    ToastUtil.showToast(BaseApplication.getInstance(), failedInfo);
                }
            }
            // Returns false in every case, which marks the message as not handled by this
            // callback.
            return false;
        }
    });

    /**
     * Checks the input, decides whether an attempt is allowed, then starts the asynchronous login.
     */
    View.OnClickListener loginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean netMode = SettingManager.getInstance().isNetDiagnosisMode();
            // Clears any previous token so a failed attempt cannot leave a stale one in use.
            Setting.APP_TOKEN = "";

            String userName = et_login_username.getText().toString().trim();//用户名
            // An empty user name is only rejected here in net mode. In local mode it passes this
            // check, but the non-empty check further down still stops it.
            if (netMode && TextUtils.isEmpty(userName)) {
                ToastUtil.showToast(BaseApplication.getInstance(), com.main.R.string.app_login_username_empty);
                return;
            }
            String psd = et_login_password_server.getText().toString().trim();
            if (TextUtils.isEmpty(psd)) {
                ToastUtil.showToast(BaseApplication.getInstance(), com.main.R.string.app_login_password_empty);
                return;
            }
            boolean isOffline = false;
            // Historical users are keyed by user name. A match means the user has logged in
            // before, so the attempt may go ahead without a network.
            Set<String> users = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers().keySet();
            for (String userNameTmp : users) {
                if (userNameTmp.equals(userName)) {
                    isOffline = true;
                    break;
                }
            }
            // An attempt needs either a reachable network or a known historical user.
            if (Reachability.checkNetwork(BaseApplication.getInstance()) || isOffline) {
                // The loading dialog opens before the final input check, so the branches below
                // that reject the input must hide it again.
                showLoadingDialog(com.main.R.string.app_login_logining, null);
                if (!TextUtils.isEmpty(psd) && !TextUtils.isEmpty(userName)) {
                    // The login runs on a ThreadManager thread, so its callbacks post messages to
                    // mHandler rather than touching views.
                    ThreadManager.execute(() -> {
                        LoginManager.getInstance().login(userName, psd, new CallBackCommon() {
                            @Override
                            public void callBackSuccess(Object o) {
                                // On success the app sets net mode and clears the selected office,
                                // then saves the config and posts ReFreshWorkModeEvent on a
                                // separate background task. The success message is sent without
                                // waiting for that save to finish.
                                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(
                                        SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                                PatientInfoManager.getInstance().saveSelectedCheckOffice(getContext(), null);
                                ThreadManager.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(),
                                                SettingManager.getInstance().getConfigBeanTemp());
                                        EventBus.getDefault().post(new ReFreshWorkModeEvent());
                                    }
                                });
                                mHandler.sendEmptyMessage(LOGIN_SUCCESS);
                            }

                            @Override
                            public void callBackFail(Object obj) {
                                // The callback's object becomes msg.obj, and the handler reads it
                                // with toString().
                                Message msg = Message.obtain();
                                msg.what = LOGIN_FAIL;
                                msg.obj = obj;
                                mHandler.sendMessage(msg);
                            }
                        });
                    });
                } else if (!TextUtils.isEmpty(psd) && TextUtils.isEmpty(userName)) {
                    ToastUtil.showToast(BaseApplication.getInstance(), com.main.R.string.app_login_username_empty);
                    hideLoadingDialog();
                } else {
                    ToastUtil.showToast(BaseApplication.getInstance(), com.main.R.string.app_login_password_empty);
                    hideLoadingDialog();
                }
            } else {
                // There is no network and the user has no history, so the user is offered the
                // network settings page instead.
                showNetSettingDialog();
            }
        }
    };
    /**
     * Anchor view for the historical-user popup.
     */
    private LinearLayout layout_userName;
    private boolean rememberPsd;

    /**
     * Opens the server settings page; nothing in this dialog changes.
     */
    View.OnClickListener serverSettingOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CommonActivity.startCommonActivity(mContext, PageEnum.SERVER_SETTING, null);
        }
    };

    /**
     * Shows the historical users in a popup under the user-name row, with the arrow icon pointing
     * up while the popup is open.
     */
    View.OnClickListener userListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ImageView iv = (ImageView) v;
            iv.setImageResource(com.main.R.mipmap.app_icon_arraw_top);
            final HashMap<String, LoginInfoBean> historicalUsers = SettingManager.getInstance()
                    .getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers();
            List<PopItemBean> list = new ArrayList<>();
            Set<String> userSet = historicalUsers.keySet();
            // The list follows HashMap key order, so the users are not sorted.
            for (String user : userSet) {
                // The user name is passed as both of the first two PopItemBean arguments.
                list.add(new PopItemBean(user, user, 0));
            }
            View popView = View.inflate(getContext(), com.main.R.layout.preview_switch_lead, null);
            RecyclerView outRecyclerView = (RecyclerView) popView.findViewById(com.main.R.id.rv_switch_lead);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            UserListAdapter userListAdapter = new UserListAdapter(getContext());
            outRecyclerView.setLayoutManager(layoutManager);
            outRecyclerView.setAdapter(userListAdapter);
            userListAdapter.addAll(list);
            userListAdapter.setItemClickListener(new BaseAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(Object o, int pos) {
                    PopUtil.getInstance().dismissPopWindow();
                    PopItemBean popItemBean = (PopItemBean) o;
                    String userName = popItemBean.getName();
                    LoginInfoBean loginInfoBean = historicalUsers.get(userName);
                    if (loginInfoBean != null) {
                        et_login_username.setText(loginInfoBean.getUserName());
                        et_login_username.setSelection(loginInfoBean.getUserName().length());
                        checkbox_rememberPwd.setChecked(loginInfoBean.isRecordPassword());
                        // The stored password is filled in only when it was recorded; otherwise
                        // the field is cleared so the previous user's password does not stay.
                        if (loginInfoBean.isRecordPassword()) {
                            et_login_password_server.setText(loginInfoBean.getPassword());
                        } else {
                            et_login_password_server.setText("");
                        }
                    }
                }
            });
            // The dismiss listener sets the arrow back to point down, whether the popup closed by
            // a selection or otherwise.
            PopUtil.getInstance().showPopWindow(mContext, layout_userName, popView, Gravity.BOTTOM, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv.setImageResource(com.main.R.mipmap.app_icon_arraw_down);
                }
            }, true);
        }

    };

    private Activity mContext;
    EditText et_login_username;
    EditText et_login_password_server;
    private CheckBox checkbox_rememberPwd;
    /**
     * Every toggle writes the remember-password flag to AppConfig straight away.
     */
    CompoundButton.OnCheckedChangeListener onRememberPsdCheckedListener = (buttonView, isChecked) ->
            AppConfig.setConfig(BaseApplication.getInstance(),
                    "appConfigRememberPassword", isChecked);

    /**
     * A Dialog needs an Activity here, because mContext is used for runOnUiThread and for starting
     * pages.
     */
    public UserLoginDialog(@NonNull Activity context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Clears emergency mode, forces net mode and turns demo mode off in the in-memory config,
     * notifies the login and demo observers, then dismisses. dismiss() also posts the cancel-login
     * notification, so observers receive it after a successful login too.
     */
    private void LoginSuccess() {
        LoginManager.getInstance().setEmergencyUseMode(false);
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(
                SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean()
                .setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
        ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
        ObserverManager.getInstance().notify("notify_demo_status_changed", null, true);
        dismiss();
        LoginManager.getInstance().finishNotMainActivity();
    }

    /**
     * initView must run before initData, because initData writes into the edit texts that initView
     * finds.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), com.main.R.layout.login_dialog_fragment, null);
        setContentView(view);
        initView(view);
        initData();
    }

    public void initView(View view) {
        view.findViewById(com.main.R.id.emergencyUseModeButton).setOnClickListener(emergencyUseOnClickListener);
        TextView mFragmentLoginBtn = (TextView) view.findViewById(com.main.R.id.loginButton);
        mFragmentLoginBtn.setOnClickListener(loginOnClickListener);
        et_login_username = (EditText) view.findViewById(com.main.R.id.et_login_username);
        et_login_password_server = (EditText) view.findViewById(com.main.R.id.et_login_password_server);
        layout_userName = (LinearLayout) view.findViewById(com.main.R.id.layout_userName);
        TextView mFragmentServerSetting = (TextView) view.findViewById(com.main.R.id.btn_server_setting);
        ImageView btn_userList = (ImageView) view.findViewById(com.main.R.id.btn_userList);
        // Underlines the server-setting text through its Paint flags.
        mFragmentServerSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        checkbox_rememberPwd = (CheckBox) view.findViewById(com.main.R.id.checkbox_rememberPwd);
        mFragmentServerSetting.setOnClickListener(serverSettingOnClickListener);
        btn_userList.setOnClickListener(userListOnClickListener);
        // The remember-password setting defaults to true when it has never been saved.
        rememberPsd = AppConfig.getConfigBoolean(BaseApplication.getInstance(),
                "appConfigRememberPassword", true);
        // The checked state is set before the listener is attached, so opening the dialog does not
        // write the config again.
        checkbox_rememberPwd.setChecked(rememberPsd);
        checkbox_rememberPwd.setOnCheckedChangeListener(onRememberPsdCheckedListener);
        LinearLayout mainItemLayout = (LinearLayout) view.findViewById(com.main.R.id.mainItemLayout);
        // A tap on the background toggles the soft keyboard with the HIDE_NOT_ALWAYS flag.
        mainItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Prefills the fields from the stored login config, but only in net mode.
     */
    public void initData() {
        boolean netMode = SettingManager.getInstance().isNetDiagnosisMode();
        if (netMode) {
            LoginInfoBean loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(getContext());
            // If the bean, its name or its password is null, nothing is prefilled.
            if (loginInfoBean == null || loginInfoBean.getUserName() == null
                    || loginInfoBean.getPassword() == null) {
                return;
            }
            et_login_username.setText(loginInfoBean.getUserName());
            et_login_username.setSelection(loginInfoBean.getUserName().length());
            // The password is restored only when the stored bean says it was recorded, and the
            // cursor is placed at its end.
            if (loginInfoBean.isRecordPassword()) {
                et_login_password_server.setText(loginInfoBean.getPassword());
                et_login_password_server.setSelection(loginInfoBean.getPassword().length());
            }
        }
    }

    /**
     * 处理 离线使用 点击事件
     */
    View.OnClickListener emergencyUseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 设置紧急模式标志
            LoginManager.getInstance().setEmergencyUseMode(true);
        }
    };

    /**
     * Cancel does nothing; OK opens the network settings page with an empty Bundle.
     */
    final void showNetSettingDialog() {
        DialogSystemUtil.alertTip(mContext, com.main.R.string.app_tip, com.main.R.string.app_login_fail_network_error,
                com.main.R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                }, com.main.R.string.app_ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        CommonActivity.startCommonActivity(
                                mContext, PageEnum.NET_SETTING, new Bundle());
                    }
                });
    }

    /**
     * Always returns null.
     */
    public String getToolbarTitle() {
        return null;
    }

    /**
     * There is at most one loading dialog. It is created and cleared only inside runOnUiThread.
     */
    protected AlertDialog loadingDialog;

    /**
     * Posts the work to the UI thread, so it can be called from the login callbacks on any thread.
     * With no Activity it does nothing.
     */
    public void hideLoadingDialog() {
        if (mContext == null) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * A new progress dialog is created only when none exists, so repeated clicks do not stack
     * dialogs.
     */
    public void showLoadingDialog(int loadTitleResId, View.OnClickListener canCancelOnClickListener) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = DialogSystemUtil.showProgressDialog(mContext, loadTitleResId, canCancelOnClickListener);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ObserverManager.getInstance().notifyAsync("notify_click_cancel_login", null, null);
    }
}
