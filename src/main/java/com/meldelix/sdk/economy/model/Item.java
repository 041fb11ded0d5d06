/*
 * Models one store listing and moves it between three forms: a server payload with snake_case
 * keys, a persisted camelCase JSON object, and the live object with its getters. The
 * package-private JSON constructor parses the server form. Index-based virtual prices and currency
 * adjustments are turned into currency codes through the in-memory cache of LocalStorage.
 * toJsonObject and fromJsonObject write and read the persisted form. Most values come in a current
 * and an "original" pair. equals and hashCode use only the item code, compareTo orders by name,
 * and isExactMatch compares most stored fields.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.model.json.JsonSerializingHelper;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.EconomyHelper;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the item in a store. This could be a good, a booster, a pack etc...
 **/
public class Item implements JsonSerializable, JsonSerializingConstants, Comparable<Item> {
    /**
     * Tag passed to EconomyLog whenever a price, adjustment or grant entry fails to parse.
     */
    private static final String LOG_TAG = Item.class.getSimpleName();
    /**
     * No constructor sets these two and toJsonObject does not persist them. They are attached only
     * through setCategory and setCampaign, so they are null until a caller links them.
     */
    protected Category mCategory;
    protected Campaign mCampaign;

    /**
     * Every constructor assigns all four price fields, so these defaults are always replaced
     * before construction finishes.
     */
    protected Price mPrice = Price.getDefaultPriceObject();
    protected Price mLocalizedPrice = Price.getDefaultPriceObject();
    protected Price mOriginalPrice = Price.getDefaultPriceObject();
    protected Price mOriginalLocalizedPrice = Price.getDefaultPriceObject();

    /**
     * The JSON constructor reads mSku from processor_sku and lets mOriginalSku fall back to it
     * when original_processor_sku is absent.
     */
    protected String mSku;
    protected String mOriginalSku;
    protected Item$Stereotype mStereotype;
    protected String mCode;
    protected String mName;
    protected String mDescription;
    protected String mVariantCode;
    protected String mVariantName;
    protected String mVariantDescription;
    /**
     * Each adjustment list holds currency records first, then good records, in the order
     * parseAdjustments appends them.
     */
    protected List<AccountAdjustmentRecord> mOriginalAdjustments;
    protected List<AccountAdjustmentRecord> mAdjustments;
    /**
     * Each virtual price list holds one Price per non-null payload entry. The currency code comes
     * from the entry's array position, not from the payload.
     */
    protected List<Price> mVirtualPrices;
    protected List<Price> mOriginalVirtualPrices;
    protected boolean mFree;

    /**
     * Kept as the raw payload string. getUpdatedAt parses it on every call.
     */
    protected String mUpdatedAt;
    /**
     * Lower values mean higher priority. The JSON constructor uses Integer.MAX_VALUE when the key
     * is missing.
     */
    protected int mPriority;
    /**
     * Derived from the presence of a deleted_at value rather than stored as a flag.
     */
    protected boolean mDeleted;

    protected boolean mRealPurchaseRequired;
    protected boolean mRealPurchaseAvailable;
    protected boolean mVirtualPurchaseRequired;
    protected boolean mVirtualPurchaseAvailable;
    /**
     * Null, not empty, when the payload carried no tags array. hasTag guards against this.
     */
    protected Set<String> mTags;
    protected JSONObject mXData;
    protected String mCategoryCode;
    protected String mCampaignCode;
    /**
     * The JSON constructor receives this flag from its caller, while fromJsonObject always passes
     * true.
     */
    protected boolean mOriginal;
    /**
     * Only the full constructor sets these two flags. toJsonObject writes no key for them, so an
     * item read back from its own output has both false.
     */
    protected boolean mIsPriceFromPaymentSource;
    protected boolean mIsOriginalPriceFromPaymentSource;


    /**
     * The original prices share the same Price objects as the current ones. Every other field
     * keeps its Java default: lists, tags and codes stay null, flags false, priority 0.
     */
    public Item(String sku, Price unitPrice, Price localizedPrice) {
        mSku = sku;
        mPrice = unitPrice;
        mOriginalPrice = mPrice;
        mLocalizedPrice = localizedPrice;
        mOriginalLocalizedPrice = mLocalizedPrice;
    }

    /**
     * Stores each argument as given, without copying or checks. The caller's lists, set and JSON
     * object stay shared with this item, so later changes to them show through the getters.
     */
    public Item(List<AccountAdjustmentRecord> adjustments,
                String sku,
                String originalSku,
                Item$Stereotype stereotype,
                Price price,
                Price originalPrice,
                Price localizedPrice,
                Price originalLocalizedPrice,
                String code,
                String name,
                String description,
                List<Price> virtualPrices,
                List<Price> originalVirtualPrices,
                boolean realPurchaseRequired,
                boolean realPurchaseAvailable,
                boolean virtualPurchaseRequired,
                boolean virtualPurchaseAvailable,
                String categoryCode,
                String campaignCode,
                String variantCode,
                String variantName,
                String variantDescription,
                Set<String> tags,
                JSONObject xData,
                boolean isFree,
                String updatedAt,
                int priority,
                boolean deleted,
                boolean isPriceFromPaymentSource,
                boolean isOriginalPriceFromPaymentSource,
                boolean original,
                List<AccountAdjustmentRecord> originalAdjustments) {

        mAdjustments = adjustments;
        mSku = sku;
        mOriginalSku = originalSku;
        mStereotype = stereotype;
        mPrice = price;
        mOriginalPrice = originalPrice;
        mLocalizedPrice = localizedPrice;
        mOriginalLocalizedPrice = originalLocalizedPrice;
        mCode = code;
        mName = name;
        mDescription = description;
        mVirtualPrices = virtualPrices;
        mOriginalVirtualPrices = originalVirtualPrices;
        mRealPurchaseRequired = realPurchaseRequired;
        mRealPurchaseAvailable = realPurchaseAvailable;
        mVirtualPurchaseRequired = virtualPurchaseRequired;
        mVirtualPurchaseAvailable = virtualPurchaseAvailable;
        mCategoryCode = categoryCode;
        mCampaignCode = campaignCode;
        mVariantCode = variantCode;
        mVariantName = variantName;
        mVariantDescription = variantDescription;
        mTags = tags;
        mXData = xData;
        mFree = isFree;
        mUpdatedAt = updatedAt;
        mPriority = priority;
        mDeleted = deleted;
        mOriginal = original;
        mOriginalAdjustments = originalAdjustments;
        mIsPriceFromPaymentSource = isPriceFromPaymentSource;
        mIsOriginalPriceFromPaymentSource = isOriginalPriceFromPaymentSource;
    }

