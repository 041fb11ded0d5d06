/*
 * Turns each economy backend call into a blocking HTTP request against a base URL, which is either
 * the configured override or the built-in constant. Every call follows the same pattern. It first
 * checks the simulated airplane mode, which some calls skip. It then builds the URL and, for
 * POSTs, wraps the caller's JSON under a call-specific key. Next it creates an HttpGetRequest or
 * HttpRemoteService$HttpPostRequest carrying the shared header set from getCommonHeaders, with the
 * caller's listener wrapped in HttpRemoteService$HttpRemoteServiceRequestListener, and executes
 * it. All requests share one DefaultHttpClient, held by the singleton instance, which initialize
 * creates, getZNetClient creates on demand and onDestroy drops.
 */
package com.meldelix.sdk.economy.remoteservice;

import android.content.Context;
import android.provider.Settings;

import com.meldelix.sdk.economy.Economy.Snid;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemoteService extends RemoteService {
	static final String LOG_TAG = HttpRemoteService.class.getSimpleName();

	/**
	 * Built eagerly when the class loads. Because the constructor is private, getInstance is the
	 * only way to reach the service, so every request shares the same client field.
	 */
	private static final HttpRemoteService mInstance = new HttpRemoteService();
	/**
	 * Shared by every request. It is set to null in onDestroy, and the next getZNetClient call
	 * creates a fresh client.
	 */
	private DefaultHttpClient mZNetClient;

	private static final String ORIGINAL_HTTP_API_URL = "https://backend.example/v1/";

	public static HttpRemoteService getInstance() {
		return mInstance;
	}

	private HttpRemoteService() {

	}

	/**
	 * Request objects call this in execute, so a request issued after onDestroy still gets a
	 * working client rather than null.
	 */
	final DefaultHttpClient getZNetClient() {
		if (mZNetClient == null) {
			mZNetClient = new DefaultHttpClient();
		}

		return mZNetClient;
	}

	/**
	 * Joins the strings with no separator, so the base must end with a slash. For example, the
	 * built-in base plus "catalog" gives ".../v1/catalog".
	 */
	private String getUrlWithFunction(String function) {
		String baseURL = EconomyConfiguration.sharedConfiguration().getOverrideApiUrl();

		if (baseURL == null) {
			baseURL = ORIGINAL_HTTP_API_URL;
		}

		String urlString = baseURL + function;

		return urlString;
	}

	private void logRequestDetails(String url, JSONObject payload) {
		EconomyLog.d(LOG_TAG, "REQUEST: " + url);
		EconomyLog.d(LOG_TAG, "Headers: " + getCommonHeaders().toString());
		EconomyLog.d(LOG_TAG, "Payload: " + (payload == null ? "" : payload.toString()));
	}

	/**
	 * Builds a new map on every call from the current shared configuration, so changes to the
	 * player, game or developer mode show up on the next request. mContext and mScreenLayout come
	 * from RemoteService, so initialize must have run before this is called.
	 */
	final Map<String, String> getCommonHeaders() {
		EconomyConfiguration config = EconomyConfiguration.sharedConfiguration();

		Map<String, String> headers = new HashMap<String, String>();
		// player's account type
		Snid snid = config.getSnid();
		// A missing Snid and Snid.GWF are both sent as ANONYMOUS.
		if (snid == null || snid == Snid.GWF) {
			snid = Snid.ANONYMOUS;
		}

		headers.put("me_snid", snid.toString());

		// player's zid
		headers.put("me_zid", config.getSnuid());

		// library version
		headers.put("me_version", "2.14.0");

		// game version
		headers.put("me_game_version", config.getGameVersion());

		// gameId
		headers.put("me_game_id", Integer.toString(config.getGameId()));
		headers.put("me_game_sku_id", Integer.toString(config.getGameSkuId()));

		// device id
		headers.put("me_device_id",
				Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

		// device OS
		headers.put("me_os", "android");

		// OS Version
		headers.put("me_os_version", android.os.Build.VERSION.RELEASE);

		// device model
		headers.put("me_device_model", android.os.Build.MODEL);
		headers.put("me_device_manufacturer", android.os.Build.MANUFACTURER);

		// screen layout
		headers.put("me_screen_layout", Integer.toBinaryString(mScreenLayout));

		// language
		headers.put("me_language", Locale.getDefault().getLanguage().toString());

		// locale
		headers.put("me_locale", Locale.getDefault().toString());

		// time zone
		headers.put("me_time_zone", getTimeZone());
		headers.put("me_time_zone_offset", getTimeZoneOffset());

		// content type
		headers.put("Content-Type", "application/json");

		// Exactly one of "test" and "mirror" is set for me_env, depending on developer mode. A
		// client time can only be sent in developer mode.
		if (config.isDeveloperMode()) {
			headers.put("me_env", "test");

			// When shouldUseCurrentClientTime is true but getClientTime returns null, the key is
			// still put, with a null value.
			if (config.shouldUseCurrentClientTime() || config.getClientTime() != null) {
				headers.put("me_client_time", config.getClientTime());
			}
		}

		// sent as mirror when developer mode is off
		if (!config.isDeveloperMode()) {
			headers.put("me_env", "mirror");
		}

		return headers;
	}

	/**
	 * Reads the whole entity body as a JSON object. It returns null when there is no entity, or
	 * when reading or parsing fails; the failure is logged, not thrown. The URL and status code
	 * are used only for the debug log.
	 */
	static JSONObject getResponseContent(String url, int statusCode, HttpEntity entity) {
		JSONObject jsonResponse = null;

		if (entity != null) {
			try {
				jsonResponse = new JSONObject(EntityUtils.toString(entity));
			} catch (JSONException e) {
				EconomyLog.e(LOG_TAG, "Parsing data failed: " + e.getMessage(), e);
			} catch (IOException e) {
				EconomyLog.e(LOG_TAG, "Parsing data failed: " + e.getMessage(), e);
			}
		}

		EconomyLog.d(LOG_TAG, "RESPONSE: " + url);
		EconomyLog.d(LOG_TAG, "Code: " + statusCode);
		EconomyLog.d(LOG_TAG, "Payload: " + (jsonResponse == null ? jsonResponse : jsonResponse.toString()));

		return jsonResponse;
	}

	// ------------------------------------------------------------------------
	//
	// RemoteService Methods
	//
	// ------------------------------------------------------------------------
	@Override
	public void initialize(Context context) {
		super.initialize(context);

		// Makes the client available from the start; getZNetClient would otherwise create it on
		// first use.
		if (mZNetClient == null) {
			mZNetClient = new DefaultHttpClient();
		}
	}

	@Override
	public void fetchItemCatalog(RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("catalog");
		logRequestDetails(urlString, null);

		// The listener wrapper receives the URL and the caller's listener. execute blocks until
		// the response is handled, so the callback has already fired when this method returns.
		HttpGetRequest getRequest = new HttpGetRequest(HttpRemoteService.this, urlString,
				getCommonHeaders(), new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this,
						urlString, listener));
		getRequest.execute();
	}

	@Override
	public void fetchCurrenciesAndGoods(RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("currencies_and_goods");
		logRequestDetails(urlString, null);

		HttpGetRequest getRequest = new HttpGetRequest(HttpRemoteService.this, urlString,
				getCommonHeaders(), new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this,
						urlString, listener));
		getRequest.execute();
	}

	@Override
	public void fetchAllCustomAttributes(JSONObject requestBodyJSON, RemoteRequestListener listener) {

	}

	@Override
	public void storeCustomAttributes(JSONObject requestBodyJSON, RemoteRequestListener listener) {

	}

	@Override
	public void mapPlayer(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("players/map");
		// add the old SNID,SNUID to the request body
		try {
			// Writes old_snid and old_zid into the caller's own JSON object before sending it, so
			// the caller sees these keys afterwards.
			requestBodyJSON.put("old_snid", EconomyConfiguration.sharedConfiguration()
					.getSnid());
			requestBodyJSON.put("old_zid", EconomyConfiguration.sharedConfiguration()
					.getSnuid());
		} catch (JSONException e) {
			// A JSONException is rethrown unchecked here, whereas the other POST calls report it
			// through listener.onError.
			throw new RuntimeException(e);
		}

		logRequestDetails(urlString, requestBodyJSON);

		// The body is the caller's JSON as given, with no wrapping key, encoded with the platform
		// default charset.
		HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
				getUrlWithFunction("players/map"), getCommonHeaders(),
				new ByteArrayEntity(requestBodyJSON.toString().getBytes()),
				new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString, listener));
		postRequest.execute();
	}

	@Override
	public void fetchStartupData(RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("startup");

		HttpGetRequest getRequest = null;

		// Only a checkpoint of 0 or more is sent, as a query parameter. A negative value means the
		// request goes without one, through the constructor that takes no params.
		if (EconomyConfiguration.sharedConfiguration().getLastSyncedCheckpoint() >= 0) {
			Map<String, String> checkpointParam = new HashMap<String, String>();
			checkpointParam.put("checkpoint", Integer.toString(EconomyConfiguration
					.sharedConfiguration().getLastSyncedCheckpoint()));
			getRequest = new HttpGetRequest(HttpRemoteService.this, urlString, getCommonHeaders(),
					checkpointParam, new HttpRemoteService$HttpRemoteServiceRequestListener(
							HttpRemoteService.this, urlString, listener));
		} else {
			getRequest = new HttpGetRequest(HttpRemoteService.this, urlString, getCommonHeaders(),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
		}

		// adding acknowledged player messages in the header
		getRequest.addHeader("acknowledged_player_messages", getAcknowledgedPlayerMessageCodes());

		// add me_last_goods_fetch_date && me_last_catalog_fetch_date in the
		// header
		getRequest.addHeader("me_last_goods_fetch_date", EconomyConfiguration.sharedConfiguration()
				.getLastGoodsFetchDate());
		getRequest.addHeader("me_last_catalog_fetch_date",
				EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate());

		// me_track_snid && me_track_client_id
		Snid trackSnid = EconomyConfiguration.sharedConfiguration().getTrackSnid();
		if (trackSnid != null) {
			getRequest.addHeader("me_track_snid", trackSnid.toString());
		}

		// A client id of 0 means "not set", so the header is left out.
		int trackClientId = EconomyConfiguration.sharedConfiguration().getTrackClientId();
		if (trackClientId != 0) {
			getRequest.addHeader("me_track_client_id", "" + trackClientId);
		}

		String pushNotificationContactToken = EconomyConfiguration.sharedConfiguration()
				.getPushNotificationContactToken();
		// The contact token header is sent only when a push notification token is present.
		if (pushNotificationContactToken != null) {
			getRequest.addHeader("contact_token", pushNotificationContactToken);
		}

		getRequest.execute();
	}

	@Override
	public void mergePlayerData(RemoteRequestListener listener) {
		// Unlike most calls, this one skips the airplane-mode check, so it always goes to the
		// network.
		String urlString = getUrlWithFunction("merge");

		HttpGetRequest getRequest = new HttpGetRequest(HttpRemoteService.this, urlString,
				getCommonHeaders(), new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this,
						urlString, listener));

		// me_other_snid
		Snid otherSnid = EconomyConfiguration.sharedConfiguration().getOtherSnid();
		if (otherSnid != null) {
			getRequest.addHeader("me_other_snid", otherSnid.toString());
		}

		// me_other_zid
		getRequest.addHeader("me_other_zid", EconomyConfiguration.sharedConfiguration()
				.getOtherZid());

		// me_other_player_id
		getRequest.addHeader("me_other_player_id", EconomyConfiguration.sharedConfiguration()
				.getOtherPlayerId());

		// me_other_token
		getRequest.addHeader("me_other_token", EconomyConfiguration.sharedConfiguration()
				.getOtherToken());

		getRequest.execute();
	}

	@Override
	public void fetchUserAccountData(RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("account");

		HttpGetRequest getRequest = null;
		if (EconomyConfiguration.sharedConfiguration().getLastSyncedCheckpoint() >= 0) {
			Map<String, String> checkpointParam = new HashMap<String, String>();
			checkpointParam.put("checkpoint", Integer.toString(EconomyConfiguration
					.sharedConfiguration().getLastSyncedCheckpoint()));
			getRequest = new HttpGetRequest(HttpRemoteService.this, urlString, getCommonHeaders(),
					checkpointParam, new HttpRemoteService$HttpRemoteServiceRequestListener(
							HttpRemoteService.this, urlString, listener));
		} else {
			getRequest = new HttpGetRequest(HttpRemoteService.this, urlString, getCommonHeaders(),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));

		}

		getRequest.execute();
	}

	@Override
	public void storeCounters(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		// Goes straight to the network with no airplane-mode check and no request logging. The
		// caller's JSON is sent without a wrapping key.
		String urlString = getUrlWithFunction("player_counters");

		HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this, urlString,
				getCommonHeaders(), new ByteArrayEntity(requestBodyJSON.toString().getBytes()),
				new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString, listener));
		postRequest.execute();
	}

	@Override
	public void logCount(JSONObject requestBodyJSON) {

	}

	@Override
	public void recordEvents(JSONArray eventsArray, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("events");

		// The events are wrapped as {"events": [...]}. If the JSON cannot be built, nothing is
		// sent and the listener gets a locally made 500 error instead.
		try {
			JSONObject params = new JSONObject();
			params.put("events", eventsArray);
			logRequestDetails(urlString, params);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this, urlString,
					getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString, listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Record Events request.", e);
			// The 500 is made on the client side and does not come from the server.
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	@Override
	public void screenIAPPurchase(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("transactions/screen");
		logRequestDetails(urlString, requestBodyJSON);

		try{
			JSONObject params = new JSONObject();
			// The transaction is wrapped as {"transaction": {...}}, the same key that create,
			// finish and fail use. Only the path decides which operation the server performs.
			params.put("transaction", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
					urlString, getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
			postRequest.execute();
		} catch (JSONException e){
			EconomyLog.e(LOG_TAG, "Could not create Screen IAP Purchase request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	@Override
	public void createIAPPurchase(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("transactions");
		logRequestDetails(urlString, requestBodyJSON);

		try{
			JSONObject params = new JSONObject();
			params.put("transaction", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
				urlString, getCommonHeaders(),
				new ByteArrayEntity(params.toString().getBytes()),
				new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString, listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Create IAP Purchase request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	@Override
	public void finishIAPPurchase(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("transactions/finish");
		logRequestDetails(urlString, requestBodyJSON);

		try{
			JSONObject params = new JSONObject();
			params.put("transaction", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this, urlString,
					getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString, listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Create IAP Purchase request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}

	}

	@Override
	public void failIAPPurchase(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("failed_transactions/log");
		logRequestDetails(urlString, requestBodyJSON);

		try{
			JSONObject params = new JSONObject();
			params.put("transaction", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this, urlString,
					getCommonHeaders(), new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Create IAP Purchase request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	@Override
	public void fetchRealMoneyPurchases(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		// Same "account" path as fetchUserAccountData, but sent as a POST with the caller's JSON
		// as the body.
		String urlString = getUrlWithFunction("account");
		logRequestDetails(urlString, requestBodyJSON);

		HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
				urlString, getCommonHeaders(),
				new ByteArrayEntity(requestBodyJSON.toString().getBytes()),
				new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString, listener));
		postRequest.execute();
	}

	@Override
	public void createVirtualTransaction(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("virtual_transactions");
		logRequestDetails(urlString, requestBodyJSON);

		try {
			JSONObject params = new JSONObject();
			// A single transaction is wrapped as {"virtual_transaction": {...}}.
			// createVirtualTransactions sends an array under the same key to the same path.
			params.put("virtual_transaction", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
					urlString, getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Virtual Purchase request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}

	}

	@Override
	public void createVirtualTransactions(JSONArray transactionsArray, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("virtual_transactions");

		try {
			JSONObject params = new JSONObject();
			// The batch goes in one request, as {"virtual_transaction": [...]}.
			params.put("virtual_transaction", transactionsArray);
			logRequestDetails(urlString, params);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
					urlString, getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Virtual Purchases request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	@Override
	public void revertTransactions(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		if (enforceAirplaneMode(listener)) {
			return;
		}

		String urlString = getUrlWithFunction("virtual_transactions/revert");
		logRequestDetails(urlString, requestBodyJSON);

		try{
			JSONObject params = new JSONObject();
			params.put("revert_transaction", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
					urlString, getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Revert Transaction request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	/**
	 * Sent without the airplane-mode check. The body is wrapped as {"incentive": {...}}.
	 */
	@Override
	public void prepareIncentive(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		String urlString = getUrlWithFunction("prepare_incentive");
		logRequestDetails(urlString, requestBodyJSON);

		try {
			JSONObject params = new JSONObject();
			params.put("incentive", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
					urlString, getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
			postRequest.execute();
		} catch (JSONException e){
			EconomyLog.e(LOG_TAG, "Could not create Prepare Incentive request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	@Override
	public void applyIncentive(JSONObject requestBodyJSON, RemoteRequestListener listener) {
		// Applying an incentive sends a virtual transaction to the same path, with the same
		// wrapping as createVirtualTransaction, and skips the airplane-mode check.
		String urlString = getUrlWithFunction("virtual_transactions");
		logRequestDetails(urlString, requestBodyJSON);

		try {
			JSONObject params = new JSONObject();
			params.put("virtual_transaction", requestBodyJSON);

			HttpRemoteService$HttpPostRequest postRequest = new HttpRemoteService$HttpPostRequest(HttpRemoteService.this,
					urlString, getCommonHeaders(),
					new ByteArrayEntity(params.toString().getBytes()),
					new HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService.this, urlString,
							listener));
			postRequest.execute();
		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not create Prepare Incentive request.", e);
			listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage(), null);
		}
	}

	@Override
	public void onDestroy() {
		// Only the reference is dropped. A request made afterwards creates a new client through
		// getZNetClient.
		if (mZNetClient != null) {
			mZNetClient = null;
		}
	}

	/**
	 * Returns true after reporting the error, and callers then return without sending anything.
	 * The code 600 is outside the HTTP status range, so listeners can tell this simulated failure
	 * apart from a real server response. isAirplaneMode comes from RemoteService.
	 */
	private boolean enforceAirplaneMode(RemoteRequestListener listener) {
		if (isAirplaneMode()) {
			listener.onError(600, "Could not connect to server (simulated airplane mode)", null);
			return true;
		} else {
			return false;
		}
	}
}
