/*
 * Builds the account-management settings screen. It inflates the layout, puts in a top bar with
 * the account-management title, shows the current account name and wires up the change-password
 * and log-out buttons. What the screen shows depends on the diagnostic mode read from
 * SettingManager's temporary config and on Setting.CARDIOT. A click on change-password opens that
 * page through CommonActivity. Log-out goes through LoginManager only after a confirm dialog.
 */
package com.taltarex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.lib.common.util.Setting;
import com.lib.common.utils.DialogSystemUtil;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

/**
 * description: 系统设置 - 账号管理
 */
public class SettingAccountManageFragment extends BaseSimpleFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout with no parent. initView then binds the views and initData runs,
        // both before the view is returned.
        mView = View.inflate(getContext(), R.layout.setting_account_manage_fragment, null);
        initView(mView);
        initData();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initView(View view) {
        TextView account = view.findViewById(R.id.setting_sys_current_account);
        RelativeLayout updatePwd = view.findViewById(R.id.btn_updatePwd);
        TextView loginOut = view.findViewById(R.id.btn_loginOut);


        // The top bar is a child fragment placed into topbarLayout. It gets the page kind (the
        // ordinal of PAGE_OTHER) and the title string through its arguments bundle.
        AppTopbarFragment appTopbarFragment = new AppTopbarFragment();
        Bundle topbarBoundlebundle = new Bundle();
        topbarBoundlebundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        topbarBoundlebundle.putString("pageTitle", getString(com.main.R.string.setting_text_sys_account_manage));

        appTopbarFragment.setArguments(topbarBoundlebundle);
        replaceFragment(R.id.topbarLayout, appTopbarFragment);


        loginOut.setOnClickListener(onLoginOutListener);
        updatePwd.setOnClickListener(onUpdatePwdListener);

        // In NET_MODE the account label shows the user name from the stored login config. In any
        // other mode it shows the fixed name admin.
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
            if (!Setting.CARDIOT) {
                updatePwd.setVisibility(View.GONE);
            }
            account.setText(LoginManager.getInstance().readConfigLoginUserConfig(getContext()).getUserName());
        } else {
            updatePwd.setVisibility(View.VISIBLE);
            account.setText("admin");
        }

        // Runs after the branch above and sets the final visibility of the change-password row.
        // The row stays visible only when the mode is NET_MODE and Setting.CARDIOT is true, so the
        // VISIBLE set in the else branch ends up as GONE.
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.NET_MODE || !Setting.CARDIOT) {
            updatePwd.setVisibility(View.GONE);
        }

    }

    private void initData() {
    }

    private View.OnClickListener onUpdatePwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the change-password page in the shared CommonActivity host with an empty
            // bundle.
            CommonActivity.startCommonActivity(getActivity(), PageEnum.CHANGE_PASSWORD, new Bundle());
        }
    };
    private View.OnClickListener onLoginOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation first. The cancel button's listener has an empty body, and
            // only the confirm button's listener calls LoginManager.loginOut.
            DialogSystemUtil.alertTip(getActivity(), com.main.R.string.app_tip, com.main.R.string.app_login_if_login_out, R.string.usercenter_text_patientinfo_cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, com.main.R.string.app_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands the hosting activity and false to LoginManager, which carries
                            // out the log-out.
                            LoginManager.getInstance().loginOut(getActivity(), false);
                        }
                    });
        }
    };


}
