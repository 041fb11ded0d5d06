/*
 * Callback that receives the feed item a user picked in the chooser grid.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

public interface FeedItemActionListener {
	void onFeedItemSelected(SMFeedItemVO feedItem);
}
