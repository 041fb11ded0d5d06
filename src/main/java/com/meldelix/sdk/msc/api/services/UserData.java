/*
 * Assembles and dispatches UserData remote calls. Each call is a method-name string plus a JSON
 * argument object, bound to the session that getWfUserSession takes from the shared
 * MscMeldelixApplicationImpl.INSTANCE session manager. Every operation has two layers. A static
 * constructX fetches the session, puts the required keys and only those optional keys that carry a
 * value, and returns the MscApiCall without executing it, or null after logging a JSONException. A
 * public method checks the listener and key arguments, calls the matching constructX, executes the
 * result with the caller's listener or a UserData*Listener wrapper, and returns it. Because the
 * session lookup happens inside constructX, bad arguments fail with InvalidParameterException
 * before any IllegalStateException about the session can arise.
 */
package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only static state is the key and method-name constants. Most entry points are static, but
 * setVisit, getAchievement and setAchievement are instance methods, and setVisit and
 * setAchievement pass this instance into their response wrappers.
 */
public class UserData extends UserService
{
	/**
	 * Tag given to Meldelix.log for every assembly error raised in this class.
	 */
	public static final String LOG_TAG = "UserData";
	
    /**
     * JSON argument keys. The string value, not the constant name, is what goes into the args
     * object, so editing a value changes every request that any builder sends with that key.
     */
    public static final String PARAM_ZID             = "zid";
    public static final String PARAM_ZIDS            = "zids";
    public static final String PARAM_TYPE            = "type";
    public static final String PARAM_HASH            = "hash";
    public static final String PARAM_COUNT           = "count";
    public static final String PARAM_DELTA           = "delta";
    public static final String PARAM_LEVEL           = "level";
    public static final String PARAM_GENDER          = "gender";
    public static final String PARAM_EMAIL           = "email";
    public static final String PARAM_FRIENDS         = "friends";
    public static final String PARAM_CLIENTID        = "clientid";
    public static final String PARAM_NEIGHBORS       = "neighbors";
    public static final String PARAM_APPID           = "appId";
    public static final String PARAM_APPIDS          = "appIds";
    /**
     * Note the capital V. JSON keys are case-sensitive, so this key goes out exactly as Version,
     * unlike every other key here, which starts in lower case.
     */
    public static final String PARAM_VERSION         = "Version";
    public static final String PARAM_SNID            = "snid";
    public static final String PARAM_VENDOR          = "vendor";
    public static final String PARAM_NUMPLAYS        = "numPlays";
    public static final String PARAM_LASTDATE        = "last_date";
    public static final String PARAM_FIRSTDATE       = "first_date";
    public static final String PARAM_FRIENDIDS       = "friendIds";
    public static final String PARAM_OTHERAPPS       = "otherApps";
    public static final String PARAM_EXCLUDEDAPPS    = "excludedApps";
    public static final String PARAM_INCLUDEDAPPS    = "includedApps";
    public static final String PARAM_EXCLUDETYPES    = "excludeTypes";
    public static final String PARAM_INCLUDETYPES    = "includeTypes";
    public static final String PARAM_USERTYPE        = "user_type";
    public static final String PARAM_PICTURE_URL     = "picture_url";
    public static final String PARAM_EXPERIMENTNAME  = "experimentName";
    public static final String PARAM_ACHIEVEMENT     = "achievement";
    public static final String PARAM_APPOBJDATA      = "appObjectData";
    public static final String PARAM_OPPONENTZIDS    = "opponentZids";
    public static final String PARAM_USERATTRS       = "userAttrs";
    public static final String PARAM_ADD             = "add";

    public static final String PARAM_BUCKETSIZE      = "bucketSize";
    public static final String PARAM_ALLOWNONFRIEND  = "allowNonFriend";
    public static final String PARAM_RANKBYENGAGEMENTTYPES = "rankByEngagementTypes";
    public static final String PARAM_ALLFRIENDS = "allFriends";

    public static final String PARAM_USER_UID  = "user_uid";
    
    public static final String PARAM_PREDICTEDPAYERSCORE = "predictedPayerScore";
    public static final String PARAM_FIRSTNAME  = "first_name";
    public static final String PARAM_LASTNAME  = "last_name";

    public static final String PARAM_COUNTRY  = "country";
    public static final String PARAM_CITY  = "city";
    
