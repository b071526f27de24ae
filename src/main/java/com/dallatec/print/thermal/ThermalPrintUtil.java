/*
 * Builds command frames for a thermal printer and its dock, sends them through the native serial
 * call, and turns the replies into status flags, exception tips and a charging-current GPIO
 * setting. Two frame layouts exist: a compact one that starts 0x7F and ends with an 8-bit sum,
 * which every send method uses, and a fixed 2168-byte one that starts 0xAA 0x55. A send method
 * builds a frame, passes it to PrinterSerialCMD, then hands the reply to
 * parsePrintCmdAndNotifySmart. That parser updates the public static flags and one shared reply
 * bean, and compares dock power against the previous reply to decide when to write the GPIO again.
 */
package com.dallatec.print.thermal;

import android.os.SystemClock;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.dallatec.entity.PrintStateReplyBean;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DataTypeChangeHelper;
import com.lib.common.utils.FormatTransfer;
import com.lib.common.utils.Util;
import com.main.entity.dictionary.MainTipEnum;
import com.main.manager.ExceptionTipManager;
import com.main.receiver.AppReceiver;
import com.main.utils.Const;
import com.main.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Arrays;

public class ThermalPrintUtil {

    public static final String TAG = "PrintUtil";

    /**
     * Single buffer that every getPrintCmdC120 call clears and refills, then returns, so a caller
     * must finish with one frame before building the next.
     */
    private static byte[] destArrayC120=new byte[2168];

    /**
     * Selects the frame body: PRINT_DATA carries encoded columns, while CMD_SETTING and
     * STATE_QUERY carry six parameter bytes.
     */
    public enum PrintCmdType {
        PRINT_DATA, CMD_SETTING, STATE_QUERY
    }

    /**
     * Shared instance that parsePrintCmdAndNotifySmart refills and returns on every valid reply,
     * so earlier callers see later values through it.
     */
    private static PrintStateReplyBean printStateReplyBeanAll=new PrintStateReplyBean();

    public static boolean runState;//不一直变来变去,true是打印机运行中
    public static boolean paperState;//true是缺纸
    public static boolean blackLabelState;//true是遇到黑标
    public static boolean doorState;//true是开盖
    public static boolean headTemperatureState;//true是过热了

    public static boolean acOn;//true是外依电存在 ac=1
    public static boolean dcOn;//true 是打印机供电正常 dc=1
    public static float batteryVValue;//打印机电池电压 单位 v.

    /**
     * Set once a GPIO write succeeds and cleared when dock power changes or the dock is lost, so
     * the write is repeated only when needed.
     */
    private static boolean modifyBatteryGpio=false;//是否印已经修改过充电电流。
    /**
     * Starts true so that the first missing or bad reply still writes the fallback current; after
     * that, only a connected-to-lost change writes it.
     */
    private static boolean mPrintConn=true;//是否连接印底座。true是连接上、无异常。



    /**
     * Compact frame 7F 81 0C 00 01 00 01 00 00 00 00, then a checksum of 127 − 127 + 12 + 1 + 1 =
     * 14 (0x0E), twelve bytes in all.
     */
    public static byte[] getStateQueryData() {
        return getPrintCmd(PrintCmdType.STATE_QUERY, null, new byte[]{(byte) 0, (byte) 1, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0});
    }

    /**
     * 生成启动指令
     *
     * @param Mode    打印模式
     * @param Density 打印密度
     */
    public static byte[] getCmdSettingDataStart(byte Mode, byte Density) {
        // Six parameter bytes follow the 7F 81 0C 00 00 header, with Mode and Density at positions
        // 3 and 4 and the last byte left 0.
        return getPrintCmd(PrintCmdType.CMD_SETTING, null, new byte[]{(byte) 0, (byte) 1, (byte) 1, Mode,
                Density, (byte) 0});
    }

    /**
     * Same frame as getCmdSettingDataStart except that the sixth parameter byte is 1.
     */
    public static byte[] getCmdSettingDataStartToBlackLabel(byte Mode, byte Density) {
        //最后一个参数为黑标设置
        return getPrintCmd(PrintCmdType.CMD_SETTING, null, new byte[]{(byte) 0, (byte) 1, (byte) 1, Mode,
                Density, (byte) 1});
    }


