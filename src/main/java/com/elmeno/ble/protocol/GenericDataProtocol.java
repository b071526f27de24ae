/*
 * Turns device replies into entity objects through static, stateless helpers. For firmware
 * replies, isFirmwareVersionPackage checks for all three query tags, and
 * generateFirmwareVersionInfo strips the hex markers, converts the text with NConvertUtil, splits
 * it on the separator and routes each name:value item to the product, CPU or Bluetooth field. For
 * config replies, generateDeviceConfigInfo turns semicolon-separated commands into Command
 * elements wrapped in an EzsySet XML document for the given device type.
 */
package com.elmeno.ble.protocol;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.entity.NlsFirmwareVersionInfo;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NLogUtil;

import java.util.Locale;

public class GenericDataProtocol implements DataProtocol {

    // GET CONFIG callback packet protocol
    public final static String GET_CONFIG_CALLBACK_PACKET_START = "020130303030";
    /**
     * The end marker begins with this separator, so removing the end marker first leaves no
     * separator after the last item.
     */
    public final static String GET_CONFIG_CALLBACK_PACKET_SEPARATOR = "063B";
    public final static String GET_CONFIG_CALLBACK_PACKET_END = "063B03"; // config end

    public final static String GET_CONFIG_CALLBACK_PACKET_FAIL_END = "153B03"; // 配置失败

    /**
     * True only for non-empty text holding all three tags in any order; the text is checked as
     * given, not converted from hex.
     */
    public static boolean isFirmwareVersionPackage(@NonNull String strData) {
        return !TextUtils.isEmpty(strData)
                && strData.contains(BleCmd.TAG_QUERY_PRODUCT_NAME)
                && strData.contains(BleCmd.TAG_QUERY_CPU_FIRMWARE_VERSION)
                && strData.contains(BleCmd.TAG_QUERY_BT_FIRMWARE_VERSION);
    }

    /**
     * 完整串码
     *
     * @param strConfigInfo hex string of the firmware version reply
     * @return parsed firmware version info
     */
    public static NlsFirmwareVersionInfo generateFirmwareVersionInfo(@NonNull String strConfigInfo) {
        NlsFirmwareVersionInfo info = new NlsFirmwareVersionInfo();

        String filterStart = removeConfigCallbackPackage(strConfigInfo);
        String realStr = NConvertUtil.hexString2RealString(filterStart);

        // The separator is converted the same way as the data before splitting; empty pieces are
        // skipped below.
        String[] commitStr = splitConfigInfo(realStr);
        for (String s : commitStr) {
            if (!TextUtils.isEmpty(s)) {
                // Tags are tested in this order, so an item holding several tags sets only the
                // first match; items with none are ignored.
                if (s.contains(BleCmd.TAG_QUERY_PRODUCT_NAME)) {
                    info.setProductName(parseConfigItemValue(s));
                } else if (s.contains(BleCmd.TAG_QUERY_CPU_FIRMWARE_VERSION)) {
                    info.setCpuFirmwareVersion(parseConfigItemValue(s));
                } else if (s.contains(BleCmd.TAG_QUERY_BT_FIRMWARE_VERSION)) {
                    info.setBtFirmwareVersion(parseConfigItemValue(s));
                }
            }
        }

        return info;
    }

    /**
     * remove begin and end for config info
     * 移除串碼開頭部份: 02:01:30:30:30:30
     * 移除結束符號部份: 06:3B:03
     */
    private static String removeConfigCallbackPackage(String config) {
        if (TextUtils.isEmpty(config)) {
            return "";
        }

        return config.replace(GET_CONFIG_CALLBACK_PACKET_START, "").
                replace(GET_CONFIG_CALLBACK_PACKET_END, "");
    }

    /**
     * split config info from 063B
     */
    private static String[] splitConfigInfo(@NonNull String configInfo) {
        String str063B = NConvertUtil.hexString2RealString(GET_CONFIG_CALLBACK_PACKET_SEPARATOR);
        return configInfo.split(str063B);
    }