    /**
     * Create an item from a json response.
     *
     * @param json the item payload
     * @throws JSONException
     */
    @SuppressWarnings("unchecked")
    Item(JSONObject json, boolean original) throws JSONException {
        // A null payload becomes an empty object, so the required getString below throws
        // JSONException instead of a NullPointerException.
        if (json == null) {
            json = new JSONObject();
        }

        // processor_sku, item_code, name and category_code are required. getString throws
        // JSONException when any is missing, which aborts construction.
        mSku = json.getString("processor_sku");
        mOriginalSku = json.optString("original_processor_sku", mSku);
        // A missing stereotype key falls back to the string form of PURCHASABLE before conversion.
        mStereotype = Item$Stereotype.fromString(json.optString("stereotype", Item$Stereotype.PURCHASABLE.toString()));
        mCode = json.getString("item_code");
        mName = json.getString("name");
        // A missing description becomes an empty string, while the campaign and variant fields
        // below fall back to null.
        mDescription = json.optString("description", "");
        mCategoryCode = json.getString("category_code");
        mCampaignCode = json.optString("campaign_code", null);
        mVariantCode = json.optString("variant_code", null);
        mVariantName = json.optString("variant_name", null);
        mVariantDescription = json.optString("variant_description", null);
        // With no default given, optString yields an empty string when updated_at is absent.
        mUpdatedAt = json.optString("updated_at");
        mRealPurchaseRequired = json.optBoolean("real_purchase_required", false);
        mRealPurchaseAvailable = json.optBoolean("real_purchase_available", false);
        mVirtualPurchaseRequired = json.optBoolean("virtual_purchase_required", false);
        mVirtualPurchaseAvailable = json.optBoolean("virtual_purchase_available", false);
        mFree = json.optBoolean("free", false);

        // If no priority is set for the item, we must give it the lowest priority.
        mPriority = json.optInt("priority", Integer.MAX_VALUE);

        // A missing key defaults to "null", and a JSON null also has the string form "null", so
        // both count as not deleted. Any other value marks the item deleted.
        mDeleted = !(json.optString("deleted_at", "null").equals("null"));

        // Prices
        if (mRealPurchaseAvailable) {
            mPrice = parseIAPPrice(json, "unit_price_currency_code", "unit_price_amount");
            mOriginalPrice = parseIAPPrice(json, "original_unit_price_currency_code", "original_unit_price_amount");
            mLocalizedPrice = parseIAPPrice(json, "localized_unit_price_currency_code", "localized_unit_price_amount");
            mOriginalLocalizedPrice = parseIAPPrice(json,
                "original_localized_unit_price_currency_code",
                "original_localized_unit_price_amount");
        } else {
            // Without real purchase the prices are null rather than the default Price, so callers
            // must null-check getPrice and its siblings.
            mPrice = null;
            mOriginalPrice = null;
            mLocalizedPrice = null;
            mOriginalLocalizedPrice = null;
        }

        // Without virtual purchase both lists are empty but never null, so getVirtualPrice simply
        // finds nothing.
        if (mVirtualPurchaseAvailable) {
            mVirtualPrices = parseVirtualPrices(json.optJSONArray("virtual_prices"));
            mOriginalVirtualPrices = parseVirtualPrices(json.optJSONArray("original_virtual_prices"));
        } else {
            mVirtualPrices = new ArrayList<Price>();
            mOriginalVirtualPrices = new ArrayList<Price>();
        }

        // optJSONArray returns null for a missing key or for a value that is not an array. In
        // either case parseAdjustments skips that part.
        mAdjustments = parseAdjustments(json.optJSONArray("virtual_currency_adjustments"),
            json.optJSONArray("good_adjustments"),
            json.optJSONArray("good_adjustment_expiries"));

        // Parsed independently from the current adjustments, so the two lists can differ in size
        // and content.
        mOriginalAdjustments = parseAdjustments(json.optJSONArray("original_virtual_currency_adjustments"),
            json.optJSONArray("original_good_adjustments"),
            json.optJSONArray("original_good_adjustment_expiries"));

        // Tags
        JSONArray tagsJArray = json.optJSONArray("tags");
        // mTags stays null when the payload has no tags array, so getTags returns null for such
        // items. Duplicate tags collapse in the set.
        if (tagsJArray != null) {
            mTags = new HashSet<>();

            // Walks the array backwards. Order is irrelevant because the tags go into a HashSet.
            for (int i = tagsJArray.length() - 1; i >= 0; i--) {
                String tag = tagsJArray.optString(i);

                if (tag != null) {
                    mTags.add(tag);
                }
            }
        }

        // XData
        mXData = EconomyHelper.parseJsonMetaData(json, "x_data");

        // Stored only so isOriginal and isExactMatch can read it. No parsing step depends on it.
        mOriginal = original;
    }

