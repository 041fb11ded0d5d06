/*
 * Models one purchase-flow analytics event and turns it into the JSON the event queue stores:
 * fixed top-level fields plus every set purchase field placed inside x_data. Each constructor
 * normalizes its input (missing purchase ID, time stamp or x_data are filled in, count starts at
 * 1) so that later calls can rely on those values. When addToEventQueue finds a stored event with
 * the same classification, name and purchase ID, it calls mergeEvents with the stored event. The
 * merge sums error counts and occurrence counts into this event, which is then written back with
 * updateEventInQueue instead of being added a second time.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.util.DateUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracking event of the purchase flow. Events with the same purchase ID,
 * classification and event name are merged in the event queue.
 */

public class PurchaseTrackingEvent extends TrackingEvent {

    private String mPurchaseId = null;
    private String mItemCode = null;
    private String mItemVariant = null;
    private String mItemSku = null;
    /**
     * Serialized as occurred_at; mergeEvents also uses it as the fallback for occurred_first on
     * the incoming event and as this event's occurred_last.
     */
    private String mTimeStamp = null;
    private String mOccurredFirst = null;
    private String mOccurredLast = null;
    /**
     * Maps each error text to the number of times it occurred; mergeEvents sums these per key, and
     * toJSONObject writes them only when the map is non-empty.
     */
    private HashMap<String, Integer> mErrors = null;
    private String mStorefrontId = null;
    private String mLocale = null;
    /**
     * Number of occurrences folded into this event by merging; it grows by the incoming event's
     * count on each merge, so 1 + 1 gives 2.
     */
    private int mCount = 1;
    private int mQuantity = 1;
    private String mTotalPriceAmount = null;
    private String mLocalizedTotalPriceAmount = null;
    private String mLocalizedUnitPriceCurrencyCode = null;
    private String mReceiptData = null;

    /**
     * PurchaseTrackingEvent constructor to create PurchaseTrackingEvent with all the fields provided.
     * @param purchaseId
     * @param eventName
     * @param eventIdentifier
     * @param xData
     * @param itemCode
     * @param itemSku
     * @param itemVariant
     * @param timeStamp
     * @param occurredFirst
     * @param occurredLast
     * @param errors
     * @param storefrontId
     * @param locale
     * @param count
     * @param quantity
     * @param totalPriceAmount
     * @param localizedTotalPriceAmount
     * @param localizedUnitPriceCurrencyCode
     * @param receiptData
     */
    public PurchaseTrackingEvent(String purchaseId, EventName eventName,
                                 String eventIdentifier, JSONObject xData,
                                 String itemCode, String itemSku,
                                 String itemVariant,
                                 String timeStamp,
                                 String occurredFirst,
                                 String occurredLast,
                                 HashMap<String, Integer> errors,
                                 String storefrontId, String locale, int count, int quantity,
                                 String totalPriceAmount,
                                 String localizedTotalPriceAmount,
                                 String localizedUnitPriceCurrencyCode, 
                                 String receiptData) {

        // The classification is fixed to PURCHASETRACKING, which is one of the fields
        // addToEventQueue compares when it looks for an event to merge with.
        super(eventName, Classification.PURCHASETRACKING, eventIdentifier);

        // A null purchase ID is replaced with a fresh UUID, so an event built without one never
        // matches a stored event and is queued on its own.
        mPurchaseId = (purchaseId == null) ? generateUUID() : purchaseId;
        mItemCode   = itemCode;
        mItemVariant= itemVariant;
        mItemSku    = itemSku;
        // A null time stamp falls back to the current server time; a given one is kept as is.
        mTimeStamp  = (timeStamp == null)   ? DateUtils.getServerTimeString() : timeStamp;

        mOccurredFirst  = occurredFirst;
        mOccurredLast   = occurredLast;
        mErrors         = errors;
        mStorefrontId   = storefrontId;

        mLocale     = locale;
        // Zero or negative values become 1, e.g. count 0 gives 1 and count 3 stays 3; the same
        // holds for quantity.
        mCount      = (count <= 0)      ? 1 : count;
        mQuantity   = (quantity <= 0)   ? 1 : quantity;

        mTotalPriceAmount               = totalPriceAmount;
        mLocalizedTotalPriceAmount      = localizedTotalPriceAmount;
        mLocalizedUnitPriceCurrencyCode = localizedUnitPriceCurrencyCode;

        mReceiptData                    = receiptData;

        // x_data is never left null, because toJSONObject writes the purchase fields into this
        // object.
        mXData = xData;
        if (mXData == null) {
            mXData = new JSONObject();
        }

        if (getPurchaseId() == null) {
            mPurchaseId = generateUUID();
        }
    }

