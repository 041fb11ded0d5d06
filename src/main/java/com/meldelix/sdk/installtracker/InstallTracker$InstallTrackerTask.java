/*
 * Sends one form-encoded POST to the owning InstallTracker's URL and reports the outcome through
 * the listener given at construction. doInBackground wraps the method name, parameter string, a
 * seconds timestamp and the tracker's app id in a JSON envelope, posts it, and parses the reply
 * body as JSON into an InstallTrackerResponse. A 2xx status reaches onSuccess, while other
 * statuses and encoding, transport or JSON failures reach onError. Each call builds its own client
 * and connection manager.
 */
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
    
    /**
     * The listener is stored raw and used as a ResponseListener of InstallTrackerResponse; its
     * callbacks run on whatever thread runs doInBackground.
     */
    InstallTracker$InstallTrackerTask(InstallTracker installTracker, String method, String params, ResponseListener listener) {
        this.installTracker = installTracker;
        this.mMethod = method;
        this.mParams = params;
        this.mListener = listener;
    }
    
    /**
     * Returns the raw HttpResponse, or null when encoding failed or the request threw first; the
     * parsed result reaches callers only through the listener.
     */
    protected HttpResponse doInBackground(Void... params) {
        HttpResponse response = null;
        // Variables change type midway: postOrResponse holds the HttpPost and later the parsed
        // success response, and formOrParams holds the form pairs and later the connection
        // parameters.
        Object envelope = new JSONObject();
        Object postOrResponse = new HttpPost(installTracker.getUrl());
        Object formOrParams = new ArrayList();
        // The id key is the current time in whole seconds, e.g. 5999 ms gives 5; the envelope is
        // sent serialized as form field p beside field v.
        try {
            ((JSONObject) envelope).put("a", this.mMethod);
            ((JSONObject) envelope).put("al", this.mParams);
            ((JSONObject) envelope).put("id", System.currentTimeMillis() / 1000L);
            ((JSONObject) envelope).put("ai", this.installTracker.mAppId);
            ((JSONObject) envelope).put("sn", 24);
            ((List<BasicNameValuePair>) formOrParams).add(new BasicNameValuePair("v", String.valueOf("1.1")));
            ((List<BasicNameValuePair>) formOrParams).add(new BasicNameValuePair("p", envelope.toString()));
            UrlEncodedFormEntity entity;
            try {
                entity = new UrlEncodedFormEntity((List<BasicNameValuePair>) formOrParams);
            } catch (UnsupportedEncodingException e) {
                // Encoding failure reports code 600 with an empty response and returns null
                // without sending anything.
                this.mListener.onError(600, "Encoding exception on request: " + e.toString(), new InstallTrackerResponse());
                return response;
            }
            ((HttpPost) postOrResponse).setEntity(entity);
            // The socket waits 30 s for data and 10 s to connect, and Expect: 100-continue is off
            // so the body goes out with the headers.
            formOrParams = new BasicHttpParams();
            HttpProtocolParams.setVersion((HttpParams) formOrParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset((HttpParams) formOrParams, "ISO-8859-1");
            HttpProtocolParams.setUseExpectContinue((HttpParams) formOrParams, false);
            HttpConnectionParams.setSoTimeout((HttpParams) formOrParams, 30000);
            HttpConnectionParams.setConnectionTimeout((HttpParams) formOrParams, 10000);
            // Plain sockets on port 80 and SSL on port 443 let the URL use either scheme.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager((HttpParams) formOrParams, schemeRegistry);
            response = new DefaultHttpClient((ClientConnectionManager) connectionManager, (HttpParams) formOrParams).execute((HttpUriRequest) postOrResponse);
            // Only a status from 200 to 299 counts as success, so 200 goes to onSuccess and 404 or
            // 500 to onError.
            if ((response == null) || ((response.getStatusLine().getStatusCode() >= 200) && (response.getStatusLine().getStatusCode() < 300))) {
                try {
                    // A body that is not JSON is caught below and turns into onError with code 600
                    // instead of onSuccess.
                    postOrResponse = new InstallTrackerResponse(EntityUtils.toString(response.getEntity()));
                    this.mListener.onSuccess(response.getStatusLine().getStatusCode(), (InstallTrackerResponse) postOrResponse);
                } catch (NullPointerException e) {
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, e.getMessage(), new InstallTrackerResponse());
                } catch (IOException e) {
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, e.getMessage(), new InstallTrackerResponse());
                } catch (ParseException e) {
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, e.getMessage(), new InstallTrackerResponse());
                } catch (JSONException e) {
                    this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, e.getMessage(), new InstallTrackerResponse());
                }
            } else {
                // Error bodies are parsed too so the listener can read result and msg, with the
                // status code and status line as code and message; a non-JSON body falls to the
                // outer handler and code 600.
                envelope = new InstallTrackerResponse(EntityUtils.toString(response.getEntity()));
                this.mListener.onError(response.getStatusLine().getStatusCode(), response.getStatusLine().toString(), (InstallTrackerResponse) envelope);
            }
        } catch (ClientProtocolException e) {
            // Protocol, transport and envelope JSON failures all report code 600 with an empty
            // response.
            this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, e.getMessage(), new InstallTrackerResponse());
        } catch (IOException e) {
            this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, e.getMessage(), new InstallTrackerResponse());
        } catch (JSONException e) {
            this.mListener.onError(InstallTrackerResponse.INTERNAL_ERROR, e.getMessage(), new InstallTrackerResponse());
        }
        return response;
    }
}
