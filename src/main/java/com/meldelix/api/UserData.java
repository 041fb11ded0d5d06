package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Class for the UserData Api
 */
public class UserData {

    final static String TAG = Friends.class.getSimpleName();

    private static final String GET_ASNINFO = "UserData.getASNInfo";
    private static final String GET_USERATTRIBUTES = "UserData.getUserAttributes";
    private static final String GET_FRIENDSBYAPP = "UserData.getFriendsByApp";
    private static final String GET_ASN = "UserData.getASN";
    private static final String GET_ASNOFFRIENDS = "UserData.getASNOfFriends";
    private static final String GET_LIKELYTOSHAREFRIENDS = "UserData.getLikelyToShareFriends";
    private static final String GET_NONASN = "UserData.getNonASN";
    private static final String GET_VISIT = "UserData.getVisit";
    private static final String SET_VISIT = "UserData.setVisit";
    private static final String GET_INSTALL = "UserData.getInstall";
    private static final String SET_INSTALL = "UserData.setInstall";
    private static final String GET_ACHIEVEMENT = "UserData.getAchievement";
    private static final String SET_ACHIEVEMENT = "UserData.setAchievement";
    private static final String UPDATE_ACHIEVEMENT = "UserData.updateAchievement";
    private static final String GET_LEVEL = "UserData.getLevel";
    private static final String SET_LEVEL = "UserData.setLevel";
    private static final String GET_PLAYCOUNT = "UserData.getPlayCount";
    private static final String GET_GAMEPLAYHISTORY = "UserData.getGamePlayHistory";
    private static final String GET_PREDICTEDPRAYERPROPERTIES = "UserData.getPredictedPayerProperties";
    private static final String GET_APPOBJECT = "UserData.getAppObject";
    private static final String SET_APPOBJECT = "UserData.setAppObject";
    private static final String GET_HASHFORZID = "UserData.getHashForZid";
    private static final String GET_ZIDFORHASH = "UserData.getZidForHash";
    private static final String GET_OPTIMALINVITERECIPIENTS = "UserData.getOptimalInviteRecipients";
    private static final String GET_OPTIMALGIFTRECIPIENTS = "UserData.getOptimalGiftRecipients";

    private static final String PARAM_CLIENTID = "clientid";
    private static final String PARAM_VENDOR = "vendor";
    private static final String PARAM_ZIDS = "zids";
    private static final String PARAM_EXCLUDEDAPPS = "excludedApps";
    private static final String PARAM_INCLUDEDAPPS = "includedApps";
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_NEIGHBORS = "neighbors";
    private static final String PARAM_ALLOWNONFRIEND = "allowNonFriend";
    private static final String PARAM_WDDAYS = "wdDays";
    private static final String PARAM_RANKBYENGAGEMENTTYPES = "rankByEngagementTypes";
    private static final String PARAM_FRIENDS = "friends";
    private static final String PARAM_USERATTRS = "userAttrs";
    private static final String PARAM_INCLUDETYPES = "includeTypes";
    private static final String PARAM_EXCLUDETYPES = "excludeTypes";
    private static final String PARAM_BUCKETSIZE = "bucketSize";
    private static final String PARAM_USER_UID = "user_uid";
    private static final String PARAM_USERTYPE = "user_type";
    private static final String PARAM_FIRSTNAME = "first_name";
    private static final String PARAM_FRIENDIDS = "friendIds";
    private static final String PARAM_LASTNAME = "last_name";
    private static final String PARAM_FIRSTDATE = "first_date";
    private static final String PARAM_LASTDATE = "last_date";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_PICTURE_URL = "picture_url";
    private static final String PARAM_GENDER = "gender";
    private static final String PARAM_COUNTRY = "country";
    private static final String PARAM_CITY = "city";
    private static final String PARAM_APPID = "appId";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_OTHERAPPS = "otherApps";
    private static final String PARAM_SNID = "snid";
    private static final String PARAM_VERSION = "Version";
    private static final String PARAM_EXPERIMENTNAME = "experimentName";
    private static final String PARAM_ALLFRIENDS = "allFriends";
    private static final String PARAM_ACHIEVEMENT = "achievement";
    private static final String PARAM_COUNT = "count";
    private static final String PARAM_DELTA = "delta";
    private static final String PARAM_LEVEL = "level";
    private static final String PARAM_APPIDS = "appIds";
    private static final String PARAM_OPPONENTZIDS = "opponentZids";
    private static final String PARAM_MINLOOPSIZE = "minLoopSize";
    private static final String PARAM_NUMDAYS = "numDays";
    private static final String PARAM_NUMPLAYS = "numPlays";
    private static final String PARAM_PREDICTEDPAYERSCORE = "predictedPayerScore";
    private static final String PARAM_APPOBJDATA = "appObjectData";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_ADD = "add";

