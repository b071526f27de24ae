/*
 * Five thread modes; UNSPECIFIED serves as RunOn's default value.
 */
package com.elmeno.ble.poster;

public enum ThreadMode {
    POSTING,
    MAIN,
    BACKGROUND,
    ASYNC,
    UNSPECIFIED
}
