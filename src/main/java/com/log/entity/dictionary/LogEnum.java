/*
 * Log event kinds, each with default text used when no message is given. Rows store the ordinal,
 * so the order of the constants must stay fixed.
 */
package com.log.entity.dictionary;

public enum LogEnum {

        NO_USE(""),
        OTHER("其它"),
        POWER_ON("开机"),
        POWER_OFF("关机"),
        SD_EXCEPTION("存储卡异常"),
        ;


        private String content;

        LogEnum(String content) {
                this.content = content;
        }

        public String getContent() {
                return content;
        }
}
