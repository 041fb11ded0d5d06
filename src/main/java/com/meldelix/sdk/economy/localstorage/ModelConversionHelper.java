/*
 * Converts the economy model objects to Android ContentValues rows for SQLite and rebuilds them
 * from Cursor rows. Write paths go through the getContentValues overloads, which put one column
 * per field and turn nested values (prices, adjustments, tags, experiment variants) into JSON text
 * through the private jsonFrom helpers. Read paths go through the get methods, which look up each
 * column by name and pass the text back through the matching FromJson helpers; most of these
 * helpers log a parse failure and return null instead of throwing. Stored enum names pass through
 * toUppercaseWithUnderscores before valueOf. For each table, the column names written here must
 * match the names read back here.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Campaign;
import com.meldelix.sdk.economy.model.Category;
import com.meldelix.sdk.economy.model.Currency;
import com.meldelix.sdk.economy.model.Experiment;
import com.meldelix.sdk.economy.model.ExperimentVariant;
import com.meldelix.sdk.economy.model.Good;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Item$Stereotype;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.model.PlayerMessage$PlayerMessageType;
import com.meldelix.sdk.economy.model.Price;
import com.meldelix.sdk.economy.model.Purchase;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TrackingEvent;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.model.VirtualPurchase;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a factory class for the converting various model objects to and from entries in
 * the sqlite database. The class is designed to serve in-house for the LocalStorge class to help
 * rationalize and clarify and simplify the conversion process to and from the database.
 *
 */
class ModelConversionHelper implements LocalStorageConstants
{
  /**
   * Tag passed to EconomyLog by the warnings and errors logged in this class.
   */
  private final static String LOG_TAG = ModelConversionHelper.class.getSimpleName();
  
  /**
   * Generates ContentValues for the given Category object.
   */
  static ContentValues getContentValues(Category x)
  {
    ContentValues vals = new ContentValues();
    vals.put("identifier", x.getCode());
    // A missing metadata object is stored as a null column, and getCategory turns a null column
    // back into a null object through jsonObjectOrNull.
    vals.put("meta_data", x.getXData() != null ? x.getXData().toString() : null);
    vals.put("name", x.getName());
    vals.put("description", x.getDescription());
    return vals;
  }

  /**
   * Generates ContentValues for the given TrackingEvent object.
   */
  static ContentValues getContentValues(TrackingEvent x)
  {
    ContentValues vals = new ContentValues();
    vals.put("event_type", x.getEventNameString());
    vals.put("event_identifier", x.getIdentifier());
    vals.put("event_classification", x.getClassificationString());
    try
    {
      // The stored x_data holds the purchase fields that getTrackingEvent later removes key by
      // key. If toJSONObject throws JSONException, a warning is logged and the map is returned
      // without an x_data column.
      vals.put("x_data", x.toJSONObject().optJSONObject("x_data").toString());
    }
    catch (JSONException e)
    {
      EconomyLog.w(LOG_TAG, "Tracking Event could not be parsed into JSON");
    }
    return vals;
  }

  /**
   * Generates ContentValues for the given Campaign object.
   */
  static ContentValues getContentValues(Campaign x)
  {
    ContentValues vals = new ContentValues();
    vals.put("identifier", x.getCode());
    vals.put("meta_data", x.getXData() != null ? x.getXData().toString() : null);
    vals.put("name", x.getName());
    vals.put("description", x.getDescription());
    // Both dates are stored as the strings the getters return, and getCampaign passes them back to
    // the constructor as strings, unparsed.
    vals.put("releasesAt", x.getReleasesAtAsString());
    vals.put("expiresAt", x.getExpiresAtAsString());
    return vals;
  }
  
  /**
   * Generates ContentValues for the given experiment object.
   */
  static ContentValues getContentValues(Experiment x)
  {
    ContentValues vals = new ContentValues();
    vals.put("name", x.getName());
    vals.put("variants_count", x.getVariantsCount());
    vals.put("x_data", x.getXData() != null ? x.getXData().toString() : null);
    vals.put("active_variant_number", x.getActiveVariantNumber());
    // jsonFromExperimentVariants puts each variant into the array as JSON text, not as a nested
    // object, so getExperiment reads each element with getString and
    // ExperimentVariant.fromJsonString. The active variant is a single object text, read back with
    // jsonObjectOrNull and fromJsonObject.
    vals.put("variants", jsonFromExperimentVariants(x.getVariants()));
    vals.put("active_variant", x.getActiveVariant() != null ? jsonFromExperimentVariant(x.getActiveVariant()) : null);
    return vals;
  }

