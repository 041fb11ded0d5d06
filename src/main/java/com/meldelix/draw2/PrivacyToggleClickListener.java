package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.net.AppCredentials;

/**
 * Toggles the privacy of a drawing.
 */
class PrivacyToggleClickListener implements View.OnClickListener {
  final DetailsCardContainerView card;
  final SMFeedItemVO feedItem;

  PrivacyToggleClickListener(DetailsCardContainerView card, SMFeedItemVO feedItem) {
    this.card = card;
    this.feedItem = feedItem;
  }

  @Override
  public void onClick(View v) {
    // The state is read before the model update, so wasPublic reflects the value before the
    // toggle.
    boolean wasPublic = feedItem.isPublic();

    // Register that the user has changed the privacy of this drawing.
    SomethingApplication.getDataManager().getFeedModel(AppCredentials.SHARED_INSTANCE.getUserId())
        .setPublicFeedItem(feedItem, !wasPublic);

    if (wasPublic) {
      // Show a toast to indicate that the user has toggled this drawing to private.
      CustomToast customToast =
          new CustomToast(R.drawable.icon_glasses,
              LanguageManager.getInstance().getStringById(R.string.package_feed,
                      R.string.key_feed_private));
      SomethingApplication.getSyncManager().show(customToast);
    } else {
      // Show a toast to indicate that the user has toggled this drawing to public.
      CustomToast customToast =
          new CustomToast(R.drawable.icon_eye,
              LanguageManager.getInstance().getStringById(R.string.package_feed,
                      R.string.key_feed_public));
      SomethingApplication.getSyncManager().show(customToast);
    }

    // Set the new privacy icon.
    card.setPrivacyIcon(wasPublic);
  }
}