    private final Context mContext;
    private static UserData mUserData;

    private UserData(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads asking at once still get one shared instance; later calls
     * ignore their context argument.
     */
    public static synchronized UserData getSharedInstance(Context context) {
        if (null == mUserData) {
            // Only the application context is kept, so the long-lived singleton never holds on to
            // the Activity or other short-lived context passed in.
            mUserData = new UserData(context.getApplicationContext());
        }
        return mUserData;
    }
    
    /**
     * Helper method to build and execute the DAPI request
     * and associate a response handler
     */
    private void executeDapiCall(SNID snid,
            String dapiReqName,
            JSONObject reqObject,
            ResponseListener<DAPIResponse> respListener) {

        // A session is looked up per social network, so every public call's snid chooses both the
        // credentials and the session check; with no session, the caller gets an
        // InvalidParameterException before any request is built.
        UserSessionManager sessionManager = UserSessionManager.getInstance(mContext);
        UserSession session = sessionManager.getSession(snid);
        if (null == session) {
            throw new InvalidParameterException(
                    "User session is null. No valid session found for snid: " + snid);
        }
        
        // Both the full request body and the call name go to the debug log on every call.
        Log.d(TAG, reqObject.toString());
        Log.d(TAG, dapiReqName);
        // The body is the JSON text of reqObject; the app id, token and user always come from the
        // session for snid, never from the request fields, so a session for that network must
        // exist before any call.
        DAPIRequest request = new DAPIRequest("https://api.service.example/",
                dapiReqName,
                reqObject.toString(),
                session.mAppId,
                snid,
                session.getDapiToken(),
                session.getDapiUser(),
                respListener);

        // init runs before every request, so callers never have to prepare ConnectionManager; the
        // request is handed to it and this method returns without waiting for a response.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }
    
    
    /**
      * Returns user attributes of a list of user ids
      *
      * @param zids - Array of ids of the users for whom attributes are requested (mandatory)
      * @param snid - Retrieve User attributes of players from this Social network (mandatory)
      * @param appId - app id of the app for which the details are requested.(mandatory)
      * @param userAttrs - User attributes that are required Array of string: Valid users Attributes(optional)
      * @param listener - response listener
      */
    public void getUserAttributes(JSONArray zids,
            SNID snid,
            String appId,
            JSONArray userAttrs,
            SocialResponseListener<JSONObject> listener) {
        // The listener is checked first, so a null listener always throws even when other
        // arguments are also missing.
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response") ;
        }
        // An empty array is rejected just like null, so at least one id is always sent.
        if (zids == null || zids.length() == 0) {
            throw new InvalidParameterException(
                    "Need valid zids to get users' info.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for which neighbors are required");
        }
        
        // Fields are built in one JSONObject and sent as its string form; a field left out is
        // never sent as null.
        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZIDS, zids);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);

            // Attributes are sent only when the array has at least one entry; null and empty both
            // leave the field out of the request.
            if(userAttrs != null && userAttrs.length() > 0) {
                reqObject.put(PARAM_USERATTRS, userAttrs);
            }
            
