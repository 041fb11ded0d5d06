/*
 * Callback that on success receives a map from string keys to string-to-string maps, and on
 * failure an error code and message.
 */
package com.meldelix.sdk.economy.listener;

import com.meldelix.sdk.economy.EconomyErrorCode;

import java.util.Map;

public interface CustomAttributesListener {
	public void onSuccess(Map<String, Map<String, String>> customAttributes);
	public void onError(EconomyErrorCode errorType, String message);
}
