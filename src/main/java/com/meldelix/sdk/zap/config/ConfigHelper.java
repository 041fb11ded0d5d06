/*
 * Keeps a cached cross-promotion mapping of game IDs to package names in a private
 * SharedPreferences file and reports which mapped games are installed. checkConfigWithToken
 * fetches a new mapping only when the DefaultAdConfiguration class cannot be loaded and the stored
 * timestamp is absent or at least a day old. The fetch asks SelectAdsCall for one ad slot, and its
 * completion callback replaces the whole preference file with the payload's launchMappings object
 * plus the current time. getXPromoInstalledGames reads that object back and hands it to
 * getInstalledXPromoGames, which inverts it to package-to-ID and keeps the installed non-system
 * packages.
 */
package com.meldelix.sdk.zap.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meldelix.sdk.zap.adengine.SelectAdsCall;
import com.meldelix.sdk.zap.adengine.SelectAdsResult;
import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.service.ApiToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHelper {
    public static final String CONFIG_SHARED_PREFS = "ConfigHelperPrefs";

    public static final String XPROMO_CONFIG_AD_SLOT = "ZAP_MAD_XPROMO_CONFIGURATION";
    public static final String XPROMO_GAMES_TO_CHECK_KEY = "xPromoMeldelixAppIds";
    public static final String XPROMO_CONFIG_LAST_UPDATE = "xPromoMappingsLastUpdate";
    public static final String XPROMO_CONFIG_GAMES_KEY = "launchMappings";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in an int before the cast to
     * long.
     */
    public static final long refreshInterval = (long) (24 * 60 * 60 * 1000); //in milliseconds

    final static String LOG_TAG = ConfigHelper.class.getSimpleName();

    public static void checkConfigWithToken(Context context, ApiToken token, int timeout) {
        // The && short-circuits, so the preferences are read only when the standalone check
        // passes.
        if (isZAPCoreStandalone(context) && shouldRefreshConfig(context)) {
            fetchConfigWithToken(context, token, timeout);
        }
    }

    public static List<Long> getXPromoInstalledGames(Context context) {
        List<Long> result = new ArrayList<Long>();

        SharedPreferences sharedPrefs = context.getSharedPreferences(ConfigHelper.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);

        JSONObject gamesJSON = null;
        try {
            // A missing key falls back to "{}", which gives an empty mapping and an empty result;
            // a stored string that is not a JSON object is logged and also yields an empty list.
            gamesJSON = new JSONObject(sharedPrefs.getString(XPROMO_GAMES_TO_CHECK_KEY, "{}"));
            result.addAll(getInstalledXPromoGames(context, gamesJSON));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create JSON from stored XPromo Games", e);
        }

        return result;
    }

    private static boolean shouldRefreshConfig(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(ConfigHelper.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);

        // 0 is the fallback when nothing has been stored, so the first call always refreshes.
        // Otherwise, e.g. lastUpdated 1,000,000 and now 87,400,000 differ by exactly 86,400,000
        // and refresh; a clock set before lastUpdated gives a negative difference and no refresh.
        long lastUpdated = sharedPrefs.getLong(XPROMO_CONFIG_LAST_UPDATE, 0);
        boolean shouldRefresh = false;
        if (lastUpdated == 0) {
            shouldRefresh = true;
        } else if (System.currentTimeMillis() - lastUpdated >= refreshInterval) {
            shouldRefresh = true;
        }

        return shouldRefresh;
    }

    private static void fetchConfigWithToken(final Context context, ApiToken token, int timeout) {
        List<String> adSlotList = new ArrayList<String>();
        adSlotList.add(XPROMO_CONFIG_AD_SLOT);

        SelectAdsCall selectAds = new SelectAdsCall(context, adSlotList, timeout);
        selectAds.setToken(token);
        selectAds.execute(new CompletionBlock<SelectAdsResult>() {
            @Override
            public void onComplete(SelectAdsResult result) {
                AdSlotResult adSlot = result.getAds().get(XPROMO_CONFIG_AD_SLOT);

                // Each link is checked before the next is dereferenced; any gap leaves the cached
                // mapping and timestamp untouched, so the next check fetches again.
                if (adSlot == null || adSlot.ad == null || adSlot.ad.getFirstAdContent() == null || adSlot.ad.getFirstAdContent().getPayload() == null) {
                    return;
                }

                LineItem byteArt = adSlot.ad;

                JSONObject adPayload;
                try {
                    adPayload = new JSONObject(byteArt.getFirstAdContent().getPayload());
                    // A payload without launchMappings also returns before touching the
                    // preferences.
                    if (!adPayload.has(XPROMO_CONFIG_GAMES_KEY)) {
                        return;
                    }

                    // optJSONObject gives null when the key holds a non-object value, and such a
                    // value leaves the cached config as it was.
                    JSONObject launchMappings = adPayload.optJSONObject(XPROMO_CONFIG_GAMES_KEY);
                    if (launchMappings == null) {
                        return;
                    }

                    SharedPreferences sharedPrefs = context.getSharedPreferences(ConfigHelper.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
                    long currentTime = System.currentTimeMillis();

                    //Update the configuration in SharedPreferences
                    synchronized (this) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // clear() wipes every key in the ConfigHelperPrefs file, and
                        // SharedPreferences applies a clear before the puts of the same editor
                        // whatever the call order, so only the new mapping and timestamp remain.
                        editor.clear();
                        editor.putString(XPROMO_GAMES_TO_CHECK_KEY, launchMappings.toString());
                        editor.putLong(XPROMO_CONFIG_LAST_UPDATE, currentTime);
                        // commit() writes synchronously on the callback's thread; its boolean
                        // result is not checked.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Unable to create JSON from config payload", e);
                }
            }
        });
    }

    public static boolean isZAPCoreStandalone(Context context) {
        boolean result = false;

        try {
            // initialize=false only tests whether the class is present without running its static
            // initializer; finding it means the core is not standalone and the method returns
            // false.
            Class.forName("com.meldelix.sdk.mobileads.DefaultAdConfiguration", false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            result = true;
        }

        return result;
    }

    //Takes a mapping of game IDs to package names and returns the IDs of the games that are installed
    public static List<Long> getInstalledXPromoGames(Context context, JSONObject gameIds) {
        if (gameIds == null) {
            return new ArrayList<Long>(); //No game ids. Nothing to do. Abandon the ship
        }

        //Build up a map to hold the proper mapping of gameIds to ICN
        Map<String, Long> ICNMappingsToId = new HashMap<String, Long>();


        try {
            @SuppressWarnings("unchecked")
            Iterator<String> it = gameIds.keys();
            while (it.hasNext()) {
                String gameId = it.next();
                // Inverts each entry, e.g. {"42": "com.example.game"} becomes "com.example.game"
                // -> 42. A non-numeric key makes Long.valueOf throw; the broad catch logs it,
                // keeping entries added before and skipping the rest. Two IDs sharing a package
                // leave only the one put last.
                ICNMappingsToId.put(gameIds.getString(gameId), Long.valueOf(gameId));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to create mappings. ", e);
        }

        if (ICNMappingsToId.isEmpty())
            return new ArrayList<Long>(); //No games. Time to abandon the ship


        //Fetch the list of installed applications from PackageManager and match them against the mapped package names
        List<String> installedApplications = getInstalledApplications(context, ICNMappingsToId.keySet());

        if (installedApplications.isEmpty())
            return new ArrayList<Long>();

        List<Long> installedGames = new ArrayList<Long>();

        for (String ICN : installedApplications) {
            // Each returned package is a key of the map, so every lookup yields its ID; the order
            // follows the PackageManager list.
            installedGames.add(ICNMappingsToId.get(ICN));
        }

        return installedGames;
    }

    public static List<String> getInstalledApplications(Context context, Set<String> source) {
        final PackageManager pm = context.getPackageManager();
        // Flags 0 requests the plain list of installed applications without extra metadata.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        List<String> result = new ArrayList<String>();

        for (ApplicationInfo packageInfo : packages) {

            // Packages carrying FLAG_SYSTEM are skipped even when they appear in the mapping.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                //System apps are not cross promotion candidates. Skip them.
                continue;
            }

            String currentICN = packageInfo.packageName;
            if (source.contains(currentICN)) {
                result.add(currentICN);
            }
        }

        return result;
    }
}
