package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldelix.api.ExternalSn;
import com.meldelix.api.Neighbors;
import com.meldelix.api.Zids;
import com.meldelix.core.anon.AnonymousAuth;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.FacebookUserSession;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;
import com.meldelix.sdk.snwrappers.FacebookWrapper;
import com.meldelix.sdk.snwrappers.FacebookWrapper$FaceBookTokenUpdateListener;

import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MiSocial
{
    private static final String TAG = "MiSocial";

    public static final int DEFAULT_FRIENDS_LIMIT = 50;
    public static final String USE_SUGGESTED_FRIENDS = "useSuggestedFriends";

    static final String DAPI_SESSION_KEY_SNUID = "key_snuid";
    static final String DAPI_SESSION_KEY_ZID ="key_zid";
    static final String DAPI_SESSION_KEY_HASH ="hash";
    static final String DAPI_SESSION_KEY_HASH_EXPIRES ="hash_expiry";

    final Context mContext;

    final String mZLiveAppId;

    private final Neighbors mNeighbors;
    private final ExternalSn mExternalSn;
    private final JSONArray mResponseFields;

    static MiSocial sMiSocialInstance;
    final UserSessionManager mSessionManager;
    final Cache mCache;
    FacebookWrapper mFBWrapper;
    FacebookWrapper$FaceBookTokenUpdateListener mFbTokenUpdateListner;
    String mLoginCallUniqueId;

    private MiSocial(Context context, String zliveAppId)
    {
        // The application context is kept so the singleton does not hold on to the calling
        // activity.
        mContext = context.getApplicationContext();
        mZLiveAppId = zliveAppId;

        mNeighbors = Neighbors.getSharedInstance(mContext);
        mExternalSn = ExternalSn.getSharedInstance(mContext);

        // We explicitly list the Friend fields we want returned
        mResponseFields = new JSONArray();
        mResponseFields.put("zid");
        mResponseFields.put("snUid");
        mResponseFields.put("name");
        mResponseFields.put("firstName");
        mResponseFields.put("lastName");
        mResponseFields.put("pic");
        mResponseFields.put("picSquare");
        mResponseFields.put("sex");
        mResponseFields.put("appUser");

        mSessionManager = UserSessionManager.getInstance(mContext);
        mCache = Cache.getSharedInstance(mContext);
    }

    /**
     * Call this on an application's onCreate and when using social product to login
     * Note: Has to be called before doing socialApi.connect.
     * @param context Should be the main activity's onCreate context
     * @param zliveAppId The zlive app id valid for this user
     * @param trackingId The unique id used to track this login call
     */
    public static synchronized void initialize(Context context, String zliveAppId, String trackingId)
    {
        // Tracking is set up before the argument checks so the start event below can be recorded
        // even when the call then throws.
        TrackWrapper.initialize(context, zliveAppId, SNID.Anonymous);

        // Track the login buckets
        long startTime = System.currentTimeMillis();
        // The start time is taken here so the success event can report how long initialize took.
        TrackWrapper.genericLoginCountStart("misocial_init:start", trackingId, null);

        if(context == null)
        {
            throw new InvalidParameterException("Context is required for registering game with MiSocial");
        }

        if(TextUtils.isEmpty(zliveAppId))
        {
            throw new InvalidParameterException("ZLiveAppId is required for registering game with MiSocial");
        }

        // The instance is built only on the first call; later calls keep the first context and app
        // id and only replace the tracking id.
        if (sMiSocialInstance == null) {
            sMiSocialInstance = new MiSocial(context, zliveAppId);
        }

        // Set the current login call id
        sMiSocialInstance.mLoginCallUniqueId = trackingId;

        TrackWrapper.genericLoginCountSuccess("misocial_init:return", trackingId, null, startTime);
        return;
    }

    /**
     * Only use this after calling initialize. The original instance of the game created on initialize
     * will be returned.
     * @return MiSocial This will be the same instance returned from initialize.
     */
    public static synchronized MiSocial getInstance()
    {
        if(sMiSocialInstance == null)
        {
            throw new InvalidParameterException("miSocial isn't initialized");
        }
        return sMiSocialInstance;
    }

    /**
     * This will present an activity with the login screen for a given SN.
     * @param activity The calling activity.
     * @param snid Social network to connect
     * @param appId The app id used to connect to the social network
     */
    public static void connectToSN(final Activity activity, final SNID snid,
                                   final String appId, final SocialResponseListener<String> listener)
    {
        if(activity == null)
        {
            throw new InvalidParameterException("activity can't be null");
        }

        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        
        if (TextUtils.isEmpty(appId)) {
            throw new InvalidParameterException("Need a valid appId for connecting to sn");
        }

        checkInitialized();

        // Connecting shows login UI, so the work is moved to the UI thread; argument and
        // initialization errors are still thrown on the caller's thread.
        activity.runOnUiThread(new MiSocialConnectToSNRunnable(activity, snid, appId, listener));
    }

    /**
     * Runs on the UI thread. Facebook logs in through the wrapper and Anonymous connects through
     * AnonymousAuth; both report back through listener. Any other network throws.
     */
    final void connectToSNImpl(Activity activity, SNID snid, String appId, SocialResponseListener<String> listener) {

        switch (snid)
        {
            case Facebook:
            {
                // Track the login start
                // Check if we are using the FB SSO app or the web fallback
                String fbAppVersion = TrackWrapper.getFBAppVersion(activity.getApplicationContext());
                long startTime = System.currentTimeMillis();

                // A null Facebook app version is tracked as the web login path; otherwise the
                // installed app version is added to the bucket name.
                TrackWrapper.genericLoginCountStart("misocial_connect:start", mLoginCallUniqueId,
                        (fbAppVersion == null) ? "fb_web" : "fb_sso:" + fbAppVersion);

                // The token update listener is created before the wrapper is fetched, so it
                // already exists when login completes.
                initializeFacebookTokenUpdater();
                // The wrapper is stored on the instance because authorizeCallback, disconnect,
                // requests and feeds all go through it later.
                mFBWrapper = FacebookWrapper.getInstance(mContext, appId);

                TrackWrapper.genericLoginCountStart("misocial_fb_login:start", mLoginCallUniqueId, null);

                mFBWrapper.login(activity,
                        new MiSocialFacebookLoginListener(this, startTime, snid, listener, activity, appId));
                break;
            }
            case Anonymous:
            {
                AnonymousAuth anonymousConnector = new AnonymousAuth(mContext, appId);
                anonymousConnector.connect(new MiSocialAnonymousConnectListener(this, listener));
                break;
            }
            default:
                Log.e(TAG, "Unknown SN");
                throw new InvalidParameterException("Unknown SN id " + snid);
        }
        return;
    }

    /** 
    * The activity using this api should use this to give the socialApi a chance to respond to the sso login
    * @param requestCode The activity's request code
    * @param resultCode The result code returned by the activity's requestCode
    * @param data The intent filled by the activity's request code
    */
    public static void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
        checkInitialized();
        sMiSocialInstance.authorizeCallbackImpl(requestCode, resultCode, data);
    }

    private void authorizeCallbackImpl(int requestCode, int resultCode, Intent data)
    {
        if (mFBWrapper != null) {
            mFBWrapper.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
    * Call this to log the user out of the given social network.
    * @param snid Only Facebook at the moment
    * @param listener Receives the result of the disconnection
    */
    public static void disconnectFromSN(SNID snid, SocialResponseListener<Integer> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        checkInitialized();
        sMiSocialInstance.disconnectFromSNImpl(snid, listener);
    }

    /**
     * Only Facebook can be disconnected. Calling this before a Facebook connect throws instead of
     * reporting through the listener.
     */
    private void disconnectFromSNImpl(SNID snid, SocialResponseListener<Integer> listener) {
        switch (snid)
        {
            case Facebook:
            {
                if(mFBWrapper == null)
                {
                    Log.e(TAG, "Not connected to fb");
                    throw new InvalidParameterException("Not connected to Fb - cannot disconnect if not connected");
                }

                // Track the logout start
                long startTime = System.currentTimeMillis();
                TrackWrapper.genericLoginCountStart("misocial_disconnect:start", mLoginCallUniqueId, null);

                // The start time goes to the closure so it can report how long logout took.
                mFBWrapper.logout(new MiSocialDisconnectListener(this, startTime, snid, listener));
                return;
            }
            default:
            {
                Log.e(TAG, "Unknown SN");
                throw new InvalidParameterException("Unknown SN id " + snid);
            }
        }
    }

    /**
     * @param snid Network to get our friends for
     */
    public static void getFriendsOnSN(SNID snid, SocialResponseListener<ArrayList<Friend>> listener)
    {
        // The short form asks for the first page of DEFAULT_FRIENDS_LIMIT friends, that is offset
        // 0 and limit 50.
        getFriendsOnSN(snid, DEFAULT_FRIENDS_LIMIT, 0, listener);
    }

    public static void getFriendsOnSN(SNID snid, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        checkInitialized();
        // With no session for this network, the listener gets an error with code 411 and the
        // request is never sent.
        if (sMiSocialInstance.mSessionManager.hasSession(snid) == false) {
            listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                    "User not connected to sn - call connect to SN with snid " + snid);
            return;
        }
        sMiSocialInstance.getFriendsOnSNImpl(snid, limit, offset, listener);
    }

    private void getFriendsOnSNImpl(SNID snid, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
        // mResponseFields limits each returned friend to the fields listed in the constructor.
        mExternalSn.getFriendList(snid, mResponseFields, limit, offset, new MiSocialGetFriendsListener(this, snid, listener));
    }

    /**
    * Get app using friends from a given social network
    */
    public static void getAppUsingFriendsOnSN(SNID snid,
                                              SocialResponseListener<ArrayList<Friend>> listener)
    {
        getAppUsingFriendsOnSN(snid, DEFAULT_FRIENDS_LIMIT, 0, listener);
    }

    public static void getAppUsingFriendsOnSN(SNID snid, int limit, int offset,
                                              SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        checkInitialized();
        if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
        {
            listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                    "User not connected to sn - call connect to SN with snid "+snid);
            return;
        }
        sMiSocialInstance.getAppUsingFriendsOnSNImpl(snid, limit, offset, listener);
    }

    private void getAppUsingFriendsOnSNImpl(SNID snid, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
        mExternalSn.getAppUsingFriendList(snid, mResponseFields, limit, offset, new MiSocialGetAppUsingFriendsListener(this, snid, listener));
    }

    /**
    * Get non-app using friends from a given social network
    */
    public static void getNonAppUsingFriendsOnSN(SNID snid,
                                                 SocialResponseListener<ArrayList<Friend>> listener)
    {
        getNonAppUsingFriendsOnSN(snid, DEFAULT_FRIENDS_LIMIT, 0, listener);
    }

    public static void getNonAppUsingFriendsOnSN(SNID snid, int limit, int offset,
                                                 SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        checkInitialized();
        if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
        {
            listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                    "User not connected to sn - call connect to SN with snid "+snid);
            return;
        }
        sMiSocialInstance.getNonAppUsingFriendsOnSNImpl(snid, limit, offset, listener);
    }

    private void getNonAppUsingFriendsOnSNImpl(SNID snid, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
        mExternalSn.getNonAppUsingFriendList(snid, mResponseFields, limit, offset, new MiSocialGetNonAppUsingFriendsListener(this, snid, listener));
    }

    /**
     * Used to send requests to FB at the moment
     * @param activity Need an activity to display the FB dialog 
     * @param snid SN identifier values
     * @param friendZids Zids of the friends to send the request to
     * @param message Message that would be displayed in the request card
     * @param data Payload data of the request card
     */
    @Deprecated
    public static void sendRequestToFriends(final Activity activity, final SNID snid, final JSONArray friendZids,
            final String message, final String title, final Bundle data,
                                            final SocialResponseListener<HashMap<String,ArrayList<Friend>>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        
        if(activity == null)
        {
            throw new InvalidParameterException("activity required to display the dialog for sending requests");
        }

        // A null or empty id array is rejected before any UI work is scheduled.
        if(friendZids == null || friendZids.length()==0)
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter friendZids");
            }
        
        if(TextUtils.isEmpty(message))
        {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter message");
        }
        
        if( TextUtils.isEmpty(title))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter description");
            }

        checkInitialized();

        // The request dialog needs the UI thread; the zids are mapped to snuids in
        // sendRequestToFriendsImpl before the dialog is shown.
        activity.runOnUiThread(new MiSocialSendRequestToFriendsRunnable(activity, snid, friendZids, message, title, data, listener));
    }

    /**
     * Used to send requests to FB at the moment
     * @param activity Need an activity to display the FB dialog 
     * @param snid SN identifier values
     * @param snuidsToSend Snuids of the friends to send the request to
     * @param message Message that would be displayed in the request card
     * @param data Payload data of the request card
     */
    public static void sendRequestToFriendsWithSnuids(final Activity activity, final SNID snid,
            final JSONArray snuidsToSend, final String message, final String title, final Bundle data,
                                                      final SocialResponseListener<HashMap<String,ArrayList<Friend>>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        
        if(activity == null)
        {
            throw new InvalidParameterException("activity required to display the dialog for sending requests");
        }

        if(snuidsToSend == null || snuidsToSend.length()==0)
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter friendZids");
            }
        
        if(TextUtils.isEmpty(message))
        {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter message");
        }
        
        if( TextUtils.isEmpty(title))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter description");
            }

        checkInitialized();

        activity.runOnUiThread(new MiSocialSendRequestToFriendsWithSnuidsRunnable(activity, snid, snuidsToSend, message, title, data, listener));
    }

    /**
     * Runs on the UI thread. Only Facebook is handled; any other network throws
     * IllegalStateException rather than calling the listener.
     */
    final void sendRequestToFriendsWithSnuidsImpl (Activity activity, SNID snid, JSONArray snuids, String message,
                                                   String title, Bundle data, final SocialResponseListener<HashMap<String,ArrayList<Friend>>> listener) {
        //FB Specific stuff
        switch(snid)
        {
        case Facebook:
            boolean useSuggestedFriends = false;
            if (data != null) {
                // The suggested-friends flag is read and then removed from the bundle, so it picks
                // the dialog variant and is not passed on in the request payload; a missing key
                // reads as false.
                useSuggestedFriends = data.getBoolean(MiSocial.USE_SUGGESTED_FRIENDS);
                data.remove(MiSocial.USE_SUGGESTED_FRIENDS);
            }

            // Needs a live Facebook wrapper session, not just a stored session; without one the
            // listener gets error code 418.
            if(mFBWrapper != null && mFBWrapper.hasValidSession())
                {
                //We have a session for this user, wrap each snuid in a Friend
                ArrayList<Friend> friendsToSend = new ArrayList<Friend>();
                for(int x=0 ; x<snuids.length(); x++)
                    {
                    try 
                        {
                        // Each snuid becomes a Friend with a null zid. An entry that cannot be
                        // read as a string is logged and skipped, so the list can be shorter than
                        // the input.
                        Friend friend = new Friend(null, snuids.getString(x));
                        friendsToSend.add(friend);
                        } 
                    catch (JSONException e) 
                        {
                        Log.e(TAG, e.getMessage(), e);
                        }
                    }
                
                // Both branches get the same friends, message, title and data; the flag only
                // selects which dialog closure runs.
                if (useSuggestedFriends) {
                    activity.runOnUiThread(new MiSocialSuggestedFriendsRequestDialogRunnable(this, activity, friendsToSend,
                            message, title, data, listener));
                } else {
                    activity.runOnUiThread(new MiSocialFriendsRequestDialogRunnable(this, activity, friendsToSend,
                            message, title, data, listener));
                }
            }
            else
                {
                listener.onError(418, "User not connected to facebook - call connect to SN with snid " + snid);
                }
            break;
        default:
            throw new IllegalStateException("Unknown SN id " + snid);
        }
    }
    /**
     * Used to send requests to FB at the moment
     * @param activity Need an activity to display the FB dialog 
     * @param snid SN identifier values
     * @param friendZids Zids of the friends, mapped to their snuids first
     * @param message Message that would be displayed in the request card
     * @param data Payload data of the request card
     */
    final void sendRequestToFriendsImpl(Activity activity, SNID snid, JSONArray friendZids, String message,
                                                   String title, Bundle data, final SocialResponseListener<HashMap<String, ArrayList<Friend>>> listener)
    {
        //FB Specific stuff
        switch(snid)
        {
        case Facebook:
            //Map the friend zids to their snuids
            Zids zidsService = Zids.getSharedInstance(activity, mZLiveAppId);
            
            // The zids are mapped from the SNID.Meldelix id space; the closure gets the result and
            // goes on to send the request.
            zidsService.map(SNID.Meldelix, friendZids,
                    new MiSocialSendRequestZidsMapListener(this, data, listener, snid, activity, message, title));
            break;
        default:
            throw new IllegalStateException("Unknown SN id " + snid);
        }
    }
        
    /**
     * Post any feed or open graph action to a network 
     * @param activity
     * @param snid
     * @param name Feed name
     * @param caption Feed caption
     * @param description Feed description
     * @param links Feed links
     * @param data Bundle data, may hold the "source" and the "actions" JSON string to be published on OG
     * @param listener
     */
    public static void publishFeedOnSN(final Activity activity, final SNID snid, final String name,
                                       final String caption, final String description, final HashMap<String, String> links,
                                       final Bundle data, final SocialResponseListener<String> listener)
    {   
        if(listener == null)
            {
            throw new InvalidParameterException("listener required for callbacks");
            }
        
        if(activity == null)
            {
            throw new InvalidParameterException("activity required to display the dialog for publishing feed");
            }
        
        if(TextUtils.isEmpty(name))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter feedName");
            }
        
        if(TextUtils.isEmpty(caption))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter caption");
            }
        
        if(TextUtils.isEmpty(description))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter description");
            }

        checkInitialized();

        activity.runOnUiThread(new MiSocialPublishFeedRunnable(activity, snid, name, caption, description, links, data, listener));
    }

    final void publishFeedOnSNImpl(Activity activity, SNID snid, final String name, final String caption,
                                   final String description, final HashMap<String, String> links,
                                   final Bundle data, final SocialResponseListener<String> listener) {
        switch(snid)
        {
        case Facebook:
            // Posting needs a valid Facebook wrapper session; without one the listener gets error
            // code 418 and no dialog is shown.
            if(mFBWrapper != null && mFBWrapper.hasValidSession() == true)
                {  
                String actionType = null;
                JSONArray openGraphActions = null;
                if(data != null)
                    {
                    // The optional "source" entry becomes the Open Graph action type.
                    if(data.containsKey("source"))
                        actionType = data.getString("source");
                    if(data.containsKey("actions"))
                        {   
                        try 
                            {
                            // "actions" must hold a JSON array string. If it does not parse, the
                            // error is logged and the feed is posted without actions.
                            openGraphActions = new JSONArray(data.getString("actions"));               
                            } 
                        catch (JSONException e) 
                            {
                            Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    }
                
                // The whole bundle, including "source" and "actions", is also passed to the
                // dialog.
                mFBWrapper.presentFeedDialog(activity, name, caption, description, actionType, openGraphActions, links, data, listener);
                }
            else
                {
                listener.onError(418, "User not connected to facebook - call connect to SN with snid " + snid);
                }
            break;
        default:
            throw new IllegalStateException("Unknown SN id " + snid);
        }
    }

    /**
    * Send post to one friend on a social network
     * @deprecated use publishFeedWithSnuidOnSN instead
    * @param activity
    * @param snid
    * @param friendZid Zid of the friend to send post to
    * @param name Feed name
    * @param caption Feed caption
    * @param description Feed description
    * @param links Feed links
    * @param data Feed data
    * @param listener
    */
    @Deprecated
    public static void publishFeedOnSN(final Activity activity,
            final SNID snid,
                                       final String friendZid,
            final String name,
                                       final String caption,
            final String description,
                                       final HashMap<String, String> links,
                                       final Bundle data,
            final SocialResponseListener<String> listener)
    {
        if(listener == null)
            {
            throw new InvalidParameterException("listener required for callbacks");
            }
        
        if(activity == null)
            {
            throw new InvalidParameterException("activity required to display the dialog for publishing feed");
            }
        
        if(TextUtils.isEmpty(friendZid))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter friendZid");
            }
        
        if(TextUtils.isEmpty(name))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter feedName");
            }
        
        if(TextUtils.isEmpty(caption))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter caption");
            }
        
        if(TextUtils.isEmpty(description))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter description");
            }

        checkInitialized();

        activity.runOnUiThread(new MiSocialPublishFeedToFriendRunnable(activity, snid, friendZid, name, caption, description,
                links, data, listener));
    }

    /**
    * Send post to one friend on a social network
    * @param activity
    * @param snid
     * @param friendSnuid Snuid of friend to put on the dialog
    * @param name Feed name
    * @param caption Feed caption
    * @param description Feed description
    * @param links Feed links
    * @param data Feed data
    * @param listener
    */
    public static void publishFeedWithSnuidOnSN(final Activity activity,
                                                final SNID snid,
                                                final String friendSnuid,
                                                final String name,
                                                final String caption,
                                                final String description,
    final HashMap<String, String> links,
                                                final Bundle data,
    final SocialResponseListener<String> listener)
    {
        if(listener == null)
            {
            throw new InvalidParameterException("listener required for callbacks");
            }
        
        if(activity == null)
            {
            throw new InvalidParameterException("activity required to display the dialog for publishing feed");
            }
        
        if(TextUtils.isEmpty(friendSnuid))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter friendZid");
            }
        
        if(TextUtils.isEmpty(name))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter feedName");
            }
        
        if(TextUtils.isEmpty(caption))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter caption");
            }
        
        if(TextUtils.isEmpty(description))
            {
            throw new InvalidParameterException("sendRequest: Invalid input missing parameter description");
            }

        checkInitialized();

        activity.runOnUiThread(new MiSocialPublishFeedWithSnuidRunnable(activity, snid, friendSnuid,
                name, caption, description, links, data, listener));
    }

    /**
     * Two checks run here: first the stored session, which gives error 411, then the live wrapper
     * session, which gives 418.
     */
    final void publishFeedWithSnuidOnSNImpl(final Activity         activity,
            final SNID              snid,
                                            final String            friendSnuid,
            final String            name,
                                            final String            caption,
            final String            description,
                                            final HashMap<String, String> links,
                                            Bundle                  data,
            final SocialResponseListener<String> listener)
    {    
        switch(snid)
        {
        case Facebook:
            if(mSessionManager.hasSession(snid) == false)
                {
            	listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,"User not connected to facebook - call connect to Facebook SN with snid " + snid);
                }         
            else
                {
            	// This single-entry array is built but not passed on; the dialog closure takes
            	// friendSnuid itself.
            	JSONArray friendZid = new JSONArray();
                friendZid.put(friendSnuid);
               
                    //Fb Specific code
                if(mFBWrapper != null && mFBWrapper.hasValidSession() == true)
                    {                
                    try 
                        {
                        String actionType = null;
                            JSONArray openGraphActions = null;
                        
                        //If either the source or actions have been supplied in the data
                        if(data != null)
                            {
                            //has source?
                            if(data.containsKey("source"))
                                    actionType = data.getString("source");
                            
                            //has actions?
                            if(data.containsKey("actions"))
                                    openGraphActions = new JSONArray(data.getString("actions"));
                            }
                      
                        //Once everything is ready, try fb dialog
                        
                        //For some cases we have no control over, this stuff needs to run on the ui-thread
                        activity.runOnUiThread(new MiSocialFeedDialogRunnable(this, activity, friendSnuid, name,
                                                             caption, description, actionType, 
                                                             openGraphActions, links, data, listener));
                            }
                     catch (JSONException e) 
                            {
                        Log.e(TAG, e.getMessage(), e);
                        listener.onError(418, e.getMessage());
                            }
                    }
                else
                    {
                	listener.onError(418, "User not connected to facebook - call connect to SN with snid " + snid);
                    }
                }
            break;
        default:
            throw new IllegalStateException("Unknown SN id " + snid);
        }
    }
    
    /**
     * Deprecated path: the single friend zid is first mapped to a snuid, and the closure then
     * posts the feed.
     */
    final void publishFeedOnSNImpl( final Activity activity, final SNID snid,  final String friendZid,
                                    final String name, final String caption, final String description,
                                    final HashMap<String, String> links, final Bundle data,
                                    final SocialResponseListener<String> listener)
    {
        switch(snid)
            {
            case Facebook:
                if(mSessionManager.hasSession(snid) == false)
                    {
                    listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                        "User not connected to facebook - call connect to Facebook SN with snid " + snid);
                    }

                else
                    {
                    JSONArray inputFriendZids = new JSONArray();
                    inputFriendZids.put(friendZid);

                    //Find in the zids service the friendSnuids for the unique friendZid
                    Zids zidsService = Zids.getSharedInstance(activity, mZLiveAppId);
              
                    zidsService.map(SNID.Meldelix, inputFriendZids,
                            new MiSocialPublishFeedZidsMapListener(this, listener, snid, data, activity, name, caption, description, links));
                    }
                break;
            default:
                throw new IllegalStateException("Unknown SN id " + snid);
            }
    }
    
    /**
     * Delegate/Wrapper for the internal getRecentlyRequestedFriends call
     * @param snid
     * @return
     */
    public static ArrayList<Friend> getFriendsWithRecentlySentRequestsOnSN(SNID snid)
    {
        checkInitialized();
        // Returns null instead of throwing when no cache is present, so callers must check for
        // null.
        if (sMiSocialInstance.mCache == null) {
            return null;
        }
        return sMiSocialInstance.mCache.recentRequestedFriendsForNetwork(snid);
    }
    
    /**
     * Delegate/Wrapper for  internal getRecentlyRequestedFriends call
     * @param snid
     * @param sinceDateInMilis
     * @return
     */
    public static ArrayList<Friend> getFriendsWithRecentlySentRequestsOnSN(SNID snid, long sinceDateInMilis)
    {
        checkInitialized();
        if (sMiSocialInstance.mCache == null) {
            return null;
        }
        // sinceDateInMilis is passed on unchanged as the lower time bound.
        return sMiSocialInstance.mCache.recentRequestedFriendsForNetwork(snid, sinceDateInMilis);
    }

    /**
     * Delegate / Wrapper for the internal last InviteDataForFriend call
     * @param snid
     * @param snuid
     * @return
     */
    public static long lastInviteDateForFriend(SNID snid, String snuid)
    {
        checkInitialized();
        return sMiSocialInstance.mCache.lastRequestTimeForFriend(snid, snuid);
    }

    /**
    * Add ids to be neighbors (need to be confirmed with confirmNeighbors)
    * @param snid
    * @param neighborZids JSON Array of neighbor zid strings
    * @param listener
    */
    public static void addNeighbors(final SNID snid,
            final JSONArray                     neighborZids,
            final SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        
        // Null or empty zid lists throw here, before the session check.
        if(neighborZids == null || neighborZids.length() == 0)
        {
            throw new InvalidParameterException("Missing neighborZids to add");
        }
        
        checkInitialized();
        
        if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
        {
            listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                "User not connected to facebook - call connect to Facebook SN with snid " + snid);
            return;
        }
        
        sMiSocialInstance.addNeighborsImpl(snid, neighborZids, listener);
    }

    private void addNeighborsImpl(SNID snid, JSONArray neighborZids, final SocialResponseListener<ArrayList<Friend>> listener) {
        // The zids go to the closure as well, so the result can refer to the friends that were
        // asked for.
        mNeighbors.add(snid, neighborZids, new MiSocialAddNeighborsListener(this, neighborZids, listener));
    }

    /**
     * Confirm an invite to be neighbors 
     * @param snid
     * @param neighborZids JSON Array of neighbor zid strings
     * @param listener
     */
    public static void confirmNeighbors(final SNID snid,
            final JSONArray                         neighborZids,
            final SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        if(neighborZids == null || neighborZids.length() == 0)
        {
            throw new InvalidParameterException("Missing neighborZids to confirm");
        }

        checkInitialized();

        if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
        {
            listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                "User not connected to facebook - call connect to Facebook SN with snid " + snid);
            return;
        }

        sMiSocialInstance.confirmNeighborsImpl(snid, neighborZids, listener);
    }

    private void confirmNeighborsImpl(final SNID snid, JSONArray neighborZids, final SocialResponseListener<ArrayList<Friend>> listener) {
        mNeighbors.confirm(snid, neighborZids, new MiSocialConfirmNeighborsListener(this, neighborZids, listener));
    }

    /**
     * Deny an invite to be neighbors 
     * @param snid
     * @param neighborZids JSON Array of neighbor zid strings
     * @param listener
     */
    public static void denyNeighbors(final SNID snid,
            final JSONArray                         neighborZids,
            final SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        
        if(neighborZids == null || neighborZids.length() == 0)
        {
            throw new InvalidParameterException("Missing neighborZids to deny");
        }
                        
        checkInitialized();

        if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
        {
            listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                "User not connected to facebook - call connect to Facebook SN with snid " + snid);
            return;
        }

        sMiSocialInstance.denyNeighborsImpl(snid, neighborZids, listener);
    }

    private void denyNeighborsImpl(SNID snid, JSONArray neighborZids, final SocialResponseListener<ArrayList<Friend>> listener) {
        mNeighbors.deny(snid, neighborZids, new MiSocialDenyNeighborsListener(this, neighborZids, listener));
    }
        
    /**
     * Get this user's neighbors
     * @param snid
     * @param listener
     */
    public static void getNeighbors(final SNID snid,
            final SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        
        // This reads the singleton without calling checkInitialized, so a missing instance fails
        // here with a NullPointerException.
        if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
        {
            listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                "User not connected to facebook - call connect to Facebook SN with snid " + snid);
            return;
        }

        // force is false, so the neighbors call may answer from data it already holds.
        sMiSocialInstance.getNeighborsImpl(snid, false, listener);
    }

    private void getNeighborsImpl(final SNID snid, boolean force, final SocialResponseListener<ArrayList<Friend>> listener) {
        
        mNeighbors.get(snid, force, new MiSocialGetNeighborsListener(this, listener));
    }
        
    public static void getPendingNeighborInvites(SNID snid, final SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
                
        checkInitialized();
        sMiSocialInstance.mNeighbors.getPendingInvites(snid, listener);
    }
        
    public static void getSentNeighborInvites(SNID snid, final SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
                
        checkInitialized();
        sMiSocialInstance.mNeighbors.getSentInvites(snid, listener);
    }
        
    public static void deleteNeighbors(final SNID snid, JSONArray neighborZids, final SocialResponseListener<ArrayList<Friend>> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }

        // Unlike add, confirm and deny, an empty list here is reported to the listener with code
        // 403 and nothing is thrown.
        if(neighborZids == null || neighborZids.length() == 0)
        {
            Log.e(TAG, "sendRequest: Invalid input missing parameter neighborZids");
            listener.onError(HttpURLConnection.HTTP_FORBIDDEN,
                                "Missing neighborZids to add");
        }
        else
        {
            checkInitialized();

            if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
            {
                listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                    "User not connected to facebook - call connect to Facebook SN with snid " + snid);
                return;
            }

            sMiSocialInstance.deleteNeighborsImpl(snid, neighborZids, listener);
        }
    }

    private void deleteNeighborsImpl (SNID snid, JSONArray neighborZids, final SocialResponseListener<ArrayList<Friend>> listener) {
        mNeighbors.remove(snid, neighborZids, new MiSocialDeleteNeighborsListener(this, listener));
    }
    
    /**
    * Check if a zid is a neighbor for the given snid
    * @param snid
    * @param neighborZid 
    * @param listener
    */
    public static void isNeighbor(final SNID snid, final String neighborZid,
            final SocialResponseListener<Boolean> listener)
    {
        if(listener == null)
        {
            throw new InvalidParameterException("listener required for callbacks");
        }
        
        // An empty zid is reported through the listener with code 403 instead of being thrown.
        if(TextUtils.isEmpty(neighborZid))
        {
            Log.e(TAG, "isNeighbor: Invalid input missing parameter neighborZid");
            listener.onError(HttpURLConnection.HTTP_FORBIDDEN, "Missing neighborZids to add");
        }
        else
        {
            checkInitialized();

            if(sMiSocialInstance.mSessionManager.hasSession(snid) == false)
            {
                listener.onError(HttpURLConnection.HTTP_LENGTH_REQUIRED,
                        "User not connected to facebook - call connect to Facebook SN with snid " + snid);
                return;
            }

            sMiSocialInstance.isNeighborImpl(snid, neighborZid, listener);
        }
    }

    private void isNeighborImpl(SNID snid, String neighborZid, final SocialResponseListener<Boolean> listener) {
        // force is false here too, so the answer may come from neighbor data already held.
        mNeighbors.areNeighbors(snid, neighborZid, false, new MiSocialIsNeighborListener(this, listener));
        
    }

    /**
     * Get the zid for the given player's snid
     * @param snid
     * @param playerSnuid
     * @param listener
     */
    public static void getZidOnSN(final SNID    snid,
            final String    playerSnuid,
            final SocialResponseListener<String> listener)
    {
        if(listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the user's zid");
        }
        
        checkInitialized();
        
        // The player's snuid is put into the array that map expects, so this is a one-element
        // lookup from snid to zid.
        JSONArray zids = new JSONArray();
        zids.put(playerSnuid);
        
        // The start time is captured for the closure, so the tracking event can report how long
        // the mapping took.
        final long startTime = System.currentTimeMillis();
        TrackWrapper.genericLoginCountStart("misocial_zids_map:start",
                sMiSocialInstance.mLoginCallUniqueId, null);

        Zids.getSharedInstance(sMiSocialInstance.mContext, sMiSocialInstance.mZLiveAppId).map(snid, zids,
                new MiSocialGetZidListener(startTime, listener));
    }

    /**
     * Throws IllegalStateException, while getInstance throws InvalidParameterException for the
     * same state.
     */
    private static void checkInitialized()
    {
        if(sMiSocialInstance == null)
        {
            throw new IllegalStateException("MiSocial not initialized");
        }
    }

    /**
     * Creates a new listener on each Facebook connect, replacing the one from the previous
     * connect.
     */
    private void initializeFacebookTokenUpdater()
    {
        mFbTokenUpdateListner = new MiSocialFacebookTokenUpdateListener(this);
    }

    /**
     * Returns a HashMap of params for that snid, null if not
     * @param snid
     * @return HashMap<String, Object>
     */
    public static HashMap<String, Object> getSessionMap(SNID snid)
    {
        checkInitialized();

        // Returns null, not an empty map, when this network has no session.
        if (sMiSocialInstance.mSessionManager.hasSession(snid) == false) {
            return null;
        }
        return sMiSocialInstance.mSessionManager.getSession(snid).getSessionMap();
    }

    /**
     * Call this to set the session with defaults for the given snid
     */
    public static void setSessionMap(SNID snid, Map<String, Object> dataMap)
    {
        checkInitialized();

        if (dataMap == null)
        {
            throw new InvalidParameterException("Need a session map to set a session");
        }

        // The casts expect String values; any other type under these keys throws
        // ClassCastException.
        String zid = (String)dataMap.get("zid");
        String snuid = (String)dataMap.get("user_id");
        String accessToken = (String)dataMap.get("access_token");
        String appId = (String)dataMap.get("app_id");
        // A missing "expires" key leaves the expiry at 0. A present value is read through
        // toString, so "3600" and 3600L both give 3600.
        Long expires = 0L;
        if (dataMap.containsKey("expires")) {
            expires = Long.valueOf(dataMap.get("expires").toString());
        }

        // TODO Use a factory here
        UserSession session = null;
        switch (snid) {
            case Facebook:
                session = new FacebookUserSession(zid, appId, snuid, accessToken, expires);
                break;
            case Anonymous:
                String userPassword = (String)dataMap.get("password");
                // The anonymous session takes the password from the map and the expiry as a
                // string, for example 3600 becomes "3600".
                session = new AnonUserSession(zid, appId, snuid, userPassword, accessToken, String.valueOf(expires));
                break;
            default:
                Log.e(TAG, "Unsupported snid");
                return;
        }
        // Adding a session here makes the later hasSession checks in this class pass for this
        // network.
        sMiSocialInstance.mSessionManager.addSession(snid, session);
    }

    public String getLoginCallUniqueId() {
        return mLoginCallUniqueId;
    }
}
