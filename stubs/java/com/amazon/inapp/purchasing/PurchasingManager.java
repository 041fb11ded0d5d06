// Stand-in for Amazon in-app purchasing's PurchasingManager: the Amazon Appstore as the app sees it, answering on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Purchases fail (the customer does not pay) unless a test has called PurchasingStandIn.setPaid.
 */
public final class PurchasingManager {

    static final String USER_ID = "standin-amazon-user";

    static final Map<String, String> sPrices = new HashMap<String, String>();
    static final List<Receipt> sEntitlements = new ArrayList<Receipt>();
    static volatile boolean sPaid = false;
    static volatile String sLastPurchaseRequestId;

    private static BasePurchasingObserver sObserver;

    private PurchasingManager() {
    }

    public static synchronized void registerObserver(BasePurchasingObserver observer) {
        sObserver = observer;
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = newRequestId();
        deliver(new Runnable() {
            @Override
            public void run() {
                observer().onGetUserIdResponse(new GetUserIdResponse(requestId,
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = newRequestId();
        final Map<String, Item> items = new HashMap<String, Item>();
        synchronized (PurchasingManager.class) {
            for (String sku : skus) {
                if (sPrices.containsKey(sku)) {
                    items.put(sku, new Item(sku, sPrices.get(sku)));
                }
            }
        }
        final ItemDataResponse.ItemDataRequestStatus status = items.size() == skus.size()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        deliver(new Runnable() {
            @Override
            public void run() {
                observer().onItemDataResponse(new ItemDataResponse(requestId, status, items));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = newRequestId();
        sLastPurchaseRequestId = requestId;
        final PurchaseResponse response;
        synchronized (PurchasingManager.class) {
            if (!sPaid) {
                response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
            } else {
                Receipt receipt = new Receipt(sku, UUID.randomUUID().toString());
                sEntitlements.add(receipt);
                response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                observer().onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = newRequestId();
        final Set<Receipt> receipts = new LinkedHashSet<Receipt>();
        final Offset next;
        synchronized (PurchasingManager.class) {
            int from = offset == null ? 0 : Math.min(offset.getPosition(), sEntitlements.size());
            receipts.addAll(sEntitlements.subList(from, sEntitlements.size()));
            next = new Offset(sEntitlements.size());
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                observer().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, next));
            }
        });
        return requestId;
    }

    private static synchronized BasePurchasingObserver observer() {
        return sObserver;
    }

    private static String newRequestId() {
        return UUID.randomUUID().toString();
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
