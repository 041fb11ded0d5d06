/*
 * Carries on a real money purchase once the purchase screen has answered. A passed screen and a
 * failed screen both let the purchase go ahead, and only an explicit rejection stops it. Each
 * outcome queues a PurchaseTrackingEvent for the tracking id with quantity 1. When the purchase
 * goes ahead, the store front's purchase is called with the stored item, activity and properties.
 */
package com.meldelix.sdk.economy;

import android.app.Activity;

import com.meldelix.sdk.economy.listener.ScreenPurchaseListener;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import java.util.Map;

class EconomyManagerPurchaseScreeningListener implements ScreenPurchaseListener {
	final EconomyManager economyManager;
	final String trackingId;
	final Item item;
	final Activity activity;
	/**
	 * Passed unchanged to the store front purchase call.
	 */
	final Map additionalProperties;

	EconomyManagerPurchaseScreeningListener(EconomyManager manager, String trackingId, Item item, Activity activity, Map additionalProperties) {
		this.economyManager = manager;
		this.trackingId = trackingId;
		this.item = item;
		this.activity = activity;
		this.additionalProperties = additionalProperties;
	}

	/**
	 * A screening failure, such as a timeout, is treated like a pass. The event is queued and then
	 * the store front purchase runs.
	 */
	public void onError(EconomyErrorCode error, String errorMessage) {
		EconomyLog.w(EconomyManager.LOG_TAG, "Screen purchase - Failure (Allow anyway!)");

		EconomyTrackHelper.LogRealMoneyPurchaseCallPaymentProcessor();
		PurchaseTrackingEvent event = new PurchaseTrackingEvent(this.trackingId,
				PurchaseTrackingEvent.PurchaseEventName.SCREEN_TIMED_OUT_OR_FAILED, null, errorMessage, this.item, 1, null);
		EconomyEventManager.getInstance().addToEventQueue(event);
		this.economyManager.mStoreFront.purchase(this.item, this.activity, this.additionalProperties, this.trackingId);
	}

	/**
	 * isRejected comes from the screening reply. True stops the purchase and reports
	 * PurchaseRejected with the item's sku to the primary listener.
	 */
	public void onSuccess(boolean isRejected) {
		if(isRejected) {
			EconomyLog.w(EconomyManager.LOG_TAG, "Screen purchase - REJECT!");
			EconomyTrackHelper.logRealMoneyPurchaseScreenRejected();
			PurchaseTrackingEvent event = new PurchaseTrackingEvent(this.trackingId,
					PurchaseTrackingEvent.PurchaseEventName.SCREEN_REJECTED, null, "Screen Purchase was Rejected", this.item, 1, null);
			EconomyEventManager.getInstance().addToEventQueue(event);
			// No store front call is made on this path, so the purchase never reaches the payment
			// processor.
			this.economyManager.mPrimaryListener.onPurchaseError(this.item.getSku(), EconomyErrorCode.PurchaseRejected,
					"Purchase was rejected by screening process");
		} else {
			EconomyTrackHelper.LogRealMoneyPurchaseCallPaymentProcessor();
			PurchaseTrackingEvent event = new PurchaseTrackingEvent(this.trackingId,
					PurchaseTrackingEvent.PurchaseEventName.SCREEN_SUCCEEDED, null, (String)null, this.item, 1, null);
			EconomyEventManager.getInstance().addToEventQueue(event);
			this.economyManager.mStoreFront.purchase(this.item, this.activity, this.additionalProperties, this.trackingId);
		}

	}
}
