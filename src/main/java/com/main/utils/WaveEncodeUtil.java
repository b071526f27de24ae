/*
 * Rearranges multi-lead sample arrays (short[lead][sample]) into display lead order, derives extra
 * leads, converts between counts, floats and bytes, resamples, and stamps pacemaker pulses.
 * leadDataSwitch handles the 10- and 16-row input forms, whose last two rows carry pace positions
 * and lead-off status, and hands every other row count to leadDataSortByElectrode. Both sorters
 * end in modifyPacePluse, which edits the lead rows in place around each pace sample. The two
 * switchEcgDataArray overloads share one scale factor, and resample uses that pair to pass float
 * values through the native resampler. All methods are static; the only outside state touched is
 * the PreviewManager preview flag and the log files.
 */
package com.main.utils;

import android.util.Log;

import com.Valrofen.OmniEcg.jni.JniResample;
import com.dallatec.entity.NotifyResampleBean;
import com.dallatec.manager.DetectManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.FormatTransfer;
import com.zalreren.manager.PreviewManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

public class WaveEncodeUtil {

    /**
     * 数据排序
     *
     * @param realData
     * @param electrodeIsInvert
     * @param type
     * @return
     */
    public static short[][] leadDataSwitch(short[][] realData, boolean electrodeIsInvert, EcgSettingConfigEnum.LeadType type, boolean isLeadOffOpen) {
        // Only null is rejected here; a non-null array with empty rows reaches the row-count test
        // below.
        if (realData == null) {
            return null;
        }
        short[][] shortsArray = realData;

        // In this branch the second-to-last row holds pace positions, and it is passed to
        // modifyPacePluse at the end.
        if (shortsArray.length == 10 || shortsArray.length == 16) {
            // 最后一行是Lead off的状态

            short[] leadArray = shortsArray[shortsArray.length - 1];

            // Derived rows take their size from row 0, but they are filled over leadArray.length,
            // so the lead-off row must not be longer than row 0.
            short[] leadI = new short[shortsArray[0].length];
            short[] aVR = new short[shortsArray[0].length];
            short[] aVL = new short[shortsArray[0].length];
            short[] aVF = new short[shortsArray[0].length];
            for (int i = 0; i < leadArray.length; i++) {
                short l1 = 0;
                short p1 = 0;
                short p3 = 0;
                short p2 = 0;
                // The first two lead-off chars must both be '0' for a sample to get derived
                // values; otherwise all four derived samples stay 0 for that point.
                char[] array = DetectManager.getLeadOffArray(leadArray[i]);
                char l1Off = array[0];
                char l3Off = array[1];
                if (l1Off == '0' && l3Off == '0') {
                    // Example with row0 = 100 and row1 = 300: l1 = 200, p1 = (-400) >> 1 = -200,
                    // p2 = 100 - 150 = -50, p3 = 300 - 50 = 250. The shift rounds toward negative
                    // infinity, so -401 >> 1 gives -201.
                    l1 = (short) (shortsArray[1][i] - shortsArray[0][i]);

                    p1 = (short) (-(shortsArray[0][i] + shortsArray[1][i]) >> 1);
                    p2 = (short) (shortsArray[0][i] - (shortsArray[1][i] >> 1));
                    p3 = (short) (shortsArray[1][i] - (shortsArray[0][i] >> 1));
                }
                leadI[i] = l1;
                // Inverted electrodes only negate the aVR values; the other derived rows are
                // unchanged and are instead moved to new positions below.
                if (electrodeIsInvert) {
                    aVR[i] = (short) (0 - p1);
                } else {
                    aVR[i] = p1;
                }
                aVL[i] = p2;
                aVF[i] = p3;
            }
            // Every call through this branch sets the preview flag to false before building the
            // output.
            PreviewManager.getInstance().setPreviewFree(false);
            int num = 0;
            // A lead type not listed leaves num at 0, so ampleData has no rows and modifyPacePluse
            // only scans the pace row.
            switch (type) {
                case LEAD_6:
                    num = 6;
                    break;
                case LEAD_9:
                    num = 9;
                    break;
                case LEAD_12:
                    num = 12;
                    break;
                case LEAD_15_STANDARD_RIGHT:
                case LEAD_15_STANDARD_AFTER:
                case LEAD_15_CHILD:

                    num = 15;
                    break;
                case LEAD_18:
                    num = 18;
                    break;
            }

            short[][] ampleData = new short[num][shortsArray[0].length];
            // Rows 0 to 5 are input 0, input 1, leadI, aVR, aVL, aVF normally, and aVL, input 0,
            // aVR, input 1, aVF, leadI when electrodes are inverted.
            for (int x = 0; x < ampleData.length; x++) {
                if (x == 0) {
                    if (electrodeIsInvert) {
                        System.arraycopy(aVL, 0, ampleData[x], 0, shortsArray[0].length);
                    } else {
                        System.arraycopy(shortsArray[x], 0, ampleData[x], 0, shortsArray[0].length);
                    }
                } else if (x == 1) {
                    if (electrodeIsInvert) {
                        System.arraycopy(shortsArray[0], 0, ampleData[x], 0, shortsArray[0].length);
                    } else {
                        System.arraycopy(shortsArray[x], 0, ampleData[x], 0, shortsArray[0].length);
                    }
                } else if (x == 2) {
                    if (electrodeIsInvert) {
                        System.arraycopy(aVR, 0, ampleData[x], 0, shortsArray[0].length);
                    } else {
                        System.arraycopy(leadI, 0, ampleData[x], 0, shortsArray[0].length);
                    }
                } else if (x == 3) {
                    if (electrodeIsInvert) {
                        System.arraycopy(shortsArray[1], 0, ampleData[x], 0, shortsArray[0].length);
                    } else {
                        System.arraycopy(aVR, 0, ampleData[x], 0, shortsArray[0].length);
                    }
                } else if (x == 4) {
                    if (electrodeIsInvert) {
                        System.arraycopy(aVF, 0, ampleData[x], 0, shortsArray[0].length);
                    } else {
                        System.arraycopy(aVL, 0, ampleData[x], 0, shortsArray[0].length);
                    }
                } else if (x == 5) {
                    if (electrodeIsInvert) {
                        System.arraycopy(leadI, 0, ampleData[x], 0, shortsArray[0].length);
                    } else {
                        System.arraycopy(aVF, 0, ampleData[x], 0, shortsArray[0].length);
                    }
                } else if (x >= 6) {
                    // From row 6 on, output rows come from input rows shifted down by 4, with
                    // per-type jumps over input rows used elsewhere.
                    switch (type) {
                        case LEAD_6:// 6导联
                            break;
                        case LEAD_9:// 9导联
                            // With the 10 or 16 rows this branch receives, output rows 6, 7 and 8
                            // take input rows 2, 4 and 6.
                            if (x == 6) {
                                System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                            } else if (x == 7) {
                                if (shortsArray.length == 7) {
                                    System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                                } else {
                                    System.arraycopy(shortsArray[x - 4 + 1], 0, ampleData[x], 0, shortsArray[0].length);
                                }
                            } else if (x == 8) {
                                if (shortsArray.length == 7) {
                                    System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                                } else {
                                    System.arraycopy(shortsArray[x - 4 + 2], 0, ampleData[x], 0, shortsArray[0].length);
                                }
                            }
                            break;
                        case LEAD_12:// 12导联
                            // Output rows 6 to 11 take input rows 2 to 7; with 10 input rows those
                            // are the last lead rows before the pace and lead-off rows.
                            System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                            break;
                        case LEAD_15_STANDARD_RIGHT:
                            // With 16 input rows, output rows 12 to 14 take input rows 11 to 13,
                            // passing over rows 8 to 10. These indexes need the 16-row form.
                            if (x >= 12 && x <= 14) {
                                if (shortsArray.length == 13) {
                                    System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                                } else {
                                    System.arraycopy(shortsArray[x - 4 + 3], 0, ampleData[x], 0, shortsArray[0].length);
                                }
                            } else {
                                System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                            }
                            break;
                        case LEAD_15_STANDARD_AFTER:
                            // Output rows 12 to 14 take input rows 8 to 10, so this type also
                            // needs the 16-row form.
                            System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                            break;
                        case LEAD_15_CHILD:// 儿童15导联
                            // Output rows 12 and 13 take input rows 11 and 12, and row 14 takes
                            // input row 8.
                            if (x == 12 || x == 13) {
                                if (shortsArray.length == 13) {
                                    System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                                } else {
                                    System.arraycopy(shortsArray[x - 4 + 3], 0, ampleData[x], 0, shortsArray[0].length);
                                }
                            } else if (x == 14) {
                                System.arraycopy(shortsArray[8], 0, ampleData[x], 0, shortsArray[0].length);
                            } else {
                                System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                            }
                            break;
                        case LEAD_18:// 18导联
                            // Rows 6 to 11 take input 2 to 7, rows 12 to 14 take input 11 to 13,
                            // and rows 15 to 17 take input 8 to 10. That uses every input row 0 to
                            // 13, and rows 14 and 15 are the pace and lead-off rows.
                            if (x < 12) {
                                System.arraycopy(shortsArray[x - 4], 0, ampleData[x], 0, shortsArray[0].length);
                            } else if (x >= 12 && x <= 14) {
                                System.arraycopy(shortsArray[x - 4 + 3], 0, ampleData[x], 0, shortsArray[0].length);
                            } else if (x >= 15) {
                                System.arraycopy(shortsArray[x + 8 - 15], 0, ampleData[x], 0, shortsArray[0].length);
                            }
                            break;
                    }
                }
            }
            // The marker value 1048 and isLeadOffOpen decide which leads get a pace spike.
            // ampleData is edited in place and returned.
            return modifyPacePluse(ampleData,
                    ampleData.length, shortsArray[shortsArray.length - 1], shortsArray[shortsArray.length - 2],
                    (short) 1048, isLeadOffOpen);
        } else {
            // 行业版处理
            return leadDataSortByElectrode(realData, electrodeIsInvert, type, isLeadOffOpen);
        }
    }

