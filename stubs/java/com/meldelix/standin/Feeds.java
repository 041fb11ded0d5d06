// Stand-in for the app's share service and the files it keeps.
package com.meldelix.standin;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShareService's routes: POST /apps/:appId/freedraw (multipart, the drawing in "file") and POST
 * /apps/:appId/drawings/turn (JSON, the drawing named by binaryUrl) each post a feed item ({@code feed/item/<id>}:
 * uri, userId, appId, feedName, timestamp, type, caption, isPrivate, fromUserIds, toUserIds, tags, imageUrl, meta,
 * numComments, numShares, numViews) and answer it. Uploaded files are served back at GET /files/:id.
 */
final class Feeds {

    static final String FILES = "https://share.draw2.example/files/";

    private Feeds() {
    }

    /** Keeps an uploaded file; answers the URL it is served at. */
    static String keepFile(byte[] data) {
        String id = "f" + Store.next("file");
        Store.put("files/" + id, Base64.getEncoder().encodeToString(data));
        return FILES + id;
    }

    static Reply share(Call call, String userId) throws Rest.Failure, JSONException {
        String[] p = call.segments();
        if (p.length == 2 && p[0].equals("files") && call.method.equals("GET")) {
            String data = Store.string("files/" + p[1]);
            if (data == null) {
                throw new Rest.Failure(404, 404, "no file " + p[1]);
            }
            return new Reply(200, Base64.getDecoder().decode(data), "application/octet-stream");
        }
        if (p.length < 3 || !p[0].equals("apps") || !call.method.equals("POST")) {
            return null;
        }
        if (userId == null) {
            throw new Rest.Failure(400, 102, "sharing needs a session");
        }
        JSONObject item = new JSONObject();
        String imageUrl;
        if (p.length == 3 && p[2].equals("freedraw")) {
            for (String field : call.form.keySet()) {
                if (!field.equals("file")) {
                    item.put(field, Rest.formJson(call, field));
                }
            }
            byte[] file = call.form.get("file");
            if (file == null) {
                throw new Rest.Failure(400, 5, "freedraw needs the drawing");
            }
            imageUrl = keepFile(file);
            item.put("type", 1);
        } else if (p.length == 4 && p[2].equals("drawings") && p[3].equals("turn")) {
            JSONObject body = Rest.body(call);
            item = body;
            imageUrl = body.optString("binaryUrl");
            item.put("type", 2);
        } else {
            return null;
        }
        Object isPrivate = item.opt("isPrivate");
        item.put("isPrivate", Boolean.TRUE.equals(isPrivate) || "1".equals(isPrivate) || "true".equals(isPrivate));
        String id = String.valueOf(Store.next("feedItem"));
        item.put("uri", "feeditem:" + id).put("id", id).put("userId", userId).put("appId", Integer.parseInt(p[1].replaceAll("\\D", "0")))
                .put("feedName", "drawings").put("imageUrl", imageUrl).put("numComments", 0).put("numShares", 0)
                .put("numViews", 0).put("fromUserIds", new JSONArray().put(userId));
        if (!item.has("timestamp") || item.opt("timestamp") instanceof String) {
            item.put("timestamp", item.has("timestamp") ? Long.parseLong(item.getString("timestamp")) : System.currentTimeMillis());
        }
        Store.put("feed/item/" + id, item);
        return Rest.ok(item);
    }
}
