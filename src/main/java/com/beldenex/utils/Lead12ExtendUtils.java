/*
 * Helpers for extended-lead ECG records, where a recording path ending in .dat has two sibling
 * files: an origin file ending in _o.dat and a modify file ending in _m.dat. Both files are parsed
 * through EcgDataManager and stitched into one lead array by merge18LeadEcgData. The other methods
 * map a LeadExtendEnum to a tip string, an upload code, a LeadType or a server item code.
 * lead12ExtendLogic ties these together: in extended 12-lead work mode it writes the display style
 * and lead type into the ConfigBean, then replaces the EcgDataInfoBean's lead array with the
 * merged data.
 */
package com.beldenex.utils;

import android.content.Context;

import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisCardIotManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.FileUtils;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.io.File;
import java.lang.reflect.Array;

/**
 * 12导 扩展
 */
public class Lead12ExtendUtils {

    /**
     * Uses String.replace, so every occurrence of .dat in the path is rewritten, not only the
     * suffix; for example /ecg/123.dat becomes /ecg/123_o.dat.
     */
    public static String convertPath2Origins(String currEcgDataPath) {
        return currEcgDataPath.replace(".dat", "_o.dat");
    }

    /**
     * Same rewrite as convertPath2Origins with the _m suffix, so /ecg/123.dat becomes
     * /ecg/123_m.dat.
     */
    public static String convertPath2Modify(String currEcgDataPath) {
        return currEcgDataPath.replace(".dat", "_m.dat");
    }


    /**
     * 合成后的 心电数据 ， 只有在 扩展导联下的12导 才能生效, 否则会越界
     */
    public static short[][] getMerge12EcgData(String currEcgDataPath) {
        String originFilePath = convertPath2Origins(currEcgDataPath);
        String modifyFilePath = convertPath2Modify(currEcgDataPath);
        // Both files are parsed with the same extra arguments, and the results are used without a
        // null check, so both files must parse before the merge can run.
        EcgDataInfoBean originBean = EcgDataManager.parseEcgDataFile(BaseApplication.getInstance().getBaseContext(), originFilePath, false, 20000, true);
        EcgDataInfoBean modifyBean = EcgDataManager.parseEcgDataFile(BaseApplication.getInstance().getBaseContext(), modifyFilePath, false, 20000, true);
        return merge18LeadEcgData(originBean.getEcgDataArray(), modifyBean.getEcgDataArray());
    }

    /**
     * 导联内容：
     * 导联01	导联02	导联03	导联04	导联05	导联06
     * I	II	III	aVR	aVL	aVF
     * 导联07	导联08	导联09	导联10	导联11	导联12	导联13	导联14
     * V1	V2	V3	V4	V5	V6	V7	V8
     * 导联15	导联16	导联17	导联18	导连19	导联20
     * V4x	V5x	V6x	V7x	V8x	V9x
     * <p>
     *
     * @param originEcgData origin.dat
     * @param modifyEcgDat  modify.dat
     */
    public static short[][] merge18LeadEcgData(short[][] originEcgData, short[][] modifyEcgDat) {
        short[][] result;
        // The layout is chosen by row count: when both inputs hold 14 rows the result has 20 rows,
        // otherwise it has 16 rows.
        if (originEcgData.length == 14 && modifyEcgDat.length == 14) {
            // Every row allocated here is replaced by the two array copies below, so the result
            // rows are the input row arrays themselves rather than copies of their samples.
            result = new short[20][originEcgData[0].length];
            System.arraycopy(originEcgData, 0, result, 0, 12);
            // Modify rows 6 to 13 become result rows 12 to 19, so two 14-row inputs give the first
            // 12 origin rows followed by the last 8 modify rows.
            System.arraycopy(modifyEcgDat, 6, result, 12, 8);
        } else {
            // All 16 rows of 10000 samples are overwritten by the four copies below, which need at
            // least 8 origin rows and 10 modify rows, or System.arraycopy throws an index
            // exception.
            result = new short[16][10000];
            System.arraycopy(originEcgData, 0, result, 0, 8);
            // Modify rows are taken out of order: rows 5 to 7 go to result rows 8 to 10, rows 2 to
            // 4 go to rows 11 to 13, and rows 8 and 9 go to rows 14 and 15.
            System.arraycopy(modifyEcgDat, 5, result, 8, 3);
            System.arraycopy(modifyEcgDat, 2, result, 11, 3);
            System.arraycopy(modifyEcgDat, 8, result, 14, 2);
            int resultLength = result.length;
        }
        return result;
    }



    /**
     * Returns null when the origin file is not found; otherwise returns the bean parsed with the
     * shorter parseEcgDataFile overload.
     */
    public static EcgDataInfoBean getOriginEcgData(String currEcgDataPath) {
        String originFilePath = convertPath2Origins(currEcgDataPath);
        KLog.d("xu-ye originFilePath: ", originFilePath, currEcgDataPath);
        File file = new File(originFilePath);
        boolean fileExist = FileUtils.isFileExists(file, BaseApplication.getInstance().getBaseContext());
        KLog.d("EcgDataInfoBean", "getOriginEcgData", fileExist);
        if (fileExist) {
            return EcgDataManager.parseEcgDataFile(BaseApplication.getInstance().getBaseContext(), originFilePath, false);
        }
        return null;
    }

