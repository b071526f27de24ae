/*
 * Factory of MethodInfo values, one per BleEventObserver callback. Each pairs the callback's name
 * with the exact parameter types that PosterDispatcher compares against the observer's declared
 * methods, and with the argument values it passes to Method.invoke.
 */
package com.elmeno.ble.poster;

import android.support.annotation.NonNull;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.entity.NlsFirmwareVersionInfo;

/**
 * Builds the calls of the observer methods (BleEventObserver) that PosterDispatcher and
 * Observable deliver.
 */
public class MethodInfoGenerator {

    public static MethodInfo onBluetoothStateChanged(int state) {
        // The type is int.class, not Integer.class: the lookup compares types exactly, so a
        // matching observer method must take a primitive int, and invoke unboxes the Integer
        // argument.
        return new MethodInfo("onBluetoothStateChanged", new Class<?>[]{int.class}, state);
    }

    public static MethodInfo onBondStateChanged(@NonNull NlsBleDevice device, int bondState, int previousBondState) {
        return new MethodInfo("onBondStateChanged", new Class<?>[]{NlsBleDevice.class, int.class, int.class},
                device, bondState, previousBondState);
    }

    public static MethodInfo onConnectionStateChanged(@NonNull NlsBleDevice device) {
        return new MethodInfo("onConnectionStateChanged", new Class<?>[]{NlsBleDevice.class}, device);
    }

    public static MethodInfo onConnectFailed(@NonNull NlsBleDevice device, int failType) {
        return new MethodInfo("onConnectFailed", new Class<?>[]{NlsBleDevice.class, int.class}, device, failType);
    }

    public static MethodInfo onScanDataReceived(@NonNull String data) {
        return new MethodInfo("onScanDataReceived", new Class<?>[]{String.class}, data);
    }

    public static MethodInfo onBatteryLevelRead(@NonNull NlsResult<Integer> result) {
        // The raw NlsResult class matches any NlsResult<...> parameter because generics are
        // erased, so the three result callbacks differ only by name.
        return new MethodInfo("onBatteryLevelRead", new Class<?>[]{NlsResult.class}, result);
    }

    public static MethodInfo onFirmwareVersionReceived(@NonNull NlsResult<NlsFirmwareVersionInfo> result) {
        return new MethodInfo("onFirmwareVersionReceived", new Class<?>[]{NlsResult.class}, result);
    }

    public static MethodInfo onDeviceConfigReceived(@NonNull NlsResult<NlsDeviceConfigInfo> result) {
        return new MethodInfo("onDeviceConfigReceived", new Class<?>[]{NlsResult.class}, result);
    }

    /**
     * One call: the method's name (also its Tag label), its parameter types and the arguments.
     */
    public static class MethodInfo {
        /**
         * These fields are package-private; PosterDispatcher, in the same package, reads them
         * directly.
         */
        final String name;
        final Class<?>[] parameterTypes;
        final Object[] parameters;

        MethodInfo(String name, Class<?>[] parameterTypes, Object... parameters) {
            this.name = name;
            this.parameterTypes = parameterTypes;
            // The varargs array is handed as it is to Method.invoke as the argument list, so its
            // order must follow parameterTypes.
            this.parameters = parameters;
        }
    }
}
