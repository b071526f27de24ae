/*
 * Runs the HTTP helpers against a JDK HttpServer on a free local port. The /echo route gunzips a
 * body marked gzip and returns it inside a code/message/data JSON reply, /file returns 20 000 zero
 * bytes, and /form records the query string and body for the test thread. The tests send requests
 * through OkHttp with the gzip interceptor and the progress-reporting bodies, pass a parsed reply
 * to a Gson handler, upload a file through OkHttpNetUtils and parse reply codes into the two
 * response beans. Setting.CARDIOT is switched off for one test and set back to true after it.
 */
package com.lib.common.util.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.lib.common.util.Http.body.ProgressRequestBody;
import com.lib.common.util.Http.body.ResponseProgressBody;
import com.lib.common.util.Http.response.DownloadResponseHandler;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.Http.util.GzipRequestInterceptor;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.Http.util.ResponseDataBean;
import com.lib.common.util.Setting;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The request bodies and reply handlers of the app's HTTP calls, against a small local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHandlersTest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpServer server;
    private String baseUrl;
    /**
     * Written by the server's handler thread and polled by the test thread, hence volatile; it
     * stays null until /form is hit.
     */
    private volatile String form;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which baseUrl reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Card IoT style echo: the (gunzipped) request body comes back as the reply's data.
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            // Only bodies marked gzip are decompressed, so the echoed data is the plain text the
            // client started with either way.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(readAll(in), "UTF-8");
            // Gson names the JSON fields after Echo's fields, code, message and data, which the
            // card IoT bean reads back.
            String reply = new Gson().toJson(new Echo(1, "ok", body));
            send(exchange, reply.getBytes("UTF-8"));
        });
        // The download test expects this 20 000-byte length both in the body and in the progress
        // totals.
        server.createContext("/file", exchange -> send(exchange, new byte[20000]));
        server.createContext("/form", exchange -> {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            // Query and body are joined by one newline, so the upload test can check the query
            // with startsWith("uploadCode=U-7\n").
            form = exchange.getRequestURI().getQuery() + "\n" + new String(readAll(in), "UTF-8");
            send(exchange, "{}".getBytes("UTF-8"));
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A signed card IoT request goes gzip-compressed and its reply parses to the handler's type. */
    @Test
    public void gzippedRequestAndCardIotReplyThroughTheGsonHandler() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
        String json = "{\"ecgExecuteId\":\"E-1\"}";
        Response response = client.newCall(new Request.Builder().url(baseUrl + "/echo")
                .post(RequestBody.create(JSON, json)).build()).execute();
        String replyBody = response.body().string();

        final Object[] got = new Object[1];
        GsonResponseHandler<ResponseCardIotDataBean<String>> handler = new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
            @Override
            public void onSuccess(int retCode, ResponseCardIotDataBean<String> object) {
                got[0] = object;
            }

            @Override
            public void onFailure(int retCode, String error_msg) {
            }
        };
        // The reply is parsed with the type the handler reports, so the result can be cast to
        // ResponseCardIotDataBean<String> below.
        Object parsed = new Gson().fromJson(replyBody, handler.getType());
        handler.onSuccessObj(response.code(), parsed);
        // onSuccessObj passes the very object it got on to onSuccess, which assertSame confirms.
        assertSame(parsed, got[0]);
        @SuppressWarnings("unchecked")
        ResponseCardIotDataBean<String> bean = (ResponseCardIotDataBean<String>) got[0];
        assertTrue(bean.isSucceed());
        // The data equals the JSON sent, so nothing was lost through compression and echo;
        // isSucceed holds for the echo's code 1.
        assertEquals(json, bean.getData());
    }

    @Test
    public void uploadAndDownloadReportProgressUpToTheTotal() throws Exception {
        final long[] up = new long[2];
        // The progress wrapper reports to the handler's onProgress; after the call the last report
        // must be 5 000 of 5 000.
        RequestBody upload = new ProgressRequestBody(RequestBody.create(JSON, new byte[5000]), new GsonResponseHandler<String>() {
            @Override
            public void onSuccess(int retCode, String object) {
            }

            @Override
            public void onFailure(int retCode, String error_msg) {
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                up[0] = bytesWritten;
                up[1] = totalSize;
            }
        });
        OkHttpClient client = new OkHttpClient();
        // close() frees the connection; only the progress counts matter here.
        client.newCall(new Request.Builder().url(baseUrl + "/echo").post(upload).build()).execute().close();
        assertEquals(5000, up[0]);
        assertEquals(5000, up[1]);

        final long[] down = new long[2];
        DownloadResponseHandler downloadHandler = new DownloadResponseHandler() {
            @Override
            public void onFinish(File file) {
            }

            @Override
            public void onProgress(long progress, long total) {
                down[0] = progress;
                down[1] = total;
            }

            @Override
            public void onFailure(String error_msg) {
            }
        };
        // As a network interceptor the wrapper sits on the raw response body, so progress counts
        // the bytes read by body().bytes() below.
        OkHttpClient downloading = new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
            Response original = chain.proceed(chain.request());
            return original.newBuilder().body(new ResponseProgressBody(original.body(), downloadHandler)).build();
        }).build();
        Response response = downloading.newCall(new Request.Builder().url(baseUrl + "/file").build()).execute();
        assertEquals(20000, response.body().bytes().length);
        // Progress reaches the full 20 000 only once the whole body has been read, which the line
        // above does.
        assertEquals(20000, down[0]);
        assertEquals(20000, down[1]);
    }

    /** Outside card IoT a single-file upload sends its params in the query string and names the file part. */
    @Test
    public void singleFileUploadSendsParamsAndANamedFilePart() throws Exception {
        // With CARDIOT off the upload takes the path outside card IoT; the finally block sets it
        // back to true.
        Setting.CARDIOT = false;
        try {
            // The temp file is empty; only its name is checked in the multipart header.
            File file = File.createTempFile("chunk", ".dat");
            file.deleteOnExit();
            Map<String, String> params = new TreeMap<>();
            params.put("uploadCode", "U-7");
            // The handler callbacks stay empty; the test reads what /form recorded instead.
            OkHttpNetUtils.get().upload(RuntimeEnvironment.getApplication(), baseUrl + "/form", params, file, new RawResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
            });
            // Polls up to 400 times 25 ms, about 10 seconds, for the server thread to record the
            // request.
            for (int i = 0; i < 400 && form == null; i++) {
                Thread.sleep(25);
            }
            assertNotNull("no request", form);
            assertTrue(form, form.startsWith("uploadCode=U-7\n"));
            // The file part is named "file" and carries the temp file's own name.
            assertTrue(form, form.contains("form-data; name=\"file\"; filename=\"" + file.getName() + "\""));
        } finally {
            Setting.CARDIOT = true;
        }
    }

    /** Platform replies succeed only on RetCode.Success; card IoT ones on code 1 or a repeat upload. */
    @Test
    public void replyCodesDecideSuccess() {
        // retCode 12 is not success, and the code stays readable for the caller.
        ResponseDataBean<?> platform = new Gson().fromJson("{\"retCode\":12,\"reason\":\"bad password\"}", ResponseDataBean.class);
        assertFalse(platform.isSucceed());
        assertEquals(12, platform.getRetCode());
        // retCode 0 succeeds, while an empty object, with no retCode at all, does not.
        assertTrue(new Gson().fromJson("{\"retCode\":0}", ResponseDataBean.class).isSucceed());
        assertFalse(new Gson().fromJson("{}", ResponseDataBean.class).isSucceed());

        // Card IoT code 2 is not success but marks a repeat upload; 405 is neither.
        ResponseCardIotDataBean<?> repeat = new Gson().fromJson("{\"code\":2}", ResponseCardIotDataBean.class);
        assertFalse(repeat.isSucceed());
        assertTrue(repeat.isRepetitionUpload());
        assertFalse(new Gson().fromJson("{\"code\":405}", ResponseCardIotDataBean.class).isRepetitionUpload());
    }

    /**
     * Reads the stream to its end in 4 KB chunks; closing is left to the caller.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] bytes) throws java.io.IOException {
        // Drains any request body still unread, as on /file, which ignores its request, before the
        // status and exact length go out.
        readAll(exchange.getRequestBody());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The reply shape of the echo route.
     */
    private static class Echo {
        final int code;
        final String message;
        final String data;

        Echo(int code, String message, String data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }
}
