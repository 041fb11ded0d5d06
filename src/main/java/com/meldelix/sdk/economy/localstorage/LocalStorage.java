/*
 * Keeps the SDK's client-side economy state in one process-wide object. It parses server JSON for
 * catalog, goods, currencies, player data and player messages, and checks player data and game
 * config against HMAC-SHA256 signatures built over canonical strings. Results go both into an
 * in-memory cache and into one database home per data area. initialize must run before any other
 * call, because every home is null until then; startup then hands the listener to a runnable on a
 * new thread. Small scalar values (server zid, track, server time offset, login identification,
 * catalog and goods timestamps) live in private text files that are read lazily and cached in
 * fields.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.EconomyTransactionManager;
import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Catalog;
import com.meldelix.sdk.economy.model.Cohort;
import com.meldelix.sdk.economy.model.Currency;
import com.meldelix.sdk.economy.model.Good;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.model.PlayerMessage$PlayerMessageType;
import com.meldelix.sdk.economy.model.Price;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TrackingEvent;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.model.TransactionRecord.Status;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.DefaultProfiler;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyHelper;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.FileUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;
import com.meldelix.sdk.economy.util.Profiler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to all data that is persisted on the client side, including
 * the health of the local cache and how it correlates to data that is on the
 * server side.
 */
public class LocalStorage {

	/**
	 * Type codes for setTimestamps. The catalog and goods codes each replace one half of the
	 * stored pair. The code for both is acted on only when the given time is null or empty, and
	 * then resets both halves.
	 */
	public static final int CATALOG_TIMESTAMP = 0;
	public static final int GOODS_TIMESTAMP = 1;
	public static final int BOTH_TIMESTAMPS = 2;
	
	static final String LOG_TAG = LocalStorage.class.getSimpleName();

	/**
	 * Created on first use by getInstance, which is synchronized so concurrent first calls still
	 * share one instance.
	 */
	private static LocalStorage mInstance = null;
	
	/**
	 * One home per persisted area. All are null until initialize runs, so the delegating methods
	 * and wipeAll throw NullPointerException if called earlier; onDestroy checks each one for null
	 * instead.
	 */
	CatalogDataHome mCatalogDataHome;
	GoodsDataHome mGoodsDataHome;
	UserAccountDataHome mUserAccountDataHome;
	ConfigurationDataHome mConfigurationDataHome;
	TransactionHistoryDataHome mTransactionHistoryDataHome;
	EventTrackingDataHome mEventTrackingDataHome;
	PlayerMessageDataHome mPlayerMessageDataHome;
	/**
	 * Used for every private file read and write and for opening assets; set by initialize.
	 */
	private Context mContext;
	
	/**
	 * Cached copies of file-backed values. null, -1 or 0 means "not loaded yet", and the getters
	 * then read the file.
	 */
	private String mServerZid;
	private String mLoginIdentification;
	/**
	 * -1 means both "not loaded" and "no track", so a stored track of -1 is read again from
	 * track.txt on every getTrack call.
	 */
	private int mTrack = -1;
	/**
	 * 0 means "not loaded", so a real offset of exactly 0 makes each getServerTimeOffset call read
	 * the file again.
	 */
	private long mServerTimeOffset = 0;
	
	/**
	 * Each set method here updates this cache and its database home together, so reads through the
	 * cache match what was last written.
	 */
	final InMemoryCache mInMemoryCache = new InMemoryCache();

	/**
	 * Records that wipeAll had to defer its database work because the homes were closed. It is
	 * volatile so a value written on one thread is seen on another.
	 */
	volatile boolean mWipeAllOnStartup = false;
	
	Profiler mProfiler = DefaultProfiler.getInstance();
	
	private LocalStorage() {
	}

	/**
	 * Singleton accessor. The instance holds no data until initialize and startup are called on
	 * it.
	 */
	public static synchronized LocalStorage getInstance() {
		if (mInstance == null) {
			mInstance = new LocalStorage();
		}
		return mInstance;
	}
	
	/**
	 * Wipes the local cache and stored data. If the databases are not open,
	 * the wipe is flagged to happen on startup instead.
	 */	
	public void wipeAll() {
		// The cache is wiped even when the databases are closed; only the persisted parts wait for
		// the flag.
		mInMemoryCache.wipe();
		// Only the user account home's open state decides whether every home is cleared now or the
		// whole wipe is deferred.
		if(mUserAccountDataHome.isOpen()) {
			mUserAccountDataHome.setBalances(new HashMap<String, Long>());
			mTransactionHistoryDataHome.wipe();
			mEventTrackingDataHome.wipe();
			mConfigurationDataHome.setCurrencies(new ArrayList<Currency>());
			mCatalogDataHome.clearCatalog();
			mGoodsDataHome.clearGoods();
			mPlayerMessageDataHome.setPlayerMessages(new ArrayList<PlayerMessage>());
			// Empty values make getServerZid and getLoginIdentification report null, and -1 makes
			// getTrack treat the track as unknown.
			setServerZid("");
			setTrack(-1);
			setLoginIdentification("");
			// 2 is BOTH_TIMESTAMPS. With an empty time this clears both fetch dates in memory and
			// writes "~" to Timestamps.txt, so the next catalog and goods updates run as full
			// updates.
			setTimestamps("", 2);
			mWipeAllOnStartup = false;
		} else {
			// The flag stays set until a later wipeAll finds the homes open.
			mWipeAllOnStartup = true;
		}
	}
	
	public void wipeTransactionHistory() {
		mTransactionHistoryDataHome.wipe();
	}
	
	/**
	 * Builds every home from the context and keeps the context for file and asset access. Call
	 * this before startup or any other method.
	 */
	public void initialize(Context context) {
		mUserAccountDataHome = new UserAccountDataHome(context);
		mTransactionHistoryDataHome = new TransactionHistoryDataHome(context);
		mEventTrackingDataHome = new EventTrackingDataHome(context);
		mConfigurationDataHome = new ConfigurationDataHome(context);
		mCatalogDataHome = new CatalogDataHome(context);
		mGoodsDataHome = new GoodsDataHome(context);
		mPlayerMessageDataHome = new PlayerMessageDataHome(context);
		mContext = context;
	}

	public void startup(GenericRequestListener listener) {
		// Returns at once. Each call starts a new thread running its own startup runnable with the
		// given listener.
		new Thread(new LocalStorageStartupRunnable(this, listener)).start();
	}

	
	/**
	 * Wipes the In Memory Cache and closes all databases
	 */
	public void onDestroy()
	{
		// The null checks let onDestroy run safely before initialize or after a partial setup.
		if(mInMemoryCache != null)
			mInMemoryCache.wipe();
		
		if(mUserAccountDataHome != null)
			mUserAccountDataHome.closeDatabase();
		if(mTransactionHistoryDataHome != null)
			mTransactionHistoryDataHome.closeDatabase();
		if(mEventTrackingDataHome != null)
			mEventTrackingDataHome.closeDatabase();
		if(mConfigurationDataHome != null)
			mConfigurationDataHome.closeDatabase();
		if(mCatalogDataHome != null)
			mCatalogDataHome.closeDatabase();
		if(mGoodsDataHome != null)
			mGoodsDataHome.closeDatabase();
		if(mPlayerMessageDataHome != null)
			mPlayerMessageDataHome.closeDatabase();
	}

