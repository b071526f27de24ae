/*
 * Shows a dialog for one Wi-Fi network in which the user can view its signal, pick DHCP or static
 * IP, apply that choice, or delete the network. One static instance is shared: newInstance creates
 * it, the setters fill in the network, helper and callback, show attaches it, and onDestroy clears
 * it. When the view is built, initData looks up the saved configuration that matches the SSID.
 * onStart then sizes the window and fills the controls from that configuration. Clicks update the
 * selected IP mode and the advanced panel, and the positive button hands the result to WifiHelper.
 */
package com.taltarex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.common.BaseApplication;
import com.lib.common.utils.DensityUtil;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.taltarex.manager.SettingManager;
import com.wifi.WifiConfigManager;
import com.wifi.entity.IpAssignmentEnum;
import com.wifi.entity.IpConfigBean;
import com.wifi.entity.WifiConfigBean;

import java.util.List;

import org.ralneno.wifihelper.Wifi;
import org.ralneno.wifihelper.WifiHelper;

/**
 * Dialog for a saved or current Wi-Fi network that shows its signal, lets the user switch between
 * DHCP and static IP, applies the choice through the WifiHelper, or removes the network. Callers
 * must call setWifi and setWifiHelper before it is shown, because onClick reads wifi and
 * wifiHelper without null checks; onStart closes a dialog that has no wifi.
 */
public class WifiDisconnectDialog extends DialogFragment implements View.OnClickListener{
    private static final String TAG = "WifiDisconnectDialog";
    private WifiConfigBean wifiConfigBean;
    private TextView tv_wifiName;
    private TextView tv_ipModelSwitch_dhcp;
    private TextView tv_ipModeSwich_static;
    private TextView tv_ipAddress;
    private TextView tv_gateway;
    private TextView tv_preLength;
    private TextView tv_dns1;
    private TextView tv_dns2;
    private EditText et_ipAddress;
    private EditText et_gateway;
    private EditText et_preLength;
    private EditText et_dns1;
    private EditText et_dns2;
    /**
     * Toggled by the advanced-mode button. onStart reads it to choose the window height, and the
     * positive button does nothing unless it is true.
     */
    private boolean isShowAdvanced;
    private View ll_advanced;
    private View line_bottom;
    private LinearLayout ll_bottom;
    /**
     * Starts as the saved configuration's mode, if one exists, and is then changed by the DHCP and
     * static buttons. When it is null, the positive button takes the DHCP path, because only
     * STATIC selects the static branch.
     */
    private IpAssignmentEnum selectedIpAssignment;
    private WifiHelper wifiHelper;
    /**
     * Shared by newInstance and show. It is set back to null in onDestroy, so the next newInstance
     * call builds a fresh dialog.
     */
    private static WifiDisconnectDialog instance;
    private Wifi wifi;
    private WifiHelper.WifiConnectCallback.Callback connectCallback;
    private ImageView iv_signal;

    public WifiDisconnectDialog() {
    }

    /**
     * Creates the dialog only on the first call, or after onDestroy, and returns the same object
     * on every later call.
     */
    public static WifiDisconnectDialog newInstance() {
        if(null == instance){
            instance = new WifiDisconnectDialog();
        }
        return instance;
    }

    public interface DialogListener {
        void onDialogPositiveClick(DialogFragment dialog, String psd);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so onStart sets the window's width and height
        // directly.
        View v = inflater.inflate(R.layout.dialog_wifi_disconnect, null);
        iv_signal = v.findViewById(R.id.iv_wifi_signal);
        tv_wifiName = v.findViewById(R.id.tv_wifiName);
        ll_advanced = v.findViewById(R.id.wifi_advanced);
        tv_ipModelSwitch_dhcp = v.findViewById(R.id.tv_modelSwitch_dhcp);
        tv_ipModeSwich_static = v.findViewById(R.id.tv_modelSwitch_static);
        tv_ipAddress = v.findViewById(R.id.tv_ip_address);
        tv_gateway = v.findViewById(R.id.tv_ip_gateway);
        tv_preLength = v.findViewById(R.id.tv_preLength);
        tv_dns1 = v.findViewById(R.id.tv_dns1);
        tv_dns2 = v.findViewById(R.id.tv_dns2);
        et_ipAddress = v.findViewById(R.id.et_ip_address);
        et_gateway = v.findViewById(R.id.et_gateway);
        et_preLength = v.findViewById(R.id.et_preLength);
        et_dns1 = v.findViewById(R.id.et_dns1);
        et_dns2 = v.findViewById(R.id.et_dns2);
        line_bottom = v.findViewById(R.id.line_bottom);
        ll_bottom = v.findViewById(R.id.ll_bottom);
        v.findViewById(R.id.tv_delete_wifi).setOnClickListener(this);
        v.findViewById(R.id.iv_switch_advanced_mode).setOnClickListener(this);
        tv_ipModelSwitch_dhcp.setOnClickListener(this);
        tv_ipModeSwich_static.setOnClickListener(this);
        v.findViewById(R.id.negativeButton).setOnClickListener(this);
        v.findViewById(R.id.positiveButton).setOnClickListener(this);
        v.findViewById(R.id.root_dialog).setOnClickListener(this);

