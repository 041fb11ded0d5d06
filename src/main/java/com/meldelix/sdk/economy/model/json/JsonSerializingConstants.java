/*
 * Names the JSON keys that Economy model objects write and read, as string constants in an
 * interface so that implementing classes such as JsonSerializingHelper can use them without
 * qualification. Keys are matched by exact, case-sensitive text, so changing a value stops JSON
 * already written under the old text from being found. The values mix camelCase and snake_case
 * spellings, so the text to use is the value shown, not one derived from the constant's name.
 */
package com.meldelix.sdk.economy.model.json;

/**
 * Labels used when serializing Economy model objects to and from JSON.
 */
public interface JsonSerializingConstants
{
    String JSON_ACKNOWLEDGED                       = "acknowledged";
    String JSON_ACTIVE_VARIANT                     = "activeVariant";
    String JSON_ACTIVE_VARIANT_NUMBER              = "activeVariantNumber";
    String JSON_ADJUSTMENTS                        = "adjustments";
    /**
     * The key text is the short "qty", so adjustment quantities and the values under JSON_QUANTITY
     * ("quantity") are stored under different keys.
     */
    String JSON_ADJUSTMENT_QUANTITY                = "qty";
    String JSON_AMOUNT                             = "amount";
    String JSON_CAMPAIGNS                          = "campaigns";
    String JSON_CAMPAIGN_CODE                      = "campaignCode";
    String JSON_CATEGORY_CODE                      = "categoryCode";
    String JSON_CATEGORIES                         = "categories";
    String JSON_CHECKPOINT                         = "checkpoint";
    /**
     * JsonSerializingHelper.objectsFromJsonArray reads this key from each array element and passes
     * it to Class.forName, then calls that class's public static fromJsonObject(JSONObject) by
     * reflection. The value stored here must therefore be a fully qualified class name that can be
     * loaded. If the key is missing or the lookup fails, that element is logged and left out of
     * the result.
     */
    String JSON_CLASS                              = "class";
    String JSON_CLASSIFICATION                     = "classification";
    String JSON_CODE                               = "code";
    String JSON_COUNT                              = "count";
    String JSON_CURRENCY_ADJUSTMENTS               = "currencyAdjustments";
    String JSON_DATE                               = "date";
    /**
     * This is one of the snake_case keys, together with event_id, x_data, expiry_seconds,
     * occurred_at, occurred_first, occurred_last, purchase_id and storefront_id. Writing it as
     * "deletedAt" would address a different key.
     */
    String JSON_DELETED_AT                         = "deleted_at";
    String JSON_DESCRIPTION                        = "description";
    String JSON_DEVELOPER_PAYLOAD                  = "developerPayload";
    String JSON_DISPLAY_PRICE                      = "displayPrice";
    String JSON_DURABLE                            = "durable";
    String JSON_DURATION                           = "duration";
    String JSON_ECONOMY_DIGEST                     = "economyDigest";
    String JSON_ERRORS                             = "errors";
    String JSON_EVENT_IDENTIFIER                   = "event_id";
    String JSON_EVENT_TYPE                         = "event_type";
    /**
     * "x_data" is a separate key from JSON_X_DATA ("xData") and JSON_ITEM_X_DATA ("itemXData"), so
     * the three never overlap in one JSONObject.
     */
    String JSON_EVENT_XDATA                        = "x_data";
    String JSON_EXPERIMENTS                        = "experiments";
    /**
     * The key text is the plain "variants", not a prefixed "experimentVariants", even though the
     * constant's name carries the EXPERIMENT prefix.
     */
    String JSON_EXPERIMENT_VARIANTS                = "variants";
    /**
     * A snake_case key, unlike JSON_EXPIRES_AT just below it, which is the camelCase "expiresAt".
     */
    String JSON_EXPIRY_SECONDS                     = "expiry_seconds";
    String JSON_EXPIRES_AT                         = "expiresAt";
    String JSON_FREE                               = "free";
    String JSON_GOOD_ADJUSTMENTS                   = "goodAdjustments";
    String JSON_ITEM_CODE                          = "itemCode";
    String JSON_ITEM_DESCRIPTION                   = "itemDescription";
    String JSON_ITEM_LOCALIZED_PRICE               = "itemLocalizedPrice";
    String JSON_ITEM_NAME                          = "itemName";
    String JSON_ITEM_PRICE                         = "itemPrice";
    String JSON_ITEM_PROCESSOR_SKU                 = "itemProcessorSku";
    String JSON_ITEM_X_DATA                        = "itemXData";
    String JSON_ITEM_VARIANT_CODE                  = "itemVariantCode";
    String JSON_ITEMS                              = "items";
    String JSON_IS_REAL_MONEY                      = "isRealMoney";
    String JSON_IS_RESTORE                         = "isRestore";
    String JSON_LOCALIZED_PRICE                    = "localizedPrice";
    String JSON_MESSAGE                            = "message";
    String JSON_NAME_PLURAL                        = "namePlural";
    String JSON_NAME_SINGULAR                      = "nameSingular";
    String JSON_NAME                               = "name";
    String JSON_NOTIFICATION_ID                    = "notificationId";
    String JSON_NUMBER                             = "number";
    String JSON_OCCURRED_AT                        = "occurred_at";
    String JSON_OCCURRED_LAST                      = "occurred_last";
    String JSON_OCCURRED_FIRST                     = "occurred_first";
    String JSON_ORIGINAL_ADJUSTMENTS               = "originalAdjustments";
    String JSON_ORIGINAL_PRICE                     = "originalPrice";
    /**
     * This is a distinct key from JSON_ORIGINAL_PRICE ("originalPrice"), so an object may hold
     * both values side by side.
     */
    String JSON_ORIGINAL_PRICE_FROM_PAYMENT_SOURCE = "originalPriceFromPaymentSource";
    String JSON_ORIGINAL_LOCALIZED_PRICE           = "originalLocalizedPrice";
    String JSON_ORIGINAL_PROCESSOR_SKU             = "originalProcessorSku";
    String JSON_ORIGINAL_VIRTUAL_PRICES            = "originalVirtualPrices";
    String JSON_PRICE                              = "price";
    String JSON_PRICE_FROM_PAYMENT_SOURCE          = "priceFromPaymentSource";
    String JSON_PRIORITY                           = "priority";
    String JSON_PROCESSOR_SKU                      = "processorSku";
    /**
     * Snake_case "purchase_id", while JSON_PURCHASE is the plain "purchase", so the two can appear
     * together without clashing.
     */
    String JSON_PURCHASE_IDENTIFIER                = "purchase_id";
    String JSON_PURCHASE                           = "purchase";
    String JSON_QUANTITY                           = "quantity";
    String JSON_REAL_PURCHASE_AVAILABLE            = "realPurchaseAvailable";
    String JSON_REAL_PURCHASE_REQUIRED             = "realPurchaseRequired";
    String JSON_REASON                             = "reason";
    String JSON_RECEIPT_DATA                       = "receiptData";
    String JSON_RECEIPT_SIGNATURE                  = "receiptSignature";
    String JSON_RECEIPT_USER                       = "receiptUser";
    String JSON_RECEIVER_SNID                      = "receiverSnid";
    String JSON_RECEIVER_ZID                       = "receiverZid";
    String JSON_RELEASES_AT                        = "releasesAt";
    String JSON_SENDER_SNID                        = "senderSnid";
    String JSON_SENDER_ZID                         = "senderZid";
    String JSON_STATUS                             = "status";
    String JSON_STEREOTYPE                         = "stereotype";
    /**
     * JSON_STOREFRONT_ID and JSON_STOREFRONT_IDENTIFIER on the next line share the text
     * "storefront_id". Either constant reads and writes the same key, and putting both into one
     * JSONObject leaves only the last value written.
     */
    String JSON_STOREFRONT_ID                      = "storefront_id";
    String JSON_STOREFRONT_IDENTIFIER              = "storefront_id";
    String JSON_TAGS                               = "tags";
    String JSON_TIMESTAMP                          = "timestamp";
    String JSON_TITLE                              = "title";
    String JSON_TRACK                              = "track";
    String JSON_TRANSFER_TRANSACTION               = "transferTransaction";
    /**
     * A camelCase key, unlike the identifier keys event_id and purchase_id above, which are
     * snake_case.
     */
    String JSON_TRANSACTION_IDENTIFIER             = "transactionIdentifier";
    String JSON_TYPE                               = "type";
    String JSON_UPDATED_AT                         = "updatedAt";
    String JSON_VIRTUAL_PURCHASE_AVAILABLE         = "virtualPurchaseAvailable";
    String JSON_VIRTUAL_PURCHASE_REQUIRED          = "virtualPurchaseRequired";
    String JSON_VARIANT_CODE                       = "variantCode";
    String JSON_VARIANT_NAME                       = "variantName";
    String JSON_VARIANTS_COUNT                     = "variantsCount";
    String JSON_VARIANT_DESCRIPTION                = "variantDescription";
    String JSON_VIRTUAL_PRICES                     = "virtualPrices";
    /**
     * The camelCase "xData", distinct from JSON_EVENT_XDATA ("x_data") and JSON_ITEM_X_DATA
     * ("itemXData").
     */
    String JSON_X_DATA                             = "xData";
}
