package com.meldelix.sdk.msc.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.meldelix.core.util.Log;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscExperiment;
import com.meldelix.sdk.msc.api.MscExperiments;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.SafeMscResponseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches and manages cache of experiment-variant assignments for the application.
 */
public class ExperimentsController {
  private static final String TAG = ExperimentsController.class.getSimpleName();
  private static ExperimentsController singletonInstance = null;

  private static final String SHARED_PREFS_FILENAME = "msc_experiments_cache";
  private static final String SHARED_PREFS_KEY = "msc_experiments_map";

  // Amount of milliseconds to wait before refreshing the experiment cache. This value is currently
  // set at 1 day in milliseconds.
  public static final long MILLIS_BETWEEN_UPDATES = 86400000;

  private Context mAppContext;
  Map<String, String> mExperimentMap;
  long mLastUpdated;
  boolean mHasPendingUpdate;
  List<MscResponseListener<Map<String, String>>> mPendingUpdateListeners;

  private ExperimentsController(Context appContext) {
    // Keeps the application context, so the singleton does not hold on to an Activity.
    mAppContext = appContext.getApplicationContext();
    mExperimentMap = null;
    mLastUpdated = 0;
    mHasPendingUpdate = false;
    mPendingUpdateListeners = new ArrayList<MscResponseListener<Map<String, String>>>();
    loadFromCache();
  }

  public static synchronized ExperimentsController getSingletonInstance(Context context) {
    if (singletonInstance == null) {
      singletonInstance = new ExperimentsController(context);
    }

    return singletonInstance;
  }

  private boolean isCacheEmptyOrStale() {
    // Stale once more than MILLIS_BETWEEN_UPDATES has passed since the last successful update;
    // mLastUpdated of 0 is always stale.
    return mExperimentMap == null ||
            mLastUpdated < System.currentTimeMillis() - MILLIS_BETWEEN_UPDATES;
  }

  private synchronized void loadFromCache() {
    SharedPreferences sharedPrefs = mAppContext.getSharedPreferences(SHARED_PREFS_FILENAME, 0);
    String serializedCache = sharedPrefs.getString(SHARED_PREFS_KEY, "");

    if (!TextUtils.isEmpty(serializedCache)) {
      // The stored format is a Base64 string holding a serialized map followed by a long
      // timestamp, in the order saveToCache writes them.
      byte[] cacheBytes = Base64.decode(serializedCache, Base64.DEFAULT);

      ByteArrayInputStream bais = null;
      ObjectInputStream ois = null;
      try {
        bais = new ByteArrayInputStream(cacheBytes);
        ois = new ObjectInputStream(bais);
        @SuppressWarnings("unchecked")
        Map<String, String> tempMap = (Map<String, String>)ois.readObject();
        long lastUpdated = ois.readLong();

        // Fields are assigned only after both values are read, so a partial read never leaves a
        // mix of old and new state.
        mExperimentMap = tempMap;
        mLastUpdated = lastUpdated;
      } catch (Exception e) {
        Log.e(TAG, "Failed to unserialize experiments state.", e);
        // Any unreadable cache is treated like no cache, which forces a fetch on the next read.
        mExperimentMap = null;
        mLastUpdated = 0;
      } finally {
        if (bais != null) {
          try {
            bais.close();
          } catch (IOException e) {
            Log.e(TAG, "Failed to close stream.", e);
          }
        }
        if (ois != null) {
          try {
            ois.close();
          } catch (IOException e) {
            Log.e(TAG, "Failed to close stream.", e);
          }
        }
      }
    } else {
      mExperimentMap = null;
      mLastUpdated = 0;
    }
  }

