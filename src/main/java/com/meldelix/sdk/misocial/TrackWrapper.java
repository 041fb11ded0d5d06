package com.meldelix.sdk.misocial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.meldelix.api.Track;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static state is shared process-wide; initialize replaces it on every call.
 */
public class TrackWrapper
{
  private static final String TAG = TrackWrapper.class.getSimpleName();

  private static final String MSC_APP_ID = "1025";
  private static final String LOAD = "load";
  private static final String SUCCESS = "success";
  private static final String ERROR = "error";
  private static final String OVERRIDE_APP_ID = "overrideAppId";

  private static Track mTrack;
  private static String mAppId;

  /**
   * Initializes internal state for Track logging. This method must be called
   * at least once before any calls to the {@link TrackWrapper}.
   *
   * @param context passed into Track.getSharedInstance
   * @param apid the appId used for the kingdom key
   * @param defaultSNID the SNID used for the shared Track instance
   */
  public static void initialize(Context context, String apid, SNID defaultSNID)
  {
    mTrack = Track.getSharedInstance(context, apid, defaultSNID);
    mAppId = apid;
  }

  /**
   * Builds and sends a "load" count with family and genus variables
   *
   * @param clientModule the client module for the callsite (ie "login")
   * @param clientAction the client action for the callsite (ie "facebook")
   * @param genus the name of the function for the callsite (ie "auth")
   */
  public static void genericLoginCountStart(String clientModule, String clientAction, String genus)
  {
    logCount(clientModule, LOAD, SNID.Facebook.toString(), clientAction, genus, null);
  }

  /**
   * Builds a "success" count call with a value param, given a family, genus and startTime
   *
   * @param clientModule the client module for the callsite (ie "login")
   * @param clientAction the client action for the callsite (ie "facebook")
   * @param genus the name of the function for the callsite (ie "auth")
   * @param startTime miliseconds since epoch to calculate value param
   */
  public static void genericLoginCountSuccess(String clientModule, String clientAction, String genus, long startTime)
  {
    // Elapsed time in ms; for example a start of 1000 and a current time of 1750 gives "750".
    String value = Long.toString(System.currentTimeMillis() - startTime);
    logCount(clientModule, SUCCESS, SNID.Facebook.toString(), clientAction, genus, value);
  }

  /**
   * Builds an "error" count with a value param, given a family, an error code as genus and startTime
   *
   * @param clientModule the client module for the callsite (ie "login")
   * @param clientAction the client action for the callsite (ie "facebook")
   * @param errorCode the http response code or error code integer from API
   * @param startTime miliseconds since epoch to calculate value param
   */
  public static void genericLoginCountFail(String clientModule, String clientAction, int errorCode, long startTime)
  {
    String value = Long.toString(System.currentTimeMillis() - startTime);
    logCount(clientModule, ERROR, SNID.Facebook.toString(), clientAction, Integer.toString(errorCode), value);
  }

  /**
   * Sends a count to Track with the following hierarchy:
   * kingdom     : appId
   * phylum      : typically "load", "success" or "error"
   * class       : the social network
   * family      : the client action that triggered the call
   * genus       : the function name or error code
   * value       : miliseconds since the start time
   *
   * @param clientModule the client module, sent as the counter name
   * @param phylum see typical values above
   * @param classValue see typical values above
   * @param family the client action that triggered the call
   * @param genus the name of the client action that was attempted, or an error code
   * @param value typically the elapsed time in miliseconds
   */
  public static void logCount(String clientModule, String phylum, String classValue, String family, String genus, String value)
  {
    // Without initialize, the count is logged as an error and dropped rather than throwing.
    if (!haveTracking())
    {
        Log.e(TAG, "Track not initialized.  Cannot create count call.");
    }
    else
    {
      JSONObject otherVars = new JSONObject();
      try
      {
        // Every count is sent under the fixed MSC app id, while the caller's id goes in as
        // kingdom.
        otherVars.put(OVERRIDE_APP_ID, MSC_APP_ID);

        otherVars.put("kingdom", mAppId);

        putLowercase(otherVars, "phylum", phylum);
        putLowercase(otherVars, "class", classValue);
        putLowercase(otherVars, "family", family);
        // A null value, as for a load count, is left out of the JSON entirely rather than sent
        // empty.
        putLowercase(otherVars, "value", value);
        putLowercase(otherVars, "genus", genus);

        // Lowercasing uses the default locale, so results can differ by device language; a null
        // clientModule throws here.
        String lowerClientModule = clientModule.toLowerCase(Locale.getDefault());
        mTrack.logCount(lowerClientModule, otherVars);
      }
      catch (JSONException e)
      {
        Log.e(TAG, "Error creating count call", e);
      }
    }
  }

  /**
   * Skips nulls and lowercases only String values; other types are stored unchanged.
   */
  private static void putLowercase(JSONObject otherVars, String key, Object value) throws JSONException
  {
    if (value != null)
    {
        if (value instanceof String)
        {
            value = ((String) value).toLowerCase(Locale.getDefault());
        }

      otherVars.put(key, value);
    }
  }

  private static boolean haveTracking()
  {
    return (mTrack != null);
  }

  /**
   * Returns the version name of the first installed app whose package starts with a listed prefix,
   * trying the prefixes in order. Returns null if none is found.
   */
  public static String getFBAppVersion(Context context) {
    // first figure out if the FB app exists
    String[] authAppPackages = new String[] {
            "com.facebook.android",
            "com.facebook.katana"
    };

    Intent intent = new Intent();
    // The query uses a bare text/plain intent to list activities, and the package names come from
    // that list.
    intent.setType("text/plain");

    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> allPackages = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    for (String facebookAuthPackage : authAppPackages) {
      for (ResolveInfo resolveInfo : allPackages) {
        String packageName = resolveInfo.activityInfo.packageName;
        if (packageName != null && packageName.startsWith(facebookAuthPackage)) {
          // we have the facebook app package
          String versionName = "unknown";
          try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
          } catch (PackageManager.NameNotFoundException e) {
          }
          return versionName;
        }
      }
    }
    // we couldn't find the FB app package
    return null;
  }
}
