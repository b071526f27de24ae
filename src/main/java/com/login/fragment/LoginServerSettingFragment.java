/*
 * Lets the user pick one of two AI servers, CardioT or the platform, and edit and test the IP and
 * port used for it. The selected state of the two choice buttons is the shared state:
 * `initServerText` sets it and fills the fields from `SettingManager`'s temporary config bean, and
 * `saveSettingState` reads it back to decide which bean fields get written. The Test button checks
 * the IP, saves, then on a worker thread clamps the port, builds a URL through `SettingUtil` and
 * posts a small JSON body, reporting the outcome by toast. The Save button clamps the port, saves,
 * clears any stored login, and closes the fragment.
 */
package com.login.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.fragment.BaseSimpleFragment;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.RegularUtil;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.utils.SettingUtil;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.json.JSONObject;

public class LoginServerSettingFragment extends BaseSimpleFragment {

    /**
     * After `initServerText` runs, exactly one of these two buttons is selected. Which one decides
     * whether test and save use the CardioT fields or the platform fields.
     */
    private TextView btn_check_ai_cardiot;
    private TextView btn_check_ai_platform;
    /**
     * The IP field is checked with `RegularUtil.httpUrlMatch` on every edit (shown as an inline
     * error) and again before test or save (shown as a toast that blocks the action).
     */
    private EditText et_server_ip;
    private EditText et_server_port;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `mView` is a field inherited from `BaseSimpleFragment`, so the base class can reach the
        // inflated layout.
        mView = inflater.inflate(R.layout.login_server_setting_fragment, container, false);
        initView(mView);
        return mView;
    }


    /**
     * Finds the views, attaches every listener, and then selects a server from the saved config,
     * so the fields show stored values before the user touches anything.
     */
    private void initView(View contentView) {
        TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        TextView btnTest = (TextView) contentView.findViewById(R.id.btn_test);
        TextView btnSave = (TextView) contentView.findViewById(R.id.btn_save);
        LinearLayout layoutRoot = (LinearLayout) contentView.findViewById(R.id.layout_root);
        btn_check_ai_cardiot = (TextView) contentView.findViewById(R.id.btn_check_ai_cardiot);
        btn_check_ai_platform = (TextView) contentView.findViewById(R.id.btn_check_ai_platform);
        et_server_ip = (EditText)contentView.findViewById(R.id.et_server_ip);
        et_server_port = (EditText)contentView.findViewById(R.id.et_server_port);


        et_server_ip.addTextChangedListener(onServerIpTextWatcher);
        et_server_port.addTextChangedListener(onServerPortTextWatcher);
        btnCancel.setOnClickListener(onCancelClickLisener);
        btnTest.setOnClickListener(onIpTestClickLisener);
        btnSave.setOnClickListener(onSaveClickLisener);

        layoutRoot.setOnClickListener(onHideSoftClickLisener);
        btn_check_ai_platform.setOnClickListener(onPlatformClickListener);
        btn_check_ai_cardiot.setOnClickListener(onCardIotClickListener);

        // Only the value CARDIOT selects the CardioT button; any other stored value shows the
        // platform option.
        initServerText(SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer() == CommunSettingEnum.AiServer.CARDIOT);
    }

    /**
     * 初始化服务器界面文本内容
     */
    private void initServerText(boolean isCardioT) {
        //设置选中状态
        btn_check_ai_cardiot.setSelected(isCardioT);
        // The two selections are always set as opposites, which keeps the either/or branch in
        // `saveSettingState` well defined.
        btn_check_ai_platform.setSelected(!isCardioT);

        String serverIP;
        String serverPort;
        if (isCardioT) {
            serverIP = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerIP();
            serverPort = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerPort();
        } else {
            serverIP = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerIP();
            serverPort = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerPort();
        }
        et_server_ip.setText(serverIP);
        // `TextUtils.isEmpty` is true for null, so a missing stored port shows as an empty field
        // rather than being passed as null.
        serverPort = TextUtils.isEmpty(serverPort) ? "" : serverPort;
        et_server_port.setText(serverPort);
    }

    //保存状态
    private void saveSettingState() {
        // The server choice itself is always stored in the `CommunSettingBean`. The address goes
        // to the `CommunSettingBean` for the platform and to the `SystemSettingBean` for CardioT.
        // `Setting.CARDIOT` mirrors the choice globally, and the test response handler reads it
        // later.
        if (btn_check_ai_platform.isSelected()) {
            Setting.CARDIOT = false;
            SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setAiServer(CommunSettingEnum.AiServer.PLATFORM);
            SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setServerIP(et_server_ip.getText().toString());
            SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setServerPort(et_server_port.getText().toString());
        } else {
            Setting.CARDIOT = true;
            SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setAiServer(CommunSettingEnum.AiServer.CARDIOT);
            SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setCardioTServerIP(et_server_ip.getText().toString());
            SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setCardioTServerPort(et_server_port.getText().toString());
        }
        // Writes the whole temporary bean to storage. Both Test and Save reach this, so a test
        // also persists the fields.
        SettingManager.getInstance().newWriteConfig(getContext(),SettingManager.getInstance().getConfigBeanTemp());
    }

    //解析端口, 无法解析时返回越界值以便按范围处理
    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return port.trim().startsWith("-") ? 0 : Integer.MAX_VALUE;
        }
    }

    //Platform
    private View.OnClickListener onPlatformClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the option that is already selected does nothing. Switching reloads both
            // fields from the stored values of the other server, so unsaved typing is replaced.
            if (!btn_check_ai_platform.isSelected()) {
                initServerText(false);
            }
        }
    };

    //CardioT
    private View.OnClickListener onCardIotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_ai_cardiot.isSelected()) {
                initServerText(true);
            }
        }
    };

    //ip测试响应事件
    private View.OnClickListener onIpTestClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These are the same IP checks as Save, so a test never runs with an empty or
            // unmatched address.
            if (TextUtils.isEmpty(et_server_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_empty);
                return;
            }
            if (!RegularUtil.httpUrlMatch(et_server_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_print_net_ip_not_match);
                return;
            }
            // Persists the fields as typed, including a port not yet clamped, before the progress
            // dialog opens and the request starts.
            saveSettingState();
            final AlertDialog loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.setting_text_report_setting_report_ip_connecting, null);

            // The port clamping and the request run on a `ThreadManager` worker. Any view or toast
            // change from here is posted back with `runOnUiThread`, and only when the fragment is
            // still attached.
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    final String ip = et_server_ip.getText().toString();
                    String port = et_server_port.getText().toString();
                    if (!TextUtils.isEmpty(port)) {
                        // parsePort maps input that is not a plain integer, or values beyond int
                        // range such as "99999999999", to an out-of-range value, so it is clamped
                        // below instead of throwing.
                        if (parsePort(port) > 65535) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_1));
                            }
                            port = "65535";
                            // views may only be touched on the UI thread
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> et_server_port.setText("65535"));
                            }
                        } else if (parsePort(port) < 1) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_2));
                            }
                            port = "1";
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> et_server_port.setText("1"));
                            }
                        }
                    }
                    // The test URL is built from the IP, the clamped port and whether CardioT is
                    // selected, so the same address can give different URLs for the two servers.
                    String url = SettingUtil.getTestServerUrl(ip, port, btn_check_ai_cardiot.isSelected());
                    try {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The request type depends on the selected server. The version code
                            // and name are fixed values sent with every test.
                            jsonObject.put("type", SettingUtil.getCheckUpgradeType(btn_check_ai_cardiot.isSelected()));
                            jsonObject.put("versionCode", 1);
                            jsonObject.put("versionName", "0.0.0.1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        KLog.d("Gavin", jsonObject.toString());
                        // The result arrives through the `RawResponseHandler`. Both the success
                        // and failure callbacks dismiss the progress dialog before showing a
                        // toast.
                        OkHttpNetUtils.get().postJson(getContext(), url, jsonObject.toString(), new RawResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                loadingDialog.dismiss();
                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connected);
                            }

                            @Override
                            public void onFailure(int statusCode, String rawJsonResponse) {
                                loadingDialog.dismiss();
                                // A 602 status is reported as connected only when
                                // `Setting.CARDIOT` is false, which `saveSettingState` just set
                                // when the platform was selected. For CardioT, a 602 is reported
                                // as a failure.
                                if (statusCode == 602 && !Setting.CARDIOT) {
                                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connected);
                                    return;
                                }
                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while building or sending the request closes the dialog
                        // and shows the failure toast on the UI thread, so the dialog does not
                        // stay open.
                        KLog.e(Log.getStackTraceString(e));
                        loadingDialog.dismiss();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail));
                        }
                    }
                }
            });
        }
    };

    //保存响应事件
    private View.OnClickListener onSaveClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save is refused with a toast when the IP is empty or does not match the address
            // pattern; nothing is clamped or written then.
            if (TextUtils.isEmpty(et_server_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_empty);
                return;
            }
            if (!RegularUtil.httpUrlMatch(et_server_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_print_net_ip_not_match);
                return;
            }
            String port = et_server_port.getText().toString();
            if (!TextUtils.isEmpty(port)) {
                // parsePort is evaluated again in the else-if branch. A non-numeric or too-long
                // port is treated as out of range and clamped before anything is saved.
                if (parsePort(port) > 65535) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_1));
                    }
                    port = "65535";
                    et_server_port.setText(port);
                } else if (parsePort(port) < 1) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_port_tip_2));
                    }
                    port = "1";
                    et_server_port.setText(port);
                }
            }

            // Runs only after clamping, so the stored port is always empty or in the range 1 to
            // 65535.
            saveSettingState();

            ToastUtil.showToast(BaseApplication.getInstance(), R.string.main_text_save_success);
            //切换服务器,退出登录
            if (LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance()) != null) {
                LoginManager.getInstance().setLogin(false);
                LoginInfoBean loginInfoBean = new LoginInfoBean();
                loginInfoBean.setUserName("");
                loginInfoBean.setPassword("");
                LoginManager.getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), loginInfoBean);
                Setting.APP_TOKEN = "";
                // This changes the temporary bean after `saveSettingState` has already written it.
                // That is why the config is written a second time below.
                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                // Observers of "notify_login_status_changed" are told the login state changed,
                // with no payload.
                ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().getConfigBeanTemp());
            }
            // Closes the fragment whether or not a login was cleared.
            finish(false);
        }
    };

    //取消响应事件
    private View.OnClickListener onCancelClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves without calling `saveSettingState`, so edits made since the last test or save
            // are not written.
            finish(false);
        }
    };

    //隐藏软键盘响应事件
    private View.OnClickListener onHideSoftClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the root layout hides the soft keyboard. The check skips this once the
            // fragment is detached from its activity.
            if (getActivity() != null) {
                Util.closeSoftInput(getActivity());
            }
        }
    };


    //监听IP输入框
    private TextWatcher onServerIpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. It sets an inline error while the text fails `httpUrlMatch`
            // and clears it with null as soon as it matches.
            if (!RegularUtil.httpUrlMatch(s.toString())) {
                et_server_ip.setError(getString(R.string.setting_text_report_setting_print_net_ip_not_match));
            } else {
                et_server_ip.setError(null);
            }
        }
    };

    //监听Port输入框
    private TextWatcher onServerPortTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        // The port is not checked while typing. Its range is enforced only when Test or Save is
        // pressed.
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