  /**
   * Generates ContentValues for the given Item. The two flags decide whether the
   * localized real prices are persisted within the DB.
   * @param addLocalizedRealPrice If passed true, the localized_real_price column will be updated.
   * @param addDefaultLocalizedRealPrice If passed true, the default_localized_real_price column will be updated.
   * @return ContentValues for the item.
   */
  public static ContentValues getContentValues(Item x, String categoryCode, boolean addLocalizedRealPrice, boolean addDefaultLocalizedRealPrice)
  {
    // When a flag is false its column is left out of the map, so the insert or update that uses
    // these values does not set that column.
    ContentValues vals = new ContentValues();
    vals.put("sku", x.getSku());
    vals.put("original_sku", x.getOriginalSku());
    // Written with toString and read back through Item$Stereotype.fromString, so the two must
    // agree on the text form.
    vals.put("stereotype", x.getStereotype().toString());
    vals.put("real_price", ModelConversionHelper.jsonFromPrice(x.getPrice()));
    vals.put("default_real_price", ModelConversionHelper.jsonFromPrice(x.getOriginalPrice()));
    if(addLocalizedRealPrice)
    {
      vals.put("localized_real_price", ModelConversionHelper.jsonFromPrice(x.getLocalizedPrice()));
    }
    if(addDefaultLocalizedRealPrice)
    {
      vals.put("default_localized_real_price", ModelConversionHelper.jsonFromPrice(x.getOriginalLocalizedPrice()));
    }
    vals.put("code", x.getCode());
    vals.put("name", x.getName());
    vals.put("description", x.getDescription());
    // Booleans are stored as 1 or 0, and getItem reads them back with getInt != 0.
    vals.put("real_purchase_required", x.isRealPurchaseRequired() ? 1 : 0);
    vals.put("real_purchase_available", x.isRealPurchaseAvailable() ? 1 : 0);
    vals.put("virtual_purchase_required", x.isVirtualPurchaseRequired() ? 1 : 0);
    vals.put("virtual_purchase_available", x.isVirtualPurchaseAvailable() ? 1 : 0);
    // jsonFromTags loops over the set directly. A null set makes the loop throw, the catch logs it
    // and returns null, and the column is stored as null.
    vals.put("tags", ModelConversionHelper.jsonFromTags(x.getTags()));
    vals.put("user_meta_data", x.getXData() != null ? x.getXData().toString() : null);
    // getItem reads this column into the first Item constructor argument.
    vals.put("adjustments", ModelConversionHelper.jsonFromAdjustmentsList(x.getAllAdjustments()));
    vals.put("virtual_prices", ModelConversionHelper.jsonFromPriceList(x.getVirtualPrices()));
    vals.put("default_virtual_prices", ModelConversionHelper.jsonFromPriceList(x.getOriginalVirtualPrices()));
    // add any additional attributes that are part of the item to the content values
    vals.put("free", x.isFree() ? 1 : 0);
    vals.put("updatedAt", x.getUpdatedAtAsString());
    vals.put("deleted", x.isDeleted() ? 1 : 0);
    vals.put("priority", x.getPriority());
    // add category code and campaign to the content values
    vals.put("category_code", categoryCode);
    vals.put("campaign_code", x.getCampaignCode());
    vals.put("variant_code", x.getVariantCode());
    vals.put("variant_name", x.getVariantName());
    vals.put("variant_description", x.getVariantDescription());
    // add fields for price from payment source flags to content values
    vals.put("price_from_payment_source", x.isPriceFromPaymentSource());
    vals.put("original_price_from_payment_source", x.isOriginalPriceFromPaymentSource());
    vals.put("original", x.isOriginal() ? 1 : 0);
    // Filled from the original currency adjustments. getItem reads it back as the last constructor
    // argument.
    vals.put("original_adjustments", ModelConversionHelper.jsonFromAdjustmentsList(x.getOriginalCurrencyAdjustments()));
    
    return vals;
  }

  /**
   * For the given good, convert it to a set of content values.
   */
  public static ContentValues getContentValues(Good good)
  {
    ContentValues vals = new ContentValues();
    vals.put("code", good.getCode());
    vals.put("name", good.getName());
    vals.put("type", good.getType());
    vals.put("x_data", good.getXData() != null ? good.getXData().toString() : null);
    vals.put("durable", good.isDurable() ? 1 : 0);
    return vals;
  }

  /**
   * The ordinal is the position given by the caller, not a field of the Currency. getCurrency does
   * not read it back.
   */
  public static ContentValues getContentValues(Currency cur, int order)
  {
    ContentValues vals = new ContentValues();
    vals.put("ordinal", order);
    vals.put("identifier", cur.getCode());
    vals.put("singular_name", cur.getNameSingular());
    vals.put("plural_name", cur.getNamePlural());
    return vals;
  }

  public static ContentValues getContentValues(TransactionRecord t)
  {
    ContentValues vals = new ContentValues();

    vals.put("guid", t.getTransactionIdentifier());
    // Dates are stored as ISO 8601 text, and getTransactionRecord parses them back with
    // DateUtils.dateFromISO8601.
    vals.put("date", DateUtils.dateToISO8601(t.getDate()));
    // Stored with name(). On read, toUppercaseWithUnderscores leaves an all-uppercase name
    // unchanged, because it adds an underscore only after a lowercase letter.
    vals.put("status", t.getStatus().name());
    vals.put("reason", t.getReason());
    // A negative checkpoint or track leaves its column out of the map.
    if (t.getCheckpoint() >= 0) vals.put("integer_checkpoint", t.getCheckpoint());
    if (t.getTrack() >= 0) vals.put("track", t.getTrack());
    // The snid is stored as an integer parsed from its toString, and a null snid is stored as 0.
    // getTransactionRecord maps 0 back to null and recreates any other value with
    // Economy.createSnid. A non-numeric toString throws NumberFormatException to the caller.
    vals.put("receiver_snid", t.getReceiverSnid() != null ? Integer.valueOf(t.getReceiverSnid().toString()) : 0);
    vals.put("receiver_zid_string", t.getReceiverZid());
    vals.put("transfer", t.isTransfer() ? 1 : 0);
    vals.put("economy_digest", t.getEconomyDigest());

    return vals;
  }

