/*
 * Shows a connect dialog for one Wi-Fi network: a password field plus an optional advanced panel
 * where the IP mode is DHCP or static, with address, gateway, prefix length and DNS fields.
 * Callers take the shared instance from newInstance, supply the network, a WifiHelper and a
 * connect callback through the setters, then call show. initData looks up a saved config by SSID
 * when the view is created. onStart uses that config to preselect the IP mode and fill the static
 * fields. onClick handles every button, ending by handing either a WifiConfiguration with IP
 * settings or the raw password to WifiHelper.
 */
package com.taltarex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.common.BaseApplication;
import com.lib.common.utils.DensityUtil;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.wifi.WifiConfigManager;
import com.wifi.entity.IpAssignmentEnum;
import com.wifi.entity.IpConfigBean;
import com.wifi.entity.WifiConfigBean;

import java.util.List;

import org.ralneno.wifihelper.Wifi;
import org.ralneno.wifihelper.WifiHelper;

public class WifiConnectDialog extends DialogFragment implements View.OnClickListener{

    private static final String TAG  = "wifiConnectDialog";
    /**
     * Shared instance returned by newInstance and the setters; onDestroy sets it back to null.
     */
    private static WifiConnectDialog instance;
    /**
     * Network to connect; it must be set before the view is created, because both initData and
     * onStart depend on it.
     */
    private Wifi wifi;
    private TextView tv_ipAddress;
    private TextView tv_ipModelSwitch_dhcp;
    private TextView tv_ipModeSwich_static;
    private TextView tv_gateway;
    private TextView tv_preLength;
    private TextView tv_dns1;
    private TextView tv_dns2;

    private EditText et_ipAddress;
    private EditText et_password;
    private EditText et_preLength;
    private EditText et_dns1;
    private EditText et_dns2;
    private EditText et_gateway;

    private View ll_advanced;
    /**
     * Mirrors the advanced toggle. onClick uses it to choose between IP-configured and plain
     * connection, and onStart uses it to choose the window height.
     */
    private boolean isShowAdvanced = false;
    /**
     * Current IP mode; initData may fill it from the saved config, onStart sets it again, and the
     * DHCP and static buttons update it.
     */
    private IpAssignmentEnum selectedIpAssignment;

    private WifiHelper wifiHelper;
    private WifiHelper.WifiConnectCallback.Callback connectCallback;
    /**
     * Saved config whose SSID matches the network, found by initData; it stays null for an unsaved
     * network or when no entry matches.
     */
    private WifiConfigBean wifiConfigBean;



