/*
 * Callback whose success carries one boolean availability answer, and whose failure carries an
 * error code and message.
 */
package com.meldelix.sdk.economy.listener;

import com.meldelix.sdk.economy.EconomyErrorCode;

public interface ScreenPurchaseListener {
	public void onSuccess(boolean availableForPurchase);
	public void onError(EconomyErrorCode errorType, String message);
}
