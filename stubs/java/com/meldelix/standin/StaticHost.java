// Stand-in for the app's static content host (config, setup bundle, patches) and the other file hosts.
package com.meldelix.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Files kept under {@code static/file/<host>/<path>} (base64; {@link #putFile}) are served at
 * https://&lt;host&gt;/&lt;path&gt;. Besides: {@code /config.json} answers the JSON kept under {@code static/config} after
 * the XXXXXXXXXX delimiter the app splits on; a {@code patcher.toc} that is not kept itself is made from the files
 * kept in its folder, one line each: md5, name, size (tab-separated); a file is also served under its md5 and
 * extension (the patcher's hashed names). The app's deployed content: {@link StaticContent}.
 */
final class StaticHost {

    static final String DELIMITER = "XXXXXXXXXX";

    private StaticHost() {
    }

    static void putFile(String host, String path, byte[] data) {
        Store.put("static/file/" + host + "/" + path.replaceFirst("^/+", ""), Base64.getEncoder().encodeToString(data));
    }

    static Reply serve(Call call) throws Exception {
        if (!call.method.equals("GET") && !call.method.equals("HEAD")) {
            return null;
        }
        String path = Call.decode(call.path).replaceFirst("^/+", "");
        String base = "static/file/" + call.host + "/";
        String kept = Store.string(base + path);
        if (kept != null) {
            return new Reply(200, Base64.getDecoder().decode(kept), type(path));
        }
        if (path.equals("config.json")) {
            Object config = Store.get("static/config");
            if (config instanceof JSONObject) {
                return Reply.text(200, "config " + call.host + DELIMITER + config);
            }
            return null;
        }
        String folder = path.contains("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "";
        if (path.endsWith("patcher.toc")) {
            StringBuilder toc = new StringBuilder();
            for (String key : Store.keys(base + folder)) {
                String name = key.substring((base + folder).length());
                if (!name.endsWith(".toc")) {
                    byte[] data = Base64.getDecoder().decode(Store.string(key));
                    toc.append(md5(data)).append('\t').append(name).append('\t').append(data.length).append('\n');
                }
            }
            return toc.length() == 0 ? null : new Reply(200, toc.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        String last = path.substring(folder.length());
        for (String key : Store.keys(base + folder)) {
            byte[] data = Base64.getDecoder().decode(Store.string(key));
            String name = key.substring((base + folder).length());
            String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            if (last.equals(md5(data) + extension)) {
                return new Reply(200, data, type(name));
            }
        }
        return null;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String type(String path) {
        if (path.endsWith(".json") || path.endsWith(".toc") || path.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
