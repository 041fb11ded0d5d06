/*
 * Callback that on success receives a list of RealMoneyPurchase entries, and on failure an
 * EconomyErrorCode and a message.
 */
package com.meldelix.sdk.economy.listener;

import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;

import java.util.List;

public interface RealMoneyPurchaseHistoryListener {
	public void onSuccess(List<RealMoneyPurchase> purchaseRecord);
	public void onError(EconomyErrorCode errorType, String message);
}
