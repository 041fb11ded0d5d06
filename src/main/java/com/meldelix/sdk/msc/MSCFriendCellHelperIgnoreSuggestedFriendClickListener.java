/*
 * Dialog button handler for ignoring a suggested friend. It stores the row's lock, cell, data and
 * refresh callback at construction, and on any click calls
 * MSCFriendCellHelper.onIgnoreSuggestedFriend with the row's zid, snid and snuid.
 */
package com.meldelix.sdk.msc;

import android.content.DialogInterface;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

final class MSCFriendCellHelperIgnoreSuggestedFriendClickListener implements
    DialogInterface.OnClickListener {
  final AtomicBoolean areActionsLocked;
  final View cell;
  /**
   * Holding the whole data object means mZid, mSnid and mSnuid are read at click time, not when
   * the dialog is built.
   */
  final MSCFriendCellHelper$FriendsCellData data;
  final Runnable onRefreshViewRunnable;

  /**
   * Captures the row state the ignore action needs once the dialog is confirmed.
   */
  MSCFriendCellHelperIgnoreSuggestedFriendClickListener(AtomicBoolean areActionsLocked,
      View cell, MSCFriendCellHelper$FriendsCellData data, Runnable onRefreshViewRunnable) {
    this.areActionsLocked = areActionsLocked;
    this.cell = cell;
    this.data = data;
    this.onRefreshViewRunnable = onRefreshViewRunnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the identifiers are passed, not the whole data object; which dialog button was pressed
    // is not checked.
    MSCFriendCellHelper.onIgnoreSuggestedFriend(this.areActionsLocked, this.cell, this.data.mZid,
        this.data.mSnid, this.data.mSnuid, this.onRefreshViewRunnable);
  }

}
