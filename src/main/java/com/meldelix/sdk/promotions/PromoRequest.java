package com.meldelix.sdk.promotions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One call to the promotions service for a user of a game. The request carries what PromoManager
 * knows of the promoted apps on this device; the answer's "appPresence" goes back to PromoManager,
 * and the answer itself to the PromoResponse, on the main thread. An answer whose "result" is not
 * "success" is a failure.
 */
public class PromoRequest {
    private static final String TAG = "PromoRequest";
    private static final int INTERNAL_ERROR = 600;

    public enum PromoRequestType {
        getMMS
    }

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
        mContext = context.getApplicationContext();
        mType = type;
        mZid = zid;
        mSnId = snId;
        mGameId = gameId;
        mClientId = clientId;
    }

    public void setServer(PromoDAPIServer server) {
        mServer = server;
    }

    /**
     * Whether an app installed on this device can open the promoted app's play URL.
     */
    public static boolean canAppHandlePlayUrl(Context context, String playUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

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
            JSONObject appPresence = PromoManager.getInstance(mContext).getJsonObjectFromAppPresence();
            if (appPresence != null) {
                params.put("appPresence", appPresence);
            }
            JSONObject envelope = new JSONObject();
            envelope.put("a", "promo." + mType.name());
            envelope.put("al", params.toString());
            envelope.put("id", System.currentTimeMillis() / 1000L);
            envelope.put("ai", String.valueOf(mGameId));
            envelope.put("sn", mSnId);
            List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
            form.add(new BasicNameValuePair("v", "1.1"));
            form.add(new BasicNameValuePair("p", envelope.toString()));

            HttpPost httpPost = new HttpPost(mServer.getUrl());
            httpPost.setEntity(new UrlEncodedFormEntity(form));
            DefaultHttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
            HttpResponse response = client.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity());
            if (status < 200 || status >= 300) {
                reply(handler, null, status, response.getStatusLine().toString());
                return;
            }
            JSONObject answer = new JSONObject(body);
            if (!"success".equals(answer.optString("result"))) {
                reply(handler, null, status, answer.optString("msg", body));
                return;
            }
            PromoManager.getInstance(mContext).setAppPresenceData(answer.optJSONObject("appPresence"));
            reply(handler, answer, status, null);
        } catch (Exception e) {
            Log.e(TAG, "promo request failed", e);
            reply(handler, null, INTERNAL_ERROR, e.toString());
        }
    }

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
