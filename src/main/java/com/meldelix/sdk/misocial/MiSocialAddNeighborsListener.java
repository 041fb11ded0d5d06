/*
 * Wraps a caller's listener for the friend lookup made while adding neighbors. Errors pass through
 * unchanged, and anything the caller's listener throws, in either callback, is logged under
 * "MiSocial" and not rethrown.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listener for the friend lookup; it caches the neighbor ids and then forwards the friend list.
 */
class MiSocialAddNeighborsListener
  implements SocialUtil.SocialResponseListener<ArrayList<Friend>>
{
  final MiSocial miSocial;
  final JSONArray neighborZids;
  /**
   * Raw listener type, so the friend list is forwarded unchecked.
   */
  final SocialUtil.SocialResponseListener listener;

  MiSocialAddNeighborsListener(MiSocial miSocial, JSONArray neighborZids, SocialUtil.SocialResponseListener listener)
  {
    this.miSocial = miSocial;
    this.neighborZids = neighborZids;
    this.listener = listener;
  }

  /**
   * Error code and message are forwarded unchanged, and the cache is not touched on error.
   */
  public void onError(int errorCode, String errorMessage)
  {
    try
    {
      this.listener.onError(errorCode, errorMessage);
      return;
    }
    catch (Exception e)
    {
      Log.e("MiSocial", "Callback on the listener failed", e);
    }
  }

  public void onRequestComplete(ArrayList<Friend> friends)
  {
    ArrayList<Friend> friendList = new ArrayList<Friend>();
    ArrayList<String> snuids = new ArrayList<String>();
    // Walks from last to first, so snuids come out reversed; with three entries the order is 2, 1,
    // 0.
    int index = -1 + this.neighborZids.length();
    while (index >= 0)
    {
      try
      {
        // The array is held by reference and read only when the lookup completes, so changes made
        // to it after construction show up in what is cached.
        snuids.add(this.neighborZids.getString(index));
      }
      catch (JSONException e)
      {
        // An entry that cannot be read as a string is logged and skipped, and the loop keeps
        // going.
        Log.e("MiSocial", e.getMessage(), e);
      }
      index -= 1;
    }

    // The neighbor zids are stored under Facebook as snuids, and this happens before the listener
    // is called.
    this.miSocial.mCache.addNeighbors(SocialUtil.SNID.Facebook, snuids);
    try
    {
      // Passes on the lookup result itself, not the neighbor list built above.
      this.listener.onRequestComplete(friends);
      return;
    }
    catch (Exception e)
    {
      Log.e("MiSocial", "Callback on the listener failed", e);
    }
  }
}
