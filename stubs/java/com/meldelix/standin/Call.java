// Stand-in for the game's servers: one request as the server reads it.
package com.meldelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A request: method, host, path, query and form fields (url-encoded or multipart), headers and body. */
final class Call {

    final String method;
    final String host;
    final String path;
    final boolean secure;
    final byte[] body;
    final Map<String, String> query = new LinkedHashMap<String, String>();
    final Map<String, byte[]> form = new LinkedHashMap<String, byte[]>();
    private final HttpExchange exchange;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod().toUpperCase(Locale.ENGLISH);
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        if (hostHeader == null) {
            hostHeader = "";
        }
        int colon = hostHeader.indexOf(':');
        host = (colon >= 0 ? hostHeader.substring(0, colon) : hostHeader).toLowerCase(Locale.ENGLISH);
        path = exchange.getRequestURI().getRawPath();
        secure = exchange instanceof HttpsExchange;
        body = StandInServer.readAll(exchange.getRequestBody());
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query, null);
        String type = header("Content-Type");
        if (type != null && type.toLowerCase(Locale.ENGLISH).startsWith("multipart/")) {
            parseMultipart(type);
        } else if (body.length > 0 && (type == null || type.toLowerCase(Locale.ENGLISH).contains("x-www-form-urlencoded"))) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), null, form);
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A form field as text, or null. */
    String form(String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The path with its segments decoded. */
    String[] segments() {
        String[] parts = path.replaceAll("^/+", "").split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i].replace("+", "%2B"));
        }
        return parts;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> strings, Map<String, byte[]> bytes) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            if (strings != null) {
                strings.put(name, value);
            } else {
                bytes.put(name, value.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void parseMultipart(String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int next = indexOf(body, delimiter, partStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                form.put(name, content);
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
