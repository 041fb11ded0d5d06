/*
 * Holds one purchase paid with real money. It adds the store sku, list and localized prices,
 * receipt data, signature and user, developer payload, notification id, item-level xData and a
 * tracking id to the fields inherited from Purchase. The public constructors and the two populate
 * helpers fill it during or after a purchase flow. toJsonObject and fromJson turn it to and from a
 * JSONObject keyed by fixed names, and the inherited fields are handled by addToJson and
 * setFieldsFromJson. The instance initializer runs before each constructor body, so a field that
 * no constructor sets keeps its default price object or empty string.
 */
package com.meldelix.sdk.economy.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/// Container object holding information on a real money purchase.
public class RealMoneyPurchase extends Purchase
{
    private String mItemSku;
    private Price mItemPrice;
    private Price mItemLocalizedPrice;
    private String mReceiptData;
    private String mReceiptSignature;
    private String mReceiptUser;
    protected String mDeveloperPayload;
    private String mNotificationId;
    private JSONObject mXData;
    private String mTrackingId;

    { // initializer block
        // Any constructor that does not set the prices, receipt data or payload leaves these
        // defaults in place. The eight-argument public constructor sets none of them, so its
        // purchases hold default price objects and an empty receipt data and payload.
        mItemPrice = Price.getDefaultPriceObject();
        mItemLocalizedPrice = Price.getDefaultPriceObject();
        mReceiptData = "";
        mReceiptSignature = "";
        mDeveloperPayload = "";
    }

    /// Used when deserializing.
    private RealMoneyPurchase(String theItemSku,
            Price itemPrice,
            Price itemLocalizedPrice,
            String receiptData,
            String receiptSignature,
            String receiptUser,
            String developerPayload,
            String notificationId)
    {
        // Base fields start null here and are filled afterwards by setFieldsFromJson in fromJson.
        // The values passed in, including nulls for absent keys, replace every initializer
        // default.
        super(null, null, null);

        mItemSku = theItemSku;
        mItemPrice = itemPrice;
        mItemLocalizedPrice = itemLocalizedPrice;
        mReceiptData = receiptData;
        mReceiptSignature = receiptSignature;
        mReceiptUser = receiptUser;
        mDeveloperPayload = developerPayload;
        mNotificationId = notificationId;
    }

    public RealMoneyPurchase(String itemCode,
            String itemName,
            String itemDescription,
            String itemVariantCode,
            int quantity,
            Date purchaseTimestamp,
            String transactionIdentifier,
            JSONObject xData,
            boolean transferTransaction,
            String itemSku,
            Price itemPrice,
            Price itemLocalizedPrice,
            String receiptData,
            String receiptSignature,
            String developerPayload,
            String notificationId,
            String receiptUser,
            JSONObject itemXData,
            String trackingId)
    {
        super(itemVariantCode, itemCode, itemName, itemDescription, xData, quantity, purchaseTimestamp, transactionIdentifier, transferTransaction);
        mItemSku = itemSku;
        mItemPrice = itemPrice;
        mItemLocalizedPrice = itemLocalizedPrice;
        mReceiptData = receiptData;
        mReceiptSignature = receiptSignature;
        mReceiptUser = receiptUser;
        mDeveloperPayload = developerPayload;
        mNotificationId = notificationId;
        // itemXData is kept apart from the purchase-level xData handed to the base class, and
        // getXData returns this item-level value.
        mXData = itemXData;
        mTrackingId = trackingId;
    }

    public RealMoneyPurchase(String itemSku,
            String itemProcessorTransactionIdentifier,
            String transactionIdentifier,
            JSONObject xData,
            String receiptSignature,
            String receiptUser,
            JSONObject itemXData,
            String trackingId)
    {
        // The base class gets only the transaction id, the purchase-level xData and the processor
        // transaction id. Item code, name and similar fields can be filled later through
        // populatePurchaseFromItem or populatePurchaseDetails.
        super(transactionIdentifier, xData, itemProcessorTransactionIdentifier);
        mItemSku = itemSku;
        mReceiptSignature = receiptSignature;
        mReceiptUser = receiptUser;
        mXData = itemXData;
        mTrackingId = trackingId;
    }

