/*
 * Plain holder for the services and handler thread that the factory constructor copies into its
 * own fields; it has no behavior.
 */
package com.meldelix.sdk.mobileads;

import android.os.HandlerThread;

class DefaultAdFactory$DefaultAdFactoryParameters
{
	AdConfiguration mConfiguration;
	AdLocalStorage mLocalStorage;
	AdRemoteService mRemoteService;
	AdReportService mReportService;
	IncentivizedCreditQueue mIncentivizedCreditQueue;
	IncentivizedAdCache mIncentivizedAdCache;
	UserAttributesManager mUserAttributesManager;
	HandlerThread mHandlerThread;
}
