/*
 * Issues three identity service calls (identities.get, identities.appAssociate and
 * identities.associate) and turns their JSON replies into Identity objects for the caller's
 * listener. Each public method checks its arguments and builds an MscApiCall through a private
 * construct method, signed with the session from getWfUserSession. It then executes the call and
 * returns it. When the call succeeds, the raw JSONObject goes through parseGetIdentityResponse or
 * parseAssociate, and the listener gets onSuccess only if the parsed result carries no error,
 * otherwise onError. Transport errors go straight to onError, and both associate methods share the
 * same parser.
 */
package com.meldelix.sdk.msc.api.services;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service calls for looking up and associating ZID/SNID identity mappings.
 */
public class Identities extends UserService {
    
    /**
     * Tag for log lines, also handed to MscResponseParser.verifyResult together with the method
     * name.
     */
    private static final String LOG_TAG = Identities.class.getSimpleName();

    /**
     * Key inside the response's "data" object whose entries both parsers iterate over.
     */
    private static final String RESPONSE_MAPPINGS = "mappings";

    /**
     * Remote method names; each one also appears in the log and error text of the call that uses
     * it.
     */
    private static final String METHOD_GET_IDENTITIES = "identities.get";
    private static final String METHOD_ASSOCIATE_APP_IDENTITIES = "identities.appAssociate";
    private static final String METHOD_ASSOCIATE_IDENTITIES = "identities.associate";
    
    /**
     * Request parameter keys: get sends the zids and snids arrays, appAssociate sends zids, and
     * associate sends zid and token.
     */
    private static final String PARAM_IDENTITIES_ZIDS = "zids";
    private static final String PARAM_IDENTITIES_SNIDS = "snids";
    private static final String PARAM_IDENTITIES_ZID = "zid";
    private static final String PARAM_IDENTITIES_TOKEN = "token";

