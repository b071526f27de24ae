/*
 * Acts as the callback for MulBroadcastManager. startBroadcast builds and starts the multicast
 * endpoint with this object registered, and stopBroadcast unregisters it before stopping. Received
 * messages become trimmed text, are parsed as an OnvifReplyBean, re-serialized and logged, and
 * nothing else is done with them here. The get…Content methods each fill a reply bean with a fixed
 * types string, some also with local device details such as serial, MAC, IP, gateway, app version
 * and UTC time. They return the bean as XML behind a UTF-8 declaration line.
 */
package com.syreTra.manager;

import android.text.TextUtils;

import com.common.manager.AppManager;
import com.syreTra.entity.CommConfigBean;
import com.syreTra.entity.CreditTokenBean;
import com.syreTra.entity.DeviceFoundBean;
import com.syreTra.entity.NetConfigBean;
import com.syreTra.entity.OnvifReplyBean;
import com.syreTra.entity.TimeUpdateBean;
import com.garvolin.halo.turbo.ads.IHandlerAdapter;
import com.garvolin.halo.turbo.ads.ISession;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.Reachability;
import com.lib.common.utils.XmlHelper;

public class OnvifDataManager extends IHandlerAdapter {

    private static final String TAG = "OnvifDataManager";

    private static OnvifDataManager instance;

    private OnvifDataManager() {
    }

    public static OnvifDataManager getInstance() {
        if (instance == null) {
            instance = new OnvifDataManager();
        }
        return instance;
    }

    /**
     * Clears only the static reference, so a later getInstance builds a fresh object.
     * MulBroadcastManager may still hold the old object as its callback until removeCallback runs.
     */
    public void destroy() {
        instance = null;
    }

    public void init() {
    }

    @Override
    public void sessionCreated(ISession session) {
        super.sessionCreated(session);
    }

    @Override
    public void sessionOpened(ISession session) {
        super.sessionOpened(session);
    }

    @Override
    public void sessionClosed(ISession session) {
        super.sessionClosed(session);
    }

    @Override
    public void messageReceived(ISession session, Object object) {
        super.messageReceived(session, object);
        // The base adapter runs first, and then the payload is parsed and logged.
        doWithReceiveMessage(object);
    }

    @Override
    public void messageSent(ISession session, Object object) {
        super.messageSent(session, object);
    }

    /**
     * Null gives an empty string. Byte arrays are decoded with the platform default charset,
     * Strings pass through unchanged, and any other object uses toString. Every non-null result is
     * trimmed, so a message of only whitespace becomes empty.
     */
    private String convertToString(Object object) {
        if (null == object) {
            return "";
        }
        String msg;
        if (object instanceof byte[]) {
            msg = new String((byte[]) object);
        } else if (object instanceof String) {
            msg = (String) object;
        } else {
            msg = object.toString();
        }
        msg = msg.trim();
        return msg;
    }

    /**
     * An empty message only logs a notice. Otherwise the text is parsed into an OnvifReplyBean and
     * serialized back, so the log shows the bean as XmlHelper renders it rather than the raw bytes
     * received.
     */
    private void doWithReceiveMessage(Object object) {
        String msg = convertToString(object);
        if (!TextUtils.isEmpty(msg)) {
            OnvifReplyBean onvifReplyBean = (OnvifReplyBean) XmlHelper.toObject(msg, OnvifReplyBean.class);
            String xmlContent = XmlHelper.toXml(onvifReplyBean, OnvifReplyBean.class);
            KLog.d(TAG, String.format("收到的数据，转化后:%s", xmlContent));
        } else {
            KLog.d(TAG, "接收到的消息为空");
        }
    }

