/*
 * Removes one friend through FriendsController.removeWFNFriends and then makes the row usable
 * again. On success it posts to the cell a runnable that clears the cached SNID update time and
 * runs the refresh callback, and it calls MSCFriendCellHelper.restoreRowStates with no button. On
 * error only the restore runs, with the same lock object as on success.
 */
package com.meldelix.sdk.msc;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.controllers.FriendsController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class MSCFriendCellHelperRemoveWFNFriendTask implements Runnable {
  final Context context;
  final String zid;
  final View cell;
  final Runnable onRefreshViewRunnable;
  final AtomicBoolean areActionsLocked;

  MSCFriendCellHelperRemoveWFNFriendTask(Context context, String zid, View cell,
      Runnable onRefreshViewRunnable, AtomicBoolean areActionsLocked) {
    // Kept so the controller singleton can be fetched again inside the posted runnable.
    this.context = context;
    this.zid = zid;
    this.cell = cell;
    this.onRefreshViewRunnable = onRefreshViewRunnable;
    this.areActionsLocked = areActionsLocked;
  }

  @Override
  public void run() {
    // Removes one friend by wrapping the single zid in a one-element array.
    FriendsController.getInstance(this.context).removeWFNFriends(
        this.context,
        new String[] { this.zid },
        new MscResponseListener<Map<String, Boolean>>() {
          @Override
          public void onSuccess(MscTaskResult<Map<String, Boolean>> result) {
            // The success result is never read, so a success with a null or empty map is handled
            // like any other.
            cell.post(new Runnable() {
              @Override
              public void run() {
                // The cached SNID update time is cleared before refreshing, so the refreshed view
                // does not rely on the stale timestamp.
                FriendsController.getInstance(context)
                    .clearUpdateFriendFromAllSNIDTime();
                onRefreshViewRunnable.run();
              }
            });
            // This restore is not posted and may run before the posted refresh; the null button
            // means only the cell's state is restored.
            MSCFriendCellHelper.restoreRowStates(areActionsLocked, cell, null);
          }

          @Override
          public void onError(MscMeldelixError error) {
            // On error, the row is unlocked without clearing the cached time or refreshing.
            MSCFriendCellHelper.restoreRowStates(areActionsLocked, cell, null);
          }
        });
  }
}
