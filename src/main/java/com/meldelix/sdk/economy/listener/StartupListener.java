/*
 * Callback with a no-argument success and an error-code-plus-message failure.
 */
package com.meldelix.sdk.economy.listener;

import com.meldelix.sdk.economy.EconomyErrorCode;

public interface StartupListener {
	public void onSuccess();
	public void onError(EconomyErrorCode errCode, String message);
}
