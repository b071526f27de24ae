/*
 * Lets the user change their password, either through a remote request or by saving a local value.
 * onCreateView inflates the layout, and initView mounts a top bar and wires the save and
 * keyboard-hiding listeners. Saving first checks the three fields in order. When the diagnostic
 * mode is NET_MODE and Setting.CARDIOT is set, it compares the old password with the logged-in
 * user's stored password, sends MD5 digests through RemoteDiagnosisCardIotManager, and on success
 * persists the new password into the login info and the historical users. Otherwise it checks the
 * old password against Const.MAIN_AUTH_PWD and writes the new one through AppConfig.
 */
package com.taltarex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.dallatec.manager.RemoteDiagnosisCardIotManager;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class SettingChangePwdFragment extends BaseSimpleFragment {

    /**
     * Filled by initView; the save listener reads them, so onCreateView must have run before any
     * click.
     */
    EditText et_old_pwd, et_new_pwd, et_new_pwd_again;
    private TextView btn_changePwd;

    /**
     * Created on the first network save and reused after that; both request callbacks dismiss it.
     */
    AlertDialog loadingDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain topbarLayout, layout_root and the three password fields, because
        // initView looks them up by id.
        mView = inflater.inflate(R.layout.setting_change_pwd_fragment, container, false);
        initView(mView);
        return mView;
    }

    /**
     * Only delegates; it holds no cleanup of the dialog or the pending request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View v) {
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        AppTopbarFragment fragment = new AppTopbarFragment();
        Bundle bundle = new Bundle();
        // The page kind travels as an enum ordinal int, so the reader must map it back with the
        // same enum order.
        bundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        bundle.putParcelable("patientInfoBean", patientInfoBean);
        bundle.putString("pageTitle", getString(R.string.setting_text_sys_change_pwd));
        fragment.setArguments(bundle);
        // The top bar fragment is placed into the topbarLayout container of this fragment's view.
        replaceFragment(R.id.topbarLayout, fragment);

        et_old_pwd = (EditText) v.findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) v.findViewById(R.id.et_new_pwd);
        et_new_pwd_again = (EditText) v.findViewById(R.id.et_new_pwd_again);
        btn_changePwd = (TextView) v.findViewById(R.id.btn_changePwd);
        LinearLayout layout_root = (LinearLayout) v.findViewById(R.id.layout_root);
        // Tapping blank space in the root layout hides the soft keyboard.
        layout_root.setOnClickListener(onHideSoftClickListener);
        btn_changePwd.setOnClickListener(onSaveClickListener);
    }

    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the first failing check shows a toast. For example, with the old field filled
            // and the new field empty, the newpwd_empty toast appears whatever the third field
            // holds.
            if (TextUtils.isEmpty(et_old_pwd.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_oldpwd_empty);
            } else if (TextUtils.isEmpty(et_new_pwd.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_newpwd_empty);
            } else if (TextUtils.isEmpty(et_new_pwd_again.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_newpwdagain_empty);
            } else if (!et_new_pwd.getText().toString().equals(et_new_pwd_again.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_newpwd_notequal);
            } else if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE && Setting.CARDIOT) {
                // The typed old password is compared with the password cached in LoginInfoBean
                // before any request is made.
                if (!et_old_pwd.getText().toString().equals(LoginManager.getInstance().getLoginInfoBean().getPassword())) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_oldpwd_error);
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        // Each password is hashed with EncodeMD5 before sending, while the user
                        // name is sent unchanged.
                        json.put("originalPassword", EncodeMD5.getMd5(et_old_pwd.getText().toString()));
                        json.put("newPassword", EncodeMD5.getMd5(et_new_pwd.getText().toString()));
                        json.put("confirmPassword", EncodeMD5.getMd5(et_new_pwd_again.getText().toString()));
                        json.put("userName", LoginManager.getInstance().getLoginInfoBean().getUserName());
                        if (loadingDialog == null) {
                            loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.app_lode_ing, null);
                        } else {
                            // Showing only when hidden keeps repeated taps from re-showing an
                            // already visible dialog.
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                        // Both callbacks move their view and dialog work onto the UI thread with
                        // runOnUiThread.
                        RemoteDiagnosisCardIotManager.getInstance().changePassword(getContext(), json.toString(),
                                new CallBackCommon() {
                                    @Override
                                    public void callBackSuccess(Object o) {
                                        // If the fragment is detached, getActivity() is null and
                                        // the toast and password persistence are skipped.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(() -> {
                                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_success);
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                }
                                                LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
                                                if (null != loginInfoBean) {
                                                    // The new password is stored as typed in the login
                                                    // config, then placed into the historical users map
                                                    // under the user name, and the whole temporary
                                                    // config is written back.
                                                    loginInfoBean.setPassword(et_new_pwd.getText().toString());
                                                    LoginManager.getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), loginInfoBean);
                                                    SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers().put(loginInfoBean.getUserName(), loginInfoBean);
                                                    SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().getConfigBeanTemp());
                                                }
                                            });
                                        }
                                        // Called outside the posted block, so it runs even when
                                        // getActivity() returned null, and it may run before the
                                        // posted UI work.
                                        finish(true);
                                    }

                                    @Override
                                    public void callBackFail(Object o) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(() -> {
                                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_failure);
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                }
                                            });
                                        }
                                    }
                                });
                    } catch (Exception ex) {
                        // Errors from building the JSON or starting the request are only printed.
                        ex.printStackTrace();
                    }
                }
            } else {
                //本地模式；
                if (!Const.MAIN_AUTH_PWD.equals(et_old_pwd.getText().toString())) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_oldpwd_error);
                } else {
                    // Uses the confirmation field, which equals the new field after the earlier
                    // equality check.
                    AppConfig.setConfig(getActivity(), "appConfigLocalPassword", et_new_pwd_again.getText().toString());
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_sys_change_pwd_success);
                    finish(true);
                }
            }
        }
    };


    private View.OnClickListener onHideSoftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                // Hides the keyboard for the host activity, which is skipped when the fragment is
                // detached.
                Util.closeSoftInput(getActivity());
            }
        }
    };


}
