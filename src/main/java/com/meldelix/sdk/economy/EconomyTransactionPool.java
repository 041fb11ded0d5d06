/*
 * Static factory for EconomyTransaction objects plus a recycle step. No instance is ever created,
 * and every call builds a fresh transaction instead of reusing a recycled one.
 */
package com.meldelix.sdk.economy;

import java.util.UUID;

/**
 * Hands out transactions and takes back finished ones. A recycled transaction lets go of its
 * record, so it cannot change it any more; it is not handed out again, because callers may still
 * hold it and read its identifier.
 */
final class EconomyTransactionPool {

    private EconomyTransactionPool() {
    }

    /**
     * A transaction with a new random identifier.
     */
    static EconomyTransaction newEconomyTransaction() {
        return new EconomyTransaction(UUID.randomUUID().toString());
    }

    /**
     * A transaction with the caller's own identifier.
     */
    static EconomyTransaction newEconomyTransaction(String transactionIdentifier) {
        return new EconomyTransaction(transactionIdentifier);
    }

    /**
     * Delegates to the transaction's own recycle method; the pool keeps no list, so a recycled
     * object is simply dropped.
     */
    static void recycle(EconomyTransaction transaction) {
        transaction.recycle();
    }
}
