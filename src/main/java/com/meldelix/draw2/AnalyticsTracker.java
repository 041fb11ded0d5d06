package com.meldelix.draw2;

import com.squareup.otto.Subscribe;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.meldelix.api.Track;
import com.meldelix.api.TrackConstants$PerfMetric;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.UuidManager;
import com.meldelix.draw2.activity.IndividualChatActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMNumericPropertyProvider;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.installtracker.InstallTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that gathers page timing, counters and perf timings, and holds log calls in
 * pendingLogs until loggedIn is set.
 */
public class AnalyticsTracker
{
  private static int sequenceCounter;
  private static AnalyticsTracker instance = null;
  private static List<AnalyticsAction> pendingLogs;
  private static List<PendingPerfEvent> pendingPerfEvents;
  private static Map<String, Long> viewTimeByPage;
  private static Map<String, Long> viewTimeByParent;
  private static Map<String, Long> eventStartTimes;
  private static Map<String, Number> numericCounters;
  private static Map<String, String> classAliases;
  static String[] dimensionKeys = { "kingdom", "phylum", "class" };
  private final String logTag = AnalyticsTracker.class.getSimpleName();
  private long pageStartMillis;
  private long parentStartMillis;
  private long sessionStartMillis;
  private int turnCountBaseline;
  private String packageName;
  private String appVersion;
  private Timer sessionTimer;
  long visitIntervalMillis = 2000L;
  private boolean skuLogged = false;
  private SocialUtil.SNID socialNetworkId;
  private boolean turnsSynced = false;
  private boolean loggedIn = false;
  private final String appId = SomethingApplication.getAppId();

  private String currentPage;
  private String currentParent;
  private String previousPage;
  private String previousParent;
  private String screenName;

  private AnalyticsTracker()
  {
    InstallTracker.getInstance(SomethingApplication.getAppContext()).setAppId(this.appId);

    this.currentPage = "";
    this.currentParent = "";
    this.previousPage = "";
    this.previousParent = "";
    long l = System.currentTimeMillis();
    this.sessionStartMillis = l;
    this.parentStartMillis = l;
    this.pageStartMillis = l;

    // The static collections are replaced each time an instance is built, so anything queued
    // before getInstance first runs is dropped.
    pendingLogs = new ArrayList<AnalyticsAction>();
    pendingPerfEvents = new ArrayList<PendingPerfEvent>();
    numericCounters = new HashMap<String, Number>();
    classAliases = new HashMap<String, String>();
    eventStartTimes = new HashMap<String, Long>();
    viewTimeByPage = new HashMap<String, Long>();
    viewTimeByParent = new HashMap<String, Long>();
    this.packageName = SomethingApplication.getInstance().getPackageName();
    try
    {
      // If the package lookup throws, appVersion is set to "Unknown" and later visit and perf
      // payloads carry that text.
      PackageInfo localPackageInfo = SomethingApplication.getInstance().getPackageManager().getPackageInfo(SomethingApplication.getInstance().getPackageName(), 0);
      this.appVersion = localPackageInfo.versionName;
    }
    catch (Exception localException)
    {
      this.appVersion = "Unknown";
    }
    SomethingApplication.getEventBus().register(this);
  }

  /**
   * Not synchronized, so two threads calling this at the same moment could each build an instance.
   */
  public static AnalyticsTracker getInstance()
  {
    if (instance != null)
    {
      return instance;
    }

    instance = new AnalyticsTracker();
    return instance;
  }

  public void switchSocialNetwork(SocialUtil.SNID paramSNID)
  {
    this.socialNetworkId = paramSNID;
    Track localTrack = Track.getSharedInstance(SomethingApplication.getAppContext(), SomethingApplication.getAppId(), paramSNID);

    // The session is only switched when the tracked network differs.
    if ((localTrack.getSocialNetworkId().equals(paramSNID)) || (!localTrack.switchSession(SomethingApplication.getAppContext(), paramSNID)));
    // loggedIn is set here and nowhere else in this class, so every queued log waits until a
    // social network is chosen.
    if (!this.loggedIn)
    {
      this.loggedIn = true;
      logAssociation("device_login", AppCredentials.SHARED_INSTANCE.getUserId());
    }

    // The listener ignores both success and error, so failed sends are neither retried nor
    // reported.
    localTrack.setTrackListener(new NoOpTrackListener(this));
    if (this.loggedIn)
      flushPerfEvents();
  }

