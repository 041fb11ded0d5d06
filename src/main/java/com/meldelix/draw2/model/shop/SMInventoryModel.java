/*
 * Keeps a user's inventory as a blob-backed collection of SMInventoryItemVO rows and turns shop
 * products and amount maps into item changes. Products of instance type 1 live in one item whose
 * quantity is the count, type 2 products get one item per unit, and type 4 purchases are handed to
 * EconomyController. Keys resolve through the shop model; quantity changes made through
 * setQuantityOfItemForProduct post a quantity-changed event on the app event bus, and each
 * successful acquisition posts an acquired event. acquireProduct checks getReasonCannotAcquire
 * first, then pays, credits, adds the product, writes locally and posts a user-property update.
 */
package com.meldelix.draw2.model.shop;

import com.squareup.otto.Subscribe;
import com.meldelix.draw2.CompletionCallback;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.GrantInitialInventoryEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.InventoryItemAcquiredEvent;
import com.meldelix.draw2.InventoryItemQuantityChangedEvent;
import com.meldelix.draw2.UserPropertyUpdateEvent;
import com.meldelix.draw2.event.service.SMServiceEventBlobCompareAndStore;
import com.meldelix.draw2.model.SMBlobBackedCollectionModel;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelReadResponse;
import com.meldelix.draw2.model.quest.SMQuestStatusModel;
import com.meldelix.draw2.model.quest.SMQuestVO;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Model for storing the player's inventory. Items are stored in a table per user id.
 */
public class SMInventoryModel extends SMBlobBackedCollectionModel<SMInventoryItemVO> {
    private static final String LOG_TAG = SMInventoryModel.class.getSimpleName();

    /**
     * Currency keys are also product keys: getQuantityOfCurrency looks them up as shop products.
     */
    public static final String SHOP_CURRENCY_KEY_SOFT = "soft";
    public static final String SHOP_CURRENCY_KEY_HARD = "hard";

    public static final String SHOP_PRODUCT_KEY_INITIAL_INVENTORY_PAID = "reward_initial_paid";
    public static final String SHOP_PRODUCT_KEY_INITIAL_INVENTORY_FREE = "reward_initial_free";

    protected String userId;
    protected SMShopModel mShopModel;
    /**
     * Set true by pauseQuestInventoryTracking and false by resumeQuestInventoryTracking,
     * bracketing the initial grant.
     */
    protected boolean mGrantingInitialInventory = false;


    public SMInventoryModel(String userId) {
        // The table name is the base name plus the user id, e.g. inventory_42 for user 42.
        super(SMInventoryModel.getBaseTableName() + userId);
        this.userId = userId;
        this.mShopModel = SomethingApplication.getDataManager().getShopModel();
        // addProduct uses itemType to create type 2 items reflectively.
        this.itemType = SMInventoryItemVO.class;
        this.setRemoteSyncInterval(50000L);

        this.readLocal();
    }

    protected static String getBaseTableName() {
        return "inventory_";
    }

    @Override
    protected Class<? extends SMBlobBackedCollectionModelReadResponse> getBlobServiceReadResponseType () {
        // Returns null, so the base class gets no read response type from this model.
        return null;
    }

    public int getQuantityOfCurrency(String currencyKey) {
        // canAffordPrice reads balances through this method, so an override changes affordability;
        // the default reads the quantity of the product with the same key.
        return this.getQuantityOfItemForProductKey(currencyKey);
    }

    public boolean isProductOrAllSubproductsPurchased(SMShopProductVO product) {
        // Owning the product itself is enough; otherwise a product with acquireGrant counts as
        // purchased only when every granted key has a non-zero quantity, e.g. a bundle granting
        // red and blue is purchased once both are owned, and an empty grant yields true.
        if (this.getQuantityOfItemForProduct(product) > 0) {
            return true;
        }
        else {
            if (product.acquireGrant != null) {
                for (String productKey : product.acquireGrant.getAllCurrencyKeys()) {
                    if (this.getQuantityOfItemForProductKey(productKey) == 0) {
                        return false;
                    }
                }

                return true;
            }
            else {
                return false;
            }
        }
    }

