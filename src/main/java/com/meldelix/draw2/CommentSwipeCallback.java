package com.meldelix.draw2;

/**
 * Lets a list record which comment is open so isOpen can restore it when cells are rebound.
 */
public interface CommentSwipeCallback {
  /**
   * Called when a comment's delete button is revealed.
   * @param commentId the ID of the comment that was revealed
   */
  void onCommentRevealed(String commentId);

  /**
   * Called when a comment's delete button is hidden again.
   * @param commentId the ID of the comment that was collapsed
   */
  void onCommentCollapsed(String commentId);
}
