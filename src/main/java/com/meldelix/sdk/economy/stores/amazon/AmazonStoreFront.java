/*
 * Connects the purchasing library's callbacks to the SDK's economy layer: purchases, restores, the
 * user-id check and price lookups become local purchase records, tracking events, price updates
 * and listener calls. startup registers one observer, loads the saved restore offset and sends the
 * user-id and item-data requests, so it must run before purchase or restore. purchase and
 * restoreNonConsumablePurchases both store the returned request id in mRequestId, which the
 * purchase handler matches responses against. Restores page through receipts from mOffset, which
 * loadConfig and writeConfig keep as JSON in the cache directory so a later restore resumes where
 * the last finished.
 */
package com.meldelix.sdk.economy.stores.amazon;

import android.app.Activity;
import android.content.Intent;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.EconomyEventManager;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent.PurchaseEventName;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.stores.BaseStoreFront;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonStoreFront extends BaseStoreFront {
	static final String LOG_TAG = AmazonStoreFront.class.getSimpleName();
	private static final String JSON_FIELD_OFFSET = "offset";
	/**
	 * Cache-directory file holding the restore offset as a JSON object with a single "offset"
	 * field.
	 */
	private static final String AMAZON_CONFIG_JSON = "amazon_config.json";

	/**
	 * Non-null once startup has run; onDestroy clears it so a later startup registers a fresh
	 * observer.
	 */
	private BasePurchasingObserver mPurchasingObserver;
	
	/**
	 * Where the next purchase-updates request starts; loaded or reset in loadConfig and advanced
	 * after each page of restore results.
	 */
	Offset mOffset;
	/**
	 * Id of the latest purchase or purchase-updates request; each new request overwrites it.
	 */
	String mRequestId;
	
	@Override
	public synchronized void startup() {
		// Repeated startup calls skip setup once the observer exists; synchronized stops two
		// threads from both passing this check.
		if (this.mPurchasingObserver == null) {
			loadConfig();
			this.mPurchasingObserver = new BasePurchasingObserver(getContext()) {
				@Override
				public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
					if (purchaseResponse == null) {
						onError(null);
					} else {
						// A response for an older request is reported as an unknown error and not
						// recorded, e.g. a late reply to a first purchase after a second purchase
						// replaced mRequestId.
						if(mRequestId == null || purchaseResponse == null || !mRequestId.equals(purchaseResponse.getRequestId())) {
							onError(purchaseResponse == null ? null : purchaseResponse.getReceipt());
							return;
						}
						
						Receipt receipt = purchaseResponse.getReceipt();
						// Tracking id stored by purchase() under this request id, so the tracking
						// events of this purchase share one identifier.
						String eventIdentifier = LocalStorage.getInstance().getEventTrackingIdentifierFromQueueTable(purchaseResponse.getRequestId());
						switch(purchaseResponse.getPurchaseRequestStatus()) {
						case SUCCESSFUL:
						// An already-owned item takes the same path as a fresh success and is
						// recorded as a purchase again.
						case ALREADY_ENTITLED:
							processReceipt(receipt.getPurchaseToken(), receipt.getSku(), purchaseResponse.getUserId());
							break;
						case INVALID_SKU:
						case FAILED:
							EconomyLog.d(LOG_TAG, "Amazon Purchase Response failed due to INVALID_SKU");
							// Variant code saved by purchase() under this request id; together
							// with the sku it picks the catalog item for the failed record.
							String variantCode = LocalStorage.getInstance().getItemPurchaseVariantCode(purchaseResponse.getRequestId());
							// failed responses may come without a receipt
							String sku = receipt != null ? receipt.getSku() : null;
				
							EconomyEventManager.getInstance ().addToEventQueue (new PurchaseTrackingEvent (eventIdentifier, PurchaseEventName.PAYMENT_FAILED, null, "Amazon Purchase Response failed due to INVALID_SKU", null, -1, null));

							// The status name, e.g. FAILED, becomes the failure reason on the
							// stored record.
							createFailedPurchase(null, sku, LocalStorage.getInstance().getCatalog().getItemBySkuAndVariantCode(sku, variantCode), purchaseResponse.getPurchaseRequestStatus().toString(), eventIdentifier);
							getListener().onPurchaseError(receipt != null ? receipt.getSku() : null, EconomyErrorCode.InvalidItemSKU, "Amazon Purchase Response failed due to INVALID_SKU");
							break;
						default:
							onError(null);
						}
					}
				}

				// Details are looked up by mRequestId, the latest request of either kind, not by
				// anything in the receipt.
				private void processReceipt(String purchaseToken, String sku, String userId) {
					EconomyLog.d(LOG_TAG, "Amazon Purchase Response successful! sku: "+sku);
					
					EconomyTrackHelper.logRealMoneyPurchaseSuccess();
					
					String variantCode = LocalStorage.getInstance().getItemPurchaseVariantCode(mRequestId);
					JSONObject additionalInfo = LocalStorage.getInstance().getItemPurchaseAdditionalProperties(mRequestId);
					String eventIdentifier = LocalStorage.getInstance().getEventTrackingIdentifierFromQueueTable(mRequestId);

					// If put throws, the completed event is still queued, just without the token.
					try {
						EconomyEventManager.getInstance ().addToEventQueue (new PurchaseTrackingEvent (eventIdentifier, PurchaseEventName.PAYMENT_COMPLETED,  new JSONObject().put("storefront_response", purchaseToken), "Amazong Purchase Response failed due to INVALID_SKU", null, -1, null));
					} catch (JSONException e) {
						EconomyEventManager.getInstance ().addToEventQueue (new PurchaseTrackingEvent (eventIdentifier, PurchaseEventName.PAYMENT_COMPLETED, null, "Amazon Purchase Response failed due to INVALID_SKU", null, -1, null));
					}
					
					
					RealMoneyPurchase purchase = new RealMoneyPurchase(sku, variantCode, mRequestId, null, purchaseToken, userId, additionalInfo, eventIdentifier);
					createPurchase(purchase, mRequestId);
				}

				@Override
				public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
					// On failure neither mOffset nor the config file changes, so the next restore
					// starts from the same position.
					if(purchaseUpdatesResponse == null || PurchaseUpdatesRequestStatus.FAILED == purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
						getListener().onRestoreNonConsumablePurchasesError(EconomyErrorCode.FailedToRestore, "An unknown server error occurred");
					} else {
						// Each restored receipt is recorded the same way as a successful purchase.
						for(Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
							processReceipt(receipt.getPurchaseToken(), receipt.getSku(), purchaseUpdatesResponse.getUserId());
						}

						// The offset is kept in memory first; while more pages remain,
						// restoreNonConsumablePurchases asks for the next one from here and this
						// callback runs again. Only the last page writes the offset to disk and
						// notifies the listener, so progress from unfinished paging is not saved.
						mOffset = purchaseUpdatesResponse.getOffset();
						if(purchaseUpdatesResponse.isMore()) {
							restoreNonConsumablePurchases();
						} else {
							writeConfig();
							getListener().onRestoreNonConsumablePurchasesInitiated();
						}
					}
				}


				private void onError(Receipt receipt) {
					getListener().onPurchaseError(receipt == null ? null : receipt.getSku(), EconomyErrorCode.UnknownError, "Error completing purchase");
				}

				@Override
				public void onGetUserIdResponse(GetUserIdResponse response) {
					// Any non-successful user-id reply turns billing off, so purchase() then
					// reports BillingNotSupported; a success leaves the flag unchanged.
					if(null == response || !GetUserIdRequestStatus.SUCCESSFUL.equals(response.getUserIdRequestStatus())) {
						mIsBillingSupported = false;
					}
				}

				@Override
				public void onItemDataResponse(ItemDataResponse itemDataResponse) {
					// A partial success still updates prices for the skus that did come back.
					if(null != itemDataResponse && (itemDataResponse.getItemDataRequestStatus() == ItemDataRequestStatus.SUCCESSFUL || itemDataResponse.getItemDataRequestStatus() == ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS)) {
						Map<String, String> skus = new HashMap<String, String>();
						for(com.amazon.inapp.purchasing.Item item : itemDataResponse.getItemData().values()) {
							skus.put(item.getSku(), item.getPrice());
						}
						
						LocalStorage.getInstance().updatePricesFromPaymentProvider(skus);
					} else {
						EconomyLog.i(LOG_TAG, "Amazon returned with no SKUS");
					}
				}
			};
			// The observer is registered before any request so every reply reaches it.
			PurchasingManager.registerObserver(this.mPurchasingObserver);
			PurchasingManager.initiateGetUserIdRequest();
			updateItemPrices();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the observer lets a later startup run its full setup again.
		this.mPurchasingObserver = null;
	}

	@Override
	public int getActivityRequestCode() {
		// No activity result is used; handleActivityResult likewise returns false.
		return -1;
	}

	@Override
	public void purchase(Item item, Activity activity, Map<String, String> additionalInfo, String eventTrackingIdentifier) {
		if(isBillingSupported()) {
			// The request id is stored before addItemPurchaseInfo so the purchase callback finds
			// variant, properties and tracking id under the same id.
			this.mRequestId = PurchasingManager.initiatePurchaseRequest(item.getSku());
			JSONObject inAppProperties = additionalInfo != null ? new JSONObject(additionalInfo) : null;
			EconomyEventManager.getInstance ().addToEventQueue (new PurchaseTrackingEvent (eventTrackingIdentifier, PurchaseEventName.PAYMENT_INITIATED, null, "Amazon Purchase Response failed due to INVALID_SKU", null, -1, null));
			LocalStorage.getInstance().addItemPurchaseInfo(item.getSku(), item.getVariantCode(), mRequestId, inAppProperties, eventTrackingIdentifier);
		} else {
			getListener().onPurchaseError(item != null ? item.getSku() : null, EconomyErrorCode.BillingNotSupported, "Billing is not supported");
		}
	}

	@Override
	public void closePurchase(RealMoneyPurchase purchase) {
		// ignore
	}

	@Override
	public void restoreNonConsumablePurchases() {
		// Overwriting mRequestId means a purchase reply that arrives during a restore no longer
		// matches and is reported as an error.
		mRequestId = PurchasingManager.initiatePurchaseUpdatesRequest(mOffset);
	}

	/**
	 * A missing file, unreadable content or bad JSON falls through to BEGINNING, and the file is
	 * rewritten so it exists at the next start.
	 */
	private void loadConfig() {
		File f = new File(getContext().getCacheDir(), AMAZON_CONFIG_JSON);
		if(f.exists()) {
			try {
				JSONObject j = new JSONObject(readFile(f));
				String offsetStr = j.optString(JSON_FIELD_OFFSET);
				if(offsetStr != null) {
					mOffset = Offset.fromString(offsetStr);
					return;
				}
			} catch (Exception e) {
				// ignore
			}
		}
		mOffset = Offset.BEGINNING;
		writeConfig();
	}

	/**
	 * Writes mOffset as JSON into the config file; any failure is swallowed, leaving whatever file
	 * state was reached.
	 */
	final void writeConfig() {
		try {
			File f = new File(getContext().getCacheDir(), AMAZON_CONFIG_JSON);
			if (f.exists()) {
				f.delete();
				f.createNewFile();
			}
			
			FileWriter writer = new FileWriter(f);

			// The writer is closed in finally so the file handle is released even if building or
			// writing the JSON throws.
			try {
				JSONObject j = new JSONObject();
				j.put(JSON_FIELD_OFFSET, mOffset.toString());
				writer.write(j.toString());
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Joins lines with the platform separator and leaves a trailing one, which JSON parsing treats
	 * as whitespace.
	 */
	private String readFile(File file) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			StringBuilder stringBuilder = new StringBuilder();
			String newline = System.getProperty("line.separator");
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append(newline);
			}
			return stringBuilder.toString();
		} finally {
			if(reader != null) {
				reader.close();
			}
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void updateItemPrices() {
		EconomyLog.i(LOG_TAG, "fetchItemInfo method called");

		Set<String> skus = new HashSet<String>();
		// Only catalog items available for real-money purchase are queried; the set removes
		// duplicate skus, and an empty set is still sent. Prices arrive in onItemDataResponse.
		for(com.meldelix.sdk.economy.model.Item item : LocalStorage.getInstance().getCatalog().getItems()) {
			if (item != null && item.isRealPurchaseAvailable()) {
				skus.add(item.getSku());
			}
		}

		PurchasingManager.initiateItemDataRequest(skus);
	}
	
}
