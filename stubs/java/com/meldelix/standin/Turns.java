// Stand-in for the app's turn service (games between two players, their moves).
package com.meldelix.standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TurnService's routes. A game ({@code turn/<appId>/game/<a>:<b>}, player ids sorted) holds matchId, playerIds,
 * creator, currentTurn, updateVersion, moveCount, modTimestamp, nudgeTimestamp, data, moves
 * ([{moveNum, endsTurn, data, creator, attachmentUrls}]), resigner, resigned, method. A write names the
 * updateVersion it saw: another one fails with code 206; a move by the player whose turn it is not fails with 205.
 */
final class Turns {

    private Turns() {
    }

    static Reply serve(Call call, String userId) throws Rest.Failure, JSONException {
        String[] p = call.segments();
        if (p.length < 3 || !p[0].equals("apps")) {
            return null;
        }
        String app = p[1];
        synchronized (Store.lock()) {
            // PUT /apps/:appId/move/:updateVersion/:playerId/:opponentId/:endTurn
            if (p[2].equals("move") && p.length == 7 && call.method.equals("PUT")) {
                return Rest.ok(move(call, app, Integer.parseInt(p[3]), p[4], p[5], !"0".equals(p[6])));
            }
            if (!p[2].equals("game")) {
                return null;
            }
            // POST /apps/:appId/game/nudge/:playerId/:opponentId
            if (p.length == 6 && p[3].equals("nudge") && call.method.equals("POST")) {
                JSONObject game = existing(app, p[4], p[5]);
                game.put("nudgeTimestamp", System.currentTimeMillis());
                save(app, game);
                Store.append("turn/" + app + "/nudges", new JSONObject().put("from", p[4]).put("to", p[5]));
                return Rest.ok(game);
            }
            // GET /apps/:appId/game/list/:playerId/data
            if (p.length == 6 && p[3].equals("list") && p[5].equals("data") && call.method.equals("GET")) {
                return Rest.ok(list(app, p[4], Rest.body(call).optJSONArray("versions")));
            }
            // PUT /apps/:appId/game/:playerId  (a random opponent)
            if (p.length == 4 && call.method.equals("PUT")) {
                return Rest.ok(random(app, p[3]));
            }
            // GET /apps/:appId/game/:playerId/:opponentId
            if (p.length == 5 && call.method.equals("GET")) {
                return Rest.ok(existing(app, p[3], p[4]));
            }
            // POST /apps/:appId/game/:updateVersion/:playerId/:opponentId  {"game":{"data":{...}}}
            if (p.length == 6 && call.method.equals("POST")) {
                JSONObject game = existing(app, p[4], p[5]);
                checkVersion(game, Integer.parseInt(p[3]));
                JSONObject given = Rest.body(call).optJSONObject("game");
                merge(game.getJSONObject("data"), given == null ? null : given.optJSONObject("data"));
                touch(game);
                save(app, game);
                return Rest.ok(game);
            }
            // DELETE /apps/:appId/game/:playerId/:opponents/:confirm
            if (p.length == 6 && call.method.equals("DELETE")) {
                JSONObject game = existing(app, p[3], p[4]);
                game.put("resigned", true).put("resigner", p[3]);
                touch(game);
                if ("1".equals(p[5])) {
                    JSONArray gone = game.optJSONArray("deletedFor");
                    game.put("deletedFor", (gone == null ? new JSONArray() : gone).put(p[3]));
                }
                save(app, game);
                return Rest.ok(game);
            }
        }
        return null;
    }

    private static String key(String app, String a, String b) {
        return "turn/" + app + "/game/" + (a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a);
    }

    private static JSONObject existing(String app, String me, String other) throws Rest.Failure {
        JSONObject game = Store.object(key(app, me, other));
        if (game == null) {
            throw new Rest.Failure(404, 201, "no game between " + me + " and " + other);
        }
        return game;
    }

    private static JSONObject create(String app, String me, String other, String method) throws JSONException {
        JSONArray players = new JSONArray();
        players.put(me.compareTo(other) < 0 ? me : other).put(me.compareTo(other) < 0 ? other : me);
        JSONObject game = new JSONObject().put("matchId", players.getString(0) + ":" + players.getString(1))
                .put("playerIds", players).put("creator", me).put("currentTurn", me).put("updateVersion", 0)
                .put("moveCount", 0).put("modTimestamp", System.currentTimeMillis()).put("nudgeTimestamp", 0)
                .put("data", new JSONObject()).put("moves", new JSONArray()).put("resigned", false)
                .put("method", method);
        return game;
    }

    private static void save(String app, JSONObject game) throws JSONException {
        JSONArray players = game.getJSONArray("playerIds");
        Store.put(key(app, players.getString(0), players.getString(1)), game);
    }

    private static void touch(JSONObject game) throws JSONException {
        game.put("updateVersion", game.optInt("updateVersion") + 1);
        game.put("modTimestamp", System.currentTimeMillis());
    }

