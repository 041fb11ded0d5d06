/*
 * Shared DAPIClient that maps user ids from a social network to zids through the "zids.map" call.
 * map checks its input, builds a params object with the source network and the uid array, and
 * getMappings sends it. The response data is an object of per-user mappings, each turned into a
 * Friend holding the Meldelix zid and the other network's uid, and the list is delivered to the
 * listener. Failures reach the listener's onError with code 418 for bad or failed responses, 1 for
 * transport errors and 420 when sending throws.
 */
package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zids extends DAPIClient {
    public static final String RESPONSE_MSG = "msg";
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_RESULT = "result";
    public static final String GET_USER_MAPPINGS = "zids.map";
    public static final String KEY_UIDS = "uids";
    public static final String KEY_FROM_NETWORK = "fromNetwork";
    static final String TAG = Zids.class.getSimpleName();
    /**
     * Single instance; the arguments of the first getSharedInstance call win and later calls with
     * another url or appId get the existing client unchanged.
     */
    private static Zids mZids = null;

    private Zids(Context context, String appId) {
        super(context);
        this.setAppId(appId);
    }

    private Zids(Context context, String url, String appId) {
        super(context);
        this.setUrl(url);
        this.setAppId(appId);
    }

    /**
     * Synchronized so concurrent first calls create only one client; the application context is
     * kept rather than the caller's context.
     */
    public static synchronized Zids getSharedInstance(Context context, String appId) {
        if(mZids == null) {
            mZids = new Zids(context.getApplicationContext(), appId);
        }

        return mZids;
    }

    public static synchronized Zids getSharedInstance(Context context, String url, String appId) {
        if(mZids == null) {
            mZids = new Zids(context.getApplicationContext(), url, appId);
        }

        return mZids;
    }

    /**
     * Wraps a plain array into a JSONArray and takes the public path.
     */
    private void map(SocialUtil.SNID snid, String[] uids, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        JSONArray uidArray = new JSONArray(Arrays.asList(uids));
        this.map(snid, uidArray, listener);
    }

    public void map(SocialUtil.SNID snid, JSONArray uids, SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        // Null or empty uids throw before the listener is checked, so no callback happens in that
        // case.
        if(uids != null && uids.length() != 0) {
            if(listener == null) {
                throw new InvalidParameterException("Need a listener for callback with the mapped zids");
            } else {
                JSONObject params = new JSONObject();

                try {
                    params.put("fromNetwork", snid.toString());
                    params.put("uids", uids);
                    // toString(2) pretty-prints with two-space indentation, for the debug log
                    // only.
                    Log.d(TAG, " params: " + params.toString(2));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    listener.onError(418, "Error creating getUserMappings calls " + e.getMessage());
                }

                this.getMappings(snid, params, listener);
            }
        } else {
            throw new InvalidParameterException("Need valid snUids to get zids");
        }
    }

    private void getMappings(final SocialUtil.SNID snid, JSONObject params, final SocialUtil.SocialResponseListener<ArrayList<Friend>> listener) {
        try {
            // The request sends params as a JSON string; results arrive later through this
            // anonymous listener.
            this.call("zids.map", params.toString(), true, new ResponseListener<DAPIResponse>() {
                public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
                    if(response != null && response.isSuccess()) {
                        Log.d(Zids.TAG, "onsuccessgetmapping, responseCode: " + statusCode);
                        Log.d(Zids.TAG, "onsuccessgetmapping, content: " + response);

                        JSONObject data;
                        try {
                            // Data is parsed as an object keyed per user, e.g. one entry holding
                            // the Meldelix network mapped to "z1" and one other network mapped to
                            // "123" becomes Friend("z1", "123").
                            data = new JSONObject(response.getData());
                        } catch (JSONException e) {
                            Log.e(Zids.TAG, "Failed to parse JSON data", e);
                            listener.onError(418, "Failed to parse JSON data" + e.getMessage());
                            return;
                        }

                        ArrayList friends = new ArrayList();
                        Iterator users = data.keys();

                        while(users.hasNext()) {
                            try {
                                // The outer key only selects the mapping; it is not stored in the
                                // Friend.
                                JSONObject mapping = data.getJSONObject((String)users.next());
                                Iterator networks = mapping.keys();
                                String uid = null;
                                String zid = null;

                                // The Meldelix entry holds the zid, any other network the uid
                                while(networks.hasNext()) {
                                    // If a mapping holds several non-Meldelix networks, the last one
                                    // iterated wins, and key order is not guaranteed. A missing
                                    // entry leaves zid or uid null in the Friend.
                                    String network = (String)networks.next();
                                    if(network.equals(SocialUtil.SNID.Meldelix.toString())) {
                                        zid = mapping.getString(network);
                                    } else {
                                        uid = mapping.getString(network);
                                    }
                                }

                                friends.add(new Friend(zid, uid));
                            } catch (JSONException e) {
                                Log.e(Zids.TAG, "Error building getUserMapping response", e);
                                // One malformed entry aborts the whole response, so the listener
                                // never sees a partial list.
                                listener.onError(418, "Error building getUserMapping response" + e.getMessage());
                                return;
                            }
                        }

                        try {
                            // Listener exceptions are caught and logged so they do not reach the
                            // response pipeline.
                            listener.onRequestComplete(friends);
                        } catch (Exception e) {
                            Log.e(Zids.TAG, "Error processing getUserMapping request", e);
                        }

                    } else {
                        // Covers a null response or one whose isSuccess is false.
                        String message = response != null ? response.getMsg() : null;
                        Log.e(Zids.TAG, "DAPI usermappings call request failed: " + message);
                        listener.onError(418, "DAPI usermappings call request failed: " + message);
                    }
                }

                public void onError(int errorCode, String message, DAPIResponse response) {
                    Log.d(Zids.TAG, "onErrorgetmapping, errorCode: " + errorCode + ", errorMessage: " + message + ", content: " + response);

                    try {
                        // The transport's errorCode is replaced by 1; only the message is passed
                        // through.
                        listener.onError(1, message);
                    } catch (Exception e) {
                        Log.e(Zids.TAG, "Error notifying listener of getFriend response", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Reached when sending the call throws synchronously, before any response listener
            // runs.
            listener.onError(420, e.getMessage());
        }

    }
}
