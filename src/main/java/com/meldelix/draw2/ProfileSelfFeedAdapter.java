/*
 * Feed chooser adapter that puts a synthetic entry for the signed-in user's display image at the
 * top of the list when Facebook is connected. Both hide hooks return false, and the entry is built
 * once and reused.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.net.AppCredentials;

import java.util.List;

public class ProfileSelfFeedAdapter extends FeedChooserAdapter {
    private SMFeedItemVO selfItem;

    public ProfileSelfFeedAdapter(Context context, ListView listView, SMFeedModel feedModel, String userId) {
        super(context, listView, feedModel, userId);
    }

    @Override // com.meldelix.draw2.FeedChooserAdapter
    protected boolean shouldHideFreeDraws() {
        return false;
    }

    @Override // com.meldelix.draw2.FeedChooserAdapter
    protected boolean shouldHidePrivateDraws() {
        return false;
    }

    @Override // com.meldelix.draw2.FeedChooserAdapter
    public void setItems(List<SMFeedItemVO> items) {
        // items is changed in place, so it must be mutable. The contains check stops a second copy
        // when the same list is passed again.
        if (!items.contains(getSelfFeedItem()) && AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
            items.add(0, getSelfFeedItem());
        }
        super.setItems(items);
    }

    public SMFeedItemVO getSelfFeedItem() {
        if (this.selfItem == null) {
            // Reads the cached user record for the signed-in id. The URL is fixed at the first
            // call, so later changes are not picked up.
            String fbPhotoUrl = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(AppCredentials.SHARED_INSTANCE.getUserId()).getDisplayImageUrl();
            this.selfItem = new ProfileSelfFeedItem(this);
            this.selfItem.setImageUrlForProfile(fbPhotoUrl);
            this.selfItem.setType(1000);
        }
        return this.selfItem;
    }
}
