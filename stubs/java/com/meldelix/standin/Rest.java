// Stand-in for the app's REST services (turn, blob, share, chat, user, feed, push).
package com.meldelix.standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The REST services of draw2/net, one host each ({@code <service>.draw2.example}, the config_*_endpoint strings).
 * Every answer is signed as APIClient checks it ({@link Reply#signed()}). Auth: {@code Z-Creds}
 * ("appId|authType|key|secret") opens a session whose token comes back in {@code Z-Token}; a request that
 * carries a {@code Z-Token} the server did not issue gets error 102 (the app drops it and sends its creds).
 * Errors are {@code {"error":{"code","message"}}} with HTTP 400 (404 for what does not exist).
 *
 * <p>State keys: {@code rest/session/<token>} (userId, appId), {@code turn/<appId>/game/<a>:<b>} (the game, player
 * ids sorted), {@code turn/<appId>/random} (who waits for a random opponent), {@code blob/<appId>/<userId>/<key>}
 * ({"revision","data"}), {@code feed/item/<id>} (feed items the share service posts), {@code files/<id>} (uploaded
 * binaries, base64, served at {@code https://share.draw2.example/files/<id>}). A user whose {@code users/<userId>}
 * says {@code "banned": true} gets error 116 on every call; {@code rest/fail/<service>} = {"count","status"} fails
 * that many next requests to the service with that status (error 500, "try again").
 */
final class Rest {

    private Rest() {
    }

    /** A failed call: HTTP status, error code and message. */
    static final class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static Reply serve(String service, Call call) throws JSONException {
        Reply reply;
        String newToken = null;
        try {
            failIfAsked(service);
            String[] auth = authenticate(call);
            String userId = auth[0];
            newToken = auth[1];
            JSONObject user = userId == null ? null : Store.object("users/" + userId);
            if (user != null && user.optBoolean("banned")) {
                throw new Failure(400, 116, "banned");
            }
            switch (service) {
                case "turn":
                    reply = Turns.serve(call, userId);
                    break;
                case "blob":
                    reply = blob(call);
                    break;
                case "share":
                    reply = Feeds.share(call, userId);
                    break;
                default:
                    reply = Extra.serve(service, call, userId);
                    break;
            }
            if (reply == null) {
                throw new Failure(404, 404, "no such resource: " + call.method + " " + call.path);
            }
        } catch (Failure failure) {
            reply = Reply.json(failure.status, new JSONObject().put("error",
                    new JSONObject().put("code", failure.code).put("message", failure.getMessage())).toString());
        }
        if (newToken != null) {
            reply.header("Z-Token", newToken);
        }
        return reply.signed();
    }

    /** Fails the request when the state asks the service to fail its next requests ({@code rest/fail/<service>}). */
    private static void failIfAsked(String service) throws Failure, JSONException {
        JSONObject fail = Store.takeFailure("rest/fail/" + service);
        if (fail != null) {
            throw new Failure(fail.optInt("status", 503), 500, "try again");
        }
    }

    /** The user of the request, and a new session token when its credentials opened one. */
    private static String[] authenticate(Call call) throws Failure, JSONException {
        String token = call.header("Z-Token");
        if (token != null) {
            JSONObject session = Store.object("rest/session/" + token);
            if (session == null) {
                throw new Failure(400, 102, "session token rejected");
            }
            return new String[] {session.optString("userId"), null};
        }
        String creds = call.header("Z-Creds");
        if (creds != null) {
            String[] parts = creds.split("\\|", 4);
            if (parts.length < 4 || parts[2].isEmpty() || parts[3].isEmpty()) {
                throw new Failure(400, 103, "invalid credentials");
            }
            // Facebook credentials (auth type 4) name the Facebook id: the user is that identity's account.
            String userId = parts[1].equals("4") ? Accounts.byNetworkUid("1", parts[2], false) : parts[2];
            if (userId == null) {
                throw new Failure(400, 103, "invalid credentials");
            }
            String issued = Store.newToken();
            Store.put("rest/session/" + issued, new JSONObject().put("userId", userId).put("appId", parts[0])
                    .put("authType", parts[1]));
            return new String[] {userId, issued};
        }
        return new String[] {null, null};
    }

    /** The JSON body of a request: the text body, or the "body" query parameter of a GET/DELETE. */
    static JSONObject body(Call call) throws Failure {
        String text = call.query.containsKey("body") ? call.query.get("body") : call.bodyText();
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new Failure(400, 2, "body is not a JSON object");
        }
    }

    /** A multipart field that holds JSON (the app sends each as JSON text), or null. */
    static Object formJson(Call call, String name) {
        String text = call.form(name);
        if (text == null) {
            return null;
        }
        try {
            return new org.json.JSONTokener(text).nextValue();
        } catch (JSONException e) {
            return text;
        }
    }

    static Reply ok(Object json) {
        return Reply.json(200, String.valueOf(json));
    }

    // ---------------------------------------------------------------- blob

    /**
     * /:app/blob/{create_read,read,car,destroy,create,store,cas}?user_id&key[&revision]: a blob is the JSON
     * object last stored, with a revision that each write raises; answers carry the stored object plus
     * "success", "blob-revision" and "blob-size", and the header blob-revision. cas with a revision that is not
     * the stored one fails (code 4), as does a read of a blob that does not exist (code 404).
     */
    private static Reply blob(Call call) throws Failure, JSONException {
        String[] parts = call.segments();
        if (parts.length != 3 || !parts[1].equals("blob")) {
            return null;
        }
        String user = call.query.get("user_id");
        String key = call.query.get("key");
        if (user == null || key == null) {
            throw new Failure(400, 1, "user_id and key are needed");
        }
        String stateKey = "blob/" + parts[0] + "/" + user + "/" + key;
        String op = parts[2];
        synchronized (Store.lock()) {
            JSONObject blob = Store.object(stateKey);
            boolean success = true;
            switch (op) {
                case "create_read":
                    if (blob == null) {
                        blob = new JSONObject().put("revision", 1).put("data", body(call));
                        Store.put(stateKey, blob);
                    } else {
                        success = false;
                    }
                    break;
                case "read":
                case "car":
                    if (blob == null) {
                        throw new Failure(404, 404, "no blob " + key);
                    }
                    if (op.equals("car")) {
                        success = !String.valueOf(blob.optInt("revision")).equals(call.query.get("revision"));
                    }
                    break;
                case "destroy":
                    Store.put(stateKey, null);
                    blob = new JSONObject().put("revision", 0).put("data", new JSONObject());
                    break;
                case "create": {
                    JSONObject given = body(call);
                    if (blob == null) {
                        blob = new JSONObject().put("revision", 1).put("data", given);
                    } else {
                        JSONObject data = blob.getJSONObject("data");
                        for (Iterator<String> it = given.keys(); it.hasNext(); ) {
                            String k = it.next();
                            Object old = data.opt(k);
                            if (old instanceof JSONArray && given.get(k) instanceof JSONArray) {
                                JSONArray more = given.getJSONArray(k);
                                for (int i = 0; i < more.length(); i++) {
                                    ((JSONArray) old).put(more.get(i));
                                }
                            } else {
                                data.put(k, given.get(k));
                            }
                        }
                        blob.put("revision", blob.optInt("revision") + 1);
                    }
                    Store.put(stateKey, blob);
                    break;
                }
                case "store":
                case "cas": {
                    int current = blob == null ? 0 : blob.optInt("revision");
                    if (op.equals("cas") && !String.valueOf(current).equals(call.query.get("revision"))) {
                        throw new Failure(409, 4, "revision " + call.query.get("revision") + " is not " + current);
                    }
                    blob = new JSONObject().put("revision", current + 1).put("data", body(call));
                    Store.put(stateKey, blob);
                    break;
                }
                default:
                    return null;
            }
            JSONObject answer = new JSONObject(blob.getJSONObject("data").toString());
            answer.put("success", success).put("blob-revision", blob.optInt("revision"))
                    .put("blob-size", blob.getJSONObject("data").toString().length());
            return ok(answer).header("blob-revision", String.valueOf(blob.optInt("revision")));
        }
    }
}