    /**
     * Builds an inquiry reply. The serial comes from AppManager's unique device id, the gateway is
     * looked up from the current IPv4 address, and the remaining identity fields stay empty. DHCP
     * and Activated are sent as the literal text "false".
     */
    public String getDeviceFoundContent() {
        String ipAddress = Reachability.getIpAddress(BaseApplication.getInstance());
        DeviceFoundBean deviceFoundBean = new DeviceFoundBean();
        deviceFoundBean.setUuid("");
        deviceFoundBean.setTypes("inquiry");
        deviceFoundBean.setResult("success");
        deviceFoundBean.setDeviceType("");
        deviceFoundBean.setDeviceStatus("");
        deviceFoundBean.setDeviceSN(AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
        deviceFoundBean.setDeviceID("");
        deviceFoundBean.setDeviceDescription("");
        deviceFoundBean.setMAC(AppManager.getMacAddress());
        deviceFoundBean.setIPv4Address(ipAddress);
        deviceFoundBean.setIPv4SubnetMask("");
        deviceFoundBean.setIPv4Gateway(Reachability.getGateWay(ipAddress));
        deviceFoundBean.setDHCP("false");
        deviceFoundBean.setSoftwareVersion(AppManager.getAppVersionName(BaseApplication.getInstance()));
        deviceFoundBean.setFirmwareVersion("");
        deviceFoundBean.setBootTime(DateUtil.getUTCTime().toString());
        deviceFoundBean.setActivated("false");

        // The result is the declaration line, a newline, and then the XML that XmlHelper produces
        // for the bean.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                XmlHelper.toXml(deviceFoundBean, DeviceFoundBean.class);
    }

    /**
     * ExchangeCode reply with success set and code, digest and message all empty.
     */
    public String getCreditTokenContent() {
        CreditTokenBean creditTokenBean = new CreditTokenBean();
        creditTokenBean.setUuid("");
        creditTokenBean.setTypes("ExchangeCode");
        creditTokenBean.setResult("success");
        creditTokenBean.setCode("");
        creditTokenBean.setDigest("");
        creditTokenBean.setMessage("");

        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                XmlHelper.toXml(creditTokenBean, CreditTokenBean.class);
    }

    /**
     * UpdateServer reply carrying only success and an empty message.
     */
    public String getCommConfigContent() {
        CommConfigBean commConfigBean = new CommConfigBean();
        commConfigBean.setUuid("");
        commConfigBean.setTypes("UpdateServer");
        commConfigBean.setResult("success");
        commConfigBean.setMessage("");

        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                XmlHelper.toXml(commConfigBean, CommConfigBean.class);
    }

    /**
     * Sets the same fields to the same sources as getDeviceFoundContent; it differs only in the
     * types value UpdateNetwork and the bean class used.
     */
    public String getNetConfigContent() {
        String ipAddress = Reachability.getIpAddress(BaseApplication.getInstance());
        NetConfigBean netConfigBean = new NetConfigBean();
        netConfigBean.setUuid("");
        netConfigBean.setTypes("UpdateNetwork");
        netConfigBean.setResult("success");
        netConfigBean.setDeviceType("");
        netConfigBean.setDeviceStatus("");
        netConfigBean.setDeviceSN(AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
        netConfigBean.setDeviceID("");
        netConfigBean.setDeviceDescription("");
        netConfigBean.setMAC(AppManager.getMacAddress());
        netConfigBean.setIPv4Address(ipAddress);
        netConfigBean.setIPv4SubnetMask("");
        netConfigBean.setIPv4Gateway(Reachability.getGateWay(ipAddress));
        netConfigBean.setDHCP("false");
        netConfigBean.setSoftwareVersion(AppManager.getAppVersionName(BaseApplication.getInstance()));
        netConfigBean.setFirmwareVersion("");
        netConfigBean.setBootTime(DateUtil.getUTCTime().toString());
        netConfigBean.setActivated("false");

        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                XmlHelper.toXml(netConfigBean, NetConfigBean.class);
    }

    /**
     * SyncTime message with the device serial, the string form of DateUtil's UTC time and a fixed
     * Asia/Shanghai zone name that does not depend on the device's own zone.
     */
    public String getTimeUpdateContent() {
        TimeUpdateBean timeUpdateBean = new TimeUpdateBean();
        timeUpdateBean.setUuid("");
        timeUpdateBean.setTypes("SyncTime");
        timeUpdateBean.setDeviceSN(AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
        timeUpdateBean.setServerTime(DateUtil.getUTCTime().toString());
        timeUpdateBean.setTimeZone("Asia/Shanghai");

        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                XmlHelper.toXml(timeUpdateBean, TimeUpdateBean.class);
    }

    /**
     * Listens on the discovery multicast group, this manager taking the messages.
     */
    public boolean startBroadcast() {
        // The endpoint is built first and the callback is registered before start, so events
        // raised from the start onward reach messageReceived. Every call rebuilds the endpoint.
        MulBroadcastManager.getInstance().initMulBroadcast();
        MulBroadcastManager.getInstance().addCallback(this);
        return MulBroadcastManager.getInstance().startBroadcast();
    }

    /**
     * The callback is removed before stopping, so events raised while the endpoint shuts down are
     * no longer forwarded here.
     */
    public void stopBroadcast() {
        MulBroadcastManager.getInstance().removeCallback();
        MulBroadcastManager.getInstance().stopBroadcast();
    }
}
