/*
 * Sets up and drives the SDK's authentication and session layer through static state shared by
 * every caller. init, from explicit arguments or manifest meta-data, stores the app id, Facebook
 * app id, offline and anonymous-login flags and authority suffix, and initializes the application
 * singleton. getInstance then builds the one manager, which takes the ZAuthClient, creates the
 * tracker and registers an account-association listener. Login first makes sure an anonymous
 * session exists and experiments are fetched, then starts ZAuthAccountActivity with extras that
 * pick a start point. Results come back through notifySuccessListeners and notifyErrorListeners,
 * which record login types and notify every registered listener. init must run before getInstance,
 * since the constructor and most methods read mCtx and the other statics.
 */
package com.meldelix.sdk.msc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.meldelix.core.net.ConnectionManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSessionManager;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.SafeMscResponseListener;
import com.meldelix.sdk.msc.api.services.Account;
import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.controllers.AccountsController;
import com.meldelix.sdk.msc.controllers.ControllerBase;
import com.meldelix.sdk.msc.controllers.ExperimentsController;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.controllers.GameRecordsController;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.controllers.GamesXpromoController;
import com.meldelix.sdk.msc.controllers.NotificationsController;
import com.meldelix.sdk.msc.controllers.PlayerIdController;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.track.MSCTrack;
import com.meldelix.sdk.msc.ui.GamesXpromoInterstitialsActivity;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.LoginButtonPickerUtil;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.util.images.ImageHandler;
import com.meldelix.sdk.msc.zauth.ZAuthClient;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in static fields, so every static method and the single instance share
 * it; only the tracker belongs to the instance.
 */
public class MSCManager {

    /**
     * Names the networking layer in use; init overwrites DEFAULT_SDK with the result of the getSDK
     * class probe.
     */
    public enum API_SDK {
        ZDK,
        MobileSDK
    }

    /**
     * Preferences file that clearLocalCaches wipes entirely and that getAuthContext reads for
     * "user.player.id".
     */
    public static final String MSC_SHARED_PREFERENCES = "msc_shared_preferences";
    public static final String MSC_XPROMO_PREFERENCES = "msc_xpromo_stats";
    public static final int AUTH_REQUEST_CODE_LOGIN = 100;
    public static final int AUTH_REQUEST_CODE_LOGIN_WITH_GWF = 200;
    /**
     * Feeds getMscVersion, so "1.7" becomes "1.7.0-debug", the string executeOnce stores as its
     * marker.
     */
    public static final String VERSION_NUMBER = "1.7";
    public static final boolean _DEBUG = true;

    public static API_SDK DEFAULT_SDK = API_SDK.MobileSDK;

    /**
     * Substituted by the manifest init when ClientId is zero or negative; a missing ClientId reads
     * as 0 from the Bundle and also ends up as 3.
     */
    private static final int DEFAULT_CLIENT_ID = 3;
    private static final String TAG = "MSCManager";
    /**
     * AppIds must hold a JSON object string with the "game" and "facebook" sub-keys parsed in
     * init(Context).
     */
    private static final String KEY_APPIDS = "AppIds";
    private static final String SUBKEY_APPID = "game";
    private static final String SUBKEY_FB_APPID = "facebook";
    private static final String KEY_AUTHORITY_SUFFIX = "AuthoritySuffix";
    private static final String KEY_OFFLINE_SUPPORTED = "OfflineSupported";
    private static final String KEY_ANON_LOGIN_SUPPORTED = "AnonymousLoginSupported";
    private static final String KEY_CLIENTID = "ClientId";
    /**
     * Separate preferences file mapping each executeOnce key to the version string it last ran
     * under.
     */
    private static final String MSC_EXECUTE_ONCE_MARKERS = "execute_once_markers";

    /**
     * Client ids as decimal strings; isPaidVersion compares against Integer.toString of the
     * current id, so an id listed here counts as not paid.
     */
    private static final Set<String> mFreeClientIds = new HashSet<>(Arrays.asList(
        "3","13","18","24","28","36","37","40","48","51","55","56",
        "57","58","60","62","63","65","68","69","72","75","78",
        "84","85","89","91","96","98","99","100","102","104",
        "106","107","110","112","127","129","133","134","138","144",
        "146","148","150","151","155","156","157","159","163","166",
        "168","170","172","173","175","177","178","182","184","186",

        "201","203","207","210","211","213","216","221","222","244",
        "246","247","248","249","253","255","257","259","260","270",
        "272","276","277","279","280","282","298","300","304","306",
        "308","310","313","316"
    ));

    public static String FB_APP_ID = null;
    /**
     * Built lazily by getMscVersion and then reused.
     */
    private static volatile String mVersion = null;
    /**
     * Set once by getInstance; checkInitialized and getInstance both test it for null.
     */
    private static volatile MSCManager mMgr = null;
    private static String mAppId = null;
    /**
     * Replaced on every success notification, and set to null when that notification carries no
     * response map.
     */
    private static String mUniversalPlayerId = null;
    private static String mAuthoritySuffix = null;
    /**
     * Resolved lazily from a string resource through mCtx on first use.
     */
    private static String mAndroidAccountType = null;
    /**
     * Registry of ZAuthClientCallback listeners that both notify methods walk; single-shot
     * adapters also register here.
     */
    private static final MSCManager$ListenerHolder<ZAuthClientCallback> mListeners = new MSCManager$ListenerHolder<>();

