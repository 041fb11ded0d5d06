/*
 * Gets an anonymous session for one app id, merging concurrent requests so that only one network
 * sequence runs at a time. With a saved anonymous user id it calls issueToken directly. Otherwise
 * it first calls registerDevice, saves the returned id, then issues the token; both calls use the
 * device id as the password. Every completion block queued during the sequence receives the same
 * result.
 */
package com.meldelix.sdk.zap.auth;

import android.content.Context;
import android.util.Log;

import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.execution.MainThreadExecutor;
import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ZapAnonymousAuthorization implements AnonymousAuthorizationProvider
{
	private static final String LOG_TAG = ZapAnonymousAuthorization.class.getSimpleName();
	
	private static ZapAnonymousAuthorization sSharedInstance;
	/**
	 * Storage is process-wide and built from the first context passed in; later contexts are never
	 * used to rebuild it.
	 */
	private static ZapAnonymousAuthorizationStorage sStorage;
	
	private final String mAppId;
	private final List<CompletionBlock<AnonymousSessionResult>> mCompletionBlocks = new ArrayList<CompletionBlock<AnonymousSessionResult>>();
	/**
	 * Guarded by this instance's lock. It stays true from the first queued request until onResult
	 * delivers, so later callers only add their block.
	 */
	private boolean mRequestInProgress = false;
	
	private ZapAnonymousAuthorization(String appId)
	{
		mAppId = appId;
	}
	
	public static synchronized ZapAnonymousAuthorization getSharedInstance(String appId)
	{
		if (sSharedInstance == null)
		{
			sSharedInstance = new ZapAnonymousAuthorization(appId);
		}
		
		ZapAnonymousAuthorization result = sSharedInstance;
		
		// The singleton keeps its first app id, and asking with a different id returns null, so
		// callers must handle null. A null appId throws here.
		if (!appId.equals(sSharedInstance.mAppId))
		{
			Log.e(LOG_TAG, "Cannot change ZapAnonymousAuthorization appId from " + sSharedInstance.mAppId + " to " + appId + ". Returning null instead.");
			result = null;
		}
		
		return result;
	}
	
	@Override
	public synchronized void authenticateAnonymousUser(final Context context, 
	 											 	   final CompletionBlock<AnonymousSessionResult> completionBlock) 
	{
		authenticateAnonymousUser(ServiceThreadPoolExecutor.getSharedThreadPool(), context, completionBlock);
	}

	public synchronized void authenticateAnonymousUser(final Executor executor,
													   final Context context, 
 											 	   	   final CompletionBlock<AnonymousSessionResult> completionBlock) 
	{
		mCompletionBlocks.add(completionBlock);
		
		// Only the first caller starts network work. Its executor is used for the whole sequence,
		// and executors passed by later callers while it runs are ignored.
		if (mRequestInProgress == false)
		{
			mRequestInProgress = true;

			final ZapAnonymousAuthorizationStorage storage = getStorage(context);

			final String deviceId = storage.getDeviceId();
			final String anonymousUserId = storage.getAnonymousUserId();

			if (anonymousUserId != null)
			{
				callIssueToken(executor, anonymousUserId, deviceId);
			}
			else
			{
				callRegisterDevice(executor, deviceId, storage);
			}
		}
	}
	
	void callRegisterDevice(final Executor executor, final String deviceId, final ZapAnonymousAuthorizationStorage storage)
	{
		final RegisterDeviceCall registerDeviceCall = new RegisterDeviceCall(deviceId);
		registerDeviceCall.execute(executor, new CompletionBlock<RegisterDeviceResult>() {
			@Override
			public void onComplete(RegisterDeviceResult arg)
			{
				final String newAnonymousUserId = arg.getUserId();
				
				if (newAnonymousUserId != null)
				{
					storage.setAnonymousUserId(newAnonymousUserId);
					callIssueToken(executor, newAnonymousUserId, deviceId);
				}
				else
				{
					final AnonymousSessionResult sessionResult = new AnonymousSessionResult(null, arg.getErrorMessage());
					onResult(sessionResult);
				}
				
			}
		});
	}
	
	void callIssueToken(final Executor executor, final String userId, final String password) 
	{
		final IssueTokenCall issueTokenCall = new IssueTokenCall(mAppId, userId, password);
		issueTokenCall.execute(executor, new CompletionBlock<IssueTokenResult>() {
			@Override
			public void onComplete(IssueTokenResult arg) 
			{
				final AnonymousSessionResult sessionResult = new AnonymousSessionResult(arg.getSession(), arg.getErrorMessage());
				onResult(sessionResult);
			}});
	}
	
	/**
	 * Runs under the same lock as the request methods. A block added concurrently either receives
	 * this result or, once the flag is reset, starts a new sequence.
	 */
	synchronized void onResult(AnonymousSessionResult sessionResult)
	{
		for (int i = 0; i < mCompletionBlocks.size(); i++)
		{
			MainThreadExecutor.postResult(sessionResult, mCompletionBlocks.get(i));
		}

		mCompletionBlocks.clear();
		mRequestInProgress = false;
	}
	
	static synchronized ZapAnonymousAuthorizationStorage getStorage(Context context)
	{
		if (sStorage == null)
		{
			sStorage = new ZapAnonymousAuthorizationStorage(context);
		}
		
		return sStorage;
	}
}
