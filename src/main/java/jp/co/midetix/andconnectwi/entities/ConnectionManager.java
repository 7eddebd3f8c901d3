package jp.co.midetix.andconnectwi.entities;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the web service. Each call returns the response body (JSON with statusCode,
 * statusMessage and entity), also for an error status; null when the service can't be reached.
 * A non-empty token goes in the Authorization header as "Bearer token". Bodies are carried as
 * ISO-8859-1: callers turn names and passwords into their UTF-8 bytes read as ISO-8859-1 (and names back).
 */
public class ConnectionManager {
    static final int TIMEOUT_MS = 15000;

    public String setUpHttpGet(String url, String authToken) {
        return call("GET", url, authToken, null);
    }

    public String setUpHttpDelete(String url, String authToken) {
        return call("DELETE", url, authToken, null);
    }

    /** POSTs json (no token). */
    public String getJSONFromUrl(String url, JSONObject json) {
        return call("POST", url, "", json == null ? null : json.toString());
    }

    /** POSTs the readings (a JSON text) with the token. */
    public String uploadReading(String url, String authToken, String json) {
        return call("POST", url, authToken, json);
    }

    private String call(String method, String url, String token, String body) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) return null;
            try (InputStream is = in) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("ISO-8859-1");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
