/*
 * Holds one user's login for a social network: network ID, zid, user ID, optional password, auth
 * token and expiry, plus an MscApiToken derived from them. The constructor and updateAuthToken
 * both rebuild the API token, so it follows the current token. Custom writeObject and readObject
 * persist a versioned subset of the fields. readObject uses reflection to restore the final ones.
 * The nested SNID enum maps the numeric network IDs to named constants and back.
 */
package com.meldelix.sdk.msc.api;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meldelix user authentication session data.
 */
public class MscSession
    implements Serializable {
    private static final String LOG_TAG = "UserSession";

    private static final long serialVersionUID = -3820942243416295540L;

    /**
     * Written first by writeObject; readObject rejects any other value with an IOException.
     */
    private static final int SERIALIZE_VERSION_1 = 1;

    public static final String APP_ID = "app_id";// Application ID (not
                                                 // Client/Game Id)
    public static final String APP_SECRET = "app_secret";
    public static final String ZID = "zid";// Different then user ID
    public static final String SN_ID = "snid";

    /**
     * ACCESS_TOKEN also names the token field inside the session object of a non-anonymous API
     * token.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES = "expires";
    public static final String SNUID = "snUid";

    /**
     * These network IDs are what the SNID constants return from getId, and getSNID maps them back.
     */
    public static final int SOCIAL_NETWORK_ID_MELDELIX = 18;

    public static final int SOCIAL_NETWORK_ID_GWF = 22;

    public static final int SOCIAL_NETWORK_ID_ANONYMOUS = 24;
    public static final int SOCIAL_NETWORK_ID_WFN = 104;

    public static final int SOCIAL_NETWORK_ID_FACEBOOK = 1;
    // Login errors
    public static final int STATUS_NOT_REGISTERED = 400;
    public static final int STATUS_UNSUPPORTED_NETWORK = 401;
    public static final int STATUS_SESSION_NOT_ACTIVE = 402;
    public static final int STATUS_MISSING_INPUT = 403;
    public static final int STATUS_LOGIN_CANCELLED = 404;
    public static final int STATUS_LOGIN_FAILED = 405;
    public static final int STATUS_LOGIN_SESSION_INVALID = 406;
    public static final int STATUS_LOGIN_GET_USER_INFO_FAILED = 407;
    public static final int STATUS_LOGIN_TOKEN_EXTENDED = 408;

    public static final int STATUS_LOGOUT_FAILED = 409;

    public static final int STATUS_USER_NOT_LOGGED_IN = 410;

    public static final int STATUS_GET_FRIENDS_FAILED = 411;

    public static final int STATUS_ADD_FRIENDS_FAILED = 412;

    public static final int STATUS_GET_APP_USING_FRIENDS_FAILED = 413;

    public static final int STATUS_GET_NON_APP_USING_FRIENDS_FAILED = 414;

    public static final int STATUS_ADD_NEIGHBORS_FAILED = 415;

    public static final int STATUS_GET_NEIGHBORS_FAILED = 416;

    public static final int STATUS_REMOVE_NEIGHBORS_FAILED = 417;

    public static final int STATUS_SEND_REQUEST_FAILED = 418;

    public static final int STATUS_PUBLISH_FEED_FAILED = 419;

    public static final int STATUS_USER_MAPPING_FAILED = 420;

    public static final int STATUS_DAPI_CALL_FAILED = 421;

    public static final int STATUS_DAPI_RESPONSE_FORMAT_ERROR = 422;

    public static final int STATUS_INVALID_DAPI_CALL = 423;

    /**
     * Cannot call the API because the Authenication Session has not been set
     */
    public static final int STATUS_AUTH_SESSION_NOT_SET = 424;

    public static final int STATUS_FEED_DIALOG_FAILED = 425;

    public static final int STATUS_FEED_DIALOG_CANCELLED = 426;

    public static final int STATUS_REQUEST_DIALOG_FAILED = 427;

    public static final int STATUS_REQUEST_DIALOG_CANCELLED = 428;

    public static final int STATUS_ERROR = 429;

    // Application ID (not Client/Game Id)
    private String mAppId;
    /**
     * The final fields can only be restored during deserialization through MscReflectionUtils,
     * because no constructor runs for this class then.
     */
    private final int mSnid;
    private final String mZid; // Different then user ID

    private final String mUserId;
    private final String mPassword;
    private String mAuthToken;
    private long mExpires;

    /**
     * Derived state: rebuilt from snid, zid, user ID, token and expiry whenever the token changes.
     */
    private MscApiToken mApiToken;

    // Fields excluded from serialization.
    private transient boolean mIsVerified = false;
    /**
     * Field initializers do not run during deserialization, so readObject sets both flags back to
     * these same defaults.
     */
    private transient boolean mIsValid = true;

    public MscSession(int snid, String zid, String userId, String authToken,
        long expires) {
        // Sessions built without a password store null for it.
        this(snid, zid, userId, null, authToken, expires);
    }

    public MscSession(int snid, String zid, String userId, String password,
        String authToken, long expires) {
        mSnid = snid;
        mZid = zid;
        mUserId = userId;
        mPassword = password;
        mAuthToken = authToken;
        mExpires = expires;
        // The API token takes its app ID from MscMeldelixApplicationImpl, while mAppId is read
        // from MscMeldelixApplication; setAppId later changes only mAppId, not the token.
        mApiToken = generateApiToken(mSnid, mZid, mUserId, mAuthToken, mExpires);
        mAppId = MscMeldelixApplication.INSTANCE.getAppId();
    }

    public void setIsVerified(boolean value) {
        mIsVerified = value;
    }

    public boolean isVerified() {
        return mIsVerified;
    }

    public void setIsValid(boolean value) {
        mIsValid = value;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public int getSnid() {
        return mSnid;
    }

    public String getZid() {
        return mZid;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getAppId() {
        return mAppId;
    }

    public long getExpires() {
        return mExpires;
    }

    /**
     * An unknown network ID makes getSNID return null, so this test and isWithFriendsNetwork are
     * false for it.
     */
    public boolean isAnonymous() {
        return (SNID.getSNID(mSnid) == SNID.Anonymous);
    }

    public boolean isWithFriendsNetwork() {
        return (SNID.getSNID(mSnid) == SNID.MeldelixWFN);
    }

    public MscApiToken getApiToken() {
        return mApiToken;
    }

    @Override
    public boolean equals(
        Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof MscSession)) {
            return false;
        }

        MscSession sess = (MscSession) obj;

        // Equality uses zid, user ID, auth token, network ID and expiry only; password, app ID,
        // API token and the flags are ignored.
        return ((mZid == null ? sess.mZid == null : mZid.equals(sess.mZid))
                && (mUserId == null ? sess.mUserId == null : mUserId
                        .equals(sess.mUserId))
                && (mAuthToken == null ? sess.mAuthToken == null : mAuthToken
                        .equals(sess.mAuthToken)) && mSnid == sess.mSnid && mExpires == sess.mExpires);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal sessions hash alike; null
        // fields appear as the text "null".
        return (mZid + ":" + mUserId + ":" + mExpires + ":" + mSnid + ":" + mAuthToken).hashCode();
    }

    public void updateAuthToken(String token, long expires) {
        // A null token is rejected before any field changes, so the session keeps its old token
        // and expiry.
        if (token == null) {
            throw new NullPointerException("token == null");
        }

        mAuthToken = token;
        mExpires = expires;
        mApiToken = generateApiToken(mSnid, mZid, mUserId, mAuthToken, mExpires);
    }

    /**
     * Anonymous (24) and WFN (104) users get a token built from the raw auth token. Every other
     * network gets a JSON object instead. For example, snid 1 with user ID "abc" produces userId
     * "1:abc" and a session holding user_id and access_token.
     */
    protected static MscApiToken generateApiToken(int snid, String zid,
        String userId, String authToken, long expires) {
        // If this is Meldelix WFN/Anonymous user it needs a different
        // parameters/authtoken
        if (snid == SNID.Anonymous.getId()
                || snid == SNID.MeldelixWFN.getId()) {
            MscApiToken apiToken = new MscApiToken(authToken);
            return apiToken;
        }
        else {
            JSONObject obj = new JSONObject();
            try {
                JSONObject session = new JSONObject();
                session.put("user_id", userId);
                session.put(ACCESS_TOKEN, authToken);

                obj.put("appId", MscMeldelixApplicationImpl.INSTANCE.getAppId());
                obj.put("snId", snid);
                obj.put("userId", snid + ":"// sn_id:userId
                    + userId);
                obj.put("session", session);

                MscApiToken apiToken = new MscApiToken(obj);
                return apiToken;
            }
            catch (JSONException ex) {
                MscMeldelixLogger
                        .log(android.util.Log.WARN,
                                LOG_TAG,
                                "Could not assemble a Meldelix API MscSession token, an empty MscSession token has been returned");
                // Returns a token built from whatever keys were put before the failure, possibly
                // none.
                return new MscApiToken(obj);
            }
        }
    }

    /**
     * Writes the version tag, then zid, user ID, auth token, expiry, network ID and API token in
     * that order. The app ID, the password and the transient flags are not written, so they are
     * not restored.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            out.writeInt(SERIALIZE_VERSION_1);

            out.writeObject(mZid);
            out.writeObject(mUserId);
            out.writeObject(mAuthToken);
            out.writeLong(mExpires);
            out.writeInt(mSnid);
            out.writeObject(mApiToken);
        }
        catch (RuntimeException re) {
            throw new IOException("Unable to write ApiToken " + re.toString());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        try {
            int version = in.readInt();
            if (version != SERIALIZE_VERSION_1) {
                throw new IOException("Unexpected object version " + version);
            }

            try {
                // Reads must follow the exact order of writeObject; the final fields are set
                // through reflection because they cannot be assigned outside a constructor.
                MscReflectionUtils.setObjectField(this, "mZid", (String) in.readObject());
                MscReflectionUtils.setObjectField(this, "mUserId", (String) in.readObject());
                mAuthToken = (String) in.readObject();
                mExpires = in.readLong();
                MscReflectionUtils.setIntField(this, "mSnid", in.readInt());
                mApiToken = (MscApiToken) in.readObject();
                // Every deserialized session starts out valid and not verified.
                mIsValid = true;
                mIsVerified = false;
            }
            catch (IllegalAccessException iae) {
                throw new IOException("Unable to read ApiToken " + iae);
            }
            catch (NoSuchFieldException nsfe) {
                throw new IOException("Unable to read ApiToken " + nsfe);
            }
            catch (ClassNotFoundException cnfe) {
                throw new IOException("Unable to read ApiToken " + cnfe);
            }
        }
        catch (RuntimeException re) {
            // Runtime failures, such as a ClassCastException from an unexpected stream value,
            // reach callers only as IOException.
            throw new IOException("Unable to read ApiToken " + re.toString());
        }
    }

    /**
     * An enumeration type for the Social Network Identifier.
     */
    public enum SNID
    {
        /**
         * The Facebook social network identifier
         */
        Facebook
        {
            @Override
            public int getId()
            {
                return MscSession.SOCIAL_NETWORK_ID_FACEBOOK;
            }
        },
        /**
         * The Meldelix (DAPI) social network identifier 
         */
        Meldelix
        {
            @Override
            public int getId()
            {
                return MscSession.SOCIAL_NETWORK_ID_MELDELIX;
            }
        },
        /**
         * The Games With Friends social network identifier 
         */
        GamesWithFriends
        {
            @Override
            public int getId()
            {
                return MscSession.SOCIAL_NETWORK_ID_GWF;
            }
        },
        /**
         * The Anonymous network identifier
         */
        Anonymous
        {
            @Override
            public int getId()
            {
                return MscSession.SOCIAL_NETWORK_ID_ANONYMOUS;
            }
        },
        /**
         * The MeldelixWFN network identifier
         */
        MeldelixWFN { @Override public int getId() { return MscSession.SOCIAL_NETWORK_ID_WFN; } };

        /**
         * Each constant overrides this default, so 0 matches no constant and getSNID(0) returns
         * null.
         */
        public int getId()
        {
            return 0;
        }

        /**
         * Compares against each constant's ID in turn; for example 104 yields MeldelixWFN, and an
         * ID such as 7 yields null.
         */
        public static SNID getSNID(int networkId)
        {
            SNID result;

            if (SNID.Facebook.getId() == networkId)
            {
                result = SNID.Facebook;
            }
            else if (SNID.Meldelix.getId() == networkId)
            {
                result = SNID.Meldelix;
            }
            else if (SNID.MeldelixWFN.getId() == networkId)
            {
                result = SNID.MeldelixWFN;
            }
            else if (SNID.Anonymous.getId() == networkId)
            {
                result = SNID.Anonymous;
            }
            else if (SNID.GamesWithFriends.getId() == networkId)
            {
                result = SNID.GamesWithFriends;
            }
            else
            {
                // Unknown network id
                result = null;
            }

            return result;
        }

        @Override
        public String toString()
        {
            // Gives the numeric ID as text, so Facebook prints as "1", not as the constant name.
            return getStringValue();
        }
        
        /**
         * Convert the id to a string value
         */
        public String getStringValue(){

            String result = null;

            try{
                result = Integer.toString(getId());
            } catch (Exception e){
                Log.e("UserSession", "Invalid int value for SNID");
            }
            return result;
        }
        public static SNID getSNIDFromString(String id){

            // A non-numeric string throws NumberFormatException, while a number that matches no
            // network returns null.
            return getSNID(Integer.parseInt(id));

        }
    }
}