    public static final String PARAM_MINLOOPSIZE    = "minLoopSize";
    public static final String PARAM_NUMDAYS        = "numDays";
    public static final String PARAM_WDDAYS         = "wdDays";


    
	/**
	 * Remote method names. Each builder passes one of these as the first MscApiCall constructor
	 * argument and quotes the same constant in its error log, so a logged failure names the call
	 * that was being assembled.
	 */
	public static final String METHOD_GET_FRIENDSBYAPP          = "UserData.getFriendsByApp";
	public static final String METHOD_GET_OPTIMALINVITERECIPIENTS      = "UserData.getOptimalInviteRecipients";
	public static final String METHOD_GET_OPTIMALGIFTRECIPIENTS      = "UserData.getOptimalGiftRecipients";
    public static final String METHOD_GET_LIKELYTOSHAREFRIENDS  = "UserData.getLikelyToShareFriends";
	public static final String METHOD_GET_USERATTRIBUTES          = "UserData.getUserAttributes";

	/**
	 * Visit and install come as get/set pairs. Only their set builders take the optional version
	 * and clientId arguments.
	 */
	public static final String METHOD_GET_VISIT = "UserData.getVisit";
	public static final String METHOD_SET_VISIT = "UserData.setVisit";

	public static final String METHOD_GET_INSTALL = "UserData.getInstall";
	public static final String METHOD_SET_INSTALL = "UserData.setInstall";
	public static final String METHOD_GET_PREDICTEDPLAYERPROPERTIES = "UserData.getPredictedPayerProperties";

	
	public static final String METHOD_GET_ACHIEVEMENT = "UserData.getAchievement";
	public static final String METHOD_SET_ACHIEVEMENT = "UserData.setAchievement";
	public static final String METHOD_UPDATE_ACHIEVEMENT = "UserData.updateAchievement";
	
	public static final String METHOD_GET_LEVEL = "UserData.getLevel";
	public static final String METHOD_SET_LEVEL = "UserData.setLevel";

	public static final String METHOD_GET_PLAYCOUNT = "UserData.getPlayCount";
	public static final String METHOD_GET_GAMEPLAYHISTORY = "UserData.getGamePlayHistory";

	public static final String METHOD_GET_APPOBJECT = "UserData.getAppObject";
	public static final String METHOD_SET_APPOBJECT = "UserData.setAppObject";

	public static final String METHOD_GET_HASHFORZID = "UserData.getHashForZid";
	public static final String METHOD_GET_ZIDFORHASH = "UserData.getZidForHash";