    /**
     * Writes the camelCase form that fromJsonObject reads. It omits deleted_at and the
     * payment-source flags, so fromJsonObject reads both as their defaults.
     */
    public JSONObject toJsonObject() throws JSONException {
        final String adjustments = "adjustments";
        final String free = "free";

        JSONObject jsonObject = new JSONObject();

        // hydration object field name
        jsonObject.put("class", this.getClass().getName());

        // Uses name() so that fromJsonObject can restore it with Enum.valueOf. The server payload
        // instead goes through fromString.
        jsonObject.put("stereotype", mStereotype.name());
        jsonObject.put("processorSku", mSku);
        jsonObject.put("originalProcessorSku", mOriginalSku);

        // If the item is free, we will persist NULL values for ALL prices
        jsonObject.put("price", (mPrice != null && !isFree()) ? mPrice.toJsonObject() : null);
        // A null variant code is left out here and read back by optString as an empty string.
        // getUniqueIdentifier then changes from "gem-null" to "gem-".
        jsonObject.put("variantCode", mVariantCode);
        jsonObject.put("variantName", mVariantName);
        jsonObject.put("variantDescription", mVariantDescription);
        jsonObject.put("originalPrice", (mOriginalPrice != null && !isFree()) ? mOriginalPrice.toJsonObject() : null);
        jsonObject.put("localizedPrice", (mLocalizedPrice != null && !isFree()) ? mLocalizedPrice.toJsonObject() : null);
        jsonObject.put("originalLocalizedPrice",
            (mOriginalLocalizedPrice != null && !isFree()) ? mOriginalLocalizedPrice.toJsonObject() : null);
        jsonObject.put("code", mCode);
        jsonObject.put("name", mName);
        jsonObject.put("description", mDescription);
        jsonObject.put("realPurchaseAvailable", mRealPurchaseAvailable);
        jsonObject.put("realPurchaseRequired", mRealPurchaseRequired);
        jsonObject.put("virtualPurchaseAvailable", mVirtualPurchaseAvailable);
        jsonObject.put("virtualPurchaseRequired", mVirtualPurchaseRequired);
        jsonObject.put("categoryCode", mCategoryCode);
        jsonObject.put("campaignCode", mCampaignCode);

        // Tags, adjustments and virtual prices are converted through JsonSerializingHelper, the
        // same helper fromJsonObject uses to read them back.
        jsonObject.put("tags", JsonSerializingHelper.tagsToJsonArray(mTags));
        jsonObject.put("xData", mXData);

        JSONArray adjustmentsJsonArray = JsonSerializingHelper.jsonArrayFromObjects(mAdjustments);
        jsonObject.put(adjustments, adjustmentsJsonArray);

        JSONArray jsonVirtualPricesArray = JsonSerializingHelper.jsonArrayFromObjects(mVirtualPrices);
        jsonObject.put("virtualPrices", jsonVirtualPricesArray);

        JSONArray jsonOriginalVirtualPricesArray = JsonSerializingHelper.jsonArrayFromObjects(mOriginalVirtualPrices);
        jsonObject.put("originalVirtualPrices", jsonOriginalVirtualPricesArray);

        // The free flag is written even though the prices above were cleared for it, so a reader
        // can tell a free item from one with no prices.
        jsonObject.put(free, mFree);
        jsonObject.put("updatedAt", mUpdatedAt);
        jsonObject.put("priority", mPriority);

        // Persist the original adjustments
        JSONArray originalAdjustmentsJsonArray = JsonSerializingHelper.jsonArrayFromObjects(mOriginalAdjustments);
        // Written after all other fields; key order has no effect on fromJsonObject.
        jsonObject.put("originalAdjustments", originalAdjustmentsJsonArray);

        return jsonObject;
    }

    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    /**
     * Reads the camelCase form from toJsonObject. stereotype, processorSku, code, name, the four
     * purchase flags, tags, adjustments, originalAdjustments, free and priority are required, and
     * getX throws JSONException when one is missing. The result is always marked original.
     */
    public static Item fromJsonObject(JSONObject jsonObject) throws JSONException {
        final String adjustments = "adjustments";
        final String virtualPrices = "virtualPrices";
        final String originalVirtualPrices = "originalVirtualPrices";
        final String free = "free";
        final String priority = "priority";

        // Enum.valueOf throws IllegalArgumentException, not JSONException, for an unknown name, so
        // callers catching only JSONException will miss it.
        Item$Stereotype stereotype = Item$Stereotype.valueOf(jsonObject.getString("stereotype"));

        String processorSku = jsonObject.getString("processorSku");
        // Unlike the server constructor, there is no fallback to the SKU here. A missing key gives
        // an empty string.
        String originalProcessorSku = jsonObject.optString("originalProcessorSku");
        String variantCode = jsonObject.optString("variantCode");
        String variantName = jsonObject.optString("variantName");
        String variantDescription = jsonObject.optString("variantDescription");

        // A price key left out by toJsonObject arrives here as null from optJSONObject.
        Price price = Price.fromJsonObject(jsonObject.optJSONObject("price"));
        Price originalPrice = Price.fromJsonObject(jsonObject.optJSONObject("originalPrice"));
        Price localizedPrice = Price.fromJsonObject(jsonObject.optJSONObject("localizedPrice"));
        Price originalLocalizedPrice = Price.fromJsonObject(jsonObject.optJSONObject("originalLocalizedPrice"));

        String code = jsonObject.getString("code");
        String name = jsonObject.getString("name");
        // A missing description becomes null here, whereas the server constructor uses an empty
        // string.
        String description = jsonObject.optString("description", null);
        boolean realPurchaseAvailable = jsonObject.getBoolean("realPurchaseAvailable");
        boolean realPurchaseRequired = jsonObject.getBoolean("realPurchaseRequired");
        boolean virtualPurchaseAvailable = jsonObject.getBoolean("virtualPurchaseAvailable");
        boolean virtualPurchaseRequired = jsonObject.getBoolean("virtualPurchaseRequired");
        String categoryCode = jsonObject.optString("categoryCode", null);
        String campaignCode = jsonObject.optString("campaignCode", null);
        Set<String> tags = JsonSerializingHelper.tagsFromJsonArray(jsonObject.getJSONArray("tags"));

        JSONObject xData = jsonObject.optJSONObject("xData");

        List<AccountAdjustmentRecord> adjustmentsList =
            JsonSerializingHelper.objectsFromJsonArray(jsonObject.getJSONArray(adjustments));

        List<AccountAdjustmentRecord> originalAdjustmentsList =
            JsonSerializingHelper.objectsFromJsonArray(jsonObject.getJSONArray("originalAdjustments"));

        List<Price> virtualPricesList =
            JsonSerializingHelper.objectsFromJsonArray(jsonObject.optJSONArray(virtualPrices));
        List<Price> originalVirtualPricesList =
            JsonSerializingHelper.objectsFromJsonArray(jsonObject.optJSONArray(originalVirtualPrices));

        boolean isFree = jsonObject.getBoolean(free);
        // toJsonObject never writes deleted_at, so an item round-tripped through the persisted
        // form always reads as not deleted.
        boolean isDeleted = !(jsonObject.optString("deleted_at", "null").equals("null"));
        String updatedAt = jsonObject.optString("updatedAt", null);
        // getInt is required here, while the server constructor supplies Integer.MAX_VALUE for a
        // missing priority.
        int itemPriority = jsonObject.getInt(priority);
        // Neither key is written by toJsonObject, so both default to false unless another writer
        // supplied them.
        boolean isPriceFromPaymentSource = jsonObject.optBoolean("priceFromPaymentSource", false);
        boolean isOriginalPriceFromPaymentSource = jsonObject.optBoolean("originalPriceFromPaymentSource", false);

        return new Item(adjustmentsList,
            processorSku,
            originalProcessorSku,
            stereotype,
            price,
            originalPrice,
            localizedPrice,
            originalLocalizedPrice,
            code,
            name,
            description,
            virtualPricesList,
            originalVirtualPricesList,
            realPurchaseRequired,
            realPurchaseAvailable,
            virtualPurchaseRequired,
            virtualPurchaseAvailable,
            categoryCode,
            campaignCode,
            variantCode,
            variantName,
            variantDescription,
            tags,
            xData,
            isFree,
            updatedAt,
            itemPriority,
            isDeleted,
            isPriceFromPaymentSource,
            isOriginalPriceFromPaymentSource,
            true,
            originalAdjustmentsList);
    }

