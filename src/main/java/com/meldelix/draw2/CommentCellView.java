/*
 * Displays one comment with its author's name, profile picture and time ago. The comment's author
 * or the feed item's owner can slide the comment open to expose a delete button. bindComment fills
 * the views, requests the picture asynchronously and installs the click and touch listeners. The
 * touch listener feeds a GestureDetector whose long press toggles the cell and whose leftward
 * scroll closes it. reveal and collapse start visual slides whose listener classes then write the
 * final margins, and both report the new state to the CommentSwipeCallback.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMCommentVO;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.SMUserNameTextView;

/**
 * A cell showing a single comment.
 */
public class CommentCellView extends FrameLayout implements GestureDetector.OnGestureListener,
    BitmapCallback {
  protected final Context context;

  protected View commentContainer;
  protected ImageView profileImage;
  protected SMUserNameTextView userName;
  protected TextView commentText;
  protected TextView timeAgoText;
  View deleteButton;
  GestureDetector gestureDetector;

  /**
   * True while the delete button is exposed; CommentSwipeTouchListener reads it to let touches in
   * the left 40dp strip through.
   */
  boolean revealed = false;

  /**
   * Read by the touch and delete listeners to check whether the current user owns the item this
   * comment belongs to.
   */
  SMFeedItemVO feedItem;

  private SMCommentVO comment;
  private View containerWrapper;
  private Animation collapseAnimation;
  private Animation revealAnimation;
  private CommentSwipeCallback swipeListener;

  public CommentCellView(final Context context) {
    super(context);
    this.context = context;

    initViews();
  }

  protected void initViews() {
    inflate(context, R.layout.comment_cell, this);
    commentContainer = findViewById(R.id.comment_container);
    containerWrapper = findViewById(R.id.comment_container_wrapper);
    profileImage = (ImageView) findViewById(R.id.comment_profile_image);
    userName = (SMUserNameTextView) findViewById(R.id.comment_user_name);
    commentText = (TextView) findViewById(R.id.comment_text);
    timeAgoText = (TextView) findViewById(R.id.comment_time_ago);
    deleteButton = findViewById(R.id.delete_button);
  }

  /**
   * Each call replaces the swipe callback, the delete and touch listeners and the gesture
   * detector, so a reused cell acts only on the last comment bound.
   */
  public void bindComment(SMFeedItemVO feedItem, SMCommentVO comment, boolean isLast,
      CommentSwipeCallback swipeCallback, boolean isOpen) {

    this.swipeListener = swipeCallback;

    commentText.setText(comment.getText());
    // A timestamp of zero or less counts as unknown and hides the label.
    if (comment.getTimestamp() > 0) {
      timeAgoText.setText(TimeAgoFormatter.formatTimeAgo(comment.getTimestamp()));
      timeAgoText.setVisibility(View.VISIBLE);
    } else {
      timeAgoText.setVisibility(View.GONE);
    }

    containerWrapper.setBackgroundResource(
        isLast ? R.drawable.cell_multi_bottom : R.drawable.cell_multi_middle);

    this.comment = comment;
    this.feedItem = feedItem;

    SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(comment
        .getUserId());

    if (user != null) {
      userName.setUserVO(user);
      String fullImageUrl = user.getDisplayImageUrl();
      // The tag lets CommentProfileImageUpdater ignore a bitmap that arrives after this view was
      // rebound to another user.
      profileImage.setTag(fullImageUrl);
      Drawable imageBitmap = SomethingApplication.getBitmapManager()
          .getDrawableAsync(fullImageUrl, this,
              R.drawable.dummy_default_profile_0,
              "profile");

      profileImage.setImageDrawable(imageBitmap);
    } else {
      userName.setText("Unknown player");
      profileImage.setImageResource(R.drawable.dummy_default_profile_0);
    }

    // The non-animated calls still notify the swipe callback, so binding itself reports this
    // comment as revealed or collapsed.
    if (isOpen) {
      reveal(false);
    } else {
      collapse(false);
    }

    deleteButton.setOnClickListener(new DeleteCommentClickListener(this, comment));

    // Swipe gestures on the comment
    if (SomethingApplication.getCurrentActivity() != null) {
      // With no current activity, neither the detector nor the touch listener is installed and the
      // cell cannot be swiped; CommentSwipeTouchListener relies on gestureDetector being set here.
      gestureDetector = new GestureDetector(SomethingApplication.getCurrentActivity(), this);
      containerWrapper.setOnTouchListener(new CommentSwipeTouchListener(this, comment));
    }
  }

  @Override
  public void onBitmapLoaded(final Bitmap b, final String url) {
    // Posts to the main looper so the view is changed on the UI thread, whatever thread delivers
    // the bitmap.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new CommentProfileImageUpdater(this, url, b));
  }

  @Override
  public void onBitmapFailed(String url) {

  }

  @Override
  public boolean wantsThumbnail() {
    return false;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
      float velocityY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    if (revealed) {
      collapse(true);
    } else {
      reveal(true);
    }
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {

    // distanceX is the previous x minus the current x, so a value above 15 means the finger moved
    // over 15 pixels left since the last scroll event, which closes an open cell.
    if (distanceX > 15 && revealed) {
      collapse(true);
    }
    return false;
  }

  private void collapse(boolean animated) {
    if (swipeListener != null) {
      swipeListener.onCommentCollapsed(comment.getCommentID());
    }
    revealed = false;
    // The slide starts from the current left margin, so a collapse from the open 40dp translates
    // by -40dp.
    int source = ((LayoutParams) commentContainer.getLayoutParams()).leftMargin;
    int target = 0;
    collapseAnimation = createSlideAnimation(source, target, 250, commentContainer,
        new CommentCollapseAnimationListener(this));
    if (revealAnimation != null) {
      revealAnimation.cancel();
    }
    if (animated) {
      commentContainer.startAnimation(collapseAnimation);

      // The button always slides from 9dp to -89dp, a 98dp move, wherever it currently sits; its
      // end listener then fixes the margin at -89dp.
      TranslateAnimation deleteSlide =
          createSlideAnimation(UiUtils.dpToPx(context, 9),
              UiUtils.dpToPx(context, -89), 250, deleteButton,
              new CommentDeleteButtonCollapseListener(this));
      deleteButton.startAnimation(deleteSlide);
    } else {
      setMarginsForView(commentContainer, target);
      setLeftMargin(deleteButton, UiUtils.dpToPx(context, -89));
    }
  }

  private void reveal(boolean animated) {
    if (swipeListener != null) {
      swipeListener.onCommentRevealed(comment.getCommentID());
    }
    revealed = true;
    int source = ((LayoutParams) commentContainer.getLayoutParams()).leftMargin;
    int target = UiUtils.dpToPx(context, 40);
    revealAnimation = createSlideAnimation(source, target, 250, commentContainer,
        new CommentRevealAnimationListener(this));

    if (collapseAnimation != null) {
      collapseAnimation.cancel();
    }

    if (animated) {
      commentContainer.startAnimation(revealAnimation);

      TranslateAnimation deleteSlide =
          createSlideAnimation(UiUtils.dpToPx(context, -89),
              UiUtils.dpToPx(context, 9), 250, deleteButton,
              new CommentDeleteButtonRevealListener(this));
      deleteButton.startAnimation(deleteSlide);
    } else {
      setMarginsForView(commentContainer, target);
      setLeftMargin(deleteButton, UiUtils.dpToPx(context, 9));
    }
  }

  /**
   * Sets the right margin to minus the left, e.g. 40dp and -40dp, so the horizontal margins sum to
   * zero and a view filling its parent shifts rather than narrows.
   */
  void setMarginsForView(View v, int leftMargins) {
    LayoutParams p = (LayoutParams) v.getLayoutParams();
    p.leftMargin = leftMargins;
    p.rightMargin = leftMargins * -1;
    v.setLayoutParams(p);
  }

  final void setLeftMargin(View v, int leftMargins) {
    LayoutParams p = (LayoutParams) v.getLayoutParams();
    p.leftMargin = leftMargins;
    v.setLayoutParams(p);
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  private TranslateAnimation createSlideAnimation(int source, int target, int duration,
      View target1, Animation.AnimationListener listener) {
    // A TranslateAnimation moves only the drawing by target minus source pixels, not the layout,
    // which is why each end listener writes the final margins.
    TranslateAnimation translateAnimation = new TranslateAnimation(0, target - source, 0, 0);
    translateAnimation.setDuration(duration);

    translateAnimation.setAnimationListener(listener);
    return translateAnimation;
  }
}
