/*
 * Finishes a comment's collapse slide by replacing the visual translation with real margins.
 */
package com.meldelix.draw2;

import android.view.animation.Animation;

class CommentCollapseAnimationListener implements Animation.AnimationListener {
  final CommentCellView cell;

  CommentCollapseAnimationListener(CommentCellView cell) {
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
    // Zero margins match the collapsed position the slide ended on.
    cell.setMarginsForView(cell.commentContainer, 0);
  }
}
