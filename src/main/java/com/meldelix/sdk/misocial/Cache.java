package com.meldelix.sdk.misocial;

import android.content.Context;
import android.util.SparseArray;

import com.meldelix.core.localstorage.LocalStorage;
import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.core.localstorage.fileaccess.FileAccess.FileType;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cache
{

  private static Cache sCache; // Singleton class

  private static final String TAG = "MiSocialCache";

  private final SparseArray< ArrayList< String > > mNeighborLists; // maps from the network ordinal to list of neighbors
  private final SparseArray< ArrayList< Friend > > mFriendsLists; // maps from the network ordinal to list of friends
  private final SparseArray< HashMap< String, Long > > mRequestLists;
  private final SparseArray< Long > mFriendsUpdates;

  private final FileAccess mFileAccess;

  private final Context mContext;

  private static final String TARGET_BASE = "MiSocialCacheFolder/";
  private static final String TARGET_NEIGHBORS = TARGET_BASE + "neighbors.txt";

  private Cache(Context context)
  {
    this.mNeighborLists = new SparseArray< ArrayList< String > >();
    this.mFriendsLists = new SparseArray< ArrayList< Friend > >();
    this.mRequestLists = new SparseArray< HashMap<String, Long> >();
    this.mFriendsUpdates = new SparseArray< Long >();

    // File access is initialised once, when the singleton is created, before any read or write.
    mFileAccess = LocalStorage.INSTANCE.getFileAccessManager();

    mContext = context;
    mFileAccess.init(mContext);
  }

  /**
   * Only the context from the first call is kept. Contexts passed on later calls are ignored.
   */
  public static Cache getSharedInstance(Context context)
  {
    if(sCache == null)
    {
      sCache = new Cache(context);
    }
    return sCache;
  }

  /**
   * Stores all friends retrieved for a given SNID
   *
   * @param _network The network for which to store the data
   * @param data An array of all the friends a user has for _network
   */
  public void storeFriendData(SNID _network, ArrayList< Friend > data)
  {
    //If the call comes with a null array, it means we want to clear all the cache for this network
    if(data == null)
    {
      // The timestamp is cleared along with the list, so a missing update time means no data for
      // this network.
      mFriendsLists.remove(_network.ordinal());
      mFriendsUpdates.remove(_network.ordinal());
    }
    else
    {
      mFriendsLists.put(_network.ordinal(), data);
      mFriendsUpdates.put(_network.ordinal(), System.currentTimeMillis());
    }
  }

  /**
   * Records the current time as the request time of each given friend
   * @param _network The network for which we are requesting
   * @param data The data requested
   */
  public void storeRequestedFriends(SNID _network, ArrayList< Friend > data)
  {
    if(data == null || data.size() == 0)
    {
      return;
    }

    HashMap< String, Long> friendMap = mRequestLists.get(_network.ordinal());

    if(friendMap == null)
    {
      friendMap = new HashMap<String, Long>(data.size());
      mRequestLists.put(_network.ordinal(), friendMap);
    }

    // The whole batch shares one timestamp. Requesting a friend again overwrites its earlier time.
    long timeStamp = System.currentTimeMillis();
    for(Friend friend : data)
    {
      // Friends are keyed by mSNUID, so duplicates in data collapse to a single entry.
      friendMap.put(friend.mSNUID, timeStamp);
    }
  }

  /**
   * Returns the list of requested neighbors for a given network
   *
   * @param _network The SNID for which we want to return the requested neighbors
   * @returns The array of neighbors requested for _network
   */
  public ArrayList< Friend > recentRequestedFriendsForNetwork(SNID _network)
  {
    HashMap< String, Long > friendMap = mRequestLists.get(_network.ordinal());

    if(friendMap != null && friendMap.size() >= 1)
    {
      ArrayList<Friend> friendList = new ArrayList< Friend >(friendMap.size());
      for(String key : friendMap.keySet())
      {
        // Only the id is carried over. The rebuilt Friend has no other data, and the order follows
        // the HashMap, not request order.
        friendList.add(new Friend(null, key));
      }
      return friendList;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the list of requested neighbors for a given network that have been requested after
   * a certain time.
   *
   * @param _network The SNID for which we want to return the requested neighbors
   * @param _timeStamp All the objects that have been requested after 'timeStamp' (in millis)
   *        will be returned
   * @returns The array of neighbors requested for _network
   */
  public ArrayList< Friend > recentRequestedFriendsForNetwork(SNID _network, long _timeStamp)
  {
    HashMap< String, Long> friendMap = mRequestLists.get(_network.ordinal());

    if(friendMap != null && friendMap.size() >= 1)
    {
      ArrayList< Friend > friendList = new ArrayList< Friend >(friendMap.size());

      for(String key : friendMap.keySet())
      {
        // The comparison is inclusive, so a request made exactly at _timeStamp is included.
        if(friendMap.get(key) >= _timeStamp)
        {
          friendList.add(new Friend(null, key));
        }
      }
      // If the map exists but nothing qualifies, an empty list is returned rather than null.
      return friendList;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the last time a friend was requested, or -1 if there is no request
   * stored for the friend on the given network.
   */
  public long lastRequestTimeForFriend(SNID _network, String _friendID)
  {
    HashMap< String, Long> friendMap = mRequestLists.get(_network.ordinal());

    if(friendMap != null && friendMap.size() >= 1)
    {
      Long time = friendMap.get(_friendID);
      // -1 means no request time is stored. Real timestamps are never negative.
      return time != null ? time : -1;
    }
    else
    {
      return -1;
    }
  }

  /* Neighbors Methods */

  public void addNeighbors(SNID _network, ArrayList< String> _neighbors)
  {
    ArrayList< String > perNetworkList = mNeighborLists.get(_network.ordinal());
    if(perNetworkList == null)
    {
      // The first batch is copied. Later batches are appended without removing duplicates.
      perNetworkList = new ArrayList< String >(_neighbors);
      mNeighborLists.put(_network.ordinal(), perNetworkList);
    }
    else
    {
      perNetworkList.addAll(_neighbors);
    }
  }

  public ArrayList<String> getNeighborsOnNetwork(SNID _network)
  {
    return mNeighborLists.get(_network.ordinal());
  }

  /**
   * Directly sets as the neighbors _neighbors for network _network, replacing
   * any previously stored list.
   */
  public void setNeighbors(SNID _network, ArrayList< String> _neighbors)
  {
    //If the call comes with a null or empty array, it means we want to clear all the cache for this network
    if(_neighbors == null || _neighbors.size() == 0)
    {
      mNeighborLists.remove(_network.ordinal());
      return;
    }
    // The caller's list is stored directly, not copied. Later changes the caller makes to it show
    // up in the cache.
    mNeighborLists.put(_network.ordinal(), _neighbors);
  }

  public void removeNeighbors(SNID _network, ArrayList< String> _neighbors)
  {
    ArrayList< String > perNetworkList = mNeighborLists.get(_network.ordinal());

    if(perNetworkList != null)
    {
      // removeAll drops every occurrence of each id, including duplicates added by addNeighbors.
      perNetworkList.removeAll(_neighbors);
    }
  }

  public boolean isNeighbor(SNID _network, String _uid)
  {
    ArrayList< String > perNetwork = mNeighborLists.get(_network.ordinal());
    return perNetwork != null ? perNetwork.contains(_uid) : false;
  }

  
  public void initNeighbors()
  {
    try
    {
      String text = mFileAccess.readFileText(TARGET_NEIGHBORS, FileType.EXTERNAL_CACHE);

      if(text != null)
      {
        JSONObject mainJSON = new JSONObject(text);
        Iterator< String > iterator = mainJSON.keys();

        while(iterator.hasNext())
        {
          String key = iterator.next();
          JSONArray perNetworkArray = mainJSON.getJSONArray(key);
          ArrayList< String > perNetwork = new ArrayList< String >();
  
          // Entries are read back to front, so each list ends up in reverse file order. writeStore
          // saves in memory order, so every save and load cycle flips the order of the list.
          for(int i = perNetworkArray.length() - 1; i >= 0; i--)
          {
            perNetwork.add(perNetworkArray.getString(i));
          }
          // Keys are SNID ordinals written as decimal strings by writeStore. Stored lists
          // therefore depend on the SNID enum order staying the same. A key that is not a number
          // throws NumberFormatException, which the catch below does not handle.
          mNeighborLists.put(Integer.parseInt(key), perNetwork);
        }
      }
      Log.e(TAG, "MNeighbors created: " + String.valueOf(mNeighborLists.get(SNID.Facebook.ordinal())));
    }
    catch(JSONException e)
    {
      Log.e(TAG, e.getMessage());
    }
  }
  
  public void writeStore()
  {
    if(mNeighborLists != null)
    {
      Log.e(TAG, "Writing mNeighborLists to file: " + String.valueOf(mNeighborLists.get(SNID.Facebook.ordinal())));

      JSONObject mainJSON = new JSONObject();
      for(int i = mNeighborLists.size() - 1; i >= 0; i--)
      {
        try
        {
          // A network whose entry fails to convert is left out of the file, and the rest are still
          // saved.
          mainJSON.put(Integer.toString(mNeighborLists.keyAt(i)), new JSONArray(mNeighborLists.valueAt(i)));
          Log.e(TAG, " Created the jsonArray: " + new JSONArray(mNeighborLists.valueAt(i)).toString());
        }
        catch(JSONException e)
        {
          Log.e(TAG, e.getMessage());

        }
      }
      // This overwrites the whole file. Only neighbor lists are persisted; friends and request
      // times exist only in memory.
      mFileAccess.saveToFile(TARGET_NEIGHBORS, mainJSON.toString(), FileType.EXTERNAL_CACHE);
    }
  }
}
