/*
 * Runnable that requests both ad configurations for a DefaultAdConfiguration. While that
 * configuration is paused, it only sets a pending-fetch flag. Otherwise it reports a load for each
 * configuration name under one random request id, records the start time, and calls the remote
 * service.
 */
package com.meldelix.sdk.mobileads;

import java.util.Arrays;
import java.util.UUID;

class DefaultAdConfiguration$SelectConfigAdSlotRunnable implements Runnable
{
	final DefaultAdConfiguration mConfiguration;

	DefaultAdConfiguration$SelectConfigAdSlotRunnable(DefaultAdConfiguration configuration)
	{
		this.mConfiguration = configuration;
	}

	public void run()
	{
		if (this.mConfiguration.mPaused)
		{
			this.mConfiguration.mPendingFetch = true;
		} else
		{
			String requestId = UUID.randomUUID().toString();
			this.mConfiguration.mReportService.reportLoadConfig("ZAP_MAD_CONFIGURATION", requestId);
			this.mConfiguration.mReportService.reportLoadConfig("ZAP_MAD_XPROMO_CONFIGURATION", requestId);
			this.mConfiguration.mSelectAdsStartTime.set(System.currentTimeMillis());
			// The same request id ties both reported loads to this one selectAds call.
			this.mConfiguration.mRemoteService.selectAds(Arrays.asList(new String[] {"ZAP_MAD_CONFIGURATION","ZAP_MAD_XPROMO_CONFIGURATION"}), requestId, null, 1, this.mConfiguration);
		}
	}
}
