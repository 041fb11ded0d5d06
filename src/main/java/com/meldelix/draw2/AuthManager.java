/*
 * Runs the app's sign-in flows through one shared instance. Login, upgrade to Facebook and upgrade
 * to a WFN account each register one MSC listener, keep the caller's callback in pendingCallback,
 * and finish through notifySuccess or notifyError. Those two log the result with the time since
 * operationStartMillis, reset the shared state and post the callback to the main looper. A
 * non-null pendingCallback makes any new login or upgrade request fail at once. The signup
 * helpers, the Facebook user-info fetch and logout are driven from the listener classes and from
 * LogoutTask.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.api.Conversation;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.usersession.FacebookUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.usersession.MeldelixWFNSession;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.net.DependencyManager.ExperimentFetchResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

import java.util.Locale;

public class AuthManager {
   static final String TAG = AuthManager.class.getSimpleName();
   /**
    * Created eagerly when the class loads, and the private constructor keeps it the only instance.
    */
   private static AuthManager instance = new AuthManager();
   /**
    * True while an upgrade runs; it switches getAuthType to "upgrade" and blanks getUserType in
    * every analytics event.
    */
   private boolean isUpgrade = false;
   /**
    * Set only by notifySuccess when firstSignin is false and zeroed by notifyError, so a zero
    * value makes the next login go through MSC again.
    */
   private long lastLoginMillis = 0L;
   /**
    * Start of the duration that notifySuccess and notifyError report; each flow that calls MSC
    * sets it first.
    */
   private long operationStartMillis = 0L;
   /**
    * Taken at each login from whether credentials already existed and reported as "new" or
    * "returning".
    */
   private boolean isNewUser = true;
   /**
    * Set when a request is refused because another is pending, so notifyError tags that event
    * already_in_progress instead of the code.
    */
   private boolean alreadyInProgress = false;
   /**
    * The listener currently registered with MSCManager; resetState removes it, so a finished flow
    * stops receiving MSC events.
    */
   private ZAuthClientCallback loginCallback;
   /**
    * Event name built once per instance as "auth_" followed by the app version, shared by every
    * auth event and by the listener classes.
    */
   final String analyticsKey = String.format(Locale.ENGLISH, "auth_%s", AnalyticsTracker.getInstance().getAppVersion());
   /**
    * Non-null while a flow waits on MSC or signup. Every entry point checks it as the busy flag,
    * and LoginCallback and FacebookConnectListener pass it to notifySuccess.
    */
   AuthCallback pendingCallback;
   /**
    * Cleared by DismissProgressRunnable on the main looper; hideProgress posts that runnable only
    * when this is non-null.
    */
   LoadingDialog progressDialog;


   private AuthManager() {
   }

   public static AuthManager getInstance() {
      return instance;
   }

   // A login older than one day is refreshed.
   private boolean isLoginExpired() {
      // Without credentials this is true at once. Otherwise a login more than 86400000 ms old
      // counts as expired: with lastLoginMillis 1000 it expires after 86401000. A first sign-in
      // leaves lastLoginMillis at 0, so the next call goes to MSC again.
      return !AppCredentials.SHARED_INSTANCE.isLoggedIn() || System.currentTimeMillis() > this.lastLoginMillis + 86400000L;
   }

   /**
    * Resolves in one of three ways: refusal with "Auth already in progress" if a flow is pending,
    * immediate success if the stored login is fresh, or an MSC login whose outcome LoginCallback
    * reports later.
    */
   public synchronized void login(final Activity activity, final AuthCallback callback) {
      // Recorded before any branch so that getUserType in the start event already reflects it.
      this.isNewUser = !AppCredentials.SHARED_INSTANCE.isLoggedIn();
      AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "ds2", "start", this.getUserType(), SomethingApplication.getInstance().isWifiConnected()?"wifi":"3g"}, 1L);
      if(this.pendingCallback != null) {
         this.alreadyInProgress = true;
         // The refused caller gets ERROR_UNKNOWN with this fallback text and a null ZAuth message.
         this.notifyError(callback, (ZAuthConstants.ZAuthClientContext)null, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, (String)null, "Auth already in progress");
      } else {
         // Cleared because a login is never an upgrade, so its events read login with new or
         // returning.
         this.isUpgrade = false;
         this.alreadyInProgress = false;
         if(!this.isLoginExpired()) {
            // Passing firstSignin true means this fast path does not refresh lastLoginMillis.
            this.notifySuccess(callback, AppCredentials.SHARED_INSTANCE.getSNID(), true);
         } else {
            AnalyticsTracker.getInstance().logCountEvent("start_up", new String[]{"login", "connecting_to_meldelix", SomethingApplication.getInstance().isWifiConnected()?"wifi":"3g"}, 1L);
            SomethingApplication.getEventBus().post(new LoadingTextEvent(this, LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_connecting_to_meldelix)));
            // Set before MSC is called, so a second request that arrives meanwhile is refused.
            this.pendingCallback = callback;
            long loginStart = System.currentTimeMillis();
            this.loginCallback = new LoginCallback(this, loginStart, activity, callback);
            // Registered before MSC login starts, so the listener is in place when MSC reports.
            MSCManager.addListener(this.loginCallback);
            AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "msc", "start", this.getUserType()}, 1L);
            this.operationStartMillis = System.currentTimeMillis();
            MSCManager.getInstance().login(null);
         }

      }
   }

   /**
    * Follows the same busy rule as login, but shows a progress dialog and marks the flow as an
    * upgrade; FacebookLoginCallback continues it.
    */
   public synchronized void upgradeToFacebook(Activity activity, AuthCallback callback) {
      if(this.pendingCallback != null) {
         this.alreadyInProgress = true;
         this.notifyError(callback, (ZAuthConstants.ZAuthClientContext)null, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, (String)null, "Auth already in progress");
      } else {
         this.alreadyInProgress = false;
         this.showProgress(activity, (String)null);
         this.pendingCallback = callback;
         this.isUpgrade = true;
         this.operationStartMillis = System.currentTimeMillis();
         long loginStart = System.currentTimeMillis();
         this.loginCallback = new FacebookLoginCallback(this, loginStart, callback);
         AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "ds2", "start", "to_fb"}, 1L);
         AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "msc", "start", "to_fb"}, 1L);
         MSCManager.addListener(this.loginCallback);
         MSCManager.loginToFacebook();
      }
   }

   /**
    * Links the current account to a Meldelix WFN account; same one-flow-at-a-time rule as login.
    */
   public synchronized void upgradeToMeldelix(Activity activity, AuthCallback callback) {
      if(this.pendingCallback != null) {
         this.alreadyInProgress = true;
         this.notifyError(callback, (ZAuthConstants.ZAuthClientContext)null, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, (String)null, "Auth already in progress");
      } else {
         this.alreadyInProgress = false;
         this.showProgress(activity, (String)null);
         this.pendingCallback = callback;
         this.isUpgrade = true;
         this.operationStartMillis = System.currentTimeMillis();
         long loginStart = System.currentTimeMillis();
         this.loginCallback = new MeldelixUpgradeCallback(this, loginStart, callback);
         AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "ds2", "start", "to_meldelix"}, 1L);
         AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "msc", "start", "to_meldelix"}, 1L);
         MSCManager.addListener(this.loginCallback);
         // MeldelixUpgradeCallback receives the outcome and keeps the flow pending while it signs
         // up.
         MSCManager.getInstance().upgradeToWfnAccount(null);
      }
   }

   /**
    * Sends the Facebook session's user id and token with the birthdate to the signup service, and
    * UserSignupResponseHandler reports to handler with the Facebook flag set. ddId is only logged
    * here, and a missing Facebook session throws at the field reads.
    */
   void signupWithFacebook(String ddId, String birthdateString, SignupResultHandler handler) {
      UserSessionManager sessionManager = UserSessionManager.getInstance(SomethingApplication.getAppContext());
      FacebookUserSession session = (FacebookUserSession)sessionManager.getSession(SocialUtil.SNID.Facebook);
      if(!ddId.equalsIgnoreCase(session.mUserId)) {
         ;
      }

      AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "ds2", "start", "signup_fb", ddId}, 1L);
      SomethingApplication.getSessionTracker().getUserService().signupWithZAuthFacebook(session.mUserId, session.mToken, birthdateString, new UserSignupResponseHandler(this, true, handler));
   }

   /**
    * Assumes a MeldelixWFN session exists; a null session throws here.
    */
   void signupWithMeldelix(String ddId, SignupResultHandler handler) {
      UserSessionManager sessionManager = UserSessionManager.getInstance(SomethingApplication.getAppContext());
      MeldelixWFNSession session = (MeldelixWFNSession)sessionManager.getSession(SocialUtil.SNID.MeldelixWFN);
      AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "ds2", "start", "signup_meldelix", ddId}, 1L);
      // Unlike the Facebook path, the id passed in is sent as the user id, paired with the session
      // token.
      SomethingApplication.getSessionTracker().getUserService().signupWithZAuthEmail(ddId, session.mToken, new UserSignupResponseHandler(this, false, handler));
   }

   /**
    * The start event is tagged with the stored credential key, and FacebookSignupUserInfoCallback
    * handles the reply.
    */
   final void fetchFacebookUserInfo() {
      AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "fb", "start", "get_user_info", AppCredentials.SHARED_INSTANCE.getKey()}, 1L);
      FacebookManager.getInstance().fetchUserInfo(new FacebookSignupUserInfoCallback(this));
   }

   /**
    * Prepares app services for the network in snid. It sets the connection burst timer from the
    * setup value "dapi.burst", with 120000 passed as the default, points Conversation and
    * analytics at snid, initializes the zdid manager, runs the startup experiments and posts
    * SessionReadyEvent. notifySuccess calls it before posting the callback.
    */
   private void initSession(SocialUtil.SNID snid) {
      ConnectionManager.INSTANCE.setBurstTimer(MapUtils.getLong(DependencyManager.getInstance().getValuesFromSetup(), "dapi.burst", 120000L));
      Conversation.setSnid(snid);
      AnalyticsTracker.getInstance().switchSocialNetwork(snid);
      AnalyticsTracker.getInstance().installCrashHandler();
      AnalyticsTracker.getInstance().remapSocialNetwork();
      SomethingApplication.getSessionTracker().getZdidManager().init(snid);
      DependencyManager.getInstance().processExperiments(ExperimentKeys.STARTUP_EXPERIMENTS, (DependencyManager.ExperimentFetchResponse)null);
      SomethingApplication.getEventBus().post(new SessionReadyEvent(null));
   }

   /**
    * Signs up with the universal player id and adapts the result to callback, so success reaches
    * the callback through AuthCallbackAdapter rather than through notifySuccess.
    */
   public void fetchUniversalPlayer(int socialNetworkId, int level, AuthCallback callback) {
      this.signupWithMeldelix(MSCManager.getUniversalPlayerID(), new AuthCallbackAdapter(this, false, 0, callback));
   }

   /**
    * Logs the click, then runs LogoutTask on the worker handler; that task runs completion after
    * the local and remote sessions are cleared.
    */
   public void logout(final Runnable completion) {
      AnalyticsTracker.getInstance().logFlowSimple("logout", null, "clicked", "");
      (new LogoutTask(this, completion)).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
   }

   /**
    * Shared success path: it logs the duration, sets up the session, logs the device login and
    * refreshes lastLoginMillis only when firstSignin is false. snid must be non-null because
    * toString is called on it. With a null callback the session is still initialized, but nothing
    * is posted.
    */
   synchronized void notifySuccess(final AuthCallback callback, SocialUtil.SNID snid, boolean firstSignin) {
      long duration = System.currentTimeMillis() - this.operationStartMillis;
      AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "ds2", "success", this.getUserType(), snid.toString(), Long.toString(duration)}, 1L);
      this.initSession(snid);
      AnalyticsTracker.getInstance().logDeviceLogin();
      if(!firstSignin) {
         this.lastLoginMillis = System.currentTimeMillis();
      }

      // Resetting before the post lets the callback start a new flow without being refused.
      this.resetState();
      if(callback != null) {
         (new Handler(Looper.getMainLooper())).post(new AuthSuccessRunnable(this, callback));
      }

   }

   /**
    * Shared failure path, and it always posts AuthErrorRunnable even with a null callback, since
    * that runnable can still show a toast.
    */
   final synchronized void notifyError(AuthCallback callback, ZAuthConstants.ZAuthClientContext client, ZAuthConstants.ZAuthClientResponseCode code, String zAuthErrorMessage, final String fallbackMessage) {
      long duration = System.currentTimeMillis() - this.operationStartMillis;
      // A null code is logged as an empty tag. already_in_progress overrides it, so a refused
      // second login logs that tag instead of ERROR_UNKNOWN.
      String errorTag = code != null?code.toString():"";
      if(this.alreadyInProgress) {
         errorTag = "already_in_progress";
      }

      AnalyticsTracker.getInstance().logCountEvent(this.analyticsKey, new String[]{this.getAuthType(), "ds2", "error", this.getUserType(), errorTag, Long.toString(duration)}, 1L);
      // Zeroing makes isLoginExpired true, so the next login goes through MSC.
      this.lastLoginMillis = 0L;
      this.resetState();
      (new Handler(Looper.getMainLooper())).post(new AuthErrorRunnable(this, fallbackMessage, zAuthErrorMessage, code, callback, client));
   }

   /**
    * Does nothing without an activity; otherwise it posts ShowProgressRunnable to the main looper.
    */
   private synchronized void showProgress(final Activity activity, final String message) {
      if(activity != null) {
         (new Handler(Looper.getMainLooper())).post(new ShowProgressRunnable(this, activity, message));
      }

   }

   /**
    * Posts the dismissal only when a dialog is recorded at the time of the call.
    */
   private synchronized void hideProgress() {
      if(this.progressDialog != null) {
         (new Handler(Looper.getMainLooper())).post(new DismissProgressRunnable(this));
      }

   }

   final String getAuthType() {
      return this.isUpgrade?"upgrade":"login";
   }

   /**
    * Upgrades report an empty user type, and logins report "new" or "returning".
    */
   final String getUserType() {
      return this.isUpgrade?"":(this.isNewUser?"new":"returning");
   }

   /**
    * Shared teardown for both outcomes: it clears pendingCallback so new flows are accepted, and
    * detaches the MSC listener so it gets no further events.
    */
   private void resetState() {
      this.hideProgress();
      this.isUpgrade = false;
      this.pendingCallback = null;
      if(this.loginCallback != null) {
         MSCManager.removeListener(this.loginCallback);
         this.loginCallback = null;
      }

   }
}
