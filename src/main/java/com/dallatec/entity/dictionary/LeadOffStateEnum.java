package com.dallatec.entity.dictionary;

/**
 * 导联脱落状态显示的电极名称: the limb electrodes first, then the chest electrodes. The order is
 * the display order of the lead-off list (see MainEcgManager.getLeadStateLeadNames), and the
 * AHA and IEC constants stand at the same ordinals.
 */
public class LeadOffStateEnum {

    /**
     * A constant here and the IEC constant at the same ordinal name the same electrode, so add or
     * move constants in both enums together.
     */
    public enum LeadOffStateEnumAHA {
        LA("LA"), LL("LL"), RA("RA"), RL("RL"),
        V1("V1"), V2("V2"), V3("V3"), V4("V4"), V5("V5"), V6("V6"),
        V7("V7"), V8("V8"), V9("V9"), V3R("V3R"), V4R("V4R"), V5R("V5R");

        private final String name;

        LeadOffStateEnumAHA(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum LeadOffStateEnumIEC {
        /**
         * The IEC RL constant displays as "N", so show getName(), not name().
         */
        L("L"), F("F"), R("R"), RL("N"),
        C1("C1"), C2("C2"), C3("C3"), C4("C4"), C5("C5"), C6("C6"),
        C7("C7"), C8("C8"), C9("C9"), C3R("C3R"), C4R("C4R"), C5R("C5R");

        private final String name;

        LeadOffStateEnumIEC(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
