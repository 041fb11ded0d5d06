/*
 * Finishes a comment's reveal slide by detaching the animation and giving the container its open
 * margins.
 */
package com.meldelix.draw2;

import android.view.animation.Animation;

class CommentRevealAnimationListener implements Animation.AnimationListener {
  final CommentCellView cell;

  CommentRevealAnimationListener(CommentCellView cell) {
    this.cell = cell;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    cell.commentContainer.clearAnimation();
    // 40dp left and -40dp right, matching the target in CommentCellView.reveal.
    cell.setMarginsForView(cell.commentContainer,
        UiUtils.dpToPx(cell.context, 40));
  }
}
