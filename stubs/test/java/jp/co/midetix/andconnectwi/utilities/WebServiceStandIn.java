package jp.co.midetix.andconnectwi.utilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the web service at AndMedicalConstant's URLs, which can't be had: a small server on
 * 127.0.0.1 (free port) keeping accounts and readings in memory. Every answer is JSON with
 * statusCode, statusMessage and entity, with the same HTTP status. pointConstants() points the
 * URL fields at it. Served (under /vitalshub/webservice/):
 * POST v1/profile (201; known email 400), GET v1/profile?email_address= (token; 200/404),
 * GET v1/authservice/login?email=&password= (200 userId, authToken, firstName; else 401),
 * GET v1/authservice/pwreset?email_address= (200 known, else 400),
 * POST v1/reading[/] (token; JSON array or object; 202), DELETE v1[.1]/reading/{type or device}/{time} (token; 200/404).
 * A call needing a token without a token it issued gets 401.
 */
public class WebServiceStandIn implements Closeable {
    static final String PATH = "/vitalshub/webservice/";
    private final HttpServer server;
    /** email -> profile as created (with password and userId). */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    /** token -> email. */
    final Map<String, String> tokens = new HashMap<>();
    /** userId -> uploaded readings. */
    public final Map<String, List<JSONObject>> readings = new HashMap<>();

    public WebServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Points every URL field of AndMedicalConstant under the service path at this server. */
    public WebServiceStandIn pointConstants() throws IllegalAccessException {
        for (Field f : AndMedicalConstant.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && f.get(null) != null) {
                f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/]+" + PATH, baseUrl()));
            }
        }
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code;
        String msg;
        Object entity = JSONObject.NULL;
        try {
            String path = ex.getRequestURI().getRawPath().substring(PATH.length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            String[] parts = path.split("/");
            if (method.equals("POST") && path.equals("v1/profile")) {
                JSONObject p = new JSONObject(body(ex));
                String email = p.optString("emailAddress");
                if (email.isEmpty() || accounts.containsKey(email)) {
                    code = 400; msg = "Email address already registered";
                } else {
                    p.put("userId", "U" + (accounts.size() + 1));
                    accounts.put(email, p);
                    code = 201; msg = "Created";
                    entity = new JSONObject().put("userId", p.get("userId")).put("emailAddress", email);
                }
            } else if (method.equals("GET") && path.equals("v1/authservice/login")) {
                JSONObject p = accounts.get(q.get("email"));
                if (p == null || !p.optString("password").equals(q.get("password"))) {
                    code = 401; msg = "Invalid email or password";
                } else {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, q.get("email"));
                    code = 200; msg = "OK";
                    entity = new JSONObject().put("userId", p.get("userId")).put("authToken", token).put("firstName", p.optString("firstName"));
                }
            } else if (method.equals("GET") && path.equals("v1/authservice/pwreset")) {
                boolean known = accounts.containsKey(q.get("email_address"));
                code = known ? 200 : 400;
                msg = known ? "Password reset mail sent" : "Email address not registered";
            } else if (user == null) {
                code = 401; msg = "Not authorized";
            } else if (method.equals("GET") && path.equals("v1/profile")) {
                JSONObject p = accounts.get(q.get("email_address"));
                code = p == null ? 404 : 200;
                msg = p == null ? "Not found" : "OK";
                if (p != null) {
                    entity = new JSONObject(p.toString());
                    ((JSONObject) entity).remove("password");
                }
            } else if (method.equals("POST") && parts.length == 2 && parts[1].equals("reading")) {
                String b = body(ex).trim();
                JSONArray arr = b.startsWith("[") ? new JSONArray(b) : new JSONArray().put(new JSONObject(b));
                List<JSONObject> mine = readings.computeIfAbsent(accounts.get(user).getString("userId"), k -> new ArrayList<>());
                for (int i = 0; i < arr.length(); i++) mine.add(arr.getJSONObject(i));
                code = 202; msg = "Accepted";
            } else if (method.equals("DELETE") && parts.length == 4 && parts[1].equals("reading")) {
                List<JSONObject> mine = readings.getOrDefault(accounts.get(user).getString("userId"), new ArrayList<>());
                boolean removed = mine.removeIf(r -> r.optString("readingTakenTime").equals(parts[3])
                        && (parts[2].equals(r.optString("readingType")) || parts[2].equals(r.optString("deviceId"))));
                code = removed ? 200 : 404;
                msg = removed ? "Deleted" : "Not found";
            } else {
                code = 404; msg = "Not found";
            }
        } catch (JSONException | RuntimeException e) {
            code = 400; msg = "Bad request";
        }
        byte[] out;
        try {
            out = new JSONObject().put("statusCode", String.valueOf(code)).put("statusMessage", msg).put("entity", entity)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