  public static ContentValues getContentValues(Purchase p)
  {
    ContentValues vals = new ContentValues();

    // The columns up to is_restore are shared by both purchase kinds. The receipt columns are
    // filled only for RealMoneyPurchase, and getPurchase uses them to pick the kind again.
    vals.put("transaction_guid", p.getTransactionIdentifier());
    vals.put("item_sku", p.getItemSku());
    vals.put("item_identifier", p.getItemCode());
    vals.put("variant_code", p.getItemVariantCode());
    vals.put("item_name", p.getItemName());
    // The column name must be spelled exactly as getPurchase reads it.
    vals.put("item_descripiton", p.getItemDescription());
    vals.put("quantity", p.getQuantity());
    vals.put("timestamp", DateUtils.dateToISO8601(p.getTimestamp()));
    vals.put("item_user_meta_data", p.getItemXData() != null ? p.getItemXData().toString() : null);
    vals.put("is_restore", p.isRestore() ? Integer.valueOf(1) : Integer.valueOf(0));
    if (p instanceof RealMoneyPurchase)
    {
      RealMoneyPurchase _p = (RealMoneyPurchase)p;
      vals.put("item_real_price", jsonFromPrice(_p.getItemPrice()));
      vals.put("item_localized_real_price", jsonFromPrice(_p.getItemLocalizedPrice()));
      vals.put("receipt_data", _p.getReceiptData());
      vals.put("receipt_signature", _p.getReceiptSignature());
      vals.put("developer_payload", _p.getDeveloperPayload());
      vals.put("notification_id", _p.getNotificationId());
      // Always written as an empty string, and getPurchase does not read it.
      vals.put("purchase_state", "");
      vals.put("receipt_user", _p.getReceiptUser());
      vals.put("x_data", _p.getXData() != null ? _p.getXData().toString() : null);
      vals.put("tracking_identifier", _p.getTrackingId());
    }

    if (p instanceof VirtualPurchase)
    {
      VirtualPurchase _p = (VirtualPurchase)p;
      // Only a VirtualPurchase fills virtual_price. getPurchase reads it only when all three
      // receipt columns are null.
      vals.put("virtual_price", jsonFromPrice(_p.getItemPrice()));
    }

    return vals;
  }
  
  /**
   * Links the adjustment row to its transaction through the guid the caller passes in. The
   * duration is not stored here, and getAdjustmentRecord uses the three-argument constructor.
   */
  public static ContentValues getContentValues(AccountAdjustmentRecord o, String tguid)
  {
    ContentValues vals = new ContentValues();
    vals.put("transaction_guid", tguid);
    vals.put("type", o.getType().name());
    vals.put("identifier", o.getCode());
    vals.put("amount", o.getAmount());
    return vals;
  }
  
