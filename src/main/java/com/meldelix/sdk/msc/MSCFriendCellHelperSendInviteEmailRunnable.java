/*
 * Sends an invite email for one friend row through MSCUtils.sendEmailViaDAPIPlugin. It passes the
 * session, url, host name and current user's names, plus the friend's zid, snid, user name and
 * first name from the row data. On completion it marks the friend as invited with the current
 * time, then posts to the cell a runnable that refreshes the view and restores the row states. On
 * error it logs the code and message and restores the row states without posting. The data
 * object's fields are read when run() executes, not at construction.
 */
package com.meldelix.sdk.msc;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

final class MSCFriendCellHelperSendInviteEmailRunnable implements Runnable {
  final Context context;
  final MscSession session;
  final String url;
  final String hostName;
  /**
   * The sender's own user, first and last names, passed to the email call in this order after
   * hostName.
   */
  final String currentUserName;
  final String currentFirstName;
  final String currentLastName;
  final MSCFriendCellHelper$FriendsCellData data;
  final AtomicBoolean areActionsLocked;
  final View cell;
  /**
   * Only passed on to restoreRowStates, on both the completion and the error path.
   */
  final View button;
  final Runnable onRefreshViewRunnable;

  MSCFriendCellHelperSendInviteEmailRunnable(Context context, MscSession session,
      String url, String hostName, String currentUserName,
      String currentFirstName, String currentLastName,
      MSCFriendCellHelper$FriendsCellData data, View cell,
      Runnable onRefreshViewRunnable, AtomicBoolean areActionsLocked, View button) {
    this.context = context;
    this.session = session;
    this.url = url;
    this.hostName = hostName;
    this.currentUserName = currentUserName;
    this.currentFirstName = currentFirstName;
    this.currentLastName = currentLastName;
    this.data = data;
    this.cell = cell;
    this.onRefreshViewRunnable = onRefreshViewRunnable;
    this.areActionsLocked = areActionsLocked;
    this.button = button;
  }

  @Override
  public void run() {
    // The url is passed through URI.create, which throws IllegalArgumentException on a malformed
    // url before any email is sent.
    MSCUtils.sendEmailViaDAPIPlugin(this.context, this.session,
        URI.create(this.url).toString(), this.hostName, this.currentUserName,
        this.currentFirstName, this.currentLastName, this.data.mZid,
        this.data.mSnid, this.data.mUserName, this.data.mFirstName,
        new MSCUtils.SendEmailDapiListener() {
          @Override
          public void onComplete(String result) {
            // The invite time is stored before the refresh is posted, so the redrawn row shows the
            // invited state.
            FriendsController.getInstance(context)
            .setFriendInvited(data.mZid,
                System.currentTimeMillis());

            // View work is posted to the cell's queue because this completion callback may not be
            // on the UI thread.
            cell.post(new Runnable() {
              @Override
              public void run() {
                onRefreshViewRunnable.run();
                // Restoring after the refresh unlocks actions only once the row reflects the
                // invite.
                MSCFriendCellHelper.restoreRowStates(areActionsLocked, cell, button);
              }
            });
          }

          @Override
          public void onError(int errorCode, String errorMessage) {
            // On failure, nothing is marked as invited; the error is only logged and the row's
            // lock and states are restored.
            Log.e(MSCFriendCellHelper.TAG, "Failed to send invite email ("
                + errorCode + "): " + errorMessage);
            // Unlike onComplete, this restore is not posted, so it runs on whatever thread
            // delivers the error.
            MSCFriendCellHelper.restoreRowStates(areActionsLocked, cell, button);
          }
        });
  }
}
