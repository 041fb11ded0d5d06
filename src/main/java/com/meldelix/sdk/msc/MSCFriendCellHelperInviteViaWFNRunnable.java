/*
 * Sends a friend add request for one zid through Friends.add and reacts to the reply. On a
 * non-null success it reports the add to the tracker with the stored path and records the invite
 * time in FriendsController. It then posts a runnable to the cell that runs the refresh callback
 * and restores the row states. On error it restores the row states straight away; the lock, cell
 * and button are passed to restoreRowStates unchanged on both paths.
 */
package com.meldelix.sdk.msc;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.services.Friends;
import com.meldelix.sdk.msc.controllers.FriendsController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

final class MSCFriendCellHelperInviteViaWFNRunnable implements Runnable {
  final Context context;
  final AtomicBoolean areActionsLocked;
  final String friendZid;
  final View cell;
  final View button;
  final Runnable onRefreshViewRunnable;
  /**
   * Only used as the second argument to friendsAddReturn, so it tags the tracking event and does
   * not change the request.
   */
  final String path;

  MSCFriendCellHelperInviteViaWFNRunnable(String friendZid, String path,
      Context context, View cell, Runnable onRefreshViewRunnable,
      AtomicBoolean areActionsLocked, View button) {
    this.friendZid = friendZid;
    this.path = path;
    this.context = context;
    this.cell = cell;
    this.onRefreshViewRunnable = onRefreshViewRunnable;
    this.areActionsLocked = areActionsLocked;
    this.button = button;
  }

  @Override
  public void run() {
    // The add call takes an array, so the single friend is wrapped in a one-element JSONArray.
    JSONArray friends = new JSONArray();
    friends.put(friendZid);
    Friends.add(friends,
        new MscResponseListener<Map<String, Boolean>>() {
          @Override
          public void onSuccess(MscTaskResult<Map<String, Boolean>> result) {
            // A null result counts as neither success nor failure, so the row's lock and states
            // are not restored in that case.
            if (result != null) {
              // The tracking call runs on the callback thread, before any view work is posted.
              MSCManager.getZTrack().friendsAddReturn("invite", path);

              // The invite time is recorded before the refresh is posted, so the redrawn row
              // already sees the friend as invited.
              FriendsController.getInstance(context)
              .setFriendInvited(friendZid,
                  System.currentTimeMillis());

              // The refresh and restore touch views, so they are posted to the cell's UI queue
              // instead of running on the callback thread.
              cell.post(new Runnable() {
                @Override
                public void run() {
                  onRefreshViewRunnable.run();
                  // The restore runs after the refresh inside the same posted runnable, so the row
                  // is redrawn before its states are put back.
                  MSCFriendCellHelper.restoreRowStates(areActionsLocked, cell, button);
                }
              });

            }
          }

          @Override
          public void onError(MscMeldelixError error) {
            // On error, only the row states are restored and nothing is recorded or refreshed.
            MSCFriendCellHelper.restoreRowStates(areActionsLocked, cell, button);
          }
        });
  }
}
