// Stand-in for the Twitter API the app posts to (OAuth 1.0a sign-in, status with media).
package com.meldelix.standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * OAuth 1.0a as the app signs it (HMAC-SHA1, key = consumer secret & token secret; consumers kept under
 * {@code twitter/consumer/<key>} = secret, "draw2-android" by default with the app's secret). Request tokens
 * ({@code twitter/request/<token>}) are authorized by the /oauth/authorize page, whose link redirects to the
 * callback with a verifier; access tokens ({@code twitter/access/<token>}) then post statuses
 * ({@code twitter/statuses}: text, media size, screen name). A bad signature gets 401.
 */
final class Twitter {

    private Twitter() {
    }

    static Reply serve(Call call) throws Exception {
        String path = call.path;
        if (path.equals("/oauth/authorize")) {
            String token = call.query.get("oauth_token");
            JSONObject request = Store.object("twitter/request/" + token);
            if (request == null) {
                return Reply.text(404, "unknown request token");
            }
            // The verifier is issued as soon as the page is fetched, with no sign-in or consent
            // step, unlike Twitter, which first asks the user to log in and approve the app.
            String verifier = Store.newToken().substring(0, 8);
            Store.put("twitter/request/" + token, request.put("verifier", verifier));
            String back = request.optString("callback") + (request.optString("callback").contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier;
            return new Reply(200, ("<html><body><a id=\"allow\" href=\"" + back + "\">Authorize app</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
        Map<String, String> oauth = oauthHeader(call.header("Authorization"));
        String consumer = oauth.get("oauth_consumer_key");
        String consumerSecret = Store.string("twitter/consumer/" + consumer);
        if (consumerSecret == null && "draw2-android".equals(consumer)) {
            consumerSecret = "draw2-android-secret";
        }
        if (consumerSecret == null) {
            return Reply.text(401, "unknown consumer");
        }
        String token = oauth.get("oauth_token");
        String tokenSecret = "";
        JSONObject access = token == null ? null : Store.object("twitter/access/" + token);
        JSONObject request = token == null ? null : Store.object("twitter/request/" + token);
        if (access != null) {
            tokenSecret = access.optString("secret");
        } else if (request != null) {
            tokenSecret = request.optString("secret");
        }
        // Only the signature is checked here: oauth_timestamp and oauth_nonce are never compared
        // with the clock, whereas Twitter rejects requests whose timestamp is too far off.
        if (!signature(call, oauth, consumerSecret, tokenSecret).equals(oauth.get("oauth_signature"))) {
            return Reply.text(401, "bad signature");
        }
        switch (path) {
            case "/oauth/request_token": {
                String newToken = Store.newToken();
                String secret = Store.newToken();
                Store.put("twitter/request/" + newToken, new JSONObject().put("secret", secret)
                        .put("callback", oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob"));
                return Reply.text(200, "oauth_token=" + newToken + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            }
            case "/oauth/access_token": {
                if (request == null || !request.optString("verifier").equals(oauth.get("oauth_verifier"))) {
                    return Reply.text(401, "request token not authorized");
                }
                Store.put("twitter/request/" + token, null);
                String newToken = Store.newToken();
                String secret = Store.newToken();
                String screenName = "standin_user" + Store.next("twitterUser");
                Store.put("twitter/access/" + newToken, new JSONObject().put("secret", secret).put("screen_name", screenName));
                // The reply carries no user_id, which Twitter's access token reply includes beside
                // screen_name.
                return Reply.text(200, "oauth_token=" + newToken + "&oauth_token_secret=" + secret + "&screen_name=" + screenName);
            }
            case "/1.1/statuses/update_with_media.json":
            case "/1.1/statuses/update.json": {
                if (access == null) {
                    return Reply.text(401, "no access token");
                }
                byte[] media = call.form.get("media[]");
                String text = call.form("status");
                // Both paths take media as optional and store every status, even one repeating
                // earlier text, whereas Twitter requires media on update_with_media and refuses
                // duplicate statuses.
                long id = Store.next("tweet");
                JSONObject tweet = new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
                        .put("media_size", media == null ? 0 : media.length)
                        .put("user", new JSONObject().put("screen_name", access.optString("screen_name")));
                Store.append("twitter/statuses", tweet);
                return Reply.json(200, tweet.toString());
            }
            default:
                return null;
        }
    }

    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> values = new TreeMap<String, String>();
        if (header == null || !header.startsWith("OAuth ")) {
            return values;
        }
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                values.put(part.substring(0, eq).trim(), Call.decode(part.substring(eq + 1).trim().replace("\"", "")));
            }
        }
        return values;
    }

    /** The signature base string (method, URL, sorted encoded parameters) signed with HMAC-SHA1. */
    static String signature(Call call, Map<String, String> oauth, String consumerSecret, String tokenSecret) throws Exception {
        List<String> params = new ArrayList<String>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
            }
        }
        for (Map.Entry<String, String> e : call.query.entrySet()) {
            params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        String type = call.header("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            for (String k : call.form.keySet()) {
                params.add(encode(k) + "=" + encode(call.form(k)));
            }
        }
        Collections.sort(params);
        String url = (call.secure ? "https://" : "http://") + call.host + call.path;
        String base = call.method + "&" + encode(url) + "&" + encode(String.join("&", params));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }

    static String encode(String text) throws Exception {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