    /**
     * 数据排序 XYZ导联生成算法
     *
     * @return
     */
    public static short[][] leadDataSwitchXYZ(short[][] datas) {
        // The formulas below read input rows 0 to 7, so the array needs at least 8 rows of equal
        // length.
        if (datas == null) {
            return null;
        }

        // 跳过开头前两行都重复的采样点（结果未被使用）
        for (int t = 0; t < datas[0].length; t++) {
            int nextIndex = t + 1;
            if (datas[0][t] == datas[0][nextIndex]) {
                if (datas[1][t] == datas[1][nextIndex]) {
                    if (nextIndex + 1 == datas[0].length) {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        // The output row length is taken from row 0.
        short[] leadI = new short[datas[0].length];

        for (int i = 0; i < leadI.length; i++) {
            leadI[i] = (short) (datas[1][i] - datas[0][i]);
        }

        PreviewManager.getInstance().setPreviewFree(false);

        // Each of the three output rows is a weighted sum of input rows, computed in double. The
        // cast to short drops the fraction toward zero, so 610.9 becomes 610 and -610.9 becomes
        // -610.
        short[][] ecgdata = new short[3][leadI.length];
        for (int i = 0; i < ecgdata.length; i++) {
            short[] data = new short[leadI.length];
            if (i == 0) {
                for (int j = 0; j < leadI.length; j++) {
                    // Example: with row 5 = 1000 and rows 2 and 4 = 0, x = 610.
                    double x = datas[5][j] * 0.61 + datas[4][j] * 0.171 - datas[2][j] * 0.781;
                    data[j] = (short) x;
                }
                ecgdata[i] = data;
            } else if (i == 1) {
                for (int j = 0; j < leadI.length; j++) {
                    // Example: with rows 6 and 7 = 0, row 0 = 0 and row 1 = 150, y = 300 * 0.655 /
                    // 3 = 65.5, which is stored as 65.
                    double y = datas[6][j] * 0.345 - datas[7][j] + (datas[1][j] * 2 - datas[0][j]) * 0.655 / 3.0;
                    data[j] = (short) y;
                }
                ecgdata[i] = data;
            } else if (i == 2) {
                for (int j = 0; j < leadI.length; j++) {
                    double z = datas[5][j] * 0.133 + datas[6][j] * 0.736 - datas[2][j] * 0.264
                            - datas[3][j] * 0.374 - datas[4][j] * 0.231;
                    data[j] = (short) z;
                }
                ecgdata[i] = data;
            } else {
                break;
            }
        }
        return ecgdata;
    }

    /**
     * wave_data数组排序
     *
     * @param data
     * @param leadCount
     * @return
     */
    public static short[][] getEcgDataArrayAiAnalysisWaveForm(byte[] data, int leadCount) {
        // The column count is fixed at 1200 whatever the byte length. Samples are row-major at 2
        // bytes each, so lead i sample j starts at byte (i * 1200 + j) * 2; for example, lead 2
        // sample 5 starts at byte 4810.
        short[][] ecgData = new short[leadCount][1200];
        if (data == null) {

            // A null input gives a zero-filled leadCount x 1200 array, not null.
            return ecgData;
        }

        // Any exception, such as data shorter than leadCount * 1200 * 2 bytes, is logged and stops the
        // copy; rows not yet filled stay zero and the array is still returned.
        try {
            int index = 0;
            int sampleByteLength = 2;
            byte[] sampleBytes = new byte[sampleByteLength];
            for (int i = 0; i < ecgData.length; i++) {
                for (int j = 0; j < ecgData[0].length; j++) {
                    System.arraycopy(data, index, sampleBytes, 0, sampleBytes.length);
                    ecgData[i][j] = FormatTransfer.lBytesToShort(sampleBytes);
                    index += sampleBytes.length;
                }
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return ecgData;
    }

    /**
     * 将二维数据按小端序逐点转换为字节数组
     *
     * @param allData 原始数据
     * @return
     */
    public static byte[] getEcgDataArrayAiAnalysisWaveForm(short[][] allData) {
        // Every row is assumed to be as long as row 0. Output is row-major, so 12 rows of 1200
        // give 28800 bytes, which is the layout the byte[] overload reads back when rows are 1200
        // long.
        byte[] data = new byte[allData.length * allData[0].length * 2];
        int index = 0;
        for (int i = 0; i < allData.length; i++) {
            for (int j = 0; j < allData[0].length; j++) {

                // Each sample becomes the two bytes from toLH and is written at the running
                // offset.
                byte[] sampleBytes = FormatTransfer.toLH(allData[i][j]);

                System.arraycopy(sampleBytes, 0, data, index, sampleBytes.length);
                index += sampleBytes.length;
            }
        }
        return data;
    }

    /**
     * 数据转换（数字到电压之间的转换）
     *
     * @param datas
     * @return
     */
    public static float[][] switchEcgDataArray(short[][] datas) {
        if (datas == null) {
            return null;
        }
        // Counts are multiplied by this factor, so 1000 becomes about 0.9536.
        final float lsb = 0.0009536f;
        // All rows are sized from row 0.
        float[][] ddatas = new float[datas.length][datas[0].length];
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < datas[0].length; j++) {
                ddatas[i][j] = datas[i][j] * lsb;
            }
        }
        return ddatas;
    }

    /**
     * 数据转换（电压到数字之间的转换）
     *
     * @param datas
     * @return
     */
    public static short[][] switchEcgDataArray(float[][] datas) {
        // This uses the same factor as the short-to-float overload, so it is the inverse
        // conversion. The cast drops the fraction toward zero, so a round trip can come back one
        // count lower.
        final float lsb = 0.0009536f;
        short[][] ddatas = new short[datas.length][datas[0].length];
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < datas[0].length; j++) {
                ddatas[i][j] = (short) (datas[i][j] / lsb);
            }
        }
        return ddatas;
    }

    /**
     * 重采样
     *
     * @param data
     * @param oldSamplingRate
     * @param currentSamplingRate
     * @return
     */
    public static short[][] resample(short[][] data, int oldSamplingRate, int currentSamplingRate) {
        // The rate ratio is an integer division: 1000 to 500 gives 2, so 5000 samples become 2500
        // slots, and 1000 to 300 gives 3. A target rate above the old rate gives a ratio of 0 and
        // an ArithmeticException.
        float[][] newDatas = new float[data.length][data[0].length / (oldSamplingRate / currentSamplingRate)];
        NotifyResampleBean mResampleBean = null;
        // The channel buffer and the bean are reused for every lead. The buffer is fully
        // overwritten on each pass.
        float[] mChannelBuf = new float[data[0].length];
        mResampleBean = new NotifyResampleBean();
        int length = 0;
        for (int i = 0; i < data.length; i++) {
            // 将数据转换成电压
            for (int j = 0; j < data[0].length; j++) {
                // Counts are scaled by lsb here. The result is divided by lsb later, so this
                // scale is the inverse of that conversion.
                mChannelBuf[j] = data[i][j] * 0.0009536f;
            }
            // The bean gets the preallocated row and its length before the native call. Afterwards
            // the row is replaced by whatever array the bean holds.
            mResampleBean.setResampleDataArray(newDatas[i]);
            mResampleBean.setDataLen(newDatas[i].length);
            JniResample.getInstance().resample(mChannelBuf, data[0].length, oldSamplingRate, currentSamplingRate, mResampleBean);
            //获取重采样后的数据
            newDatas[i] = mResampleBean.getResampleDataArray();
            //返回的数据长度
            length = mResampleBean.getDataLen();
        }
        // Only the last lead's returned length is kept, and it is used only in this log. The float
        // rows are then turned back into counts by dividing by the same factor.
        KLog.e(String.format("原始长度:%d,重采样长度:%d,返回长度:%d", data[0].length, data[0].length / (oldSamplingRate / currentSamplingRate), length));

        // 将数据转换成数字
        return switchEcgDataArray(newDatas);
    }

    /**
     * 重采样算法
     *
     * @param data
     * @param oldSamplingRate
     * @param currentSamplingRate
     */
    public static short[][] resampleNew(short[][] data, int oldSamplingRate, int currentSamplingRate) {
        // The loop below takes every ratio-th sample (j * ratio), where ratio is oldSamplingRate /
        // currentSamplingRate.
        int remainder = data[0].length % (oldSamplingRate / currentSamplingRate);
        // Example: 10 samples at ratio 3 give remainder 1 and length 4; 9 samples give length 3.
        int length = data[0].length / (oldSamplingRate / currentSamplingRate) + (remainder > 0 ? 1 : 0);
        short[][] resampleArray = new short[data.length][length];

        // When there is a remainder, the final slot is kept out of the stride loop and is filled
        // separately below.
        int lastIndex = 0;
        if (remainder > 0) {
            lastIndex = length - 1;
        } else {
            lastIndex = length;
        }

        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < lastIndex; j++) {
                // The ratio must be at least 1; a ratio of 0 makes the divisions above throw.
                resampleArray[i][j] = data[i][j * (oldSamplingRate / currentSamplingRate)];
            }

            // For 10 samples at ratio 3, the output is input indexes 0, 3, 6 and then 9, the last
            // input sample.
            if (remainder > 0) {
                resampleArray[i][length - 1] = data[i][data[0].length - 1];
            }
        }
        return resampleArray;
    }