    public static Item fromJsonString(String jsonString) throws JSONException {
        return fromJsonObject(new JSONObject(jsonString));
    }

    /**
     * Reads both values as strings and turns a decimal comma into a dot, so "4,99" parses as 4.99.
     * Any failure, such as a missing key or non-numeric text, is logged and yields null instead of
     * throwing.
     */
    private Price parseIAPPrice(JSONObject sourceJson, String currencyCodeKey, String amountKey) {
        Price result = null;
        try {
            String currencyCode = sourceJson.getString(currencyCodeKey);
            double value = Double.parseDouble(sourceJson.getString(amountKey).replace(',', '.'));
            result = new Price(value, currencyCode, true);
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not parse real money price!", e);
        }

        return result;
    }

    /**
     * Array position i maps to the currency code at position i of the cache. Null entries are
     * skipped but still advance i, so [10, null, 5] gives two prices with the codes at positions 0
     * and 2. Unlike parseAdjustments, an entry is kept even when the cache returns a null code.
     * Each entry's JSONException is caught alone, so one bad entry does not stop the rest.
     */
    private List<Price> parseVirtualPrices(JSONArray virtualPricesJson) {
        List<Price> result = new ArrayList<Price>();

        if (virtualPricesJson != null) {
            for (int i = 0; i < virtualPricesJson.length(); i++) {
                try {
                    if (!virtualPricesJson.isNull(i)) {
                        double value = virtualPricesJson.getDouble(i);
                        String currencyCode =
                            LocalStorage.getInstance().getInMemoryCache().getCurrencyCode(i);
                        result.add(new Price(value, currencyCode, false));
                    }
                } catch (JSONException e) {
                    EconomyLog.e(LOG_TAG, "Could not parse price at index " + i, e);
                }
            }
        }

        return result;
    }

