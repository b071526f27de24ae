// Stand-in for no.nordicsemi.android.dfu.DfuBaseService (Nordic DFU library, not served): the
// firmware goes to a BLE device that is not here. This service reads the update zip given by
// DfuServiceInitiator, entry by entry as a device would be sent it, and reports each step and the
// progress by local broadcast, which DfuServiceListenerHelper hands to the registered listeners.
// A missing, unreadable or firmware-less zip is reported as an error.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class DfuBaseService extends IntentService {

    private static final String TAG = "DfuBaseService";

    static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    static final String EXTRA_FILE_URI = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI";

    static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    static final String EXTRA_PROGRESS = "no.nordicsemi.android.dfu.extra.EXTRA_PROGRESS";
    static final String EXTRA_SPEED = "no.nordicsemi.android.dfu.extra.EXTRA_SPEED";
    static final String EXTRA_AVG_SPEED = "no.nordicsemi.android.dfu.extra.EXTRA_AVG_SPEED";
    static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
    static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
    static final String EXTRA_ERROR = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR";
    static final String EXTRA_ERROR_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE";
    static final String EXTRA_ERROR_MESSAGE = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR_MESSAGE";

    /** Progress values below 0 are steps; 0 to 100 is the percentage sent. */
    static final int PROGRESS_CONNECTING = -1;
    static final int PROGRESS_STARTING = -2;
    static final int PROGRESS_ENABLING_DFU_MODE = -3;
    static final int PROGRESS_VALIDATING = -4;
    static final int PROGRESS_DISCONNECTING = -5;
    static final int PROGRESS_COMPLETED = -6;

    static final int ERROR_FILE_NOT_FOUND = 0x1001;
    static final int ERROR_FILE_INVALID = 0x1003;
    static final int ERROR_FILE_IO_EXCEPTION = 0x1004;
    static final int ERROR_TYPE_OTHER = 0;

    public DfuBaseService() {
        super(TAG);
    }

    /** The activity a progress notification would open; notifications are not shown here. */
    protected abstract Class<? extends Activity> getNotificationTarget();

    protected boolean isDebug() {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        Uri uri = intent.getParcelableExtra(EXTRA_FILE_URI);
        if (isDebug()) {
            Log.d(TAG, "update " + intent.getStringExtra(EXTRA_DEVICE_NAME) + " (" + address + ") from " + path);
        }

        // No device is connected here, unlike the Nordic library, which connects to this address
        // over Bluetooth LE before reporting these steps; in this stub the connecting, starting
        // and DFU-mode steps are only broadcast, one after another.
        sendProgress(address, PROGRESS_CONNECTING, 0, 0);
        long total;
        try (InputStream in = open(path, uri)) {
            sendProgress(address, PROGRESS_STARTING, 0, 0);
            sendProgress(address, PROGRESS_ENABLING_DFU_MODE, 0, 0);
            total = sendFirmware(address, new ZipInputStream(in));
        } catch (FileNotFoundException e) {
            sendError(address, ERROR_FILE_NOT_FOUND, e.getMessage());
            return;
        } catch (IOException e) {
            sendError(address, ERROR_FILE_IO_EXCEPTION, e.getMessage());
            return;
        }
        if (total <= 0) {
            sendError(address, ERROR_FILE_INVALID, "no firmware in the update file");
            return;
        }
        sendProgress(address, PROGRESS_VALIDATING, 0, 0);
        sendProgress(address, PROGRESS_DISCONNECTING, 0, 0);
        sendProgress(address, PROGRESS_COMPLETED, 0, 0);
    }

    private InputStream open(String path, Uri uri) throws IOException {
        if (uri != null && !"file".equals(uri.getScheme())) {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return in;
        }
        return new FileInputStream(uri != null && uri.getPath() != null ? uri.getPath() : path);
    }

    /** Collects the firmware entries (.bin/.hex) and sends them in 20-byte packets; 0 when none. */
    private long sendFirmware(String address, ZipInputStream zip) throws IOException {
        ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        ZipEntry entry;
        // Only the .bin and .hex entries are joined into one image; the library also reads the
        // zip's manifest and init packet, which this stub passes over.
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName().toLowerCase();
            if (!entry.isDirectory() && (name.endsWith(".bin") || name.endsWith(".hex"))) {
                int n;
                while ((n = zip.read(buffer)) != -1) {
                    firmware.write(buffer, 0, n);
                }
            }
        }
        byte[] image = firmware.toByteArray();
        if (image.length == 0) {
            return 0;
        }
        long start = SystemClock.elapsedRealtime();
        long last = start;
        int sent = 0;
        int lastPercent = -1;
        // Unlike the library, which writes the image to the device, this loop sends nothing: it
        // steps through the image 20 bytes at a time only to report each new percentage. speed and
        // avgSpeed are in bytes per millisecond of a loop with no transfer. For a 1000-byte image,
        // percent rises 2 per packet, so there are 50 broadcasts.
        while (sent < image.length) {
            int chunk = Math.min(20, image.length - sent);
            sent += chunk;
            int percent = (int) (100L * sent / image.length);
            if (percent != lastPercent) {
                long now = SystemClock.elapsedRealtime();
                float speed = (float) chunk / Math.max(1, now - last);
                float avgSpeed = (float) sent / Math.max(1, now - start);
                last = now;
                lastPercent = percent;
                sendProgress(address, percent, speed, avgSpeed);
            }
        }
        return image.length;
    }

    private void sendProgress(String address, int progress, float speed, float avgSpeed) {
        if (isDebug()) {
            Log.d(TAG, "progress " + progress + " of " + address);
        }
        Intent broadcast = new Intent(BROADCAST_PROGRESS);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
        broadcast.putExtra(EXTRA_PROGRESS, progress);
        broadcast.putExtra(EXTRA_SPEED, speed);
        broadcast.putExtra(EXTRA_AVG_SPEED, avgSpeed);
        broadcast.putExtra(EXTRA_PART_CURRENT, 1);
        broadcast.putExtra(EXTRA_PARTS_TOTAL, 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void sendError(String address, int error, String message) {
        if (isDebug()) {
            Log.d(TAG, "error " + error + " of " + address + ": " + message);
        }
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
        broadcast.putExtra(EXTRA_ERROR, error);
        broadcast.putExtra(EXTRA_ERROR_TYPE, ERROR_TYPE_OTHER);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
