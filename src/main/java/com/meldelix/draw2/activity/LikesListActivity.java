/*
 * Lists the users who liked one feed item, building on the follows list screen of its superclass.
 * launch caches the feed item in SMFeedCacheRegistry and passes only its uri. onCreate looks the
 * item back up by that uri before the superclass setup runs, and the title, adapter and likes
 * refresh all work from that item. If the lookup finds nothing, an error toast is shown and the
 * activity finishes.
 */
package com.meldelix.draw2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meldelix.draw2.ErrorToast;
import com.meldelix.draw2.FollowsActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ListLoadingAdapter;
import com.meldelix.draw2.LikesRefreshRunnable;
import com.meldelix.draw2.LikesUserListAdapter;
import com.meldelix.draw2.NumberFormatUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMFollowerModel;

import java.util.HashMap;
import java.util.Map;

public class LikesListActivity extends FollowsActivity {
  protected SMFeedItemVO feedItem;

  /**
   * Both static accessors return the same adapter field inherited from the superclass.
   */
  public static ListLoadingAdapter getListController(LikesListActivity likesListActivity) {
    return likesListActivity.adapter;
  }

  public static ListLoadingAdapter getActiveController(LikesListActivity activity) {
    return activity.adapter;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Look up the cached feed item by the uri passed in the intent
    String feedItemUri = this.getIntent().getStringExtra("feedUri");
    // feedItem is assigned before super.onCreate so it is already set if the superclass setup
    // calls the overrides below that read it.
    feedItem = SMFeedCacheRegistry.getInstance().getCachedFeedItem(feedItemUri);
    super.onCreate(savedInstanceState);

    // A null item means the uri was not found in the cache. The screen shows the unexpected-error
    // toast and finishes, and getScreenTitle returns an empty string in that case.
    if (feedItem == null) {
      Toast toast = ErrorToast.makeText(SomethingApplication.getAppContext(), LanguageManager.getInstance()
          .getStringById(R.string.package_error, R.string.key_error_unexpectederror), Toast.LENGTH_SHORT);
      SomethingApplication.getSyncManager().show(toast);
      finish();
    }
  }

  @Override
  protected String getScreenTitle() {
    if (feedItem == null) {
      return "";
    }

    // The title template gets two parameters from the same count: the plural form of the "LIKE"
    // word and a compact number. For example, 1500 likes sends 1500 to both the plural lookup and
    // formatCompact.
    int numLikes = feedItem.getTotalLikes();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("like,count", LanguageManager.getInstance().getPluralString(getResources().getString(R.string.package_feed), "LIKE", numLikes, null));
    params.put("shortNumber", NumberFormatUtils.formatCompact(numLikes));
    return LanguageManager.getInstance().getFormattedStringById(R.string.package_feed, R.string.key_feed_number_of_likes_title, params);
  }

  @Override
  protected SMFollowerModel trimInstances() {
    // Only looks up and returns the data manager's follower model for the inherited userId.
    // createAdapter passes it on to the likes adapter.
    SMFollowerModel existingDataModel = SomethingApplication.getDataManager().getFollowerModel(userId);
    return existingDataModel;
  }

  @Override
  protected void setupAdapter() {
    super.setupAdapter();

    // Post the likes refresh to the main thread
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new LikesRefreshRunnable(this));
  }

  @Override
  protected ListLoadingAdapter createAdapter() {
    // The adapter is given the app context rather than this activity, along with the list view,
    // both user models and the feed item loaded in onCreate.
    return new LikesUserListAdapter(SomethingApplication.getAppContext(), listView, trimInstances(), getFolloweeModel(),
        feedItem);
  }

  public static void launch(Context from, SMFeedItemVO feedItemVo) {
    // The item must be cached before the start, because the new screen receives only the uri and
    // reads the item back from the cache. FLAG_ACTIVITY_NEW_TASK lets the launch work from a
    // context that is not an activity.
    SMFeedCacheRegistry.getInstance().addFeedItemToCache(feedItemVo);
    Intent intent = new Intent(from, LikesListActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("feedUri", feedItemVo.getUri());
    from.startActivity(intent);
  }
}
