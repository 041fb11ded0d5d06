/*
 * Callback that receives a finished API call's TaskResult, result or error.
 */
package com.meldelix.sdk.economy.core;

public interface ResponseListener<Response> {

	public abstract void onComplete(TaskResult<Response> result);
}
