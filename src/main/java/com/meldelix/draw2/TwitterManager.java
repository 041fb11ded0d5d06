/*
 * connect moves to a worker thread, where requestAuthorization gets a request token, keeps it in
 * fields and opens the sign-in activity on the main thread. handleAuthResult then trades the
 * returned verifier and that stored request token for an access token, saved in preferences as
 * token and secret. postTweet signs with that saved pair. The request token lives only in memory,
 * so both sign-in steps must run on the same instance and in that order. Every network request
 * goes through call, which signs it with HMAC-SHA1.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.meldelix.draw2.activity.SMTwitterOAuthActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The user's Twitter connection: OAuth 1.0a sign-in through SMTwitterOAuthActivity (request code
 * 123), the access token kept in preferences, and posting a drawing. The service's base URL and
 * the app's consumer credentials are settings.
 */
public class TwitterManager {
    public static final int AUTH_REQUEST_CODE = 123;
    private static final String PREFS_NAME = "twitter";

    private final Context context;
    /**
     * Written by requestAuthorization on a worker thread and read by fetchAccessToken, always
     * under this object's lock.
     */
    private String requestToken;
    private String requestTokenSecret;

    public TwitterManager() {
        this.context = SomethingApplication.getAppContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String baseUrl() {
        return context.getString(R.string.twitter_api_base);
    }

    /**
     * Only the token entry is checked; the secret is not.
     */
    public boolean isAuthorized() {
        return prefs().getString("token", null) != null;
    }

    /**
     * Starts the sign-in: gets a request token and opens the service's authorize page. The result
     * comes back to the activity's onActivityResult under request code 123. Runs the request on a
     * worker thread.
     */
    public void connect(Activity activity) {
        SomethingApplication.getWorkerHandler().post(new TwitterConnectTask(this, activity));
    }

    /**
     * Runs on the worker thread posted by connect, because it does network I/O.
     */
    void requestAuthorization(final Activity activity) {
        final Intent intent = new Intent(activity, SMTwitterOAuthActivity.class);
        try {
            // The request-token step has no token yet, so it is signed with an empty token secret.
            // The callback value comes from resources.
            Map<String, String> answer = call("POST", "/oauth/request_token", null, null,
                    oauthParams("oauth_callback", context.getString(R.string.twitter_callback)), null, null);
            synchronized (this) {
                requestToken = answer.get("oauth_token");
                requestTokenSecret = answer.get("oauth_token_secret");
            }
            // The token is percent-encoded into the authorize URL; for example, "ab c" becomes
            // "ab%20c".
            intent.putExtra("URL", baseUrl() + "/oauth/authorize?oauth_token=" + encode(requestToken));
        } catch (Exception e) {
            ErrorReporter.log("Twitter request token failed: " + e);
        }
        // The activity must be started on the main thread, so the start is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
            }
        });
    }

    /**
     * Finishes the sign-in with the verifier the authorize page gave back, on a worker thread; the
     * callback hears on the main thread whether an access token was had.
     */
    public void handleAuthResult(final Intent data, final ChangeCallback callback) {
        // The token exchange is network I/O, so it runs on the worker thread. Only the callback
        // returns to the main thread.
        SomethingApplication.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                final boolean connected = fetchAccessToken(data);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChanged(connected);
                    }
                });
            }
        });
    }

    private boolean fetchAccessToken(Intent data) {
        boolean connected = false;
        // Null data or a missing verifier gives false without any network call.
        String verifier = data == null ? null : data.getStringExtra("oauth_verifier");
        if (verifier != null) {
            try {
                String token;
                String secret;
                // The pair is copied under the lock, because requestAuthorization writes it from
                // another run.
                synchronized (this) {
                    token = requestToken;
                    secret = requestTokenSecret;
                }
                Map<String, String> answer = call("POST", "/oauth/access_token", token, secret,
                        oauthParams("oauth_verifier", verifier), null, null);
                // Counts as connected only when the answer carries oauth_token; the secret is
                // stored as returned.
                if (answer.get("oauth_token") != null) {
                    prefs().edit().putString("token", answer.get("oauth_token"))
                            .putString("secret", answer.get("oauth_token_secret")).commit();
                    connected = true;
                }
            } catch (Exception e) {
                ErrorReporter.log("Twitter access token failed: " + e);
            }
        }
        return connected;
    }

    public void disconnect() {
        // Removes both token and secret, so isAuthorized is false afterwards. The in-memory
        // request token is left as it is.
        prefs().edit().clear().commit();
    }

    /**
     * Posts the text with the picture. Needs a connected user; a failure is only logged.
     */
    public void postTweet(String message, File picture) {
        // Returns silently when no access token is stored.
        if (!isAuthorized()) {
            return;
        }
        try {
            // The whole picture is read into memory before the request is sent.
            byte[] media = picture == null ? null : readAll(new FileInputStream(picture));
            call("POST", "/1.1/statuses/update_with_media.json", prefs().getString("token", null),
                    prefs().getString("secret", null), oauthParams(null, null), message, media);
        } catch (Exception e) {
            ErrorReporter.log("Tweet failed: " + e);
        }
    }

    private Map<String, String> oauthParams(String extraKey, String extraValue) {
        // The TreeMap keeps keys sorted, which gives the sorted parameter order that the signature
        // base string needs. The header then lists them in the same order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("oauth_consumer_key", context.getString(R.string.twitter_consumer_key));
        // A fresh random nonce is made for every request, and the timestamp is in whole seconds.
        params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        params.put("oauth_version", "1.0");
        // The extra pair, such as oauth_callback or oauth_verifier, becomes a signed parameter
        // like the rest.
        if (extraKey != null) {
            params.put(extraKey, extraValue);
        }
        return params;
    }

    /**
     * Sends a signed request. A status text goes as a multipart form with the media; the form
     * fields of a token answer are returned as a map.
     */
    private Map<String, String> call(String method, String path, String token, String tokenSecret,
            Map<String, String> oauth, String status, byte[] media) throws Exception {
        String url = baseUrl() + path;
        // The token is added before the base string is built, so it is signed. This changes the
        // caller's map.
        if (token != null) {
            oauth.put("oauth_token", token);
        }
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            // For example, {a=1, b=2} becomes "a=1&b=2": the first pair gets no leading ampersand.
            base.append(base.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        // Joins method, encoded URL and encoded parameter string with ampersands. The URL is the
        // base URL plus the path, with no query.
        String signatureBase = method + "&" + encode(url) + "&" + encode(base.toString());
        // The signing key is the encoded consumer secret, an ampersand and the encoded token
        // secret. For the request-token step, nothing follows the ampersand.
        String key = encode(context.getString(R.string.twitter_consumer_secret)) + "&" + (tokenSecret == null ? "" : encode(tokenSecret));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        // The signature is added only after the base string is built, so it signs everything but
        // itself and still goes into the header.
        oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(signatureBase.getBytes("UTF-8")), Base64.NO_WRAP));
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            // "OAuth " is six characters long, so only the first pair skips the comma, as in OAuth
            // a="1", b="2".
            header.append(header.length() == 6 ? "" : ", ").append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", header.toString());
        connection.setDoOutput(true);
        // A boundary taken from the clock in hex, so it is unlikely to occur inside the form.
        String boundary = "----draw2" + Long.toHexString(System.nanoTime());
        connection.setRequestProperty("Content-Type", status == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        // The form fields are sent only in the body; only the oauth parameters go into the
        // signature. Token requests send an empty form body.
        if (status != null) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\n" + status + "\r\n").getBytes("UTF-8"));
            // The picture is written only inside the multipart form, so a null status sends
            // neither text nor picture.
            if (media != null) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media[]\"; filename=\"drawing.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                out.write(media);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        out.close();
        // For example, 200 or 201 pass, while 302 or 401 throw.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode() + " for " + path);
        }
        String body = new String(readAll(connection.getInputStream()), "UTF-8");
        Map<String, String> answer = new TreeMap<String, String>();
        // A leading "?" lets Uri parse the form body as a query, so
        // "oauth_token=t&oauth_token_secret=s" gives {oauth_token=t, oauth_token_secret=s}.
        // postTweet ignores the result.
        Uri parsed = Uri.parse("?" + body);
        for (String name : parsed.getQueryParameterNames()) {
            answer.put(name, parsed.getQueryParameter(name));
        }
        return answer;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which stops the loop.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes spaces as "+", leaves "*" alone and escapes "~". The replacements
            // turn these into %20, %2A and a plain tilde, so "a b*~" becomes "a%20b%2A~". Null
            // encodes as an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            // UTF-8 is always supported, so this path is wrapped in an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
