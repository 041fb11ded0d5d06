/*
 * Feeds quest progress from three backing models: word history, the current user's properties and
 * the current inventory. Values are addressed by dotted paths whose first segment is an action
 * type: 0 for words, 10 for user properties, and 20, 21 and 22 for inventory products, categories
 * and types. getCurrentValueForPropertyPath reads a path on demand. Bus handlers turn model
 * changes into path updates, which they pass to the inherited setDidChangeValueForPropertyPath on
 * the worker handler. The word, user-property and inventory handlers act only while
 * registerForModelNotifications has filled the shared set of event names, and model syncs rerun
 * the inherited updateValuesForActionType for the affected types.
 */
package com.meldelix.draw2.model.quest;

import com.meldelix.draw2.ModelEvent;
import com.meldelix.draw2.ModelSyncEvent;
import com.meldelix.draw2.QuestListDidLoadEvent;
import com.meldelix.draw2.QuestStatusCompleteEvent;
import com.meldelix.draw2.QuestStatusPercentageEvent;
import com.meldelix.draw2.QuestStatusStateEvent;
import com.meldelix.draw2.QuestStatusesRedeemEvent;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.InventoryItemAcquiredEvent;
import com.meldelix.draw2.InventoryItemQuantityChangedEvent;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.UserPropertyChangedEvent;
import com.meldelix.draw2.WordDrawnEvent;
import com.meldelix.draw2.WordGuessedEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.event.service.SMServiceEventBlobCompareAndStore;
import com.meldelix.draw2.model.shop.SMInventoryItemVO;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopFilter;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.model.wordlist.SMWordHistoryItemVO;
import com.meldelix.draw2.model.wordlist.SMWordHistoryModel;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DSQuestStatusModel extends SMQuestStatusModel {

	private static final String LOG_TAG = DSQuestStatusModel.class.getSimpleName();

	/**
	 * The three backing models are fetched once in the constructor; the user-properties model
	 * belongs to the user id held by AppCredentials at that moment.
	 */
	protected final SMWordHistoryModel mWordHistoryModel;
	protected final SMUserPropertiesModel mUserPropertiesModel;
	protected final SMInventoryModel mInventoryModel;

	/**
	 * Simple class names of the event types this model currently reacts to; it is both the lock
	 * and the lookup for isEventRegistered.
	 */
	private Set<String> mRegisteredEvents;

	public DSQuestStatusModel(String questId) {
		super(questId);

		// Look up the backing models
		mWordHistoryModel = SomethingApplication.getDataManager().getWordHistoryModel();
		mUserPropertiesModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
		mInventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();

		// Creates the set before any bus event can reach isEventRegistered; it stays empty until
		// registerForModelNotifications runs.
		setupRegisteredEvents();
	}

	/**
	 * Builds a new list of the four per-word counters each time. Word 42 yields paths "0.42.seen",
	 * "0.42.drawn", "0.42.goodGuess" and "0.42.badGuess" once didChangeValues prefixes the action
	 * type.
	 */
	private static final List<String> generateWordVariablesForQuests() {
		List<String> variables = new ArrayList<>(4);
		variables.add("seen");
		variables.add("drawn");
		variables.add("goodGuess");
		variables.add("badGuess");

		return variables;
	}

	private void setupRegisteredEvents() {
		if(mRegisteredEvents == null) {
			mRegisteredEvents = new HashSet<>();
		}
	}

	/**
	 * Registration is by simple class name, so any event class whose simple name matches one of
	 * these six also passes isEventRegistered.
	 */
	@Override
	public void registerForModelNotifications() {
		setupRegisteredEvents();
		synchronized (mRegisteredEvents) {
			mRegisteredEvents.add(WordDrawnEvent.class.getSimpleName());
			mRegisteredEvents.add(WordGuessedEvent.class.getSimpleName());
			mRegisteredEvents.add(UserPropertyChangedEvent.class.getSimpleName());
			mRegisteredEvents.add(InventoryItemAcquiredEvent.class.getSimpleName());
			mRegisteredEvents.add(InventoryItemQuantityChangedEvent.class.getSimpleName());
			mRegisteredEvents.add(ModelSyncEvent.class.getSimpleName());
		}
	}

	/**
	 * After this, every handler gated by isEventRegistered ignores its events until the next
	 * registerForModelNotifications.
	 */
	@Override
	public void unregisterForModelNotifications() {
		setupRegisteredEvents();
		synchronized (mRegisteredEvents) {
			mRegisteredEvents.clear();
		}
	}

	/**
	 * Reads under the set's lock because register and unregister can change the set from other
	 * threads.
	 */
	protected boolean isEventRegistered(ModelEvent event) {
		if(mRegisteredEvents == null) {
			mRegisteredEvents = new HashSet<>();
		}

		boolean registered;

		synchronized (mRegisteredEvents){
			registered = mRegisteredEvents.contains(event.getClass().getSimpleName());
		}

		return registered;
	}

	/**
	 * Only synced models are read; unsynced ones are picked up later by the matching
	 * ModelSyncEvent handler below.
	 */
	@Override
	public void updateAllValuesFromBackingModels() {
		// Update values for each model
		if(mWordHistoryModel.isSynced()) {
			updateValuesForActionType(0);
		}
		if(mUserPropertiesModel.isSynced()) {
			updateValuesForActionType(10);
		}
		if(mInventoryModel.isSynced()) {
			updateValuesForActionType(20);
			updateValuesForActionType(21);
			updateValuesForActionType(22);
		}
	}

	/**
	 * Any malformed path yields 0. This covers a non-numeric action type, an unknown action type,
	 * the wrong number of segments and a non-numeric word id.
	 */
	@Override
	public int getCurrentValueForPropertyPath(String path) {
		int value = 0;

		boolean shouldNotOccur = false;

		UiUtils.alwaysTrue(shouldNotOccur);

		// The path is split on '.' as follows:
		// 0.{wordId}.{keyForProperty}
		// 10.{keyForUserPropertyModel}
		// 20.{productKeyForInventoryModel}
		// 21.{categoryKeyForInventoryModel}
		// 22.{typeKeyForInventoryModel}
		String[] pathArray = path.split("\\.");

		// Sanity check path
		if(pathArray != null && pathArray.length != 0) {
			// Get our action type
			int actionTypeId = 0;
			try {
				// For example, "x.drawn" fails here and returns 0.
				actionTypeId = Integer.parseInt(pathArray[0]);
			}
			catch(NumberFormatException exception) {
				return value;
			}

			// Grab any potential second value
			String propertyKey = pathArray[1];

			// Unlisted action types match no case and fall through with value still 0.
			switch(actionTypeId) {
			// Word models
				case 0: {
					// Make sure we have the correct number of values
					if(pathArray.length == 3) {
						// For "0.42.drawn", wordId becomes 42 and pathArray[2] becomes "drawn".
						int wordId = 0;
						try {
							wordId = Integer.parseInt(propertyKey);
						}
						catch(NumberFormatException exception) {
							break;
						}

						// find or create the word
						SMWordHistoryItemVO wordHistoryItem = mWordHistoryModel.findOrCreateWord(wordId);

						// A word that does not yet exist is created by findOrCreateWord, so asking
						// about an unseen word creates a history entry.
						String wordPropertyKey = pathArray[2];

						if(wordHistoryItem != null) {
							// The stored value is cast to Integer, with 0 as the default when the
							// key has no value.
							value = (Integer) wordHistoryItem.getValueforKey(wordPropertyKey, 0);
						}
					}
					break;
				}
			// User property models
				case 10: {
					// Make sure we have the correct number of values
					if(pathArray.length == 2) {
						// intValue truncates non-integer numbers, so a stored 2.7 reads as 2.
						value = mUserPropertiesModel.getNumberForKey(propertyKey, 0).intValue();
					}
					break;
				}
				case 20: {
					// Make sure we have the correct number of values
					if(pathArray.length == 2) {
						// For example, "20.brush" returns the inventory quantity held for product
						// key "brush".
						value = mInventoryModel.getQuantityOfItemForProductKey(propertyKey);
					}
					break;
				}
				case 21: {
					// Make sure we have the correct number of values
					if(pathArray.length == 2) {
						// The filter holds only the one category key, so the quantity comes from
						// items in that category.
						SMShopFilter filter = new SMShopFilter();
						filter.categoryKeys = new ArrayList<>();
						filter.categoryKeys.add(propertyKey);
						value = mInventoryModel.getQuantityOfItemsForFilter(filter);
					}
					break;
				}
				case 22: {
					// Make sure we have the correct number of values
					if(pathArray.length == 2) {
						// The filter holds only the one type key, so the quantity comes from items
						// of that type.
						SMShopFilter filter = new SMShopFilter();
						filter.typeKeys = new ArrayList<>();
						filter.typeKeys.add(propertyKey);
						value = mInventoryModel.getQuantityOfItemsForFilter(filter);
					}
					break;
				}
			}
		}

		return value;
	}

	// Tells the quests that a model property changed
	private void didChangeValues(final int actionTypeId, final String propertyKey, final int propertyValue) {
		// Check for a valid key
		if(propertyKey != null) {
			// Run this method on the worker handler
			new ZAsyncTask<Void, Void, Void>() {
				// The update runs through ZAsyncTask on the application's worker handler rather
				// than on the thread that delivered the bus event.
				@Override
				protected Void doInBackground(Void... params) {
					// Locale.ENGLISH keeps the digits ASCII; action 20 with key "brush" gives
					// "20.brush", and word paths gain their second segment from
					// wordHistoryModelEvent.
					String newPath = String.format(Locale.ENGLISH, "%d.%s", actionTypeId, propertyKey);
					setDidChangeValueForPropertyPath(propertyValue, newPath);
					return null;
				}
			}.execute(SomethingApplication.getWorkerHandler());
		}
	}

	// Word History Model events
	@SuppressWarnings("unused")
	@Subscribe
	public void onWordHistoryDrawCountChanged(WordDrawnEvent event) {
		// Drawn and guessed events both republish all four counters of the word, not just the one
		// that changed.
		if(isEventRegistered(event)) {
			wordHistoryModelEvent(event.getWordHistoryItem());
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onWordHistoryGuessCountChanged(WordGuessedEvent event) {
		if(isEventRegistered(event)) {
			wordHistoryModelEvent(event.getWordHistoryItem());
		}
	}

	/**
	 * A null item is ignored; otherwise each counter is read with default 0 and sent as an int
	 * under action type 0.
	 */
	private void wordHistoryModelEvent(SMWordHistoryItemVO wordHistoryItemVO) {
		// Get the new property
		if(wordHistoryItemVO != null) {
			// Get the key substring
			String substring = String.format(Locale.ENGLISH, "%d.", wordHistoryItemVO.getWordId());

			// Update each key
			for(String variable : generateWordVariablesForQuests()) {
				// Calculate the new path
				String path = substring + variable;

				// Get the new value
				Number newValue = (Number) wordHistoryItemVO.getValueforKey(variable, 0);

				// Inform any quest observers of the value change
				didChangeValues(0, path, newValue.intValue());
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void wordHistoryDidSync(ModelSyncEvent event) {
		// ModelSyncEvent reaches all three sync handlers here. Each one acts only when the event's
		// model is the same instance as its own backing model, so a word-history sync refreshes
		// only action type 0.
		if(isEventRegistered(event) && event.model == mWordHistoryModel) {
			SomethingApplication.getWorkerHandler().post(new Runnable() {
				@Override
				public void run() {
					updateValuesForActionType(0);
				}
			});
		}
	}

	// User Properties Model events
	@SuppressWarnings("unused")
	@Subscribe
	public void onUserPropertiesModelPropertyDidChange(final UserPropertyChangedEvent event) {
		// Only numeric property values are reported, so a string property change produces no quest
		// update; intValue truncates fractions.
		if(isEventRegistered(event)) {
			SMUserPropertyVO property = event.property;
			if(property.getValue() instanceof Number) {
				// Get the new value
				Number newValue = (Number) property.getValue();

				// Inform the quests of the property change
				didChangeValues(10, property.getKey(), newValue.intValue());
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void userPropertiesDidSync(ModelSyncEvent event) {
		// Refreshes action type 10 only when the synced model is this user's properties model.
		if(isEventRegistered(event) && event.model == mUserPropertiesModel) {
			SomethingApplication.getWorkerHandler().post(new Runnable() {
				@Override
				public void run() {
					updateValuesForActionType(10);
				}
			});
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onInventoryModelItemAcquired(final InventoryItemAcquiredEvent event) {
		// Acquiring an item and changing its quantity are reported the same way, through
		// inventoryModelEvent.
		if(isEventRegistered(event)) {
			inventoryModelEvent(event.item);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onInventoryModelItemQuantityChanged(final InventoryItemQuantityChangedEvent event) {
		if(isEventRegistered(event)) {
			inventoryModelEvent(event.item);
		}
	}

	private void inventoryModelEvent(SMInventoryItemVO inventoryItem) {
		// Items without a shop product, or whose product is not a store product, produce no
		// update.
		SMShopProductVO shopProduct = inventoryItem.getShopProduct();

		// Only store products are reported
		if(shopProduct != null && shopProduct.isStoreProduct()) {

			// Inform any observers of the inventory product change
			didChangeValues(20, shopProduct.key, inventoryItem.getQuantity());

			// Inform any observers of the inventory category change
			if(shopProduct.category != null) {
				// Category and type updates are skipped when the product has no category or type.
				didChangeValues(21, shopProduct.category.key, inventoryItem.getQuantity());
			}

			// Inform any observers of the inventory type change
			if(shopProduct.type != null) {
				didChangeValues(22, shopProduct.type.key, inventoryItem.getQuantity());
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void inventoryDidSync(ModelSyncEvent event) {
		// All three inventory action types are refreshed together on the worker handler after an
		// inventory sync.
		if(isEventRegistered(event) && event.model == mInventoryModel) {
			SomethingApplication.getWorkerHandler().post(new Runnable() {
				@Override
				public void run() {
					updateValuesForActionType(20);
					updateValuesForActionType(21);
					updateValuesForActionType(22);
				}
			});
		}
	}

	// above subscribed methods event pass-through
	@Override
	@SuppressWarnings("unused")
	@Subscribe
	public void statusesShouldRedeem(QuestStatusesRedeemEvent event)
	{
		// Otto only finds @Subscribe methods declared on the listener's own class, so each
		// inherited handler is redeclared here to keep receiving its event.
		super.statusesShouldRedeem(event);
	}

	@Override
	@SuppressWarnings("unused")
	@Subscribe
	public void syncSuccess(ModelSyncEvent event)
	{
		// This handler receives every ModelSyncEvent and does not consult isEventRegistered.
		super.syncSuccess(event);
	}

	@Override
	@SuppressWarnings("unused")
	@Subscribe
	public void onQuestListModelDidLoad(QuestListDidLoadEvent event)
	{
		super.onQuestListModelDidLoad(event);
	}

	@Override
	@SuppressWarnings("unused")
	@Subscribe
	public void statusPercentageDidChange(QuestStatusPercentageEvent event)
	{
		super.statusPercentageDidChange(event);
	}

	@Override
	@SuppressWarnings("unused")
	@Subscribe
	public void statusStateDidChange(QuestStatusStateEvent event)
	{
		super.statusStateDidChange(event);
	}

	@Override
	@SuppressWarnings("unused")
	@Subscribe
	public void onBlobCompareAndStoreEvent(SMServiceEventBlobCompareAndStore event)
	{
		super.onBlobCompareAndStoreEvent(event);
	}

	@Override
	@SuppressWarnings("unused")
	@Subscribe
	public void onStatusCompleteEvent(QuestStatusCompleteEvent event)
	{
		super.onStatusCompleteEvent(event);
	}
}