    private static void checkVersion(JSONObject game, int version) throws Rest.Failure {
        if (game.optInt("updateVersion") != version) {
            throw new Rest.Failure(400, 206, "update version " + version + " is not " + game.optInt("updateVersion"));
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from == null ? new JSONObject().keys() : from.keys(); it.hasNext(); ) {
            String k = it.next();
            into.put(k, from.get(k));
        }
    }

    /** A move; version 0 on a game that does not exist yet makes it (an invite or a first turn). */
    private static JSONObject move(Call call, String app, int version, String me, String other, boolean endTurn)
            throws Rest.Failure, JSONException {
        JSONObject game = Store.object(key(app, me, other));
        JSONObject fields = call.form.isEmpty() ? Rest.body(call) : null;
        if (game == null || (game.optBoolean("resigned") && version == 0)) {
            if (version != 0) {
                throw new Rest.Failure(404, 201, "no game between " + me + " and " + other);
            }
            game = create(app, me, other, "direct");
        }
        checkVersion(game, version);
        if (!me.equals(game.optString("currentTurn"))) {
            throw new Rest.Failure(400, 205, "it is not " + me + "'s turn");
        }
        Object gameData = fields != null ? fields.opt("gameData") : Rest.formJson(call, "gameData");
        Object moveData = fields != null ? fields.opt("moveData") : Rest.formJson(call, "moveData");
        if (gameData instanceof JSONObject) {
            merge(game.getJSONObject("data"), (JSONObject) gameData);
        }
        JSONArray attachments = new JSONArray();
        byte[] file = call.form.get("file");
        if (file != null) {
            attachments.put(Feeds.keepFile(file));
        }
        int moveNum = game.optInt("moveCount") + 1;
        JSONObject move = new JSONObject().put("moveNum", moveNum).put("endsTurn", endTurn ? 1 : 0)
                .put("data", moveData instanceof JSONObject ? moveData : new JSONObject()).put("creator", me)
                .put("attachmentUrls", attachments);
        game.getJSONArray("moves").put(move);
        game.put("moveCount", moveNum);
        if (endTurn) {
            game.put("currentTurn", other);
        }
        Object feedInfo = fields != null ? fields.opt("feedInfo") : Rest.formJson(call, "feedInfo");
        if (feedInfo instanceof JSONObject) {
            game.put("feedInfo", feedInfo);
        }
        touch(game);
        save(app, game);
        return game;
    }

    /**
     * The player's games; with versions [{matchId|opponentId, updateVersion}] only those that changed, and in
     * "deleted" the given ones the player no longer has.
     */
    private static JSONObject list(String app, String me, JSONArray versions) throws JSONException {
        JSONObject known = new JSONObject();
        for (int i = 0; versions != null && i < versions.length(); i++) {
            JSONObject v = versions.optJSONObject(i);
            if (v != null) {
                known.put(v.optString("matchId", v.optString("opponentId", "")), v.optInt("updateVersion", -1));
            }
        }
        JSONArray games = new JSONArray();
        JSONObject mine = new JSONObject();
        for (String key : Store.keys("turn/" + app + "/game/")) {
            JSONObject game = Store.object(key);
            JSONArray players = game.getJSONArray("playerIds");
            if (!players.getString(0).equals(me) && !players.getString(1).equals(me)) {
                continue;
            }
            JSONArray gone = game.optJSONArray("deletedFor");
            boolean deleted = false;
            for (int i = 0; gone != null && i < gone.length(); i++) {
                deleted |= gone.getString(i).equals(me);
            }
            if (deleted) {
                continue;
            }
            String other = players.getString(0).equals(me) ? players.getString(1) : players.getString(0);
            mine.put(game.getString("matchId"), true);
            mine.put(other, true);
            int seen = known.has(game.getString("matchId")) ? known.getInt(game.getString("matchId")) : known.optInt(other, -1);
            if (seen != game.optInt("updateVersion")) {
                games.put(game);
            }
        }
        JSONArray deleted = new JSONArray();
        for (Iterator<String> it = known.keys(); it.hasNext(); ) {
            String id = it.next();
            if (!mine.has(id)) {
                deleted.put(new JSONObject().put("matchId", id));
            }
        }
        return new JSONObject().put("playerId", me).put("games", games).put("deleted", deleted);
    }

    /** Pairs the player with one who waits for a random opponent, or makes the player wait. */
    private static JSONObject random(String app, String me) throws JSONException {
        String waitKey = "turn/" + app + "/random";
        JSONArray waiting = Store.array(waitKey);
        JSONArray still = new JSONArray();
        String other = null;
        for (int i = 0; i < waiting.length(); i++) {
            String id = waiting.getString(i);
            if (other == null && !id.equals(me) && Store.object(key(app, me, id)) == null) {
                other = id;
            } else if (!id.equals(me)) {
                still.put(id);
            }
        }
        if (other == null) {
            Store.put(waitKey, still.put(me));
            return new JSONObject().put("noGame", true);
        }
        Store.put(waitKey, still);
        JSONObject game = create(app, me, other, "random");
        save(app, game);
        JSONObject answer = new JSONObject(game.toString());
        return answer.put("noGame", false).put("game", game);
    }
}