    /**
     * 起搏脉冲调整为起搏标记
     *
     * @param datas
     * @param num
     * @param leadOff
     * @param paceposition
     * @param pacemakerIsOpenOrOpen
     * @param showLeadOff
     */
    public static short[][] modifyPacePluse(short[][] datas, int num, short[] leadOff, short[] paceposition, short pacemakerIsOpenOrOpen, boolean showLeadOff) {
        // The leadOff row and every data row must be at least as long as paceposition, and datas
        // must have at least num rows.
        int length = paceposition.length;
        boolean haveQiBo = false;
        short qibo = -1;

        // A marker value of 0 means real-time mode. Both callers in this class pass 1048, so for
        // them realTime is false.
        boolean realTime = pacemakerIsOpenOrOpen == 0;
        int qiboNum = 0;
        // The line flag makes the boundary message log at most once per call.
        boolean line = false;
        for (int index = 0; index < length; index++) {
            // Pulses are handled left to right; qibo ends up holding the last positive value and
            // qiboNum counts them.
            if (paceposition[index] > 0) {
                haveQiBo = true;
                qibo = paceposition[index];
                qiboNum++;
                int startIndex;
                int endIndex;
                // The window spans 5 samples on each side, clamped to the row. For example, index
                // 3 in 100 samples gives 0 to 8, and index 97 gives 92 to 99.
                int num2 = 5; // 防止越界五个点
                if ((index - num2) < 0) {// 判断索引越界
                    if (realTime && !line) {
                        line = true;
                        KLog.d("Corvin", "实时采集模式，左边界有脉冲信号");
                    }
                    startIndex = 0;
                } else {
                    startIndex = index - num2;
                }
                if ((index + num2) >= length) {
                    endIndex = (length - 1);
                    if (realTime && !line) {
                        line = true;
                        KLog.d("Corvin", "实时采集模式，右边界有脉冲信号");
                    }
                } else {
                    endIndex = index + num2;
                }

                // Lead-off chars are looked up for this pulse's sample, not for each sample in the
                // window.
                char[] array = DetectManager.getLeadOffArray(leadOff[index]);

                for (int pos = 0; pos < num; pos++) {//j = 所有导联

                    // The whole window is flattened to the value at its start. Because writes
                    // happen in place, a later overlapping window reads an already flattened
                    // value.
                    short pacePosition = datas[pos][startIndex];
                    short paceValue;

                    // With marker 0, the spike sample also takes the start value, so the window
                    // becomes flat on every lead.
                    if (pacemakerIsOpenOrOpen == 0) {
                        paceValue = datas[pos][startIndex];
                    } else {
                        // When lead-off display is off and the marker is non-zero, the break
                        // leaves every lead unchanged for this pulse.
                        if (!showLeadOff) {
                            break;
                        }
                        char l1Off = array[0];
                        char l3Off = array[1];
                        // If both limb lead-off chars are '0', each lead gets the marker, except
                        // leads 6 and above whose own lead-off char is not '0'; those stay flat.
                        // Leads 6 to 11 read chars 2 to 7, leads 12 to 14 read chars 11 to 13, and
                        // lead 15 onward reads chars from 8 onward.
                        if (l1Off == '0' && l3Off == '0') {
                            if (pos >= 6
                                    && (pos >= 6
                                    && pos < 12 ? array[pos - 4]
                                    : pos >= 12 && pos < 15 ? array[pos - 4 + 3] : array[pos - 4 - 3]) != '0') {
                                paceValue = datas[pos][startIndex];
                            } else {
                                paceValue = pacemakerIsOpenOrOpen;
                            }
                        } else if (l1Off == '0') {
                            if (pos != 0) {
                                paceValue = datas[pos][startIndex];
                            } else {
                                paceValue = pacemakerIsOpenOrOpen;
                            }
                        } else {
                            // If the first char is not '0', only lead 1 gets the marker.
                            if (pos != 1) {
                                paceValue = datas[pos][startIndex];
                            } else {
                                paceValue = pacemakerIsOpenOrOpen;
                            }
                        }
                    }

                    // Every sample from startIndex to endIndex is overwritten: the pulse sample
                    // gets paceValue and the rest get the start value.
                    for (int m = startIndex; m <= endIndex; m++) {//m = startIndex 至 endIndex
                        if (m == index) {
                            datas[pos][m] = paceValue;
                        } else {
                            datas[pos][m] = pacePosition;
                        }
                    }
                }
            }
        }

        if (haveQiBo) {
            KLog.d("DetectManager", String.format("检测到有起搏,起搏值：%d", qibo));
        }

        // In real-time mode, more than one pulse in a call is written to the log, and the pace row
        // is added as text when it has fewer than 200 samples.
        if (realTime && qiboNum > 1) {
            String qiboInfo = String.format("异常1个包里出现多个起搏丁，采样个数:%s,发现起搏标记个数:%d", length, qiboNum);
            Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", qiboInfo);

            if (length < 200) {
                String pacePositionText = Utils.getStringByShortArray(paceposition, false);
                Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", pacePositionText);
            }
        }
        return datas;
    }