    /// Creates a purchase with its quantity, timestamp, payload, receipt data and notification id set.
    public RealMoneyPurchase(String itemSku,
            String itemProcessorTransactionIdentifier,
            int quantity,
            Date timestamp,
            String developerPayload,
            String receiptData,
            String receiptSignature,
            String transactionIdentifier,
            String notificationId,
            JSONObject xData,
            String trackingId)
    {
        // Delegates with a null purchase-level xData and a null receipt user, and passes this
        // constructor's xData on as the item-level xData. The assignments below then replace the
        // initializer defaults for payload and receipt data.
        this(itemSku,
                itemProcessorTransactionIdentifier,
                transactionIdentifier,
                null,
                receiptSignature,
                null,
                xData,
                trackingId);
        mQuantity = quantity;
        mTimestamp = timestamp;
        mDeveloperPayload = developerPayload;
        mReceiptData = receiptData;
        mNotificationId = notificationId;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jo = new JSONObject();
        super.addToJson(jo);
        // org.json removes a key when put is given null, so null fields and prices are left out of
        // the output rather than written as JSON null. fromJson reads the absent string keys back
        // as null.
        jo.put("itemProcessorSku", mItemSku);
        jo.put("itemPrice", ((mItemPrice != null)
                    ? mItemPrice.toJsonObject()
                    : null));
        jo.put("itemLocalizedPrice", ((mItemLocalizedPrice != null)
                    ? mItemLocalizedPrice.toJsonObject()
                    : null));
        jo.put("receiptData", mReceiptData);
        jo.put("receiptSignature", mReceiptSignature);
        jo.put("receiptUser", mReceiptUser);
        jo.put("developerPayload", mDeveloperPayload);
        jo.put("notificationId", mNotificationId);
        return jo;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    /// Defined only for deserializing.
    static RealMoneyPurchase fromJson(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when itemProcessorSku is absent, so a serialized purchase
        // must carry a sku. The other keys are optional.
        String itemSku = jsonObject.getString("itemProcessorSku");
        Price price = Price.fromJsonObject(jsonObject.optJSONObject("itemPrice"));
        Price localizedPrice = Price.fromJsonObject(jsonObject.optJSONObject("itemLocalizedPrice"));
        String receiptData = jsonObject.optString("receiptData", null);
        String receiptSignature = jsonObject.optString("receiptSignature", null);
        String receiptUser = jsonObject.optString("receiptUser", null);
        String developerPayload = jsonObject.optString("developerPayload", null);
        String notificationId = jsonObject.optString("notificationId", null);
        // The private constructor sets only this class's own fields, and setFieldsFromJson then
        // fills the inherited ones from the same object.
        RealMoneyPurchase rmPurchase = new RealMoneyPurchase(itemSku, price, localizedPrice, receiptData, receiptSignature, receiptUser, developerPayload, notificationId);
        rmPurchase.setFieldsFromJson(jsonObject);
        return rmPurchase;
    }

    /// ******* Helper Methods *******

    /// Copies the item's details into this purchase.
    public void populatePurchaseFromItem(Item item)
    {
        // A null item leaves every field unchanged. The item's xData goes to the inherited item
        // xData field, not to mXData.
        if (item != null) {
            mItemSku = item.getSku();
            mItemVariantCode = item.getVariantCode();
            mItemPrice = item.getPrice();
            mItemLocalizedPrice = item.getLocalizedPrice();
            mItemCode = item.getCode();
            mItemName = item.getName();
            mItemDescription = item.getDescription();
            mItemXData = item.getXData();
        }
    }
    /**
     * Helper method for parameters needed during/after a purchase flow.
     */
    public void populatePurchaseDetails(String itemCode,
            String transactionIdentifier,
            Date timestamp,
            String developerPayload,
            String receiptData,
            String receiptSignature) {
        // Overwrites only these six fields; sku, prices, receipt user and notification id keep
        // their values.
        mItemCode = itemCode;
        mTransactionIdentifier = transactionIdentifier;
        mTimestamp = timestamp;
        mDeveloperPayload = developerPayload;
        mReceiptData = receiptData;
        mReceiptSignature = receiptSignature;
    }

    public Price getItemPrice() {
        return mItemPrice;
    }

    public Price getItemLocalizedPrice() {
        return mItemLocalizedPrice;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getReceiptData() {
        return mReceiptData;
    }

    public String getReceiptSignature() {
        return mReceiptSignature;
    }

    public String getReceiptUser() {
        return mReceiptUser;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    @Override
    public String getItemSku() {
        return mItemSku;
    }

    public JSONObject getXData() {
        return mXData;
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}
