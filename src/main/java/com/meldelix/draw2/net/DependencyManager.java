package com.meldelix.draw2.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.meldelix.core.util.FileUtils;
import com.meldelix.core.util.Log;
import com.meldelix.draw2.ErrorReporter;
import com.meldelix.draw2.ExperimentKeys;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.AppModelRegistry;
import com.meldelix.draw2.ContentUpdatedEvent;
import com.meldelix.draw2.ExperimentVariantManager;
import com.meldelix.draw2.GzipAssetFileUtils;
import com.meldelix.draw2.AsyncHttpClient;
import com.meldelix.draw2.JsonObjectMap;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.LoadingTextEvent;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.SocialPushNotificationManager;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.GameStringUtils;
import com.meldelix.draw2.TextResponseHandler;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMConfigModel;
import com.meldelix.draw2.model.SMSetupModel;
import com.meldelix.draw2.model.daily.DSDailyContentModel;
import com.meldelix.draw2.model.shop.SMShopModel;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.patch.Patcher;
import com.meldelix.sdk.patch.PatcherError;
import com.meldelix.sdk.patch.PatcherListener;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Primary class responsible for fetching static content
 * dependencies.
 *
 */
@SuppressLint("DefaultLocale")
public class DependencyManager implements PatcherListener {
    private static final String PATCHER_FOLDER = "patcher";
    private static final String PATCHER_TOC = "patcher.toc";
    /**
     * 3 * 3600 * 1000 = 10,800,000 ms; int arithmetic stays under Integer.MAX_VALUE before
     * widening to long.
     */
    private static final long PATCH_INTERVAL = 3 * 3600 * 1000; //3 hours

    private static final String LOG_TAG = DependencyManager.class.getSimpleName();

    private static final int VALUES_PREFIX_LENGTH = "values.".length();

    private static boolean hasWarnedSuggestedBundleVersion = false;

    /**
     * Built during class init, so SomethingApplication.getAppContext() must already return a
     * context when this class is first touched.
     */
    private static DependencyManager instance = new DependencyManager(SomethingApplication.getAppContext());

    private final Context context;

    /** Contains the configuration of static location, patcher version etc. */
    SMConfigModel mConfig;

    /** Configs for all versions. Applicable config should be fetched and set to mConfig. */
    JsonObjectMap runtimeConfig;

    private SMSetupModel mSetup;

    private Map<String, String> aboutUrls;
    private final String staticLocation;
    private final String patcherPath;
    private final String tempWritablePath;
    private final Patcher patcher = Patcher.INSTANCE;
    private final List<String> patchedFilesToBeDecompressed = new ArrayList<String>();

    private String mDrawingToolsJson = "{}";

    private boolean mPatchInProgress = false;
    private long mLastPatchTimestamp = 0;

    private String mResolution = null;

    /**
     * Hash of the currently-active experiment variants, used to tell whether
     * the variants have to be applied again. Empty at startup.
     */
    String mExperimentVariantHash = "";

    /**
     * MD5 of the currently loaded setup content, used to determine whether or not
     * to load and process a new setup file.
     */
    private String mSetupHash = "";

    /**
     * Guards instance construction.
     *
     * @param context Build-dependent context
     */
    protected DependencyManager(Context context) {
        this.context = context;

        // store static server location and base path, and patcher mode.
        this.staticLocation = context.getString(R.string.config_static_location);
        // External files dir can be null when shared storage is unavailable; the internal files
        // dir is then used, and the patcher is told which store via setUseExternalStore.
        boolean useExternalPatcher = context.getExternalFilesDir(null) != null;
        patcherPath = (useExternalPatcher ? context.getExternalFilesDir(null) : context.getFilesDir()) + File.separator + PATCHER_FOLDER;
        tempWritablePath = context.getCacheDir().getAbsolutePath();

        this.patcher.setUseExternalStore(useExternalPatcher);
        // init receives this, so callbacks can arrive once construction reaches this line.
        this.patcher.init(context, this);
    }

    /**
     * Static content update routines are housed here.
     *
     * @return Singleton instance
     */
    public static DependencyManager getInstance() {
        return instance;
    }

