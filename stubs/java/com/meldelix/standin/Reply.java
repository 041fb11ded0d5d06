// Stand-in for the game's servers: one answer.
package com.meldelix.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Status, headers and body of an answer. */
final class Reply {

    final int status;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        headers.put("Content-Type", contentType);
    }

    static Reply json(int status, String json) {
        return new Reply(status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply text(int status, String text) {
        return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Signs the answer as the app's APIClient checks it: Z-Time (server time in seconds) and
     * Z-Hash = SHA-1 hex of body + salt + Z-Time; X-Powered-By tells the app it is its server.
     */
    Reply signed() {
        String time = String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0);
        headers.put("Z-Time", time);
        headers.put("Z-Hash", sha1Hex(new String(body, StandardCharsets.UTF_8) + StandInServer.salt() + time));
        headers.put("X-Powered-By", "#kestrel");
        return this;
    }

    static String sha1Hex(String text) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : sha1.digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