  public static ContentValues getContentValues(PlayerMessage message)
  {
    ContentValues vals = new ContentValues();
    vals.put("code", message.getCode());
    // Stored with name() and read back in getPlayerMessage with a plain valueOf, with no case
    // conversion.
    vals.put("type", message.getType().name());
    vals.put("date", DateUtils.dateToISO8601(message.getDate()));
    vals.put("title", message.getTitle());
    vals.put("message", message.getMessage());
    vals.put("sender_zid", message.getSenderZid());
    // Uses the same scheme as receiver_snid: null becomes 0, and getPlayerMessage turns 0 back
    // into null.
    vals.put("sender_snid", message.getSenderSnid() != null ? Integer.valueOf(message.getSenderSnid().toString()) : 0);
    vals.put("acknowledged", message.isAcknowledged() ? 1 : 0);
    // A null adjustment list makes jsonFromAdjustmentsList return null. adjustmentListFromJson
    // turns that null column into an empty list, so a null list reads back as empty.
    vals.put("currency_adjustments", jsonFromAdjustmentsList(message.getCurrencyAdjustments()));
    vals.put("good_adjustments", jsonFromAdjustmentsList(message.getGoodAdjustments()));
    vals.put("economy_digest", message.getEconomyDigest());
    return vals;
  }

  
  // OBJECT DESERIALIZERS
  public static Category getCategory(Cursor r)
  {
    // Columns are looked up by name, so the cursor's column order does not matter, but its
    // projection must include each column read here.
    String cCode = r.getString(r.getColumnIndex("identifier"));
    JSONObject cXData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("meta_data")));
    String cName = r.getString(r.getColumnIndex("name"));
    String cDescription = r.getString(r.getColumnIndex("description"));
    Category x = new Category(cCode, cXData, cName, cDescription);
    return x;
  }
  
  public static Campaign getCampaign(Cursor r)
  {
    String cCode = r.getString(r.getColumnIndex("identifier"));
    JSONObject cXData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("meta_data")));
    String cName = r.getString(r.getColumnIndex("name"));
    String cDescription = r.getString(r.getColumnIndex("description"));
    String cReleasesAt = r.getString(r.getColumnIndex("releasesAt"));
    String cExpiresAt = r.getString(r.getColumnIndex("expiresAt"));
    Campaign x = new Campaign(cCode, cXData, cName, cDescription, cReleasesAt, cExpiresAt);
    return x;
  }
  
  public static Experiment getExperiment(Cursor r)
  {
    String cName = r.getString(r.getColumnIndex("name"));
    JSONObject cXData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("x_data")));
    int cVariantsCount = r.getInt(r.getColumnIndex("variants_count"));
    int cActiveVariantNumber = r.getInt(r.getColumnIndex("active_variant_number"));
    // A null or malformed variants column gives a null array and an empty variant list. A null or
    // malformed active_variant column gives no active variant.
    JSONArray cVariantJsonStr = jsonArrayOrNull(r.getString(r.getColumnIndex("variants")));
    JSONObject cActiveVariantJsonStr = jsonObjectOrNull(r.getString(r.getColumnIndex("active_variant")));
    
    List<ExperimentVariant> cVariants = new ArrayList<ExperimentVariant>();
    if (cVariantJsonStr != null && cVariantJsonStr instanceof JSONArray)
    {
      // The try surrounds the whole loop, so a JSONException at element i stops the loop. The
      // variants added before i are kept, and the rest are dropped.
      try
      {
        for (int i = 0; i < cVariantJsonStr.length(); i++)
        {
          cVariants.add(ExperimentVariant.fromJsonString(cVariantJsonStr.getString(i)));
        }
      }
      catch (JSONException e)
      {
        EconomyLog.e(LOG_TAG, "Could not parse Experiment data!", e);
      }
    }
    
    // Stays null when the column is null or when fromJsonObject throws.
    ExperimentVariant cActiveVariant = null;
    if (cActiveVariantJsonStr != null)
    {
      try
      {
        cActiveVariant = ExperimentVariant.fromJsonObject(cActiveVariantJsonStr);
      }
      catch (JSONException e)
      {
        EconomyLog.e(LOG_TAG, "Could not parse Experiment data!", e);
      }
    }
    
    Experiment x = new Experiment(cName, cVariantsCount, cActiveVariantNumber, cXData, cVariants, cActiveVariant);
    return x;
  }

  public static Item getItem(Cursor r)
  {
    // The adjustments column fills the first constructor argument, and user_meta_data fills a
    // later one.
    List<AccountAdjustmentRecord> iXData = ModelConversionHelper.adjustmentListFromJson(r.getString(r.getColumnIndex("adjustments")));
    String iSku = r.getString(r.getColumnIndex("sku"));
    String iOriginalSku = r.getString(r.getColumnIndex("original_sku"));
    Item$Stereotype iStereotype = Item$Stereotype.fromString(r.getString(r.getColumnIndex("stereotype")));
    Price iRealPrice = priceFromJson(r.getString(r.getColumnIndex("real_price")));
    Price iDefaultRealPrice = priceFromJson(r.getString(r.getColumnIndex("default_real_price")));
    // priceFromJson turns a null column into a null Price, as happens when the localized columns
    // were never written.
    Price iDefaultLocalizedRealPrice = priceFromJson(r.getString(r.getColumnIndex("default_localized_real_price")));
    Price iLocalizedRealPrice = priceFromJson(r.getString(r.getColumnIndex("localized_real_price")));
    String iCode = r.getString(r.getColumnIndex("code"));
    String iName = r.getString(r.getColumnIndex("name"));
    String iDescription = r.getString(r.getColumnIndex("description"));
    // A null column gives a null list here, not an empty one. adjustmentListFromJson, by contrast,
    // returns an empty list for null.
    List<Price> iVirtualPrices = priceListFromJson(r.getString(r.getColumnIndex("virtual_prices")));
    List<Price> iDefaultVirtualPrices = priceListFromJson(r.getString(r.getColumnIndex("default_virtual_prices")));
    boolean iIsRealPurchaseRequired = r.getInt(r.getColumnIndex("real_purchase_required")) != 0;
    boolean iIsRealPurchaseAvailable = r.getInt(r.getColumnIndex("real_purchase_available")) != 0;
    boolean iIsVirtualPurchaseRequired = r.getInt(r.getColumnIndex("virtual_purchase_required")) != 0;
    boolean iIsVirtualPurchaseAvailable = r.getInt(r.getColumnIndex("virtual_purchase_available")) != 0;
    Set<String> iTags = tagsFromJson(r.getString(r.getColumnIndex("tags")));
    JSONObject iUserMetaData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("user_meta_data")));
    boolean iFree = r.getInt(r.getColumnIndex("free")) != 0;
    String iUpdatedAt = r.getString(r.getColumnIndex("updatedAt"));
    int iPriority = r.getInt(r.getColumnIndex("priority"));
    String iCategoryCode = r.getString(r.getColumnIndex("category_code"));
    String iCampaignCode = r.getString(r.getColumnIndex("campaign_code"));
    String iVariantCode = r.getString(r.getColumnIndex("variant_code"));
    String iVariantName = r.getString(r.getColumnIndex("variant_name"));
    String iVariantDescription = r.getString(r.getColumnIndex("variant_description"));
    boolean iPriceFromPaymentSource = r.getInt(r.getColumnIndex("price_from_payment_source")) != 0;
    boolean iOriginalPriceFromPaymentSource = r.getInt(r.getColumnIndex("original_price_from_payment_source")) != 0;
    boolean iIsOriginal = r.getInt(r.getColumnIndex("original")) != 0;
    boolean iDeleted = r.getInt(r.getColumnIndex("deleted")) != 0;
    List<AccountAdjustmentRecord> iOriginalAdjustments = ModelConversionHelper.adjustmentListFromJson(r.getString(r.getColumnIndex("original_adjustments")));

    // The arguments follow the Item constructor's order, not the order the columns were read. For
    // example, the localized price comes before the default localized price.
    Item x = new Item(
        iXData,
        iSku,
        iOriginalSku,
        iStereotype,
        iRealPrice,
        iDefaultRealPrice,
        iLocalizedRealPrice,
        iDefaultLocalizedRealPrice,
        iCode,
        iName,
        iDescription,
        iVirtualPrices,
        iDefaultVirtualPrices,
        iIsRealPurchaseRequired,
        iIsRealPurchaseAvailable,
        iIsVirtualPurchaseRequired,
        iIsVirtualPurchaseAvailable,
        iCategoryCode,
        iCampaignCode,
        iVariantCode,
        iVariantName,
        iVariantDescription,
        iTags,
        iUserMetaData,
        iFree,
        iUpdatedAt,
        iPriority,
        iDeleted,
        iPriceFromPaymentSource,
        iOriginalPriceFromPaymentSource,
        iIsOriginal,
        iOriginalAdjustments);

    return x;
  }

  public static Good getGood(Cursor r)
  {
    String gCode = r.getString(r.getColumnIndex("code"));
    String gName = r.getString(r.getColumnIndex("name"));
    String gType = r.getString(r.getColumnIndex("type"));
    boolean gDurable = r.getInt(r.getColumnIndex("durable")) != 0;
    JSONObject gUserMetaData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("x_data")));

    // The last constructor argument is always false here, and no column supplies it.
    Good g = new Good(gCode, gName, gUserMetaData, gDurable, gType, false);
    return g;
  }

  public static Currency getCurrency(Cursor r)
  {
    String cCode = r.getString(r.getColumnIndex("identifier"));
    String cNameSingular = r.getString(r.getColumnIndex("singular_name"));
    String cNamePlural = r.getString(r.getColumnIndex("plural_name"));

    Currency c = new Currency(cCode, cNameSingular, cNamePlural);
    return c;
  }

  public static TransactionRecord getTransactionRecord(Cursor r)
  {
    String tGuid = r.getString(r.getColumnIndex("guid"));
    Date tDate = DateUtils.dateFromISO8601(r.getString(r.getColumnIndex("date")));
    // The stored name() text is converted and then matched with valueOf. An unknown status throws
    // IllegalArgumentException to the caller.
    TransactionRecord.Status tStatus = TransactionRecord.Status.valueOf(toUppercaseWithUnderscores(r.getString(r.getColumnIndex("status"))));
    String tReason = r.getString(r.getColumnIndex("reason"));
    int tCheckpoint = r.getInt(r.getColumnIndex("integer_checkpoint"));
    int tTrack = r.getInt(r.getColumnIndex("track"));
    int tReceiverSnid = r.getInt(r.getColumnIndex("receiver_snid"));
    String tReceiverZid = r.getString(r.getColumnIndex("receiver_zid_string"));
    boolean tTransfer = r.getInt(r.getColumnIndex("transfer")) != 0;
    String tDigest = r.getString(r.getColumnIndex("economy_digest"));

    // The fourth argument is always null, and no column holds it. A receiver snid of 0 means none
    // was stored.
    TransactionRecord t = new TransactionRecord(tGuid, tDate, tStatus, null, tReason, tCheckpoint, tTrack, tReceiverSnid == 0 ? null : 
      Economy.createSnid(String.valueOf(tReceiverSnid)), tReceiverZid, tTransfer, tDigest);
    return t;
  }

  public static TrackingEvent getTrackingEvent(Cursor r) throws JSONException
  {
    String tId = r.getString(r.getColumnIndex("event_identifier"));
    JSONObject tXData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("x_data")));

    // Each known key is removed after it is read, so the object passed on as the event's x data
    // keeps only the keys not handled here. A missing key yields null.
    String purchase_id = (String)tXData.remove("purchase_id");
    String item_code = (String)tXData.remove("item_code");
    String item_variant = (String)tXData.remove("item_variant");
    String item_sku = (String)tXData.remove("item_sku");
    String occurred_at = (String)tXData.remove("occurred_at");
    String occurred_first = (String)tXData.remove("occurred_first");
    String occurred_last = (String)tXData.remove("occurred_last");
    JSONObject errors_as_json_obj = (JSONObject)tXData.remove("errors");
    HashMap<String, Integer> errors = new HashMap<String, Integer>();
    // The errors entry maps an error name to a count. The event leaves it out when it has no
    // errors, so without it the event gets an empty map, as when it was made.
    if (errors_as_json_obj != null) {
      Iterator json_it = errors_as_json_obj.keys();
      while (json_it.hasNext())
      {
        String error = (String)json_it.next();
        // getInt throws JSONException for a count that is not numeric, and the method passes it to
        // its caller.
        Integer count = errors_as_json_obj.getInt(error);
        errors.put(error, count);
      }
    }
    String storefront_id = (String)tXData.remove("storefront_id");
    String locale = (String)tXData.remove("locale");
    // optInt gives 0 when the key is missing, and it does not remove the key, so a separate remove
    // follows. For example, {"count":3} yields 3 and drops the key, while a missing key yields 0.
    int count = tXData.optInt("count");
    tXData.remove("count");
    int quantity = tXData.optInt("quantity");
    tXData.remove("quantity");
    String total_price_amount = (String)tXData.remove("total_price_amount");
    String localized_total_price_amount = (String)tXData.remove("localized_total_price_amount");
    String localized_unit_price_currency_code = (String)tXData.remove("localized_unit_price_currency_code");
    String receipt = (String)tXData.remove("receipt_data");

    // Purchase-related events
    if (purchase_id != null)
    {
      // The stored event type is converted before valueOf, so "abcDef" becomes "ABC_DEF".
      PurchaseTrackingEvent.PurchaseEventName tName = PurchaseTrackingEvent.PurchaseEventName.valueOf(toUppercaseWithUnderscores(r.getString(r.getColumnIndex("event_type"))));

      return new PurchaseTrackingEvent(purchase_id, tName, tId, tXData,
        item_code, item_sku, item_variant, occurred_at, occurred_first, occurred_last,
        errors, storefront_id, locale, count, quantity, total_price_amount,
        localized_total_price_amount, localized_unit_price_currency_code, receipt);
    }
    else
    {
      // Rows without a purchase_id are not rebuilt, so callers must allow for a null result.
      return null;
    }
  }
  
  /**
   * For the given cursor row, convert to a purchse object.
   */
  public static Purchase getPurchase(Cursor r)
  {
    String sku = r.getString(r.getColumnIndex("item_sku"));
    String variantCode = r.getString(r.getColumnIndex("variant_code"));
    String itemCode = r.getString(r.getColumnIndex("item_identifier"));
    String itemName = r.getString(r.getColumnIndex("item_name"));
    String itemDescription = r.getString(r.getColumnIndex("item_descripiton"));
    int quantity = r.getInt(r.getColumnIndex("quantity"));
    Date timestamp = DateUtils.dateFromISO8601(r.getString(r.getColumnIndex("timestamp")));
    String transactionGuid = r.getString(r.getColumnIndex("transaction_guid"));
    JSONObject itemXData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("item_user_meta_data")));
    boolean isRestore = r.getInt(r.getColumnIndex("is_restore")) != 0;
    String itemRealPrice = r.getString(r.getColumnIndex("item_real_price"));
    String itemLocalizedRealPrice = r.getString(r.getColumnIndex("item_localized_real_price"));
    String receiptData = r.getString(r.getColumnIndex("receipt_data"));
    String receiptUser = r.getString(r.getColumnIndex("receipt_user"));
    String receiptSignature = r.getString(r.getColumnIndex("receipt_signature"));
    String trackingIdentifier = r.getString(r.getColumnIndex("tracking_identifier"));
    
    Purchase p = null;
    // The purchase kind is chosen by the receipt columns alone. A row whose receipt_data,
    // receipt_user and receipt_signature are all null becomes a VirtualPurchase, even if it was
    // written from a RealMoneyPurchase.
    if (receiptData == null && receiptUser == null && receiptSignature == null)
    {
      String virtualPriceStr = r.getString(r.getColumnIndex("virtual_price"));
      Price virtualPrice = virtualPriceStr != null ? ModelConversionHelper.priceFromJson(virtualPriceStr) : null;
      
      p = new VirtualPurchase(sku, itemCode, variantCode, itemName, itemDescription, quantity, timestamp, transactionGuid, itemXData, isRestore, virtualPrice);
    }
    else
    {
      Price rProductPrice = ModelConversionHelper.priceFromJson(itemRealPrice);
      Price localizedProductPrice = ModelConversionHelper.priceFromJson(itemLocalizedRealPrice);
      String developerPayload = r.getString(r.getColumnIndex("developer_payload"));
      String notificationId = r.getString(r.getColumnIndex("notification_id"));
      JSONObject xData = ModelConversionHelper.jsonObjectOrNull(r.getString(r.getColumnIndex("x_data")));

      // The sku comes after isRestore here, unlike the VirtualPurchase constructor, where it comes
      // first.
      p = new RealMoneyPurchase(itemCode, variantCode, itemName, itemDescription, quantity, timestamp, transactionGuid, itemXData, isRestore, sku, rProductPrice, localizedProductPrice, receiptData, receiptSignature, developerPayload, notificationId, receiptUser, xData, trackingIdentifier);
    }
    
    return p;
  }

  public static AccountAdjustmentRecord getAdjustmentRecord(Cursor r)
  {
    // The duration is not read, so the record uses the three-argument constructor.
    final AccountAdjustmentRecord.Type cType = AccountAdjustmentRecord.Type.valueOf(toUppercaseWithUnderscores(r.getString(r.getColumnIndex("type"))));
    final String cCode = r.getString(r.getColumnIndex("identifier"));
    final long cAmount = r.getLong(r.getColumnIndex("amount"));
    
    AccountAdjustmentRecord record = new AccountAdjustmentRecord(cType, cCode, cAmount);
    return record;
  }
  
  public static PlayerMessage getPlayerMessage(Cursor r) throws JSONException
  {
    String mCode = r.getString(r.getColumnIndex("code"));
    PlayerMessage$PlayerMessageType mType = PlayerMessage$PlayerMessageType.valueOf(r.getString(r.getColumnIndex("type")));
    String mTitle = r.getString(r.getColumnIndex("title"));
    String mMessage = r.getString(r.getColumnIndex("message"));
    Date mDate = DateUtils.dateFromISO8601(r.getString(r.getColumnIndex("date")));
    boolean mAcknowledged = r.getInt(r.getColumnIndex("acknowledged")) != 0;
    // A stored 0 means no sender and becomes a null snid.
    int mSenderSnid = r.getInt(r.getColumnIndex("sender_snid"));
    String mSenderZid = r.getString(r.getColumnIndex("sender_zid"));
    List<AccountAdjustmentRecord> mCurrencyAdjustments = adjustmentListFromJson(r.getString(r.getColumnIndex("currency_adjustments")));
    List<AccountAdjustmentRecord> mGoodAdjustments = adjustmentListFromJson(r.getString(r.getColumnIndex("good_adjustments")));
    String mDigest = r.getString(r.getColumnIndex("economy_digest"));
    PlayerMessage m = new PlayerMessage(
        mCode, 
        mType, 
        mDate,
        mTitle,
        mMessage,
        mSenderSnid == 0 ? null : Economy.createSnid(String.valueOf(mSenderSnid)),
        mSenderZid,
        mCurrencyAdjustments,
        mGoodAdjustments,
        mAcknowledged, 
        mDigest);
    return m;
  }

  // LIST PARSERS AND CONVERTERS
  public static List<AccountAdjustmentRecord> currencyAdjustmentsFromJsonArray(JSONArray currencies) throws JSONException
  {
    List<AccountAdjustmentRecord> acctAdjustments = new ArrayList<AccountAdjustmentRecord>(); 
    for (int i=0; i<currencies.length(); i++)
    {
      AccountAdjustmentRecord record = new AccountAdjustmentRecord(
          AccountAdjustmentRecord.Type.GRANT_CURRENCY, 
          LocalStorage.getInstance().getInMemoryCache().getCurrencyCode(i), 
          currencies.getLong(i)); 
      acctAdjustments.add(record);
    }
    return acctAdjustments;
  }
  
  /**
   * Each array element is an object mapping good codes to amounts, and each key becomes its own
   * GRANT_GOOD record. For example, [{"a":2,"b":1},{"a":3}] gives three records, and the two "a"
   * entries are not merged.
   */
  public static List<AccountAdjustmentRecord> goodAdjustmentsFromJsonArray(JSONArray goods) throws JSONException
  {
    List<AccountAdjustmentRecord> acctAdjustments = new ArrayList<AccountAdjustmentRecord>(); 
    for (int i=0; i<goods.length(); i++)
    {
      JSONObject goodJson = goods.getJSONObject(i);
      Iterator<String> it = goodJson.keys();
      
      while (it.hasNext())
      {
        String code = it.next();
        long amount = goodJson.getLong(code);
        
        AccountAdjustmentRecord record = new AccountAdjustmentRecord(
            AccountAdjustmentRecord.Type.GRANT_GOOD, 
            code, 
            amount); 
        acctAdjustments.add(record);
      }
    }
    return acctAdjustments;
  }
  
  
  // JSON SERIALIZATION HELPERS
  private static JSONObject jsonObjectOrNull(String json)
  {
    // Null input gives null without logging. Malformed text is logged and also gives null.
    JSONObject jObject = null;
    if (json != null)
    {
      try
      {
        jObject = new JSONObject(json);
      }
      catch (JSONException e)
      {
        EconomyLog.e(LOG_TAG, "Could not parse json", e);
      }
    }

    return jObject;
  }
  
  private static JSONArray jsonArrayOrNull(String json)
  {
    // Behaves like jsonObjectOrNull, but for arrays: null input gives null, and malformed text is
    // logged and gives null.
    JSONArray jArray = null;
    if (json != null)
    {
      try
      {
        jArray = new JSONArray(json);
      }
      catch (JSONException e)
      {
        EconomyLog.e(LOG_TAG, "Could not parse json", e);
      }
    }

    return jArray;
  }

  /**
   * Accepts either a JSONObject or JSON text. It needs currencyIdentifier, price and isRealMoney,
   * and any exception (a missing key or an input of another type) is logged and gives null. The
   * displayPrice that jsonFromPrice writes is ignored. A missing paymentSourceDisplayPrice gives
   * null, as when jsonFromPrice put a null display price and JSONObject.put left the key out.
   */
  private static Price priceFromJson(Object json)
  {
    try
    {
      Price p = null;
      if (json != null)
      {
        JSONObject jsonObj = json instanceof JSONObject ? (JSONObject)json : new JSONObject((String)json);
        final String currencyId = jsonObj.getString("currencyIdentifier");
        final double price = jsonObj.getDouble("price");
        final boolean isRealMoney = jsonObj.getBoolean("isRealMoney");
        final String displayPrice = jsonObj.optString("paymentSourceDisplayPrice", null);
        p = new Price(price, currencyId, isRealMoney, displayPrice);
      }
      return p;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not parse Price from json: " + json, e);
      return null;
    }
  }
  
  /**
   * A null price gives a null column. The output keeps the keys that priceFromJson reads, plus
   * displayPrice, which priceFromJson does not read.
   */
  public static String jsonFromPrice(Price p)
  {
    String json = null;
    try
    {
      if (p != null)
      {
        JSONObject jObj = new JSONObject();
        jObj.put("currencyIdentifier", p.getCurrencyCode());
        jObj.put("displayPrice", p.getPriceDisplayString());
        jObj.put("price", p.getPriceAsDouble());
        jObj.put("isRealMoney", p.isRealMoney());
        jObj.put("paymentSourceDisplayPrice", p.getDisplayPrice());
        json = jObj.toString();
      }
      return json;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not convert Price to json: " + p, e);
      return null;
    }
  }
  
  /**
   * Each variant goes into the array as the text from jsonFromExperimentVariant, so the result is
   * an array of strings. A null list gives null.
   */
  private static String jsonFromExperimentVariants(List<ExperimentVariant> evs)
  {
    String json = null;
    try
    {
      if (evs != null)
      {
        JSONArray jArr = new JSONArray();
        for (ExperimentVariant ev : evs)
        {
          jArr.put(jsonFromExperimentVariant(ev));
        }
        json = jArr.toString();
      }
      return json;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not convert ExperimentVariant list to json: " + evs, e);
      return null;
    }
  }
  
  /**
   * A null variant gives null. A null xData is left out, because JSONObject.put drops a key whose
   * value is null.
   */
  public static String jsonFromExperimentVariant(ExperimentVariant ev)
  {
    String json = null;
    try
    {
      if (ev != null)
      {
        JSONObject jObj = new JSONObject();
        jObj.put("number", ev.getNumber());
        jObj.put("name", ev.getName());
        jObj.put("xData", ev.getXData());
        json = jObj.toString();
      }
      return json;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not convert ExperimentVariant to json: " + ev, e);
      return null;
    }
  }

  /**
   * Elements are the strings written by jsonFromPriceList, so they take priceFromJson's String
   * path. Elements that fail to parse are dropped: three elements with the second missing "price"
   * give a list of two. Null input gives null, and a malformed array is logged and gives null.
   */
  private static List<Price> priceListFromJson(String json)
  {
    List<Price> prices = null;
    try
    {
      if (json != null)
      {
        prices = new ArrayList<Price>();
        JSONArray jsonObj = new JSONArray(json);
        for (int i = 0; i < jsonObj.length(); i++)
        {
          Price p = priceFromJson(jsonObj.get(i));
          if (p != null) prices.add(p);
        }
      }
      return prices;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not parse Price list from json: " + json, e);
      return null;
    }
  }
  
  /**
   * Each price is put as text from jsonFromPrice, so the array holds strings, not objects. A null
   * list gives null.
   */
  private static String jsonFromPriceList(List<Price> prices)
  {
    String json = null;
    try
    {
      if (prices != null)
      {
        JSONArray jArr = new JSONArray();
        for (Price p : prices)
        {
          jArr.put(jsonFromPrice(p));
        }
        json = jArr.toString();
      }
      return json;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not convert Price list to json: " + prices, e);
      return null;
    }
  }
  
  /**
   * The type text goes through toUppercaseWithUnderscores before valueOf, and a missing duration
   * reads as 0 through optLong. Any failure is logged and gives null.
   */
  private static AccountAdjustmentRecord adjustmentFromJson(Object json)
  {
    try
    {
      JSONObject jsonObj = json instanceof JSONObject ? (JSONObject)json : new JSONObject((String)json);
      AccountAdjustmentRecord.Type type = AccountAdjustmentRecord.Type.valueOf(toUppercaseWithUnderscores(jsonObj.getString("type")));
      String id = jsonObj.getString("identifier");
      long amount = jsonObj.getLong("amount");
      long duration = jsonObj.optLong("duration");
      return new AccountAdjustmentRecord(type, id, amount, duration);
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not parse AccountAdjustmentRecord from json: " + json, e);
      return null;
    }
  }

  /**
   * Writes the four keys that adjustmentFromJson reads. A null adjustment makes the first put
   * throw, and the catch logs it and returns null.
   */
  private static String jsonFromAdjustment(AccountAdjustmentRecord adjustment)
  {
    String json = null;
    try
    {
      JSONObject jObj = new JSONObject();
      jObj.put("type", adjustment.getType().name());
      jObj.put("identifier", adjustment.getCode());
      jObj.put("amount", adjustment.getAmount());
      jObj.put("duration", adjustment.getDuration());
      json = jObj.toString();
      return json;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not convert AccountAdjustmentRecord to json: " + adjustment, e);
      return null;
    }
  }

  /**
   * Null input gives an empty list, and malformed array text is logged and gives null. Elements
   * that adjustmentFromJson cannot parse are still added, as null entries, unlike
   * priceListFromJson, which drops them.
   */
  private static List<AccountAdjustmentRecord> adjustmentListFromJson(String json)
  {
    List<AccountAdjustmentRecord> records = null;
    try
    {
      records = new ArrayList<AccountAdjustmentRecord>();
      if (json != null)
      {
        JSONArray jsonObj = new JSONArray(json);
        for (int i = 0; i < jsonObj.length(); i++)
        {
          records.add(adjustmentFromJson(jsonObj.get(i)));
        }
      }
      return records;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not parse AccountAdjustmentRecord list from json: " + json, e);
      return null;
    }
  }
  
  /**
   * A null list makes the loop throw, and the catch logs it and returns null. Each element is put
   * as the text from jsonFromAdjustment.
   */
  private static String jsonFromAdjustmentsList(List<AccountAdjustmentRecord> adjustments)
  {
    String json = null;
    try
    {
      JSONArray jArr = new JSONArray();
      for (AccountAdjustmentRecord a : adjustments)
      {
        jArr.put(jsonFromAdjustment(a));
      }
      json = jArr.toString();
      return json;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not convert AccountAdjustmentRecord list to json: " + adjustments, e);
      return null;
    }
  }
  
  /**
   * Tags go into a HashSet, so duplicates collapse: ["a","a","b"] gives two tags. Any parse
   * failure is logged and gives null.
   */
  private static Set<String> tagsFromJson(String json)
  {
    Set<String> tags = null;
    try
    {
      tags = new HashSet<String>();
      JSONArray jsonObj = new JSONArray(json);
      for (int i = 0; i < jsonObj.length(); i++)
      {
        tags.add(jsonObj.getString(i));
      }
      return tags;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not parse tags from json: " + json, e);
      return null;
    }
  }

  /**
   * Each tag becomes a string in a JSON array. A null set makes the loop throw, and the catch logs
   * it and returns null.
   */
  private static String jsonFromTags(Set<String> tags)
  {
    String json = null;
    try
    {
      JSONArray jArr = new JSONArray();
      for (String tag : tags)
      {
        jArr.put(tag);
      }
      json = jArr.toString();
      return json;
    }
    catch (Exception e)
    {
      EconomyLog.e(LOG_TAG, "Could not convert tags to json: " + tags, e);
      return null;
    }
  }
  
  /**
   * Puts an underscore only before an uppercase letter that follows a lowercase one, then
   * uppercases every character. For example, "grantCurrency" becomes "GRANT_CURRENCY",
   * "GRANT_CURRENCY" stays the same, and "ABCd" becomes "ABCD". A null input throws
   * NullPointerException.
   */
  private static String toUppercaseWithUnderscores(String str)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < str.length(); i += 1)
    {
      if (i > 0 && Character.isUpperCase(str.charAt(i)) && Character.isLowerCase(str.charAt(i-1)))
      {
        builder.append('_');
      }
      builder.append(Character.toUpperCase(str.charAt(i)));
    }
    return builder.toString();
  }
}
