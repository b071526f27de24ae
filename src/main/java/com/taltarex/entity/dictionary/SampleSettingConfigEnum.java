/*
 * Defines the sampling durations a settings screen can offer, as nested enums that each pair a
 * constant with a duration in seconds and a localized label. Every getName looks up strings on
 * each call through the activity MyAppProxy reports as resumed, or through the BaseApplication
 * context when none is resumed. HRV, manual and drug-test values are built from minutes times 60,
 * while RR and realtime values are given in seconds directly. DrugTestSamplePointsMode also offers
 * lookups by ordinal, so the order of its constants matters.
 */
package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

public class SampleSettingConfigEnum {

    /**
     * Durations in seconds, from 5 to 30 minutes in 5 minute steps.
     */
    public enum HrvSampleTimeMode{
        MINUTE_5(60*5),
        MINUTE_10(60*10),
        MINUTE_15(60*15),
        MINUTE_20(60*20),
        MINUTE_25(60*25),
        MINUTE_30(60*30);

        private int value;

        HrvSampleTimeMode(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName(){
            Context activity = MyAppProxy.getInstance().getResumeAct();
            if(activity==null){
                activity= BaseApplication.getInstance();
            }
            // Integer division turns seconds back into minutes; for example, MINUTE_15 holds 900,
            // giving "15 " followed by the minute unit string. The number is joined into the
            // format string before formatting, so only %s is replaced.
            return String.format(value/60+" %s",activity.getString(R.string.setting_text_detect_setting_unit_min));
        }
    }

    public enum RRSampleTimeMode{

        /**
         * getName builds its label from value, not from name; flag is "60" for all three
         * constants.
         */
        SECOND_60("60","60",60),
        SECOND_180("180","60",60*3),
        SECOND_300("300","60",60*5);


        private String name;
        private String flag;
        /**
         * Held as Object, so the constructor's int is boxed to Integer; setValue may store any
         * type, and getName then prints that object's toString.
         */
        private Object value;

        RRSampleTimeMode(String name,String flag,Object value){
            this.name = name;
            this.flag = flag;
            this.value = value;
        }

        public String getFlag() {
            return flag;
        }

