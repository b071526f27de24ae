/*
 * Shows and applies the device's Ethernet IP settings, letting the user pick DHCP or a static
 * address, and keeps a MAC address label refreshed once a second. onCreateView inflates the
 * layout, initView binds the widgets, listeners and title bar, then initData loads the saved
 * static values and the current mode and fills the fields. Choosing the auto button hands DHCP
 * mode to EthernetUtil at once, while choosing manual input only enables the fields and shows a
 * save button whose click runs connect. connect validates the fields, applies them, waits two
 * seconds on a worker thread and then reports back, persisting static values on success. The mode
 * lives in mCommunSettingBean, which the listeners write and updateState and connect read.
 */
package com.taltarex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.EthernetUtil;
import com.lib.common.utils.Reachability;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.lib.common.utils.WeakHandler;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.entity.StaticEthernetIpBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.manager.SettingManager;

import java.util.Map;

/**
 * mView, replaceFragment and the fragment lifecycle come from BaseSimpleFragment; every widget
 * field below is rebound on each onCreateView, so they always refer to the most recently inflated
 * layout.
 */
public class SettingEthernetFragment extends BaseSimpleFragment {

    private RadioGroup           ethernet_ip;
    private RadioButton          ethernet_dns;
    private EditText             et_ethernet_ip;
    private EditText             et_subnet_mask;
    private EditText             et_default_gateway;
    private EditText             et_dns_first;
    private EditText             et_dns_second;
    private RadioButton          ethernet_ip_auto, ethernet_ip_input;
    private TextView             btn_ethernet_save;
    private TextView             tv_mac;
    private TextView             id_mac;

    /**
     * Comes from SettingManager's temporary config bean; the radio listeners set its IP mode and
     * updateState and connect read that mode back, so it must be assigned before any listener can
     * fire.
     */
    private CommunSettingBean    mCommunSettingBean;
    /**
     * Stays null until initData finds saved JSON or the first successful static save creates it;
     * while null, updateStaticContent falls back to the live interface values.
     */
    private StaticEthernetIpBean staticEthernetIpBean;