    /**
     * Builds one list from three sources in a fixed order: currency grants, then good expiries,
     * then good grants. Expiries must be parsed before grants because each good grant looks up its
     * expiry in that map. The goods and expiries may each be one JSONObject or an array of them.
     */
    public static List<AccountAdjustmentRecord> parseAdjustments(JSONArray virtualCurrencyJson,
               Object goodsJson,
               Object goodExpiriesArray) {
        List<AccountAdjustmentRecord> result = new ArrayList<AccountAdjustmentRecord>();

        Map<String, Long> goodExpiries = new HashMap<String, Long>();
        //Parse currency grants
        if (virtualCurrencyJson != null) {
            // Currency amounts are positional, as in parseVirtualPrices. [5, 0, -3] yields
            // GRANT_CURRENCY 5 for the code at position 0 and REDUCE_CURRENCY 3 for position 2.
            // The zero is dropped.
            for (int i = 0; i < virtualCurrencyJson.length(); i++) {
                try {
                    if (!virtualCurrencyJson.isNull(i)) {
                        long value = virtualCurrencyJson.getLong(i);

                        if (value != 0) {
                            String currencyCode =
                                LocalStorage.getInstance().getInMemoryCache().getCurrencyCode(i);

                            // Positions with no cached currency code are dropped silently, with
                            // nothing logged.
                            if (currencyCode != null) {
                                result.add(new AccountAdjustmentRecord(
                                        (value > 0)
                                                ? AccountAdjustmentRecord.Type.GRANT_CURRENCY
                                                : AccountAdjustmentRecord.Type.REDUCE_CURRENCY,
                                        currencyCode, Math.abs(value)));
                            }
                        }
                    }
                } catch (Exception e) {
                    EconomyLog.e(LOG_TAG, "Could not parse currency grant at index " + i, e);
                }
            }
        }

        //Parse good expiries
        if (goodExpiriesArray != null) {
            try {
                // In object form only the first key returned by keys() is read. Any further keys
                // in the same object are ignored.
                if (goodExpiriesArray instanceof JSONObject) {
                    JSONObject expiriesObject = (JSONObject)goodExpiriesArray;
                    String identifier = expiriesObject.keys().next();
                    goodExpiries.put(identifier, expiriesObject.getLong(identifier));
                } else if (goodExpiriesArray instanceof JSONArray) {
                    JSONArray expiriesArray = (JSONArray)goodExpiriesArray;
                    // Each array element contributes the first key of its object. A repeated
                    // identifier overwrites the earlier expiry.
                    for (int i = 0; i < expiriesArray.length(); i++) {
                        if (!expiriesArray.isNull(i)) {
                            String identifier = expiriesArray.getJSONObject(i).keys().next();
                            goodExpiries.put(identifier, expiriesArray.getJSONObject(i).getLong(identifier));
                        }
                    }
                }
            } catch (Exception e) {
                EconomyLog.e(LOG_TAG, "Could not parse adjustment expiries", e);
            }
        }

        //Parse good grants
        if (goodsJson != null) {
            try {
                // A single object holds several goods, one per key. An array is a list of such
                // objects.
                if (goodsJson instanceof JSONObject) {
                    addGoodGrantsFromJsonToAdjustmentsList((JSONObject)goodsJson, goodExpiries, result);
                } else if (goodsJson instanceof JSONArray){
                    JSONArray goodsArray = (JSONArray)goodsJson;
                    for (int i = 0; i < goodsArray.length(); i++) {
                        if (!goodsArray.isNull(i)) {
                            JSONObject goodGrants = goodsArray.getJSONObject(i);
                            addGoodGrantsFromJsonToAdjustmentsList(goodGrants, goodExpiries, result);
                        }
                    }
                }
            } catch (Exception e) {
                EconomyLog.e(LOG_TAG, "Could not parse good grants", e);
            }
        }

        return result;
    }

    /**
     * The currency-only part of parseAdjustments, with the same positional mapping, zero skipping
     * and null-code skipping.
     */
    public static List<AccountAdjustmentRecord> parseCurrencyAdjustments(JSONArray virtualCurrencyJson) {
        List<AccountAdjustmentRecord> result = new ArrayList<AccountAdjustmentRecord>();

        //Parse currency grants
        if (virtualCurrencyJson != null) {
            for (int i = 0; i < virtualCurrencyJson.length(); i++) {
                try {
                    if (!virtualCurrencyJson.isNull(i)) {
                        long value = virtualCurrencyJson.getLong(i);

                        if (value != 0) {
                            String currencyCode =
                                LocalStorage.getInstance().getInMemoryCache().getCurrencyCode(i);

                            if (currencyCode != null) {
                                result.add(new AccountAdjustmentRecord(
                                        (value > 0)
                                                ? AccountAdjustmentRecord.Type.GRANT_CURRENCY
                                                : AccountAdjustmentRecord.Type.REDUCE_CURRENCY,
                                        currencyCode, Math.abs(value)));
                            }
                        }
                    }
                } catch (Exception e) {
                    EconomyLog.e(LOG_TAG, "Could not parse currency grant at index " + i, e);
                }
            }
        }

        return result;
    }