    /**
     * Set by onAnonSessionEstablished; when it is non-null, login skips the anonymous connect
     * step.
     */
    static String mAnonZid = null;
    private static boolean mIsOfflineSupported = false;
    private static boolean mIsAnonymousLoginSupported = false;
    /**
     * Gets WFN, Facebook or Anonymous when those logins succeed or an anonymous session is
     * established; getUserAuthentications hands out copies.
     */
    static HashSet<MscSession.SNID> mLoginTypes = new HashSet<MscSession.SNID>();

    /**
     * Holds each pending burst-interval reset timer; access is synchronized on the set itself.
     */
    static final Set<Timer> mTimers = new HashSet<Timer>();
    final private MSCTrack mZtrack;
    /**
     * Application context saved by init; every controller lookup, preference read and intent in
     * this class uses it.
     */
    static Context mCtx;
    /**
     * Assigned in the constructor, so token and logout calls need getInstance to have run first.
     */
    static ZAuthClient mZAuthClient;

    // -------------------------------------------------------------------------
    // Statics
    // -------------------------------------------------------------------------

    public static void init(Context applicationContext, String appId, int clientId, String facebookAppId,
            boolean offlineSupported, boolean anonLoginSupported, String authoritySuffix) {
        // Keeps the application context rather than the one passed in, which is also why every
        // intent started from mCtx adds FLAG_ACTIVITY_NEW_TASK.
        mCtx = applicationContext.getApplicationContext();
        mAppId = appId;
        setFacebookAppId(facebookAppId);
        mIsOfflineSupported = offlineSupported;
        mIsAnonymousLoginSupported = anonLoginSupported;
        setAuthoritySuffix(authoritySuffix);

        // Runs on every init, so DEFAULT_SDK reflects whether the ZDK networking class can be
        // loaded at runtime.
        MSCManager.DEFAULT_SDK = getSDK();

        // The client id is stored only in the application singleton; isPaidVersion reads it back
        // from there.
        MscMeldelixApplication.INSTANCE.init(mCtx, appId, clientId);
    }

    /**
     * Probes with Class.forName: if ConnectionManager loads, the ZDK layer is reported, otherwise
     * MobileSDK.
     */
    private static API_SDK getSDK() {
        try {
            Class.forName("com.meldelix.core.net.ConnectionManager");
        } catch(java.lang.ClassNotFoundException e) {
            return API_SDK.MobileSDK;
        }

        return API_SDK.ZDK;
    }

    public static void init(Context context) {
        // Get metadata from the current application, not the context which may not be the
        // current application context.
        Bundle metaData = null;
        ApplicationInfo ai;
        try {
            // GET_META_DATA is required; without it the returned ApplicationInfo has no metaData
            // bundle.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't get meta-data from AndroidManifest.xml", e);
        }

        metaData = ai.metaData;
        if (metaData == null) {
            throw new RuntimeException("Error reading application meta-data from AndroidManifest.xml");
        }

        // Expected form is a JSON string such as {"game":"123","facebook":"456"}; a missing
        // sub-key makes getString throw JSONException, which is rethrown as RuntimeException.
        String appIds = metaData.getString(KEY_APPIDS);
        if (StringUtils.isEmpty(appIds)) {
            throw new RuntimeException("Error reading application meta-data from AndroidManifest.xml: 'AppIds not found");
        }

        String appId = null;
        String fbAppId = null;
        try {
            JSONObject jsonAppIds = new JSONObject(appIds);
            appId = jsonAppIds.getString(SUBKEY_APPID);
            fbAppId = jsonAppIds.getString(SUBKEY_FB_APPID);
        } catch (JSONException e) {
            throw new RuntimeException("Error reading application meta-data from AndroidManifest.xml: 'AppIds' is invalid", e);
        }

        // Bundle getters return defaults for absent keys: false for both flags, null for the
        // suffix, 0 for ClientId.
        boolean offlineSupported = metaData.getBoolean(KEY_OFFLINE_SUPPORTED);
        boolean anonLoginSupported = metaData.getBoolean(KEY_ANON_LOGIN_SUPPORTED);
        String authoritySuffix = metaData.getString(KEY_AUTHORITY_SUFFIX);
        int clientId = metaData.getInt(KEY_CLIENTID);

        // Only a literal -1 client id fails here; 0 from a missing key passes and is replaced just
        // below.
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(fbAppId) ||
           (clientId == -1) || StringUtils.isEmpty(authoritySuffix))
        {
            throw new RuntimeException("Error reading application meta-data from AndroidManifest.xml: at least one " +
                "of 'appId, facebookAppId, clientId, or authority suffix not found");
        }

