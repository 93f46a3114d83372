// Stands in for the show's lead-retrieval web service: HTTPS on loopback, form posts in, JSON out, state in SQLite.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The show's web service as the app calls it (POST .../webservices/eshow/lead_retrieval_services.cfc?method=m).
 * Rentals, show, exhibitor and help desk come from the seed file; attendees, devices, the outbox and the four
 * lead and survey tables (the app's own column sets) live in an in-memory SQLite. A trigger-kept change
 * sequence (table {@code changes}) gives get_lr_sync_data2 its watermark. Tablets (type=tablet) also get the show's media
 * (table {@code master_detail}), whose files are GETs under /lr_onsite/ (table {@code media}, by path).
 */
public final class ShowServer {

    private static final String PATH = "/webservices/eshow/lead_retrieval_services.cfc";
    private static final String PASSWORD = "changeit";
    private static final List<String> TABLES = List.of("inv_mast", "inv_detail", "leads_master", "leads_detail");
    private static final String[] ATTENDEE_COLUMNS = {"BADGE_ID", "FIRST_NAME", "LAST_NAME", "TITLE", "COMPANY_NAME",
            "ADDRESS1", "ADDRESS2", "CITY", "STATE", "ZIP_CODE", "COUNTRY", "PHONE", "EMAIL"};
    private static final Set<String> METHODS = Set.of("access_code", "check_in", "get_exhibitor_info", "get_barcode_pattern",
            "gethelpdesk", "get_lr_sync_data2", "sql_execute", "lr_data_checksum", "lr_data_reset_sync", "get_leads_count",
            "email_leads", "send_email", "update_device_name", "get_attendee_list");
    private static final Pattern WRITE = Pattern.compile("(?is)\\s*(?:insert\\s+into|update)\\s+([a-z_]+)\\b.*");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // The client's tables, as DatabaseHelper creates them.
    private static final String SCHEMA = ""
            + "CREATE TABLE leads_master (key_id TEXT PRIMARY KEY, create_date TEXT, client_id TEXT, badge_id TEXT,"
            + " device_key TEXT, link_key TEXT, parent_key TEXT, scanner_id TEXT, show_id TEXT, title TEXT, first_name TEXT,"
            + " last_name TEXT, address1 TEXT, Address2 TEXT, city TEXT, company_name TEXT, country TEXT, email TEXT, phone TEXT,"
            + " state TEXT, zip_code TEXT, updated TEXT, vstamp TEXT, custom_flag1 INTEGER, custom_flag2 INTEGER,"
            + " modified INTEGER, type INTEGER, sub_type INTEGER, active INTEGER, vsync1 INTEGER, vsync2 INTEGER);"
            + "CREATE TABLE leads_detail (key_id TEXT PRIMARY KEY, client_id TEXT, create_date TEXT, description TEXT,"
            + " link_key TEXT, parent_key TEXT, show_id TEXT, user_id TEXT, updated TEXT, vstamp TEXT, custom_flag1 INTEGER,"
            + " custom_flag2 INTEGER, modified INTEGER, status INTEGER, type INTEGER, sub_type INTEGER, active INTEGER,"
            + " vsync1 INTEGER, vsync2 INTEGER);"
            + "CREATE TABLE inv_mast (key_id TEXT PRIMARY KEY, client_id TEXT, description TEXT, link_key TEXT, parent_key TEXT,"
            + " create_date TEXT, custom_text5 TEXT, show_id TEXT, user_id TEXT, title TEXT, updated TEXT, booth_no TEXT,"
            + " custom_link1 TEXT, vstamp INTEGER, display_order INTEGER, type INTEGER, net_code INTEGER, sub_type INTEGER,"
            + " active INTEGER, answer_sort INTEGER, question_type INTEGER, site_sync INTEGER, version_flag1 INTEGER,"
            + " upload_height INTEGER, upload_width INTEGER, mx_map_engine INTEGER, map_version INTEGER, modified INTEGER,"
            + " archive INTEGER, status INTEGER);"
            + "CREATE TABLE inv_detail (key_id TEXT PRIMARY KEY, client_id TEXT, description TEXT, link_key TEXT,"
            + " parent_key TEXT, create_date TEXT, show_id TEXT, user_id TEXT, title TEXT, custom_text6 TEXT, custom_link1 TEXT,"
            + " vstamp INTEGER, updated TEXT, ribbon_code TEXT, display_order INTEGER, type INTEGER, currency INTEGER,"
            + " net_code INTEGER, sub_type INTEGER, active INTEGER, archive INTEGER, status INTEGER);"
            + "CREATE TABLE attendees (BADGE_ID TEXT PRIMARY KEY, FIRST_NAME TEXT, LAST_NAME TEXT, TITLE TEXT,"
            + " COMPANY_NAME TEXT, ADDRESS1 TEXT, ADDRESS2 TEXT, CITY TEXT, STATE TEXT, ZIP_CODE TEXT, COUNTRY TEXT, PHONE TEXT,"
            + " EMAIL TEXT);"
            + "CREATE TABLE devices (device_key TEXT PRIMARY KEY, access_code TEXT, device_name TEXT, checked_in INTEGER DEFAULT 0);"
            + "CREATE TABLE outbox (id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT, email_to TEXT, subject TEXT, body TEXT);"
            + "CREATE TABLE changes (seq INTEGER PRIMARY KEY AUTOINCREMENT, tbl TEXT, key_id TEXT, UNIQUE (tbl, key_id));"
            // The show's media for tablets (the client's MASTER_DETAIL columns) and the files served under /lr_onsite/.
            + "CREATE TABLE master_detail (KEY_ID TEXT PRIMARY KEY, TITLE TEXT, DESCRIPTION TEXT, MEDIA_LINK TEXT, DOCUMENT_GROUP TEXT,"
            + " CREATE_DATE TEXT, UPDATED TEXT, MEDIA_SOURCE TEXT, MEDIA_TYPE INTEGER, type INTEGER, sub_type INTEGER);"
            + "CREATE TABLE media (path TEXT PRIMARY KEY, body BLOB);";

    // Scopes of one rental: leads of exhibitor E in show S for client C, questions of client C under user key U.
    private static final String LEADS = "SELECT key_id FROM leads_master WHERE parent_key = ? AND show_id = ? AND client_id = ?";
    private static final String QUESTIONS = "SELECT key_id FROM inv_mast WHERE client_id = ? AND parent_key = ? AND type = 670 AND net_code = 1601";

    private static ShowServer running;

    private final HttpsServer https;
    private final int port;
    private Connection db;
    private JsonObject show, exhibitor;
    private JsonArray rentals;

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized ShowServer start(int port) {
        if (running == null) {
            running = new ShowServer(port);
        }
        return running;
    }

    /** Runs the server on port args[0] (default 443) until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        ShowServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Show stand-in server on https://localhost:" + server.port() + PATH);
        Thread.currentThread().join();
    }

    private ShowServer(int port) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("show.server.keystore", "target/server.p12"))) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            // The JDK's own TLS, whichever provider the test environment put first.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            reset();
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "show-server");
                t.setDaemon(true);
                return t;
            }));
            https.createContext("/", this::exchange);
            https.start();
            this.port = https.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("show server: " + e, e);
        }
    }

    public int port() {
        return port;
    }

    /** Drops all state and loads the seed file again. */
    public synchronized void reset() {
        try {
            if (db != null) db.close();
            db = DriverManager.getConnection("jdbc:sqlite::memory:");
            JsonObject seed = JsonParser.parseString(Files.readString(
                    Paths.get(System.getProperty("show.server.data", "stubs/data"), "show.json"))).getAsJsonObject();
            show = seed.getAsJsonObject("show");
            exhibitor = seed.getAsJsonObject("exhibitor");
            rentals = seed.getAsJsonArray("rentals");
            try (Statement st = db.createStatement()) {
                for (String sql : SCHEMA.split(";")) st.execute(sql);
                for (String t : TABLES) {
                    for (String when : new String[]{"INSERT", "UPDATE"}) {
                        st.execute("CREATE TRIGGER " + t + "_" + when + " AFTER " + when + " ON " + t + " BEGIN "
                                + "INSERT OR REPLACE INTO changes (tbl, key_id) VALUES ('" + t + "', NEW.key_id); END");
                    }
                }
                // A parent that arrives after its children sends them again with it.
                st.execute("CREATE TRIGGER leads_master_children AFTER INSERT ON leads_master BEGIN INSERT OR REPLACE INTO changes"
                        + " (tbl, key_id) SELECT 'leads_detail', key_id FROM leads_detail WHERE parent_key = NEW.key_id; END");
                st.execute("CREATE TRIGGER inv_mast_children AFTER INSERT ON inv_mast BEGIN INSERT OR REPLACE INTO changes"
                        + " (tbl, key_id) SELECT 'inv_detail', key_id FROM inv_detail WHERE parent_key = NEW.key_id; END");
            }
            for (JsonElement a : seed.getAsJsonArray("attendees")) insert("attendees", a.getAsJsonObject());
            JsonObject tables = seed.getAsJsonObject("tables");
            for (String t : TABLES) {
                if (tables.has(t)) for (JsonElement row : tables.getAsJsonArray(t)) insert(t, row.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("show server seed: " + e, e);
        }
    }

    public synchronized void stop() {
        https.stop(0);
        try {
            db.close();
        } catch (SQLException ignored) {
        }
        synchronized (ShowServer.class) {
            if (running == this) running = null;
        }
    }

    /** Runs one statement on the server's SQLite; returns its rows (none for a write). */
    public synchronized List<Map<String, Object>> query(String sql, Object... params) {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            List<Map<String, Object>> rows = new ArrayList<>();
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (int c = 1; c <= md.getColumnCount(); c++) row.put(md.getColumnLabel(c), rs.getObject(c));
                        rows.add(row);
                    }
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The e-mails sent so far (method, email_to, subject, body). */
    public List<Map<String, Object>> outbox() {
        return query("SELECT method, email_to, subject, body FROM outbox ORDER BY id");
    }

    /** Answers one call as the HTTP endpoint would, with this server's own base URL. */
    public String call(String method, Map<String, String> form) {
        return dispatch(method, form, "https://localhost:" + port);
    }

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equalsIgnoreCase(ex.getRequestMethod()) && path.startsWith("/lr_onsite/")) {
                List<Map<String, Object>> file = query("SELECT body FROM media WHERE path = ?", path);
                byte[] body = file.isEmpty() ? null : (byte[]) file.get(0).get("body");
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) ex.getResponseBody().write(body);
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || !path.endsWith(PATH)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String method = query.getOrDefault("method", "");
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            query.forEach(form::putIfAbsent); // URL parameters such as type=tablet
            String host = ex.getRequestHeaders().getFirst("Host");
            String prefix = path.substring(0, path.length() - PATH.length());
            String base = "https://" + (host == null ? "localhost:" + port : host) + prefix;
            byte[] body = dispatch(method, form, base).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private synchronized String dispatch(String method, Map<String, String> f, String base) {
        try {
            String m = method == null ? "" : method.toLowerCase(Locale.ROOT);
            if (!METHODS.contains(m)) return fail("Unknown method: " + method);
            if (m.equals("access_code")) return accessCode(f, base);
            if (m.equals("check_in")) return checkIn(f);
            JsonObject r = rental(f);
            if (r == null) return fail("Unknown rental keys");
            String c = str(r, "client_key"), s = str(r, "show_key"), e = str(r, "exhibitor_key"), u = str(r, "user_key");
            String device = f.getOrDefault("DEVICE_KEY", "");
            JsonObject out = ok();
            switch (m) {
                case "get_exhibitor_info":
                    for (String k : new String[]{"exhibitor_name", "booth_number", "dba", "lead_survey"}) out.add(k, exhibitor.get(k));
                    for (String k : new String[]{"show_name", "show_location", "show_date"}) out.add(k, show.get(k));
                    break;
                case "get_barcode_pattern":
                    out.add("delimiter", show.get("delimiter"));
                    out.add("barcode_pattern", show.get("barcode_pattern"));
                    break;
                case "gethelpdesk":
                    for (Map.Entry<String, JsonElement> h : show.getAsJsonObject("help_desk").entrySet()) out.add(h.getKey(), h.getValue());
                    break;
                case "get_lr_sync_data2": {
                    long end = ((Number) query("SELECT COALESCE(MAX(seq), 0) AS n FROM changes").get(0).get("n")).longValue();
                    long mark;
                    try {
                        mark = Long.parseLong(f.getOrDefault("LR_WATERMARK", "0").trim());
                    } catch (NumberFormatException x) {
                        mark = 0;
                    }
                    if (mark > end) mark = 0; // a mark from before a reset: send everything again
                    String changed = " AND key_id IN (SELECT key_id FROM changes WHERE tbl = ? AND seq > ?)";
                    JsonObject qualifiers = new JsonObject(), leads = new JsonObject();
                    qualifiers.add("inv_mast", rows("SELECT * FROM inv_mast WHERE key_id IN (" + QUESTIONS + ")" + changed, c, u, "inv_mast", mark));
                    qualifiers.add("inv_detail", rows("SELECT * FROM inv_detail WHERE parent_key IN (" + QUESTIONS + ")" + changed, c, u, "inv_detail", mark));
                    leads.add("leads_master", rows("SELECT * FROM leads_master WHERE key_id IN (" + LEADS + ")" + changed, e, s, c, "leads_master", mark));
                    leads.add("leads_detail", rows("SELECT * FROM leads_detail WHERE parent_key IN (" + LEADS + ")" + changed, e, s, c, "leads_detail", mark));
                    List<Map<String, Object>> dev = query("SELECT device_name FROM devices WHERE device_key = ?", device);
                    out.addProperty("end_watermark", String.valueOf(end));
                    out.addProperty("DEVICE_NAME", dev.isEmpty() ? "" : String.valueOf(dev.get(0).get("device_name")));
                    out.add("QUALIFIERS", qualifiers);
                    out.add("LEADS", leads);
                    if ("tablet".equals(f.get("type"))) {
                        JsonObject media = new JsonObject();
                        media.add("master_detail", rows("SELECT * FROM master_detail"));
                        out.add("MULTIMEDIA", media);
                    }
                    break;
                }
                case "sql_execute":
                    return sqlExecute(f.getOrDefault("STATEMENT", ""));
                case "lr_data_checksum": {
                    // The same key lists CheckSumQueries gives on the device, over the rows this rental downloads.
                    String[][] lists = {
                            {"questions", "SELECT key_id FROM inv_mast WHERE key_id IN (" + QUESTIONS + ") ORDER BY key_id"},
                            {"answers", "SELECT key_id FROM inv_detail WHERE client_id = ? AND type = 670 AND parent_key IN ("
                                    + QUESTIONS + ") ORDER BY key_id"},
                            {"leads", "SELECT key_id FROM leads_master WHERE key_id IN (" + LEADS + ") AND type = 839 ORDER BY key_id"},
                            {"qualifiers", "SELECT key_id FROM leads_detail WHERE show_id = ? AND client_id = ? AND type = 141"
                                    + " AND parent_key IN (" + LEADS + " AND type = 839) ORDER BY key_id"}};
                    Object[][] params = {{c, u}, {c, c, u}, {e, s, c}, {s, c, e, s, c}};
                    boolean audit = "YES".equalsIgnoreCase(f.get("audit_data"));
                    for (int i = 0; i < lists.length; i++) {
                        StringBuilder keys = new StringBuilder();
                        for (Map<String, Object> row : query(lists[i][1], params[i])) {
                            if (keys.length() > 0) keys.append(',');
                            keys.append(row.get("key_id"));
                        }
                        String list = keys.toString().toUpperCase(Locale.ROOT);
                        out.addProperty(lists[i][0], audit ? list : md5(list));
                    }
                    break;
                }
                case "lr_data_reset_sync": {
                    String table = f.getOrDefault("table_name", ""), key = f.getOrDefault("record_key", "");
                    if (!TABLES.contains(table)) return fail("Unknown table: " + table);
                    if (query("SELECT key_id FROM " + table + " WHERE key_id = ?", key).isEmpty()) return fail("Unknown record: " + key);
                    query("INSERT OR REPLACE INTO changes (tbl, key_id) VALUES (?, ?)", table, key);
                    break;
                }
                case "get_leads_count": {
                    String in = "SELECT COUNT(*) AS n FROM leads_master WHERE key_id IN (" + LEADS + ") AND type = 839";
                    out.addProperty("qty", String.valueOf(query(in + " AND active = 1", e, s, c).get(0).get("n")));
                    out.addProperty("total_leads", String.valueOf(query(in, e, s, c).get(0).get("n")));
                    break;
                }
                case "email_leads": {
                    String to = f.getOrDefault("email_to", "").trim(), password = f.getOrDefault("password", "");
                    if (to.isEmpty()) return fail("No recipient");
                    if (!codeMatches(r, password)) return fail("Wrong password");
                    StringBuilder csv = new StringBuilder();
                    String cols = "badge_id, first_name, last_name, title, company_name, email, phone, city, state, country, create_date";
                    csv.append(cols.replace(" ", "")).append('\n');
                    for (Map<String, Object> row : query("SELECT " + cols + " FROM leads_master WHERE key_id IN (" + LEADS
                            + ") AND type = 839 AND active = 1 ORDER BY rowid", e, s, c)) {
                        List<String> cells = new ArrayList<>();
                        for (Object v : row.values()) cells.add('"' + (v == null ? "" : v.toString().replace("\"", "\"\"")) + '"');
                        csv.append(String.join(",", cells)).append('\n');
                    }
                    query("INSERT INTO outbox (method, email_to, subject, body) VALUES (?, ?, ?, ?)", m, to,
                            "Leads: " + str(exhibitor, "exhibitor_name") + " - " + str(show, "show_name"), csv.toString());
                    out.addProperty("message", "Leads sent to " + to);
                    break;
                }
                case "send_email":
                    query("INSERT INTO outbox (method, email_to, subject, body) VALUES (?, ?, ?, ?)", m,
                            str(show.getAsJsonObject("help_desk"), "email"), f.getOrDefault("email_subject", ""),
                            f.getOrDefault("message", ""));
                    break;
                case "update_device_name": {
                    String name = f.getOrDefault("DEVICE_NAME", "").trim();
                    if (name.isEmpty() || device.isEmpty()) return fail("Device name and key are required");
                    query("INSERT INTO devices (device_key, device_name) VALUES (?, ?)"
                            + " ON CONFLICT (device_key) DO UPDATE SET device_name = excluded.device_name", device, name);
                    break;
                }
                case "get_attendee_list": {
                    String badge = f.getOrDefault("badge_id", "").trim();
                    String sql = "SELECT " + String.join(", ", ATTENDEE_COLUMNS) + " FROM attendees";
                    out.add("attendees", badge.isEmpty() ? rows(sql + " ORDER BY rowid")
                            : rows(sql + " WHERE UPPER(BADGE_ID) = UPPER(?) ORDER BY rowid", badge));
                    break;
                }
                default:
                    return fail("Unknown method: " + method);
            }
            return GSON.toJson(out);
        } catch (Exception x) {
            return fail(x.toString());
        }
    }

    private String accessCode(Map<String, String> f, String base) {
        String code = f.getOrDefault("ACCESS_CODE", "").trim();
        JsonObject r = null;
        for (JsonElement el : rentals) if (str(el.getAsJsonObject(), "access_code").equalsIgnoreCase(code)) r = el.getAsJsonObject();
        if (r == null) return fail("Invalid access code: " + code);
        String device = f.getOrDefault("DEVICE_KEY", "");
        String name = str(r, "device_name");
        if (!device.isEmpty()) {
            List<Map<String, Object>> known = query("SELECT device_name FROM devices WHERE device_key = ?", device);
            if (!known.isEmpty() && known.get(0).get("device_name") != null) name = known.get(0).get("device_name").toString();
            query("INSERT OR REPLACE INTO devices (device_key, access_code, device_name, checked_in) VALUES (?, ?, ?, 0)",
                    device, str(r, "access_code"), name);
        }
        JsonObject out = ok();
        out.addProperty("message", "");
        for (String k : new String[]{"rental_key", "exhibitor_key", "show_key", "client_key", "user_key", "application_key"}) {
            out.add(k, r.get(k));
        }
        out.addProperty("url", base);
        out.addProperty("device_name", name);
        return GSON.toJson(out);
    }

    private String checkIn(Map<String, String> f) {
        String code = f.getOrDefault("ACCESS_CODE", "").trim();
        String device = f.getOrDefault("DEVICE_KEY", "");
        List<Map<String, Object>> known = query("SELECT access_code FROM devices WHERE device_key = ?", device);
        if (known.isEmpty() || !code.equalsIgnoreCase(String.valueOf(known.get(0).get("access_code")))) {
            return fail("This device is not checked out with access code " + code);
        }
        query("UPDATE devices SET checked_in = 1 WHERE device_key = ?", device);
        JsonObject out = ok();
        out.addProperty("message", "Device checked in");
        return GSON.toJson(out);
    }

    /** Runs one INSERT INTO or UPDATE on a lead or survey table as the client wrote it. */
    private String sqlExecute(String statement) {
        Matcher mt = WRITE.matcher(statement);
        if (!mt.matches() || !TABLES.contains(mt.group(1).toLowerCase(Locale.ROOT))) {
            return fail("Only INSERT INTO or UPDATE on " + TABLES + " is accepted");
        }
        try (PreparedStatement ps = db.prepareStatement(statement)) { // compiles the first statement only
            ps.executeUpdate();
        } catch (SQLException x) {
            // A repeated INSERT (its reply was lost) finds the row already there: that is done, too.
            if (!(statement.trim().regionMatches(true, 0, "insert", 0, 6) && x.getMessage().contains("PRIMARYKEY"))) {
                return fail(x.getMessage());
            }
        }
        return GSON.toJson(ok());
    }

    private JsonObject rental(Map<String, String> f) {
        for (JsonElement el : rentals) {
            JsonObject r = el.getAsJsonObject();
            if (str(r, "client_key").equals(f.get("CLIENT_KEY")) && str(r, "show_key").equals(f.get("SHOW_KEY"))
                    && str(r, "exhibitor_key").equals(f.get("EXHIBITOR_KEY")) && str(r, "user_key").equals(f.get("USER_KEY"))
                    && str(r, "application_key").equals(f.get("APPLICATION_KEY"))) {
                return r;
            }
        }
        return null;
    }

    /** True if code is the access code of a rental with the same keys as r. */
    private boolean codeMatches(JsonObject r, String code) {
        for (JsonElement el : rentals) {
            JsonObject o = el.getAsJsonObject();
            if (str(o, "access_code").equalsIgnoreCase(code.trim()) && str(o, "client_key").equals(str(r, "client_key"))
                    && str(o, "show_key").equals(str(r, "show_key")) && str(o, "exhibitor_key").equals(str(r, "exhibitor_key"))) {
                return true;
            }
        }
        return false;
    }

    /** A result as the client reads it: {"COLUMNS":[upper-case names],"DATA":[[values]]}. */
    private JsonObject rows(String sql, Object... params) throws SQLException {
        JsonObject table = new JsonObject();
        JsonArray columns = new JsonArray(), data = new JsonArray();
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int c = 1; c <= md.getColumnCount(); c++) columns.add(md.getColumnLabel(c).toUpperCase(Locale.ROOT));
                while (rs.next()) {
                    JsonArray row = new JsonArray();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        Object v = rs.getObject(c);
                        row.add(v == null ? JsonNull.INSTANCE : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
                    }
                    data.add(row);
                }
            }
        }
        table.add("COLUMNS", columns);
        table.add("DATA", data);
        return table;
    }

    private void insert(String table, JsonObject row) throws SQLException {
        List<String> names = new ArrayList<>(row.keySet());
        String marks = String.join(", ", Collections.nCopies(names.size(), "?"));
        try (PreparedStatement ps = db.prepareStatement("INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + marks + ")")) {
            for (int i = 0; i < names.size(); i++) {
                JsonElement v = row.get(names.get(i));
                if (v.isJsonNull()) ps.setObject(i + 1, null);
                else if (v.getAsJsonPrimitive().isNumber()) ps.setLong(i + 1, v.getAsLong());
                else if (v.getAsJsonPrimitive().isBoolean()) ps.setInt(i + 1, v.getAsBoolean() ? 1 : 0);
                else ps.setString(i + 1, v.getAsString());
            }
            ps.executeUpdate();
        }
    }

    /** Upper-case hex MD5 of the US-ASCII bytes, as utils/Md5Utils and CheckSum compute it. */
    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.US_ASCII));
        return String.format("%032x", new BigInteger(1, hash)).toUpperCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static String fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return GSON.toJson(o);
    }
}
