/*
 * Contract for getting an anonymous session asynchronously, with the outcome handed to the
 * completion block.
 */
package com.meldelix.sdk.zap.auth;

import android.content.Context;

import com.meldelix.sdk.zap.execution.CompletionBlock;

public interface AnonymousAuthorizationProvider 
{
	void authenticateAnonymousUser(Context context, 
								   CompletionBlock<AnonymousSessionResult> completionBlock);
}
