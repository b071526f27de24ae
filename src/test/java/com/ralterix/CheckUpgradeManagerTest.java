/*
 * Runs a local HttpServer that answers the version-check path with whatever JSON the test has put
 * in reply. It points the app's communication settings at that server, then calls checkUpgrade and
 * drives the main looper until the result shows as a dialog or a toast. The server has to start
 * before the settings are written, because its port is only known once it is bound. After each
 * test the server is stopped and the singleton manager is destroyed, so the next init starts
 * fresh.
 */
package com.ralterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.lib.common.util.Setting;
import com.main.R;
import com.sun.net.httpserver.HttpServer;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The upgrade check against an upgrade server on 127.0.0.1 (the app's server setting).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpgradeManagerTest {
    /**
     * Bound to port 0, so the system picks a free port.
     */
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String reply;
    private Activity activity;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/appversion/CheckVersion", exchange -> {
            // Each test must set reply before checking; a null reply would throw inside the
            // handler and no response would be sent.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so the client reads
            // exactly the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Setting.CARDIOT = false;
        // Changing the in-memory config bean from SettingManager points the check at the local
        // server: the IP carries the http scheme and the port is the one just bound.
        CommunSettingBean commun = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        commun.setServerIP("http://127.0.0.1");
        commun.setServerPort(String.valueOf(server.getAddress().getPort()));
        // A real, set-up activity is handed to the manager, which shows its dialog or toast on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckUpgradeManager.getInstance().init(activity);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The manager is a singleton shared by all tests, so it is torn down here before the next
        // test's init.
        CheckUpgradeManager.getInstance().destroy();
    }

    /**
     * There is no early exit: the loop always runs 100 passes of 20 ms, about 2 s. Each pass idles
     * the main looper, so work posted from the network thread runs on it.
     */
    private void checkAndWait() throws InterruptedException {
        CheckUpgradeManager.getInstance().checkUpgrade(true, true);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        // versionCode 9999 is above the running app's code, so a dialog offering version 9.9.9 is
        // expected.
        reply = "{\"retCode\":0,\"data\":{\"versionCode\":9999,\"versionName\":\"9.9.9\",\"updateInfo\":\"Fixes\","
                + "\"updateFlag\":\"1\",\"downloadUrl\":\"http://127.0.0.1/app.apk\"}}";
        checkAndWait();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog shows versionName with a "V " prefix.
        assertEquals("V 9.9.9", ((TextView) dialog.findViewById(R.id.versionTextView)).getText().toString());
        // updateFlag 1 offers Cancel beside the upgrade button
        assertEquals(activity.getString(R.string.app_cancel), ((TextView) dialog.findViewById(R.id.cancelButton)).getText().toString());
    }

    @Test
    public void sameVersionIsToldToBeNewest() throws Exception {
        // versionCode 0 is not newer than the running app, so no dialog appears; a toast says the
        // app is already the newest.
        reply = "{\"retCode\":0,\"data\":{\"versionCode\":0,\"versionName\":\"0.0\",\"updateFlag\":\"1\"}}";
        checkAndWait();
        // the app's toasts carry their own view (ToastUtil), holding the text in messageTextView
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.messageTextView);
        assertEquals(activity.getString(R.string.app_check_update_new_version_upgrade_tip_new), toastText.getText().toString());
    }
}
