/*
 * Stand-in for the two remote diagnosis servers the app uploads cases to and which can't be had
 * here: the diagnosis platform (Setting.CARDIOT false, "api/v1/..." paths) and the card-IoT server
 * (Setting.CARDIOT true, "api/platform/v1/third/..." and "api/garmeVex/v1/third/smart_device/..."
 * paths). It does the work the app's RemoteDiagnosis*Manager expects of them: registers receivers
 * (patients), stores uploaded cases and card-IoT checks made without a recording (appointments)
 * under a new id, and answers the status, result, case list and work list queries from what was
 * stored (the card-IoT lists with the patient as registered); the platform's ECG download reads the
 * uploaded HL7 document with the app's own readers (XmlUtil). It holds no app package, so its
 * version check finds no newer version. The reading doctor of the platform is the diagnose() call
 * (also POST /standin/diagnose {"id","analyseCode","userSign"}): it stores the analysis result XML
 * of a case.
 * Paths of a flavour that was not started answer 404. Runs on 127.0.0.1; the app reaches it
 * through its server setting (SettingManager's server IP and port). For tests and runs only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.main.utils.Utils;
import com.main.utils.XmlUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
    /** Card-IoT checks made without a recording (the device's work list) by their server id. */
    private final Map<String, JsonObject> checks = new LinkedHashMap<>();
    /** When each id was made, yyyyMMddHHmmss. */
    private final Map<String, String> created = new LinkedHashMap<>();

    private final HttpServer server;

    private RemoteDiagnosisServer(int port, Flavour... flavours) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        for (Flavour f : flavours) {
            if (f == Flavour.PLATFORM) {
                route("/api/v1/Patient/ReceiverAdd", this::platformReceiverAdd);
                route("/api/v1/EcgTest/AIAnalysis/Upload", this::platformUpload);
                route("/api/v1/EcgTest/QueryStatus", this::platformQueryStatus);
                route("/api/v1/EcgTest/Operation/GetResultXml", this::platformResultXml);
                route("/api/v1/EcgTest/List4Client", this::platformCaseList);
                route("/api/v1/EcgTest/Operation/Download", this::platformDownload);
                route("/api/v1/appversion/CheckVersion", body -> platformReply(0, "", null));
            } else {
                route("/api/platform/v1/third/patient/add", this::cardPatientAdd);
                route("/api/garmeVex/v1/third/smart_device/upload/data", this::cardUpload);
                route("/api/garmeVex/v1/third/smart_device/download/ecgstatus_with_executeId", this::cardQueryStatus);
                route("/api/garmeVex/v1/third/smart_device/download/data", this::cardResult);
                route("/api/garmeVex/v1/third/smart_device/ecgtest/create", this::cardCreateCheck);
                route("/api/garmeVex/v1/third/smart_device/ecgtest/list", this::cardCaseList);
                route("/api/garmeVex/v1/third/smart_device/work/list", this::cardWorkList);
                route("/api/platform/v1/third/check/version", body -> cardReply(1, "", null));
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
                s.addProperty("status", platformStatus(id));
                data.add(s);
            }
        }
        return platformReply(0, "", data);
    }

    /** 1: uploaded, 4: diagnosed. */
    private int platformStatus(String id) {
        return results.containsKey(id) ? 4 : 1;
    }

    /** The stored cases, newest first, a page (pageIndex from 0) of them, with their patients. */
    private synchronized JsonObject platformCaseList(JsonElement body) {
        JsonObject o = body.getAsJsonObject();
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonObject> c : cases.entrySet()) {
            JsonObject sent = c.getValue();
            JsonObject patient = findPatient("PID", str(sent, "PID"));
            JsonObject e = new JsonObject();
            e.addProperty("ecgTestId", c.getKey());
            e.add("pid", sent.get("PID"));
            e.add("patientName", patient.get("PatientName"));
            e.add("age", patient.get("Age"));
            e.add("gender", patient.get("Gender"));
            e.addProperty("testTime", testTime(str(sent, "FileContent")));
            e.addProperty("status", platformStatus(c.getKey()));
            all.add(0, e);
        }
        JsonObject data = new JsonObject();
        data.add("resultList", page(all, o.get("pageIndex").getAsInt(), o.get("pageSize").getAsInt()));
        data.addProperty("itemCount", all.size());
        return platformReply(0, "", data);
    }

    private synchronized JsonObject platformResultXml(JsonElement body) {
        JsonObject r = results.get(str(body.getAsJsonObject(), "ecgTestID"));
        if (r == null) {
            return platformReply(1, "no result", null);
        }
        return platformReply(0, "", r.get("analyseCode"));
    }

    /** Lead names: the six limb leads the app's HL7 export writes first, then the chest leads at rows 2.. of its reader. */
    private static final String[] LEADS = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6",
            "V7", "V8", "V9", "V3R", "V4R", "V5R"};

    /** The recording of a stored case, read from its HL7 document (the upload's FileContent) with the app's own readers. */
    private synchronized JsonObject platformDownload(JsonElement body) {
        JsonObject sent = cases.get(str(body.getAsJsonObject(), "ecgTestID"));
        if (sent == null) {
            return platformReply(1, "no such case", null);
        }
        short[][] limbs = XmlUtil.getEcgDataInfoFromXml(str(sent, "FileContent"), false).getEcgDataArray();
        short[][] chest = XmlUtil.getEcgDataFromXml(str(sent, "FileContent"), false, 16).getEcgDataArray();
        JsonArray leads = new JsonArray();
        for (int i = 0; i < LEADS.length; i++) {
            short[] wave = i < 6 ? limbs[i] : chest[i - 4];
            if (wave != null) {
                JsonObject lead = new JsonObject();
                lead.addProperty("leadType", LEADS[i]);
                lead.addProperty("waveData", Utils.getStringByShortArray(wave, false));
                leads.add(lead);
            }
        }
        JsonObject ecgData = new JsonObject();
        ecgData.addProperty("leadCount", leads.size());
        ecgData.addProperty("dataLength", limbs[0].length);
        ecgData.add("leadDatas", leads);
        JsonObject data = new JsonObject();
        data.add("ecgData", ecgData);
        return platformReply(0, "", data);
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
                    data.addProperty(id, cardStatus(id));
                }
            }
        }
        return cardReply(1, "", data);
    }

    /** 10010101: uploaded, 10010321: diagnosed. */
    private String cardStatus(String id) {
        return results.containsKey(id) ? "10010321" : "10010101";
    }

    /** A check of a registered patient with no recording yet: an appointment on the work list. */
    private synchronized JsonObject cardCreateCheck(JsonElement body) {
        JsonObject o = body.getAsJsonObject();
        if (!patients.containsKey(str(o, "patientId"))) {
            return cardReply(0, "patient not registered", null);
        }
        return cardReply(1, "", new Gson().toJsonTree(newId(checks, o)));
    }

    /** The stored cases of the asked states (dataStatus), newest first, a page (pageNum from 1) of them. */
    private synchronized JsonObject cardCaseList(JsonElement body) {
        JsonObject o = body.getAsJsonObject();
        JsonArray states = o.getAsJsonArray("dataStatus");
        List<JsonObject> all = new ArrayList<>();
        for (String id : cases.keySet()) {
            JsonObject e = cardEntry(id, cases.get(id), cardStatus(id));
            if (states == null || states.contains(e.get("status"))) {
                all.add(0, e);
            }
        }
        int size = o.get("pageSize").getAsInt();
        JsonObject data = new JsonObject();
        data.add("content", page(all, o.get("pageNum").getAsInt() - 1, size));
        data.addProperty("totalSize", all.size());
        data.addProperty("totalPages", (all.size() + size - 1) / size);
        return cardReply(1, "", data);
    }

    /** The checks still to be recorded (10010100). */
    private synchronized JsonObject cardWorkList(JsonElement body) {
        JsonArray list = new JsonArray();
        for (String id : checks.keySet()) {
            list.add(cardEntry(id, checks.get(id), "10010100"));
        }
        return cardReply(1, "", list);
    }

    /** A stored case or check as the card-IoT lists carry it; what the body lacks comes from its patient. */
    private JsonObject cardEntry(String id, JsonObject sent, String status) {
        JsonObject patient = patients.getOrDefault(str(sent, "patientId"), new JsonObject());
        JsonObject e = new JsonObject();
        for (String key : new String[]{"pid", "patientName", "gender", "age"}) {
            e.add(key, sent.has(key) ? sent.get(key) : patient.get(key));
        }
        e.add("patientId", sent.get("patientId"));
        JsonObject registered = patient.deepCopy();
        registered.add("pace", patient.get("isPace"));
        e.add("patient", registered);
        e.addProperty("ecgExecuteId", id);
        e.addProperty("ecgtestId", id);
        e.addProperty("status", status);
        e.addProperty("createTime", created.get(id));
        String data = str(sent, "checkItemData");
        e.addProperty("testTime", data == null ? null : testTime(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8)));
        JsonArray items = new JsonArray();
        for (JsonElement code : sent.getAsJsonArray("checkList")) {
            JsonObject item = new JsonObject();
            item.add("checkItemCode", code);
            item.add("samplingCode", sent.get("samplingCode"));
            item.add("originalUploadId", sent.get("originalUploadId"));
            items.add(item);
        }
        e.add("ecgtestItem", items);
        return e;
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
        created.put(id, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return id;
    }

    /** The start of the recording in its HL7 document (effectiveTime low), yyyyMMddHHmmss. */
    private static String testTime(String hl7) {
        Matcher m = Pattern.compile("<low value=\"(\\d{14})\"").matcher(hl7 == null ? "" : hl7);
        return m.find() ? m.group(1) : null;
    }

    /** Page index (from 0) of size entries. */
    private static JsonArray page(List<JsonObject> all, int index, int size) {
        JsonArray a = new JsonArray();
        for (int i = index * size; i < Math.min(all.size(), (index + 1) * size); i++) {
            a.add(all.get(i));
        }
        return a;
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
