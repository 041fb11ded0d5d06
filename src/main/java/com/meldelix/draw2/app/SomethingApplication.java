/*
 * Acts as the process-wide Android Application object. onCreate builds the shared event bus, crash
 * reporting, a background worker thread, caches, audio and model registries, and then registers
 * the app's deep-link routes. The static getters reach these through the instance stored in
 * onCreate, so none of them work before onCreate has run. After login, onLoginComplete gives the
 * ads SDK the user's identities and targeting, and then either posts an AppRunnable or runs a
 * LoginTask on the worker thread; startInitialScreen later picks the migration, tutorial or main
 * screen. Activities report resume and pause through static hooks that track visibility, drive
 * audio and schedule two delayed checks, and native crash reports left in the cache directory are
 * forwarded at start.
 */
package com.meldelix.draw2.app;

import com.meldelix.draw2.BuildConstants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.meldelix.core.usersession.FacebookUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.usersession.MeldelixWFNSession;
import com.meldelix.core.util.ClientIdUtil;
import com.meldelix.core.util.FileUtils;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.activity.AboutActivity;
import com.meldelix.draw2.activity.ConversationActivity;
import com.meldelix.draw2.activity.MigrationActivity;
import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.activity.RecommendedFollowsActivity;
import com.meldelix.draw2.ads.SMAdManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.meldelix.draw2.Router;
import com.meldelix.draw2.CacheClearTask;
import com.meldelix.draw2.ApplicationListener;
import com.meldelix.draw2.StartupRunnable;
import com.meldelix.draw2.PatchRunnable;
import com.meldelix.draw2.AppRunnable;
import com.meldelix.draw2.LoginTask;
import com.meldelix.draw2.ExperimentTargetingRunnable;
import com.meldelix.draw2.LoggedInCheckRunnable;
import com.meldelix.draw2.OfflineCheckRunnable;
import com.meldelix.draw2.GameSoundEngine;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.AppReadyEvent;
import com.meldelix.draw2.ZadeExperimentEvent;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ImageLoader;
import com.meldelix.draw2.AppModelRegistry;
import com.meldelix.draw2.BinaryTrackCache;
import com.meldelix.draw2.AppDatabase;
import com.meldelix.draw2.ExperimentVariantManager;
import com.meldelix.draw2.MatchEligibilityChecker;
import com.meldelix.draw2.ToastQueue;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.TutorialFlags;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.ServiceRegistry;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.ErrorReporter;
import com.meldelix.draw2.SessionListener;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMSetupModel;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemPropertyModel;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.quest.SMQuestStatusModel;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.model.wordlist.SMWordHistoryModel;
import com.meldelix.draw2.net.APIClient;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.creategame.CreateGameFacebookActivity;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;
import com.meldelix.draw2.ui.invite.InviteMainActivity;
import com.meldelix.draw2.ui.parentalcontrol.ParentalControlsActivity;
import com.meldelix.draw2.ui.profile.EditProfileActivity;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.draw2.ui.quests.QuestListActivity;
import com.meldelix.draw2.ui.settings.SettingsActivity;
import com.meldelix.draw2.ui.settings.SettingsLanguageActivity;
import com.meldelix.draw2.ui.settings.SettingsPrivacyActivity;
import com.meldelix.draw2.ui.share.ShareActivity;
import com.meldelix.draw2.ui.shop.ShopActivity;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.zap.adengine.AdEngineMethodCall;
import com.meldelix.sdk.zap.auth.ZapAnonymousAuthorization;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SomethingApplication
  extends Application
{
  /**
   * Tag for debug logs, set in the static initializer to the simple class name.
   */
  private static final String logTag;
  /**
   * Saved in onCreate; getAppId, getFacebookAppId, isProductionEnvironment and the dst settings
   * read through it, so they throw NullPointerException if called before onCreate.
   */
  private static Context appContext;
  /**
   * Set in onCreate. Every static getter below dereferences it without a null check.
   */
  private static SomethingApplication instance;
  /**
   * True between onActivityResumed and onActivityPaused. Together with visible, it decides whether
   * resumeAudioIfActive restarts sound.
   */
  private static boolean resumed;
  /**
   * Held weakly so that a finished activity can still be garbage collected; getCurrentActivity
   * returns null once it is gone.
   */
  private static WeakReference<Activity> currentActivity;
  private static boolean visible = false;
  /**
   * Bound to the main looper when the class loads, so the pause and resume tasks always run on the
   * UI thread, whichever thread schedules them.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  private static boolean sessionStarted = false;
  /**
   * Posted 120 seconds after a pause and removed on every resume, so it runs only if no activity
   * resumes within two minutes.
   */
  private static Runnable pauseTimeoutTask = new LoggedInCheckRunnable();
  /**
   * Posted one second after a pause and also removed on resume, so a quick activity switch cancels
   * it.
   */
  private static Runnable resumeTask = new OfflineCheckRunnable();
  private static final String[] logcatCommand;
  private final Map<String, Object> extras = null;
  private Bus eventBus;
  private AppModelRegistry dataManager;
  private GameSoundEngine audioManager;
  private ServiceRegistry sessionTracker;
  private BinaryTrackCache cacheRegistry;
  private TutorialFlags tutorialFlags;
  private ImageLoader bitmapManager;
  private ToastQueue syncManager;
  private MatchEligibilityChecker appHelper;
  /**
   * Gates syncRemoteModels. It is cleared in onCreate and showWhatsNew and is set elsewhere
   * through setSyncPending.
   */
  private boolean syncPending;
  /**
   * Stays true until the first logged-in activity resume, and decides whether that session start
   * also calls startPatching.
   */
  private boolean firstLaunch = true;
  /**
   * When true, runWhenReady runs its runnable at once instead of routing it through
   * DependencyManager.prepare.
   */
  private boolean dependenciesReady = false;
  /**
   * Decides the path onLoginComplete takes, whether startInitialScreen opens any screen, and
   * whether a resume counts toward the analytics session.
   */
  private boolean loggedIn = false;
  private boolean initialized = false;
  /**
   * A pending deep link. startInitialScreen hands it to MainActivity and then clears it.
   */
  private String currentRoute = null;
  /**
   * Given to ErrorReporter in onCreate, before ErrorReporter.init.
   */
  private SessionListener sessionListener = new ApplicationListener(this);
  private HandlerThread workerThread;
  private Handler workerHandler;
  
  static
  {
    // Loads the native library when the class loads, so setupNativeCrashDetection is bound before
    // checkCrashReports calls it from onCreate.
    System.loadLibrary("game");
    logTag = SomethingApplication.class.getSimpleName();
    logcatCommand = new String[] { "logcat", "-t", "200", "-v", "time", "Draw2Native:V", "*:S" };
  }
  
  public static boolean isResumed()
  {
    return resumed;
  }
  
  public static void pauseAudio()
  {
    stopAudioEffects();
  }
  
  /**
   * Static helpers that read or write private state of a given instance. Each setter returns the
   * value it stored, so a caller can use the call as an expression.
   */
  public static AppModelRegistry getDataManagerFrom(SomethingApplication app)
  {
    return app.dataManager;
  }
  
  public static boolean setDependenciesReady(SomethingApplication app, boolean ready)
  {
    app.dependenciesReady = ready;
    return ready;
  }
  
  public static TutorialFlags getTutorialFlagsFrom(SomethingApplication app)
  {
    return app.tutorialFlags;
  }
  
  public static boolean setSyncPending(SomethingApplication app, boolean pending)
  {
    app.syncPending = pending;
    return pending;
  }
  
  public static boolean isSyncPending(SomethingApplication app)
  {
    return app.syncPending;
  }
  
  public static boolean setLoggedIn(SomethingApplication app, boolean loggedIn)
  {
    app.loggedIn = loggedIn;
    return loggedIn;
  }
  
  public static boolean setSessionStarted(boolean started)
  {
    sessionStarted = started;
    return started;
  }
  
  public static Handler getWorkerHandlerOf(SomethingApplication app)
  {
    return app.workerHandler;
  }
  
  /**
   * Forwards to the private logCrashEvent, so that code outside this class can record a crash
   * count.
   */
  public static void sendCrashEvent(SomethingApplication app, boolean fromListener)
  {
    app.logCrashEvent(fromListener);
  }
  
  /**
   * Order matters here: instance and appContext are stored first, because later steps such as
   * getDataManager and getAppId read them through static getters.
   */
  @Override
  @SuppressLint({"NewApi"})
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    appContext = getApplicationContext();
    // ThreadEnforcer.ANY lets events be posted and delivered on any thread. Registering this
    // object subscribes updateZadeExperiment.
    eventBus = new Bus(ThreadEnforcer.ANY);
    eventBus.register(this);
    ErrorReporter.getInstance().setListener(sessionListener);
    ErrorReporter.init(this);
    // Runs after ErrorReporter.init so that any native crash report it finds can be logged
    // straight away.
    checkCrashReports();
    ClientIdUtil.setClientId(appContext, Integer.toString(3));
    workerThread = new HandlerThread("WorkerThread");
    // The thread must be started before getLooper is called; on an unstarted HandlerThread,
    // getLooper returns null instead of a looper.
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    com.meldelix.core.util.Log.init(null, false);
    AnalyticsTracker tracker = AnalyticsTracker.getInstance();
    // Both cold-start timers are started here, before the login state is known.
    tracker.recordEventStart("startup/cold_not_logged_in");
    tracker.recordEventStart("startup/cold_logged_in");
    ActivityManager activityManager = (ActivityManager)getSystemService("activity");
    // getMemoryClass is the per-app heap budget in megabytes. It is reported as is and then capped
    // by the runtime's real maximum heap; for example, a memory class of 256 with a 192 MiB
    // maxMemory passes 192 to ImageLoader.
    int i = activityManager.getMemoryClass();
    ErrorReporter.setInt("heap_size_mb", i);
    int j = (int)(Runtime.getRuntime().maxMemory() / 1024 / 1024);
    if (i >= j) {
      i = j;
    }
    PackageInfo facebookPackage = null;
    String str = "unknown";
    j = -1;
    // Probes for the Facebook app. If it is not installed, NameNotFoundException leaves
    // facebookPackage null, the version code at -1 and the name as "unknown", and all three are
    // reported either way.
    try
    {
      facebookPackage = getPackageManager().getPackageInfo("com.facebook.katana", 0);
      j = facebookPackage.versionCode;
      str = facebookPackage == null ? "[null]" : facebookPackage.versionName;
    }
    catch (PackageManager.NameNotFoundException e) {}
    ErrorReporter.setBool("FB installed", facebookPackage != null);
    ErrorReporter.setInt("FB version code", j);
    ErrorReporter.setString("FB version name", str);
    cacheRegistry = new BinaryTrackCache(this);
    bitmapManager = new ImageLoader(getResources(), i);
    bitmapManager.initDiskCache(this);
    // The memory cache is cleared right after the disk cache is set up, so the loader starts with
    // an empty memory cache.
    bitmapManager.clearMemoryCache();
    audioManager = new GameSoundEngine(appContext);
    syncPending = false;
    dataManager = new AppModelRegistry();
    sessionTracker = new ServiceRegistry();
    initEmptyHook();
    syncManager = new ToastQueue(appContext);
    tutorialFlags = new TutorialFlags();
    // These two calls are made only for whatever creation they trigger inside the registry; their
    // return values are dropped.
    getDataManager().getShareManager();
    getDataManager().getAppSettingsModel();
    // Only "like" is registered as a like key for feed items.
    ArrayList likeKeys = new ArrayList();
    likeKeys.add("like");
    SMFeedItemVO.setLikeKeys(likeKeys);
    MSCManager.init(appContext, getAppId(), 3, getFacebookAppId(), true, false, getString(R.string.app_name_provider));
    // Cache clearing runs as an asynchronous task and does not hold up the rest of startup.
    new CacheClearTask(this).execute(new Void[0]);
    registerRoutes();
  }
  
  /**
   * Reacts only when the system language differs from the current game language. A null locale, an
   * empty language or the same language returns early, and an unsupported language such as "xx"
   * falls back to "en". The setting is stored before the language reload, setup reprocessing and
   * economy restart, which follow it. A logged-in user's cached record is then updated and synced
   * locally, and only the gameLocale change is sent through updateCurrentUserWithMapData.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    String str = null;
    if (newConfig.locale != null) {
      str = newConfig.locale.getLanguage();
    }
    if ((StringUtils.isEmpty(str)) || (LanguageManager.getInstance().getCurrentLanguage().equals(str))) {
      return;
    }
    if (!LanguageManager.getInstance().isSupportedLanguage(str)) {
      str = "en";
    }
    SettingsStore.getInstance().putString(R.string.settings_key_language, str);
    LanguageManager.getInstance().loadLanguage();
    DependencyManager.getInstance().processSetup();
    EconomyController.getInstance().restartEconomy();
    if (AppCredentials.SHARED_INSTANCE.isLoggedIn())
    {
      String userId = AppCredentials.SHARED_INSTANCE.getUserId();
      dataManager.getUserCacheModel().getCachedUser(userId).setGameLocale(str);
      dataManager.getUserCacheModel().syncLocal();
      HashMap changes = new HashMap(1);
      changes.put("gameLocale", str);
      dataManager.getUserCacheModel().updateCurrentUserWithMapData(changes);
    }
  }
  
  /**
   * Runs the runnable on the caller's thread when dependencies are ready. Otherwise it hands a
   * StartupRunnable wrapping it to DependencyManager.prepare.
   */
  public void runWhenReady(Runnable runnable)
  {
    if (dependenciesReady) {
      runnable.run();
    } else {
      DependencyManager.getInstance().prepare(new StartupRunnable(this, runnable));
    }
  }
  
  /**
   * Both values come from the setup map and default to an empty string when the key is missing, so
   * the equals checks below never see null.
   */
  private static String getTestNumber()
  {
    return MapUtils.getString(DependencyManager.getInstance().getValuesFromSetup(), "migration.testNumber", "");
  }
  
  private static String getIncentiveType()
  {
    return MapUtils.getString(DependencyManager.getInstance().getValuesFromSetup(), "migration.incentiveType", "");
  }
  
  /**
   * True only for the exact string "2"; for example, "02" or " 2" give false.
   */
  public static boolean isMigrationTestTwo()
  {
    return getTestNumber().equals("2");
  }
  
  /**
   * The setup (or an experiment) runs a migration test, and this device has not finished the
   * migration yet.
   */
  private static boolean isMigrationOffered()
  {
    String testNumber = getTestNumber();
    // For example, a test number of "2" with no stored migration_finished gives true, while "",
    // "-1", or any value once onMigrationFinished has run gives false.
    return !testNumber.isEmpty() && !testNumber.equals("-1") && getDstSetting("migration_finished") == null;
  }
  
  public static boolean isIncentiveThree()
  {
    return getIncentiveType().equals("3");
  }
  
  /**
   * Runs after authentication. It starts the economy, schedules a PatchRunnable, tags crash
   * reports with the user, aligns the user's game locale with the device, configures the ads SDK,
   * and finally continues to AppRunnable or LoginTask.
   */
  public void onLoginComplete()
  {
    AnalyticsTracker tracker = AnalyticsTracker.getInstance();
    tracker.recordEventStart("flows/tutorial");
    ErrorReporter.log("SomethingApplication.loginComplete");
    EconomyController.getInstance().startIfNeeded(this);
    // A Handler built without a looper binds to the calling thread's looper, so this method must
    // run on a thread that has one. The PatchRunnable fires five seconds later.
    new Handler().postDelayed(new PatchRunnable(this), 5000L);
    String userId = AppCredentials.SHARED_INSTANCE.getUserId();
    ErrorReporter.setUserIdentifier(userId);
    SMUserVO user = dataManager.getUserCacheModel().getCachedUser(userId);
    if (user != null)
    {
      ErrorReporter.setUserName(user.getDisplayName());
      // The locale is compared without regard to case, so a device language "de" and a stored "DE"
      // cause no update. Otherwise the device language is stored locally and sent as a one-field
      // change.
      if (!LanguageManager.getInstance().getDeviceLanguage().equalsIgnoreCase(user.getGameLocale()))
      {
        user.setGameLocale(LanguageManager.getInstance().getDeviceLanguage());
        dataManager.getUserCacheModel().syncLocal();
        HashMap changes = new HashMap(1);
        changes.put("gameLocale", user.getGameLocale());
        dataManager.getUserCacheModel().updateCurrentUserWithMapData(changes);
      }
    }
    if (appHelper == null) {
      appHelper = new MatchEligibilityChecker();
    }
    // The ads SDK is started only once per process. A later login takes the else branch and keeps
    // the running instance.
    if (!MeldelixAdsManager.wasStarted())
    {
      AdEngineMethodCall.setPluginName("adEngine");
      ZapAnonymousAuthorization authorization = ZapAnonymousAuthorization.getSharedInstance(getAppId());
      MeldelixAdsManager.start(appContext, authorization, getAppId(), 3);
    }
    else
    {
      // Clear identities left over from a previous login
      MeldelixAdsManager.setZLiveId(null);
      MeldelixAdsManager.setZLiveToken(null);
      MeldelixAdsManager.setFacebookId(null);
      MeldelixAdsManager.setFacebookToken(null);
      MeldelixAdsManager.setAppNetworkUserId(null);
    }
    UserSessionManager sessionManager = UserSessionManager.getInstance(appContext);
    // Set after the clearing above, so the current user id always replaces any earlier one.
    MeldelixAdsManager.setAppNetworkUserId(AppCredentials.SHARED_INSTANCE.getUserId());
    // Each social identity is passed on only when its session exists; a missing network leaves the
    // values cleared above as null.
    if (sessionManager.hasSession(SocialUtil.SNID.MeldelixWFN))
    {
      MeldelixWFNSession wfnSession = (MeldelixWFNSession)sessionManager.getSession(SocialUtil.SNID.MeldelixWFN);
      MeldelixAdsManager.setZLiveId(wfnSession.mUserId);
      MeldelixAdsManager.setZLiveToken(wfnSession.mToken);
    }
    if (sessionManager.hasSession(SocialUtil.SNID.Facebook))
    {
      FacebookUserSession facebookSession = (FacebookUserSession)sessionManager.getSession(SocialUtil.SNID.Facebook);
      MeldelixAdsManager.setFacebookId(facebookSession.mUserId);
      MeldelixAdsManager.setFacebookToken(facebookSession.mToken);
    }
    tracker.logCountFull("ad_tracking", "initialized", "zade", null, tracker.getAppVersion(), null, "4.1.0", -1);
    // Copies every targeting parameter built by SMAdManager into the ads SDK's global targeting.
    for (Map.Entry<String, AdTargetingValue> entry : SMAdManager.buildTargetingParams().entrySet()) {
      MeldelixAdsManager.addGlobalTargetingParameter(entry.getKey(), entry.getValue());
    }
    ExperimentVariantManager variantManager = ExperimentVariantManager.getInstance();
    String str = variantManager.getVersion();
    // The key is "experiment." plus the experiment version; for example, version "v7" with variant
    // "b" adds "experiment.v7" = "b".
    MeldelixAdsManager.addGlobalTargetingParameter("experiment." + str, new AdTargetingValue(variantManager.getVariant(str)));
    // An already logged-in state posts AppRunnable to the main thread. Otherwise LoginTask runs on
    // workerHandler with the user id.
    if (loggedIn) {
      new Handler(Looper.getMainLooper()).post(new AppRunnable(this));
    } else {
      new LoginTask(this, userId).execute(workerHandler, new Void[0]);
    }
  }
  
  /**
   * The migration offer has been taken or declined, so it is not offered again.
   */
  public void onMigrationFinished()
  {
    putDstSetting("migration_finished", "true");
  }
  
  /**
   * An event-bus subscriber, active because onCreate registered this object. It does nothing until
   * the ads SDK has started, and it moves the targeting update onto the main thread because
   * ThreadEnforcer.ANY may deliver on any thread.
   */
  @Subscribe
  public void updateZadeExperiment(ZadeExperimentEvent event)
  {
    if (MeldelixAdsManager.wasStarted())
    {
      ExperimentVariantManager variantManager = ExperimentVariantManager.getInstance();
      String str = variantManager.getVersion();
      new Handler(Looper.getMainLooper()).post(new ExperimentTargetingRunnable(this, str, variantManager));
    }
  }
  
  /**
   * Drops ads targeting, pending sync and logged-in state, and empties the bitmap memory cache
   * before opening WhatsNewActivity. onActivityResumed finishes that activity once a different
   * activity resumes.
   */
  public void showWhatsNew()
  {
    MeldelixAdsManager.removeAllGlobalTargetingParameters();
    syncPending = false;
    loggedIn = false;
    bitmapManager.clearMemoryCache();
    Intent intent = new Intent(appContext, WhatsNewActivity.class);
    // NEW_TASK is needed because this is started from the application context, not from an
    // activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }
  
  /**
   * Protected, so a subclass can replace the route table. It is called at the end of onCreate.
   */
  protected void registerRoutes()
  {
    // Several URIs can share a tab index; home and matchlist both open the games tab 0, and
    // account and accounttab both open tab 3 (the tabs are MainPagerAdapter's).
    Router.getInstance().addRoute("app://home", 0);
    Router.getInstance().addRoute("app://feed", 1);
    Router.getInstance().addRoute("app://matchlist", 0);
    Router.getInstance().addRoute("app://gallery", 2);
    Router.getInstance().addRoute("app://account", 3);
    Router.getInstance().addRoute("app://accounttab", 3);
    // Several patterns open the same activity; for example, p/:userId, profile/:userId,
    // profile/:userId/:mode, followers/:userId and following/:userId all open ProfileActivity, and
    // chat with or without a user id opens ConversationActivity.
    Router.getInstance().addRoute("app://chat", ConversationActivity.class);
    Router.getInstance().addRoute("app://shop", ShopActivity.class);
    Router.getInstance().addRoute("app://account/settings", SettingsActivity.class);
    Router.getInstance().addRoute("app://account/settings/sharing", ShareActivity.class);
    Router.getInstance().addRoute("app://account/settings/privacy", SettingsPrivacyActivity.class);
    Router.getInstance().addRoute("app://account/settings/languages", SettingsLanguageActivity.class);
    Router.getInstance().addRoute("app://account/parentalcontrols", ParentalControlsActivity.class);
    Router.getInstance().addRoute("app://account/about", AboutActivity.class);
    Router.getInstance().addRoute("app://recommendedfollows", RecommendedFollowsActivity.class);
    Router.getInstance().addRoute("app://editaccount", EditProfileActivity.class);
    Router.getInstance().addRoute("app://invite", InviteMainActivity.class);
    Router.getInstance().addRoute("app://creatematch/facebook", CreateGameFacebookActivity.class);
    Router.getInstance().addRoute("app://rewards", QuestListActivity.class);
    Router.getInstance().addRoute("app://dailydraw", GameActivity.class);
    Router.getInstance().addRoute("app://dailyguess", GameActivity.class);
    Router.getInstance().addRoute("app://p/:userId", ProfileActivity.class);
    Router.getInstance().addRoute("app://chat/:userId", ConversationActivity.class);
    Router.getInstance().addRoute("app://match/:playerId1/:playerId2", GameActivity.class);
    Router.getInstance().addRoute("app://i/:feedName/:userId/:timestamp", DetailedDrawingActivity.class);
    Router.getInstance().addRoute("app://profile/:userId", ProfileActivity.class);
    Router.getInstance().addRoute("app://invite/:method", InviteMainActivity.class);
    Router.getInstance().addRoute("app://profile/:userId/:mode", ProfileActivity.class);
    Router.getInstance().addRoute("app://followers/:userId", ProfileActivity.class);
    Router.getInstance().addRoute("app://following/:userId", ProfileActivity.class);
  }
  
  /**
   * Holds a route until startInitialScreen passes it to MainActivity and resets it to null. Both
   * accessors log the value at debug level.
   */
  public void setCurrentRoute(String route)
  {
    com.meldelix.core.util.Log.d(logTag, "devon: storing current route: " + route);
    currentRoute = route;
  }
  
  public String getCurrentRoute()
  {
    com.meldelix.core.util.Log.d(logTag, "devon: reading current route: " + currentRoute);
    return currentRoute;
  }
  
  public static SomethingApplication getInstance()
  {
    return instance;
  }
  
  public static Context getAppContext()
  {
    return appContext;
  }
  
  public static Handler getWorkerHandler()
  {
    return instance.workerHandler;
  }
  
  public static boolean isTestBuild()
  {
    return false;
  }
  
  public static boolean isReleaseBuild()
  {
    return true;
  }
  
  public static boolean isFirstLaunch()
  {
    return instance.firstLaunch;
  }
  
  /**
   * Like the other instance getters here, it throws NullPointerException if called before onCreate
   * has set instance.
   */
  public static AppModelRegistry getDataManager()
  {
    return instance.dataManager;
  }
  
  public static ServiceRegistry getSessionTracker()
  {
    return instance.sessionTracker;
  }
  
  public static ImageLoader getBitmapManager()
  {
    return instance.bitmapManager;
  }
  
  public static Bus getEventBus()
  {
    return instance.eventBus;
  }
  
  public static BinaryTrackCache getCacheRegistry()
  {
    return instance.cacheRegistry;
  }
  
  public static GameSoundEngine getAudioManager()
  {
    return instance.audioManager;
  }
  
  public static ToastQueue getSyncManager()
  {
    return instance.syncManager;
  }
  
  public static TutorialFlags getTutorialFlagStore()
  {
    return instance.tutorialFlags;
  }
  
  /**
   * Created lazily. onLoginComplete also creates it when missing, so both paths share one field.
   */
  public static MatchEligibilityChecker getAppHelper()
  {
    if (instance.appHelper == null) {
      instance.appHelper = new MatchEligibilityChecker();
    }
    return instance.appHelper;
  }
  
  public static String getAppId()
  {
    return appContext.getString(R.string.config_app_id);
  }
  
  public static String getFacebookAppId()
  {
    return appContext.getString(R.string.facebook_app_id);
  }
  
  public static boolean isProductionEnvironment()
  {
    // True only when the configured environment string equals "production" exactly, case included.
    return appContext.getString(R.string.config_meco_environment).equals("production");
  }
  
  private void initEmptyHook() {}
  
  /**
   * Only a logged-in user is sent anywhere; in every case the music is stopped at the end. The
   * target is chosen in this order: the migration offer, then the unfinished tutorial, then
   * MainActivity.
   */
  public void startInitialScreen()
  {
    if (loggedIn)
    {
      // Flags are loaded before any check so that completions saved earlier are seen.
      tutorialFlags.load();
      boolean tutorialComplete;
      Class tutorialActivity;
      // Auto-follow happens once. The recommended users are followed and the flag is marked. If
      // the followee model or the setup is missing, the flag stays incomplete and the step is
      // retried on the next call.
      if (!tutorialFlags.isComplete("tutorialAutoFollow"))
      {
        SMFolloweeModel followeeModel = dataManager.getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
        SMSetupModel setup = DependencyManager.getInstance().getSetup();
        if ((followeeModel != null) && (setup != null))
        {
          followeeModel.massFollowUsers(setup.getRecommendedAutoFollowsFromRuntimeSetup());
          tutorialFlags.markComplete("tutorialAutoFollow");
        }
      }
      // The tutorial counts as complete only when both the turns and the game-board steps are
      // done. Otherwise the activity for the turns step is chosen.
      if ((tutorialFlags.isComplete("tutorialTurns1")) && (tutorialFlags.isComplete("tutorialGameBoard")))
      {
        tutorialComplete = true;
        tutorialActivity = null;
      }
      else
      {
        tutorialComplete = false;
        tutorialActivity = tutorialFlags.getTutorialActivity("tutorialTurns1");
      }
      String route = getCurrentRoute();
      Intent intent;
      if (isMigrationOffered())
      {
        // The migration offer comes first; it goes on to the tutorial or the main screen itself.
        intent = new Intent(this, MigrationActivity.class);
        intent.putExtra("tutorial_complete", tutorialComplete);
        if (tutorialActivity != null) {
          intent.putExtra("tutorial_activity_class", tutorialActivity.getName());
        }
      }
      else if (!tutorialComplete)
      {
        intent = new Intent(this, tutorialActivity);
      }
      else
      {
        intent = new Intent(this, MainActivity.class);
        // The route is passed once and then cleared, so a later launch does not replay the same
        // deep link.
        if (route != null)
        {
          com.meldelix.core.util.Log.e(logTag, "putting route in intent for MainActivity to find: " + route);
          intent.putExtra("route", route);
          getInstance().setCurrentRoute(null);
        }
      }
      // Added on all three paths, including the migration and tutorial screens.
      intent.putExtra("something.show.prestitial", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    getAudioManager().stopMusic();
  }
  
  /**
   * Does nothing unless syncPending is set. It then pushes five models remotely in a fixed order,
   * passes forceDirty to each, and leaves syncPending unchanged.
   */
  public void syncRemoteModels(boolean forceDirty)
  {
    if (syncPending)
    {
      SMUserPropertiesModel userProperties = dataManager.getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
      SMInventoryModel inventory = getDataManager().getCurrentInventoryModel();
      SMQuestStatusModel questStatus = dataManager.getQuestStatusModel();
      SMWordHistoryModel wordHistory = dataManager.getWordHistoryModel();
      SMFeedItemPropertyModel feedItemProperties = dataManager.getCurrentFeedItemPropertyModel();
      userProperties.syncRemote(forceDirty);
      inventory.syncRemote(forceDirty);
      questStatus.syncRemote(forceDirty);
      wordHistory.syncRemote(forceDirty);
      feedItemProperties.syncRemote(forceDirty);
    }
  }
  
  /**
   * Reads the private "dst_settings" preferences file; mode 0 is MODE_PRIVATE. A missing key
   * returns null, which isMigrationOffered relies on.
   */
  public static String getDstSetting(String key)
  {
    return appContext.getSharedPreferences("dst_settings", 0).getString(key, null);
  }
  
  public static void putDstSetting(String key, String value)
  {
    SharedPreferences.Editor editor = appContext.getSharedPreferences("dst_settings", 0).edit();
    editor.putString(key, value);
    // commit writes synchronously and blocks the caller until the value is on disk.
    editor.commit();
  }
  
  /**
   * Receives the same cache directory that checkCrashReports then scans for .report files.
   */
  public static native void setupNativeCrashDetection(String cacheDir);
  
  public static void onActivityResumed(Activity activity)
  {
    resumed = true;
    resumeAudioIfActive();
    // A WhatsNewActivity left behind is finished as soon as a different activity resumes; the same
    // activity resuming again is left alone.
    if (currentActivity != null)
    {
      Activity previousActivity = currentActivity.get();
      if ((previousActivity != null) && (activity != previousActivity) && ((previousActivity instanceof WhatsNewActivity))) {
        previousActivity.finish();
      }
    }
    currentActivity = new WeakReference(activity);
    if (activity != null) {
      ErrorReporter.setString("current_activity", activity.getClass().getSimpleName());
    }
    // Cancelling both delayed tasks means that a pause followed by a resume within one second, as
    // when switching activities, runs neither of them.
    mainHandler.removeCallbacks(pauseTimeoutTask);
    mainHandler.removeCallbacks(resumeTask);
    getAudioManager().refreshSettings();
    getSyncManager().setEnabled(true);
    if (getInstance().loggedIn)
    {
      // Session start runs once until sessionStarted is reset through setSessionStarted. Patching
      // starts here only on launches after the first.
      if (!sessionStarted)
      {
        sessionStarted = true;
        AnalyticsTracker.getInstance().onSessionStart();
        AnalyticsTracker.getInstance().reportAppLaunch();
        getEventBus().post(new AppReadyEvent(getInstance()));
        if (!getInstance().firstLaunch) {
          DependencyManager.getInstance().startPatching();
        }
      }
      // activity is dereferenced here without a check, so a logged-in resume must pass a
      // non-null activity.
      AnalyticsTracker.getInstance().setCurrentPage(activity.getClass().getSimpleName());
      // The first logged-in resume clears firstLaunch and logs the device-session association
      // once.
      if (getInstance().firstLaunch)
      {
        getInstance().firstLaunch = false;
        AnalyticsTracker.getInstance().logAssociation("device_session", AppCredentials.SHARED_INSTANCE.getUserId());
      }
    }
  }
  
  /**
   * Removing before posting keeps a single copy of each task. For example, a resume half a second
   * after a pause cancels both, while a resume five seconds later cancels only the 120-second one,
   * because resumeTask has already run at one second.
   */
  public static void onActivityPaused()
  {
    resumed = false;
    mainHandler.removeCallbacks(pauseTimeoutTask);
    mainHandler.removeCallbacks(resumeTask);
    mainHandler.postDelayed(pauseTimeoutTask, 120000L);
    mainHandler.postDelayed(resumeTask, 1000L);
  }
  
  /**
   * Audio resumes only on a change to visible. Setting true twice does nothing the second time,
   * and setting false does not pause anything here.
   */
  public static void setAppVisible(boolean nowVisible)
  {
    boolean becameVisible;
    if (visible != nowVisible) {
      becameVisible = true;
    } else {
      becameVisible = false;
    }
    visible = nowVisible;
    if ((visible) && (becameVisible)) {
      resumeAudioIfActive();
    }
  }
  
  /**
   * Mutes and pauses effects and pauses music. Nothing here tracks the paused state;
   * resumeAudioIfActive undoes it.
   */
  private static void stopAudioEffects()
  {
    getAudioManager().muteEffects();
    getAudioManager().pauseAllEffects();
    getAudioManager().pauseMusic();
  }
  
  /**
   * Needs both flags. For example, an activity that resumes while the app is not visible stays
   * silent until setAppVisible(true) arrives.
   */
  private static void resumeAudioIfActive()
  {
    if ((visible) && (resumed))
    {
      getAudioManager().unmuteEffects();
      getAudioManager().resumeMusic();
      getAudioManager().resumeAllEffects();
    }
  }
  
  public static Activity getCurrentActivity()
  {
    return currentActivity != null ? currentActivity.get() : null;
  }
  
  /** Whether this build is a free SKU (free builds get the free initial reward). */
  public static boolean isFreeVersion()
  {
    return BuildConstants.appSku == SomethingApplication$AppSku.GooglePlayFree || BuildConstants.appSku == SomethingApplication$AppSku.AmazonFree;
  }
  
  public boolean isNetworkConnected()
  {
    // getActiveNetworkInfo is null when no network is active, which is reported as not connected.
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService("connectivity")).getActiveNetworkInfo();
    return (networkInfo != null) && (networkInfo.isConnected());
  }
  
  public boolean isWifiConnected()
  {
    // Type 1 is ConnectivityManager.TYPE_WIFI, so only a Wi-Fi connection counts here.
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService("connectivity")).getNetworkInfo(1);
    return (networkInfo != null) && (networkInfo.isConnected());
  }
  
  public boolean isLoggedIn()
  {
    return loggedIn;
  }
  
  /**
   * Clears the in-memory caches first. The database is closed before its file is deleted, and a
   * failed delete is ignored. The API clients are reset, and the default preferences are cleared
   * synchronously. The review-prompt time is written last, after the preference wipe.
   */
  public static void clearUserData()
  {
    SMFeedCacheRegistry.getInstance().reset();
    getDataManager().resetAllModels();
    SMFeedItemVO.clearItemPropertyModel();
    SMAdManager.getInstance().clearInventoryModel();
    AppDatabase.getInstance().close();
    try
    {
      getAppContext().deleteDatabase("SomethingApplication.db");
    }
    catch (Exception e) {}
    APIClient.resetAll();
    PreferenceManager.getDefaultSharedPreferences(appContext).edit().clear().commit();
    // Postpone the next review prompt by one day
    SettingsStore.getInstance().putLong(R.string.user_key_last_review_prompt, ServerTimer.getInstance().getServerTime() + 86400000L);
  }
  
  public static boolean isOldAndroid()
  {
    // API level 11 is Android 3.0, so this is true only below Honeycomb.
    return Build.VERSION.SDK_INT < 11;
  }
  
  /**
   * Called with false from checkCrashReports when a native report is found, and with a
   * caller-chosen value through sendCrashEvent.
   */
  private void logCrashEvent(boolean fromListener)
  {
    String str = "Unknown";
    try
    {
      str = getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName;
    }
    catch (Exception e) {}
    // A count of 1 is recorded when fromListener is true and 2 when it is false. The version is
    // "Unknown" if the package lookup fails.
    AnalyticsTracker.getInstance().logCountEvent("performance", new String[] { "error", "crash", str, Build.MODEL }, fromListener ? 1L : 2L);
  }
  
  /**
   * Sets up native crash detection, then looks for a leftover .report file in the cache directory.
   * Any error during the scan is swallowed, so startup goes on.
   */
  private void checkCrashReports()
  {
    int i = 0;
    String cacheDir = getCacheDir().getAbsolutePath();
    setupNativeCrashDetection(cacheDir);
    try
    {
      File dir = new File(cacheDir);
      if ((dir.exists()) && (dir.isDirectory()))
      {
        String[] fileNames = dir.list();
        // Only the first native crash report found is handled
        for (; i < fileNames.length; i++)
        {
          com.meldelix.core.util.Log.i("SomethingApplication-CrashReporting", "File " + fileNames[i] + " found in the cachedir");
          if (fileNames[i].endsWith(".report"))
          {
            com.meldelix.core.util.Log.i("SomethingApplication-CrashReporting", "Crash Report Found");
            logCrashEvent(false);
            reportCrashFile(cacheDir + "/" + fileNames[i]);
            // The report is deleted after it is forwarded, so it is not reported again on the next
            // launch.
            new File(dir, fileNames[i]).delete();
            return;
          }
        }
        return;
      }
    }
    catch (Throwable t) {}
  }
  
  /**
   * Forwards a report file's contents to the error reporter. A missing file or null contents does
   * nothing.
   */
  public void reportCrashFile(String path)
  {
    com.meldelix.core.util.Log.i("SomethingApplication-CrashReporting", "CrashApp!");
    File file = new File(path);
    if ((file != null) && (file.exists()))
    {
      String contents = FileUtils.readTextFile(file);
      if (contents != null)
      {
        com.meldelix.core.util.Log.i("SomethingApplication-CrashReporting", "Combined is: " + contents);
        // Lines before the last '|' are breadcrumbs, the rest is the exception message
        int i = Math.max(0, contents.lastIndexOf("|"));
        String str = contents.substring(i);
        String breadcrumbs = contents.substring(0, i);
        while (!breadcrumbs.isEmpty())
        {
          i = breadcrumbs.indexOf('\n');
          if (i == -1)
          {
            ErrorReporter.log(breadcrumbs);
            breadcrumbs = "";
          }
          else if (i == 0)
          {
            breadcrumbs = breadcrumbs.substring(i + 1);
          }
          else if (i > 0)
          {
            ErrorReporter.log(breadcrumbs.substring(0, i));
            breadcrumbs = breadcrumbs.substring(i + 1);
          }
        }
        com.meldelix.core.util.Log.i("SomethingApplication-CrashReporting", "Parsing Complete");
        ErrorReporter.logException(new RuntimeException(str));
        com.meldelix.core.util.Log.i("SomethingApplication-CrashReporting", "Crashlytics.logException done!");
        com.meldelix.core.util.Log.i("SomethingApplication-CrashReporting", "CrashApp done!");
      }
    }
  }
}
