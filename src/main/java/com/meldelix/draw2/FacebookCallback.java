/*
 * Receives the outcome of a Facebook request: the response, or an error.
 */
package com.meldelix.draw2;

import com.facebook.Response;

public abstract interface FacebookCallback {
	public abstract void onSuccess(Response response);

	public abstract void onError(Object error);
}
