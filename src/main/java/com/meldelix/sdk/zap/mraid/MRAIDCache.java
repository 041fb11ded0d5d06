/*
 * Stores, fetches, removes and clears JSON strings by key; reads return their value through a
 * completion block rather than directly.
 */
package com.meldelix.sdk.zap.mraid;

import android.content.Context;

import com.meldelix.sdk.zap.execution.CompletionBlock;

public interface MRAIDCache {
	void cacheSet(Context context, String key, String jsonString);
	void cacheGet(Context context, String key, CompletionBlock<String> r);
	void cacheRemove(Context context, String key);
	void clear(Context context);
}
