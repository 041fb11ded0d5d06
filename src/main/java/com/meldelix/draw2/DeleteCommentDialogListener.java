/*
 * Performs the deletion once the confirmation dialog's yes button is pressed.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.model.feed.SMFeedModel;

class DeleteCommentDialogListener implements DialogInterface.OnClickListener {
  final DeleteCommentClickListener listener;

  DeleteCommentDialogListener(DeleteCommentClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Identifies the comment within its feed item by timestamp and author ID rather than by a
    // comment ID.
    SMFeedModel.removeOtherUserCommentForFeedItem(listener.cell.feedItem,
        listener.comment.getTimestamp(), listener.comment.getUserId());
  }
}
