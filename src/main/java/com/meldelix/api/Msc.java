package com.meldelix.api;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.ClientIdUtil;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msc {

    public static final String WITH_INFO_ZID = "zid";
    public static final String WITH_INFO_USER_NAME = "username";
    public static final String WITH_INFO_FIRST_NAME = "firstName";
    public static final String WITH_INFO_LAST_NAME = "lastName";
    public static final String WITH_INFO_LOCATION = "location";
    public static final String WITH_INFO_GENDER = "gender";
    public static final String WITH_INFO_PRIVACY = "privacy";
    public static final String WITH_INFO_IMAGE = "image";
    public static final String WITH_INFO_IMAGE_ID = "imageId";
    public static final String WITH_INFO_LAST_UPDATE = "lastUpdate";
    public static final String WITH_INFO_BIRTHDAY = "birthday";
    public static final String WITH_INFO_IMAGE_LOCK = "imageLock";
    public static final String WITH_INFO_TEXT_LOCK = "textLock";
    // TAG
    final static String TAG = Msc.class.getSimpleName();
    // DAPI Methods
    private static final String GET_FRIENDS = "msc.getFriends";
    private static final String GET_SUGGESTEDFRIENDS = "msc.getSuggestedFriends";
    private static final String FIRSTTIME_FACEBOOKCONNECT = "msc.firstTimeFacebookConnect";
    private static final String GET_FACEBOOKFRIENDS = "msc.getFacebookFriends";
    private static final String GET_ZYNGAFRIENDS = "msc.getMeldelixFriends";
    private static final String GET_FRIENDREQUESTS = "msc.getFriendRequests";
    private static final String GET_USERGAMES_WITHSTATS = "msc.getUserGamesWithStats";
    private static final String GET_GAMES = "sgs.getGameDefs";
    private static final String GET_PROMO = "msc.getPromo";
    private static final String GET_EXPERIMENTS = "msc.getExperimentsForUser";
    // DAPI Params
    private static final String PARAM_GAMEID = "gameId";
    private static final String PARAM_CALLER_GAMEID = "callerGameId";
    private static final String PARAM_CLIENTID = "clientId";
    private static final String PARAM_SNID = "snId";
    private static final String PARAM_SNUID = "snuId";
    private static final String PARAM_NUMRECS = "numRecs";
    private static final String PARAM_USENUMRECS = "useNumRecs";
    private static final String PARAM_RETGAMEDEFS = "retGameDefs";
    private static final String PARAM_RETPLAYERPROFILE = "retPlayerProfile";
    private static final String PARAM_ACTIVEGAMEFRIENDS = "activeGameFriends";
    private static final String PARAM_NEWGAMEFRIENDS = "newGameFriends";
    // optional list of elements to return
    private static final String PARAM_WITH_INFO = "withInfo";
    private static final String PARAM_APPLICATION_ID = "appId";
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_FBID = "fbid";
    private static final String PARAM_MYZID = "viewerZid";
    private static final String PARAM_OPPONENTZID = "targetZid";
    private static final String PARAM_EXPERIMENT_VERSION = "version";
    private static final String PARAM_EXPERIMENT_NAMES = "experimentNames";

    // MSC instance
    private static Msc mMSC;
    private final Context mContext;

    private Msc(Context context) {
        mContext = context;
    }

    public static synchronized Msc getSharedInstance(Context context) {
        if (mMSC == null) {
            // Only the application context is held, so the singleton never keeps an Activity
            // alive; the context passed on the first call wins and later arguments are ignored.
            mMSC = new Msc(context.getApplicationContext());
        }

        return mMSC;
    }

    /**
     * Authenticated call: the session for the given network supplies the target app id, token and
     * user, and the request is handed to the connection manager without waiting for the reply.
     */
    private void executeDapiCall(SocialUtil.SNID snidEnum, String dapiMethod, JSONObject dataJson, ResponseListener<DAPIResponse> dapiResponseListener) {
        UserSession userSession = UserSessionManager.getInstance(mContext).getSession(snidEnum);
        // Thrown rather than reported through the listener, so a missing session surfaces as an
        // exception in the caller's thread, not as an onError callback.
        if (userSession == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + snidEnum);
        }

        String data = dataJson.toString();
        String dapiTargetApplicationID = userSession.mAppId;
        DAPIRequest dapiRequest = new DAPIRequest(
                "https://api.social.example/",
                dapiMethod, // DAPI method
                data,
                dapiTargetApplicationID, // DAPI target application id
                snidEnum, // snid
                userSession.getDapiToken(),
                userSession.getDapiUser(),
                dapiResponseListener);

        // Initialised before every request so the shared connection manager has a context even if
        // nothing else set it up first.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
    }

    /**
     * Unauthenticated call: no session is looked up, so the caller supplies the target application
     * id directly and no token or user is sent.
     */
    private void executePublicDapiCall(String dapiMethod, JSONObject dataJson, String dapiTargetApplicationID, ResponseListener<DAPIResponse> dapiResponseListener) {
        String data = dataJson.toString();
        DAPIRequest dapiRequest = new DAPIRequest(
                "https://api.social.example/",
                dapiMethod, // DAPI method
                data,
                dapiTargetApplicationID, // DAPI target application id
                dapiResponseListener);

        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
    }

    /**
     * method to get a list of friends
     *
     * @param snIdEnum               id of the social network you are trying to get friends from
     * @param currentPlayerSnUid     id of the user to get friends from
     * @param currentGameId          id of the game we are targetting for
     * @param numRecs                max number of records to return
     * @param getGameDefs            whether to get game definitions for all recommended games
     * @param getPlayerProfile       whether to get the player profile information for each friend
     * @param getGameInfoForFriends  whether to get game information for each friend
     * @param socialResponseListener listener notified of any async events
     */
    public void getFriends(SocialUtil.SNID snIdEnum, final String currentPlayerSnUid, int currentGameId, int numRecs,
                           boolean getGameDefs, boolean getPlayerProfile, boolean getGameInfoForFriends,
                           SocialUtil.SocialResponseListener<List<Msc$MscFriend>> socialResponseListener) {
        // Every public request method rejects a null listener up front, because the response
        // handlers and the JSON failure path both report through it.
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject mscFriendsRequest = new JSONObject();
        try {
            mscFriendsRequest.put(PARAM_SNID, snIdEnum);
            mscFriendsRequest.put(PARAM_SNUID, currentPlayerSnUid);
            mscFriendsRequest.put(PARAM_CALLER_GAMEID, currentGameId);
            mscFriendsRequest.put(PARAM_CLIENTID, ClientIdUtil.getClientId(mContext));
            mscFriendsRequest.put(PARAM_NUMRECS, numRecs);
            mscFriendsRequest.put(PARAM_RETGAMEDEFS, getGameDefs);
            mscFriendsRequest.put(PARAM_RETPLAYERPROFILE, getPlayerProfile);
            // The same flag drives three request fields, so friends' game info cannot be asked for
            // without also turning on the record limit and both game-friend lists.
            mscFriendsRequest.put(PARAM_USENUMRECS, getGameInfoForFriends);
            mscFriendsRequest.put(PARAM_ACTIVEGAMEFRIENDS, getGameInfoForFriends);
            mscFriendsRequest.put(PARAM_NEWGAMEFRIENDS, getGameInfoForFriends);

            // The handler's 411 is its error code for failures, while 429 is used here only when
            // the request JSON could not be built.
            executeDapiCall(snIdEnum, GET_FRIENDS, mscFriendsRequest, new Msc$FriendListResponseHandler(this, socialResponseListener, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get suggested friends, requesting all user info fields
     *
     * @param zid                    zid of the user
     * @param callerGameId           id of the calling game
     * @param socialResponseListener listener notified of any async events
     */
    public void getSuggestedFriends(String zid, String callerGameId, SocialUtil.SocialResponseListener<Msc$MscSuggestedFriends> socialResponseListener) {
        // Passes the full field list, so this overload always asks for every user info field; use
        // the other overload with null to omit withInfo entirely.
        getSuggestedFriends(zid, callerGameId, getAllWithInfoJSONArray(), socialResponseListener);
    }

    /**
     * method to get suggested friends
     *
     * @param myZid                  zid of the user
     * @param callerGameId           id of the calling game
     * @param withInfo               optional list of user info fields to return
     * @param socialResponseListener listener notified of any async events
     */
    public void getSuggestedFriends(String myZid, String callerGameId, JSONArray withInfo, SocialUtil.SocialResponseListener<Msc$MscSuggestedFriends> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject mscFriendsRequest = new JSONObject();
        try {
            mscFriendsRequest.put(PARAM_ZID, myZid);
            mscFriendsRequest.put(PARAM_GAMEID, callerGameId);
            // A null withInfo leaves the key out of the request instead of sending an empty list.
            if (withInfo != null) {
                mscFriendsRequest.put(PARAM_WITH_INFO, withInfo);
            }

            // Always runs against the MeldelixWFN session, whatever network the caller uses
            // elsewhere, so that session must exist or the call throws.
            executeDapiCall(SocialUtil.SNID.MeldelixWFN, GET_SUGGESTEDFRIENDS, mscFriendsRequest, new Msc$SuggestedListResponseHandler(this, socialResponseListener, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get a list of facebook friends
     *
     * @param fbId                   fb Id
     * @param gameId                 the game id
     * @param socialResponseListener listener notified of any async events
     */
    public void getFacebookFriends(String fbId, String gameId, SocialUtil.SocialResponseListener<List<Msc$MscUser>> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject mscFacebookFriendsRequest = new JSONObject();
        try {
            mscFacebookFriendsRequest.put(PARAM_FBID, fbId);
            mscFacebookFriendsRequest.put(PARAM_GAMEID, gameId);

            // Uses the Facebook session, so it throws if no Facebook session is present.
            executeDapiCall(SocialUtil.SNID.Facebook, GET_FACEBOOKFRIENDS, mscFacebookFriendsRequest, new Msc$FacebookFriendListResponseHandler(this, socialResponseListener, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get a list of meldelix friends
     *
     * @param zid                    zid
     * @param socialResponseListener listener notified of any async events
     */
    public void getMeldelixFriends(String zid, SocialUtil.SocialResponseListener<List<Msc$MscUser>> socialResponseListener) {
        // Same as getSuggestedFriends: this overload always requests every user info field.
        getMeldelixFriends(zid, getAllWithInfoJSONArray(), socialResponseListener);
    }

    /**
     * method to get a list of meldelix friends
     *
     * @param zid                    zid
     * @param withInfo               optional list of user info fields to return
     * @param socialResponseListener listener notified of any async events
     */
    public void getMeldelixFriends(String zid, JSONArray withInfo, SocialUtil.SocialResponseListener<List<Msc$MscUser>> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject mscMeldelixFriendsRequest = new JSONObject();
        try {
            mscMeldelixFriendsRequest.put(PARAM_ZID, zid);
            mscMeldelixFriendsRequest.put(PARAM_SNID, SocialUtil.SNID.MeldelixWFN);

            if (withInfo != null) {
                mscMeldelixFriendsRequest.put(PARAM_WITH_INFO, withInfo);
            }
            // Runs against the MeldelixWFN session, which must exist or the call throws.
            executeDapiCall(SocialUtil.SNID.MeldelixWFN, GET_ZYNGAFRIENDS, mscMeldelixFriendsRequest, new Msc$MeldelixFriendsResponseHandler(this, socialResponseListener, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get pending friend requests
     *
     * @param zid                    zid
     * @param withInfo               optional list of user info fields to return
     * @param socialResponseListener listener notified of any async events
     */
    public void getFriendRequests(String zid, JSONArray withInfo, SocialUtil.SocialResponseListener<List<Msc$MscFriendRequest>> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject mscFriendRequestsRequest = new JSONObject();
        try {
            mscFriendRequestsRequest.put(PARAM_ZID, zid);
            if (withInfo != null) {
                mscFriendRequestsRequest.put(PARAM_WITH_INFO, withInfo);
            }
            // Runs against the MeldelixWFN session, which must exist or the call throws.
            executeDapiCall(SocialUtil.SNID.MeldelixWFN, GET_FRIENDREQUESTS, mscFriendRequestsRequest, new Msc$FriendRequestsResponseHandler(this, socialResponseListener, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest");
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get the games of a user together with play stats
     *
     * @param viewerZid              zid of the viewing user
     * @param targetZid              zid of the user whose games are requested
     * @param socialResponseListener listener notified of any async events
     */
    public void getUserGamesWithStats(String viewerZid, String targetZid, SocialUtil.SocialResponseListener<List<Msc$MscGamesStats>> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject mscGetUserGamesStats = new JSONObject();
        try {
            mscGetUserGamesStats.put(PARAM_MYZID, viewerZid);
            mscGetUserGamesStats.put(PARAM_OPPONENTZID, targetZid);

            // Runs against the MeldelixWFN session, which must exist or the call throws.
            executeDapiCall(SocialUtil.SNID.MeldelixWFN, GET_USERGAMES_WITHSTATS, mscGetUserGamesStats, new Msc$GameStatsResponseHandler(this, socialResponseListener, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get the game definitions
     *
     * @param applicationId          application id
     * @param socialResponseListener listener notified of any async events
     */
    public void getGames(String applicationId, SocialUtil.SocialResponseListener<List<Msc$MscGame>> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject getGamesRequest = new JSONObject();
        try {
            getGamesRequest.put(PARAM_CLIENTID, ClientIdUtil.getClientId(mContext));
            // Public call, so it works without any signed-in session; its handler reports failures
            // as 429 rather than 411.
            executePublicDapiCall(GET_GAMES, getGamesRequest, applicationId, new Msc$GamesListResponseHandler(this, socialResponseListener, 429));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsRequest", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get cross promotion data
     *
     * @param applicationId          application id, also sent as the game id
     * @param zid                    zid
     * @param installTimeStamp       install time stamp
     * @param adsShownStats          ads shown so far, keyed by game id
     * @param socialResponseListener listener notified of any async events
     */
    public void getGamesXPromo(String applicationId, String zid, String installTimeStamp, Map<String, Msc$MscGamesXpromoStatsItem> adsShownStats, SocialUtil.SocialResponseListener<Msc$MscGamesXpromo> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        try {
            JSONObject getXPromoRequest = new JSONObject();
            getXPromoRequest.put(PARAM_CLIENTID, ClientIdUtil.getClientId(mContext));
            // The application id doubles as the game id and as the public call's target
            // application.
            getXPromoRequest.put(PARAM_GAMEID, applicationId);
            getXPromoRequest.put("installTime", installTimeStamp);
            getXPromoRequest.put(PARAM_ZID, zid);
            // adsShownStats = {"gameId": {"total":5, "today": 2}}
            JSONObject adsShownStatsJson = new JSONObject();
            // A null map still sends an empty adsShown object, so the field is always present.
            if (adsShownStats != null) {
                for (Map.Entry<String, Msc$MscGamesXpromoStatsItem> entry : adsShownStats.entrySet()) {
                    JSONObject xpromoStatsJson = new JSONObject();
                    Msc$MscGamesXpromoStatsItem xpromoStats = entry.getValue();
                    xpromoStatsJson.put("total", xpromoStats.total);
                    xpromoStatsJson.put("today", xpromoStats.today);
                    // Keys are game ids; each value becomes an object such as {"total":5,
                    // "today":2}.
                    adsShownStatsJson.put(entry.getKey(), xpromoStatsJson);
                }
            }
            getXPromoRequest.put("adsShown", adsShownStatsJson);
            
            executePublicDapiCall(GET_PROMO, getXPromoRequest, applicationId, new Msc$GamesXpromoResponseHandler(this, socialResponseListener, 429));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getGamesXPromo request", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }

    /**
     * method to get experiment data for a user.
     *
     * @param applicationId          - application id of the game
     * @param experimentNames        JSON array of experiment names
     * @param socialResponseListener listener notified of any async events
     */
    public void getExperimentsForUser(String applicationId, String experimentNames, SocialUtil.SocialResponseListener<List<Msc$MscExperiment>> socialResponseListener) {
        if (socialResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject getExperimentsForUserRequest = new JSONObject();
        // An unparsable names string leaves this null, and the request goes out with the names
        // missing instead of failing.
        JSONArray experimentNamesList = null;
        try {
            experimentNamesList = new JSONArray(experimentNames);
        } catch (JSONException ex) {
            // unparsable names are sent as null
        }
        try {
            getExperimentsForUserRequest.put(PARAM_CLIENTID, ClientIdUtil.getClientId(mContext));

            // Experiments version is pinned to "2" for every request.
            getExperimentsForUserRequest.put(PARAM_EXPERIMENT_VERSION, "2");
            getExperimentsForUserRequest.put(PARAM_APPLICATION_ID, applicationId);
            getExperimentsForUserRequest.put(PARAM_EXPERIMENT_NAMES, experimentNamesList);

            // Uses the Anonymous session, which must exist or the call throws.
            executeDapiCall(SocialUtil.SNID.Anonymous, GET_EXPERIMENTS, getExperimentsForUserRequest, new Msc$ExperimentsResponseHandler(this, socialResponseListener, 429));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to get experiments for user", e);
            socialResponseListener.onError(429, e.getMessage());
        }
    }
    
    /**
     * Builds a new array on every call, so callers may modify the result; order matches the
     * WITH_INFO constants.
     */
    public JSONArray getAllWithInfoJSONArray() {
        return new JSONArray()
            .put(WITH_INFO_ZID)
            .put(WITH_INFO_USER_NAME)
            .put(WITH_INFO_FIRST_NAME)
            .put(WITH_INFO_LAST_NAME)
            .put(WITH_INFO_LOCATION)
            .put(WITH_INFO_GENDER)
            .put(WITH_INFO_PRIVACY)
            .put(WITH_INFO_IMAGE)
            .put(WITH_INFO_IMAGE_ID)
            .put(WITH_INFO_LAST_UPDATE)
            .put(WITH_INFO_BIRTHDAY)
            .put(WITH_INFO_IMAGE_LOCK)
            .put(WITH_INFO_TEXT_LOCK)
            ;
    }

    /**
     * Null in gives null out; otherwise the list has one entry per element, with null standing in
     * for elements optString cannot return.
     */
    public static List<String> toList(JSONArray array) {
        List<String> arrayList;
        if (array == null) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<String>(array.length());
            for (int index = 0; index < array.length(); index++) {
                String element = array.optString(index, null);
                arrayList.add(element);
            }
        }
        return arrayList;
    }

    /**
     * The server may send "games" either as an object keyed by game id with play data, or as a
     * plain array of game ids; null comes back when it is neither.
     */
    static List<Msc$MscUserPlayTime> parseUserGames(String zid, JSONObject dataJSONObject) {
        List<Msc$MscUserPlayTime> result;
        
        JSONObject games = dataJSONObject.optJSONObject("games");
        if (games != null) {
            result = parseUserGamesObject(zid, games);
        } else {
            JSONArray gamesArray = dataJSONObject.optJSONArray("games");
            if (gamesArray != null) {
                result = parseUserGamesArray(zid, gamesArray);
            } else {
                result = null;
            }
        }
        return result;
    }
    
    private static List<Msc$MscUserPlayTime> parseUserGamesObject(String zid, JSONObject dataJSONObject) {
        List<Msc$MscUserPlayTime> result;
        result = new ArrayList<Msc$MscUserPlayTime>();
        Iterator temp = dataJSONObject.keys();
        while (temp.hasNext()) {
            String key = temp.next().toString();
            JSONObject data = dataJSONObject.optJSONObject(key);
            if (data != null) {
                Msc$MscUserPlayTime userPlayTime = new Msc$MscUserPlayTime();
                userPlayTime.mZid = zid;
                userPlayTime.mGameId = key;
                // A missing "lpt" becomes 0, the same value used for games from the array form.
                userPlayTime.mLastPlayTime = data.optLong("lpt", 0);
                result.add(userPlayTime);
            }
        }
        return result;
    }

    private static List<Msc$MscUserPlayTime> parseUserGamesArray(String zid, JSONArray dataJSONObject) {
        List<Msc$MscUserPlayTime> result;
        result = new ArrayList<Msc$MscUserPlayTime>();
        for (int i = 0; i < dataJSONObject.length(); i++) {
            String key = dataJSONObject.optString(i);
            // Blank or non-string array entries are skipped, so the result can be shorter than the
            // array.
            if (false == TextUtils.isEmpty(key)) {
                Msc$MscUserPlayTime userPlayTime = new Msc$MscUserPlayTime();
                userPlayTime.mZid = zid;
                userPlayTime.mGameId = key;
                // The array form carries no play time, so 0 is stored.
                userPlayTime.mLastPlayTime = 0L;
                result.add(userPlayTime);
            }
        }
        return result;
    }

    static List<Msc$MscUserSnidMapping> parseUserSnidMapping(String zid, JSONObject data) {
        JSONObject dataJSONObject = data.optJSONObject("mapping");
        List<Msc$MscUserSnidMapping> result;
        // A missing "mapping" object gives null, not an empty list, so callers must check for
        // null.
        if (dataJSONObject == null) {
            result = null;
        } else {
            result = new ArrayList<Msc$MscUserSnidMapping>();

            Iterator temp = dataJSONObject.keys();
            while (temp.hasNext()) {
                String key = temp.next().toString();
                JSONObject snidJSON = dataJSONObject.optJSONObject(key);
                // Entries whose value is not an object are skipped; missing "zid" or "snuid"
                // become empty strings.
                if (snidJSON != null) {
                    Msc$MscUserSnidMapping userMapping = new Msc$MscUserSnidMapping();
                    userMapping.mZid = zid;
                    userMapping.mMappedSnid = key;
                    userMapping.mMappedZid = snidJSON.optString("zid");
                    userMapping.mMappedSnuid = snidJSON.optString("snuid");
                    result.add(userMapping);
                }
            }
        }
        return result;
    }

    static List<Msc$MscUserPlayHistory> parseUserPlayHistory(String zid, JSONObject data) {
        JSONObject dataJSONObject = data.optJSONObject("playHistory");
        List<Msc$MscUserPlayHistory> result;
        // A missing "playHistory" object gives null; one present without "gamePlayHistory" gives
        // an empty list.
        if (dataJSONObject == null) {
            result = null;
        } else {
            result = new ArrayList<Msc$MscUserPlayHistory>();
            // The user's total play count is copied into every per-game entry, defaulting to "0".
            String userPlayCount = String.valueOf(dataJSONObject.optInt("playCount", 0));
            JSONObject gamePlayHistory = dataJSONObject.optJSONObject("gamePlayHistory");
            if (gamePlayHistory != null) {
                Iterator<String> gameKeyIter = gamePlayHistory.keys();
                while (gameKeyIter.hasNext()) {
                    String gameKey = gameKeyIter.next();
                    JSONObject gamePlayJSON = gamePlayHistory.optJSONObject(gameKey);
                    if (gamePlayJSON != null) {
                        Msc$MscUserPlayHistory history = new Msc$MscUserPlayHistory();
                        history.mZid = zid;
                        history.mPlayCountUserTotal = userPlayCount;
                        history.mGameId = gameKey;
                        history.mWins = String.valueOf(gamePlayJSON.optInt("wins", 0));
                        history.mLosses = String.valueOf(gamePlayJSON.optInt("losses", 0));
                        history.mDraws = String.valueOf(gamePlayJSON.optInt("draws", 0));
                        // "days" is kept as a raw string, unlike the counts, which are turned into
                        // decimal strings with 0 as default.
                        history.mDays = gamePlayJSON.optString("days");
                        history.mTotal = String.valueOf(gamePlayJSON.optInt("total", 0));
                        
                        result.add(history);
                    }
                }
            }
        }
        return result;
    }
    
}
