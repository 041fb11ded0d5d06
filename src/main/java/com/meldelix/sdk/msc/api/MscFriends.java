package com.meldelix.sdk.msc.api;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.api.services.UserService;
import com.meldelix.sdk.msc.api.services.Meldelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operations for accessing a user's friend sets.
 */
public class MscFriends extends UserService {

    /**
     * Log tag shared by request building, parsing and the session helpers; MscFriend uses its own
     * tag.
     */
    private static final String      TAG               = MscFriends.class.getSimpleName();

    // social network ids
    private static final String      SNID_GWF           = "22";
    /**
     * Social network ids as strings. The session helpers compare against the numbers 104 and 1
     * directly.
     */
    private static final String      SNID_WFN           = "104";
    private static final String      SNID_FB            = "1";

    // API names
    private static final String GET_FACEBOOKFRIENDS   = "msc.getFacebookFriends";
    /**
     * DAPI method names. The same string is passed to MscApiCall and used in log and error
     * messages, so changing one here changes both.
     */
    private static final String GET_ZYNGAFRIENDS     = "msc.getMeldelixFriends";
    private static final String GET_FRIENDREQUESTS    = "msc.getFriendRequests";
    private static final String GET_SUGGESTEDFRIENDS     = "msc.getSuggestedFriends";

    // query parameters
    private static final String PARAM_WITH_INFO      = "withInfo";
    private static final String PARAM_ZID            = "zid";
    private static final String PARAM_FBID            = "fbid";
    private static final String PARAM_GAMEID            = "gameId";

    // response JSON keys
    private static final String USERID_NAME          = "userId";
    private static final String ZID_NAME             = "zid";
    private static final String SNID_NAME            = "snId";
    private static final String SNUID_NAME           = "snuid";
    private static final String USER_NAME            = "username";
    private static final String FIRST_NAME           = "firstName";
    private static final String LAST_NAME            = "lastName";
    private static final String LOCATION_NAME        = "location";
    private static final String GENDER_NAME          = "gender";
    private static final String PRIVACY_NAME         = "privacy";
    private static final String IMAGE_NAME           = "image";
    private static final String PIC_NAME             = "pic";
    private static final String PIC_SQUARE_NAME      = "picSquare";
    private static final String LAST_UPDATE_NAME     = "lastUpdate";
    private static final String BIRTHDAY_NAME        = "birthday";
    private static final String IMAGE_LOCK_NAME      = "imageLock";
    private static final String TEXT_LOCK_NAME       = "textLock";
    private static final String MAPPING_NAME         = "mapping";
    private static final String IMAGE_ID_NAME       = "imageId";
    private static final String FRIENDS_NAME         = "friends";
    /**
     * These are the exact keys read from the response playHistory object, so their values must
     * match the server's field names.
     */
    private static final String PLAY_COUNT_NAME      = "playCount";
    private static final String PLAY_HISTORY_NAME    = "playHistory";
    private static final String GAME_PLAY_HISTORY_NAME  = "gamePlayHistory";
    private static final String GAMES_NAME           = "games";
    private static final String WINS_NAME            = "wins";
    private static final String LOSSES_NAME          = "losses";
    private static final String DRAWS_NAME           = "draws";
    private static final String TOTAL_NAME           = "total";
    private static final String DAYS_NAME            = "days";
    private static final String LPT_NAME             = "lpt";

    private static final String DATA_NAME            = "data";

    /**
     * Starts an asynchronous MSC request to get the social network friends.
     *
     * @param  zid A WFN account id
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriends.MscUser>> object.
     */
    public static void getMeldelixFriends(String zid, MscResponseListener<List<MscUser>> listener) {
        // Unlike the other single-argument overloads, this one returns nothing, so the caller
        // cannot keep the MscApiCall.
        getMeldelixFriends(zid, getAllWithInfoJSONArray(), listener);
    }

    /**
     * Starts an asynchronous MSC request to get the social network friends.
     *
     * @param  zid A WFN account id
     *
     * @param  withInfo A JSONArray that indicates the desired user information to request.
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriends.MscUser>> object.
     */
    public static MscApiCall getMeldelixFriends(String zid, JSONArray withInfo, final MscResponseListener<List<MscUser>> listener) {
        // The construct step reads the WithFriends session first. When there is none, an
        // IllegalStateException is thrown here, synchronously, before any listener callback.
        MscApiCall call = constructGetMeldelixFriends(zid, withInfo, listener);            // create api call
        // The raw JSON is parsed on success, and a parse failure is sent to onError, so the caller
        // receives either a list or an error.
        call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> taskResult) {
                // The parser returns an empty list rather than null, so onSuccess always receives
                // a non-null list.
                MscTaskResult<List<MscUser>> result = parseMscGetMeldelixFriends(taskResult);
                if (result.getError() == null) { // success in API call
                    listener.onSuccess(result);
                } else { // error return from the call
                    listener.onError(result.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });
        return call;
    }

