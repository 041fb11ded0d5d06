/*
 * Runs the life of virtual-economy transactions through one shared instance. New transactions come
 * from EconomyTransactionPool and are held in mOngoingTransactions. When incurred, their records
 * move to mIncurredTransactionRecords, and commitIncurredTransactions turns those into PENDING
 * records in mTransactionQueue. sendTransactionsToServer sends the head of the queue to
 * RemoteService, either one record or a batch, and MoneyShot runs the callbacks, which verify
 * HMAC-SHA256 signatures, reconcile local adjustments, save player data and drop acknowledged
 * records. Temporary failures keep records queued; a permanent rejection purges every unfinished
 * record.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.localstorage.PlayerData;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Currency;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Item$Stereotype;
import com.meldelix.sdk.economy.model.Price;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.model.TransactionRecord.Status;
import com.meldelix.sdk.economy.model.VirtualPurchase;
import com.meldelix.sdk.economy.remoteservice.RemoteService;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton with a private constructor; callers reach it through getInstance.
 */
public class EconomyTransactionManager
{
	private static final String LOG_TAG = "EconomyTransactionManager";

	/**
	 * Guards mOngoingTransactions and mIncurredTransactionRecords. When mTransactionQueueLock is
	 * needed as well, this lock is taken first, as in hasTransactions and in
	 * commitIncurredTransactions, whose loop queues records while holding it.
	 */
	final Object mOngoingAndIncurredTransactionsLock = new Object();
	
	private static EconomyTransactionManager mInstance = null;

	/**
	 * Guards mTransactionQueue, mIsSendingTransaction and mPauseSendingTransactions, so a batch is
	 * chosen and the sending flag set in one atomic step.
	 */
	private final Object mTransactionQueueLock = new Object();
	/**
	 * Set when a batch is taken from the queue and cleared only by finishedSendingTransaction or
	 * finishedSendingTransactions. While it is true, sendTransactionsToServer returns at once, so
	 * at most one request is outstanding.
	 */
	private boolean mIsSendingTransaction = false;
	/**
	 * Only blocks new sends; records can still be added to the queue while paused, and they go out
	 * after unpauseSendingTransactions and a later send call.
	 */
	private boolean mPauseSendingTransactions = false;
	
	/**
	 * Largest number of records copied into one request; OverrideTransactionMaxBatchSize replaces
	 * it without any range check.
	 */
	private int mTransactionMaxBatchSize = 20;
	int mTransactionQueueSendTrigger = 5;
	
    /**
     * Open transactions keyed by their identifier; an entry leaves when the transaction is
     * incurred, discarded or committed.
     */
    private final Map<String, EconomyTransaction> mOngoingTransactions = new HashMap<String, EconomyTransaction>();
    /**
     * Incurred but uncommitted records keyed by identifier, filled from storage in start or by
     * transactionIncurred and drained into the queue by commitIncurredTransactions.
     */
    final Map<String, TransactionRecord> mIncurredTransactionRecords = new HashMap<String, TransactionRecord>();
	/**
	 * PENDING records in send order; addTransactionToQueue skips a record already present by
	 * equals, and a record leaves only after the server acknowledges it, a purge or clear.
	 */
	List<TransactionRecord> mTransactionQueue = new ArrayList<TransactionRecord>();
	
	
	private EconomyTransactionManager()
	{
	}