    /**
     * PurchaseTrackingEvent constructor.
     * Creates the event with a single error (if any) and the code, SKU and variant of the given item.
     */
    public PurchaseTrackingEvent(String purchaseId, EventName eventName,
                                 JSONObject xData,
                                 String error,                          //one error, create dictionary
                                 Item item, int quantity,
                                 String storefrontId)
    {
        // Each event built this way gets a new identifier; a later merge may replace it with the
        // stored event's identifier.
        super(eventName, Classification.PURCHASETRACKING, TrackingEvent.generateUUID());
        
        //Initialize
        HashMap<String, Integer> errors = new HashMap<String, Integer>();
        // With no error the map stays empty rather than null; one error starts with a count of 1.
        if (error != null) {
            errors.put(error, 1);
        }
        this.mErrors = errors;
        mPurchaseId = (purchaseId == null) ? generateUUID() : purchaseId;
        // With a null item, the code, SKU and variant stay null and are left out of the JSON.
        if (item != null)
        {
            mItemCode = item.getCode();
            mItemSku = item.getSku();
            mItemVariant = item.getVariantName();
        }
        mStorefrontId = storefrontId;
        
        mXData = (xData == null) ? new JSONObject() : xData;
        // Only negative quantities become 1 here, so a quantity of 0 is kept and then left out by
        // toJSONObject, which writes quantity only when it is above zero.
        mQuantity = (quantity < 0) ? 1 : quantity;
        //Always set count = 1.  If it merges, it increases from there
        mCount = 1;
        // The time stamp is always the current server time; occurred_first and occurred_last stay
        // null until a merge sets them.
        mTimeStamp = DateUtils.getServerTimeString();
    }
    
    public PurchaseTrackingEvent(String purchaseId, EventName eventName,
                                 JSONObject xData,
                                 HashMap<String, Integer> errors,
                                 String itemCode, String itemSku,
                                 String itemVariant,
                                 int quantity,
                                 String storefrontId)
    {
        // Unlike the first constructor, this one always generates the event identifier and takes
        // no count, locale, prices or receipt data, so those fields keep their defaults.
        super(eventName, Classification.PURCHASETRACKING, TrackingEvent.generateUUID());
        
        //Initialize
        mErrors = errors;
        mPurchaseId = (purchaseId == null) ? generateUUID() : purchaseId; 
        mItemCode = itemCode;
        mItemSku = itemSku;
        mItemVariant = itemVariant;
        mStorefrontId = storefrontId;
        mXData = (xData == null) ? new JSONObject() : xData;
        mQuantity = (quantity < 0) ? 1 : quantity;
        //Always set count = 1.  If it merges, it increases from there
        mCount = 1;
        mTimeStamp = DateUtils.getServerTimeString();
    }

    /**
     * setXData sets the x_data for the event.
     * @param xData
     */
    public void setXData(JSONObject xData) {
        // The object is kept by reference; toJSONObject adds the purchase fields to it, so the
        // caller's object gains those keys when the event is serialized.
        mXData = xData;
    }