	public InMemoryCache getInMemoryCache() {
		return mInMemoryCache;
	}
	
	public boolean updateCatalog(JSONObject catalog) {
		
		// A full update is used when no catalog fetch date is stored (first fetch, or after
		// clearGoodsAndCatalog or wipeAll reset it) or when the server sets force_update_items.
		boolean full_update = (EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate() == null || 
				EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate().length()==0);
				
		// optString yields an empty string when the key is missing, and setTimestamps ignores
		// empty times, so the stored catalog date is then kept.
		String timeStamp = catalog.optString("last_items_timestamp");
		boolean shouldClear = catalog.optBoolean("force_update_items", false);

		boolean success = true;
		Catalog catalogObject = new Catalog(catalog);
		
		// The cache and the timestamp change only when the database write reports success. The
		// cache is reloaded from the home rather than from catalogObject, so it holds exactly what
		// was stored.
		if(mCatalogDataHome.setCatalog(mInMemoryCache.getCatalog(),catalogObject, full_update || shouldClear))
		{
			// Update the in memory object and the timestamp
			mInMemoryCache.setCatalog(mCatalogDataHome.getCatalog());
			setTimestamps(timeStamp,CATALOG_TIMESTAMP);
		}
		
		return success;
	}
	
	public boolean updateGoods(JSONObject goodsJSON) {
		
		// Same full-update rule as updateCatalog, using the goods fetch date and
		// force_update_goods.
		boolean full_update = (EconomyConfiguration.sharedConfiguration().getLastGoodsFetchDate() == null || 
				EconomyConfiguration.sharedConfiguration().getLastGoodsFetchDate().length()==0);
		
		boolean success = true;

		// If the goods array is absent, nothing is stored, the goods timestamp stays as it was and
		// true is returned.
		JSONArray goodsArray = goodsJSON.optJSONArray("goods");
		String timeStamp = goodsJSON.optString("last_goods_timestamp");
		boolean shouldClear = goodsJSON.optBoolean("force_update_goods", false);
		
		try {
			if(goodsArray != null)
			{
				// The goods timestamp advances only when storeGoods succeeds, so a batch that
				// failed to parse leaves the previous timestamp in place.
				success = storeGoods(goodsArray, full_update || shouldClear);
				if(success) {
					setTimestamps(timeStamp,GOODS_TIMESTAMP);
				}
			}
		}
		catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not parse goods!", e);
		}
		