    /**
     * 是否是起搏
     *
     * @param paceposition
     * @return
     */
    public static boolean isAddPacemaker(short[] paceposition) {
        // Returns true at the first positive entry and logs it first if it is above 1. An empty
        // array, or one with no positive entry, returns false.
        for (int i = 0; i < paceposition.length; i++) {
            if (paceposition[i] > 0) {
                if (paceposition[i] > 1) {
                    Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo",
                            String.format("起搏记录异常数据：%s", paceposition[i]));
                }
                return true;
            }
        }

        return false;
    }


    /**
     * 根据电极线数据导联排序
     *
     * @param dataList
     * @param electrodeIsInvert
     * @param type
     * @return
     */
    public static short[][] leadDataSortByElectrode(short[][] dataList, boolean electrodeIsInvert, EcgSettingConfigEnum.LeadType type, boolean isLeadOffOpen) {
        // At least two rows are needed, because the last two rows are read as the lead-off and
        // pace rows.
        if (dataList == null || dataList.length < 2) {
            return dataList;
        }

        short[][] shortsArray = null;
        // Types not listed, such as LEAD_15_CHILD, get 15 rows.
        switch (type) {
            case LEAD_6:// 6导联
                shortsArray = new short[6][dataList[0].length];
                break;
            case LEAD_9:// 9导联
                shortsArray = new short[9][dataList[0].length];
                break;
            case LEAD_12:// 12导联
                shortsArray = new short[12][dataList[0].length];
                break;
            case LEAD_15_STANDARD_RIGHT:
            case LEAD_15_STANDARD_AFTER:
                shortsArray = new short[15][dataList[0].length];
                break;
            case LEAD_18:
                shortsArray = new short[18][dataList[0].length];
                break;
            default:
                shortsArray = new short[15][dataList[0].length];
                break;
        }
        // System.arraycopy on a 2D array copies row references, so the output rows share arrays
        // with dataList and the pace edits reach the caller's rows. Output rows past dataList's
        // length stay zero, and extra input rows are dropped.
        System.arraycopy(dataList, 0, shortsArray, 0, Math.min(shortsArray.length, dataList.length));

        if (shortsArray.length < 6) {
            return shortsArray;
        }


        // The inverted reorder reads dataList rows 0 to 5, so it needs at least 6 input rows.
        if (electrodeIsInvert) {
            short[] temp = new short[dataList[3].length];
            // XOR with 65535 flips the low 16 bits, giving -x - 1 after the cast. For example, 100
            // becomes 65435, stored as -101.
            for (int i = 0; i < temp.length; i++) {
                // 极性反转
                temp[i] = (short) (dataList[3][i] ^ 65535);
            }
            // The new order for rows 0 to 5 is input rows 4, 0, inverted 3, 1, 5 and 2.
            shortsArray[0] = dataList[4];
            shortsArray[1] = dataList[0];
            shortsArray[2] = temp;
            shortsArray[3] = dataList[1];
            shortsArray[4] = dataList[5];
            shortsArray[5] = dataList[2];

        }
        // The pace and lead-off rows come from dataList's last two rows, whatever the output row
        // count is.
        return modifyPacePluse(shortsArray,
                shortsArray.length, dataList[dataList.length - 1], dataList[dataList.length - 2],
                (short) 1048, isLeadOffOpen);
    }
}
