/*
 * Runs a JDK HttpServer on a free local port as the OCR service and points NetScanIdManager at it
 * through the URL stored in MMKV. It then sends a three-byte picture. The server records the
 * request body, unzipping it when the Content-Encoding header says gzip, and answers with a fixed
 * JSON result of one text line. The callback's answer arrives through the main looper, so the test
 * idles the looper until a result or an error message is set. It then checks the parsed status and
 * text, and that the picture went out Base64-encoded in the images array.
 */
package com.net.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.common.BaseApplication;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

/** An ID card picture read by the OCR service, here a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NetScanIdManagerTest {

    @Test
    public void pictureGoesToTheServiceAndItsTextLinesComeBack() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/predict/ocr_system", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // release builds send request bodies gzip-compressed (Content-Encoding: gzip)
            boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Encoding")).contains("gzip");
            try (InputStream in = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Copies the body in 4 KB chunks until read reports no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            sent.set(body.toString("UTF-8"));
            byte[] answer = ("{\"msg\":\"\",\"status\":\"000\",\"results\":[[{\"confidence\":0.98,\"text\":\"姓名张三\","
                    + "\"text_region\":[[10,12],[90,12],[90,30],[10,30]]}]]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Passing the exact byte length gives the response a fixed Content-Length rather than
            // chunked encoding.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            MMKV.defaultMMKV().encode(NetScanIdManager.KEY_SERVER_URL,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/predict/ocr_system");
            AtomicReference<Object> result = new AtomicReference<>();
            NetScanIdManager.getInstance().requestScanResult(RuntimeEnvironment.getApplication(), new byte[]{1, 2, 3},
                    new GsonResponseHandler<NetIdResult>() {
                        @Override
                        public void onSuccess(int retCode, NetIdResult object) {
                            result.set(object);
                        }

                        @Override
                        public void onFailure(int retCode, String errorMsg) {
                            // A failure stores its message instead, so the wait loop also ends on
                            // failure, and the cast below then fails the test.
                            result.set(errorMsg);
                        }
                    });
            long end = System.currentTimeMillis() + 10000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                // idle runs the callbacks posted to the main looper, and the sleep gives the HTTP
                // worker time, all bounded by 10 s.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(result.get());
            NetIdResult answer = (NetIdResult) result.get();
            assertEquals("000", answer.getStatus());
            assertEquals("姓名张三", answer.getResults().get(0).get(0).getText());
            // Base64 of the bytes {1, 2, 3} is AQID.
            assertEquals("AQID", new JSONObject(sent.get()).getJSONArray("images").getString(0));
        } finally {
            // Stops the server at once, whether or not an assertion failed.
            server.stop(0);
        }
    }
}