    /**
     * The goods-only part of parseAdjustments, with the same expiry handling and the same partial
     * results after an error.
     */
    public static List<AccountAdjustmentRecord> parseGoodAdjustments(Object goodsJson,
                                                                     Object goodExpiriesArray) {
        ArrayList<AccountAdjustmentRecord> result = new ArrayList<AccountAdjustmentRecord>();
        Map<String, Long> goodExpiries = new HashMap<String, Long>();

        //Parse good expiries
        if (goodExpiriesArray != null) {
            try {
                if (goodExpiriesArray instanceof JSONObject) {
                    JSONObject expiriesObject = (JSONObject)goodExpiriesArray;
                    String identifier = expiriesObject.keys().next();
                    goodExpiries.put(identifier, expiriesObject.getLong(identifier));
                } else if (goodExpiriesArray instanceof JSONArray) {
                    JSONArray expiriesArray = (JSONArray)goodExpiriesArray;
                    for (int i = 0; i < expiriesArray.length(); i++) {
                        if (!expiriesArray.isNull(i)) {
                            String identifier = expiriesArray.getJSONObject(i).keys().next();
                            goodExpiries.put(identifier, expiriesArray.getJSONObject(i).getLong(identifier));
                        }
                    }
                }
            } catch (Exception e) {
                EconomyLog.e(LOG_TAG, "Could not parse adjustment expiries", e);
            }
        }

        //Parse good grants
        if (goodsJson != null) {
            try {
                if (goodsJson instanceof JSONObject) {
                    addGoodGrantsFromJsonToAdjustmentsList((JSONObject)goodsJson, goodExpiries, result);
                } else if (goodsJson instanceof JSONArray){
                    JSONArray goodsArray = (JSONArray)goodsJson;
                    for (int i = 0; i < goodsArray.length(); i++) {
                        if (!goodsArray.isNull(i)) {
                            JSONObject goodGrants = goodsArray.getJSONObject(i);
                            addGoodGrantsFromJsonToAdjustmentsList(goodGrants, goodExpiries, result);
                        }
                    }
                }
            } catch (Exception e) {
                EconomyLog.e(LOG_TAG, "Could not parse good grants", e);
            }
        }

        return result;
    }

    /**
     * Appends into the caller's list, so it relies on the expiry map being complete before it
     * runs. For {"sword": -2} with expiry {"sword": 3600} it adds REMOVE_GOOD for sword, amount 2,
     * expiry 3600. A good with no expiry entry gets 0.
     */
    private static void addGoodGrantsFromJsonToAdjustmentsList(JSONObject goodGrants, Map<String, Long> goodExpiries, List<AccountAdjustmentRecord> adjustmentRecords) {
        for (Iterator<String> iterator = goodGrants.keys(); iterator.hasNext();) {
            String identifier = iterator.next();
            try {
                long value = goodGrants.getLong(identifier);
                // containsKey is checked first because unboxing a missing map value would throw.
                long expiry = goodExpiries.containsKey(identifier)
                        ? goodExpiries.get(identifier)
                        : 0;

                if (value != 0) {
                    adjustmentRecords.add(new AccountAdjustmentRecord(
                            (value > 0)
                                    ? AccountAdjustmentRecord.Type.GRANT_GOOD
                                    : AccountAdjustmentRecord.Type.REMOVE_GOOD,
                            identifier, Math.abs(value), expiry));
                }
            } catch (Exception e) {
                EconomyLog.e(
                        LOG_TAG, "Could not parse good grant with identifier " + identifier, e);
            }
        }
    }

