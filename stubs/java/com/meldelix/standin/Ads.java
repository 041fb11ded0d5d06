// Stand-in for the ad engine server (selectAds, report, attributes).
package com.meldelix.standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad engine's DAPI methods, whatever the plugin name: selectAds answers, for each slot asked, the adSlot
 * stored under {@code ads/slot/<name>} (a JSON object, or an array of line items), each line item with a fresh
 * impressionId unless it has one, or an error entry ("no ad") when a slot has none; each request is kept under
 * {@code ads/selects}; report keeps the events ({@code ads/reports}); setAttributes and getAttributes keep and
 * answer the caller's attributes ({@code ads/attributes/<zid or app>}).
 */
final class Ads {

    static final Object NOT_ADS = new Object();

    private Ads() {
    }

    static Object invoke(String plugin, String name, JSONObject args, Dapi.Who who) throws JSONException {
        String owner = who.zid != null ? who.zid : "app-" + who.appId;
        switch (name) {
            case "selectAds": {
                JSONArray slots = args.optJSONArray("adSlotNames");
                JSONArray filled = new JSONArray();
                JSONArray errors = new JSONArray();
                for (int i = 0; slots != null && i < slots.length(); i++) {
                    String slot = slots.getString(i);
                    Object seeded = Store.get("ads/slot/" + slot);
                    JSONObject adSlot = null;
                    if (seeded instanceof JSONArray && ((JSONArray) seeded).length() > 0) {
                        adSlot = new JSONObject().put("lineItems", seeded).put("height", 0).put("width", 0);
                    } else if (seeded instanceof JSONObject) {
                        adSlot = (JSONObject) seeded;
                    }
                    if (adSlot != null) {
                        JSONArray lineItems = adSlot.optJSONArray("lineItems");
                        for (int j = 0; lineItems != null && j < lineItems.length(); j++) {
                            JSONObject lineItem = lineItems.optJSONObject(j);
                            if (lineItem != null && !lineItem.has("impressionId")) {
                                lineItem.put("impressionId", "imp" + Store.next("impression"));
                            }
                        }
                        filled.put(adSlot.put("name", slot));
                    } else {
                        errors.put(new JSONObject().put("adSlotName", slot).put("description", "no ad")
                                .put("unfulfilledCause", "1").put("backoffSeconds", 0));
                    }
                }
                Store.append("ads/selects", new JSONObject().put("owner", owner).put("args", args));
                return new JSONObject().put("adSlots", filled).put("errors", errors);
            }
            case "report": {
                JSONArray events = args.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    Store.append("ads/reports", events.get(i));
                }
                return new JSONObject();
            }
            case "setAttributes":
            case "getAttributes":
                synchronized (Store.lock()) {
                    JSONObject attributes = Store.object("ads/attributes/" + owner);
                    if (attributes == null) {
                        attributes = new JSONObject();
                    }
                    JSONObject given = args.optJSONObject("attributes");
                    if (name.equals("setAttributes")) {
                        for (Iterator<String> it = given == null ? new JSONObject().keys() : given.keys(); it.hasNext(); ) {
                            String key = it.next();
                            attributes.put(key, given.get(key));
                        }
                        Store.put("ads/attributes/" + owner, attributes);
                        return new JSONObject();
                    }
                    JSONArray asked = args.optJSONArray("attributes");
                    JSONObject answer = new JSONObject();
                    for (Iterator<String> it = attributes.keys(); it.hasNext(); ) {
                        String key = it.next();
                        boolean wanted = asked == null;
                        for (int i = 0; asked != null && i < asked.length(); i++) {
                            wanted |= asked.optString(i).equals(key);
                        }
                        if (wanted) {
                            answer.put(key, String.valueOf(attributes.get(key)));
                        }
                    }
                    return new JSONObject().put("attributes", answer);
                }
            default:
                return NOT_ADS;
        }
    }
}
