/*
 * Holds the process-wide state of the economy SDK in one lazily created instance. That state
 * covers the game identity set by initialize, the signed-in player, a second player's identifiers,
 * environment switches, client time, and the checkpoint and fetch-date sync state. The player
 * setters, getSession and the checkpoint methods lock the instance, while sharedConfiguration and
 * onDestroy lock the class. After onDestroy, the next sharedConfiguration call builds an instance
 * with all defaults again.
 */
package com.meldelix.sdk.economy.util;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.EconomyManager$InstallationSource;
import com.meldelix.sdk.economy.core.Session;
import com.meldelix.sdk.economy.localstorage.GameConfigData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

/**
 * Process-wide settings of the economy SDK: the game given to initialize, the signed-in player,
 * the environment and the checkpoints. onDestroy replaces it with a fresh one.
 */
public class EconomyConfiguration {

    /**
     * DAPI sends every call through the API endpoint; HTTP uses the REST paths of HttpRemoteService.
     */
    public enum NetworkMode {
        DAPI,
        HTTP
    }

    /**
     * Created on the first sharedConfiguration call and dropped by onDestroy, and both touch it
     * only under the class lock.
     */
    private static EconomyConfiguration sInstance;

    // game
    private String mGameKey;
    private int mGameId;
    private int mGameSkuId;
    private EconomyManager$InstallationSource mInstallationSource;
    private String mGameVersion;
    private String mGooglePlayBase64EncodedPublicKey;
    /**
     * Starts as an empty JSON config with a null second argument, so getGameConfig returns an
     * object before any config is set.
     */
    private GameConfigData mGameConfig = new GameConfigData(new JSONObject(), null);

    // player
    private Economy.Snid mSnid;
    private String mSnuid;
    private String mZid;
    private String mToken;
    private String mPlayerId;
    private Economy.Snid mOtherSnid;
    private String mOtherZid;
    private String mOtherToken;
    private String mOtherPlayerId;
    private Economy.Snid mTrackSnid;
    private int mTrackClientId;
    private String mPushNotificationContactToken;

    // environment
    private EconomyManager.TestEnvironment mTestEnvironment = EconomyManager.TestEnvironment.NONE;
    private String mOverrideApiUrl;
    /**
     * Stays DAPI until setNetworkMode chooses otherwise.
     */
    private NetworkMode mNetworkMode = NetworkMode.DAPI;
    private boolean mDeveloperMode;
    private String mClientTime;
    private boolean mUseCurrentClientTime;

    // sync state
    private int mLastSyncedCheckpoint = -1;
    /**
     * -1 in both fields means no checkpoint yet, and incrementCurrentCheckpoint leaves a negative
     * current value unchanged.
     */
    private int mCurrentCheckpoint = -1;
    /**
     * Empty until a fetch date is stored, and it is null only if a setter passes null.
     */
    private String mLastCatalogFetchDate = "";
    private String mLastGoodsFetchDate = "";

    private EconomyConfiguration() {
    }

    /**
     * Locks the class rather than the instance so it cannot race with onDestroy clearing
     * sInstance.
     */
    public static synchronized EconomyConfiguration sharedConfiguration() {
        if (sInstance == null) {
            sInstance = new EconomyConfiguration();
        }
        return sInstance;
    }

    /**
     * The game key is the secret the economy service issued for the game; it keys the HMAC checks.
     */
    public void initialize(String gameKey, int gameId, int gameSkuId, EconomyManager$InstallationSource channel, String version) {
        // Only the game fields change, and player, environment and sync state stay as they were,
        // so calling it again does not sign the player out.
        mGameKey = gameKey;
        mGameId = gameId;
        mGameSkuId = gameSkuId;
        mInstallationSource = channel;
        mGameVersion = version;
    }

    public void onDestroy() {
        synchronized (EconomyConfiguration.class) {
            // Only the static reference is cleared, and code still holding the old instance keeps
            // reading its old values.
            sInstance = null;
        }
    }

    /**
     * Returns the game key passed to initialize, or null before initialize runs.
     */
    public String getClientReceiptKey() {
        return mGameKey;
    }

    public int getGameId() {
        return mGameId;
    }

