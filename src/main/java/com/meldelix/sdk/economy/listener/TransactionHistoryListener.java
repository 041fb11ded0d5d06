/*
 * Callback that on success receives a list of TransactionRecord entries, and on failure an
 * EconomyErrorCode and a message.
 */
package com.meldelix.sdk.economy.listener;

import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.model.TransactionRecord;

import java.util.List;

public interface TransactionHistoryListener {
	public void onSuccess(List<TransactionRecord> transactionRecord);
	public void onError(EconomyErrorCode errorType, String message);
}