    /**
     * Creates a request to the "msc.getMeldelixFriends" DAPI method.
     *
     * @param  zid A WFN account id
     *
     * @param  withInfo A JSONArray that indicates the desired user information to request.
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriends.MscUser>> object.
     */
    private static MscApiCall constructGetMeldelixFriends(String zid, JSONArray withInfo, MscResponseListener<List<MscUser>> listener) {
        MscApiCall call = null;
        JSONObject jsonParams = new JSONObject();
        // Read before the try block, so a session failure is not caught by the JSONException
        // handler and reaches the caller.
        MscSession session = getWfUserSession();

        try {
            jsonParams.put(PARAM_ZID, zid);
            // When withInfo is null the key is left out entirely, not sent as JSON null.
            if (withInfo != null) {
                jsonParams.put(PARAM_WITH_INFO, withInfo);
            }
            call = new MscApiCall(GET_ZYNGAFRIENDS, jsonParams, session);
        } catch (JSONException ex) {
            // On this path the method returns null.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + GET_ZYNGAFRIENDS + "' call: " + ex.toString());    // log error
        }
        return call;
    }

    /**
     * Starts an asynchronous MSC request to get the user's friend requests.
     *
     * @param  zid A WFN account id
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriendRequest>> object.
     */
    public static MscApiCall getFriendRequests(String zid, MscResponseListener<List<MscFriendRequest>> listener) {
        // Passes a new default withInfo array, so each call requests every informational field.
        return MscFriends.getFriendRequests(zid, getAllWithInfoJSONArray(), listener);
    }

    /**
     * Starts an asynchronous MSC request to get the user's friend requests.
     *
     * @param  zid A WFN account id
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriendRequest>> object.
     */
    public static MscApiCall getFriendRequests(String zid, JSONArray withInfo, final MscResponseListener<List<MscFriendRequest>> listener) {
        // Same flow as getMeldelixFriends: a missing WithFriends session throws here, before any
        // callback.
        MscApiCall call = constructGetFriendRequests(zid, withInfo, listener);            // create api call
        call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> taskresult) {
                MscTaskResult<List<MscFriendRequest>> result = parseMscGetFriendRequests(taskresult);
                if (result.getError() == null) { // success in API call
                    listener.onSuccess(result);
                } else { // error return from the call
                    listener.onError(result.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });
        return call;
    }