    /**
     * Does this item have a particular tag applied?
     */
    public boolean hasTag(String tagName) {
        // Items parsed without a tags array have a null set and so never match.
        return getTags() != null && getTags().contains(tagName);
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    /**
     * A more sanely named accessor for the listing name.
     */
    public String getLocalizedName() {
        return mName;
    }

    /**
     * A more sanely named accessor for the listing description.
     */
    public String getLocalizedDescription() {
        return mDescription;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Get a unique identifier for this item, combining the the internal
     * listing code and the variant id
     */
    public String getUniqueIdentifier() {
        // Joins the two codes with a hyphen: code "gem" with variant "blue" gives "gem-blue". A
        // null variant code gives "gem-null".
        return mCode + "-" + mVariantCode;
    }

    /**
     * Does this item require a real money payment in order to purchase?
     */
    public boolean isRealPurchaseRequired() {
        return mRealPurchaseRequired;
    }

    /**
     * Can this item be purchased with real money
     */
    public boolean isRealPurchaseAvailable() {
        return mRealPurchaseAvailable;
    }

    /**
     * Does this item need to be purchased using virtual currency?
     */
    public boolean isVirtualPurchaseRequired() {
        return mVirtualPurchaseRequired;
    }

    /**
     * Can this item be purchased with virtual currency?
     */
    public boolean isVirtualPurchaseAvailable() {
        return mVirtualPurchaseAvailable;
    }

    public String getCategoryCode() {
        return mCategoryCode;
    }

    public String getCampaignCode() {
        return mCampaignCode;
    }

    /**
     * Returns the code var of the listing variant.
     *
     * @return The code variant.
     */
    public String getVariantCode() {
        return mVariantCode;
    }

    /**
     * Returns the name variant of the listing variant.
     *
     * @return The name variant.
     */
    public String getVariantName() {
        return mVariantName;
    }

    /**
     * Returns the description variant of the listing variant.
     *
     * @return The description variant.
     */
    public String getVariantDescription() {
        return mVariantDescription;
    }

    /**
     * Gets the tags assigned to the item. See mTags.
     */
    public Set<String> getTags() {
        return mTags;
    }

    public JSONObject getXData() {
        return mXData;
    }

    public Item$Stereotype getStereotype() {
        return mStereotype;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalSku() {
        return mOriginalSku;
    }

    /**
     * Gets the actual price for this item. This is not to be confused with localized price (for display to the users).
     *
     * @return The price of the item.
     */
    public Price getPrice() {
        return mPrice;
    }

    /**
     * @return Gets the original price of the item.
     */
    public Price getOriginalPrice() {
        return mOriginalPrice;
    }

    /**
     * Gets the localized price
     *
     * @return Returns a Price containing value and currency code to be used for displaying the price to the user.
     */
    public Price getLocalizedPrice() {
        return mLocalizedPrice;
    }

    /**
     * @return Gets the original localized price of the item.
     */
    public Price getOriginalLocalizedPrice() {
        return mOriginalLocalizedPrice;
    }

    /**
     * Is this item listing hidden?
     * @return True if the listing has been deleted
     */
    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * @return True if is showing the localized price from payment source
     */
    public boolean isPriceFromPaymentSource() {
        return mIsPriceFromPaymentSource;
    }

    /**
     * @return True if is showing the localized original price from payment source
     */
    public boolean isOriginalPriceFromPaymentSource() {
        return mIsOriginalPriceFromPaymentSource;
    }

    public List<AccountAdjustmentRecord> getAllAdjustments() {
        // Returns a read-only view over the same list, not a copy, so later changes to the field's
        // list still show through. Returns null when the field is null.
        return mAdjustments == null ? null : Collections.unmodifiableList(mAdjustments);
    }

    public List<AccountAdjustmentRecord> getAllOriginalAdjustments() {
        return mOriginalAdjustments == null ? null : Collections.unmodifiableList(mOriginalAdjustments);
    }

    /**
     * Returns the list of adjustments that represent goods
     *
     * @return The list of good related adjustments.
     */
    public List<AccountAdjustmentRecord> getGoodAdjustments() {
        // Builds a new filtered list on every call. It requires mAdjustments to be non-null: the
        // server constructor always provides one, but the three-argument constructor leaves it
        // null and the loop would throw.
        List<AccountAdjustmentRecord> result = new ArrayList<AccountAdjustmentRecord>();
        for (AccountAdjustmentRecord adjustment : mAdjustments) {
            if (adjustment.isGoodAdjustment()) {
                result.add(adjustment);
            }
        }

        return result;
    }

    /**
     * Returns the list of adjustments that represent currency
     *
     * @return The list of currency related adjustments.
     */
    public List<AccountAdjustmentRecord> getCurrencyAdjustments() {
        // Same filter as getGoodAdjustments, with the same non-null requirement, keeping currency
        // records instead.
        List<AccountAdjustmentRecord> result = new ArrayList<AccountAdjustmentRecord>();
        for (AccountAdjustmentRecord adjustment : mAdjustments) {
            if (adjustment.isCurrencyAdjustment()) {
                result.add(adjustment);
            }
        }

        return result;
    }

    /**
     * Returns the original list of adjustments that represent goods
     *
     * @return The original list of good related adjustments.
     */
    public List<AccountAdjustmentRecord> getOriginalGoodAdjustments() {
        // Filters the original list, which the server constructor parses separately from the
        // current one.
        List<AccountAdjustmentRecord> result = new ArrayList<AccountAdjustmentRecord>();
        for (AccountAdjustmentRecord adjustment : mOriginalAdjustments) {
            if (adjustment.isGoodAdjustment()) {
                result.add(adjustment);
            }
        }

        return result;
    }

    /**
     * Returns the original list of adjustments that represent currency.
     *
     * @return The original list of currency related adjustments.
     */
    public List<AccountAdjustmentRecord> getOriginalCurrencyAdjustments() {
        List<AccountAdjustmentRecord> result = new ArrayList<AccountAdjustmentRecord>();
        for (AccountAdjustmentRecord adjustment : mOriginalAdjustments) {
            if (adjustment.isCurrencyAdjustment()) {
                result.add(adjustment);
            }
        }

        return result;
    }

    public List<Price> getVirtualPrices() {
        return mVirtualPrices == null ? null : Collections.unmodifiableList(mVirtualPrices);
    }

    public List<Price> getOriginalVirtualPrices() {
        return mOriginalVirtualPrices == null ? null : Collections.unmodifiableList(mOriginalVirtualPrices);
    }

    /**
     * Returns the first price whose currency code matches, in list order, or null when none match
     * or the list is null.
     */
    public Price getVirtualPrice(String currencyCode) {
        if (mVirtualPrices != null) {
            for (Price price : mVirtualPrices) {
                if (price.getCurrencyCode().equals(currencyCode)) {
                    return price;
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getVirtualPrice, over the original virtual prices.
     */
    public Price getOriginalVirtualPrice(String currencyCode) {
        if (mOriginalVirtualPrices != null) {
            for (Price price : mOriginalVirtualPrices) {
                if (price.getCurrencyCode().equals(currencyCode)) {
                    return price;
                }
            }
        }

        return null;
    }

    /**
     * Is the item free?
     *
     * @return True if the item is free, False if not.
     */
    public boolean isFree() {
        return mFree;
    }

    public String getUpdatedAtAsString() {
        return mUpdatedAt;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Parses mUpdatedAt anew on each call. The result for an empty or malformed string is whatever
     * DateUtils returns for it.
     */
    public Date getUpdatedAt() {
        return DateUtils.dateFromISO8601(mUpdatedAt);
    }

    // Comparable.
    public int compareTo(Item another) {
        if (another == null) {
            return 1;
        } else if (another.equals(this)) {
            return 0;
        } else {
            if (getName() == null) {
                return -1;
            } else {
                return getName().compareTo(another.getName());
            }
        }
    }

    /**
     * Returns the category object for this item. Will return null if the item is not in any category.
     */
    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    /**
     * Returns the campaign object for this item. Will return null if the item is not in any campaign.
     */
    public Campaign getCampaign() {
        return mCampaign;
    }

    public void setCampaign(Campaign campaign) {
        mCampaign = campaign;
    }

    public boolean isOriginal() {
        return mOriginal;
    }

    /**
     * Returns the adjustment amount for the provided code. If no adjustment matches the given code
     * then zero is returned.
     *
     * @param code the adjustment code to lookup
     * @return the amount for the adjustment identified by `code` or zero.
     */
    public long getAdjustmentAmount(String code) {
        // Returns the getAmountPlusOrMinus value of the first record with that code. Currency
        // records come before good records, so a currency and a good sharing a code resolve to the
        // currency. This requires a non-null mAdjustments.
        for (AccountAdjustmentRecord adjustment : mAdjustments) {
            if (adjustment.getCode().equals(code)) {
                return adjustment.getAmountPlusOrMinus();
            }
        }

        return 0;
    }

    /**
     * Returns the original adjustment amount for the provided code. If no adjustment matches the given code
     * then zero is returned.
     *
     * @param code the adjustment code to lookup
     * @return the amount for the adjustment identified by `code` or zero.
     */
    public long getOriginalAdjustmentAmount(String code) {
        // Same lookup over the original adjustments, with the same ordering and non-null
        // requirement.
        for (AccountAdjustmentRecord adjustment : mOriginalAdjustments) {
            if (adjustment.getCode().equals(code)) {
                return adjustment.getAmountPlusOrMinus();
            }
        }

        return 0;
    }

    public boolean isCampaignActive() {
        // True exactly when the item has no campaign code; the Campaign object plays no part.
        return (this.mCampaignCode == null) ? true : false;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        // Two distinct items are equal when their codes match ignoring case, so "Gem" equals
        // "gem". The other fields play no part.
        if (o != null && o instanceof Item) {
            Item that = (Item) o;

            if (this == that) {
                result = true;
            } else {
                result = that.getCode().equalsIgnoreCase(this.getCode());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses only the code, the same field equals compares.
        return HashCodeUtils.hash(23, this.getCode());
    }

    @Override
    public String toString() {
        // Concatenates the parts with no separators between label and previous value.
        return "Name:" + mName + "Code:" + mCode + "Description:" + mDescription;
    }

    /**
     * Compares almost all stored data, unlike equals. Both adjustment lists must match position by
     * position, so the same records in a different order fail. Lists that are both null pass.
     * mFree, mPriority, mDeleted, mUpdatedAt, mStereotype, mOriginalSku, the payment-source flags
     * and the linked Category and Campaign are not compared.
     */
    public boolean isExactMatch(Item that) {
        boolean result = true;

        // If either side has a list, both must have one of equal size before the element-wise
        // check runs.
        if (this.mAdjustments != null || that.mAdjustments != null) {
            if (this.mAdjustments == null || that.mAdjustments == null) {
                return false;
            } else if (this.mAdjustments.size() != that.mAdjustments.size()) {
                return false;
            }

            for (int i = 0; i < this.mAdjustments.size(); ++i) {
                if (!that.mAdjustments.get(i).isExactMatch(this.mAdjustments.get(i))) {
                    return false;
                }
            }
        }

        if (this.mOriginalAdjustments != null || that.mOriginalAdjustments != null) {
            if (this.mOriginalAdjustments == null || that.mOriginalAdjustments == null) {
                return false;
            } else if (this.mOriginalAdjustments.size() != that.mOriginalAdjustments.size()) {
                return false;
            }

            for (int i = 0; i < this.mOriginalAdjustments.size(); ++i) {
                if (!that.mOriginalAdjustments.get(i).isExactMatch(this.mOriginalAdjustments.get(i))) {
                    return false;
                }
            }
        }

        // Compared only after both adjustment lists matched, because any mismatch there has
        // already returned false.
        result = EqualsUtils.areEqual(this.mSku, that.mSku)
                && EqualsUtils.areEqual(this.mPrice, that.mPrice)
                && EqualsUtils.areEqual(this.mOriginalPrice, that.mOriginalPrice)
                && EqualsUtils.areEqual(this.mLocalizedPrice, that.mLocalizedPrice)
                && EqualsUtils.areEqual(this.mOriginalLocalizedPrice, that.mOriginalLocalizedPrice)
                && EqualsUtils.areEqual(this.mCode, that.mCode)
                && EqualsUtils.areEqual(this.mName, that.mName)
                && EqualsUtils.areEqual(this.mDescription, that.mDescription)
                && EqualsUtils.areEqual(this.mVariantCode, that.mVariantCode)
                && EqualsUtils.areEqual(this.mVariantName, that.mVariantName)
                && EqualsUtils.areEqual(this.mVariantDescription, that.mVariantDescription)
                && EqualsUtils.areEqual(this.mVirtualPrices, that.mVirtualPrices)
                && EqualsUtils.areEqual(this.mOriginalVirtualPrices, that.mOriginalVirtualPrices)
                && EqualsUtils.areEqual(this.mRealPurchaseRequired, that.mRealPurchaseRequired)
                && EqualsUtils.areEqual(this.mRealPurchaseAvailable, that.mRealPurchaseAvailable)
                && EqualsUtils.areEqual(this.mOriginal, that.mOriginal)
                && EqualsUtils.areEqual(this.mVirtualPurchaseRequired, that.mVirtualPurchaseRequired)
                && EqualsUtils.areEqual(this.mVirtualPurchaseAvailable, that.mVirtualPurchaseAvailable)
                && EqualsUtils.areEqual(this.mTags, that.mTags)
                && EqualsUtils.areEqual(this.mCategoryCode, that.mCategoryCode)
                && EqualsUtils.areEqual(this.mCampaignCode, that.mCampaignCode)
                && EqualsUtils.areEqual(this.mXData, that.mXData);

        return result;
    }
}
