/*
 * Handles the actions on a feed item card's meta summary row: liking and unliking with an
 * immediate count update, opening the details screen in two ways, the likes list and the share
 * dialog. Every action except liking needs a current activity and otherwise does nothing. Liking
 * updates the cell right away and sends the change through LikeFeedItemTask on the worker handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import android.content.Context;

import com.meldelix.draw2.activity.LikesListActivity;
import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;
import com.meldelix.draw2.ui.feed.DetailsCardMetaSummaryCell;

public class FeedItemActionHandler implements DetailsCardActionListener {
  protected final SMFeedItemVO feedItem;
  protected final Context context;
  protected final SMFeedModel feedModel;

  public FeedItemActionHandler(Context context, SMFeedItemVO feedItem) {
    this.feedItem = feedItem;
    this.context = context;
    feedModel = SomethingApplication.getDataManager().getFeedModel(
        AppCredentials.SHARED_INSTANCE.getUserId());
  }

  @Override
  public void onLikeClicked(DetailsCardMetaSummaryCell cell) {
    // Prefers the registry's cached copy for this URI, whose like state may be newer than the item
    // this handler was built with.
    SMFeedItemVO liveItem =
        SMFeedCacheRegistry.getInstance().getCachedFeedItem(feedItem.getUri());
    if (liveItem == null) {
      liveItem = feedItem;
    }

    // Counts from what the cell shows, not from the item: a cell showing 5 on an unliked item goes
    // to 5+1=6 and liked, and on a liked item to 4 and unliked.
    int targetCount = cell.getLikeCount();

    if (liveItem.isLikedByMe()) {
      targetCount -= 1;
      cell.setLikeState(false, targetCount);
    } else {
      targetCount += 1;
      cell.setLikeState(true, targetCount);
    }

    // The same task runs for liking and unliking, and the cell has already changed before it
    // starts.
    new LikeFeedItemTask(this).execute(SomethingApplication.getWorkerHandler(), liveItem);
  }

  @Override
  public void openDetailsWithOption(DetailsCardMetaSummaryCell cell) {
    if (SomethingApplication.getCurrentActivity() != null) {
      DetailedDrawingActivity.launchDefault(SomethingApplication.getCurrentActivity(),
          feedItem, true);
    }
  }

  @Override
  public void onLikesListClicked(DetailsCardMetaSummaryCell cell) {
    if (SomethingApplication.getCurrentActivity() != null) {
      LikesListActivity.launch(SomethingApplication.getCurrentActivity(), feedItem);
    }
  }

  @Override
  public void openDetails(DetailsCardMetaSummaryCell cell) {
    if (SomethingApplication.getCurrentActivity() != null) {
      DetailedDrawingActivity.launchDefault(SomethingApplication.getCurrentActivity(),
          feedItem, false);
    }
  }

  @Override
  public void onShareClicked(DetailsCardMetaSummaryCell cell) {
    if (SomethingApplication.getCurrentActivity() != null && feedItem != null &&
        feedItem.getUri() != null) {
      AnalyticsTracker.getInstance().logFlowSimple("drawing",
          "share_menu", "clicked",
          feedItem.getTrackKey());

      String targetUri = feedItem.getUri();
      // A reference item's URI goes along as the image URI; otherwise the image URI is null.
      String imageUri = (feedItem.shouldUseReferenceItem() && feedItem.getReferenceItem() != null) ?
          feedItem.getReferenceItem().getUri() : null;
      ShareDialogActivity.start(SomethingApplication.getCurrentActivity(),
          targetUri, imageUri);
    }
  }
}