	/**
	 * Builds getUserAttributes for a batch of zids. The zids, appId and snid keys are always put.
	 * Android's org.json removes a key when put is given a null value, so a null snid simply
	 * leaves that key out. userAttrs is added only when it has at least one element, so an empty
	 * array and null produce the same request.
	 */
	public static MscApiCall constructGetUserAttributes(
			JSONArray checkZids,
			String snid,
			String checkAppId,
			JSONArray userAttrs
		) {
		// Fetched before any args exist. A missing session, or one not on the WithFriends network,
		// aborts here with IllegalStateException, and nothing is logged.
		MscSession session = getWfUserSession();
		// Stays null when a JSONException skips the constructor call below, and that null is what
		// the method returns.
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZIDS, checkZids);
			args.put(PARAM_APPID, checkAppId);
			args.put(PARAM_SNID, snid);
			// The length()>0 guard means the request never carries an empty userAttrs array. [] is
			// dropped exactly like null.
			if( userAttrs!=null && userAttrs.length()>0 ) {
				args.put(PARAM_USERATTRS, userAttrs);
			}
			result = new MscApiCall(METHOD_GET_USERATTRIBUTES, args, session);
		} catch (JSONException e) {
            // The failure is logged and not rethrown. Control falls through to return null.
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_USERATTRIBUTES + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Builds getFriendsByApp. includedApps must be non-null because toString() is called on it;
	 * the public getFriendsByApp checks this before calling here. excludedApps is optional and
	 * added only when non-null.
	 */
	public static MscApiCall constructGetFriendsByApp(
			JSONArray checkZids,
			String snid,
			String includedApps,
			String excludedApps
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZIDS, checkZids);
			args.put(PARAM_SNID, snid);
			args.put(PARAM_INCLUDEDAPPS, includedApps.toString());
			if( excludedApps!=null ) {
				args.put(PARAM_EXCLUDEDAPPS, excludedApps.toString());
			}
			result = new MscApiCall(METHOD_GET_FRIENDSBYAPP, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_FRIENDSBYAPP + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Builds the predicted-payer lookup for a single zid. Only zid and snid are sent, and a null
	 * for either just drops that key from args.
	 */
	public static MscApiCall constructGetPredictedPayerProperties(
			String checkZid,
			String snid			
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, checkZid);
			args.put(PARAM_SNID, snid);
			result = new MscApiCall(METHOD_GET_PREDICTEDPLAYERPROPERTIES, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_PREDICTEDPLAYERPROPERTIES + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Sends both a single zid and a zids array. The optional fields use sentinels: a null
	 * experimentName, or a bucketSize or version of zero or below, leaves that key out. Example:
	 * bucketSize 0 and version 2 yield args with Version:2 and no bucketSize key.
	 */
	public static MscApiCall constructGetOptimalGiftRecipients(
			String checkZid,
			String snid,
			JSONArray checkZids,
			String checkAppId,
			String experimentName,
			int bucketSize,
			int version
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, checkZid);
			args.put(PARAM_ZIDS, checkZids);
			args.put(PARAM_APPID, checkAppId);
			args.put(PARAM_SNID, snid);
			if( experimentName!=null ) {
				args.put(PARAM_EXPERIMENTNAME, experimentName);
			}
			// Only positive sizes are sent. 0 acts as the not-set value, and negatives are dropped
			// the same way.
			if( bucketSize>0 ) {
				args.put(PARAM_BUCKETSIZE, bucketSize);
			}
			if( version>0 ) {
				args.put(PARAM_VERSION, version );
			}
			result = new MscApiCall(METHOD_GET_OPTIMALGIFTRECIPIENTS, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_OPTIMALGIFTRECIPIENTS + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Uses the same optional-key rules as the gift builder, plus type and otherApps. friends and
	 * neighbors are put as given, so this builder alone would send an empty array as []; the
	 * public getOptimalInviteRecipients rejects empty arrays before reaching it.
	 */
	public static MscApiCall constructGetOptimalInviteRecipients(
			String checkZid,
			String snid,
			JSONArray friends,
			JSONArray neighbors,
			String checkAppId,
			String experimentName,
			String type,
			JSONArray otherApps,
			int bucketSize,
			int version
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, checkZid);
			args.put(PARAM_FRIENDS, friends);
			args.put(PARAM_NEIGHBORS, neighbors);
			args.put(PARAM_APPID, checkAppId);
			args.put(PARAM_SNID, snid);
			if( experimentName!=null ) {
				args.put(PARAM_EXPERIMENTNAME, experimentName);
			}
			if( type!=null ) {
				args.put(PARAM_TYPE, type);
			}
			// otherApps needs at least one element. An empty array is treated the same as null and
			// omitted.
			if( otherApps!=null && otherApps.length()>0 ) {
				args.put(PARAM_OTHERAPPS, otherApps);
			}
			// Example: bucketSize 10 and version -1 send bucketSize:10 and no Version key.
			if( bucketSize>0 ) {
				args.put(PARAM_BUCKETSIZE, bucketSize);
			}
			if( version>0 ) {
				args.put(PARAM_VERSION, version);
			}
			result = new MscApiCall(METHOD_GET_OPTIMALINVITERECIPIENTS, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_OPTIMALINVITERECIPIENTS + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * A minimal zid/appId/snid lookup. It has the same key set as constructGetInstall,
	 * constructGetAchievement and constructGetLevel, and differs from them only in the method
	 * name.
	 */
	public static MscApiCall constructGetVisit(
			String zid,
			String snid,
			String appId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_SNID, snid);
			result = new MscApiCall(METHOD_GET_VISIT, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_VISIT + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Records a visit. version and clientId are sent only when positive, so passing 0 for either
	 * omits it. Example: version 3 and clientId 0 give the keys zid, appId, snid and Version, with
	 * no clientid.
	 */
	public static MscApiCall constructSetVisit(
			String zid,
			String snid,
			String appId,
			int version,
			int clientId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_SNID, snid);
			
			if( version>0 ) {
				args.put(PARAM_VERSION, version);
			}
			if( clientId>0 ) {
				args.put(PARAM_CLIENTID, clientId);
			}
			
			result = new MscApiCall(METHOD_SET_VISIT, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_SET_VISIT + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Same shape as constructGetVisit, but named getInstall. The checkAppId argument fills the
	 * appId key.
	 */
	public static MscApiCall constructGetInstall(
			String checkZid,
			String snid,
			String checkAppId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, checkZid);
			args.put(PARAM_APPID, checkAppId);
			args.put(PARAM_SNID, snid);
			result = new MscApiCall(METHOD_GET_INSTALL, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_INSTALL + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Same key rules as constructSetVisit, sent as setInstall. Non-positive version and clientId
	 * values are dropped.
	 */
	public static MscApiCall constructSetInstall(
			String zid,
			String snid,
			String checkAppId,
			int version,
			int clientId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, checkAppId);
			args.put(PARAM_SNID, snid);

			if( version>0 ) {
				args.put(PARAM_VERSION, version);
			}
			if( clientId>0 ) {
				args.put(PARAM_CLIENTID, clientId);
			}
			
			result = new MscApiCall(METHOD_SET_INSTALL, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_SET_INSTALL + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Reads achievements for one zid in one app. Only the three identifying keys are sent.
	 */
	public static MscApiCall constructGetAchievement(
			String zid,
			String snid,
			String appId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_SNID, snid);
			result = new MscApiCall(METHOD_GET_ACHIEVEMENT, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_ACHIEVEMENT + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Sets an achievement to an absolute count. count is always put, including 0 or negative
	 * values, whereas the optional int keys elsewhere in this class are dropped when not positive.
	 */
	public static MscApiCall constructSetAchievement(
			String zid,
			String snid,
			String appId,
			String achievement,
			int count
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_ACHIEVEMENT, achievement);
			args.put(PARAM_COUNT, count);
			args.put(PARAM_SNID, snid);
			result = new MscApiCall(METHOD_SET_ACHIEVEMENT, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_SET_ACHIEVEMENT + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Changes an achievement by delta, which is always sent, even when it is 0.
	 */
	public static MscApiCall constructUpdateAchievement(
			String zid,
			String snid,
			String appId,
			String achievement,
			int delta,
			boolean add
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_ACHIEVEMENT, achievement);
			args.put(PARAM_DELTA, delta);
			args.put(PARAM_SNID, snid);
			// The add flag is sent only when false; true is expressed by leaving the key out.
			// Example: add=true produces no add key, and add=false produces add:false.
			if( add==false ) {
				args.put(PARAM_ADD, add);
			}			
			result = new MscApiCall(METHOD_UPDATE_ACHIEVEMENT, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_UPDATE_ACHIEVEMENT + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Same three-key shape as constructGetVisit, sent as getLevel.
	 */
	public static MscApiCall constructGetLevel(
			String zid,
			String snid,
			String appId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_SNID, snid);
			result = new MscApiCall(METHOD_GET_LEVEL, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_LEVEL + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * level is a string and is put as is. The public setLevel rejects null before calling here.
	 */
	public static MscApiCall constructSetLevel(
			String zid,
			String snid,
			String appId,
			String level
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_LEVEL, level);
			args.put(PARAM_SNID, snid);
			result = new MscApiCall(METHOD_SET_LEVEL, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_SET_LEVEL + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Both arrays act as filters and are sent only when non-empty. minLoopSize and numDays are
	 * sent only when positive, so a request can consist of zid and snid alone.
	 */
	public static MscApiCall constructGetPlayCount(
			String zid,
			String snid,
			JSONArray opponentZids,
			JSONArray appIds,
			int minLoopSize,
			int numDays
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_SNID, snid);
			
			// A null or zero-length opponentZids leaves the key out rather than sending [].
			if( opponentZids!=null && opponentZids.length()>0) {
				args.put(PARAM_OPPONENTZIDS, opponentZids);
			}
			if( appIds!=null && appIds.length()>0) {
				args.put(PARAM_APPIDS, appIds);
			}
			if( minLoopSize>0 ) {
				args.put(PARAM_MINLOOPSIZE, minLoopSize );
			}
			if( numDays>0 ) {
				args.put(PARAM_NUMDAYS, numDays );
			}
			
			result = new MscApiCall(METHOD_GET_PLAYCOUNT, args, session);
		} catch (JSONException e) {
             Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_PLAYCOUNT + "' call: " + e.toString());
		}
		
		return result;
	}

	/**
	 * Same filter pattern as constructGetPlayCount, with numPlays in place of minLoopSize.
	 * Example: numPlays 5 and numDays 0 send numPlays:5 and no numDays key.
	 */
	public static MscApiCall constructGetGamePlayHistory(
			String zid,
			String snid,
			JSONArray opponentZids,
			JSONArray appIds,
			int numPlays,
			int numDays
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_SNID, snid);
			
			if( opponentZids!=null && opponentZids.length()>0) {
				args.put(PARAM_OPPONENTZIDS, opponentZids);
			}
			if( appIds!=null && appIds.length()>0) {
				args.put(PARAM_APPIDS, appIds);
			}
			if( numPlays>0 ) {
				args.put(PARAM_NUMPLAYS, numPlays );
			}
			if( numDays>0 ) {
				args.put(PARAM_NUMDAYS, numDays );
			}
			
			result = new MscApiCall(METHOD_GET_GAMEPLAYHISTORY, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_GAMEPLAYHISTORY + "' call: " + e.toString());
		}
		
		return result;
	}
	
	/**
	 * clientId is optional and is left out when not positive. The other three keys are always put.
	 */
	public static MscApiCall constructGetAppObject(
			String zid,
			String snid,
			String appId,
			int clientId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_SNID, snid);
			if( clientId>0 ) {
				args.put(PARAM_CLIENTID, clientId);
			}
			
			
			result = new MscApiCall(METHOD_GET_APPOBJECT, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_APPOBJECT + "' call: " + e.toString());
		}
		
		return result;
	}
	
	/**
	 * Sends zid, snid and vendor. The public getHashForZid requires zid and vendor to be non-null.
	 */
	public static MscApiCall constructGetHashForZid(
			String zid,
			String snid,
			String vendor
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_SNID, snid);
			args.put(PARAM_VENDOR, vendor);
			
			result = new MscApiCall(METHOD_GET_HASHFORZID, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_HASHFORZID + "' call: " + e.toString());
		}
		
		return result;
	}
	
	/**
	 * The counterpart of getHashForZid's request. It sends a hash instead of a zid and carries no
	 * vendor key.
	 */
	public static MscApiCall constructGetZidForHash(
			String hash,
			String snid
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_HASH, hash);
			args.put(PARAM_SNID, snid);
			
			result = new MscApiCall(METHOD_GET_ZIDFORHASH, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_ZIDFORHASH + "' call: " + e.toString());
		}
		
		return result;
	}
	
	/**
	 * appObjectData is put without a length check here. The public setAppObject rejects null or
	 * empty data first, and clientId follows the same positive-only rule as in
	 * constructGetAppObject.
	 */
	public static MscApiCall constructSetAppObject(
			String zid,
			String snid,
			String appId,
			JSONArray appObjectData,
			int clientId
		) {
		MscSession session = getWfUserSession();
		MscApiCall result = null;

		JSONObject args = new JSONObject();
		try {
			args.put(PARAM_ZID, zid);
			args.put(PARAM_APPID, appId);
			args.put(PARAM_APPOBJDATA, appObjectData);
			args.put(PARAM_SNID, snid);
			if( clientId>0 ) {
				args.put(PARAM_CLIENTID, clientId);
			}
			
			result = new MscApiCall(METHOD_SET_APPOBJECT, args, session);
		} catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_SET_APPOBJECT + "' call: " + e.toString());
		}
		
		return result;
	}

	

	
	/**
	 * Validates, builds and executes. The listener, a non-empty zid array and an appId are
	 * required; snid and userAttrs are not checked here, and an empty userAttrs is filtered in the
	 * builder. execute has already been invoked on the returned call.
	 */
	public static MscApiCall getUserAttributes(
			JSONArray checkZids,
			String snid,
			String checkAppId,
			JSONArray userAttrs,
			MscResponseListener<JSONObject> listener
		) {
		
		
		if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response");
	    }
		// length()==0 is rejected just like null, so the builder always receives at least one zid
		// from this path.
		if (checkZids == null || checkZids.length() ==0) {
			throw new InvalidParameterException("Need valid zids to get users' info.");
	    }
		if (checkAppId == null) {
			throw new InvalidParameterException("Need the appId for which neighbors are required");
	    }
		
		
		MscApiCall result = constructGetUserAttributes(  checkZids,
				  										 snid,
				  										 checkAppId,
				  										 userAttrs
				  									  );
		
		// The caller's listener is passed straight through, typed for a JSONObject response.
		result.execute(listener);
		return result;
	}
	
	
	
	/**
	 * includedApps is required because the builder calls toString() on it. excludedApps and snid
	 * may be null, and a null excludedApps is simply not sent.
	 */
	public static MscApiCall getFriendsByApp(
			JSONArray checkZids,
			String snid,
			String includedApps,
			String excludedApps,
			MscResponseListener<JSONObject> listener
		) {
		
		
		if (listener == null) {
			throw new InvalidParameterException("getFriendsByApp - Need a listener to callback with the response");
	    }
		if (checkZids == null || checkZids.length() ==0) {
			throw new InvalidParameterException("getFriendsByApp - Need valid zids to get users' info.");
	    }
		if ( includedApps == null) {
			throw new InvalidParameterException("getFriendsByApp - Must specify includedApps parameter");
	    }
		
		
		MscApiCall result = constructGetFriendsByApp( checkZids,
				  										 snid,
				  										 includedApps,
				  										 excludedApps
				  									  );
		
		result.execute(listener);
		return result;
	}

	/**
	 * Only the listener and zid are checked. A null snid reaches the builder, which omits that
	 * key.
	 */
	public static MscApiCall getPredictedPayerProperties(
			String checkZid,
			String snid,
			MscResponseListener<JSONObject> listener
		) {
		
		
		if (listener == null) {
			throw new InvalidParameterException("getFriendsByApp - Need a listener to callback with the response");
	    }
		if (checkZid == null ) {
			throw new InvalidParameterException("getPredictedPayerProperties - Need valid zids to get users' info.");
	    }
		
		
		MscApiCall result = constructGetPredictedPayerProperties( checkZid, snid );
		
		result.execute(listener);
		return result;
	}
	
	/**
	 * Requires the listener, the single zid, a non-empty zids array and an appId. experimentName,
	 * bucketSize and version stay optional and are filtered by the builder's sentinel rules.
	 */
	public static MscApiCall getOptimalGiftRecipients(
			String checkZid,
			String snid,
			JSONArray checkZids,
			String checkAppId,
			String experimentName,
			int bucketSize,
			int version,
			
			MscResponseListener<JSONObject> listener
		) {
		
		
		if (listener == null) {
			throw new InvalidParameterException("getOptimalGiftRecipients - Need a listener to callback with the response");
	    }

		if (checkZid == null ) {
			throw new InvalidParameterException("Need valid zid for getOptimalGiftRecipients call.");
	    }
		if (checkZids == null || checkZids.length() ==0) {
			throw new InvalidParameterException("Need valid zids for getOptimalGiftRecipients call.");
	    }
		if (checkAppId == null) {
			throw new InvalidParameterException("Need the appId for getOptimalGiftRecipients UserData call");
	    }
		
		MscApiCall result = constructGetOptimalGiftRecipients(  
				checkZid,
				snid,

				checkZids,
  										 checkAppId,
				experimentName,
				bucketSize,
				version
  									  );
		
		result.execute(listener);
		return result;
	}
	

	/**
	 * friends and neighbors must both be non-empty. experimentName, type, otherApps and the int
	 * options stay optional and are filtered in the builder.
	 */
	public static MscApiCall getOptimalInviteRecipients(
			
			String checkZid,
			String snid,
			JSONArray friends,
			JSONArray neighbors,
			String checkAppId,
			String experimentName,
			String type,
			JSONArray otherApps,
			int bucketSize,
			int version,

			MscResponseListener<JSONObject> listener
		) {
		
		
		if (listener == null) {
			throw new InvalidParameterException("getOptimalInviteRecipients - Need a listener to callback with the response");
	    }
		if( checkZid==null ) {
			throw new InvalidParameterException("Need valid zid for getOptimalInviteRecipients call.");
		}
		if( friends==null || friends.length()==0 ) {
			throw new InvalidParameterException("Need valid zids for getOptimalInviteRecipients call.");
		}
		if( neighbors==null || neighbors.length()==0 ) {
			throw new InvalidParameterException("Need valid zids for getOptimalInviteRecipients call.");
		}
		if (checkAppId == null) {
			throw new InvalidParameterException("Need the appId for getOptimalInviteRecipients UserData call");
	    }

		
		MscApiCall result = constructGetOptimalInviteRecipients(  
				checkZid,
				snid,
				friends,
				neighbors,
				checkAppId,
				experimentName,
				type,
				otherApps,
				bucketSize,
				version
		);
		
		result.execute(listener);
		return result;
	}
	

    /**
     * Static lookup whose JSONObject response goes directly to the caller's listener.
     */
    public static MscApiCall getVisit(String zid, String snid, String appId, final MscResponseListener<JSONObject> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getVisit call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to getVisit call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for getVisit call");
	    }

		MscApiCall result = constructGetVisit(zid, snid, appId);
		result.execute(listener);
        return result;
    }

    /**
     * Instance method. The response goes through a UserDataSetVisitListener built from this object
     * and the caller's Boolean listener, not straight to the caller.
     */
    public MscApiCall setVisit(String zid, String snid, String appId, int version, int clientId, final MscResponseListener<Boolean> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getVisit call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to getVisit call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for getVisit call");
	    }

		MscApiCall result = constructSetVisit(zid, snid, appId, version, clientId);
		// The caller's listener is reached only through this wrapper, which also holds a reference
		// to this UserData.
		result.execute(new UserDataSetVisitListener(this, listener));
        return result;
    }
    
    /**
     * Same checks as getVisit: the listener, zid and appId must be non-null.
     */
    public static MscApiCall getInstall(String zid, String snid, String appId, final MscResponseListener<JSONObject> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getInstall call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to getInstall call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for getInstall call");
	    }

		MscApiCall result = constructGetInstall(zid, snid, appId);
		result.execute(listener);
        return result;
    }
    
    /**
     * Static, so unlike setVisit its wrapper receives only the listener. The version and clientId
     * sentinels are handled by constructSetInstall.
     */
    public static MscApiCall setInstall(String zid, String snid, String appId, int version, int clientId, final MscResponseListener<Boolean> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for setInstall call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to setInstall call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for setInstall call");
	    }

		MscApiCall result = constructSetInstall(zid, snid, appId, version, clientId);
		result.execute(new UserDataSetInstallListener(listener));
        return result;
    }
    
    /**
     * Instance method, but the response goes directly to the caller's JSONObject listener without
     * a wrapper.
     */
    public MscApiCall getAchievement(String zid, String snid, String appId, final MscResponseListener<JSONObject> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getAchievement call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to getAchievement call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for getAchievement call");
	    }

		MscApiCall result = constructGetAchievement(zid, snid, appId);
		result.execute(listener);
        return result;
    }
    
    /**
     * Requires achievement as well as the zid and appId. count is not range-checked and is always
     * sent, and the response passes through a wrapper that is given this instance.
     */
    public MscApiCall setAchievement(String zid, String snid, String appId, String achievement, int count, final MscResponseListener<Boolean> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for setAchievement call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to setAchievement call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for setAchievement call");
	    }
		if (achievement == null) {
			throw new InvalidParameterException("Need the appId for setAchievement call");
	    }

		MscApiCall result = constructSetAchievement(zid, snid, appId, achievement, count);
		result.execute(new UserDataSetAchievementListener(this, listener));
        return result;
    }

    /**
     * Static. The Boolean listener is wrapped in UserDataUpdateAchievementListener, and the add
     * flag reaches the request only when false.
     */
    public static MscApiCall updateAchievement(String zid, String snid, String appId, String achievement, int delta, boolean add, final MscResponseListener<Boolean> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for updateAchievement call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to updateAchievement call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for updateAchievement call");
	    }
		if (achievement == null) {
			throw new InvalidParameterException("Need the appId for updateAchievement call");
	    }

		MscApiCall result = constructUpdateAchievement(zid, snid, appId, achievement, delta, add);
		result.execute(new UserDataUpdateAchievementListener(listener));
        return result;
    }
    
    /**
     * The caller's listener is wrapped in UserDataGetLevelListener rather than being passed
     * directly.
     */
    public static MscApiCall getLevel(String zid, String snid, String appId, final MscResponseListener<Boolean> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getLevel call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to getLevel call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for getLevel call");
	    }

		MscApiCall result = constructGetLevel(zid, snid, appId);
		result.execute(new UserDataGetLevelListener(listener));
        return result;
    }
    
    /**
     * The level string is required in addition to zid and appId, and the response passes through
     * UserDataSetLevelListener.
     */
    public static MscApiCall setLevel(String zid, String snid, String appId, String level, final MscResponseListener<Boolean> listener)
    {
        if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for setLevel call");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid to setLevel call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for setLevel call");
	    }
		if (level == null) {
			throw new InvalidParameterException("Need the level for setLevel call");
	    }

		MscApiCall result = constructSetLevel(zid, snid, appId, level);
		result.execute(new UserDataSetLevelListener(listener));
        return result;
    }
    
    /**
     * Only the listener and zid are checked. The filters and counts pass through unchecked to the
     * builder, which drops empty arrays and non-positive numbers.
     */
    public static MscApiCall getPlayCount(
    		 String zid,
    		 String snid,
    		 JSONArray opponentZids,
    		 JSONArray appIds,
    		 int minLoopSize,
    		 int numDays,
    		 MscResponseListener<JSONObject> listener
    		)
    {
        if (listener == null) {
			throw new InvalidParameterException("getPlayCount - Need a listener to callback with the response");
	    }
        if (zid == null) {
			throw new InvalidParameterException("Need valid zid for getPlayCount call.");
	    }
		
		MscApiCall result = constructGetPlayCount( zid, snid, opponentZids, appIds, minLoopSize, numDays );
		result.execute(listener);
        return result;
    }
    
    /**
     * Same validation as getPlayCount. numPlays and numDays are filtered by the builder, not here.
     */
    public static MscApiCall getGamePlayHistory(
   		 String zid,
   		 String snid,
   		 JSONArray opponentZids,
   		 JSONArray appIds,
   		 int numPlays,
   		 int numDays,
   		 MscResponseListener<JSONObject> listener
   		)
   {
       if (listener == null) {
			throw new InvalidParameterException("getGamePlayHistory - Need a listener to callback with the response");
	    }
       if (zid == null) {
			throw new InvalidParameterException("Need valid zid for getGamePlayHistory call.");
	    }
		
		MscApiCall result = constructGetGamePlayHistory( zid, snid, opponentZids, appIds, numPlays, numDays );
		result.execute(listener);
        return result;
    }
    
   /**
    * Requires zid and appId. clientId is optional, and the response goes through
    * UserDataGetAppObjectListener.
    */
   public static MscApiCall getAppObject(String zid, String snid, String appId, int clientId, final MscResponseListener<Boolean> listener)
   {
       if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getAppObject call");
	    }
       if (zid == null) {
			throw new InvalidParameterException("Need valid zid to getAppObject call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for getAppObject call");
	    }
		
		MscApiCall result = constructGetAppObject( zid, snid, appId, clientId );
		result.execute(new UserDataGetAppObjectListener(listener));
       return result;
   }
   
   
  /**
   * appObjectData must hold at least one element. The response goes straight to the JSONObject
   * listener.
   */
  public static MscApiCall setAppObject(
		  String zid,
  		  String snid,
		  String appId,
		  JSONArray appObjectData,
		  int clientId,
		  MscResponseListener<JSONObject> listener
		  )
  {
      if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for setAppObject call");
	    }
      if (zid == null) {
			throw new InvalidParameterException("Need valid zid to setAppObject call.");
	    }
		if (appId == null) {
			throw new InvalidParameterException("Need the appId for setAppObject call");
	    }
		if (appObjectData == null || appObjectData.length()==0) {
			throw new InvalidParameterException("Need the appObjectData for setAppObject call");
	    }
      
      MscApiCall result = constructSetAppObject( zid, snid, appId, appObjectData, clientId  );
      result.execute(listener);
      return result;
  }


  /**
   * Requires the vendor as well as the zid. snid is not checked.
   */
  public static MscApiCall getHashForZid(String zid, String snid, String vendor, final MscResponseListener<JSONObject> listener)
  {
      if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getHashForZid call");
	    }
      if (zid == null) {
			throw new InvalidParameterException("Need valid zid to getHashForZid call.");
	    }
		if (vendor == null) {
			throw new InvalidParameterException("Need the vendor for getHashForZid call");
	    }
		
		MscApiCall result = constructGetHashForZid( zid, snid, vendor );
		result.execute( listener );
      return result;
  }
  
  /**
   * Only the hash and the listener are required. A null snid is dropped from args by the builder.
   */
  public static MscApiCall getZidForHash(String hash, String snid, final MscResponseListener<JSONObject> listener)
  {
      if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the response for getZidForHash call");
	    }
      if (hash == null) {
			throw new InvalidParameterException("Need the hash for getZidForHash call");
	    }
		
		MscApiCall result = constructGetZidForHash( hash, snid );
		result.execute( listener );
      return result;
  }
   
    /**
     * Looks up the session stored under 104 in the shared session manager. It accepts the session
     * only when it exists and isWithFriendsNetwork() returns true, and otherwise throws
     * IllegalStateException. Every constructX calls this first, so no request is ever built
     * without such a session.
     */
    private static MscSession getWfUserSession() {
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);
        if (session == null || !session.isWithFriendsNetwork()) {
            throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user MscSession is not on the WithFriends network");
        }
        return session;
    }
    
}
