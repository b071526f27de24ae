// Stand-in for no.nordicsemi.android.dfu.DfuProgressListener (Nordic DFU library, not served): the
// steps, progress and errors of a firmware update, told on the main thread.
package no.nordicsemi.android.dfu;

public interface DfuProgressListener {

    void onDeviceConnecting(String deviceAddress);

    void onDfuProcessStarting(String deviceAddress);

    void onEnablingDfuMode(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart,
                           int partsTotal);

    void onFirmwareValidating(String deviceAddress);

    void onDeviceDisconnecting(String deviceAddress);

    void onDfuCompleted(String deviceAddress);

    void onDfuAborted(String deviceAddress);

    void onError(String deviceAddress, int error, int errorType, String message);
}
