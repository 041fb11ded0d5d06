package com.meldelix.sdk.installtracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class InstallTracker$InstallTrackerTask {
    final InstallTracker installTracker;
    private String mMethod;
    private String mParams;
    private ResponseListener<InstallTrackerResponse> mListener;
    
    InstallTracker$InstallTrackerTask(InstallTracker paramInstallTracker, String paramString1, String paramString2, ResponseListener paramResponseListener) {
        this.installTracker = paramInstallTracker;
        this.mMethod = paramString1;
        this.mParams = paramString2;
        this.mListener = paramResponseListener;
    }
    
    /**
     * Sends one POST and reports the outcome through the listener. The returned response is null
     * when the entity cannot be encoded or an exception is caught before the request completes.
     */
    protected HttpResponse doInBackground(Void... paramVarArgs) {
        HttpResponse localHttpResponse = null;
        Object localObject1 = new JSONObject();
        Object localObject2 = new HttpPost(installTracker.getUrl());
        Object localObject3 = new ArrayList();
        // The envelope has method "a", params "al", a request id in whole seconds since the epoch,
        // and "sn" set to 24. For example, a time of 1,700,000,000,123 ms gives an id of
        // 1,700,000,000.
        try {
            ((JSONObject) localObject1).put("a", this.mMethod);
            ((JSONObject) localObject1).put("al", this.mParams);
            ((JSONObject) localObject1).put("id", System.currentTimeMillis() / 1000L);
            ((JSONObject) localObject1).put("ai", this.installTracker.mAppId);
            ((JSONObject) localObject1).put("sn", 24);
            ((List<BasicNameValuePair>) localObject3).add(new BasicNameValuePair("v", String.valueOf("1.1")));
            ((List<BasicNameValuePair>) localObject3).add(new BasicNameValuePair("p", localObject1.toString()));
            UrlEncodedFormEntity localEntity;
            try {
                localEntity = new UrlEncodedFormEntity((List<BasicNameValuePair>) localObject3);
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                this.mListener.onError(600, "Encoding exception on request: " + localUnsupportedEncodingException.toString(), new InstallTrackerResponse());
                return localHttpResponse;
            }
            ((HttpPost) localObject2).setEntity(localEntity);
            // The read timeout is 30 s and the connect timeout is 10 s. Expect-continue is
            // disabled so the body is sent with the headers.
            localObject3 = new BasicHttpParams();
            HttpProtocolParams.setVersion((HttpParams) localObject3, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset((HttpParams) localObject3, "ISO-8859-1");
            HttpProtocolParams.setUseExpectContinue((HttpParams) localObject3, false);
            HttpConnectionParams.setSoTimeout((HttpParams) localObject3, 30000);
            HttpConnectionParams.setConnectionTimeout((HttpParams) localObject3, 10000);
            SchemeRegistry localSchemeRegistry = new SchemeRegistry();
            localSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            localSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // A fresh connection manager and client are built for every request, so no connection
            // pool is shared between calls.
            ThreadSafeClientConnManager localObject4 = new ThreadSafeClientConnManager((HttpParams) localObject3, localSchemeRegistry);
            localHttpResponse = new DefaultHttpClient((ClientConnectionManager) localObject4, (HttpParams) localObject3).execute((HttpUriRequest) localObject2);
            // A 2xx status is parsed as JSON and passed to onSuccess, even when "result" is not
            // "success". Callers must still check isSuccess.
            if ((localHttpResponse == null) || ((localHttpResponse.getStatusLine().getStatusCode() >= 200) && (localHttpResponse.getStatusLine().getStatusCode() < 300))) {
                try {
                    localObject2 = new InstallTrackerResponse(EntityUtils.toString(localHttpResponse.getEntity()));
                    this.mListener.onSuccess(localHttpResponse.getStatusLine().getStatusCode(), (InstallTrackerResponse) localObject2);
                } catch (NullPointerException localNullPointerException) {
                    // An unreadable or non-JSON body is reported with the internal error code 600
                    // instead of the HTTP status.
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, localNullPointerException.getMessage(), new InstallTrackerResponse());
                } catch (IOException localIOException) {
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, localIOException.getMessage(), new InstallTrackerResponse());
                } catch (ParseException localParseException) {
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, localParseException.getMessage(), new InstallTrackerResponse());
                } catch (JSONException localJSONException) {
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, localJSONException.getMessage(), new InstallTrackerResponse());
                }
            } else {
                // For a non-2xx status, the status line and the parsed body go to onError. A body
                // that is not JSON throws and ends in the JSONException handler.
                localObject1 = new InstallTrackerResponse(EntityUtils.toString(localHttpResponse.getEntity()));
                this.mListener.onError(localHttpResponse.getStatusLine().getStatusCode(), localHttpResponse.getStatusLine().toString(), (InstallTrackerResponse) localObject1);
            }
        } catch (ClientProtocolException localClientProtocolException) {
            this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, localClientProtocolException.getMessage(), new InstallTrackerResponse());
        } catch (IOException localIOException) {
            this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, localIOException.getMessage(), new InstallTrackerResponse());
        } catch (JSONException localJSONException) {
            this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, localJSONException.getMessage(), new InstallTrackerResponse());
        }
        return localHttpResponse;
    }
}
