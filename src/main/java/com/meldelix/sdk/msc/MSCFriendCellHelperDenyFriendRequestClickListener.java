/*
 * Forwards a confirmed deny action to MSCFriendCellHelper.onDenyFriendRequest. The row's lock,
 * cell view, row data and refresh callback are stored at construction and passed on together when
 * the dialog button is clicked.
 */
package com.meldelix.sdk.msc;

import android.content.DialogInterface;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

final class MSCFriendCellHelperDenyFriendRequestClickListener implements
    DialogInterface.OnClickListener {
  /**
   * The same AtomicBoolean object is handed on, so the helper works on the lock shared with the
   * row, not a copy.
   */
  final AtomicBoolean areActionsLocked;
  final View cell;
  final MSCFriendCellHelper$FriendsCellData data;
  final Runnable onRefreshViewRunnable;

  /**
   * Captures the row state the deny action needs once the dialog is confirmed.
   */
  MSCFriendCellHelperDenyFriendRequestClickListener(AtomicBoolean areActionsLocked,
      View cell, MSCFriendCellHelper$FriendsCellData data, Runnable onRefreshViewRunnable) {
    this.areActionsLocked = areActionsLocked;
    this.cell = cell;
    this.data = data;
    this.onRefreshViewRunnable = onRefreshViewRunnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Denies the request for data.mZid; unlike the confirm path, no button or path is carried.
    MSCFriendCellHelper.onDenyFriendRequest(this.areActionsLocked, this.cell, this.data,
        this.data.mZid, this.onRefreshViewRunnable);
  }
}
