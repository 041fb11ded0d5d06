// Stand-in for the game's account servers: devices, accounts, tokens, player ids.
package com.meldelix.standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The DAPI methods of auth, account, playerId, zids and identities, over the accounts in the state. */
final class Accounts {

    private Accounts() {
    }

    /** The zid of a network user (network id and its uid), made on first sight when asked. */
    static String byNetworkUid(String network, String uid, boolean create) {
        synchronized (Store.lock()) {
            String zid = Store.string("dapi/index/uid/" + network + "/" + uid);
            if (zid == null && create) {
                zid = newAccount(new JSONObject()).optString("zid");
                try {
                    JSONObject account = Store.object("dapi/account/" + zid);
                    account.put("network", network).put("uid", uid);
                    Store.put("dapi/account/" + zid, account);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Store.put("dapi/index/uid/" + network + "/" + uid, zid);
            }
            return zid;
        }
    }

    static JSONObject newAccount(JSONObject fields) {
        synchronized (Store.lock()) {
            try {
                String zid = String.valueOf(10000000L + Store.next("zid"));
                JSONObject account = new JSONObject(fields.toString()).put("zid", zid);
                Store.put("dapi/account/" + zid, account);
                for (String kind : new String[] {"email", "username"}) {
                    if (account.has(kind)) {
                        Store.put("dapi/index/" + kind + "/" + account.getString(kind).toLowerCase(), zid);
                    }
                }
                return account;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new token for the account, kept until it expires. */
    static JSONObject issue(String zid, String appId, String network) throws JSONException {
        String token = Store.newToken();
        long expires = System.currentTimeMillis() / 1000 + Dapi.TOKEN_SECONDS;
        JSONObject info = new JSONObject().put("token", token).put("zid", zid).put("expires", expires);
        if (appId != null) {
            info.put("appId", appId);
        }
        if (network != null) {
            info.put("network", network);
        }
        Store.put("dapi/token/" + token, info);
        return info;
    }

    /** What the auth calls answer about a token: the token, its account and whether it holds. */
    static JSONObject tokenInfo(JSONObject info) throws JSONException {
        JSONObject account = Store.object("dapi/account/" + info.optString("zid"));
        JSONObject answer = new JSONObject(info.toString());
        answer.put("valid", info.optLong("expires") * 1000 > System.currentTimeMillis());
        if (account != null) {
            answer.put("userId", account.optString("userId", account.optString("zid")));
            answer.put("gwfId", account.optString("gwfId", account.optString("zid")));
            if (!answer.has("network") && account.has("network")) {
                answer.put("network", account.optString("network"));
            }
        }
        answer.put("masterToken", info.optString("token"));
        answer.put("masterExpires", info.optLong("expires"));
        answer.put("data", new JSONObject().put("token", info.optString("token")).put("expires", info.optLong("expires")));
        return answer;
    }

    static Object auth(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        String appId = args.optString("appId", who.appId);
        switch (name) {
            case "registerDevice": {
                String password = args.optString("password", "");
                if (password.isEmpty()) {
                    throw new Dapi.Failure("auth.invalidParameters", "registerDevice needs a password");
                }
                JSONObject account;
                String userId;
                synchronized (Store.lock()) {
                    userId = "device-" + Store.next("device");
                    account = newAccount(new JSONObject().put("userId", userId).put("password", password).put("network", "0"));
                    Store.put("dapi/index/device/" + userId, account.getString("zid"));
                }
                return tokenInfo(issue(account.getString("zid"), appId, "0"));
            }
            case "issueToken": {
                String zid;
                if (args.has("userId")) {
                    zid = Store.string("dapi/index/device/" + args.optString("userId"));
                } else if (args.has("email")) {
                    zid = Store.string("dapi/index/email/" + args.optString("email").toLowerCase());
                } else {
                    throw new Dapi.Failure("auth.invalidParameters", "issueToken needs a userId or an email");
                }
                JSONObject account = zid == null ? null : Store.object("dapi/account/" + zid);
                if (account == null || !account.optString("password").equals(args.optString("password"))) {
                    throw new Dapi.Failure("auth.invalidCredentials", "unknown user or wrong password");
                }
                return tokenInfo(issue(zid, appId, account.optString("network", who.network)));
            }
            case "getTokenInfo": {
                JSONObject info = Store.object("dapi/token/" + args.optString("token"));
                if (info == null) {
                    throw new Dapi.Failure("auth.invalidToken", "unknown token");
                }
                return tokenInfo(info);
            }
            case "exchangeToken":
                return tokenInfo(issue(who.need(), appId, who.network));
            case "issueImpersonationToken": {
                who.need();
                String zid = args.optString("zid");
                if (Store.object("dapi/account/" + zid) == null) {
                    throw new Dapi.Failure("auth.invalidParameters", "unknown zid " + zid);
                }
                return tokenInfo(issue(zid, appId, args.optString("network", who.network)));
            }
            case "verifyUserSession":
                return who.zid != null;
            default:
                throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve auth." + name);
        }
    }

    /** The token info answered after a sign-in, and the device's sign-in list kept for getAccounts. */
    private static JSONObject signedIn(JSONObject account, JSONObject args, Dapi.Who who) throws JSONException {
        String zid = account.getString("zid");
        if (args.has("udid")) {
            JSONArray seen = Store.array("dapi/device/" + args.optString("udid"));
            JSONArray list = new JSONArray().put(zid);
            for (int i = 0; i < seen.length(); i++) {
                if (!seen.getString(i).equals(zid)) {
                    list.put(seen.getString(i));
                }
            }
            Store.put("dapi/device/" + args.optString("udid"), list);
        }
        return tokenInfo(issue(zid, args.optString("appId", who.appId), account.optString("network", "104")));
    }

    private static JSONObject byKind(String kind, String value) {
        String zid = Store.string("dapi/index/" + kind + "/" + value.toLowerCase());
        return zid == null ? null : Store.object("dapi/account/" + zid);
    }

    /**
     * account.*: get (by usernames, emails or zids; an array of accounts), createAndAuthenticate, authenticateWith*,
     * getAccounts {udid}, changePassword, sendVerificationEmail, sendPasswordReset, canMigrateWithFacebook,
     * migrateWithFacebook, migrateFromGwfAndLogin, getOrMigrateAndLogin, getGwfToken.
     */
    static Object account(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        synchronized (Store.lock()) {
            switch (name) {
                case "get":
                    break;
                case "createAndAuthenticate":
                case "migrateWithFacebook":
                case "migrateFromGwfAndLogin": {
                    String email = args.optString("email", "");
                    String username = args.optString("username", "");
                    if (email.isEmpty() || args.optString("password", "").isEmpty()) {
                        throw new Dapi.Failure("account.missingInformation", "email and password are needed");
                    }
                    if (byKind("email", email) != null || (!username.isEmpty() && byKind("username", username) != null)) {
                        throw new Dapi.Failure("account.exists", "an account has that email or username");
                    }
                    JSONObject fields = new JSONObject().put("email", email).put("password", args.getString("password"))
                            .put("network", "104").put("verified", false);
                    if (!username.isEmpty()) {
                        fields.put("username", username);
                    }
                    if (args.has("birthday")) {
                        fields.put("birthday", args.get("birthday"));
                    }
                    JSONObject account;
                    if (name.equals("migrateWithFacebook") && who.zid != null) {
                        account = Store.object("dapi/account/" + who.zid);
                        for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
                            String k = it.next();
                            account.put(k, fields.get(k));
                        }
                        Store.put("dapi/account/" + who.zid, account);
                        Store.put("dapi/index/email/" + email.toLowerCase(), who.zid);
                        if (!username.isEmpty()) {
                            Store.put("dapi/index/username/" + username.toLowerCase(), who.zid);
                        }
                    } else {
                        account = newAccount(fields.put("userId", email));
                    }
                    if (args.has("gwfToken")) {
                        Store.put("dapi/gwf/" + args.optString("gwfToken"), account.getString("zid"));
                    }
                    return signedIn(account, args, who);
                }
                case "authenticateWithEmail":
                case "authenticateWithUsername": {
                    JSONObject account = name.endsWith("Email") ? byKind("email", args.optString("email"))
                            : byKind("username", args.optString("username"));
                    if (account == null || !account.optString("password").equals(args.optString("password"))) {
                        throw new Dapi.Failure("auth.invalidCredentials", "unknown account or wrong password");
                    }
                    return signedIn(account, args, who);
                }
                case "getAccounts": {
                    JSONArray zids = Store.array("dapi/device/" + args.optString("udid"));
                    JSONArray found = new JSONArray();
                    for (int i = 0; i < zids.length(); i++) {
                        found.put(publicAccount(Store.object("dapi/account/" + zids.getString(i))));
                    }
                    return found;
                }
                case "changePassword": {
                    JSONObject account = who.account();
                    if (account == null) {
                        throw new Dapi.Failure("core.authException", "changePassword needs a session");
                    }
                    if (!account.optString("password").equals(args.optString("oldPassword"))) {
                        return false;
                    }
                    Store.put("dapi/account/" + who.zid, account.put("password", args.optString("newPassword")));
                    return true;
                }
                case "sendVerificationEmail":
                case "sendPasswordReset": {
                    boolean known = byKind("email", args.optString("email")) != null || name.equals("sendVerificationEmail");
                    if (known) {
                        Dapi.log("account." + name, args, who);
                    }
                    return known;
                }
                case "canMigrateWithFacebook": {
                    JSONObject account = who.account();
                    return account != null && !account.has("email");
                }
                case "getOrMigrateAndLogin": {
                    String zid = Store.string("dapi/gwf/" + args.optString("gwfToken"));
                    if (zid == null) {
                        throw new Dapi.Failure("gwf.conflict", "no account for that token");
                    }
                    return signedIn(Store.object("dapi/account/" + zid), args, who);
                }
                case "getGwfToken": {
                    JSONObject account = byKind("email", args.optString("email"));
                    if (account == null || !account.optString("password").equals(args.optString("password"))) {
                        throw new Dapi.Failure("auth.invalidCredentials", "unknown account or wrong password");
                    }
                    String token = Store.newToken();
                    Store.put("dapi/gwf/" + token, account.getString("zid"));
                    return token;
                }
                default:
                    throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve account." + name);
            }
        }
        JSONArray found = new JSONArray();
        addAccounts(found, args.optJSONArray("usernames"), "username");
        addAccounts(found, args.optJSONArray("emails"), "email");
        JSONArray zids = args.optJSONArray("zids");
        for (int i = 0; zids != null && i < zids.length(); i++) {
            JSONObject account = Store.object("dapi/account/" + zids.optString(i));
            if (account != null) {
                found.put(publicAccount(account));
            }
        }
        if (args.length() == 0 && who.account() != null) {
            found.put(publicAccount(who.account()));
        }
        return found;
    }

    private static void addAccounts(JSONArray found, JSONArray values, String kind) throws JSONException {
        for (int i = 0; values != null && i < values.length(); i++) {
            String zid = Store.string("dapi/index/" + kind + "/" + values.optString(i).toLowerCase());
            JSONObject account = zid == null ? null : Store.object("dapi/account/" + zid);
            if (account != null) {
                found.put(publicAccount(account));
            }
        }
    }

    static JSONObject publicAccount(JSONObject account) throws JSONException {
        JSONObject copy = new JSONObject(account.toString());
        copy.remove("password");
        if (!copy.has("verified")) {
            copy.put("verified", false);
        }
        return copy;
    }

    /** The player id of a zid in an app: made once, then kept. */
    static String playerIdOf(String appId, String zid) {
        synchronized (Store.lock()) {
            String key = "dapi/player/" + appId + "/" + zid;
            String playerId = Store.string(key);
            if (playerId == null) {
                playerId = String.valueOf(50000000L + Store.next("player"));
                Store.put(key, playerId);
                Store.put("dapi/index/player/" + appId + "/" + playerId, zid);
            }
            return playerId;
        }
    }

    /**
     * playerId.get: {"list":[{"playerIds":{appId:{zid:{"playerId"}}}}]} for the zids in networkIds (or the caller);
     * getNetworkIds: {"list":[{"playerId","networkIds":[{"network","id"}]}]}; assign/remove keep or drop one.
     */
    static Object playerId(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        JSONArray appIds = args.optJSONArray("appIds");
        if (appIds == null || appIds.length() == 0) {
            appIds = new JSONArray().put(args.optString("appId", who.appId));
        }
        switch (name) {
            case "get": {
                JSONArray zids = args.optJSONArray("networkIds");
                if (zids == null || zids.length() == 0) {
                    zids = new JSONArray().put(who.need());
                }
                if (args.has("validNetworkSnids")) {
                    // the SDK's form: the player id itself
                    return playerIdOf(appIds.optString(0), zids.optString(0));
                }
                JSONObject byApp = new JSONObject();
                for (int a = 0; a < appIds.length(); a++) {
                    JSONObject byZid = new JSONObject();
                    for (int i = 0; i < zids.length(); i++) {
                        String zid = zids.optString(i);
                        if (Store.object("dapi/account/" + zid) != null) {
                            byZid.put(zid, new JSONObject().put("playerId", playerIdOf(appIds.optString(a), zid)));
                        }
                    }
                    byApp.put(appIds.optString(a), byZid);
                }
                return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("playerIds", byApp)));
            }
            case "getNetworkIds": {
                JSONArray playerIds = args.optJSONArray("playerIds");
                JSONArray list = new JSONArray();
                for (int i = 0; playerIds != null && i < playerIds.length(); i++) {
                    String zid = Store.string("dapi/index/player/" + appIds.optString(0) + "/" + playerIds.optString(i));
                    JSONObject account = zid == null ? null : Store.object("dapi/account/" + zid);
                    JSONArray networkIds = new JSONArray();
                    if (account != null) {
                        networkIds.put(new JSONObject().put("network", "MeldelixWFN").put("id", zid));
                        if (account.has("uid")) {
                            networkIds.put(new JSONObject().put("network", account.optString("network")).put("id", account.optString("uid")));
                        }
                    }
                    list.put(new JSONObject().put("playerId", playerIds.optString(i)).put("networkIds", networkIds));
                }
                return new JSONObject().put("list", list);
            }
            case "assign": {
                String zid = args.optString("networkId", "");
                if (zid.isEmpty() || Store.object("dapi/account/" + zid) == null) {
                    zid = who.need();
                }
                String playerId = args.optString("playerId", playerIdOf(appIds.optString(0), zid));
                Store.put("dapi/player/" + appIds.optString(0) + "/" + zid, playerId);
                Store.put("dapi/index/player/" + appIds.optString(0) + "/" + playerId, zid);
                return true;
            }
            case "remove":
                Store.put("dapi/player/" + appIds.optString(0) + "/" + who.need(), null);
                return true;
            default:
                throw new Dapi.Failure("core.unknownMethod", "the stand-in does not serve playerId." + name);
        }
    }

    /**
     * zids.map: {"fromNetwork", "uids":[...]} gives {uid:{"1":zid, fromNetwork:uid}} for each uid known (or made,
     * since a network user seen by the server has a zid); a reverse map (toNetwork, zids) gives the network uid.
     */
    static Object zids(JSONObject args, Dapi.Who who) throws JSONException {
        JSONObject mapped = new JSONObject();
        String from = args.optString("fromNetwork", "1");
        JSONArray uids = args.optJSONArray("uids");
        for (int i = 0; uids != null && i < uids.length(); i++) {
            String uid = uids.optString(i);
            String zid = byNetworkUid(from, uid, true);
            mapped.put(uid, new JSONObject().put("18", zid).put(from, uid));
        }
        return mapped;
    }

    /** identities.get/associate/appAssociate: the network ids joined to the caller's account. */
    /**
     * identities.associate/appAssociate {zid, token:{snid, uid}} joins a network id to an account
     * ({@code dapi/identities/<zid>}: {snid: uid}) and answers {"mappings":{zid: snid}}; identities.get {zids, snids}
     * answers {"mappings":{zid:{snid: uid}}}.
     */
    static Object identities(String name, JSONObject args, Dapi.Who who) throws JSONException, Dapi.Failure {
        synchronized (Store.lock()) {
            if (name.equals("get")) {
                JSONArray zids = args.optJSONArray("zids");
                if (zids == null) {
                    zids = new JSONArray().put(who.need());
                }
                JSONArray snids = args.optJSONArray("snids");
                JSONObject mappings = new JSONObject();
                for (int i = 0; i < zids.length(); i++) {
                    JSONObject all = Store.object("dapi/identities/" + zids.getString(i));
                    JSONObject chosen = new JSONObject();
                    for (Iterator<String> it = all == null ? new JSONObject().keys() : all.keys(); it.hasNext(); ) {
                        String snid = it.next();
                        boolean wanted = snids == null || snids.length() == 0;
                        for (int j = 0; snids != null && j < snids.length(); j++) {
                            wanted |= snids.optString(j).equals(snid);
                        }
                        if (wanted) {
                            chosen.put(snid, all.get(snid));
                        }
                    }
                    mappings.put(zids.getString(i), chosen);
                }
                return new JSONObject().put("mappings", mappings);
            }
            String zid = args.optString("zid", "");
            if (zid.isEmpty()) {
                zid = who.need();
            }
            JSONObject token = args.optJSONObject("token");
            if (token == null) {
                throw new Dapi.Failure("identities.invalidParameters", "associate needs a token {snid, uid}");
            }
            String key = "dapi/identities/" + zid;
            JSONObject identities = Store.object(key);
            if (identities == null) {
                identities = new JSONObject();
            }
            String snid = token.optString("snid", token.optString("sn", ""));
            identities.put(snid, token.optString("uid", token.optString("user_id", "")));
            Store.put(key, identities);
            Store.put("dapi/index/uid/" + snid + "/" + identities.optString(snid), zid);
            return new JSONObject().put("mappings", new JSONObject().put(zid, snid));
        }
    }
}
