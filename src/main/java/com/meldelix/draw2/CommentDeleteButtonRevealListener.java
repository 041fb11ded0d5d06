/*
 * Finishes the delete button's showing slide by detaching the animation and fixing the left margin
 * at the 9dp end point.
 */
package com.meldelix.draw2;

import android.view.animation.Animation;

class CommentDeleteButtonRevealListener implements Animation.AnimationListener {
  final CommentCellView cell;

  CommentDeleteButtonRevealListener(CommentCellView cell) {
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
    cell.deleteButton.clearAnimation();
    // Same 9dp as the non-animated reveal.
    cell.setLeftMargin(cell.deleteButton, UiUtils.dpToPx(cell.context, 9));
  }
}