        /**
         * Setters change the single shared enum constant, so every later reader of that constant
         * sees the new value for the rest of the process.
         */
        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getName(){
            Context activity = MyAppProxy.getInstance().getResumeAct();
            if(activity==null){
                activity= BaseApplication.getInstance();
            }
            // For example, SECOND_180 gives "180 " followed by the second unit string.
            return String.format(value+" %s",activity.getString(R.string.setting_text_detect_setting_unit_second));
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    public enum ManualSampleTimeMode {
        MINUTE_5("5",60*5),
        MINUTE_10("10",60*10),
        /**
         * A name of "0" marks the unlimited choice; its value of 86400 seconds equals 24 hours.
         */
        MINUTE_UNLIMITED("0",86400);

        private String name;
        private int value;

        ManualSampleTimeMode(String name,int value){
            this.name = name;
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        public String getName(){
            // An unlimited choice gets a single label string with no number; the others join their
            // name digits with the minute unit, so MINUTE_10 gives "10 " plus that unit.
            if(name.equals("0")){
                Context activity = MyAppProxy.getInstance().getResumeAct();
                if(activity==null){
                    activity= BaseApplication.getInstance();
                }
                return activity.getString(R.string.minute_unlimited);
            }else{
                Context activity = MyAppProxy.getInstance().getResumeAct();
                if(activity==null){
                    activity= BaseApplication.getInstance();
                }
                return String.format(name+" %s",activity.getString(R.string.setting_text_detect_setting_unit_min));
            }
        }


    }

    /**
     * One constant per second from 10 to 60, so a constant's ordinal equals its value minus 10.
     */
    public enum RealtimeSampleTimeMode {
        SECOND_10(10),
        SECOND_11(11),
        SECOND_12(12),
        SECOND_13(13),
        SECOND_14(14),
        SECOND_15(15),
        SECOND_16(16),
        SECOND_17(17),
        SECOND_18(18),
        SECOND_19(19),
        SECOND_20(20),
        SECOND_21(21),
        SECOND_22(22),
        SECOND_23(23),
        SECOND_24(24),
        SECOND_25(25),
        SECOND_26(26),
        SECOND_27(27),
        SECOND_28(28),
        SECOND_29(29),
        SECOND_30(30),
        SECOND_31(31),
        SECOND_32(32),
        SECOND_33(33),
        SECOND_34(34),
        SECOND_35(35),
        SECOND_36(36),
        SECOND_37(37),
        SECOND_38(38),
        SECOND_39(39),
        SECOND_40(40),
        SECOND_41(41),
        SECOND_42(42),
        SECOND_43(43),
        SECOND_44(44),
        SECOND_45(45),
        SECOND_46(46),
        SECOND_47(47),
        SECOND_48(48),
        SECOND_49(49),
        SECOND_50(50),
        SECOND_51(51),
        SECOND_52(52),
        SECOND_53(53),
        SECOND_54(54),
        SECOND_55(55),
        SECOND_56(56),
        SECOND_57(57),
        SECOND_58(58),
        SECOND_59(59),
        SECOND_60(60),
        ;

        private int  value;

        RealtimeSampleTimeMode(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName(){
            Context activity = MyAppProxy.getInstance().getResumeAct();
            if(activity==null){
                activity= BaseApplication.getInstance();
            }
            // For example, SECOND_25 gives "25 " followed by the second unit string.
            return String.format(value+" %s",activity.getString(R.string.setting_text_detect_setting_unit_second));
        }

    }

    /**
     * Sample points as offsets in seconds; START and OBSERVE both hold 0, so value alone cannot
     * tell them apart.
     */
    public enum DrugTestSamplePointsMode {

        START(R.string.setting_text_detect_setting_drug_point_0,0),
        MINUTE_1(R.string.setting_text_detect_setting_drug_point_1,60),
        MINUTE_2(R.string.setting_text_detect_setting_drug_point_2,60*2),
        MINUTE_3(R.string.setting_text_detect_setting_drug_point_3,60*3),
        MINUTE_5(R.string.setting_text_detect_setting_drug_point_5,60*5),
        MINUTE_7(R.string.setting_text_detect_setting_drug_point_7,60*7),
        MINUTE_10(R.string.setting_text_detect_setting_drug_point_10,60*10),
        MINUTE_15(R.string.setting_text_detect_setting_drug_point_15,60*15),
        MINUTE_20(R.string.setting_text_detect_setting_drug_point_20,60*20),
        MINUTE_30(R.string.setting_text_detect_setting_drug_point_30,60*30),
        OBSERVE(R.string.setting_text_detect_setting_drug_point_preview,0);

        @StringRes
        private int nameResId;

        private Object value;

        DrugTestSamplePointsMode(@StringRes int nameResId,Object value){
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName(){
            Context activity = MyAppProxy.getInstance().getResumeAct();
            if(activity==null){
                activity= BaseApplication.getInstance();
            }
            return activity.getString(nameResId);
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * The index is an ordinal, valid from 0 to 10 across the 11 constants; index 4 gives the
         * MINUTE_5 label. Anything outside that range throws with the message "Invalid ordinal".
         */
        public static String getValueof(int index){
            if(index >= 0 && index < values().length) {
                return DrugTestSamplePointsMode.values()[index].getName();
            }else {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }
        }

        public static int getTimeValueof(int index){
            if(index >= 0 && index < values().length) {
                // The cast unboxes the stored Integer, so index 6 gives 600; a non-Integer stored
                // through setValue would fail the cast.
                return (int) DrugTestSamplePointsMode.values()[index].getValue();
            }else {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }
        }
    }

}
