/*
 * Base view for a feed item card: it inflates the layout from getLayoutResourceId, binds an item's
 * picture or placeholder and privacy toggle, and receives bitmap callbacks. bindFeedItem requests
 * the image synchronously or asynchronously and tags the image view with the URL. onBitmapLoaded
 * then posts a CardImageUpdater that applies a late bitmap only while that tag still matches.
 * imageLoaded, skipFadeIn and fadeInAnimation are shared with CardImageUpdater, and the bitmap
 * callback is removed on detach.
 */
package com.meldelix.draw2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.feed.DetailsCardMetaSummaryCell;
import com.meldelix.draw2.ui.feed.DetailsCardTitleCell;
import com.meldelix.draw2.ui.feed.FeedItemImageView;
import com.meldelix.draw2.ui.shop.ShopButton;

public abstract class DetailsCardContainerView extends LinearLayout implements BitmapCallback {
  protected DetailsCardTitleCell titleCell;
  protected DetailsCardMetaSummaryCell metaSummaryCell;
  protected ViewGroup midSection;
  protected FeedItemImageView feedImage;
  protected TextView bodyText;
  protected TextView subbodyText;
  protected Button followButton;
  protected ImageButton privacyButton;
  protected ShopButton shopButton;

  /**
   * Set false when a different item is bound and true once its real image is shown; while true,
   * rebinding leaves the image alone.
   */
  protected Boolean imageLoaded;
  protected boolean skipFadeIn;
  protected SMFeedItemVO feedItem;

  /**
   * Field initializers run after the super constructor, so getContext() is already set here.
   */
  final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

  public DetailsCardContainerView(Context context) {
    super(context);
    // Runs from the constructor, so a subclass overriding initViews or getLayoutResourceId
    // executes before its own fields are initialized.
    initViews();
  }

  protected int getLayoutResourceId() {
    return R.layout.details_card_container_view;
  }

  @SuppressLint("NewApi")
  protected void initViews() {
    inflate(SomethingApplication.getAppContext(), getLayoutResourceId(), this);
    setOrientation(VERTICAL);

    // addOnAttachStateChangeListener exists from API 12; onDetachedFromWindow also removes the
    // callback on every version.
    if (Build.VERSION.SDK_INT >= 12) {
      addOnAttachStateChangeListener(new CardAttachStateListener(this));
    }

    titleCell = (DetailsCardTitleCell) findViewById(R.id.feed_item_header);
    metaSummaryCell = (DetailsCardMetaSummaryCell) findViewById(R.id.feed_item_footer);
    midSection = (ViewGroup) findViewById(R.id.cell_mid_section);
    feedImage = (FeedItemImageView) findViewById(R.id.feed_item_image);
    feedImage.setSquare(true);
    bodyText = (TextView) findViewById(R.id.body_text);
    subbodyText = (TextView) findViewById(R.id.subbody_text);
    privacyButton = (ImageButton) findViewById(R.id.toggle_drawing_privacy_button);
    followButton = (Button) findViewById(R.id.toggle_promo_gallery_follow);
    shopButton = (ShopButton) findViewById(R.id.shop_button);
  }

  public void setupView(SMFeedItemVO feedItem) {
    bindFeedItem(feedItem, false);
  }

  public void bindFeedItem(SMFeedItemVO item, boolean startFromScratch) {
    if (item != null) {
      // Compared by reference, so an equal but distinct item object still forces a reload.
      if (feedItem != item) {
        imageLoaded = false;
      }
      feedItem = item;

      if (privacyButton != null && feedItem != null) {
        privacyButton.setOnClickListener(getTogglePrivacyClickListener());
      }

      // hide the body texts
      if (bodyText != null) {
        bodyText.setVisibility(View.GONE);
      }
      if (subbodyText != null) {
        subbodyText.setVisibility(View.GONE);
      }

      Drawable feedImageDrawable = null;
      boolean usePlaceHolder = false;
      if (!imageLoaded) {
        // startFromScratch blocks on a synchronous load; otherwise this view becomes the callback
        // for an asynchronous one.
        if (startFromScratch) {
          feedImageDrawable = SomethingApplication.getBitmapManager()
              .getDrawableSync(item.getImageUrlWithSizeParams(), 0, "feed");
        } else {
          feedImageDrawable = SomethingApplication.getBitmapManager()
              .getDrawableAsync(item.getImageUrlWithSizeParams(), this, 0, "feed");
        }
        // A null result from either path means no picture was available yet.
        if (feedImageDrawable == null) {
          usePlaceHolder = true;
        }

        // Guard against OOM error.
        if (usePlaceHolder) {
          try {
            feedImageDrawable = getResources().getDrawable(R.drawable.gallery_placeholder_pic);
          } catch (OutOfMemoryError exception) {
            // Free some memory and then try to load the placeholder again
            SomethingApplication.getBitmapManager().clearMemoryCache();
            System.gc();
            // If the retry also runs out of memory, the drawable stays null and the image view is
            // cleared.
            try {
              feedImageDrawable = getResources().getDrawable(R.drawable.gallery_placeholder_pic);
            } catch (OutOfMemoryError exceptionAgain) {
            }
          }
        }
      }

      // Example: a new item whose async request returns null gets the placeholder and imageLoaded
      // false, so the next bind tries again; a non-null drawable sets imageLoaded true, and later
      // binds of the same item skip this block.
      if (usePlaceHolder || !imageLoaded) {
        imageLoaded = !usePlaceHolder;
        // The URL tag is what CardImageUpdater checks before applying a late bitmap.
        feedImage.setTag(item.getImageUrlWithSizeParams());
        feedImage.setImageDrawable(feedImageDrawable);
      }
    }
  }

  @Override
  public void onBitmapLoaded(Bitmap b, String url) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new CardImageUpdater(this, url, b));
  }

  @Override
  public void onBitmapFailed(String url) {

  }

  @Override
  public boolean wantsThumbnail() {
    return false;
  }

  @Override
  protected void onDetachedFromWindow() {
    SomethingApplication.getBitmapManager().removeCallback(this);
    super.onDetachedFromWindow();
  }

  protected View.OnClickListener getTogglePrivacyClickListener() {
    // When shouldUseReferenceItem is true, the toggle acts on the reference item instead of the
    // bound one.
    SMFeedItemVO targetItem =
        feedItem.shouldUseReferenceItem() ? feedItem.getReferenceItem() : feedItem;
    return new PrivacyToggleClickListener(this, targetItem);
  }

  protected void setPrivacyIcon(boolean isPrivate) {
    privacyButton.setImageResource(isPrivate ? R.drawable.button_privacy_private_selector :
        R.drawable.button_privacy_public_selector);
  }
}
