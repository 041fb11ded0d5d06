/*
 * Holds a purchase paid with virtual currency, adding the item's store sku and the price paid to
 * the fields inherited from Purchase, and writes them to and reads them from a JSONObject.
 */
package com.meldelix.sdk.economy.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualPurchase extends Purchase
{
    private String mItemSku;
    private Price mItemPrice;

    /**
     * item must not be null, since its sku is read here. The price is passed separately rather
     * than taken from the item.
     */
    public VirtualPurchase(Item item, Price price, int quantity) {
        super(item, quantity);
        mItemSku = item.getSku();
        mItemPrice = price;
    }

    public VirtualPurchase(String itemProcessorSku,
            String itemCode,
            String itemName,
            String itemDescription,
            String itemVariantCode,
            int quantity,
            Date purchaseTimestamp,
            String transactionIdentifier,
            JSONObject xData,
            boolean transferTransaction,
            Price price)
    {
        super(itemVariantCode, itemCode, itemName, itemDescription, xData, quantity, purchaseTimestamp, transactionIdentifier, transferTransaction);
        mItemSku = itemProcessorSku;
        mItemPrice = price;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jo = new JSONObject();
        super.addToJson(jo);
        jo.put("itemProcessorSku", mItemSku);
        // Stored under "price", unlike the "itemPrice" key used by real money purchases. A null
        // price leaves the key out.
        jo.put("price", ((mItemPrice != null)
                    ? mItemPrice.toJsonObject()
                    : null));
        return jo;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    /// Defined only for deserializing.
    static VirtualPurchase fromJson(JSONObject jsonObject) throws JSONException {
        // getString makes the sku required. The private constructor sets sku and price, then
        // setFieldsFromJson fills the inherited fields.
        String itemProcessorSku = jsonObject.getString("itemProcessorSku");
        Price price = Price.fromJsonObject(jsonObject.optJSONObject("price"));
        VirtualPurchase virtualPurchase = new VirtualPurchase(itemProcessorSku, price);
        virtualPurchase.setFieldsFromJson(jsonObject);
        return virtualPurchase;
    }

    /// ******* Encapsulation Helper *******

    private VirtualPurchase(String itemProcessorSku,
            Price price)
    {
        // Base fields start null here and are filled by setFieldsFromJson after construction.
        super(null, null, null);

        mItemSku = itemProcessorSku;
        mItemPrice = price;
    }

    /// ******* Getter methods *******

    public Price getItemPrice() {
        return mItemPrice;
    }

    @Override
    public String getItemSku() {
        return mItemSku;
    }
}
