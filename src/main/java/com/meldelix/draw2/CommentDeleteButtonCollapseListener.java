/*
 * Finishes the delete button's hiding slide by detaching the animation and fixing the button's
 * left margin at the -89dp end point.
 */
package com.meldelix.draw2;

import android.view.animation.Animation;

class CommentDeleteButtonCollapseListener implements Animation.AnimationListener {
  final CommentCellView cell;

  CommentDeleteButtonCollapseListener(CommentCellView cell) {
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
    // Same -89dp as the non-animated collapse.
    cell.setLeftMargin(cell.deleteButton, UiUtils.dpToPx(cell.context, -89));
  }
}