  final synchronized void saveToCache() {
    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;
    byte[] newCacheBytes = null;

    try {
      baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
      oos.writeObject(mExperimentMap);
      oos.writeLong(mLastUpdated);

      oos.flush();
      // The bytes are taken after flush, so buffered object data is included.
      newCacheBytes = baos.toByteArray();
      oos.close();
    } catch (IOException e) {
      Log.e(TAG, "Failed to serialize experiments state.", e);
    } finally {
      if (baos != null) {
        try {
          baos.close();
        } catch (IOException e) {
          Log.e(TAG, "Failed to close stream.", e);
        }
      }
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
          Log.e(TAG, "Failed to close stream.", e);
        }
      }
    }

    // If serialization failed, newCacheBytes is still null when it is encoded here.
    String serializedCache = Base64.encodeToString(newCacheBytes, Base64.DEFAULT);

    SharedPreferences sharedPrefs = mAppContext.getSharedPreferences(SHARED_PREFS_FILENAME, 0);
    sharedPrefs.edit().putString(SHARED_PREFS_KEY, serializedCache).apply();
  }

  /**
   * Returns the value that {@link #fetchExperiments} fetched on the last
   * update, for a particular experiment.
   *
   * Because the method does not do a fetch if the cache is
   * not stale, it will probably return results feasibly immediately.
   * This method will result in a fetch if the cache is stale.
   *
   * @param experimentName The name of the experiment
   * @return Value the experiment has been set to if cached, else NULL.
   */
  public synchronized String getExperiment(String experimentName) {
    String result = null;
    if (mExperimentMap != null) {
      result = mExperimentMap.get(experimentName);
    }

    // The value is read before any fetch starts; a stale or empty cache still returns the old
    // value or null, and the refresh only affects later calls.
    if (isCacheEmptyOrStale()) {
      fetchExperiments(false, null);
    }
    return result;
  }

  /**
   *   Returns the values of {@link #fetchExperiments}
   *
   * Because the method does not do a fetch if the cache is
   * not stale, it will probably return results feasibly immediately.
   * This method will result in a fetch if the cache is stale.
   *
   * @return Map of experiments names and their values
   */
  public synchronized Map<String, String> getAllExperiments() {
    Map<String, String> result = null;
    if (mExperimentMap != null) {
      // Returns a mutable copy, so callers cannot alter the cached map; returns null when nothing
      // has been cached yet.
      result = new HashMap<String, String>(mExperimentMap);
    }

    if (isCacheEmptyOrStale()) {
      fetchExperiments(false, null);
    }

    return result;
  }

  private MscResponseListener<List<MscExperiment>> constructListenerForFetchResult() {
    return SafeMscResponseListener.wrap(new MscResponseListener<List<MscExperiment>>() {
      @Override
      public void onSuccess(MscTaskResult<List<MscExperiment>> taskResult) {
        // Locks the controller so the map, timestamp, pending flag and listener list change
        // together with the other synchronized methods.
        synchronized (ExperimentsController.this) {
          Map<String, String> newMap = new HashMap<String, String>();
          for (MscExperiment experiment : taskResult.getResult()) {
            newMap.put(experiment.mExperimentName, experiment.mVariant);
          }
          // The stored map is unmodifiable, so the same instance can be handed to listeners and
          // read by getExperiment without copying.
          mExperimentMap = Collections.unmodifiableMap(newMap);
          mLastUpdated = System.currentTimeMillis();
          // The pending flag is cleared before listeners run, so a listener that calls
          // fetchExperiments starts a new request instead of being queued into the list that is
          // about to be cleared.
          mHasPendingUpdate = false;
          saveToCache();

          MscTaskResult<Map<String, String>> newResult = new MscTaskResult<Map<String, String>>(mExperimentMap, null);
          List<MscResponseListener<Map<String, String>>> listeners = mPendingUpdateListeners;
          for (MscResponseListener<Map<String, String>> listener : listeners) {
            listener.onSuccess(newResult);
          }
          listeners.clear();
        }
      }

      @Override
      public void onError(MscMeldelixError error) {
        synchronized (ExperimentsController.this) {
          // On error the old map and timestamp stay untouched, so cached values remain in use and
          // the next read retries because the cache is still stale.
          mHasPendingUpdate = false;
          List<MscResponseListener<Map<String, String>>> listeners = mPendingUpdateListeners;
          for (MscResponseListener<Map<String, String>> listener : listeners) {
            listener.onError(error);
          }
          listeners.clear();
        }
      }
    });
  }

  /**
   * Update the MSC cache with experimental values.
   *
   * Values in the cache are stored permenantly so if a fetch fails for w/e reason the old values
   * are still used.
   *
   * @param forceUpdate Ignore if the cache is stale and force it to update.
   * @param listener MscResponseListener of type Map indicating success/failure of fetch
   */
  public synchronized void fetchExperiments(final boolean forceUpdate,
                                            final MscResponseListener<Map<String, String>> listener) {
    if (mHasPendingUpdate) {
      if (listener != null) {
        mPendingUpdateListeners.add(SafeMscResponseListener.wrap(listener));
      }
    } else if (forceUpdate || isCacheEmptyOrStale()) {

      mHasPendingUpdate = true;
      // A fresh list is created for each new fetch, so listeners from an earlier round never
      // receive this round's result.
      mPendingUpdateListeners = new ArrayList<MscResponseListener<Map<String, String>>>();
      if (listener != null) {
        mPendingUpdateListeners.add(SafeMscResponseListener.wrap(listener));
      }

      MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Anonymous);

      MscExperiments.getExperimentsForUser(MSCManager.getAppId(), session, constructListenerForFetchResult());
    } else {
      if (listener != null) {
        // Fresh cache with no fetch needed: the listener is called synchronously on the caller's
        // thread with the current map, which is non-null here because a null map counts as stale.
        listener.onSuccess(new MscTaskResult<>(mExperimentMap, null));
      }
    }
  }

  /**
    * Permenently reset the cache.
    *
    * Any experiments values will be lost, and a new experiments request will be made
    * if anyone wants new values.
    */
   public synchronized void forceClear() {
     mExperimentMap = null;
     mLastUpdated = 0;

     SharedPreferences sharedPrefs = mAppContext.getSharedPreferences(SHARED_PREFS_FILENAME, 0);
     // Removes every key in this preferences file, not only the experiments entry.
     sharedPrefs.edit().clear().apply();
   }
}
