/*
 * Handles the result of a friend lookup for a request. It first reads and removes the
 * useSuggestedFriends flag from optionalArgs, then checks the Facebook session, then posts one of
 * two wrapper dialogs to the UI thread with the friends list. Each dialog reports through an inner
 * listener that forwards errors and the returned friend groups to the caller's listener unchanged.
 * Failures at this level use fixed codes: 420 for a failed lookup, and 418 for a missing session
 * or a dialog exception.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listener for the friend lookup; once friends arrive it picks one of two request dialogs and
 * shows it on the UI thread.
 */
class MiSocialSendRequestZidsMapListener
  implements SocialUtil.SocialResponseListener<ArrayList<Friend>>
{
  final MiSocial miSocial;
  final Bundle optionalArgs;
  /**
   * The caller's listener is stored without a type argument. On success it receives the HashMap of
   * friend groups that the dialog returns.
   */
  final SocialUtil.SocialResponseListener listener;
  final SocialUtil.SNID snid;
  final Activity activity;
  final String message;
  final String description;

  MiSocialSendRequestZidsMapListener(MiSocial miSocial, Bundle optionalArgs, SocialUtil.SocialResponseListener listener, SocialUtil.SNID snid, Activity activity, String message, String description)
  {
    this.miSocial = miSocial;
    this.optionalArgs = optionalArgs;
    this.listener = listener;
    this.snid = snid;
    this.activity = activity;
    this.message = message;
    this.description = description;
  }

  /**
   * The incoming error code and message are replaced by 420 and a fixed text.
   */
  public void onError(int errorCode, String errorMessage)
  {
    try
    {
      this.listener.onError(420, "Unable to get snuid mappings");
      return;
    }
    catch (Exception e)
    {
      // A listener that throws here is only logged, so the exception does not reach the code that
      // delivered the error.
      Log.e("MiSocial", "Callback on the listener failed", e);
    }
  }

  /**
   * Unlike the feed listener, this method does not check the friends list for null or empty. The
   * list is handed to whichever dialog is chosen.
   */
  public void onRequestComplete(final ArrayList<Friend> friends)
  {
    // The flag is consumed here so it is not passed on to the dialog
    boolean useSuggestedFriends = false;
    // With a null Bundle the flag stays false and the plain dialog is used.
    if (this.optionalArgs != null)
    {
      // Bundle.getBoolean defaults to false when the key is missing, so the plain dialog is the
      // default.
      useSuggestedFriends = this.optionalArgs.getBoolean("useSuggestedFriends");
      // This mutates the caller's Bundle, so a second run with the same Bundle takes the plain
      // dialog.
      this.optionalArgs.remove("useSuggestedFriends");
    }

    // The session check runs before any UI work; a null wrapper or invalid session ends with 418
    // and no dialog.
    if ((this.miSocial.mFBWrapper == null) || (!this.miSocial.mFBWrapper.hasValidSession()))
      this.listener.onError(418, "User not connected to facebook - call connect to SN with snid " + this.snid);
    else if (useSuggestedFriends)
      this.activity.runOnUiThread(new Runnable()
      {
        // Dialogs must be created on the UI thread, which is why both branches post through
        // runOnUiThread.
        public void run()
        {
          try
          {
            // The same, already cleaned optionalArgs is passed on, so the dialog never sees the
            // useSuggestedFriends key.
            MiSocialSendRequestZidsMapListener.this.miSocial.mFBWrapper.presentRequestDialogWithSuggestedFriends(MiSocialSendRequestZidsMapListener.this.activity, friends, MiSocialSendRequestZidsMapListener.this.message, MiSocialSendRequestZidsMapListener.this.description, MiSocialSendRequestZidsMapListener.this.optionalArgs, new SocialUtil.SocialResponseListener<HashMap<String, ArrayList<Friend>>>()
            {
              public void onError(int errorCode, String errorMessage)
              {
                // Dialog error codes and messages pass through unchanged, so the caller can
                // receive codes other than 418 and 420.
                MiSocialSendRequestZidsMapListener.this.listener.onError(errorCode, errorMessage);
              }

              public void onRequestComplete(HashMap<String, ArrayList<Friend>> friendGroups)
              {
                // The group map returned by the dialog is handed over as is; nothing is sent to
                // the friends at this point.
                MiSocialSendRequestZidsMapListener.this.listener.onRequestComplete(friendGroups);
              }
            });
            return;
          }
          catch (Exception e)
          {
            Log.e("MiSocial", e.getMessage(), e);
            // Exceptions raised while presenting the dialog become 418.
            MiSocialSendRequestZidsMapListener.this.listener.onError(418, e.getMessage());
          }
        }
      });
    else
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          try
          {
            // This is the default path, taken when the flag was false or missing. The arguments
            // and forwarding match the suggested-friends branch.
            MiSocialSendRequestZidsMapListener.this.miSocial.mFBWrapper.presentRequestDialogToFriends(MiSocialSendRequestZidsMapListener.this.activity, friends, MiSocialSendRequestZidsMapListener.this.message, MiSocialSendRequestZidsMapListener.this.description, MiSocialSendRequestZidsMapListener.this.optionalArgs, new SocialUtil.SocialResponseListener<HashMap<String, ArrayList<Friend>>>()
            {
              public void onError(int errorCode, String errorMessage)
              {
                MiSocialSendRequestZidsMapListener.this.listener.onError(errorCode, errorMessage);
              }

              public void onRequestComplete(HashMap<String, ArrayList<Friend>> friendGroups)
              {
                // This forwards exactly like the suggested-friends branch above, so either dialog
                // produces the same callback shape.
                MiSocialSendRequestZidsMapListener.this.listener.onRequestComplete(friendGroups);
              }
            });
            return;
          }
          catch (Exception e)
          {
            Log.e("MiSocial", e.getMessage(), e);
            // Exceptions raised while presenting the dialog become 418.
            MiSocialSendRequestZidsMapListener.this.listener.onError(418, e.getMessage());
          }
        }
      });
  }
}