		return success;
	}
	
	/**
	 * Clears goods and catalog data squashing any changes made to catalog and goods
	 */
	public void clearGoodsAndCatalog() {
		// Resetting both timestamps empties both fetch dates, which makes the next updateCatalog
		// and updateGoods take the full-update path.
		mGoodsDataHome.clearGoods();
		mCatalogDataHome.clearCatalog();
		setTimestamps("", BOTH_TIMESTAMPS);
	}
	
	public boolean updatePlayerMessages(JSONObject playerMessages) {
		boolean success = true;

		// A missing player_messages object leaves stored messages untouched and returns true. A
		// non-JSON exception from storePlayerMessages is logged here and the result also stays
		// true.
		JSONObject jsonPlayerMessages = playerMessages.optJSONObject("player_messages");
					
		try {
			if (jsonPlayerMessages != null)
			{
				success = storePlayerMessages(jsonPlayerMessages);
			}
		}
		catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not parse player transfers!", e);
		}
		
		return success;
	}
	
	public Catalog getCatalog() {
		return mCatalogDataHome.getCatalog();
	}
	
	public boolean setCurrencyConfig(List<Currency> currencyConfig) {
		
		boolean success = true;

		// A null list changes nothing and counts as success.
		if(currencyConfig != null) {
			success = setCurrencies(currencyConfig);
		}
		
		return success;
	}
	
	public PlayerData parsePlayerData(JSONObject rawData) {
		// Every key except track is required. A missing or wrongly typed key raises JSONException,
		// which is logged and makes the whole result null; a null rawData also yields null.
		PlayerData pd = null;
		EconomyLog.d(LOG_TAG,"Parsing player data: "+rawData);
		if(rawData != null){
			try {
				// Both balance arrays are positional: entry i belongs to the i-th cached currency,
				// as mapped later in setBalances(List).
				List<Long> balance = parseBalances(rawData.getJSONArray("balance"));
				List<Long> balanceFromRealSpend = parseBalances(rawData.getJSONArray("real_balance"));
				Map<String, Integer> inventory  = parseInventory(rawData.getJSONObject("inventory"));
				List<Cohort> cohorts = parseCohorts(rawData.getJSONObject("active_cohorts"));
				Map<String, Date> inventoryExpiries = parseInventoryExpiries(rawData.getJSONObject("inventory_expiries"));
				
				String balanceSignature = rawData.getString("balance_signature");
				String inventorySignature = rawData.getString("inventory_signature");
				String ineventoryExpiriesSignature = rawData.getString("inventory_expiries_signature");
				
				String zid = rawData.getString("zid");
				// A missing track defaults to -1, the same value getTrack uses for "unknown".
				int track = rawData.optInt("track", -1);
				
				pd = new PlayerData(balance, balanceFromRealSpend, inventory, cohorts, inventoryExpiries, balanceSignature, inventorySignature, ineventoryExpiriesSignature, zid, track);
			} catch (JSONException e) {
				EconomyLog.e(LOG_TAG,"Failed to parse player data "+e);
			}
		}
		return pd;
	}

	/**
	 * Unlike parsePlayerData, missing keys propagate as JSONException to the caller.
	 */
	public GameConfigData parseGameConfigData(JSONObject rawData) throws JSONException {
		JSONObject gameConfig = rawData.getJSONObject("game_config");
		String gameConfigSignature = rawData.getString("game_config_signature");
		return new GameConfigData(gameConfig, gameConfigSignature);
	}
	
	public boolean checkPlayerDataSignatures(PlayerData data)
	{
		// Checks run in order (balances, inventory, expiries), and || stops at the first failure.
		// Each check passes on its own when the game config skips checksums.
		if(!checkBalanceSignature(data.getBalances(), data.getBalanceSignature()) || 
				!checkInventorySignature(data.getInventory(), data.getInventorySignature()) ||
				!checkInventoryExpiriesSignature(data.getInventoryExpiries(), data.getInventoryExpiriesSignature())) {
			EconomyLog.w(LOG_TAG, "FAILED PLAYER DATA SIGNATURE CHECK: " + data);
			return false;
		}
		return true;
	}

	public boolean CheckGameConfigDataSignature(GameConfigData data)
	{
		// A JSONException while building the canonical string counts as a failed check, the same
		// as a wrong signature.
		try {
			if(!CheckGameConfigSignature(data.getRawData(), data.getGameConfigSignature())) {
				EconomyLog.w(LOG_TAG, "FAILED GAME CONFIG DATA SIGNATURE CHECK: " + data);
			} else {
				return true;
			}
		} catch (JSONException e) {
			EconomyLog.w(LOG_TAG, "FAILED GAME CONFIG DATA SIGNATURE CHECK: " + data);
		}
		return false;
	}
	
	public boolean setPlayerData(PlayerData pd) {
		// Full write: zid, track and cohorts are replaced along with the account data.
		return setPlayerData(pd, false);
	}
	
	public boolean setPlayerData(PlayerData pd, boolean isPartial)
	{
			// && stops at the first failed write, so later parts keep their old values.
			// setBalances(List) maps positions through the cached currencies, so currencies must
			// be set before this runs.
			boolean success = setBalances(pd.getBalances()) &&
					setBalancesFromRealSpend(pd.getBalancesFromRealSpend()) &&
					setInventory(pd.getInventory()) &&
					setInventoryExpiries(pd.getInventoryExpiries());
			
			// These three fields are written whenever the update is not partial, even if an
			// account write above failed.
			if (!isPartial) {
				setServerZid(pd.getZid());
				setTrack(pd.getTrack());
				setCohorts(pd.getCohorts());
			}
			
			return success;
	}
	
	public void syncServerTime(JSONObject response) {
		// The offset is local time minus server time, in milliseconds. A server time of 12:00:00
		// seen at local 12:00:05 stores 5000.
		Date serverDate = DateUtils.dateFromISO8601(response.optString("serverTime"));
		Date localDate = new Date();
		if (serverDate != null) {
			// When serverTime gives no date, the stored offset is left unchanged.
			setServerTimeOffset(localDate.getTime()-serverDate.getTime());
		}
	}

	public List<TransactionRecord> getAllTransactionRecords() {
		return mTransactionHistoryDataHome.getAllTransactionRecords();
	}
	
	public List<TransactionRecord> getAllRealTransactionRecords() {
		return mTransactionHistoryDataHome.getAllTransactionRecords();
	}
	
	public List<TransactionRecord> getAllVirtualTransactionRecords() {
		return mTransactionHistoryDataHome.getAllTransactionRecords();
	}
	
	public List<TransactionRecord> getAllTransactionRecords(Status status) {
		return mTransactionHistoryDataHome.getAllTransactionRecords(status);
	}

	public int getHighestIncurredCheckpoint() {
		return mTransactionHistoryDataHome.getHighestIncurredCheckpoint();
	}

	public boolean addTransactionRecord(TransactionRecord record) {		
		return mTransactionHistoryDataHome.addTransactionRecord(record);
	}

	/**
	 * Replaces the stored record, its purchase and its adjustments with the given record.
	 */
	public boolean saveTransactionRecord(TransactionRecord record) {
		// Deleting first means that if the add then fails, no record remains for this identifier.
		mTransactionHistoryDataHome.deleteTransactionRecord(record.getTransactionIdentifier());
		return mTransactionHistoryDataHome.addTransactionRecord(record);
	}

	public boolean applyTransactionRecord(TransactionRecord record, boolean sync) {
		return mUserAccountDataHome.processTransactionRecord(record, sync);
	}
	
	public boolean applyAccountAdjustmentRecord(AccountAdjustmentRecord record)
	{
		return mUserAccountDataHome.processAccountAdjustment(record);
	}

	public TransactionRecord getTransactionRecord(String transactionRecordID) {
		return mTransactionHistoryDataHome.getTransactionRecord(transactionRecordID);
	}

	public boolean updateTransactionStatus(String transactionRecordID, Status status) {		
		return mTransactionHistoryDataHome.updateTransactionStatus(transactionRecordID, status);
	}
	
	public boolean updateTransactionEconomyDigest(String transactionRecordID, String receiptDigest)
	{
		return mTransactionHistoryDataHome.updateTransactionEconomyDigest(transactionRecordID, receiptDigest);
	}
	
	public boolean updateIncurredTransactionsTrack(int nextTrack, int currentTrack)
	{
		return mTransactionHistoryDataHome.updateIncurredTransactionsTrack(nextTrack, currentTrack);
	}
	
	public boolean updateIncurredTransactionsStatus(int track) {
		return mTransactionHistoryDataHome.updateIncurredTransactionsStatus(track);
	}

	public boolean deleteTransactionRecord(String transactionRecordID) {
		return mTransactionHistoryDataHome.deleteTransactionRecord(transactionRecordID);
	}

	public boolean addItemPurchaseInfo(String Sku, String variantCode, String storeKitID, JSONObject additionalProperties, String eventTrackingIdentifier) {
		return mTransactionHistoryDataHome.addItemPurchaseToQueueTable(Sku, variantCode, storeKitID, additionalProperties, eventTrackingIdentifier);
	}

	public boolean deleteItemPurchaseInfo(String storeKitID) {
		return mTransactionHistoryDataHome.deleteItemPurchaseFromQueueTable(storeKitID);
	}

	public String getItemPurchaseVariantCode(String storeKitID) {
		return mTransactionHistoryDataHome.getItemVariantCodeFromQueueTable(storeKitID);
	}
	
	public String getEventTrackingIdentifierFromQueueTable(String storeKitID)
	{
		return mTransactionHistoryDataHome.getEventTrackingIdentifierFromQueueTable(storeKitID);
	}

	public org.json.JSONObject getItemPurchaseAdditionalProperties(String storeKitID)
	{
		return mTransactionHistoryDataHome.getAdditionalPropertiesFromQueueTable(storeKitID);
	}
	public boolean addAdjustmentToTransaction(final AccountAdjustmentRecord aar, final String transactionId) {
		return mTransactionHistoryDataHome.addAdjustmentToTransaction(aar, transactionId);
	}
	
	public boolean acknowledgePlayerMessage(String code) {
		boolean success = mPlayerMessageDataHome.acknowledgePlayerMessage(code);
		// On success the cache is reloaded from the home, so the acknowledged flag in memory
		// matches what was stored.
		if (success) {
			mInMemoryCache.setPlayerMessages(mPlayerMessageDataHome.getPlayerMessages());
		}
		return success;
	}
	
	public List<Currency> parseCurrency(JSONObject currencyData) throws JSONException {
		JSONArray codes = currencyData.getJSONArray("codes");
		JSONArray singleNames = currencyData.getJSONArray("singular_names");
		JSONArray pluralNames = currencyData.getJSONArray("plural_names");
		// Codes and names come from three parallel arrays read by index up to this count. A count
		// larger than any array's length makes getString throw, and entries past the count are
		// ignored: count 2 with codes [a, b, c] yields two currencies.
		int num_currencies = currencyData.getInt("number_of_virtual_currencies");
		List<Currency> currencies = new ArrayList<Currency>(10);
		// The capacity of 10 is only a sizing hint; any count is accepted.
		for(int i=0; i<num_currencies; i++){
			Currency currency = new Currency(codes.getString(i), singleNames.getString(i), pluralNames.getString(i));
			currencies.add(i, currency);
		}
		return currencies;
	}

	public boolean setCurrencies(List<Currency> currencies) {
		
		EconomyLog.i(LOG_TAG, "Setting currencies to " + currencies);
		EconomyLog.i(LOG_TAG, "Setting currency size to " + currencies.size());
		
		// The cache is updated before the database, so it holds the new currencies even if the
		// database write returns false.
		mInMemoryCache.setCurrencies(currencies);
		return mConfigurationDataHome.setCurrencies(currencies);
	}
	
	private List<Cohort> parseCohorts(JSONObject cohortObject) throws JSONException {
		
		List<Cohort> cohortList = new ArrayList<Cohort>();
		
		// Each key/value pair of the object becomes one Cohort; an empty object gives an empty
		// list.
		Iterator<String> it =cohortObject.keys();
		while(it.hasNext())
		{
			String key = it.next();
			String value = cohortObject.getString(key);
			Cohort c = new Cohort(key,value);
			cohortList.add(c);
		}
		return cohortList;
	}
	
	public boolean setCohorts(List<Cohort> cohorts) {
		mInMemoryCache.setCohorts(cohorts);
		return mUserAccountDataHome.setCohorts(cohorts);
	}

	private Map<String, Integer> parseInventory(JSONObject jsonInventory) throws JSONException {
		Map<String, Integer> inventory = new HashMap<String, Integer>();
		Iterator<String> it =jsonInventory.keys();
		while(it.hasNext())
		{
			String key = it.next();
			// A value getInt cannot read as an int throws, which aborts the whole player data
			// parse.
			int value = jsonInventory.getInt(key);
			inventory.put(key,value);
		}
		return inventory;
	}
	
	public boolean setInventory(Map<String, Integer> inv) {
		mInMemoryCache.setInventory(inv);
		return mUserAccountDataHome.setInventory(inv);	
	}

	public void loadOfflineCatalog() {
		// The file is read from the app's assets, not from private storage. updateCatalog and
		// updateGoods each read their own keys from the same object, so one file carries both.
		JSONObject data = getJsonFromFile("offline_catalog.json");
		if (data != null) {
			EconomyLog.i(LOG_TAG, "Loading offline catalog");
			// These go through the normal update path, so the offline data sets the catalog and
			// goods timestamps just as a server response would.
			updateCatalog(data);
			updateGoods(data);
			EconomyLog.i(LOG_TAG, "Loading offline catalog complete");
			EconomyLog.i(LOG_TAG, "Items: " + mInMemoryCache.getCatalog().getItems().size());
			EconomyLog.i(LOG_TAG, "Categories: " + mInMemoryCache.getCatalog().getCategories().size());
			EconomyLog.i(LOG_TAG, "Goods: " + mInMemoryCache.getGoods().size());
		} else {
			EconomyLog.i(LOG_TAG, "Skipping offline catalog - no offline_catalog.json found");
		}
	}

	private Map<String, Date> parseInventoryExpiries(JSONObject jsonInventoryExpiries) throws JSONException {
		Map<String, Date> inventoryExpiries = new HashMap<String, Date>();
		Iterator<String> it =jsonInventoryExpiries.keys();
		while(it.hasNext())
		{
			String key = it.next();
			// Each expiry string is converted with DateUtils; the checksum later formats these
			// dates back to text.
			Date value = DateUtils.dateFromISO8601(jsonInventoryExpiries.getString(key));
			inventoryExpiries.put(key,value);
		}
		return inventoryExpiries;
	}
	
	public boolean setInventoryExpiries(Map<String, Date> inventoryExpiries) {
		mInMemoryCache.setInventoryExpiries(inventoryExpiries);
		return mUserAccountDataHome.setInventoryExpiries(inventoryExpiries);		
	}

	private boolean CheckGameConfigSignature(JSONObject gameConfigJson, String gameConfigSignature) throws JSONException {
		// Canonical string: keys sorted, each written as key then value, all comma-separated with
		// the last comma trimmed. {"b":2,"a":"x"} gives "a,x,b,2". Nested values appear as their
		// JSON text via String.valueOf.
		String verificationString = "";
		boolean verified = true;
		Iterator<String> it =gameConfigJson.keys();
		ArrayList<String> keys = new ArrayList<String>();
		while(it.hasNext())
		{
			keys.add(it.next());
		}
			
		// Sorting makes the string independent of the order in which the keys arrive.
		Collections.sort(keys);
		for (String key : keys) {
			verificationString += key + ",";
			verificationString += String.valueOf(gameConfigJson.get(key)) + ",";
		}
		
		// An empty object gives an empty string, so there is no trailing comma to trim.
		if (verificationString.length() > 0) {
			verificationString = verificationString.substring(0, verificationString.length() - 1);
		}
		// The checksum is computed even when checks are skipped, so a failure in CheckSum still
		// throws here. The signature comparison ignores hex letter case.
		String checksum = CheckSum(verificationString);
		if (!EconomyConfiguration.sharedConfiguration().getGameConfig().getSkipChecksums()) {
			if(gameConfigSignature == null || !gameConfigSignature.equalsIgnoreCase(checksum))
			{
				EconomyLog.w(LOG_TAG, "Could not parse game config.  Incorrect Signature");
				verified = false;
			}
		}
				
		return verified;
	}
	
	private boolean checkInventorySignature(Map<String, Integer> inventory, String inventorySignature) {
		String verificationString = "";
		boolean verified = true;
		
		// Same canonical form as the game config: {"sword":2,"apple":5} gives "apple,5,sword,2".
		ArrayList<String> inventoryKeyList = new ArrayList<String>(inventory.keySet());
		
		Collections.sort(inventoryKeyList);
		for (String inventoryKey : inventoryKeyList) {
			verificationString += inventoryKey + ",";
			verificationString += String.valueOf(inventory.get(inventoryKey)) + ",";
		}
		
		if (verificationString.length() > 0) {
			verificationString = verificationString.substring(0, verificationString.length() - 1);
		}
		
		String checksum = CheckSum(verificationString);
		if (!EconomyConfiguration.sharedConfiguration().getGameConfig().getSkipChecksums()) {
			if(inventorySignature == null || !inventorySignature.equalsIgnoreCase(checksum))
			{
				EconomyLog.w(LOG_TAG, "Could not parse Inventory.  Incorrect Signature");
				verified = false;
			}
		}
				
	    return verified;
	}
	
	private boolean checkInventoryExpiriesSignature(Map<String, Date> inventoryExpiries, String inventoryExpiriesSignature) {
		String verificationString = "";
		boolean verified = true;
		
		// Same canonical form, with each value being the date formatted back through dateToISO8601
		// rather than the raw text the server sent.
		ArrayList<String> inventoryExpiriesKeyList = new ArrayList<String>(inventoryExpiries.keySet());
		
		Collections.sort(inventoryExpiriesKeyList);
		for (String inventoryExpiriesKey : inventoryExpiriesKeyList) {
			verificationString += inventoryExpiriesKey + ",";
			verificationString += DateUtils.dateToISO8601(inventoryExpiries.get(inventoryExpiriesKey)) + ",";
		}
		
		if (verificationString.length() > 0) {
			verificationString = verificationString.substring(0, verificationString.length() - 1);
		}
		
		String checksum = CheckSum(verificationString);
		if (!EconomyConfiguration.sharedConfiguration().getGameConfig().getSkipChecksums()) {
			if(inventoryExpiriesSignature == null || !inventoryExpiriesSignature.equalsIgnoreCase(checksum))
			{
				EconomyLog.w(LOG_TAG, "Could not parse Inventory Expiries.  Incorrect Signature");
				verified = false;
			}
		}
				
	    return verified;
	}

	private List<Long> parseBalances(JSONArray balancesJSON) {
		List<Long> array = new ArrayList<Long>();

		// optLong turns a non-numeric entry into 0 instead of failing, so the position of later
		// entries is kept.
		for(int i =0; i<balancesJSON.length(); i++){
			array.add(balancesJSON.optLong(i));
		}
		
		return array;
	}

	public boolean setBalances(Map<String, Long> balances) {
		mInMemoryCache.setBalances(balances);
		return mUserAccountDataHome.setBalances(balances);
	}
	
	public boolean setBalancesFromRealSpend(Map<String, Long> balances) {
		mInMemoryCache.setBalancesFromRealSpend(balances);
		return mUserAccountDataHome.setBalancesFromRealSpend(balances);
	}

	public boolean setBalances(List<Long> balances) {
		
		// Position i maps to the code of the i-th cached currency. Entries past the currency list
		// are dropped, and with no cached currencies the map is empty. With codes A and B,
		// balances [100, 7, 3] give {A=100, B=7}.
		Map<String, Long> parsedBalances = new HashMap<String, Long>(10);
		List<Long> balanceArray = balances;
		List<Currency> currencies = mInMemoryCache.getCurrencies();
		for(int i=0; i<balanceArray.size(); i++){
			long balance = (long) (balanceArray.get(i));
			if(currencies != null && i>=0 && i < currencies.size()) {
				parsedBalances.put(currencies.get(i).getCode(), balance);
			}
		}

		return setBalances(parsedBalances);
	}
	
	public boolean setBalancesFromRealSpend(List<Long> balancesFromRealSpend) {
		
		Map<String, Long> parsedBalances = new HashMap<String, Long>(10);
		List<Long> balanceArray = balancesFromRealSpend;
		List<Currency> currencies = mInMemoryCache.getCurrencies();
		for(int i=0; i<balanceArray.size(); i++){
			long balance = (long) (balanceArray.get(i));
			if(currencies != null && i>=0 && i < currencies.size()) {
				parsedBalances.put(currencies.get(i).getCode(), balance);
			}
		}

		return setBalancesFromRealSpend(parsedBalances);
	}

	private boolean checkBalanceSignature(List<Long> balances, String balanceSignature) {
		// Unlike the other checks, the list is not sorted, because order is what ties a balance to
		// its currency. [100, 7] is checked as "100,7".
		boolean verified = true;

		// Check balance signature
		String serverCheckString = TextUtils.join(",",balances.toArray());
		String checksum = CheckSum(serverCheckString);
		if(!EconomyConfiguration.sharedConfiguration().getGameConfig().getSkipChecksums()){
			verified = balanceSignature != null && balanceSignature.equalsIgnoreCase(checksum); 
		}
		
		if(!verified)
		{
			EconomyLog.w(LOG_TAG, "Could not parse Balances.  Incorrect Signature");
		}
				
		return verified;
	}

	private boolean storeGoods(JSONArray goodsArray, boolean doFullUpdate) {
		
		boolean success = true;
		
		List<Good> goodsObjectArray = new ArrayList<Good>();
		// One bad entry fails the whole batch before anything reaches the database. A non-object
		// entry makes optJSONObject return null, and the resulting exception is caught here.
		for (int i = 0; i < goodsArray.length(); i++) {
			try {
				JSONObject good = goodsArray.optJSONObject(i);
				String goodCode = good.getString("good_code");
				String name = good.getString("name");
				JSONObject extra = EconomyHelper.parseJsonMetaData(good, "x_data");
				boolean durable = good.optBoolean("durable", false);
				String goodType = good.optString("good_type", "Custom");
				// A missing deleted_at falls back to the text "null", so only a present, non-null
				// value marks the good deleted.
				boolean deleted = !good.optString("deleted_at", "null").equals("null");
				Good goodObject = new Good(goodCode, name, extra, durable,goodType,deleted);
				goodsObjectArray.add(goodObject);
			} catch (Exception e) {
				EconomyLog.e(LOG_TAG, "Could not parse goods from json " + goodsArray, e);
				return false;
			}
		}
		
		// The cache is refreshed from the home whether or not the write succeeded, so memory
		// mirrors whatever the database now holds.
		success = mGoodsDataHome.setGoods(goodsObjectArray, doFullUpdate);

		mInMemoryCache.setGoods(mGoodsDataHome.getGoods());
		 
		return success;
	}
	
	private boolean storePlayerMessages(JSONObject playerMessagesJSON) {
		//Stop if an error occurs
		List<PlayerMessage> playerMessages = new ArrayList<PlayerMessage>(mInMemoryCache.getAllPlayerMessages());
		// Starts from a copy of the cached messages. New codes are appended to it, and codes
		// already known only record a digest update, so existing message content is never replaced
		// from the server.
		Map<String, String> digestUpdates = new HashMap<String, String>();
		String code = null;
		try {
			Iterator<String> it = playerMessagesJSON.keys();
			while (it.hasNext()) {
				code = it.next();	
				JSONObject playerMessageJSON = playerMessagesJSON.getJSONObject(code);
				// optString with a null fallback yields null when the key is missing, so only
				// digests the server actually sent are recorded.
				String digest = playerMessageJSON.optString("economy_digest", null);
				boolean seenMessage = false;
				// Linear scan per incoming code: known messages are matched by code alone.
				for (PlayerMessage message : playerMessages) {
					if (message.getCode().equals(code)) {
						seenMessage = true;
						EconomyLog.d(LOG_TAG, "We already knew about this player message: " + message.toString());
						if (digest != null) {
							digestUpdates.put(code, digest);
						}
						break;
					}
				}
				if (!seenMessage) {
					Date date = DateUtils.dateFromISO8601(playerMessageJSON.getString("date"));
					PlayerMessage$PlayerMessageType type = PlayerMessage$PlayerMessageType.fromString(playerMessageJSON.getString("type"));
					String title = playerMessageJSON.getString("title");
					String message = playerMessageJSON.getString("message");
					// A missing sending_player_snid or one equal to 0 means the message has no
					// sending player.
					Economy.Snid senderSnid = playerMessageJSON.optInt("sending_player_snid", 0) == 0 ? null : Economy.createSnid(playerMessageJSON.optInt("sending_player_snid", 0)+"");
					String senderZid = playerMessageJSON.optString("sending_player_zid");
					// Both arrays must be present, even if empty. A missing one throws
					// JSONException and aborts the whole batch.
					List<AccountAdjustmentRecord> currency_adjustments = currencyAdjustmentsFromJsonArray(playerMessageJSON.getJSONArray("currency_adjustments"));
					List<AccountAdjustmentRecord> good_adjustments = goodAdjustmentsFromJsonArray(playerMessageJSON.getJSONArray("good_adjustments"));
					if (!currency_adjustments.isEmpty() || !good_adjustments.isEmpty()) {
						String signature = playerMessageJSON.optString("transaction_verification_signature", null);
						// Only messages that grant something are verified, using the message code
						// as both identifiers. A bad signature skips just this message.
						boolean signatureIsValid = EconomyTransactionManager.getInstance().verifyTransaction(code, code, currency_adjustments, good_adjustments, signature, false);
						if(!signatureIsValid)
						{
							EconomyLog.i(LOG_TAG, "PlayerMessage with bad transaction signature, ignoring");
							continue;
						}
					}
					PlayerMessage playerMessageObject = new PlayerMessage(code, type, date, title, message, senderSnid, senderZid, currency_adjustments, good_adjustments, false, digest);
					playerMessages.add(playerMessageObject);
				}

			}

		} catch (JSONException e) {
			EconomyLog.e(LOG_TAG, "Could not process player message with code "+code+" -> aborting", e);
			return false;
		}
		// The cache is set before the database write, so it holds the merged list even if
		// setPlayerMessages returns false.
		mInMemoryCache.setPlayerMessages(playerMessages);
		boolean success = mPlayerMessageDataHome.setPlayerMessages(playerMessages);
		// Digests are applied after the merged list is stored, so they land on the stored rows.
		// The cache is then reloaded to pick them up.
		if (!digestUpdates.isEmpty()) {
			for (Map.Entry<String, String> entry : digestUpdates.entrySet()) {
				mPlayerMessageDataHome.updatePlayerMessageEconomyDigest(entry.getKey(), entry.getValue());
			}
			mInMemoryCache.setPlayerMessages(mPlayerMessageDataHome.getPlayerMessages());
		}
		return success;
	}

	private List<AccountAdjustmentRecord> currencyAdjustmentsFromJsonArray(JSONArray currencyAdjustments) throws JSONException {
		List<AccountAdjustmentRecord> adjustmentRecordList = new ArrayList<AccountAdjustmentRecord>();
		if(currencyAdjustments!= null) {
			for(int i=0; i<currencyAdjustments.length(); i++) {
				// Position i maps to the i-th cached currency code, so [0, 50] with codes A and B
				// gives grants of 0 A and 50 B. Zero entries still produce records.
				AccountAdjustmentRecord adjustmentRecord = new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.GRANT_CURRENCY, getInMemoryCache().getCurrencyCode(i), currencyAdjustments.getLong(i));
				adjustmentRecordList.add(adjustmentRecord);
			}
		}
	
		return adjustmentRecordList;
	}

	private List<AccountAdjustmentRecord> goodAdjustmentsFromJsonArray(JSONArray goodAdjustments) throws JSONException {
		List<AccountAdjustmentRecord> adjustmentRecordList = new ArrayList<AccountAdjustmentRecord>();  
		if(goodAdjustments!= null) {
			// Each array element is an object keyed by good code. A value is either a plain
			// quantity or an object with qty and expiry_seconds:
			// {"g1":3,"g2":{"qty":1,"expiry_seconds":3600}} gives two grants, the second with an
			// expiry.
			for(int i=0; i<goodAdjustments.length(); i++) {
				JSONObject  goodAdjustment = goodAdjustments.getJSONObject(i);
				Iterator<String> goodAdjustmentsIterator = goodAdjustment.keys();
				while (goodAdjustmentsIterator.hasNext()) {
					AccountAdjustmentRecord adjustmentRecord;
					String good_code = goodAdjustmentsIterator.next();
					// optJSONObject returns null for a plain number, which selects the
					// quantity-only form.
					JSONObject goodAdjustmentArr = goodAdjustment.optJSONObject(good_code);
					if(goodAdjustmentArr == null){
						long quantity = goodAdjustment.getLong(good_code);
						adjustmentRecord = new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.GRANT_GOOD, good_code, quantity);
					} else {
						long quantity = goodAdjustmentArr.getLong("qty");
						long expiry_seconds = goodAdjustmentArr.getLong("expiry_seconds");
						adjustmentRecord = new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.GRANT_GOOD, good_code, quantity,expiry_seconds);
					}
						adjustmentRecordList.add(adjustmentRecord);	
				}  
			}
		}
		return adjustmentRecordList;
	}
	
	public static RealMoneyPurchase parseRealMoneyPurchase(JSONObject order) throws JSONException {
		// Static, so it can be called without an instance. Both price amounts arrive as strings,
		// and Double.parseDouble throws NumberFormatException, not JSONException, on bad text.
		String itemCode = order.getString("item_code");
		Date boughtAt = DateUtils.dateFromISO8601(order.getString("occurred_at")); 
		String orderId = order.getString("transaction_identifier");
		String eventTrackingIdentifier = null;
		if (order.has("tracking_id")) {
			eventTrackingIdentifier = order.getString("tracking_id");
		}
		// Only item, date, identifier, tracking id and the two prices are filled; every other
		// purchase field is passed as null, false or 0.
		Price price = new Price(Double.parseDouble(order.getString("total_price_amount")), order.getString("total_price_currency_code"), true);
		Price localized_price = new Price(Double.parseDouble(order.getString("localized_total_price_amount")), order.getString("localized_total_price_currency_code"), true);
		RealMoneyPurchase rmp;
		rmp= new RealMoneyPurchase(itemCode,null, null, null, 0, boughtAt, orderId, null, false, null, price, localized_price, null, null, null, null, null, null, eventTrackingIdentifier);
		return rmp;
	}
	
	// File in internal storage that holds the player counters.
	private static final String COUNTERS_FILE = "player_counters.json";
	
	/**
	 * Write counter object data to disk (internal storage) of the device so its preserve.
	 * @param totalStorageData player counters that are already been in use
	 * @return <b>true</b> if the file exists on disk after writing, else <b>false</b>
	 */
	public boolean writeCountersToDisk(JSONObject totalStorageData){
		// Success is judged by the file existing after the write, not by reading back its
		// contents.
		boolean success;
		// Writing that plain string
		String data = totalStorageData.toString();
		FileUtils.writeToFile(COUNTERS_FILE, data, mContext);
		success = FileUtils.fileExists(COUNTERS_FILE, mContext);
		return success;
	}

	/**
	 * Loads the counters data from disk if present and add it
	 * to in memory collection using inmemorycache
	 * @return <b>true</b> if the old counters are present( loaded from disk), else <b>false</b>
	 */
	public boolean loadCountersIfPresent() throws JSONException {
		// Expected shape is {"counterName":{"instanceName":int, ...}, ...}. A value that is not an
		// Integer, such as a decimal, fails the cast with ClassCastException.
		boolean isPresent = FileUtils.fileExists(COUNTERS_FILE,mContext);
		if(isPresent){
			EconomyLog.i(LOG_TAG, "counter :: Old counters exist, will be loaded from disk (internal storage)");
			String counterData = FileUtils.readFromFile(COUNTERS_FILE, mContext);
			
			JSONObject allCountersJsonObject = new JSONObject(counterData);
			Map<String, Map<String, Integer>> loadableCountersMap = new HashMap<String, Map<String,Integer>>();
			
			// The growing map is passed to the cache after each counter, so the last call carries
			// every counter read from the file.
			Iterator<String> counterIterator = allCountersJsonObject.keys();
			while(counterIterator.hasNext()){
				String counterName = counterIterator.next();
				Map<String, Integer> curCounterMap = new HashMap<String, Integer>();
				
				JSONObject curCounterJson = allCountersJsonObject.getJSONObject(counterName);
				JSONArray curCounterJsonInstances = curCounterJson.names();
				
				for(int i=0; i<curCounterJsonInstances.length(); i++){
					String curInstanceName = (String)curCounterJsonInstances.get(i);
					Integer curInstanceVal = (Integer)curCounterJson.get(curInstanceName);
					
					curCounterMap.put(curInstanceName,curInstanceVal);
				}
				
				loadableCountersMap.put(counterName, curCounterMap);
				EconomyLog.i(LOG_TAG, "counter :: Loaded from json string " + loadableCountersMap.toString());
				mInMemoryCache.loadCountersCollectionWithMap(loadableCountersMap);
			}
		}
		return isPresent;
	}
	
	/**
	 * Removes the counters file from disk and clears the in memory counters
	 * @return true if file is successfully deleted, else return false
	 */
	public boolean clearCounters() {
		// The in-memory counters are cleared even when the file could not be removed.
		boolean fileDeleted = FileUtils.removeFile(COUNTERS_FILE, mContext);
		mInMemoryCache.clearCountersCollection();
		return fileDeleted;
	}
	
	public String getServerZid() {
		// A null field triggers a file read, so the file is only read again while the value is
		// unknown.
		if(mServerZid == null) {
			mServerZid = FileUtils.readFromFile("ServerZid.txt", mContext);
		}
		// An empty value, as written by wipeAll, is reported as null and left null, so the next
		// call reads the file again.
		if(mServerZid != null && mServerZid.length() == 0) {
			mServerZid = null;
		}
		return mServerZid;
	}

	public void setServerZid(String serverZid) {
		// The file is written only when the value changes, or when nothing was cached yet.
		if(mServerZid == null || !mServerZid.equals(serverZid)) {
			FileUtils.writeToFile("ServerZid.txt", serverZid, mContext);
		}
		mServerZid = serverZid;
	}
	
	public int getTrack() {
		
		// A missing or non-numeric file makes parseInt throw NumberFormatException (parseInt(null)
		// included). -1 is returned and the field stays unloaded for the next call.
		if(mTrack == -1) {
			try {
				mTrack = Integer.parseInt(FileUtils.readFromFile("track.txt", mContext));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		
		return mTrack;
	}

	public void setTrack(int track) {
		// An unloaded or -1 field always writes, so the first set after launch reaches disk even
		// if the value is unchanged.
		if(mTrack==-1 || mTrack != track) {
			FileUtils.writeToFile("track.txt", String.valueOf(track), mContext);
		}
		mTrack = track;
	}
	
	public long getServerTimeOffset() {
		
		// Same lazy-load rule as getTrack, with 0 as the "unloaded" value and the result.
		if(mServerTimeOffset == 0) {
			try {
				mServerTimeOffset = Long.parseLong(FileUtils.readFromFile("serverTimeOffset.txt", mContext));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		
		return mServerTimeOffset;
	}

	public void setServerTimeOffset(long serverTimeOffset) {
		// An unloaded field always writes. Otherwise the file is written only on change.
		if(mServerTimeOffset==0 || mServerTimeOffset != serverTimeOffset) {
			FileUtils.writeToFile("serverTimeOffset.txt", String.valueOf(serverTimeOffset), mContext);
		}
		mServerTimeOffset = serverTimeOffset;
	}
	
	public void loadTimestamps()
	{
		// Stored format is "catalog~goods", as written by setTimestamps.
		String timeStamps = FileUtils.readFromFile("Timestamps.txt", mContext);
		
		// A file of one character, such as the "~" written on reset, is treated as having no
		// timestamps.
		if(timeStamps != null && timeStamps.length()>1)
		{
			// split drops trailing empty parts: "T1~" gives one part and is rejected, while "~T2"
			// gives ["", "T2"] and sets an empty catalog date with goods date T2.
			String[] timeArray = timeStamps.split("~");
			if(timeArray.length >= 2)
			{
				EconomyLog.i(LOG_TAG, "Catalog Timestamp: " + timeArray[0]);
				EconomyLog.i(LOG_TAG, "Goods Timestamp: " + timeArray[1]);
				EconomyConfiguration.sharedConfiguration().setLastCatalogFetchDate(timeArray[0]);
				EconomyConfiguration.sharedConfiguration().setLastGoodsFetchDate(timeArray[1]);
			}
			else
			{
				EconomyLog.i(LOG_TAG, "No valid timestamps found");
			}
		}
		else
		{
			EconomyLog.w(LOG_TAG, "No timestamps found");
		}
	}
	
	public void setTimestamps(String time, int type)
	{
		// Only a non-empty time that differs from the stored date causes a write. A non-empty time
		// with the both-timestamps code does nothing.
		if(time != null && time.length() != 0)
		{
			if(type == CATALOG_TIMESTAMP &&
					! time.equals(EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate()))
			{
				// The whole pair is rewritten each time, taking the other half from the shared
				// configuration: with goods date T2, setting catalog T3 writes "T3~T2".
				EconomyConfiguration.sharedConfiguration().setLastCatalogFetchDate(time);
				FileUtils.writeToFile("Timestamps.txt", time+"~"+EconomyConfiguration.sharedConfiguration().getLastGoodsFetchDate(), mContext);
			}
			else if(type == GOODS_TIMESTAMP &&
					! time.equals(EconomyConfiguration.sharedConfiguration().getLastGoodsFetchDate()))
			{
				EconomyConfiguration.sharedConfiguration().setLastGoodsFetchDate(time);
				FileUtils.writeToFile("Timestamps.txt", EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate()+"~"+time, mContext);
			}
		}
		else if(type == BOTH_TIMESTAMPS)
		{
			// Empty dates make both updateCatalog and updateGoods see no previous fetch, so both
			// take the full-update path.
			EconomyConfiguration.sharedConfiguration().setLastCatalogFetchDate("");
			EconomyConfiguration.sharedConfiguration().setLastGoodsFetchDate("");
			FileUtils.writeToFile("Timestamps.txt", "~", mContext);
		}
	}
	
	public String getLoginIdentification() {
		// Same lazy-load and empty-as-null rules as getServerZid, using LoginIdentification.txt.
		if(mLoginIdentification == null) {
			mLoginIdentification = FileUtils.readFromFile("LoginIdentification.txt", mContext);
		}
		if(mLoginIdentification != null && mLoginIdentification.length() == 0) {
			mLoginIdentification = null;
		}
		return mLoginIdentification;
	}

	public void setLoginIdentification(String loginIdentification) {
		// Written only on change, or when nothing was cached yet.
		if(mLoginIdentification == null || !mLoginIdentification.equals(loginIdentification)) {
			FileUtils.writeToFile("LoginIdentification.txt", loginIdentification, mContext);
		}
		mLoginIdentification = loginIdentification;
	}

	public void updatePricesFromPaymentProvider(Map<String, String> displayPrices) {
		final Catalog catalog = mCatalogDataHome.getCatalog();
		// A sign-out closes the storage while the store may still be asked for prices; a late
		// answer then finds no catalog and has nothing to price.
		if (catalog == null) {
			return;
		}
		// Items without a SKU are skipped entirely, even if their original SKU has a display
		// price.
		List<Item> items = catalog.getAllItems();
		for (Item item : items) {
			String sku = item.getSku();
			if (sku == null) {
				continue;
			}
			
			// The item's localized Price object is changed in place and then saved. The provider
			// map is keyed by SKU, so each item looks up both its own SKU and its original SKU.
			if (displayPrices.containsKey(sku)) {
				Price localizedPrice = item.getLocalizedPrice();
				localizedPrice.setDisplayPrice(displayPrices.get(sku));
				mCatalogDataHome.updateLocalizedPriceFromPaymentSource(sku, localizedPrice);
			}
			
			// The original price is looked up by the original SKU but stored under the item's own
			// SKU.
			if (displayPrices.containsKey(item.getOriginalSku())) {
				Price localizedPrice = item.getOriginalLocalizedPrice();
				localizedPrice.setDisplayPrice(displayPrices.get(item.getOriginalSku()));
				mCatalogDataHome.updateOriginalPriceFromPaymentSource(sku, localizedPrice);
			}
		}
		// The cache is reloaded once, after all items, so it holds every stored price change.
		mInMemoryCache.setCatalog(mCatalogDataHome.getCatalog());
	}
	
	private String CheckSum(String stringToEncode) {
		// The key and the input are both encoded as UTF-8. The digest is turned into hex text, and
		// callers compare it against signatures while ignoring case.
		String key = EconomyConfiguration.sharedConfiguration().getClientReceiptKey();
		
		String result;
		try {
			// A new Mac is created per call, so concurrent checks share no Mac state.
			Mac mac = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), mac.getAlgorithm());
			mac.init(secret);
			
			byte[] digest = mac.doFinal(stringToEncode.getBytes("UTF-8"));
			result = HashCodeUtils.bytesToHex(digest);
		} catch (NoSuchAlgorithmException e) {
			EconomyLog.e(LOG_TAG, "Error encoding HMAC Secret, invalid algorithm 'HmacSHA256'", e);
			// Checked exceptions become IllegalStateException, so a failing HMAC setup throws out
			// of a signature check instead of making it return false.
			throw new IllegalStateException("Could not encode HMAC Secret", e);
		} catch (UnsupportedEncodingException e) {
			EconomyLog.e(LOG_TAG, "Error encoding HMAC Secret, UTF-8 not supported", e);
			throw new IllegalStateException("Could not encode HMAC Secret", e);
		} catch (InvalidKeyException e) {
			EconomyLog.e(LOG_TAG, "Error encoding HMAC Secret, invalid key", e);
			throw new IllegalStateException("Could not encode HMAC Secret", e);
		}
		return result;
		
	}
	
	public boolean addEventToQueue(TrackingEvent event)
	{
		return mEventTrackingDataHome.addEventToQueue(event);
	}
	
	public boolean updateEventInQueue(TrackingEvent event)
	{
		return mEventTrackingDataHome.updateEventInQueue(event);
	}

	/**
	 * Turns the queued payment-initiated event of the purchase into eventName, counting error on
	 * it and replacing its x data when xData is given. Returns false when no such event is queued.
	 */
	public boolean updateEventQueue(String error, String eventName, JSONObject xData, String purchaseId)
	{
		boolean updated = false;
		for (TrackingEvent event : getAllEvents()) {
			// Only PAYMENT_INITIATED purchase events whose purchase id matches are touched; every
			// other queued event is skipped.
			if (!(event instanceof PurchaseTrackingEvent)
					|| event.getEventName() != PurchaseTrackingEvent.PurchaseEventName.PAYMENT_INITIATED
					|| !((PurchaseTrackingEvent) event).getPurchaseId().equals(purchaseId)) {
				continue;
			}
			PurchaseTrackingEvent purchaseEvent = (PurchaseTrackingEvent) event;
			if (error != null) {
				// Errors are counted per error text: reporting the same error twice gives that
				// text a count of 2.
				HashMap<String, Integer> errors = purchaseEvent.getErrors() != null ? purchaseEvent.getErrors() : new HashMap<String, Integer>();
				Integer count = errors.get(error);
				errors.put(error, count == null ? 1 : count + 1);
				purchaseEvent.setErrors(errors);
			}
			if (xData != null) {
				purchaseEvent.setXData(xData);
			}
			ContentValues values = ModelConversionHelper.getContentValues(purchaseEvent);
			// The row is stored with eventName as its event_type, so the queued event takes on the
			// new name.
			values.put("event_type", eventName);
			// This writes straight to the event home's database. |= keeps the result true once any
			// matching row was updated, so every matching event is rewritten.
			updated |= mEventTrackingDataHome.mDatabase.update("event_queue", values, "event_identifier = ?",
					new String[] { purchaseEvent.getIdentifier() }) > 0;
		}
		return updated;
	}
	
	public List<TrackingEvent> getAllEvents()
	{
		return mEventTrackingDataHome.getAllEventsInQueue();
	}

	public List<TrackingEvent> getEvents()
	{
		return mEventTrackingDataHome.getEvents();
	}
	
	public boolean removeAllEvents(List<TrackingEvent> events)
	{
		return mEventTrackingDataHome.deleteEventsInQueue(events);
	}

	public Map<String, Long> getBalances() {
		return mUserAccountDataHome.getBalances();
	}

	public Map<String, Long> getBalancesFromRealSpend() {
		return mUserAccountDataHome.getBalancesFromRealSpend();
	}

	public Map<String, Integer> getInventory() {
		return mUserAccountDataHome.getInventory();
	}

	public Map<String, Date> getInventoryExpiries() {
		return mUserAccountDataHome.getInventoryExpiries();
	}
	
	public void removeAllFinishedVirtualTransactions() {
		mTransactionHistoryDataHome.removeAllFinishedVirtualTransactions();		
	}
	
	private JSONObject getJsonFromFile(String fileName) {
		JSONObject jsonObject = null;
		try {
			// Reads from the app's assets. The reader buffer of 8 characters only affects read
			// speed.
			AssetManager assetManager = mContext.getAssets();
			InputStream is = assetManager.open(fileName);

			BufferedReader reader = null;
		    // Lines are joined with newlines; JSON parsing ignores that whitespace.
		    reader = new BufferedReader( new InputStreamReader(is, "UTF-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		    String json = sb.toString();
			jsonObject = new JSONObject(json);
		} catch (IOException e) {
			// An IOException, such as an asset that is not packaged, is logged at info level. A
			// parse failure is logged as an error; both cases return null.
			EconomyLog.i(LOG_TAG, "Failed to load offline catalog data (it likely doesnt exist): " + e.getLocalizedMessage());
		} catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Failed to load offline catalog json: " + e.getLocalizedMessage());
		}
		
		return jsonObject;
	}
	
}