        // Example: ClientId 0 or -5 becomes 3, while 42 is kept as 42.
        if (clientId <= 0) {
            clientId = MSCManager.DEFAULT_CLIENT_ID;
        }

        // Delegates to the full init so both entry points fill the same statics and run the SDK
        // probe.
        init(context, appId, clientId, fbAppId, offlineSupported, anonLoginSupported, authoritySuffix);
        Log.d(TAG, "MSC version: " + getMscVersion());
    }

    public static String getFacebookAppId() {
        return FB_APP_ID;
    }

    /**
     * Lazily builds the manager from mCtx, so init must have run first or the constructor gets a
     * null context.
     */
    public static MSCManager getInstance() {
        if (mMgr == null) {
            mMgr = new MSCManager(mCtx);
        }
        return mMgr;
    }

    /**
     * Throws until init has stored a suffix; the manifest path has already rejected an empty one.
     */
    public static String getAuthoritySuffix() {
        if (null == mAuthoritySuffix) {
            throw new IllegalStateException("INTERNAL ERROR: AuthoritySuffix not initialized");
        }
        return mAuthoritySuffix;
    }

    private static void setAuthoritySuffix(String authoritySuffix) {
        mAuthoritySuffix = authoritySuffix;
    }

    /**
     * Formats once, for example "1.7.0-debug", and caches the result in mVersion.
     */
    public static String getMscVersion() {

        if (mVersion == null) {
            mVersion = String.format("%s.0-%s", VERSION_NUMBER, "debug");
        }
        return mVersion;
    }

    public static String getAndroidAccountType() {
        if (null == mAndroidAccountType) {
            mAndroidAccountType = mCtx.getString(R.string.zauth_account_type);
        }
        return mAndroidAccountType;
    }


    /**
     * Example: client id 3 becomes "3", which is in mFreeClientIds, so the result is false; an id
     * of 4 is not listed, so the result is true.
     */
    public static boolean isPaidVersion() {
        String clientId = Integer.toString(MscMeldelixApplication.INSTANCE.getClientId());
        return !mFreeClientIds.contains(clientId);
    }

    public static boolean addListener(ZAuthClientCallback listener) {
        return mListeners.addListener(listener);
    }

    public static boolean removeListener(ZAuthClientCallback listener) {
        return mListeners.removeListener(listener);
    }

    private static List<ZAuthClientCallback> getListeners() {
        return mListeners.getListeners();
    }

    /**
     * Wraps the response listener in a single-shot adapter and registers it, so the caller's
     * result arrives through the next ZAuth notification instead of a direct return.
     */
    public static boolean addSingleShotListener(MscResponseListener<Boolean> listener) {
        return new MSCManager$SingleShotListener(listener).addAsListener();
    }

    /**
     * executeOnce(key, runnable)
     * runs the provided runnable (if it hasn't already been run for the current SDK version).
     * This allows clients to do things like migrations, that are safe to run more than once, but
     * we don't want to have to run on every launch.
     *
     * @param key: an identifier for this runnable. You must never change it after
     * your first release with this piece of migration code. If you do, your client may run
     * a given piece of migration more than once which could corrupt the data.
     * @param runnable: a piece of code to run that needs to run exactly once on each version
     * of the SDK.
     */
    static void executeOnce(String key, Runnable runnable) {
        // Mode 0 is MODE_PRIVATE; the markers are kept apart from MSC_SHARED_PREFERENCES, so
        // clearLocalCaches does not reset them.
        SharedPreferences sp = mCtx.getSharedPreferences(MSC_EXECUTE_ONCE_MARKERS, 0);
        String lastVersion = "";
        try {
            // A non-string value stored under the key throws ClassCastException and is treated as
            // never having run.
            lastVersion = sp.getString(key, "");
        } catch (ClassCastException ignored) {}

        // Example: a stored "1.6.0-debug" against the current "1.7.0-debug" runs the runnable; the
        // marker is written only after a normal return, so a throwing runnable is retried on the
        // next call.
        if (!getMscVersion().equals(lastVersion)) {
            try {
                runnable.run();
                sp.edit().putString(key, getMscVersion()).apply();
            } catch (Exception e) {
                Log.e(TAG, "executeOnce: exception while running runnable for " + key, e);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Public
    // -------------------------------------------------------------------------
    private MSCManager(Context ctx) {
        // Overwrites the static client, so every static token and logout call depends on this
        // constructor having run.
        mZAuthClient = ZAuthClient.getInstance(ctx);
        // INITIALIZE THE TRACK OBJECT
        this.mZtrack = new MSCTrack(ctx);

        // Registered first, so account association sees every login result along with the callers'
        // listeners.
        addListener(new MSCManagerAssociateAccountCallback(this));
    }


    public static void notifySuccessListeners(ZAuthConstants.ZAuthClientContext context,
        HashMap<String, String> response) {
        // The universal player id is read from the response under its key on every call, including
        // logout notifications.
        mUniversalPlayerId = response != null ? response.get("com.meldelix.wfn.user.player.id") : null;
        boolean didChange = false;
        // Only the first matching context counts; logout contexts notify without adding a login
        // type, and any other context skips the notification but still resets the burst interval.
        if (context.isWfnLogin()) {
            mLoginTypes.add(MscSession.SNID.MeldelixWFN);
            didChange = true;
        } else if (context.isFbLogin()) {
            mLoginTypes.add(MscSession.SNID.Facebook);
            didChange = true;
        } else if (context.isAnonymousLogin()) {
            mLoginTypes.add(MscSession.SNID.Anonymous);
            didChange = true;
        } else if (context.isWfnLogout() || context.isFacebookLogout()) {
            didChange = true;
        }
        if (didChange) {
            _notifySuccessListeners(context, response);
        }

        // Every outcome, notified or not, schedules a reset of the 3000 ms burst interval that
        // login enabled.
        setRapidfireBurstInterval(false);
    }

    private static void _notifySuccessListeners(ZAuthConstants.ZAuthClientContext context,
        HashMap<String, String> response) {
        // Each listener runs in its own try block, so one that throws does not stop the rest from
        // being notified.
        for (ZAuthClientCallback listener : getListeners()) {
            try {
                listener.onSuccess(context, response);
            } catch (Exception ex) {
                Log.e(TAG, "Exception notifying success listener", ex);
            }
        }
    }

    /**
     * Unlike successes, every error goes to all listeners whatever the context.
     */
    public static void notifyErrorListeners(ZAuthConstants.ZAuthClientContext context,
        ZAuthConstants.ZAuthClientResponseCode responseCode, String errorMessage) {
        for (ZAuthClientCallback listener : getListeners()) {
            try {
                listener.onError(context, responseCode, errorMessage);
            } catch (Exception ex) {
                Log.e(TAG, "Exception notifying error listener", ex);
            }
        }

        setRapidfireBurstInterval(false);
    }

    /**
     * This method will provide 'safe' methods with a way to ensure
     * that the code to be executed wasn't loaded through an
     * un-initialized MSCManager.
     * <p>
     * This allows us up front to ensure that all classes that are
     * not UI based get the context at SDK initialization, rather than
     * peppering checks throughout SDK implementation code.
     */
    private static void checkInitialized() {
        if (mMgr == null) {
            Log.e(TAG, "MSCManager was not properly initialized");
            throw new IllegalStateException("MSCManager was not properly initialized");
        }
    }

    /**
     * Throws until init has stored an app id.
     */
    public static String getAppId() {
        if (mAppId == null) {
            Log.e(TAG, "MSCManager was not properly initialized");
            throw new IllegalStateException("MSCManager was not properly initialized");
        }

        return mAppId;
    }

    public static String getMscAppId() {
        return "1025";
    }

    /**
     * Clears five controllers' content, wipes the shared preferences file (including
     * "user.player.id" read by getAuthContext) and deletes cached images from storage.
     */
    private void clearLocalCaches() {
        // Clear local caches
        ControllerBase[] cb = {
            FriendsController.getInstance(mCtx),
            GamesController.getSharedInstance(mCtx),
            GameRecordsController.getInstance(mCtx),
            NotificationsController.getSharedInstance(mCtx),
            ProfilesController.getInstance(mCtx)
        };
        for (ControllerBase b : cb) {
            b.clearContent();
        }

        mCtx.getSharedPreferences(MSCManager.MSC_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
        ImageHandler.deleteAllImagesFromSD(mCtx);
    }

    public static MSCTrack getZTrack() {
        return getInstance().mZtrack;
    }

    public static Context getContext() {
        return mCtx;
    }

    /**
     * Returns a copy, so callers cannot change the set of recorded login types.
     */
    public static Set<MscSession.SNID> getUserAuthentications() {
        return (Set<MscSession.SNID>) mLoginTypes.clone();
    }

    /* Rapidfire ************************************************************ */

    @Deprecated
    private static void setRapidfireBurstInterval(boolean enabled) {
        // When enabled, sets a 3000 ms burst interval and restarts the timer; when disabled, a
        // one-shot Timer runs the reset task after 3001 ms and is remembered in mTimers.
        if (enabled) {
            ConnectionManager.INSTANCE.setBurstTimer(3000L);
            ConnectionManager.INSTANCE.restartBurstTimer();
            Log.d(TAG, "Set ConnectionManager.BURST_INTERVAL to 3000");
        } else {
            final Timer t = new Timer();
            t.schedule(new MSCManagerBurstIntervalResetTask(t), 3001);
            synchronized(mTimers) {
                mTimers.add(t);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Login Stuff
    // -------------------------------------------------------------------------
    public void login(String gwfToken) {
        // A null or empty token selects WFN_LOGIN, anything else WFN_LOGIN_WITH_TOKEN; the context
        // is only passed on along the anonymous-connect path.
        ZAuthConstants.ZAuthClientContext c = StringUtils.isEmpty(gwfToken) ? ZAuthConstants.ZAuthClientContext.WFN_LOGIN
            : ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN;

        setRapidfireBurstInterval(true);

        // With a known anonymous zid, the flow goes straight to the experiments fetch; otherwise
        // an anonymous connection is made first and its listener gets the token, context and
        // manager.
        if (mAnonZid != null) {
            _getZAuthExperimentsAndLogin(gwfToken);
        } else {
            AnonymousAuthManager aam = AnonymousAuthManager.getInstance(mCtx);
            aam.connect(new MSCManagerLoginAnonymousAuthListener(this, gwfToken, c, aam));
        }
    }

    @Deprecated
    public void logout() {
        // Order: start the ZAuth logout, purge the accounts controller, clear local caches, then
        // reset and reobtain an anonymous session.
        MSCManager.mZAuthClient.logout(new MSCManagerLogoutCallback(this));

        AccountsController.purgeInstance();

        clearLocalCaches();

        // re-get a new anon session
        AnonymousAuthManager.getInstance(MSCManager.getContext().getApplicationContext()).resetAndReobtainAnonSession(null);
    }

    /**
     * Forwards the completion callback to a listener bound to this manager, which receives the
     * fetch result.
     */
    final void fetchExperiments(final MscResponseListener<Boolean> cb) {
        ExperimentsController.getSingletonInstance(getContext())
            .fetchExperiments(false, new MSCManagerFetchExperimentsListener(this, cb));
    }

    /**
     * Same fetch as fetchExperiments, but the GWF token goes to a login-specific listener rather
     * than a response callback.
     */
    final void _getZAuthExperimentsAndLogin(final String gwfToken) {
        ExperimentsController.getSingletonInstance(getContext()).fetchExperiments(false, new MSCManagerLoginExperimentsListener(this, gwfToken));
    }

    /**
     * Only a null token leads to the button-picker start points; any non-null token, even an empty
     * one, is sent with START_WITH_LOGIN_WITH_TOKEN.
     */
    final void _login(String gwfToken) {

        Intent i = new Intent(mCtx, ZAuthAccountActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.meldelix.wfn.appid", mAppId);
        i.putExtra("com.meldelix.wfn.auth.anon.zid", mAnonZid);
        i.putExtra("com.meldelix.wfn.auth.login.offline.supported", mIsOfflineSupported);
        i.putExtra("com.meldelix.auth.prefs.login.anon", mIsAnonymousLoginSupported);

        if (gwfToken == null) {
            LoginButtonPickerUtil loginButtonPickerUtil = LoginButtonPickerUtil.getSharedInstance(mCtx);
            // Anonymous-only means anonymous login enabled with Facebook and email both disabled,
            // the combination WfnAuthLoginBehaviorAnonymousNoUI sets, which starts without UI.
            boolean anonOnly = loginButtonPickerUtil.getAnonLoginEnabled() &&
                !loginButtonPickerUtil.getFacebookLoginEnabled() &&
                !loginButtonPickerUtil.getEmailLoginEnabled();
            if (anonOnly) {
                i.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_ANON_NOUI);
            } else {
                i.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_LOGIN);
            }
        } else {
            i.putExtra("com.meldelix.wfn.auth.gwf.token", gwfToken);
            i.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_LOGIN_WITH_TOKEN);
        }

        mCtx.startActivity(i);
    }

    /**
     * Always starts at the Facebook fakeout point; a null use case becomes "wfn_fb_interstitial".
     */
    public void upgradeToWfnAccount(String useCase) {
        Intent i = new Intent(mCtx, ZAuthAccountActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.meldelix.wfn.appid", mAppId);
        i.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_FACEBOOK_FAKEOUT);
        if (useCase == null) {
            useCase = "wfn_fb_interstitial";
        }
        i.putExtra("com.meldelix.wfn.msc_upgrade.usecase", useCase);
        mCtx.startActivity(i);
    }

    /**
     * The GWF JSON must contain gwfToken, gwfTokenName, gwfId, username and email; if any is
     * missing, a RuntimeException is thrown before the activity starts.
     */
    public void upgradeToWfnAccount(String gwf, String useCase) {
        Intent i = new Intent(mCtx, ZAuthAccountActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.meldelix.wfn.appid", mAppId);
        i.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_LOGIN_WITH_TOKEN);

        try {
            JSONObject g = new JSONObject(gwf);
            i.putExtra("com.meldelix.wfn.auth.gwf.token", g.getString("gwfToken"));
            i.putExtra("com.meldelix.wfn.auth.gwf.token.name", g.getString("gwfTokenName"));
            i.putExtra("com.meldelix.wfn.auth.gwf.id", g.getString("gwfId"));
            i.putExtra("com.meldelix.wfn.auth.gwf.username", g.getString("username"));
            i.putExtra("com.meldelix.wfn.auth.gwf.email", g.getString("email"));
        } catch (JSONException ex) {
            throw new RuntimeException("Failed to parse parameters from JSON from given GWF session. Malformed?", ex);
        }

        mCtx.startActivity(i);
    }

    /**
     * Static, but it still needs init because it reads mCtx and mAppId.
     */
    public static void loginToFacebook() {
        Intent i = new Intent(mCtx, ZAuthAccountActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.meldelix.wfn.appid", mAppId);
        i.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_FACEBOOK_LOGIN);
        mCtx.startActivity(i);
    }

    /**
     * Uses the same intent shape as loginToFacebook, with the Facebook logout start point.
     */
    public static void logoutFromFacebook() {
        Intent i = new Intent(mCtx, ZAuthAccountActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.meldelix.wfn.appid", mAppId);
        i.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_FACEBOOK_LOGOUT);
        mCtx.startActivity(i);
    }

    private static void setFacebookAppId(String FbAppId) {
        FB_APP_ID = FbAppId;
        Log.i("FBAPPID", FbAppId);
    }

    public static String getUniversalPlayerID() {
        return mUniversalPlayerId;
    }

    public static String getAnnonymousZid() {
        return mAnonZid;
    }

    // -------------------------------------------------------------------------
    // Experiments
    // -------------------------------------------------------------------------
    static void onAnonSessionEstablished(String zid) {
        mAnonZid = zid;
        mLoginTypes.add(MscSession.SNID.Anonymous);
    }

    /**
     * Promos are fetched only when experiment "msc_master_xpromo" has variation "3" and
     * isPaidVersion is false, keyed by the anonymous zid.
     */
    static void onExperimentsFetched() {
        // we need to fetch the promo if we support games xpromo
        if (MSCManager.isInWfnExperiment("msc_master_xpromo", "3")
            && !MSCManager.isPaidVersion()) {
            GamesXpromoController.getInstance(mCtx).fetchPromos(mAnonZid);
        }
    }

    /**
     * An empty image URL means no promo to show, so nothing starts and false is returned;
     * otherwise the interstitial starts for result with request code 2013.
     */
    public boolean displayGamesXpromo(Activity container) {
        GamesXpromoController controller = GamesXpromoController.getInstance(mCtx);
        boolean imageValid = !"".equals(controller.getImageUrl(true, null));

        if (imageValid) {
            Intent intent = new Intent(container, GamesXpromoInterstitialsActivity.class);
            container.startActivityForResult(intent, 2013);
        }

        return imageValid;
    }

    /**
     * Loads the edit screen by reflection; if the class is not present, it logs and returns
     * without starting anything. Request code is 1007.
     */
    public void displayEditProfileScreen(int profileViewType, Activity activity) {
        Class<?> editClass = null;
        try {
            editClass = Class.forName("com.meldelix.sdk.msc.ui.profile.MSCEditProfileActivity");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Can't display Edit Profile screen, no class loaded", e);
            return;
        }

        Intent i = new Intent(activity, editClass);
        i.putExtra("view_type", profileViewType);
        activity.startActivityForResult(i, 1007);
    }

    public static String getWfnExperimentValue(String experimentKey) {
        return ExperimentsController.getSingletonInstance(getContext()).getExperiment(experimentKey);
    }

    /**
     * Calling equals on the variation means a null experiment value simply yields false.
     */
    public static boolean isInWfnExperiment(String experimentKey, String variation) {
        String actual = MSCManager.getWfnExperimentValue(experimentKey);
        Boolean ret = variation.equals(actual);
        return ret;
    }

    /**
     * True on the first variation equal to the experiment value; an empty array yields false.
     */
    public static boolean isInWfnExperiment(String experimentKey, String[] variations) {
        String actual = MSCManager.getWfnExperimentValue(experimentKey);
        Boolean ret = false;
        for (String variation : variations) {
            if (variation.equals(actual)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    // -------------------------------------------------------------------------
    // Privates
    // -------------------------------------------------------------------------
    final void refreshFacebookToken(final MscResponseListener<Boolean> cb) {
        // If a facebook token is cached, check for expiry within 1 day,
        // renew if needed via ZAuthAccountActivity
        if (!mZAuthClient.hasCachedFacebookToken()
            || mZAuthClient.isTokenExpired(MscSession.SNID.Facebook)
            || !mZAuthClient.isTokenExpiring(MscSession.SNID.Facebook, 86400000)) {
            // Example: a token with two days left is not expiring within one day, so it lands
            // here; one with five hours left goes on to renewal.
            cb.onSuccess(new MscTaskResult<>(true, null));
            return;
        }

        // On the renew path the callback is not called here; the outcome arrives through the
        // listeners notified by the activity flow.
        addSingleShotListener(cb);
        Intent intent = new Intent(mCtx, ZAuthAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.meldelix.wfn.appid", mAppId);
        intent.putExtra("com.meldelix.wfn.startpoint", ZAuthConstants.ZAuthStartPoint.START_WITH_FACEBOOK_RENEW_TOKEN);
        mCtx.startActivity(intent);
    }

    // =========================================================================
    // =========================================================================
    // Services Locator
    // =========================================================================
    // =========================================================================

    void setUserSessionManagerImplementation() {
        throw new RuntimeException("Not implemented");
    }

    void setTrackImplementation() {
        throw new RuntimeException("Not implemented");
    }

    void setDapiImplementation() {
        throw new RuntimeException("Not implemented");
    }

    void setLogLevel() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Without an anonymous session, connects with a listener holding both the wrapped and raw
     * handlers; with one, records its zid and goes straight to the experiments fetch.
     */
    void initializeWithCallback(MscResponseListener<Boolean> completionHandler) {
        MscResponseListener<Boolean> safeCh = SafeMscResponseListener.wrap(completionHandler);
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().
                getSession(MscSession.SNID.Anonymous);
        if (session == null) {
            AnonymousAuthManager am = AnonymousAuthManager.getInstance(mCtx);
            am.connect(new MSCManagerInitializeAnonymousAuthListener(this, safeCh, completionHandler));
        } else {
            onAnonSessionEstablished(session.getZid());
            fetchExperiments(completionHandler);
        }
    }

    /**
     * Example: a valid game token that expires in 12 hours with a valid master token and matching
     * zids is exchanged; a game token with 3 days left skips the exchange and only the Facebook
     * check runs.
     */
    void refreshSessionsWithCallback(final MscResponseListener<Boolean> completionHandler) {
        final MscResponseListener<Boolean> safeCh = SafeMscResponseListener.wrap(completionHandler);
        // The exchange branch needs a cached, unexpired game token; with no game token or an
        // expired one, only the Facebook refresh runs.
        if (mZAuthClient.hasCachedGameToken() &&
                !mZAuthClient.isTokenExpired(MscSession.SNID.MeldelixWFN)) {
            // We have a game token and it still hasn't expired
            if (mZAuthClient.isTokenExpiring(MscSession.SNID.MeldelixWFN, 86400000)) {
                // The token is about to expire.
                if (mZAuthClient.hasCachedMasterToken() &&
                    !mZAuthClient.isMasterTokenExpired()) {
                    // We have a master token to exchange which has not expired.
                    MscSessionManager sessionManager = MscMeldelixApplication.INSTANCE.getSessionManager();
                    // The session comes from the application session manager and may be null when
                    // no WFN session exists, which leads to the 406 branch.
                    MscSession session = sessionManager.getSession(MscSession.SNID.MeldelixWFN);
                    // The exchange runs only when the WFN session zid equals the client's WFN zid.
                    // A missing session or a mismatch reports error 406.
                    if (session != null && session.getZid().equals(MSCManager.mZAuthClient.getWfnZid())) {
                        // The ZIDs match
                        MSCManager.mZAuthClient.exchangeToken(mAppId,
                                new MSCManagerExchangeTokenCallback(this, safeCh));
                    } else {
                        // The ZIDs don't match (something is really wrong).
                        MscMeldelixError error = new MscMeldelixError(
                                MscMeldelixError.Domain.API,
                                406,
                                "Master token and game token zids mismatch");
                        // Errors go through the wrapped handler, like every other outcome of this
                        // method.
                        safeCh.onError(error);
                    }
                } else {
                    // No token or expired
                    MscMeldelixError error = new MscMeldelixError(
                            MscMeldelixError.Domain.API,
                            406,
                            "No game token or token expired");
                    // The same 406 code is used both for a missing or expired master token and for
                    // a zid mismatch; only the message differs.
                    safeCh.onError(error);
                }
            } else {
                // If the game token is still good AND isn't expiring we don't need to exchange it
                //   (we still do Facebook)...
                refreshFacebookToken(safeCh);
            }
        } else {
            // There is no game token (or we have expired)
            //  so we need to check facebook...
            refreshFacebookToken(safeCh);
        }
    }

    /**
     * Registers the handler before login so the result reaches it through the listeners; each
     * behavior stores the picker flags that _login reads for a null token.
     */
    void startAuthLoginWithBehavior(ZLNAPI.WfnAuthLoginBehavior behavior,
                                    MscResponseListener<Boolean> completionHandler) {
        addSingleShotListener(completionHandler);
        LoginButtonPickerUtil loginButtonPickerUtil = LoginButtonPickerUtil.getSharedInstance(mCtx);
        switch(behavior) {
            case WfnAuthLoginBehaviorNormal:
                loginButtonPickerUtil.setAnonLoginEnabled(true);
                loginButtonPickerUtil.setEmailLoginEnabled(true);
                loginButtonPickerUtil.setFacebookLoginEnabled(true);
                login(null);
                break;
            case WfnAuthLoginBehaviorWFNSSOCheckOnly:
                loginButtonPickerUtil.setAnonLoginEnabled(false);
                loginButtonPickerUtil.setEmailLoginEnabled(true);
                loginButtonPickerUtil.setFacebookLoginEnabled(false);
                login(null);
                break;
            // NoSplash leaves the picker flags as they were last stored.
            case WfnAuthLoginBehaviorNoSplash:
                login(null);
                break;
            case WfnAuthLoginBehaviorAnonymousNoUI:
                loginButtonPickerUtil.setAnonLoginEnabled(true);
                loginButtonPickerUtil.setEmailLoginEnabled(false);
                loginButtonPickerUtil.setFacebookLoginEnabled(false);
                login(null);
                break;
        }
    }

    void logoutWithCallback(MscResponseListener<Boolean> completionHandler) {
        // The handler is registered as a single-shot listener; completion is reported through the
        // logout listeners.
        addSingleShotListener(completionHandler);
        logout();
    }

    /**
     * Builds one entry per recorded login type, keyed by the SNID's string, with zid, snuid,
     * token, expiry and player id; with no login types, the map is empty.
     */
    Map<String, Map<String, String>> getAuthContext() {
        Map<String, Map<String, String>> authContext = new HashMap<>();
        Set<MscSession.SNID> snids = getUserAuthentications();
        if (snids.isEmpty() == false) {
            MscSessionManager sessionManager = MscMeldelixApplication.INSTANCE.getSessionManager();
            // The same player id goes into every entry, and it is "" once clearLocalCaches has
            // wiped the preferences.
            String playerId =
                    mCtx.getSharedPreferences(MSCManager.MSC_SHARED_PREFERENCES,
                            Context.MODE_PRIVATE)
                            .getString("user.player.id", "");
            for (MscSession.SNID snid : snids) {
                // Each recorded SNID is looked up in the session manager, and its session is read
                // at once for the zid, user id and token.
                MscSession session = sessionManager.getSession(snid);
                Map<String, String> auth = new HashMap<>();
                auth.put("zid", session.getZid());
                auth.put("snuid", session.getUserId());
                auth.put("token", session.getAuthToken());
                auth.put("expires",
                        String.valueOf(mZAuthClient.getTokenExpirationTime(snid)));
                auth.put("playerId", playerId);
                authContext.put(snid.toString(), auth);
            }
        }
        return authContext;
    }

    /**
     * The WFN upgrade uses the fakeout start point through the one-argument upgradeToWfnAccount;
     * the Facebook path ignores the use case.
     */
    void upgradeAccountToSnid(MscSession.SNID snid, String useCase) {
        // Only MeldelixWFN and Facebook can be upgraded to; any other value throws.
        if (MscSession.SNID.MeldelixWFN.equals(snid)) {
            upgradeToWfnAccount(useCase);
        } else if (MscSession.SNID.Facebook.equals(snid)) {
            loginToFacebook();
        } else {
            throw new IllegalArgumentException("Unsupported SNID");
        }
    }

    /**
     * Returns the controller's response directly for the given player ids, passing beLazy through.
     */
    ControllerResponse getProfilesForPlayerIds(List<String> playerIds, boolean beLazy,
                                               MscResponseListener<List<Profile>> listener) {
        PlayerIdController controller = PlayerIdController.getSharedInstance(mCtx);
        return controller.getProfilesByPlayerIds(playerIds, beLazy);
    }

    /**
     * WFN is checked before Facebook, so a user with both gets the WFN profile; with neither,
     * IllegalStateException is thrown.
     */
    ControllerResponse getLoggedInUserProfile() {
        MscSession.SNID[] checkSnids = new MscSession.SNID[] { MscSession.SNID.MeldelixWFN, MscSession.SNID.Facebook };
        for (MscSession.SNID snid : checkSnids) {
            MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(snid);
            if (session != null) {
                return ProfilesController.getInstance(mCtx)
                        .getProfiles(snid, session.getZid(), false);
            }
        }

        throw new IllegalStateException("Not logged in");
    }

    /**
     * Success is reported right after the value is handed to the profiles controller; without a
     * WFN session, error 402 is reported instead.
     */
    void setLoggedInUserProfileWithKey(String key, String value,
                                       MscResponseListener<Boolean> callback) {
        callback = SafeMscResponseListener.wrap(callback);
        MscSession session =
                MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        if (session != null) {
            ProfilesController.getInstance(mCtx).setProfileInfo(MscSession.SNID.getSNID(session.getSnid()),
                    session.getZid(), key, value);
            callback.onSuccess(new MscTaskResult<>(true, null));
        } else {
            MscMeldelixError error = new MscMeldelixError(
                    MscMeldelixError.Domain.API, 402, "Not logged in");
            callback.onError(error);
        }
    }

    void getProfileWithUsernameOrEmail(String usernameOrEmail,
                                       MscResponseListener<ControllerResponse> callback) {
        callback = SafeMscResponseListener.wrap(callback);
        if (usernameOrEmail.contains("@")) {
            Account.getByEmail(MscSession.SNID.MeldelixWFN, usernameOrEmail, new MSCManagerProfileByEmailListener(this, callback));
        } else {
            Account.getByUserName(MscSession.SNID.MeldelixWFN, usernameOrEmail,
                    new MSCManagerProfileByUserNameListener(this, callback));
        }
    }

    /**
     * Edit profile maps to view type 1 and edit profile account to 2; any other content type
     * throws.
     */
    void showUI(ZLNAPI.WfnContentType wfnContentType, Activity activity) {
        switch (wfnContentType) {
            case WfnContentTypeEditProfile:
                displayEditProfileScreen(1, activity);
                break;
            case WfnContentTypeEditProfileAccount:
                displayEditProfileScreen(2, activity);
                break;
            default:
                throw new IllegalArgumentException("unknown WfnContentType");
        }
    }
}
