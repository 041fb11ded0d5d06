/*
 * Counts the transaction records LocalStorage still holds as PENDING, which the economy tests poll
 * until queued transactions are sent.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.TransactionRecord;

/**
 * Reads the transaction records the SDK keeps on the device.
 */
final class LocalStorageRecords {

    private LocalStorageRecords() {
    }

    static int pending() {
        return LocalStorage.getInstance().getAllTransactionRecords(TransactionRecord.Status.PENDING).size();
    }
}
