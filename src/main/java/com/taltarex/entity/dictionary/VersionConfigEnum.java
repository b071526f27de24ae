/*
 * Lists the app version variants, each pairing a display-name string resource with a value that
 * starts out equal to the constant's own name. getName looks up that resource on each call through
 * the resumed activity, or through the BaseApplication context when none is resumed.
 */
package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

public class VersionConfigEnum {
    public enum AppVersion {

        VERSION_ALL(R.string.version_local_def,"VERSION_ALL"),

        VERSION_AI_NO_LOACAL(R.string.version_online_final,"VERSION_AI_NO_LOACAL"),

        VERSION_ALL_ENGLISH_ONLY_GLASSGO(R.string.version_local_en,"VERSION_ALL_ENGLISH_ONLY_GLASSGO");

        @StringRes
        private int nameStrId;

        /**
         * Typed Object although every constant starts with a String.
         */
        private Object value;

        AppVersion(@StringRes int nameStrId,Object value){
            this.nameStrId = nameStrId;
            this.value = value;
        }

        public String getName(){
            Context activity = MyAppProxy.getInstance().getResumeAct();
            if(activity==null){
                activity= BaseApplication.getInstance();
            }
            return activity.getString(nameStrId);
        }

        public Object getValue() {
            return value;
        }

        /**
         * Replaces the value on the shared constant, so the change reaches every caller of
         * getValue for that constant.
         */
        public void setValue(Object value) {
            this.value = value;
        }

    }
}
