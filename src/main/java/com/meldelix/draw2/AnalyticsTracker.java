/*
 * Singleton that turns app events into analytics records sent through the shared Track instance
 * and the InstallTracker SDK. Until switchSocialNetwork sets the logged-in flag, count, economy,
 * association and turn-stat calls are queued as action objects in pendingLogs. executePendingLogs
 * runs that queue when a SessionReadyEvent arrives on the event bus. Time spent on each page and
 * parent is summed into per-name totals, and onSessionEnd reports them with currency, match,
 * follower and counter deltas against a baseline taken in onSessionStart. Performance timings
 * start with recordEventStart or nextEventId, are measured and queued by queuePerfEvent, and are
 * sent by flushPerfEvents on a worker thread.
 */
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

public class AnalyticsTracker
{
  /**
   * Source of nextEventId values; it is static and starts at zero, so ids keep rising for the life
   * of the process.
   */
  private static int sequenceCounter;
  private static AnalyticsTracker instance = null;
  /**
   * Actions built while not logged in; executePendingLogs runs and clears them.
   */
  private static List<AnalyticsAction> pendingLogs;
  /**
   * Measured timings waiting for flushPerfEvents; every add and the flush synchronize on the
   * tracker.
   */
  private static List<PendingPerfEvent> pendingPerfEvents;
  /**
   * Accumulated milliseconds per page name and per parent name, filled by accumulateViewTime and
   * read at session end.
   */
  private static Map<String, Long> viewTimeByPage;
  private static Map<String, Long> viewTimeByParent;
  /**
   * Start time in ms for each open timing, keyed by a path or by the decimal string of an event
   * id.
   */
  private static Map<String, Long> eventStartTimes;
  /**
   * Counter values read at session start, used as baselines for the session_stats deltas.
   */
  private static Map<String, Number> numericCounters;
  /**
   * Optional renames that normalizeKey applies before stripping; created empty here.
   */
  private static Map<String, String> classAliases;
  /**
   * Names for the first three perf dimensions; a perf event's values beyond three are not sent.
   */
  static String[] dimensionKeys = { "kingdom", "phylum", "class" };
  private final String logTag = AnalyticsTracker.class.getSimpleName();
  /**
   * Times in ms when the current page, parent and session began; each is reset when its time is
   * credited or a session starts.
   */
  private long pageStartMillis;
  private long parentStartMillis;
  private long sessionStartMillis;
  /**
   * Subtracted from the match count to give the totalturns_delta stat.
   */
  private int turnCountBaseline;
  private String packageName;
  private String appVersion;
  private Timer sessionTimer;
  /**
   * Delay before the next visit: it starts at 2 s, each SessionTimerTask run multiplies it by 5,
   * and rescheduling stops once it reaches one hour (3 600 000 ms).
   */
  long visitIntervalMillis = 2000L;
  /**
   * Set after the first sku count, so the sku is logged once per tracker rather than once per
   * session.
   */
  private boolean skuLogged = false;
  private SocialUtil.SNID socialNetworkId;
  /**
   * Set once turn ages are logged, so syncMatchTurns reports once per session; onSessionEnd clears
   * it.
   */
  private boolean turnsSynced = false;
  /**
   * Decides between queuing and sending in every logging method; only switchSocialNetwork sets it.
   */
  private boolean loggedIn = false;
  private final String appId = SomethingApplication.getAppId();

  /**
   * Current and previous navigation names are kept non-null (empty when unset) because
   * normalizeKey calls string methods on them.
   */
  private String currentPage;
  private String currentParent;
  private String previousPage;
  private String previousParent;
  private String screenName;

