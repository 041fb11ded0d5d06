/*
 * Callback with two outcomes: success delivers a TransactionRecord, and failure delivers an
 * EconomyErrorCode and a message.
 */
package com.meldelix.sdk.economy.listener;

import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.model.TransactionRecord;

public interface ApplyCouponListener {
	public void onSuccess(TransactionRecord record);
	public void onError(EconomyErrorCode errorType, String message);
}