    /**
     * Every message, whatever its content, runs updateMAC, and updateMAC posts a runnable that
     * sends the next message a second later, so one call starts a repeating refresh loop that only
     * onPause's removeCallbacksAndMessages(null) stops.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            updateMAC();
            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.setting_ethernet_fragment, null);
        // initView must run first: initData checks the radio buttons, and that relies on the
        // widgets being bound and the listeners already attached.
        initView(mView);
        initData();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null clears every pending runnable and message, which breaks the one-second MAC
        // refresh chain.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView(View view) {
        ethernet_ip = (RadioGroup) view.findViewById(R.id.ethernet_ip);
        ethernet_dns = (RadioButton) view.findViewById(R.id.ethernet_dns);
        et_ethernet_ip = (EditText) view.findViewById(R.id.et_ethernet_ip);
        et_subnet_mask = (EditText) view.findViewById(R.id.et_subnet_mask);
        et_default_gateway = (EditText) view.findViewById(R.id.et_default_gateway);
        et_dns_first = (EditText) view.findViewById(R.id.et_dns_first);
        et_dns_second = (EditText) view.findViewById(R.id.et_dns_second);
        ethernet_ip_auto = (RadioButton) view.findViewById(R.id.ethernet_ip_auto);
        ethernet_ip_input = (RadioButton) view.findViewById(R.id.ethernet_ip_input);
        btn_ethernet_save = (TextView) view.findViewById(R.id.btn_ethernet_save);
        tv_mac = (TextView) view.findViewById(R.id.tv_mac);
        id_mac = (TextView) view.findViewById(R.id.id_mac);
        ScrollView scrollView = view.findViewById(R.id.scrollView);
        // Any touch on the scroll area hides the soft keyboard; returning false leaves the event
        // unconsumed so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    Util.closeSoftInput(getActivity());
                }
                return false;
            }
        });

        // The title bar is a child fragment configured through arguments: the page-type enum
        // travels as its ordinal and the title as a resolved string, then it replaces whatever
        // sits in topbarLayout.
        AppTopbarFragment titlebarFragment = new AppTopbarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        bundle.putString("pageTitle", getString(R.string.setting_text_coumun_ethernet));
        titlebarFragment.setArguments(bundle);
        replaceFragment(R.id.topbarLayout, titlebarFragment);

        btn_ethernet_save.setOnClickListener(onSaveClickListener);
        ethernet_ip_auto.setOnCheckedChangeListener(onIpAutoCheckedChangedListener);
        ethernet_ip_input.setOnCheckedChangeListener(onIpInputCheckedChangedListener);
        ethernet_dns.setOnCheckedChangeListener(onDnsCheckedChangedListener);
    }

    private void initData() {
        // An empty default means no saved static configuration, so the bean stays null;
        // saveStaticIp writes the same key.
        String staticEthernetIp = AppConfig.getConfigString(getContext(), "info_static_ethernet_ip", "");
        if (!TextUtils.isEmpty(staticEthernetIp)) {
            staticEthernetIpBean = StaticEthernetIpBean.parseJsonToBean(staticEthernetIp);
        }
        // This assignment must come before the setChecked calls below, because a state change on a
        // radio button fires its listener, which writes the IP mode into this bean.
        mCommunSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        // Only the two known modes pick a button and fill the fields; any other value leaves the
        // fields empty, though updateState still enables them because it only singles out DHCP.
        if (mCommunSettingBean.getIpConfig() == CommunSettingEnum.EthernetIpConfig.IP_DHCP) {
            ethernet_ip_auto.setChecked(true);
            ethernet_ip_input.setChecked(false);
            updateContent();
        } else if (mCommunSettingBean.getIpConfig() == CommunSettingEnum.EthernetIpConfig.IP_STATIC) {
            ethernet_ip_input.setChecked(true);
            ethernet_ip_auto.setChecked(false);
            updateStaticContent();
        }
        // updateState sets which fields are editable, and updateMAC starts the repeating MAC
        // refresh.
        updateState();
        updateMAC();
    }

    /**
     * Runs on both check and uncheck. Checking records DHCP, hides the save button, passes DHCP
     * mode to EthernetUtil without waiting for a save, and refills the fields from the live
     * interface; updateState runs either way so the fields follow the mode.
     */
    CompoundButton.OnCheckedChangeListener onIpAutoCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCommunSettingBean.setIpConfig(CommunSettingEnum.EthernetIpConfig.IP_DHCP);
                btn_ethernet_save.setVisibility(View.GONE);
                EthernetUtil.setEthernetIPMode(getContext(), "DHCP");
                updateContent();
            }
            updateState();
        }
    };

    /**
     * Checking records STATIC and shows the save button but applies nothing; the fields are filled
     * from the saved static values, or from the live values if none are saved, and are sent only
     * when save calls connect.
     */
    CompoundButton.OnCheckedChangeListener onIpInputCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCommunSettingBean.setIpConfig(CommunSettingEnum.EthernetIpConfig.IP_STATIC);
                ethernet_dns.setChecked(true);
                btn_ethernet_save.setVisibility(View.VISIBLE);
                updateStaticContent();
            }
            updateState();
        }
    };

    /**
     * Does nothing; ethernet_dns is only checked when manual input is chosen and enabled or
     * disabled by updateState.
     */
    CompoundButton.OnCheckedChangeListener onDnsCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connect();
        }
    };

    /**
     * The next refresh is queued before the labels are read, so the loop keeps going whichever
     * branch runs. APN type 1 shows the WLAN label with the Wi-Fi MAC, 2 shows the Ethernet label
     * with the wired MAC, and any other value blanks both labels.
     */
    public void updateMAC() {
        // Refresh the MAC display again in one second
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1000);
        if (EthernetUtil.getAPNType(getContext()) == 1) {
            id_mac.setText(R.string.setting_text_Ethernet_setting_Wlan_Mac);
            tv_mac.setText(EthernetUtil.tryGetWifiMac(getContext()));//wifi
        } else if (EthernetUtil.getAPNType(getContext()) == 2) {
            id_mac.setText(R.string.setting_text_Ethernet_setting_Eth_Mac);
            tv_mac.setText(EthernetUtil.getWireMac());
        } else {
            id_mac.setText("");
            tv_mac.setText("");
        }
    }

    /**
     * Comparing ordinals gives the same result as comparing the enum constants. DHCP disables the
     * five address fields and the DNS button; every other mode enables them.
     */
    private void updateState() {
        if (mCommunSettingBean.getIpConfig().ordinal() == CommunSettingEnum.EthernetIpConfig.IP_DHCP.ordinal()) {
            et_ethernet_ip.setEnabled(false);
            et_default_gateway.setEnabled(false);
            et_dns_first.setEnabled(false);
            et_dns_second.setEnabled(false);
            et_subnet_mask.setEnabled(false);
            ethernet_dns.setEnabled(false);
        } else {
            et_ethernet_ip.setEnabled(true);
            et_default_gateway.setEnabled(true);
            et_dns_first.setEnabled(true);
            et_dns_second.setEnabled(true);
            et_subnet_mask.setEnabled(true);
            ethernet_dns.setEnabled(true);
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, showing one toast for it. The IP,
     * gateway, mask and first DNS must each pass Util.isIP, and the mask goes through the same
     * check as the addresses. The second DNS may be left empty and is checked only when it has
     * text.
     */
    public boolean checkContent() {
        String ipStr = et_ethernet_ip.getText().toString().trim();
        String gatewayStr = et_default_gateway.getText().toString().trim();
        String maskStr = et_subnet_mask.getText().toString().trim();
        String dns1Str = et_dns_first.getText().toString().trim();
        String dns2Str = et_dns_second.getText().toString().trim();
        if (!Util.isIP(ipStr)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_ip_address);
            return false;
        } else if (!Util.isIP(gatewayStr)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_gateway);
            return false;
        } else if (!Util.isIP(maskStr)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_mask);
            return false;
        } else if (!Util.isIP(dns1Str)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_dns);
            return false;
        } else if (!TextUtils.isEmpty(dns2Str) && !Util.isIP(dns2Str)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_coumun_ethernet_tip_error_dns);
            return false;
        }
        return true;
    }

    /**
     * Fills the fields from the live interface map when it has entries, and otherwise falls back
     * to the local address plus fixed mask and DNS values. Both paths choose the MAC label the
     * same way updateMAC does.
     */
    public void updateContent() {
        Map<String, String> ethernetIpInfo = EthernetUtil.getEthernetIpInfo(getContext());
        String ip = "";
        String gateWay = "";
        String maskAddress = "";
        String dns1 = "";
        String dns2 = "";
        String macStr = "";
        String mac = "";

        if (ethernetIpInfo.size() > 0) {
            ip = ethernetIpInfo.get("ipAddress");
            gateWay = ethernetIpInfo.get("gateWay");
            maskAddress = ethernetIpInfo.get("maskAddress");
            dns1 = ethernetIpInfo.get("dns1");
            dns2 = ethernetIpInfo.get("dns2");
            if (EthernetUtil.getAPNType(getContext()) == 1) {
                macStr = getString(R.string.setting_text_Ethernet_setting_Wlan_Mac);
                mac = EthernetUtil.tryGetWifiMac(getContext());//wifi
            } else if (EthernetUtil.getAPNType(getContext()) == 2) {
                macStr = getString(R.string.setting_text_Ethernet_setting_Eth_Mac);
                mac = EthernetUtil.getWireMac();
            } else {
                macStr = "";
                mac = "";
            }
        } else {
            // No interface info available: fall back to defaults derived from the local address
            ip = EthernetUtil.getLocalIpAddress(getContext());
            // The gateway is derived from the local IP by Reachability, since the map gave nothing
            // to use.
            gateWay = Reachability.getGateWay(ip);
            // Fixed defaults for the mask and both DNS fields, used only on this fallback path.
            maskAddress = "255.255.255.0";
            dns1 = "114.114.114.114";
            dns2 = "8.8.8.8";

            if (EthernetUtil.getAPNType(getContext()) == 1) {
                macStr = getString(R.string.setting_text_Ethernet_setting_Wlan_Mac);
                mac = EthernetUtil.tryGetWifiMac(getContext());//wifi
            } else if (EthernetUtil.getAPNType(getContext()) == 2) {
                macStr = getString(R.string.setting_text_Ethernet_setting_Eth_Mac);
                mac = EthernetUtil.getWireMac();
            } else {
                macStr = "";
                mac = "";
            }
        }

        // Hints appear only when a field is empty, for example when a map key is missing.
        et_subnet_mask.setText(maskAddress);
        et_subnet_mask.setHint("0.0.0.0");

        et_ethernet_ip.setText(ip);
        et_default_gateway.setText(gateWay);
        et_dns_first.setText(dns1);
        et_dns_second.setText(dns2);

        et_ethernet_ip.setHint("0.0.0.0");
        et_default_gateway.setHint("0.0.0.0");
        et_dns_first.setHint("0.0.0.0");
        et_dns_second.setHint("0.0.0.0");
        id_mac.setText(macStr);
        tv_mac.setText(mac);
    }

    /**
     * Prefers the user's last saved static values over the live interface, so reselecting manual
     * input shows what was entered before rather than what DHCP assigned.
     */
    private void updateStaticContent() {
        if (staticEthernetIpBean == null) {
            updateContent();
        } else {
            et_ethernet_ip.setText(staticEthernetIpBean.getIpAddress());
            et_subnet_mask.setText(staticEthernetIpBean.getMask());
            et_default_gateway.setText(staticEthernetIpBean.getGateway());
            et_dns_first.setText(staticEthernetIpBean.getDns());
            et_dns_second.setText(staticEthernetIpBean.getBackupDns());
            if (EthernetUtil.getAPNType(getContext()) == 1) {
                id_mac.setText(R.string.setting_text_Ethernet_setting_Wlan_Mac);
                tv_mac.setText(EthernetUtil.tryGetWifiMac(getContext()));
            } else if (EthernetUtil.getAPNType(getContext()) == 2) {
                id_mac.setText(R.string.setting_text_Ethernet_setting_Eth_Mac);
                tv_mac.setText(EthernetUtil.getWireMac());
            }else {
                id_mac.setText("");
                tv_mac.setText("");
            }
        }
    }

    /**
     * Called only after setEthernetIP reports success for a static apply. It creates the bean on
     * first use and stores the raw field text, without the trim that connect applies, as JSON
     * under the key initData reads.
     */
    private void saveStaticIp() {
        if (staticEthernetIpBean == null) {
            staticEthernetIpBean = new StaticEthernetIpBean();
        }
        staticEthernetIpBean.setIpAddress(et_ethernet_ip.getText().toString());
        staticEthernetIpBean.setMask(et_subnet_mask.getText().toString());
        staticEthernetIpBean.setGateway(et_default_gateway.getText().toString());
        staticEthernetIpBean.setDns(et_dns_first.getText().toString());
        staticEthernetIpBean.setBackupDns(et_dns_second.getText().toString());
        AppConfig.setConfig(getContext(), "info_static_ethernet_ip", staticEthernetIpBean.toJson().toString());
    }

    private NumberKeyListener numberKeyListener = new NumberKeyListener() {
        @Override
        protected char[] getAcceptedChars() {
            return ".//:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-".toCharArray();
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
    };

    /**
     * DHCP mode skips validation but still passes the current field text to setEthernetIP. Static
     * mode returns before the progress dialog if checkContent fails, so nothing is applied and no
     * dialog is left open. setEthernetIP runs on the calling thread, and only its boolean result
     * is carried into the delayed report.
     */
    private void connect() {
        boolean isStaticIp = false;
        if (mCommunSettingBean.getIpConfig() == CommunSettingEnum.EthernetIpConfig.IP_STATIC) {
            isStaticIp = true;
        }
        String mode;
        if (isStaticIp) {
            mode = "STATIC";

            if (!checkContent()) {
                return;
            }
        } else {
            mode = "DHCP";
        }
        final AlertDialog alertDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.main_text_save_ing, null);
        boolean result = EthernetUtil.setEthernetIP(getContext(),
                mode,
                et_ethernet_ip.getText().toString().trim(),
                et_default_gateway.getText().toString().trim(),
                et_subnet_mask.getText().toString().trim(),
                et_dns_first.getText().toString().trim(),
                et_dns_second.getText().toString().trim()
        );
        // The anonymous runnables can only capture effectively final locals, hence these copies.
        final boolean finalIsStaticIp = isStaticIp;
        final boolean finalResult = result;
        // Give the network settings time to apply before reporting the result
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only ends the wait early; the result is still posted.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is handed to BaseApplication.commonHandler, so the widget updates,
                // toasts and dialog dismissal run there and not on the sleeping worker thread.
                BaseApplication.commonHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A page left during the wait has no activity to report to.
                        if (!isAdded()) {
                            return;
                        }
                        // On success, DHCP refreshes the fields with the newly assigned values and
                        // static persists what was entered; failure only shows a toast, and the
                        // static values are not saved.
                        if (finalResult) {
                            if (!finalIsStaticIp) {
                                updateContent();
                            } else {
                                saveStaticIp();
                            }
                            ToastUtil.showToast(getActivity(), R.string.main_text_save_success);
                        } else {
                            ToastUtil.showToast(getActivity(), R.string.main_text_save_fail);
                        }
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }


}
