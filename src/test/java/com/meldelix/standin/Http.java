/*
 * A minimal synchronous HTTP client. call opens an HttpURLConnection, applies the headers and an
 * optional body, and records the status, the raw bytes, their UTF-8 text and the connection
 * itself, so tests can read response headers afterwards. get and dapi are shortcuts over call;
 * dapi wraps one method in a DAPI form payload and returns the first entry of the answer's calls
 * array.
 */
package com.meldelix.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A small HTTP client for the stand-in server's own tests: the named hosts, over TLS, as the app reaches them. */
final class Http {

    int status;
    String body;
    byte[] bytes;
    /**
     * Kept after the body is read, so tests can ask it for response headers such as blob-revision
     * or Z-Hash.
     */
    HttpURLConnection connection;

    static Http call(String method, String url, String contentType, byte[] body, Map<String, String> headers) throws Exception {
        Http http = new Http();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            // Content-Type is set only when there is a body, so contentType may be null for GET
            // calls.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        http.status = c.getResponseCode();
        // For a status of 400 or more, HttpURLConnection throws from getInputStream, so the error
        // stream is read instead; it can be null with no body, which leaves bytes empty and body
        // "".
        InputStream in = http.status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(data);
        }
        http.bytes = data.toByteArray();
        http.body = new String(http.bytes, StandardCharsets.UTF_8);
        http.connection = c;
        return http;
    }

    static Http get(String url) throws Exception {
        return call("GET", url, null, null, null);
    }

    /** One DAPI call (v=1.2) to a base URL; answers the call's result object. */
    static JSONObject dapi(String url, String method, JSONObject args, Object token) throws Exception {
        // The payload holds a c array of one call, {"m": method, "al": args}, plus t for the
        // session token when one is given. For example, UserData.getLevel with {} and token T
        // gives {"c":[{"m":"UserData.getLevel","al":{}}],"t":T}.
        JSONObject payload = new JSONObject().put("c", new JSONArray().put(new JSONObject().put("m", method).put("al", args)));
        if (token != null) {
            payload.put("t", token);
        }
        // The JSON is URL-encoded into the p form field next to the version field v.
        String form = "v=1.2&p=" + URLEncoder.encode(payload.toString(), "UTF-8");
        Http http = call("POST", url, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8), null);
        return new JSONObject(http.body).getJSONArray("calls").getJSONObject(0);
    }
}