        // The saved configuration is looked up here, which only works if setWifi was called before
        // the view is created.
        initData();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog rebuilt by the system after the activity is recreated has no network.
        if(null == wifi){
            dismiss();
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {

            // The width is 400 dp converted to pixels, or 500 pixels when there is no context. The
            // height is half the screen while the advanced panel is open and wraps the content
            // otherwise; for example, a screen height of 1080 gives 540.
            window.setLayout(getContext() != null ? DensityUtil.dip2px(getContext(),400) : 500, isShowAdvanced?(int) (Util.SCREEN_HEIGHT * 0.5f):ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setCancelable(true);

        // The raw level is mapped by SettingManager.getLevel. A result of 1 or less picks sig_3, 2
        // or 3 picks sig_2, and 4 or more picks sig_1.
        int level = SettingManager.getLevel(wifi.getLevel());
        if(level <=1){
            iv_signal.setImageResource(com.main.R.drawable.app_icon_wifi_sig_3);
        }else if(level <=3){
            iv_signal.setImageResource(com.main.R.drawable.app_icon_wifi_sig_2);
        }else{
            iv_signal.setImageResource(com.main.R.drawable.app_icon_wifi_sig_1);
        }

        tv_wifiName.setText(wifi.SSID);
        // With no saved configuration the dialog defaults to DHCP and hides every static field.
        if(null == wifiConfigBean){
            tv_ipModelSwitch_dhcp.setSelected(true);
            tv_ipModeSwich_static.setSelected(false);
            changeIpModeView(null);
        }else {
            IpConfigBean ipConfigBean = wifiConfigBean.getIpConfigBean();
            if(null != ipConfigBean && ipConfigBean.getIpAssignmentEnum() == IpAssignmentEnum.STATIC){
                tv_ipModelSwitch_dhcp.setSelected(false);
                tv_ipModeSwich_static.setSelected(true);
                et_ipAddress.setText(ipConfigBean.getAddress());
                et_gateway.setText(ipConfigBean.getGateway());
                // The prefix length is an int, so it is turned into text by concatenating it with
                // an empty string.
                et_preLength.setText(ipConfigBean.getPreLength()+"");
                List<String> dnsList = ipConfigBean.getDnsList();
                // Fills at most two DNS fields and stops after index 1. A list with one entry
                // fills only DNS 1, and an empty list leaves both fields unchanged.
                for(int i=0;i<dnsList.size();i++){
                    if(i == 0){
                        et_dns1.setText(dnsList.get(i));
                    }else if(i == 1){
                        et_dns2.setText(dnsList.get(i));
                        break;
                    }else{
                        break;
                    }
                }
                changeIpModeView(IpAssignmentEnum.STATIC);
            }else{
                tv_ipModelSwitch_dhcp.setSelected(true);
                tv_ipModeSwich_static.setSelected(false);
                changeIpModeView(IpAssignmentEnum.DHCP);
            }
        }
    }

    private void initData() {
        // For an unsaved network, or when no network was set, wifiConfigBean stays null and
        // onStart falls back to DHCP.
        if(null == wifi || !wifi.isSaved()){
            return;
        }
        List<WifiConfigBean> savedWifis = WifiConfigManager.readSavedWifi();
        // The first saved entry whose SSID matches is used, and the loop returns right after it.
        // The selected mode changes only if that entry has an IP configuration with a non-null
        // assignment.
        for (WifiConfigBean bean:savedWifis) {
            if(wifi.SSID.equals(bean.getSsid())){
                wifiConfigBean = bean;
            }else{
                continue;
            }
            if(null != bean.getIpConfigBean() && null != bean.getIpConfigBean().getIpAssignmentEnum()){
                selectedIpAssignment = bean.getIpConfigBean().getIpAssignmentEnum();
            }
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public void show(FragmentActivity activity) {
        // Shows the dialog only if the shared instance exists and is not yet added, so calling
        // this twice does not add it twice. showNow commits the fragment at once.
        if(null != instance && !instance.isAdded()){
            showNow(activity.getSupportFragmentManager(), "WifiDisconnectDialog");
        }
    }

    private void changeIpModeView(IpAssignmentEnum mode){
        // Any mode other than STATIC, including DHCP and null, hides all ten static-IP labels and
        // inputs.
        int visibility = mode == IpAssignmentEnum.STATIC? View.VISIBLE: View.GONE;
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
        if (id == R.id.iv_switch_advanced_mode) {
            // The button's selected state acts as the toggle flag. The advanced panel, the bottom
            // line and the bottom bar follow it, while the window height only changes when onStart
            // runs again.
            v.setSelected(!v.isSelected());
            isShowAdvanced = v.isSelected();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(v.isSelected()){
                ll_advanced.setVisibility(View.VISIBLE);
                line_bottom.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
            }else{
                ll_advanced.setVisibility(View.GONE);
                line_bottom.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
            }
        } else if (id == R.id.tv_modelSwitch_dhcp) {
            // Tapping the option that is already selected does nothing. The same rule holds for
            // the static branch below.
            if(!tv_ipModelSwitch_dhcp.isSelected()){
                selectedIpAssignment = IpAssignmentEnum.DHCP;
                changeIpModeView(IpAssignmentEnum.DHCP);
                tv_ipModelSwitch_dhcp.setSelected(true);
                tv_ipModeSwich_static.setSelected(false);
            }
        } else if (id == R.id.tv_modelSwitch_static) {
            if(!tv_ipModeSwich_static.isSelected()){
                selectedIpAssignment = IpAssignmentEnum.STATIC;
                changeIpModeView(IpAssignmentEnum.STATIC);
                tv_ipModelSwitch_dhcp.setSelected(false);
                tv_ipModeSwich_static.setSelected(true);
            }
        } else if (id == R.id.root_dialog) {
            // Tapping the dialog background closes the soft keyboard.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else if (id == R.id.negativeButton) {
            dismiss();
        } else if (id == R.id.positiveButton) {
            // While the advanced panel is closed, the positive button neither applies anything nor
            // closes the dialog.
            if(isShowAdvanced){
                if(selectedIpAssignment == IpAssignmentEnum.STATIC){
                    // If validation fails, checkIpComplete has already shown a toast and the
                    // dialog stays open so the user can correct the fields.
                    if(checkIpComplete()){
                        // The text fields are passed exactly as typed, and DNS 2 may be empty
                        // because validation allows that.
                        wifiHelper.setIpStatic(wifi.configuration,et_ipAddress.getText().toString(),et_gateway.getText().toString(),et_dns1.getText().toString(),et_dns2.getText().toString(),Integer.parseInt(et_preLength.getText().toString()),connectCallback);
                        dismiss();
                    }
                }else{
                    wifiHelper.setIpDhcp(wifi.configuration,connectCallback);
                    dismiss();
                }
            }
        } else if (id == R.id.tv_delete_wifi) {
            // The network is removed through the helper before the dialog closes.
            wifiHelper.removeWifiConfig(wifi);
            dismiss();
        }
    }

    /**
     * Checks the IP address, gateway, prefix length, DNS 1 and then DNS 2, stopping at the first
     * failure with a single toast. For example, a valid address with an empty gateway fails the
     * gateway check and returns false. DNS 2 is checked only when it is not empty, and the prefix
     * length is only checked for being non-empty.
     */
    private boolean checkIpComplete() {
        if(!Util.isIP(et_ipAddress.getText().toString())){
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_ip_address);
            return false;
        }
        if(!Util.isIP(et_gateway.getText().toString())){
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_gateway);
            return false;
        }
        if(TextUtils.isEmpty(et_preLength.getText().toString())){
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.wifi_tip_error_pre_length);
            return false;
        }
        if(!Util.isIP(et_dns1.getText().toString())){
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_dns);
            return false;
        }

        if(!TextUtils.isEmpty(et_dns2.getText().toString()) && !Util.isIP(et_dns2.getText().toString())){
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_dns);
            return false;
        }
        return true;
    }

    /**
     * Returns the static instance instead of this, so chained calls work on the object that
     * newInstance handed out.
     */
    public WifiDisconnectDialog setWifi(Wifi wifi) {
        this.wifi = wifi;
        return instance;
    }

    public WifiDisconnectDialog setConnectCallback(WifiHelper.WifiConnectCallback.Callback callback) {
        this.connectCallback = callback;
        return instance;
    }

    public WifiDisconnectDialog setWifiHelper(WifiHelper wifiHelper) {
        this.wifiHelper = wifiHelper;
        return instance;
    }
}
