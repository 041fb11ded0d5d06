/*
 * Builds and maintains one mixed list for the main feed: filtered social feed items from the
 * social feed model, interleaved with matches, daily guess and draw items, promos, a
 * recommended-follows marker string and the current guess challenge. getFeedItemList rebuilds the
 * whole list from the backing models that setModels fetches. Each apply or add step first strips
 * its own kind of entry and then reinserts it, so a step can be rerun alone. Event-bus subscribers
 * patch the list in place when matches, promos, daily items, reports or deletions change, and
 * several of them post a FeedUpdateEvent.
 */
package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.AppModelRegistry;
import com.meldelix.draw2.DailyItemsExpiredEvent;
import com.meldelix.draw2.FeedItemRemovedEvent;
import com.meldelix.draw2.FeedItemRequest;
import com.meldelix.draw2.FeedUpdateEvent;
import com.meldelix.draw2.GuessChallengeCompletedEvent;
import com.meldelix.draw2.MatchListRefreshEvent;
import com.meldelix.draw2.MatchRemovedEvent;
import com.meldelix.draw2.PromoScheduler;
import com.meldelix.draw2.PromosLoadedEvent;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.activity.RecommendedFollowsActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventReportItem;
import com.meldelix.draw2.event.share.SMShareEventDeleted;
import com.meldelix.draw2.model.ISMModel;
import com.meldelix.draw2.model.LoadMoreItemsCallback;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.RefreshableCallback;
import com.meldelix.draw2.model.SMRefreshable;
import com.meldelix.draw2.model.daily.DSDailyContentModel;
import com.meldelix.draw2.model.daily.DSDailyItem;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;
import com.meldelix.draw2.model.guess.DSGuessChallengeModel;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.promos.SMPromoVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SMAggregatedFeedModel implements ISMModel, SMRefreshable
{
  private static final String LOG_TAG = SMAggregatedFeedModel.class.getSimpleName();

  /**
   * Source of the three daily items; null after clear() until setModels fetches it again.
   */
  private DSDailyContentModel   dailyContent;
  /**
   * Holds SMFeedItemVO, SMMatchVO, DSDailyItem, SMPromoVO and DSGuessChallengeItemVO entries plus
   * one marker String, and doubles as the lock object.
   */
  List<Object>      feedItemList = new ArrayList<Object>();

  private SMSocialFeedModel feedModel;
  private SMMatchListModel matchModel;
  private DSGuessChallengeModel guessChallengeModel;

  /**
   * Latest promos from PromoScheduler, replaced under their own lock in promotionsRefreshed.
   */
  private final List<SMPromoVO> promos = new ArrayList<SMPromoVO>();
  /**
   * Staging buffer that is filled just before applyDailyGuessAndDrawToFeed, which inserts its
   * contents and then empties it.
   */
  private final List<DSDailyItem> dailyItems = new ArrayList<DSDailyItem>();

  /**
   * Models are resolved and the list is built before registering on the bus, so no handler runs
   * against an unbuilt list.
   */
  public SMAggregatedFeedModel()
  {
    setModels();
    getInitialItems();
    SomethingApplication.getEventBus().register(this);
  }

  /**
   * Model references are nulled rather than kept; the refresh paths call setModels, which fetches
   * them from the registry again.
   */
  @Override
  public void clear()
  {
    feedItemList.clear();
    promos.clear();
    dailyContent = null;
    feedModel = null;
    matchModel = null;
    guessChallengeModel = null;
  }

  public void setFeedModel(SMSocialFeedModel model)
  {
    this.feedModel = model;
  }

  public List<Object> getInitialItems()
  {
    return getFeedItemList(true);
  }

  /**
   * Returns the live list, so callers see later in-place changes.
   */
  public List<? super PersistentVO> getFeedItems()
  {
    return feedItemList;
  }

  /**
   * Only null references are fetched, so a model injected through setFeedModel is kept. The social
   * feed is looked up by the current user's id.
   */
  private void setModels()
  {
    AppModelRegistry modelRegistry = SomethingApplication.getDataManager();

    if (feedModel == null) {
      feedModel = modelRegistry.getSocialFeedModel(AppCredentials.SHARED_INSTANCE.getUserId());
    }
    if(matchModel == null) {
      matchModel = modelRegistry.getMatchListModel();
    }
    if(dailyContent == null) {
      dailyContent = modelRegistry.getDailyContentModel();
    }
    if(guessChallengeModel == null) {
      guessChallengeModel = modelRegistry.getGuessChallengeModel();
    }
  }

  /**
   * On success the mixed list is fully rebuilt before the caller is told, so the caller reads the
   * new layout; the items forwarded are the raw, unfiltered ones.
   */
  @Override
  public void getFreshItems(boolean fullRefresh, final RefreshableCallback callback)
  {
    setModels();

    feedModel.refresh(fullRefresh, new RefreshableCallback() {
      @Override
      public void onSuccess(List<? extends PersistentVO> newItems, int totalItemCount)
      {
        getFeedItemList(true);
        callback.onSuccess(newItems, totalItemCount);
      }

      @Override
      public void onFailure(List<? extends PersistentVO> newItems, int totalItemCount)
      {
        callback.onFailure(newItems, totalItemCount);
      }
    });
  }

  /**
   * The next page is filtered and appended to the end without re-running the match, promo or daily
   * interleaving; the callback still gets the unfiltered page.
   */
  @Override
  public void getOldItems(final LoadMoreItemsCallback callback)
  {
    setModels();
    feedModel.nextPage(new LoadMoreItemsCallback() {
      @Override
      public void onSuccess(List<? extends PersistentVO> newItems, List<? extends PersistentVO> finalList)
      {
        feedItemList.addAll(SMAggregatedFeedModel.removeInvalidFeedItems(newItems));
        callback.onSuccess(newItems, finalList);
      }

      @Override
      public void onFailure(List<? extends PersistentVO> newItems, List<? extends PersistentVO> finalList)
      {
        callback.onFailure(newItems, finalList);
      }
    });
  }

  /**
   * Returns a new list and keeps only SMFeedItemVO entries. For example, an item with two
   * associated users, one of whom is missing from the user cache, is dropped, as is any reported
   * or deleted item.
   */
  public static List<SMFeedItemVO> removeInvalidFeedItems(List<? extends PersistentVO> toClean)
  {
    List<SMFeedItemVO> list = new ArrayList<SMFeedItemVO>();
    // drop items with an uncached associated user, and reported or deleted items
    for(PersistentVO x : toClean)
    {
      if(x instanceof SMFeedItemVO) {
        boolean is_visible = true;

        Iterator<String> ids = ((SMFeedItemVO)x).getAssociatedUserIds().iterator();
        while(ids.hasNext()) {
          String id = ids.next();
          if(SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(id) == null) {
            is_visible = false;
          }
        }
        if(((SMFeedItemVO)x).getReported() || ((SMFeedItemVO)x).isDeleted()) {
          is_visible = false;
        }
        if(is_visible) {
          list.add((SMFeedItemVO)x);
        }
      }
    }
    return list;
  }

  public List<Object> getFeedItemList(boolean useWebData)
  {
    // The lock is on the list object itself, which is cleared and refilled in place, so every
    // caller locks the same object.
    synchronized (feedItemList) {
      // Without useWebData a non-empty list is returned untouched; otherwise the list is cleared
      // and rebuilt from sortedList().
      if (feedItemList == null || feedItemList.size() == 0 || useWebData) {
        setModels();
        feedItemList.clear();
        feedItemList.addAll(
            removeInvalidFeedItems(
                feedModel.sortedList()));

        // Staged as queued guess, daily guess, daily draw, which applyDailyGuessAndDrawToFeed
        // places at indices 0, 2 and 4.
        if(this.dailyContent.currentQueuedGuessIsAvailable()) {
          dailyItems.add(this.dailyContent.currentQueuedGuess());
        }
        if(this.dailyContent.currentDailyGuessIsAvailable()) {
          dailyItems.add(this.dailyContent.currentDailyGuess());
        }
        if(this.dailyContent.currentDailyDrawIsAvailable()) {
          dailyItems.add(this.dailyContent.currentDailyDraw());
        }

        // Order matters: each later step inserts at fixed indices of the list as shaped so far, so
        // the guess challenge ends up at index 0, ahead of the recommended-follows marker when
        // both apply.
        addMatchesToList();
        applyDailyGuessAndDrawToFeed();
        applyPromosToFeed(false);
        applyRecommendedFollowToFeed();
        applyGuessChallengeToFeed();
      }
    }

    return feedItemList;
  }

  public void applyRecommendedFollowToFeed()
  {
    if (RecommendedFollowsActivity.shouldRecommendFollows() && feedItemList != null) {
      // The marker is stored as a plain String, the only entry in the list that is not a model
      // object.
      feedItemList.add(0, "recommendedFollow"); // this is hacky too
    }
  }

  /**
   * Old promos are stripped and the promos are reinserted at 6, 9, 12 and so on, counted after
   * each insertion. For example, with 10 items and two promos, the first goes to 6 (size 11) and
   * the second to 9, and an index past the end appends. Nothing is inserted into an empty list,
   * yet promos.size() is still reported.
   */
  public void applyPromosToFeed(boolean dispatchChange)
  {
    // Get rid of existing promos
    Iterator<Object> iterator = feedItemList.iterator();
    while (iterator.hasNext())
    {
      if (iterator.next() instanceof SMPromoVO)
      {
        iterator.remove();
      }
    }
    int hackyIndex = 0;
    if (promos.size() > 0 && feedItemList.size() > 0)
    {
      // Set in the new promos
      for (SMPromoVO promo : this.promos)
      {
        if (6 + hackyIndex >= feedItemList.size())
        {
          feedItemList.add(promo);
        }
        else
        {
          feedItemList.add(6 + hackyIndex, promo);
        }
        hackyIndex += 3;
      }
    }
    int newItems = promos.size();
    if (dispatchChange) {
      triggerChangeNotification(null, newItems);
    }
  }

  /**
   * Match order is my turns, then nudgeable their-turn matches, then the existing or newly created
   * suggested match.
   */
  private void addMatchesToList()
  {

    if (feedItemList != null)
    {
      synchronized (feedItemList) {
        setModels();
        // Get rid of existing matches
        Iterator iter = feedItemList.iterator();
        while (iter.hasNext())
        {
          Object obj = iter.next();
          if (obj instanceof SMMatchVO)
          {
            iter.remove();
          }
        }
        List<SMMatchVO> sortedMatches = new ArrayList<SMMatchVO>();
        sortedMatches.addAll(matchModel.getMyTurns());
        for (SMMatchVO match : matchModel.getTheirTurns())
        {
          if (match.isNudgeable())
          {
            sortedMatches.add(match);
          }
        }
        SMMatchVO suggestedMatch = matchModel.getSuggestedMatch();
        if (suggestedMatch == null)
        {
          suggestedMatch = matchModel.createSuggestedGameIfNeeded();
        }
        if (suggestedMatch != null)
        {
          sortedMatches.add(suggestedMatch);
        }

        int counter = 0;
        // Because the list grows as each match goes in, stepping by 2 leaves one feed item between
        // matches: [A,B,C] with m1, m2, m3 gives [m1,A,m2,B,m3,C], and any matches still left are
        // appended.
        while (counter < feedItemList.size() && sortedMatches.size() > 0)
        {
          feedItemList.add(counter, sortedMatches.get(0));
          sortedMatches.remove(0);
          counter += 2;
        }
        // push the rest to the end
        feedItemList.addAll(sortedMatches);
      }
    }
  }


  /**
   * With prepend, the new objects go to the front in their given order; otherwise they are
   * appended.
   */
  private void insertFeedItemList(List<? extends Object> newObjs, boolean prepend)
  {
    if (prepend == true)
    {
      feedItemList.addAll(0, newObjs);
    }
    else
    {
      feedItemList.addAll(newObjs);
    }
  }

  public List<Object> removeItemAtIndex(int index)
  {
    // An index at or beyond the size is ignored and the list is returned unchanged.
    if (feedItemList.size() > index)
    {
      feedItemList.remove(index);
    }
    return feedItemList;
  }

  /**
   * addedCount is passed through as is; callers here pass the promo count, 1, 0 or -1.
   */
  public void triggerChangeNotification(Object extraData, int addedCount)
  {
    SomethingApplication.getEventBus().post(new FeedUpdateEvent(this, extraData, addedCount));
  }

  public DSDailyContentModel getDailyContentModel()
  {
    return dailyContent;
  }

  /**
   * The current challenge is read before locking. Only the first challenge found is removed, and a
   * null challenge just leaves the feed without one.
   */
  private void applyGuessChallengeToFeed()
  {
    if (feedItemList != null)
    {
      DSGuessChallengeItemVO challenge = guessChallengeModel.currentGuessChallenge();
      synchronized (feedItemList) {
        // Get rid of existing guess challenge
        Iterator<Object> iter = feedItemList.iterator();
        while (iter.hasNext())
        {
          Object obj = iter.next();
          if (obj instanceof DSGuessChallengeItemVO)
          {
            iter.remove();
            break;
          }
        }

        if (challenge != null) {
          feedItemList.add(0,guessChallengeModel.currentGuessChallenge());
        }
      }
    }
  }

  /**
   * All daily entries are removed, the staged ones are inserted at 0, 2, 4 (appended past the end)
   * and the buffer is cleared. A call without restaging therefore only removes daily items.
   */
  public void applyDailyGuessAndDrawToFeed()
  {
    Iterator<Object> iter = feedItemList.iterator();
    while (iter.hasNext())
    {
      Object obj = iter.next();
      if (obj instanceof DSDailyItem)
      {
        iter.remove();
      }
    }

    int counter = 0;
    for (DSDailyItem dailyItem : dailyItems) {
      if(counter < feedItemList.size()) {
        feedItemList.add(counter, dailyItem);
      }
      else {
        feedItemList.add(dailyItem);
      }
      counter +=2;
    }

    dailyItems.clear();
  }

  public boolean isDailyInFeed(DSDailyItem dailyItem)
  {
    return this.feedItemList.contains(dailyItem);
  }

  /**
   * Resolves the parent URI, using the reference item's URI when the item defers to it, then
   * removes every entry that has that URI itself or through its reference. Matches are collected
   * first so the list is not changed during the for-each. A null item returns false without
   * notifying.
   */
  public boolean removeFeedItem(SMFeedItemVO feedItem)
  {
    boolean isFeedRemoved = false;

    if (feedItem != null) {

      String feedVOUri = feedItem.getUri();
      String parentUri = feedVOUri;
      if (feedItem.shouldUseReferenceItem() && feedItem.getReferenceItem() != null) {
        parentUri = feedItem.getReferenceItem().getUri();
      }
      List<SMFeedItemVO> feedList = new ArrayList<SMFeedItemVO>();
      for (Object item : feedItemList) {
        if (item instanceof SMFeedItemVO) {
          SMFeedItemVO storedFeedItem = (SMFeedItemVO)item;
          if (isAssosiatedWithUrl(storedFeedItem, parentUri)) {
            feedList.add(storedFeedItem);
          }
        }
      }

      for (SMFeedItemVO listItem : feedList) {
        feedItemList.remove(listItem);
      }
      if (feedList.size() > 0) {
        triggerChangeNotification(null, 0);
      }

      isFeedRemoved = (feedList.size() > 0);
    }

    return isFeedRemoved;
  }

  /**
   * Uses case-sensitive equals, unlike getCachedFeedItem, which ignores case.
   */
  public boolean isAssosiatedWithUrl(SMFeedItemVO feedItem, String parentUri)
  {
    SMFeedItemVO referenceFeed = feedItem.getReferenceItem();
    boolean isReferenceFeed = false;
    if (referenceFeed != null) {
      isReferenceFeed = referenceFeed.getUri().equals(parentUri);
    }
    return feedItem.getUri().equals(parentUri) || isReferenceFeed;
  }

  /**
   * Returns the first SMFeedItemVO whose own URI or reference URI matches, ignoring case.
   */
  private SMFeedItemVO getCachedFeedItem(String uri) {
    synchronized (feedItemList) {
      int i = 0, length = feedItemList.size();

      for( ; i < length; i++ ) {
        Object obj = feedItemList.get(i);
        if(obj instanceof SMFeedItemVO) {
          SMFeedItemVO feedItem = (SMFeedItemVO)obj;
          if(feedItem.getUri().equalsIgnoreCase(uri)
              ||( feedItem.getReferenceItem() != null && feedItem.getReferenceItem().getUri().equalsIgnoreCase(uri)))
          {
            return feedItem;
          }
        }
      }
    }

    return null;
  }

  @Subscribe
  public void feedItemDeletedFromLocal(FeedItemRemovedEvent event) {
    synchronized (feedItemList) {
      // Matched by equals, and notification is posted only when something was removed.
      if(feedItemList.contains(event.getFeedItem())) {
        feedItemList.remove(event.getFeedItem());
        triggerChangeNotification(null, -1);
      }
    }
  }

  @Subscribe
  public void feedItemRemoved(SMShareEventDeleted feedItemDeletedEvent)
  {
    // When no cached item matches, removeFeedItem receives null and returns false with no
    // notification.
    removeFeedItem(getCachedFeedItem(feedItemDeletedEvent.getFeedUri()));
  }

  @Subscribe
  public void promotionsRefreshed(PromosLoadedEvent promotionsRefreshedEvent) {
    synchronized (promos) {
      promos.clear();
      promos.addAll(PromoScheduler.getInstance().getPromos());
      applyPromosToFeed(true);
    }
  }

  /**
   * The guess challenge is reapplied because inserting a match at index 0 pushes the challenge to
   * index 1; reapplying moves it back to the front.
   */
  @Subscribe
  public void matchListUpdated(MatchListRefreshEvent matchListRefreshedEvent) {
    addMatchesToList();
    applyGuessChallengeToFeed();
  }

  @Subscribe
  public void matchRemoved(MatchRemovedEvent event) {
    // Removes every match with the event's match id; the notification below is posted even if none
    // was found.
    synchronized (feedItemList) {
      Iterator<Object> iter = feedItemList.iterator();
      while (iter.hasNext())
      {
        Object obj = iter.next();
        if (obj instanceof SMMatchVO)
        {
          SMMatchVO match = (SMMatchVO)obj;
          if(match.getMatchId().equals(event.getMatch().getMatchId())) {
            iter.remove();
          }
        }
      }
    }

    triggerChangeNotification(null, -1);

  }

  @Subscribe
  public void onGuessChallengeCompleted(GuessChallengeCompletedEvent guessChallengeCompletedEvent) {
    applyGuessChallengeToFeed();
  }


  @Subscribe
  public void onFakeFeedItemCreated(FeedItemRequest feedItemRequest) {
   // Duplicates, found by URI or reference URI, are ignored. A new item goes to the top without
   // passing through removeInvalidFeedItems and is reported as one addition.
   SMFeedItemVO feedItem = getCachedFeedItem(feedItemRequest.getFeedItem().getUri());

    if(feedItem == null) {
      feedItem = new SMFeedItemVO(feedItemRequest.getFeedItem());
      feedItemList.add(0, feedItem);
      triggerChangeNotification(null, 1);
    }
  }
 
  @Subscribe
  public void itemReported(SMServiceEventReportItem itemReportedEvent) {
    SMFeedItemVO feedIV0 = getCachedFeedItem(itemReportedEvent.getItemUri());
    if(feedIV0 != null) {
      removeFeedItem(feedIV0);
    }
  }
  
  @Subscribe
  public void dailyItemsExpired(DailyItemsExpiredEvent dailyItemsExpired) {
    // Restages whichever daily items are available now; expired ones disappear because the apply
    // step strips all daily entries before inserting.
    if(this.dailyContent.currentQueuedGuessIsAvailable()) {
      dailyItems.add(this.dailyContent.currentQueuedGuess());
    }
    if(this.dailyContent.currentDailyGuessIsAvailable()) {
      dailyItems.add(this.dailyContent.currentDailyGuess());
    }
    if(this.dailyContent.currentDailyDrawIsAvailable()) {
      dailyItems.add(this.dailyContent.currentDailyDraw());
    }
    applyDailyGuessAndDrawToFeed();
    triggerChangeNotification(null, -1);
  }


}
