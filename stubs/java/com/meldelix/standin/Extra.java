// Stand-in for the app's user, feed and push services.
package com.meldelix.standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserService, FeedService and PushService (hosts user/feed/push.draw2.example). Users are kept under
 * {@code users/<userId>} (the user id is the account's zid), blocks under {@code users/<id>/blocked}, follows under
 * {@code follow/<id>} (the ids the user follows); feed items under {@code feed/item/<id>} (uri "feeditem:&lt;id&gt;",
 * with "likes" {userId:{likeType:true}} and "comments" [{userId,timestamp,text}]); sent pushes under {@code push/sent}.
 */
final class Extra {

    private Extra() {
    }

    static Reply serve(String service, Call call, String userId) throws Rest.Failure, JSONException {
        String[] p = call.segments();
        synchronized (Store.lock()) {
            if (userId != null && Store.object("users/" + userId) != null) {
                JSONObject me = Store.object("users/" + userId);
                Store.put("users/" + userId, me.put("lastVisitTimestamp", System.currentTimeMillis()));
            }
            switch (service) {
                case "user":
                    return users(call, p, userId);
                case "feed":
                    return feeds(call, p, userId);
                case "push":
                    if (p.length == 2 && p[0].equals("push") && p[1].equals("send") && call.method.equals("POST")) {
                        Store.append("push/sent", Rest.body(call).put("sender", userId == null ? JSONObject.NULL : userId));
                        return Rest.ok(new JSONObject());
                    }
                    return null;
                default:
                    return null;
            }
        }
    }

    // ---------------------------------------------------------------- users

    private static JSONObject user(String zid, JSONObject fields) throws JSONException {
        JSONObject user = Store.object("users/" + zid);
        if (user == null) {
            JSONObject account = Store.object("dapi/account/" + zid);
            long now = System.currentTimeMillis();
            user = new JSONObject().put("userId", zid).put("verified", false).put("bio", "")
                    .put("privacy", new JSONObject().put("username", false).put("facebook", false).put("following", false))
                    .put("createTimestamp", now).put("lastVisitTimestamp", now).put("gameLocale", "en");
            if (account != null) {
                user.put("username", account.optString("username", "user" + zid)).put("email", account.optString("email", ""));
                user.put("displayName", account.optString("username", "user" + zid));
            }
        }
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String k = it.next();
            user.put(k, fields.get(k));
        }
        Store.put("users/" + zid, user);
        return user;
    }

    private static Reply users(Call call, String[] p, String userId) throws Rest.Failure, JSONException {
        if (p.length < 2 || !p[0].equals("users")) {
            return null;
        }
        JSONObject body = Rest.body(call);
        if (p.length == 3 && p[1].equals("signup") && call.method.equals("POST")) {
            String zid;
            JSONObject fields = new JSONObject();
            if (p[2].equals("facebook")) {
                zid = Accounts.byNetworkUid("1", body.optString("fbId"), true);
                fields.put("fbId", body.optString("fbId"));
                if (body.has("birthdate")) {
                    fields.put("birthdate", body.get("birthdate"));
                }
            } else if (p[2].equals("email")) {
                // ddId is the account's zid or its player id (in the token's app or the social network's, 5002).
                JSONObject token = Store.object("dapi/token/" + body.optString("token"));
                String ddId = body.optString("ddId");
                zid = token == null ? null : token.optString("zid");
                if (zid == null || !(zid.equals(ddId) || zid.equals(Store.string("dapi/index/player/" + token.optString("appId") + "/" + ddId))
                        || zid.equals(Store.string("dapi/index/player/5002/" + ddId)))) {
                    throw new Rest.Failure(400, 103, "the token is not that account's");
                }
            } else {
                return null;
            }
            boolean created = Store.object("users/" + zid) == null;
            return Rest.ok(new JSONObject().put("created", created).put("user", user(zid, fields)));
        }
        if (p.length == 2 && p[1].equals("logout") && call.method.equals("POST")) {
            Dapi.log("users.logout", body, new Dapi.Who());
            return Rest.ok(new JSONObject());
        }
        if (p.length == 2 && p[1].equals("profiles") && call.method.equals("POST")) {
            JSONArray asked = body.optJSONArray("profiles");
            JSONArray found = new JSONArray();
            for (int i = 0; asked != null && i < asked.length() && i < 20; i++) {
                JSONObject one = asked.getJSONObject(i);
                for (String key : Store.keys("users/")) {
                    JSONObject user = Store.object(key);
                    if (user == null || key.split("/").length != 2) {
                        continue;
                    }
                    boolean match = (one.has("zid") && one.optString("zid").equals(user.optString("userId")))
                            || (one.has("fbId") && one.optString("fbId").equals(user.optString("fbId")))
                            || (one.has("email") && one.optString("email").equalsIgnoreCase(user.optString("email")));
                    if (match) {
                        found.put(user);
                        break;
                    }
                }
            }
            return Rest.ok(new JSONObject().put("users", found));
        }
        if (p.length == 2 && p[1].equals("lastvisits") && call.method.equals("POST")) {
            JSONArray ids = body.optJSONArray("userIds");
            JSONObject stamps = new JSONObject();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject user = Store.object("users/" + ids.getString(i));
                if (user != null) {
                    stamps.put(ids.getString(i), user.optLong("lastVisitTimestamp"));
                }
            }
            return Rest.ok(new JSONObject().put("timestamps", stamps));
        }
        if (p.length == 4 && p[2].equals("blocked") && call.method.equals("PUT")) {
            mine(userId, p[1]);
            Store.append("users/" + p[1] + "/blocked", p[3]);
            return Rest.ok(new JSONObject());
        }
        if (p.length == 2 && call.method.equals("PUT")) {
            mine(userId, p[1]);
            JSONObject changed = new JSONObject(body.toString());
            JSONObject privacy = changed.optJSONObject("privacy");
            JSONObject user = user(p[1], new JSONObject());
            if (privacy != null) {
                JSONObject kept = user.optJSONObject("privacy");
                for (Iterator<String> it = privacy.keys(); it.hasNext(); ) {
                    String k = it.next();
                    kept.put(k, privacy.get(k));
                }
                changed.put("privacy", kept);
            }
            user(p[1], changed);
            return Rest.ok(new JSONObject());
        }
        if (p.length >= 3 && (p[2].equals("followees") || p[2].equals("followers") || p[2].equals("followcount"))) {
            return follows(call, p, userId);
        }
        return null;
    }

    /** A change to a user is the user's own. */
    private static void mine(String userId, String target) throws Rest.Failure {
        if (userId == null || !userId.equals(target)) {
            throw new Rest.Failure(403, 1, "only the user may change " + target);
        }
    }

    // ---------------------------------------------------------------- follows

    private static Reply follows(Call call, String[] p, String userId) throws Rest.Failure, JSONException {
        String who = p[1];
        if (p[2].equals("followcount")) {
            return Rest.ok(new JSONObject().put("followingCount", Store.array("follow/" + who).length())
                    .put("followerCount", followers(who).length()));
        }
        if (p[2].equals("followers")) {
            return Rest.ok(new JSONObject().put("userIds", followers(who)));
        }
        JSONArray following = Store.array("follow/" + who);
        if (p.length == 3) {
            if (call.method.equals("GET")) {
                return Rest.ok(new JSONObject().put("userIds", following));
            }
            mine(userId, who);
            JSONArray ids = Rest.body(call).optJSONArray("userIds");
            JSONArray now = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (!ids.getString(i).equals(who)) {
                    following = without(following, ids.getString(i)).put(ids.getString(i));
                    now.put(ids.getString(i));
                }
            }
            Store.put("follow/" + who, following);
            return Rest.ok(new JSONObject().put("following", now));
        }
        String other = p[3];
        switch (call.method) {
            case "GET":
                return Rest.ok(new JSONObject().put("following", without(following, other).length() != following.length()));
            case "PUT":
                mine(userId, who);
                Store.put("follow/" + who, without(following, other).put(other));
                return Rest.ok(new JSONObject());
            case "DELETE":
                mine(userId, who);
                Store.put("follow/" + who, without(following, other));
                return Rest.ok(new JSONObject());
            default:
                return null;
        }
    }

    private static JSONArray followers(String who) throws JSONException {
        JSONArray followers = new JSONArray();
        for (String key : Store.keys("follow/")) {
            JSONArray list = Store.array(key);
            if (without(list, who).length() != list.length()) {
                followers.put(key.substring("follow/".length()));
            }
        }
        return followers;
    }

    private static JSONArray without(JSONArray list, String value) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (!list.getString(i).equals(value)) {
                kept.put(list.get(i));
            }
        }
        return kept;
    }

    // ---------------------------------------------------------------- feeds

    private static JSONObject item(String uri) throws Rest.Failure {
        JSONObject item = uri.startsWith("feeditem:") ? Store.object("feed/item/" + uri.substring("feeditem:".length())) : null;
        if (item == null || item.optBoolean("deleted")) {
            throw new Rest.Failure(404, 404, "no feed item " + uri);
        }
        return item;
    }

    private static void save(JSONObject item) throws JSONException {
        Store.put("feed/item/" + item.getString("id"), item);
    }

    /** The item as a reader sees it: counts of likes and comments, and the reader's own likes. */
    private static JSONObject view(JSONObject item, String reader) throws JSONException {
        JSONObject view = new JSONObject(item.toString());
        JSONObject likes = item.optJSONObject("likes") == null ? new JSONObject() : item.optJSONObject("likes");
        JSONObject counts = new JSONObject();
        JSONObject myLikes = new JSONObject();
        JSONArray mine = new JSONArray();
        int total = 0;
        for (Iterator<String> it = likes.keys(); it.hasNext(); ) {
            String user = it.next();
            JSONObject types = likes.getJSONObject(user);
            for (Iterator<String> t = types.keys(); t.hasNext(); ) {
                String type = t.next();
                if (types.optBoolean(type)) {
                    counts.put(type, counts.optInt(type) + 1);
                    total++;
                    if (user.equals(reader)) {
                        mine.put(type);
                        myLikes.put(type, true);
                    }
                }
            }
        }
        JSONArray comments = item.optJSONArray("comments") == null ? new JSONArray() : item.optJSONArray("comments");
        view.put("likes", myLikes).put("numLikes", counts).put("myLikes", mine).put("totalLikes", total)
                .put("numComments", comments.length()).put("comments", new JSONObject().put("page", 1).put("pages", 1)
                        .put("lastUpdated", System.currentTimeMillis()).put("items", comments));
        return view;
    }

    private static boolean visible(JSONObject item, String reader) throws JSONException {
        if (item.optBoolean("deleted")) {
            return false;
        }
        if (!item.optBoolean("isPrivate") || item.optString("userId").equals(reader)) {
            return true;
        }
        JSONArray to = item.optJSONArray("toUserIds");
        return to != null && without(to, reader).length() != to.length();
    }

    private static Reply feeds(Call call, String[] p, String reader) throws Rest.Failure, JSONException {
        if (p.length >= 2 && p[0].equals("items")) {
            JSONObject item = item(p[1]);
            if (p.length == 2) {
                if (call.method.equals("DELETE")) {
                    mine(reader, item.optString("userId"));
                    save(item.put("deleted", true));
                    return Rest.ok(new JSONObject());
                }
                JSONObject view = view(item, reader);
                return Rest.ok(new JSONObject().put("numLikes", view.get("numLikes")).put("numComments", view.getInt("numComments"))
                        .put("isPrivate", item.optBoolean("isPrivate")));
            }
            switch (p[2]) {
                case "details": {
                    JSONObject view = view(item, reader);
                    Object reference = item.has("referenceUri") ? view(item(item.getString("referenceUri")), reader) : JSONObject.NULL;
                    return Rest.ok(new JSONObject().put("myLikes", view.get("myLikes")).put("comments", view.get("comments")).put("referenceItem", reference));
                }
                case "likes": {
                    if (call.method.equals("PUT")) {
                        JSONObject likes = item.optJSONObject("likes") == null ? new JSONObject() : item.optJSONObject("likes");
                        JSONObject given = Rest.body(call).optJSONObject("likes");
                        JSONObject kept = likes.optJSONObject(reader) == null ? new JSONObject() : likes.optJSONObject(reader);
                        for (Iterator<String> it = given == null ? new JSONObject().keys() : given.keys(); it.hasNext(); ) {
                            String type = it.next();
                            kept.put(type, given.optBoolean(type));
                        }
                        save(item.put("likes", likes.put(reader, kept)));
                        return Rest.ok(new JSONObject());
                    }
                    JSONObject likes = item.optJSONObject("likes") == null ? new JSONObject() : item.optJSONObject("likes");
                    JSONArray pairs = new JSONArray();
                    for (Iterator<String> it = likes.keys(); it.hasNext(); ) {
                        String user = it.next();
                        for (Iterator<String> t = likes.getJSONObject(user).keys(); t.hasNext(); ) {
                            String type = t.next();
                            if (likes.getJSONObject(user).optBoolean(type)) {
                                pairs.put(new JSONArray().put(user).put(type));
                            }
                        }
                    }
                    return Rest.ok(new JSONObject().put("likes", pairs).put("myLikes", view(item, reader).get("myLikes")));
                }
                case "comments": {
                    JSONArray comments = item.optJSONArray("comments") == null ? new JSONArray() : item.optJSONArray("comments");
                    if (p.length == 3 && call.method.equals("POST")) {
                        if (reader == null) {
                            throw new Rest.Failure(400, 102, "commenting needs a session");
                        }
                        JSONObject comment = new JSONObject().put("userId", reader).put("timestamp", System.currentTimeMillis())
                                .put("text", Rest.body(call).optString("text"));
                        save(item.put("comments", comments.put(comment)));
                        return Rest.ok(comment);
                    }
                    if (p.length == 4 && call.method.equals("DELETE")) {
                        JSONArray kept = new JSONArray();
                        boolean found = false;
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject comment = comments.getJSONObject(i);
                            boolean hit = String.valueOf(comment.optLong("timestamp")).equals(p[3])
                                    && (comment.optString("userId").equals(reader) || item.optString("userId").equals(reader));
                            found |= hit;
                            if (!hit) {
                                kept.put(comment);
                            }
                        }
                        if (!found) {
                            throw new Rest.Failure(404, 404, "no comment " + p[3] + " of this user");
                        }
                        save(item.put("comments", kept));
                        return Rest.ok(new JSONObject());
                    }
                    return null;
                }
                case "public":
                    mine(reader, item.optString("userId"));
                    save(item.put("isPrivate", !Rest.body(call).optBoolean("isPublic")));
                    return Rest.ok(new JSONObject());
                default:
                    return null;
            }
        }
        if (p.length == 3 && (p[0].equals("feeds") || p[0].equals("socialfeeds")) && call.method.equals("GET")) {
            return Rest.ok(list(p[0], p[1], p[2], Rest.body(call), reader));
        }
        if (p.length >= 3 && p[0].equals("users")) {
            return follows(call, p, reader);
        }
        return null;
    }

    /** A feed: a user's items (feeds), the items of those the user follows and the user's own (socialfeeds), or a tag's. */
    private static JSONObject list(String method, String collection, String id, JSONObject query, String reader) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray followed = Store.array("follow/" + id);
        JSONArray types = query.optJSONArray("types");
        long olderThan = query.optLong("olderThan", Long.MAX_VALUE);
        JSONObject byType = new JSONObject();
        for (String key : Store.keys("feed/item/")) {
            JSONObject item = Store.object(key);
            if (!visible(item, reader)) {
                continue;
            }
            String owner = item.optString("userId");
            boolean wanted;
            if (collection.equals("tags")) {
                // A tag matches with or without its leading "#".
                JSONArray tags = item.optJSONArray("tags");
                wanted = false;
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    wanted |= tags.optString(i).replaceFirst("^#", "").equals(id.replaceFirst("^#", ""));
                }
            } else if (method.equals("socialfeeds")) {
                wanted = owner.equals(id) || without(followed, owner).length() != followed.length();
            } else {
                wanted = owner.equals(id);
            }
            if (!wanted) {
                continue;
            }
            byType.put(String.valueOf(item.optInt("type")), byType.optInt(String.valueOf(item.optInt("type"))) + 1);
            boolean typeWanted = types == null || types.length() == 0;
            for (int i = 0; types != null && i < types.length(); i++) {
                typeWanted |= types.optInt(i) == item.optInt("type");
            }
            if (typeWanted && item.optLong("timestamp") < olderThan) {
                items.add(view(item, reader));
            }
        }
        items.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
        int offset = query.optInt("offset", 0);
        int limit = query.optInt("limit", 50);
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.size() && page.length() < limit; i++) {
            page.put(items.get(i));
        }
        return new JSONObject().put("items", page).put("numItems", items.size()).put("numItemsByType", byType);
    }
}