	/**
	 * Synchronized so that two threads making the first call still share one instance.
	 */
	public static synchronized EconomyTransactionManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new EconomyTransactionManager();
		}

		return mInstance;
	}
	
	/**
	 * Empties both maps and the queue, each under its own lock; local storage is untouched, and
	 * the sending and pause flags keep their current values.
	 */
	public void clear()
	{
		EconomyLog.w(LOG_TAG, "Transaction Manager clear");
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			mOngoingTransactions.clear();
			mIncurredTransactionRecords.clear();
		}
		
		synchronized(mTransactionQueueLock)
		{
			mTransactionQueue.clear();
		}
	}

	public void start()
	{
		// There should only be one of these on startup.  If the startup flow is being
		// run again without a full cleanup for some error case, use the preexisting
		// list of incurred transaction records as the authority.
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			// Returning here also skips the queueing of PENDING records below, so a repeated start
			// does not queue them a second time.
			if (mIncurredTransactionRecords.size() != 0)
			{
				// The list is no longer empty.
				// Do nothing.
				return;
			}
	
			// During startup, clear any finished virtual transactions.
			LocalStorage.getInstance().removeAllFinishedVirtualTransactions();
	
			// Only INCURRED records are reloaded into the map; PENDING ones are handled by the
			// loop below.
			for (TransactionRecord tr : LocalStorage.getInstance().getAllTransactionRecords(Status.INCURRED))
			{
				mIncurredTransactionRecords.put(tr.getTransactionIdentifier(), tr);
			}
		}
		
		// Queue up the pending transaction records.
        List<TransactionRecord> pendingRecords = LocalStorage.getInstance().getAllTransactionRecords(Status.PENDING);
        for (TransactionRecord tr : pendingRecords)
        {
			// Records for real-money purchases are never put in this queue, so
			// sendTransactionsToServer only sends virtual transactions.
			if (!tr.isRealPurchase())
				addTransactionToQueue(tr);
        }
	}
	
	public boolean hasTransactions()
	{
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			synchronized(mTransactionQueueLock)
			{
				// Both locks are held together so the two sizes are read at one moment, map lock
				// first.
				return mIncurredTransactionRecords.size() > 0 || mTransactionQueue.size() > 0;
			}
		}
	}

	/**
	 * Validates the item and currency, registers a pooled transaction, lets it build itself with
	 * the item's price in that currency, and returns its identifier. A quantity of 0 or less, or a
	 * stereotype other than PURCHASABLE or SUBSCRIPTION, throws IllegalArgumentException.
	 */
	public String purchaseVirtual(Item item, String currencyCode, int quantity, int checkpoint, int track)
	{
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity must be greater than zero");

		if ((item.getStereotype() != Item$Stereotype.PURCHASABLE) &&
			(item.getStereotype() != Item$Stereotype.SUBSCRIPTION))
		{
			throw new IllegalArgumentException("item's stereotype must be purchasable or subscription");
		}

		// Free items skip validation, so currencyCode may be null here, and getVirtualPrice is
		// still called with it.
		if (!item.isFree())
			validateCurrencyCode(currencyCode);

		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();

		// The transaction is registered before createVirtualTransaction runs, so it is already
		// findable by identifier while it is being built.
		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
		}
		
		transaction.createVirtualTransaction(item, item.getVirtualPrice(currencyCode), quantity, checkpoint, track);
		
		// The identifier is captured before recycle returns the object to the pool.
		String transactionId = transaction.getTransactionIdentifier();
		EconomyTransactionPool.recycle(transaction);
		return transactionId;
	}

	/**
	 * Same flow as purchaseVirtual for REWARD items, but no price is passed and no currency is
	 * involved.
	 */
	public String rewardVirtual(Item item, int quantity, int checkpoint, int track)
	{
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity must be greater than zero");

		if (item.getStereotype() != Item$Stereotype.REWARD)
			throw new IllegalArgumentException("item's stereotype must be reward");

		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		synchronized (mOngoingAndIncurredTransactionsLock)
		{
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
		}
		
		transaction.createVirtualTransaction(item, null, quantity, checkpoint, track);
		
		String transactionId = transaction.getTransactionIdentifier();
		EconomyTransactionPool.recycle(transaction);
		return transactionId;
	}

	/**
	 * Same flow for SPEND items: no price, and the stereotype check is the only item rule.
	 */
	public String spendVirtual(Item item, int quantity, int checkpoint, int track)
	{
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity must be greater than zero");

		if (item.getStereotype() != Item$Stereotype.SPEND)
			throw new IllegalArgumentException("item's stereotype must be spend");

		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
		}
		
		transaction.createVirtualTransaction(item, null, quantity, checkpoint, track);
		
		String transactionId = transaction.getTransactionIdentifier();
		EconomyTransactionPool.recycle(transaction);
		return transactionId;
	}

	/**
	 * Same flow for EXCHANGE items; the cost or yield comes from the item itself, since no price
	 * is passed.
	 */
	public String exchangeVirtual(Item item, int quantity, int checkpoint, int track)
	{
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity must be greater than zero");

		if (item.getStereotype() != Item$Stereotype.EXCHANGE)
			throw new IllegalArgumentException("item's stereotype must be exchange");

		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
		}
		
		transaction.createVirtualTransaction(item, null, quantity, checkpoint, track);
		
		String transactionId = transaction.getTransactionIdentifier();
		EconomyTransactionPool.recycle(transaction);
		return transactionId;
	}

	/**
	 * Unlike purchaseVirtual, the currency code is always validated, even for free items, and the
	 * item's stereotype is not checked; the receiver snid and zid go to the transaction.
	 */
	public String purchaseVirtualGift(Item item, String currencyCode, int quantity, int checkpoint, int track, Economy.Snid receiverSnid, String receiverZid)
	{
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity must be greater than zero");

		validateCurrencyCode(currencyCode);

		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		Price price = item.getVirtualPrice(currencyCode);

		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
		}
		
		transaction.purchaseVirtualGift(item, price, quantity, checkpoint, track, receiverSnid, receiverZid);
		
		String transactionId = transaction.getTransactionIdentifier();
		EconomyTransactionPool.recycle(transaction);
		return transactionId;
	}

	/**
	 * Answers whether the player can afford quantity units without recording anything. A scratch
	 * transaction is prepared, asked for checkBalance, and recycled without ever entering
	 * mOngoingTransactions.
	 */
	public boolean checkBalance(Item item, String currencyCode, int quantity)
	{
		// A quantity of one is acceptable, but not zero.
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity must be greater than zero");

		if (currencyCode == null)
		{
			// With no currency, REWARD items and free PURCHASABLE or SUBSCRIPTION items always
			// pass. SPEND and EXCHANGE fall through to a real check, and any other stereotype
			// throws.
			if (item.getStereotype() == Item$Stereotype.REWARD ||
				((item.getStereotype() == Item$Stereotype.PURCHASABLE ||
				 item.getStereotype() == Item$Stereotype.SUBSCRIPTION) && item.isFree()))
			{
				// Balance cannot be checked for reward items or free
				// items, so it will pass.
				return true;
			}
			else if (item.getStereotype() != Item$Stereotype.SPEND &&
					 item.getStereotype() != Item$Stereotype.EXCHANGE)
			{
				throw new IllegalArgumentException("Check balance expected an item with stereotype Spend or Exchange");
			}
		}
		else
		{
			validateCurrencyCode(currencyCode);
		}

		// If it's a purchasable item, then check the currency code.
		// If the item has an empty price list, the currency code could be null.
		if (currencyCode != null && 
			item.getStereotype() != Item$Stereotype.PURCHASABLE && 
			item.getStereotype() != Item$Stereotype.SUBSCRIPTION)
		{
			currencyCode = null;
		}

		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		
		// For a PURCHASABLE item called with a valid code, price is that currency's price;
		// otherwise null.
		Price price = currencyCode != null ? item.getVirtualPrice(currencyCode) : null;
		
		// Use checkpoint = -1 and track = -1 as these won't get persisted anyway.
		transaction.prepareVirtualTransaction(item, price, quantity, -1, -1);

		// If there is enough balance to buy this item, you're good to go.
		boolean hasBalance = transaction.checkBalance();

		// Recycled straight away because the prepared transaction was never registered.
		EconomyTransactionPool.recycle(transaction);
		
		return hasBalance;
	}

	/**
	 * Opens a transfer transaction for the given recipient and returns the object itself rather
	 * than an identifier; callers then use the identifier-based methods below until it is
	 * committed, incurred or discarded.
	 */
	public EconomyTransaction beginTransferTransaction(String idempotentId, int checkpoint, int track, Economy.Snid recipientSnid, String recipientZid)
	{
		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		transaction.beginTransaction(null, idempotentId, checkpoint, track, recipientSnid, recipientZid, true, false);
		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
			return transaction;
		}
	}

	/**
	 * Opens a plain transaction: no recipient, transfer flag false, set flag false.
	 */
	public EconomyTransaction beginTransaction(String idempotentId, int checkpoint, int track)
	{
		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		transaction.beginTransaction(null, idempotentId, checkpoint, track, null, null, false, false);
		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
			return transaction;
		}
	}

	/**
	 * Same as beginTransaction but with the last flag true, which is what marks it a set
	 * transaction.
	 */
	public EconomyTransaction beginSetTransaction(String idempotentId, int checkpoint, int track)
	{
		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction();
		transaction.beginTransaction(null, idempotentId, checkpoint, track, null, null, false, true);
		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
			return transaction;
		}
	}

	/**
	 * Variant that takes the pooled transaction from a description identifier; otherwise identical
	 * to the plain beginTransaction.
	 */
	public EconomyTransaction beginTransaction(String transactionDescriptionId, String idempotentId, int checkpoint, int track)
	{
		EconomyTransaction transaction = EconomyTransactionPool.newEconomyTransaction(transactionDescriptionId);
		transaction.beginTransaction(null, idempotentId, checkpoint, track, null, null, false, false);
		synchronized (mOngoingAndIncurredTransactionsLock) {
			mOngoingTransactions.put(transaction.getTransactionIdentifier(), transaction);
			return transaction;
		}
	}

	/**
	 * Each identifier-based method below follows the same pattern: throwIfInvalidId rejects
	 * unknown or already finished identifiers, the transaction is fetched under the map lock, and
	 * the operation runs outside the lock.
	 */
	public void grantVirtualCurrency(String transactionIdentifier, String currencyCode, long amount)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.grantVirtualCurrency(currencyCode, amount);
	}

	/**
	 * Reduces the given currency by amount on the open transaction.
	 */
	public void reduceVirtualCurrency(String transactionIdentifier, String currencyCode, long amount)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.reduceVirtualCurrency(currencyCode, amount);
	}

	/**
	 * Moves currency to the recipient set in beginTransferTransaction.
	 */
	public void transferVirtualCurrency(String transactionIdentifier, String currencyCode, long amount)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.transferCurrency(currencyCode, amount);
	}

	/**
	 * Adds quantity units of good code to the open transaction.
	 */
	public void grantGood(String transactionIdentifier, String code, int quantity)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.grantGood(code, quantity);
	}

	/**
	 * Grants good code for duration instead of a count; the duration is sent later as
	 * expiry_seconds.
	 */
	public void grantGoodForDuration(String transactionIdentifier, String code, long duration)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.grantGoodForDuration(code, duration);
	}

	/**
	 * Removes quantity units of good code on the open transaction.
	 */
	public void removeGood(String transactionIdentifier, String code, int quantity)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.removeGood(code, quantity);
	}

	/**
	 * Moves quantity units of good code to the transfer recipient.
	 */
	public void transferGood(String transactionIdentifier, String code, int quantity)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.transferGood(code, quantity);
	}

	/**
	 * Balance check on an open transaction; unlike the item overload it leaves the transaction
	 * registered.
	 */
	public boolean checkBalance(String transactionIdentifier)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		return transaction.checkBalance();
	}

	/**
	 * Delegates to the transaction, whose completion is reported back through
	 * transactionCommitted.
	 */
	public void commitTransaction(String transactionIdentifier)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.commitTransaction();
	}

	/**
	 * Delegates to the transaction; transactionIncurred is the path that moves its record into
	 * mIncurredTransactionRecords.
	 */
	public void incurTransaction(String transactionIdentifier)
	{
		throwIfInvalidId(transactionIdentifier);
		EconomyTransaction transaction;
		synchronized (mOngoingAndIncurredTransactionsLock) {
			transaction = mOngoingTransactions.get(transactionIdentifier);
		}
		transaction.incurTransaction();
	}
	
	/**
	 * Turns every incurred record into a PENDING one stamped with the given checkpoint, persists
	 * and queues it, then tries to send. The optional log event is written on the calling thread
	 * before the work starts.
	 */
	public void commitIncurredTransactions(final int checkpoint, final boolean doLog)
	{
		if (doLog)
		{
			EconomyTrackHelper.logVirtualTransactionInitiated(EconomyTrackHelper.VirtualTransactionType.GENERAL);
		}
		
		// The storage writes and the network send run on a new thread, so the caller returns
		// before any record is saved or sent.
		new Thread(new Runnable() {
			public void run() {
				// Finish up 
				synchronized(mOngoingAndIncurredTransactionsLock)
				{
					for (TransactionRecord tr : mIncurredTransactionRecords.values())
					{
						tr.setCheckpoint(checkpoint);
						tr.setStatus(Status.PENDING);
						
						// Saved as PENDING before queueing, so a later start can reload it from
						// storage if the process stops before the server answers.
						LocalStorage.getInstance().saveTransactionRecord(tr);
						
						// Now this thing is incurred but not committed so it
						// goes into the queue.
						addTransactionToQueue(tr);
					}
					
					// Clearing inside the same lock means no record is both incurred and queued
					// for another thread to see.
					mIncurredTransactionRecords.clear();
				}
				
				// Called outside the map lock; sendTransactionsToServer takes only the queue lock.
				sendTransactionsToServer();
			}
		}).start();
	}

	/**
	 * True only while the identifier is in mOngoingTransactions; incurred or queued records do not
	 * count.
	 */
	public boolean hasActiveTransaction(String transactionIdentifier)
	{
		synchronized (mOngoingAndIncurredTransactionsLock)
		{
			return mOngoingTransactions.containsKey(transactionIdentifier);
		}
	}

	/**
	 * No range check: a value at or below zero leaves the batch copied in sendTransactionsToServer
	 * empty.
	 */
	public void OverrideTransactionMaxBatchSize(int batchSize)
	{
		mTransactionMaxBatchSize = batchSize;
	}
	
	/**
	 * Replaces the stored trigger value without any range check.
	 */
	public void OverrideTransactionQueueSendTrigger(int triggerSize)
	{
		mTransactionQueueSendTrigger = triggerSize;
	}
	
	/////////////////////////////////////////////////
	//  PRIVATE IMPLEMENTATION
	/////////////////////////////////////////////////

	private void throwIfInvalidId(String transactionIdentifier)
	{
		// Throws for identifiers not in mOngoingTransactions, which covers null, unknown and
		// already committed, incurred or discarded ones.
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			if (!mOngoingTransactions.containsKey(transactionIdentifier))
	        {
	            throw new IllegalArgumentException("No ongoing transaction found with id " + transactionIdentifier + ". Did you already commit it?");
	        }
		}
	}
	
	/**
	 * Moves a transaction out of the ongoing map and stores its record as incurred; an unknown
	 * identifier is ignored.
	 */
	void transactionIncurred(String transactionIdentifier)
	{
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			EconomyTransaction transaction = mOngoingTransactions.remove(transactionIdentifier);
			
			if (transaction != null)
			{
				mIncurredTransactionRecords.put(transactionIdentifier, transaction.getTransactionRecord());
				EconomyTransactionPool.recycle(transaction);
			}
		}
	}
	
	/**
	 * Drops an open transaction without keeping any record; unknown identifiers are ignored.
	 */
	void transactionDiscarded(String transactionIdentifier)
	{
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			EconomyTransaction transaction = mOngoingTransactions.remove(transactionIdentifier);
			
			if (transaction != null)
			{
				EconomyTransactionPool.recycle(transaction);
			}
		}
	}

	/**
	 * Removes the identifier from both maps, since a commit may come either before or after the
	 * transaction was incurred.
	 */
	void transactionCommitted(String transactionIdentifier)
	{
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			EconomyTransaction ect = mOngoingTransactions.remove(transactionIdentifier);
			mIncurredTransactionRecords.remove(transactionIdentifier);
			
			if (ect != null)
			{
				EconomyTransactionPool.recycle(ect);
			}
		}
	}
	
	// Updates the track for all transactions that were incurred 
	// with a checkpoint less or equal than the given checkpoint.
	void updateIncurredTransactionsTrack(int newTrack, int checkpoint)
	{
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			for (TransactionRecord tx : mIncurredTransactionRecords.values())
			{
				// With checkpoint 5, records at checkpoints 3 and 5 get newTrack, while a record
				// at 6 keeps its track. Queued PENDING records are not touched.
				if (tx.getCheckpoint() <= checkpoint)
				{
					tx.setTrack(newTrack);
				}
			}	
		}
	}
	
	void addTransactionToQueue(TransactionRecord transactionRecord)
	{
		synchronized(mTransactionQueueLock)
		{
			// contains compares with equals, so queueing the same record again, as start and
			// commitIncurredTransactions might, has no effect.
			if (!mTransactionQueue.contains(transactionRecord))
			{
				mTransactionQueue.add(transactionRecord);
			}
		}
	}
		
	/**
	 * Takes up to mTransactionMaxBatchSize records from the head of the queue and posts them. A
	 * single record, or batching turned off, uses the single-record endpoint. Responses are
	 * handled on the MoneyShot thread, and each success path ends by calling this method again to
	 * drain the rest.
	 */
	void sendTransactionsToServer()
	{
		// A game that suppresses virtual transactions never sends; records stay queued and in
		// storage.
		if (EconomyConfiguration.sharedConfiguration().getGameConfig().getSuppressVirtualTransactions())
		{
			// The game has opted to suppress the sending of virtual goods transactions to the server.
			return;
		}
		
		List<TransactionRecord> transactions = null;
		synchronized(mTransactionQueueLock)
		{
			// A request is already outstanding; its completion handler calls this method again.
			if (mIsSendingTransaction)
				return;
			
			if (mPauseSendingTransactions)
			{
				EconomyLog.i(LOG_TAG, "transaction sending is paused (" + mTransactionQueue.size() + ")");
				return;
			}
			
			EconomyLog.i(LOG_TAG, "Sending transactions to server (" + mTransactionQueue.size() + ")");
			
			// Don't send any transactions before startup has finished.
			if (EconomyManager.getSharedManager().getServerZid() == null)
			{
				EconomyLog.i(LOG_TAG, "Have not started yet.  Try to start up again");
				EconomyManager.getSharedManager().retryStartup(null);
				// Do not send the transaction successful callback.
				return;
			}
			
			// This check comes after the startup check, so an empty queue can still trigger a
			// startup retry.
			if (mTransactionQueue.size() == 0)
				return;
			
			// Set inside the same lock as the emptiness check, so two callers cannot both start a
			// send.
			mIsSendingTransaction = true;
			
			// The batch is a copy of the head of the queue, so the queue may change while the
			// batch is still being read. The batch holds at most
			// mTransactionMaxBatchSize records; with 30 queued and a limit of 20, the first 20 are
			// sent.
			transactions = new ArrayList<TransactionRecord>(mTransactionQueue.subList(0, mTransactionQueue.size() > mTransactionMaxBatchSize ? mTransactionMaxBatchSize : mTransactionQueue.size()));
		}

		// A single-record batch always takes the single path. With batching off, only the first
		// record goes out per round, and the next is sent after that one succeeds.
		if (transactions.size() != 1 &&
			EconomyConfiguration.sharedConfiguration().getGameConfig().batchVirtualTransactions())
		{
			// Keyed by identifier so each entry in the server's response can be matched to the
			// record that was sent, whatever the queue holds by then.
			final Map<String, TransactionRecord> transactionsBackups = new HashMap<String, TransactionRecord>();
			// The first record stands for the whole batch in failure handling and warning
			// callbacks.
			final TransactionRecord tr = transactions.get(0);

			// It is possible for the response to come back and the list transactions to no longer be a queued list
			// So make a quick copy of the transactions.
			for (TransactionRecord transaction : transactions)
			{
				transactionsBackups.put(transaction.getTransactionIdentifier(), transaction);
			}

			final List<TransactionRecord> finalTransactionBackup = new ArrayList<TransactionRecord>(transactions);

			final JSONArray multiPost = new JSONArray();
			for (TransactionRecord transaction : finalTransactionBackup)
			{
				final JSONObject transactionRecordJSON = getTransactionRecordAsJSONObject(transaction);
				multiPost.put(transactionRecordJSON);
			}
			
			RemoteService.getInstance().createVirtualTransactions(multiPost, new RemoteService.VirtualTransactionsCallback()
			{
				@Override
				public void onCallback(final Response response)
				{
					MoneyShot.getInstance().dispatch(new MoneyShotMail()
					{
						// This function will be run on the message handler thread.
						@Override
						public void run()
						{
							// A failed batch request leaves every record queued and clears the
							// sending flag without sending again.
							if (response.getErrorCode() != Response.kErrorCodeNone)
							{
								finishedSendingTransaction(tr, false);
								processTransactionErrorResponse(response.getErrorCode(), response.getErrorMessage(), response.getCause(), tr);
							}
							else
							{
								// processMultipleTransactionResponse itself clears the sending
								// flag and decides whether to send again.
								processMultipleTransactionResponse(response.getData(), tr, transactionsBackups);
							}
						}
					});
				}
			});
		}
		else
		{
			// Only one transaction in the queue so send it as is
			final TransactionRecord tr = transactions.get(0);
			// With batching off, this handles only the head record even when the batch holds
			// several.
			final JSONObject transactionRecordJSON = getTransactionRecordAsJSONObject(tr);

			RemoteService.getInstance().createVirtualTransaction(transactionRecordJSON, new RemoteService.VirtualTransactionCallback()
			{	
				@Override
				public void onCallback(final Response response)
				{
					// Run this code on the message handling thread because it handles new transactions
					// being created from within it.
					MoneyShot.getInstance().dispatch(new MoneyShotMail()
					{
						// This function will be run on the message handler thread.
						@Override
						public void run()
						{
							// Failure keeps the record queued; finishedSendingTransaction with
							// false does not schedule another send.
							if (response.getErrorCode() != Response.kErrorCodeNone)
							{
								finishedSendingTransaction(tr, false);
								processTransactionErrorResponse(response.getErrorCode(), response.getErrorMessage(), response.getData(), tr);
								return;
							}
							
							// true only when the response passed verification; only then is the
							// record dropped from the queue and sending continued.
							boolean updatedBalance = processTransactionResponse(response.getData(), response.getData(), tr);
							finishedSendingTransaction(tr, updatedBalance);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Ends a single-record send: on success the record leaves the queue and the next send starts,
	 * on failure only the sending flag is cleared. The record stays at the head and goes out again
	 * on the next send call.
	 */
	public void finishedSendingTransaction(TransactionRecord transactionRecord, boolean updateTransactionSuccessful)
	{
		if (updateTransactionSuccessful)
		{
			synchronized(mTransactionQueueLock)
			{
				mTransactionQueue.remove(transactionRecord);
			}
		}

		// There are no success callbacks in this path for non-real-money purchases/sales.
		synchronized(mTransactionQueueLock)
		{
			mIsSendingTransaction = false;
		}
		
		if (updateTransactionSuccessful)
		{
			sendTransactionsToServer();
		}
	}

	/**
	 * Ends a batch: removes the records that succeeded, clears the sending flag, then notifies the
	 * listener once per record. It does not send again; the caller decides that.
	 */
	public void finishedSendingTransactions(List<TransactionRecord> transactionRecords)
	{
		synchronized(mTransactionQueueLock)
		{
			for (TransactionRecord tr : transactionRecords)
			{
				mTransactionQueue.remove(tr);
			}
		}

		synchronized(mTransactionQueueLock)
		{
			mIsSendingTransaction = false;
		}

		processSuccessfulTransactions(transactionRecords);
	}

	/**
	 * Throws IllegalArgumentException when the code is null or the in-memory cache has no currency
	 * with that code.
	 */
	void validateCurrencyCode(String currencyCode)
	{
		if (currencyCode == null || LocalStorage.getInstance().getInMemoryCache().getCurrency(currencyCode) == null)
		{
			throw new IllegalArgumentException("Invalid currency code: " + currencyCode);
		}
	}
	
	/**
	 * Builds the request body for one record: identifier, ISO 8601 time, either purchase fields or
	 * adjustments with a reason, the stored receipt and, when set, receiver and routing fields. A
	 * JSONException is rethrown as IllegalStateException.
	 */
	private JSONObject getTransactionRecordAsJSONObject(TransactionRecord tr)
	{
		final JSONObject jsonObject = new JSONObject();

		String transactionId;
		String dateString;

		try
		{
			transactionId = tr.getTransactionIdentifier();
			dateString = DateUtils.dateToISO8601(tr.getDate());

			jsonObject.put("transaction_identifier", transactionId);
			jsonObject.put("occurred_at", dateString);

			// Gifts and purchases are described by the item bought; all other records by their raw
			// currency and good adjustments.
			if (tr.isGift() || tr.isPurchase())
			{
				addPurchaseToJSONObject(tr, jsonObject);
			}
			else
			{
				addAdjustmentsToJSONObject(tr, jsonObject);
				jsonObject.put("reason", tr.getReason());
			}

			// The receipt was computed earlier and stored on the record; see
			// getEconomyDigestForVirtualTransaction.
			jsonObject.put("virtual_transaction_receipt", tr.getEconomyDigest());

			if (tr.getReceiverSnid() != null)
			{
				jsonObject.put("receiver_snid", tr.getReceiverSnid().toString());
			}
			if (tr.getReceiverZid() != null)
			{
				jsonObject.put("receiver_zid", tr.getReceiverZid());
			}
			// A negative checkpoint or track, such as the -1 used by the balance check, is left
			// out of the body.
			if (tr.getCheckpoint() >= 0)
			{
				jsonObject.put("checkpoint", tr.getCheckpoint());
			}
			if (tr.getTrack() >= 0)
			{
				jsonObject.put("track", tr.getTrack());
			}
		}
		catch (JSONException e)
		{
			EconomyLog.e(LOG_TAG, "Unable to serialize transaction create request for " + tr.getTransactionIdentifier(), e);
			throw new IllegalStateException("Could not create JSON object", e);
		}

		return jsonObject;
	}

	/**
	 * Adds sku, variant and quantity, then either the ordinal of the price currency or, for a
	 * priced-nothing item, the free flag.
	 */
	private void addPurchaseToJSONObject(TransactionRecord transactionRecord, JSONObject jsonObject) throws JSONException
	{
		// The cast assumes every record reaching this path carries a VirtualPurchase.
		final VirtualPurchase vp = (VirtualPurchase) transactionRecord.getPurchase();

		jsonObject.put("processor_sku", vp.getItemSku());
		jsonObject.put("variant_code", vp.getItemVariantCode());
		jsonObject.put("quantity", vp.getQuantity());
		if (vp.getItemPrice() != null)
		{
			final int vcOrdinal = LocalStorage.getInstance().getInMemoryCache().getCurrencyOrdinal(vp.getItemPrice().getCurrencyCode());
			jsonObject.put("virtual_currency_price_ordinal", vcOrdinal);
		}
		else
		{
			// Only items that are purchasable in the catalog are sent as free.
			final Item item = EconomyManager.getSharedManager().getCatalog().getItemBySkuAndVariantCode(vp.getItemSku(), vp.getItemVariantCode());
			// The free flag is the string "true", and only items the catalog lists as PURCHASABLE
			// get it; a free SUBSCRIPTION item sends neither a price nor the flag.
			if ((item != null) && item.getStereotype().equals(Item$Stereotype.PURCHASABLE))
			{
				jsonObject.put("free", "true");
			}
		}
	}

	/** Add the adjustments to the passed in JSONObject and return the receipt delta to the caller. */
	private String addAdjustmentsToJSONObject(TransactionRecord tr, JSONObject jsonObject) throws JSONException
	{
		// Currency adjustments are summed per currency ordinal in a JSONArray. With three
		// currencies and records of +5 and -2 on ordinal 2, the array becomes [null, null, 3]
		// after the loop and [0, 0, 3] after padding.
		final JSONArray currencyAdjustments = new JSONArray();
		final int currencyCount = LocalStorage.getInstance().getInMemoryCache().getCurrencies().size();
		for (AccountAdjustmentRecord aar : tr.getAdjustmentRecords())
		{
			if (!aar.isCurrencyAdjustment())
				continue;

			int currencyOrdinal = LocalStorage.getInstance().getInMemoryCache().getCurrencyOrdinal(aar.getCode());
			// optLong returns 0 for a slot that is empty or still null, so the first adjustment to
			// a currency starts from zero.
			long previousAmount = currencyAdjustments.optLong(currencyOrdinal, 0);
			long c2 = aar.getAmountPlusOrMinus();
			long newAmount = previousAmount + c2;
			currencyAdjustments.put(currencyOrdinal, newAmount);
		}

		// We need to add missing currencies as 0s to be able to generate the receipt

		for (int i = 0; i < currencyCount; i++)
		{
			// put at an index past the end pads the gap with nulls, so both unreached slots and
			// slots past the last ordinal are set to 0 here.
			if (i >= currencyAdjustments.length() || currencyAdjustments.isNull(i))
			{
				currencyAdjustments.put(i, 0);
			}
		}

		// Create the receipt delta (the currencies separated by commas)

		StringBuilder deltaBuilder = new StringBuilder();
		// Stripping the brackets from "[0,0,3]" gives the currency part "0,0,3", followed by the
		// "---" separator.
		deltaBuilder.append(currencyAdjustments.toString().replaceAll("[\\[\\]]", ""));
		deltaBuilder.append("---");

		// good adjustments
		final JSONArray goodAdjustments = new JSONArray();

		// computing objects of goods we have to send on the wire as good adjustments and strings as good deltas
		Map<String, AccountAdjustmentRecord> goodAdjustmentsMap = new HashMap<String, AccountAdjustmentRecord>();
		for (AccountAdjustmentRecord aar : tr.getAdjustmentRecords())
		{
			if (aar.isGoodAdjustment())
			{
				String code = aar.getCode();
				// Keyed by code, so a later good record for the same code replaces an earlier one,
				// and only one entry per code is sent.
				goodAdjustmentsMap.put(code, aar);
			}
		}

		boolean firstGood = true;
		// Goods follow the HashMap's iteration order, which also sets their order in the receipt
		// delta.
		for (String code : goodAdjustmentsMap.keySet())
		{
			JSONObject goodObject = new JSONObject();
			long amount = goodAdjustmentsMap.get(code).getAmountPlusOrMinus();
			long expiry = goodAdjustmentsMap.get(code).getDuration();
			goodObject.put("qty", amount);
			goodObject.put("expiry_seconds", expiry);
			JSONObject mainObject = new JSONObject();
			mainObject.put(code, goodObject);
			goodAdjustments.put(mainObject);

			// A good with no expiry contributes its quantity, so sword with qty 1 adds "sword,1";
			// one with expiry 3600 adds "sword,3600". A full delta might read "0,0,3---sword,1".
			long valueForCurrency = expiry <= 0 ? amount : expiry;
			if (!firstGood)
			{
				deltaBuilder.append(",");
			}
			deltaBuilder.append(code).append(",").append(valueForCurrency);
			firstGood = false;
		}

		// A null target only computes the delta; getEconomyDigestForVirtualTransaction calls it
		// this way.
		if (jsonObject != null) {
			jsonObject.put("virtual_currency_adjustments", currencyAdjustments);
			jsonObject.put("good_adjustments", goodAdjustments);
		}
		// return the receipt delta
		return deltaBuilder.toString();
	}
	
	/**
	 * Computes the receipt stored on a record. Purchases and gifts sign identifier, date and sku;
	 * other records sign identifier, date and the adjustment delta.
	 */
	public String getEconomyDigestForVirtualTransaction(TransactionRecord tr)
	{
		if (tr.isGift() || tr.isPurchase())
		{
			return getEconomyDigestForVirtualTransactionWithItem(tr);
		}
		else
		{
			try
			{
				// Called with a null JSON object, so only the delta string is produced; a
				// JSONException becomes an unchecked RuntimeException.
				final String delta = addAdjustmentsToJSONObject(tr, null);
				return getEconomyDigestForVirtualTransactionWithoutItem(tr, delta);
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	private String getEconomyDigestForVirtualTransactionWithItem(TransactionRecord tr)
	{	
		// Example payload: identifier, "---", the ISO 8601 date, "---", then the sku.
		String data = tr.getTransactionIdentifier() + "---" + DateUtils.dateToISO8601(tr.getDate()) + "---" + tr.getPurchase().getItemSku();
		return encodeReceipt(data);
	}

	private String getEconomyDigestForVirtualTransactionWithoutItem(TransactionRecord tr, String delta)
	{
		final String data = tr.getTransactionIdentifier() + "---" + DateUtils.dateToISO8601(tr.getDate()) + "---" + delta;

		return encodeReceipt(data);
	}


	/**
	 * Returns the hex HMAC-SHA256 of data under the configured client receipt key, using UTF-8
	 * bytes for both key and data. Each checked exception is logged and rethrown as
	 * IllegalStateException.
	 */
	private String encodeReceipt(String data)
	{
		final String key = EconomyConfiguration.sharedConfiguration().getClientReceiptKey();
		final String algorithm;
		try
		{
			algorithm = "HmacSHA256";
			final Mac sha256 = Mac.getInstance(algorithm);
			// The key spec takes its algorithm name from the Mac instance, so both always match.
			final SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), sha256.getAlgorithm());
			sha256.init(secretKey);

			final byte[] result = sha256.doFinal(data.getBytes("UTF-8"));
			return HashCodeUtils.bytesToHex(result);
		}
		catch (NoSuchAlgorithmException e)
		{
			EconomyLog.e(LOG_TAG, "Error encoding HMAC Secret, invalid algorithm 'HmacSHA256'", e);
			throw new IllegalStateException("Could not encode HMAC Secret", e);
		}
		catch (UnsupportedEncodingException e)
		{
			EconomyLog.e(LOG_TAG, "Error encoding HMAC Secret, UTF-8 not supported", e);
			throw new IllegalStateException("Could not encode HMAC Secret", e);
		}
		catch (InvalidKeyException e)
		{
			EconomyLog.e(LOG_TAG, "Error encoding HMAC Secret, invalid key", e);
			throw new IllegalStateException("Could not encode HMAC Secret", e);
		}
	}

	/* Verify that the adjustments sent by the server and the adjustments we applied locally match.
	 * 
	 */
	private void auditLocalAdjustments(TransactionRecord transactionRecord, JSONObject transaction)
	{
		// Rebuild list of adjustments from the server response.
		final List<AccountAdjustmentRecord> serverAdjustmentRecords = Item.parseAdjustments(
				transaction.optJSONArray("virtual_currency_adjustments"),
				transaction.optJSONArray("good_adjustments"),
				transaction.optJSONArray("good_adjustment_expiries"));

		// Get list of adjustments applied locally.
		final List<AccountAdjustmentRecord> localAdjustmentRecords = transactionRecord.getAdjustmentRecords();

		// Server adjustments are rebuilt from the response, including good expiries, and compared
		// with the record's local list; equal pairs are cancelled by removeMatches before the
		// remainders are acted on.
		EconomyLog.d(LOG_TAG, "Auditing adjustments (SERVER TRANS ID): " + transaction.optString("transaction_identifier"));
		EconomyLog.d(LOG_TAG, "Auditing adjustments (LOCAL TRANS ID): "  + transactionRecord.getTransactionIdentifier());
		EconomyLog.d(LOG_TAG, "Auditing adjustments (SERVER): " + serverAdjustmentRecords);
		EconomyLog.d(LOG_TAG, "Auditing adjustments (LOCAL): " + localAdjustmentRecords);

		// Remove all common adjustments.
		removeMatches(serverAdjustmentRecords, localAdjustmentRecords);
		
		// Reverse any adjustments that did not come from the server response.
		for (AccountAdjustmentRecord incompatibleAdjustment : localAdjustmentRecords)
		{
			// A local adjustment the server never reported is undone: its inverse is recorded on
			// the transaction, applied to storage and fed to the in-memory cache, in that order.
			EconomyLog.e(LOG_TAG, "Found adjustment mismatch during transaction, revoking " + incompatibleAdjustment);
			LocalStorage.getInstance().addAdjustmentToTransaction(incompatibleAdjustment.getInverse(), transactionRecord.getTransactionIdentifier());
			LocalStorage.getInstance().applyAccountAdjustmentRecord(incompatibleAdjustment.getInverse());
			LocalStorage.getInstance().getInMemoryCache().processAccountAdjustmentRecord(incompatibleAdjustment.getInverse(), transactionRecord);
		}

		// Grant any adjustments that the server included in its response.
		for (AccountAdjustmentRecord serverAdjustment : serverAdjustmentRecords)
		{
			// A server adjustment missing locally is granted through the same three steps, so
			// storage and cache end up matching the server. Example: local sword +1 against server
			// sword +2 revokes +1 and grants +2.
			EconomyLog.e(LOG_TAG, "Found adjustment mismatch during transaction, granting " + serverAdjustment);
			LocalStorage.getInstance().addAdjustmentToTransaction(serverAdjustment, transactionRecord.getTransactionIdentifier());
			LocalStorage.getInstance().applyAccountAdjustmentRecord(serverAdjustment);
			LocalStorage.getInstance().getInMemoryCache().processAccountAdjustmentRecord(serverAdjustment, transactionRecord);
		}

		// Logs once per transaction that needed any correction, whatever the count.
		if ((localAdjustmentRecords.size() > 0) || (serverAdjustmentRecords.size() > 0))
		{
			EconomyTrackHelper.logAfterVirtualTransactionAdjustmentNeeded();
		}
	}

	/**
	 * Cancels equal pairs from both lists in place. Each server record removes at most one local
	 * record, thanks to the break, so two equal server entries need two equal local ones to
	 * disappear.
	 */
	private void removeMatches(List<AccountAdjustmentRecord> serverAdjustmentRecords, List<AccountAdjustmentRecord> localAdjustmentRecords)
	{
		// Walking the server list backwards means removing serverIndex does not shift the entries
		// still to be visited.
		for (int serverIndex = serverAdjustmentRecords.size() - 1; serverIndex >=0; serverIndex--)
		{
			for (int localIndex = 0; localIndex < localAdjustmentRecords.size(); localIndex++)
			{
				if (EqualsUtils.areEqual(serverAdjustmentRecords.get(serverIndex), localAdjustmentRecords.get(localIndex)))
				{
					serverAdjustmentRecords.remove(serverIndex);
					localAdjustmentRecords.remove(localIndex);
					break;
				}
			}
		}
	}

	/**
	 * Deletes from storage every incurred record, every queued record and the extra records given,
	 * then empties the incurred map and the queue. Ongoing transactions are left alone.
	 */
	private void purgeUnfinishedTransactions(List<TransactionRecord> additionalTransactionRecords)
	{
		List<TransactionRecord> validTransactionRecords = new ArrayList<TransactionRecord>();
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			validTransactionRecords.addAll(mIncurredTransactionRecords.values());
		}
		synchronized(mTransactionQueueLock)
		{
			validTransactionRecords.addAll(mTransactionQueue);
		}
		
		// The extra list holds records, such as a rejected one, that may already be missing from
		// both collections.
		validTransactionRecords.addAll(additionalTransactionRecords);
		for (TransactionRecord invalidTransactionRecord : validTransactionRecords)
		{
			LocalStorage.getInstance().deleteTransactionRecord(invalidTransactionRecord.getTransactionIdentifier());
		}

		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			mIncurredTransactionRecords.clear();
		}
		
		synchronized(mTransactionQueueLock)
		{
			mTransactionQueue.clear();
		}
	}

	final void processTransactionErrorResponse(int errorCode, String errorMessage, JSONObject errorData, TransactionRecord transactionRecord)
	{
		// Any code other than the server's rejection code counts as temporary; the record stays
		// queued and is retried on a later send.
		final boolean isTemporaryFailure = errorCode != RemoteService.getServerRejectedRequestCode();

		if (isTemporaryFailure)
		{
			processTemporaryTransactionFailure(transactionRecord, errorMessage);
		}
		else
		{
			// A rejection carries the server's player data. It is saved only when its signatures
			// check out, and in either case the purge below follows.
			final JSONObject player = errorData.optJSONObject("player");
			PlayerData playerData = LocalStorage.getInstance().parsePlayerData(player);
			if (!LocalStorage.getInstance().checkPlayerDataSignatures(playerData))
			{
				EconomyTrackHelper.logSignatureError("playerData");
				// Bad signature.  Don't save it.
			}
			else
			{
				// Save the player data received from the server.
				LocalStorage.getInstance().setPlayerData(playerData);
			}
			
			// A permanent failure purges the unfinished transactions.
			processPermanentTransactionFailure(transactionRecord, errorMessage);
		}
	}

	/**
	 * Walks the server's per-transaction results in order. Leading successes are collected; the
	 * first failure, or a failed verification, ends the walk. A permanent failure purges, and a
	 * temporary one or failed check keeps the rest queued. Player data is saved, the listener
	 * hears about each success, and a further send follows only when every entry was handled.
	 */
	final void processMultipleTransactionResponse(JSONObject data, TransactionRecord originalTransactionRecord, Map<String, TransactionRecord> transactionRecordBackups)
	{
		final PlayerData playerData;

		final JSONObject player = data.optJSONObject("player");
		playerData = LocalStorage.getInstance().parsePlayerData(player);
		// A bad signature on player data treats the whole batch as a temporary failure, so nothing
		// is saved and every record stays queued.
		if (!LocalStorage.getInstance().checkPlayerDataSignatures(playerData))
		{
			EconomyTrackHelper.logSignatureError("playerData");
			// Bad signature.  Don't save it.  Just return.
			finishedSendingTransaction(originalTransactionRecord, false);
			processTemporaryTransactionFailure(originalTransactionRecord, "Invalid signature on player data");
			return;
		}
		
		// An absent array is handled the same way as a bad signature.
		final JSONArray transactions = data.optJSONArray("virtual_transactions");

		if (transactions == null)
		{
			// This should not happen.
			EconomyTrackHelper.logVirtualTransactionWarning();
			finishedSendingTransaction(originalTransactionRecord, false);
			processTemporaryTransactionFailure(originalTransactionRecord, "Empty transactions found.");

			return;
		}

		// The identifier set is what applyLocalTransactions skips, since these records are already
		// reflected in the server's player data.
		List<TransactionRecord> mSuccessfulTransactions = new ArrayList<TransactionRecord>();
		Set<String> mSuccessfulTransactionIdentifiers = new HashSet<String>();
		for (int txIndex = 0; txIndex < transactions.length(); txIndex++)
		{
			final JSONObject transaction = transactions.optJSONObject(txIndex);
			if (transaction == null)
			{
				// Skip the current value.
				continue;
			}

			final String transactionIdentifier = transaction.optString("transaction_identifier");

			if (transactionIdentifier == null)
			{
				// NULL transactionIdentifiers are not allowed.
				continue;
			}

			// Results for identifiers that were not in this batch are ignored, and so are entries
			// that are not objects.
			TransactionRecord transactionRecord = transactionRecordBackups.get(transactionIdentifier);

			if (transactionRecord == null)
			{
				// Keep processing the rest of the transactions.
				continue;
			}

			// A result marked not ok ends the loop; permanent_failure decides between a purge and
			// keeping the records queued.
			if (!transaction.optBoolean("ok", false))
			{
				// If it is a permanent failure, make sure to save the player data and purge the unfinished transactions.
				if (transaction.optBoolean("permanent_failure", false))
				{
					// Save the playerdata from the response.
					LocalStorage.getInstance().setPlayerData(playerData);

					// Successes so far are reported before the purge, which then deletes every
					// remaining incurred and queued record.
					finishedSendingTransactions(mSuccessfulTransactions);

					// Other transactions may have been processed as part of this batch.
					processPermanentTransactionFailure(transactionRecord, transaction.optString("error_message"));
					return;
				}

				// Apply the queued transactions locally, skipping the ones that succeeded so far.
				applyLocalTransactions(playerData, mSuccessfulTransactionIdentifiers);
				
				// Save the player data
				LocalStorage.getInstance().setPlayerData(playerData);

				// Give callback for successful transactions
				finishedSendingTransactions(mSuccessfulTransactions);
				processTemporaryTransactionFailure(transactionRecord, transaction.optString("error_message"));
				return;
			}

			// Verifies the entry and, on success, deletes its record from storage.
			boolean success = processTransactionResponse(data, transaction, transactionRecord);

			if (success)
			{
				mSuccessfulTransactions.add(transactionRecord);
				mSuccessfulTransactionIdentifiers.add(transactionRecord.getTransactionIdentifier());
			}
			else
			{
				// A transaction that failed verification stays in the queue.
				// Apply the queued transactions locally, skipping the ones that succeeded so far.
				applyLocalTransactions(playerData, mSuccessfulTransactionIdentifiers);

				// Save the player data
				LocalStorage.getInstance().setPlayerData(playerData);

				// Give callback for successful transactions
				finishedSendingTransactions(mSuccessfulTransactions);
				// Stops at the first record that fails verification; it and every later record
				// remain queued for the next send.
				processTemporaryTransactionFailure(transactionRecord, "Invalid transaction signature");
				return;
			}
		}

		// Apply all of the queued transactions locally.
		// Skip the ones that were processed in this request.
		applyLocalTransactions(playerData, mSuccessfulTransactionIdentifiers);
		
		// Save the player data
		LocalStorage.getInstance().setPlayerData(playerData);
		
		// Give callback for successful transactions
		finishedSendingTransactions(mSuccessfulTransactions);

		// Since this is a multi-get, it's likely there are still more to be sent.
		sendTransactionsToServer();
		
		// This return is reached only after every entry was processed, and after the next send has
		// been started.
		return;
	}

	/**
	 * Returns the error data when data.error.data is a string holding JSON, otherwise null. A
	 * missing "error" key makes getJSONObject throw a JSONException, and text that is not JSON
	 * does too.
	 */
	final JSONObject getDataFromError(JSONObject data) throws JSONException
	{
		if(data == null)
			return null;

		final JSONObject error = data.getJSONObject("error");
        if (error == null)
        	return null;

        final Object errorData = error.get("data");
        if (errorData instanceof String)
        	return new JSONObject((String) errorData);

        return null;
	}

	/**
	 * Accepts one server entry for a record. Migration and sync records are taken as they are;
	 * others must match the identifier and signature, and purchases are also audited. An accepted
	 * record is deleted from storage and its checkpoint becomes the last synced one.
	 */
	final boolean processTransactionResponse(JSONObject data, JSONObject transaction, TransactionRecord transactionRecord)
	{
		// A null entry counts as a failure, so the record stays queued.
		if (transaction == null)
		{
			// The data must not have come back from the server correctly.
			return false;
		}
		
		final boolean isMigration = transactionRecord.isMigration();
		final boolean isSync = transactionRecord.isSync();
		
		if (!isMigration && !isSync)
		{
			final String transactionIdentifier = transaction.optString("transaction_identifier");
			final List<AccountAdjustmentRecord> moneyRecords = Item.parseCurrencyAdjustments(transaction.optJSONArray("virtual_currency_adjustments"));
			final List<AccountAdjustmentRecord> goodRecords = Item.parseGoodAdjustments(
					transaction.optJSONArray("good_adjustments"),
					transaction.optJSONArray("good_adjustment_expiries"));
			final String transactionSignature = transaction.optString("transaction_verification_signature");
			final boolean purchase = transactionRecord.isPurchase();
			// The local identifier is compared with the one the server returned, and the signature
			// covers the server's currency and good adjustments.
			if (!verifyTransaction(transactionRecord.getTransactionIdentifier(), transactionIdentifier, moneyRecords, goodRecords, transactionSignature, false))
			{
				EconomyTrackHelper.logSignatureError("virtualTransaction");
				return false;
			}
			// Verify that we had applied the exact same adjustments as the server.
			if (purchase)
			{
				// Only purchases are audited, because only they carry item-driven adjustments that
				// the server may compute differently.
				auditLocalAdjustments(transactionRecord, transaction);				
			}
		}
		
		// This is the acknowledgment response from the server that we can now remove the record locally.
		EconomyTrackHelper.logVirtualTransactionSuccess();
		// Deleted from storage here. Removal from the queue happens later, in
		// finishedSendingTransaction or finishedSendingTransactions.
		LocalStorage.getInstance().deleteTransactionRecord(transactionRecord.getTransactionIdentifier());

		// Written for each accepted record, so after a batch the last accepted record's checkpoint
		// is what stays.
		EconomyConfiguration.sharedConfiguration().setLastSyncedCheckpoint(transactionRecord.getCheckpoint());
		return true;
	}

	/**
	 * Tracks the rejection, purges every unfinished record together with this one, then reports
	 * ServerRejectedRequest with the server's message to the listener.
	 */
	private void processPermanentTransactionFailure(TransactionRecord transactionRecord, String errorMessage)
	{
		EconomyTrackHelper.logVirtualTransactionRejected();
		List<TransactionRecord> tempList = new ArrayList<TransactionRecord>();
		tempList.add(transactionRecord);
		purgeUnfinishedTransactions(tempList);
		
		// Apply failure callback.
		if (EconomyManager.getSharedManager().getPrimaryListener() != null)
		{
			EconomyManager.getSharedManager().getPrimaryListener().onTransactionFailed(transactionRecord, EconomyErrorCode.ServerRejectedRequest, errorMessage);
		}
	}

	/**
	 * Only tracks and warns the listener; the record is not removed, so it is sent again later.
	 */
	final void processTemporaryTransactionFailure(TransactionRecord transactionRecord, String errorMessage)
	{
		// Apply warning callback
		EconomyTrackHelper.logVirtualTransactionWarning();
		if (EconomyManager.getSharedManager().getPrimaryListener() != null)
		{
			EconomyManager.getSharedManager().getPrimaryListener().onTransactionWarning(transactionRecord);
		}
	}
	
	/**
	 * Notifies the listener that one record finished, if a listener is set.
	 */
	final void processSuccessfulTransaction(TransactionRecord transactionRecord)
	{
		if (EconomyManager.getSharedManager().getPrimaryListener() != null)
		{
			EconomyManager.getSharedManager().getPrimaryListener().onTransactionFinished(transactionRecord);
		}
	}
	
	/**
	 * Notifies the listener once per record, in list order; with no listener nothing happens.
	 */
	private void processSuccessfulTransactions(List<TransactionRecord> mSuccessfulTransactions)
	{
		if (EconomyManager.getSharedManager().getPrimaryListener() != null)
		{
			for (TransactionRecord tr : mSuccessfulTransactions)
			{
				EconomyManager.getSharedManager().getPrimaryListener().onTransactionFinished(tr);
			}
		}
	}

	/**
	 * Returns the first shortfall among the record's debits, or null when all can be paid.
	 * Example: balance 50 and a reduce of 80 gives 50 - 80 = -30, so InsufficientCurrency, unless
	 * negative balances are allowed.
	 */
	public EconomyErrorCode checkBalance(TransactionRecord transactionRecord)
	{
		for (AccountAdjustmentRecord aar : transactionRecord.getAdjustmentRecords())
		{
			// Grants can never cause a shortfall, so they are skipped.
			if (aar.isGrant())
				continue;
			
			if (aar.isCurrencyAdjustment())
			{
				if (EconomyConfiguration.sharedConfiguration().getGameConfig().allowNegativeBalances())
				{
					// Allow this to go through.
				}
				else if ((EconomyManager.getSharedManager().getVirtualBalance(aar.getCode()) - aar.getAmount()) < 0)
				{
					// Each debit is compared with the current balance on its own; two debits of 30
					// against a balance of 50 both pass.
					return EconomyErrorCode.InsufficientCurrency;
				}
			}
			else
			{
				if (EconomyConfiguration.sharedConfiguration().getGameConfig().allowNegativeGoods())
				{
					// Allow this to go through.
				}
				else if ((EconomyManager.getSharedManager().getQuantityInInventory(aar.getCode()) - aar.getAmount()) < 0)
				{
					return EconomyErrorCode.InsufficientGoods;
				}
			}
		}
		
		return null;
	}

	/**
	 * Read under the queue lock so it matches the value set by sendTransactionsToServer.
	 */
	boolean isSendingTransactionToServer()
	{
		synchronized(mTransactionQueueLock)
		{
			return mIsSendingTransaction;
		}
	}

	/**
	 * Stops new sends; a request already out still completes and its handlers run.
	 */
	void pauseSendingTransactions()
	{
		EconomyLog.i(LOG_TAG, "Pause sending transactions.");
		synchronized(mTransactionQueueLock)
		{
			mPauseSendingTransactions = true;
		}
	}

	/**
	 * Only clears the flag; nothing is sent until sendTransactionsToServer is called again.
	 */
	void unpauseSendingTransactions()
	{
		EconomyLog.i(LOG_TAG, "Unpause sending transactions.");
		synchronized(mTransactionQueueLock)
		{
			mPauseSendingTransactions = false;
		}
	}

	/**
	 * Accepts a server entry only when identifier and signature are present, the identifier equals
	 * the local one, and the signature matches. On rejection it logs both identifiers and tracks a
	 * warning chosen by isPurchase.
	 */
	public boolean verifyTransaction(String localTransactionIdentifier, String transactionIdentifier, List<AccountAdjustmentRecord> moneyRecords, List<AccountAdjustmentRecord> goodRecords, String transactionSignature, boolean isPurchase)
	{
		final boolean invalidTransaction;
		// The conditions are checked in order, so the signature is only computed when both
		// identifiers match.
		if ((transactionIdentifier == null) || 
			(transactionSignature == null) ||
			(!transactionIdentifier.equals(localTransactionIdentifier)) ||
			(!checkTransactionSignature(transactionIdentifier, moneyRecords, goodRecords, transactionSignature)))
		{
			EconomyLog.i(LOG_TAG, "transaction identifier is " + transactionIdentifier);
			EconomyLog.i(LOG_TAG, "transaction signature is " + transactionSignature);
			EconomyLog.i(LOG_TAG, "our identifier is " + localTransactionIdentifier);

			EconomyLog.w(LOG_TAG, "Invalid signature or incorrect transactionIdentifier.  Ignoring response.");
			invalidTransaction = true;
			if (isPurchase)
			{
				EconomyTrackHelper.logRealMoneyPurchaseWarning();
				EconomyTrackHelper.logSignatureError("transaction");
			}
			else
			{
				EconomyTrackHelper.logVirtualTransactionWarning();
				EconomyTrackHelper.logSignatureError("virtualTransaction");
			}

		}
		else
		{
			invalidTransaction = false;
		}
		
		return !invalidTransaction;
	}

	/**
	 * Rebuilds the server's signed string and compares its HMAC with the signature. Currencies
	 * appear in cache order, goods in list order, and the transaction date is not part of it.
	 * Example: currencies [A, B] and a +10 on A give "id---10,0---" before the goods.
	 */
	public boolean checkTransactionSignature(String transactionIdentifier, List<AccountAdjustmentRecord> records, List<AccountAdjustmentRecord> goodRecords, String signatureFromServer)
	{
		// build the string for currencies
		final StringBuilder builder = new StringBuilder();
		List<Currency> mCurrencies = LocalStorage.getInstance().getInMemoryCache().getCurrencies();
		EconomyLog.i(LOG_TAG, "virtual currencies are " + mCurrencies);
		EconomyLog.i(LOG_TAG, "virtual currencies size are " + mCurrencies.size());
		for (int index = 0; index < mCurrencies.size(); index++)
		{
			if (index != 0)
			{
				builder.append(",");
			}

			boolean found = false;
			// Only the first record for a currency code counts; later records with the same code
			// are not added.
			for (AccountAdjustmentRecord record : records)
			{
				final String code = record.getCode();
				if (code.equals(mCurrencies.get(index).getCode()))
				{
					builder.append(record.getAmountPlusOrMinus());
					found = true;
					break;
				}
			}
			if (!found)
			{
				builder.append("0");
			}
		}

		builder.append("---");

		// build the string for goods
		boolean firstGood = true;
		// Goods use the same rule as the receipt delta: quantity when expiry is 0 or less,
		// otherwise the expiry value.
		for (AccountAdjustmentRecord record : goodRecords)
		{
			final String code = record.getCode();
			long amount = record.getAmountPlusOrMinus();
			long expiry = record.getDuration();
			long valueForCurrency = expiry <= 0 ? amount : expiry;
			if (!firstGood)
			{
				builder.append(",");
			}
			builder.append(code).append(",").append(valueForCurrency);
			firstGood = false;
		}

		// build data
		final String data = transactionIdentifier +  "---" + builder.toString();
		
		// When checksums are skipped, every signature is accepted, but the string is still built
		// and logged first.
		if (EconomyConfiguration.sharedConfiguration().getGameConfig().getSkipChecksums()){
			return true;
		}

		// encode and check
		final String encoded = encodeReceipt(data);
		return encoded.equals(signatureFromServer);
	}
	
	/**
	 * Applies all incurred and queued records with nothing skipped.
	 */
	public void applyLocalTransactions(PlayerData playerData)
	{
		applyLocalTransactions(playerData, new HashSet<String>());
	}

	/**
	 * Wraps one identifier to skip into a set.
	 */
	public void applyLocalTransactions(PlayerData playerData, String transactionIdentifierToSkip)
	{
		Set<String> temp = new HashSet<String>();
		temp.add(transactionIdentifierToSkip);
		applyLocalTransactions(playerData, temp);
	}

	/**
	 * Replays unacknowledged records onto playerData, normally a fresh server snapshot, so
	 * balances include work the server has not yet confirmed. Incurred records are applied before
	 * queued ones, and a null skip set skips nothing.
	 */
	public void applyLocalTransactions(PlayerData playerData, Set<String> transactionIdentifiersToSkip)
	{
		List<TransactionRecord> transactionRecords = new ArrayList<TransactionRecord>();
		synchronized(mOngoingAndIncurredTransactionsLock)
		{
			transactionRecords.addAll(mIncurredTransactionRecords.values());
		}
		synchronized(mTransactionQueueLock)
		{
			transactionRecords.addAll(mTransactionQueue);
		}
		for (TransactionRecord tempTransactionRecord : transactionRecords)
		{
			if (transactionIdentifiersToSkip != null &&
				transactionIdentifiersToSkip.contains(tempTransactionRecord.getTransactionIdentifier()))
			{
				// This one was asked to be skipped.
				continue;
			}

			final boolean isMigration = tempTransactionRecord.isMigration();
			final boolean isSync = tempTransactionRecord.isSync();

			// For a migration or a sync transaction, rebuild the balances from its data.
			if (isMigration || isSync)
			{
				// Migration and sync records wipe playerData and set absolute values, so every
				// record applied before them in this loop is lost.
				playerData.clear();
			}
			
			for (AccountAdjustmentRecord tempAccountAdjustmentRecord : tempTransactionRecord.getAdjustmentRecords())
			{
				if (isMigration || isSync)
				{
					if (tempAccountAdjustmentRecord.isCurrencyAdjustment())
					{
						final long oldBalance = tempAccountAdjustmentRecord.getAmountPlusOrMinus();
						// Here the amount is an absolute balance, written to the currency's
						// ordinal slot.
						playerData.setBalance(LocalStorage.getInstance().getInMemoryCache().getCurrencyOrdinal(tempAccountAdjustmentRecord.getCode()), oldBalance);
					}
					else
					{
						if (tempAccountAdjustmentRecord.getDuration() == 0)
						{
							final long inventoryQuantity = tempAccountAdjustmentRecord.getAmountPlusOrMinus();
							playerData.setInventory(tempAccountAdjustmentRecord.getCode(), inventoryQuantity);
						}
						else
						{
							// The duration is added directly to the record's date in milliseconds,
							// so the expiry date is fixed by when the record was made.
							long expiryDateMS = tempAccountAdjustmentRecord.getDuration() + tempTransactionRecord.getDate().getTime();
							Date expiryDate = new Date(expiryDateMS);
							playerData.setExpiringInventory(tempAccountAdjustmentRecord.getCode(), expiryDate);
						}
					}
				}
				else
				{
					if (tempAccountAdjustmentRecord.isCurrencyAdjustment())
					{
						final long deltaMoney = tempAccountAdjustmentRecord.getAmountPlusOrMinus();
						// tempAccountAdjustmentRecord.getCode() is the key of this amount.
						playerData.adjustBalance(LocalStorage.getInstance().getInMemoryCache().getCurrencyOrdinal(tempAccountAdjustmentRecord.getCode()), deltaMoney);
					}
					else
					{
						if (tempAccountAdjustmentRecord.getDuration() == 0)
						{
							final long deltaGood = tempAccountAdjustmentRecord.getAmountPlusOrMinus();
							// tempAccountAdjustmentRecord.getCode() is the key of this amount.
							playerData.adjustInventory(tempAccountAdjustmentRecord.getCode(), deltaGood);
						}
						else //adding an expiring good
						{
							long lTimeRemaining = tempAccountAdjustmentRecord.getDuration();
							// For ordinary records the remaining time is passed along with the
							// current server time, so the expiry is counted from now, not from the
							// record's date.
							playerData.adjustExpiringInventory(tempAccountAdjustmentRecord.getCode(), lTimeRemaining, EconomyManager.getSharedManager().getServerTime().getTime());
						}
						
					}
				}
			}
		}
	}
		
	/**
	 * Turns a code-to-balance map into a list indexed by currency ordinal, sized to the cache's
	 * currency count. Example: currencies [A, B, C] and a map {B: 7, X: 3} with X unknown give [0,
	 * 7, 0].
	 */
	public List<Long> convertToBalancesArray(Map<String, Long> playerDataMap)
	{
		final int size = LocalStorage.getInstance().getInMemoryCache().getCurrencies().size();
		
		final List<Long> virtualBalances = new ArrayList<Long>(size);

		// Prepopulate the list with 0's.
		for (int i = 0; i < size; i++)
		{
			virtualBalances.add(0l);
		}
		
		// Set the actual values of the virtual balances.
		for (String currencyCode : playerDataMap.keySet())
		{
			final Long balance = playerDataMap.get(currencyCode);
			
			final int currencyOrdinal = LocalStorage.getInstance().getInMemoryCache().getCurrencyOrdinal(currencyCode);
			
			// A code the cache does not know returns -1 and is left out.
			if (currencyOrdinal == -1)
				continue;
			
			// Get the currency ordinal, and set the element at that index.
			virtualBalances.set(currencyOrdinal, balance);
		}

		return virtualBalances;
	}
}
