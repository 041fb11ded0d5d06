/*
 * Wraps the JSON token that ApiCall sends under the payload's "t" key. A token can be parsed from
 * a stored JSON string, wrapped from an existing JSONObject, or assembled from fields into the
 * short-key layout. In that layout Facebook sessions are nested objects and all other sessions are
 * plain strings. The object is kept as given and returned by getToken, so changes to it appear in
 * later requests.
 */
package com.meldelix.sdk.zap.service;

import android.util.Log;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiToken
{
    private static String LOG_TAG = ApiToken.class.getSimpleName();

    /**
     * Keys inside the token object; the Facebook keys appear only inside the nested session
     * object.
     */
    interface ApiTokenJson
    {
        //applies to all tokens
        public static final String SocialNetworkId = "n";
        public static final String AppId = "a";
        public static final String Zid = "u";
        public static final String Session = "s";
        //applies to facebook tokens
        public static final String FacebookAccessToken = "access_token";
        public static final String FacebookUserId = "user_id";
    }

    /**
     * Values for socialNetworkId; only the Facebook value changes the token layout.
     */
    public interface SocialNetworkId
    {
        public static final int Anonymous = 24;
        public static final int Facebook = 1;
        public static final int Gwf = 22;
        public static final int ZLive = 104;
    }

    private final JSONObject mToken;

    /**
     * Returns null for null input or for unparseable JSON, logging the parse error; passing that
     * null to setToken leaves a call without a token.
     */
    public static ApiToken createTokenFromJSON(String tokenJSON)
    {
        if (tokenJSON != null)
        {
            try
            {
                JSONObject token = new JSONObject(tokenJSON);
                return new ApiToken(token);
            }
            catch (JSONException ex)
            {
                Log.e(LOG_TAG, "Error parsing tokenJSON", ex);
            }
        }

        return null;
    }

    /**
     * For a non-Facebook id such as 24, the result is {"a":appId,"n":24,"u":zid,"s":session} and
     * facebookUserId is ignored. For id 1, "s" becomes {"user_id":...,"access_token":...}.
     */
    public ApiToken(int socialNetworkId, String appId, String zid, String facebookUserId, String sessionOrFacebookAccessToken)
    {
        JSONObjectBuilder tokenBuilder = new JSONObjectBuilder();
        tokenBuilder.put(ApiTokenJson.AppId, appId);
        tokenBuilder.put(ApiTokenJson.SocialNetworkId, socialNetworkId);
        tokenBuilder.put(ApiTokenJson.Zid, zid);
        if (socialNetworkId == SocialNetworkId.Facebook)
        {
            JSONObjectBuilder oauthBuilder = new JSONObjectBuilder();
            oauthBuilder.put(ApiTokenJson.FacebookUserId, facebookUserId);
            oauthBuilder.put(ApiTokenJson.FacebookAccessToken, sessionOrFacebookAccessToken);

            tokenBuilder.put(ApiTokenJson.Session, oauthBuilder.getJSONObject());
        }
        else
        {
            tokenBuilder.put(ApiTokenJson.Session, sessionOrFacebookAccessToken);
        }
        
        mToken = tokenBuilder.getJSONObject();
    }
    
    /**
     * Keeps the reference rather than a copy, so the caller and this token share one object.
     */
    public ApiToken(JSONObject token)
    {
        mToken = token;
    }
    
    public JSONObject getToken() { return mToken; }

    @Override
    public String toString()
    {
        // String.valueOf returns "null" if the token object is null.
        return String.valueOf(mToken);
    }
}