  private AnalyticsTracker()
  {
    // The install SDK gets the app id before any install call is made.
    InstallTracker.getInstance(SomethingApplication.getAppContext()).setAppId(this.appId);

    this.currentPage = "";
    this.currentParent = "";
    this.previousPage = "";
    this.previousParent = "";
    long l = System.currentTimeMillis();
    this.sessionStartMillis = l;
    this.parentStartMillis = l;
    this.pageStartMillis = l;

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
      PackageInfo packageInfo = SomethingApplication.getInstance().getPackageManager().getPackageInfo(SomethingApplication.getInstance().getPackageName(), 0);
      this.appVersion = packageInfo.versionName;
    }
    catch (Exception e)
    {
      // If the version lookup fails, the literal Unknown goes into every record that carries the
      // version.
      this.appVersion = "Unknown";
    }
    SomethingApplication.getEventBus().register(this);
  }

  /**
   * Creates the tracker on the first call; later calls return the same object.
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

  /**
   * Records the active network, points Track at it, marks the tracker logged in and sends pending
   * perf timings.
   */
  public void switchSocialNetwork(SocialUtil.SNID socialNetworkId)
  {
    this.socialNetworkId = socialNetworkId;
    Track track = Track.getSharedInstance(SomethingApplication.getAppContext(), SomethingApplication.getAppId(), socialNetworkId);

    // The session is only switched when the tracked network differs.
    if ((track.getSocialNetworkId().equals(socialNetworkId)) || (!track.switchSession(SomethingApplication.getAppContext(), socialNetworkId)));
    // The flag is set before logAssociation, so that call sends at once instead of queuing; the
    // block runs only on the first switch.
    if (!this.loggedIn)
    {
      this.loggedIn = true;
      logAssociation("device_login", AppCredentials.SHARED_INSTANCE.getUserId());
    }

    // Result callbacks from Track are ignored.
    track.setTrackListener(new NoOpTrackListener(this));
    // The flag is always true at this point, so queued perf timings are flushed on the calling
    // thread; queued actions still wait for SessionReadyEvent.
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
  public void executePendingLogs(SessionReadyEvent event)
  {
    // Before login the event is ignored and the queue is kept, so another SessionReadyEvent is
    // needed to drain it.
    if (this.loggedIn)
    {
      for (AnalyticsAction action : pendingLogs)
      {
        action.execute();
      }
      pendingLogs.clear();
    }
  }

  public void reportAppLaunch()
  {
    InstallTracker.getInstance(SomethingApplication.getAppContext()).appLaunch(SomethingApplication.getAppId());
  }

  /**
   * Logs the launch association, then an install record through Track.
   */
  private void logDeviceLaunch()
  {
    logAssociation("device_launch", AppCredentials.SHARED_INSTANCE.getUserId());

    Track track = Track.getSharedInstance();
    track.logInstall("", new JSONObject());
  }

  /**
   * Sends the login association and a playerId mapping, then links the anonymous session's network
   * and user id under snuid_device_mapping, and finally logs the launch and starts the visit
   * timer. The direct Track calls here go out even before login; only the logAssociation calls are
   * queued.
   */
  public void logDeviceLogin()
  {
    logAssociation("device_login", AppCredentials.SHARED_INSTANCE.getUserId());

    Track track = Track.getSharedInstance();
    JSONObject json = new JSONObject();
    track.logAssociate("playerId", AppCredentials.SHARED_INSTANCE.getUserId(), json);

    UserSession anonymousSession = UserSessionManager.getInitializedInstance().getSession(SocialUtil.SNID.Anonymous);
    json = new JSONObject();
    try
    {
      json.put("phylum", anonymousSession.mSnId);
      json.put("class", anonymousSession.mUserId);
    }
    catch (JSONException e)
    {
    }
    Track.getSharedInstance().logAssociate("snuid_device_mapping", "", json);
    logDeviceLaunch();
    logVisitAndScheduleTimer();
  }

  public void remapSocialNetwork()
  {
    logNetworkMap(this.socialNetworkId, AppCredentials.SHARED_INSTANCE.getUserId());
  }

  public void logNetworkMap(SocialUtil.SNID socialNetworkId, String userId)
  {
    InstallTracker.getInstance(SomethingApplication.getAppContext()).networkMap(SomethingApplication.getAppId(), socialNetworkId.toString(), userId);
  }

  public void logFtueComplete()
  {
    // Skipped when no network has been chosen or there is no user id, because the SDK call sends
    // both.
    if ((this.socialNetworkId == null) || (AppCredentials.SHARED_INSTANCE.getUserId() == null))
      return;
    InstallTracker.getInstance(SomethingApplication.getAppContext()).ftueComplete(SomethingApplication.getAppId(), this.socialNetworkId.toString(), AppCredentials.SHARED_INSTANCE.getUserId());
  }

  /**
   * Wraps the current default handler, so crash handling goes on to the handler that was installed
   * before.
   */
  public synchronized void installCrashHandler()
  {
    Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, previousHandler));
  }

  public void setScreenName(String screenName)
  {
    this.screenName = screenName;
  }

  /**
   * Null names become empty. On any change, the time so far is credited to both the outgoing
   * parent and the outgoing page, and the outgoing names become the previous ones that logCount2
   * uses as the default genus. Example: moving from (home, turns) to (home, chat) still credits
   * home's time and restarts its clock.
   */
  public void setPage(String parent, String page)
  {
    String newParent;
    if (parent == null)
      newParent = "";
    else
      newParent = parent;
    String newPage = page;
    if (newPage == null)
      newPage = "";
    if ((!newParent.equals(this.currentParent)) || (!newPage.equals(this.currentPage)))
    {
      accumulateViewTime(true, true);
      this.previousParent = this.currentParent;
      this.previousPage = this.currentPage;
      this.currentParent = newParent == null ? "" : newParent;
      this.currentPage = newPage == null ? "" : newPage;
    }
  }

  public String getCurrentPage()
  {
    return this.currentPage;
  }

  /**
   * Changes only the page and credits only page time, so the parent keeps counting from its own
   * start.
   */
  public void setCurrentPage(String page)
  {
    if (page == null)
      page = "";
    if (!page.equals(this.currentPage))
    {
      accumulateViewTime(false, true);
      this.previousPage = this.currentPage;
      this.currentPage = page == null ? "" : page;
    }
  }

  /**
   * Adds the time since the last start to the running total for the current name and restarts that
   * clock. Example: page started at 1000 ms, now is 4000 ms and the stored total is 2000, so the
   * stored total becomes 5000 and pageStartMillis becomes 4000. A name seen for the first time
   * starts from 0.
   */
  private void accumulateViewTime(boolean creditParent, boolean creditPage)
  {
    long now = System.currentTimeMillis();
    long previousTotal;
    long newTotal;
    if (creditPage)
    {
      previousTotal = 0L;
      Long pageTime = viewTimeByPage.get(this.currentPage);
      if (pageTime != null)
        previousTotal = pageTime.longValue();
      newTotal = previousTotal + (now - this.pageStartMillis);
      viewTimeByPage.put(this.currentPage, Long.valueOf(newTotal));
      this.pageStartMillis = now;
    }
    if (creditParent)
    {
      previousTotal = 0L;
      Long parentTime = viewTimeByParent.get(this.currentParent);
      if (parentTime != null)
        previousTotal = parentTime.longValue();
      newTotal = previousTotal + (now - this.parentStartMillis);
      viewTimeByParent.put(this.currentParent, Long.valueOf(newTotal));
      this.parentStartMillis = now;
    }
  }

  public void logFlow(String[] properties)
  {
    logFlowCounted(properties, 1);
  }

  public void logFlowSimple(String phylum, String classValue, String family, String genus)
  {
    logFlowAt(phylum, classValue, family, genus, 1);
  }

  /**
   * The attribute is the last value passed to setScreenName; a null or empty name adds no
   * attribute.
   */
  public void logFlowCounted(String[] properties, int count)
  {
    logCount2("flows", properties, this.screenName, count);
  }

  public void logFlowAt(String phylum, String classValue, String family, String genus, int count)
  {
    String[] properties = new String[4];
    properties[0] = phylum;
    properties[1] = classValue;
    properties[2] = family;
    properties[3] = genus;
    logCount2("flows", properties, this.screenName, count);
  }

  public void logGameAction(String[] properties, int count)
  {
    logCount2("game_action", properties, this.screenName, count);
  }

  /**
   * Logs turn ages for both turn lists once per session. Before login it queues a task and leaves
   * the flag unset, so a later call after login still runs.
   */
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
        SMMatchListModel matchListModel = SomethingApplication.getDataManager().getMatchListModel();
        logTurnAges(matchListModel.getMyTurns());
        logTurnAges(matchListModel.getTheirTurns());
        this.turnsSynced = true;
      }
    }
  }

  private void logTurnAges(List<SMMatchVO> matches)
  {
    for (SMMatchVO match : matches)
    {
      // Whole minutes since the match last changed, using integer division: a match changed 150
      // 000 ms ago gives 2. Negative ages from timestamps in the future are skipped.
      long l = (System.currentTimeMillis() - match.getModTimestamp()) / 1000L / 60L;
      if (l >= 0L)
      {
        JSONObject json = new JSONObject();
        try
        {
          json.put("kingdom", truncateValue("my_turn"));
          json.put("phylum", truncateValue("minutes_since_last_move"));
          json.put("attribute", truncateValue(match.getMatchId()));
          json.put("value", l);
        }
        catch (JSONException e)
        {
        }
        Track.getSharedInstance().logCount("game_stats", json);
      }
    }
  }

  /**
   * Builds a count record. Kingdom is the normalized current parent and page joined by an
   * underscore: SMHomeViewController and SMTurns give home_turns. Up to four properties fill
   * phylum, class, family and genus, each cut to 45 characters, with nulls becoming empty and any
   * further properties ignored. A negative value leaves out the value field.
   */
  public void logCount2(String counter, String[] properties, String attribute, long value)
  {
    if (!this.loggedIn)
    {
      pendingLogs.add(new LogActionTask(counter, properties, attribute, value));
      return;
    }

    JSONObject json = new JSONObject();
    String parentKey = normalizeKey(this.currentParent);
    String pageKey = normalizeKey(this.currentPage);
    try
    {
      json.put("kingdom", parentKey + "_" + pageKey);

      String[] dimensionNames = { "phylum", "class", "family", "genus" };
      for (int i = 0; i < Math.min(properties.length, dimensionNames.length); i++)
      {
        String truncated = truncateValue(properties[i]);
        json.put(dimensionNames[i], truncated);
      }
      parentKey = normalizeKey(this.previousParent);
      pageKey = normalizeKey(this.previousPage);
      // opt returns null only when no fourth property filled genus, because truncateValue never
      // returns null; genus then names the previous parent_page pair.
      if (json.opt("genus") == null)
        json.put("genus", parentKey + "_" + pageKey);
      if ((attribute != null) && (!attribute.isEmpty()))
        json.put("attribute", attribute);
      if (value >= 0L)
        json.put("value", value);
    }
    catch (JSONException e)
    {
    }

    Track.getSharedInstance().logCount(counter, json);
  }

  /**
   * Logs a visit with version, model and OS release, logs the sku once, and schedules
   * SessionTimerTask after the current interval. With the 2 s start and the task's ×5 step, visits
   * go out at 0, 2, 12, 62 and 312 s; the run at 1562 s sees 6 250 000 ms, which is at least one
   * hour, and stops.
   */
  final void logVisitAndScheduleTimer()
  {
    if (this.visitIntervalMillis >= 3600000L)
    {
      return;
    }

    JSONObject json = new JSONObject();
    try
    {
      json.put("kingdom", this.appVersion);
      json.put("class", Build.MODEL);
      json.put("family", Build.VERSION.RELEASE);
    }
    catch (JSONException e)
    {
    }
    Track.getSharedInstance().logVisit(json);
    if (!this.skuLogged)
    {
      logCountEvent("sku", new String[] { this.appVersion, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE }, -1L);
      this.skuLogged = true;
    }

    // A cancelled Timer cannot schedule again, so onSessionEnd drops it and a new one is made
    // here.
    if (this.sessionTimer == null)
      this.sessionTimer = new Timer();
    this.sessionTimer.schedule(new SessionTimerTask(this), this.visitIntervalMillis);
  }

  public void logException(String[] properties)
  {
    logCountEvent("exception", properties, 1L);
  }

  /**
   * Sends the amount as a decimal string with its currency; kingdom is fixed to coupon, and family
   * is the given label cut to 45 characters.
   */
  public void logEconomy2(String currency, long amount, String family)
  {
    if (!this.loggedIn)
    {
      pendingLogs.add(new EconomyLogEvent(currency, amount, family));
      return;
    }
    JSONObject json = new JSONObject();
    try
    {
      json.put("kingdom", truncateValue("coupon"));
      json.put("family", truncateValue(family));
    }
    catch (JSONException e)
    {
    }
    Track.getSharedInstance().logEconomy(amount + "", currency, json);
  }

  public void logCountEvent(String counter, String[] properties, long value)
  {
    logCountAttributed(counter, properties, null, value);
  }

  /**
   * Maps up to five properties to kingdom through genus. Unlike logCount2, null entries are
   * skipped rather than written as empty. A negative value leaves out value, and a null or empty
   * attribute is left out.
   */
  public void logCountAttributed(String counter, String[] properties, String attribute, long value)
  {
    if (!this.loggedIn)
    {
      pendingLogs.add(new AnalyticsActionCountTask(counter, properties, value));
      return;
    }
    JSONObject json = new JSONObject();
    String[] dimensionNames = { "kingdom", "phylum", "class", "family", "genus" };
    try
    {
      for (int i = 0; i < Math.min(properties.length, dimensionNames.length); i++)
        if (properties[i] != null)
        {
          String property = properties[i];
          String dimension = dimensionNames[i];
          String truncated = truncateValue(property);
          json.put(dimension, truncated);
        }
      if (value >= 0L)
        json.put("value", value);
      if ((attribute != null) && (!attribute.isEmpty()))
        json.put("attribute", attribute);
    }
    catch (JSONException e)
    {
    }
    Track.getSharedInstance().logCount(counter, json);
  }

  /**
   * A null user id is replaced by a dash and a random int, such as -12345, or --42 when the int is
   * negative. When logged in, the record is keyed by the device UUID and carries package, OS
   * release and model.
   */
  public void logAssociation(String association, String userId)
  {
    if (userId == null)
      userId = "-" + Integer.valueOf(new Random().nextInt()).toString();

    if (!this.loggedIn)
    {
      pendingLogs.add(new LogAssociationTask(association, userId));
      return;
    }

    String appPackage = SomethingApplication.getInstance().getPackageName();
    String osRelease = Build.VERSION.RELEASE;
    String deviceModel = Build.MODEL;
    String uuid = UuidManager.getUuid(SomethingApplication.getAppContext());
    JSONObject json = new JSONObject();
    try
    {
      json.put("kingdom", appPackage);
      json.put("phylum", osRelease);
      json.put("class", deviceModel);
    }
    catch (JSONException e)
    {
    }
    Track.getSharedInstance().logAssociate(association, uuid, json);
  }

  // Strings and integers are cut to 45 characters; anything else becomes empty.
  private String truncateValue(Object value)
  {
    if (value != null)
    {
      if (value instanceof String)
        return ((String)value).length() > 45 ? ((String)value).substring(0, 45) : (String)value;
      if (value instanceof Integer)
        return value.toString().length() > 45 ? value.toString().substring(0, 45) : value.toString();
    }
    return "";
  }

  /**
   * Packs five dimension values into an array; logCountEvent skips any that are null.
   */
  public void logCountSimple(String counter, String kingdom, String phylum, String classValue, String family, String genus, int value)
  {
    String[] properties = new String[5];
    properties[0] = kingdom;
    properties[1] = phylum;
    properties[2] = classValue;
    properties[3] = family;
    properties[4] = genus;
    logCountEvent(counter, properties, value);
  }

  /**
   * Same as logCountSimple, but the attribute is passed through to the record.
   */
  public void logCountFull(String counter, String kingdom, String phylum, String classValue, String family, String genus, String attribute, int value)
  {
    String[] properties = new String[5];
    properties[0] = kingdom;
    properties[1] = phylum;
    properties[2] = classValue;
    properties[3] = family;
    properties[4] = genus;
    logCountAttributed(counter, properties, attribute, value);
  }

  public void logLanguage2(String language)
  {
    Track.getSharedInstance().logLanguage(language, null);
  }

  /**
   * Applies any alias, then removes every ViewController and SM substring and lowercases the rest:
   * SMTurnsViewController becomes turns. Neither pattern has regex metacharacters, so replaceAll
   * matches them literally.
   */
  private String normalizeKey(String name)
  {
    if (classAliases.get(name) != null)
      name = classAliases.get(name);
    return name.replaceAll("ViewController", "").replaceAll("SM", "").toLowerCase();
  }

  /**
   * Hands out sequential ids and starts a timing under the id's decimal string: id 7 starts key
   * "7", which queuePerfEventById(7, …) later reads. It synchronizes on the tracker, like the
   * queue methods.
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

  public void recordEventStart(String eventKey)
  {
    synchronized(this)
    {
      eventStartTimes.put(eventKey, Long.valueOf(System.currentTimeMillis()));
      return;
    }
  }

  /**
   * The full path is the timing key, so it must equal the key given to recordEventStart. Its
   * slash-separated parts become the dimensions: game/load/canvas gives kingdom game, phylum load
   * and class canvas.
   */
  public void logPerfPath(String path)
  {
    String[] properties = path.split("/");
    queuePerfEvent(path, properties);
  }

  /**
   * Measures the time since the key's start and removes the start, so a repeat call for the same
   * key is dropped, then queues the duration. An unknown key gives the -9999 sentinel and is
   * ignored. After login a worker thread flushes the queue; before login it waits for
   * switchSocialNetwork.
   */
  public void queuePerfEvent(String eventKey, String[] properties)
  {
    synchronized(this)
    {
      long l = elapsedSince(eventKey);
      if (l < 0)
        return;
      eventStartTimes.remove(eventKey);
      pendingPerfEvents.add(new PendingPerfEvent(this, properties, l));
    }
    if (this.loggedIn)
    {
      new PerfFlushThread(this).start();
    }
  }

  /**
   * Same as queuePerfEvent, but keyed by an id from nextEventId and flushed on a
   * SecondaryPerfFlushThread.
   */
  public void queuePerfEventById(int eventId, String[] properties)
  {
    synchronized(this)
    {
      String str = Integer.valueOf(eventId).toString();
      long l = elapsedSince(str);
      if (l < 0)
        return;
      eventStartTimes.remove(str);
      pendingPerfEvents.add(new PendingPerfEvent(this, properties, l));
    }
    if (this.loggedIn)
    {
      new SecondaryPerfFlushThread(this).start();
    }
  }

  /**
   * Drops a started timing, so a later queue call for that key is ignored.
   */
  public void clearEventStart(String eventKey)
  {
    eventStartTimes.remove(eventKey);
  }

  /**
   * Sends each queued timing as a perf timing record. The duration is the value, up to three
   * properties become kingdom, phylum and class, OS release and model fill phylum and class when
   * they are absent, and package and version go in as family and genus. Events with no properties
   * are not sent but are cleared with the rest.
   */
  final void flushPerfEvents()
  {
    synchronized(this)
    {
      for(PendingPerfEvent event : pendingPerfEvents)
      {
        String[] properties = event.getArgs();
        long startMillis = event.getStartMillis();
        if ((properties != null) && (properties.length != 0))
        {
          JSONObject json = new JSONObject();
          try
          {
            json.put("value", startMillis);
            for (int i = 0; i < Math.min(properties.length, dimensionKeys.length); i++)
            {
              String property = properties[i];
              String dimension = dimensionKeys[i];
              String truncated = truncateValue(property);
              json.put(dimension, truncated);
            }
            if (!json.has("phylum"))
              json.put("phylum", Build.VERSION.RELEASE);
            if (!json.has("class"))
              json.put("class", Build.MODEL);
            json.put("family", this.packageName);
            json.put("genus", this.appVersion);
          }
          catch (JSONException e)
          {
            return;
          }
          Track.getSharedInstance().logPerf(TrackConstants$PerfMetric.timing, json);
        }
      }
      pendingPerfEvents.clear();
    }
  }

  /**
   * -9999 marks a missing or negative start; callers treat any negative result as "no timing".
   */
  private long elapsedSince(String eventKey)
  {
    Long startMillis = eventStartTimes.get(eventKey);
    if ((startMillis == null) || (startMillis.longValue() < 0L))
    {
      return -9999L;
    }
    return System.currentTimeMillis() - startMillis.longValue();
  }

  /**
   * Starts visit logging, logs session started, and restarts all clocks and view-time totals. It
   * then records each counter key's current value as the baseline for onSessionEnd. Each
   * notification setting is logged with value -1, so its record has no value field, only the
   * enabled or disabled state.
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

    SMNumericPropertyProvider provider = getNumericProvider();
    if (provider != null)
    {
      // The provider's default of 0 is the baseline for a key it does not have.
      Integer value = 0;
      Iterator<String> iterator = this.getCounterKeys().iterator();
      while (iterator.hasNext())
      {
        String key = iterator.next();
        value = provider.getIntForKey(key, 0);
        numericCounters.put(key, value);
      }
    }

    Object settingKey = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_chat);
    boolean enabled = SettingsStore.getInstance().isEnabled((String)settingKey);
    logCountEvent("notification", new String[] { "game", "push_notif", "chat", enabled ? "enabled" : "disabled" }, -1L);
    settingKey = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_turn);
    enabled = SettingsStore.getInstance().isEnabled((String)settingKey);
    logCountEvent("notification", new String[] { "game", "push_notif", "game", enabled ? "enabled" : "disabled" }, -1L);
    settingKey = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_feed);
    enabled = SettingsStore.getInstance().isEnabled((String)settingKey);
    logCountEvent("notification", new String[] { "game", "push_notif", "gallery", enabled ? "enabled" : "disabled" }, -1L);
    settingKey = SomethingApplication.getAppContext().getResources().getString(R.string.settings_key_alerts_social);
    enabled = SettingsStore.getInstance().isEnabled((String)settingKey);
    logCountEvent("notification", new String[] { "game", "push_notif", "social", enabled ? "enabled" : "disabled" }, -1L);
  }

  /**
   * Stops visit logging and resets its interval, then reports per-area time, turn delta, currency,
   * active games, follow counts, session length and counter deltas. Deltas compare against the
   * onSessionStart baseline: totalTurns of 40 at start and 43 now logs 3, and a key with no
   * baseline logs 0. turnsSynced is cleared so the next session logs turn ages again.
   */
  public void onSessionEnd()
  {
    if (this.sessionTimer != null)
    {
      this.sessionTimer.cancel();
      this.sessionTimer = null;
    }
    this.visitIntervalMillis = 2000L;
    // Must run before the time stats below, so the current page and parent include the interval
    // still running.
    accumulateViewTime(true, true);
    logFlowTime("time_in_socialfeed", SocialFeedFragment.class.getSimpleName());
    logFlowTime("time_in_galleryfeed", GalleryFragment.class.getSimpleName());
    logFlowTime("time_in_matchlist", TurnsFragment.class.getSimpleName());
    logFlowTime("time_in_game", "game");
    logViewTime("time_in_chat", IndividualChatActivity.class.getSimpleName());
    logCountEvent("session_stats", new String[] { "totalturns_delta" }, SomethingApplication.getDataManager().getMatchListModel().count() - this.turnCountBaseline);

    SMInventoryModel inventory = SomethingApplication.getDataManager().getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId());
    // Soft and hard currency quantities are reported as coins and stars.
    int i = inventory.getQuantityOfCurrency("soft");
    int j = inventory.getQuantityOfCurrency("hard");

    logCountEvent("game_stats", new String[] { "coins" }, i);
    logCountEvent("game_stats", new String[] { "stars" }, j);
    SMMatchListModel matchListModel = SomethingApplication.getDataManager().getMatchListModel();
    logCountEvent("game_stats", new String[] { "active_games", "ending" }, matchListModel.countOfMyTurn());
    SMFolloweeModel followees = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
    SMFollowerModel followers = SomethingApplication.getDataManager().getFollowerModel(AppCredentials.SHARED_INSTANCE.getUserId());
    logCountEvent("session_stats", new String[] { "num_following" }, followees.getIdCount());
    logCountEvent("session_stats", new String[] { "num_followers" }, followers.getIdCount());
    logCountEvent("session", new String[] { "ended" }, 1L);
    long l = Math.round(sessionElapsed());
    logCountEvent("session_stats", new String[] { "session_time", "total_time" }, l);

    SMNumericPropertyProvider provider = getNumericProvider();
    if (provider != null)
    {
      Iterator<String> iterator = this.getCounterKeys().iterator();
      while (iterator.hasNext())
      {
        String str = iterator.next();
        Integer current = provider.getIntForKey(str, 0);
        Integer baseline = (Integer)numericCounters.get(str);
        Object baselineValue = baseline;
        if (baseline == null)
          baselineValue = current;
        int k = current - ((Number)baselineValue).intValue();
        logCountEvent("session_stats", new String[] { str.toLowerCase() }, k);
      }
    }

    this.turnsSynced = false;
  }

  /**
   * Total in ms for the name; a name never visited gives 0.
   */
  private long flowTimeOf(String parent)
  {
    Long time = viewTimeByParent.get(parent);
    if (time != null)
      return time.longValue();
    return 0L;
  }

  private long viewTimeOf(String page)
  {
    Long time = viewTimeByPage.get(page);
    if (time != null)
      return time.longValue();
    return 0L;
  }

  /**
   * Reports a parent's total ms for the session under the given stat name.
   */
  private void logFlowTime(String statName, String parent)
  {
    long l = Math.round(Math.ceil(flowTimeOf(parent)));
    logCountEvent("session_stats", new String[] { statName }, l);
  }

  private void logViewTime(String statName, String page)
  {
    long l = Math.round(Math.ceil(viewTimeOf(page)));
    logCountEvent("session_stats", new String[] { statName }, l);
  }

  /**
   * User properties model for the current user; a null result skips both the baseline snapshot and
   * the deltas.
   */
  private SMNumericPropertyProvider getNumericProvider()
  {
    return SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
  }

  /**
   * Counter keys read at session start and end; each is logged in lower case, so totalTurns logs
   * as totalturns.
   */
  private List<String> getCounterKeys()
  {
    List<String> keys = new ArrayList<String>();
    keys.add("totalMatchesResigned");
    keys.add("totalMatchesOpened");
    keys.add("totalChatsSent");
    keys.add("totalChatsOpened");
    keys.add("totalTurns");
    keys.add("totalFollowees");
    keys.add("totalFollowees");
    return keys;
  }

  /**
   * Milliseconds since the last onSessionStart, or since construction if no session has started.
   */
  private long sessionElapsed()
  {
    return System.currentTimeMillis() - this.sessionStartMillis;
  }
}