  public String getAppVersion()
  {
    return this.appVersion;
  }

  /**
   * Replays queued actions once a session is ready, but only after login; the list is then cleared,
   * so a second event does not replay them again.
   */
  @Subscribe
  public void executePendingLogs(SessionReadyEvent paramSessionReadyEvent)
  {
    if (this.loggedIn)
    {
      for (AnalyticsAction localAction : pendingLogs)
      {
        localAction.execute();
      }
      pendingLogs.clear();
    }
  }

  public void reportAppLaunch()
  {
    InstallTracker.getInstance(SomethingApplication.getAppContext()).appLaunch(SomethingApplication.getAppId());
  }

  private void logDeviceLaunch()
  {
    logAssociation("device_launch", AppCredentials.SHARED_INSTANCE.getUserId());

    Track localTrack = Track.getSharedInstance();
    localTrack.logInstall("", new JSONObject());
  }

  public void logDeviceLogin()
  {
    logAssociation("device_login", AppCredentials.SHARED_INSTANCE.getUserId());

    Track localTrack = Track.getSharedInstance();
    JSONObject localJSONObject = new JSONObject();
    localTrack.logAssociate("playerId", AppCredentials.SHARED_INSTANCE.getUserId(), localJSONObject);

    // getSession is assumed non-null for the anonymous network; its ids become the phylum and
    // class of the device mapping.
    UserSession localUserSession = UserSessionManager.getInitializedInstance().getSession(SocialUtil.SNID.Anonymous);
    localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("phylum", localUserSession.mSnId);
      localJSONObject.put("class", localUserSession.mUserId);
    }
    catch (JSONException localJSONException)
    {
    }
    Track.getSharedInstance().logAssociate("snuid_device_mapping", "", localJSONObject);
    logDeviceLaunch();
    logVisitAndScheduleTimer();
  }

  public void remapSocialNetwork()
  {
    logNetworkMap(this.socialNetworkId, AppCredentials.SHARED_INSTANCE.getUserId());
  }

  public void logNetworkMap(SocialUtil.SNID paramSNID, String paramString)
  {
    InstallTracker.getInstance(SomethingApplication.getAppContext()).networkMap(SomethingApplication.getAppId(), paramSNID.toString(), paramString);
  }

  public void logFtueComplete()
  {
    if ((this.socialNetworkId == null) || (AppCredentials.SHARED_INSTANCE.getUserId() == null))
      return;
    InstallTracker.getInstance(SomethingApplication.getAppContext()).ftueComplete(SomethingApplication.getAppId(), this.socialNetworkId.toString(), AppCredentials.SHARED_INSTANCE.getUserId());
  }

  public synchronized void installCrashHandler()
  {
    Thread.UncaughtExceptionHandler localUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, localUncaughtExceptionHandler));
  }

  public void setScreenName(String paramString)
  {
    this.screenName = paramString;
  }

  /**
   * A null parent or page counts as "", so switching from null to "" changes nothing; time is
   * credited to the old parent and page before they change.
   */
  public void setPage(String paramString1, String paramString2)
  {
    String str1;
    if (paramString1 == null)
      str1 = "";
    else
      str1 = paramString1;
    String str2 = paramString2;
    if (str2 == null)
      str2 = "";
    if ((!str1.equals(this.currentParent)) || (!str2.equals(this.currentPage)))
    {
      accumulateViewTime(true, true);
      this.previousParent = this.currentParent;
      this.previousPage = this.currentPage;
      this.currentParent = str1 == null ? "" : str1;
      this.currentPage = str2 == null ? "" : str2;
    }
  }

  public String getCurrentPage()
  {
    return this.currentPage;
  }

  /**
   * Only the page timer is credited; the parent keeps running until setPage or session end.
   */
  public void setCurrentPage(String paramString)
  {
    if (paramString == null)
      paramString = "";
    if (!paramString.equals(this.currentPage))
    {
      accumulateViewTime(false, true);
      this.previousPage = this.currentPage;
      this.currentPage = paramString == null ? "" : paramString;
    }
  }

  /**
   * First flag credits the parent, second the page. Elapsed time since the last mark is added and
   * the mark is reset. Example: a page mark at 1000 ms with 4000 ms now adds 3000 ms.
   */
  private void accumulateViewTime(boolean paramBoolean1, boolean paramBoolean2)
  {
    long l1 = System.currentTimeMillis();
    long l2;
    long l3;
    if (paramBoolean2)
    {
      l2 = 0L;
      Long localLong3 = viewTimeByPage.get(this.currentPage);
      if (localLong3 != null)
        l2 = localLong3.longValue();
      l3 = l2 + (l1 - this.pageStartMillis);
      viewTimeByPage.put(this.currentPage, Long.valueOf(l3));
      this.pageStartMillis = l1;
    }
    if (paramBoolean1)
    {
      l2 = 0L;
      Long localLong2 = viewTimeByParent.get(this.currentParent);
      if (localLong2 != null)
        l2 = localLong2.longValue();
      l3 = l2 + (l1 - this.parentStartMillis);
      viewTimeByParent.put(this.currentParent, Long.valueOf(l3));
      this.parentStartMillis = l1;
    }
  }

  public void logFlow(String[] paramArrayOfString)
  {
    logFlowCounted(paramArrayOfString, 1);
  }

  public void logFlowSimple(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    logFlowAt(paramString1, paramString2, paramString3, paramString4, 1);
  }

  public void logFlowCounted(String[] paramArrayOfString, int paramInt)
  {
    logCount2("flows", paramArrayOfString, this.screenName, paramInt);
  }

  public void logFlowAt(String paramString1, String paramString2, String paramString3, String paramString4, int paramInt)
  {
    String[] arrayOfString = new String[4];
    arrayOfString[0] = paramString1;
    arrayOfString[1] = paramString2;
    arrayOfString[2] = paramString3;
    arrayOfString[3] = paramString4;
    logCount2("flows", arrayOfString, this.screenName, paramInt);
  }

  public void logGameAction(String[] paramArrayOfString, int paramInt)
  {
    logCount2("game_action", paramArrayOfString, this.screenName, paramInt);
  }

  public void syncMatchTurns()
  {
    if (!this.turnsSynced)
    {
      if (!this.loggedIn)
      {
        pendingLogs.add(new LogGameStatsTask());
      }
      else
      {
        SMMatchListModel localSMMatchListModel = SomethingApplication.getDataManager().getMatchListModel();
        logTurnAges(localSMMatchListModel.getMyTurns());
        logTurnAges(localSMMatchListModel.getTheirTurns());
        this.turnsSynced = true;
      }
    }
  }

  private void logTurnAges(List<SMMatchVO> paramList)
  {
    for (SMMatchVO localSMMatchVO : paramList)
    {
      // Minutes since the match was last modified; a clock behind the server gives a negative
      // value, and that match is skipped.
      long l = (System.currentTimeMillis() - localSMMatchVO.getModTimestamp()) / 1000L / 60L;
      if (l >= 0L)
      {
        JSONObject localJSONObject = new JSONObject();
        try
        {
          localJSONObject.put("kingdom", truncateValue("my_turn"));
          localJSONObject.put("phylum", truncateValue("minutes_since_last_move"));
          localJSONObject.put("attribute", truncateValue(localSMMatchVO.getMatchId()));
          localJSONObject.put("value", l);
        }
        catch (JSONException localJSONException)
        {
        }
        Track.getSharedInstance().logCount("game_stats", localJSONObject);
      }
    }
  }

  /**
   * The value is left out when negative, so -1 means "count without value". Only the first four
   * args fill phylum to genus; any more are ignored.
   */
  public void logCount2(String paramString1, String[] paramArrayOfString, String paramString2, long paramLong)
  {
    if (!this.loggedIn)
    {
      pendingLogs.add(new LogActionTask(paramString1, paramArrayOfString, paramString2, paramLong));
      return;
    }

    JSONObject localJSONObject = new JSONObject();
    String str1 = normalizeKey(this.currentParent);
    String str2 = normalizeKey(this.currentPage);
    try
    {
      // kingdom combines parent and page, normalized, joined as "parent_page".
      localJSONObject.put("kingdom", str1 + "_" + str2);

      String[] arrayOfString = { "phylum", "class", "family", "genus" };
      for (int i = 0; i < Math.min(paramArrayOfString.length, arrayOfString.length); i++)
      {
        String str4 = truncateValue(paramArrayOfString[i]);
        localJSONObject.put(arrayOfString[i], str4);
      }
      str1 = normalizeKey(this.previousParent);
      str2 = normalizeKey(this.previousPage);
      // If fewer than four args are given, genus falls back to the previous parent_page.
      if (localJSONObject.opt("genus") == null)
        localJSONObject.put("genus", str1 + "_" + str2);
      if ((paramString2 != null) && (!paramString2.isEmpty()))
        localJSONObject.put("attribute", paramString2);
      if (paramLong >= 0L)
        localJSONObject.put("value", paramLong);
    }
    catch (JSONException localJSONException)
    {
    }

    Track.getSharedInstance().logCount(paramString1, localJSONObject);
  }

  /**
   * Stops rescheduling once the interval reaches one hour. Each timer run multiplies it by 5, so
   * visits come at 2 s, 10 s, 50 s, 250 s, 1250 s, then stop.
   */
  final void logVisitAndScheduleTimer()
  {
    if (this.visitIntervalMillis >= 3600000L)
    {
      return;
    }

    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("kingdom", this.appVersion);
      localJSONObject.put("class", Build.MODEL);
      localJSONObject.put("family", Build.VERSION.RELEASE);
    }
    catch (JSONException localJSONException1)
    {
    }
    Track.getSharedInstance().logVisit(localJSONObject);
    if (!this.skuLogged)
    {
      logCountEvent("sku", new String[] { this.appVersion, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE }, -1L);
      this.skuLogged = true;
    }

    // A single Timer is reused; onSessionEnd cancels it and sets it to null so a fresh one is
    // built next session.
    if (this.sessionTimer == null)
      this.sessionTimer = new Timer();
    this.sessionTimer.schedule(new SessionTimerTask(this), this.visitIntervalMillis);
  }

  public void logException(String[] paramArrayOfString)
  {
    logCountEvent("exception", paramArrayOfString, 1L);
  }

  public void logEconomy2(String paramString1, long paramLong, String paramString2)
  {
    if (!this.loggedIn)
    {
      pendingLogs.add(new EconomyLogEvent(paramString1, paramLong, paramString2));
      return;
    }
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("kingdom", truncateValue("coupon"));
      localJSONObject.put("family", truncateValue(paramString2));
    }
    catch (JSONException localJSONException)
    {
    }
    // The amount is sent as a string through concatenation.
    Track.getSharedInstance().logEconomy(paramLong + "", paramString1, localJSONObject);
  }

  public void logCountEvent(String paramString, String[] paramArrayOfString, long paramLong)
  {
    logCountAttributed(paramString, paramArrayOfString, null, paramLong);
  }

  public void logCountAttributed(String paramString1, String[] paramArrayOfString, String paramString2, long paramLong)
  {
    if (!this.loggedIn)
    {
      // The attribute argument is not queued, so a replayed call loses it.
      pendingLogs.add(new AnalyticsActionCountTask(paramString1, paramArrayOfString, paramLong));
      return;
    }
    JSONObject localJSONObject = new JSONObject();
    String[] arrayOfString = { "kingdom", "phylum", "class", "family", "genus" };
    try
    {
      for (int i = 0; i < Math.min(paramArrayOfString.length, arrayOfString.length); i++)
        if (paramArrayOfString[i] != null)
        {
          String str1 = paramArrayOfString[i];
          String str2 = arrayOfString[i];
          String str3 = truncateValue(str1);
          localJSONObject.put(str2, str3);
        }
      if (paramLong >= 0L)
        localJSONObject.put("value", paramLong);
      if ((paramString2 != null) && (!paramString2.isEmpty()))
        localJSONObject.put("attribute", paramString2);
    }
    catch (JSONException localJSONException)
    {
    }
    Track.getSharedInstance().logCount(paramString1, localJSONObject);
  }

  public void logAssociation(String paramString1, String paramString2)
  {
    // A missing user id becomes "-" plus a random int, so each call without an id gets a different
    // value.
    if (paramString2 == null)
      paramString2 = "-" + Integer.valueOf(new Random().nextInt()).toString();

    if (!this.loggedIn)
    {
      pendingLogs.add(new LogAssociationTask(paramString1, paramString2));
      return;
    }

    String str1 = SomethingApplication.getInstance().getPackageName();
    String str2 = Build.VERSION.RELEASE;
    String str3 = Build.MODEL;
    String str4 = UuidManager.getUuid(SomethingApplication.getAppContext());
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("kingdom", str1);
      localJSONObject.put("phylum", str2);
      localJSONObject.put("class", str3);
    }
    catch (JSONException localJSONException)
    {
    }
    Track.getSharedInstance().logAssociate(paramString1, str4, localJSONObject);
  }

  // Strings and integers are cut to 45 characters; anything else becomes empty.
  private String truncateValue(Object paramObject)
  {
    if (paramObject != null)
    {
      if (paramObject instanceof String)
        return ((String)paramObject).length() > 45 ? ((String)paramObject).substring(0, 45) : (String)paramObject;
      if (paramObject instanceof Integer)
        return paramObject.toString().length() > 45 ? paramObject.toString().substring(0, 45) : paramObject.toString();
    }
    return "";
  }

  public void logCountSimple(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, int paramInt)
  {
    String[] arrayOfString = new String[5];
    arrayOfString[0] = paramString2;
    arrayOfString[1] = paramString3;
    arrayOfString[2] = paramString4;
    arrayOfString[3] = paramString5;
    arrayOfString[4] = paramString6;
    logCountEvent(paramString1, arrayOfString, paramInt);
  }

  public void logCountFull(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, int paramInt)
  {
    String[] arrayOfString = new String[5];
    arrayOfString[0] = paramString2;
    arrayOfString[1] = paramString3;
    arrayOfString[2] = paramString4;
    arrayOfString[3] = paramString5;
    arrayOfString[4] = paramString6;
    logCountAttributed(paramString1, arrayOfString, paramString7, paramInt);
  }

  public void logLanguage2(String paramString)
  {
    Track.getSharedInstance().logLanguage(paramString, null);
  }

  /**
   * An alias replaces the name before "ViewController" and "SM" are stripped and it is lowercased.
   * A null name throws.
   */
  private String normalizeKey(String paramString)
  {
    if (classAliases.get(paramString) != null)
      paramString = (String)classAliases.get(paramString);
    return paramString.replaceAll("ViewController", "").replaceAll("SM", "").toLowerCase();
  }

  /**
   * The returned id is also the timer key, as a decimal string; it pairs with queuePerfEventById.
   */
  public int nextEventId()
  {
    synchronized(this)
    {
      int i = sequenceCounter;
      sequenceCounter = i + 1;
      String str = Integer.valueOf(i).toString();
      recordEventStart(str);
      return i;
    }
  }

  public void recordEventStart(String paramString)
  {
    synchronized(this)
    {
      eventStartTimes.put(paramString, Long.valueOf(System.currentTimeMillis()));
      return;
    }
  }

  public void logPerfPath(String paramString)
  {
    String[] arrayOfString = paramString.split("/");
    queuePerfEvent(paramString, arrayOfString);
  }

  /**
   * A missing or negative start gives -9999, and the event is dropped. A matched start is removed,
   * so each timing is reported once.
   */
  public void queuePerfEvent(String paramString, String[] paramArrayOfString)
  {
    synchronized(this)
    {
      long l = elapsedSince(paramString);
      if (l < 0)
        return;
      eventStartTimes.remove(paramString);
      pendingPerfEvents.add(new PendingPerfEvent(this, paramArrayOfString, l));
    }
    // loggedIn is read outside the lock; if it is false the event stays queued until
    // switchSocialNetwork flushes.
    if (this.loggedIn)
    {
      new PerfFlushThread(this).start();
    }
  }

  public void queuePerfEventById(int paramInt, String[] paramArrayOfString)
  {
    synchronized(this)
    {
      String str = Integer.valueOf(paramInt).toString();
      long l = elapsedSince(str);
      if (l < 0)
        return;
      eventStartTimes.remove(str);
      pendingPerfEvents.add(new PendingPerfEvent(this, paramArrayOfString, l));
    }
    if (this.loggedIn)
    {
      new SecondaryPerfFlushThread(this).start();
    }
  }

  /**
   * Not synchronized, unlike the other methods that change eventStartTimes.
   */
  public void clearEventStart(String paramString)
  {
    eventStartTimes.remove(paramString);
  }

  /**
   * Runs on worker threads and holds the lock. A JSON error returns before clear, so that batch is
   * sent again next flush.
   */
  final void flushPerfEvents()
  {
    synchronized(this)
    {
      for(PendingPerfEvent localPendingPerfEvent : pendingPerfEvents)
      {
        String[] arrayOfString = localPendingPerfEvent.getArgs();
        long startMillis = localPendingPerfEvent.getStartMillis();
        if ((arrayOfString != null) && (arrayOfString.length != 0))
        {
          JSONObject localJSONObject = new JSONObject();
          try
          {
            // This field holds a duration in ms from elapsedSince, not a start time.
            localJSONObject.put("value", startMillis);
            // Only the first three args are used. Missing phylum or class default to the OS
            // release and device model.
            for (int i = 0; i < Math.min(arrayOfString.length, dimensionKeys.length); i++)
            {
              String str2 = arrayOfString[i];
              String str3 = dimensionKeys[i];
              String str4 = truncateValue(str2);
              localJSONObject.put(str3, str4);
            }
            if (!localJSONObject.has("phylum"))
              localJSONObject.put("phylum", Build.VERSION.RELEASE);
            if (!localJSONObject.has("class"))
              localJSONObject.put("class", Build.MODEL);
            localJSONObject.put("family", this.packageName);
            localJSONObject.put("genus", this.appVersion);
          }
          catch (JSONException localJSONException)
          {
            return;
          }
          Track.getSharedInstance().logPerf(TrackConstants$PerfMetric.timing, localJSONObject);
        }
      }
      pendingPerfEvents.clear();
    }
  }

  private long elapsedSince(String paramString)
  {
    Long localLong = eventStartTimes.get(paramString);
    if ((localLong == null) || (localLong.longValue() < 0L))
    {
      return -9999L;
    }
    return System.currentTimeMillis() - localLong.longValue();
  }

  /**
   * The start marks are reset after the visit log, so the session length counts from here. Counter
   * baselines come from the provider so onSessionEnd can log deltas.
   */
  public void onSessionStart()
  {
    logVisitAndScheduleTimer();

    Track.getSharedInstance().logVisit(new JSONObject());
    logCountEvent("session", new String[] { "started" }, 1L);
    long l = System.currentTimeMillis();
    this.sessionStartMillis = l;
    this.pageStartMillis = l;
    this.parentStartMillis = l;
    viewTimeByPage = new HashMap<String, Long>();
    viewTimeByParent = new HashMap<String, Long>();
    numericCounters.clear();

    SMNumericPropertyProvider localSMNumericPropertyProvider = getNumericProvider();
    if (localSMNumericPropertyProvider != null)
    {
      Integer localInteger = 0;
      Iterator<String> localIterator = this.getCounterKeys().iterator();
      while (localIterator.hasNext())
      {
        String str2 = (String)localIterator.next();
        localInteger = localSMNumericPropertyProvider.getIntForKey(str2, 0);
        numericCounters.put(str2, localInteger);
      }
    }

    Object localObject2 = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_chat);
    boolean bool = SettingsStore.getInstance().isEnabled((String)localObject2);
    logCountEvent("notification", new String[] { "game", "push_notif", "chat", bool ? "enabled" : "disabled" }, -1L);
    localObject2 = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_turn);
    bool = SettingsStore.getInstance().isEnabled((String)localObject2);
    logCountEvent("notification", new String[] { "game", "push_notif", "game", bool ? "enabled" : "disabled" }, -1L);
    localObject2 = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_feed);
    bool = SettingsStore.getInstance().isEnabled((String)localObject2);
    logCountEvent("notification", new String[] { "game", "push_notif", "gallery", bool ? "enabled" : "disabled" }, -1L);
    localObject2 = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_social);
    bool = SettingsStore.getInstance().isEnabled((String)localObject2);
    logCountEvent("notification", new String[] { "game", "push_notif", "social", bool ? "enabled" : "disabled" }, -1L);
  }

  /**
   * visitIntervalMillis goes back to 2 s so the next session starts the backoff again. Page time
   * is credited before the per-area totals are read.
   */
  public void onSessionEnd()
  {
    if (this.sessionTimer != null)
    {
      this.sessionTimer.cancel();
      this.sessionTimer = null;
    }
    this.visitIntervalMillis = 2000L;
    accumulateViewTime(true, true);
    logFlowTime("time_in_socialfeed", SocialFeedFragment.class.getSimpleName());
    logFlowTime("time_in_galleryfeed", GalleryFragment.class.getSimpleName());
    logFlowTime("time_in_matchlist", TurnsFragment.class.getSimpleName());
    logFlowTime("time_in_game", "game");
    logViewTime("time_in_chat", IndividualChatActivity.class.getSimpleName());
    // turnCountBaseline is never assigned here, so this delta is the full count.
    logCountEvent("session_stats", new String[] { "totalturns_delta" }, SomethingApplication.getDataManager().getMatchListModel().count() - this.turnCountBaseline);

    SMInventoryModel localSMInventoryModel = SomethingApplication.getDataManager().getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId());
    int i = localSMInventoryModel.getQuantityOfCurrency("soft");
    int j = localSMInventoryModel.getQuantityOfCurrency("hard");

    logCountEvent("game_stats", new String[] { "coins" }, i);
    logCountEvent("game_stats", new String[] { "stars" }, j);
    SMMatchListModel localSMMatchListModel = SomethingApplication.getDataManager().getMatchListModel();
    logCountEvent("game_stats", new String[] { "active_games", "ending" }, localSMMatchListModel.countOfMyTurn());
    SMFolloweeModel localSMFolloweeModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
    SMFollowerModel localSMFollowerModel = SomethingApplication.getDataManager().getFollowerModel(AppCredentials.SHARED_INSTANCE.getUserId());
    logCountEvent("session_stats", new String[] { "num_following" }, localSMFolloweeModel.getIdCount());
    logCountEvent("session_stats", new String[] { "num_followers" }, localSMFollowerModel.getIdCount());
    logCountEvent("session", new String[] { "ended" }, 1L);
    long l = Math.round(sessionElapsed());
    logCountEvent("session_stats", new String[] { "session_time", "total_time" }, l);

    SMNumericPropertyProvider localSMNumericPropertyProvider = getNumericProvider();
    if (localSMNumericPropertyProvider != null)
    {
      Iterator<String> localIterator = this.getCounterKeys().iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        Integer localInteger1 = localSMNumericPropertyProvider.getIntForKey(str, 0);
        // A key with no baseline uses the current value, so its delta is 0. The cast assumes the
        // baselines are Integers, as onSessionStart stores.
        Integer localNumber = (Integer)numericCounters.get(str);
        Object localObject = localNumber;
        if (localNumber == null)
          localObject = localInteger1;
        int k = localInteger1 - ((Number)localObject).intValue();
        logCountEvent("session_stats", new String[] { str.toLowerCase() }, k);
      }
    }

    this.turnsSynced = false;
  }

  private long flowTimeOf(String paramString)
  {
    Long localLong = viewTimeByParent.get(paramString);
    if (localLong != null)
      return localLong.longValue();
    return 0L;
  }

  private long viewTimeOf(String paramString)
  {
    Long localLong = viewTimeByPage.get(paramString);
    if (localLong != null)
      return localLong.longValue();
    return 0L;
  }

  private void logFlowTime(String paramString1, String paramString2)
  {
    // The value is already whole ms, so ceil and round leave it unchanged.
    long l = Math.round(Math.ceil(flowTimeOf(paramString2)));
    logCountEvent("session_stats", new String[] { paramString1 }, l);
  }

  private void logViewTime(String paramString1, String paramString2)
  {
    long l = Math.round(Math.ceil(viewTimeOf(paramString2)));
    logCountEvent("session_stats", new String[] { paramString1 }, l);
  }

  private SMNumericPropertyProvider getNumericProvider()
  {
    return SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
  }

  private List<String> getCounterKeys()
  {
    List<String> localList = new ArrayList<String>();
    localList.add("totalMatchesResigned");
    localList.add("totalMatchesOpened");
    localList.add("totalChatsSent");
    localList.add("totalChatsOpened");
    localList.add("totalTurns");
    localList.add("totalFollowees");
    // "totalFollowees" appears twice, so it gets two baselines and is logged twice.
    localList.add("totalFollowees");
    return localList;
  }

  private long sessionElapsed()
  {
    return System.currentTimeMillis() - this.sessionStartMillis;
  }
}
