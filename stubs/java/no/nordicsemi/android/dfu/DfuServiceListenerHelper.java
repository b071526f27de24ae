// Stand-in for no.nordicsemi.android.dfu.DfuServiceListenerHelper (Nordic DFU library, not served):
// hands the DfuBaseService broadcasts to a DfuProgressListener on the main thread.
package no.nordicsemi.android.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class DfuServiceListenerHelper {

    public static void registerProgressListener(Context context, final DfuProgressListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DfuBaseService.BROADCAST_PROGRESS);
        filter.addAction(DfuBaseService.BROADCAST_ERROR);
        // Each call adds a receiver that is never removed, since the library's
        // unregisterProgressListener does not exist in this stub.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String address = intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
                if (DfuBaseService.BROADCAST_ERROR.equals(intent.getAction())) {
                    listener.onError(address, intent.getIntExtra(DfuBaseService.EXTRA_ERROR, 0),
                            intent.getIntExtra(DfuBaseService.EXTRA_ERROR_TYPE, 0),
                            intent.getStringExtra(DfuBaseService.EXTRA_ERROR_MESSAGE));
                    return;
                }
                int progress = intent.getIntExtra(DfuBaseService.EXTRA_PROGRESS, 0);
                // No case calls onDfuAborted, unlike the library, which reports an aborted update
                // there; any value that matches no step goes to onProgressChanged.
                switch (progress) {
                    case DfuBaseService.PROGRESS_CONNECTING:
                        listener.onDeviceConnecting(address);
                        break;
                    case DfuBaseService.PROGRESS_STARTING:
                        listener.onDfuProcessStarting(address);
                        break;
                    case DfuBaseService.PROGRESS_ENABLING_DFU_MODE:
                        listener.onEnablingDfuMode(address);
                        break;
                    case DfuBaseService.PROGRESS_VALIDATING:
                        listener.onFirmwareValidating(address);
                        break;
                    case DfuBaseService.PROGRESS_DISCONNECTING:
                        listener.onDeviceDisconnecting(address);
                        break;
                    case DfuBaseService.PROGRESS_COMPLETED:
                        listener.onDfuCompleted(address);
                        break;
                    default:
                        listener.onProgressChanged(address, progress,
                                intent.getFloatExtra(DfuBaseService.EXTRA_SPEED, 0),
                                intent.getFloatExtra(DfuBaseService.EXTRA_AVG_SPEED, 0),
                                intent.getIntExtra(DfuBaseService.EXTRA_PART_CURRENT, 1),
                                intent.getIntExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1));
                        break;
                }
            }
        }, filter);
    }
}
