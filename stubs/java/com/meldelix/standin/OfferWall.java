// Stand-in for the offer wall's servers (balance, interstitial, the wall page).
package com.meldelix.standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer wall: {@code offerwall/balance/<vic>/<sid>} holds what a user earned and not yet took. GET
 * /api/balance/?vic&sid answers {"balance","seconds_valid"} (60 s, or {@code offerwall/secondsValid}); the same call with balance=n takes n and answers
 * "1" (or "0" when less is there). The wall page (/dispatch/...) lists the offers kept under
 * {@code offerwall/offers} ([{"name","amount"}]); following an offer's link (/api/complete/?vic&sid&amount)
 * credits it. geo.tp-cdn.com's /api/interstitial/v1/ answers {"url"} when {@code offerwall/interstitial/<vic>}
 * holds one, else {}.
 */
final class OfferWall {

    private OfferWall() {
    }

    static Reply serve(Call call) throws Exception {
        String vic = call.query.get("vic");
        String sid = call.query.get("sid");
        String key = "offerwall/balance/" + vic + "/" + sid;
        if (call.host.equals("geo.tp-cdn.com")) {
            if (!call.path.startsWith("/api/interstitial/v1")) {
                return null;
            }
            String url = Store.string("offerwall/interstitial/" + vic);
            return Reply.json(200, (url == null ? new JSONObject() : new JSONObject().put("url", url)).toString());
        }
        if (call.path.startsWith("/api/balance")) {
            synchronized (Store.lock()) {
                Object kept = Store.get(key);
                int balance = kept instanceof Number ? ((Number) kept).intValue() : 0;
                if (call.query.containsKey("balance")) {
                    int take = Integer.parseInt(call.query.get("balance"));
                    if (take > balance) {
                        return Reply.text(200, "0");
                    }
                    Store.put(key, balance - take);
                    return Reply.text(200, "1");
                }
                return Reply.json(200, new JSONObject().put("balance", balance).put("seconds_valid", Store.get("offerwall/secondsValid") instanceof Number
                        ? ((Number) Store.get("offerwall/secondsValid")).intValue() : 60).toString());
            }
        }
        if (call.path.startsWith("/api/complete")) {
            synchronized (Store.lock()) {
                Object kept = Store.get(key);
                int balance = kept instanceof Number ? ((Number) kept).intValue() : 0;
                Store.put(key, balance + Integer.parseInt(call.query.get("amount")));
            }
            return new Reply(200, "<html><body>Offer completed</body></html>".getBytes("UTF-8"), "text/html; charset=utf-8");
        }
        if (call.path.startsWith("/dispatch")) {
            JSONArray offers = Store.array("offerwall/offers");
            StringBuilder page = new StringBuilder("<html><body><h1>Offers</h1><ul>");
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                page.append("<li><a href=\"/api/complete/?vic=").append(vic).append("&sid=").append(sid)
                        .append("&amount=").append(offer.optInt("amount")).append("\">").append(offer.optString("name"))
                        .append(" (").append(offer.optInt("amount")).append(")</a></li>");
            }
            page.append("</ul></body></html>");
            return new Reply(200, page.toString().getBytes("UTF-8"), "text/html; charset=utf-8");
        }
        return null;
    }
}
