/*
 * Stand-in for the two remote diagnosis servers the app uploads cases to and which can't be had
 * here: the diagnosis platform (Setting.CARDIOT false, "api/v1/..." paths) and the card-IoT server
 * (Setting.CARDIOT true, "api/platform/v1/third/..." and "api/garmeVex/v1/third/smart_device/..."
 * paths). It does the work the app's RemoteDiagnosis*Manager expects of them: registers receivers
 * (patients), stores uploaded cases under a new id, and answers the status and result queries from
 * what was stored. The reading doctor of the platform is the diagnose() call (also POST
 * /standin/diagnose {"id","analyseCode","userSign"}): it stores the analysis result XML of a case.
 * Paths of a flavour that was not started answer 404. Runs on 127.0.0.1; the app reaches it
 * through its server setting (SettingManager's server IP and port). For tests and runs only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class RemoteDiagnosisServer {

    public enum Flavour {PLATFORM, CARD_IOT}

    /** Registered patients by their server id. */
    private final Map<String, JsonObject> patients = new LinkedHashMap<>();
    /** Uploaded cases (the request body as sent) by their server id. */
    private final Map<String, JsonObject> cases = new LinkedHashMap<>();
    /** Card-IoT cases by the device's own upload id (originalUploadId), to spot repeated uploads. */
    private final Map<String, String> caseByOriginalId = new LinkedHashMap<>();
    /** Stored diagnosis results by case id: analyseCode and userSign. */
    private final Map<String, JsonObject> results = new LinkedHashMap<>();

    private final HttpServer server;

    private RemoteDiagnosisServer(int port, Flavour... flavours) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        for (Flavour f : flavours) {
            if (f == Flavour.PLATFORM) {
                route("/api/v1/Patient/ReceiverAdd", this::platformReceiverAdd);
                route("/api/v1/EcgTest/AIAnalysis/Upload", this::platformUpload);
                route("/api/v1/EcgTest/QueryStatus", this::platformQueryStatus);
                route("/api/v1/EcgTest/Operation/GetResultXml", this::platformResultXml);
            } else {
                route("/api/platform/v1/third/patient/add", this::cardPatientAdd);
                route("/api/garmeVex/v1/third/smart_device/upload/data", this::cardUpload);
                route("/api/garmeVex/v1/third/smart_device/download/ecgstatus_with_executeId", this::cardQueryStatus);
                route("/api/garmeVex/v1/third/smart_device/download/data", this::cardResult);
            }
        }
        route("/standin/diagnose", body -> {
            JsonObject o = body.getAsJsonObject();
            return diagnose(str(o, "id"), str(o, "analyseCode"), str(o, "userSign"))
                    ? cardReply(1, "", null) : cardReply(0, "no such case", null);
        });
        server.createContext("/", ex -> send(ex, 404, cardReply(404, "no such service", null)));
        server.start();
    }

    /** Starts on a free port of 127.0.0.1 serving the given flavours. */
    public static RemoteDiagnosisServer start(Flavour... flavours) throws IOException {
        return new RemoteDiagnosisServer(0, flavours);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The case stored under this id, as the app sent it, or null. */
    public synchronized JsonObject getCase(String id) {
        return cases.get(id);
    }

    /** The patient registered under this id, as the app sent it, or null. */
    public synchronized JsonObject getPatient(String id) {
        return patients.get(id);
    }

    /** The reading doctor's result for a stored case; false when no case has this id. */
    public synchronized boolean diagnose(String caseId, String analyseCode, String userSign) {
        if (caseId == null || !cases.containsKey(caseId)) {
            return false;
        }
        JsonObject r = new JsonObject();
        r.addProperty("analyseCode", analyseCode);
        r.addProperty("userSign", userSign);
        results.put(caseId, r);
        return true;
    }

    // ---- diagnosis platform: replies {retCode, reason, data}, retCode 0 is success ----

    private synchronized JsonObject platformReceiverAdd(JsonElement body) {
        String id = newId(patients, body.getAsJsonObject());
        JsonObject data = new JsonObject();
        data.addProperty("patientId", id);
        return platformReply(0, "", data);
    }

    private synchronized JsonObject platformUpload(JsonElement body) {
        JsonObject o = body.getAsJsonObject();
        if (findPatient("PID", str(o, "PID")) == null) {
            return platformReply(1, "patient not registered", null);
        }
        String id = newId(cases, o);
        JsonObject data = new JsonObject();
        data.addProperty("ecgTestId", id);
        data.addProperty("pid", str(o, "PID"));
        data.addProperty("status", 1);
        return platformReply(0, "", data);
    }

    private synchronized JsonObject platformQueryStatus(JsonElement body) {
        JsonArray data = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) {
            String id = str(e.getAsJsonObject(), "ECGTestId");
            if (cases.containsKey(id)) {
                JsonObject s = new JsonObject();
                s.addProperty("ecgTestId", id);
                // 1: uploaded, 4: diagnosed
                s.addProperty("status", results.containsKey(id) ? 4 : 1);
                data.add(s);
            }
        }
        return platformReply(0, "", data);
    }

    private synchronized JsonObject platformResultXml(JsonElement body) {
        JsonObject r = results.get(str(body.getAsJsonObject(), "ecgTestID"));
        if (r == null) {
            return platformReply(1, "no result", null);
        }
        return platformReply(0, "", r.get("analyseCode"));
    }

    // ---- card-IoT server: replies {code, message, data}, code 1 is success, 2 a repeated upload ----

    private synchronized JsonObject cardPatientAdd(JsonElement body) {
        String id = newId(patients, body.getAsJsonObject());
        return cardReply(1, "", new Gson().toJsonTree(id));
    }

    private synchronized JsonObject cardUpload(JsonElement body) {
        JsonObject o = body.getAsJsonObject();
        if (!patients.containsKey(str(o, "patientId"))) {
            return cardReply(0, "patient not registered", null);
        }
        String original = str(o, "originalUploadId");
        if (original != null && caseByOriginalId.containsKey(original)) {
            return cardReply(2, "uploaded already", new Gson().toJsonTree(caseByOriginalId.get(original)));
        }
        String id = newId(cases, o);
        if (original != null) {
            caseByOriginalId.put(original, id);
        }
        return cardReply(1, "", new Gson().toJsonTree(id));
    }

    private synchronized JsonObject cardQueryStatus(JsonElement body) {
        JsonObject data = new JsonObject();
        JsonElement ids = body.getAsJsonObject().get("ecgExecuteIds");
        if (ids != null) {
            for (JsonElement e : ids.getAsJsonArray()) {
                String id = e.getAsString();
                if (cases.containsKey(id)) {
                    // 10010101: uploaded, 10010321: diagnosed
                    data.addProperty(id, results.containsKey(id) ? "10010321" : "10010101");
                }
            }
        }
        return cardReply(1, "", data);
    }

    private synchronized JsonObject cardResult(JsonElement body) {
        JsonObject r = results.get(str(body.getAsJsonObject(), "ecgExecuteId"));
        if (r == null) {
            return cardReply(0, "no result", null);
        }
        JsonObject data = new JsonObject();
        data.add("analyseCode", r.get("analyseCode"));
        data.add("userSign", r.get("userSign"));
        data.addProperty("userSignType", "png");
        return cardReply(1, "", data);
    }

    // ---- plumbing ----

    private interface Handler {
        JsonObject handle(JsonElement body);
    }

    private void route(String path, Handler h) {
        server.createContext(path, ex -> {
            if (!ex.getRequestURI().getPath().equals(path)) {
                send(ex, 404, cardReply(404, "no such service", null));
                return;
            }
            JsonObject reply;
            try {
                reply = h.handle(JsonParser.parseString(readBody(ex)));
            } catch (RuntimeException e) {
                send(ex, 500, cardReply(500, String.valueOf(e), null));
                return;
            }
            send(ex, 200, reply);
        });
    }

    /** Ids are unique across runs, like a real server's. */
    private String newId(Map<String, JsonObject> store, JsonObject value) {
        String id = UUID.randomUUID().toString();
        store.put(id, value);
        return id;
    }

    private JsonObject findPatient(String key, String value) {
        for (JsonObject p : patients.values()) {
            if (value != null && value.equals(str(p, key))) {
                return p;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject platformReply(int retCode, String reason, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", retCode);
        o.addProperty("reason", reason);
        o.add("data", data);
        return o;
    }

    private static JsonObject cardReply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    /** The body as text; a gzip body (the app gzips requests in release builds) is unpacked. */
    private static String readBody(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        return new String(raw, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