            // The response goes to this closure with code 411; the other calls in this class pass
            // 421.
            executeDapiCall(snid, GET_USERATTRIBUTES, reqObject, new UserDataGetUserAttributesResponseHandler(this, listener, 411));

        } catch (JSONException e) {
            // A JSONException while filling the request is reported to the listener with code 429
            // and no request is sent; bad required arguments throw instead, so callers must handle
            // both paths.
            Log.e(TAG, "Unable to create getUserAttributes request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
       * Returns friends of a user who has played or installed given list of apps
       *
       * @param zids Array of ids of the users for whom friends are required(mandatory)
       * @param snid Social network from which user Id is taken (mandatory)
       * @param includedApps Apps whose players are included (mandatory)
       * @param excludedApps Apps whose players are excluded (optional)
       * @param listener - response listener
       */
    public void getFriendsByApp(JSONArray zids,
            SNID snid,
            String includedApps,
            String excludedApps,
            SocialResponseListener<JSONObject> listener) {
        if(listener == null) {
            throw new InvalidParameterException("getFriendsByApp - Need a listener to callback with the response") ;
        }
        if (zids == null || zids.length() == 0) {
            throw new InvalidParameterException("getFriendsByApp - Need valid zids to get users' info.");
        }
        if (includedApps == null) {
            throw new InvalidParameterException("getFriendsByApp - Must specify includedApps parameter");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZIDS, zids);
            reqObject.put(PARAM_SNID, snid);
            // includedApps is required but may be an empty string; only null is rejected.
            reqObject.put(PARAM_INCLUDEDAPPS, includedApps.toString());

            // An empty excludedApps string is still sent; only null leaves the field out.
            if(excludedApps != null) {
                reqObject.put(PARAM_EXCLUDEDAPPS, excludedApps.toString());
            }

            // Uses code 411, like getUserAttributes.
            executeDapiCall(snid, GET_FRIENDSBYAPP, reqObject, new UserDataGetFriendsByAppResponseHandler(this, listener, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsByApp request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Requests the predicted payer properties of a user
     *
     * @param zid ID of the user (mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param listener - response listener
     */
    public void getPredictedPayerProperties(String zid,
            SNID snid,
            SocialResponseListener<JSONArray> listener) {
        if (listener == null) {
            throw new InvalidParameterException("getFriendsByApp - Need a listener to callback with the response");
        }
        if (zid == null) {
            throw new InvalidParameterException("getPredictedPayerProperties - Need valid zids to get users' info.");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);

            executeDapiCall(snid, GET_PREDICTEDPRAYERPROPERTIES, reqObject, new UserDataGetPredictedPayerPropertiesResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getPredictedPayerProperties request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Requests the ASN of a user for the given app
     *
     * @param zid ID of the user for whom ASN value needs to be fetched(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which ASN value needs to be returned (mandatory)
     * @param listener - response listener
     */
    public void getASN(String zid,
            SNID snid,
            String appId,
            SocialResponseListener<JSONObject> listener) {
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to get ASN info.");
        }
        if (appId == null) {
            throw new InvalidParameterException("Need the appId for which neighbors are required");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);

            executeDapiCall(snid, GET_ASN, reqObject, new UserDataGetASNResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASN request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
    * Requests the ASN info of a user for the given app
    *
    * @param zid ID of the user for whom ASN value needs to be fetched(mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param appId app id for which ASN value needs to be returned (mandatory)
    * @param listener - response listener
    */
   public void getASNInfo(String zid,
           SNID snid,
           String appId,
           SocialResponseListener<JSONObject> listener) {
       if (listener == null) {
           throw new InvalidParameterException("Need a listener to callback with the response");
       }
       if (zid == null) {
           throw new InvalidParameterException("Need valid zid to get ASN info.");
       }
       if (appId == null) {
           throw new InvalidParameterException("Need the appId for which neighbors are required");
       }

       JSONObject reqObject = new JSONObject();
       try {
           reqObject.put(PARAM_ZID, zid);
           reqObject.put(PARAM_SNID, snid);
           reqObject.put(PARAM_APPID, appId);

           executeDapiCall(snid, GET_ASNINFO, reqObject, new UserDataGetASNInfoResponseHandler(this, listener, 421));
       } catch (JSONException e) {
           Log.e(TAG, "Unable to create getASNInfo request", e);
           listener.onError(429, e.getMessage());
       }
   }


   /**
    * Requests the ASN of the given friends of a user for the given app
    *
    * @param zid ID of the user whose ASN of friends needs to be returned(mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param appId app id for which ASN value needs to be returned (mandatory)
    * @param friendIds Array of friend ids (mandatory)
    * @param allFriends all friends of the user (optional)
    * @param allowNonFriend sent only when true (optional)
    * @param wdDays number of days to consider (optional)
    * @param rankByEngagementTypes Comma separated integer string for the engagement types (optional)
    * @param includeTypes Array of engagement types to be included in ASN calculation (optional)
    * @param excludeTypes Array of engagement types to be excluded from ASN calculation.(optional)
    * @param bucketSize fetches friends in batches of this size, sent only when positive (optional)
    * @param listener - response listener
    */
   public void getASNOfFriends(String zid,
           SNID snid,
           String appId,
           JSONArray friendIds,
           JSONArray allFriends,
           boolean allowNonFriend,
           String wdDays,
           String rankByEngagementTypes,
           JSONArray includeTypes,
           JSONArray excludeTypes,
           int bucketSize,
           SocialResponseListener<JSONArray> listener) {
       if(listener == null) {
           throw new InvalidParameterException(
                   "getASNOfFriends - Need a listener to callback with the response") ;
       }
       if (zid == null) {
           throw new InvalidParameterException(
                   "Need valid zid to getASNOfFriends call");
       }
       if (appId == null) {
           throw new InvalidParameterException(
                   "Need the appId required for getASNOfFriends call");
       }
       // friendIds must hold at least one id; allFriends below is optional.
       if(friendIds == null || friendIds.length() == 0) {
           throw new InvalidParameterException(
                   "getASNOfFriends - Need valid friendIds parameter.");
       }

       JSONObject reqObject = new JSONObject();
       try {
           reqObject.put(PARAM_ZID, zid);
           reqObject.put(PARAM_SNID, snid);
           reqObject.put(PARAM_APPID, appId);
           reqObject.put(PARAM_FRIENDIDS, friendIds);

           // Each optional array below is sent only when it has at least one entry, so null and
           // empty mean the same to the server.
           if(allFriends != null && allFriends.length() > 0) {
               reqObject.put(PARAM_ALLFRIENDS, allFriends);
           }
           if(rankByEngagementTypes != null) {
               reqObject.put(PARAM_RANKBYENGAGEMENTTYPES, rankByEngagementTypes);
           }
           // The flag is written only when true, so false and "not set" look the same in the
           // request.
           if(allowNonFriend) {
               reqObject.put(PARAM_ALLOWNONFRIEND, allowNonFriend);
           }
           if(wdDays != null) {
               reqObject.put(PARAM_WDDAYS, wdDays);
           }
           if(includeTypes != null && includeTypes.length() > 0) {
               reqObject.put(PARAM_INCLUDETYPES, includeTypes);
           }
           if(excludeTypes != null && excludeTypes.length() > 0) {
               reqObject.put(PARAM_EXCLUDETYPES, excludeTypes);
           }
           // Zero and negative sizes leave the field out, so 0 is the way to ask for no batching,
           // e.g. bucketSize 50 sends "bucketSize":50 and bucketSize 0 sends nothing.
           if(bucketSize > 0) {
               reqObject.put(PARAM_BUCKETSIZE, bucketSize);
           }

           executeDapiCall(snid, GET_ASNOFFRIENDS, reqObject, new UserDataGetASNOfFriendsResponseHandler(this, listener, 421));
       } catch (JSONException e) {
           Log.e(TAG, "Unable to create getASNOfFriends request", e);
           listener.onError(429, e.getMessage());
       }
   }


   /**
    * Returns friends with whom the user is likely to share content.
    *
    * @param zid ID of the user for whom likely to share ASN is needed(mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param appId app id (mandatory)
    * @param listener - response listener
    */
   public void getLikelyToShareFriends(String zid,
           SNID snid,
           String appId,
           SocialResponseListener<JSONObject> listener) {
       if(listener == null) {
           throw new InvalidParameterException(
                   "getLikelyToShareFriends - Need a listener to callback with the response") ;
       }
       if (zid == null) {
           throw new InvalidParameterException(
                   "Need valid zid to get ASN info.");
       }
       if (appId == null) {
           throw new InvalidParameterException(
                   "Need the appId for getLikelyToShareFriends UserData call");
       }

       JSONObject reqObject = new JSONObject();
       try {
           reqObject.put(PARAM_ZID, zid);
           reqObject.put(PARAM_SNID, snid);
           reqObject.put(PARAM_APPID, appId);

           executeDapiCall(snid, GET_LIKELYTOSHAREFRIENDS, reqObject, new UserDataGetLikelyToShareFriendsResponseHandler(this, listener, 421));
       } catch (JSONException e) {
           Log.e(TAG, "Unable to create getLikelyToShareFriends request", e);
           listener.onError(429, e.getMessage());
       }
   }


   /**
    * Requests the non-ASN friends of a user for the given app
    *
    * @param zid ID of the user for whom nonASN is needed(mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param appId app id (mandatory)
    * @param listener - response listener
    */
   public void getNonASN(String zid,
           SNID snid,
           String appId,
           SocialResponseListener<JSONObject> listener) {
       if(listener == null) {
           throw new InvalidParameterException(
                   "getNonASN - Need a listener to callback with the response") ;
       }
       if (zid == null) {
           throw new InvalidParameterException(
                   "getNonASN - Need valid zid to get NonASN info.");
       }
       if (appId == null) {
           throw new InvalidParameterException(
                   "Need the appId for getNonASN UserData call");
       }

       JSONObject reqObject = new JSONObject();
       try {
           reqObject.put(PARAM_ZID, zid);
           reqObject.put(PARAM_SNID, snid);
           reqObject.put(PARAM_APPID, appId);

           executeDapiCall(snid, GET_NONASN, reqObject, new UserDataGetNonASNResponseHandler(this, listener, 421));
       } catch (JSONException e) {
           Log.e(TAG, "Unable to create getNonASN request", e);
           listener.onError(429, e.getMessage());
       }
   }


   /**
    * Requests a list of optimal gift recipients.
    *
    * @param zid ID of the user for whom optimal gift recipients need to be calculated(mandatory)
    * @param zids Array of ids of the friends of the user (mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param appId app id (mandatory)
    * @param experimentName Experiment name (optional)
    * @param bucketSize fetches friends in batches of this size, sent only when positive (optional)
    * @param version app specific version, sent only when positive (optional)
    * @param listener - response listener
    */
   public void getOptimalGiftRecipients(String zid,
           JSONArray zids,
           SNID snid,
           String appId,
           String experimentName,
           int bucketSize,
           int version,
           SocialResponseListener<JSONArray> listener) {
       if(listener == null) {
           throw new InvalidParameterException(
                   "getOptimalGiftRecipients - Need a listener to callback with the response") ;
       }
       if (zid == null) {
           throw new InvalidParameterException(
                   "Need valid zid for getOptimalGiftRecipients call.");
       }
       // An empty friend list throws here rather than sending an empty request.
       if (zids == null || zids.length() == 0) {
           throw new InvalidParameterException(
                   "Need valid zids for getOptimalGiftRecipients call.");
       }
       if (appId == null) {
           throw new InvalidParameterException(
                   "Need the appId for getOptimalGiftRecipients UserData call");
       }

       JSONObject reqObject = new JSONObject();
       try {
           reqObject.put(PARAM_ZID, zid);
           reqObject.put(PARAM_ZIDS, zids);
           reqObject.put(PARAM_SNID, snid);
           reqObject.put(PARAM_APPID, appId);
           if(experimentName != null) {
               reqObject.put(PARAM_EXPERIMENTNAME, experimentName);
           }
           // Both ints are optional: any value of 0 or below leaves its field out.
           if(bucketSize > 0) {
               reqObject.put(PARAM_BUCKETSIZE, bucketSize);
           }
           if(version > 0) {
               reqObject.put(PARAM_VERSION, version);
           }

           executeDapiCall(snid, GET_OPTIMALGIFTRECIPIENTS, reqObject, new UserDataGetOptimalGiftRecipientsResponseHandler(this, listener, 421));
       } catch (JSONException e) {
           Log.e(TAG, "Unable to create getOptimalGiftRecipients request", e);
           listener.onError(429, e.getMessage());
       }
   }


   /**
    * Requests a list of optimal invite recipients.
    *
    * @param zid ID of the user for whom optimal invite recipients need to be calculated(mandatory)
    * @param friends Array of ids of the friends of the user (mandatory)
    * @param neighbors Array of ids of users who are neighbors of the inviter (mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param appId app id (mandatory)
    * @param experimentName Experiment name (optional)
    * @param type recommendation type (optional)
    * @param otherApps Array of app ids to be included into the recommendation process (optional)
    * @param bucketSize fetches friends in batches of this size, sent only when positive (optional)
    * @param version app specific version, sent only when positive (optional)
    * @param listener - response listener
    */
   public void getOptimalInviteRecipients(String zid,
           JSONArray friends,
           JSONArray neighbors,
           SNID snid,
           String appId,
           String experimentName,
           String type,
           JSONArray otherApps,
           int bucketSize,
           int version,
           SocialResponseListener<JSONArray> listener) {
       if(listener == null) {
           throw new InvalidParameterException(
                   "getOptimalInviteRecipients - Need a listener to callback with the response") ;
       }
       if (zid == null) {
           throw new InvalidParameterException(
                   "Need valid zid for getOptimalInviteRecipients call.");
       }
       // friends and neighbors must each hold at least one id.
       if (friends == null || friends.length() == 0) {
           throw new InvalidParameterException(
                   "Need valid zids for getOptimalInviteRecipients call.");
       }
       if (neighbors == null || neighbors.length() == 0) {
           throw new InvalidParameterException(
                   "Need valid zids for getOptimalInviteRecipients call.");
       }
       if (appId == null) {
           throw new InvalidParameterException(
                   "Need the appId for getOptimalInviteRecipients UserData call");
       }

       JSONObject reqObject = new JSONObject();
       try {
           reqObject.put(PARAM_ZID, zid);
           reqObject.put(PARAM_FRIENDS, friends);
           reqObject.put(PARAM_NEIGHBORS, neighbors);
           reqObject.put(PARAM_SNID, snid);
           reqObject.put(PARAM_APPID, appId);
           if(experimentName != null) {
               reqObject.put(PARAM_EXPERIMENTNAME, experimentName);
           }
           if(type != null) {
               reqObject.put(PARAM_TYPE, type);
           }
           // An empty otherApps array is left out just like null.
           if(otherApps != null && otherApps.length() > 0) {
               reqObject.put(PARAM_OTHERAPPS, otherApps);
           }
           if(bucketSize > 0) {
               reqObject.put(PARAM_BUCKETSIZE, bucketSize);
           }
           if(version > 0) {
            reqObject.put(PARAM_VERSION, version);
           }
           executeDapiCall(snid, GET_OPTIMALINVITERECIPIENTS, reqObject, new UserDataGetOptimalInviteRecipientsResponseHandler(this, listener, 421));
       } catch (JSONException e) {
           Log.e(TAG, "Unable to create getOptimalInviteRecipients request", e);
           listener.onError(429, e.getMessage());
       }
   }


    /**
     * Requests the visit info of a user for the given app.
     *
     * @param zid ID of the user whose details are required(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id (mandatory)
     * @param listener - response listener
     */
    public void getVisit(String zid,
            SNID snid,
            String appId,
            SocialResponseListener<JSONObject> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getVisit call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getVisit call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for getVisit call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            executeDapiCall(snid, GET_VISIT, reqObject, new UserDataGetVisitResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASN request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
        * Logs a visit to the given app to the requesting user
        *
        * @param zid ID of the user (mandatory)
        * @param snid Social network from which user Id is taken (mandatory)
        * @param appId app id (mandatory)
        * @param version app specific version number, sent only when positive (optional)
        * @param clientId client id, sent only when positive (optional)
        * @param listener - response listener
        */
    public void setVisit(String zid,
            SNID snid,
            String appId,
            int version,
            int clientId,
            SocialResponseListener<Boolean> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getVisit call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getVisit call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for getVisit call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);

            // version and clientId are sent only when above zero, so pass 0 to leave either out.
            if(version > 0) {
                reqObject.put(PARAM_VERSION, version);
            }
            if(clientId > 0) {
                reqObject.put(PARAM_CLIENTID, clientId);
            }
            executeDapiCall(snid, SET_VISIT, reqObject, new UserDataSetVisitResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASN request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Requests the install info of a user for a given app.
     *
     * @param zid ID of the user whose install date needs to be fetched(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id (mandatory)
     * @param listener - response listener
     */
    public void getInstall(String zid,
            SNID snid,
            String appId,
            SocialResponseListener<JSONObject> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getInstall call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getInstall call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for getInstall call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            executeDapiCall(snid, GET_INSTALL, reqObject, new UserDataGetInstallResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getInstall request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
    * Logs an install of the given app for the specified user.
    *
    * @param zid ID of the user (mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param appId app id (mandatory)
    * @param version app specific version number, sent only when positive (optional)
    * @param clientId client id, sent only when positive (optional)
    * @param listener - response listener
    */
    public void setInstall(String zid,
            SNID snid,
            String appId,
            int version,
            int clientId,
            SocialResponseListener<Boolean> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for setInstall call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to setInstall call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for setInstall call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);

            // version and clientId are sent only when above zero, so pass 0 to leave either out.
            if(version > 0) {
                 reqObject.put(PARAM_VERSION, version);
            }
            if(clientId > 0) {
                 reqObject.put(PARAM_CLIENTID, clientId);
            }
            executeDapiCall(snid, SET_INSTALL, reqObject, new UserDataSetInstallResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setInstall request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Requests the achievements of a user for the given app
     *
     * @param zid ID of the user whose current achievements values are needed(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which the achievements need to be returned(mandatory)
     * @param listener - response listener
     */
    public void getAchievement(String zid,
            SNID snid,
            String appId,
            SocialResponseListener<JSONObject> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getAchievement call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getAchievement call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for getAchievement call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            executeDapiCall(snid, GET_ACHIEVEMENT, reqObject, new UserDataGetAchievementResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getAchievement request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Sets current value of the requested achievement
     *
     * @param zid ID of the user for whom achievements need to be set(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which achievements needs to be set (mandatory)
     * @param achievement Achievement name (mandatory)
     * @param count Value of the achievement that needs to be set (mandatory)
     * @param listener - response listener
     */
    public void setAchievement(String zid,
            SNID snid,
            String appId,
            String achievement,
            int count,
            SocialResponseListener<Boolean> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for setAchievement call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to setAchievement call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for setAchievement call");
        }
        if (achievement == null) {
            throw new InvalidParameterException(
                    "Need the appId for setAchievement call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            reqObject.put(PARAM_ACHIEVEMENT, achievement);
            // count is always sent, including 0 and negative values.
            reqObject.put(PARAM_COUNT, count);

            executeDapiCall(snid, SET_ACHIEVEMENT, reqObject, new UserDataSetAchievementResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setAchievement request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Updates the value of the requested achievement by the given delta
     *
     * @param zid ID of the user for whom achievement value need to be updated(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which achievements needs to be updated(mandatory)
     * @param achievement Achievement name (mandatory)
     * @param delta value by which the achievement is updated (mandatory)
     * @param add flag to indicate whether delta should be added, sent only when false (optional)
     * @param listener - response listener
     */
    public void updateAchievement(String zid,
            SNID snid,
            String appId,
            String achievement,
            int delta,
            boolean add,
            SocialResponseListener<Boolean> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for updateAchievement call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to updateAchievement call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for updateAchievement call");
        }
        if (achievement == null) {
            throw new InvalidParameterException(
                    "Need the appId for updateAchievement call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            reqObject.put(PARAM_ACHIEVEMENT, achievement);
            // delta is always sent, including 0 and negative values.
            reqObject.put(PARAM_DELTA, delta);

            // The add field is written only when false; a true value leaves it out, so the
            // server's default applies.
            if(!add) {
                reqObject.put(PARAM_ADD, add);
            }

            executeDapiCall(snid, UPDATE_ACHIEVEMENT, reqObject, new UserDataUpdateAchievementResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create updateAchievement request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Requests the current level of a user for the given app.
     *
     * @param zid ID of the user for whom level value is requested (mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which level needs to be returned(mandatory)
     * @param listener - response listener
     */
    public void getLevel(String zid,
            SNID snid,
            String appId,
            SocialResponseListener<Integer> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getLevel call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getLevel call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for getLevel call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            executeDapiCall(snid, GET_LEVEL, reqObject, new UserDataGetLevelResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getLevel request", e);
            listener.onError(429, e.getMessage());
        }
    }
    
    /**
     * Sets the current level of a user for the given app.
     *
     * @param zid ID of the user for whom level value needs to be set(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which the level need to be set(mandatory)
     * @param level New level of the user (mandatory)
     * @param listener - response listener
     */
    public void setLevel(String zid,
            SNID snid,
            String appId,
            String level,
            SocialResponseListener<Boolean> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for setLevel call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to setLevel call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for setLevel call");
        }
        // level is passed as a string and sent as given; only null is rejected.
        if (level == null) {
            throw new InvalidParameterException(
                    "Need the level for setLevel call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            reqObject.put(PARAM_LEVEL, level);

            executeDapiCall(snid, SET_LEVEL, reqObject, new UserDataSetLevelResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setLevel request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Get the play count of a user
     *
     * @param zid ID of the user for whom play count is to be returned(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param opponentZids Array of ids of the users whose play count is required (optional)
     * @param appIds App Ids of the apps whose play count is queried (optional)
     * @param minLoopSize minimum loop size, sent only when positive (optional)
     * @param numDays number of days, sent only when positive (optional)
     * @param listener - response listener
     */
    public void getPlayCount(String zid,
            SNID snid,
            JSONArray opponentZids,
            JSONArray appIds,
            int minLoopSize,
            int numDays,
            SocialResponseListener<JSONObject> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "getPlayCount - Need a listener to callback with the response") ;
        }
        // No appId is needed here; the apps, if any, go in appIds.
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid for getPlayCount call.");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            // Optional arrays are sent only when they have at least one entry.
            if(opponentZids != null && opponentZids.length() > 0) {
                reqObject.put(PARAM_OPPONENTZIDS, opponentZids);
            }
            if(appIds != null && appIds.length() > 0) {
                reqObject.put(PARAM_APPIDS, appIds);
            }

            // minLoopSize and numDays are sent only when above zero.
            if(minLoopSize > 0) {
                reqObject.put(PARAM_MINLOOPSIZE, minLoopSize);
            }
            if(numDays > 0) {
                reqObject.put(PARAM_NUMDAYS, numDays);
            }

            executeDapiCall(snid, GET_PLAYCOUNT, reqObject, new UserDataGetPlayCountResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getPlayCount request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
    * Requests the game play history between the supplied user and the opponents.
    *
    * @param zid ID of the user for whom game play history need to be calculated(mandatory)
    * @param snid Social network from which user Id is taken (mandatory)
    * @param opponentZids Array of ids of the opponents (optional)
    * @param appIds Array of App Ids of the games for which play history needs to be calculated(optional)
    * @param numPlays maximum number of play records, sent only when positive (optional)
    * @param numDays number of days, sent only when positive (optional)
    * @param listener - response listener
    */
    public void getGamePlayHistory(String zid,
            SNID snid,
            JSONArray opponentZids,
            JSONArray appIds,
            int numPlays,
            int numDays,
            SocialResponseListener<JSONObject> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "getGamePlayHistory - Need a listener to callback with the response") ;
        }
        // No appId is needed here; the apps, if any, go in appIds.
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid for getGamePlayHistory call.");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);

            // Optional arrays are sent only when they have at least one entry.
            if(opponentZids != null && opponentZids.length() > 0) {
                reqObject.put(PARAM_OPPONENTZIDS, opponentZids);
            }
            if(appIds != null && appIds.length() > 0) {
                reqObject.put(PARAM_APPIDS, appIds);
            }

            // numPlays and numDays are sent only when above zero; pass 0 to leave either out.
            if(numPlays > 0) {
                reqObject.put(PARAM_NUMPLAYS, numPlays);
            }
            if(numDays > 0) {
                reqObject.put(PARAM_NUMDAYS, numDays);
            }

            executeDapiCall(snid, GET_GAMEPLAYHISTORY, reqObject, new UserDataGetGamePlayHistoryResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getGamePlayHistory request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Requests the payer percentile for a given predicted payer score
     *
     * @param zid ID of the user (mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which percentile needs to be calculated (mandatory)
     * @param predictedPayerScore predicted payer score (mandatory)
     * @param listener - response listener
     */
    public void getPredictedPayerPercentile(String zid,
            SNID snid,
            String appId,
            float predictedPayerScore,
            SocialResponseListener<JSONArray> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getPredictedPayerPercentile call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getPredictedPayerPercentile call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for getPredictedPayerPercentile call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            // The score is always sent, including 0.
            reqObject.put(PARAM_PREDICTEDPAYERSCORE, predictedPayerScore);

            executeDapiCall(snid, GET_PREDICTEDPRAYERPROPERTIES, reqObject, new UserDataGetPredictedPayerPercentileResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getPredictedPayerPercentile request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Get the app object for the user–app combination.
     *
     * @param zid ID of the user (mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which data needs to be returned (mandatory)
     * @param clientId client id, sent only when positive (optional)
     * @param listener - response listener
     */
    public void getAppObject(String zid,
            SNID snid,
            String appId,
            int clientId,
            SocialResponseListener<Boolean> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getAppObject call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getAppObject call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for getAppObject call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            // clientId is sent only when above zero.
            if(clientId > 0) {
                reqObject.put(PARAM_CLIENTID, clientId);
            }
            executeDapiCall(snid, GET_APPOBJECT, reqObject, new UserDataGetAppObjectResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getAppObject request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Sets contents stored as an app object for the user–app combination.
     *
     * @param zid ID of the user for whom appObject needs to be set(mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param appId app id for which data needs to be set (mandatory)
     * @param appObjectData JSONArray of data that needs to be set (mandatory)
     * @param clientId client id, sent only when positive (optional)
     * @param listener - response listener
     */
    public void setAppObject(String zid,
            SNID snid,
            String appId,
            JSONArray appObjectData,
            int clientId,
            SocialResponseListener<JSONArray> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for setAppObject call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to setAppObject call.");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "Need the appId for setAppObject call");
        }
        // An empty array is rejected just like null.
        if (appObjectData == null || appObjectData.length() == 0) {
            throw new InvalidParameterException(
                    "Need the appObjectData for setAppObject call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_APPID, appId);
            reqObject.put(PARAM_APPOBJDATA, appObjectData);

            // clientId is sent only when above zero.
            if(clientId > 0) {
                reqObject.put(PARAM_CLIENTID, clientId);
            }
            executeDapiCall(snid, SET_APPOBJECT, reqObject, new UserDataSetAppObjectResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setAppObject request", e);
            listener.onError(429, e.getMessage());
        }
    }


    /**
     * Requests hash keys for a given id and vendor
     *
     * @param zid ID of the user (mandatory)
     * @param snid Social network from which user Id is taken (mandatory)
     * @param vendor vendor for which hash keys are required (mandatory)
     * @param listener - response listener
     */
    public void getHashForZid(String zid,
            SNID snid,
            String vendor,
            SocialResponseListener<JSONArray> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getHashForZid call") ;
        }
        if (zid == null) {
            throw new InvalidParameterException(
                    "Need valid zid to getHashForZid call.");
        }
        // vendor may be an empty string; only null is rejected.
        if (vendor == null) {
            throw new InvalidParameterException(
                    "Need the vendor for getHashForZid call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put(PARAM_ZID, zid);
            reqObject.put(PARAM_SNID, snid);
            reqObject.put(PARAM_VENDOR, vendor);
            executeDapiCall(snid, GET_HASHFORZID, reqObject, new UserDataGetHashForZidResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getHashForZid request", e);
            listener.onError(429, e.getMessage());
        }
    }
    

    /**
     * Requests the ids belonging to a given hash
     *
     * @param snid Social network of the session used for the call (mandatory)
     * @param hash hash key (mandatory)
     * @param listener - response listener
     */
    public void getZidForHash(SNID snid,
            String hash,
            SocialResponseListener<JSONArray> listener) {
        if(listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getZidForHash call") ;
        }
        // snid is not checked here; with no session for it, executeDapiCall throws.
        if (hash == null) {
            throw new InvalidParameterException(
                    "Need the hash for getZidForHash call");
        }

        JSONObject reqObject = new JSONObject();
        try {
            // Only the hash goes in the body; snid is used just to pick the session in
            // executeDapiCall and is not sent as a field.
            reqObject.put(PARAM_HASH, hash);
            executeDapiCall(snid, GET_ZIDFORHASH, reqObject, new UserDataGetZidForHashResponseHandler(this, listener, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getZidForHash request", e);
            listener.onError(429, e.getMessage());
        }
    }
}
