/*
 * Dialog click listener that stores a friend row's lock, views, data, refresh callback and path,
 * and on click hands them all to MSCFriendCellHelper.onAddSuggestedFriend.
 */
package com.meldelix.sdk.msc;

import android.content.DialogInterface;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

final class MSCFriendCellHelperAddSuggestedFriendClickListener implements
    DialogInterface.OnClickListener {
  /**
   * The row lock shared with the row's other actions, so this click is dropped while another
   * action is running.
   */
  final AtomicBoolean areActionsLocked;
  final View cell;
  final View button;
  final MSCFriendCellHelper$FriendsCellData data;
  final Runnable onRefreshViewRunnable;
  /**
   * Passed through unchanged to the WFN invite.
   */
  final String path;

  /**
   * All fields are captured once, so the dialog acts on the row data as it was when the dialog was
   * shown.
   */
  MSCFriendCellHelperAddSuggestedFriendClickListener(AtomicBoolean areActionsLocked,
      View cell, View button, MSCFriendCellHelper$FriendsCellData data,
      Runnable onRefreshViewRunnable, String path) {
    this.areActionsLocked = areActionsLocked;
    this.cell = cell;
    this.button = button;
    this.data = data;
    this.onRefreshViewRunnable = onRefreshViewRunnable;
    this.path = path;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Runs the add-suggested-friend action with the state captured when the dialog was built,
    // whichever dialog button was pressed, since which is not read.
    MSCFriendCellHelper.onAddSuggestedFriend(this.areActionsLocked, this.cell, this.button,
        this.data, this.onRefreshViewRunnable, this.path);
  }
}