    /**
     * Creates a request to the "msc.getFriendRequests" DAPI method.
     *
     * @param  zid A WFN account id
     *
     * @param  withInfo A JSONArray that indicates the desired user information to request.
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriendRequest>> object.
     */
    private static MscApiCall constructGetFriendRequests(String zid, JSONArray withInfo, MscResponseListener<List<MscFriendRequest>> listener) {
        MscApiCall call = null;
        JSONObject jsonParams = new JSONObject();
        // Read outside the try block, so an IllegalStateException reaches the caller unchanged.
        MscSession session = getWfUserSession();

        try {
            jsonParams.put(PARAM_ZID, zid);
            if (withInfo != null) {
                jsonParams.put(PARAM_WITH_INFO, withInfo);
            }
            call = new MscApiCall(GET_FRIENDREQUESTS, jsonParams, session);
        } catch (JSONException ex) {
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + GET_FRIENDREQUESTS + "' call: " + ex.toString());    // log error
        }
        return call;
    }

    /**
     * Starts an asynchronous MSC request to get the Facebook friends that play the Meldelix Game identified by gameId.
     *
     * @param  fbid The Facebook id
     *
     * @param  gameId The Meldelix gameId
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriends.MscUser>> object.
     */
    public static MscApiCall getFacebookFriends(String fbid, String gameId, final MscResponseListener<List<MscUser>> listener) {
        // This call uses the Facebook session (snid 1), not the WithFriends one. It throws when
        // that session is missing.
        MscApiCall call = constructGetFacebookFriends(fbid, gameId, listener);            // create api call
        call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> taskResult) {
                MscTaskResult<List<MscUser>> result = parseMscGetFacebookFriends(taskResult);
                if (result.getError() == null) { // success in API call
                    listener.onSuccess(result);
                } else { // error return from the call
                    listener.onError(result.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });
        return call;
    }

    /**
     * Creates a request to the "msc.getFacebookFriends" DAPI method.
     *
     * @param  fbid The Facebook id
     *
     * @param  gameId The Meldelix gameId
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<List<MscFriends.MscUser>> object.
     */
    private static MscApiCall constructGetFacebookFriends(String fbid, String gameId, MscResponseListener<List<MscUser>> listener) {
        MscApiCall call = null;
        JSONObject jsonParams = new JSONObject();
        // The Facebook session is required here, even though the other calls in this class use the
        // WithFriends session.
        MscSession session = getFacebookUserSession();

        try {
            // fbid and gameId are both always put. Neither request adds withInfo.
            jsonParams.put(PARAM_FBID, fbid);
            jsonParams.put(PARAM_GAMEID, gameId);
            call = new MscApiCall(GET_FACEBOOKFRIENDS, jsonParams, session);
        } catch (JSONException ex) {
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + GET_FACEBOOKFRIENDS + "' call: " + ex.toString());    // log error
        }
        return call;
    }

    /**
     * Starts an asynchronous MSC request to get the user's suggested friends.
     *
     * @param  zid A WFN account id
     *
     * @param  gameId The Meldelix gameId
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<MscSuggestedFriends> object.
     */
    public static MscApiCall getSuggestedFriends(String zid, String gameId, MscResponseListener<MscSuggestedFriends> listener) {
        return MscFriends.getSuggestedFriends(zid, gameId, getAllWithInfoJSONArray(), listener);
    }

    /**
     * Starts an asynchronous MSC request to get the user's suggested friends.
     *
     * @param  zid A WFN account id
     *
     * @param  gameId The Meldelix gameId
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<MscSuggestedFriends> object.
     */
    public static MscApiCall getSuggestedFriends(String zid, String gameId, JSONArray withInfo, final MscResponseListener<MscSuggestedFriends> listener) {
        // Requests both zid and gameId. The response is a single MscSuggestedFriends object rather
        // than a list.
        MscApiCall call = constructGetSuggestedFriends(zid, gameId, withInfo, listener);            // create api call
        call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> taskresult) {
                MscTaskResult<MscSuggestedFriends> result = parseMscGetSuggestedFriends(taskresult);
                if (result.getError() == null) { // success in API call
                    listener.onSuccess(result);
                } else { // error return from the call
                    listener.onError(result.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                listener.onError(error);
            }
        });
        return call;
    }

    /**
     * Creates a request to the "msc.getSuggestedFriends" DAPI method.
     *
     * @param  zid A WFN account
     *
     * @param  withInfo A JSONArray that indicates the desired user information to request.
     *
     * @param  listener The MscResponseListener that will accept the MscTaskResult<MscSuggestedFriends> object.
     */
    private static MscApiCall constructGetSuggestedFriends(String zid, String gameId, JSONArray withInfo, MscResponseListener<MscSuggestedFriends> listener) {
        MscApiCall call = null;
        JSONObject jsonParams = new JSONObject();
        MscSession session = getWfUserSession();

        try {
            jsonParams.put(PARAM_ZID, zid);
            jsonParams.put(PARAM_GAMEID, gameId);
            if (withInfo != null) {
                jsonParams.put(PARAM_WITH_INFO, withInfo);
            }
            call = new MscApiCall(GET_SUGGESTEDFRIENDS, jsonParams, session);
        } catch (JSONException ex) {
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + GET_SUGGESTEDFRIENDS + "' call: " + ex.toString());    // log error
        }
        return call;
    }

    /**
     * Generates a MscUser array that includes the basic user info for all of a user's friends that play the specified game.
     *
     * @param  result The MscTaskResult<JSONObject> object that will be parsed into a MscTaskResult<List<MscFriends.MscUser>> object.
     *
     * @return The MscTaskResult<List<MscFriends.MscUser>> object created
     */
    static MscTaskResult<List<MscUser>> parseMscGetFacebookFriends(MscTaskResult<JSONObject> result) {
        // Starts empty, so a null result or a parse exception still returns a non-null empty list.
        List<MscUser> friends = new ArrayList<>();
        MscMeldelixError error = null;

        if (result != null) {
            try {
                // verifyResult may record an error on result, which is why result.getError() is
                // checked right after the call.
                JSONObject jsonResp = MscResponseParser.verifyResult(result, TAG, "msc.getFacebookFriends");
                if (result.getError() == null) {
                    // Throws JSONException when "data" is missing or is not an array. The handler
                    // then returns a PLUGIN error with an empty list.
                    JSONArray data = jsonResp.getJSONArray(DATA_NAME);            // make sure it's an JSONArray
                    if (data.length() > 0) {
                        for (int ii = 0; ii < data.length(); ii++) {
                            // optJSONObject returns null for non-object entries, which are skipped
                            // rather than failing the whole list.
                            JSONObject obj = data.optJSONObject(ii);            // get the item to parse
                            if (obj != null) {
                                friends.add(MscUser.parseFacebookFriend(obj));        // parse out content for each
                            }
                        }
                    }
                    // Reached only when result.getError() is null, so this stores null and marks
                    // the call as a success.
                    error = result.getError();            // return the null error value
                } else {
                    error = result.getError();
                }
            } catch (JSONException ex) {
                // Error code 0 in the PLUGIN domain marks a local parsing failure, not a server
                // error.
                error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception iterating response for " + "msc.getFacebookFriends" + ": " + ex.toString()); // log exception error
                Meldelix.log(Log.ERROR, TAG, error.getMessage());
            }
        }
        return new MscTaskResult<>(friends, error);    // return the result
    }

    /**
     * Generates a MscUser array that includes the basic user info for all of a user's friends.
     *
     * @param  result The MscTaskResult<JSONObject> object that will be parsed into a MscTaskResult<List<MscFriends.MscUser>> object.
     *
     * @return The MscTaskResult<List<MscFriends.MscUser>> object created
     */
    static MscTaskResult<List<MscUser>> parseMscGetMeldelixFriends(MscTaskResult<JSONObject> result) {
        // Empty on every failure path, never null.
        List<MscUser> friends = new ArrayList<>();
        MscMeldelixError error = null;

        if (result != null) {
            try {
                JSONObject jsonResp = MscResponseParser.verifyResult(result, TAG, "msc.getMeldelixFriends");
                if (result.getError() == null) {
                    JSONArray data = jsonResp.getJSONArray(DATA_NAME);            // make sure it's an JSONArray
                    if (data.length() > 0) {
                        for (int ii = 0; ii < data.length(); ii++) {
                            JSONObject obj = data.optJSONObject(ii);            // get the item to parse
                            // Non-object entries in data are skipped silently, so the list can be
                            // shorter than data.length().
                            if (obj != null) {
                                friends.add(MscUser.parseMeldelixUser(obj));        // parse out content for each
                            }
                        }
                    }
                    error = result.getError();            // return the null error value
                } else {
                    error = result.getError();
                }
            } catch (JSONException ex) {
                // parse error is an internal error
                error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception iterating response for " + "msc.getMeldelixFriends" + ": " + ex.toString()); // log exception error
                Meldelix.log(Log.ERROR, TAG, error.getMessage());
            }
        }
        return new MscTaskResult<>(friends, error);    // return the result
    }

    /**
     * Generates a list of MscFriendRequest objects.
     *
     * @param  result The MscTaskResult<JSONObject> object that will be parsed into a MscTaskResult<List<MscFriendRequest>> object.
     *
     * @return The MscTaskResult<List<MscFriendRequest>> object created
     */
    static MscTaskResult<List<MscFriendRequest>> parseMscGetFriendRequests(MscTaskResult<JSONObject> result) {
        // Same structure as the friend parsers: items that are not objects are dropped, and a
        // missing "data" array becomes a PLUGIN error.
        List<MscFriendRequest> requests = new ArrayList<>();
        MscMeldelixError error = null;
        if (result != null) {
            try {
                JSONObject jsonResp = MscResponseParser.verifyResult(result, TAG, GET_FRIENDREQUESTS);
                if (result.getError() == null) {
                    JSONArray data = jsonResp.getJSONArray(DATA_NAME);
                    if (data.length() > 0) {
                        for (int ii = 0; ii < data.length(); ii++) {
                            JSONObject obj = data.optJSONObject(ii);            // get the item to parse
                            if (obj != null) {
                                // fromJSON may throw JSONException; if it does, the catch discards
                                // nothing already added, but the returned error is non-null.
                                requests.add(MscFriendRequest.fromJSON(obj));
                            }
                        }
                    }
                    error = result.getError();            // return the null error value
                } else {
                    error = result.getError();
                }
            } catch (JSONException ex) {
                error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception iterating response for " + GET_FRIENDREQUESTS + ": " + ex.toString()); // log exception error
                Meldelix.log(Log.ERROR, TAG, error.getMessage());
            }
        }
        return new MscTaskResult<>(requests, error);    // return the result
    }

    /**
     * Generates a MscSuggestedFriends object that includes the basic user info for all of a user's suggested friends.
     *
     * @param  result The MscTaskResult<JSONObject> object that will be parsed into a MscTaskResult<MscSuggestedFriends> object.
     *
     * @return The MscTaskResult<MscSuggestedFriends> object created
     */
    static MscTaskResult<MscSuggestedFriends> parseMscGetSuggestedFriends(MscTaskResult<JSONObject> result) {
        // Stays null when result is null or parsing throws, so the listener must expect a null
        // value with the error.
        MscSuggestedFriends friends = null;
        MscMeldelixError error = null;

        if (result != null) {
            try {
                JSONObject jsonResp = MscResponseParser.verifyResult(result, TAG, GET_SUGGESTEDFRIENDS);
                if (result.getError() == null) {
                    // jsonResp.get throws JSONException when "data" is absent. When "data" is an
                    // array rather than an object, it is treated as "no suggestions".
                    if (jsonResp.get(DATA_NAME) instanceof JSONObject) {
                        friends = MscSuggestedFriends.fromJSON(jsonResp.getJSONObject(DATA_NAME)); // if field is object, parse it
                    } else { // array
                        // A default-constructed object is returned so that success never carries a
                        // null value.
                        friends = new MscSuggestedFriends();                            // just create default empty obj
                    }
                } else {
                    error = result.getError();
                }
            } catch (JSONException ex) {
                error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception iterating response for " + GET_SUGGESTEDFRIENDS + ": " + ex.toString()); // log exception error
                Meldelix.log(Log.ERROR, TAG, error.getMessage());
            }
        }
        return new MscTaskResult<>(friends, error);    // return the result
    }

    /**
     * Returns a new default jsonarray of user informational properties to retrieve
     *
     * @return JSONArray of user informational properties to retrieve
     */
    public static JSONArray getAllWithInfoJSONArray(){
        // A new array is built on every call, so a caller can extend or edit the returned array
        // without affecting later requests.
        return new JSONArray()
                .put(ZID_NAME)
                .put(USER_NAME)
                .put(FIRST_NAME)
                .put(LAST_NAME)
                .put(LOCATION_NAME)
                .put(GENDER_NAME)
                .put(PRIVACY_NAME)
                .put(IMAGE_NAME)
                .put(IMAGE_ID_NAME)
                .put(LAST_UPDATE_NAME)
                .put(BIRTHDAY_NAME)
                .put(IMAGE_LOCK_NAME)
                .put(TEXT_LOCK_NAME);
    }

    /**
     * Returns null for null input. Otherwise the list has exactly array.length() entries, in
     * order, with null as the fallback for an entry that optString cannot read.
     */
    public static List<String> toList(final JSONArray array) {
        if (array == null) {
            return null;
        }
        final List<String> list = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i, null));
        }
        return list;
    }

    /**
     * Returns null when there is no "mapping" object, and an empty list when the object has no
     * object-valued entries. Each key is the mapped snid.
     */
    static List<MscUserSnidMapping> parseUserSnidMapping(String zid, JSONObject resp) {
        List<MscUserSnidMapping> result = null;

        JSONObject mapping = resp.optJSONObject(MAPPING_NAME);
        if (mapping != null) {
            result = new ArrayList<>();
            Iterator snids = mapping.keys();
            while (snids.hasNext()) {
                String snid = snids.next().toString();
                JSONObject map = mapping.optJSONObject(snid);
                if (map != null) {
                    MscUserSnidMapping item = new MscUserSnidMapping();
                    item.mZid = zid;
                    item.mMappedSnid = snid;
                    // optString returns "" when the key is absent, so mapped ids are never null.
                    item.mMappedZid = map.optString(ZID_NAME);
                    item.mMappedSnuid = map.optString(SNUID_NAME);
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Parses the user's games field, given either as an object keyed by gameId
     * or as an array of gameIds, into play time entries.
     */
    static List<MscUserPlayTime> parseUserGames(String zid, JSONObject resp) {
        // The object form is checked first. When "games" is neither an object nor an array, this
        // returns null.
        List<MscUserPlayTime> result = null;

        JSONObject games = resp.optJSONObject(GAMES_NAME);
        if (games != null) {
            // struct version ["{gameId}" : {"lpt" : {value}}, ...]
            result = parseUserGamesObject(zid, games);
        } else {
            // Array of game ids presumably [{gameId}, ...]
            JSONArray gamesArray = resp.optJSONArray(GAMES_NAME);
            // optJSONArray returns null both for a missing key and for a non-array value.
            if (gamesArray != null) {
                result = parseUserGamesArray(zid, gamesArray);
            }
        }
        return result;
    }

    /**
     * One entry per object-valued key. Keys whose value is not an object are skipped. Key order
     * follows the JSONObject iterator.
     */
    private static List<MscUserPlayTime> parseUserGamesObject(String zid, JSONObject games) {
        List<MscUserPlayTime> list = new ArrayList<>();
        Iterator iterator = games.keys();
        while (iterator.hasNext()) {
            String gameId = iterator.next().toString();
            JSONObject game = games.optJSONObject(gameId);
            if (game != null) {
                MscUserPlayTime item = new MscUserPlayTime();
                item.mZid = zid;
                item.mGameId = gameId;
                // Missing or non-numeric lpt becomes 0, the same value the array form uses for
                // "unknown".
                item.mLastPlayTime = game.optLong(LPT_NAME, 0);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The array form carries no play time, so every entry gets 0.
     */
    private static List<MscUserPlayTime> parseUserGamesArray(String zid, JSONArray games) {
        List<MscUserPlayTime> list = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            String gameId = games.optString(i);
            // Empty ids are skipped, so the result can be shorter than the array.
            if (!TextUtils.isEmpty(gameId)) {
                MscUserPlayTime item = new MscUserPlayTime();
                item.mZid = zid;
                item.mGameId = gameId;
                item.mLastPlayTime = 0;
                list.add(item);
            }
        }
        return list;
    }


    /**
     * Returns null when "playHistory" is missing. Returns an empty list when the object has no
     * per-game histories.
     */
    static List<MscUserPlayHistory> parseUserPlayHistory(String zid, JSONObject resp) {
        List<MscUserPlayHistory> list = null;

        JSONObject history = resp.optJSONObject(PLAY_HISTORY_NAME);
        if (history != null) {
            list = new ArrayList<>();

            // user's total play count across all games
            String total = String.valueOf(history.optInt(PLAY_COUNT_NAME, 0));
            // When the per-game map is absent the list stays empty, and the total play count is
            // dropped with it.
            JSONObject gameHistories = history.optJSONObject(GAME_PLAY_HISTORY_NAME);
            if (gameHistories != null) {
                Iterator<String> iterator = gameHistories.keys();
                while (iterator.hasNext()) {
                    String gameId = iterator.next();
                    JSONObject gameHistory = gameHistories.optJSONObject(gameId);
                    if (gameHistory != null) {
                        MscUserPlayHistory history_item = new MscUserPlayHistory();
                        history_item.mZid = zid;
                        // The same user-wide total is copied into every per-game item.
                        history_item.mPlayCountUserTotal = total;
                        history_item.mGameId = gameId;
                        history_item.mWins = String.valueOf(gameHistory.optInt(WINS_NAME, 0));
                        history_item.mLosses = String.valueOf(gameHistory.optInt(LOSSES_NAME, 0));
                        history_item.mDraws = String.valueOf(gameHistory.optInt(DRAWS_NAME, 0));
                        // optString returns "" when "days" is missing, unlike the numeric fields,
                        // which default to "0".
                        history_item.mDays = gameHistory.optString(DAYS_NAME);
                        history_item.mTotal = String.valueOf(gameHistory.optInt(TOTAL_NAME, 0));
                        list.add(history_item);
                    }
                }
            }
        }
        return list;
    }

    // 1 fbid
    // 22 gwf id
    // 104 wfn id

    /**
     * Friend entry built from a DAPI friend JSON object.
     */
    public class MscFriend {
        /**
         * The keys differ from the outer constants in places: "userName" here versus "username" in
         * the outer USER_NAME.
         */
        private final static String TAG = "MscFriend";
        private final static String KEY_ZID = "zid";
        private final static String KEY_SNUID = "snuid";
        private final static String KEY_SNID = "snId";
        private final static String KEY_FIRSTNAME = "firstName";
        private final static String KEY_LASTNAME = "lastName";
        private final static String KEY_USERNAME = "userName";
        public final static String KEY_PIC_URL = "pic";
        public final static String KEY_PICSQUARE_URL = "picSquare";
        private final static String KEY_GAMES = "games";
        private final static String KEY_GENDER = "gender";
        private final static String KEY_MAPPING = "mapping";

        public String mZid;
        public String mSNUID;
        public String mSNID;
        public String mFirstName;
        public String mLastName;
        public String mPicUrl;
        public String mPicSquareUrl;
        public String mUserName;
        public String mGender;
        ArrayList<String> mGames;
        public HashMap<String, MscSNMapping> mMappings;

        /**
         * Only the zid is set. Every other field, including mGames and mMappings, stays null.
         */
        public MscFriend(String zid) {
            mZid = null;
            mGames = null;
            mZid = zid;
        }

        /**
         * Every string field is read with optString, so each becomes "" (never null) when the key
         * is absent.
         */
        public MscFriend(JSONObject friend) {

            mZid = null;
            mGames = null;

            mZid = friend.optString(KEY_ZID);
            mSNUID = friend.optString(KEY_SNUID);
            mSNID = friend.optString(KEY_SNID);
            mFirstName = friend.optString(KEY_FIRSTNAME);
            mLastName = friend.optString(KEY_LASTNAME);
            mGender = friend.optString(KEY_GENDER);
            mPicUrl = friend.optString(KEY_PIC_URL);
            mPicSquareUrl = friend.optString(KEY_PICSQUARE_URL);
            mUserName = friend.optString(KEY_USERNAME);

            // A JSONException can only come from the mapping loop. Games read before it are kept,
            // and the mappings already put remain.
            try {
                JSONArray gamesArray = friend.optJSONArray(KEY_GAMES);
                // After this line mGames is non-null for the JSON constructor, even when "games"
                // is missing.
                mGames = new ArrayList<>();
                if (gamesArray != null) {
                    int gamesLength = gamesArray.length();
                    for (int ii = 0; ii < gamesLength; ii++) {
                        // Each game entry is stored as its string form, so numeric ids become
                        // strings such as "123".
                        mGames.add(gamesArray.get(ii).toString());
                    }
                }

                JSONObject map = friend.optJSONObject(KEY_MAPPING);
                if (map != null) {
                    Iterator<String> iterator = map.keys();

                    // We don't intend to make jsonobject our data representation -instead copy the data we need to our local structure.
                    if (map.length() > 0) {
                        mMappings = new HashMap<>();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // getJSONObject throws when a mapping value is not an object. The
                            // catch then stops the loop, and later keys are not read.
                            JSONObject object = map.getJSONObject(key);
                            if (object != null) {
                                MscSNMapping mappingItem = new MscSNMapping(object.optString(KEY_ZID), object.optString(KEY_SNID));
                                mMappings.put(key, mappingItem);
                            }
                        }
                    }
                }

            } catch (JSONException je) {
                Meldelix.log(Log.ERROR, TAG, "Missing Game element from DAPI JSON response");
            }
        }

        /**
         * A missing "pic" key gives "", which counts as no picture.
         */
        public boolean hasPicture() {
            return (mPicUrl != null) && (!mPicUrl.isEmpty());
        }

        /**
         * Matching is by exact string equality against the stored game ids.
         */
        public boolean doesPlay(String gameId) {
            return ((mGames != null) && (!mGames.isEmpty()) && mGames.contains(gameId));
        }

        /**
         * Empty string fields are left out, but mSNID is written whenever it is non-null, so an
         * empty "" snId is still emitted. Username and picture URLs are never written.
         */
        public JSONObject toJSON() {
            JSONObject result = null;
            try {
                result = new JSONObject();
                if (!TextUtils.isEmpty(mZid)) {
                    result.put(KEY_ZID, mZid);
                }
                if (!TextUtils.isEmpty(mSNUID)) {
                    result.put(KEY_SNUID, mSNUID);
                }
                if (!TextUtils.isEmpty(mFirstName)) {
                    result.put(KEY_FIRSTNAME, mFirstName);
                }
                if (!TextUtils.isEmpty(mLastName)) {
                    result.put(KEY_LASTNAME, mLastName);
                }
                if (!TextUtils.isEmpty(mGender)) {
                    result.put(KEY_GENDER, mGender);
                }
                if (mSNID != null) {
                    result.put(KEY_SNID, mSNID);
                }
                if (mGames != null && !mGames.isEmpty()) {
                    // Stored as the list's toString text, for example "[5001, 5002]", not as a
                    // JSON array.
                    result.put(KEY_GAMES, mGames.toString());
                }

            } catch (JSONException je) {
                Meldelix.log(Log.ERROR, TAG, je.getMessage());
                // On failure the result is null, and toString then returns null as well.
                result = null;
            }

            return result;
        }

        @Override
        public String toString() {
            // Returns null, not "null", when toJSON fails.
            String result = null;
            JSONObject resultJSON = this.toJSON();
            if (resultJSON != null) {
                result = resultJSON.toString();
            }

            return result;
        }
    }

    // Session helpers
    private static MscSession getWfUserSession() {
        // 104: WithFriends network
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);
        // Throwing here propagates out of the public request methods, so callers must have a
        // WithFriends session (snid 104) before calling them.
        if (session == null || !session.isWithFriendsNetwork()) {
            throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user MscSession is not on the WithFriends network");
        }
        return session;
    }

    private static MscSession getFacebookUserSession() {
        // 1: Facebook network
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(1);
        // Requires a session whose snid is exactly 1. Any other network causes the same
        // IllegalStateException.
        if (session == null || (session.getSnid() != 1)) {
            throw new IllegalStateException("Unable to complete Facebook 'account' operation, current user MscSession is not on the Facebook network");
        }
        return session;
    }
    /**
     * A user as the friend calls return it, with the games played, the network mappings and the
     * play history.
     */
    public static class MscUser {
        public String mZid;
        public String mSnid;
        public String mSnuid;
        public String mFirstName;
        public String mLastName;
        public String mUserName;
        public String mGender;
        public String mLocation;
        public String mPrivacy;
        public String mImage;
        public String mImageId;
        public String mImageSquare;
        public String mImageLock;
        public String mTextLock;
        public String mBirthday;
        public String mLastUpdate;
        public List<MscUserPlayTime> mGames;
        public List<MscUserSnidMapping> mMapping;
        public List<MscUserPlayHistory> mPlayHistory;

        static MscUser parseMeldelixUser(JSONObject obj) {
            MscUser user = new MscUser();
            user.mZid = obj.optString(ZID_NAME);
            user.mSnid = obj.optString(SNID_NAME, SNID_WFN);
            user.mSnuid = obj.optString(SNUID_NAME);
            user.mFirstName = obj.optString(FIRST_NAME);
            user.mLastName = obj.optString(LAST_NAME);
            user.mUserName = obj.optString(USER_NAME);
            user.mGender = obj.optString(GENDER_NAME);
            user.mLocation = obj.optString(LOCATION_NAME);
            user.mPrivacy = obj.optString(PRIVACY_NAME);
            user.mImage = obj.optString(IMAGE_NAME);
            user.mImageId = obj.optString(IMAGE_ID_NAME);
            user.mImageSquare = obj.optString(PIC_SQUARE_NAME);
            user.mImageLock = obj.optString(IMAGE_LOCK_NAME);
            user.mTextLock = obj.optString(TEXT_LOCK_NAME);
            user.mBirthday = obj.optString(BIRTHDAY_NAME);
            user.mLastUpdate = obj.optString(LAST_UPDATE_NAME);
            user.mGames = parseUserGames(user.mZid, obj);
            user.mMapping = parseUserSnidMapping(user.mZid, obj);
            user.mPlayHistory = parseUserPlayHistory(user.mZid, obj);
            return user;
        }

        static MscUser parseFacebookFriend(JSONObject obj) {
            MscUser user = new MscUser();
            user.mZid = obj.optString(ZID_NAME);
            user.mSnid = SNID_FB;
            user.mSnuid = obj.optString(USERID_NAME);
            user.mFirstName = obj.optString(FIRST_NAME);
            user.mLastName = obj.optString(LAST_NAME);
            user.mUserName = obj.optString(USER_NAME);
            user.mGender = obj.optString(GENDER_NAME);
            user.mImage = obj.optString(PIC_NAME);
            user.mImageSquare = obj.optString(PIC_SQUARE_NAME);
            user.mGames = parseUserGames(user.mZid, obj);
            user.mMapping = parseUserSnidMapping(user.mZid, obj);
            return user;
        }
    }

    /**
     * A pending friend request from another user.
     */
    public static class MscFriendRequest {
        public String mZid;
        public String mFirstName;
        public String mLastName;
        public String mUserName;
        public String mLocation;
        public String mImage;
        public List<MscUserPlayTime> mGames;
        public List<MscUserSnidMapping> mMapping;

        static MscFriendRequest fromJSON(JSONObject obj) {
            MscFriendRequest request = new MscFriendRequest();
            request.mZid = obj.optString(ZID_NAME);
            request.mFirstName = obj.optString(FIRST_NAME);
            request.mLastName = obj.optString(LAST_NAME);
            request.mUserName = obj.optString(USER_NAME);
            request.mLocation = obj.optString(LOCATION_NAME);
            request.mImage = obj.optString(IMAGE_NAME);
            request.mGames = parseUserGames(request.mZid, obj);
            request.mMapping = parseUserSnidMapping(request.mZid, obj);
            return request;
        }
    }

    /**
     * The suggested friends, in the order the server ranks them, keyed by zid.
     */
    public static class MscSuggestedFriends {
        public List<String> mUserIdOrdering = new ArrayList<>();
        public Map<String, MscUser> mFriendsMap = new HashMap<>();

        /**
         * Reads {"friends": [user, ...]}; the array order is the ranking.
         */
        static MscSuggestedFriends fromJSON(JSONObject data) {
            MscSuggestedFriends friends = new MscSuggestedFriends();
            JSONArray users = data.optJSONArray(FRIENDS_NAME);
            if (users != null) {
                for (int i = 0; i < users.length(); i++) {
                    JSONObject obj = users.optJSONObject(i);
                    if (obj != null) {
                        MscUser user = MscUser.parseMeldelixUser(obj);
                        friends.mUserIdOrdering.add(user.mZid);
                        friends.mFriendsMap.put(user.mZid, user);
                    }
                }
            }
            return friends;
        }
    }

    /** When a user last played a game. */
    public static class MscUserPlayTime {
        public String mZid;
        public String mGameId;
        public long mLastPlayTime;
    }

    /** A user's id on another social network. */
    public static class MscUserSnidMapping {
        public String mZid;
        public String mMappedSnid;
        public String mMappedZid;
        public String mMappedSnuid;
    }

    /** A user's record in one game. */
    public static class MscUserPlayHistory {
        public String mZid;
        public String mPlayCountUserTotal;
        public String mGameId;
        public String mWins;
        public String mLosses;
        public String mDraws;
        public String mDays;
        public String mTotal;
    }

    /** A friend's zid on one social network. */
    public static class MscSNMapping {
        public final String mZid;
        public final String mSnid;

        public MscSNMapping(String zid, String snid) {
            mZid = zid;
            mSnid = snid;
        }
    }
}