    public int getQuantityOfItemForProduct(SMShopProductVO product) {
        int ret = 0;
        if (product != null) {
            // Other instance types, and a null product, give 0.
            switch (product.instanceType) {
                case 1:
                    // a single item holds the quantity
                    SMInventoryItemVO item = this.getItemForProduct(product);
                    if (item != null) {
                        ret = item.getQuantity();
                    }
                    break;
                case 2:
                    // one item per unit
                    if (product.key != null) {
                        // Counts matching items instead of summing their quantities.
                        for (SMInventoryItemVO filterItem : this.itemEnumerator()) {
                            if (product.key.equals(filterItem.getProductKey())) {
                                ret++;
                            }
                        }
                    }
                    break;
            }
        }

        return ret;
    }

    public int getQuantityOfItemForProductKey(String productKey) {
        // An unknown key resolves to a null product, which yields 0.
        return this.getQuantityOfItemForProduct(this.mShopModel.getProductByKey(productKey));
    }

    public int getQuantityOfItemsForFilter(SMShopFilter filter) {
        int ret = 0;
        for (SMInventoryItemVO item : this.getItemsForFilter(filter)) {
            // Sums stored quantities, so each type 2 item created by addProduct adds 1.
            ret += item.getQuantity();
        }

        return ret;
    }

    public void setQuantityOfItemForProduct(SMShopProductVO product, int quantity) {
        // Looks up by product key only and needs a non-null product; the event is posted for both
        // an updated item and a newly added one.
        SMInventoryItemVO item = this.getItemByProductKey(product.key);

        if (item != null) {
            item.setQuantity(quantity);
        }
        else {
            item = new SMInventoryItemVO();
            item.setProductKey(product.key);
            item.setQuantity(quantity);
            this.addItem(item);
        }

        InventoryItemQuantityChangedEvent itemQuantityChangedEvent = new InventoryItemQuantityChangedEvent(this, item);
        SomethingApplication.getEventBus().post(itemQuantityChangedEvent);
    }

    public void creditReward(SMRewardVO reward) {
        this.creditItems(reward);
    }

    public void creditGrant(SMGrantVO grant) {
        this.creditItems(grant);
    }

    public void debitPrice(SMPriceVO price) {
        this.debitItems(price);
    }

    public void creditItems(SMAmountsVO amounts) {
        for (String currencyKey : amounts.getAllCurrencyKeys()) {
            SMShopProductVO currencyProduct = this.mShopModel.getProductByKey(currencyKey);

            // stop at the first unknown product key
            if (currencyProduct == null) {
                break;
            }

            switch (currencyProduct.instanceType) {
                case 1:
                    // Example: owned 8, credit 5, limit 10 gives min(10, 13) = 10; a limit of 0 or
                    // less means no cap.
                    int quantity = this.getQuantityOfItemForProduct(currencyProduct);
                    quantity += amounts.getAmountForCurrency(currencyKey);

                    if (currencyProduct.quantityLimit > 0) {
                        quantity = Math.min(currencyProduct.quantityLimit, quantity);
                    }

                    this.setQuantityOfItemForProduct(currencyProduct, quantity);
                    break;
                case 2:
                    //price/grant quantity is used to determine how many products of this specific type to grant
                    int lotsOfProductsToGrant = amounts.getAmountForCurrency(currencyKey);

                    if (currencyProduct.quantityLimit > 0) {
                        int numberOfProductsAlreadyOwned = this.getQuantityOfItemForProduct(currencyProduct);
                        // Example: owned 3, grant 4, limit 5 gives min(5, 7) - 3 = 2 new items; at
                        // or above the limit the result is 0 or negative and the loop adds
                        // nothing.
                        lotsOfProductsToGrant = Math.min(currencyProduct.quantityLimit, numberOfProductsAlreadyOwned+lotsOfProductsToGrant) - numberOfProductsAlreadyOwned;
                    }

                    for (int i = 0; i < lotsOfProductsToGrant; i++) {
                        this.addProduct(currencyProduct);
                    }
                    break;
                // Other instance types are skipped and the loop moves on to the next key.
                default:
                    break;
            }

        }
    }

    public void debitItems(SMAmountsVO amounts) {
        for (String currencyKey : amounts.getAllCurrencyKeys()) {
            SMShopProductVO currencyProduct = this.mShopModel.getProductByKey(currencyKey);

            // stop at the first unknown product key
            if (currencyProduct == null) {
                break;
            }

            // Only instance type 1 is debited; keys of any other type are ignored.
            switch (currencyProduct.instanceType) {
                case 1:
                    SMInventoryItemVO item = this.getItemForProduct(currencyProduct);
                    int quantity = item.getQuantity();
                    quantity -= amounts.getAmountForCurrency(currencyKey);
                    // Example: quantity 50, price 70 gives -20, stored as 0.
                    this.setQuantityOfItemForProduct(currencyProduct, Math.max(0, quantity));

                    // Paid quantity follows the reduced quantity.
                    item.setPaidQuantity(Math.max(0, quantity));
                    break;
            }
        }
    }

