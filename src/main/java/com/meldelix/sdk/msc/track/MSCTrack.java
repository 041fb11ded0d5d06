package com.meldelix.sdk.msc.track;

import android.content.Context;
import android.util.Log;

import com.meldelix.sdk.msc.AnonymousAuthManager;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixLogger;
import com.meldelix.sdk.msc.api.services.Track;
import com.meldelix.sdk.msc.api.services.Meldelix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MSCTrack {
    final static String TAG = MSCTrack.class.getSimpleName();

    public static final String PATH_LOGIN = "login";
    public static final String PATH_SIGN_UP = "sign_up";
    public static final String PATH_FB_EXISTING_UPGRADE = "fb_existing_to_wfn_upgrade";
    public static final String PATH_GWF_EXISTING_UPGRADE = "gwf_existing_to_wfn_upgrade";
    public static final String PATH_ANON_TO_WFN_UPGRADE_GWF = "anon_to_wfn_upgrade_gwf";
    public static final String PATH_ANON_TO_WFN_UPGRADE_DNE = "anon_to_wfn_upgrade_dne";
    public static final String PATH_SSO_GWF_BEFORE = "sso_gwf_before";
    public static final String PATH_SSO_GWF_AFTER = "sso_gwf_after";
    public static final String PATH_MSC_UPGRADE = "msc_upgrade";
    public static final String PATH_INVALID = "invalid_path";

    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String CLICK = "click";
    private static final String LOAD = "load";

    private static final String REGULAR = "regular";
    private static final String MSC_UPGRADE = "msc_upgrade";

    private static final String TRACKCONSTANTS_OVERRIDE_APP_ID = "overrideAppId";
    private static final String TRACKCONSTANTS_OVERRIDE_SNID = "overrideSnid";

    private static final String AUTH_STATUS_TOKEN_CHECK_RETURN = "auth_status_token_check:return";
    private static final String UNDER_AGE_USER_RETURN = "under_age_user:return";
    private static final String WFN_ACCOUNT_CREATED_RETURN = "wfn_account_created:return";
    private static final String AUTH_STATUS_SSO_GWF_BEFORE_AVAILABLE_RETURN = "auth_status_sso_gwf_before_available:return";
    private static final String UPGRADE_IDENTITY_COLLISION_RETURN = "upgrade_identity_collision:return";
    private static final String HOMESCREEN_PAGE = "homescreen:page";
    private static final String SIGN_CONF_ACCT_DET_AGE_VERIFICATION_RETURN = "sign_conf_acct_det_age_verification:return";

    // Counters that are never dropped by the ztrack sampling experiment
    private static final Set<String> ztrackSampleExpWhitelist = new HashSet<String>(Arrays.asList(new String[] {
            UNDER_AGE_USER_RETURN,
            WFN_ACCOUNT_CREATED_RETURN,
            SIGN_CONF_ACCT_DET_AGE_VERIFICATION_RETURN,
            UPGRADE_IDENTITY_COLLISION_RETURN,
            HOMESCREEN_PAGE
    }));

    /**
     * Upper bound on events held while no user session exists; see addToPendingQueue.
     */
    private static final int MAX_PENDING_QUEUE_SIZE = 1024;

    private final Context mContext;
    /**
     * Declared volatile but never assigned in the shown code; sending goes through static Track
     * calls.
     */
    private volatile Track mTracking = null;
    private List<QueueItem> mPendingQueue;

    /**
     * Guards against starting the anonymous login more than once; only createOrSwitchZTrack sets
     * it.
     */
    boolean anonymousSessionInitStarted;

    /**
     * Sent as the snid override on the auth-status counters so they are attributed to this snid
     * rather than the session's.
     */
    private static final String TOKEN_CHECK_SNID = "1024";

    public MSCTrack(Context context) {
        mContext = context;
        anonymousSessionInitStarted = false;
        // Each sign-in starts tracking, or switches it to the signed-in user.
        MSCManager.addListener(new MSCTrackCreateOrSwitchCallback(this));
        MSCManager.addListener(new AuthStatusListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(
                    String status,
                    boolean autoLoginFailure,
                    AutoLoginConfig config) {

                // Auto login counts as completed only when a config is present, the login did not
                // fail and the status equals Success. The email and username flags are narrowed
                // from that, so each is false whenever the login did not complete.
                boolean autoLoginCompleted = config != null &&
                        !autoLoginFailure &&
                        AuthStatus.Success.equals(status);
                boolean autoLoginCompletedCustomEmail = autoLoginCompleted &&
                        config.isEmailCustom();
                boolean autoLoginCompletedWellformedEmail = autoLoginCompletedCustomEmail &&
                        config.isEmailWellFormed();
                boolean autoLoginCompletedGoodUsername = autoLoginCompleted &&
                        config.isUsernameGood();
                authStatusSsoGwfBeforeAvailableReturn(
                        config != null,
                        autoLoginCompleted,
                        autoLoginCompletedCustomEmail,
                        autoLoginCompletedWellformedEmail,
                        autoLoginCompletedGoodUsername);
                // The token check is reported with only the keychain flag derived from the config;
                // the in-game WFN and Facebook token flags are always sent as false from this
                // listener.
                authStatusTokenCheckReturn(config != null,false,false);
            }
        });
    }

    /**
     * Picks the first snid with a session, preferring MeldelixWFN over Anonymous. With a session, the
     * backlog is flushed. Without one, an anonymous login is started, and only once, because of
     * the flag below.
     */
    final void createOrSwitchZTrack() {

        MscSession.SNID[] snids = new MscSession.SNID[]{MscSession.SNID.MeldelixWFN, MscSession.SNID.Anonymous};

        // Find the first snid that has a session
        MscSession.SNID currentSnidUserSession = null;
        for(MscSession.SNID snid : snids) {
            if(MscMeldelixApplication.INSTANCE.getSessionManager().hasSession(snid)) {
                currentSnidUserSession = snid;
                break;
            }
        }

        // If we have a current session, complete pending ztrack calls.  Otherwise, if the
        // anonymous login hasn't started, do it now.
        if (currentSnidUserSession != null) {
            completePendingTrackCalls();
        }
        else if (!anonymousSessionInitStarted) {
            // The flag is set before the login starts and is never reset in the shown code. A
            // later call with no session therefore never starts a second login; events keep
            // queuing up to the cap.
            anonymousSessionInitStarted = true;
            initAnonymousSession(mContext);
        }
    }

    /**
     * If an anonymous session already exists, this goes straight back to createOrSwitchZTrack.
     * Otherwise it connects and comes back on success. On error it only logs, so queued events
     * stay pending.
     */
    private void initAnonymousSession(Context context){

        if(MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Anonymous) != null){
            createOrSwitchZTrack();
        } else {
            AnonymousAuthManager anonymousAuthManager = AnonymousAuthManager.getInstance(context);
            anonymousAuthManager.connect(new AnonymousAuthListener(anonymousAuthManager){

                @Override
                public void onAuthCompleteWithAnonymousSession() {
                    createOrSwitchZTrack();
                }

                @Override
                protected void onUserSessionError(int statusCode, Exception e) {
                    MscMeldelixLogger.log(Log.ERROR,TAG,"Failed to initialize user with anonymous session, status: " + statusCode, e);
                }
            });
        }
    }

    /**
     * Tracking counts as ready whenever a user session exists. This is a different check from the
     * session manager lookup in createOrSwitchZTrack.
     */
    private boolean haveTracking() {
        return Meldelix.INSTANCE.getUserSession() != null;
    }

    /**
     * Puts a key/value pair into a {@link org.json.JSONObject}, lowercasing string values,
     * but only if the value is non-null
     * @throws JSONException
     */
    private static void putLowercase(final JSONObject jsonobj,final String key, final Object value) throws JSONException{
        if(value != null){
            Object toPut = value;
            if(value instanceof String){
                toPut = ((String)value).toLowerCase(Locale.getDefault());
            }
            jsonobj.put(key, toPut);
        }
    }

    private void ztrackCount( String counter,
                              String phylum,
                              String kingdom,
                              String genus,
                              String family,
                              Integer value){
        ztrackCount(counter, phylum, kingdom, genus, family, value, null);
    }

    /**
     *
     * @param counter should be standardized list
     */
    private void ztrackCount( String counter,
                              String phylum,
                              String kingdom,
                              String genus,
                              String family,
                              Integer value,
                              String overrideSnid){

        // Calls not on the whitelist are dropped while in the sampling experiment
        if (!ztrackSampleExpWhitelist.contains(counter) && MSCManager.isInWfnExperiment("msc_ztrack_sample", "1")) {
            Log.v(TAG, "We're in the experiment, dropping this logCount call");
            return;
        }

        // All payload building and sending sits in one try that catches Throwable, so a tracking
        // failure is logged and never reaches the UI flow that fired the event.
        JSONObject args = new JSONObject();
        try {
            // The app id override is always written; the snid override uses putOpt, so a null
            // overrideSnid leaves the key out of the payload instead of storing a null.
            args.put(TRACKCONSTANTS_OVERRIDE_APP_ID, MSCManager.getMscAppId());
            args.putOpt(TRACKCONSTANTS_OVERRIDE_SNID, overrideSnid);

            args.put("kingdom", MSCManager.getAppId());

            // The JSON keys do not match the parameter names: kingdom is written as "class", genus
            // as "family" and family as "genus", while "kingdom" holds the app id. Keep this
            // mapping when adding events so existing reports stay consistent.
            putLowercase(args, "phylum", phylum);
            putLowercase(args, "class", kingdom);
            putLowercase(args, "family", genus);
            // value is an Integer, so putLowercase stores it unchanged; a null value, like any
            // null here, leaves the key out.
            putLowercase(args, "value", value);
            putLowercase(args, "genus", family);

            // Specific requirement that this value be lowercase
            counter = counter.toLowerCase(Locale.getDefault());

            // With no user session the event is queued with its payload already built. When
            // tracking is available, the backlog is flushed first, so queued events are sent
            // before this one.
            if(!haveTracking()){
                MscMeldelixLogger.log(Log.ERROR, TAG, "zTrack not initialized yet (@ztrackCount), queueing");
                QueueItem qItem = new QueueItem(QueueItem.ZTRACK_LOGCOUNT);
                qItem.mCounter = counter;
                qItem.args = args;
                addToPendingQueue(qItem);
            } else {
                completePendingTrackCalls();
                Track.logCount(counter, args);
            }
        } catch (Throwable t) {
            MscMeldelixLogger.log(Log.ERROR,TAG,"Error creating count call", t);
        }
    }

    /**
     * The payload keys differ from the parameter names: attribute1 goes under "amount", attribute2
     * under "targetSnid", and "attribute1" holds the app id. The verb is lowercased; the target
     * zid list is stored as given, so changes the caller makes to it before a queued send are what
     * get sent.
     */
    private void ztrackSocial(String verb, List<String> targetZidList, String attribute1, String attribute2){
        JSONObject args = new JSONObject();
        try {
            args.put(TRACKCONSTANTS_OVERRIDE_APP_ID, MSCManager.getMscAppId());

            putLowercase(args, "amount", attribute1);
            putLowercase(args, "targetSnid", attribute2);

            args.put("attribute1", MSCManager.getAppId());

            // Specific requirement that this value be lowercase
            verb = verb.toLowerCase(Locale.getDefault());

            if(!haveTracking()){
                MscMeldelixLogger.log(Log.ERROR, TAG, "zTrack not initialized yet (@ztrackSocial), queueing");
                QueueItem qItem = new QueueItem(QueueItem.ZTRACK_LOGSOCIAL);
                qItem.mVerb = verb;
                qItem.mTargetZidList = targetZidList;
                qItem.args = args;
                addToPendingQueue(qItem);
            } else {
                completePendingTrackCalls();
                Track.logSocial(verb, targetZidList, args);
            }
        } catch (Throwable t) {
            MscMeldelixLogger.log(Log.ERROR,TAG,"Error creating social call", t);
        }
    }

    /**
     * The friend count is kept as an int on the queue item, not in the JSON, and the metric is
     * always num_sn_friends. Unlike count events, this path has no sampling check.
     */
    private void ztrackNumFriends(String person, int friends){
        JSONObject args = new JSONObject();
        try {
            args.put(TRACKCONSTANTS_OVERRIDE_APP_ID, MSCManager.getMscAppId());
            putLowercase(args, "uid", person);
            if(!haveTracking()){
                MscMeldelixLogger.log(Log.ERROR, TAG, "zTrack not initialized yet (@ztrackNumFriends), queueing");
                QueueItem qItem = new QueueItem(QueueItem.ZTRACK_NUM_FRIENDS);
                qItem.mNumFriends = friends;
                qItem.mMetric = Track.FriendMetric.num_sn_friends;
                qItem.args = args;
                addToPendingQueue(qItem);
            } else {
                completePendingTrackCalls();
                Track.logNumFriends(friends, Track.FriendMetric.num_sn_friends, args);
            }
        } catch (Throwable t) {
            MscMeldelixLogger.log(Log.ERROR, TAG, "Error creating num_friends call");
        }
    }

    /**
     * snid1 must be non-null: toString on it runs inside the try, so a null snid only logs an
     * error and drops the event. value2 is always the Anonymous snid name, whatever snid1 is.
     */
    private void ztrackAssociate(String uid, MscSession.SNID snid1, String val2) {
        JSONObject args = new JSONObject();
        try {
            args.put(TRACKCONSTANTS_OVERRIDE_APP_ID, MSCManager.getMscAppId());
            args.put(TRACKCONSTANTS_OVERRIDE_SNID, snid1.toString());

            putLowercase(args, "value2", MscSession.SNID.Anonymous.toString());
            putLowercase(args, "value3", val2);

            putLowercase(args, "kingdom", MSCManager.getAppId());
            putLowercase(args, "phylum", MSCManager.getMscVersion());

            putLowercase(args, "zid", uid);
            if(!haveTracking()){
                MscMeldelixLogger.log(Log.ERROR, TAG, "zTrack not initialized yet (@ztrackNumFriends), queueing");
                QueueItem qItem = new QueueItem(QueueItem.ZTRACK_ASSOCIATE);
                // The attribute is fixed to snuid_device_mapping on both the queued path and the
                // direct path, so replayed associate events match live ones.
                qItem.mAttribute = "snuid_device_mapping";
                qItem.mAnonZid = val2;
                qItem.args = args;
                addToPendingQueue(qItem);
            } else {
                completePendingTrackCalls();
                Track.logAssociate("snuid_device_mapping", val2, args);
            }
        } catch (Throwable t) {
            MscMeldelixLogger.log(Log.ERROR, TAG, "Error creating num_friends call");
        }
    }

    /**
     * Returns null for a null input, so putLowercase then leaves the key out instead of writing
     * the text "null". For example, 5 becomes "5".
     */
    public static String stringValueOf(Integer i) {
        return (i == null) ? null : String.valueOf(i);
    }

    /**
     * The list is created lazily under the instance lock, the same lock the drain uses to null it.
     * A drain can still null the field after the first block; the second lock then holds the list
     * this call found, so the event lands in a list that is no longer reachable.
     */
    private void addToPendingQueue(QueueItem qItem){
        synchronized (this) {
            if(mPendingQueue == null){
                mPendingQueue = new ArrayList<QueueItem>();
            }
        }

        synchronized (mPendingQueue) {
            // Caps the backlog at MAX_PENDING_QUEUE_SIZE (1024) events while tracking is
            // unavailable. Beyond that, new events are logged and dropped rather than growing
            // memory without bound; older queued events are kept.
            if (mPendingQueue.size() < MAX_PENDING_QUEUE_SIZE) {
                mPendingQueue.add(qItem);
            } else {
                MscMeldelixLogger.log(Log.ERROR, TAG, "ZTrack queue is full, DROPPING ztrack event");
            }
        }
    }

    /**
     * Drains the queue in three phases: copy and clear under the queue's own lock, drop the field
     * under the instance lock if it is still empty, then send outside both locks so a slow or
     * throwing Track call never holds a lock. Events go out in the order they were queued.
     */
    private void completePendingTrackCalls(){
        // Reads the field once into a local, so a concurrent reset to null by another drain cannot
        // make this call dereference null halfway through.
        List<QueueItem> pendingQueue = mPendingQueue;
        if(pendingQueue != null){
            List<QueueItem> tmpList;
            synchronized (pendingQueue) {
                // Take a copy of the queue of tracking requests.
                tmpList = new ArrayList<QueueItem>(pendingQueue.size());
                tmpList.addAll(pendingQueue);
                pendingQueue.clear();
            }

            // Only clears the field if no event arrived between the clear above and this point; if
            // one did, the list stays in place and the next drain picks it up.
            synchronized (this) {
                if ((mPendingQueue != null) && mPendingQueue.isEmpty()) {
                    mPendingQueue = null;
                }
            }

            // Each replayed event is sent on its own. A Throwable from one is logged and the loop
            // carries on, so one bad event never blocks the rest of the batch.
            for (QueueItem item : tmpList) {
                try {
                    // Items with a type not listed here are skipped without a log line; every
                    // constructor call in this class uses one of the four constants.
                    switch (item.mType) {
                        case QueueItem.ZTRACK_ASSOCIATE:
                            Track.logAssociate(item.mAttribute, item.mAnonZid, item.args);
                            break;
                        case QueueItem.ZTRACK_LOGCOUNT:
                            Track.logCount(item.mCounter, item.args);
                            break;
                        case QueueItem.ZTRACK_LOGSOCIAL:
                            Track.logSocial(item.mVerb, item.mTargetZidList, item.args);
                            break;
                        case QueueItem.ZTRACK_NUM_FRIENDS:
                            Track.logNumFriends(item.mNumFriends, item.mMetric, item.args);
                            break;
                    }
                } catch (Throwable t) {
                    MscMeldelixLogger.log(Log.ERROR, TAG, "Error making ztrack call for pending event", t);
                }
            }
        }
    }

    /**
     * RING 3 (Discovery)
     * Tracked when the user loads the lobby touting messaging
     */
    public void lobbyPageLoad(){
    }


    /**
     * RING 3 (Discovery)
     * Tracked when the user clicks a button on the lobby touting messaging
     * @param target the target parameter will be one of the following strings in reference to the target button being pressed:
     * - gameshomescreen_signup
     * - gameshomescreen_logout
     * - user_accountmenu_settings
     */
    public void lobbyPageClick(String target){
    }

    /**
     * RING 3 (Discovery)
     */

    public void lobbyProfileButton(String target, String requestor){
    }

    /**
     * RING 3 (Discovery)
     */
    public void lobbyFriendsButton(String target, String requestor, String attribute1){
    }

    /**
     * RING 3 (Discovery)
     */
    public void lobbyGamesButton(String target){
    }

    /**
     * RING 3 (Discovery)
     * Tracking for pull animation return.
     * @param target should be either: next (one of them), success, or failure or skip
     * @param payload will either be: simple or zyngaplus
     */
    public void poeAnimationReturn(String target, String payload){
    }

    /**
     * RING 3 (Discovery)
     * Tracking for pull animation return.
     */
    public void poeAnimationFtueScreenLoad(){
    }

    /**
     * RING 3 (Discovery)
     * Tracking for pull animation return.
     * @param target will be:
     *  - homescreen
     *  - integrationtest
     */
    public void poeAnimationFtueScreenClick(String target){
    }


    //
    // Push Only Events
    //
    /* RING 3 (Discovery)
     * - page load of lobby or login page
     * - enum containing one of the following:
     * -- lobby_poe_joinpromo
     * -- lobby_poe_ftue
     * -- lobby_poe_gameplayclost
     * -- lobby_poe_game
     * --- public API access will be code supplied messageID
     */
    public void poeDotLoad(String attribute1, String attribute2){
    }

    /**
     * RING 3 (Discovery)
     * - page load of lobby or login page
     * - Should be:
     * -- 'success' or 'dismiss'
     * @param target IF success: Should be one of:
     * - 'join_MeldelixPlus' OR 'learn_more'
     * @param categories one of the following
     * -- newuser' or 'existing_nonsubscriber' or 'subscriber'
     */
    public void poeDotClick(String target, String categories, String category1, Integer category2){
    }



    /**
     * RING 4 (Meldelix Plus)
     * @param attribute1 will be based off a value passed by the client
     * @param attribute2 will be based off a value passed by the client
     */
    public void poeNotifScreenLoad(String attribute1, String attribute2){
    }

    /**
     * RING 4 (Meldelix Plus)
     * @param target will be one of:
     * - 'success' or 'fail'
     * @param attribute1 will be based off of a value passed by the client into the SDK
     * @param attribute2 will be based off of a value passed by the client into the SDK
     */
    public void poeNotifScreenClick(String target, String attribute1, String attribute2){
    }


    /**
     * RING 3 (Discovery)
     * Track a page-load of the game portal
     */
    public void gamesPageLoad(){
    }

    /**
     * RING 3 (Discovery)
     * Track a click on the game portal
     * @param target one of:
     * - 'back' / 'openlanding'/'piggybank'
     * @param game id
     */
    public void gamesPageClick(String target, String game){
    }

    /**
     * RING 3 (Discovery)
     * @param target if landing,
     * - 'true'
     * - 'false'
     */
    public void gamesXpromoBanner(String target){
    }

    /**
     * RING 3 (Discovery)
     */
    public void gamesXpromoBannerLoad(){
    }

    /**
     * RING 3 (Discovery)
     * @param target this will be null
     */
    public void gamesXpromoBannerClick(String target){
    }

    /**
     * RING 3 (Discovery)
     */
    public void gamesFeaturedBannerLoad(){
    }

    /**
     * RING 3 (Discovery)
     * @param target will be one of the following:
     *  - 'next'
     *  - 'spin'
     */
    public void gamesFeaturedBannerClick(String target){
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track a firing of the tokencheck sdk function
     *
     * @param wfnInKeychain boolean representing whether WFN token exists in the meldelix keychain
     * @param wfnStoredInGame boolean representing whether WFN token exists in in-game storage (MeldelixSharedPreferences)
     * @param fbToken boolean representing whether a facebook token exists in in-game storage (MeldelixSharedPreferences)
     */
    public void authStatusTokenCheckReturn(boolean wfnInKeychain,boolean wfnStoredInGame,boolean fbToken){
        // The boolean flags become fixed yes/no strings for phylum, class and family.
        // TOKEN_CHECK_SNID is sent as the snid override for this counter.
        ztrackCount(AUTH_STATUS_TOKEN_CHECK_RETURN,
                wfnInKeychain ? "wfn_token_in_meldelix_keychain_yes" : "wfn_token_in_meldelix_keychain_no",
                wfnStoredInGame ? "wfn_token_stored_game_yes" : "wfn_token_stored_game_no",
                fbToken ? "fb_token_yes" : "fb_token_no",
                null, null, TOKEN_CHECK_SNID);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track a page-load of the SSO WFN Welcome Page
     */
    public void ssoWfnWelcomePageLoad(){
        ztrackCount("sso_wfn_welcome:page", LOAD, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track a click on the SSO WFN Welcome Page
     * @param target one of "wellformedemail" or "bademail"
     */
    public void ssoWfnWelcomePageClick(String target){
        ztrackCount("sso_wfn_welcome:page", CLICK, null, target, null, null);
    }

    /**
     * RING 2 (AUTHENTICATION)
     * Track a return on the auth status sso gwf before available, only fired when auth status returns
     * @param available true if auto login is available
     * @param autologinSuccess true if the auto login succeeded
     * @param customEmail true for a custom email, false for an auto generated one (only tracked if available)
     * @param wellformedEmail true for a wellformed email, false for a malformed one (only tracked if available)
     * @param goodUsername true for a good username, false for an auto or missing one (only tracked if available)
     */
    public void authStatusSsoGwfBeforeAvailableReturn(boolean available,
                                                      boolean autologinSuccess,
                                                      boolean customEmail,
                                                      boolean wellformedEmail,
                                                      boolean goodUsername){
        // Phylum joins availability and login result with a colon, for example
        // "available:auto_login_fail". When not available, the email and username fields are null
        // and so left out of the payload.
        ztrackCount(AUTH_STATUS_SSO_GWF_BEFORE_AVAILABLE_RETURN,
                (available ?"available" : "not_available") + ":" + (autologinSuccess? "auto_login_success" : "auto_login_fail"),
                available ? (customEmail ? "custom_email" : "auto_email") : null,
                available ? (wellformedEmail ? "wellformed_email" : "malformed_email") : null,
                available ? (goodUsername ? "good_username" : "auto_or_missing_username") : null,
                null, TOKEN_CHECK_SNID
                );
    }

    /**
     * RING 2 (AUTHENTICATION)
     * Track a return on the gwf_sso_wfn_acct_found_return
     * @param isWFN tracked as wfn/not_wfn
     */
    public void gwfSsoWfnAcctFoundReturn(boolean isWFN){
        ztrackCount("gwf_sso_wfn_acct_found:return", isWFN ? "wfn" : "not_wfn", null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * On load of the wfn_login_email_pre_popped page has an email field pre-populated
     * @param phylum The email address pre-populated or undefined
     * @param mscUpgrade Upgrading via MSC or not
     */
    public void wfnLoginEmailPrePoppedPageLoad(String phylum, boolean mscUpgrade){
        ztrackCount("wfn_login_email_pre_popped:page", LOAD, phylum, null, mscUpgrade ? MSC_UPGRADE:REGULAR, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * On click of the wfn_login_email_pre_popped page has an email field pre-populated
     * @param phylum The email address pre-populated or undefined
     * @param target Where the user clicks: 'login', 'create_account', 'forgot_password', 'back', 'error'
     * @param mscUpgrade Upgrading via MSC or not
     */
    public void wfnLoginEmailPrePoppedPageClick(String phylum, String target, boolean mscUpgrade){
        ztrackCount("wfn_login_email_pre_popped:page", CLICK, phylum, target, mscUpgrade ? MSC_UPGRADE:REGULAR, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * On load, is there an email field?  If there's an email pre filled in, is the email misformed?
     * @param page enum value of: sso_gwf_before or sso_gwf_after
     * @param hasPreFilledEmail true if there is an email pre filled in
     */
    public void ssoGwfWelcomeEmailPageLoad(String page, boolean hasPreFilledEmail){
        // Any page value other than PATH_SSO_GWF_BEFORE, including null or an unknown path, is
        // tracked as the after page.
        if (PATH_SSO_GWF_BEFORE.equals(page)) {
            ssoGwfWelcomeBeforeEmailPageLoad(hasPreFilledEmail);
        } else {
            ssoGwfWelcomeAfterEmailPageLoad(hasPreFilledEmail);
        }
    }

    protected void ssoGwfWelcomeBeforeEmailPageLoad(boolean hasPreFilledEmail){
        // ztrack : SSO GWF Before page, phylum load, class display_username|no_username
        ztrackCount("sso_gwf_welcome_before_email:page", LOAD,
                hasPreFilledEmail ? "display_username" : "no_username", null, null, null);
    }

    protected void ssoGwfWelcomeAfterEmailPageLoad(boolean hasPreFilledEmail){
        // ztrack : SSO GWF After page, phylum load, class display_username|no_username
        ztrackCount("sso_gwf_welcome_after_email:page", LOAD,
                hasPreFilledEmail ? "display_username" : "no_username", null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track the button clicks on the Gwf Welcome page, after user has auto login.
     * @param target one of the following: continue/create_account/back.
     * @param page enum value of: sso_gwf_before or sso_gwf_after
     * @param hasPreFilledEmail true if there is an email pre filled in
     */
    public void ssoGwfWelcomeEmailPageClick(String page, boolean hasPreFilledEmail, String target){
        // Same routing as the load event: only an exact match on PATH_SSO_GWF_BEFORE selects the
        // before page.
        if (PATH_SSO_GWF_BEFORE.equals(page)) {
            ssoGwfWelcomeBeforeEmailPageClick(hasPreFilledEmail, target);
        } else {
            ssoGwfWelcomeAfterEmailPageClick(hasPreFilledEmail, target);
        }
    }

    protected void ssoGwfWelcomeBeforeEmailPageClick(boolean hasPreFilledEmail, String target){
        // SSO GWF Before page, phylum click, class display_username|no_username, family continue|create_account|back
        ztrackCount("sso_gwf_welcome_before_email:page", CLICK,
                hasPreFilledEmail ? "display_username" : "no_username", target, null, null);
    }

    protected void ssoGwfWelcomeAfterEmailPageClick(boolean hasPreFilledEmail, String target){
        // SSO GWF After page, phylum click, class display_username|no_username, family continue|create_account|back
        ztrackCount("sso_gwf_welcome_after_email:page", CLICK,
                hasPreFilledEmail ? "display_username" : "no_username", target, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track the return from checking the email with the server
     * @param page sso_gwf_before or sso_gwf_after
     * @param result either success or fail
     * @param emailStatus one of cannot_process_email/email_not_recognized/email_recognized
     */
    public void ssoGwfWelcomeEmailReturn(String page, boolean result, String emailStatus) {
        // Same routing: a result for any page other than the before path is tracked under the
        // after counter.
        if (PATH_SSO_GWF_BEFORE.equals(page)) {
            ssoGwfWelcomeBeforeEmailReturn(result, emailStatus);
        } else{
            ssoGwfWelcomeAfterEmailReturn(result, emailStatus);
        }
    }
    protected void ssoGwfWelcomeBeforeEmailReturn(boolean result, String emailStatus) {
        ztrackCount("sso_gwf_welcome_before_email:return", result ? SUCCESS : FAIL, emailStatus, null, null, null);
    }
    protected void ssoGwfWelcomeAfterEmailReturn(boolean result, String emailStatus) {
        ztrackCount("sso_gwf_welcome_after_email:return", result ? SUCCESS : FAIL, emailStatus, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Upon a load of a page with an alert asking the user to select sign in or create account
     */
    public void ssoGwfSignInAlertPageLoad(){
        ztrackCount("sso_gwf_sign_in_alert:page", LOAD, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     *
     * Upon a click on a page with an alert asking the user to select sign in or create account, what did the user
     * select?
     * @param target "continue_as_user" or "cancel"
     */
    public void ssoGwfSignInAlertPageClick(String target){
        ztrackCount("sso_gwf_sign_in_alert:page", CLICK, null, target, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * On load of an alert asking if you really want to proceed with age verification, are you sure you don't want to
     * sign in.
     */
    public void ssoGwfCreateAccountAlertPageLoad(){
        ztrackCount("sso_gwf_create_account_alert:page", LOAD, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     *
     * Upon a click on an alert asking if you really want to proceed with age verification, are you sure you don't want
     * to sign in.
     * @param target continue_as_user or cancel
     */
    public void ssoGwfCreateAccountAlertPageClick(String target){
        ztrackCount("sso_gwf_create_account_alert:page", CLICK, null, target, null, null);
    }

    /**
     * RING 3 (Discovery)
     * Track any interactions on the sign up confirm account details page
     * @param action click, load, return.  If return, this variable is tracked in target.
     * @param hasEmailPrepopulated true if email has been pre populated
     * @param hasUsername true if username is available
     * @param hasPassword true if password entry is visible, false if a facebook access token is available
     * @param hasBirthday True if birthday field visible (has not provided an AgeRange already), otherwise false.
     * @param target If load it is null, if return it is success/fail
     * @param myEmptyTarget if action==loadReturn this is success or fail, if action==click, this is click button
     */
    private void signupConfirmAcctDetailsPage(String action,
                                              boolean hasEmailPrepopulated,
                                              boolean hasUsername,
                                              boolean hasPassword,
                                              boolean hasBirthday,
                                              String target,
                                              String myEmptyTarget){
        // Class packs the four flags into one colon-joined string. For example, true, false, true,
        // false gives "email_pop:no_usernm:set_a_pw:dob_fld_no_viz".
        ztrackCount("signup_confirm_acct_details:page",
                action,
                (hasEmailPrepopulated ? "email_pop" : "no_email") + ":"
                        + (hasUsername ? "usernm_pop" : "no_usernm") + ":"
                        + (hasPassword ? "set_a_pw" : "no_pw_ent") + ":"
                        + (hasBirthday ? "dob_field_viz" : "dob_fld_no_viz"),
                target,
                myEmptyTarget,
                null);
    }

    /**
     * RING 3 (Discovery)
     * Track any interactions on the sign up confirm account details page
     * @param hasEmailPrepopulated If it was pre populated
     * @param hasUsername If a username was pre popped
     * @param hasPassword If a password exists on record or was ever entered.
     * @param hasBirthday If dob was displayed
     * @param failCollisionTarget Failure: auth_error_code
     */
    public void signupConfirmAcctDetailsPageLoad(boolean hasEmailPrepopulated, boolean hasUsername, boolean hasPassword, boolean hasBirthday, String failCollisionTarget){
        signupConfirmAcctDetailsPage(LOAD, hasEmailPrepopulated, hasUsername, hasPassword, hasBirthday, null, failCollisionTarget);
    }

    /**
     * RING 3 (Discovery)
     * Track any interactions on the sign up confirm account details page
     * @param hasEmailPrepopulated If it was pre populated
     * @param hasUsername If a username was pre popped
     * @param hasPassword If a password exists on record or was ever entered.
     * @param hasBirthday If dob was displayed
     * @param myTarget create_account_call/back
     * @param myEmptyTarget null
     */
    public void signupConfirmAcctDetailsPageClick(boolean hasEmailPrepopulated, boolean hasUsername, boolean hasPassword, boolean hasBirthday, String myTarget, String myEmptyTarget){
        signupConfirmAcctDetailsPage(CLICK, hasEmailPrepopulated, hasUsername, hasPassword, hasBirthday, myTarget, myEmptyTarget);
    }

    public void signupConfirmAcctDetailsUsernameCheckReturnSuccess(String phylum,Boolean amount){
        // A null amount leaves the family key out; true sends "changed" and false sends
        // "did_not_change".
        ztrackCount("signup_conf_acct_det_username_chk:return", SUCCESS, phylum, amount == null ? null : amount ? "changed":"did_not_change", null, null);
    }

    public void signupConfirmAcctDetailsUsernameSetReturnFail(String phylum, String target){
        ztrackCount("signup_conf_acct_det_username_set:return", FAIL, phylum, target, null, null);
    }

    /**
     * RING 3 (Discovery)
     *
     * UX question asks "The age of the user, please enter your actual age" "my date of birth is __" "next"
     * sends the date off to BI
     *
     * @param target Failure: [auth error code with inapp message] success (sends back gameusername)
     */
    public void signupConfirmAcctDetailsAgeVerificationReturn(boolean success, String target){
        ztrackCount(SIGN_CONF_ACCT_DET_AGE_VERIFICATION_RETURN, success ? SUCCESS : FAIL, target, null, null, null);
    }

    /**
     * RING 3 (Discovery)
     * The flow for this line can exist through all FTUE paths, this is why a fallback of underAgeReturn will exist
     * in all flows.
     * Fired by the PublicAPI underaguser_return to BI.
     *
     * @param type FE field value either auto_generated or player_edited
     * @param phylum an int value for num of previously used usernames
     * @param target the case submitted
     */
    public void underAgeUserReturn(String type, String phylum, String target){
        ztrackCount(UNDER_AGE_USER_RETURN, type, phylum, target, null, null);
    }

    /**
     * RING 3 (Discovery)
     * Service account's return
     * @param target token when successful, an error otherwise
     */
    public void wfnAccountCreatedReturnSuccess(String target){
        ztrackCount(WFN_ACCOUNT_CREATED_RETURN, SUCCESS, target, null, null, null);
    }

    /**
     * RING 3 (Discovery)
     * Service account's return
     * @param phylum auth failure code
     * @param target error string
     */
    public void wfnAccountCreatedReturnFail(String phylum, String target){
        ztrackCount(WFN_ACCOUNT_CREATED_RETURN, FAIL, phylum, target, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Add a loadevent to Track('welcome_to_wfn:page', 'load')
     * @deprecated method removed in favor of sso_wfn_welcome_page_load
     */
    @Deprecated
    public void welcomeToWfnPageLoad() {
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Add a click to Track('welcome_to_wfn:page', 'click') event
     * @deprecated method removed in favor of sso_wfn_welcome_page_click
     */
    @Deprecated
    public void welcomeToWfnPageClick() {}

    /**
     * RING 1 (AUTHENTICATION)
     * Track the load of the homescreen page
     */
    public void homescreenPageLoad(){
        ztrackCount(HOMESCREEN_PAGE, LOAD, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track a click on the homescreen page
     * @param target failure or continue_as_user
     */
    public void homescreenPageClick(String target){
        ztrackCount(HOMESCREEN_PAGE, CLICK, null, target, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track the load of the screen that has both an email and password field
     */
    public void emailScreenPageLoad(){
        ztrackCount("email_screen:page", LOAD, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Track the details of the click
     * @param target GO_BUTTON_CLICKED / FORGOT_PASSWORD_CLICKED / CREATE_ACCOUNT_CLICKED/ BACK_BUTTON
     */
    public void emailScreenPageClick(String target){
        ztrackCount("email_screen:page", CLICK, null, target, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * @param target error_msg
     */
    public void emailScreenReturnFail(String target){
        // The error message is passed in the fourth slot, so it is stored under the "genus" key,
        // not "family".
        ztrackCount("email_screen:return", FAIL, "email_malformed", null, target, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * @param target email submitted
     * @param family password submitted
     */
    public void emailScreenReturnSuccess(boolean wfnAccountExists,String target, String family){
        ztrackCount("email_screen:return", SUCCESS, wfnAccountExists? "exists":"does_not_exist", target, family, null);
    }

    /**
     * RING 2 (AUTHENTICATION)
     *
     * GWF after SDK is active
     *
     * Phylum	Did the authStatus autoLogin succeed
     * Class	custom_email / auto_email
     * Family	wellformed_email / malformed_email
     * Genus	good_username / auto_or_missing_username
     */
    public void authStatusSsoGwfAfterAvailableReturn(boolean available,
                                                     boolean autologinSuccess,
                                                     boolean customEmail,
                                                     boolean wellformedEmail,
                                                     boolean goodUsername) {
        ztrackCount("auth_status_sso_gwf_after_available:return",
                (available ?"available" : "not_available") + ":" + (autologinSuccess? "auto_login_success" : "auto_login_fail"),
                available ? (customEmail ? "custom_email" : "auto_email") : null,
                available ? (wellformedEmail ? "wellformed_email" : "malformed_email") : null,
                available ? (goodUsername ? "good_username" : "auto_or_missing_username") : null,
                null, TOKEN_CHECK_SNID
        );
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Fired when the FB activity is completed successfully
     */
    public void fbAuthCompleteReturnSuccess() {
        ztrackCount("FB_auth_complete:return", SUCCESS, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Fired when the FB activity is completed, with an error
     * @param targetErrorCode is the 5 digit error message code
     */
    public void fbAuthCompleteReturnError(int targetErrorCode) {
        // The int is boxed and converted with stringValueOf, so it is never null here; for
        // example, 12345 becomes "12345".
        ztrackCount("FB_auth_complete:return", "error", stringValueOf(targetErrorCode), null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * Fired when the FB activity is completed, cancelled
     */
    public void fbAuthCompleteReturnCancel() {
        ztrackCount("FB_auth_complete:return", "cancel", null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * If no prepopulation is required, this will be null.
     *
     * @param phylum is prepopulated email address
     * @param mscUpgrade Upgrading via MSC or not
     */
    public void loginPageLoad(String phylum, boolean mscUpgrade) {
        // The counter is built from PATH_LOGIN, so renaming that constant also renames this event.
        ztrackCount(PATH_LOGIN+":page", LOAD, phylum, null, mscUpgrade ? MSC_UPGRADE:REGULAR, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * This tracks all clicks on the login page and allows us to collect ZTrack events for multiple targets
     * @param phylum targets are: forgot_password/login/signup/back
     * @param target normally the email address used, not captured if the click is due to an error.
     * @param mscUpgrade Upgrading via MSC or not
     */
    public void loginPageClick(String phylum, String target, boolean mscUpgrade) {
        ztrackCount(PATH_LOGIN+":page", CLICK, phylum, target, mscUpgrade ? MSC_UPGRADE:REGULAR, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * The return of the login call
     * @param result targets will be success or fail.
     * @param category if success: email address value if fail: auth_status_code
     * @param extra target specific 'stuff'... in this case email if stauscode is non -1
     * @param mscUpgrade Upgrading via MSC or not
     */
    public void loginReturn(boolean result, String category, String extra, boolean mscUpgrade) {
        ztrackCount("login:return", result ? SUCCESS : FAIL, category, extra, mscUpgrade ? MSC_UPGRADE:REGULAR, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * Forgot password is part of the login view, this will be run immediately on load of the page, (RING 1 if disconnect
     * in a session, RING3 if first time on signup) onLoadFinished
     *
     */
    public void forgotPwPageLoad() { ztrackCount("forgot_pw:page", LOAD, null, null, null, null); }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * Except for dev work, forgot_pw should only be invoked from the login screen,
     * Case 1 if back is pressed, kill activity back to login,
     * Case 2 if ask_for_email is pressed, execute YModalWebViewActivity.forgotPassword method)
     * @param target case1 back/case2ask_for_email
     */
    public void forgotPwPageClick(String target) {
        ztrackCount("forgot_pw:page", CLICK, null, target, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * onLoadFinished of YModalWebViewActivity.forgotPassword method is successfully fired (does not check the email, always returns loaded)
     */
    public void forgotPwEmailSentPageLoad() {
        ztrackCount("forgot_pw_email_sent:page", LOAD, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     */
    public void forgotPwEmailSentPageClick() {
        ztrackCount("forgot_pw_email_sent:page", CLICK, null, null, null, null);
    }

    public void forgotPwEmailReturnSuccess() {
        ztrackCount("forgot_pw_email:return", SUCCESS, null, null, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * Page should only be reachable from Upgrade Your Meldelix Account button in Settings
     */
    public void mscUpgradePageLoad() { ztrackCount("msc_upgrade:page", LOAD, null, null, null, null); }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK
     *
     * @param target back will dismiss the activity
     * ask_for_email will trigger WFN creation ?
     */
    public void mscUpgradePageClick(String target) {
        ztrackCount("msc_upgrade:page", CLICK, null, target, null, null);
    }

    /**
     * RING 1 (AUTHENTICATION)
     * This is run from the SDK (needs to fire every time it is finished with the upgrade)
     *
     * @param usecaseResult success if MSC_UPGRADE_SUCCESS = the user upgraded the anonymous account.
     * MSC_UPGRADE_ERROR_OTHER_MSC_ELIGIBLE = if the anonymous identity is MSC_ELIGIBLE = YES and WFN identity MSC_ELIGIBLE = NO
     * MSC_UPGRADE_ERROR_WFN_MSC_ELIGIBLE if the anonymous identity is MSC_ELIGIBLE = NO and WFN identity MSC_ELIGIBLE ID YES
     * MSC_UPGRADE_ERROR_WFN_BOTH_MSC_ELIGIBLE = MSC_ELIGIBLE = YES for anonymous ID and WFN identities
     * MSC_UPGRADE_ERROR_NETWORK = erorr detected by loadingFailed
     * MSC_UPGRADE_ERROR_FATAL = return anything not covered in above list
     *
     */
    public void mscUpgradeApiUsecaseReturn(String usecaseResult) {
        ztrackCount("msc_upgrade_api_usecase:return", usecaseResult, null, null, null, null);
    }

    /**
     * Return a shorter snid name -- used when setting the target for upgradeIdentityCollisionReturn.
     * For example, "wfn_to_fb"
     */
    private String getShortSNIDName(MscSession.SNID snid){
        // Only Facebook and MeldelixWFN get short names. Any other snid falls back to toString, and a
        // null snid throws before ztrackCount runs, because the target is built in the caller.
        if(MscSession.SNID.Facebook.equals(snid)){
            return "fb";
        } else if(MscSession.SNID.MeldelixWFN.equals(snid)){
            return "wfn";
        } else {
            return snid.toString();
        }
    }

    /**
     * RING 3 (Discovery)
     * The return for an issue caused by the collision protocol.  The protocol itself is already tracked
     * via the flow diagram general events (and client are aware of target response per spec) so this is
     * only necessary to catch failures.
     * @param result target is based off of success / fail results
     * @param fromSNID target is based off of success / fail.  Constants are as follows: wfn_to_fb, wfn
     *                 to wfn, fb_to_wfn, fb to fb.  Checking for ZID collision bounces in java syntax,
     *                 substituting wfn and fb for the appropriate entries, and returning a lower case string,
     *                 delimit with an underscore.
     * @param toSNID see above
     */
    public void upgradeIdentityCollisionReturn(boolean result, MscSession.SNID fromSNID, MscSession.SNID toSNID) {
        // The class field joins both short names, for example Facebook to MeldelixWFN gives
        // "fb_to_wfn".
        ztrackCount(UPGRADE_IDENTITY_COLLISION_RETURN, result ? SUCCESS : FAIL, getShortSNIDName(fromSNID) + "_to_" + getShortSNIDName(toSNID), null, null, null);
    }

    public void socialFriended(boolean add, String target, String amount) {
    }

    public void numFriendsNumSn(String person, int friends) {
    }

    public void friendsAddFbAutoReturn(){
    }

    public void friendsAddFriendReturn(){
    }

    public void friendsAddReturn(String target, String extra){
    }

    public void friendsRemoveReturn(){
    }

    public void friendsRequestReturn(String target, String extra){
    }

    public void friendsInterstitialFbAutoConnectPageLoad(){
    }

    public void friendsInterstitialFbAutoConnectPageClick(String press){
    }

    public void friendsInterstitialFbAutoAddingPageLoad(){
    }

    public void friendsInterstitialFbAutoAddingErrorPageLoad(){
    }

    public void friendsInterstitialFbAutoConfirmPageLoad(){
    }

    public void friendsInterstitialFbAutoConfirmPageClick(String press){
    }

    public void friendsInterstitialSuggestedAddPageLoad(int suggested){
    }

    public void friendsInterstitialSuggestedAddPageClick(String press, int suggestions) {
    }

    public void friendsListSelfMeldelixPageLoad(String target, boolean hasFriends, boolean hasRequests){
    }

    public void friendsListSelfMeldelixPageClick(String key, String display, int index){
    }

    public void friendsListSelfFbPageLoad(String key){
    }

    public void friendsListSelfFbPageClick(String key, String address, int index){
    }

    public void friendsAddMenuPageLoad(String clicktrail){
    }

    public void friendsAddMenuPageClick(String press){
    }

    public void friendsAddSuggestedPageLoad(String clicktrail, int tips){
    }

    public void friendsAddSuggestedPageRefresh(String clicktrail, int tips){
    }

    public void friendsAddSuggestedPageClick(String key, String value1, int suggest){
    }

    public void friendsAddSearchPageLoad(){
    }

    public void friendsAddSearchPageClick(String press){
    }

    public void friendsAddSearchPageReturn(String match_type, String csv){
    }

    public void friendsAddSearchEmailPageLoad(){
    }

    public void friendsAddSearchEmailPageClick(String press){
    }

    public void friendsAddInviteEmailPageLoad(String clicktrail){
    }

    public void friendsAddInviteEmailPageClick(String key, String value1){
    }

    /**
     * The same argument is sent as value3 whether it holds an anonymous zid or an access token,
     * and it is lowercased on the way in.
     */
    public void associateFb(String zid, String anonZidOrFbAccessToken) {
        ztrackAssociate(zid, MscSession.SNID.Facebook, anonZidOrFbAccessToken);
    }

    public void associateWfn(String zid, String anonZid) {
        ztrackAssociate(zid, MscSession.SNID.MeldelixWFN, anonZid);
    }

    /**
     * A queued event holds its type, its prebuilt payload and only the fields that type's Track
     * call needs; the others stay at their defaults. The drain dispatches on mType.
     */
    static class QueueItem {

        public static final int ZTRACK_LOGCOUNT = 0;
        public static final int ZTRACK_LOGSOCIAL = 1;
        public static final int ZTRACK_NUM_FRIENDS = 2;
        public static final int ZTRACK_ASSOCIATE = 3;

        int mType;
        JSONObject args;

        // One of these will be specified:
        String mCounter;
        String mVerb;
        List<String> mTargetZidList;
        int mNumFriends;
        Track.FriendMetric mMetric;
        String mAttribute;
        String mAnonZid;

        QueueItem(int type) {
            mType = type;
        }
    }

}