    /**
     * @param str item in the form "name:value"
     * @return trimmed value, or empty string
     */
    private static String parseConfigItemValue(@NonNull String str) {
        // Only exactly two parts give a value: PDN: X1 returns X1, while a:b:c and a: return
        // empty, since split drops trailing empties.
        String[] temp = str.split(":");
        if (temp.length == 2 && temp[1] != null){
            return temp[1].trim();
        }
        return "";
    }


    /**
     * generate config xml
     *
     * @param config packet content
     */
    public static NlsDeviceConfigInfo generateDeviceConfigInfo(@NonNull String deviceType, @NonNull String config) {
        NLogUtil.d("configPackage: " + config);

        // The loop runs from index 1 to length minus 2, skipping the first and last pieces; for
        // @X;A;B;Z only A and B are handled.
        String[] splitStr = config.split(";");
        StringBuilder configContent = new StringBuilder();

        for (int i = 1; i < splitStr.length - 1; i++) {
            int length, removeSuffix;

            if (splitStr[i].contains(",")) {

                String[] splitByComma = splitStr[i].split(",");

                // command, without its last char
                length = splitByComma[0].length();
                // A piece starting with a comma, or a first segment under four chars, makes
                // substring throw.
                String command = splitByComma[0].substring(0, length - 1);

                // 取得解碼項目
                String selection = command.substring(0, 3);

                // 只組出TXXRYY這樣的格式
                if (command.length() > 6) {
                    // Example: ABCDEF12!,XYZ9! gives command ABCDEF12 and prefix ABC, producing
                    // ABCDEF=12 here and ABCXYZ=9 in the loop.
                    configContent.append(generateConfigXmlItem(command.substring(0, 6), command.substring(6)));
                }

                // 依據第一個解碼項目生成所有解碼XML
                for (int j = 1; j < splitByComma.length; j++) {
                    // Segments of four chars or fewer are skipped; longer ones are named by the
                    // prefix plus their first three chars, with the rest minus its last char as
                    // the value.
                    if (splitByComma[j].length() > 4) {
                        configContent.append(generateConfigXmlItem(selection + splitByComma[j].substring(0, 3),
                                splitByComma[j].substring(3, splitByComma[j].length() - 1)));
                    }
                }

            } else {

                // remove last char
                removeSuffix = splitStr[i].length() - 1;
                // An empty piece, as between two adjacent semicolons, makes this substring throw.
                String removeSuffixStr = splitStr[i].substring(0, removeSuffix);

                // Needs seven or more chars after trimming: the first six name the command and the
                // rest is the value; shorter pieces add nothing.
                if (removeSuffixStr.length() > 6) {
                    configContent.append(generateConfigXmlItem(removeSuffixStr.substring(0, 6), removeSuffixStr.substring(6)));
                }
            }
        }

        String str = generateConfigXml(deviceType, configContent.toString());
        return new NlsDeviceConfigInfo(str);
    }

    /**
     * generate config xml item
     *
     * @return config xml item
     */
    private static String generateConfigXmlItem(@NonNull String commandName, @NonNull String value) {
        NLogUtil.d("commandName: " + commandName + " ,value: " + value);

        String str = "";
        // An empty name logs an error and adds nothing; otherwise each element ends with a
        // newline, one per line.
        if (TextUtils.isEmpty(commandName)) {
            NLogUtil.e("generateConfigXmlItem name is null!");
            return str;
        }

        str = String.format(Locale.US, "<Command CommandName=\"%s\" Value=\"%s\"/>\n", commandName, value);
        return str;
    }

    /**
     * @param deviceType device type
     * @param contentStr config value
     * @return config xml
     */
    private static String generateConfigXml(@NonNull String deviceType, @NonNull String contentStr) {
        // Items already end with newlines, so the closing tag follows the last one directly; with
        // no items the root is empty.
        final String FORMAT_CONFIG_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<EzsySet DeviceType=\"%s\">\n%s</EzsySet>";
        return String.format(Locale.US, FORMAT_CONFIG_XML, deviceType, contentStr);
    }
}
