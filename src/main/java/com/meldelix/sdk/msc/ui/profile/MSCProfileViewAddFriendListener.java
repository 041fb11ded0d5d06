/*
 * Callback for the add-friend request of a profile view. It turns success and failure into
 * MSCProfileViewAddFriendSucceededTask or MSCProfileViewAddFriendFailedTask, and both tasks reach
 * the view back through this listener's profileView field.
 */
package com.meldelix.sdk.msc.ui.profile;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.util.Map;

/**
 * Listener for a map-valued response; both outcomes only post a task to the owning view, so
 * handling runs on its UI thread.
 */
class MSCProfileViewAddFriendListener implements MscResponseListener<Map<String, Boolean>> {
  final MSCProfileView profileView;

  MSCProfileViewAddFriendListener(MSCProfileView profileView) {
    this.profileView = profileView;
  }
  
  /**
   * The map in the result is ignored, so any success counts as the friend being added.
   */
  public void onSuccess(MscTaskResult<Map<String, Boolean>> result) {
    this.profileView.post(new MSCProfileViewAddFriendSucceededTask(this));
  }
  
  /**
   * The error object is not passed on; the posted task gets only this listener.
   */
  public void onError(final MscMeldelixError error) {
    this.profileView.post(new MSCProfileViewAddFriendFailedTask(this));
  }
}