    /**
     * toJsonObject returns the event data as a JSONObject.
     * @return JSONObject object
     * @throws JSONException
     */
    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Delegates to the toJSONObject override below, so both spellings produce the same JSON.
        return toJSONObject();
    }

    /**
     * toJsonString returns the event data as a string.
     * @return String value
     * @throws JSONException
     */
    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    /**
     * Merges another purchase TrackingEvent into this one.
     * Error counts are summed per error, counts are added up, occurred_first is
     * taken from the other event and occurred_last is this event's time stamp.
     * The other event's error map loses the keys it shares with this event.
     */
    @Override
    public boolean mergeEvents(TrackingEvent incomingEvent) 
    {
        Boolean mergedEvents = false;
        if (incomingEvent != null) 
        {
            // The cast assumes a purchase event; addToEventQueue checks instanceof before it calls
            // this method.
            PurchaseTrackingEvent incomingPurchaseTrackingEvent = (PurchaseTrackingEvent)incomingEvent;
            HashMap<String, Integer> incomingErrors = incomingPurchaseTrackingEvent.getErrors();
            HashMap<String, Integer> currentErrors = getErrors();
            HashMap<String, Integer> mergedErrors = new HashMap<String, Integer>();
            
            // Both error maps are iterated without a null check: an event without errors has an
            // empty map, whether it was just made or rebuilt from storage.
            for (String key : currentErrors.keySet())
            {
                int value = 0;
                // An entry with a null value counts as 0 before the incoming count is added.
                if (currentErrors.get(key) != null)
                {
                    value = currentErrors.get(key).intValue();
                }
                if (incomingErrors.containsKey(key))
                {
                    value += incomingErrors.get(key).intValue();
                    // Removing a shared key from the incoming map ensures the second loop copies
                    // only the errors this event did not already have.
                    incomingErrors.remove(key);
                }
                mergedErrors.put(key, new Integer(value));
            }
            // Keys left in the incoming map exist only in the incoming event, so their counts are
            // copied unchanged.
            for (String key : incomingErrors.keySet())
            {
                mergedErrors.put(key, new Integer(incomingErrors.get(key)));
            }
            
            setErrors(mergedErrors);
            //Increase count
            setCount(this.getCount() + incomingPurchaseTrackingEvent.getCount());
            
            //If occurred_first null, add and set occurred_first
            String occurred_first;
            // The incoming event's occurred_first is kept if it was set by an earlier merge;
            // otherwise its own time stamp marks the first occurrence.
            if (incomingPurchaseTrackingEvent.getOccurredFirst() != null) 
            {
                occurred_first = incomingPurchaseTrackingEvent.getOccurredFirst();
            }
            else
            {
                occurred_first = incomingPurchaseTrackingEvent.getTimeStamp();
            }
            setOccurredFirst(occurred_first);

            //Set occurred_last
            setOccurredLast(this.getTimeStamp());
            
            // This event takes over the incoming event's identifier, so the merged result keeps
            // the event_id of the event that was already in the queue.
            this.mEventIdentifier = incomingPurchaseTrackingEvent.mEventIdentifier;
            mergedEvents = true;
        }
        // false is returned only for a null argument; in that case no field is changed.
        return mergedEvents;
    }
    
    /**
     * getPurchaseId returns the purchase ID for that event.
     * @return
     */
    public String getPurchaseId() {
        return mPurchaseId;
    }
    
    public String getTimeStamp()
    {
        return mTimeStamp;
    }
    
    public String getOccurredFirst()
    {
        return mOccurredFirst;
    }
    
    public void setOccurredFirst(String occurredFirst)
    {
        mOccurredFirst = occurredFirst;
    }
    
    public void setOccurredLast(String occurredLast)
    {
        mOccurredLast = occurredLast;
    }
    
    public HashMap<String, Integer> getErrors()
    {
        return mErrors;
    }
    
    public void setErrors(HashMap<String, Integer> errors)
    {
        mErrors = errors;
    }
    
    public int getCount()
    {
        return mCount;
    }
    
    public void setCount(int count)
    {
        mCount = count;
    }
    
    /**
     * Builds the event JSON; the purchase fields, including receipt_data, go into x_data.
     * @return
     * @throws JSONException 
     */
    @Override
    public JSONObject toJSONObject() throws JSONException 
    {
        JSONObject jsonObject = new JSONObject();

        // event_id, event_type and classification are the only top-level fields besides x_data;
        // event_type comes from the event name's toString, e.g. "payment_failed".
        jsonObject.put("event_id", mEventIdentifier);
        jsonObject.put("event_type", getEventName().toString());
        jsonObject.put("classification", getClassification().toString());
        
        // When x_data is set, the purchase fields are written into that same object rather than
        // into a copy, so repeated serialization overwrites the same keys.
        JSONObject xDataJSONObject = (mXData != null) ? mXData : new JSONObject();
        
        if (mPurchaseId != null)                { xDataJSONObject.putOpt("purchase_id", mPurchaseId); }
        if (mItemCode != null)                  { xDataJSONObject.putOpt("item_code", mItemCode); }
        if (mItemVariant != null)               { xDataJSONObject.putOpt("item_variant", mItemVariant); }
        if (mItemSku != null)                   { xDataJSONObject.putOpt("item_sku", mItemSku); }
        if (mTimeStamp != null)                 { xDataJSONObject.putOpt("occurred_at", mTimeStamp); }
        if (mOccurredFirst != null)             { xDataJSONObject.putOpt("occurred_first", mOccurredFirst); }
        if (mOccurredLast != null)              { xDataJSONObject.putOpt("occurred_last", mOccurredLast); }
        // An empty or null error map writes no errors key at all.
        if (mErrors != null && mErrors.size() > 0) { xDataJSONObject.putOpt("errors", new JSONObject(mErrors)); }
        if (mStorefrontId != null)              { xDataJSONObject.putOpt("storefront_id", mStorefrontId); }
        if (mLocale != null)                    { xDataJSONObject.putOpt("locale", mLocale); }
        // count and quantity are written only when positive; the constructors normally keep count
        // at 1 or more.
        if (mCount > 0)                         { xDataJSONObject.putOpt("count", mCount); }
        if (mQuantity > 0)                      { xDataJSONObject.putOpt("quantity", mQuantity); }
        if (mTotalPriceAmount != null)          { xDataJSONObject.putOpt("total_price_amount", mTotalPriceAmount); }
        if (mLocalizedTotalPriceAmount != null) { xDataJSONObject.putOpt("localized_total_price_amount", mLocalizedTotalPriceAmount); }
        if (mLocalizedUnitPriceCurrencyCode != null) { xDataJSONObject.putOpt("localized_unit_price_currency_code", mLocalizedUnitPriceCurrencyCode); }
        if (mReceiptData != null)               { xDataJSONObject.putOpt("receipt_data", mReceiptData); }

        jsonObject.put("x_data", xDataJSONObject);

        return jsonObject;
    }


    /**
     * Scans every stored event and merges with the first one whose classification, event name and
     * purchase ID match this event.
     */
    @Override
    public boolean addToEventQueue() 
    {
        boolean success = false;
        // The scan covers every stored event, so its cost grows with the size of the queue.
        List<TrackingEvent> storedEvents = LocalStorage.getInstance().getAllEvents();
     
        
        for (TrackingEvent event : storedEvents) {
            //Check if Classification == classification && eventName == eventName
            if (event.mClassification == this.mClassification &&
                event.mEventName == this.mEventName &&
                event instanceof PurchaseTrackingEvent &&
                this instanceof PurchaseTrackingEvent &&
                ((PurchaseTrackingEvent)event).getPurchaseId().equals(this.getPurchaseId()))
            {
                // The stored event is merged into this one, so this event receives the combined
                // error counts and count as well as the stored event's identifier.
                success = mergeEvents(event);
                if (success) {
                    // After a successful merge the method returns at once with the update result;
                    // later stored events are not checked and this event is not added as a new
                    // entry.
                    return LocalStorage.getInstance().updateEventInQueue(this);
                }
            }
        }
        // Reached only when no stored event matched, so this event is queued as a new entry.
        success = LocalStorage.getInstance().addEventToQueue(this);        
        return success;
    }

    /**
     * These are the events of the Purchase event family.
     */
    public enum PurchaseEventName implements EventName {
        /**
         * Each constant is written as its name in lower case through toString below, e.g.
         * GRANT_QUEUE_SUCCEEDED becomes grant_queue_succeeded; the result does not depend on the
         * order of the constants.
         */
        UNKNOWN,
        SCREEN_ON,
        SCREEN_OFF,
        SCREEN_REJECTED,
        SCREEN_SUCCEEDED,
        SCREEN_TIMED_OUT_OR_FAILED,
        PAYMENT_INITIATE_FAILED,
        PAYMENT_INITIATED,
        PAYMENT_FAILED_TRANSIENTLY,
        PAYMENT_FAILED,
        PAYMENT_CANCELLED,
        PAYMENT_COMPLETED,
        PURCHASE_SUCCEEDED,
        PURCHASE_REJECTED,
        CREATE_PURCHASE_FAILED_TRANSIENTLY,
        FINISH_PURCHASE_SUCCEEDED,
        GRANT_QUEUE_SUCCEEDED,
        FINISH_PURCHASE_FAILED_TRANSIENTLY,
        HANDLE_PURCHASE_TIMED_OUT_TRANSIENTLY,
        GRANT_QUEUE_FAILED_OR_TIMED_OUT_TRANSIENTLY,
        REFUNDED,
        CHARGED_BACK,
        ;

        /**
         * Returns the PurchaseEventName string.
         * @return
         */
        @Override
        public String toString()
        {
            String name;
            // Every constant has its own case here; a new constant added without a case falls
            // through to the default.
            switch (this)
            {
                case UNKNOWN:  name = "unknown";
                    break;
                case SCREEN_ON:  name = "screen_on";
                    break;
                case SCREEN_OFF:  name = "screen_off";
                    break;
                case SCREEN_REJECTED:  name = "screen_rejected";
                    break;
                case SCREEN_SUCCEEDED:  name = "screen_succeeded";
                    break;
                case SCREEN_TIMED_OUT_OR_FAILED:  name = "screen_timed_out_or_failed";
                    break;
                case PAYMENT_INITIATE_FAILED:  name = "payment_initiate_failed";
                    break;
                case PAYMENT_FAILED: name = "payment_failed";
                    break;
                case PAYMENT_INITIATED: name = "payment_initiated";
                    break;
                case PAYMENT_FAILED_TRANSIENTLY: name = "payment_failed_transiently";
                    break;
                case PAYMENT_CANCELLED: name = "payment_cancelled";
                    break;
                case PAYMENT_COMPLETED: name = "payment_completed";
                    break;
                case PURCHASE_SUCCEEDED: name = "purchase_succeeded";
                    break;
                case PURCHASE_REJECTED: name = "purchase_rejected";
                    break;               
                case CREATE_PURCHASE_FAILED_TRANSIENTLY: name = "create_purchase_failed_transiently";
                    break;
                case FINISH_PURCHASE_SUCCEEDED: name = "finish_purchase_succeeded";
                    break;
                case GRANT_QUEUE_SUCCEEDED: name = "grant_queue_succeeded";
                    break;
                case FINISH_PURCHASE_FAILED_TRANSIENTLY: name = "finish_purchase_failed_transiently";
                    break;
                case HANDLE_PURCHASE_TIMED_OUT_TRANSIENTLY: name = "handle_purchase_timed_out_transiently";
                    break;
                case GRANT_QUEUE_FAILED_OR_TIMED_OUT_TRANSIENTLY: name = "grant_queue_failed_or_timed_out_transiently";
                    break;
                case REFUNDED: name = "refunded";
                    break;
                case CHARGED_BACK: name = "charged_back";
                    break;
                default:
                    // The default yields the four-letter text "null", not a null reference, so
                    // event_type would read "null" in the JSON.
                    name = "null";
                    break;
            }

            return name;
        }
    }
}
