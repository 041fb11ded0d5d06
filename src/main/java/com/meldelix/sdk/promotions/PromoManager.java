/*
 * Caches which promotion Play URLs this device can handle and which listed packages are installed,
 * keyed by an md5 string, in a private SharedPreferences file. getInstance builds one shared
 * instance from the application context and opens the preferences. setAppPresenceData then filters
 * an incoming object's "play_urls" and "packages" arrays and persists what remains together with
 * "md5". The three getters read those preferences back and return null while no md5 has been
 * stored, which the "NONE" default signals. isPackageExists reads the stored context, so an
 * instance must exist before it is called.
 */
package com.meldelix.sdk.promotions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoManager {

  /**
   * Static, so every caller shares the preferences opened by the single constructor call.
   */
  private static SharedPreferences sPreferences;

  private final static String APPPRESENCE_LIST_SHARED_PREF = "AppPresenceList";
  private final static String PackagePresence_LIST_SHARED_PREF = "PackagePresenceList";
  private final static String APPPRESENCE_MD5_SHARED_PREF = "AppPresenceMD5";

  private final static String KEY_SHARED_PREFS = "OSS_PromoManager";

  private static PromoManager promoManager;
  private static Context mContext;
  private JSONObject appPresence;

  private static String LOG_TAG = "PromoManager";

  private PromoManager(Context context) {
    appPresence = new JSONObject();
    mContext = context;

    // Keep only the application context so that an activity context is not leaked.
    mContext = context.getApplicationContext();
    sPreferences = mContext.getSharedPreferences(KEY_SHARED_PREFS, Context.MODE_PRIVATE);

  }

  /**
   * Creates the instance lazily under the class lock; the context of the first call is kept and
   * later contexts are ignored.
   */
  public synchronized static PromoManager getInstance(Context context) {
    if (promoManager == null) {
      promoManager = new PromoManager(context);
    }
    return promoManager;
  }

  /**
   * Set AppPresence information for future retrieval
   * 
   * @param appPresenceObject object, which was part of response
   */
  public void setAppPresenceData(JSONObject appPresenceObject) {
    if (appPresenceObject != null) {
      // Kept in memory even when the method returns below without persisting anything.
      this.appPresence = appPresenceObject;
      JSONArray playUrlsArray = appPresence.optJSONArray("play_urls");
      JSONArray packageArray = appPresence.optJSONArray("packages");
      String md5Str = appPresence.optString("md5");

      try {
        // validate the Play URLs
        JSONArray playableUrls = new JSONArray();
        JSONArray packagesToBeStored = new JSONArray();
        // An md5 equal to the stored one means the stored lists are current, so filtering and
        // writing are skipped; an empty md5 skips this check but is never stored.
        if (!TextUtils.isEmpty(md5Str)) {
          String existingMd5 = sPreferences.getString(APPPRESENCE_MD5_SHARED_PREF, "NONE");
          // Other wise check to see if we should be replacing
          // the values we already have
          if (existingMd5.equals(md5Str)) {
            return;
          }
        }
        if (playUrlsArray != null) {
          for (int i = 0; i < playUrlsArray.length(); i++) {
            // Each element is cast to String; a URL stays only if PromoRequest reports the app can
            // handle it.
            String urlToCheck = (String) playUrlsArray.get(i);
            if (PromoRequest.canAppHandlePlayUrl(mContext, urlToCheck)) {
              playableUrls.put(urlToCheck);
            }
          }
        }

        if (packageArray != null) {
          for (int i = 0; i < packageArray.length(); i++) {
            String packageToCheck = (String) packageArray.get(i);
            if (isPackageExists(mContext, packageToCheck)) {
              packagesToBeStored.put(packageToCheck);
            }
          }
        }
        // Nothing is written unless at least one URL is playable, so a payload whose packages are
        // installed but whose URLs are not leaves earlier data in place. For example, md5 "a" with
        // one handleable URL out of two and two installed packages out of three stores "a", a
        // one-URL list and a two-package list.
        if (playableUrls != null && playableUrls.length() > 0) {
          if (TextUtils.isEmpty(md5Str)) {
            return;
          }
          // Each key is committed synchronously in its own edit, md5 first.
          sPreferences.edit().putString(APPPRESENCE_MD5_SHARED_PREF, md5Str).commit();
          sPreferences.edit().putString(APPPRESENCE_LIST_SHARED_PREF, playableUrls.toString())
              .commit();
          sPreferences.edit()
              .putString(PackagePresence_LIST_SHARED_PREF, packagesToBeStored.toString()).commit();
        }
      } catch (JSONException e) {
        Log.w(LOG_TAG, e.getMessage());
      }
    }
  }

  /**
   * Looks up and retrieves package info with the name given.
   * 
   * @param context context
   * @param packageName The package name
   * @return boolean true, if exists else false
   */
  public static boolean isPackageExists(Context context, String packageName) {
    PackageManager pm = mContext.getPackageManager();
    boolean app_installed;
    try {
      // The lookup succeeds only for an installed package; NameNotFoundException means it is
      // absent.
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
      app_installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }

  /**
   * Looksup and Retrieves PlayableUrlFromAppPresense
   * 
   * @return JSONArray playableUrlArray or null, if not present.
   */
  public JSONArray getPlayableUrlFromAppPresense() {
    JSONArray playableUrl = null;
    try {
      String md5Str = sPreferences.getString(APPPRESENCE_MD5_SHARED_PREF, "NONE");
      // "NONE" is the default when no md5 was ever stored, so null is returned then.
      if (!md5Str.equals("NONE")) {
        String PlayableUrlsStr =
            sPreferences.getString(APPPRESENCE_LIST_SHARED_PREF, "");
        // An empty or malformed stored list makes the parse throw; the exception is logged and
        // null is returned.
        playableUrl = new JSONArray(PlayableUrlsStr);
      }

    } catch (JSONException e) {
      Log.w(LOG_TAG, e.getMessage());
    }
    return playableUrl;
  }

  /**
   * Looksup and Retrieves PackagesFromAppPresense
   * 
   * @return JSONArray packageArray
   */
  public JSONArray getPackagesFromAppPresence() {
    JSONArray packageArray = null;
    try {
      String md5Str = sPreferences.getString(APPPRESENCE_MD5_SHARED_PREF, "NONE");
      if (!md5Str.equals("NONE")) {
        String packagePresent = sPreferences.getString(PackagePresence_LIST_SHARED_PREF, "");
        // Same rule as the URL getter: a missing md5 or an unparsable list yields null.
        packageArray = new JSONArray(packagePresent);
      }

    } catch (JSONException e) {
      Log.w(LOG_TAG, e.getMessage());
    }
    return packageArray;
  }

  /**
   * Looksup and Retrieves JSONObjectFromAppPresense
   * 
   * @return JSONObject obj
   */
  public JSONObject getJsonObjectFromAppPresence() {
    JSONObject obj = null;
    try {
      String md5Str = sPreferences.getString(APPPRESENCE_MD5_SHARED_PREF, "NONE");
      if (!md5Str.equals("NONE")) {
        obj = new JSONObject();
        // Rebuilds an object with the same three keys that setAppPresenceData reads.
        obj.put("md5", sPreferences.getString(APPPRESENCE_MD5_SHARED_PREF, null));
        String PlayableUrlsStr = sPreferences.getString(APPPRESENCE_LIST_SHARED_PREF, "");
        String packagePresent = sPreferences.getString(PackagePresence_LIST_SHARED_PREF, "");
        JSONArray playUrls = new JSONArray(PlayableUrlsStr);
        JSONArray packageUrls = new JSONArray(packagePresent);
        obj.put("play_urls", playUrls);
        obj.put("packages", packageUrls);
      }

    } catch (JSONException e) {
      Log.w(LOG_TAG, e.getMessage());
      // Drops the partly filled object, so callers get either all three keys or null.
      obj = null;
    }
    return obj;
  }

}
