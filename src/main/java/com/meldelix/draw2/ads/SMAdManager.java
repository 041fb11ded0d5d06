/*
 * Keeps a table of ad-unit IDs by ad type and zone and creates interstitial and prestitial ads
 * once MeldelixAdsManager has been started. It also runs two offer-wall balance checkers, "soft"
 * and "hard", for the current user. One instance is built when the class loads, and its
 * constructor fills the ID table and starts the checkers. grantReward credits currency to a lazily
 * cached inventory model, posts a CurrencyCreditEvent and plays an alert. Static helpers build the
 * offer-wall URL from device identifiers and a map of ad-targeting values.
 */
package com.meldelix.draw2.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.AdManagerBalanceListener;
import com.meldelix.draw2.AudioPaths;
import com.meldelix.draw2.CurrencyCreditEvent;
import com.meldelix.draw2.FullscreenAdListener;
import com.meldelix.draw2.InterstitialAdListenerAdapter;
import com.meldelix.draw2.ObrorioBalanceChecker;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMRewardVO;
import com.meldelix.draw2.model.user.SMProfileModel;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SMAdManager {
    public enum AdType { banner, interstitial, prestitial }
    /**
     * Represents an individual ad-hosting zone / unit / placement.
     */
    public enum AdZone {
        dailydraw, dailyguess, wordselect, feed, gallery, matches, profile, fallback, launch, interstitial;

        /**
         * The match is exact and case-sensitive, so null, or "Feed" instead of "feed", returns
         * fallback, which each ad type's table holds.
         */
        public static AdZone fromName(String value)
        {
            for(AdZone zone : values()) {
                if(zone.name().equals(value)) return zone;
            }
            return fallback;
        }
    }

    private static final String TAG = SMAdManager.class.getSimpleName();
    /**
     * Ad type to zone to ad-unit ID. It is filled by initAdUnitIds: every banner zone shares one
     * ID, while interstitial and prestitial each map their own zone plus fallback to a single ID.
     */
    public static Map<AdType, Map<AdZone, String>> adUnitIds = new HashMap<AdType, Map<AdZone, String>>();

    /**
     * Built eagerly during class initialisation, so the first use of SMAdManager also fills the ID
     * table and starts the offer checkers for whatever user ID AppCredentials holds at that
     * moment.
     */
    static SMAdManager instance = new SMAdManager();
    /**
     * Keyed by slot name "soft" or "hard"; startOfferClients clears and refills it, so there are
     * never more than these two entries.
     */
    private final Map<String, ObrorioBalanceChecker> offerClients = new HashMap<String, ObrorioBalanceChecker>();
    private String userId;
    private SMInventoryModel inventoryModel;

    private SMAdManager() {
        initAdUnitIds();
        startOfferClients(AppCredentials.SHARED_INSTANCE.getUserId());
    }

    public static SMAdManager getInstance()
    {
        return instance;
    }

    /**
     * It uses put with fixed keys, so running it again overwrites the same three entries instead
     * of adding more.
     */
    private void initAdUnitIds()
    {
        String bannerId = "MOB_DS2_BAN_MATCHES";
        Map<AdZone,String> bannerMap = new HashMap<AdZone,String>();
        bannerMap.put(AdZone.dailydraw, bannerId);
        bannerMap.put(AdZone.dailyguess, bannerId);
        bannerMap.put(AdZone.wordselect, bannerId);
        bannerMap.put(AdZone.feed, bannerId);
        bannerMap.put(AdZone.gallery, bannerId);
        bannerMap.put(AdZone.matches, bannerId);
        bannerMap.put(AdZone.profile, bannerId);
        bannerMap.put(AdZone.fallback, bannerId);
        adUnitIds.put(AdType.banner, bannerMap);

        String interstitialId = "MOB_DS2_I12";
        Map<AdZone,String> interstitialMap = new HashMap<AdZone,String>();
        interstitialMap.put(AdZone.interstitial, interstitialId);
        interstitialMap.put(AdZone.fallback, interstitialId);
        adUnitIds.put(AdType.interstitial, interstitialMap);

        String prestitialId = "MOB_DS2_PRE";
        Map<AdZone,String> prestitialMap = new HashMap<AdZone,String>();
        prestitialMap.put(AdZone.launch, prestitialId);
        prestitialMap.put(AdZone.fallback, prestitialId);
        adUnitIds.put(AdType.prestitial, prestitialMap);
    }

    /**
     * The table is refilled when empty. A zone missing from the type's map, such as launch for
     * banner, gives null.
     */
    public String getAdUnitId(AdType adType, AdZone zone)
    {
        if(null == adUnitIds || adUnitIds.size()==0) initAdUnitIds();
        return adUnitIds.get(adType).get(zone);
    }

    public static boolean isSupported()
    {
        return true;
    }

    /**
     * Looked up once for the user ID current at the first call and reused after that;
     * clearInventoryModel forces a new lookup on the next call.
     */
    private SMInventoryModel getInventoryModel()
    {
        if(null==inventoryModel) {
            inventoryModel = SomethingApplication.getDataManager().getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId());

        }
        return inventoryModel;
    }

    public void clearInventoryModel()
    {
        inventoryModel = null;
    }

    /**
     * Returns null while the ads manager is not started, so callers must check. A non-null
     * listener is wrapped in an adapter and set as the ad's delegate.
     */
    public static InterstitialAd createInterstitialAd(AdZone zone, Activity activity, FullscreenAdListener listener)
    {
        InterstitialAd ad = null;
        if(MeldelixAdsManager.wasStarted()) {
            String adUnitId = SMAdManager.getInstance().getAdUnitId(SMAdManager.AdType.interstitial, zone);
            ad = MeldelixAdsManager.createInterstitialAd(activity, adUnitId);
            if(null!=listener) ad.setDelegate(new InterstitialAdListenerAdapter(listener));
        }
        else {
            Log.d(TAG, "Attempt to get ZADE interstitial, but manager was not started");
        }
        return ad;
    }

    /**
     * Like createInterstitialAd it returns null before the ads manager has started, and it takes
     * no listener.
     */
    public static PrestitialAd createPrestitialAd(AdZone zone, Activity activity)
    {
        PrestitialAd ad = null;
        if(MeldelixAdsManager.wasStarted()) {
            String adUnitId = SMAdManager.getInstance().getAdUnitId(SMAdManager.AdType.prestitial, zone);
            ad = MeldelixAdsManager.createPrestitialAd(activity, adUnitId);
        }
        else {
            Log.d(TAG, "Attempt to get ZADE prestitial, but manager was not started");
        }
        return ad;
    }

    /**
     * Records the user ID, replaces both slot checkers with new ones for that user, and has each
     * one check availability and receive a listener wrapping this manager.
     */
    public void startOfferClients(String userId)
    {
        this.userId = userId;

        // Setup ObroRio slots
        final ObrorioBalanceChecker tp1 = new ObrorioBalanceChecker("YOUR_OBRORIO_SOFT_ID", this.userId);
        final ObrorioBalanceChecker tp2 = new ObrorioBalanceChecker("YOUR_OBRORIO_HARD_ID", this.userId);
        tp1.setSlotName("soft");
        tp2.setSlotName("hard");
        offerClients.clear();
        offerClients.put("soft", tp1);
        offerClients.put("hard", tp2);
        for (ObrorioBalanceChecker client : offerClients.values()) {
            client.checkAvailability();
            client.setListener(new AdManagerBalanceListener(this));
        }
    }

    /**
     * Does nothing when no inventory model is found. Otherwise it credits the reward tagged with
     * the offer tracking reason, then posts the credit event and plays the alert, in that order.
     */
    public void grantReward(String currencyType, int amount)
    {
        SMInventoryModel model = getInventoryModel();
        if(null != model) {
            SMRewardVO reward = new SMRewardVO(currencyType, amount);
            reward.trackingReason = "reward/offer/obrorio";
            model.creditReward(reward);

            CurrencyCreditEvent event = new CurrencyCreditEvent(this, currencyType, amount);
            SomethingApplication.getEventBus().post(event);

            SomethingApplication.getAudioManager().playEffectIfEnabled(AudioPaths.GOOD_ALERT);
        }
    }

    /**
     * Each slot checker polls its balance once here; resumeOfferClients is the call that restarts
     * their continuous polling.
     */
    public void pauseOfferClients()
    {
        for (ObrorioBalanceChecker client : offerClients.values()) {
            client.pollBalance();
        }
    }

    public void resumeOfferClients()
    {
        for (ObrorioBalanceChecker client : offerClients.values()) {
            client.startPolling();
        }
    }

    /**
     * Only "hard" and "soft" produce a URL, each with its own slot ID, and any other type returns
     * null. The version falls back to "1" if the package lookup fails. The MAC address is empty
     * when no Wi-Fi info is available and otherwise has its colons removed.
     */
    public static String buildObrorioUrl(Context context, String currencyType)
    {
        String url = null;

        String appVersion = "1";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();

        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = null;
        if(wifiMan != null) wifiInf = wifiMan.getConnectionInfo();
        String macAddress = "";
        if(wifiInf != null && wifiInf.getMacAddress() != null) macAddress = wifiInf.getMacAddress().replaceAll(":", "");

        if(currencyType.equals("hard")) {
            // %s writes a null identifier, such as a missing device ID, as the text null in the
            // query string.
            url = String.format(Locale.ENGLISH,
                    "https://www.obrorio.com/dispatch/%s?sid=%s&appver=%s&androidid=%s&imei=%s&mac=%s",
                    "YOUR_OBRORIO_HARD_ID", AppCredentials.SHARED_INSTANCE.getUserId(), appVersion, androidId, deviceId, macAddress);
        }
        else if(currencyType.equals("soft")) {
            url = String.format(Locale.ENGLISH,
                    "https://www.obrorio.com/dispatch/%s?sid=%s&appver=%s&androidid=%s&imei=%s&mac=%s",
                    "YOUR_OBRORIO_SOFT_ID", AppCredentials.SHARED_INSTANCE.getUserId(), appVersion, androidId, deviceId, macAddress);
        }
        return url;
    }

    /**
     * Reads the current user's properties and profile models and turns them into ad-targeting
     * values, with every age given in whole hours.
     */
    public static Map<String, AdTargetingValue> buildTargetingParams()
    {
        // get all the info we need
        SMUserPropertiesModel userPropModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
        SMProfileModel profileModel = SomethingApplication.getDataManager().getProfileModel(AppCredentials.SHARED_INSTANCE.getUserId());
        // A missing user record gives 0 for both timestamps, and the age calculations below report
        // 0 in that case.
        long createdTimestamp = profileModel.getUser() != null ? profileModel.getUser().getCreateTimestamp() : 0l;
        long lastVisitTimestamp = profileModel.getUser() != null ? profileModel.getUser().getLastVisitTimestamp() : 0l;
        // -1 when no real-money spend is recorded
        long lastSpendTimestamp = userPropModel.getLong("realMoneySpendTimestamp", -1l);
        // The last words drawn and guessed default to null and are passed on as null values.
        String lastGuess = userPropModel.getString("lastWordGuessed", null);
        String lastDraw = userPropModel.getString("lastWordDrawn", null);
        int turnCount = userPropModel.getIntForKey("totalTurns", 0);

        Map<String, AdTargetingValue> params = new HashMap<String, AdTargetingValue>();

        // installAge
        int installAge = (createdTimestamp != 0) ? Math.round((System.currentTimeMillis() - createdTimestamp) / (3_600_000)) : 0;
        // The elapsed milliseconds are divided as longs by 3,600,000 before Math.round, so the
        // hours are truncated. For example, 5,400,000 ms (1.5 hours) gives 1 and 90,000,000 ms
        // gives 25.
        params.put("installAge", new AdTargetingValue(installAge));
        // lapseAge
        int lapseAge = (lastVisitTimestamp != 0) ? Math.round((System.currentTimeMillis() - lastVisitTimestamp) / (3_600_000)) : 0;
        params.put("lapseAge", new AdTargetingValue(lapseAge));
        // lastSpend
        long lastSpend = (lastSpendTimestamp >= 0) ? System.currentTimeMillis() - lastSpendTimestamp : Long.MAX_VALUE;
        // With no recorded spend, lastSpend is Long.MAX_VALUE, which is about 2.56 trillion hours
        // after division. Math.round takes that as a float and clamps it to Integer.MAX_VALUE,
        // 2147483647.
        params.put("lastSpend", new AdTargetingValue(Math.round(lastSpend / (3_600_000))));
        // hasSpent
        long hasSpent = (lastSpendTimestamp >= 0) ? 1 : 0;
        // Any stored spend timestamp, even 0, counts as spent, because only the -1 default marks
        // no spend.
        params.put("hasSpent", new AdTargetingValue(hasSpent));
        // lastDraw
        params.put("lastDraw", new AdTargetingValue(lastDraw));
        // lastGuess
        params.put("lastGuess", new AdTargetingValue(lastGuess));
        // turnCount
        params.put("turnCount", new AdTargetingValue(turnCount));

        return params;
    }
}
