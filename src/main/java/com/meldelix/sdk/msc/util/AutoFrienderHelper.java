/*
 * Runs one auto-friending pass: doAutoFriending checks the busy flag and both sessions, then
 * getCurrentUser, doFacebookFriendsFetch and doSuggestedFriendsFetch run in turn, each starting
 * the next on success, and intersectFriends keeps Facebook friends that also appear among
 * suggested friends, split by whether they map into the WFN network. All state lives in static
 * fields shared by every caller. When a controller reports a pending update, the step registers a
 * content observer on its cursor and returns, and the observer later reruns that same step on a
 * new thread. Every error after the busy check calls failed and the success path calls succeeded,
 * which reset the shared state, call the listener once and release the busy flag.
 */
package com.meldelix.sdk.msc.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.controllers.ProfilesController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoFrienderHelper
{
  /**
   * Codes handed to the listener's onError: 0 for a run already in progress, the rest one per
   * failure path. The methods below pass literal numbers, not these constants, so changing a value
   * here alone does not change what listeners receive.
   */
  public static final int AUTO_FRIEND_ERROR_BAD_CURRENT_USER_RESPONSE = 3;
  public static final int AUTO_FRIEND_ERROR_BAD_FB_FRIEND_RESPONSE = 4;
  public static final int AUTO_FRIEND_ERROR_BAD_SUGGESTED_FRIEND_RESPONSE = 5;
  public static final int AUTO_FRIEND_ERROR_BUSY = 0;
  public static final int AUTO_FRIEND_ERROR_NO_CURRENT_USER_DATA = 6;
  public static final int AUTO_FRIEND_ERROR_NO_FB_FRIENDS = 7;
  public static final int AUTO_FRIEND_ERROR_NO_FB_SESSION = 1;
  public static final int AUTO_FRIEND_ERROR_NO_SUGGESTED_FRIENDS = 8;
  public static final int AUTO_FRIEND_ERROR_NO_WFN_SESSION = 2;
  /**
   * Cap on WFN users kept per run; intersectFriends compares against the literal 5, so editing
   * this alone has no effect there.
   */
  public static final int MAX_AUTO_FRIENDING = 5;
  private static final String TAG = AutoFrienderHelper.class.getSimpleName();
  /**
   * Application context stored by doAutoFriending and cleared by cleanup; each fetch step passes
   * it to the controllers.
   */
  private static Context mContext;
  /**
   * Current user's names, filled by getCurrentUser and used here only to decide whether any
   * profile data came back.
   */
  private static String mCurrentUserFirstName = null;
  private static String mCurrentUserLastName = null;
  private static String mCurrentUserName = null;
  /**
   * Listener for the active run; set only after the busy check passes and nulled right after its
   * single callback.
   */
  private static AutoFrienderHelper$AutoFrienderListener mListener = null;
  /**
   * Cursors kept open only while their step waits for a pending update; the matching cleanup
   * method unregisters the observer and closes each one.
   */
  private static Cursor mManagedCursorCurrentUser = null;
  private static Cursor mManagedCursorFacebookFriend = null;
  private static Cursor mManagedCursorSuggestedFriend = null;
  /**
   * WFN session captured at the start of a run; getCurrentUser reads its snid and zid to query the
   * user's own profile.
   */
  private static MscSession mUserSession = null;
  public static boolean hasSeenAddFriendsInterstitialBefore = false;
  /**
   * True from the successful compareAndSet in doAutoFriending until failed or succeeded resets it,
   * so every path of a run has to reach one of those two methods.
   */
  private static AtomicBoolean isBusy = new AtomicBoolean(false);
  /**
   * Raw rows from the Facebook and suggested-friend steps; intersectFriends empties both once it
   * has built its matches.
   */
  private static List<AutoFrienderHelper$AutoFriendData> mFacebookData = new ArrayList();
  private static List<AutoFrienderHelper$AutoFriendData> mSuggestedData = new ArrayList();
  /**
   * Result lists filled by intersectFriends; succeeded hands the listener copies because cleanup
   * clears these.
   */
  private static List<AutoFrienderHelper$AutoFriendData> mWFNUsers = new ArrayList();
  private static List<AutoFrienderHelper$AutoFriendData> mOtherUsers = new ArrayList();
  /**
   * Created with a null handler, so onChange runs on whatever thread delivers the change; each
   * observer then starts a new thread that reruns its step.
   */
  private static ContentObserver mContentObserverCurrentUser = new CurrentUserObserver(null);
  private static ContentObserver mContentObserverFacebookFriends = new FacebookFriendsObserver(null);
  private static ContentObserver mContentObserverSuggestedFriends = new SuggestedFriendsObserver(null);

  /**
   * Not instantiable; all behaviour is static.
   */
  private AutoFrienderHelper()
  {
  }
  
  private static void autoFriendWFNFriend(AutoFrienderHelper$AutoFriendData friendData)
  {
  }
  
  /**
   * Closes all three cursors and resets names, lists, session and context. It leaves mListener and
   * isBusy alone, since failed and succeeded call the listener after this and only then release
   * the flag.
   */
  private static void cleanup()
  {
    cleanupUserCursor();
    cleanupFacebookFriendsCursor();
    cleanupSuggestedFriendsCursor();
    mCurrentUserName = null;
    mCurrentUserFirstName = null;
    mCurrentUserLastName = null;
    mFacebookData.clear();
    mSuggestedData.clear();
    mWFNUsers.clear();
    mOtherUsers.clear();
    mUserSession = null;
    mContext = null;
  }
  
  /**
   * Unregisters the observer before closing, each in its own try so a failure in one still lets
   * the other run and the field is always nulled; a null field makes this a no-op.
   */
  private static void cleanupFacebookFriendsCursor()
  {
    if (mManagedCursorFacebookFriend != null)
    {
      try
      {
        mManagedCursorFacebookFriend.unregisterContentObserver(mContentObserverFacebookFriends);
      }
      catch (Exception e) {}
      try
      {
        mManagedCursorFacebookFriend.close();
      }
      catch (Exception e) {}
      mManagedCursorFacebookFriend = null;
    }
  }
  
  /**
   * Same unregister-then-close pattern as the Facebook cursor, for the suggested-friends cursor.
   */
  private static void cleanupSuggestedFriendsCursor()
  {
    if (mManagedCursorSuggestedFriend != null)
    {
      try
      {
        mManagedCursorSuggestedFriend.unregisterContentObserver(mContentObserverSuggestedFriends);
      }
      catch (Exception e) {}
      try
      {
        mManagedCursorSuggestedFriend.close();
      }
      catch (Exception e) {}
      mManagedCursorSuggestedFriend = null;
    }
  }
  
  /**
   * Same unregister-then-close pattern, for the current-user cursor.
   */
  private static void cleanupUserCursor()
  {
    if (mManagedCursorCurrentUser != null)
    {
      try
      {
        mManagedCursorCurrentUser.unregisterContentObserver(mContentObserverCurrentUser);
      }
      catch (Exception e) {}
      try
      {
        mManagedCursorCurrentUser.close();
      }
      catch (Exception e) {}
      mManagedCursorCurrentUser = null;
    }
  }
  
  /**
   * Second step: loads the Facebook friend list into mFacebookData, then starts the
   * suggested-friends step on the same thread, or calls failed with code 4 for no response or
   * cursor and 7 for an empty result.
   */
  static void doFacebookFriendsFetch()
  {
    // Drops any cursor from an earlier attempt first, so a rerun triggered by the observer
    // replaces the registration rather than adding a second one.
    cleanupFacebookFriendsCursor();
    ControllerResponse response = FriendsController.getInstance(mContext).getFacebookFriends();
    if ((response != null) && (response.getCursor() != null))
    {
      mManagedCursorFacebookFriend = response.getCursor();
      if (response.isUpdatePending())
      {
        // the observer runs this fetch again once the update arrives
        mManagedCursorFacebookFriend.registerContentObserver(mContentObserverFacebookFriends);
      }
      else
      {
        Cursor cursor = mManagedCursorFacebookFriend;
        if (cursor.moveToFirst()) {
          do
          {
            // A row whose column lookup or read throws is skipped silently, so a partly bad cursor
            // still yields its readable rows.
            try
            {
              AutoFrienderHelper$AutoFriendData friendData = new AutoFrienderHelper$AutoFriendData();
              friendData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
              friendData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
              friendData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
              friendData.mUserName = cursor.getString(cursor.getColumnIndex("username"));
              friendData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
              friendData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
              mFacebookData.add(friendData);
            }
            catch (Exception e) {}
          } while (cursor.moveToNext());
        }
        // Closes the cursor before branching, so later steps and failure paths start with no
        // Facebook cursor open.
        cleanupFacebookFriendsCursor();
        // An empty list here, whether the cursor had no rows or every row failed to read, ends the
        // run with code 7.
        if (mFacebookData.isEmpty()) {
          failed(7, "No facebook friends found");
        } else {
          doSuggestedFriendsFetch();
        }
      }
    }
    else
    {
      failed(4, "Failed to retrieve fb friends");
    }
  }
  
  /**
   * Third step, same shape as doFacebookFriendsFetch: fills mSuggestedData, then calls
   * intersectFriends, or fails with code 5 for no response or cursor and 8 for no rows.
   */
  static void doSuggestedFriendsFetch()
  {
    cleanupSuggestedFriendsCursor();
    ControllerResponse response = FriendsController.getInstance(mContext).getSuggestedFriends(false, false);
    if ((response != null) && (response.getCursor() != null))
    {
      mManagedCursorSuggestedFriend = response.getCursor();
      if (response.isUpdatePending())
      {
        // the observer runs this fetch again once the update arrives
        mManagedCursorSuggestedFriend.registerContentObserver(mContentObserverSuggestedFriends);
      }
      else
      {
        Cursor cursor = mManagedCursorSuggestedFriend;
        if (cursor.moveToFirst()) {
          do
          {
            // As with Facebook rows, a row that throws while being read is skipped.
            try
            {
              AutoFrienderHelper$AutoFriendData friendData = new AutoFrienderHelper$AutoFriendData();
              friendData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
              friendData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
              friendData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
              friendData.mUserName = cursor.getString(cursor.getColumnIndex("username"));
              friendData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
              friendData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
              mSuggestedData.add(friendData);
            }
            catch (Exception e) {}
          } while (cursor.moveToNext());
        }
        cleanupSuggestedFriendsCursor();
        if (mSuggestedData.isEmpty()) {
          failed(8, "No suggested friends found");
        } else {
          intersectFriends();
        }
      }
    }
    else
    {
      failed(5, "Failed to retrieve suggested friends");
    }
  }
  
  /**
   * Public entry point. synchronized serializes the start checks and the compareAndSet lets only
   * one run be active; later steps may finish on observer threads after this returns, so results
   * arrive through the listener.
   */
  public static synchronized void doAutoFriending(Context context, AutoFrienderHelper$AutoFrienderListener listener)
  {
    // A second call while a run is active gets onError code 0 right away and returns without
    // replacing mListener, so the running run still reports to its own listener.
    if (!isBusy.compareAndSet(false, true))
    {
      if (listener != null) {
        listener.onError(0, "Auto friending already in progress...");
      }
      return;
    }
    mListener = listener;
    // Both sessions are checked before mContext is set; the Facebook session is only tested for
    // presence.
    if (MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Facebook) == null)
    {
      failed(1, "Not logged in to facebook.");
      return;
    }
    mUserSession = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
    if (mUserSession == null)
    {
      failed(2, "Not logged in to WFN.");
      return;
    }
    // Keeps the application context in the static field rather than the caller's context.
    mContext = context.getApplicationContext();
    // Starts the chain; this may return with the run still waiting on an observer.
    getCurrentUser();
  }
  
  /**
   * Common error exit for codes 1 to 8. State is reset first, the listener is called and nulled,
   * and isBusy is cleared last, so a listener that calls doAutoFriending from onError gets code 0
   * rather than starting a run whose listener the next line would null.
   */
  private static void failed(int errorCode, String message)
  {
    // A tracking event is logged for every failure routed here; the busy rejection in
    // doAutoFriending does not come through here.
    MSCManager.getZTrack().friendsInterstitialFbAutoAddingErrorPageLoad();
    cleanup();
    if (mListener != null)
    {
      mListener.onError(errorCode, message);
      mListener = null;
    }
    isBusy.set(false);
  }
  
  /**
   * First step: loads the signed-in WFN user's own profile. Needs mUserSession and mContext, which
   * doAutoFriending sets before calling it.
   */
  static void getCurrentUser()
  {
    cleanupUserCursor();
    ControllerResponse response = ProfilesController.getInstance(mContext).getProfiles(MscSession.SNID.getSNID(mUserSession.getSnid()), mUserSession.getZid(), false);
    if ((response != null) && (response.getCursor() != null))
    {
      mManagedCursorCurrentUser = response.getCursor();
      if (response.isUpdatePending())
      {
        // the observer runs this lookup again once the update arrives
        mManagedCursorCurrentUser.registerContentObserver(mContentObserverCurrentUser);
      }
      else
      {
        Cursor cursor = mManagedCursorCurrentUser;
        // Only the first row is read; an empty cursor leaves the names null and leads to code 6.
        if (cursor.moveToFirst())
        {
          try
          {
            mCurrentUserName = cursor.getString(cursor.getColumnIndex("username"));
            mCurrentUserFirstName = cursor.getString(cursor.getColumnIndex("firstname"));
            mCurrentUserLastName = cursor.getString(cursor.getColumnIndex("lastname"));
          }
          catch (Exception e)
          {
            Log.e(TAG, "Failed to get current user data.", e);
          }
        }
        cleanupUserCursor();
        // Fails only when all three names are empty; a username with no first or last name is
        // enough to continue.
        if ((TextUtils.isEmpty(mCurrentUserName)) && (TextUtils.isEmpty(mCurrentUserFirstName)) && (TextUtils.isEmpty(mCurrentUserLastName))) {
          failed(6, "Failed to retrieve current user info");
        } else {
          doFacebookFriendsFetch();
        }
      }
    }
    else
    {
      failed(3, "Failed to retrieve current user response");
    }
  }
  
  /**
   * Returns true at once when the record's own snid equals the requested one; otherwise asks for a
   * zid-to-snid mapping and returns true only when that cursor has at least one row. A missing
   * response or cursor counts as not in the network.
   */
  private static boolean isUserInSnid(AutoFrienderHelper$AutoFriendData friendData, String snid)
  {
    boolean inSnid = true;
    if (!friendData.mSnid.equals(snid))
    {
      ControllerResponse response = FriendsController.getInstance(mContext).getFriendSnidMapping(friendData.mZid, snid);
      if ((response != null) && (response.getCursor() != null))
      {
        Cursor cursor = response.getCursor();
        int count;
        try
        {
          // If getCount throws, the cursor is closed before the exception is rethrown, so it is
          // not left open.
          count = cursor.getCount();
        }
        catch (Throwable e)
        {
          try
          {
            cursor.close();
          }
          catch (Exception closeException) {}
          throw e;
        }
        // A zero count means no mapping exists, so the user goes to the other list.
        if (count <= 0) {
          inSnid = false;
        }
        try
        {
          cursor.close();
        }
        catch (Exception e) {}
      }
      else
      {
        inSnid = false;
      }
    }
    return inSnid;
  }
  
  /**
   * Final step. For each Facebook friend, finds the first suggested friend with the same zid,
   * fills the Facebook record's empty name fields from it and keeps the Facebook record. Matches
   * are then split: up to five in the WFN network go to mWFNUsers, all others to mOtherUsers.
   * Matching costs Facebook count times suggested count comparisons, plus one mapping query per
   * match whose snid differs.
   */
  private static void intersectFriends()
  {
    List<AutoFrienderHelper$AutoFriendData> matches = new ArrayList<>();
    for (AutoFrienderHelper$AutoFriendData facebookFriend : mFacebookData)
    {
      for (AutoFrienderHelper$AutoFriendData suggestedFriend : mSuggestedData)
      {
        // equalsToZid reads the Facebook record's mZid, so a Facebook row with a null zid throws
        // here.
        if (facebookFriend.equalsToZid(suggestedFriend))
        {
          // Facebook values win; a suggested value only fills a field that is null or empty.
          // Example: a Facebook friend with a username but an empty first name takes the first
          // name from its suggested match and keeps its own username.
          if (TextUtils.isEmpty(facebookFriend.mUserName)) {
            facebookFriend.mUserName = suggestedFriend.mUserName;
          }
          if (TextUtils.isEmpty(facebookFriend.mFirstName)) {
            facebookFriend.mFirstName = suggestedFriend.mFirstName;
          }
          if (TextUtils.isEmpty(facebookFriend.mLastName)) {
            facebookFriend.mLastName = suggestedFriend.mLastName;
          }
          matches.add(facebookFriend);
          // Stops at the first suggested match, so duplicate suggested rows do not add the same
          // Facebook friend twice; duplicate Facebook rows are each added.
          break;
        }
      }
    }
    // The inputs are no longer needed once matches holds the kept records; the result lists are
    // cleared before being refilled.
    mFacebookData.clear();
    mSuggestedData.clear();
    mWFNUsers.clear();
    mOtherUsers.clear();
    if (matches.isEmpty())
    {
      // No overlap is a success with two empty lists, not an error.
      succeeded(mWFNUsers, mOtherUsers);
      return;
    }
    // Counts only WFN users kept. Example: seven matches in the WFN network, in list order A to G,
    // keep A to E; F and G are dropped and do not go to mOtherUsers.
    int wfnCount = 0;
    for (AutoFrienderHelper$AutoFriendData friendData : matches)
    {
      if (isUserInSnid(friendData, MscSession.SNID.MeldelixWFN.toString()))
      {
        // at most MAX_AUTO_FRIENDING WFN users are kept
        if (wfnCount < 5)
        {
          mWFNUsers.add(friendData);
          wfnCount++;
        }
      }
      else
      {
        // Users outside the WFN network are never capped.
        mOtherUsers.add(friendData);
      }
    }
    for (AutoFrienderHelper$AutoFriendData friendData : mWFNUsers) {
      autoFriendWFNFriend(friendData);
    }
    succeeded(mWFNUsers, mOtherUsers);
  }
  
  /**
   * Common success exit, in the same order as failed: reset state, call the listener once, then
   * clear isBusy.
   */
  private static void succeeded(List<AutoFrienderHelper$AutoFriendData> wfnUsers, List<AutoFrienderHelper$AutoFriendData> otherUsers)
  {
    // copy first, cleanup() clears the shared lists
    List<AutoFrienderHelper$AutoFriendData> wfnResult = new ArrayList<>(wfnUsers);
    List<AutoFrienderHelper$AutoFriendData> otherResult = new ArrayList<>(otherUsers);
    cleanup();
    if (mListener != null)
    {
      mListener.onComplete(wfnResult, otherResult);
      mListener = null;
    }
    isBusy.set(false);
  }
}
