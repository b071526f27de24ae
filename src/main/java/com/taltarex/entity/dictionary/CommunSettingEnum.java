/*
 * Groups enums for settings: the fields that can make up a file name, file formats with integer
 * codes, the Ethernet IP addressing mode and the AI server choice. FilenameParameter and Format
 * resolve their labels on each call. They use the resumed activity and fall back to the
 * application instance when none is returned.
 */
package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

public class CommunSettingEnum {
    /**
     * Candidate parts of a file name, each labelled by a string resource. The declaration order
     * fixes ordinal() and the order of values().
     */
    public enum FilenameParameter {
        PID(R.string.usercenter_text_patientinfo_id),
        LastName(R.string.usercenter_text_patientinfo_lastname),
        FirstName(R.string.usercenter_text_patientinfo_firstname),
        Sex(R.string.usercenter_text_patientinfo_sex),
        Birthday(R.string.usercenter_text_patientinfo_birth),
        RequestDept(R.string.usercenter_text_patientinfo_applicdepart),
        ExamDept(R.string.usercenter_text_patientinfo_insecdepart),
        DateYMD(R.string.setting_text_sys_date_format_ymd),
        TimeHMS(R.string.time_format_hourMinuteSecond),
        Millisecond(R.string.text_millisecond),
        IdNumber(R.string.usercenter_text_patientinfo_idnumber), ;


        @StringRes
        private int titleResId;

        FilenameParameter(@StringRes int titleResId) {
            this.titleResId = titleResId;
        }

        public String getTitle() {
            // Same lookup as in Format.getName: the resumed activity first, then the application
            // instance when it is null.
            Context context = MyAppProxy.getInstance().getResumeAct();
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            return context.getString(titleResId);
        }
    }

    /**
     * Formats with integer codes 0 to 7, which match declaration order. While the codes are
     * untouched, a stored code maps back either by value or by ordinal.
     */
    public enum Format {
        HL7(R.string.setting_text_coumun_setting_ftp_format_HL7, 0),
        PDF(R.string.setting_text_coumun_setting_ftp_format_PDF, 1),
        BMP(R.string.setting_text_coumun_setting_ftp_format_BMP, 2),
        ValrofenECG(R.string.setting_text_coumun_setting_ftp_format_VALROFEN_ECG, 3),
        SCP(R.string.setting_text_coumun_setting_ftp_format_SCP, 4),
        DICOM(R.string.setting_text_coumun_setting_ftp_format_DICOM, 5),
        DAT(R.string.setting_text_coumun_setting_ftp_format_DAT, 6),
        JPG(R.string.setting_text_coumun_setting_ftp_format_JPG, 7),;

        @StringRes
        private int nameResId;
        private int value;

        Format(@StringRes int nameResId, int value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            Context context = MyAppProxy.getInstance().getResumeAct();
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            return context.getString(nameResId);
        }

        public int getValue() {
            return value;
        }

        /**
         * Enum constants are single shared instances. Calling setValue changes the code for every
         * user of that constant in the process, after which getValue may no longer match the
         * declared number or the ordinal.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }

    public enum EthernetIpConfig {
        IP_DHCP, IP_STATIC
    }

    /**
     * Ai="Ai server"
     */
    public enum AiServer {
        PLATFORM, CARDIOT
    }
}