    /**
     * Same header with all six parameter bytes zero; with Mode and Density both 0 it differs from
     * the start frame only in bytes 1 and 2 of the parameters.
     */
    public static byte[] getCmdSettingDataStop() {
        return getPrintCmd(PrintCmdType.CMD_SETTING, null, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0});
    }

    public static byte[] getPrintData(byte[] bytes, int mReadInd) {
        return getPrintDataSmart(bytes, mReadInd);
    }

    /**
     * Despite the name, this goes through getPrintCmdSmart with mReadInd −1, not through
     * getPrintCmdC120.
     */
    public static byte[] getPrintDataC120(byte[] bytes) {
        return getPrintCmdData(PrintCmdType.PRINT_DATA, bytes, null, -1);
    }

    public static byte[] getPrintDataSmart(byte[] bytes, int mReadInd) {
        return getPrintCmdData(PrintCmdType.PRINT_DATA, bytes, null, mReadInd);
    }

    /**
     * Passes −1 as mReadInd, a value only PRINT_DATA frames use.
     */
    public static byte[] getPrintCmd(PrintCmdType type, byte[] bytes, byte[] params) {
        return getPrintCmdSmart(type, bytes, params, -1);
    }

    public static byte[] getPrintCmdData(PrintCmdType type, byte[] bytes, byte[] params, int mReadInd) {
        return getPrintCmdSmart(type, bytes, params, mReadInd);
    }

    /**
     * Fixed layout: AA 55, then a type byte (00 data, 01 setting, 02 query), a 2-byte length at
     * 3–4 and the body from 5. Two sum bytes sit at 2165–2166 and AA at 2167.
     */
    public static byte[] getPrintCmdC120(PrintCmdType type, byte[] bytes, byte[] params){
        Arrays.fill(destArrayC120, (byte) 0x00);
        destArrayC120[0] = (byte) 0xAA;
        destArrayC120[1] = (byte) 0x55;
        switch (type) {
            case PRINT_DATA: {
                destArrayC120[2] = 0x00;
                if (bytes != null) {
                    // Caps the body at 2160 bytes, so index 5 + 2160 = 2165 is the first byte
                    // after it, where the sum bytes begin.
                    int length = bytes.length > 1080 * 2 ? 1080 * 2 : bytes.length;
                    //****长度解析
                    byte[] destlength = DataTypeChangeHelper.shortToByteArray((short) length, true);
                    System.arraycopy(destlength, 0, destArrayC120, 3, destlength.length);
                    int startIndex = 3 + destlength.length;
                    //****打印数据解析
                    System.arraycopy(bytes, 0, destArrayC120, startIndex, length);
                    startIndex += length;
                    //****截取长度
                    int mask = bytes.length - length;
                }
            } break;
            case CMD_SETTING: {
                destArrayC120[2] = 0x01;
                short destlength = 6;
                //****配置长度解析
                byte[] destlengthConfig = DataTypeChangeHelper.shortToByteArray(destlength, true);
                System.arraycopy(destlengthConfig, 0, destArrayC120, 3, destlengthConfig.length);
                int startIndex = 3 + destlengthConfig.length;
                //****配置参数解析
                byte[] cmd = new byte[destlength];
                // A missing params array, or one that is not exactly six bytes, is replaced by six
                // zeros.
                if (params == null || params.length != destlength) {
                    params = cmd;
                }
                System.arraycopy(params, 0, destArrayC120, startIndex, params.length);
                startIndex += params.length;
            } break;
            case STATE_QUERY: {
                destArrayC120[2] = 0x02;
            }break;
        }
        // Sums indices 3 through 2161 as signed bytes. The last two of the four bytes from
        // intToByteArray then go to indices 2165 and 2166.
        int checkSum = 0;
        for (int index = 3;index < 2160 + 2;index++){
            checkSum += destArrayC120[index];
        }
        //****校验值
        byte[] destIntBytesCRC = DataTypeChangeHelper.intToByteArray(checkSum, true);
        //拷贝int类型的后两位，dest不变，dest后两位作为校验位
        System.arraycopy(destIntBytesCRC,2,destArrayC120,destArrayC120.length - 3, 2);
        //****尾字节
        destArrayC120[destArrayC120.length - 1] = (byte) 0xAA;
        // Each listed type returns the shared buffer itself, not a copy.
        switch (type) {
            case PRINT_DATA:
                return destArrayC120;
            case CMD_SETTING:
                return destArrayC120;
            case STATE_QUERY:
                return destArrayC120;
            default:
                break;
        }
        return null;
    }

    /**
     * Compact layout: 7F, a type byte (80 data, 81 setting or query), body bytes, and a final byte
     * that holds the low 8 bits of the sum of all preceding bytes. Signed or unsigned summing
     * gives the same low byte.
     */
    public static byte[] getPrintCmdSmart(PrintCmdType type, byte[] bytes, byte[] params, int mReadInd) {
        byte[] dest = null;
        switch (type) {
            case PRINT_DATA: {
                short destLength;
                // The native encoder output starts with an 8-byte header; its first four bytes
                // hold the column count the encoder actually consumed.
                short compressionDataIndex = 8;//压缩数据 开始坐标
                KLog.d(TAG, "原始数据列数" + mReadInd);
                dest = new byte[512];
                dest[0] = 127;
                dest[1] = (byte) 128;

                byte[] compression = new byte[8];

                // This case reads bytes.length below, so bytes must not be null.
                byte[] srcArray = JniSample.getInstance().PrinterEcode(bytes, mReadInd);

                byte[] readIndBytes = new byte[4];
                System.arraycopy(srcArray, 0, compression, 0, compression.length);
                System.arraycopy(compression, 0, readIndBytes, 0, readIndBytes.length);
                // readInd can be smaller than mReadInd requested; the difference is what PrintTask
                // picks up through readIndColume.
                int readInd = FormatTransfer.lBytesToInt(readIndBytes);

                //压缩数据
                destLength = (short) (srcArray.length - compressionDataIndex);
                // The copy below starts at index 5 of a 512-byte buffer, so it needs destLength of
                // at most 507.
                if (destLength >= 512) {
                    KLog.d(TAG, String.format("获取打印数据，压缩数据大于申请数据长度，异常:" + "压缩长度:%d,申请长度", destLength, (short) 512));
                }
                System.arraycopy(srcArray, compressionDataIndex, dest, 5, destLength);

                // Only the low 8 bits of the consumed column count fit in this byte.
                dest[4] = (byte) readInd;

                PrintTask.readIndColume = readInd;
                KLog.d(TAG, String.format("原始数据长度:%d,压缩发送的列数:%d,尾部原始数据列数:%d",
                        bytes.length, readInd, mReadInd));

                // Adds the 5 header bytes and 1 checksum byte. For example, a 108-byte encoder
                // result gives 100 payload bytes and a 106-byte frame, with its checksum at index
                // 105.
                destLength += 6;
                //发送数据，不用全部数据。
                byte[] destlength = FormatTransfer.toLH(destLength);
                System.arraycopy(destlength, 0, dest, 2, destlength.length);

                // Trims the 512-byte work buffer to the real frame length before the checksum is
                // placed at its last byte.
                byte[] bytesTemp = new byte[destLength];
                System.arraycopy(dest, 0, bytesTemp, 0, bytesTemp.length);

                KLog.d(String.format("打印数据开始申请长度:%d,压缩后修改长度:%d，取数据列数：%d,打印列数:%d", dest.length, destLength, mReadInd, readInd));
                dest = bytesTemp;
            }
            break;
            // Length byte 0x0C is the total frame size: 5 header bytes, 6 parameter bytes and 1
            // checksum byte. params must be non-null and at most six bytes.
            case CMD_SETTING: {
                dest = new byte[6 + 6];
                dest[0] = 0x7f;//打印数据开始。
                dest[1] = (byte) 0x81;
                dest[2] = 0x0C;//参数长度。
                dest[3] = 0;
                dest[4] = 0;
                System.arraycopy(params, 0, dest, 5, params.length);
            }
            break;
            // Identical to CMD_SETTING except that byte 4 is 1, which is the only thing separating
            // a query from a setting frame.
            case STATE_QUERY: {
                dest = new byte[6 + 6];
                dest[0] = 0x7f;//打印数据开始。
                dest[1] = (byte) 0x81;
                dest[2] = 0x0C;//参数长度。
                dest[3] = 0;
                dest[4] = 1;
                System.arraycopy(params, 0, dest, 5, params.length);
            }
            break;
        }
        // Every branch above assigns dest, so this runs for all three types.
        int dataLength = dest.length;
        int checkSum = 0;
        for (int i = 0; i < dataLength - 1; i++) {
            checkSum += dest[i];
        }
        byte crc8 = (byte) (checkSum & 0x000000ff);
        dest[dest.length - 1] = crc8;

        return dest;
    }

    /**
     * type is ignored; every reply goes through the compact-layout parser.
     */
    public static PrintStateReplyBean parsePrintCmdAndNotify(PrintCmdType type, byte[] bytes) {
        return parsePrintCmdAndNotifySmart(type, bytes);
    }

    /**
     * 热敏打印机，状态返回数据解析。
     */
    public static PrintStateReplyBean parsePrintCmdAndNotifyC120(byte[] bytes) {
        // Anything but a full 2168-byte frame with reply type 0x03 yields null. The content must
        // then hold at least six bytes, because indices 0–5 are read.
        if (bytes == null || bytes.length != 2168) {
            return null;
        }
        if (bytes[2] != 0x03) {//非状态回复
            return null;
        }
        byte[] lengthBytes = new byte[2];
        System.arraycopy(bytes, 3, lengthBytes, 0, 2);
        // FormatTransfer reads the two length bytes; a negative result would make the array
        // allocation below throw.
        short length = FormatTransfer.lBytesToShort(lengthBytes);
        byte[] content = new byte[length];
        System.arraycopy(bytes, 5, content, 0, content.length);
        boolean run;
        boolean paper = false;
        boolean blackLabel = false;
        boolean door;
        boolean head;

        if (content[0] == 0) {
            run = false;
        } else {
            run = true;
        }
        // Two flag bytes are decoded together: 1,1 means out of paper, 0,0 means neither
        // condition, and any mixed pair means a black label.
        if (content[1] == 1 && content[2] == 1) {//0背景，1遇到黑标
            blackLabel = false;
            paper = true;
        } else if (content[1] == 0 && content[2] == 0) {
            blackLabel = false;
        } else {
            blackLabel = true;
        }
        if (content[3] == 0) {
            door = false;
        } else {
            door = true;
        }
        if (content[4] == 0) {
            head = false;
        } else {
            head = true;
        }
        // Converts the byte to an int, presumably unsigned so that 0xFF becomes 255, not −1.
        int printBufferLength = FormatTransfer.byteToInt(content[5]);
        PrintStateReplyBean printStateReplyBean=new PrintStateReplyBean();
        printStateReplyBean.setRunState(run);
        printStateReplyBean.setPaperState(paper);
        printStateReplyBean.setBlackLabelState(blackLabel);
        printStateReplyBean.setDoorState(door);
        printStateReplyBean.setHeadTemperatureState(head);
        printStateReplyBean.setPrintBufferLength(printBufferLength);

        // This reads the flags parsed from this reply, so tips follow the parsed content.
        if (head) {
            ExceptionTipManager.getInstance().addTip(MainTipEnum.PRINT_HEAD_TEMPERATURE_HIGH);
        } else {
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_HEAD_TEMPERATURE_HIGH);
        }
        if (door) {
            ExceptionTipManager.getInstance().addTip(MainTipEnum.PRINT_DOOR_OPEN);
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_PAPER_NO);
        } else {
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_DOOR_OPEN);
            if (paper) {
                ExceptionTipManager.getInstance().addTip(MainTipEnum.PRINT_PAPER_NO);
            } else {
                ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_PAPER_NO);
            }
        }
        runState = run;
        paperState = paper;
        blackLabelState = blackLabel;
        doorState = door;
        headTemperatureState = head;
        return printStateReplyBean;
    }

    /**
     * 印底座/主机相关
     * 热敏打印机，状态返回数据解析。
     */
    public static PrintStateReplyBean parsePrintCmdAndNotifySmart(PrintCmdType type, byte[] bytes) {
        // A null reply counts as the dock being absent: all printer tips are cleared and the GPIO
        // gets value 1. This happens only on the first failure after a connected state, and
        // modifyBatteryGpio is cleared so the next good reply writes again.
        if(bytes==null){
            //不在印底座上，底座接触不良
            ExceptionTipManager.getInstance().removeTipPrint();
            //充电电流 1A
            if(mPrintConn) {
                Utils.gpioControlBatteryLiu("150", String.valueOf(1));
                KLog.d(TAG,String.format("充电电流-无底座，输出电流1"));
            }
            mPrintConn=false;
            modifyBatteryGpio=false;
            return null;
        }
        // Same handling as a null reply when the length is not 16 bytes.
        if (bytes.length != 16) {
            //不在印底座上，底座接触不良
            ExceptionTipManager.getInstance().removeTipPrint();
            //充电电流 1A
            if(mPrintConn) {
                Utils.gpioControlBatteryLiu("150", String.valueOf(1));
                KLog.d(TAG,String.format("充电电流-底座通讯异常，输出电流1"));
            }
            mPrintConn=false;
            modifyBatteryGpio=false;
            KLog.d(TAG, String.format("热敏打印响应长度需要是%d个字节", bytes.length));
            return null;
        }
        // The connection counts as restored as soon as the length is 16, even if the header or
        // checksum check below then fails.
        mPrintConn=true;
        int dataLength = bytes.length;
        int checkSum = 0;
        for (int i = 0; i < dataLength - 1; i++) {
            checkSum += bytes[i];
        }
        boolean checkResult = false;
        // Valid replies start 7F 82, and byte 15 equals the low 8 bits of the sum of bytes 0–14.
        if (bytes[0] == 0x7f && (bytes[1] & 0xff) == 0x82) {//关键字
            byte crc8 = (byte) (checkSum & 0x000000ff);
            if (crc8 == bytes[dataLength - 1]) {
                checkResult = true;
            }
        }
        if (!checkResult) {
            KLog.d(TAG, String.format("热敏打印响应不是状态数据或校验不过:%s", Util.bytesToHexString(bytes)));
            return null;
        }
        // The payload is bytes 5–14: run, two paper/label flags, door, head, buffer columns, ac,
        // dc and two voltage bytes.
        byte[] destArray = new byte[10];
        System.arraycopy(bytes, 5, destArray, 0, destArray.length);

        boolean run;
        boolean paper = false;
        boolean blackLabel = false;
        boolean door;
        boolean head;
        boolean ac;
        boolean dc;
        float bateryV;

        if (destArray[0] == 0) {
            run = false;
        } else {
            run = true;
        }
        // Same pairing as in the fixed-layout parser: 1,1 means no paper and a mixed pair means a
        // black label.
        if (destArray[1] == 1 && destArray[2] == 1) {//0背景，1遇到黑标
            blackLabel = false;
            paper = true;
        } else if (destArray[1] == 0 && destArray[2] == 0) {
            blackLabel = false;
        } else {
            blackLabel = true;
        }
        if (destArray[3] == 0) {
            door = false;
        } else {
            door = true;
        }
        if (destArray[4] == 0) {
            head = false;
        } else {
            head = true;
        }
        int printBufferLength = FormatTransfer.byteToInt(destArray[5]);
        // Only exactly 1 counts as present for ac and dc, unlike the other flags, which treat any
        // nonzero value as true.
        if (destArray[6] == 1) {
            ac = true;
        } else {
            ac = false;

        }
        if (destArray[7] == 1) {
            dc = true;
        } else {
            dc = false;

        }
        byte[] temp = {destArray[8], destArray[9]};
        // For example, a raw value of 1000 gives 1000 / 4096 × 3.3 × 11 ≈ 8.86.
        bateryV = FormatTransfer.lBytesToShort(temp) / 4096f * 3.3f * 11f;

        // Overwrites the shared bean in place, so the instance returned to an earlier caller
        // changes too.
        printStateReplyBeanAll.setRunState(run);
        printStateReplyBeanAll.setPaperState(paper);
        printStateReplyBeanAll.setBlackLabelState(blackLabel);
        printStateReplyBeanAll.setDoorState(door);
        printStateReplyBeanAll.setHeadTemperatureState(head);
        printStateReplyBeanAll.setPrintBufferLength(printBufferLength);
        printStateReplyBeanAll.setAc(ac);
        printStateReplyBeanAll.setDc(dc);
        printStateReplyBeanAll.setBatteryV(bateryV);

        //是否过温
        if (head) {
            ExceptionTipManager.getInstance().addTip(MainTipEnum.PRINT_HEAD_TEMPERATURE_HIGH);
        } else {
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_HEAD_TEMPERATURE_HIGH);
        }
        //断纸缺纸检测
        if (door) {
            ExceptionTipManager.getInstance().addTip(MainTipEnum.PRINT_DOOR_OPEN);
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_PAPER_NO);
        } else {
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_DOOR_OPEN);
            if (paper) {
                ExceptionTipManager.getInstance().addTip(MainTipEnum.PRINT_PAPER_NO);
            } else {
                ExceptionTipManager.getInstance().removeTip(MainTipEnum.PRINT_PAPER_NO);
            }
        }
        //电量
        AppReceiver appReceiver = AppReceiver.getInstance();
        // 13 is compared against the converted float above, not the raw reading.
        if (bateryV < 13 && !appReceiver.isBatteryCharging()) {//印电压低且主机未充电，提示印电量低。
            ExceptionTipManager.getInstance().addTip(MainTipEnum.LOW_POWER_PRINT);
        } else {
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.LOW_POWER_PRINT);
        }
        //充电电流
        if(dcOn!=dc||acOn!=ac){
            // acOn and dcOn still hold the previous reply's values here, because they are updated
            // only at the end of this method.
            modifyBatteryGpio=false;
        }
        int state=0;
        // GPIO value 1 only when both ac and dc are present; the log below calls 0 "1A" and 1
        // "2A".
        if (dc && ac) {//如果dc，ac状态修改就再改;改过一次就不改。
            state=1;
        }else {
            state=0;
        }
        if(!modifyBatteryGpio) {
            boolean resultOper = Utils.gpioControlBatteryLiu("150", String.valueOf(state));
            KLog.d(TAG, String.format("充电电流-底座电源变化，输出电流%d", state));
            // A failed write leaves the flag false, so the write is tried again on every valid
            // reply until it succeeds.
            if(resultOper) {
                modifyBatteryGpio = true;//只调用一次。
            }
            // batteryVValue is assigned below, so this line logs the previous reply's voltage.
            KLog.d(TAG, String.format("打印机电压:%.3f v,ac=%s,dc=%s,修改电流状态:%s", batteryVValue, String.valueOf(ac), String.valueOf(dc),state==0?"1A":"2A"));
        }

        // The static flags change only on valid replies; failed parses leave the last known state
        // in place.
        runState = run;
        paperState = paper;
        blackLabelState = blackLabel;
        doorState = door;
        headTemperatureState = head;
        acOn = ac;
        dcOn = dc;
        batteryVValue = bateryV;
        return printStateReplyBeanAll;
    }



    /**
     * 同步发送状态查询指令。
     *
     * @return 查询结果，若不在线，则返回结果为null；
     */
    public static PrintStateReplyBean sendQueryState() {
        // Returns null whenever the reply is null, not 16 bytes, or fails the header or checksum
        // check.
        byte[] sendDatas = ThermalPrintUtil.getStateQueryData();
        KLog.d("热敏打印", String.format("查询指令:%s", Util.bytesToHexString(sendDatas)));

        // Blocks until the native call returns a reply or null.
        byte[] reply = JniSample.getInstance().PrinterSerialCMD(sendDatas, sendDatas.length);
        return ThermalPrintUtil.parsePrintCmdAndNotify(PrintCmdType.STATE_QUERY, reply);
    }

    public static Observable<String> queryState(){
        KLog.d("ThermalPrint","enter queryState");
        // The query runs only when subscribed, and again for each subscriber.
        return Observable.create((ObservableEmitter<String> emitter) -> {

            byte[] sendDatas = ThermalPrintUtil.getStateQueryData();
            KLog.d("热敏打印", String.format("查询指令11:%s", Util.bytesToHexString(sendDatas)));
            try {
                byte[] reply = JniSample.getInstance().PrinterSerialCMD(sendDatas, sendDatas.length);
                PrintStateReplyBean state = null;
                state = ThermalPrintUtil.parsePrintCmdAndNotify(PrintCmdType.STATE_QUERY, reply);
                // Emits "success" whether or not the reply parsed, so subscribers cannot tell the
                // two apart. A failed parse shows up only in Const.i_count.
                if(state!=null){
                    emitter.onNext("success");
                }else{
                    KLog.e("ThermalPrint error","parsePrintCmdAndNotify = null");
                    emitter.onNext("success");
                    Const.i_count++;

                }
                // The counter goes back to 0 once it reaches 3, so it only ever reads 0, 1 or 2
                // after this block.
                if(Const.i_count >= 3){
                    Const.i_count = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }



    /**
     * 发送启动指令
     *
     * @param Mode    打印模式
     * @param Density 打印密度
     */
    public static PrintStateReplyBean sendStart(byte Mode, byte Density) {
        byte[] sendDatas = ThermalPrintUtil.getCmdSettingDataStart(Mode, Density);
        KLog.d(TAG, String.format("启动指令:%s", Util.bytesToHexString(sendDatas)));
        byte[] reply = JniSample.getInstance().PrinterSerialCMD(sendDatas, sendDatas.length);
        return ThermalPrintUtil.parsePrintCmdAndNotify(PrintCmdType.CMD_SETTING, reply);
    }

    /**
     * 发送停止指令
     */
    public static PrintStateReplyBean sendStop() {
        // When thermal printing is not supported, nothing is sent and null is returned.
        if (!Const.SUPPORT_THERMAL_PRINT) {
            return null;
        }
        byte[] sendDatas = ThermalPrintUtil.getCmdSettingDataStop();
        KLog.d(TAG, String.format("停止指令:%s", Util.bytesToHexString(sendDatas)));

        byte[] reply = JniSample.getInstance().PrinterSerialCMD(sendDatas, sendDatas.length);
        return ThermalPrintUtil.parsePrintCmdAndNotify(PrintCmdType.CMD_SETTING, reply);
    }

    /**
     * 发送打印数据
     */
    public static PrintStateReplyBean sendEcgData(byte[] EcgData) {
        long sformNs = SystemClock.elapsedRealtimeNanos();

        //模拟数据。
        byte[] bytes = JniSample.getInstance().testPrinterSerialCMD();
        // The EcgData argument is not used; the reply comes from testPrinterSerialCMD and is
        // parsed like a state reply.
        PrintStateReplyBean state = ThermalPrintUtil.parsePrintCmdAndNotify(PrintCmdType.PRINT_DATA, bytes);

        // Converts nanoseconds to milliseconds; for example 2,500,000 ns logs as 2.500.
        float elapsedMs = (SystemClock.elapsedRealtimeNanos() - sformNs) / 1000000f;
        KLog.d(TAG, String.format("每次发送测试数据时间差:%.3f",elapsedMs));

        // When the printer reports more queued columns than PRINT_BUFFER_LENGTH, this waits 20 ms
        // before returning to slow the sender. A null state skips the wait.
        if (state != null && state.getPrintBufferLength() > Send2PrinterThread.PRINT_BUFFER_LENGTH) {
            KLog.d(TAG, String.format("打印不过来，延时。还剩 %d列没有打印", state.getPrintBufferLength()));
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
        return state;
    }


}
