/*
 * Inventory model whose currency balances and goods live in the shared EconomyManager rather than
 * in local storage, so the local write, persist, sync, clear-currency and set-quantity hooks do
 * nothing. Debits, rewards and grants each either open their own economy transaction or join the
 * shared batch transaction that acquireProduct opens under mTransactionLock. acquireProduct runs
 * price, reward, grant and product into that batch and commits it once before posting events. Any
 * transaction is committed and replaced after 20 adjustments. While the economy is not started,
 * debits and credits are queued on EconomyController, and reads fall back to amounts from the
 * initial reward product.
 */
package com.meldelix.draw2.model.shop.meco;

import android.os.Handler;
import android.os.Looper;

import android.widget.Toast;
import com.meldelix.draw2.CurrencyChangedEvent;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.EconomyPurchaseCompleteEvent;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.InventoryItemAcquiredEvent;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.UserPropertyIncrementEvent;
import com.meldelix.draw2.UserPropertySetEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMGrantVO;
import com.meldelix.draw2.model.shop.SMInventoryItemVO;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMPriceVO;
import com.meldelix.draw2.model.shop.SMRewardVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.EconomyTransaction;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SMMecoInventoryModel extends SMInventoryModel {
  private final String LOG_TAG = SMMecoInventoryModel.class.getSimpleName();

  /**
   * Shared economy instance that every balance read, inventory read and transaction goes through.
   */
  protected EconomyManager mEconomyManager;
  /**
   * Non-null only between acquireProduct's begin and commit; while set, debitPrice, creditReward,
   * creditGrant and addProduct add to it instead of committing their own transaction.
   */
  protected EconomyTransaction mBatchTransaction;
  /**
   * Adjustments already written into the current batch transaction, stored back after each step so
   * the 20-adjustment cap spans the whole batch, not each call.
   */
  protected int mBatchAdjustmentCount;
  /**
   * Monitor guarding the batch fields; Java monitors are reentrant, so the debit and credit
   * methods can lock it again while acquireProduct holds it.
   */
  protected Object mTransactionLock = new Object();

  /**
   * Lazily built map from initial-grant keys to amounts, cached for the model's lifetime by
   * createFallbackInventory.
   */
  private Map<String, Integer> mFallbackInventory;

  /**
   * The table name is the base table name with the user id appended, and local data is read before
   * the shared economy manager is bound.
   */
  public SMMecoInventoryModel(String userId) {
    super(getBaseTableName() + userId);
    this.userId = userId;
    mShopModel = SomethingApplication.getDataManager().getShopModel();
    itemType = SMInventoryItemVO.class;
    readLocal();
    mEconomyManager = EconomyManager.getSharedManager();
    // Already registered on the bus by the blob-backed base constructor (a second register throws).

    String initialSku = SomethingApplication.isFreeVersion() ? "reward_initial_free" : "reward_initial_paid";
    SMShopProductVO initialProduct = mShopModel.getProductByKey(initialSku);
    Map<String, Integer> currencies = new HashMap<>();
    if (initialProduct != null) {
      for (String currency : initialProduct.acquireGrant.getAllCurrencyKeys()) {
        currencies.put(currency, initialProduct.acquireGrant.getAmountForCurrency(currency));
      }
    }
  }

  @Override
  public void clearCurrencies() {
    return;
  }

  @Override protected void writeLocal() {
    return;
  }

  @Override public boolean persistItem(SMInventoryItemVO item) {
    return true;
  }

  @Override public void syncRemote(boolean sendOnly) {
    return;
  }

  /**
   * Delegates by key; the product must not be null.
   */
  @Override public int getQuantityOfItemForProduct(SMShopProductVO product) {
    return getQuantityOfItemForProductKey(product.key);
  }

  @Override public int getQuantityOfItemForProductKey(String productKey) {
    SMInventoryItemVO item = getItemByProductKey(productKey);
    // Quantity is 0 whenever getItemByProductKey finds no positive amount, including when the
    // economy has not started and the key is not in the initial grant.
    return item == null ? 0 : item.getQuantity();
  }

  @Override public void setQuantityOfItemForProduct(SMShopProductVO product, int quantity) {
    return;
  }

  @Override public int getQuantityOfCurrency(String currencyKey) {
    if (!EconomyController.getInstance().isStarted()) {
      // Only while the game board tutorial is unfinished does the initial reward amount stand in;
      // afterward an unstarted economy reports 0.
      if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
        String initialSku = SomethingApplication.isFreeVersion() ? "reward_initial_free" : "reward_initial_paid";
        SMShopProductVO initialProduct =
            SomethingApplication.getDataManager().getShopModel().getProductByKey(initialSku);
        if (initialProduct != null && initialProduct.acquireReward != null &&
            initialProduct.acquireReward.get(currencyKey) instanceof Number) {
          return ((Number) initialProduct.acquireReward.get(currencyKey)).intValue();
        }
      }

      return 0;
    }

    // The economy balance is narrowed to int by the cast.
    return (int) mEconomyManager.getVirtualBalance(currencyKey);
  }

  @Override public void debitPrice(SMPriceVO price) {
    if (EconomyController.getInstance().isStarted()) {
      // Without a tracking reason on the price, one is built from the price's string form so the
      // transaction still has a label.
      String trackingReason = price.trackingReason != null ? price.trackingReason :
          String.format(Locale.ENGLISH, "debitPrice/%s", price.toString());
      synchronized (mTransactionLock) {
        EconomyTransaction transaction;
        int adjustmentCount;
        // Inside acquireProduct the batch and its running count are reused; otherwise a standalone
        // transaction starts at count 0.
        if (mBatchTransaction != null) {
          transaction = mBatchTransaction;
          adjustmentCount = mBatchAdjustmentCount;
        } else {
          transaction = mEconomyManager.beginTransaction(trackingReason);
          adjustmentCount = 0;
        }

        for (String currencyKey : price.getAllCurrencyKeys()) {
          // Cap of 20 adjustments per transaction; e.g. at count 19 with three currencies, the
          // first brings it to 20, the second commits and restarts at 0 so it ends at 1, the third
          // ends at 2, and 2 is stored back.
          if (adjustmentCount >= 20) {
            transaction.commitTransaction();
            if (mBatchTransaction != null) {
              // The replacement batch is labeled with this call's tracking reason, and later steps
              // of acquireProduct add to and commit this new batch.
              mBatchTransaction = mEconomyManager.beginTransaction(trackingReason);
            }

            // Outside a batch the just-committed transaction is replaced by a fresh standalone
            // one.
            transaction = mBatchTransaction != null
                ? mBatchTransaction : mEconomyManager.beginTransaction(trackingReason);
            adjustmentCount = 0;
          }

          int amount = price.getAmountForCurrency(currencyKey);

          // Zero amounts are skipped and do not count toward the cap.
          if (amount != 0) {
            transaction.reduceVirtualCurrency(currencyKey, amount);
            adjustmentCount++;

            // Each debited currency increments a "<currency>CurrencySpent" user property by the
            // amount debited.
            SMUserPropertyVO propertyVO = SMUserPropertyVO.propertyWithKey(
                currencyKey + "CurrencySpent", amount);
            UserPropertyIncrementEvent event = new UserPropertyIncrementEvent(this, propertyVO,
                AppCredentials.SHARED_INSTANCE.getUserId());
            SomethingApplication.getEventBus().post(event);
          }
        }


        // A standalone transaction is committed here; a batch is left open for acquireProduct to
        // commit, and only its count is saved.
        if (!transaction.equals(mBatchTransaction)) {
          transaction.commitTransaction();
        } else {
          mBatchAdjustmentCount = adjustmentCount;
        }
      }
    } else {
      // Not started: the price is queued on EconomyController instead of applied.
      EconomyController.getInstance().queuePrice(price);
    }
  }

  /**
   * Same batching and 20-adjustment rules as debitPrice, but grants currency and counts earnings.
   */
  @Override public void creditReward(SMRewardVO reward) {
    if (EconomyController.getInstance().isStarted()) {
      String trackingReason = reward.trackingReason != null ? reward.trackingReason :
          String.format(Locale.ENGLISH, "creditReward/%s", reward.toString());
      synchronized (mTransactionLock) {
        EconomyTransaction transaction;
        int adjustmentCount;
        if (mBatchTransaction != null) {
          transaction = mBatchTransaction;
          adjustmentCount = mBatchAdjustmentCount;
        } else {
          transaction = mEconomyManager.beginTransaction(trackingReason);
          adjustmentCount = 0;
        }

        for (String currencyKey : reward.getAllCurrencyKeys()) {
          if (adjustmentCount >= 20) {
            transaction.commitTransaction();
            if (mBatchTransaction != null) {
              mBatchTransaction = mEconomyManager.beginTransaction(trackingReason);
            }

            transaction = mBatchTransaction != null
                ? mBatchTransaction : mEconomyManager.beginTransaction(trackingReason);
            adjustmentCount = 0;
          }

          int amount = reward.getAmountForCurrency(currencyKey);

          if (amount != 0) {
            transaction.grantVirtualCurrency(currencyKey, amount);
            adjustmentCount++;

            // Earnings are not tracked while the initial inventory is being granted, so the
            // starting balance is not counted as earned.
            if (!mGrantingInitialInventory) {
              SMUserPropertyVO propertyVO = SMUserPropertyVO.propertyWithKey(
                  currencyKey + "CurrencyEarned", amount);
              UserPropertyIncrementEvent event = new UserPropertyIncrementEvent(this, propertyVO,
                  AppCredentials.SHARED_INSTANCE.getUserId());
              SomethingApplication.getEventBus().post(event);
            }
          }
        }

        if (!transaction.equals(mBatchTransaction)) {
          transaction.commitTransaction();
        } else {
          mBatchAdjustmentCount = adjustmentCount;
        }
      }
    } else {
      // Not started: the reward is queued on EconomyController instead of applied.
      EconomyController.getInstance().queueReward(reward);
    }
  }

  /**
   * Same batching and cap as creditReward, but each key is granted as a good, and no user property
   * events are posted.
   */
  @Override public void creditGrant(SMGrantVO grant) {
    if (EconomyController.getInstance().isStarted()) {
      String trackingReason = grant.trackingReason != null ? grant.trackingReason :
          String.format(Locale.ENGLISH, "creditGrant/%s", grant.toString());
      synchronized (mTransactionLock) {
        EconomyTransaction transaction;
        int adjustmentCount;
        if (mBatchTransaction != null) {
          transaction = mBatchTransaction;
          adjustmentCount = mBatchAdjustmentCount;
        } else {
          transaction = mEconomyManager.beginTransaction(trackingReason);
          adjustmentCount = 0;
        }

        for (String productKey : grant.getAllCurrencyKeys()) {
          if (adjustmentCount >= 20) {
            transaction.commitTransaction();
            if (mBatchTransaction != null) {
              mBatchTransaction = mEconomyManager.beginTransaction(trackingReason);
            }

            transaction = mBatchTransaction != null
                ? mBatchTransaction : mEconomyManager.beginTransaction(trackingReason);
            adjustmentCount = 0;
          }

          int amount = grant.getAmountForCurrency(productKey);

          if (amount != 0) {
            transaction.grantGood(productKey, amount);
            adjustmentCount++;
          }
        }

        if (!transaction.equals(mBatchTransaction)) {
          transaction.commitTransaction();
        } else {
          mBatchAdjustmentCount = adjustmentCount;
        }
      }
    } else {
      // Not started: the grant is queued on EconomyController instead of applied.
      EconomyController.getInstance().queueGrant(grant);
    }
  }

  @Override public SMInventoryItemVO getItemForProduct(SMShopProductVO product) {
    if (product == null) {
      return null;
    }

    return getItemByProductKey(product.key);
  }

  @Override public List<SMInventoryItemVO> getItemsForProducts(List<SMShopProductVO> products) {
    // The HashSet removes duplicate products, so each item appears once; the result follows set
    // order, not the input order.
    Set<SMShopProductVO> productSet = new HashSet<>(products);
    List<SMInventoryItemVO> itemList = new ArrayList<>();

    for (SMShopProductVO product : productSet) {
      SMInventoryItemVO inventoryItem = getItemByProductKey(product.key);
      if (inventoryItem != null) {
        itemList.add(inventoryItem);
      }
    }

    return itemList;
  }

  /**
   * A new item object is built on every call from a snapshot of the economy inventory, or the
   * initial grant when the economy is not started.
   */
  @Override public SMInventoryItemVO getItemByProductKey(String sku) {
    Map<String, Integer> fallbackInventory = createFallbackInventory();
    Map<String, Integer> inventory = fallbackInventory;

    if (EconomyController.getInstance().isStarted()) {
      // Copied so the zero scan and lookup work on a fixed snapshot.
      inventory = new HashMap<>(mEconomyManager.getFullInventory());
      boolean foundNonZeroQuantity = false;
      for (Integer quantity : inventory.values()) {
        if (quantity != 0) {
          foundNonZeroQuantity = true;
          break;
        }
      }
      // An empty or all-zero economy inventory falls back to the initial grant.
      if (!foundNonZeroQuantity) {
        inventory = fallbackInventory;
      }
    }

    SMInventoryItemVO inventoryItem = new SMInventoryItemVO();
    Integer quantity = inventory.get(sku);
    inventoryItem.setQuantity(quantity == null ? 0 : quantity);
    inventoryItem.setProductKey(sku);
    // Items with quantity 0 or less are reported as absent (null) rather than as empty items.
    return inventoryItem.getQuantity() > 0 ? inventoryItem : null;
  }

  /**
   * Requires the initial reward product to exist in the shop model and have an acquire grant;
   * after the first call the cached map is returned, even if the shop model changes.
   */
  public Map<String, Integer> createFallbackInventory() {
    if (mFallbackInventory != null) {
      return mFallbackInventory;
    }

    String initialProductKey = SomethingApplication.isFreeVersion() ? "reward_initial_free" :
        "reward_initial_paid";
    SMShopProductVO initialProduct = mShopModel.getProductByKey(initialProductKey);
    Map<String, Integer> initialInventory = new HashMap<>(initialProduct.acquireGrant.size());
    for (String currencyKey : initialProduct.acquireGrant.getAllCurrencyKeys()) {
      initialInventory.put(currencyKey, initialProduct.acquireGrant.getAmountForCurrency(currencyKey));
    }

    mFallbackInventory = initialInventory;

    return mFallbackInventory;
  }

  /**
   * Unlike the debit and credit methods, this does not synchronize on mTransactionLock; within
   * acquireProduct it runs while that lock is held.
   */
  @Override public SMInventoryItemVO addProduct(SMShopProductVO product) {
    if (EconomyController.getInstance().isStarted()) {
      // Only instance type 1 is granted; every other type grants nothing and returns null.
      switch (product.instanceType) {
        case 1:
          String trackingReason = product.generateTrackingReason();
          EconomyTransaction transaction;
          int adjustmentCount;

          if (mBatchTransaction != null) {
            transaction = mBatchTransaction;
            adjustmentCount = mBatchAdjustmentCount;
          } else {
            transaction = mEconomyManager.beginTransaction(trackingReason);
            adjustmentCount = 0;
          }

          // Same 20-adjustment cap as the debit and credit methods, applied once since only one
          // good is granted.
          if (adjustmentCount >= 20) {
            transaction.commitTransaction();
            if (mBatchTransaction != null) {
              mBatchTransaction = mEconomyManager.beginTransaction(trackingReason);
            }

            transaction = mBatchTransaction != null
                ? mBatchTransaction : mEconomyManager.beginTransaction(trackingReason);
            adjustmentCount = 0;
          }

          // At least one unit is granted, so a product with quantity 0 grants 1.
          transaction.grantGood(product.key, Math.max(1, product.quantity));
          adjustmentCount++;

          if (!transaction.equals(mBatchTransaction)) {
            transaction.commitTransaction();
          } else {
            mBatchAdjustmentCount = adjustmentCount;
          }
          break;
        default:
          return null;
      }

      // Returns the item as seen by getItemByProductKey, which may be null if no positive quantity
      // is found.
      return getItemByProductKey(product.key);
    } else {
      return null;
    }
  }

  /**
   * Requires being online and the economy being ready. Price, reward, grant
   * and product all go into one batch transaction, committed together under the lock. Events are
   * posted only after the commit, so listeners see the new balances.
   */
  @Override public SMInventoryItemVO acquireProduct(SMShopProductVO product) {
    SMInventoryItemVO inventoryItem = null;

    // Offline or unstarted economy skips the whole purchase and shows an alert instead; the method
    // then returns null.
    if (EconomyController.getInstance().isStarted() && SomethingApplication.getInstance().isNetworkConnected()) {
      String trackingReason = product.generateTrackingReason();

      synchronized (mTransactionLock) {
        // Setting the batch before the four steps makes each of them add to this one transaction
        // instead of committing its own.
        mBatchTransaction = mEconomyManager.beginTransaction(trackingReason);
        mBatchAdjustmentCount = 0;

        if (product.getAcquirePrice() != null) {
          debitPrice(product.getAcquirePrice());
        }

        if (product.acquireReward != null) {
          creditReward(product.acquireReward);
        }

        if (product.acquireGrant != null) {
          creditGrant(product.acquireGrant);
        }

        addProduct(product);

        // Commits whichever batch is current, which may be a replacement begun when a step hit the
        // 20-adjustment cap.
        mBatchTransaction.commitTransaction();
        // Cleared so later standalone calls open and commit their own transactions.
        mBatchTransaction = null;
      }

      // Read after the commit so the lookup and the events below reflect the purchase.
      inventoryItem = getItemByProductKey(product.key);

      if (inventoryItem != null) {
        SomethingApplication.getEventBus().post(new InventoryItemAcquiredEvent(this, inventoryItem));
      }


      // Announce a change for every currency the purchase touched.
      Set<String> trackedCurrencies = new HashSet<>();
      // The set keeps one event per currency even when it appears in both price and reward; grant
      // keys are not included.
      if (product.getAcquirePrice() != null) {
        for (String currency : product.getAcquirePrice().getAllCurrencyKeys()) {
          trackedCurrencies.add(currency);
        }
      }

      if (product.acquireReward != null) {
        for (String currency : product.acquireReward.getAllCurrencyKeys()) {
          trackedCurrencies.add(currency);
        }
      }

      for (String currency : trackedCurrencies) {
        SomethingApplication.getEventBus().post(new CurrencyChangedEvent(this, currency));
      }

      if (product.type != null && product.type.key != null) {
        // The property key is the type key followed by "TypesPurchased", incremented by the
        // quantity or at least 1.
        SMUserPropertyVO propertyVO = SMUserPropertyVO.propertyWithKey(String.format(Locale.ENGLISH, "%s%s", product.type.key, "TypesPurchased"), Math.max(product.quantity, 1));
        UserPropertyIncrementEvent event = new UserPropertyIncrementEvent(this, propertyVO, AppCredentials.SHARED_INSTANCE.getUserId());
        SomethingApplication.getEventBus().post(event);
      }

      // Don't track actions during initial inventory grant
      if (!mGrantingInitialInventory) {
        if (product.typeId == 5) {
          SMUserPropertyVO propertyVO = SMUserPropertyVO.propertyWithKey("toolsPurchased", Math.max(product.quantity, 1));
          UserPropertyIncrementEvent event = new UserPropertyIncrementEvent(this, propertyVO, AppCredentials.SHARED_INSTANCE.getUserId());
          SomethingApplication.getEventBus().post(event);
        }

        if (product.isStoreProduct()) {
          SMUserPropertyVO propertyVO = SMUserPropertyVO.propertyWithKey("totalProductsPurchased", Math.max(product.quantity, 1));
          UserPropertyIncrementEvent event = new UserPropertyIncrementEvent(this, propertyVO, AppCredentials.SHARED_INSTANCE.getUserId());
          SomethingApplication.getEventBus().post(event);
        }
      }
    } else {
      // Posted to the main looper so the toast is shown on the UI thread no matter which thread
      // called this.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(SomethingApplication.getAppContext(),
              LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_feature_requires_internet_alert),
              1).show();
        }
      });
    }

    return inventoryItem;
  }

  @Override public SMUnacquirableReason getReasonCannotAcquire(SMShopProductVO product) {
    // With the economy running, the base class decides; otherwise acquisition is refused with
    // reason type 5.
    if (EconomyController.getInstance().isStarted()) {
      return super.getReasonCannotAcquire(product);
    } else {
      if (EconomyController.getInstance().canStart()) {
        // Startup runs on the worker handler, and canStart is checked again there because state
        // may change before the task runs.
        new ZAsyncTask<Void, Void, Void>() {
          @Override protected Void doInBackground(Void... params) {
            if (EconomyController.getInstance().canStart()) {
              EconomyController.getInstance().startup(AppCredentials.SHARED_INSTANCE.getUserId(), (StartupListener) null);
            }

            return null;
          }
        }.execute(SomethingApplication.getWorkerHandler());
      }

      SMUnacquirableReason reason = new SMUnacquirableReason();
      reason.type = 5;
      return reason;
    }
  }

  @Subscribe
  public void onEconomyPurchaseComplete(EconomyPurchaseCompleteEvent event) {
    Purchase purchase = event.purchase;
    // Purchases without an item code are ignored, since the catalog lookup needs one.
    if (purchase.getItemCode() == null || purchase.getItemCode().isEmpty()) {
      return;
    }

    // The catalog item tells which currencies the purchase added; a "soft" or "hard" change event
    // is posted for each that increased.
    Item item = mEconomyManager.getCatalog().getItemByCode(purchase.getItemCode());
    if (item.getAdjustmentAmount("soft") > 0) {
      SomethingApplication.getEventBus().post(new CurrencyChangedEvent(this, "soft"));
    }

    if (item.getAdjustmentAmount("hard") > 0) {
      SomethingApplication.getEventBus().post(new CurrencyChangedEvent(this, "hard"));
    }

    // Real-money purchases set a timestamp property to now and increment the total spend by the
    // item's price.
    if (item.isRealPurchaseRequired()) {
      SMUserPropertyVO propertyVO = SMUserPropertyVO.propertyWithKey("realMoneySpendTimestamp",
          TimeAgoFormatter.nowMillis());
      UserPropertySetEvent event1 = new UserPropertySetEvent(this, propertyVO,
          AppCredentials.SHARED_INSTANCE.getUserId());
      SomethingApplication.getEventBus().post(event1);

      propertyVO = SMUserPropertyVO.propertyWithKey("realMoneySpend",
          item.getPrice().getPriceAsDouble());
      UserPropertyIncrementEvent event2 = new UserPropertyIncrementEvent(this, propertyVO,
          AppCredentials.SHARED_INSTANCE.getUserId());
      SomethingApplication.getEventBus().post(event2);
    }
  }

  @Override
  public void clearItems() {
    if (EconomyController.getInstance().isStarted()) {
      Map<String, Integer> inventory = mEconomyManager.getFullInventory();
      // An empty inventory returns before any transaction is begun.
      if (inventory.size() == 0) {
        return;
      }

      List<String> keys = new ArrayList<>(inventory.keySet());
      EconomyTransaction transaction = mEconomyManager.beginTransaction("debug_clear");
      int adjustmentCount = 0;
      // Keys are taken from the end of the list, removing each good's full current quantity, and
      // every 20 removals are committed in their own transaction.
      while (keys.size() > 0) {
        int keyIndex = keys.size() - 1;
        String key = keys.get(keyIndex);
        keys.remove(keyIndex);
        transaction.removeGood(key, mEconomyManager.getQuantityInInventory(key));

        adjustmentCount++;
        if (adjustmentCount >= 20) {
          transaction.commitTransaction();
          transaction = mEconomyManager.beginTransaction("debug_clear");
          adjustmentCount = 0;
        }
      }

      // Commits the final partial group; if the key count is a multiple of 20, this transaction
      // holds no adjustments.
      transaction.commitTransaction();
    }
  }

  @Override
  public void grantInitialInventory() {
    // Wait until the shop model has finished its initial setup.
    if (!mShopModel.isInitialRuntimeSetupComplete()) {
      return;
    }

    // The base grant runs only once the economy is started; otherwise nothing is granted on this
    // call.
    if (EconomyController.getInstance().isStarted()) {
      super.grantInitialInventory();
    }
  }
}
