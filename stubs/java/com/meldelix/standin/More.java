// Stand-in for the game's platform servers: match opt-in, leaderboards, profiles, push contacts, email, user data.
package com.meldelix.standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAPI methods of Match, Leaderboard, profile, pushNotification, email, externalSn, UserData and coppa.
 * State keys: {@code dapi/match/<appId>/<zid>} (opted in), {@code dapi/leaderboard/<name>} ({zid: value}),
 * {@code dapi/profile/<zid>} (fields), {@code dapi/push/<zid>} ({"contacts":[..],"permissions":{..}}),
 * {@code dapi/email/<zid>} (the contact email), {@code dapi/kv/<plugin>/<zid>/<What>} (UserData, coppa).
 */
final class More {

    private More() {
    }

    private static String zid(JSONObject args, Dapi.Who who) throws Dapi.Failure {
        String zid = args.optString("zid", "");
        return zid.isEmpty() ? who.need() : zid;
    }

    static Object invoke(String plugin, String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        synchronized (Store.lock()) {
            switch (plugin) {
                case "match":
                    return match(name, args, who);
                case "leaderboard":
                    return leaderboard(name, args, who);
                case "profile":
                case "externalsn":
                    return profile(plugin, name, args, who);
                case "pushnotification":
                    return push(name, args, who);
                case "email":
                    return email(name, args, who);
                case "userdata":
                    return userData(name, args, who);
                default:
                    if (name.startsWith("set")) {
                        return Dapi.keep(plugin, name, args, who);
                    }
                    throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve " + plugin + "." + name);
            }
        }
    }

    /** Match.setOptedIn {optedIn} answers {"optedIn"}; isOptedIn answers the flag; recommendFriends the opted-in friends. */
    private static Object match(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String key = "dapi/match/" + args.optString("appId", who.appId) + "/" + zid(args, who);
        switch (name) {
            case "setOptedIn":
                Store.put(key, args.optBoolean("optedIn"));
                return new JSONObject().put("optedIn", args.optBoolean("optedIn"));
            case "isOptedIn":
                return Boolean.TRUE.equals(Store.get(key));
            case "recommendFriends": {
                JSONArray friends = Store.array("dapi/friends/" + zid(args, who));
                JSONArray opted = new JSONArray();
                for (int i = 0; i < friends.length(); i++) {
                    if (Boolean.TRUE.equals(Store.get("dapi/match/" + args.optString("appId", who.appId) + "/" + friends.getString(i)))) {
                        opted.put(Social.describe(friends.getString(i)));
                    }
                }
                return opted;
            }
            default:
                throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve Match." + name);
        }
    }

    /** setScore {name, value} keeps the caller's best... last score; getList answers [{zid, value}] highest first. */
    private static Object leaderboard(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String board = "dapi/leaderboard/" + args.optString("name", args.optString("leaderboard", ""));
        JSONObject scores = Store.object(board);
        switch (name) {
            case "create":
                Store.put(board, scores == null ? new JSONObject() : scores);
                Store.put(board + "/config", args);
                return true;
            case "delete":
                Store.put(board, null);
                return true;
            case "getConfig": {
                Object config = Store.get(board + "/config");
                if (config == null) {
                    throw new Dapi.Failure("leaderboard.notFound", "no leaderboard " + args.optString("name"));
                }
                return config;
            }
            case "setScore":
                scores = scores == null ? new JSONObject() : scores;
                scores.put(who.need(), args.opt("value"));
                Store.put(board, scores);
                return entries(scores);
            case "getList":
                return entries(scores == null ? new JSONObject() : scores);
            default:
                throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve Leaderboard." + name);
        }
    }