    /**
     * Look up the identity mappings for a list of ZIDs and SNIDs. The response
     * maps each key of the "mappings" object to the list of identities it holds.
     *
     * @param zids  JsonArray of ZIDs to challenge
     * @param snids JsonArray of SNUIDs to challenge
     * @param listener MscResponseListener that will be initialized with a 
     *     <code>MscTaskResult<GetIdentityResponse></code> when execution of
     *     the network call is complete
     */
    public static MscApiCall get(final JSONArray zids, final JSONArray snids, final MscResponseListener<GetIdentityResponse> listener) {
        
        // Only the listener is checked; zids and snids go into the request as given, and Android's
        // JSONObject.put removes a key whose value is null, so a null array leaves that key out of
        // the request.
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        // Can throw IllegalStateException from getWfUserSession before anything is sent, when no
        // WithFriends session is available.
        final MscApiCall apiCall = constructGet(zids, snids, listener);        
        
        // This adapter converts the raw JSON callback into the typed callback; the caller's
        // listener is reached only through these two methods.
        apiCall.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {
                // Parse the raw JSON response
                final MscTaskResult<GetIdentityResponse> response = parseGetIdentityResponse(result);
                
                // Callback listener if we successfully parsed the response
                if (response.getError() == null) {
                    // Reaching here means both the call and the parsing succeeded, because the
                    // parser folds service and JSON errors into getError.
                    listener.onSuccess(response);
                } else {
                                    
                    listener.onError(response.getError());
    
                }
            }
    
            @Override
            public void onError(MscMeldelixError error) {                
                // Call-level errors skip parsing and are passed on unchanged.
                listener.onError(error);
            }
        });

        // Returned once execute has been called; results reach the caller only through the
        // listener.
        return apiCall;
    }

    /**
     * Builds a GetIdentityResponse from data.mappings: each outer key is stored with a list of
     * Identity built from its inner object's key/value pairs. Example:
     * {"data":{"mappings":{"k":{"a":"b","c":"d"}}}} yields k mapped to [Identity(a, b),
     * Identity(c, d)]. The inner key fills the zid field and its string value fills the snid
     * field.
     */
    static MscTaskResult<GetIdentityResponse> parseGetIdentityResponse(MscTaskResult<JSONObject> result) {
        
        GetIdentityResponse resp = null;
        
        MscMeldelixError error = null;
        
        if (result.getError() == null) {

            try {
                
                // Verify no Meldelix errors
                final JSONObject jsonResp = MscResponseParser.verifyResult(result, Identities.LOG_TAG, Identities.METHOD_GET_IDENTITIES);
                
                //if we have no error
                if (result.getError() == null) {
                    
                    //get the data object
                    final JSONObject data = jsonResp.getJSONObject("data");
                    
                    //get the mappings object
                    final JSONObject mappings = data.optJSONObject(Identities.RESPONSE_MAPPINGS);
                    // With no error, a missing or non-object "mappings" leaves resp null, and the
                    // listener then receives that null through onSuccess.
                    if (mappings != null) {
                    
                        resp = new GetIdentityResponse();
                        
                        final Iterator<String> zidKeys = mappings.keys();
                        String zid = null;    
                        
                        while (zidKeys.hasNext()) {
                            
                            zid = zidKeys.next();
                            final List<Identity> snids = new ArrayList<Identity>();
                            // An outer value that is not a JSON object still gets an entry, mapped
                            // to an empty list.
                            final JSONObject zidArray = mappings.optJSONObject(zid);
                            if (zidArray != null) {
                                
                                final Iterator<String> snidKeys = zidArray.keys();
                                String mostRecentIdentityKey = null;    
                                while (snidKeys.hasNext()) {
                                    
                                    mostRecentIdentityKey = snidKeys.next();
                                    if (mostRecentIdentityKey != null) {
                                        // optString turns a non-string value such as a number into
                                        // its string form, so each inner entry becomes an
                                        // Identity.
                                        snids.add(new Identity(mostRecentIdentityKey, zidArray.optString(mostRecentIdentityKey)));
                                    }
                                }
                            }
                            
                            // JSON object keys are unique, so within one response no entry
                            // replaces an earlier one.
                            resp.put(zid, snids);
                        }
                    }
                }
                
                error = result.getError();
                
            } catch (JSONException je) {
                // A missing "data" object, or any other JSON failure, becomes a PLUGIN-domain
                // error with code 0; it is logged and returned with resp still null.
                error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception iterating response for " 
                        + Identities.METHOD_GET_IDENTITIES + ": " + je.toString());
                Meldelix.log(Log.ERROR, Identities.LOG_TAG, error.getMessage());
            }
        }

        return new MscTaskResult<GetIdentityResponse>(resp,error);
    }
    
    
    
    /**
     * Associate a list of ZIDs with the requesting user's app identity. The response
     * is parsed from the "mappings" object into a list of identities.
     *   
     * @param zids JsonArray of ZIDs to challenge
     * @param listener MscResponseListener that will be initialized with a 
     *     <code>MscTaskResult<List<Identity>></code> when execution of
     *     the network call is complete
     */
    public static MscApiCall appAssociate(final JSONArray zids, final MscResponseListener<List<Identity>> listener) {
        
        // Rejects a null or empty array before any session lookup or request building.
        if (zids == null || zids.length() < 1) {
            throw new InvalidParameterException("Must supply at least one zid to associate");
        }

        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        final MscApiCall apiCall = constructAppAssociate(zids,listener);
        
        // Uses the same adapter shape as get, but the reply is parsed into a flat list by
        // parseAssociate.
        apiCall.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {
                // Parse the raw JSON response
                final MscTaskResult<List<Identity>> response = parseAssociate(result);
                
                // Callback listener if we successfully parsed the response
                if (response.getError() == null) {
                    listener.onSuccess(response);
                } else {
                    listener.onError(response.getError());
                }
            }
    
            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });

        return apiCall;
    }
    
    /**
     * Sends the token as a nested JSON object under "token". getWfUserSession runs outside the
     * try, so its IllegalStateException reaches the public caller instead of being logged. On a
     * JSONException the failure is logged and null is returned.
     */
    private static MscApiCall constructAssociate(String zid, JSONObject token, MscResponseListener<List<Identity>> listener) {
        
        // Sign with current session
        MscSession session = Identities.getWfUserSession(); 
        MscApiCall apiCall = null;
        
        JSONObject apiCallParams = new JSONObject();
        
        try {
            apiCallParams.put(Identities.PARAM_IDENTITIES_ZID,zid);
            apiCallParams.put(Identities.PARAM_IDENTITIES_TOKEN, token);
            // Build ApiCall
            apiCall = new MscApiCall(Identities.METHOD_ASSOCIATE_IDENTITIES, apiCallParams, session);
        } catch (JSONException je) {
            Meldelix.log(Log.ERROR, Identities.LOG_TAG, "JSON exception assembling '" 
                    + Identities.METHOD_ASSOCIATE_IDENTITIES + "' call: " + je.toString());
        }

            
        return apiCall;
    }
    
    /**
     * Wraps the whole zids array under "zids". Session handling and the null return on
     * JSONException work as in constructAssociate.
     */
    private static MscApiCall constructAppAssociate(JSONArray zids, MscResponseListener<List<Identity>> listener) {
        
        // Sign with current session
        MscSession session = Identities.getWfUserSession(); 
        MscApiCall apiCall = null;
        
        JSONObject apiCallParams = new JSONObject();
        
        try {
            apiCallParams.put(Identities.PARAM_IDENTITIES_ZIDS,zids);
            // Build ApiCall
            apiCall = new MscApiCall(Identities.METHOD_ASSOCIATE_APP_IDENTITIES, apiCallParams, session);
        } catch (JSONException je) {
            Meldelix.log(Log.ERROR, Identities.LOG_TAG, "JSON exception assembling '" 
                    + Identities.METHOD_ASSOCIATE_APP_IDENTITIES + "' call: " + je.toString());
        }

            
        return apiCall;
    }
    
    /**
     * Puts both arrays into one request object. Session handling and the null return on
     * JSONException work as in the other construct methods.
     */
    private static MscApiCall constructGet(JSONArray zids, JSONArray snids, MscResponseListener<GetIdentityResponse> listener) {
        
        // Sign with current session
        MscSession session = Identities.getWfUserSession(); 
        MscApiCall apiCall = null;
        
        JSONObject apiCallParams = new JSONObject();
        
        try {
            apiCallParams.put(Identities.PARAM_IDENTITIES_ZIDS, zids);
            apiCallParams.put(Identities.PARAM_IDENTITIES_SNIDS, snids);
            
            // Build ApiCall
            apiCall = new MscApiCall(Identities.METHOD_GET_IDENTITIES, apiCallParams, session);
        } catch (JSONException je) {
            Meldelix.log(Log.ERROR, Identities.LOG_TAG, "JSON exception assembling '" 
                    + Identities.METHOD_GET_IDENTITIES + "' call: " + je.toString());
        }

            
        return apiCall;
    }
    
    /**
     * Turns data.mappings into a flat list with one Identity per key: the key becomes the zid and
     * the value's string form the snid. For example, {"data":{"mappings":{"a":"b"}}} gives
     * [Identity(a, b)]. A null result returns both fields null. Both appAssociate and associate
     * feed this parser, so verification and error text always name identities.appAssociate.
     */
    static MscTaskResult<List<Identity>> parseAssociate(MscTaskResult<JSONObject> result) {
        

        List<Identity>  resp = null;
        MscMeldelixError error = null;

        if (result != null) {
            try {
                
                // Verify no Meldelix errors
                final JSONObject jsonResp = MscResponseParser.verifyResult(result, Identities.LOG_TAG, Identities.METHOD_ASSOCIATE_APP_IDENTITIES);

                
                //if we have no error
                if (result.getError() == null) {
                    
                    //get the data object
                    final JSONObject data = jsonResp.getJSONObject("data");
                    
                    final JSONObject mappings = data.optJSONObject(Identities.RESPONSE_MAPPINGS);
                    if (mappings != null) {
                    
                        resp = new ArrayList<Identity>();
                        final Iterator<String> zidKeys = mappings.keys();
                        String zid = null;    
                        
                        while (zidKeys.hasNext()) {
                            
                            zid = zidKeys.next();
                            if (mappings.optString(zid) != null) {                                
                                // A nested object value is not skipped; optString turns it into
                                // its JSON text.
                                resp.add(new Identity(zid, mappings.optString(zid)));
                            }
                        }
                    }
                }
                
                error = result.getError();
                
            } catch (JSONException je) {
                // JSON failures, such as a missing "data" object, become a PLUGIN-domain error
                // with code 0, with resp left null.
                error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception iterating response for " 
                        + Identities.METHOD_ASSOCIATE_APP_IDENTITIES + ": " + je.toString());
                Meldelix.log(Log.ERROR, Identities.LOG_TAG, error.getMessage());
            }
        }

        return new MscTaskResult<List<Identity>>(resp,error);
        
    }
    
    /**
     * Fetches getSession(104) from the application's session manager and accepts it only when it
     * is on the WithFriends network; otherwise it throws IllegalStateException, which each
     * construct method lets through.
     */
    private static MscSession getWfUserSession() {
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);
        if (session == null || !session.isWithFriendsNetwork()) {
            throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user " +
            		"MscSession is not on the WithFriends network");
        }
        return session;
    }
    
    /**
     * Associate a ZID with the given user token. The response is parsed from the
     * "mappings" object into a list of identities.
     *   
     * @param zid the associated zid
     * @param token the user token
     * @param listener MscResponseListener that will be initialized with a 
     *     <code>MscTaskResult<List<Identity>></code> when execution of
     *     the network call is complete
     */
    public static MscApiCall associate(final String zid, JSONObject token, final MscResponseListener<List<Identity>> listener) {
        
        // TextUtils.isEmpty rejects both null and the empty string; token is not checked and is
        // sent as given.
        if (TextUtils.isEmpty(zid)) {
            throw new InvalidParameterException("Must supply a non-empty zid to associate user token with.");
        }
        
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        
        final MscApiCall apiCall = constructAssociate(zid,token,listener);
        
        // Shares parseAssociate with appAssociate, so the listener receives the same flat Identity
        // list.
        apiCall.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {
                // Parse the raw JSON response
                final MscTaskResult<List<Identity>> response = parseAssociate(result);
                
                // Callback listener if we successfully parsed the response
                if (response.getError() == null) {
                    listener.onSuccess(response);
                } else {
                    listener.onError(response.getError());
                }
            }
    
            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });

        return apiCall;
    }

}
