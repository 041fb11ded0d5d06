/*
 * Fetches one cross-promotion for another game per session, keeps per-game display counts (today
 * and total) in SharedPreferences, and prefetches the promo's portrait and landscape images.
 * fetchPromos sets the zid, calls loadSavedStats to rebuild mShown and zero the daily counts on a
 * new day, then sends those counts with the request. processResponse stores the wait delay,
 * version and chosen game, resets that game's counts when the version rose, and drops the promo if
 * one of its packages is installed. Callers then use havePromoToDisplay, getImageUrl and the URL
 * getters, and report each display through onBannerDisplayed. Stats are stored under keys
 * "zid:gameId" with values "version:total:today".
 */
package com.meldelix.sdk.msc.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscGamesXPromos;
import com.meldelix.sdk.msc.api.MscGamesXPromos.MscGamesXpromoStatsItem;
import com.meldelix.sdk.msc.api.MscGamesXpromo;
import com.meldelix.sdk.msc.api.MscGamesXpromoItem;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.ImageListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesXpromoController extends ControllerBase {
    static final String TAG = GamesXpromoController.class.getSimpleName();

    /**
     * Preference key holding, in milliseconds, the time daily counts were last rolled over; only
     * loadSavedStats writes it.
     */
    private static final String LAST_DISPLAY_TIME = "lastDisplay";

    /**
     * Display counts per game id, rebuilt from preferences for the current zid and sent with each
     * fetch request.
     */
    final private Map<String, MscGamesXpromoStatsItem> mShown;
    /**
     * Saved stats version per game id, compared with a response version to decide whether counts
     * are reset; info is always null in this code.
     */
    final private Map<String, GameInfo> mGamesInfo;
    private static volatile GamesXpromoController mControllerInstance;
    private String mZid;
    private int mWaitDelay;
    private String mLastGameId;
    /**
     * Game chosen from the last response; null means nothing to show: no response yet, or the game
     * is already installed.
     */
    private MscGamesXpromoItem mLastResult;
    /**
     * Install time in whole seconds since the epoch, or an empty string when it is unknown; sent
     * with the fetch request.
     */
    final private String mFirstInstallTime;
    private int mVersion;
    private CachedImage mImagePortrait;
    private CachedImage mImageLandscape;
    /**
     * Set true only by a successful response, so fetchPromos keeps requesting after errors.
     */
    boolean mFetched;

    class GameInfo {
        int version;
        MscGamesXpromoItem info;

        GameInfo(int version, MscGamesXpromoItem info) {
            this.version = version;
            this.info = info;
        }
    }

    public static GamesXpromoController getInstance(Context _context) {
        // Retrieve the shared instance of this controller, creating it if necessary.
        if(mControllerInstance == null) {
            // The application context is kept so this long-lived instance holds no activity.
            mControllerInstance = new GamesXpromoController(_context.getApplicationContext());
        }

        // Return the shared instance.
        return mControllerInstance;
    }

    public GamesXpromoController(Context _context) {
        super(_context, null);
        Date installTime = MSCUtils.getInstallTime(_context.getPackageManager(), _context.getPackageName());
        if (installTime != null) {
            // Milliseconds are cut to seconds, e.g. 1500000000123 gives "1500000000".
            mFirstInstallTime = String.valueOf(installTime.getTime() / 1000);
        } else {
            mFirstInstallTime = "";
        }
        mShown = new HashMap<String, MscGamesXpromoStatsItem>();
        mGamesInfo = new HashMap<String, GamesXpromoController.GameInfo>();
        mFetched = false;
    }

    /**
     * Reads every stored entry for mZid into mShown and mGamesInfo; e.g. key "z1:g42" with value
     * "3:10:2" gives game "g42", version 3, total 10, today 2. mVersion ends as the version of the
     * last entry the loop visits.
     */
    private void loadSavedStats() {
        SharedPreferences sp = mContext.getSharedPreferences("msc_xpromo_stats", 0);
        mShown.clear();
        Calendar last = Calendar.getInstance();
        // With no saved time this is the epoch, whose year differs from now, so the first run
        // counts as a new day.
        last.setTimeInMillis(sp.getLong(LAST_DISPLAY_TIME, 0L));

        Calendar now = Calendar.getInstance();

        // Both day-of-year and year are checked, so the same calendar day a year later is still a
        // new day.
        boolean newDay = now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR) ||
                         now.get(Calendar.YEAR) != last.get(Calendar.YEAR);

        // The trailing colon keeps zid "ab" from matching keys of zid "abc", e.g. "abc:g1".
        String filterString = mZid + ":";
        Map<String, ?> stored = sp.getAll();
        for (Map.Entry<String, ?> item : stored.entrySet()) {
            String key = item.getKey();
            if (key.startsWith(filterString) && item.getValue() instanceof String) {
                String value = (String) item.getValue();
                String[] a = value.split(":");
                String[] k = key.split(":");
                // Values with fewer than three fields are logged and skipped, leaving that game
                // without stats.
                if (a.length < 3) {
                    Log.e(TAG, "Can't parse saved value. key[" + key + "], value[" + value + "]");
                    continue;
                }
                MscGamesXpromoStatsItem stat = new MscGamesXpromoStatsItem(
                        Integer.valueOf(a[1]),
                        Integer.valueOf(a[2]));
                mShown.put(k[1], stat);
                mGamesInfo.put(k[1], new GameInfo(Integer.valueOf(a[0]), null));
                mVersion = Integer.valueOf(a[0]);
            }
        }

        // On a new day each game with a nonzero daily count is rewritten with today 0 and its
        // total kept, then the rollover time is saved.
        if (newDay) {
            // Cleanup old data if the stats is old enough
            SharedPreferences.Editor update = sp.edit();
            for (String key : stored.keySet()) {
                if (key.startsWith(filterString)) {
                    String gameId = key.substring(filterString.length());
                    MscGamesXpromoStatsItem stat = mShown.get(gameId);
                    if (stat != null && stat.mToday > 0) {
                        // mGamesInfo has an entry for every game in mShown, since both were filled
                        // together above.
                        updateStatsForGame(update, gameId, mGamesInfo.get(gameId).version, stat.mTotal, 0);
                        stat.mToday = 0;
                    }
                }
            }
            update.putLong(LAST_DISPLAY_TIME, now.getTimeInMillis());
            update.apply();
        }
    }

    /**
     * Only stages the write; the caller must apply or commit the editor.
     */
    private void updateStatsForGame(SharedPreferences.Editor user, String gameZid, int version, int total, int today) {
        user.putString(mZid + ":" + gameZid,
                String.valueOf(version) + ":" + String.valueOf(total) + ":" + String.valueOf(today));
    }

    final void processResponse(MscGamesXpromo result) {
        // Wait delay and version are taken even when the response has no games; then the earlier
        // mLastResult stays as it was.
        mWaitDelay = result.mWaitTime;
        mVersion = result.mVersion;
        if (result.mGames == null || result.mGames.isEmpty()) {
            return;
        }
        // TODO handle case if more than one game in xpromo response
        for (Map.Entry<String, MscGamesXpromoItem> item : result.mGames.entrySet()) {
            mLastGameId = item.getKey();
            MscGamesXpromoStatsItem stat = mShown.get(mLastGameId);
            mLastResult = item.getValue();
            // Stats are reset when the game has no saved stats, or when the saved version is
            // below the response version; a saved version equal to or above it keeps the
            // old counts.
            boolean update = stat != null ?
                             mGamesInfo.get(mLastGameId).version < result.mVersion : true;

            if (update) {
                stat = new MscGamesXpromoStatsItem(0, 0);
                mShown.put(mLastGameId, stat);
                // The game's saved version becomes the response version, so a later response with
                // the same version keeps the counts.
                mGamesInfo.put(mLastGameId, new GameInfo(mVersion, null));
                SharedPreferences sp = mContext.getSharedPreferences("msc_xpromo_stats", 0);
                SharedPreferences.Editor editor = sp.edit();
                updateStatsForGame(editor, mLastGameId, mVersion, 0, 0);
                editor.apply();
            }
        }

        // Play URLs of the chosen game are treated as package names; if any has a launch intent
        // the game is installed and the promo is dropped.
        List<String> pkgNames = GamesXpromoController.getInstance(mContext).getPlayUrls();
        for (String pkgName : pkgNames) {
            Intent i = mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (i != null) {
                // Game is already installed - no ad is needed
                mLastResult = null;
                break;
            }
        }

        // Both images are prefetched now so getImageUrl can later answer from the cache.
        if (mLastResult != null) {
            mImagePortrait = new CachedImage(mLastResult.mAssetFull, null);
            mImagePortrait.prefetch();
            mImageLandscape = new CachedImage(mLastResult.mAssetSquare, null);
            mImageLandscape.prefetch();
        }
    }

    public boolean havePromoToDisplay() {
        return mLastResult != null;
    }

    /**
     * Returns the image URL once it is cached, null while it is not yet cached (the listener is
     * then called when the download ends), and an empty string when there is no promo.
     */
    public String getImageUrl(boolean portrait, ImageAvailableListener listener) {
        String result = null;
        if (mLastResult != null) {
            final CachedImage image = portrait ? mImagePortrait : mImageLandscape;

            if (image.available(listener)) {
                result = image.mUrl;
            }
        } else {
            result = "";
        }
        return result;
    }

    public int getWaitDelay() {
        return mWaitDelay;
    }

    public String getInstallUrl() {
        return mLastResult == null ? null : mLastResult.mInstallUrl;
    }

    public List<String> getPlayUrls() {
        return mLastResult == null ? null : mLastResult.mPlayUrl;
    }

    /**
     * Counts one display in both counters and persists them at once with commit, under the game's
     * saved version.
     */
    public void onBannerDisplayed() {
        if (mLastResult != null) {
            SharedPreferences sp = mContext.getSharedPreferences("msc_xpromo_stats", 0);
            SharedPreferences.Editor editor = sp.edit();
            MscGamesXpromoStatsItem stat = mShown.get(mLastGameId);
            stat.mToday++;
            stat.mTotal++;
            updateStatsForGame(editor, mLastGameId, mGamesInfo.get(mLastGameId).version, stat.mTotal, stat.mToday);
            editor.commit();
        }
    }

    public interface ImageAvailableListener {
        public void onImageAvailable(String url);
    }

    /**
     * One promo image and whether it is cached; cached and listener are read and set under this
     * object's lock in available and the download callback, so a waiting listener is notified
     * once.
     */
    class CachedImage {
        boolean cached;
        public String mUrl;
        ImageAvailableListener listener;

        public CachedImage(String url, ImageAvailableListener listener) {
            this.mUrl = url;
            this.listener = listener;
            cached = false;
        }

        public boolean available(ImageAvailableListener listener) {
            synchronized (this) {
                if (cached) {
                    return true;
                }
                this.listener = listener;
                return false;
            }
        }

        public void prefetch() {
            Object cachedFile;

            cachedFile = MSCUtils.getImageHandlerInstance().fetchImage(mContext,
                    mUrl,
                    MSCUtils.getImageKeyFromUrl(mUrl),
                    false,
                    new ImageListener() {

                        @Override
                        public void onDownloadImage(String imageURL, Integer imageKey, Bitmap image) {
                            ImageAvailableListener _listener;
                            boolean alreadyCached;
                            // This locks the CachedImage, the same lock that available() takes.
                            synchronized (CachedImage.this) {
                                _listener = listener;
                                // alreadyCached stops a second notification when prefetch already
                                // marked the image cached from the cache.
                                alreadyCached = cached;
                                cached = true;
                            }

                            if (_listener != null && !alreadyCached) {
                                _listener.onImageAvailable(mUrl);
                            }
                        }

                        @Override
                        public void onDownloadImageError(String imageURL, Integer imageKey) {
                            if (listener != null) {
                                // A null URL tells the waiting listener that the image will not
                                // arrive.
                                listener.onImageAvailable(null);
                            }
                        }
                    }, true, false, false);
            // A non-null result means the image was already cached, so it is marked available
            // without waiting for the callback.
            if (cachedFile != null) {
                cached = true;
                if (listener != null) {
                    listener.onImageAvailable(mUrl);
                }
            }
        }
    }

    /**
     * Requests again while no response has succeeded; e.g. after an error the next call retries,
     * but after a success later calls do nothing, even with a different zid.
     */
    public void fetchPromos(String zid) {
        // fetch xpromo info once session only
        if (mZid == null || !mFetched) {
            mZid = zid;
            loadSavedStats();
                MscGamesXPromos.getGamesXPromo(MSCManager.getAppId(), mZid, mFirstInstallTime, mShown,
                                                new MscResponseListener<MscGamesXpromo>() {

                                                    @Override
                                                    public void onSuccess(
                                                            MscTaskResult<MscGamesXpromo> result) {
                                                        // A null result leaves mFetched false, so the next
                                                        // call requests again.
                                                        if (result != null) {
                                                            MscGamesXpromo xpromo = result.getResult();
                                                            processResponse(xpromo);
                                                            mFetched = true;
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(MscMeldelixError result) {
                                                        String errorMsg = "";
                                                        if (result != null) {
                                                            errorMsg = result.getMessage();
                                                        }

                                                        Log.e(TAG, "Error getting XPromos, error: " + errorMsg);
                                                        mFetched = false;
                                                    }
                                                });
        }
    }
}
