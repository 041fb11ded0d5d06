/*
 * Abstract base for remote services. getInstance picks the DAPI or the HTTP implementation from
 * the shared configuration's network mode. Subclasses implement the request methods, and all but
 * logCount report through a RemoteRequestListener. The base holds shared state: the context and
 * screen size class set by initialize, plus airplane-mode and stopped flags with plain accessors.
 * Its helpers build request values: the comma-joined codes of acknowledged player messages, the
 * timezone's short name and its numeric offset.
 */
package com.meldelix.sdk.economy.remoteservice;

import android.content.Context;

import com.meldelix.sdk.economy.Response;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * - This is the base class for other Remote services like DAPI and HTTP based
 *   remote services
 * - RemoteService class hosts the methods common to all remote services
 *
 */
public abstract class RemoteService {
	private static final String LOG_TAG = RemoteService.class.getSimpleName();
	
	protected Context mContext;
	/**
	 * Stays -1 until initialize reads the layout, and also if that read fails.
	 */
	protected int mScreenLayout = -1;
	protected boolean mAirplaneMode = false;
	protected boolean mRemoteServiceStopped = false;
	
	public static RemoteService getInstance() {
		RemoteService remoteService = null;
		
		// Any network mode other than DAPI selects the HTTP service. The mode is checked on every
		// call, so a changed configuration affects later calls.
		if (EconomyConfiguration.sharedConfiguration().getNetworkMode() == EconomyConfiguration.NetworkMode.DAPI)
			remoteService = DapiRemoteService.getInstance();
		else
			remoteService = HttpRemoteService.getInstance();
		
		return remoteService;
	}

	/**
	 * Listener for a single virtual transaction request that receives the outcome as one Response.
	 */
	public static abstract class VirtualTransactionCallback implements RemoteRequestListener {
		/**
		 * Both success and error are wrapped into a single Response, so implementers handle every
		 * outcome in one method.
		 */
		public abstract void onCallback(Response response);

		@Override
		public void onSuccess(JSONObject response) {
			onCallback(new Response(response));
		}

		@Override
		public void onError(int error, String errorMessage, JSONObject dataResponse) {
			// The error code, message and any parsed error JSON all go into the Response, so the
			// caller can still inspect server details.
			onCallback(new Response(error, errorMessage, dataResponse));
		}
	}

	/**
	 * Listener for a batch of virtual transactions; the answer holds one entry per transaction.
	 */
	public static abstract class VirtualTransactionsCallback extends VirtualTransactionCallback {
	}

	/**
	 * A fixed static value that callers can compare against error codes without needing a service
	 * instance.
	 */
	public static int getServerRejectedRequestCode() {
		return 428;
	}
	
	public boolean isAirplaneMode() {
		return mAirplaneMode;
	}

	public void setAirplaneMode(boolean mAirplaneMode) {
		this.mAirplaneMode = mAirplaneMode;
	}

	public boolean isRemoteServiceStopped() {
		return mRemoteServiceStopped;
	}

	public void setRemoteServiceStopped(boolean mRemoteServiceStopped) {
		this.mRemoteServiceStopped = mRemoteServiceStopped;
	}
	
	/**
	 * - Initializes the RemoteService with screen parameters
	 */
	public void initialize(Context context) {
		// The context is stored before the layout read, so it is kept even if that read throws.
		mContext = context;
		
		// If the resources or configuration throw, the error is logged and mScreenLayout keeps -1.
		// With a raw layout of 0x23 the mask leaves 3.
		try {
			// keep only the screen size bits of the layout
			mScreenLayout = mContext.getResources().getConfiguration().screenLayout & 0xf;
		} catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not determine screen layout value!", e);
		}
	}
	
	/************************
	 * ABSTRACT METHODS
	 ************************/
	
	public abstract void prepareIncentive(final JSONObject devParams, final RemoteRequestListener listener);
	public abstract void applyIncentive(final JSONObject incentive, final RemoteRequestListener listener);	
	public abstract void storeCounters(final JSONObject countersDict, final RemoteRequestListener listener);
	/**
	 * The only request here without a listener, so its outcome is not reported back to the caller.
	 */
	public abstract void logCount(final JSONObject countDict);
	public abstract void recordEvents(final JSONArray eventArray, final RemoteRequestListener listener);	
	public abstract void mergePlayerData(final RemoteRequestListener listener);
	public abstract void mapPlayer(final JSONObject mergeDict, final RemoteRequestListener listener);
	public abstract void fetchStartupData(final RemoteRequestListener listener);
	public abstract void fetchUserAccountData(final RemoteRequestListener listener);
	public abstract void fetchItemCatalog(final RemoteRequestListener listener);
	public abstract void fetchRealMoneyPurchases(final JSONObject correlationDict, final RemoteRequestListener listener);
	public abstract void createVirtualTransaction(final JSONObject transactionRequest, final RemoteRequestListener listener);
	public abstract void createVirtualTransactions(final JSONArray transactionRequests, final RemoteRequestListener listener);
	public abstract void createIAPPurchase(final JSONObject transactionDict, final RemoteRequestListener listener);
	public abstract void finishIAPPurchase(final JSONObject receiptDict, final RemoteRequestListener listener);
	public abstract void screenIAPPurchase(final JSONObject screenRequest, final RemoteRequestListener listener);
	public abstract void failIAPPurchase(final JSONObject reason, final RemoteRequestListener listener);
	public abstract void fetchCurrenciesAndGoods(final RemoteRequestListener listener);
	public abstract void storeCustomAttributes(final JSONObject attributes, final RemoteRequestListener listener);
	public abstract void fetchAllCustomAttributes(final JSONObject requestDict, final RemoteRequestListener listener);
	public abstract void revertTransactions(final JSONObject transactionRequest, final RemoteRequestListener listener);
	
	protected String getAcknowledgedPlayerMessageCodes() {
		StringBuilder messageCodes = new StringBuilder();
		
		try {
			List<PlayerMessage> playerMessages = LocalStorage.getInstance().getInMemoryCache().getPlayerMessages(true);
			// Each code is followed by a comma, and the trailing comma is removed afterwards:
			// codes A and B give "A,B," and then "A,B". An empty list yields an empty string.
			for (PlayerMessage message : playerMessages) {
				messageCodes.append(message.getCode()).append(",");
			}
			if (!playerMessages.isEmpty()) {
				messageCodes.deleteCharAt(messageCodes.length() - 1);
			}
		} catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not get acknowledged player messages codes", e);
		}
		
		return messageCodes.toString();
	}
	
	/**
	 * Does nothing in this base class; subclasses that keep state can override it.
	 */
	public void wipeAll() {}
	public abstract void onDestroy();

	/**
	 * Returns the short display name of the default timezone,
	 * taking daylight saving time into account.
	 */
	protected String getTimeZone() {
	    TimeZone tz = TimeZone.getDefault();
	    
	    // inDaylightTime picks the summer or the standard name for the current moment: a US
	    // Pacific zone gives PDT in summer and PST in winter.
	    return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
	}

	/**
	 * Returns the timezone offset. Examples: -0700, -0600  
	 */
	protected String getTimeZoneOffset() {
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared
		// between threads. A zone at UTC+5:30 gives +0530.
		return new SimpleDateFormat("Z", Locale.getDefault()).format(new Date());
	}

}
