// Stand-in for the app's static content on the static host (config and setup bundle).
package com.meldelix.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * The app's static content, as the README's run deploys it on the static host ({@link StandInServer#deployStaticContent};
 * tests put their own setup with {@link StandInServer#putSetup}): {@code config.json} names patch version 1 for every
 * app version, and the patch folders of that version ({@code patch/v1/patch-hdpi/}, {@code patch-xhdpi/}) hold the runtime setup
 * {@code setup_en.json.gz} (gzip of "setup", the XXXXXXXXXX delimiter, the JSON), whose table of contents
 * {@link StaticHost} makes. The setup holds what the app's setup parsers read, no more: the values map, the
 * experiments, the quest and daily lists, the first-run tutorial's sample turn (a game of the sample player Sam's, in
 * which the signed-in player has the turn) and the shop catalogue (types 5 tools, 6 colours, 7 pencils as the shop
 * screens filter them; the featured (uid 5) and coins (uid 50) categories the shop names, one tool category; the
 * currencies "soft" and "hard"; the initial products). Coin packs come from the economy's catalogue.
 */
final class StaticContent {

    static final String HOST = "static.draw2.example";
    static final String[] RESOLUTIONS = {"hdpi", "xhdpi"};

    static final String CONFIG = """
            {"config": [{"validForBundleMin": "0", "validForBundleMax": "1000", "patchVersion": 1}]}""";

    static final String SETUP = """
            {"values": {"aboutUrls": {}},
             "experiments": {},
             "questList": [], "dailyDraw": [], "dailyGuess": [], "queuedGuess": [],
             "initialModelData": {"userCache": {"items": [{"userId": "30000001", "username": "sam", "displayName": "Sam"}]},
              "matchList": {"games": [{"playerIds": ["30000001"], "creator": "30000001"}]}},
             "shopTypes": [
              {"uid": 1, "key": "currency", "name": "Currency"},
              {"uid": 2, "key": "reward", "name": "Reward"},
              {"uid": 5, "key": "tool", "name": "Tools"},
              {"uid": 6, "key": "swatch", "name": "Colors"},
              {"uid": 7, "key": "pencil", "name": "Pencils"}],
             "shopCategories": [
              {"uid": 5, "key": "featured", "name": "Featured", "group": "mainShop", "displayType": "feature", "sortOrder": 1},
              {"uid": 50, "key": "coins", "name": "Coins", "group": "mainShop", "displayType": "currency", "sortOrder": 2},
              {"uid": 20, "key": "marker", "name": "Marker", "group": "mainShop", "displayType": "tool", "sortOrder": 3}],
             "shopProducts": [
              {"uid": 1, "key": "soft", "name": "Coins", "typeId": 1, "instanceType": 1, "hidden": true},
              {"uid": 2, "key": "hard", "name": "Bombs", "typeId": 1, "instanceType": 1, "hidden": true},
              {"uid": 3, "key": "reward_initial_free", "name": "Welcome gift", "typeId": 2, "instanceType": 1, "hidden": true,
               "acquireGrant": {"soft": 100}, "acquireReward": {"soft": 100}},
              {"uid": 4, "key": "reward_initial_paid", "name": "Welcome gift", "typeId": 2, "instanceType": 1, "hidden": true,
               "acquireGrant": {"soft": 200}, "acquireReward": {"soft": 200}},
              {"uid": 5, "key": "marker", "name": "Marker", "details": "A thick marker", "typeId": 5, "categoryId": 20,
               "instanceType": 1, "featured": true, "sortOrder": 1, "acquirePrice": {"soft": 50}, "meta": {"inkType": "marker"},
               "assetLarge": "tool_marker-large.png", "assetFeature": "tool_marker-feature.png"},
              {"uid": 6, "key": "marker_red", "name": "Red", "typeId": 6, "categoryId": 20, "instanceType": 1, "sortOrder": 2,
               "hexColor": -65536, "acquirePrice": {"soft": 10}, "acquireLock": {"productKey": "marker"}},
              {"uid": 7, "key": "pencil_blue", "name": "Blue pencil", "typeId": 7, "categoryId": 20, "instanceType": 1,
               "sortOrder": 3, "hexColor": -16776961, "acquirePrice": {"soft": 20}}]}""";

    private StaticContent() {
    }

    /** Puts the content on the static host, where the state holds no config yet. */
    static void deploy() throws Exception {
        synchronized (Store.lock()) {
            if (Store.get("static/config") == null) {
                putSetup("en", new JSONObject(SETUP));
            }
        }
    }

    /**
     * Serves a runtime setup for a language in each patch folder of the patch version that the config names (this
     * class's config where the state holds none).
     */
    static void putSetup(String language, JSONObject setup) throws Exception {
        synchronized (Store.lock()) {
            if (Store.get("static/config") == null) {
                Store.put("static/config", new JSONObject(CONFIG));
            }
        }
        int version = Store.object("static/config").getJSONArray("config").getJSONObject(0).getInt("patchVersion");
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(("setup" + StaticHost.DELIMITER + setup).getBytes(StandardCharsets.UTF_8));
        }
        for (String resolution : RESOLUTIONS) {
            StaticHost.putFile(HOST, "patch/v" + version + "/patch-" + resolution + "/setup_" + language + ".json.gz", gz.toByteArray());
        }
    }
}