    private static JSONArray entries(JSONObject scores) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        for (Iterator<String> it = scores.keys(); it.hasNext(); ) {
            String zid = it.next();
            list.add(new JSONObject().put("zid", zid).put("value", scores.get(zid)));
        }
        list.sort((a, b) -> Double.compare(b.optDouble("value", 0), a.optDouble("value", 0)));
        JSONArray array = new JSONArray();
        for (JSONObject entry : list) {
            array.put(entry);
        }
        return array;
    }

    /** profile.set {zid, fields}; profile.get / externalSn.getUserInfoList {zids, fields} -> {zid:{fields}}; externalSn friend lists -> {list: [friends]}; flag logs. */
    private static Object profile(String plugin, String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        if (name.equals("set")) {
            String zid = zid(args, who);
            JSONObject profile = Store.object("dapi/profile/" + zid);
            profile = profile == null ? new JSONObject() : profile;
            JSONObject fields = args.optJSONObject("fields");
            for (Iterator<String> it = fields == null ? new JSONObject().keys() : fields.keys(); it.hasNext(); ) {
                String k = it.next();
                profile.put(k, fields.get(k));
            }
            Store.put("dapi/profile/" + zid, profile);
            return true;
        }
        if (name.equals("setPrivacy")) {
            String zid = zid(args, who);
            JSONObject profile = Store.object("dapi/profile/" + zid);
            profile = profile == null ? new JSONObject() : profile;
            profile.put("privacy", args.optJSONObject("privacy") == null ? new JSONObject() : args.getJSONObject("privacy"));
            Store.put("dapi/profile/" + zid, profile);
            return true;
        }
        if (name.equals("flag")) {
            return Dapi.log(plugin + "." + name, args, who);
        }
        if (name.equals("get") || name.equals("getUserInfoList")) {
            JSONArray zids = args.optJSONArray("zids");
            if (zids == null) {
                zids = new JSONArray().put(zid(args, who));
            }
            JSONArray fields = args.optJSONArray("fields");
            JSONObject answer = new JSONObject();
            for (int i = 0; i < zids.length(); i++) {
                String zid = zids.getString(i);
                JSONObject all = Social.describe(zid);
                JSONObject profile = Store.object("dapi/profile/" + zid);
                for (Iterator<String> it = profile == null ? new JSONObject().keys() : profile.keys(); it.hasNext(); ) {
                    String k = it.next();
                    all.put(k, profile.get(k));
                }
                JSONObject chosen = new JSONObject().put("zid", zid);
                for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                    String k = it.next();
                    boolean wanted = fields == null || fields.length() == 0;
                    for (int j = 0; fields != null && j < fields.length(); j++) {
                        wanted |= fields.optString(j).equals(k);
                    }
                    if (wanted) {
                        chosen.put(k, all.get(k));
                    }
                }
                answer.put(zid, chosen);
            }
            return answer;
        }
        if (plugin.equals("externalsn") && name.startsWith("get")) {
            String me = zid(args, who);
            JSONArray friends = Store.array(name.contains("NonApp") ? "dapi/networkFriends/" + me : "dapi/friends/" + me);
            JSONArray list = new JSONArray();
            for (int i = 0; i < friends.length(); i++) {
                list.put(Social.describe(friends.getString(i)));
            }
            return new JSONObject().put("list", list);
        }
        throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve " + plugin + "." + name);
    }

    /** Push contacts and permissions; send logs the message for its recipients. */
    private static Object push(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String zid = zid(args, who);
        String key = "dapi/push/" + zid;
        JSONObject push = Store.object(key);
        push = push == null ? new JSONObject().put("contacts", new JSONArray()).put("permissions", new JSONObject()) : push;
        switch (name) {
            case "addToContactList": {
                JSONObject contact = args.optJSONObject("contact");
                push.getJSONArray("contacts").put(new JSONObject().put("platform", args.optString("platform"))
                        .put("contact", contact == null ? new JSONObject() : contact));
                Store.put(key, push);
                return new JSONObject().put("status", true);
            }
            case "removeFromContactList":
            case "remove":
                push.put("contacts", new JSONArray());
                Store.put(key, push);
                return new JSONObject().put("status", true);
            case "getContactList":
            case "get":
                return new JSONObject().put("zid", zid).put("contacts", push.getJSONArray("contacts"));
            case "getPermissionList":
                return push.getJSONObject("permissions");
            case "send":
                return Dapi.log("pushNotification.send", args, who);
            default:
                if (name.startsWith("set") && name.endsWith("Permission")) {
                    JSONObject permissions = push.getJSONObject("permissions");
                    for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                        String k = it.next();
                        permissions.put(k, args.get(k));
                    }
                    Store.put(key, push);
                    return new JSONObject().put("status", true);
                }
                throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve pushNotification." + name);
        }
    }

    /** email.addContact keeps the caller's email; getContact answers it; removeContact drops it; send logs. */
    private static Object email(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String zid = zid(args, who);
        switch (name) {
            case "addContact":
                Store.put("dapi/email/" + zid, args.optString("email"));
                Store.put("dapi/index/email/" + args.optString("email").toLowerCase(), zid);
                return new JSONObject().put("userEmail", args.optString("email")).put("status", true);
            case "getContact": {
                String email = Store.string("dapi/email/" + zid);
                return new JSONObject().put("userEmail", email == null ? JSONObject.NULL : email).put("status", email != null);
            }
            case "removeContact":
                Store.put("dapi/email/" + zid, null);
                return new JSONObject().put("status", true);
            case "send":
                return Dapi.log("email.send", args, who);
            default:
                throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve email." + name);
        }
    }

    /** UserData.set<X> keeps the args; get<X> answers the kept value of x (or all that set<X> kept). */
    private static Object userData(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        if (name.startsWith("set") || name.startsWith("update")) {
            return Dapi.keep("UserData", name, args, who);
        }
        if (name.startsWith("get")) {
            String what = name.substring(3);
            String zid = args.optString("zid", who.zid != null ? who.zid : "app-" + args.optString("appId", who.appId));
            JSONObject kept = Store.object("dapi/kv/UserData/" + zid + "/" + what);
            if (kept == null) {
                Object seeded = Store.get("dapi/data/UserData." + name);
                return seeded == null ? JSONObject.NULL : seeded;
            }
            String field = what.isEmpty() ? what : Character.toLowerCase(what.charAt(0)) + what.substring(1);
            return kept.has(field) ? kept.get(field) : kept;
        }
        throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve UserData." + name);
    }
}
