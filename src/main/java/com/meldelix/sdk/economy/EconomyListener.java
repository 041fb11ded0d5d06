/*
 * Callback contract that the economy manager uses to report sync results, virtual and real-money
 * transaction outcomes, restore progress and purchase states. Every method except handlePurchase
 * is a notification with no return value.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;

/**
 * Receives the economy manager's sync, transaction and purchase notifications.
 */
public interface EconomyListener {

    /**
     * fullSync tells whether the sync fetched startup data or only the player details.
     */
    void onSync(boolean fullSync);

    void onSyncFailed(EconomyErrorCode errorCode, String message);

    void onTransactionFinished(TransactionRecord record);

    void onTransactionFailed(TransactionRecord record, EconomyErrorCode errorCode, String message);

    void onTransactionWarning(TransactionRecord record);

    void onRestoreNonConsumablePurchasesInitiated();

    void onRestoreNonConsumablePurchasesError(EconomyErrorCode errorCode, String message);

    void onPurchaseSuccessPendingGrant(String itemSku);

    void onPurchaseCancel(String itemSku);

    void onPurchaseWarning(String itemSku);

    void onPurchaseError(String itemSku, EconomyErrorCode errorCode, String message);

    void onPurchaseFinished(RealMoneyPurchase purchase);

    /**
     * Grants a purchase the server accepted; digest is the economy digest of its transaction.
     */
    boolean handlePurchase(RealMoneyPurchase purchase, String digest);
}
