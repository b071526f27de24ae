/*
 * Maps each gateway to its fixed string code, read through getValue.
 */
package com.login.entity.dictionary;

public enum GatewayEnum {

    ZhongNing("1001"),

    QingZhou_TianTong("1002"),

    ;

    String value;

    GatewayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
