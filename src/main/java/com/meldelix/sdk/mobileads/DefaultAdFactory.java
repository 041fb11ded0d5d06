/*
 * Builds ad slot controllers and runs the lifecycle of the services they share. The constructor
 * takes configuration, storage, remote, report, credit-queue, ad-cache and user-attribute services
 * plus a handler thread from a parameters holder. Start, pause, resume, destroy and setAdsDelegate
 * pass each call on to every one of these services. Each create method fills a per-type parameters
 * object with the same remote service, report service, configuration and app id, plus the slot
 * name and a fixed slot type, then builds the matching controller. Global context parameters and
 * the engine URL override go to the remote service, and the incentivized opt-in is kept as a user
 * attribute.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

import com.meldelix.sdk.zap.model.LineItem.AdSlotType;

import com.meldelix.sdk.zap.model.LineItem;
class DefaultAdFactory implements AdFactory
{
	private final AdConfiguration mConfiguration;
	private final IncentivizedAdCache mIncentivizedAdCache;
	private final IncentivizedCreditQueue mIncentivizedCreditQueue;
	private final AdLocalStorage mLocalStorage;
	/**
	 * Not final because destroy sets it to null after quitting the thread; start dereferences it,
	 * so start must come before destroy.
	 */
	private HandlerThread mHandlerThread;
	private final AdReportService mReportService;
	private final AdRemoteService mRemoteService;
	private final String mAppId;
	/**
	 * Makes repeated pause or resume calls in the same state do nothing; it starts false.
	 */
	private boolean mPaused;
	private final UserAttributesManager mUserAttributesManager;

	/**
	 * Copies references from the holder, so the factory and whoever filled the holder share the
	 * same service instances; the handler thread is not started here.
	 */
	DefaultAdFactory(DefaultAdFactory$DefaultAdFactoryParameters parameters, String appId)
	{
		this.mConfiguration = parameters.mConfiguration;
		this.mIncentivizedAdCache = parameters.mIncentivizedAdCache;
		this.mIncentivizedCreditQueue = parameters.mIncentivizedCreditQueue;
		this.mLocalStorage = parameters.mLocalStorage;
		this.mRemoteService = parameters.mRemoteService;
		this.mReportService = parameters.mReportService;
		this.mUserAttributesManager = parameters.mUserAttributesManager;
		this.mAppId = appId;
		this.mHandlerThread = parameters.mHandlerThread;
	}

	/**
	 * Starts the handler thread first, then every service with the same context and delegate. Only
	 * after all of them are started does it begin config updates and report initialization.
	 */
	public void start(Context context, AdsDelegate delegate)
	{
		this.mHandlerThread.start();
		this.mConfiguration.start(context, delegate);
		this.mLocalStorage.start(context, delegate);
		this.mIncentivizedCreditQueue.start(context, delegate);
		this.mRemoteService.start(context, delegate);
		this.mReportService.start(context, delegate);
		this.mIncentivizedAdCache.start(context, delegate);
		this.mUserAttributesManager.start(context, delegate);
		this.mConfiguration.beginUpdatingConfig();
		this.mReportService.reportInitialized();
	}

	/**
	 * Destroys the services in a different order from start, then quits the handler thread and
	 * drops the reference; mPaused is left as it was.
	 */
	public void destroy()
	{
		this.mConfiguration.destroy();
		this.mLocalStorage.destroy();
		this.mRemoteService.destroy();
		this.mReportService.destroy();
		this.mIncentivizedCreditQueue.destroy();
		this.mIncentivizedAdCache.destroy();
		this.mUserAttributesManager.destroy();
		this.mHandlerThread.quit();
		this.mHandlerThread = null;
	}

	public void setAdsDelegate(AdsDelegate delegate)
	{
		this.mConfiguration.setAdsDelegate(delegate);
		this.mLocalStorage.setAdsDelegate(delegate);
		this.mRemoteService.setAdsDelegate(delegate);
		this.mReportService.setAdsDelegate(delegate);
		this.mIncentivizedCreditQueue.setAdsDelegate(delegate);
		this.mIncentivizedAdCache.setAdsDelegate(delegate);
		this.mUserAttributesManager.setAdsDelegate(delegate);
	}

	public AdConfiguration getConfiguration()
	{
		return this.mConfiguration;
	}

	/**
	 * Context parameters live in the remote service; the factory keeps no copy.
	 */
	public void addGlobalContextParameter(String name, AdTargetingValue value)
	{
		this.mRemoteService.addGlobalContextParameter(name, value);
	}

	public void removeGlobalContextParameter(String name)
	{
		this.mRemoteService.removeGlobalContextParameter(name);
	}

	public void removeAllGlobalContextParameters()
	{
		this.mRemoteService.removeAllGlobalContextParameters();
	}

	/**
	 * The view is created first because the controller parameters need its ad container. The same
	 * controller object then fills both arguments of initialize.
	 */
	public BannerView createBannerView(Activity context, String slotName)
	{
		BannerView bv = new BannerView(context);
		BannerControllerParameters parameters = new BannerControllerParameters();
		parameters.mRemoteService = this.mRemoteService;
		parameters.mReportService = this.mReportService;
		parameters.mConfiguration = this.mConfiguration;
		parameters.mSlotName = slotName;
		parameters.mSlotType = LineItem.AdSlotType.Banner;
		parameters.mAppId = this.mAppId;
		parameters.mAdContainer = bv.getAdContainer();
		BannerController slotController = new BannerController(context, parameters);
		bv.initialize(slotController, slotController);
		return bv;
	}

	/**
	 * Prestitial, interstitial and incentivized controllers also get the credit queue, read
	 * through the getter; only the incentivized one also gets the ad cache.
	 */
	public PrestitialAd createPrestitialAd(Activity context, String slotName)
	{
		PrestitialControllerParameters parameters = new PrestitialControllerParameters();
		parameters.mRemoteService = this.mRemoteService;
		parameters.mReportService = this.mReportService;
		parameters.mConfiguration = this.mConfiguration;
		parameters.mSlotName = slotName;
		parameters.mSlotType = LineItem.AdSlotType.Prestitial;
		parameters.mAppId = this.mAppId;
		parameters.mIncentivizedCreditQueue = getIncentivizedCreditQueue();
		return new PrestitialController(context, parameters);
	}

	public InterstitialAd createInterstitialAd(Activity context, String slotName)
	{
		InterstitialControllerParameters parameters = new InterstitialControllerParameters();
		parameters.mRemoteService = this.mRemoteService;
		parameters.mReportService = this.mReportService;
		parameters.mConfiguration = this.mConfiguration;
		parameters.mSlotName = slotName;
		parameters.mSlotType = LineItem.AdSlotType.Interstitial;
		parameters.mAppId = this.mAppId;
		parameters.mIncentivizedCreditQueue = getIncentivizedCreditQueue();
		return new InterstitialController(context, parameters);
	}

	public IncentivizedAd createIncentivizedAd(Activity context, String slotName)
	{
		IncentivizedControllerParameters parameters = new IncentivizedControllerParameters();
		parameters.mRemoteService = this.mRemoteService;
		parameters.mReportService = this.mReportService;
		parameters.mConfiguration = this.mConfiguration;
		parameters.mSlotName = slotName;
		parameters.mSlotType = LineItem.AdSlotType.Incentivized;
		parameters.mAppId = this.mAppId;
		parameters.mIncentivizedAdCache = this.mIncentivizedAdCache;
		parameters.mIncentivizedCreditQueue = getIncentivizedCreditQueue();
		return new IncentivizedController(context, parameters);
	}

	/**
	 * The three cross-promotion creators share one parameters type and differ only in slot type
	 * and controller class; they get neither the credit queue nor the ad cache.
	 */
	public XPromoNewsTab createXPromoNewsTab(Activity context, String slotName)
	{
		XPromoControllerParameters parameters = new XPromoControllerParameters();
		parameters.mRemoteService = this.mRemoteService;
		parameters.mReportService = this.mReportService;
		parameters.mConfiguration = this.mConfiguration;
		parameters.mSlotName = slotName;
		parameters.mSlotType = LineItem.AdSlotType.XPromoNewsTab;
		parameters.mAppId = this.mAppId;
		return new XPromoNewsTabController(context, parameters);
	}

	public XPromoTicker createXPromoTicker(Activity context, String slotName)
	{
		XPromoControllerParameters parameters = new XPromoControllerParameters();
		parameters.mRemoteService = this.mRemoteService;
		parameters.mReportService = this.mReportService;
		parameters.mConfiguration = this.mConfiguration;
		parameters.mSlotName = slotName;
		parameters.mSlotType = LineItem.AdSlotType.XPromoTicker;
		parameters.mAppId = this.mAppId;
		return new XPromoTickerController(context, parameters);
	}

	public XPromoChiclets createXPromoChiclets(Activity context, String slotName)
	{
		XPromoControllerParameters parameters = new XPromoControllerParameters();
		parameters.mRemoteService = this.mRemoteService;
		parameters.mReportService = this.mReportService;
		parameters.mConfiguration = this.mConfiguration;
		parameters.mSlotName = slotName;
		parameters.mSlotType = LineItem.AdSlotType.XPromoChiclet;
		parameters.mAppId = this.mAppId;
		return new XPromoChicletsController(context, parameters);
	}

	public IncentivizedCreditQueue getIncentivizedCreditQueue()
	{
		return this.mIncentivizedCreditQueue;
	}

	public IncentivizedAdCache getIncentivizedAdCache()
	{
		return this.mIncentivizedAdCache;
	}

	/**
	 * Reads the stored boolean under the key w2eOptIn and maps it to an opt-in value through
	 * getByBoolValue.
	 */
	public MeldelixAdsManager.IncentivizedOptInValue getIncentivizedOptIn()
	{
		return MeldelixAdsManager.IncentivizedOptInValue.getByBoolValue(this.mUserAttributesManager.getBoolean("w2eOptIn"));
	}

	public void setIncentivizedOptIn(MeldelixAdsManager.IncentivizedOptInValue inOptIn)
	{
		// Unset is never written, so passing it leaves any stored choice unchanged; other values
		// are stored as their boolean.
		if (inOptIn != MeldelixAdsManager.IncentivizedOptInValue.IncentivizedOptInUnset)
		{
			this.mUserAttributesManager.set("w2eOptIn", inOptIn.getBoolValue());
		}
	}

	/**
	 * Sets the flag first, then pauses the user attributes manager ahead of the other services.
	 */
	public void pause()
	{
		if (!this.mPaused)
		{
			this.mPaused = true;
			this.mUserAttributesManager.pause();
			this.mConfiguration.pause();
			this.mLocalStorage.pause();
			this.mRemoteService.pause();
			this.mReportService.pause();
			this.mIncentivizedCreditQueue.pause();
			this.mIncentivizedAdCache.pause();
		}
	}

	/**
	 * Resumes the user attributes manager last, the reverse of pause. The flag is cleared only
	 * after every service has been resumed.
	 */
	public void resume()
	{
		if (this.mPaused)
		{
			this.mConfiguration.resume();
			this.mLocalStorage.resume();
			this.mRemoteService.resume();
			this.mReportService.resume();
			this.mIncentivizedCreditQueue.resume();
			this.mIncentivizedAdCache.resume();
			this.mUserAttributesManager.resume();
			this.mPaused = false;
		}
	}

	public boolean isPaused()
	{
		return this.mPaused;
	}

	public void setAdEngineUrlOverride(String engineUrlOverride)
	{
		this.mRemoteService.setAdEngineUrlOverride(engineUrlOverride);
	}
}
