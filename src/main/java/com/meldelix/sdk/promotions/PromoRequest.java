/*
 * send starts a named background thread that runs post. post builds the request, sends it and
 * hands the outcome to reply. It puts zid, snId, gameId, clientId and any app-presence data into a
 * params object, nests that object's JSON text in an envelope, and posts the envelope as a form
 * field to the chosen server. reply always delivers on the main looper and calls one of onSuccess
 * or onFailure.
 */
package com.meldelix.sdk.promotions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One call to the promotions service for a user of a game. The request carries what PromoManager
 * knows of the promoted apps on this device; the answer's "appPresence" goes back to PromoManager,
 * and the answer itself to the PromoResponse, on the main thread. An answer whose "result" is not
 * "success" is a failure.
 */
public class PromoRequest {
    private static final String TAG = "PromoRequest";
    /**
     * Code reported when post throws; it lies outside the 100-599 HTTP status range, so a handler
     * can tell it from a server status.
     */
    private static final int INTERNAL_ERROR = 600;

    /**
     * Each name becomes the action sent as "promo." plus the name, e.g. "promo.getMMS".
     */
    public enum PromoRequestType {
        getMMS
    }

    /**
     * Servers a request can target, each with its endpoint URL; promoServerProd is the default.
     */
    public enum PromoDAPIServer {
        promoServerProd("https://dapi.example");

        private final String mUrl;

        PromoDAPIServer(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final Context mContext;
    private final PromoRequestType mType;
    private final String mZid;
    private final int mSnId;
    private final long mGameId;
    private final int mClientId;
    private PromoDAPIServer mServer = PromoDAPIServer.promoServerProd;

    public PromoRequest(Context context, PromoRequestType type, String zid, int snId, long gameId, int clientId) {
        // Only the application context is kept, so a request never holds on to an activity.
        mContext = context.getApplicationContext();
        mType = type;
        mZid = zid;
        mSnId = snId;
        mGameId = gameId;
        mClientId = clientId;
    }

    /**
     * post reads mServer on the background thread, so the server should be set before send.
     */
    public void setServer(PromoDAPIServer server) {
        mServer = server;
    }

    /**
     * Whether an app installed on this device can open the promoted app's play URL.
     */
    public static boolean canAppHandlePlayUrl(Context context, String playUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
        // True when at least one activity matches ACTION_VIEW for the parsed URL; flag 0 applies
        // no extra filter to the match.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Returns at once and the answer comes later through the handler; each call starts its own
     * thread, so two calls send two requests.
     */
    public void send(final PromoResponse handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler);
            }
        }, TAG).start();
    }

    private void post(PromoResponse handler) {
        try {
            JSONObject params = new JSONObject();
            params.put("zid", mZid);
            params.put("snId", mSnId);
            params.put("gameId", mGameId);
            params.put("clientId", mClientId);
            // The key is sent only when PromoManager has app-presence data; otherwise it is left
            // out.
            JSONObject appPresence = PromoManager.getInstance(mContext).getJsonObjectFromAppPresence();
            if (appPresence != null) {
                params.put("appPresence", appPresence);
            }
            JSONObject envelope = new JSONObject();
            // params travels as a JSON string under "al", not as a nested object.
            envelope.put("a", "promo." + mType.name());
            envelope.put("al", params.toString());
            // Current time in whole seconds, e.g. 12345678 ms becomes 12345.
            envelope.put("id", System.currentTimeMillis() / 1000L);
            envelope.put("ai", String.valueOf(mGameId));
            envelope.put("sn", mSnId);
            // The body is v=1.1 plus one field p holding the URL-encoded envelope; both the
            // encoding and the bytes use UTF-8.
            byte[] form = ("v=1.1&p=" + URLEncoder.encode(envelope.toString(), "UTF-8")).getBytes("UTF-8");

            HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getUrl()).openConnection();
            // 10 s to connect and 30 s to read, so a stalled server ends in the exception branch
            // rather than blocking the thread for good.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // setDoOutput(true) makes the connection a POST, and writing the stream sends the
            // form.
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();
            int status = connection.getResponseCode();
            // Any status outside 200-299, e.g. 404 or 503, fails with that status and the reason
            // phrase; the body is not read.
            if (status < 200 || status >= 300) {
                reply(handler, null, status, connection.getResponseMessage());
                return;
            }
            String body = read(connection.getInputStream());
            JSONObject answer = new JSONObject(body);
            // Even with status 200, a missing or non-"success" result fails; the message is "msg"
            // or, when that is absent, the whole body.
            if (!"success".equals(answer.optString("result"))) {
                reply(handler, null, status, answer.optString("msg", body));
                return;
            }
            // Presence data is stored only on success; a missing "appPresence" is passed on as
            // null.
            PromoManager.getInstance(mContext).setAppPresenceData(answer.optJSONObject("appPresence"));
            reply(handler, answer, status, null);
        } catch (Exception e) {
            Log.e(TAG, "promo request failed", e);
            reply(handler, null, INTERNAL_ERROR, e.toString());
        }
    }

    /**
     * Reads until read returns -1, then closes the stream and decodes the collected bytes as
     * UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * A non-null answer means success; errorCode and errorMessage are used only when answer is
     * null.
     */
    private void reply(final PromoResponse handler, final JSONObject answer, final int errorCode, final String errorMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    handler.onSuccess(answer, mType);
                } else {
                    handler.onFailure(errorCode, errorMessage, mType);
                }
            }
        });
    }
}
