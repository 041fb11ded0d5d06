// Stand-in for the game's DAPI servers (and the SDK's Meldelix API, which speaks the same calls).
package com.meldelix.standin;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The DAPI protocol. A POST form carries the calls: version 1.2 as {@code v}/{@code p} with
 * {@code p = {"c":[{"m":method,"al":args}],"t":token}}; the SDK's Meldelix API as {@code version}/{@code payload}
 * with {@code payload = {"calls":[{"method":m,"args":a}],"token":t}}; version 1.1 as {@code p = {"a":m,"al":"args"}}.
 * The answer is {@code {"calls":[{"data":...} | {"error":{"type","message"}}]}} (1.1: {"result","data"}).
 *
 * <p>State keys: {@code dapi/account/<zid>} (zid, userId, password, email, username, network, uid),
 * {@code dapi/index/<kind>/<value>} (zid by email, username, device user id, network uid),
 * {@code dapi/token/<token>} (zid, appId, network, expires), {@code dapi/player/<appId>/<zid>} (player id),
 * {@code dapi/kv/<plugin>/<zid>/<name>} (what set calls store, get calls return),
 * {@code dapi/friends/<zid>} and {@code dapi/friendRequests/<zid>} (zids), {@code dapi/conversation/<id>},
 * {@code dapi/csreport/<id>}, {@code dapi/log/<method>} (each logged call: zid and args),
 * {@code dapi/experiment/<zid>/<name>} (variant), {@code dapi/data/<method>} (answers a test or the run seeds
 * for calls that only read what the server was given from outside, e.g. sgs.getGameDefs, msc.getPromo),
 * {@code dapi/fail/<method>} = {"count"} (fails the method's next calls with a server error).
 */
final class Dapi {

    static final long TOKEN_SECONDS = 24 * 3600;

    private Dapi() {
    }

    /** A failed call: its error type and message. */
    static final class Failure extends Exception {
        final String type;

        Failure(String type, String message) {
            super(message);
            this.type = type;
        }

        JSONObject json() throws JSONException {
            return new JSONObject().put("type", type).put("message", getMessage()).put("code", type.hashCode() & 0xff);
        }
    }

    /** Who calls: the account the token names, the app and the network. */
    static final class Who {
        String zid;
        String appId;
        String network;
        Failure invalid;

        JSONObject account() {
            return zid == null ? null : Store.object("dapi/account/" + zid);
        }

        String need() throws Failure {
            if (zid == null) {
                throw invalid != null ? invalid : new Failure("core.authException", "this call needs a user session");
            }
            return zid;
        }
    }

    static Reply serve(Call call) throws JSONException {
        String meldelixPayload = call.form("payload");
        String p = meldelixPayload != null ? meldelixPayload : call.form("p");
        Object parsed = new JSONTokener(p).nextValue();
        if (!(parsed instanceof JSONObject)) {
            return Reply.json(400, new JSONObject().put("error", new JSONObject().put("type", "core.badRequest").put("message", "payload is not a JSON object")).toString());
        }
        JSONObject payload = (JSONObject) parsed;
        if (payload.has("a")) {
            return Reply.json(200, v11(payload, call).toString());
        }
        JSONArray calls = payload.has("c") ? payload.optJSONArray("c") : payload.optJSONArray("calls");
        Who who = who(payload.has("t") ? payload.opt("t") : payload.opt("token"));
        if (calls != null && calls.length() > 1) {
            Store.next("multiCallRequests");
            Store.put("dapi/stats/multiCallRequests", Store.get("counter/multiCallRequests"));
        }
        if (meldelixPayload != null && calls != null && calls.length() > 0) {
            JSONObject first = calls.optJSONObject(0);
            String method = first == null ? "" : first.optString("method");
            if (method.startsWith("VirtualGoods.") || method.startsWith("InAppPurchase.")) {
                return Reply.json(200, Economy.serve(payload, call).toString());
            }
        }
        JSONObject answer = new JSONObject();
        JSONArray results = new JSONArray();
        for (int i = 0; calls != null && i < calls.length(); i++) {
            JSONObject one = calls.optJSONObject(i);
            if (one == null) {
                results.put(new JSONObject().put("error", new Failure("core.badRequest", "call is not an object").json()));
                continue;
            }
            if (one.has("a") && !one.has("m")) {
                results.put(v11(one, call));
                continue;
            }
            String method = one.has("m") ? one.optString("m") : one.optString("method");
            Object args = one.has("al") ? one.opt("al") : one.opt("args");
            JSONObject result = result(method, args instanceof JSONObject ? (JSONObject) args : new JSONObject(), who, call);
            if (meldelixPayload != null && Boolean.TRUE.equals(result.opt("data")) && method.toLowerCase(Locale.ENGLISH).startsWith("track.")) {
                result.put("data", new JSONObject());
            }
            results.put(result);
        }
        answer.put("calls", results);
        if (who.invalid != null && who.zid == null) {
            answer.put("error", who.invalid.json());
        }
        return Reply.json(200, answer.toString());
    }

    private static JSONObject v11(JSONObject one, Call call) throws JSONException {
        Object args = one.opt("al");
        JSONObject al = args instanceof String && !((String) args).isEmpty() ? new JSONObject((String) args) : new JSONObject();
        Who who = new Who();
        who.appId = one.optString("ai", null);
        who.network = one.optString("sn", null);
        if (one.has("us")) {
            Who session = who(one.opt("us"));
            who.zid = session.zid;
        }
        JSONObject result = result(one.optString("a"), al, who, call);
        JSONObject answer = new JSONObject();
        if (result.has("error")) {
            answer.put("result", "failure").put("msg", result.getJSONObject("error").optString("message"));
        } else {
            answer.put("result", "success").put("data", result.opt("data"));
            if (one.optString("a").equals("promo.getMMS") && Store.get("dapi/data/promo.appPresence") != null) {
                answer.put("appPresence", Store.get("dapi/data/promo.appPresence"));
            }
        }
        return answer;
    }

    static JSONObject result(String method, JSONObject args, Who who, Call call) throws JSONException {
        try {
            if (who.invalid != null && who.zid == null && !String.valueOf(method).toLowerCase(Locale.ENGLISH).startsWith("auth.")) {
                throw who.invalid;
            }
            failIfAsked(method);
            Object data = invoke(method, args, who, call);
            return new JSONObject().put("data", data == null ? JSONObject.NULL : data);
        } catch (Failure failure) {
            return new JSONObject().put("error", failure.json());
        }
    }

    /** Fails the call when the state asks the method to fail its next calls ({@code dapi/fail/<method>}). */
    private static void failIfAsked(String method) throws Failure, JSONException {
        if (Store.takeFailure("dapi/fail/" + method) != null) {
            throw new Failure("core.serverError", "try again");
        }
    }

    /** Reads the token a payload carries: a token string, a session object, or app credentials. */
    static Who who(Object token) {
        Who who = new Who();
        if (token instanceof String && ((String) token).length() > 1 && ((String) token).startsWith("\"")
                && ((String) token).endsWith("\"")) {
            token = ((String) token).substring(1, ((String) token).length() - 1);
        }
        if (token instanceof String && ((String) token).startsWith("{")) {
            try {
                token = new JSONObject((String) token);
            } catch (JSONException e) {
                // an opaque token after all
            }
        }
        if (token instanceof String && !((String) token).isEmpty()) {
            JSONObject info = Store.object("dapi/token/" + token);
            if (info == null) {
                who.invalid = new Failure("auth.sessionExpired", "unknown token");
            } else if (info.optLong("expires") * 1000 < System.currentTimeMillis()) {
                who.invalid = new Failure("auth.sessionExpired", "token expired");
            } else {
                who.zid = info.optString("zid");
                who.appId = info.optString("appId", null);
                who.network = info.optString("network", null);
            }
        } else if (token instanceof JSONObject) {
            JSONObject t = (JSONObject) token;
            who.appId = t.optString("a", null);
            who.network = t.optString("n", null);
            Object session = t.opt("s");
            if (session instanceof String && ((String) session).startsWith("{")) {
                try {
                    session = new JSONObject((String) session);
                } catch (JSONException e) {
                    session = null;
                }
            }
            if (session instanceof JSONObject) {
                // A network session: the user is the network's uid (the session's user_id; "u" is the zid the app
                // holds), known by the token it carries.
                JSONObject s = (JSONObject) session;
                String accessToken = s.optString("access_token", "");
                JSONObject info = Store.object("dapi/token/" + accessToken);
                if (info != null) {
                    who.zid = info.optString("zid");
                } else {
                    String uid = s.optString("user_id", "");
                    if (!uid.isEmpty() && !accessToken.isEmpty()) {
                        who.zid = Accounts.byNetworkUid(who.network, uid, true);
                    } else {
                        who.invalid = new Failure("core.authException", "session without user or token");
                    }
                }
            } else if (session instanceof String && !((String) session).isEmpty()) {
                Who inner = who(session);
                who.zid = inner.zid;
                who.invalid = inner.invalid;
            }
        }
        return who;
    }

    private static Object invoke(String method, JSONObject args, Who who, Call call) throws JSONException, Failure {
        if (method == null || method.indexOf('.') < 0) {
            throw new Failure("core.unknownMethod", "not a method: " + method);
        }
        String plugin = method.substring(0, method.indexOf('.'));
        String name = method.substring(method.indexOf('.') + 1);
        String pluginKey = plugin.toLowerCase(Locale.ENGLISH);
        switch (pluginKey) {
            case "auth":
                return Accounts.auth(name, args, who);
            case "account":
                return Accounts.account(name, args, who);
            case "playerid":
                return Accounts.playerId(name, args, who);
            case "zids":
                return Accounts.zids(args, who);
            case "identities":
                return Accounts.identities(name, args, who);
            case "batch":
                return batch(args, who, call);
            case "friends":
            case "neighbors":
                return Social.friends(pluginKey, name, args, who);
            case "conversation":
                return Social.conversation(name, args, who);
            case "csreport":
                return Social.report(args, who);
            case "requests":
                return Social.requests(name, args, who);
            case "msc":
                return Social.msc(name, args, who);
            case "track":
            case "zlog":
            case "installtracker":
                return log(method, args, who);
            case "experiment":
                return experiment(name, args, who);
            case "promo": {
                log(method, args, who);
                Object promos = Store.get("dapi/data/" + method);
                return promos == null ? new JSONArray() : promos;
            }
            case "match":
            case "leaderboard":
            case "profile":
            case "pushnotification":
            case "email":
            case "externalsn":
            case "userdata":
            case "coppa":
                return More.invoke(pluginKey, name, args, who);
            default:
                break;
        }
        Object zap = Ads.invoke(plugin, name, args, who);
        if (zap != Ads.NOT_ADS) {
            return zap;
        }
        if (name.startsWith("log") || name.startsWith("record") || name.startsWith("publish")) {
            return log(method, args, who);
        }
        if (name.startsWith("set") || name.startsWith("update") || name.startsWith("store") || name.startsWith("add")) {
            return keep(plugin, name, args, who);
        }
        if (name.startsWith("get") || name.startsWith("fetch")) {
            return read(method, plugin, name, args, who);
        }
        Object seeded = Store.get("dapi/data/" + method);
        if (seeded != null) {
            return seeded;
        }
        throw new Failure("core.unknownMethod", "the stand-in does not serve " + method);
    }

    /** batch.multiCall: {"calls":[{"m"|"method", "al"|"args"}]} answers each call in turn. */
    private static Object batch(JSONObject args, Who who, Call call) throws JSONException {
        JSONArray calls = args.optJSONArray("calls");
        JSONArray results = new JSONArray();
        for (int i = 0; calls != null && i < calls.length(); i++) {
            JSONObject one = calls.getJSONObject(i);
            String method = one.has("m") ? one.optString("m") : one.optString("method");
            Object callArgs = one.has("al") ? one.opt("al") : one.opt("args");
            results.put(result(method, callArgs instanceof JSONObject ? (JSONObject) callArgs : new JSONObject(), who, call));
        }
        return results;
    }

    /** Logging calls (track, zlog, install tracking, log*): each is kept with its caller; true. */
    static Object log(String method, JSONObject args, Who who) throws JSONException {
        JSONObject entry = new JSONObject().put("args", args).put("time", System.currentTimeMillis() / 1000);
        if (who.zid != null) {
            entry.put("zid", who.zid);
        }
        Store.append("dapi/log/" + method, entry);
        return true;
    }

    /** set/update/store/add calls: the args are kept for the caller, per plugin and name. */
    static Object keep(String plugin, String name, JSONObject args, Who who) throws JSONException, Failure {
        String zid = who.zid != null ? who.zid : "app-" + args.optString("appId", who.appId);
        String what = name.replaceFirst("^(set|update|store|add)", "");
        synchronized (Store.lock()) {
            String key = "dapi/kv/" + plugin + "/" + zid + "/" + what;
            JSONObject kept = Store.object(key);
            if (kept == null) {
                kept = new JSONObject();
            }
            for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                String k = it.next();
                kept.put(k, args.get(k));
            }
            Store.put(key, kept);
        }
        return true;
    }

    /** get/fetch calls: what the matching set call kept (for the zid in the args, else the caller), else what was seeded. */
    static Object read(String method, String plugin, String name, JSONObject args, Who who) throws Failure {
        String what = name.replaceFirst("^(get|fetch)", "");
        String zid = args.optString("zid", who.zid != null ? who.zid : "app-" + who.appId);
        JSONObject kept = Store.object("dapi/kv/" + plugin + "/" + zid + "/" + what);
        if (kept != null) {
            return kept;
        }
        Object seeded = Store.get("dapi/data/" + method);
        if (seeded != null) {
            return seeded;
        }
        return JSONObject.NULL;
    }

    /** Experiments: a user's variant is kept once drawn; logAndGet/get answer it, logGoal logs. */
    private static Object experiment(String name, JSONObject args, Who who) throws JSONException, Failure {
        if (name.equals("logGoal")) {
            return log("experiment.logGoal", args, who);
        }
        String owner = who.zid != null ? who.zid : "app-" + who.appId;
        JSONArray names = args.optJSONArray("experimentNames");
        if (names == null) {
            names = args.optJSONArray("experiments");
        }
        if (names == null) {
            names = new JSONArray().put(args.optString("experimentName", args.optString("experiment", args.optString("name", ""))));
        }
        if (name.equals("logAndGet")) {
            log("experiment.logAndGet", args, who);
        }
        JSONObject variants = new JSONObject();
        for (int i = 0; i < names.length(); i++) {
            variants.put(names.getString(i), variant(owner, names.getString(i)));
        }
        if (name.equals("exists")) {
            return Store.get("dapi/experiment/" + owner + "/" + names.optString(0)) != null;
        }
        if (name.equals("getMetadata") || name.equals("getDate")) {
            return new JSONObject().put("name", names.optString(0)).put("version", args.optString("experimentVer", "1"))
                    .put("variant", variants.opt(names.optString(0))).put("date", System.currentTimeMillis() / 1000);
        }
        return names.length() == 1 && !name.equals("getMulti") ? variants.opt(names.getString(0)) : variants;
    }

    static int variant(String owner, String experiment) throws JSONException {
        synchronized (Store.lock()) {
            String key = "dapi/experiment/" + owner + "/" + experiment;
            Object kept = Store.get(key);
            if (kept instanceof Number) {
                return ((Number) kept).intValue();
            }
            int drawn = Math.abs((owner + "/" + experiment).hashCode()) % 2;
            Store.put(key, drawn);
            return drawn;
        }
    }
}
