/*
 * Shared vocabulary for social-network calls: key names, an enum of network ids, a callback
 * interface with a wrapper that shields callers from callback exceptions, numeric status codes,
 * and a helper that gathers friends' zids into a JSONArray. The enum's string forms are the ids as
 * text, and getSNID turns such a string back into a constant. The status codes are consecutive
 * ints from 400 to 429.
 */
package com.meldelix.core.util;

import java.util.ArrayList;

import org.json.JSONArray;

public class SocialUtil
{
    /**
     * Tag used by the listener wrapper's error logs.
     */
    static final String TAG = SocialUtil.class.getSimpleName();

    public static final String ZID = "zid";
    
    public static final String APP_ID = "app_id";
    public static final String APP_SECRET = "app_secret";

    public static final String SN_ID = "snid";

    public static final String SNUID = "snUid";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES = "expires";
    
    /**
     * Each constant overrides toString to return its id string, so concatenation or toString()
     * gives that id rather than the constant name; name() still gives the constant name.
     */
    public static enum SNID
    {
        Facebook
        {
            @Override
            public String toString()
            {
                return "1";    
            }
        },
                
        Meldelix
        {
            @Override
            public String toString()
            {
                return "18";
            }
        },
        
        GamesWithFriends
        {
            @Override
            public String toString()
            {
                return "22";
            }
        },
        
        Anonymous
        {
            @Override
            public String toString()
            {
                return "24";
            }
        },
        
        MeldelixWFN
        {
            @Override
            public String toString()
            {
                return "104";
            }
        };
        
        /**
         * Compares id with each constant's toString in turn and returns the match, e.g. "22" gives
         * GamesWithFriends; an unknown id or null gives null, since equals(null) is false, so
         * callers must check the result.
         */
        public static SNID getSNID(String id)
        {
            SNID snid = null;
            if(Facebook.toString().equals(id))
            {
                snid = Facebook;
            }
            else if(Meldelix.toString().equals(id))
            {
                snid = Meldelix;
            }
            else if(MeldelixWFN.toString().equals(id))
            {
                snid = MeldelixWFN;
            }
            else if(Anonymous.toString().equals(id))
            {
                snid = Anonymous;
            }
            else if(GamesWithFriends.toString().equals(id))
            {
                snid = GamesWithFriends;
            }
            
            return snid;
        }
    }

    /**
     * Social response listener
     * 
     * @param <ResponseType> the type of the successful response
     */
    public interface SocialResponseListener<ResponseType>
    {
        public void onRequestComplete(ResponseType response);
        public void onError(int error, String message);
    }

    // wraps a listener so that exceptions thrown by it are logged instead of propagated
    public static class SafeSocialResponseListener<T> implements SocialResponseListener<T>
    {
        /**
         * May be null, in which case both callbacks do nothing.
         */
        private SocialResponseListener<T> mListener;

        public SafeSocialResponseListener(SocialResponseListener<T> l)
        {
            mListener = l;
        }

        public void onRequestComplete(T response)
        {
            try
            {
                if (mListener != null)
                {
                    mListener.onRequestComplete(response);
                }
            }
            catch (Exception e)
            {
                // Only Exception is caught, so an Error from the listener still propagates; an
                // exception is logged and the call returns normally, so the code reporting the
                // result keeps running.
                Log.e(TAG, "Error notifying onRequestComplete listener", e);
            }
        }

        public void onError(int code, String errorMessage)
        {
            try
            {
                if (mListener != null)
                {
                    mListener.onError(code, errorMessage);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Error notifying onError listener", e);
            }
        }
    }

    /* Error codes */
    public static final int STATUS_NOT_REGISTERED = 400;
    
    /**
     * Codes run consecutively from 400 to 429 with no gaps, ending with the generic STATUS_ERROR,
     * so a new code needs a value outside that range to stay distinct.
     */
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
    public static final int STATUS_AUTH_SESSION_NOT_SET = 424;
    
    public static final int STATUS_FEED_DIALOG_FAILED = 425;
    public static final int STATUS_FEED_DIALOG_CANCELLED = 426;
    public static final int STATUS_REQUEST_DIALOG_FAILED = 427;
    public static final int STATUS_REQUEST_DIALOG_CANCELLED = 428;
    
    public static final int STATUS_ERROR = 429;
    
    /**
     * @param friendsList
     * @return a JSONArray for a list of Zid's, or null if the list is null or empty
     */
    public static JSONArray getZidsArray(ArrayList<Friend> friendsList)
    {
        JSONArray array = null;
        
        // A null or empty list returns null rather than an empty array, so callers must handle
        // null.
        if(friendsList != null && friendsList.size() != 0)
        {
            array = new JSONArray();
            
            for(Friend friend : friendsList)
            {
                // Zids are added in list order and duplicates are kept, e.g. friends with zids
                // "a", "b", "a" give ["a","b","a"].
                array.put(friend.mZid);
            }
        }
        
        return array;
    }

}
