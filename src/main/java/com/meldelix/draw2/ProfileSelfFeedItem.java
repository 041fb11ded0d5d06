/*
 * Feed item for the self entry, whose sized image URL is simply its profile image URL with no size
 * parameters added.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

class ProfileSelfFeedItem extends SMFeedItemVO {
    final ProfileSelfFeedAdapter outer;

    ProfileSelfFeedItem(ProfileSelfFeedAdapter outer) {
        this.outer = outer;
    }

    @Override
    public String getImageUrlWithSizeParams() {
        return super.getImageUrlForProfile();
    }
}
