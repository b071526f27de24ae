package com.lib.common.util.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.common.BaseApplication;
import com.lib.common.R;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.RemoteDiagnosisServer;
import standin.RemoteDiagnosisServer.Flavour;

/**
 * The app's HTTP client against the remote diagnosis stand-in: a reply reaches the handler on the
 * main thread, and the failures it handles (no network, a server error of either flavour) reach
 * onFailure with the code and text the callers show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OkHttpNetUtilsTest {

    private RemoteDiagnosisServer server;

    @After
    public void tearDown() {
        Setting.CARDIOT = true;
        if (server != null) {
            server.stop();
        }
    }

    /** What a handler was called back with. */
    private static class Outcome extends GsonResponseHandler<ResponseCardIotDataBean<String>> {
        Integer code;
        String failure;
        ResponseCardIotDataBean<String> reply;
        Thread thread;

        @Override
        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> bean) {
            code = statusCode;
            reply = bean;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailure(int statusCode, String message) {
            code = statusCode;
            failure = message;
            thread = Thread.currentThread();
        }
    }

    private Outcome post(String url, String json) throws InterruptedException {
        Outcome outcome = new Outcome();
        OkHttpNetUtils.get().postJson(BaseApplication.getInstance(), url, json, outcome);
        for (int i = 0; i < 200 && outcome.code == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", outcome.code);
        assertEquals(Looper.getMainLooper().getThread(), outcome.thread);
        return outcome;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + "/" + path;
    }

    private static String text(int id) {
        return BaseApplication.getInstance().getString(id);
    }

    @Test
    public void cardIotReplyAndServerErrorOfAServerWithoutThatService() throws Exception {
        Setting.CARDIOT = true;
        server = RemoteDiagnosisServer.start(Flavour.CARD_IOT);
        Outcome added = post(url("api/platform/v1/third/patient/add"), "{\"pid\":\"P-7\"}");
        assertEquals(1, added.reply.getCode());
        assertEquals("P-7", server.getPatient(added.reply.getData()).get("pid").getAsString());

        // The card IoT error body carries code 404, which the client turns into its own text.
        Outcome missing = post(url("api/v1/Patient/ReceiverAdd"), "{\"PID\":\"P-7\"}");
        assertEquals(404, (int) missing.code);
        assertEquals(text(R.string.app_server_404), missing.failure);
    }

    @Test
    public void platformServerErrorReportsTheHttpStatusAndItsReason() throws Exception {
        Setting.CARDIOT = false;
        server = RemoteDiagnosisServer.start(Flavour.CARD_IOT);
        Outcome missing = post(url("api/v1/Patient/ReceiverAdd"), "{\"PID\":\"P-7\"}");
        assertEquals(404, (int) missing.code);
        assertEquals("Not Found", missing.failure);
    }

    @Test
    public void noNetworkReportsCodeZeroAndTheNetworkText() throws Exception {
        server = RemoteDiagnosisServer.start(Flavour.CARD_IOT);
        String url = url("api/platform/v1/third/patient/add");
        server.stop();
        server = null;
        Outcome outcome = post(url, "{\"pid\":\"P-7\"}");
        assertEquals(0, (int) outcome.code);
        assertEquals(text(R.string.app_tip_network_bad), outcome.failure);
    }
}