    /**
     * Returns the live instance when one exists, so calls before onDestroy configure the same
     * dialog.
     */
    public static WifiConnectDialog newInstance() {
        if (instance == null) {
            instance = new WifiConnectDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_wifi_connect, null);

        et_password = root.findViewById(R.id.et_password);
        ll_advanced = root.findViewById(R.id.wifi_advanced);
        tv_ipModelSwitch_dhcp = root.findViewById(R.id.tv_modelSwitch_dhcp);
        tv_ipModeSwich_static = root.findViewById(R.id.tv_modelSwitch_static);
        tv_ipAddress = root.findViewById(R.id.tv_ip_address);
        tv_gateway = root.findViewById(R.id.tv_ip_gateway);
        tv_preLength = root.findViewById(R.id.tv_preLength);
        tv_dns1 = root.findViewById(R.id.tv_dns1);
        tv_dns2 = root.findViewById(R.id.tv_dns2);
        et_ipAddress = root.findViewById(R.id.et_ip_address);
        et_gateway = root.findViewById(R.id.et_gateway);
        et_preLength = root.findViewById(R.id.et_preLength);
        et_dns1 = root.findViewById(R.id.et_dns1);
        et_dns2 = root.findViewById(R.id.et_dns2);


        // This dialog is the click listener for all these views, and onClick dispatches on the
        // view id.
        root.findViewById(R.id.iv_switch_password).setOnClickListener(this);
        root.findViewById(R.id.iv_switch_advanced_mode).setOnClickListener(this);
        tv_ipModelSwitch_dhcp.setOnClickListener(this);
        tv_ipModeSwich_static.setOnClickListener(this);
        root.findViewById(R.id.negativeButton).setOnClickListener(this);
        root.findViewById(R.id.positiveButton).setOnClickListener(this);
        // Taps on the dialog's root view reach onClick, which hides the soft keyboard.
        root.findViewById(R.id.root_dialog).setOnClickListener(this);
        // Runs while the view is built, so setWifi must have been called before show.
        initData();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog rebuilt by the system after the activity is recreated has no network.
        if (wifi == null) {
            // Nothing below runs for a dismissed dialog; returning skips sizing and the IP field
            // setup.
            dismiss();
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            int width = getContext() != null ? DensityUtil.dip2px(getContext(), 400) : 500;
            // Half the screen height if the advanced panel is open at this point, otherwise -2
            // (WRAP_CONTENT); a SCREEN_HEIGHT of 1080 gives 540.
            int height = isShowAdvanced ? (int) (Util.SCREEN_HEIGHT*0.5f) : -2;
            window.setLayout(width, height);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        // Back presses and outside touches do not close the dialog, so it closes through its
        // buttons.
        setCancelable(false);

        // Unsaved or unmatched network: DHCP is preselected, and passing null hides the static
        // fields just as DHCP does.
        if (wifiConfigBean == null){
            tv_ipModelSwitch_dhcp.setSelected(true);
            tv_ipModeSwich_static.setSelected(false);
            changeIpModeView(null);
            selectedIpAssignment = IpAssignmentEnum.DHCP;
        }else {
            IpConfigBean ipConfigBean = wifiConfigBean.getIpConfigBean();
            // A saved config without an IpConfigBean is shown as DHCP. initData stores the bean even
            // when its IP config is null.
            if (ipConfigBean != null && ipConfigBean.getIpAssignmentEnum() == IpAssignmentEnum.STATIC){
                selectedIpAssignment = IpAssignmentEnum.STATIC;
                tv_ipModelSwitch_dhcp.setSelected(false);
                tv_ipModeSwich_static.setSelected(true);

                et_ipAddress.setText(ipConfigBean.getAddress());
                et_gateway.setText(ipConfigBean.getGateway());
                // The prefix length is turned into text by string concatenation before it fills
                // the field.
                et_preLength.setText(""+ipConfigBean.getPreLength());

                List<String> dnsList = ipConfigBean.getDnsList();
                // Only the first two DNS entries are used: index 0 fills DNS 1, and index 1 fills
                // DNS 2 and ends the loop. An empty list leaves both fields untouched.
                for (int i = 0; i < dnsList.size(); i++) {
                    if (i==0){
                        et_dns1.setText(dnsList.get(i));
                    }else if (i==1){
                        et_dns2.setText(dnsList.get(i));
                        break;
                    }
                }
                // Shows the static fields that were just filled.
                changeIpModeView(IpAssignmentEnum.STATIC);
            }else {
                selectedIpAssignment = IpAssignmentEnum.DHCP;
                tv_ipModelSwitch_dhcp.setSelected(true);
                tv_ipModeSwich_static.setSelected(false);
                changeIpModeView(IpAssignmentEnum.DHCP);
            }
        }


    }

    private void initData() {
        // Returns early for a missing or unsaved network, leaving wifiConfigBean null.
        if (wifi==null||!wifi.isSaved())return;
        List<WifiConfigBean> wifiConfigBeans = WifiConfigManager.readSavedWifi();
        for (WifiConfigBean bean:
        wifiConfigBeans){
            // The first entry whose SSID equals the network's SSID exactly (case-sensitive) is
            // kept, and the loop stops there.
            if (wifi.SSID.equals(bean.getSsid())){
                wifiConfigBean = bean;
                if (wifiConfigBean.getIpConfigBean()!=null){
                    // A null assignment leaves selectedIpAssignment as it was; onStart sets it
                    // again in any case.
                    if (wifiConfigBean.getIpConfigBean().getIpAssignmentEnum()!=null){
                        selectedIpAssignment = wifiConfigBean.getIpConfigBean().getIpAssignmentEnum();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the next newInstance build a new dialog.
        instance = null;
    }

    public void show(FragmentActivity activity) {
        // Does nothing when the dialog is already added; showNow commits the transaction
        // synchronously.
        if (instance != null && !instance.isAdded()) {
            showNow(activity.getSupportFragmentManager(), TAG);
        }
    }

    public interface DialogListener {
        void onDialogNegativeClick(DialogFragment dialog);

        void onDialogPositiveClick(DialogFragment dialog, String pwd);
    }
    /**
     * 切换显示dhcp和static的di布局
     * @param iae
     */
    private void changeIpModeView(IpAssignmentEnum iae){
        int visibility;
        // Only STATIC shows the fields; DHCP and null both hide them.
        if (iae == IpAssignmentEnum.STATIC){
            visibility = View.VISIBLE;
        }else {
            visibility = View.GONE;
        }
        tv_ipAddress.setVisibility(visibility);
        tv_gateway.setVisibility(visibility);
        tv_preLength.setVisibility(visibility);
        tv_dns1.setVisibility(visibility);
        tv_dns2.setVisibility(visibility);
        et_ipAddress.setVisibility(visibility);
        et_gateway.setVisibility(visibility);
        et_preLength.setVisibility(visibility);
        et_dns1.setVisibility(visibility);
        et_dns2.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_switch_password){//切换显示密码
            // The icon's selected state tracks whether the password is shown as plain text.
            v.setSelected(!v.isSelected());
            if (v.isSelected()){
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else {
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }else if (id == R.id.iv_switch_advanced_mode){
            v.setSelected(!v.isSelected());
            // Only the panel visibility and this flag change here; the window keeps the size
            // onStart gave it.
            isShowAdvanced = v.isSelected();
            if (v.isSelected()){
                ll_advanced.setVisibility(View.VISIBLE);
            }else {
                ll_advanced.setVisibility(View.GONE);
            }
        }else if (id == R.id.tv_modelSwitch_dhcp){
            // A tap on the mode that is already selected does nothing.
            if (!tv_ipModelSwitch_dhcp.isSelected()) {
                selectedIpAssignment = IpAssignmentEnum.DHCP;
                changeIpModeView(IpAssignmentEnum.DHCP);
                tv_ipModelSwitch_dhcp.setSelected(true);
                tv_ipModeSwich_static.setSelected(false);
            }
        }else if (id == R.id.tv_modelSwitch_static){
            if (!tv_ipModeSwich_static.isSelected()) {
                selectedIpAssignment = IpAssignmentEnum.STATIC;
                changeIpModeView(IpAssignmentEnum.STATIC);
                tv_ipModelSwitch_dhcp.setSelected(false);
                tv_ipModeSwich_static.setSelected(true);
            }
        }else if (id == R.id.root_dialog){
            // Hides the soft keyboard for the tapped view's window.
            InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }else if (id == R.id.negativeButton){
            // Closes without calling WifiHelper.
            dismiss();
        }else if (id == R.id.positiveButton){
            WifiConfiguration config;
            // A saved network reuses its existing configuration object. A new one gets its SSID
            // wrapped in double quotes, so abc becomes "abc".
            if (wifi.isSaved()){
                config = wifi.configuration;
            }else {
                config = new WifiConfiguration();
                config.SSID = "\"" + wifi.SSID + "\"";
            }
            // The password is quoted the same way, so secret becomes "secret".
            config.preSharedKey = "\"" + et_password.getText().toString() + "\"";
            // With the advanced panel open, the IP mode decides which WifiHelper call runs.
            // Otherwise connectWifi receives the network and the unquoted password.
            if (isShowAdvanced){
                if (selectedIpAssignment ==IpAssignmentEnum.STATIC){//static
                    // On invalid input a toast is shown and the dialog stays open for correction.
                    if (checkIpComplete()){
                        // checkIpComplete has already ensured that the prefix-length field is not
                        // empty before parseInt reads it.
                        wifiHelper.setIpStatic(config, et_ipAddress.getText().toString(), et_gateway.getText().toString(), et_dns1.getText().toString()
                                , et_dns2.getText().toString(), Integer.parseInt(et_preLength.getText().toString()),connectCallback);
                        dismiss();
                    }
                }else {//dhcp
                    wifiHelper.setIpDhcp(config, connectCallback);
                    dismiss();;
                }
            }else {
                // Passes the raw password text; config is not used on this path.
                wifiHelper.connectWifi(wifi, et_password.getText().toString(), connectCallback);
                dismiss();;
            }
        }
    }

    /**
     * Checks the static fields in order and stops at the first failure, showing its toast.
     * Address, gateway and DNS 1 must pass Util.isIP, prefix length must be non-empty, and DNS 2
     * may be empty but must pass isIP when filled.
     */
    private boolean checkIpComplete() {
        if (!Util.isIP(et_ipAddress.getText().toString())) {//ip not right
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_ip_address);
            return false;
        }
        if (!Util.isIP(et_gateway.getText().toString())) {//getway not right
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_gateway);
            return false;
        }
        if (TextUtils.isEmpty(et_preLength.getText().toString())) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.wifi_tip_error_pre_length);
            return false;
        }
        if (!Util.isIP(et_dns1.getText().toString())) {//dns1 not right
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_dns);
            return false;
        }
        if (!TextUtils.isEmpty(et_dns2.getText().toString()) && !Util.isIP(et_dns2.getText().toString())) {//dns2 not right
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_dns);
            return false;
        }

        return true;
    }

    /**
     * Must come before show, because initData reads the network while the view is built and
     * onStart dismisses the dialog without it.
     */
    public WifiConnectDialog setWifi(Wifi wifi) {
        this.wifi = wifi;
        return instance;
    }

    /**
     * This callback is passed unchanged to whichever WifiHelper call the positive button makes.
     */
    public WifiConnectDialog setConnectCallback(WifiHelper.WifiConnectCallback.Callback callback) {
        this.connectCallback = callback;
        return instance;
    }

    /**
     * The positive button calls this helper, so it must be set before that button is pressed.
     */
    public WifiConnectDialog setWifiHelper(WifiHelper wifiHelper) {
        this.wifiHelper = wifiHelper;
        return instance;
    }
}