    public SMInventoryItemVO getItemForProduct(SMShopProductVO product) {
        SMInventoryItemVO ret = null;
        if (product != null) {
            for (SMInventoryItemVO item : this.itemEnumerator()) {
                // Matches on stored productId first; the product-key fallback applies only to type
                // 1 products.
                if (item.getProductId() == product.uid) {
                    ret = item;
                    break;
                }
            }

            if (ret == null && product.instanceType == 1) {
                ret = this.getItemByProductKey(product.key);
            }
        }

        return ret;
    }


    public List<SMInventoryItemVO> getItemsForFilter(SMShopFilter filter) {
        return this.getItemsForProducts(this.mShopModel.getProductsForFilter(filter));
    }

    public List<SMInventoryItemVO> getItemsForProducts(List<SMShopProductVO> products) {
        // Membership relies on SMShopProductVO equality and hashing; results keep the enumerator's
        // order, and items whose product is not in the list are dropped.
        Set<SMShopProductVO> productSet = new HashSet<SMShopProductVO>(products);
        List<SMInventoryItemVO> filteredItems = new ArrayList<SMInventoryItemVO>();

        for (SMInventoryItemVO item : this.itemEnumerator()) {
            if (productSet.contains(this.mShopModel.getProductByItem(item))) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    public List<SMShopProductVO> getUnacquiredProducts(List<SMShopProductVO> products) {
        List<SMShopProductVO> unacquiredProducts = new ArrayList<SMShopProductVO>();
        for (SMShopProductVO product : products) {
            // Keeps input order; a null product counts as unacquired because its quantity reads as
            // 0.
            if (this.getQuantityOfItemForProduct(product) == 0) {
                unacquiredProducts.add(product);
            }
        }

        return unacquiredProducts;
    }

    public boolean canAffordPrice(SMPriceVO price) {
        // A null or empty price is always affordable; otherwise no currency amount may exceed the
        // held quantity, e.g. a price of 30 soft against 20 held fails.
        if (price != null) {
            for (String currencyKey : price.getAllCurrencyKeys()) {
                int available = this.getQuantityOfCurrency(currencyKey);
                if (price.getAmountForCurrency(currencyKey) > available) {
                    return false;
                }
            }

            return true;
        }
        else {
            return true;
        }
    }

    public SMInventoryItemVO addProduct(SMShopProductVO product) {
        SMInventoryItemVO addedItem = null;

        switch (product.instanceType) {
            case 1:
                // Adds product.quantity units to the existing count without applying
                // quantityLimit, which acquireProduct checks beforehand.
                int quantity = this.getQuantityOfItemForProduct(product);
                int addQuantity = product.quantity;
                int finalQuantity = (quantity + addQuantity);

                this.setQuantityOfItemForProduct(product, finalQuantity);

                // Looked up by product id, falling back to the product key the quantity was set under.
                addedItem = this.getItemForProduct(product);
                break;
            case 2:
                try {
                    // Creates a fresh item of itemType with quantity 1; if reflection fails the
                    // error is printed and null is returned.
                    addedItem = this.itemType.newInstance();
                    addedItem.setProductKey(product.key);
                    addedItem.setQuantity(1);
                    this.addItem(addedItem);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            // Other instance types add nothing and return null.
            default:
                break;

        }

        return addedItem;
    }

    public void acquireProduct(SMShopProductVO product, final AcquireProductCallback callback) {

        // Type 4 products are bought through EconomyController; the callback receives a null item
        // on completion and a null reason on failure.
        if(product.instanceType == 4) {
            
        	EconomyController.getInstance().setCallback(new CompletionCallback() {
				
				@Override
				public void onFailure() {
					if(callback!=null) {
						callback.onFailure(null);
					}
				}
				
				@Override
				public void onComplete() {
					if(callback!=null) {
						callback.onSuccess(null);
					}
					
				}
			});
        	
        	EconomyController.getInstance().purchaseProduct(product, SomethingApplication.getCurrentActivity());
        }
        else {
	        // Fails with this reason when one is present; if the reason is null but the inner
	        // acquireProduct, which repeats its own check through getReasonCannotAcquire, returns
	        // null, onFailure receives null.
	        SMUnacquirableReason reason = product.getReasonCannotBeAcquiredByCurrentUser();
	        boolean failed = true;
	
	        if (reason == null) {
	            SMInventoryItemVO acquiredItem = this.acquireProduct(product);
	            if (acquiredItem != null) {
	                // A forced remote sync follows only a successful acquisition.
	                this.syncRemote(true);
	                if (callback != null) {
	                    failed = false;
	                    callback.onSuccess(acquiredItem);
	                }
	            }
	        }
	
	        if (failed && callback != null) {
	            callback.onFailure(reason);
	        }
        }
    }

    public void acquireQuestGrant(SMQuestVO quest) {
        String grantKey = quest.getGrant();
        if (grantKey != null && this.mShopModel.getProductByKey(grantKey) != null) {
            SMGrantVO grant = new SMGrantVO(grantKey, 1);
            // Locale.ENGLISH keeps the quest id in ASCII digits, e.g. reward/quest/7; a grant key
            // the shop does not know is skipped above.
            grant.trackingReason = String.format(Locale.ENGLISH, "reward/quest/%d", quest.getQuestId());
            this.creditGrant(grant);
        }
    }

    public SMInventoryItemVO acquireProduct(SMShopProductVO product) {
        return this.acquireProduct(product, false);
    }

    public SMInventoryItemVO acquireProduct(SMShopProductVO product, boolean ignorePrice) {
        SMInventoryItemVO acquiredItem = null;

        // Even with ignorePrice true, getReasonCannotAcquire still requires the price to be
        // affordable; ignorePrice only skips the debit.
        if (this.getReasonCannotAcquire(product) == null) {
            if (product.getAcquirePrice() != null && !ignorePrice) {
                // Steps run in this order: debit the price, credit the reward, credit the grant,
                // then add the product itself.
                this.debitPrice(product.getAcquirePrice());
            }

            if (product.acquireReward != null) {
                this.creditReward(product.acquireReward);
            }

            if (product.acquireGrant != null) {
                this.creditGrant(product.acquireGrant);
            }

            acquiredItem = this.addProduct(product);

            if (acquiredItem != null) {
                InventoryItemAcquiredEvent inventoryItemAcquiredEvent = new InventoryItemAcquiredEvent(this, acquiredItem);
                SomethingApplication.getEventBus().post(inventoryItemAcquiredEvent);
            }
            // Writes locally whether or not an item was added.
            this.writeLocal();

            if (product.type != null && product.type.key != null) {
                // Reports a property named from the product type key, e.g. brush gives
                // brushTypesPurchased, with value max(quantity, 1).
                UserPropertyUpdateEvent userPropertyUpdateEvent = new UserPropertyUpdateEvent(this, SMUserPropertyVO.propertyWithKey(product.type.key + "TypesPurchased", Math.max(product.quantity, 1)), AppCredentials.SHARED_INSTANCE.getUserId());
                SomethingApplication.getEventBus().post(userPropertyUpdateEvent);
            }
        }

        return acquiredItem;
    }

    public SMUnacquirableReason getReasonCannotAcquire(SMShopProductVO product) {
        SMUnacquirableReason reason = null;

        // Checks run in the order quantity limit (type 2), lock (type 3), price (type 1),
        // returning the first failure. Example: limit 5, owned 4, product quantity 3 gives 4 + 3 >
        // 5, so reason type 2 with currentValue 4 and referenceValue 5.
        if (product.quantityLimit > 0) {
            int currentQuantity = this.getQuantityOfItemForProduct(product);
            // acquiring counts as at least one unit
            int acquireQuantity = Math.max(product.quantity, 1);
            if (currentQuantity + acquireQuantity > product.quantityLimit) {
                reason = new SMUnacquirableReason();
                reason.type = 2; // quantity limit
                reason.currentValue = currentQuantity;
                reason.referenceValue = product.quantityLimit;
                reason.referenceKey = product.key;

                return reason;
            }
        }

        if (product.acquireLock != null && product.acquireLock.productKeyLock() != null) {
            SMInventoryItemVO lockedItem = this.getItemByProductKey(product.acquireLock.productKeyLock());
            // The lock holds only while no item has the lock key and that key names a known shop
            // product.
            if (lockedItem == null) {
                SMShopProductVO lockedProduct = this.mShopModel.getProductByKey(product.acquireLock.productKeyLock());
                if (lockedProduct != null) {
                    reason = new SMUnacquirableReason();
                    reason.type = 3; // locked by a product not yet owned
                    reason.referenceKey = lockedProduct.key;

                    return reason;
                }
            }
        }

        // canAffordPrice treats a null price as affordable.
        if (!this.canAffordPrice(product.getAcquirePrice())) {
            reason = new SMUnacquirableReason();
            reason.type = 1; // price not affordable
            reason.referenceKey = product.key;

            return reason;
        }

        return reason;
    }

    @Subscribe
    public void grantInitialInventory(GrantInitialInventoryEvent grantInitialInventoryEvent) {
        // The event is received but no action is taken.
    }


    public void grantInitialInventory() {
        // Only grant initial inventory if product keys are known.
        if(this.mShopModel.isInitialRuntimeSetupComplete()) {

            // The pause flag and the quest model unregistration are both undone after the grant.
            pauseQuestInventoryTracking();

            // Don't let quest progress tracking happen while doing initial grant of inventory.
            // Backup quest model notification registration state and restore it afterwards.
            SMQuestStatusModel questStatusModel = SomethingApplication.getDataManager().getQuestStatusModel();
            // Only a loaded status model is unregistered, and only in that case is it registered
            // again afterwards.
            boolean statusModelRegisterManaged = questStatusModel.isStatusModelLoaded();
            if(statusModelRegisterManaged) {
                questStatusModel.unregisterForModelNotifications();
            }

            // Acquire initial inventory product.
            String productKeyInitialInventoryGrant = SomethingApplication.isReleaseBuild()
                    ? SHOP_PRODUCT_KEY_INITIAL_INVENTORY_FREE
                    : SHOP_PRODUCT_KEY_INITIAL_INVENTORY_PAID;
            // Release builds look up the free initial product and other builds the paid one; the
            // grant is skipped when that product is unknown or already owned.
            SMShopProductVO productInitialInventoryGrant = mShopModel.getProductByKey(productKeyInitialInventoryGrant);
            SMInventoryItemVO inventoryItem = getItemForProduct(productInitialInventoryGrant);
            if(inventoryItem == null && productInitialInventoryGrant != null) {
                acquireProduct(productInitialInventoryGrant);
                syncRemote(true);
            }
            else {
                // Without a grant the sync is not forced.
                syncRemote(false);
            }
            resumeQuestInventoryTracking();

            if(statusModelRegisterManaged) {
                questStatusModel.registerForModelNotifications();
            }
        }
    }


    public void pauseQuestInventoryTracking() {
        mGrantingInitialInventory = true;
    }
    public void resumeQuestInventoryTracking() {
        mGrantingInitialInventory = false;
    }

    @Override
    public boolean resolveSyncConflicts(List<SMInventoryItemVO> remoteItems) {
        // Defers entirely to the base class conflict resolution.
        boolean resolvedConflicts = super.resolveSyncConflicts(remoteItems);

        return resolvedConflicts;
    }

    public SMInventoryItemVO getItemByProductKey(String productKey) {
        SMInventoryItemVO returnItem = null;
        if (productKey != null) {
            // Linear scan returning the first item whose key matches; a null key returns null.
            for (SMInventoryItemVO item : this.itemEnumerator()) {
                if (productKey.equals(item.getProductKey())) {
                    returnItem = item;
                    break;
                }
            }
        }
        return returnItem;
    }

    @Override
    public void syncRemote(boolean force) {
        super.syncRemote(force);
    }

    /**
     * onSuccess may receive null for type 4 purchases, and onFailure may receive null when the
     * failure carries no reason.
     */
    public static interface AcquireProductCallback {
        public void onSuccess(SMInventoryItemVO item);

        public void onFailure(SMUnacquirableReason reason);
    }

    public void clearItems() {
        // Removes all items, then forces a remote sync.
        this.clear();
        this.syncRemote(true);
    }

    public void clearCurrencies() {
        // Nothing to clear.
    }

    @Subscribe
    public void onBlobCompareAndStoreEvent(SMServiceEventBlobCompareAndStore serviceEvent) {
        // Forwards the bus event to the base class blob sync handling.
        this.onBlobSyncEvent(serviceEvent);
    }
}
