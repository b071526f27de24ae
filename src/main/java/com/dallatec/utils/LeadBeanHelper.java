/*
 * Builds a LeadBean for one print position. A fixed table maps the position to a data lead index.
 * When extended leads are on, the position is then shifted according to the lead type. The display
 * name is taken from the lead-name array that MainEcgManager returns for the current lead mode and
 * lead60Flag.
 */
package com.dallatec.utils;

import com.dallatec.entity.LeadBean;
import com.lib.common.BaseApplication;
import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

public class LeadBeanHelper {
    /**
     * Indexed by print position 0 to 17. Positions 2 to 5 map to -1, and the rest map in order to
     * data leads 0, 1 and 2 to 13. For example, print index 6 gives data index 2 and print index 3
     * gives -1.
     */
    static int[] printLeadIndexToDataLeadIndex = new int[]{0, 1, -1, -1, -1, -1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * printLeadIndex must lie in 0 to 17 or the table lookup throws. With leadExtend true,
     * currentLeadType must be non-null, since a switch on a null enum throws NullPointerException.
     */
    public static LeadBean createLeadFromPrintLeadIndex(int printLeadIndex,
                                                        boolean leadExtend,
                                                        EcgSettingConfigEnum.LeadType currentLeadType,
                                                        boolean lead60Flag) {
        int newPrintLeadIndex = printLeadIndex;
        // The data index is read from the unshifted print index, so the shift below changes only
        // the name and the stored print index, not which data lead is used.
        int currNactLeadIndex = printLeadIndexToDataLeadIndex[newPrintLeadIndex];
        String[] leadNames = MainEcgManager.getInstance().getLeadNameArrayCurrentLeadModeArray(BaseApplication.getInstance(), currentLeadType, lead60Flag,null);

        //扩展导联时调整打印导联index
        if (leadExtend) {
            // Each case moves the listed label's ordinal back by a fixed step of one, two or
            // three, so the name is read from an earlier slot of leadNames. Other types and
            // positions keep their index.
            switch (currentLeadType) {
                case LEAD_9:
                    if (newPrintLeadIndex == EcgSettingConfigEnum.LeadNameType.V3.ordinal()) {
                        newPrintLeadIndex--;
                    } else if (newPrintLeadIndex == EcgSettingConfigEnum.LeadNameType.V5.ordinal()) {
                        newPrintLeadIndex = newPrintLeadIndex - 2;
                    }
                    break;
                case LEAD_15_CHILD:
                    if (newPrintLeadIndex == EcgSettingConfigEnum.LeadNameType.V7.ordinal()) {
                        newPrintLeadIndex--;
                    }
                    break;
                case LEAD_15_STANDARD_AFTER:
                    if (newPrintLeadIndex == EcgSettingConfigEnum.LeadNameType.V7.ordinal()) {
                        newPrintLeadIndex = newPrintLeadIndex - 3;
                    } else if (newPrintLeadIndex == EcgSettingConfigEnum.LeadNameType.V8.ordinal()) {
                        newPrintLeadIndex = newPrintLeadIndex - 3;
                    } else if (newPrintLeadIndex == EcgSettingConfigEnum.LeadNameType.V9.ordinal()) {
                        newPrintLeadIndex = newPrintLeadIndex - 3;
                    }
                    break;
                default:
                    break;
            }
        }
        return new LeadBean(leadNames[newPrintLeadIndex], currNactLeadIndex, newPrintLeadIndex, leadExtend);
    }
}