    public int getGameSkuId() {
        return mGameSkuId;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public EconomyManager$InstallationSource getInstallationSource() {
        return mInstallationSource;
    }

    public String getGooglePlayBase64EncodedPublicKey() {
        return mGooglePlayBase64EncodedPublicKey;
    }

    public void setGooglePlayBase64EncodedPublicKey(String key) {
        mGooglePlayBase64EncodedPublicKey = key;
    }

    public GameConfigData getGameConfig() {
        return mGameConfig;
    }

    public void setGameConfig(GameConfigData gameConfig) {
        mGameConfig = gameConfig;
    }

    public synchronized void setSnuidAndToken(Economy.Snid snid, String snuid, String zid, String token, String playerId) {
        // All five fields are written under the instance lock that getSession also takes, so a
        // session is never built from half of one sign-in and half of another.
        mSnid = snid;
        mSnuid = snuid;
        mZid = zid;
        mToken = token;
        mPlayerId = playerId;
    }

    public synchronized void setOtherSnidZidPlayerIdAndToken(Economy.Snid snid, String zid, String token, String playerId) {
        // Kept apart from the main player fields and not used by getSession.
        mOtherSnid = snid;
        mOtherZid = zid;
        mOtherToken = token;
        mOtherPlayerId = playerId;
    }

    public Economy.Snid getSnid() {
        return mSnid;
    }

    public String getSnuid() {
        return mSnuid;
    }

    public String getZid() {
        return mZid;
    }

    public void setZid(String zid) {
        // Changes only the zid, without the instance lock, and leaves token and player ID as they
        // were set.
        mZid = zid;
    }

    public String getToken() {
        return mToken;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public Economy.Snid getOtherSnid() {
        return mOtherSnid;
    }

    public String getOtherZid() {
        return mOtherZid;
    }

    public String getOtherToken() {
        return mOtherToken;
    }

    public String getOtherPlayerId() {
        return mOtherPlayerId;
    }

    /**
     * The API session of the signed-in player, or null before a token is known.
     */
    public synchronized Session getSession() {
        // Both token and snid are required because the session needs the snid's ID, while zid and
        // snuid may still be null.
        if (mToken == null || mSnid == null) {
            return null;
        }
        // A new Session is built on every call from the current fields, with 0 as its last
        // argument.
        return new Session(mSnid.getId(), mZid, mSnuid, mToken, 0);
    }

    public Economy.Snid getTrackSnid() {
        return mTrackSnid;
    }

    public void setTrackSnid(Economy.Snid trackSnid) {
        mTrackSnid = trackSnid;
    }

    public int getTrackClientId() {
        return mTrackClientId;
    }

    public void setTrackClientId(int trackClientId) {
        mTrackClientId = trackClientId;
    }

    public String getPushNotificationContactToken() {
        return mPushNotificationContactToken;
    }

    public void setPushNotificationContactToken(String token) {
        mPushNotificationContactToken = token;
    }

    public EconomyManager.TestEnvironment getTestEnvironment() {
        return mTestEnvironment;
    }

    public void setUseTestEnvironment(EconomyManager.TestEnvironment environment) {
        mTestEnvironment = environment;
    }

    public String getOverrideApiUrl() {
        return mOverrideApiUrl;
    }

    public void setOverrideApiUrl(String url) {
        mOverrideApiUrl = url;
    }

    public NetworkMode getNetworkMode() {
        return mNetworkMode;
    }

    public void setNetworkMode(NetworkMode networkMode) {
        mNetworkMode = networkMode;
    }

    public boolean isDeveloperMode() {
        return mDeveloperMode;
    }

    public void setUseDeveloperMode(boolean developerMode) {
        mDeveloperMode = developerMode;
    }

    public void setClientTime(String clientTime) {
        mClientTime = clientTime;
    }

    public void setUseCurrentClientTime(boolean useCurrentClientTime) {
        mUseCurrentClientTime = useCurrentClientTime;
    }

    public boolean shouldUseCurrentClientTime() {
        return mUseCurrentClientTime;
    }

    /**
     * The device time when the current client time is to be used, else the time set by
     * setClientTime (null when none was set).
     */
    public String getClientTime() {
        // With the flag set, the stored string is ignored and each call formats the current device
        // time, so two calls a second apart give different values.
        return mUseCurrentClientTime ? DateUtils.dateToISO8601(new Date()) : mClientTime;
    }

    public synchronized int getLastSyncedCheckpoint() {
        return mLastSyncedCheckpoint;
    }

    public synchronized void setLastSyncedCheckpoint(int checkpoint) {
        mLastSyncedCheckpoint = checkpoint;
    }

    public synchronized int getCurrentCheckpoint() {
        return mCurrentCheckpoint;
    }

    public synchronized void setCurrentCheckpoint(int checkpoint) {
        mCurrentCheckpoint = checkpoint;
    }

    /**
     * Without checkpoints (a negative current checkpoint) every transaction gets -1.
     */
    public synchronized int incrementCurrentCheckpoint() {
        // For example, a current checkpoint of 5 becomes 6 and 6 is returned, while -1 stays -1
        // and -1 is returned.
        if (mCurrentCheckpoint >= 0) {
            mCurrentCheckpoint++;
        }
        return mCurrentCheckpoint;
    }

    public String getLastCatalogFetchDate() {
        return mLastCatalogFetchDate;
    }

    public void setLastCatalogFetchDate(String date) {
        mLastCatalogFetchDate = date;
    }

    public String getLastGoodsFetchDate() {
        return mLastGoodsFetchDate;
    }

    public void setLastGoodsFetchDate(String date) {
        mLastGoodsFetchDate = date;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public String getIpAddress() {
        try {
            // Interfaces are scanned in the order the platform lists them, and the first match
            // ends the search.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, so 16-byte IPv6 addresses are skipped.
                    if (address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces or addresses is logged and ends the scan with
            // null.
            EconomyLog.w("EconomyConfiguration", "Could not read the IP address", e);
        }
        return null;
    }
}