    /**
     * Mirror of getOriginEcgData for the _m.dat file, returning null when that file is absent.
     */
    public static EcgDataInfoBean getModifyEcgData(String currEcgDataPath) {
        String modifyFilePath = convertPath2Modify(currEcgDataPath);
        File file = new File(modifyFilePath);
        boolean fileExist = FileUtils.isFileExists(file, BaseApplication.getInstance().getBaseContext());
        KLog.d("EcgDataInfoBean", "getModifyEcgData", fileExist);
        if (fileExist) {
            return EcgDataManager.parseEcgDataFile(BaseApplication.getInstance().getBaseContext(), modifyFilePath, false);
        }
        return null;
    }


    /**
     * The switch throws NullPointerException on a null enum, and any constant not listed below
     * leaves the empty string.
     */
    public static String getLeadExtendTipStr(Context context, LeadExtendEnum leadExtendEnum) {
        String printStr = "";
        switch (leadExtendEnum) {
            case LEAD_EXTEND_15_RIGHT_CHEST:
                printStr = context.getString(R.string.lead12extend_15right_tips);
                break;
            case LEAD_EXTEND_ENUM_BACK:
                printStr = context.getString(R.string.lead12extend_15back_tips);
                break;
            case LEAD_EXTEND_ENUM_CHILD:
                printStr = context.getString(R.string.lead12extend_15child_tips);
                break;
            case LEAD_EXTEND_ENUM_18:
                printStr = context.getString(R.string.lead12extend_18lead_tips);
                break;
        }
        return printStr;
    }



    /**
     * True only when itemCode equals the name of one of the four extended item codes; itemCode
     * must be non-null because equals is called on it.
     */
    public  static boolean isLeadExtendData(String itemCode) {
        return itemCode.equals(RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_18_EXTEND.getName()) ||
                itemCode.equals(RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_15_RIGHT_ADD.getName()) ||
                itemCode.equals(RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_15_BACK_ADD.getName()) ||
                itemCode.equals(RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_15_CHILID_ADD.getName());
    }

    /**
     * Maps each extended mode to a fixed code string; an unlisted constant yields an empty string,
     * and a null enum throws NullPointerException in the switch.
     */
    public static String getLeadUploadFunctionType(LeadExtendEnum leadExtendEnum) {
        StringBuilder sb = new StringBuilder();
        switch (leadExtendEnum) {
            case LEAD_EXTEND_15_RIGHT_CHEST:
                sb.append("00120102");
                break;
            case LEAD_EXTEND_ENUM_BACK:
                sb.append("00120103");
                break;
            case LEAD_EXTEND_ENUM_CHILD:
                sb.append("00120104");
                break;
            case LEAD_EXTEND_ENUM_18:
                sb.append("00120101");
                break;
        }
        return sb.toString();
    }

    /**
     * Null input and any constant not listed both return null.
     */
    public static EcgSettingConfigEnum.LeadType getLeadType(LeadExtendEnum leadExtendEnum) {
        if (leadExtendEnum == null) {
            return null;
        }
        switch (leadExtendEnum) {
            case LEAD_EXTEND_15_RIGHT_CHEST:
                return EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT;
            case LEAD_EXTEND_ENUM_BACK:
                return EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER;
            case LEAD_EXTEND_ENUM_CHILD:
                return EcgSettingConfigEnum.LeadType.LEAD_15_CHILD;
            case LEAD_EXTEND_ENUM_18:
                return EcgSettingConfigEnum.LeadType.LEAD_18;
        }
        return null;
    }

    /**
     * Returns the item code name of the matching standard lead setup, which differs from the four
     * names isLeadExtendData accepts; null or an unlisted constant gives null.
     */
    public static String getExtendLeadItemCode(LeadExtendEnum leadExtendEnum) {
        if (leadExtendEnum == null) {
            return null;
        }

        switch (leadExtendEnum) {
            case LEAD_EXTEND_15_RIGHT_CHEST:
                return RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName();
            case LEAD_EXTEND_ENUM_BACK:
                return RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName();
            case LEAD_EXTEND_ENUM_CHILD:
                return RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_15_CHILD.getName();
            case LEAD_EXTEND_ENUM_18:
                return RemoteDiagnosisCardIotManager.ServerCheckItemCode.LEAD_18.getName();
        }

        return null;
    }


    /**
     * 设置app内默认显示的视图参数
     */
    public static void lead12ExtendLogic(EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType,
                                         LeadExtendEnum leadExtendEnum,
                                         ConfigBean configBean,
                                         EcgDataInfoBean infoBean,
                                         String currEcgDataPath) {
        if (null == leadExtendEnum) {
            return;
        }

        // Outside the extended 12-lead work mode, the config and infoBean are left untouched.
        if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
            switch (leadExtendEnum) {
                case LEAD_EXTEND_15_RIGHT_CHEST:
                    // The three 15-lead variants share the FORMAT_15_6_6_3 layout and differ only
                    // in lead type, while the 18-lead case uses FORMAT_18_3_6.
                    configBean.getEcgSettingBean().setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3);
                    configBean.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT);
                    break;
                case LEAD_EXTEND_ENUM_BACK:
                    configBean.getEcgSettingBean().setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3);
                    configBean.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER);
                    break;
                case LEAD_EXTEND_ENUM_CHILD:
                    configBean.getEcgSettingBean().setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3);
                    configBean.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_CHILD);
                    break;
                case LEAD_EXTEND_ENUM_18:
                    configBean.getEcgSettingBean().setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_3_6);
                    configBean.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_18);
                    break;
            }

            // 合并 origin、modify 数据
            short[][] ecg18LeadEcgData = getMerge12EcgData(currEcgDataPath);
            // The merge runs even when no case above matched, and its array replaces whatever
            // infoBean held, so currEcgDataPath must have both sibling files.
            infoBean.setEcgDataArray(ecg18LeadEcgData);
        }

    }

}
