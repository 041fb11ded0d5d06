/*
 * Lets only the comment's author or the owner of its feed item swipe a comment cell, by passing
 * their touches to the cell's GestureDetector.
 */
package com.meldelix.draw2;

import android.view.MotionEvent;
import android.view.View;

import com.meldelix.draw2.model.feed.SMCommentVO;
import com.meldelix.draw2.net.AppCredentials;

class CommentSwipeTouchListener implements View.OnTouchListener {
  final CommentCellView cell;
  final SMCommentVO comment;

  CommentSwipeTouchListener(CommentCellView cell, SMCommentVO comment) {
    this.cell = cell;
    this.comment = comment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean authorized = false;

    if (comment.getUserId().equals(
        AppCredentials.SHARED_INSTANCE.getUserId())) {
      authorized = true;
    } else {
      if (cell.feedItem.isOwnedByCurrentUser()) {
        authorized = true;
      }
    }

    if (authorized) {
      cell.gestureDetector.onTouchEvent(event);

      // Returning false while the cell is open and the touch falls within 40dp of the left edge
      // leaves the event unconsumed, so other views can handle it.
      if (cell.revealed &&
          event.getX() < UiUtils.dpToPx(cell.getContext(), 40)) {
        return false;
      }
    }

    return authorized;
  }
}
