package com.elmeno.ble.annotation;

import android.support.annotation.IntDef;

import com.elmeno.ble.NlsBleManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An adapter state: one of NlsBleManager.BLUETOOTH_STATE_*.
 */
@IntDef({NlsBleManager.BLUETOOTH_STATE_OFF, NlsBleManager.BLUETOOTH_STATE_TURNING_ON,
        NlsBleManager.BLUETOOTH_STATE_ON, NlsBleManager.BLUETOOTH_STATE_TURNING_OFF})
@Retention(RetentionPolicy.SOURCE)
public @interface BluetoothState {
}
