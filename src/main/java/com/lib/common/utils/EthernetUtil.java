/*
 * Reads and changes Ethernet and Wi‑Fi network settings on Android. The two setters reach hidden
 * platform types by reflection: they take the binder field mService out of the Ethernet system
 * service, enable Ethernet through it, build an IpConfiguration from enum constants nested in that
 * class, and pass it to a newly constructed EthernetManager for interface "eth0".
 * getEthernetIpInfo reads address data from the same binder. The other helpers classify the active
 * connection, read MAC addresses from NetworkInterface, Wi‑Fi info or sysfs, and format the Wi‑Fi
 * IP integer or a prefix mask. The class keeps no fields, so each call starts from scratch.
 */
package com.lib.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lib.common.util.log.KLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EthernetUtil {

    /**
     * Applies a static or other IP assignment to "eth0" entirely through reflection on hidden
     * platform classes. Any missing class, field or method throws, gets logged, and yields false.
     * True means only that every reflective call returned, not that the link came up. The prefix
     * length is the count of set bits in the dotted masStr, for example 255.255.252.0 gives 22.
     */
    public static boolean setEthernetIP(Context context,
                                 String ip_assignment,
                                 String ipAddr,
                                 String gateway,
                                 String masStr,
                                 String dns1,
                                 String dns2) {
        boolean result = false;
        try {
            // Context.ETHERNET_SERVICE is hidden from the public SDK, so the field is read
            // reflectively; get(null) works because it is a static field.
            String ETHERNE_SERVICE = (String) Context.class.getField("ETHERNET_SERVICE").get(null);
            Class<?> EthernetManagerClass = Class.forName("android.net.EthernetManager");
            Class<?> IpConfigurationClass = Class.forName("android.net.IpConfiguration");
            Object mEthManager = context.getSystemService(ETHERNE_SERVICE);
            // The binder proxy kept in the manager's private mService field is used in place of
            // the manager's public API, and it is reused below to build a second manager.
            Field serviceField = EthernetManagerClass.getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object mService = serviceField.get(mEthManager);
            Class<?> IEthernetManagerClass = Class.forName("android.net.IEthernetManager");
            Method[] methods = IEthernetManagerClass.getDeclaredMethods();
            // Every overload named setEthernetEnabled is invoked with true. If no method has that
            // name, the interface is not enabled, but execution still continues.
            for (Method m : methods) {
                if ("setEthernetEnabled".equals(m.getName())) {
                    m.invoke(mService, true);
                }
            }

            // 实例化StaticIpConfiguration对象
            Class<?> StaticIpConfigurationClazz = Class.forName("android.net.StaticIpConfiguration");
            // This copy constructor is used after the fields are filled, so the configuration that
            // is applied is a copy of the populated instance.
            Constructor sictCon = StaticIpConfigurationClazz.getDeclaredConstructor(new Class[]{StaticIpConfigurationClazz});
            Object oldStaticIpConfiguration = StaticIpConfigurationClazz.newInstance();
            int prefixLength = 0;
            for (String maskPart : masStr.split("\\.")) {
                prefixLength += Integer.bitCount(Util.parseInt(maskPart) & 0xff);
            }
            String ipWithMask = String.format("%s/%d", ipAddr, prefixLength);
            // 我们得出的类似192.168.10.93/24 然后我们用Lickinfo实例化出来LickinfoObj
            Object LickinfoObj = Class.forName("android.net.LinkAddress").getDeclaredConstructor(new Class[]{String.class}).newInstance(new Object[]{ipWithMask});

            Class<?> InetAddressClazz = Class.forName("java.net.InetAddress");
            Constructor<?>[] InetAddressConstructors = InetAddressClazz.getDeclaredConstructors();

            byte[] address = new byte[4];
            // The gateway must have at least four dot-separated parts. Fewer parts throw
            // ArrayIndexOutOfBoundsException, which the outer catch turns into a false result.
            String[] addressParts = gateway.split("\\.");
            address[0] = (byte) Util.parseInt(addressParts[0]);
            address[1] = (byte) Util.parseInt(addressParts[1]);
            address[2] = (byte) Util.parseInt(addressParts[2]);
            address[3] = (byte) Util.parseInt(addressParts[3]);
            Object InetAddressObj = null;
            // Only constructors of InetAddress that take three parameters are used. Each match
            // also reads the current Wi‑Fi address, so a missing Wi‑Fi service makes the whole
            // call fail.
            for (Constructor<?> constructor : InetAddressConstructors) {
                if (constructor.getParameterTypes().length == 3) {
                    constructor.setAccessible(true);

                    WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiinfo = wifiService.getConnectionInfo();
                    int intaddr = wifiinfo.getIpAddress();
                    // WifiInfo stores the IPv4 address with its first octet in the lowest byte, so
                    // the bytes are printed from low to high, as int2ip does.
                    String ipString = String.format(
                            Locale.getDefault(),
                            "%d.%d.%d.%d",
                            (intaddr & 0xff), (intaddr >> 8 & 0xff), (intaddr >> 16 & 0xff), (intaddr >> 24 & 0xff));

                    InetAddressObj = constructor.newInstance(new Object[]{2, address, ipString});
                }
            }
            // 获取StaticIpConfigurationClazz类中的所有申明字段并赋值
            // 字段名称如下:
            // -----------------------------
            // field: ipAddress
            // field: gateway
            // field: dnsServers
            // field: domains
            // -----------------------------
            Field[] sictField = oldStaticIpConfiguration.getClass().getDeclaredFields();
            // 映射关系
            // ipaddress             LickinfoObj
            // gateway               gateWayObj
            // dnsServers            dnsListObj
            // domains               " "
            Object gateWayObj = InetAddress.getByName(gateway);
            Object ipAddressObj = LickinfoObj;
            Class<?> NetworkUtilsClass = Class.forName("android.net.NetworkUtils");
            Method numericToInetAddress = NetworkUtilsClass.getMethod("numericToInetAddress",new Class[]{String.class});
            // The DNS order is kept: dns1 goes first in the list and dns2 second. Both are
            // required, because numericToInetAddress is called on each one.
            Object dns1Obj = numericToInetAddress.invoke(null,dns1);
            Object dns2Obj = numericToInetAddress.invoke(null,dns2);
            ArrayList dnsList = new ArrayList();
            dnsList.add(dns1Obj);
            dnsList.add(dns2Obj);
            Object dnsListObj = dnsList;
            // Fields are matched by name, and only dnsServers is made accessible. The other three
            // are written directly, so they must be accessible already, or set throws
            // IllegalAccessException and the method returns false.
            for (Field field : sictField) {
                if("ipAddress".equals(field.getName())){
                    field.set(oldStaticIpConfiguration,ipAddressObj);
                }else if("gateway".equals(field.getName())){
                    field.set(oldStaticIpConfiguration,gateWayObj);
                }else if("domains".equals(field.getName())){
                    field.set(oldStaticIpConfiguration," ");
                }else if("dnsServers".equals(field.getName())){
                    field.setAccessible(true);
                    field.set(oldStaticIpConfiguration,dnsListObj);
                }
            }

            // 最后一步 将oldStaticIpConfiguration组装成我们的newoldStaticIpConfiguration
            Object newStaticIpConfiguration = sictCon.newInstance(oldStaticIpConfiguration);

            // 组装最后的IpConfiguration对象
            // 准备好参数
            Map<String, Object> ipAssignmentsMap = new HashMap<String, Object>();
            Map<String, Object> proxySetingsMap = new HashMap<String, Object>();

            // Nested enums of IpConfiguration are indexed by their toString value. A nested class
            // that is not an enum yields null from getEnumConstants, and it is only iterated if
            // its simple name is one of the two checked.
            for (Class<?> cls : IpConfigurationClass.getDeclaredClasses()) {
                Object[] objs = cls.getEnumConstants();
                if ("ProxySettings".equals(cls.getSimpleName())) {
                    for (Object obj : objs) {
                        proxySetingsMap.put(obj.toString(), obj);
                    }

                } else if ("IpAssignment".equals(cls.getSimpleName())) {
                    for (Object obj : objs) {
                        ipAssignmentsMap.put(obj.toString(), obj);
                    }

                }
            }

            // The constructors are picked by parameter count alone. The arguments are passed in
            // the order assignment, proxy settings, static config, proxy info.
            Constructor<?> ipConstructors[] = IpConfigurationClass.getDeclaredConstructors();
            // 得到ProxyInfo 中的方法buildDirectProxy
            Class<?> ProxyInfoClass = Class.forName("android.net.ProxyInfo");
            Class<?> partypes2[] = new Class[2];
            partypes2[0] = String.class;
            partypes2[1] = int.class;
            // buildDirectProxy(null, 0) is invoked once per matching constructor to supply the
            // proxy-info argument, alongside the NONE proxy setting.
            Method buildDirectProxyMethod = ProxyInfoClass.getMethod("buildDirectProxy", partypes2);

            Object ipConfiguration = null;
            // If several four-argument constructors exist, the last one in reflection order wins.
            // If none exists, ipConfiguration stays null and the invoke below throws.
            for (Constructor<?> constructor : ipConstructors) {

                if (constructor.getParameterTypes().length == 4) {
                    ipConfiguration = constructor.newInstance(new Object[] {
                            ipAssignmentsMap.get(ip_assignment),
                            proxySetingsMap.get("NONE"),
                            newStaticIpConfiguration,
                            buildDirectProxyMethod.invoke(null,new Object[] {null, 0 })});
                }
            }

            Class<?> partypes3[] = new Class[1];
            partypes3[0] = StaticIpConfigurationClazz;
            // The static configuration is set again through the setter after construction. The
            // method is made accessible because it may not be public.
            Method ipMethod = IpConfigurationClass.getDeclaredMethod("setStaticIpConfiguration",partypes3);
            ipMethod.setAccessible(true);
            ipMethod.invoke(ipConfiguration, newStaticIpConfiguration);

            // 构造EthernetManager并将IpConfiguration应用到eth0
            Constructor<?> ethernetManagerConstructor = EthernetManagerClass.getDeclaredConstructor(
                    new Class[] {
                            Context.class, IEthernetManagerClass
                    });
            // A new EthernetManager is built from the context and the extracted binder, and
            // setConfiguration is called on that instance rather than on mEthManager.
            Object ethManobj = ethernetManagerConstructor.newInstance(new Object[] {context,mService  });
            Method method = EthernetManagerClass.getDeclaredMethod("setConfiguration", new Class[] {
                    String.class, IpConfigurationClass
            });
            // The target interface is always "eth0", so devices whose wired interface has another
            // name are not configured by this call.
            method.invoke(ethManobj, new Object[] {"eth0", ipConfiguration});
            return result = true;
        } catch (Exception e) {
            // Any reflective failure, including InvocationTargetException from the platform, is
            // only logged, and result stays false.
            KLog.e(Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Builds a dotted IPv4 mask from a prefix length. For mask = 24 the shift is 8: shifting -1
     * right keeps all ones, and shifting left by 8 gives 0xFFFFFF00, which prints as
     * 255.255.255.0.
     */
    public String getMaskUtil(int mask){
        int ipAddress = 0xffffffff;
        ipAddress = ipAddress >> (31 - (mask - 1));
        ipAddress = (ipAddress << (31 - (mask - 1)));

        byte [] newBin = new byte[4];
        StringBuilder strBin = new StringBuilder();
        for (int i = 0; i < newBin.length; i++) {
            // The bytes are extracted from high to low, and & 0xff removes the sign, so 0xFF
            // prints as 255 and not -1.
            newBin[i] = (byte) (ipAddress >> (8 * (newBin.length-1-i)));
            strBin.append(newBin[i] & 0xff);
            if(i < newBin.length - 1) {
                strBin.append(".");
            }
        }
        return strBin.toString();
    }

    /**
     * Returns keys gateWay, maskAddress, ipAddress and dns1 through dnsN, each filled only when
     * the binder declares the matching getter. If anything fails, the map is returned with the
     * entries collected so far.
     */
    public static Map<String/**key*/, String/**赋值信息*/> getEthernetIpInfo(Context context) {
        Map<String, String> netMap = new HashMap();
        try {
            String ETHERNE_SERVICE = (String) Context.class.getField("ETHERNET_SERVICE").get(null);
            Class<?> EthernetManagerClass = Class.forName("android.net.EthernetManager");
            Object mEthManager = context.getSystemService(ETHERNE_SERVICE);
            Field serviceField = EthernetManagerClass.getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object mService = serviceField.get(mEthManager);
            // 用到的方法名
            // -----------------------------
            // method: getNetmask
            // method: getGateway
            // method: getIpAddress
            // method: getDns
            // -----------------------------
            Class<?> IEthernetManagerClass = Class.forName("android.net.IEthernetManager");
            // getDeclaredMethods gives no guaranteed order. If a getter fails, which keys were
            // already filled can vary.
            Method[] methods = IEthernetManagerClass.getDeclaredMethods();
            for (Method m : methods) {
                String currMethod = m.getName();
                if("getGateway".equals(currMethod)){
                    String gateWay = (String) m.invoke(mService);
                    netMap.put("gateWay", gateWay);
                    continue;
                } else if ("getNetmask".equals(currMethod)){
                    String maskAddress = (String) m.invoke(mService);
                    netMap.put("maskAddress", maskAddress);
                    continue;
                } else if ("getIpAddress".equals(currMethod)){
                    String ipAddress = (String) m.invoke(mService);
                    netMap.put("ipAddress", ipAddress);
                    continue;
                } else if ("getDns".equals(currMethod)){
                    String dnsInfo = (String) m.invoke(mService);
                    String[] split = dnsInfo.split("\\,");
                    if(split != null){
                        for(int x = 0; x < split.length; x++){
                            String dns = split[x];
                            netMap.put(String.format("dns%d",(x+1)),dns);
                        }
                    }
                    continue;
                }
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return netMap;
    }

    /**
     * 返回值: 0 无网络, 1 WIFI, 2 以太网, 3 LTE, 4 3G, 5 2G, 6 其他移动网络
     */
    public static int getAPNType(Context context){
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, getActiveNetworkInfo returns null, and the method
        // reports 0.
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if(info == null){
            return netType;
        }
        if(info.getType() == ConnectivityManager.TYPE_WIFI){
            netType = 1;
            return netType;
        }
        if(info.getType() == ConnectivityManager.TYPE_ETHERNET){
            netType = 2;
            return netType;
        }
        if(info.getType() == ConnectivityManager.TYPE_MOBILE){
            int subtype = info.getSubtype();
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming LTE does not match here, and it is not listed in the 3G or 2G checks, so it
            // reaches the final branch and yields 6.
            if((subtype == TelephonyManager.NETWORK_TYPE_LTE)
                    && !manager.isNetworkRoaming()){
                netType = 3;
                return netType;
            }
            // && binds tighter than ||, so the roaming check applies only to EVDO_0. UMTS and
            // HSDPA count as 4 even while roaming, and the same pattern holds for CDMA in the 2G
            // check.
            if((subtype == TelephonyManager.NETWORK_TYPE_UMTS)
                    ||(subtype == TelephonyManager.NETWORK_TYPE_HSDPA)
                    ||(subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !manager.isNetworkRoaming())){
                netType = 4;
                return netType;
            }
            if((subtype == TelephonyManager.NETWORK_TYPE_GPRS)
                    ||(subtype == TelephonyManager.NETWORK_TYPE_EDGE)
                    ||(subtype == TelephonyManager.NETWORK_TYPE_CDMA
                    && !manager.isNetworkRoaming())){
                netType = 5;
                return netType;
            }
            else{
                //其他网络
                netType = 6;
                return netType;
            }
        }
        return netType;
    }

    /**
     * Formats the eth0 hardware address as colon-separated upper-case hex. When no eth0 exists,
     * getByName returns null, the exception is caught, and null is returned.
     */
    public static String getWireMac() {
        String macSerial = null;
        try {

            NetworkInterface nif = NetworkInterface.getByName("eth0");

            byte[] macAddr = nif.getHardwareAddress();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < macAddr.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }

                //进行转换
                   System.out.println("b:"+(macAddr[i] & 0xFF));
                String hex = Integer.toHexString(macAddr[i] & 0xFF);
                // 0 + hex concatenates the string "0" with a single hex digit. Byte 0x0A gives
                // "a", then "0a", then "0A" after upper-casing.
                sb.append(hex.length() == 1 ? 0 + hex : hex);
            }
            macSerial = sb.toString().toUpperCase();
            Log.d("TAG",macSerial);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return macSerial;
    }

    /*获取wifi的MAC地址*/
    public static String tryGetWifiMac(Context context) {
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        // The fixed address 02:00:00:00:00:00 is treated the same as a missing address, so callers
        // get either null or a reported MAC string.
        if(wifiInfo != null && wifiInfo.getMacAddress() != null){
            if("02:00:00:00:00:00".equals(wifiInfo.getMacAddress().trim())){
                return null;
            } else {
                return wifiInfo.getMacAddress().trim();
            }
        }else{
            return null;
        }
    }

    /**
     * Returns the first line of the eth0 address file. It returns an empty string when opening or
     * reading fails, and null when the file is empty.
     */
    public static String getEthernetMac() {
        String etherMac = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("sys/class/net/eth0/address"));
            etherMac = reader.readLine();
        } catch (Exception e) {
            KLog.e("open sys/class/net/eth0/address failed : " + e);
        } finally{
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                KLog.e("close sys/class/net/eth0/address failed : " + e);
            }
        }
        return etherMac;
    }

    /**
     * The result reflects only the Wi‑Fi connection; 0 prints as 0.0.0.0. On any exception it
     * returns an error message text instead of an address, so callers cannot assume the result is
     * in dotted form.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int i = wifiInfo.getIpAddress();
            return int2ip(i);
        } catch (Exception ex) {
            return " 获取IP失败!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
        }
    }

    /**
     * The low byte is printed first, matching the WifiInfo byte order. For example, 0x0100A8C0
     * becomes 192.168.0.1.
     */
    public  static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Applies the given IP assignment to eth0 with an empty StaticIpConfiguration. The steps and
     * reflective lookups are the same as in setEthernetIP, so it fails and returns false for the
     * same reasons.
     */
    public static boolean setEthernetIPMode(Context context,
                                     String ip_assignment) {
        boolean result = false;
        try {
            String ETHERNE_SERVICE = (String) Context.class.getField("ETHERNET_SERVICE").get(null);
            Class<?> EthernetManagerClass = Class.forName("android.net.EthernetManager");
            Class<?> IpConfigurationClass = Class.forName("android.net.IpConfiguration");
            Object mEthManager = context.getSystemService(ETHERNE_SERVICE);
            Field serviceField = EthernetManagerClass.getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object mService = serviceField.get(mEthManager);
            Class<?> IEthernetManagerClass = Class.forName("android.net.IEthernetManager");
            Method[] methods = IEthernetManagerClass.getDeclaredMethods();
            for (Method m : methods) {
                if ("setEthernetEnabled".equals(m.getName())) {
                    m.invoke(mService, true);
                }
            }

            Class<?> StaticIpConfigurationClazz = Class.forName("android.net.StaticIpConfiguration");
            Constructor sictCon = StaticIpConfigurationClazz.getDeclaredConstructor(new Class[]{StaticIpConfigurationClazz});
            Object oldStaticIpConfiguration = StaticIpConfigurationClazz.newInstance();
            // The copy is made from a default instance, so the configuration carries no address,
            // gateway or DNS servers.
            Object newStaticIpConfiguration = sictCon.newInstance(oldStaticIpConfiguration);

            Map<String, Object> ipAssignmentsMap = new HashMap<String, Object>();
            Map<String, Object> proxySetingsMap = new HashMap<String, Object>();

            for (Class<?> cls : IpConfigurationClass.getDeclaredClasses()) {
                Object[] objs = cls.getEnumConstants();
                if ("ProxySettings".equals(cls.getSimpleName())) {
                    for (Object obj : objs) {
                        proxySetingsMap.put(obj.toString(), obj);
                    }

                } else if ("IpAssignment".equals(cls.getSimpleName())) {
                    for (Object obj : objs) {
                        ipAssignmentsMap.put(obj.toString(), obj);
                    }
                }
            }

            Constructor<?> ipConstructors[] = IpConfigurationClass.getDeclaredConstructors();
            // 得到ProxyInfo 中的方法buildDirectProxy
            Class<?> ProxyInfoClass = Class.forName("android.net.ProxyInfo");
            Class<?> partypes2[] = new Class[2];
            partypes2[0] = String.class;
            partypes2[1] = int.class;
            Method buildDirectProxyMethod = ProxyInfoClass.getMethod("buildDirectProxy", partypes2);

            Object ipConfiguration = null;
            for (Constructor<?> constructor : ipConstructors) {

                if (constructor.getParameterTypes().length == 4) {
                    // As in setEthernetIP, an ip_assignment that matches no IpAssignment constant
                    // passes null here. If several four-argument constructors exist, the last one
                    // wins.
                    ipConfiguration = constructor.newInstance(new Object[] {
                            ipAssignmentsMap.get(ip_assignment),
                            proxySetingsMap.get("NONE"),
                            newStaticIpConfiguration,
                            buildDirectProxyMethod.invoke(null,new Object[] {null, 0 })});
                }
            }

            Class<?> partypes3[] = new Class[1];
            partypes3[0] = StaticIpConfigurationClazz;
            Method ipMethod = IpConfigurationClass.getDeclaredMethod("setStaticIpConfiguration",partypes3);
            ipMethod.setAccessible(true);
            ipMethod.invoke(ipConfiguration, newStaticIpConfiguration);

            // 构造EthernetManager并将IpConfiguration应用到eth0
            Constructor<?> ethernetManagerConstructor = EthernetManagerClass.getDeclaredConstructor(
                    new Class[] {
                            Context.class, IEthernetManagerClass
                    });
            Object ethManobj = ethernetManagerConstructor.newInstance(new Object[] {context,mService  });
            Method method = EthernetManagerClass.getDeclaredMethod("setConfiguration", new Class[] {
                    String.class, IpConfigurationClass
            });
            // True is returned once setConfiguration returns, which says nothing about whether the
            // link actually obtained an address.
            method.invoke(ethManobj, new Object[] {"eth0", ipConfiguration});

            return result = true;
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return result;
    }
}
