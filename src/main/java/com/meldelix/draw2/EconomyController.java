/*
 * A singleton that drives the economy SDK for the signed-in user. initialize picks the backend
 * environment and sets up the in-app billing helper. startup begins an asynchronous SDK start,
 * whose listener reports back through notifyStartupSuccess or retryStartup. finishStartup grants
 * the initial inventory once, then applies rewards, grants and prices queued in the meantime. The
 * flags startupInProgress, startupComplete and inventoryGranted, together with currentUserId,
 * carry state between these calls and are read through isStarted and canStart. Purchase callbacks
 * from the SDK post popups to the main looper and pass the outcome to an optional
 * CompletionCallback.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMGrantVO;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMPriceVO;
import com.meldelix.draw2.model.shop.SMRewardVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.AppCredentials$AuthType;
import com.meldelix.sdk.economy.Economy.Snid;
import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.EconomyListener;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.EconomyManager.TestEnvironment;
import com.meldelix.sdk.economy.listener.ApplyCouponListener;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.stores.google.IabHelper;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EconomyController implements InstallationSourceConfig, EconomyListener {

    /**
     * Log tag, also used by the startup and billing-setup listeners.
     */
    static final String TAG = EconomyController.class.getSimpleName();


    /**
     * Created lazily by getInstance; reset tears down the SDK state but keeps this object.
     */
    private static EconomyController instance = null;

    // Members
    final EconomyManager economyManager;
    /**
     * The user the current startup is for. reset sets it to null, after which notifyStartupSuccess
     * and retryStartup return early and finishStartup bails out.
     */
    private String currentUserId;
    private Context appContext;
    /**
     * Optional; receives onComplete or onFailure for purchases, called directly from the SDK
     * purchase callbacks rather than posted.
     */
    private CompletionCallback callback;

    private final boolean pendingFlag = false;
    private int startupRetryCount = 0; // this counts the number of times we attempt to startup the Economy and failed.
    private int retryDelayMillis = 0;   // time-delay used to retry the 'start' of the Economy
    private boolean inventoryGranted = false;   // this is set to true once the initial inventory has been granted to the user.
    /**
     * Set to true only in notifyStartupSuccess; isStarted needs it together with the SDK's own
     * hasStarted.
     */
    private boolean startupComplete = false;
    /**
     * True while a startup attempt is outstanding; it makes canStart false, so startIfNeeded
     * cannot launch a second attempt.
     */
    private boolean startupInProgress = false;

    private String lastInventorySignature; // Used to determine if the inventory has changed.

    /**
     * Credits and debits queued by queueReward, queueGrant and queuePrice until flushPendingGrants
     * applies them; each list is its own monitor.
     */
    private final List<SMGrantVO> pendingGrants;
    private final List<SMRewardVO> pendingRewards;
    private final List<SMPriceVO> pendingPrices;
    /**
     * Monitor for reset, for finishStartup and for the user-id reads in notifyStartupSuccess and
     * retryStartup; the pending lists lock on themselves instead.
     */
    private final Object lock = new Object();

    // IAB required members
    IabHelper iabHelper = null;

    // Map to hold item prices from SKU
    Map<String, String> skuPrices = new HashMap<String, String>();

    // Constructors
    private EconomyController() {
        // Fetched once. reset calls tearDown on this same manager, and later initialize and
        // startup calls reuse it.
        economyManager = EconomyManager.getSharedManager();
        pendingGrants = new ArrayList<SMGrantVO>();
        pendingRewards = new ArrayList<SMRewardVO>();
        pendingPrices = new ArrayList<SMPriceVO>();
    }
    public static EconomyController getInstance() {
        if (instance == null) {
            instance = new EconomyController();
        }

        return instance;
    }

    /**
     * Stores the context, then acts only when the SDK reports it is not yet initialized.
     * SomethingApplication decides whether the production or test backend is used. The SDK is
     * initialized with this object as its listener and with the installation source inherited from
     * InstallationSourceConfig, and the billing helper is created once and started.
     */
    public void initialize(Context context) {
        appContext = context;
        // If not already initialized
        if (!economyManager.hasInitialized()){
            try {
                // Version reported to the SDK when the package lookup fails.
                String appVersion = "Unknown";
                try {
                    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (NameNotFoundException e) { }
                if (SomethingApplication.isProductionEnvironment()) {
                    // Use production backend servers
                    economyManager.setUseTestEnvironment(TestEnvironment.NONE);

                    economyManager.initialize(context, this, "YOUR_PRODUCTION_ECONOMY_SECRET", 0,
                            10023, installationSource,
                            appVersion);
                } else {
                    // Use Test/Smoke/Staging backend servers
                    economyManager.setUseTestEnvironment(TestEnvironment.SMOKE);

                    economyManager.initialize(context, this, "YOUR_TEST_ECONOMY_SECRET", 0,
                            90, installationSource,
                            appVersion);
                }
            } catch(Exception ex) {
            }

            // Initialize the billing framework
            if (null == iabHelper) {
                // The helper's public key comes from the SDK configuration, and its debug logging
                // follows the SDK's log switch.
                String key = EconomyConfiguration.sharedConfiguration().getGooglePlayBase64EncodedPublicKey();
                iabHelper = new IabHelper(appContext, key);
                if (EconomyLog.isEnabled()) {
                    iabHelper.enableDebugLogging(true);
                }
            }

            // Start the IAB helper
            if (!iabHelper.isSetupDone()) {
                // Setup is asynchronous. IabSetupListener only logs the result, and
                // EconomyStartupListener checks isSetupDone before querying prices.
                iabHelper.startSetup(new IabSetupListener(this));
            }
        }
    }

    /**
     * Clears the user and the startup flags under the lock and tears down the SDK. Retry counters,
     * queued grants and the cached signature are kept. The next startup call zeroes the counters,
     * and the next first grant recomputes the signature.
     */
    public void reset() {
        synchronized(lock) {
            currentUserId = null;
            inventoryGranted = false;
            startupInProgress = false;
            startupComplete = false;
            // CLEAN SINGLETON ES STATE
            economyManager.tearDown();
        }
    }

    /**
     * Starts only when the economy is not started and no attempt is outstanding, using the stored
     * credential user id and no listener.
     */
    public void startIfNeeded(Context context) {
        if (!isStarted() && canStart()) {
            initialize(context);
            startup(AppCredentials.SHARED_INSTANCE.getUserId(), null);
        }
    }

    /**
     * The public entry point. The counters are zeroed here and not in startEconomy, so retries
     * keep adding delay across attempts until a caller starts afresh.
     */
    public void startup(String userId, final StartupListener listener) {
        startupRetryCount = 0;
        retryDelayMillis = 0;
        startEconomy(userId, listener);
    }

    private void startEconomy(String userId, final StartupListener listener) {
        // Set before the SDK call, so canStart reports false for the whole attempt. It is cleared
        // here on an exception, in finishStartup, or when retries run out.
        startupInProgress = true;

        try {
            // if the inventory was not granted, startup has to complete again
            if (!inventoryGranted) {
                // Once the inventory has been granted, startupComplete is kept, so isStarted can
                // stay true through a restart; otherwise it must be set again through
                // notifyStartupSuccess.
                startupComplete = false;
            }
            currentUserId = userId;
            // The Snid is chosen from the stored auth type. The session tokens come from the
            // session manager, keyed by the credentials' SNID.
            Snid snid = (AppCredentials.SHARED_INSTANCE.getAuthType() == AppCredentials$AuthType.AuthTypeZAuthFacebook) ? Snid.FACEBOOK
                    : Snid.ZYNGALIVE;
            UserSession session = UserSessionManager.getInstance(SomethingApplication.getAppContext()).getSession(
                    AppCredentials.SHARED_INSTANCE.getSNID());
            // Asynchronous. On success the listener later calls notifyStartupSuccess and then
            // finishStartup with this userId; on error it calls retryStartup.
            economyManager.startup(snid,
                    session.mUserId,
                    session.mZid,
                    session.mToken,
                    userId,
                    300000.0,
                    900000.0,
                    new EconomyStartupListener(this, listener, userId));

        } catch (Exception e) {
            startupInProgress = false;
        }
    }

    /**
     * Marks startup complete before finishStartup runs, because finishStartup's isStarted check
     * needs startupComplete. Returns before notifying the listener when reset has already cleared
     * the user.
     */
    void notifyStartupSuccess(final StartupListener listener, List<PlayerMessage> messageList) {
        startupComplete = true;
        String userId;
        synchronized (lock) {
            if (currentUserId == null) {
                return;
            }
            userId = currentUserId;
        }

        EconomyController.getInstance().finishStartup(userId);

        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Returns the price text cached by EconomyStartupListener, or null for a SKU that was never
     * priced.
     */
    public String getSkuPrice(String sku){
        return skuPrices.get(sku);
    }

    /**
     * Called on startup error; the message is not used. Retries run while startupRetryCount is at
     * most 3, giving four retries. Each adds 3 × count² to the delay, so the sleeps are 3, 15, 42
     * and 90 ms. After that, shouldRetryStartup chooses between forcing finishStartup and giving
     * up; it returns false, so the in-progress flag is cleared and startup stops.
     */
    final void retryStartup(String message)
    {
        String userId;
        synchronized (lock) {
            if (currentUserId == null) {
                return;
            }
            userId = currentUserId;
        }

        if (startupRetryCount <= 3) {
            startupRetryCount++;
            retryDelayMillis = retryDelayMillis + ((startupRetryCount * 3) * startupRetryCount);
            try {
                // The sleep blocks whichever thread delivered the error callback.
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Calls startEconomy directly so the counters keep growing; a retry carries no
            // listener.
            startEconomy(currentUserId, null);

        } else if (shouldRetryStartup()) {
            finishStartup(userId);
        } else {
            // Stop attempting startup after repeated failures
            startupInProgress = false;
        }
    }

    /**
     * Unless the SDK has started, startupComplete is set and startUserId matches the current user,
     * it only clears both startup flags. The first call that passes grants the initial inventory,
     * logs the "soft" balance as coins and the "hard" balance as stars, starts the periodic sync
     * and posts GrantInitialInventoryEvent. Later calls grant again only when the set of inventory
     * item ids has changed. Both branches end by clearing startupInProgress and flushing queued
     * grants while still holding the lock.
     */
    public void finishStartup(String startUserId) {
        synchronized (lock) {
            if (!isStarted() || !isCurrentUser(startUserId)) {
                startupComplete = false;
                startupInProgress = false;
                return;
            }

            if (!inventoryGranted) {
                // Set before granting, so any later call takes the signature branch instead of
                // granting twice.
                inventoryGranted = true;
                lastInventorySignature = computeInventorySignature();
                // Give initial player inventory.
                SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getInventoryModel(currentUserId);
                inventoryModel.grantInitialInventory();

                // Log currency bank values now that inventory was granted.
                AnalyticsTracker.getInstance().logCountSimple("game_stats", "coins", "bank_value", null, null, null,
                        inventoryModel.getQuantityOfCurrency("soft"));
                AnalyticsTracker.getInstance().logCountSimple("game_stats", "stars", "bank_value", null, null, null,
                        inventoryModel.getQuantityOfCurrency("hard"));

                // Start the periodic sync.
                economyManager.startSyncTimer(300000.0, 900000.0);
                SomethingApplication.getEventBus().post(new GrantInitialInventoryEvent(this));
            } else {
                String signature = computeInventorySignature();
                // A second call for the same start, as EconomyStartupListener makes after
                // notifyStartupSuccess, finds the same signature and skips the grant.
                if (!signature.equals(lastInventorySignature)) {
                    lastInventorySignature = signature;

                    // Re-initialize inventory if the items we have changed.
                    SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getInventoryModel(currentUserId);
                    inventoryModel.grantInitialInventory();
                }
            }

            startupInProgress = false;

            // Flush any pending grants now that we're live.
            flushPendingGrants();
        }
    }

    /**
     * A null id never matches, even when currentUserId is also null.
     */
    private boolean isCurrentUser(String userId) {
        return (userId != null) && userId.equals(currentUserId);
    }

    /**
     * Starts the SDK again for the credential user without touching the startup flags or retry
     * counters. Its listener only reparses the shop IAPs, so finishStartup does not run.
     */
    public void restartEconomy() {
        Snid snid = (AppCredentials.SHARED_INSTANCE.getAuthType() == AppCredentials$AuthType.AuthTypeZAuthFacebook) ? Snid.FACEBOOK
                : Snid.ZYNGALIVE;
        UserSession session = UserSessionManager.getInstance(
                SomethingApplication.getAppContext()).getSession(
                AppCredentials.SHARED_INSTANCE.getSNID());
        economyManager.startup(snid, session.mUserId, session.mZid, session.mToken,
                AppCredentials.SHARED_INSTANCE.getUserId(),
                300000.0,
                900000.0,
                new ReparseStartupListener(this));
    }

    /**
     * Sorts the inventory ids and joins them with no separator, so the result depends only on
     * which ids exist, not on quantities or map order: ids {"gem","axe"} give "axegem".
     */
    private String computeInventorySignature() {
        List<String> ids = new ArrayList<String>(economyManager.getFullInventory().keySet());
        Collections.sort(ids);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i));
        }
        return sb.toString();
    }

    @Override
    public void onSync(boolean success) {
    }
    @Override
    public void onSyncFailed(EconomyErrorCode error, String message) {
    }

    @Override
    public void onTransactionFinished(TransactionRecord transactionRecord) {
    }
    /**
     * Restarts through startup for the same current user, which also zeroes the retry counters.
     */
    @Override
    public void onTransactionFailed(TransactionRecord transactionRecord, EconomyErrorCode error, String message) {
        // Re-start
        startup(currentUserId, null);
    }
    @Override
    public void onTransactionWarning(TransactionRecord transactionRecord) {
    }

    @Override
    public void onRestoreNonConsumablePurchasesInitiated(){

    }

    @Override
    public void onRestoreNonConsumablePurchasesError(EconomyErrorCode economyErrorCode, String message){

    }

    @Override
    public void onPurchaseSuccessPendingGrant(String itemId) {

    }

    @Override
    public void onPurchaseCancel(String itemId) {
        // The popup is posted to the main looper because it touches the UI, while the callback
        // runs at once on the calling thread, so it may fire before the popup shows.
        new Handler(Looper.getMainLooper()).post(new PurchaseCancelRunnable(this));

        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onPurchaseWarning(String itemId) {
    }

    @Override
    public void onPurchaseError(String itemId, EconomyErrorCode error, String message) {
        new Handler(Looper.getMainLooper()).post(new PurchaseErrorRunnable(this));

        if (callback != null) {
            callback.onFailure();
        }
    }

    public void showPurchaseFailedPopup() {
        CustomToast toastView = new CustomToast(R.drawable.shop_popup_icon_largecoin,
                LanguageManager.getInstance().getStringById(R.string.package_shop,
                        R.string.key_shop_iap_purchase_failure_message));

        SomethingApplication.getSyncManager().show(toastView);
    }

    @Override
    public void onPurchaseFinished(RealMoneyPurchase realMoneyPurchase) {
        // PurchaseFinishedRunnable receives the purchase and runs on the main looper, while the
        // callback fires at once on the calling thread.
        new Handler(Looper.getMainLooper()).post(new PurchaseFinishedRunnable(this, realMoneyPurchase));

        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public boolean handlePurchase(RealMoneyPurchase iapPurchase, String exchangeName) {
        return true;
    }

    /**
     * Only products with instanceType 4 start a purchase, and their proxy reference must be an SDK
     * Item. Other products are ignored without notice, so no callback fires for them.
     */
    public void purchaseProduct(SMShopProductVO product, Activity activityContext) {
        // Make a purchase request only for Item products
        if ( product.instanceType == 4 ) {
            // Initiate purchase
            Item itemForSale = (Item) product.getProxyReference();
            EconomyManager.getSharedManager().purchase(itemForSale, activityContext, null);
        }
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false, so retryStartup gives up after its retries instead of forcing finishStartup.
     */
    public boolean shouldRetryStartup() {
        return false;
    }
    /**
     * Drains the queues in a fixed order: rewards, then grants, then price debits, each applied to
     * the current inventory model and then cleared. Each list is locked only while it is drained,
     * so an item queued meanwhile waits in its list for the next flush.
     */
    public void flushPendingGrants() {
        SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();

        synchronized (pendingRewards) {
            for (SMRewardVO reward : pendingRewards) {
                inventoryModel.creditReward(reward);
            }
            pendingRewards.clear();
        }

        synchronized (pendingGrants) {
            for (SMGrantVO grant : pendingGrants) {
                inventoryModel.creditGrant(grant);
            }
            pendingGrants.clear();
        }

        synchronized (pendingPrices) {
            for (SMPriceVO price : pendingPrices) {
                inventoryModel.debitPrice(price);
            }
            pendingPrices.clear();
        }
    }
    /**
     * Queued items wait for the next finishStartup that passes its checks, or for a direct
     * flushPendingGrants call.
     */
    public void queueReward(SMRewardVO reward) {
        synchronized (pendingRewards) {
            pendingRewards.add(reward);
        }
    }
    public void queueGrant(SMGrantVO grant) {
        synchronized (pendingGrants) {
            pendingGrants.add(grant);
        }
    }
    public void queuePrice(SMPriceVO price) {
        synchronized (pendingPrices) {
            pendingPrices.add(price);
        }
    }

    /**
     * Both the SDK's hasStarted and startupComplete must be true.
     */
    public boolean isStarted() {
        return (economyManager.hasStarted() && startupComplete);
    }

    /**
     * False while started, and also while an attempt is outstanding.
     */
    public boolean canStart() {
        return (!isStarted() && !startupInProgress);
    }

    public void applyCoupon(String code, ApplyCouponListener listener){
        if(economyManager != null){
            economyManager.applyCoupon(code, listener);
        }
    }

    public IabHelper getIabHelper(){
        return iabHelper;
    }


}
