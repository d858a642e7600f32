/*
 * Stand-in for the app's back end (the REST server behind https://mob.service.example/ and the exception
 * report host). Not part of the app: a small in-memory server for running and testing it locally.
 * Start it with `mvn -q test-compile exec:java -Dexec.args=8070` (port; default 8070) and run the app with -Dwivis.server=http://127.0.0.1:8070/.
 */
package com.ixmenex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The stub back end: routes, state and the shared helpers; auth, version, APK, exception report, master
 * download and database upload live here, the other areas in {@link Wms}, {@link Location} and {@link Shop}.
 *
 * <p>Wire conventions (same as the app's UsRetrofit): an error answer is plain text (the message the app
 * shows); an outdated CD_VERSION on common/version is HTTP 426 with {"UPDATE_URL": ...}.
 * State: {@link #data} (seeded from stubs/server/data.json, changed by the requests); every request is
 * kept in {@link #received} under its route, e.g. "POST wms/enter/Trans".
 */
public class StubServer {
    public static final String DATA_FILE = "stubs/server/data.json";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The whole state (users, customers, styles, bills, ...), seeded from the data file. */
    public final JsonObject data;
    /** Products expanded from data.styles (one per style / color / size), keyed by BARCODE. */
    public final Map<String, JsonObject> products = new LinkedHashMap<>();
    /** Files uploaded by cmn/uploadDb (name to bytes; the last upload of a name). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Requests received, per route ("METHOD pattern"). */
    public final Map<String, List<Req>> received = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final List<String[]> patterns = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** One received request. */
    public static class Req {
        public String method, path, route;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];

        public String p(String name) {return params.get(name);}

        public String header(String name) {return headers.getOrDefault(name, "");}

        public String text() {return new String(body, StandardCharsets.UTF_8);}

        public JsonElement json() {return body.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(text());}
    }

    /** An answer other than 200 JSON: status, content type and bytes. */
    record Resp(int status, String type, byte[] bytes) {
    }

    /** Thrown by a handler: answered as plain text with that status. */
    public static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8070);
        System.out.println("Stub back end on http://127.0.0.1:" + s.port() + "/  (run the app with -Dwivis.server=http://127.0.0.1:" + s.port() + "/)");
    }

    /** Starts a server on the loopback port (0 = a free one), seeded from the data file. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : arr("styles")) expandStyle(e.getAsJsonObject());
        routesCommon();
        Wms wms = new Wms(this);
        new Location(this);
        new Shop(this, wms);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public int port() {return server.getAddress().getPort();}

    public void stop() {server.stop(0);}

    /** The requests received on a route, e.g. requests("POST wms/enter/Trans"); empty when none. */
    public List<Req> requests(String route) {return received.getOrDefault(route, Collections.emptyList());}

    void on(String method, String pattern, Handler h) {
        patterns.add(new String[]{method, pattern});
        handlers.add(h);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k, v.get(0)));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            r.body = ex.getRequestBody().readAllBytes();
            resp = dispatch(r);
        } catch (Fail f) {
            resp = text(f.status, f.getMessage());
        } catch (Exception e) {
            resp = text(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.sendResponseHeaders(resp.status(), resp.bytes().length == 0 ? -1 : resp.bytes().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.bytes());
        }
    }

    private synchronized Resp dispatch(Req r) throws Exception {
        String[] segs = r.path.split("/", -1);
        for (int i = 0; i < patterns.size(); i++) {
            String[] pt = patterns.get(i);
            String[] ps = pt[1].split("/", -1);
            if (!pt[0].equals(r.method) || ps.length != segs.length) continue;
            Map<String, String> params = new LinkedHashMap<>();
            boolean match = true;
            for (int j = 0; j < ps.length && match; j++) {
                if (ps[j].startsWith("{")) params.put(ps[j].substring(1, ps[j].length() - 1), dec(segs[j]));
                else match = ps[j].equals(segs[j]);
            }
            if (!match) continue;
            r.params.putAll(params);
            r.route = pt[0] + " " + pt[1];
            received.computeIfAbsent(r.route, k -> Collections.synchronizedList(new ArrayList<>())).add(r);
            Object out = handlers.get(i).handle(r);
            if (out instanceof Resp) return (Resp) out;
            JsonElement json = out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out);
            return new Resp(200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
        throw new Fail(404, "No such service: " + r.method + " " + r.path);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static Resp text(int status, String message) {
        return new Resp(status, "text/plain; charset=utf-8", String.valueOf(message).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers shared by the areas

    static Fail fail(int status, String message) {return new Fail(status, message);}

    /** The array data[key] (created empty when missing). */
    JsonArray arr(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    JsonObject find(String key, Predicate<JsonObject> p) {
        for (JsonElement e : arr(key)) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    List<JsonObject> all(String key, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(key)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    static String str(JsonElement o, String k) {
        if (o == null || !o.isJsonObject()) return null;
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonElement o, String k) {
        String s = str(o, k);
        return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    static boolean yes(JsonElement o, String k) {
        String s = str(o, k);
        return "Y".equals(s) || "true".equals(s);
    }

    static boolean blank(String s) {return s == null || s.trim().isEmpty();}

    /** A JsonObject of key / value pairs (values through gson; null values are left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) for (JsonElement e : array.getAsJsonArray()) out.add(e.isJsonNull() ? null : e.getAsString());
        return out;
    }

    static String today() {return new SimpleDateFormat("yyyyMMdd").format(new Date());}

    static String now() {return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());}

    /** The next serial of a counter in data.seq, e.g. for new bill numbers. */
    int next(String counter) {
        JsonObject seq = data.has("seq") ? data.getAsJsonObject("seq") : new JsonObject();
        data.add("seq", seq);
        int n = num(seq, counter) + 1;
        seq.addProperty(counter, n);
        return n;
    }

    JsonObject customer(String cd) {
        return cd == null ? null : find("customers", c -> cd.equals(str(c, "CD_CUSTOMER")));
    }

    String customerName(String cd) {
        JsonObject c = customer(cd);
        return c == null ? null : str(c, "DS_CUSTOMER");
    }

    /**
     * The session customer of the request (header CD_CUSTOMER) when it is a customer of that type, else
     * null, meaning "every customer of that type" (a warehouse admin opening the SHOP or FACT menu).
     */
    String session(Req r, String tpCustomer) {
        JsonObject c = customer(r.header("CD_CUSTOMER"));
        return c != null && tpCustomer.equals(str(c, "TP_CUSTOMER")) ? str(c, "CD_CUSTOMER") : null;
    }

    static boolean of(String sessionCustomer, String cd) {
        return sessionCustomer == null || sessionCustomer.equals(cd);
    }

    // ---------------------------------------------------------------- products and RFID tags

    private void expandStyle(JsonObject s) {
        for (Map.Entry<String, JsonElement> c : s.getAsJsonObject("COLORS").entrySet()) {
            for (Map.Entry<String, JsonElement> z : s.getAsJsonObject("SIZES").entrySet()) {
                String barcode = str(s, "CD_STYLE") + c.getKey() + z.getKey();
                products.put(barcode, obj("BARCODE", barcode, "CD_STYLE", str(s, "CD_STYLE"), "DS_STYLE", str(s, "DS_STYLE"),
                        "CD_COLOR", c.getKey(), "DS_COLOR", c.getValue().getAsString(), "CD_SIZE", z.getKey(),
                        "DS_SIZE", z.getValue().getAsString(), "DS_DEGREE", str(s, "DS_DEGREE"), "CD_BRAND", str(s, "CD_BRAND"),
                        "CD_SUPPLIER", str(s, "CD_SUPPLIER"), "DS_SUPPLIER", customerName(str(s, "CD_SUPPLIER")),
                        "YN_RFID", str(s, "YN_RFID")));
            }
        }
    }

    /** The option of a UID by data.rfidCodeMap (null when the UID is too short). */
    String option(String uid, String option) {
        JsonObject m = find("rfidCodeMap", o -> option.equals(str(o, "CD_OPTION")));
        if (m == null || uid == null) return null;
        int start = num(m, "NO_START"), end = start + num(m, "NO_LENGTH");
        return uid.length() < end ? null : uid.substring(start, end);
    }

    /** The product a UID decodes to, or null. */
    JsonObject productOfUid(String uid) {
        String style = option(uid, "CD_STYLE"), color = option(uid, "CD_COLOR"), size = option(uid, "CD_SIZE");
        for (JsonObject p : products.values()) {
            if (p.get("CD_STYLE").getAsString().equals(style) && p.get("CD_COLOR").getAsString().equals(color)
                    && p.get("CD_SIZE").getAsString().equals(size)) return p;
        }
        return null;
    }

    /** True when code is an RFID UID (as long as the code map and not a product barcode). */
    boolean isUid(String code) {
        int len = 0;
        for (JsonElement e : arr("rfidCodeMap")) len = Math.max(len, num(e, "NO_START") + num(e, "NO_LENGTH"));
        return code != null && code.length() == len && !products.containsKey(code);
    }

    /** The product of a UID or a barcode, or null. */
    JsonObject productOf(String code) {
        return isUid(code) ? productOfUid(code) : products.get(code);
    }

    static String scs(JsonObject p) {
        return str(p, "CD_STYLE") + "-" + str(p, "CD_COLOR") + "-" + str(p, "CD_SIZE");
    }

    /** A style / degree / color / size object of a product (the Sdcs / Scs fields), with INFO added by the caller. */
    static JsonObject sdcs(JsonObject p) {
        return obj("CD_STYLE", str(p, "CD_STYLE"), "DS_DEGREE", str(p, "DS_DEGREE"), "CD_COLOR", str(p, "CD_COLOR"), "CD_SIZE", str(p, "CD_SIZE"));
    }

    /** A per-code remark (Uid&lt;Info_Remark&gt;). */
    static JsonObject uidRemark(String code, String remark) {
        return obj("CD_UID", code, "INFO", obj("DS_REMARK", remark));
    }

    // ---------------------------------------------------------------- auth, version, APK, report, download, upload

    private void routesCommon() {
        on("POST", "auth/login", r -> {
            JsonObject req = r.json().getAsJsonObject();
            String id = str(req, "CD_USER") != null ? str(req, "CD_USER") : str(req, "DS_ID");
            JsonObject u = id == null ? null : find("users", x -> id.equalsIgnoreCase(str(x, "CD_USER")));
            if (u == null) throw fail(401, "Unknown user " + id);
            if (!str(u, "PASSWORD_SHA256").equalsIgnoreCase(String.valueOf(str(req, "DS_PASSWORD")))) {
                throw fail(401, "Wrong password");
            }
            JsonObject res = u.deepCopy();
            res.remove("PASSWORD_SHA256");
            res.addProperty("DS_CUSTOMER", customerName(str(u, "CD_CUSTOMER")));
            return res;
        });
        on("GET", "common/version", r -> {
            JsonObject v = data.getAsJsonObject("version");
            int sent;
            try {
                sent = Integer.parseInt(r.header("CD_VERSION").trim());
            } catch (NumberFormatException e) {
                throw fail(400, "CD_VERSION header missing");
            }
            if (sent < num(v, "CD_VERSION")) {
                return new Resp(426, "application/json; charset=utf-8", GSON.toJson(obj("UPDATE_URL", str(v, "UPDATE_URL"))).getBytes(StandardCharsets.UTF_8));
            }
            return obj("CD_VERSION", num(v, "CD_VERSION"), "DS_VERSION", str(v, "DS_VERSION"), "YN_UPDATE", "N");
        });
        on("GET", "apk/{FILE}", r -> {
            JsonObject v = data.getAsJsonObject("version");
            if (!str(v, "UPDATE_URL").endsWith("/" + r.p("FILE"))) throw fail(404, "No such file " + r.p("FILE"));
            return new Resp(200, "application/vnd.android.package-archive", Base64.getDecoder().decode(str(v, "APK_BASE64")));
        });
        on("POST", "base/reportError", r -> {
            JsonElement report;
            try {
                report = r.json();
            } catch (RuntimeException e) {
                report = GSON.toJsonTree(r.text());
            }
            arr("errorReports").add(obj("DM_REPORT", now(), "CD_USER", r.header("CD_USER"), "DS_REPORT", report));
            return obj("YN_APPLY", true, "DS_MSG", "reported");
        });
        on("GET", "cmn/customers/{TP_GUBUN}", r -> {
            String tp = r.p("TP_GUBUN"), code = tp.equals("WAREHOUSE") ? "2" : tp.equals("FACTORY") ? "3" : tp.equals("SHOP") ? "5" : tp;
            JsonArray out = new JsonArray();
            for (JsonObject c : all("customers", c -> code.equals(str(c, "TP_CUSTOMER")))) out.add(obj("CD_CUSTOMER", str(c, "CD_CUSTOMER"), "DS_CUSTOMER", str(c, "DS_CUSTOMER")));
            return out;
        });
        on("GET", "cmn/download/{TABLE}", r -> download(r, r.p("TABLE")));
        on("GET", "cmn/stock/{CD_STYLE}", r -> {
            JsonObject stock = data.getAsJsonObject("stocks").getAsJsonObject(r.header("CD_CUSTOMER"));
            JsonArray out = new JsonArray();
            if (stock != null) for (Map.Entry<String, JsonElement> e : stock.entrySet()) {
                JsonObject p = products.get(e.getKey());
                if (p != null && str(p, "CD_STYLE").startsWith(r.p("CD_STYLE"))) {
                    out.add(obj("CD_STYLE", str(p, "CD_STYLE"), "CD_COLOR", str(p, "CD_COLOR"), "CD_SIZE", str(p, "CD_SIZE"), "INFO", obj("QTY", e.getValue().getAsInt())));
                }
            }
            return out;
        });
        on("POST", "cmn/uploadDb/{DS_FILE}", r -> {
            if (r.body.length == 0) return obj("YN_APPLY", false, "DS_MSG", "empty file");
            arr("uploads").add(obj("DS_FILE", r.p("DS_FILE"), "CD_USER", r.header("CD_USER"), "DS_MACHINE", r.header("DS_MACHINE"),
                    "QT_BYTES", r.body.length, "DM_UPLOAD", now()));
            files.put(r.p("DS_FILE"), r.body);
            return obj("YN_APPLY", true, "DS_MSG", r.p("DS_FILE") + " (" + r.body.length + " bytes) uploaded", "INFO", r.p("DS_FILE"));
        });
    }

    /** Rows of one download table (columns as the app's local tables), for the session. */
    private JsonArray download(Req r, String table) {
        JsonArray out = new JsonArray();
        switch (table) {
            case "PRODUCT":
                products.values().forEach(out::add);
                break;
            case "CODE_MST":
            case "RFID_CODE_MAP":
                arr(table.equals("CODE_MST") ? "codes" : "rfidCodeMap").forEach(out::add);
                break;
            case "WMS_PICKING_BILL":
            case "WMS_PICKING_BILL_DET":
                String wh = session(r, "2");
                for (JsonObject b : all("pickingBills", b -> of(wh, str(b, "CD_CUSTOMER")))) {
                    JsonObject head = obj("DT_BILL", str(b, "DT_BILL"), "CD_BILL", str(b, "CD_BILL"), "TP_MACHINEGBN", str(b, "TP_MACHINEGBN"),
                            "TP_MACHINE", str(b, "TP_MACHINE"), "CD_YEAR", str(b, "CD_YEAR"), "CD_ITEM", str(b, "CD_ITEM"),
                            "TP_WAREHOUSEGBN", str(b, "TP_WAREHOUSEGBN"));
                    if (table.equals("WMS_PICKING_BILL")) {
                        out.add(head);
                        continue;
                    }
                    for (JsonElement l : b.getAsJsonArray("LINES")) {
                        JsonObject row = head.deepCopy();
                        l.getAsJsonObject().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
                        out.add(row);
                    }
                }
                break;
            case "SHOP_RT_TARGET":
            case "SHOP_RT_TARGET_DET":
                String shop = session(r, "5");
                for (JsonObject t : all("rtTargets", t -> of(shop, str(t, "CD_SHOP")))) {
                    JsonObject head = t.deepCopy();
                    head.remove("CD_SHOP");
                    head.remove("LINES");
                    head.addProperty("DS_TSHOP", customerName(str(t, "CD_TSHOP")));
                    int qty = 0;
                    for (JsonElement l : t.getAsJsonArray("LINES")) {
                        qty += num(l, "QTY");
                        if (table.endsWith("_DET")) {
                            JsonObject row = obj("DT_TARGET", str(t, "DT_TARGET"), "CD_TARGET", str(t, "CD_TARGET"), "TP_TARGET", str(t, "TP_TARGET"),
                                    "CD_TSHOP", str(t, "CD_TSHOP"), "YN_RFID", str(t, "YN_RFID"));
                            l.getAsJsonObject().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
                            out.add(row);
                        }
                    }
                    head.addProperty("QTY", qty);
                    if (!table.endsWith("_DET")) out.add(head);
                }
                break;
            case "RFID_UID":
                String fact = session(r, "3");
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("factoryTags").entrySet()) {
                    if (!of(fact, e.getKey())) continue;
                    for (String uid : strings(e.getValue())) {
                        JsonObject p = productOfUid(uid);
                        if (p != null) out.add(obj("CD_UID", uid, "CD_STYLE", str(p, "CD_STYLE"), "DS_DEGREE", str(p, "DS_DEGREE"),
                                "CD_COLOR", str(p, "CD_COLOR"), "CD_SIZE", str(p, "CD_SIZE")));
                    }
                }
                break;
            default:
                throw fail(404, "No download table " + table);
        }
        return out;
    }
}
