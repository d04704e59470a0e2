/*
 * A stand-in for the provider's conferencing API server, written from the app's client calls
 * alone (the Api*Service classes, BaseNetworkService, ApiSavePGService; see shared/protocol.md).
 * It keeps accounts, login tokens, sessions, dial-ins, scheduled conferences, cancellations, web
 * contacts, mapped ANIs and uploaded greetings, and computes every answer from that state.
 *
 * Transport: every JSON operation is a POST to <any prefix>/<OpName> with the body
 * {"req":{...}} followed by "\r\n\r\n". The answer is HTTP 200, application/json,
 * {"d":{"__type":..., status keys, data}} written as ASCII (other characters as backslash-u escapes).
 * The greeting upload is a POST with raw bytes to any other path whose query carries
 * ChunkNumber (the app uses .../pg). Uploaded greetings are served back by GET /greetings/<guid>.amr.
 *
 * Paid things answer unpaid: an account starts with TollMinute only; the other features are
 * switched on by tests through setFeature (no request can do it); card payments are declined.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    /** Session lifetime in seconds (sliding: every accepted call pushes the expiry forward). */
    static final int TTL = 1800;
    /** The one user platform this stand-in knows; the greeting upload names it with the user id. */
    static final int PLATFORM = 1;

    /** Feature names as FeatureInfo.nameToFeature reads them. */
    public static final String[] FEATURES = {
        "TollMinute", "TollFreeMinute", "TollRecording", "TollFreeRecording",
        "TollPersonalizedGreeting", "TollFreePersonalizedGreeting",
        "TollDesktopSharing", "TollFreeDesktopSharing"};

    /** Operations answering with _S/_R/_M and __type Op+"Resp". */
    static final Set<String> GROUP_A = Set.of("Auth", "Sess", "New", "Get", "Hist", "Update", "Email");
    /** Operations answering with Success/Result/Message and __type Op+"Response". */
    static final Set<String> GROUP_B = Set.of("GetContactUpdates", "GetUpcomingConferences",
        "SaveScheduledConference", "CancelScheduledConference", "SetMappedAni",
        "AddCreditCardPaymentProfile");

    // Result codes (the client's API_RC_* values).
    static final int RC_INTERNAL_ERROR = 2, RC_INVALID_EMAIL = 3, RC_EMAIL_EXISTS = 5,
        RC_USER_DOES_NOT_EXIST = 7, RC_INVALID_ACTION = 9, RC_FEATURE_NOT_ENABLED = 10,
        RC_INVALID_REQUEST = 12, RC_INVALID_PASSWORD = 13, RC_BAD_CARD = 14,
        RC_SCHEDULING_FAILURE = 28;

    /** A failed operation: the code and message go into the reply's status keys. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final File stateFile;
    private final int port;
    private final Random random = new SecureRandom();
    /** Seconds added to the real clock by advanceClock. */
    private long clockOffset;

    /**
     * All persistent state, saved as is:
     * nextUser, nextConf, nextContact (counters), accounts [account], tokens {tok: userId},
     * sessions {stok: {uid, exp}}, conferences [conference].
     */
    private JSONObject state;
    /** Greeting chunks in flight, by "platform:userId", then chunk number. */
    private final Map<String, TreeMap<Integer, byte[]>> chunks = new HashMap<>();

    private ApiServer(int port, File stateFile) throws Exception {
        this.stateFile = stateFile;
        this.state = load(stateFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ------------------------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------------------------

    /** Binds 127.0.0.1:port, loads stateFile when it exists, and returns the running server. */
    public static ApiServer start(int port, File stateFile) {
        try {
            return new ApiServer(port, stateFile);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the API stand-in on port " + port, e);
        }
    }

    /** Stops at once and releases the port. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The port actually bound (useful when started with port 0). */
    public int port() {
        return port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File file = new File(args.length > 1 ? args[1] : "target/stub-server-state.json");
        ApiServer server = start(port, file);
        System.out.println("API stand-in listening on http://127.0.0.1:" + server.port()
            + " (state in " + file.getAbsolutePath() + ")");
    }

    /** Test control: turns a feature of the account on or off (TollFreeMinute on adds a toll-free dial-in). */
    public synchronized void setFeature(String email, String featureName, boolean enabled) {
        if (!Arrays.asList(FEATURES).contains(featureName)) throw new IllegalArgumentException("Unknown feature " + featureName);
        try {
            JSONObject acc = requireAccount(email);
            acc.getJSONObject("features").put(featureName, enabled);
            if (enabled && featureName.equals("TollFreeMinute")) din(acc, 2);
        } catch (Exception e) {
            throw unchecked(e);
        }
        save();
    }

    /**
     * Test control: moves the server's clock forward, so conferences whose end is passed by then
     * count as past (history, usage stats, no longer upcoming). Sessions keep real time.
     */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    /** Test control: every session expires, so the next call with it answers 12. */
    public synchronized void expireSessions() {
        try {
            JSONObject sessions = state.getJSONObject("sessions");
            for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
                sessions.getJSONObject(it.next()).put("exp", 0L);
            }
        } catch (Exception e) {
            throw unchecked(e);
        }
        save();
    }

    /** Test control: adds a mapped ANI to the account, or sets the state of an existing one. */
    public synchronized void seedMappedAni(String email, String ani, boolean enabled) {
        try {
            setAni(requireAccount(email), ani, enabled);
        } catch (Exception e) {
            throw unchecked(e);
        }
        save();
    }

    /** A copy of the stored account (email, firstName, lastName, features, dins, anis, ...), or null. */
    public synchronized JSONObject account(String email) {
        try {
            JSONObject acc = accountByEmail(email);
            return acc == null ? null : new JSONObject(acc.toString());
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    /** Number of the account's conferences that are not cancelled. */
    public synchronized int conferenceCount(String email) {
        try {
            int n = 0;
            for (JSONObject c : conferences(requireAccount(email))) if (!c.optBoolean("cancelled")) n++;
            return n;
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    /** The account's assembled greeting upload, or null. */
    public synchronized byte[] greeting(String email) {
        try {
            JSONObject g = requireAccount(email).optJSONObject("greeting");
            return g == null ? null : Base64.getDecoder().decode(g.getString("data"));
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    private static RuntimeException unchecked(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex);
            if (GROUP_A.contains(op) || GROUP_B.contains(op)) {
                String json = new JSONObject().put("d", dispatch(op, body)).toString();
                send(ex, 200, "application/json", ascii(json).getBytes(StandardCharsets.US_ASCII));
            } else if ("POST".equals(ex.getRequestMethod()) && query.containsKey("ChunkNumber")) {
                greetingChunk(query, body);
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/greetings/")) {
                byte[] data = greetingFile(op);
                if (data == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
                else send(ex, 200, "audio/amr", data);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Every character outside printable ASCII becomes a backslash-u escape (the client decodes per 1024-byte block). */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x7f) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /** Percent-encoding as android.net.Uri.encode does it: UTF-8, unreserved "_-!.~'()*" kept. */
    static String uriEncode(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "_-!.~'()*".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", (int) c));
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // JSON operations
    // ------------------------------------------------------------------------------------------

    private JSONObject dispatch(String op, byte[] body) throws Exception {
        boolean groupA = GROUP_A.contains(op);
        JSONObject d = new JSONObject();
        d.put("__type", op + (groupA ? "Resp" : "Response"));
        try {
            JSONObject req;
            try {
                req = new JSONObject(new String(body, StandardCharsets.UTF_8).trim()).getJSONObject("req");
            } catch (Exception e) {
                throw new Fail(RC_INTERNAL_ERROR, "Malformed request");
            }
            synchronized (this) {
                switch (op) {
                    case "Auth": auth(req, d); break;
                    case "Sess": sess(req, d); break;
                    case "New": newAccount(req, d); break;
                    case "Get": get(req, d); break;
                    case "Hist": hist(req, d); break;
                    case "Update": update(req, d); break;
                    case "Email": email(req, d); break;
                    case "GetContactUpdates": contacts(req, d); break;
                    case "GetUpcomingConferences": upcoming(req, d); break;
                    case "SaveScheduledConference": saveConference(req, d); break;
                    case "CancelScheduledConference": cancelConference(req, d); break;
                    case "SetMappedAni": setMappedAni(req, d); break;
                    case "AddCreditCardPaymentProfile": addCard(req, d); break;
                    default: throw new Fail(RC_INVALID_ACTION, "Unknown operation");
                }
            }
            if (!d.has(groupA ? "_S" : "Success")) status(d, groupA, 0, "");
            return d;
        } catch (Fail f) {
            return status(new JSONObject().put("__type", d.getString("__type")), groupA, f.code, f.getMessage());
        } catch (Exception e) {
            return status(new JSONObject().put("__type", d.getString("__type")), groupA, RC_INTERNAL_ERROR,
                "Request not understood: " + e.getMessage());
        }
    }

    private static JSONObject status(JSONObject d, boolean groupA, int code, String message) throws Exception {
        d.put(groupA ? "_S" : "Success", code == 0);
        d.put(groupA ? "_R" : "Result", code);
        d.put(groupA ? "_M" : "Message", message);
        return d;
    }

    /** Auth: _usn is the email (any case) or the user id; _pwd must match. */
    private void auth(JSONObject req, JSONObject d) throws Exception {
        String usn = req.optString("_usn", "").trim();
        JSONObject acc = accountByEmail(usn);
        if (acc == null) {
            for (JSONObject a : accounts()) {
                if (String.valueOf(a.getInt("userId")).equals(usn)) acc = a;
            }
        }
        if (acc == null) throw new Fail(RC_USER_DOES_NOT_EXIST, "Unknown user name");
        if (!acc.getString("password").equals(req.optString("_pwd", ""))) {
            throw new Fail(RC_INVALID_PASSWORD, "Wrong password");
        }
        remember(acc, req);
        int uid = acc.getInt("userId");
        d.put("_tok", newToken(uid));
        d.put("_stok", newSession(uid));
        d.put("_ttl", TTL);
        d.put("_act", acc.optBoolean("activated", true));
        d.put("UserId", uid);
        d.put("UserPlatform", acc.getInt("userPlatform"));
        save();
    }

    /** Sess: the login token opens a new session. */
    private void sess(JSONObject req, JSONObject d) throws Exception {
        JSONObject tokens = state.getJSONObject("tokens");
        String tok = req.optString("_tok", "");
        JSONObject acc = tokens.has(tok) ? accountById(tokens.getInt(tok)) : null;
        if (acc == null) throw new Fail(RC_USER_DOES_NOT_EXIST, "Unknown login token");
        d.put("_stok", newSession(acc.getInt("userId")));
        d.put("_ttl", TTL);
        save();
    }

    /** New: registers an account by email and logs it in. */
    private void newAccount(JSONObject req, JSONObject d) throws Exception {
        String email = req.optString("_e", "").trim();
        if (email.isEmpty() || email.indexOf('@') < 1) throw new Fail(RC_INVALID_EMAIL, "Invalid email address");
        if (req.optString("_pwd", "").isEmpty()) throw new Fail(RC_INVALID_PASSWORD, "Password required");
        if (accountByEmail(email) != null) throw new Fail(RC_EMAIL_EXISTS, "This email address is already registered");
        int uid = nextCounter("nextUser");
        JSONObject acc = new JSONObject();
        acc.put("userId", uid);
        acc.put("userPlatform", PLATFORM);
        acc.put("email", email);
        acc.put("firstName", req.optString("_n", ""));
        acc.put("lastName", req.optString("_n2", ""));
        acc.put("password", req.optString("_pwd", ""));
        acc.put("timeZone", req.optString("_tz", ""));
        acc.put("signUpMs", System.currentTimeMillis());
        acc.put("activated", true);
        JSONObject features = new JSONObject();
        for (String f : FEATURES) features.put(f, f.equals("TollMinute"));
        acc.put("features", features);
        acc.put("dins", new JSONArray());
        acc.put("anis", new JSONArray());
        acc.put("contacts", new JSONArray());
        remember(acc, req);
        state.getJSONArray("accounts").put(acc);
        din(acc, 1);
        d.put("_tok", newToken(uid));
        d.put("_stok", newSession(uid));
        d.put("_ttl", TTL);
        save();
    }

    /** Get: the account with its dial-ins, enabled features, usage stats and mapped ANIs. */
    private void get(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "_stok");
        d.put("_e", acc.getString("email"));
        d.put("_n", acc.optString("firstName", ""));
        d.put("_n2", acc.optString("lastName", ""));
        d.put("_act", acc.optBoolean("activated", true));
        JSONArray dins = new JSONArray();
        JSONArray stored = acc.getJSONArray("dins");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject din = stored.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("__type", "_din");
            row.put("_fdin", din.getString("number"));
            row.put("_code", din.getString("code"));
            row.put("_fcode", din.getString("fcode"));
            row.put("_org", din.getString("org"));
            row.put("_forg", din.getString("forg"));
            row.put("_pin", din.getString("pin"));
            row.put("_type", din.getInt("type"));
            JSONArray escs = new JSONArray();
            for (String[] e : escapes(din)) escs.put(new JSONObject().put("_type", e[0]).put("_seq", e[1]));
            row.put("_escs", escs);
            putGreeting(acc, row);
            dins.put(row);
        }
        d.put("_dins", dins);
        // SettingsManager.isFeatureEnabled looks only at whether a feature is listed, never at its
        // Enabled flag, so only the enabled features are listed (a disabled row would unlock it).
        JSONArray features = new JSONArray();
        for (String f : FEATURES) {
            if (acc.getJSONObject("features").optBoolean(f)) {
                features.put(new JSONObject().put("__type", "FeatureInfo").put("Name", f).put("Enabled", true));
            }
        }
        d.put("Features", features);
        d.put("AvailableOffers", new JSONArray());
        d.put("UsageStats", usageStats(acc));
        d.put("SignUpDateGMT", "/Date(" + acc.getLong("signUpMs") + "-0000)/");
        JSONArray anis = new JSONArray();
        JSONArray storedAnis = acc.getJSONArray("anis");
        for (int i = 0; i < storedAnis.length(); i++) {
            JSONObject a = storedAnis.getJSONObject(i);
            anis.put(new JSONObject().put("Ani", a.getString("Ani")).put("Enabled", a.getBoolean("Enabled")));
        }
        d.put("MappedAnis", anis);
    }

    /**
     * Usage from the past conferences (end reached, not cancelled). Peak callers of a conference
     * are taken as its invitation count plus the organizer; null when there is no past conference.
     */
    private Object usageStats(JSONObject acc) throws Exception {
        int count = 0, minutes = 0, max = 0, sum = 0;
        int now = nowSec();
        for (JSONObject c : conferences(acc)) {
            if (c.optBoolean("cancelled") || end(c) > now) continue;
            int callers = c.getJSONArray("invitations").length() + 1;
            count++;
            minutes += c.getInt("minutes");
            max = Math.max(max, callers);
            sum += callers;
        }
        if (count == 0) return JSONObject.NULL;
        return new JSONObject().put("CountConferences", count).put("SumMinutes", minutes)
            .put("MaxPeakCallers", max).put("AvgPeakCallers", Math.round((float) sum / count));
    }

    /** Hist: past conferences starting at or after _start, newest first, at most _max. */
    private void hist(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "_stok");
        long from = req.optLong("_start", 0);
        int max = req.optInt("_max", 200);
        int now = nowSec();
        List<JSONObject> past = new ArrayList<>();
        for (JSONObject c : conferences(acc)) {
            if (!c.optBoolean("cancelled") && end(c) <= now && c.getInt("start") >= from) past.add(c);
        }
        past.sort((a, b) -> Integer.compare(b.optInt("start"), a.optInt("start")));
        JSONArray rows = new JSONArray();
        for (JSONObject c : past) {
            if (rows.length() >= max) break;
            JSONObject din = dinOfConference(acc, c);
            int id = c.getInt("id"), start = c.getInt("start");
            JSONObject row = new JSONObject();
            row.put("__type", "_conf");
            row.put("_fdin", din.getString("number"));
            row.put("_code", din.getString("code"));
            row.put("_start", start);
            row.put("_secs", c.getInt("minutes") * 60);
            row.put("_end", end(c));
            // The client needs "R=" and "E=" at index >= 5, and an R value of two characters or
            // more before its '&'; it plays .../ConferenceRecording-<R>-<E>.mp3.
            row.put("_rec", c.optBoolean("recording") ? "rec?Id=" + id + "&R=" + id + "&E=" + start : "");
            rows.put(row);
        }
        d.put("_count", rows.length());
        d.put("_confs", rows);
    }

    /** Update: each of _n, _n2, _e that is sent replaces the stored value. */
    private void update(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "_stok");
        if (req.has("_e") && !req.isNull("_e")) {
            String email = req.getString("_e").trim();
            if (email.isEmpty() || email.indexOf('@') < 1) throw new Fail(RC_INVALID_EMAIL, "Invalid email address");
            JSONObject other = accountByEmail(email);
            if (other != null && other != acc) throw new Fail(RC_EMAIL_EXISTS, "This email address is already registered");
            acc.put("email", email);
        }
        if (req.has("_n") && !req.isNull("_n")) acc.put("firstName", req.getString("_n"));
        if (req.has("_n2") && !req.isNull("_n2")) acc.put("lastName", req.getString("_n2"));
        save();
    }

    /** Email: an invitation mail; the request is kept in the account's "emails". */
    private void email(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "_stok");
        if (!acc.has("emails")) acc.put("emails", new JSONArray());
        acc.getJSONArray("emails").put(req);
        save();
    }

    /** GetContactUpdates: the people invited by email so far, all in one page. */
    private void contacts(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "SessionToken");
        JSONArray rows = new JSONArray();
        int maxSync = 0;
        JSONArray stored = acc.getJSONArray("contacts");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject c = stored.getJSONObject(i);
            rows.put(new JSONObject().put("__type", "ContactInfo").put("Id", c.getInt("Id"))
                .put("Name", c.getString("Name")).put("Email", c.getString("Email"))
                .put("Locale", 0).put("Updated_GMT", c.getInt("Updated")).put("LastAction", 0));
            maxSync = Math.max(maxSync, c.getInt("Updated"));
        }
        d.put("Contacts", rows);
        d.put("CountOfUpdates", rows.length());
        d.put("NextRequest", JSONObject.NULL);
        d.put("MaxSyncGMT", maxSync);
    }

    /** GetUpcomingConferences: conferences not cancelled whose end is still ahead, plus cancelled ids. */
    private void upcoming(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "SessionToken");
        int now = nowSec();
        JSONArray rows = new JSONArray(), deleted = new JSONArray();
        for (JSONObject c : conferences(acc)) {
            if (c.optBoolean("cancelled")) deleted.put(c.getInt("id"));
            else if (end(c) > now) rows.put(conferenceJson(acc, c).put("__type", "UpcomingConference"));
        }
        d.put("Conferences", rows);
        d.put("DeletedConferenceIds", deleted);
        d.put("CountOfUpdates", rows.length() + deleted.length());
        d.put("NextRequest", JSONObject.NULL);
        d.put("MaxSyncGMT", now);
    }

    /** SaveScheduledConference: books a conference on the account's toll or toll-free dial-in. */
    private void saveConference(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "SessionToken");
        JSONObject features = acc.getJSONObject("features");
        boolean tollFree = "true".equalsIgnoreCase(req.optString("TollFree", "false"));
        boolean recording = "true".equalsIgnoreCase(req.optString("EnableRecording", "false"));
        if (!features.optBoolean(tollFree ? "TollFreeMinute" : "TollMinute")) {
            throw new Fail(RC_FEATURE_NOT_ENABLED, (tollFree ? "Toll-free" : "Toll") + " conferencing is not enabled");
        }
        if (recording && !features.optBoolean(tollFree ? "TollFreeRecording" : "TollRecording")) {
            throw new Fail(RC_FEATURE_NOT_ENABLED, "Recording is not enabled");
        }
        int start = req.optInt("StartTimeGMT", -1);
        int minutes = req.optInt("DurationMinutes", -1);
        int parties = req.optInt("Parties", -1);
        if (start <= 0 || minutes <= 0 || parties <= 0) {
            throw new Fail(RC_INVALID_ACTION, "StartTimeGMT, DurationMinutes and Parties must be positive numbers");
        }
        din(acc, tollFree ? 2 : 1);
        JSONArray invitations = new JSONArray();
        JSONArray sent = req.optJSONArray("ParticipantInvitations");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject inv = sent.optJSONObject(i);
            if (inv == null) continue;
            JSONObject kept = new JSONObject();
            for (String k : new String[] {"Name", "EmailAddress", "PhoneNumber"}) {
                if (inv.has(k) && !inv.isNull(k)) kept.put(k, inv.optString(k));
            }
            kept.put("SendEmail", inv.optBoolean("SendEmail", true));
            invitations.put(kept);
            addContact(acc, kept);
        }
        JSONObject c = new JSONObject();
        c.put("id", nextCounter("nextConf"));
        c.put("uid", acc.getInt("userId"));
        c.put("start", start);
        c.put("minutes", minutes);
        c.put("parties", parties);
        c.put("subject", req.optString("Subject", ""));
        c.put("agenda", req.optString("Agenda", ""));
        c.put("recording", recording);
        c.put("tollFree", tollFree);
        c.put("invitations", invitations);
        c.put("cancelled", false);
        c.put("savedAt", nowSec());
        state.getJSONArray("conferences").put(c);
        d.put("Conference", conferenceJson(acc, c));
        d.put("SchedulingResult", 0);
        save();
    }

    /** CancelScheduledConference: 28 when the id is not one of the account's live conferences. */
    private void cancelConference(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "SessionToken");
        int id = req.optInt("ConferenceId", -1);
        for (JSONObject c : conferences(acc)) {
            if (c.getInt("id") == id && !c.optBoolean("cancelled")) {
                c.put("cancelled", true);
                c.put("cancelledAt", nowSec());
                save();
                return;
            }
        }
        throw new Fail(RC_SCHEDULING_FAILURE, "No such scheduled conference");
    }

    /** SetMappedAni: enables the matching ANI, or adds it enabled. */
    private void setMappedAni(JSONObject req, JSONObject d) throws Exception {
        JSONObject acc = session(req, "SessionToken");
        String ani = req.optString("MappedAni", "").trim();
        if (ani.isEmpty()) throw new Fail(RC_INVALID_ACTION, "MappedAni missing");
        setAni(acc, ani, true);
        save();
    }

    /** AddCreditCardPaymentProfile: billing answers unpaid, so every card is declined. */
    private void addCard(JSONObject req, JSONObject d) throws Exception {
        session(req, "SessionToken");
        d.put("PaymentProfileId", 0);
        status(d, false, RC_BAD_CARD, "The card was declined");
    }

    // ------------------------------------------------------------------------------------------
    // Conferences and dial-ins
    // ------------------------------------------------------------------------------------------

    private static int end(JSONObject c) throws Exception {
        return c.getInt("start") + c.getInt("minutes") * 60;
    }

    private JSONObject dinOfConference(JSONObject acc, JSONObject c) throws Exception {
        return din(acc, c.optBoolean("tollFree") ? 2 : 1);
    }

    /** The conference as SaveScheduledConference and GetUpcomingConferences reply it. */
    private JSONObject conferenceJson(JSONObject acc, JSONObject c) throws Exception {
        JSONObject din = dinOfConference(acc, c);
        JSONObject o = new JSONObject();
        o.put("ConferenceId", c.getInt("id"));
        o.put("ISOStart_GMT", c.getInt("start"));
        o.put("Parties", c.getInt("parties"));
        o.put("DurationMinutes", c.getInt("minutes"));
        o.put("AccessCode", din.getString("code"));
        o.put("OrganizerCode", din.getString("org"));
        o.put("Subject", uriEncode(c.optString("subject", "")));
        o.put("Agenda", uriEncode(c.optString("agenda", "")));
        o.put("WantRecording", c.optBoolean("recording"));
        JSONObject dn = new JSONObject();
        dn.put("DINType", din.getInt("type"));
        dn.put("FormattedNumber", uriEncode(din.getString("number")));
        dn.put("AccessCode", din.getString("code"));
        dn.put("FormattedAccessCode", din.getString("fcode"));
        dn.put("OrganizerCode", din.getString("org"));
        dn.put("FormattedOrganizerCode", din.getString("forg"));
        dn.put("SubscriberPIN", din.getString("pin"));
        JSONArray escs = new JSONArray();
        for (String[] e : escapes(din)) escs.put(new JSONObject().put("Type", e[0]).put("Sequence", e[1]));
        dn.put("EscapeSequences", escs);
        putGreeting(acc, dn);
        o.put("DialInNumber", dn);
        JSONArray parts = new JSONArray();
        JSONArray inv = c.getJSONArray("invitations");
        for (int i = 0; i < inv.length(); i++) {
            JSONObject p = new JSONObject(), s = inv.getJSONObject(i);
            for (String k : new String[] {"Name", "EmailAddress", "PhoneNumber"}) {
                if (s.has(k)) p.put(k, s.getString(k));
            }
            parts.put(p);
        }
        o.put("Participants", parts);
        o.put("Organizers", new JSONArray());
        return o;
    }

    /**
     * DTMF the caller presses after the bridge answers: the organizer code or access code and '#'.
     * The ReqAniMap variants add "*1", asking the bridge to remember the calling number (ANI).
     */
    private static List<String[]> escapes(JSONObject din) throws Exception {
        String org = din.getString("org") + "#", part = din.getString("code") + "#";
        return List.of(new String[] {"Organizer_ReqAniMap", org + "*1"},
            new String[] {"Participant_ReqAniMap", part + "*1"},
            new String[] {"Organizer", org}, new String[] {"Participant", part});
    }

    private void putGreeting(JSONObject acc, JSONObject row) throws Exception {
        JSONObject g = acc.optJSONObject("greeting");
        if (g != null) {
            row.put("PersonalizedGreetingDownloadURL", "http://localhost:" + port + "/greetings/" + g.getString("guid") + ".amr");
            row.put("PersonalizedGreetingGUID", g.getString("guid"));
        }
    }

    /**
     * The account's dial-in of the type (1 toll, 2 toll-free), allocated on first use. The number
     * is derived from the user id in the display form "1 (AAA) 555-01NN"
     * (DialinNumber.fixPhoneNumber keeps it as is); the codes are random and unique.
     */
    private JSONObject din(JSONObject acc, int type) throws Exception {
        JSONArray dins = acc.getJSONArray("dins");
        for (int i = 0; i < dins.length(); i++) {
            if (dins.getJSONObject(i).getInt("type") == type) return dins.getJSONObject(i);
        }
        int uid = acc.getInt("userId");
        String[] tollFreeAreas = {"800", "888", "877", "866", "855", "844", "833"};
        String area = type == 2 ? tollFreeAreas[(uid / 100) % tollFreeAreas.length]
            : String.valueOf(240 + (uid / 100) % 60);
        String code = uniqueCode(), org = uniqueCode();
        JSONObject din = new JSONObject();
        din.put("type", type);
        din.put("number", String.format("1 (%s) 555-01%02d", area, uid % 100));
        din.put("code", code);
        din.put("fcode", code.substring(0, 3) + " " + code.substring(3));
        din.put("org", org);
        din.put("forg", org.substring(0, 3) + " " + org.substring(3));
        din.put("pin", String.format("%04d", random.nextInt(10000)));
        dins.put(din);
        return din;
    }

    /** A 7-digit code used by no dial-in yet, as access or organizer code. */
    private String uniqueCode() throws Exception {
        while (true) {
            String code = String.valueOf(1000000 + random.nextInt(9000000));
            boolean used = false;
            for (JSONObject a : accounts()) {
                JSONArray dins = a.getJSONArray("dins");
                for (int i = 0; i < dins.length(); i++) {
                    used |= code.equals(dins.getJSONObject(i).getString("code"))
                        || code.equals(dins.getJSONObject(i).getString("org"));
                }
            }
            if (!used) return code;
        }
    }

    /** An invitee with an email address becomes (or refreshes) a web contact of the account. */
    private void addContact(JSONObject acc, JSONObject invitation) throws Exception {
        String email = invitation.optString("EmailAddress", "").trim();
        if (email.isEmpty()) return;  // the client rejects ContactInfo rows without Email
        String name = invitation.optString("Name", "").trim();
        if (name.isEmpty()) name = email;
        JSONArray contacts = acc.getJSONArray("contacts");
        JSONObject found = null;
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getString("Email").equalsIgnoreCase(email)) found = contacts.getJSONObject(i);
        }
        if (found == null) {
            found = new JSONObject().put("Id", nextCounter("nextContact"));
            contacts.put(found);
        }
        found.put("Name", name).put("Email", email).put("Updated", nowSec());
    }

    private static void setAni(JSONObject acc, String ani, boolean enabled) throws Exception {
        JSONArray anis = acc.getJSONArray("anis");
        for (int i = 0; i < anis.length(); i++) {
            if (anis.getJSONObject(i).getString("Ani").equals(ani)) {
                anis.getJSONObject(i).put("Enabled", enabled);
                return;
            }
        }
        anis.put(new JSONObject().put("Ani", ani).put("Enabled", enabled));
    }

    // ------------------------------------------------------------------------------------------
    // Greeting upload
    // ------------------------------------------------------------------------------------------

    /** Stores one chunk; the chunk carrying NumberOfChunks completes the upload. */
    private synchronized void greetingChunk(Map<String, String> q, byte[] body) throws Exception {
        String key = q.getOrDefault("UserPlatform", "0") + ":" + q.getOrDefault("UserId", "0");
        int number = Integer.parseInt(q.get("ChunkNumber").trim());
        if (number == 0) chunks.remove(key);
        chunks.computeIfAbsent(key, k -> new TreeMap<>()).put(number, body);
        if (!q.containsKey("NumberOfChunks")) return;
        int total = Integer.parseInt(q.get("NumberOfChunks").trim());
        TreeMap<Integer, byte[]> parts = chunks.remove(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < total; i++) {
            if (!parts.containsKey(i)) return;  // incomplete upload: dropped
            out.write(parts.get(i), 0, parts.get(i).length);
        }
        JSONObject acc = null;
        for (JSONObject a : accounts()) {
            if (key.equals(a.getInt("userPlatform") + ":" + a.getInt("userId"))) acc = a;
        }
        if (acc == null) return;  // no such user (the app sends 0/0 when Auth never told it)
        String guid = UUID.randomUUID().toString();
        acc.put("greeting", new JSONObject().put("guid", guid).put("data", Base64.getEncoder().encodeToString(out.toByteArray())));
        save();
    }

    private synchronized byte[] greetingFile(String name) throws Exception {
        for (JSONObject a : accounts()) {
            JSONObject g = a.optJSONObject("greeting");
            if (g != null && name.equals(g.getString("guid") + ".amr")) {
                return Base64.getDecoder().decode(g.getString("data"));
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Accounts, tokens, sessions
    // ------------------------------------------------------------------------------------------

    private List<JSONObject> accounts() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = state.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private List<JSONObject> conferences(JSONObject acc) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = state.getJSONArray("conferences");
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt("uid") == acc.getInt("userId")) list.add(a.getJSONObject(i));
        }
        return list;
    }

    private JSONObject accountByEmail(String email) throws Exception {
        for (JSONObject a : accounts()) if (a.getString("email").equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private JSONObject accountById(int uid) throws Exception {
        for (JSONObject a : accounts()) if (a.getInt("userId") == uid) return a;
        return null;
    }

    private JSONObject requireAccount(String email) throws Exception {
        JSONObject acc = accountByEmail(email);
        if (acc == null) throw new IllegalArgumentException("No account " + email);
        return acc;
    }

    /** Keeps the device the account last logged in from. */
    private static void remember(JSONObject acc, JSONObject req) throws Exception {
        if (req.has("_udid")) acc.put("udid", req.optString("_udid"));
        if (req.optJSONObject("_device") != null) acc.put("device", req.optJSONObject("_device"));
    }

    private String newToken(int uid) throws Exception {
        String tok = UUID.randomUUID().toString();
        state.getJSONObject("tokens").put(tok, uid);
        return tok;
    }

    private String newSession(int uid) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject sessions = state.getJSONObject("sessions");
        List<String> stale = new ArrayList<>();
        for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
            String k = it.next();
            if (sessions.getJSONObject(k).getLong("exp") < now) stale.add(k);
        }
        for (String k : stale) sessions.remove(k);
        String stok = UUID.randomUUID().toString();
        sessions.put(stok, new JSONObject().put("uid", uid).put("exp", now + TTL * 1000L));
        return stok;
    }

    /** The account of a live session; the session's expiry slides forward. Otherwise 12. */
    private JSONObject session(JSONObject req, String key) throws Exception {
        JSONObject s = state.getJSONObject("sessions").optJSONObject(req.optString(key, ""));
        long now = System.currentTimeMillis();
        JSONObject acc = s == null ? null : accountById(s.getInt("uid"));
        if (acc == null || s.getLong("exp") < now) throw new Fail(RC_INVALID_REQUEST, "Session expired or unknown");
        s.put("exp", now + TTL * 1000L);
        return acc;
    }

    private int nextCounter(String name) throws Exception {
        int value = state.getInt(name);
        state.put(name, value + 1);
        return value;
    }

    /** The server's now in epoch seconds: the real clock plus what advanceClock added. */
    private int nowSec() {
        return (int) (System.currentTimeMillis() / 1000 + clockOffset);
    }

    // ------------------------------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------------------------------

    private static JSONObject load(File file) throws Exception {
        JSONObject s = file.isFile() && file.length() > 0
            ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
            : new JSONObject();
        if (!s.has("nextUser")) s.put("nextUser", 1001);
        if (!s.has("nextConf")) s.put("nextConf", 9000001);
        if (!s.has("nextContact")) s.put("nextContact", 5000001);
        for (String k : new String[] {"accounts", "conferences"}) if (!s.has(k)) s.put(k, new JSONArray());
        for (String k : new String[] {"tokens", "sessions"}) if (!s.has(k)) s.put(k, new JSONObject());
        return s;
    }

    /** Writes the whole state (temporary file, then rename). */
    private synchronized void save() {
        try {
            File dir = stateFile.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            File tmp = new File(stateFile.getAbsolutePath() + ".tmp");
            Files.write(tmp.toPath(), state.toString(1).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot save state to " + stateFile, e);
        }
    }
}
