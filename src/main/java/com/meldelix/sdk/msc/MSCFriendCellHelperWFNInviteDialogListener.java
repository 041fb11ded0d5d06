/*
 * Dialog button handler that defers a WFN invite. It keeps the row lock, cell, button, data and
 * tracking path, and on a click passes them all, plus data.mZid, to
 * MSCFriendCellHelper.doInviteUserViaWFN.
 */
package com.meldelix.sdk.msc;

import android.content.DialogInterface;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

final class MSCFriendCellHelperWFNInviteDialogListener implements
    DialogInterface.OnClickListener {
  final AtomicBoolean areActionsLocked;
  final View cell;
  final View button;
  /**
   * Passed whole and also used for its mZid, both read at click time.
   */
  final MSCFriendCellHelper$FriendsCellData data;
  final Runnable onRefreshViewRunnable;
  /**
   * Carried unchanged to doInviteUserViaWFN; this class never reads it itself.
   */
  final String path;

  /**
   * Holds the row, its button and the refresh callback until the user confirms in the dialog.
   */
  MSCFriendCellHelperWFNInviteDialogListener(AtomicBoolean areActionsLocked, View cell,
      View button, MSCFriendCellHelper$FriendsCellData data, Runnable onRefreshViewRunnable,
      String path) {
    this.areActionsLocked = areActionsLocked;
    this.cell = cell;
    this.button = button;
    this.data = data;
    this.onRefreshViewRunnable = onRefreshViewRunnable;
    this.path = path;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Sends the WFN invite for data.mZid; which dialog button was pressed is not checked.
    MSCFriendCellHelper.doInviteUserViaWFN(this.areActionsLocked, this.cell, this.button,
        this.data, this.data.mZid, this.onRefreshViewRunnable, this.path);
  }

}
