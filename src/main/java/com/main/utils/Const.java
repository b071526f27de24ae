package com.main.utils;

import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.VersionConfigEnum;

/**
 * Process-wide flags and counters shared between pages, tasks and the printer thread. The device
 * type and build variant are set from the device configuration at start-up (SettingManager).
 */
public class Const {

    /** Lead type of this device (12 or 18 leads), read from the "config_lead" configuration. */
    public static AppTypeEnum appTypeEnum = AppTypeEnum.SUPPORT_LEAD_12;
    /** Build variant (local analysis, online only, English Glasgow only). */
    public static VersionConfigEnum.AppVersion appVersion = VersionConfigEnum.AppVersion.VERSION_ALL;
    /** Screen type of the system image: 1 is the small 7" screen. */
    public static int appSystemScreen = 0;
    /** Big-screen layout; cleared on the small screen. */
    public static boolean BIG_SCRREN = true;
    /** Thermal printer present; cleared on the small screen. */
    public static boolean SUPPORT_THERMAL_PRINT = true;
    /** Every lead type offered (18-lead devices). */
    public static boolean SUPPORT_ALL_LEAD = false;

    /**
     * Local (offline) password: the default below until the user changes it; a changed one is
     * read from the device configuration ("appConfigLocalPassword") when the login page opens.
     */
    public static String MAIN_AUTH_PWD = "123456";

    /** Age ranges {min, max} accepted for an age given in years, months and days. */
    public static int[] ageYearRange = {1, 150};
    /**
     * Month and day ranges start at 1, so an age of 0 months or 0 days is outside them.
     */
    public static int[] ageMonthRange = {1, 12};
    public static int[] ageDayRange = {1, 31};

    /** Test page: filter switches. */
    public static boolean FILTER_ON = true;
    public static boolean FILTER_ON_HP = true;

    /** Lead-off counters of the main screen, one a lead, and the number of checks made. */
    public static int R_lead = 0;
    public static int L_lead = 0;
    public static int F_lead = 0;
    public static int N_lead = 0;
    public static int V1_lead = 0;
    public static int V2_lead = 0;
    public static int V3_lead = 0;
    public static int V4_lead = 0;
    public static int V5_lead = 0;
    public static int V6_lead = 0;
    public static int V7_lead = 0;
    public static int V8_lead = 0;
    public static int V9_lead = 0;
    public static int V3R_lead = 0;
    public static int V4R_lead = 0;
    public static int V5R_lead = 0;
    public static int total_frequency = 0;
    public static boolean start_acquisition_flag = false;

    /** Seconds recorded so far by the RR sampling. */
    public static int recordDuration = 0;
    /** Lead reversal detected during sampling: the next stop shows a prompt. */
    public static boolean reversalDet = false;

    /** Thermal printing state. */
    public static boolean isPrintCancel = false;
    /**
     * A separate flag from isPrintCancel above; the two names differ only in case.
     */
    public static boolean isprintCancel = false;
    public static boolean isPrintState = false;
    public static boolean isNegativeDirection = false;
    public static boolean stopprint = false;
    public static byte speed_byte = 0;
    public static int i_count = 0;
    public static boolean patient_btn = false;
    public static boolean copy_flag = false;
    /** USB printer model found by the OTG manager: 0 none. */
    public static int printModel = 0;

    /** Page and button state. */
    public static boolean btn_ok = true;
    public static boolean btn_freeze = false;
    public static boolean isSettingFragment = false;
    public static boolean isRecordSetting = false;
    public static boolean languageChange = false;
    public static boolean isReferral = false;
    public static boolean appointment_cliudimpl = false;
    public static boolean bt_refresh_flag = false;
    public static boolean WaitingToLoad = false;
    public static boolean defaultLeadMarkTvScreen = false;
    public static boolean switching_mode_locat = false;
    public static boolean switching_mode_net = false;
    public static boolean timemutex = false;
    public static boolean updatetype_btn = false;
    public static boolean Cjbupgrade_flag = false;
    public static boolean failnum = false;

    /** Preference key: the lead-mark screen setting was stored once. */
    public static final String PK_ISDEFAULT_TV_SCREEN = "pk_isdefault_tv_screen";

    /** Analytics event labels. */
    public static final String key_label_type = "type";
    /**
     * These strings are the reported values; changing one files later events under a different
     * label from earlier ones.
     */
    public static final String label_success = "success";
    public static final String label_fail = "fail";
    public static final String label_save = "save";
}
