/*
 * Enumerates the failure codes that economy requests report. The listeners shown here report
 * ServerCommunicationError, ParseError, InvalidCouponCodeError, AlreadyUsedCouponCodeError and
 * ApplyIncentiveError.
 */
package com.meldelix.sdk.economy;

/**
 * Why an economy request failed, as reported to listeners.
 */
public enum EconomyErrorCode {
    /**
     * UnknownError is the first constant, so its ordinal is zero.
     */
    UnknownError,
    DeveloperError,
    ServerCommunicationError,
    ServerRejectedRequest,
    ParseError,
    LocalStorageAccessError,
    LocalStorageStartupError,
    BillingNotSupported,
    ItemPurchaseFailed,
    UserCancelledPurchase,
    PurchaseRejected,
    InvalidItemSKU,
    FailedToRestore,
    InsufficientCurrency,
    InsufficientGoods,
    InvalidRevertCheckpointError,
    InvalidCouponCodeError,
    AlreadyUsedCouponCodeError,
    PrepareIncentiveError,
    ApplyIncentiveError
}