    /**
     * Get the physical data path to the patched asset directory.
     *
     * @return Physical filesystem path to patched assets
     */
    public static String getPatcherPath() {
        // patcherPath has no trailing separator; this adds one so callers can append a bare file
        // name.
        return DependencyManager.getInstance().patcherPath + "/";
    }

    public static String getTempWritablePath() {
        return DependencyManager.getInstance().tempWritablePath;
    }

    /**
     * Returns the current setup file name.
     *
     * @return Setup filename currently in use.
     */
    public static String getSetupFile() {
        // The language lookup uses the uncompressed "setup_%s.json" pattern, while the returned
        // name adds ".gz".
        String languageKey = LanguageManager.getInstance().findAvailableLanguage(LanguageManager.getInstance().getCurrentLanguage(),
                DependencyManager.getPatcherPath(), "setup_%s.json");

        return String.format(Locale.ENGLISH, "setup_%s.json.gz", languageKey);
    }

    public static String getSetupFilePath() {
        return DependencyManager.getPatcherPath() + getSetupFile();
    }

    /**
     * Return the DrawingToolsJson hash
     *
     * @return mDrawingToolsJson
     */
    public String getDrawingToolsJson() {
        return this.mDrawingToolsJson;
    }

    /**
     * Screen density matching the resolution set in use
     *
     * @return density of the asset resolution set for this device
     */
    public static int getAssetResolutionDensity() {
        String resolution = getInstance().getResolution();
        // Only two asset sets exist: anything not "xhdpi" maps to high density.
        return (resolution.equals("xhdpi")) ? DisplayMetrics.DENSITY_XHIGH : DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * @return A map of ID-to-URL relationships.
     */
    public Map<String, String> getAboutUrls() {
        return this.aboutUrls;
    }

    /**
     * @return Server static configuration model
     */
    public SMConfigModel getConfig() {
        return this.mConfig;
    }

    /**
     * @return Setup data model
     */
    public SMSetupModel getSetup() {
        return mSetup;
    }

    /**
     * Returns a list of all flattened values in setup.json.
     * Easiest access point for custom content replacement.
     *
     * @return All values in the Setup object, or null if there is no setup data.
     */
    public Map<String, Object> getValuesFromSetup() {
        return (mSetup != null) ? mSetup.getFlattenedValuesMap() : null;
    }

    /**
     * Process a collection of files downloaded/modified in the patcher cache.
     */
    private void processNewContent(Set<String> fileNames) {
        for (String fileName : fileNames) {
            // Any gzipped file that isn't a setup file gets unpacked for reading. Setups aren't unpacked,
            // they are read directly from gzip.
            if (fileName.endsWith(".gz") && !fileName.startsWith("setup_")) {
                String gzPath = DependencyManager.getPatcherPath() + fileName;
                // Drops the trailing ".gz" (3 chars): "words_en.txt.gz" becomes "words_en.txt".
                String extractPath = DependencyManager.getPatcherPath() + fileName.substring(0, fileName.length() - 3);

                // Unpacks only when an extracted copy already exists, replacing it; a .gz with no
                // extracted file is left packed. Unpack failures are ignored.
                if (GzipAssetFileUtils.fileExists(extractPath)) {
                    try {
                        GzipAssetFileUtils.gunzipToFile(gzPath, extractPath);
                    } catch (Exception e) {
                    }
                }
            } else if (fileName.equalsIgnoreCase(getSetupFile())) {
                processSetup();
            }
        }
    }

    /**
     * Prepare the static CDN content locally and ensure the contents
     * have been updated for the current bundle version.
     *
     * @param done Runnable to fire when setup is complete.
     */
    public void prepare(final Runnable done) {
        // Run these asynchronously to avoid IO thread blocking
        new ZAsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                checkWipeDownloadsForNewAssets();

                // Draw patcher MUST exist to continue (all initial data comes from here)
                preflightPatcherCache();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (done != null) {
                    done.run();
                }
            }

        }.execute(SomethingApplication.getWorkerHandler());
    }

    /**
     * Hook for wiping downloaded content when the asset bundle changes; currently does nothing.
     */
    final void checkWipeDownloadsForNewAssets() {
        // No longer wipe custom content when app versions change.
        // THIS MAY LEAD TO BAD CONTENT IN EXISTING DOWNLOADS CAUSING APP BREAKS! WARNING WARNING WARNING!!
    }

    /**
     * Checks to see if we have a patcher cache. If not, the base patcher files are
     * copied from the assets. Old unzipped setup, wordlist and strings files are
     * removed once.
     */
    final void preflightPatcherCache() {
        // A missing patcher.toc marks an empty cache; the shared patch folder and then the
        // resolution-specific one are copied from assets, so resolution files overwrite shared
        // ones of the same name.
        if (!GzipAssetFileUtils.fileExists(String.format(Locale.ENGLISH, "%s/%s", patcherPath, PATCHER_TOC))) {
            // report analytics about things that load the setup data
            AnalyticsTracker.getInstance().logCountEvent("start_up", new String[] {"login", "first_time_setup", SomethingApplication.getInstance().isWifiConnected() ? "wifi" : "3g"}, 1L);

            // "first time setup" message
            SomethingApplication.getEventBus().post(new LoadingTextEvent(this, "First time setup..."));

            // copy base patcher files for this resolution
            GzipAssetFileUtils.copyAssetDir(context.getAssets(), PATCHER_FOLDER + "/patch", patcherPath);
            GzipAssetFileUtils.copyAssetDir(context.getAssets(), String.format(Locale.ENGLISH, "%s/patch-%s", PATCHER_FOLDER, getResolution()), patcherPath);
        }

        // determine if we should remove any old files
        if (!SettingsStore.getInstance().getBoolean(R.string.user_key_patch_folder_cleaned, false)) {
            File patchFolder = new File(DependencyManager.getPatcherPath());
            String[] fileNames = patchFolder.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    // Every strings_ file is deleted, gzipped or not.
                    if (filename.startsWith("strings_")) {
                        // clear all metadata, it must always be the latest
                        return true;
                    } else if (!filename.endsWith(".gz") && (filename.startsWith("setup_") || filename.startsWith("wordlist_"))) {
                        // don't remove if contains current language key (setup_len, wordlist_ko, etc.)
                        return !filename.contains(LanguageManager.getInstance().getCurrentLanguage());
                    }
                    return false;
                }
            });

            // File.list returns null when the folder is missing or unreadable.
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    if (GzipAssetFileUtils.deleteFile(DependencyManager.getPatcherPath() + fileName)) {
                    }
                }
            }

            SettingsStore.getInstance().putBoolean(R.string.user_key_patch_folder_cleaned, true);
        }
    }

    /**
     * Fetches config.json from the static content location.
     */
    public void beginConfiguration() {
        AsyncHttpClient client = new AsyncHttpClient();
        // nocache=1 is added so an intermediate cache does not serve a stale config.
        client.get(staticLocation + "/config.json?nocache=1", new TextResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    String json = extractJSON(content);
                    if (json != null) {
                        // Only set on a delimited reply; failures and undelimited replies keep the
                        // previous runtimeConfig and mConfig.
                        runtimeConfig = new JsonObjectMap(json);

                        Map<String, Object> configJson = findConfigForAppVersion(runtimeConfig);

                        mConfig = new SMConfigModel(configJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    /**
     * Returns the text after the delimiter only when it occurs exactly once; no delimiter, or two
     * or more, gives null, and callers then skip parsing.
     */
    final String extractJSON(String str) {
        // Parse out JSON string from our txt delimited response
        if (str != null) {
            String[] split = str.split("XXXXXXXXXX");
            if (split.length == 2) {
                return split[1];
            }
        }
        return null;
    }

    /**
     * Fires an async start patcher task on the patcher.
     * Prevents rapid firing and firing when a patch is already in progress.
     */
    public synchronized void startPatching() {
        int patcherVersion = 0;
        if (mConfig != null) {
            patcherVersion = mConfig.getPatchVersion();
        }

        // Patching needs a positive patch version from a loaded config, no patch already running,
        // and either no earlier completed patch or PATCH_INTERVAL passed since it.
        if (patcherVersion > 0 && !mPatchInProgress && (mLastPatchTimestamp <= 0 || System.currentTimeMillis() - mLastPatchTimestamp >= PATCH_INTERVAL)) {
            // Example: version 12 on an xhdpi device gives
            // "<staticLocation>/patch/v12/patch-xhdpi/patcher.toc".
            String patchRoot = String.format(Locale.ENGLISH, "%s/patch/v%d/patch-%s/%s", staticLocation, patcherVersion, getResolution(), PATCHER_TOC);
            patcher.patch(patchRoot, PATCHER_FOLDER);
            // Set after patch() returns; cleared in onPatchingComplete or onPatcherCancelled, so
            // an error callback with neither leaves patching blocked.
            mPatchInProgress = true;
        }
    }

    private String getResolution() {
        if (mResolution == null) {
            mResolution = "hdpi";
            // Anything above high density, 240 dpi, gets xhdpi assets; the result is cached for
            // the process.
            if (context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
                mResolution = "xhdpi";
            }
        }
        return mResolution;
    }

    @SuppressWarnings("unchecked")
    final Map<String, Object> findConfigForAppVersion(JsonObjectMap config) {
        // Assumes "config" is a non-empty list of maps; an empty list makes result.get(0) throw
        // IndexOutOfBoundsException below.
        List<Map<String, Object>> result = (List<Map<String, Object>>) (List) config.getList("config");
        Map<String, Object> matchedConfig = null;
        PackageInfo info;

        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = info.versionName;
            ArrayList<Map<String, Object>> matchedConfigs = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : result) {
                // Each entry must carry both validForBundleMin and validForBundleMax as strings; a
                // missing key passes null into isVersionInRange, which fails on split.
                if (isVersionInRange(appVersion, (String) c.get("validForBundleMin"), (String) c.get("validForBundleMax"))) {
                    matchedConfigs.add(c);
                }
            }

            // Return the matching config or default to first item if no match
            if (matchedConfigs.size() <= 0) {
                matchedConfig = result.get(0);
            } else {
                // TODO should ideally sort and return config with the latest min version
                matchedConfig = matchedConfigs.get(0);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return matchedConfig;
    }

    /**
     * Check if a version is within min and max versions.
     *
     * @param appVersion Version that needs to be checked.
     * @param vMin       Min version which appVersion can have (inclusive).
     * @param vMax       Max version which appVersion must stay below (exclusive).
     * @return true, if appVersion is within lower and max versions. false, otherwise.
     */
    private boolean isVersionInRange(String appVersion, String vMin, String vMax) {
        // split app version into parts
        String[] appVParts = appVersion.split("\\.");
        // Splits on a literal dot; an empty vMin or vMax gives one empty part, and
        // Integer.parseInt then throws NumberFormatException, as it does for any non-numeric part
        // such as "1.2-beta".
        String[] vMinParts = vMin.split("\\.");
        String[] vMaxParts = vMax.split("\\.");

        // Start by checking if appVersion is after min version
        for (int vIter = 0; vIter < appVParts.length; vIter++) {
            int appVPart = Integer.parseInt(appVParts[vIter]);
            int vMinPart = (vIter < vMinParts.length) ? Integer.parseInt(vMinParts[vIter]) : 0;
            // if an appVersion part is higher than min part, we can break because higher
            // version is high enough. if it's lower AND if there was a previous match, then
            // it was bigger in our previous iteration. so we would have broken out already.
            // however if still dealing with a match, let the loop move on to next part of version
            if (appVPart > vMinPart)
                break; // yay, it's higher!
            if (appVPart < vMinPart) {
                // below min version, no need to check the max version
                return false;
            }
        }

        // Same part-by-part walk against the exclusive upper bound; a missing max part counts as
        // 0, so app "2.1" against max "2.1.5" compares 2=2, 1=1 and falls through to false.
        for (int vIter = 0; vIter < appVParts.length; vIter++) {
            int appVPart = Integer.parseInt(appVParts[vIter]);
            int vMaxPart = (vIter < vMaxParts.length) ? Integer.parseInt(vMaxParts[vIter]) : 0;
            // if we're here, we know current app version is after min version
            // need to make sure it's lower than max. a lower part means we're lower,
            // a higher part means we're higher. if it's the same, we have to move to
            // the next part to see if any further parts are lower (which means we're good) or
            // higher (which means we're bad)
            if (appVPart < vMaxPart) {
                return true; // yay, it's lower!
            }

            if (appVPart > vMaxPart) {
                // if we get here, we're done. not ok for us
                return false;
            }
        }

        // if we're here, everything is the same as the max version, which is not in range
        return false;
    }

    @Override
    public void onPatcherFileReady(String relativePath) {
    }

    @Override
    public void onPatchingProgressUpdate(String fileName, int currentFileNumber, int totalFiles) {
        // keep only the file name
        int substrPos = fileName.lastIndexOf('/');
        if (substrPos >= 0) {
            fileName = fileName.substring(substrPos + 1);
        }

        // we only process gzipped files at the moment
        if (fileName.endsWith(".gz")) {
            // Duplicates may build up here; onPatchingComplete copies to a HashSet. The list is
            // never cleared, so every later completion handles all earlier names again.
            patchedFilesToBeDecompressed.add(fileName);
        }
    }

    @Override
    public void onPatchingError(PatcherError patcherError) {
    }

    @Override
    public void onPatchingCopyFailed(String toPath) {
    }

    @Override
    public void onPatchingComplete() {
        // With no .gz files patched, no content is processed and no ContentUpdatedEvent is posted,
        // but the timestamp still moves forward.
        if (patchedFilesToBeDecompressed.size() > 0) {
            // process new content
            processNewContent(new HashSet<String>(patchedFilesToBeDecompressed));

            // notify any views that are listening
            SomethingApplication.getEventBus().post(new ContentUpdatedEvent(this));
        }

        // clear local prevention flags
        mPatchInProgress = false;
        // Starts the PATCH_INTERVAL wait used by startPatching.
        mLastPatchTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onDeferredPatchApplied() {
    }

    @Override
    public void onPurgeFailed(String toPath) {
    }

    @Override
    public void onPatcherCancelled() {
        // reset prevention flag
        mPatchInProgress = false;
    }

    /**
     * Unsets any data we should unset on a runtime setup reset.
     * Usually called from within the patcher, not externally
     * unless you know what you're doing.
     */
    public void resetSetupContent() {
        // Nulls mDrawingToolsJson too, so getDrawingToolsJson returns null until the next setup
        // has been processed.
        mSetup = null;
        mDrawingToolsJson = null;
        aboutUrls = null;

        // Run the garbage collector after a setup reset
        System.gc();
    }

    // The local setup.json file in assets is processed the exact same way as a
    // patched new setup file is.
    private void parseSetup(String setupJSON) {
        // An empty file leaves mSetup as it was; processSetup treats a still-null mSetup as a
        // parse failure.
        if (StringUtils.isEmpty(setupJSON)) {
            return;
        }
        try {
            String json = extractJSON(setupJSON);
            if (!StringUtils.isEmpty(json)) {
                reprocessSetup(json);
            }
        } catch (Exception e) {
            // Errors are reported, not thrown; the caller sees failure only through mSetup staying
            // null.
            ErrorReporter.report("Could not parse setup, exception=" + e);
        }
    }

    /**
     * Processes the runtime setup if we know there's a new one.
     */
    public synchronized void processSetup() {
        String path = getSetupFilePath();

        Exception parseException = null;

        try {
            String setupJson;
            File setup = new File(path);
            // The gzipped file wins when both forms exist; otherwise the name without ".gz" is
            // tried.
            if (setup.exists()) {
                // gzipped setup exists (new method)
                byte[] setupJsonBytes = GzipAssetFileUtils.readGzipBytes(path);
                try {
                    // Decodes with the platform default charset.
                    setupJson = new String(setupJsonBytes);
                } catch (OutOfMemoryError memEx) {
                    // out of memory? run the garbage collector now and try again.
                    System.gc();
                    // One retry after a GC; a second OutOfMemoryError is an Error, not an
                    // Exception, so it passes the catch below and leaves this method.
                    setupJson = new String(setupJsonBytes);
                }
            } else {
                // extracted setup.json exists (old method)
                path = path.substring(0, path.length() - 3);
                setup = new File(path);
                setupJson = FileUtils.readTextFile(setup);
            }
            parseSetup(setupJson);
            // Only catches failure on first load; when a setup was already loaded, a bad file
            // leaves the old mSetup and is not deleted.
            if (mSetup == null) {
                parseException = new Exception("Could not parse runtime setup json");
            }
        } catch (Exception ex) {
            parseException = ex;
        }

        // If we can't parse the file, delete it and fall back to the setup file in the assets.
        if (parseException != null) {
            // Do file cleanup so we can redownload another good copy. wrapped in try's so we're really sure...
            path = getSetupFilePath();
            try {
                File f = new File(path);
                f.delete();
            } catch (Exception ex) {
            }

            try {
                path = path.substring(0, path.length() - 3);
                File f = new File(path);
                f.delete();
            } catch (Exception ex) {
            }

            // try to fall back to assets setup
            BufferedReader reader = null;
            try {
                StringBuffer contents = new StringBuffer();
                path = "patcher/patch/" + getSetupFile();
                // The assets copy is stored uncompressed, so ".gz" is removed from the name.
                path = path.substring(0, path.length() - 3); // strip .gz
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path, AssetManager.ACCESS_BUFFER)));

                String line = reader.readLine();
                while (line != null) {
                    // readLine drops line breaks; the parts are joined with nothing between them,
                    // which the JSON tolerates except inside string values.
                    contents.append(line);
                    line = reader.readLine();
                }
                parseSetup(contents.toString());
                if (mSetup == null) {
                    // if we can't parse it, just throw an exception
                    parseException = new Exception("Could not parse runtime setup json");
                } else {
                    parseException = null;
                }
            } catch (Exception ex) {
                parseException = ex;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (Exception e) {
                    }
                }
            }
        }

        // no parse ability? crash and burn!
        if (parseException != null) {
            // Unchecked and thrown on the caller's thread, so processSetupAsync's background task
            // ends with it and its callback does not run.
            throw new UnsupportedOperationException(parseException);
        }
    }

    private void reprocessSetup(String setupContent) {
        // check given content versus what's already loaded
        String md5 = GameStringUtils.md5(setupContent);

        // The hash covers the extracted JSON, so identical content from either source skips
        // reprocessing.
        boolean setupChanged = !md5.equals(mSetupHash);

        if (setupChanged) {
            // Models are told before the setup is cleared and rebuilt.
            SomethingApplication.getDataManager().onSetupChanged();

            // Reset the setup now to allow GC to clean renderings, before we reallocate
            // too much to ensure we don't exceed our heap.
            resetSetupContent();

            // deserialize JSON response into setup model object
            mSetup = JsonHelper.fromJson(setupContent, SMSetupModel.class);

            // hold onto setup hash md5
            mSetupHash = md5;

            // setup manually configured models (only run AFTER deserialized content exists)
            _processSetup();
        }

        // apply the selected experiment variants if they or the setup changed
        processExperiments(ExperimentKeys.SETUP_COOKIE, new ExperimentFetchResponse() {
            @Override
            public void onVariantsFetched(Map<String, Integer> selectedVariants, String variantHash) {
                // A null hash never counts as a change here, while setupChanged alone still
                // reapplies the variants.
                boolean experimentsChanged = variantHash != null && !variantHash.equals(mExperimentVariantHash);

                if (experimentsChanged || setupChanged) {
                    applyVariantsToValues(selectedVariants);
                    // make note of the etag we got from SEM here.
                    mExperimentVariantHash = variantHash;
                }
            }
        });
    }

    /**
     * Processes the runtime setup file, setting all of the hash and
     * model containers.
     *
     * @param callback Callback to notify completion.
     */
    public void processSetupAsync(final Runnable callback) {
        // run this asynchronously to avoid IO thread blocking
        new ZAsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                processSetup();
                return null;
            }

            protected void onPostExecute(Void result) {
                if (callback != null) {
                    callback.run();
                }
            }

        }.execute(SomethingApplication.getWorkerHandler());
    }

    private void _processSetup() {
        // serialize the drawing tools object into string
        mDrawingToolsJson = JsonHelper.toJson(mSetup.drawingTools);
        // dereference drawing tools object from mSetup model so it can be GC'd.
        mSetup.drawingTools = null;

        this.aboutUrls = mSetup.getAboutURLs();

        final AppModelRegistry models = SomethingApplication.getDataManager();

        SMShopModel shopModel = models.getShopModel();
        shopModel.flushCaches();
        if (mSetup.shopTypes != null) {
            shopModel.setShopTypes(mSetup.shopTypes);
            mSetup.shopTypes = null;
        } else {
            Log.e(LOG_TAG, "shopTypes in runtimesetup is null");
        }
        if (mSetup.shopCategories != null) {
            shopModel.setShopCategories(mSetup.shopCategories);
            mSetup.shopCategories = null;
        }
        if (mSetup.shopProducts != null) {
            shopModel.setShopProducts(mSetup.shopProducts);
            mSetup.shopProducts = null;
        }
        shopModel.checkParseData();
        shopModel.markInitalRuntimeSetupComplete();

        if (mSetup.notifications != null) {
            SocialPushNotificationManager.getInstance().setSettings(mSetup.notifications);
            mSetup.notifications = null;
        }

        if (mSetup.questList != null) {
            models.getQuestListModel().setDataSource(mSetup.questList);
            mSetup.questList = null;
        } else {
            // A missing quest list gives an empty source rather than keeping the old one.
            models.getQuestListModel().setDataSource(new ArrayList<>());
        }

        DSDailyContentModel dailyContentModel = models.getDailyContentModel();
        dailyContentModel.setDailyDraws(mSetup.dailyDraw);
        mSetup.dailyDraw = null;
        dailyContentModel.setDailyGuesses(mSetup.dailyGuess);
        mSetup.dailyGuess = null;
        dailyContentModel.setQueuedGuesses(mSetup.queuedGuess);
        mSetup.queuedGuess = null;

        models.getGuessChallengeModel().setGuessChallenges(mSetup.levelOneGuessChallenge, mSetup.levelTwoGuessChallenge);
        mSetup.levelOneGuessChallenge = null;
        mSetup.levelTwoGuessChallenge = null;
    }

    /**
     * Fetch AB tests and then, if as a result we find that SEM has changed,
     * process any changes that we apply based on the newly selected variants.
     */
    public void processExperiments(String cookie, ExperimentFetchResponse response) {
        if (response == null) {
            response = new ExperimentFetchResponse() {
                @Override
                public void onVariantsFetched(Map<String, Integer> selectedVariants, String variantHash) {
                    // Default callback: a null variantHash throws NullPointerException here,
                    // unlike the setup callback.
                    boolean experimentsChanged = !variantHash.equals(mExperimentVariantHash);
                    if (experimentsChanged) {
                        applyVariantsToValues(selectedVariants);
                        // make note of the etag we got from SEM here.
                        mExperimentVariantHash = variantHash;
                    }
                }
            };
        }

        ExperimentVariantManager.getInstance().fetchVariants(getExperimentsToFetch(), cookie, response);
    }

    private Set<String> getExperimentsToFetch() {
        Set<String> experimentsToFetch;

        // A null set asks the variant service for its default set.
        if (mSetup == null) {
            // return null and let the server send us back everything in priority set
            experimentsToFetch = null;
        } else {
            // get a unique list of experiments to check
            experimentsToFetch = new HashSet<String>(mSetup.experiments.keySet());
            // additional experiments we always want to check
            experimentsToFetch.add(ExperimentKeys.PRIORITY_EXPERIMENT);
            experimentsToFetch.add(ExperimentKeys.BASE_EXPERIMENT);
        }

        return experimentsToFetch;
    }

    /**
     * Take the list of selected experiments and commit their
     * variations into the setup values.
     *
     * @param selectedVariants Collection of experiments and those experiments' selected variants.
     */
    @SuppressWarnings("unchecked")
    final void applyVariantsToValues(Map<String, Integer> selectedVariants) {
        if (selectedVariants == null || selectedVariants.size() == 0) {
            return;
        }

        // local setup file is required here
        if (mSetup == null) {
            return;
        }

        // all of the values from the setup file. each map represents a flatened values.* key
        Map<String, Object> settingsValues = mSetup.getFlattenedValuesMap();
        Map<String, Object> experimentsData = mSetup.experiments;

        for (Map.Entry<String, Integer> experiment : selectedVariants.entrySet()) {
            // Example: experiment "colors" with variant 2 gives the path
            // "colors.variants.2.replacements".
            String method = getSearchExperimentString(experiment.getKey(), experiment.getValue());

            Map<String, Object> valuesReplacements = (Map<String, Object>) MapUtils.getNested(experimentsData, method, (Object) null);

            // look at the variation and try to apply changes
            if (valuesReplacements != null) {
                for (Map.Entry<String, Object> variantSettingsValue : valuesReplacements.entrySet()) {
                    // Replacement keys are expected to start with "values." (7 chars):
                    // "values.coins.start" becomes "coins.start". Shorter keys throw
                    // StringIndexOutOfBoundsException.
                    String uniqueValueKey = variantSettingsValue.getKey().substring(VALUES_PREFIX_LENGTH);

                    // make sure there is currently a key to replace in values
                    if (settingsValues.containsKey(uniqueValueKey)) {
                        mSetup.replaceValueInValuesMap(uniqueValueKey, variantSettingsValue.getValue());
                    }
                }
            }
        }
    }

    private String getSearchExperimentString(String experiment, Integer variant) {
        return experiment + ".variants." + variant.toString() + ".replacements";
    }

    /**
     * Checks if the bundle version has changed. Prompts the user with a dialog if necessary.
     *
     * @param activity The current activity context.
     * @return false if a required upgrade was prompted and the app should not continue; true otherwise.
     */
    public boolean checkBundleVersion(final Activity activity) {
        boolean shouldWaitForRestart = false;
        SMConfigModel config = getConfig();
        if (config != null) {
            if (config.isUpgradeRequired()) {
                new AlertDialog.Builder(activity).setTitle(LanguageManager.getInstance().getStringById(R.string.package_updatealerts, R.string.key_updatealerts_required_update_title))
                        .setMessage(LanguageManager.getInstance().getStringById(R.string.package_updatealerts, R.string.key_updatealerts_required_update_body))
                        .setCancelable(false)
                        .setPositiveButton(LanguageManager.getInstance().getStringById(R.string.package_updatealerts, R.string.key_updatealerts_content_update_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // try and launch an intent to kick them over to the web url
                                        String upgradeUrl = DependencyManager.getInstance().getConfig().getUpgradeUrl();
                                        if (upgradeUrl != null && !upgradeUrl.isEmpty()) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(upgradeUrl));
                                            activity.startActivity(intent);
                                        }

                                        // exit the app so that they can't actually keep playing until they upgrade their client
                                        activity.finish();
                                    }
                                }
                        ).create().show();

                shouldWaitForRestart = true;
            } else if (config.isUpgradeSuggested() && !hasWarnedSuggestedBundleVersion) {
                // Static flag, so the suggestion is shown at most once per process.
                hasWarnedSuggestedBundleVersion = true;

                // suggest an upgrade without forcing it
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(LanguageManager.getInstance().getStringById(R.string.package_updatealerts, R.string.key_updatealerts_suggested_update_title));
                adb.setMessage(LanguageManager.getInstance().getStringById(R.string.package_updatealerts, R.string.key_updatealerts_suggested_update_body));
                adb.setPositiveButton(LanguageManager.getInstance().getStringById(R.string.package_updatealerts, R.string.key_updatealerts_suggested_update_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String upgradeUrl = DependencyManager.getInstance().getConfig().getUpgradeUrl();
                                if (upgradeUrl != null && !upgradeUrl.isEmpty()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(upgradeUrl));
                                    activity.startActivity(intent);
                                }

                                // Accepting the suggested upgrade also finishes the activity;
                                // cancel just closes the dialog.
                                activity.finish();
                            }
                        });
                adb.setNegativeButton(LanguageManager.getInstance().getStringById(R.string.package_updatealerts, R.string.key_updatealerts_suggested_update_cancel), null);
                AlertDialog adialog = adb.create();
                adialog.show();
            }
        }

        // Only a required upgrade returns false; a suggested one lets the caller continue.
        return !shouldWaitForRestart;
    }

    /**
     * Receives the experiment variants selected by the server.
     */
    public interface ExperimentFetchResponse {
        void onVariantsFetched(Map<String, Integer> selectedVariants, String variantHash);
    }
}
