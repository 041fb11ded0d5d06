/*
 * Reports a refresh's persistent items and status code, through one method for success and one for
 * failure.
 */
package com.meldelix.draw2.model;

import java.util.List;

public interface RefreshableCallback {
	public void onSuccess(final List<? extends PersistentVO> modelResponse, final int responseStatusCode);

	public void onFailure(final List<? extends PersistentVO> modelResponse, final int responseStatusCode);
}
