// Stand-in for the economy SDK's server (catalog, player balances, virtual transactions, in-app purchases).
package com.meldelix.standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The economy calls (VirtualGoods.*, InAppPurchase.*) of the SDK's "payload" API. Each answer's data is the answer
 * object as JSON text; errors carry a numeric type (428: rejected). What the server signs (game config, balance,
 * inventory, transactions) is signed with HMAC-SHA256 under the game secret kept at {@code economy.secret}.
 * State keys: {@code economy.catalog}, {@code economy.gameConfig}, {@code economy.player.<zid>} ({"balance":[..],
 * "inventory":{..}}), {@code economy.coupon.<code>} (amount per currency), {@code economy.couponUsed.<code>.<zid>},
 * {@code economy.transactions.<zid>}, {@code economy.purchases.<zid>} (the purchase history),
 * {@code economy.purchase.<zid>.<transaction_identifier>} (the transaction that granted a store order).
 */
final class Economy {

    private Economy() {
    }

    static final class Rejected extends Exception {
        final String type;
        final JSONObject extra;

        Rejected(String type, String message, JSONObject extra) {
            super(message);
            this.type = type;
            this.extra = extra;
        }
    }

    static JSONObject serve(JSONObject payload, Call call) throws JSONException {
        JSONArray calls = payload.optJSONArray("calls");
        Object token = payload.opt("token");
        JSONArray results = new JSONArray();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject one = calls.getJSONObject(i);
            String method = one.optString("method");
            JSONObject args = one.optJSONObject("args") == null ? new JSONObject() : one.optJSONObject("args");
            JSONObject result = new JSONObject();
            try {
                synchronized (Store.lock()) {
                    String zid = zid(args, token);
                    result.put("data", invoke(method, args, zid).toString());
                    result.put("zid", zid);
                }
            } catch (Rejected rejected) {
                JSONObject error = new JSONObject().put("type", rejected.type).put("message", rejected.getMessage());
                if (rejected.extra != null && rejected.extra.has("player")) {
                    error.put("data", new JSONObject().put("player", rejected.extra.get("player")).toString());
                    result.put("player", rejected.extra.get("player"));
                }
                if (rejected.extra != null && rejected.extra.has("error_reason")) {
                    error.put("error_reason", rejected.extra.get("error_reason"));
                    result.put("error_reason", rejected.extra.get("error_reason"));
                }
                result.put("error", error);
            }
            results.put(result);
        }
        return new JSONObject().put("calls", results);
    }

    /** The player: the zid sent, else the session's user. */
    private static String zid(JSONObject args, Object token) throws Rejected {
        String zid = args.optString("zid", "");
        if (zid.isEmpty()) {
            zid = args.optString("userId", "");
        }
        if (zid.isEmpty() && token instanceof JSONObject) {
            JSONObject session = ((JSONObject) token).optJSONObject("session");
            zid = session != null ? session.optString("user_id", "") : "";
            if (zid.isEmpty()) {
                String user = ((JSONObject) token).optString("userId", "");
                zid = user.contains(":") ? user.substring(user.indexOf(':') + 1) : user;
            }
        }
        if (zid.isEmpty() && token instanceof String) {
            JSONObject info = Store.object("dapi/token/" + token);
            zid = info == null ? "" : info.optString("zid");
        }
        if (zid.isEmpty()) {
            throw new Rejected("401", "no player: neither zid nor a session", null);
        }
        return zid;
    }

    private static Object invoke(String method, JSONObject args, String zid) throws JSONException, Rejected {
        switch (method) {
            case "VirtualGoods.getStartupData": {
                JSONObject answer = catalog();
                JSONObject config = config();
                answer.put("serverTime", iso(System.currentTimeMillis())).put("game_config", config)
                        .put("game_config_signature", sign(configText(config))).put("player", player(zid));
                return answer;
            }
            case "VirtualGoods.getUserState":
                return new JSONObject().put("player", player(zid));
            case "VirtualGoods.getCatalog":
                return catalog();
            case "VirtualGoods.getCurrenciesAndGoods": {
                JSONObject all = catalog();
                JSONObject answer = new JSONObject();
                for (String k : new String[] {"number_of_virtual_currencies", "codes", "singular_names", "plural_names", "goods", "last_goods_timestamp"}) {
                    if (all.has(k)) {
                        answer.put(k, all.get(k));
                    }
                }
                return answer;
            }
            case "VirtualGoods.createTransaction":
                return createTransaction(args, zid);
            case "VirtualGoods.recordEvents":
            case "VirtualGoods.setPlayerCounters":
            case "InAppPurchase.finish":
            case "InAppPurchase.recordFailure":
                Store.append("economy.calls." + method, args);
                return new JSONObject();
            case "InAppPurchase.screen":
                return new JSONObject().put("reject", item(args.optJSONObject("purchase")) == null);
            case "InAppPurchase.handle":
                Store.append("economy.calls." + method, args);
                return handle(args.optJSONObject("purchase"), zid);
            case "InAppPurchase.getTransactionHistory":
                return new JSONObject().put("player", new JSONObject().put("transactions", Store.array("economy.purchases." + zid)));
            default:
                throw new Rejected("404", "the stand-in does not serve " + method, null);
        }
    }

    private static JSONObject catalog() throws JSONException {
        JSONObject catalog = Store.object("economy.catalog");
        catalog = catalog == null ? new JSONObject() : catalog;
        for (String k : new String[] {"last_items_timestamp", "last_goods_timestamp", "catalog_version"}) {
            if (!catalog.has(k)) {
                catalog.put(k, "1");
            }
        }
        for (String k : new String[] {"codes", "singular_names", "plural_names", "categories", "campaigns", "experiments",
                "original_items", "override_items", "goods"}) {
            if (!catalog.has(k)) {
                catalog.put(k, new JSONArray());
            }
        }
        if (!catalog.has("number_of_virtual_currencies")) {
            catalog.put("number_of_virtual_currencies", catalog.getJSONArray("codes").length());
        }
        return catalog;
    }

    private static JSONObject config() {
        JSONObject config = Store.object("economy.gameConfig");
        return config == null ? new JSONObject() : config;
    }

    private static int currencies() throws JSONException {
        return catalog().optInt("number_of_virtual_currencies");
    }

    /** The kept player, with zeros for a new one. */
    private static JSONObject state(String zid) throws JSONException {
        JSONObject state = Store.object("economy.player." + zid);
        state = state == null ? new JSONObject() : state;
        JSONArray balance = state.optJSONArray("balance");
        balance = balance == null ? new JSONArray() : balance;
        while (balance.length() < currencies()) {
            balance.put(0);
        }
        state.put("balance", balance);
        if (!state.has("inventory")) {
            state.put("inventory", new JSONObject());
        }
        if (!state.has("inventory_expiries")) {
            state.put("inventory_expiries", new JSONObject());
        }
        return state;
    }

    /** The player as the client reads it, signed. */
    private static JSONObject player(String zid) throws JSONException {
        JSONObject state = state(zid);
        JSONArray balance = state.getJSONArray("balance");
        List<String> codes = sortedKeys(state.getJSONObject("inventory"));
        StringBuilder inventory = new StringBuilder();
        for (String code : codes) {
            inventory.append(inventory.length() == 0 ? "" : ",").append(code).append(',').append(state.getJSONObject("inventory").get(code));
        }
        StringBuilder expiries = new StringBuilder();
        for (String code : sortedKeys(state.getJSONObject("inventory_expiries"))) {
            expiries.append(expiries.length() == 0 ? "" : ",").append(code).append(',').append(state.getJSONObject("inventory_expiries").get(code));
        }
        return new JSONObject().put("zid", zid).put("track", state.optInt("track")).put("balance", balance)
                .put("real_balance", state.has("real_balance") ? state.get("real_balance") : new JSONArray(balance.toString()))
                .put("inventory", state.getJSONObject("inventory")).put("inventory_expiries", state.getJSONObject("inventory_expiries"))
                .put("active_cohorts", new JSONObject()).put("player_messages", new JSONObject())
                .put("balance_signature", sign(join(balance))).put("inventory_signature", sign(inventory.toString()))
                .put("inventory_expiries_signature", sign(expiries.toString()));
    }

    /** Applies amounts per currency and goods to the player; rejects (428) what would leave a balance below zero. */
    private static void apply(String zid, long[] amounts, JSONObject goods) throws JSONException, Rejected {
        JSONObject state = state(zid);
        JSONArray balance = state.getJSONArray("balance");
        boolean negativeAllowed = config().optBoolean("allow_negative_balances");
        JSONArray after = new JSONArray();
        for (int i = 0; i < balance.length(); i++) {
            long value = balance.getLong(i) + (i < amounts.length ? amounts[i] : 0);
            if (value < 0 && !negativeAllowed) {
                throw new Rejected("428", "not enough of currency " + i, new JSONObject().put("player", player(zid)));
            }
            after.put(value);
        }
        state.put("balance", after);
        JSONObject inventory = state.getJSONObject("inventory");
        for (Iterator<String> it = goods.keys(); it.hasNext(); ) {
            String good = it.next();
            inventory.put(good, inventory.optLong(good) + goods.getLong(good));
        }
        Store.put("economy.player." + zid, state);
    }

    private static JSONObject createTransaction(JSONObject args, String zid) throws JSONException, Rejected {
        JSONArray batch = args.optJSONArray("transactions");
        if (batch != null) {
            JSONArray answered = new JSONArray();
            for (int i = 0; i < batch.length(); i++) {
                JSONObject one;
                try {
                    one = transaction(batch.getJSONObject(i), zid).put("ok", true);
                } catch (Rejected rejected) {
                    one = new JSONObject().put("transaction_identifier", batch.getJSONObject(i).optString("transaction_identifier"))
                            .put("ok", false).put("error", rejected.getMessage());
                }
                answered.put(one);
            }
            return new JSONObject().put("player", player(zid)).put("virtual_transactions", answered);
        }
        JSONObject transaction = args.optJSONObject("transaction");
        if (transaction == null) {
            throw new Rejected("428", "no transaction", null);
        }
        if (transaction.has("coupon_code")) {
            String code = transaction.getString("coupon_code");
            Object coupon = Store.get("economy.coupon." + code);
            if (!(coupon instanceof JSONArray)) {
                throw new Rejected("428", "unknown coupon", new JSONObject().put("error_reason", "COUPON_CODE_INVALID"));
            }
            if (Store.get("economy.couponUsed." + code + "." + zid) != null) {
                throw new Rejected("428", "coupon used", new JSONObject().put("error_reason", "COUPON_CODE_USED_BY_PLAYER"));
            }
            long[] amounts = longs((JSONArray) coupon);
            apply(zid, amounts, new JSONObject());
            Store.put("economy.couponUsed." + code + "." + zid, true);
            Store.append("economy.transactions." + zid, transaction);
            JSONObject done = new JSONObject().put("transaction_identifier", transaction.optString("transaction_identifier"))
                    .put("occurred_at", transaction.optString("occurred_at")).put("reason", "coupon")
                    .put("virtual_currency_adjustments", coupon).put("good_adjustments", new JSONArray());
            return new JSONObject().put("player", player(zid)).put("virtual_transaction", done);
        }
        return transaction(transaction, zid);
    }

    private static JSONObject transaction(JSONObject transaction, String zid) throws JSONException, Rejected {
        long[] amounts = new long[currencies()];
        JSONObject goods = new JSONObject();
        if (transaction.has("processor_sku") || transaction.has("item_code")) {
            JSONObject item = item(transaction);
            if (item == null) {
                throw new Rejected("428", "no such item", new JSONObject().put("player", player(zid)));
            }
            int quantity = transaction.optInt("quantity", 1);
            int ordinal = transaction.optInt("virtual_currency_price_ordinal", 0);
            JSONArray prices = item.optJSONArray("virtual_prices");
            if (prices != null && ordinal < prices.length() && ordinal < amounts.length) {
                amounts[ordinal] -= prices.getLong(ordinal) * quantity;
            }
            addItem(item, quantity, amounts, goods);
        } else {
            long[] given = longs(transaction.optJSONArray("virtual_currency_adjustments"));
            System.arraycopy(given, 0, amounts, 0, Math.min(given.length, amounts.length));
            JSONArray goodAdjustments = transaction.optJSONArray("good_adjustments");
            for (int i = 0; goodAdjustments != null && i < goodAdjustments.length(); i++) {
                JSONObject entry = goodAdjustments.getJSONObject(i);
                for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
                    String good = it.next();
                    Object value = entry.get(good);
                    long qty = value instanceof JSONObject ? ((JSONObject) value).optLong("qty") : entry.optLong(good);
                    goods.put(good, goods.optLong(good) + qty);
                }
            }
        }
        apply(zid, amounts, goods);
        Store.append("economy.transactions." + zid, transaction);
        return answered(transaction.optString("transaction_identifier"), amounts, goods);
    }

    private static void addItem(JSONObject item, int quantity, long[] amounts, JSONObject goods) throws JSONException {
        long[] adjust = longs(item.optJSONArray("virtual_currency_adjustments"));
        for (int i = 0; i < adjust.length && i < amounts.length; i++) {
            amounts[i] += adjust[i] * quantity;
        }
        JSONArray goodAdjustments = item.optJSONArray("good_adjustments");
        for (int i = 0; goodAdjustments != null && i < goodAdjustments.length(); i++) {
            JSONObject entry = goodAdjustments.getJSONObject(i);
            for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
                String good = it.next();
                goods.put(good, goods.optLong(good) + entry.optLong(good) * quantity);
            }
        }
    }

    private static JSONObject answered(String id, long[] amounts, JSONObject goods) throws JSONException {
        JSONArray goodList = new JSONArray();
        StringBuilder goodText = new StringBuilder();
        for (Iterator<String> it = goods.keys(); it.hasNext(); ) {
            String good = it.next();
            if (goods.getLong(good) != 0) {
                goodList.put(new JSONObject().put(good, goods.getLong(good)));
                goodText.append(goodText.length() == 0 ? "" : ",").append(good).append(',').append(goods.getLong(good));
            }
        }
        JSONArray amountList = new JSONArray();
        for (long amount : amounts) {
            amountList.put(amount);
        }
        return new JSONObject().put("transaction_identifier", id).put("virtual_currency_adjustments", amountList)
                .put("good_adjustments", goodList)
                .put("transaction_verification_signature", sign(id + "---" + join(amountList) + "---" + goodText));
    }

    /** The catalog item a purchase names (processor_sku, else item_code). */
    private static JSONObject item(JSONObject purchase) throws JSONException {
        if (purchase == null) {
            return null;
        }
        JSONArray items = catalog().getJSONArray("original_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((purchase.has("processor_sku") && purchase.optString("processor_sku").equals(item.optString("processor_sku")))
                    || (!purchase.has("processor_sku") && purchase.optString("item_code").equals(item.optString("item_code")))) {
                return item;
            }
        }
        return null;
    }

    /** A real-money purchase with its store receipt: grants the item once per order, keeps it in the history. */
    private static JSONObject handle(JSONObject purchase, String zid) throws JSONException, Rejected {
        if (purchase == null || (purchase.optString("receipt_data").isEmpty() && purchase.optString("receipt_signature").isEmpty())) {
            throw new Rejected("428", "a purchase needs its store receipt", null);
        }
        // A store order is granted once: an order already held gets its earlier transaction back, the balance unchanged.
        String granted = "economy.purchase." + zid + "." + purchase.optString("transaction_identifier");
        if (Store.object(granted) != null) {
            return new JSONObject().put("transaction", Store.object(granted)).put("player", player(zid));
        }
        JSONObject item = item(purchase);
        if (item == null) {
            throw new Rejected("428", "no item for " + purchase.optString("processor_sku"), null);
        }
        long[] amounts = new long[currencies()];
        JSONObject goods = new JSONObject();
        addItem(item, purchase.optInt("quantity", 1), amounts, goods);
        apply(zid, amounts, goods);
        JSONObject transaction = answered(purchase.optString("transaction_identifier"), amounts, goods)
                .put("economy_digest", Reply.sha1Hex(purchase.toString()));
        Store.put(granted, transaction);
        Store.append("economy.purchases." + zid, new JSONObject().put("item_code", item.optString("item_code"))
                .put("occurred_at", purchase.optString("occurred_at")).put("transaction_identifier", purchase.optString("transaction_identifier"))
                .put("total_price_amount", purchase.optString("unit_price_amount", item.optString("unit_price_amount")))
                .put("total_price_currency_code", purchase.optString("unit_price_currency_code", item.optString("unit_price_currency_code")))
                .put("localized_total_price_amount", purchase.optString("localized_unit_price_amount", item.optString("localized_unit_price_amount")))
                .put("localized_total_price_currency_code", purchase.optString("localized_unit_price_currency_code", item.optString("localized_unit_price_currency_code")))
                .put("tracking_id", purchase.optString("tracking_id")));
        return new JSONObject().put("transaction", transaction).put("player", player(zid));
    }

    // ---------------------------------------------------------------- helpers

    private static long[] longs(JSONArray array) throws JSONException {
        long[] values = new long[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getLong(i);
        }
        return values;
    }

    private static String join(JSONArray array) throws JSONException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            text.append(i == 0 ? "" : ",").append(array.get(i));
        }
        return text.toString();
    }

    private static List<String> sortedKeys(JSONObject object) {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        return keys;
    }

    private static String configText(JSONObject config) throws JSONException {
        StringBuilder text = new StringBuilder();
        for (String k : sortedKeys(config)) {
            String value = new JSONArray().put(config.get(k)).toString();
            text.append(text.length() == 0 ? "" : ",").append(k).append(',').append(value, 1, value.length() - 1);
        }
        return text.toString();
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** HMAC-SHA256 hex of the text under the game secret; no secret kept means nothing verifies. */
    static String sign(String text) {
        String secret = Store.string("economy.secret");
        if (secret == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
