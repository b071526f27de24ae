/*
 * Holds fixed device commands: a byte frame that queries CPU information and a text command used
 * to find a device.
 */
package com.elmeno.ble;

public class Command {
    /**
     * 获取cpu信息
     */
    public static byte[] getcpu = {(byte)0x7E,(byte)0x01 ,(byte)0x30,(byte)0x30,
            (byte)0x30,0x30,
            (byte)0x40,(byte)0x51,(byte)0x52,(byte)0x59,(byte)0x46,(byte)0x57,
            (byte)0x56,(byte)0x3B,(byte)0x03};

    /**
     * 寻找设备的指令
     */
    public static String find_command = "#BEEPON4000F1000T20V;LEDONS1C1000D";
}
