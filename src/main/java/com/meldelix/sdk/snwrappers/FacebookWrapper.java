package com.meldelix.sdk.snwrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.meldelix.core.localstorage.preferences.SharedPreferencesCompat;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;
import com.meldelix.sdk.misocial.MiSocial;
import com.meldelix.sdk.misocial.TrackWrapper;

import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {

    private final Context mContext;

    private static final String TAG = "FacebookWrapper";

    private static final String FIELDS = "fields";
    private static final String ID = "id";
    private static final String ME = "me";
    private static final String USER_NAME = "username";
    private static final String APP_USING_FQL = "select uid, name, is_app_user from user where uid in (select uid2 from friend where uid1=me()) and is_app_user=1";
    private static final String NON_APP_USER_FQL = "select uid, name, is_app_user from user where uid in (select uid2 from friend where uid1=me()) and is_app_user=0";
    private static final String QUERY = "query";

    /**
     * Collects every bundle entry whose key starts with KEY_TO, so indexed recipient keys such as
     * "to[0]" and "to[1]" are each turned into a Friend that carries only its snuid. An empty
     * bundle yields an empty list, and iteration follows the bundle's key order.
     */
    final ArrayList<Friend> getSnuidsFromDialogResponse(Bundle bundle)
    {

        Set<String> keys = bundle.keySet();
        ArrayList<Friend> friendlist = new ArrayList<Friend>();

        for (String key : keys)
        {
            Log.d(TAG, "Key: " + key);
            if (key.startsWith(KEY_TO))
            {
                Log.e(TAG, bundle.getString(key));
                //FacebookId : Friend object with only snuid
                Friend fbFriendObj = new Friend(null,bundle.getString(key));
                friendlist.add(fbFriendObj);
            }
        }
        return friendlist;
    }

    // Permissions required to access the information
    private static final String[] PERMISSIONS = new String[] { "read_stream", "publish_stream" };

    private static final int FB_ERROR_CODE_OAUTH = 190;
    private static final int FB_ERROR_SUBCODE_APP_REMOVED = 458;
    private static final int FB_FEED_REAUTH_ACTIVITY_CODE = 699;

    //Shared Preferences name
    private static final String SHARED_PREFERENCES = "fbwrapper_prefs";
    private final  SharedPreferences mPrefs;

    private Session.Builder mFBSessionBuilder;
    Session mFBSession;
    Facebook mFacebook;
    FBTokenCache mFBTokenCache;
    boolean pendingPublishReauthorization = false;
    private final boolean usePreFB30SDKBehavior = false;

    private Activity mCurrentActivity;
    private long mFBLoginStartTime;

    private SocialResponseListener<Integer> mLoginListener;
    Bundle mFeedParameters;
    SocialResponseListener<String> mFeedListener;

    private FacebookWrapper$SessionStatusCallback mFBSessionStatusCallback;
    ArrayList<FacebookWrapper$FaceBookTokenUpdateListener> mTokenUpdateListeners;
    private static FacebookWrapper sWrapper;
    private final String mfbAppId;

    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    // app parameters - These are used in the post feed dialog
    public static final String KEY_APP_ID = "app_id";
    // source is the URL that points to a flash application swf file or a movie that should be played
    public static final String KEY_SOURCE = "source";
    // a URL for the product icon to use in the dialog
    public static final String KEY_PICTURE = "picture";
    // the name of this notification. This value will be displayed in bold at the top of the notification.
    public static final String KEY_NAME = "name";
    // the caption for the notification, which appears beneath name
    public static final String KEY_CAPTION = "caption";
    // a description of the notification, which appears beneath caption
    public static final String KEY_DESCRIPTION = "description";
    // the link indicated when someone clicks on the notification
    public static final String KEY_LINK = "link";
    // a JSON object comprising different properties (name/text and href/url) for link or action entries
    // to be used in the Stories generated
    public static final String KEY_ACTIONS = "actions";
    // tracking data related to this feed story.
    public static final String KEY_TRACKING_DATA = "data";

    // app request parameters - Used in the request dialog

    // The text prepopulated in the request dialog
    public static final String KEY_MESSAGE = "message";
    // The text that is sent as a push notification by the API and an email
    public static final String KEY_NOTIFICATION = "notification_text";
    // The facebook id (ffid, snuid) of the sender of the request
    public static final String KEY_FROM = "from";// if from is omitted then it uses from active session
    // The facebook id (ffid, snuid) of the recipient of the request only these ids will appear in the request dialog
    // if you don't specify this, the recipient list will include the user's friends
    public static final String KEY_TO = "to";
    // A set of sender filters to select which recipients to include
    // 'app_user'        - To show only Users that have authorized your app
    // 'app_non_user'    - Only show Users that have not authorized your app
    public static final String KEY_FILTERS = "filters";
    // Comma separated list of snuids to exclude from the request.
    public static final String KEY_EXCLUDE_IDS = "exclude_ids";
    // Max number of receipients to send notifications.
    public static final String KEY_MAX_RECIEPIENTS = "max_recipients";
    // List of comma separated snuids that are suggestions
    public static final String KEY_SUGGESTIONS = "suggestions";
    // data contains arbitrary data that can be processed to with the request
    public static final String KEY_DATA = "data";
    // an arbitrary value useful for getting referral stats about the request from insights
    public static final String KEY_REF = "ref";

    // properties name to pass to the FB requestdialog
    public static final String KEY_PROPERTIES = "properties";
    // title of the request dialog
    public static final String KEY_TITLE = "title";

    // The shared fb app wrapper
    public static synchronized FacebookWrapper getInstance(Context context, String appId)
    {
        // The app id is checked on every call, even once the instance exists, although only the
        // first caller's id and context are used to build the singleton.
        if (TextUtils.isEmpty(appId))
        {
            throw new InvalidParameterException("AppId is required for FacebookWrapper");
        }
        if (sWrapper == null)
        {
            sWrapper = new FacebookWrapper(context,appId);
        }

        return sWrapper;
    }

    /**
     * Every call to this overload overwrites the stored token, expiry and user id on the shared
     * instance, even when the singleton already exists.
     */
    public static synchronized FacebookWrapper getInstance(Context context, final String appId,final String userId,final String token,final Long tokenExpiry)
    {
         FacebookWrapper fbInstance = getInstance(context,appId);

        fbInstance.setAccessTokenAndExp(token, tokenExpiry);
        fbInstance.setUserId(userId);
        // Runs after the new token and user id are stored, so it reads the values just written.
        fbInstance.initExistingSession();

        return fbInstance;
    }

    /**
     * Creates a facebook wrapper
     * @param context - context in which the facebook wrapper is created
     * @param appId - Facebook application Id
     */
    private FacebookWrapper(Context context, String appId)
    {
        mfbAppId = appId;
        // use only the application context rather than any passed in context
        mContext = context.getApplicationContext();

        // Preferences are opened on the passed-in context while mContext keeps the application
        // context; both resolve to the same per-app private file.
        mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

        mFBSessionBuilder = new Session.Builder(context);
        mFBSessionBuilder.setApplicationId(appId);

        mFBSessionStatusCallback = new FacebookWrapper$SessionStatusCallback(this);

        // initializations related to new sdk
        mFBTokenCache  = new FBTokenCache(context,SHARED_PREFERENCES + "_" + "tokencache_" + appId);

        // Reads the stored token and expiry once at construction; the results are discarded.
        initExistingSession();
    }

    public void addTokenUpdateListener(FacebookWrapper$FaceBookTokenUpdateListener listener)
    {
        if (listener == null)
        {
            throw new InvalidParameterException("tried to add null facebookUpdateListener");
        }

        if (mTokenUpdateListeners == null)
        {
            mTokenUpdateListeners = new ArrayList<FacebookWrapper$FaceBookTokenUpdateListener>();
        }

        mTokenUpdateListeners.add(listener);
    }

    /**
     * Overloads the  login() method to ensure we always have necessary permissions
     * @param activity - reference to the caller activity
     * @param listener - callback
     */
    public void login(Activity activity, SocialResponseListener<Integer> listener)
    {
        login(activity,PERMISSIONS,listener);
    }

    /**
     * Login into facebook
     * @param activity - reference to the caller activity
     * @param permissions - not used by this implementation
     * @param listener - callback
     */
    public void login(Activity activity, String[] permissions, SocialResponseListener<Integer> listener)
    {
        if (listener == null)
        {
            throw new InvalidParameterException("Callback not specified for FacebookWrapper");
        }

        mLoginListener = listener;

        mCurrentActivity = activity;

         // Reuse the existing session first, then try to restore one from the token cache, and
         // only build a fresh session if both are absent.
         if (mFBSession == null)
         {
             Bundle savedSession = mFBTokenCache.load();
             mFBSession = Session.restoreSession(mContext,
                     mFBTokenCache, mFBSessionStatusCallback, savedSession);
         }

        if (mFBSession == null)
        {
            // The builder is given the same cache the restore path used, so a newly opened session
            // writes its token where the next restore will look.
            mFBSessionBuilder.setTokenCachingStrategy(mFBTokenCache);
         mFBSession = mFBSessionBuilder.build();
        }


        Session.setActiveSession(mFBSession);

        // An opened session skips the login flow and goes straight to fetching user info. A CLOSED
        // session cannot be reopened, so it reports error 406 instead.
        if (!mFBSession.isOpened())
        {
            if (!mFBSession.isClosed())
            {
                mFBLoginStartTime = System.currentTimeMillis();
                TrackWrapper.genericLoginCountStart("misocial_open:start", MiSocial.getInstance().getLoginCallUniqueId(), null);

                Session.OpenRequest ropenRequest = new Session.OpenRequest(mCurrentActivity);
                ropenRequest.setCallback(mFBSessionStatusCallback);

                String fbAppVersion = TrackWrapper.getFBAppVersion(mCurrentActivity);
                if(fbAppVersion != null){
                	// Facebook app versions whose string starts with "1" get web-view login
                	// instead of single sign-on. Versions such as "10" or "11" also begin with "1"
                	// and match this check.
                	if(fbAppVersion.startsWith("1")){
                		// suppress SSO for FB app version 1.x
                		ropenRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                	}
                }
            	mFBSession.openForRead(ropenRequest);
    		} else
    		{
    			mLoginListener.onError(406, "Session was in CLOSED state - user either revoked permission or changed password");
    		}
        } else
        {
            getUserInfo(mLoginListener);
        }
    }

    /**
     * Reads the stored token and expiry of an existing session
     */
    private void initExistingSession()
    {
        getAccessToken();

        getAccessTokenExpTime();

    }

    /**
     * Gets user's facebook Id
     * */
    private void getUserInfo(final SocialResponseListener<Integer> listener)
    {
        // When no session is open this returns without calling the listener, so the caller
        // receives no callback at all.
        if(mFBSession != null && mFBSession.isOpened())
        {
        	final long startTime = System.currentTimeMillis();
            TrackWrapper.genericLoginCountStart("misocial_me_request:start", MiSocial.getInstance().getLoginCallUniqueId(), null);

            Request meRequest = Request.newMeRequest(mFBSession, new FacebookWrapperUserInfoCallback(this, startTime, listener));
            Request.executeBatchAsync(meRequest);
        }
    }

    public void logout(SocialResponseListener<Integer> listener)
    {
        // With no session, logout does nothing and the listener is never called.
        if (mFBSession != null)
        {
            mFBSession.closeAndClearTokenInformation();
            // Clears the stored token by writing null and an expiry of 0. The stored user id and
            // user name are kept.
            this.setAccessTokenAndExp(null, 0L);
            Log.v(TAG, "Logout successful");
            mFBSession = null;
            listener.onRequestComplete(0);
        }

    }

    /**
     * Sets the access token to use in further requests
     * @param accessToken - token to use in requests
     * @param expiration - time when token expires
     */
    final void setAccessTokenAndExp(String accessToken, long expiration)
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("access_token", accessToken);
        editor.putLong("expires", expiration);
        // The write is handed to SharedPreferencesCompat.apply, so it may not yet be on disk when
        // this method returns.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Sets the active user id
     * @param userId - active user id to use in requests
     */
    final void setUserId(String userId)
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(ID, userId);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Sets active user name
     * @param userName - active user's name
     */

    final void setUserName(String userName)
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(USER_NAME, userName);
        SharedPreferencesCompat.apply(editor);
    }

    public String getAccessToken()
    {
        return mPrefs.getString("access_token", null);
    }

    public long getAccessTokenExpTime()
    {
        // An expiry of 0 means no token has been stored or it was cleared on logout.
        return mPrefs.getLong("expires", 0);
    }

    public String getUserId()
    {
        return mPrefs.getString(ID, null);
    }

    public String getUserName()
    {
        return mPrefs.getString(USER_NAME, null);
    }
    public boolean hasValidSession()
    {
        return (mFBSession != null && mFBSession.isOpened());
    }

    /**
     * Presents a facebook feed dialog on the current user's profile.
     *
     * @param context - The Context (Current activity)
     * @param message "(Optional) The name of the post."
     * @param caption "(Optional) The caption."
     * @param description "(Optional) A description of the post. "
     * @param pictureURLStr "(Optional) A link to an image to be included with the post."
     * @param actionObjDesc "(Optional) A array of action link objects to be added to the post."
     * @param tokenObj "(Optional) A map of parameters appended to the link of the post"
     * @param customProperties "(Optional) Additional dialog parameters"
     * @param requestListener - listener for callbacks
     */
    public void presentFeedDialog(Context context, String message, String caption, String description,
            String pictureURLStr, JSONArray actionObjDesc, HashMap<String, String> tokenObj,
                                  Bundle customProperties, final SocialResponseListener<String> requestListener)
    {
        presentFeedDialog(context,null,message,caption,description,pictureURLStr,actionObjDesc,tokenObj,customProperties,requestListener);
    }

    /**
     * Presents a facebook feed dialog.
     *
     * @param context - The Context (Current activity)
     * @param toUserId "(Optional) USER ID - on whose profile the post is made."
     * @param name "(Optional) The name of the post."
     * @param caption "(Optional) The caption."
     * @param description "(Optional) A description of the post. "
     * @param pictureURLStr "(Optional) A link to an image to be included with the post."
     * @param actionObjDesc "(Optional) A array of action link objects to be added to the post.
     *         Each action link object defines the name of the action link and a corresponding URL."
     * @param tokenObj "(Optional) A map of parameters appended to the link of the post"
     * @param options "(Optional) Additional dialog parameters"
     * @param requestListener - listener for callbacks
     */
    public void presentFeedDialog(Context context, String toUserId, String name, String caption, String description,
            String pictureURLStr, JSONArray actionObjDesc, HashMap<String, String> tokenObj,
                                  Bundle options, final SocialResponseListener<String> requestListener)
    {
        // When options is passed in, it is modified in place, so the caller's Bundle gains the
        // name, caption, picture, link and other keys set below.
        Bundle params = (options == null ? new Bundle():options);

        if(!TextUtils.isEmpty(toUserId))
        {
            params.putString(KEY_TO, toUserId);
        }

        if(!TextUtils.isEmpty(name))
        {
            params.putString(KEY_NAME, name);
        }

        if(!TextUtils.isEmpty(caption))
        {
            params.putString(KEY_CAPTION, caption);
        }

        if(!TextUtils.isEmpty(description))
        {
            params.putString(KEY_DESCRIPTION, description);

        }

        if (!TextUtils.isEmpty(pictureURLStr))
        {
            params.putString(KEY_PICTURE, pictureURLStr);
        }else {
            // Without a picture URL a fixed default picture is always sent, so the dialog never
            // lacks KEY_PICTURE.
            params.putString(KEY_PICTURE, "https://www.studio.example");
        }

        if (actionObjDesc != null && actionObjDesc.length() > 0)
        {
            params.putString(KEY_ACTIONS, actionObjDesc.toString());
        }

        StringBuilder fbLinkURL = new StringBuilder();

        fbLinkURL.append("http://m.facebook.com/apps/");

        fbLinkURL.append(mfbAppId);

        fbLinkURL.append('/');

        // A recipient switches the link path from profile_feed to friend_feed, matching the KEY_TO
        // set on the dialog parameters above.
        if(TextUtils.isEmpty(toUserId)==true)
        {
            fbLinkURL.append("profile");
        }else
        {
            fbLinkURL.append("friend");
        }

        fbLinkURL.append("_feed?");

        if (tokenObj != null && tokenObj.size() > 0)
        {
            Iterator<String> tokenKeys = tokenObj.keySet().iterator();
            String key;
            while (tokenKeys.hasNext())
            {
                key = tokenKeys.next();
                fbLinkURL.append(key);
                fbLinkURL.append('=');
                // Only the values are URL-encoded; keys are appended as given, so a key containing
                // '&' or '=' would split the query. The loop always leaves a trailing '&', and
                // with no tokens the link ends in "_feed?".
                fbLinkURL.append(URLEncoder.encode(tokenObj.get(key)));
                fbLinkURL.append('&');
            }
        }

        Log.d(TAG," linkUrl: " + fbLinkURL.toString());

        // http://m.facebook.com/apps/app_id/friend_feed?param1=value1&param2=value2&param3=value3

        params.putString(KEY_LINK, fbLinkURL.toString());

        presentFeedDialog(context,params,requestListener);

    }

    /**
     * Simiar to presentFeedDialog but instead takes the arguments in the form of a dictionary, and uses the same
     * implementation
     * @param context
     * @param parameters
     * @param requestListener
     */
    public void presentFeedDialog(Context context,Bundle parameters,
            final SocialResponseListener<String> requestListener)
    {
        if(requestListener == null)
        {
            Log.w(TAG,"presentFeedDialog: listener not available- no callbacks will be made");
        }

        // A session must be open before the dialog is shown; the dialog is then built on the
        // context passed in when it is an activity, else on mCurrentActivity, set during login.
        if(!hasValidSession())
        {
            throw new InvalidParameterException("Need the user to log in before they can post to wall");
        }

        if (context == null)
        {
            throw new InvalidParameterException("Need a context to display a feed request dialog");
        }

        // parameters must not be null; null would throw here.
        Log.d(TAG,"parameters: " + parameters.toString());

        initializeFacebookHandleFromSession();

        Context dialogContext = (context instanceof Activity ? context : mCurrentActivity);
        WebDialog requestDialog = (new WebDialog.FeedDialogBuilder(dialogContext, mFBSession, parameters))
                .setOnCompleteListener(new FacebookWrapperFeedDialogListener(this,requestListener)).build();

        requestDialog.show();
    }

    private void publishFeedImpl() {
        // Publishing runs only when both the parameters and the listener are set. Otherwise both
        // fields are reset to null so a later reauthorization cannot post stale data.
        if (mFeedParameters != null && mFeedListener != null) {
            FacebookWrapperPublishFeedCallback cb = new FacebookWrapperPublishFeedCallback(this);
            String feedpath;
            String user = mFeedParameters.getString(KEY_TO);
            // A recipient id posts to "<id>/feed"; without one the post goes to "me/feed".
            if (mFeedParameters.getString(KEY_TO) != null) {
                feedpath = user + "/feed";
            }else{
                feedpath = "me/feed";
            }
            Request request = new Request(mFBSession,
                    feedpath,
                    mFeedParameters,
                    HttpMethod.POST,
                    cb);
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
        } else {
            Log.e(TAG,"publishFeedImpl - Missing mandatory feed post parameters and/or feed listener");
            mFeedListener = null;
            mFeedParameters = null;
        }
    }

    /**
     * Presents a facebook request dialog with the given friends as suggestions
     * @param context
     * @param friendsToSuggest - List of friends to suggest in the recipients selector
     * @param message - message body of the request
     * @param notification - notification text of the request
     * @param customProperties - (optional) additional dialog parameters
     * @param requestListener - callback
     */
    public void presentRequestDialogWithSuggestedFriends(Context context, ArrayList<Friend> friendsToSuggest,
            String message, String notification, Bundle customProperties,
            final SocialUtil.SocialResponseListener<HashMap<String, ArrayList<Friend>>> requestListener)
    {
        // enable suggested friends as part of the request dialog
        final String SUGGESTED_FRIENDS = "suggestions";

        // As with the feed dialog, a supplied customProperties Bundle is written into directly
        // rather than copied.
        Bundle fProps = (customProperties == null ? new Bundle():customProperties);

        if (friendsToSuggest != null && friendsToSuggest.size() > 0)
        {
            StringBuilder snuids = new StringBuilder();
            for (Friend friend: friendsToSuggest)
            {
                snuids.append(',');
                snuids.append(friend.mSNUID);
            }

            // The loop puts a comma before every id, so substring(1) drops only the leading one;
            // for snuids "11" and "22" the string ",11,22" becomes "11,22". The size check above
            // keeps the string non-empty, so substring(1) cannot throw.
            fProps.putString(SUGGESTED_FRIENDS, snuids.toString().substring(1));
        }

        fProps.putString(KEY_MESSAGE, message);
        fProps.putString(KEY_NOTIFICATION,notification);

        presentRequestDialog(context, fProps, requestListener);
    }

    /**
     * Presents a facebook request dialog addressed to the given friends
     * @param context
     * @param friendsInvited - List of friends the request is sent to
     * @param message - message body of the request
     * @param notification - notification text of the request
     * @param customProperties - (optional) additional dialog parameters
     * @param requestListener - callback
     */
    public void presentRequestDialogToFriends(Context context, ArrayList<Friend> friendsInvited,
            String message, String notification, Bundle customProperties,
            final SocialResponseListener<HashMap<String, ArrayList<Friend>>> requestListener)
    {
        Bundle fProps = (customProperties == null ? new Bundle():customProperties);

        if (friendsInvited != null && friendsInvited.size() > 0)
        {
            StringBuilder snuids = new StringBuilder();
            for (Friend friend: friendsInvited)
            {
                snuids.append(',');
                snuids.append(friend.mSNUID);
            }

            // Same leading-comma trim as for suggestions: ",11,22" becomes "11,22", and the
            // non-empty list check guarantees at least one character before substring(1).
            fProps.putString(KEY_TO, snuids.toString().substring(1));
        }

        fProps.putString(KEY_MESSAGE, message);
        fProps.putString(KEY_NOTIFICATION,notification);

        presentRequestDialog(context, fProps, requestListener);
    }


    /**
     * Wrapper method to call Facebook presentRequestDialog with some basic exception handling and parameter parsing mechanisms
     * @param parameters - dialog parameters, must contain a message
     * @param requestListener - callback
     */
    public void presentRequestDialog(Context context,
            Bundle parameters, final SocialResponseListener<HashMap<String, ArrayList<Friend>>> requestListener)
    {
        if(requestListener == null)
        {
            Log.w(TAG,"presentRequestDialog: listener not available- no callbacks will be made");
        }

        if(!hasValidSession())
        {
            throw new InvalidParameterException("Need the user to log in before they can post to wall");
        }

        if (context == null)
        {
            throw new InvalidParameterException("Need a context to display a feed request dialog");
        }

        // A request without a message is rejected before any dialog is built. The session and
        // context checks above run first.
        if ( !parameters.containsKey(KEY_MESSAGE))
        {
            throw new InvalidParameterException("Need a 'Message' value to send a request");
        }

        initializeFacebookHandleFromSession();

        Context dialogContext = (context instanceof Activity ? context : mCurrentActivity);
        WebDialog requestDialog = (new WebDialog.RequestsDialogBuilder(dialogContext, mFBSession, parameters))
                .setOnCompleteListener(new FacebookWrapperRequestDialogListener(this,requestListener)).build();

        requestDialog.show();

    }

    public void getFriends(final SocialResponseListener<ArrayList<Friend>> listener)
    {
		Bundle params = new Bundle();
    	params.putString("fields", "name,picture");

    	Request request = Request.newMyFriendsRequest(mFBSession,
    		    new Request.GraphUserListCallback(){
					@Override
					public void onCompleted(List<GraphUser> friends,
							Response response) {
						// A null friend list is reported as error 407. Graph errors are checked
						// only when a list came back, and those are reported as 429.
						if(friends != null){
							FacebookRequestError gError = response.getError();
							if (gError != null){
		    		    		Log.e(TAG, "getFriends - Unable to fetch friends due to FB error: " + gError.getErrorMessage());
								listener.onError(429, gError.getErrorMessage());
		    		    	}else	 {
								ListIterator<GraphUser> friendIterator =  friends.listIterator();
								ArrayList<Friend> mFriendList = new ArrayList<Friend>(friends.size());
								while(friendIterator.hasNext())
								{
									GraphUser friend = friendIterator.next();
									mFriendList.add(new Friend(null, friend.getId(), friend.getName(), null));
								}
								Log.d(TAG, "response: " + response.toString());
								listener.onRequestComplete(mFriendList);
		    		    	}
						}
						else{
		    		    	Log.e(TAG, "Unable to fetch user friends from FB");
		    		    	listener.onError(407, "Unable to get user friends from FB");
						}
					}
    			  	});
    	    Request.executeBatchAsync(request);
    }

    public void getAppFriends(boolean getAppUsersOnly, final SocialResponseListener<ArrayList<Friend>> listener)
    {
        Bundle params = new Bundle();
        params.putString("method", "fql.query");
        if(getAppUsersOnly)
        {
            params.putString(QUERY, APP_USING_FQL);
        }else
        {
            params.putString(QUERY, NON_APP_USER_FQL);
        }

        Request allAppRequest = new Request(mFBSession, "fql.query", params, HttpMethod.GET, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {

                FacebookRequestError gError = response.getError();

                if (gError != null)
                {
                    Log.e(TAG, "getAppFriends - Unable to fetch friends due to FB error: "
                            + gError.getErrorMessage());
                    listener.onError(429, gError.getErrorMessage());
                }
                else
                {
                    GraphObjectList<GraphUser> appFriends = response.getGraphObjectListAs(GraphUser.class);

                    Log.d(TAG," response: " + response);

                    // An empty result is reported as error 407, so a user with no matching friends
                    // gets onError rather than an empty list.
                    if (appFriends != null && !appFriends.isEmpty())
                    {
                        ListIterator<GraphUser> friendIterator = appFriends.listIterator();
                        ArrayList<Friend> mFriendList = new ArrayList<Friend>(appFriends.size());
                        while (friendIterator.hasNext())
                        {
                            GraphUser friend = friendIterator.next();
                            mFriendList.add(new Friend(null, friend.getId(), friend.getName(), null));
                        }
                        Log.d(TAG, "getAppFriends - response: " + response.toString());
                        listener.onRequestComplete(mFriendList);
                    }
                    else
                    {
                        Log.e(TAG, "getAppFriends - Unable to fetch App using friends from FB");
                        listener.onError(407,
                                "Unable to get App using friends from FB");
                    }
                }
            }
        });

        // make as part of batch request
        Request.executeBatchAsync(allAppRequest);

    }

    public static String[] getRequestIds(HashMap<String, String> appData)
    {
        String[] requestIds = null;
        if (appData != null && appData.size() >= 1)
        {
            if (appData.containsKey("request_ids"))
            {
                String requestIdsStr = appData.get("request_ids");
                // Splitting "1,2,3" gives three ids. A "request_ids" key mapped to null would
                // throw here; with no such key, or an empty or null map, the method returns null
                // rather than an empty array.
                requestIds = requestIdsStr.split(",");
            }
        }

        return requestIds;
    }

    /**
     * Parses the query params in the URL to get tracking data from
     * @param httpurl - url holding the tracking params
     * @return map of param names to values, or null when there is no query
     */
    public static HashMap<String, String> getTrackingParams(Uri httpurl)
    {
        HashMap<String, String> trackingData = null;

        if (httpurl != null)
        {
            String paramStr = httpurl.getQuery();

            if (!TextUtils.isEmpty(paramStr))
            {

                Log.d(TAG, "decoded track query params: " + paramStr);

                String[] queryParams = paramStr.split("&");
                trackingData = new HashMap<String, String>(queryParams.length);

                for (int i = 0; i < queryParams.length; i++)
                {
                    // params without a value are skipped
                    if (queryParams[i].indexOf("=") < 0)
                    {
                        continue;
                    }
                    // Only the first '=' splits key from value, so "a=b=c" maps "a" to "b=c".
                    // Values are stored as they appear in the query string, and a repeated key
                    // keeps its last value.
                    trackingData.put(queryParams[i].substring(0, queryParams[i].indexOf("=")),
                            queryParams[i].substring(queryParams[i].indexOf("=") + 1));
                }
            }
        }

        return trackingData;
    }

    /**
     * Binds the legacy Facebook handle to the current session
     */
    private void initializeFacebookHandleFromSession()
    {
        if (mFBSession != null)
        {
            if (mFacebook == null)
            {
                // The handle is created once, from the session's app id, and rebound to the
                // current session on every call.
                mFacebook = new Facebook(mFBSession.getApplicationId());
            }

            mFacebook.setSession(mFBSession);
        }
    }

    public static JSONObject createFeedActionObject(String linkName, String linkURL)
    {
        JSONObject actionObj = new JSONObject();
        try
        {
            actionObj.put(KEY_NAME, linkName);
            actionObj.put(KEY_LINK, linkURL);
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }

        return actionObj;
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
        // Only the feed reauthorization code and the SDK default authorize code are forwarded. A
        // result is dropped when no activity has been recorded yet, though the status callback is
        // still added first.
        if (mFBSession != null)
        {
            if(requestCode == FB_FEED_REAUTH_ACTIVITY_CODE)
            {
                mFBSession.addCallback(mFBSessionStatusCallback);
                if (mCurrentActivity != null)
                {
                	mFBSession.onActivityResult(mCurrentActivity, requestCode, resultCode, data);
                }
            }
            else if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
                mFBSession.addCallback(mFBSessionStatusCallback);
                if (mCurrentActivity != null)
                {
                    mFBSession.onActivityResult(mCurrentActivity, requestCode, resultCode, data);
                }
            }
        }
    }

    public void extendAccessToken()
    {
        // Intentionally empty
    }

   /**
    * Every state change is tracked. An opened state saves the token and expiry and then requests
    * user info. A failed state with an exception reports error 0 and drops the session, so the
    * next login builds or restores a new one.
    */
   final void onSessionStateChange(Session session, SessionState state, Exception exception) {
	   TrackWrapper.genericLoginCountStart("misocial_session_state:start",
			   MiSocial.getInstance().getLoginCallUniqueId(), null);
		if(state.isOpened()){
			String accessToken = session.getAccessToken();
			Date expires = session.getExpirationDate();
			// If either the token or the expiry is missing, the opened state is only logged, and
			// the login listener gets no callback.
			if(accessToken != null && expires != null){
				setAccessTokenAndExp(accessToken, expires.getTime());
				// For example, an expiry of 5,000,000 ms against a current time of 1,000,000 ms
				// logs 4,000,000 ms remaining.
				long tokenExpDuration = expires.getTime() - System.currentTimeMillis();
				Log.d(TAG, "Login successful"
						+ " - token expires in: " + tokenExpDuration
						+ " milliseconds \n Requesting for userdata now.");
				// Log token update success
				TrackWrapper.genericLoginCountSuccess(
						"misocial_open:success",
						MiSocial.getInstance().getLoginCallUniqueId(),
						accessToken, mFBLoginStartTime);
				if (mLoginListener != null) {
					getUserInfo(mLoginListener);
				}
			}else{
				TrackWrapper.logCount(
						"misocial_session_state:return",
						"return", SNID.Facebook.toString(),
						MiSocial.getInstance().getLoginCallUniqueId(),
						accessToken, Long.toString(System.currentTimeMillis() - mFBLoginStartTime));
			}
		}else{
			if(mLoginListener != null){
				if(exception != null){
					// Log token capture or refresh failure
					TrackWrapper.genericLoginCountFail("misocial_open:error",
							MiSocial.getInstance().getLoginCallUniqueId(), 0, mFBLoginStartTime);
					mLoginListener.onError(0, exception.getMessage());
					mFBSession = null;
				}
			}
		}

		// A pending publish resumes only on OPENED_TOKEN_UPDATED, and the flag is cleared before
		// publishing so the same post is not sent twice.
		if (pendingPublishReauthorization &&
                state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            pendingPublishReauthorization = false;
            publishFeedImpl();
        }
    }

}
