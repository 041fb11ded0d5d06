// Stand-in for the game's social servers: friends, neighbors, conversations, reports, requests, msc.
package com.meldelix.standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The DAPI methods of friends/neighbors, conversation, csreport, requests and msc, over the state. */
final class Social {

    private Social() {
    }

    // ---------------------------------------------------------------- friends and neighbors

    /**
     * A graph per plugin: {@code dapi/<plugin>/<zid>} holds the zids joined to zid, {@code dapi/<plugin>Pending/<zid>}
     * those who asked zid. add asks (or joins, when the other asked first), confirm joins, deny drops the ask,
     * remove parts; are* and add/confirm/remove answer {otherZid: bool}; get* answer {"list":[{zid,...}]}.
     */
    static Object friends(String plugin, String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String me = args.optString("zid", "");
        if (me.isEmpty() || Store.object("dapi/account/" + me) == null) {
            me = who.need();
        }
        JSONArray others = args.optJSONArray(plugin.equals("friends") ? "friendZids" : "neighborZids");
        if (others == null) {
            others = new JSONArray();
            String one = args.optString(plugin.equals("friends") ? "friendZid" : "neighborZid", "");
            if (!one.isEmpty()) {
                others.put(one);
            }
        }
        synchronized (Store.lock()) {
            JSONObject answer = new JSONObject();
            switch (name) {
                case "add":
                    for (int i = 0; i < others.length(); i++) {
                        String other = others.getString(i);
                        if (contains(plugin + "Pending", me, other)) {
                            join(plugin, me, other);
                        } else if (!contains(plugin, me, other)) {
                            add(plugin + "Pending", other, me);
                        }
                        answer.put(other, true);
                    }
                    return answer;
                case "confirm":
                    for (int i = 0; i < others.length(); i++) {
                        String other = others.getString(i);
                        boolean asked = contains(plugin + "Pending", me, other);
                        if (asked) {
                            join(plugin, me, other);
                        }
                        answer.put(other, asked);
                    }
                    return answer;
                case "deny":
                    for (int i = 0; i < others.length(); i++) {
                        answer.put(others.getString(i), remove(plugin + "Pending", me, others.getString(i)));
                    }
                    return answer;
                case "remove":
                    for (int i = 0; i < others.length(); i++) {
                        String other = others.getString(i);
                        boolean was = remove(plugin, me, other);
                        remove(plugin, other, me);
                        answer.put(other, was);
                    }
                    return answer;
                case "areFriends":
                case "areNeighbors":
                    if (others.length() == 1 && !args.has("friendZids") && !args.has("neighborZids")) {
                        return contains(plugin, me, others.getString(0))
                                || (args.optBoolean("includePending") && contains(plugin + "Pending", others.getString(0), me));
                    }
                    for (int i = 0; i < others.length(); i++) {
                        answer.put(others.getString(i), contains(plugin, me, others.getString(i)));
                    }
                    return answer;
                case "getMutualFriends":
                case "getMutualNeighbors": {
                    JSONArray mine = Store.array("dapi/" + plugin + "/" + me);
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < mine.length(); i++) {
                        for (int j = 0; j < others.length(); j++) {
                            if (contains(plugin, others.getString(j), mine.getString(i))) {
                                list.put(describe(mine.getString(i)));
                                break;
                            }
                        }
                    }
                    return new JSONObject().put("list", list);
                }
                case "get":
                    if (plugin.equals("neighbors")) {
                        String state = args.optString("state", "");
                        JSONArray zids;
                        if (state.equals("pendingInvite")) {
                            zids = Store.array("dapi/neighborsPending/" + me);
                        } else if (state.equals("sentInvite")) {
                            zids = new JSONArray();
                            for (String key : Store.keys("dapi/neighborsPending/")) {
                                if (contains("neighborsPending", key.substring("dapi/neighborsPending/".length()), me)) {
                                    zids.put(key.substring("dapi/neighborsPending/".length()));
                                }
                            }
                        } else {
                            zids = Store.array("dapi/neighbors/" + me);
                        }
                        if (!args.optBoolean("withTimestamp")) {
                            return zids;
                        }
                        JSONObject stamped = new JSONObject();
                        for (int i = 0; i < zids.length(); i++) {
                            stamped.put(zids.getString(i), String.valueOf(System.currentTimeMillis() / 1000));
                        }
                        return stamped;
                    }
                    // fall through: friends.get answers the list
                default:
                    if (name.startsWith("get")) {
                        String which = name.contains("Pending") || name.contains("Requests") ? plugin + "Pending" : plugin;
                        JSONArray zids = Store.array("dapi/" + which + "/" + me);
                        JSONArray list = new JSONArray();
                        int limit = args.optInt("limit", Integer.MAX_VALUE);
                        for (int i = 0; i < zids.length() && list.length() < limit; i++) {
                            list.put(describe(zids.getString(i)));
                        }
                        return new JSONObject().put("list", list);
                    }
                    throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve " + plugin + "." + name);
            }
        }
    }

    /** What a list entry tells of an account. */
    static JSONObject describe(String zid) throws JSONException {
        JSONObject account = Store.object("dapi/account/" + zid);
        JSONObject entry = new JSONObject().put("zid", zid);
        if (account != null) {
            entry.put("name", account.optString("username", account.optString("name", "")));
            entry.put("username", account.optString("username", ""));
            entry.put("snId", account.optString("network", "104"));
            for (String key : new String[] {"firstName", "lastName", "image", "uid"}) {
                if (account.has(key)) {
                    entry.put(key.equals("uid") ? "snUid" : key, account.get(key));
                }
            }
            JSONObject profile = Store.object("dapi/profile/" + zid);
            for (java.util.Iterator<String> it = profile == null ? new JSONObject().keys() : profile.keys(); it.hasNext(); ) {
                String key = it.next();
                entry.put(key, profile.get(key));
            }
        }
        return entry;
    }

    private static boolean contains(String graph, String zid, String other) throws JSONException {
        JSONArray list = Store.array("dapi/" + graph + "/" + zid);
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(other)) {
                return true;
            }
        }
        return false;
    }

    private static void add(String graph, String zid, String other) throws JSONException {
        if (!contains(graph, zid, other)) {
            Store.append("dapi/" + graph + "/" + zid, other);
        }
    }

    private static boolean remove(String graph, String zid, String other) throws JSONException {
        JSONArray list = Store.array("dapi/" + graph + "/" + zid);
        JSONArray kept = new JSONArray();
        boolean found = false;
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(other)) {
                found = true;
            } else {
                kept.put(list.getString(i));
            }
        }
        Store.put("dapi/" + graph + "/" + zid, kept);
        return found;
    }

    private static void join(String graph, String a, String b) throws JSONException {
        remove(graph + "Pending", a, b);
        remove(graph + "Pending", b, a);
        add(graph, a, b);
        add(graph, b, a);
    }

    // ---------------------------------------------------------------- conversations

    /**
     * Conversations under {@code dapi/conversation/<id>}: {"id","subs":[...],"likes":[...],"messages":{msgId:
     * {"id","text","creationTime","meta":{...},"hidden","likes"}}}. Calls that touch one answer {id: conversation};
     * listAll answers every conversation the caller is subscribed to.
     */
    static Object conversation(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String me = who.need();
        synchronized (Store.lock()) {
            if (name.equals("listAll")) {
                JSONObject all = new JSONObject();
                for (String key : Store.keys("dapi/conversation/")) {
                    JSONObject conversation = Store.object(key);
                    if (has(conversation.optJSONArray("subs"), me)) {
                        all.put(conversation.getString("id"), conversation);
                    }
                }
                return all;
            }
            if (name.equals("get")) {
                JSONArray ids = args.optJSONArray("ids");
                JSONObject found = new JSONObject();
                long begin = 0;
                JSONObject range = args.optJSONObject("filters") == null ? null : args.optJSONObject("filters").optJSONObject("range");
                if (range != null) {
                    JSONObject from = Store.object("dapi/conversation/" + (ids == null ? "" : ids.optString(0)));
                    JSONObject mark = from == null ? null : from.getJSONObject("messages").optJSONObject(range.optString("begin"));
                    begin = mark == null ? 0 : mark.optLong("creationTime");
                }
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject conversation = Store.object("dapi/conversation/" + ids.getString(i));
                    if (conversation != null) {
                        JSONObject messages = conversation.getJSONObject("messages");
                        JSONObject shown = new JSONObject();
                        for (Iterator<String> it = messages.keys(); it.hasNext(); ) {
                            String id = it.next();
                            JSONObject message = messages.getJSONObject(id);
                            if (!message.optBoolean("hidden") && message.optLong("creationTime") >= begin) {
                                shown.put(id, message);
                            }
                        }
                        conversation.put("messages", shown);
                        found.put(ids.getString(i), conversation);
                    }
                }
                return found;
            }
            String id = args.optString("id", args.optString("conversationId", ""));
            JSONObject conversation = id.isEmpty() ? null : Store.object("dapi/conversation/" + id);
            if (name.equals("create") || (conversation == null && (name.equals("join") || name.equals("message")))) {
                if (id.isEmpty()) {
                    id = "c" + Store.next("conversation");
                }
                conversation = new JSONObject().put("id", id).put("subs", new JSONArray().put(me))
                        .put("likes", new JSONArray()).put("messages", new JSONObject()).put("creator", me);
                for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("id") && !k.equals("subs")) {
                        conversation.put(k, args.get(k));
                    }
                }
            }
            if (conversation == null) {
                throw new Dapi.Failure("conversation.notFound", "no conversation " + id);
            }
            JSONObject messages = conversation.getJSONObject("messages");
            String messageId = args.optString("messageId", args.optString("messageID", ""));
            JSONObject message = messageId.isEmpty() ? null : messages.optJSONObject(messageId);
            switch (name) {
                case "create":
                case "join":
                case "subscribe": {
                    addTo(conversation, "subs", me);
                    JSONArray subs = args.optJSONArray("subs");
                    for (int i = 0; subs != null && i < subs.length(); i++) {
                        addTo(conversation, "subs", subs.getString(i));
                    }
                    break;
                }
                case "unsubscribe":
                    removeFrom(conversation, "subs", me);
                    break;
                case "like":
                    addTo(conversation, "likes", me);
                    break;
                case "unlike":
                    removeFrom(conversation, "likes", me);
                    break;
                case "message": {
                    addTo(conversation, "subs", me);
                    String newId = "m" + Store.next("message");
                    JSONObject meta = args.optJSONObject("meta");
                    message = new JSONObject().put("id", newId).put("text", args.optString("message", args.optString("text", "")))
                            .put("creationTime", System.currentTimeMillis() / 1000).put("sender", me)
                            .put("meta", meta == null ? new JSONObject() : meta).put("likes", new JSONArray());
                    messages.put(newId, message);
                    Store.put("dapi/conversation/" + id, conversation);
                    return new JSONObject().put(id, new JSONObject().put("id", id).put("messages", new JSONObject().put(newId, message)));
                }
                case "hideMessage":
                case "showMessage":
                case "editMessage":
                case "likeMessage":
                case "unlikeMessage":
                case "markRead":
                    if (message == null && !name.equals("markRead")) {
                        throw new Dapi.Failure("conversation.notFound", "no message " + messageId);
                    }
                    if (name.equals("hideMessage") || name.equals("showMessage")) {
                        message.put("hidden", name.equals("hideMessage"));
                    } else if (name.equals("editMessage")) {
                        JSONObject meta = args.optJSONObject("meta");
                        for (Iterator<String> it = meta == null ? new JSONObject().keys() : meta.keys(); it.hasNext(); ) {
                            String k = it.next();
                            message.getJSONObject("meta").put(k, meta.get(k));
                        }
                        if (args.has("message")) {
                            message.put("text", args.getString("message"));
                        }
                    } else if (name.equals("likeMessage")) {
                        addTo(message, "likes", me);
                    } else if (name.equals("unlikeMessage")) {
                        removeFrom(message, "likes", me);
                    } else {
                        JSONObject read = conversation.optJSONObject("read");
                        conversation.put("read", (read == null ? new JSONObject() : read).put(me, messageId));
                    }
                    break;
                case "messages":
                    return new JSONObject().put(id, new JSONObject().put("id", id).put("messages", messages));
                default:
                    throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve conversation." + name);
            }
            Store.put("dapi/conversation/" + id, conversation);
            return new JSONObject().put(id, conversation);
        }
    }

    private static boolean has(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void addTo(JSONObject owner, String key, String value) throws JSONException {
        JSONArray list = owner.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            owner.put(key, list);
        }
        if (!has(list, value)) {
            list.put(value);
        }
    }

    private static void removeFrom(JSONObject owner, String key, String value) throws JSONException {
        JSONArray list = owner.optJSONArray(key);
        JSONArray kept = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            if (!value.equals(list.optString(i))) {
                kept.put(list.get(i));
            }
        }
        owner.put(key, kept);
    }

    // ---------------------------------------------------------------- reports, requests

    /** csreport.create: the report is kept under {@code dapi/csreport/<id>} with its reporter; answers {"reportId"}. */
    static Object report(JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String id = String.valueOf(Store.next("csreport"));
        JSONObject report = new JSONObject(args.toString()).put("reportId", id).put("reporter", who.need())
                .put("created", System.currentTimeMillis() / 1000);
        Store.put("dapi/csreport/" + id, report);
        return new JSONObject().put("reportId", id);
    }

    /**
     * requests.send keeps a request for each recipient ({@code dapi/requests/<zid>}); requests.get answers the
     * caller's open requests; requests.ignore drops the ones named.
     */
    static Object requests(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String me = who.need();
        synchronized (Store.lock()) {
            switch (name) {
                case "send": {
                    JSONArray to = args.optJSONArray("toZids");
                    if (to == null) {
                        to = args.optJSONArray("recipients");
                    }
                    if (to == null) {
                        to = args.optJSONArray("zids");
                    }
                    JSONArray ids = new JSONArray();
                    for (int i = 0; to != null && i < to.length(); i++) {
                        String id = "r" + Store.next("request");
                        Store.append("dapi/requests/" + to.getString(i), new JSONObject(args.toString()).put("id", id).put("from", me));
                        ids.put(id);
                    }
                    return new JSONObject().put("ids", ids);
                }
                case "get":
                    return Store.array("dapi/requests/" + me);
                case "ignore": {
                    JSONArray drop = args.optJSONArray("ids");
                    JSONArray open = Store.array("dapi/requests/" + me);
                    JSONArray kept = new JSONArray();
                    for (int i = 0; i < open.length(); i++) {
                        if (!has(drop, open.getJSONObject(i).optString("id"))) {
                            kept.put(open.get(i));
                        }
                    }
                    Store.put("dapi/requests/" + me, kept);
                    return true;
                }
                default:
                    throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve requests." + name);
            }
        }
    }

    // ---------------------------------------------------------------- msc

    /**
     * msc.getFriends/getMeldelixFriends: the caller's friends; getFriendRequests: who asked the caller;
     * getSuggestedFriends: friends of friends not yet friends; getFacebookFriends: the caller's network friends
     * that have accounts (seeded under {@code dapi/networkFriends/<zid>}); getExperimentsForUser: the caller's
     * variants; the rest (getPromo, getUserGamesWithStats, firstTimeFacebookConnect) answer what is seeded under
     * {@code dapi/data/<method>}, firstTimeFacebookConnect logs.
     */
    static Object msc(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        switch (name) {
            case "getFriends":
                return list("dapi/friends/" + who.need());
            case "getMeldelixFriends":
                return list("dapi/friends/" + zidArg(args, who)).getJSONArray("list");
            case "getFriendRequests":
                return list("dapi/friendsPending/" + zidArg(args, who)).getJSONArray("list");
            case "getFacebookFriends":
                return list("dapi/networkFriends/" + who.need()).getJSONArray("list");
            case "getSuggestedFriends": {
                String me = who.need();
                JSONArray mine = Store.array("dapi/friends/" + me);
                JSONArray suggested = new JSONArray();
                java.util.Set<String> seen = new java.util.HashSet<String>();
                for (int i = 0; i < mine.length(); i++) {
                    JSONArray theirs = Store.array("dapi/friends/" + mine.getString(i));
                    for (int j = 0; j < theirs.length(); j++) {
                        String zid = theirs.getString(j);
                        if (!zid.equals(me) && !has(mine, zid) && seen.add(zid)) {
                            suggested.put(describe(zid));
                        }
                    }
                }
                return new JSONObject().put("friends", suggested);
            }
            case "getExperimentsForUser": {
                JSONArray names = args.optJSONArray("experimentNames");
                if (names == null) {
                    names = args.optJSONArray("experiments");
                }
                JSONObject variants = new JSONObject();
                String owner = who.zid != null ? who.zid : "app-" + who.appId;
                for (int i = 0; names != null && i < names.length(); i++) {
                    variants.put(names.getString(i), String.valueOf(Dapi.variant(owner, names.getString(i))));
                }
                for (String key : Store.keys("dapi/experiment/" + owner + "/")) {
                    variants.put(key.substring(key.lastIndexOf('/') + 1), String.valueOf(Store.get(key)));
                }
                return variants;
            }
            case "firstTimeFacebookConnect":
                return Dapi.log("msc." + name, args, who);
            default: {
                Object seeded = args.has("zid") ? Store.get("dapi/data/msc." + name + "/" + args.optString("zid")) : null;
                seeded = seeded != null ? seeded : Store.get("dapi/data/msc." + name);
                if (seeded == null) {
                    throw new Dapi.Failure("core.noData", "nothing is stored for msc." + name);
                }
                return seeded;
            }
        }
    }

    private static String zidArg(JSONObject args, Dapi.Who who) throws Dapi.Failure {
        String zid = args.optString("zid", "");
        return zid.isEmpty() ? who.need() : zid;
    }

    private static JSONObject list(String key) throws JSONException {
        JSONArray zids = Store.array(key);
        JSONArray list = new JSONArray();
        for (int i = 0; i < zids.length(); i++) {
            list.put(describe(zids.getString(i)));
        }
        return new JSONObject().put("list", list);
    }
}
