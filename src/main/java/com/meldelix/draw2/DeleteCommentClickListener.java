/*
 * Asks for confirmation before deleting a comment: a tap on the delete button shows a dialog whose
 * yes button hands off to DeleteCommentDialogListener, while cancel does nothing.
 */
package com.meldelix.draw2;

import android.app.AlertDialog;
import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMCommentVO;
import com.meldelix.draw2.net.AppCredentials;

class DeleteCommentClickListener implements View.OnClickListener {
  final CommentCellView cell;
  final SMCommentVO comment;

  DeleteCommentClickListener(CommentCellView cell, SMCommentVO comment) {
    this.cell = cell;
    this.comment = comment;
  }

  @Override
  public void onClick(View v) {
    // Without a current activity there is no context for the dialog, so the tap is ignored.
    if (SomethingApplication.getCurrentActivity() != null) {
      boolean authorized = false;

      // Same rule as CommentSwipeTouchListener: the comment's author or the feed item's owner may
      // delete, and anyone else gets no dialog.
      if (comment.getUserId().equals(
          AppCredentials.SHARED_INSTANCE.getUserId())) {
        authorized = true;
      } else {
        if (cell.feedItem.isOwnedByCurrentUser()) {
          authorized = true;
        }
      }

      if (authorized) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SomethingApplication
            .getCurrentActivity());
        // The title and button labels come from LanguageManager by package and key rather than
        // from plain string resources.
        builder
            .setTitle(LanguageManager.getInstance().getStringById(
                R.string.package_feed, R.string.key_feed_delete_comment))
            .setPositiveButton(
                LanguageManager.getInstance().getStringById(
                    R.string.package_game, R.string.key_game_common_yes),
                new DeleteCommentDialogListener(this))
            .setNegativeButton(
                LanguageManager.getInstance().getStringById(
                    R.string.package_game, R.string.key_game_common_cancel),
                null);
        builder.show();
      }
    }
  }
}
